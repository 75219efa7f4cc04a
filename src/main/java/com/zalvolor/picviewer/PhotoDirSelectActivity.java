package com.zalvolor.picviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

/**
 * PhotoDirSelectActivity is activity to select a different directory other than main photo directory for a file based scan
 */

public class PhotoDirSelectActivity extends Activity {
    static String TAG = "PhotoDirSelect";
    boolean isCancelled = false;
    boolean myUsePhotoDir = true;
    boolean haveEdits = false;
    String customLocation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  // call parent
        setContentView(R.layout.activity_select_photo_dir);
    }

    //intercept back button for standalone app activity
    @Override
    public void onBackPressed() {
        if (MainActivity.debugIt) Log.i(TAG, "back pressed..");
        isCancelled = true;
        // A back press deliberately counts as finishing, so the result comes back as RESULT_OK
        // with any edits.
        isCancelled = false;  // we choose to make this not a cause of cancel..
        onFinished();
    }

    //intercept finish button
    public void onFinished() {
        customLocation = ((EditText) findViewById(R.id.photo_dir)).getText().toString().trim();
        haveEdits = customLocation.length() > 0;
        if (MainActivity.debugIt) Log.i(TAG, TAG + "->onFinished() called haveEdits: " + haveEdits);
        Intent returnIntent = new Intent();
        if (!isCancelled) {
            if( haveEdits ) {
                // All flags are sent as the strings "true"/"false", not booleans, so the receiver
                // must compare strings.
                returnIntent.putExtra("have_edits", "true");
                if (myUsePhotoDir) {
                    returnIntent.putExtra("use_photo_dir", "true");
                    returnIntent.putExtra("use_dl_dir", "false");
                } else {
                    returnIntent.putExtra("use_photo_dir", "false");
                    returnIntent.putExtra("use_dl_dir", "true");
                }
                // A non-empty custom location overrides both directory flags set just above.
                if (customLocation.length() > 0) {
                    returnIntent.putExtra("use_photo_dir", "false");
                    returnIntent.putExtra("use_dl_dir", "false");
                    returnIntent.putExtra("custom_photo_dir", customLocation);
                }
            } else {
                returnIntent.putExtra("have_edits", "false");
            }
            // When hosted inside a parent activity, the result has to be set on the parent to
            // reach the caller.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, returnIntent);
            } else {
                getParent().setResult(Activity.RESULT_OK, returnIntent);
            }
        } else {
            // this tells main activity dont process results (ie during onActivityResult())
            returnIntent.putExtra("have_edits", "false");
            // The cancel path still sends have_edits "false", in case the receiver reads extras
            // regardless of result code.
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();

    }

}
