/*
 * Shows one gallery image full screen in a ZoomageView, with zoom options, rotate buttons and a
 * banner ad. onCreate checks Google Play Services, reads which image to show from the launching
 * intent (or from saved state), then calls prepareOptions, which asks the view to load that image:
 * a drawable id in demo mode, or the file at myPos in MainActivity.photoResultList otherwise. A
 * menu selection toggles the two rotate buttons and opens the options dialog, whose switches write
 * ZoomageView flags through onCheckedChanged. The ad view is paused, resumed and destroyed along
 * with the activity.
 */
package com.zalvolor.picviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.RequestCreator;

//!!**--------------------------------------------------------------------------------------
//!! This is the second activity (class)that called from the
//!! MyAdapter should be the second activity...
//!! It uses ZoomageView to show and rotate the image
//!!**--------------------------------------------------------------------------------------

public class ZoomageActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ZoomageView demoView;
    private View optionsView;
    private AlertDialog optionsDialog;
    /**
     * Kept in a field so onDestroy can dismiss the resolution dialog that
     * isMyGooglePlayServicesAvailable may show.
     */
    private Dialog playServicesDialog;
    String TAG = "ZoomImage";
    /**
     * Only read in onCreate; when true, fixed zoom flags are applied before the option switches
     * read them back.
     */
    boolean setDefaults = false;
    /**
     * Drawable resource id of the image, used only when MainActivity.useResourceDemoList is set.
     */
    int myID = 0;
    /**
     * Index into MainActivity.photoResultList of the shown file when not in demo mode.
     */
    int myPos = 0;
    int myWidth;
    int myHeight = 0;
    /**
     * True when the launching adapter measured width greater than height; here it is only logged
     * and carried through saved state.
     */
    boolean rotate = false;
    /**
     * Total rotation in degrees, built up by rotateShownPhoto and kept between -270 and 270 by the
     * remainder.
     */
    int rotation = 0;
    String myFilePath = "";
    /**
     * Mirrors whether fab and fab0 are visible; it starts false to match the hide() calls in
     * onCreate.
     */
    boolean showRotateButtons = false;
    boolean isAnimatedGif = false;
    String myNormalizedTitle = "";
    Activity mActivity;

    private AdView mAdView;
    private AdRequest mAdRequest;

    FloatingActionButton fab;
    FloatingActionButton fab0;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // make sure Google Play Services is Up to Date...
        if (!isMyGooglePlayServicesAvailable(this)) {
            Log.e(TAG, "Google Play Services not available. Going to playStore to resolve.");
            Toast.makeText(this.getApplicationContext(),"Google Play Services is outdated.. Please update in order for app to work correctly!", Toast.LENGTH_LONG).show();
            // send the user to the store page of Google Play Services
            try {
                // The market: scheme needs a store app; without one, ActivityNotFoundException
                // sends the same request to the web store page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + "com.google.android.gms")));

            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
            }
            // finish() does not return from onCreate, so the layout, options and ad setup below
            // still run before the activity closes.
            finish();
        } else {
            if(MainActivity.debugIt) Log.i(TAG, "Google Play Services available.");
        }
        setContentView(R.layout.activity_zoomage_free);
        demoView = (ZoomageView) findViewById(R.id.demoView);
        demoView.initPicasso( this);    // init picasso object
        // Must run before prepareOptions, because that method loads the image using myID, myPos,
        // myWidth and myHeight set here.
        getIntentExtras(savedInstanceState);

        if (setDefaults) {
            Log.i(TAG, "setting default options..");
            demoView.setZoomable(true);
            demoView.setTranslatable(true);
            demoView.setAutoCenter(true);
            demoView.setAnimateOnReset(false);
            demoView.setAutoCenter(true);
            demoView.setRestrictBounds(false);
        }
        // set handler for menu options dialog when clicked
        prepareOptions();

        // fab0 turns the photo left by 90 degrees each press, fab (fab1) turns it right.
        fab0 = (FloatingActionButton)findViewById(R.id.fab0);
        fab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.debugIt) Log.i(TAG, "photo rotate left button pressed..");
                if (demoView != null) {
                    rotateShownPhoto(-90);
                }
            }
        });

        fab = (FloatingActionButton)findViewById(R.id.fab1);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.debugIt) Log.i(TAG, "photo rotate right button pressed..");
                if (demoView != null) {
                    rotateShownPhoto(90);
                }
            }
        });

        // hide for now, until user presses menu button
        fab.hide();
        // Both buttons start hidden; toggleRotateButtons shows them on the first menu selection.
        fab0.hide();

        // use the Google Mobile Ads SDK to initialize the MobileAds object to initialize the Google Mobile Ads SDK.
        try {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch if the
            // ads library classes are absent at run time.
            MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        } catch (NoClassDefFoundError e3) {
            Log.e(TAG,"gor error in initialize(): "+e3.getMessage());
        }
        // Banner Ad stuff - spin up..
        // Set the adSize and adUnitId in the XML. You do not need to call setAdSize()
        // or setAdUnitId() in the code.
        mAdView = (AdView) findViewById(R.id.adView);
        mAdRequest = new AdRequest.Builder().build();
        try {
            mAdView.loadAd(mAdRequest);
            // setAlpha exists only from API 11 on; 0.85 leaves the banner slightly see-through
            // over the image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAdView.setAlpha(0.85f);
            }
        } catch(Exception eAd) {
            Log.e(TAG,eAd.getLocalizedMessage());
        }

        if( mAdView != null ) {
            // check to see if we are loaded correctly or loading or with errors
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errCode) {
                    Log.e(TAG, "failed to load Ad. " + errCode);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
    }

    // Each press turns the shown photo a further 90 degrees from where it is; the demo gallery
    // turns its drawable myID, as prepareOptions loads it.
    private void rotateShownPhoto(int degrees) {
        // Java's remainder keeps the sign, so four left presses give -90, -180, -270, then -360 %
        // 360 = 0; a right press after one left press returns to 0.
        rotation = (rotation + degrees) % 360;
        // The image is reloaded from its source each time and rotated by the full total, so turns
        // are measured from the original picture rather than stacked on the shown bitmap.
        RequestCreator request = MainActivity.useResourceDemoList
                ? demoView.getPicasso(getApplicationContext()).load(myID)
                : demoView.getPicasso(getApplicationContext()).load(Uri.fromFile(MainActivity.photoResultList.get(myPos)));
        // fit() waits for the target view to be measured, and centerInside scales the rotated
        // image to lie wholly inside it.
        request.fit()
                .centerInside()
                .rotate(rotation)
                .into(demoView.getMyImageView());
    }

    //toggle rotate buttons
    public void toggleRotateButtons() {
        // Hides both buttons when they are shown and shows them when hidden, then flips the flag
        // so the next call does the opposite.
        if( showRotateButtons) {
            fab.hide();
            fab0.hide();
        } else {
            fab.show();
            fab0.show();
        }
        showRotateButtons = !showRotateButtons; // toggle flag
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    // Rotate an image if required.
    public void rotateImage(int angle , ImageView image) {
        // Integer division puts the pivot at the centre (a 301 px wide view pivots at 150);
        // setRotation sets an absolute angle, so repeated calls do not add up.
        image.setPivotX(image.getWidth() / 2);
        image.setPivotY(image.getHeight() / 2);
        image.setRotation(angle);
    }

    public void getIntentExtras(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so the extras put by the adapter are read; otherwise
        // the keys written by onSaveInstanceState are read back.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Log.i(TAG, "no params passes as extras..");
            } else {
                myID = extras.getInt("id");
                myNormalizedTitle = extras.getString("title");
                myWidth = extras.getInt("width");
                myHeight = extras.getInt("height");
                myFilePath = extras.getString("path");
                myPos = extras.getInt("pos");
                rotate = extras.getBoolean("rotate");
            }
        } else {    // savedInstandState is not empty!
            try {
                // The ints saved with putInt come back boxed, so the Integer cast works; a missing
                // key gives null, and unboxing it throws, leaving the fields after it at their
                // earlier values.
                myID = (Integer) savedInstanceState.getSerializable("id");
                myNormalizedTitle = savedInstanceState.getString("title");
                myWidth = (Integer) savedInstanceState.getSerializable("width");
                myHeight = (Integer) savedInstanceState.getSerializable("height");
                myFilePath = savedInstanceState.getString("path");
                // getInt and getBoolean return 0 and false when the key is absent, rather than
                // throwing.
                myPos = savedInstanceState.getInt("pos");
                rotate = savedInstanceState.getBoolean("rotate");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if( MainActivity.debugIt ) Log.i(TAG, "getIntentExtras() got ID: " + myID +
                " width: " + myWidth + " height: " + myHeight + " pos: "+myPos + " path: "+myFilePath+ " rotate: "+rotate);
        setTitle(myNormalizedTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones getIntentExtras reads back when the activity is
        // recreated.
        outState.putInt("id", myID);
        outState.putString("title", myNormalizedTitle);
        outState.putInt("width", myWidth);
        outState.putInt("height", myHeight);
        outState.putString("path", myFilePath);
        outState.putInt("pos", myPos);
        outState.putBoolean("rotate", rotate);
    }

    private void prepareOptions() {
        // A null root is fine because the view becomes the dialog's content, not a child of this
        // layout.
        optionsView = getLayoutInflater().inflate(R.layout.zoomage_options, null);

        if (demoView != null) {
            Log.i(TAG, "getting options..");
            // Each switch is set to the view's current flag so the dialog opens showing the real
            // state.
            setSwitch(R.id.zoomable, demoView.isZoomable());
            setSwitch(R.id.translatable, demoView.isTranslatable());
            setSwitch(R.id.animateOnReset, demoView.getAnimateOnReset());
            setSwitch(R.id.autoCenter, demoView.getAutoCenter());
            setSwitch(R.id.restrictBounds, demoView.getRestrictBounds());
            demoView.setMyAppContext( getApplicationContext());
            // Height is passed before width here.
            demoView.setMyImageView(demoView,myHeight,myWidth);
            if( MainActivity.useResourceDemoList ) {
                demoView.myLoadImageResource(myID);
            } else {
                // The static flag is passed before being set, so only the first image loaded in
                // the process gets false; later loads get true.
                demoView.myLoadImageURI(MainActivity.photoResultList.get(myPos),MainActivity.haveCheckedMaxImageSize);
                if( !MainActivity.haveCheckedMaxImageSize ) {
                    MainActivity.haveCheckedMaxImageSize = true;
                }
            }
        }

        // Both buttons use this activity as listener; onClick tells them apart by id.
        optionsView.findViewById(R.id.reset).setOnClickListener(this);
        optionsView.findViewById(R.id.autoReset).setOnClickListener(this);

        // A null listener on Close makes that button just dismiss the dialog.
        optionsDialog = new AlertDialog.Builder(this)
                .setView(optionsView)
                .setPositiveButton("Close", null)
                .create();
    }

    /**
     * The listener is attached before setChecked, so setting the state also calls
     * onCheckedChanged, which writes the same value back to demoView.
     */
    private void setSwitch(int id, boolean checked) {
        SwitchCompat button = (SwitchCompat) optionsView.findViewById(id);
        button.setOnCheckedChangeListener(this);
        button.setChecked(checked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // Runs again each time the menu is created, rebuilding optionsView and optionsDialog and
        // asking the view to load the image again.
        prepareOptions();   // <-- broke out to method
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the dialog is already up, a selection neither toggles the buttons nor reopens it;
        // otherwise each selection flips the rotate buttons.
        if (!optionsDialog.isShowing()) {
            toggleRotateButtons();
            optionsDialog.show();
            // set our custom size
            optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
            // Fixed pixel size, so the dialog covers a different share of the screen on each
            // density.
            int w = 850;
            int h = 1100;
            optionsDialog.getWindow().setLayout(w,h);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch id maps to one ZoomageView setter; ids not listed are ignored.
        switch (buttonView.getId()) {
            case R.id.zoomable:
                demoView.setZoomable(isChecked);
                break;
            case R.id.translatable:
                demoView.setTranslatable(isChecked);
                break;
            case R.id.animateOnReset:
                demoView.setAnimateOnReset(isChecked);
                break;
            case R.id.autoCenter:
                demoView.setAutoCenter(isChecked);
                break;
            case R.id.restrictBounds:
                demoView.setRestrictBounds(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, which here can only be autoReset, opens the reset-mode picker.
        if (v.getId() == R.id.reset) {
            demoView.reset();
        } else {
            showResetOptions();
        }
    }

    private void showResetOptions() {
        // The index picked (0 to 3) is passed straight to setAutoResetMode, so this order sets
        // which mode each label selects.
        CharSequence[] items = {"Under", "Over", "Always", "Never"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                demoView.setAutoResetMode(which);
            }
        });
        builder.create().show();
    }

    public static Bitmap scaleToFitWidth(final Bitmap img, final int width) {
        // Keeps the aspect ratio: a 1000x500 bitmap scaled to width 400 gives factor 0.4 and
        // height (int)(500*0.4) = 200.
        final float factor = width / (float) img.getWidth();
        return Bitmap.createScaledBitmap(img, width, (int) (img.getHeight() * factor), true);

    }

    public static Bitmap scaleToFitHeight(Bitmap img, int height) {
        // Same as scaleToFitWidth on the other axis: 500x1000 to height 400 gives factor 0.4 and
        // width 200.
        final float factor = height / (float) img.getHeight();
        return Bitmap.createScaledBitmap(img, (int) (img.getWidth() * factor), height, true);
    }

    public boolean isMyGooglePlayServicesAvailable(Activity activity) {
        // Request code handed to the error dialog so its result can be told apart in
        // onActivityResult.
        final int MY_PLAY_SERVICES_RESOLUTION_REQUEST=2404;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS counts as unavailable; a dialog is shown only when the
        // user can fix the problem, but false is returned either way.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                playServicesDialog = googleApiAvailability.getErrorDialog(activity, resultCode, MY_PLAY_SERVICES_RESOLUTION_REQUEST);
                playServicesDialog.show();
            }
            return false;
        }
        return true;
    }

    // here are the activity lifecycle methods onResume(), onPause(), and
    // onDestroy() to ensure that resources are properly managed:
    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.debugIt) Log.i(TAG, "onResume()");
        // The ad view can be null if the layout lacks it, so each lifecycle call checks first.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause so it stops while the activity is still fully set
        // up.
        if (mAdView != null) {
            mAdView.pause();
        }
        if (MainActivity.debugIt) Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroying the ad view releases its resources; it is not used again after this.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // onCreate finishes the activity after showing this dialog; close it with the activity
        if (playServicesDialog != null) {
            playServicesDialog.dismiss();
        }
        if (MainActivity.debugIt) Log.i(TAG, TAG + "-->onDestroy()");
        super.onDestroy();
    }
}
