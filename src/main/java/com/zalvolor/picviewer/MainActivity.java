/*
 * Shows the images in a folder tree as a three-column grid, with a folder chosen by a button, a
 * folder picker, or a file handed in by another app, and runs a Play license check on start.
 * onCreate asks for write permission, builds the grid and starts the license check. When
 * permission is granted, initPhotoLoad calls findPhotos, which picks a directory and fills the
 * shared static photoResultList through listf; setUpAdapter then turns that list into a new
 * MyAdapter. The mode flags usePhotoDir, useDlDir, usePicDir and userSelectPhotoDir are shared by
 * the button handlers, onActivityResult and findPhotos. License callbacks reach the UI only
 * through mHandler.
 */
package com.zalvolor.picviewer;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    static String TAG = "PicViewer";
    public static boolean debugIt = false;
    boolean isAnimatedGif = false;
    public static boolean haveCheckedMaxImageSize = false;
    /**
     * When true, setUpAdapter fills the grid from the bundled drawables in image_titles/image_ids
     * instead of scanning storage.
     */
    public static boolean useResourceDemoList = false;
    /**
     * Number of leading characters normalizeTitle keeps before it adds ".." and the extension.
     */
    int NormalizedTitleSize = 10; // trim size of long title

    // Licensing parameters are here:
    public static final boolean useAds = true;
    public static final boolean useFCMLicensing = true;
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private Handler mHandler;
    /**
     * Request code shared by startActivityForResult and onActivityResult for the folder picker.
     */
    static final int PICK_PHOTO_DIR_REQUEST = 1;  // The request code

    String versionInfo = "";
    String appName = "";
    /**
     * Static and appended to by the recursive listf, so findPhotos must replace it with a fresh
     * list before each scan, or results from the last folder would pile up.
     */
    public static List<File> photoResultList = new ArrayList<>();
    public RecyclerView recyclerView;
    public MyAdapter adapter;
    public String defaultPhotoDir = "";
    /**
     * When true, findPhotos ignores the three mode flags and scans defaultPhotoDir; a short press
     * on the button sets it back to false.
     */
    public boolean userSelectPhotoDir = false;
    FloatingActionButton fab;
    boolean isSendTo = false;
    String xStore = "";
    String secondStorage = "";

    /**
     * Mode flags for findPhotos, cycled by the button in the order DCIM, downloads, pictures; if
     * none is true, findPhotos falls through to the pictures folder.
     */
    boolean usePhotoDir = true;
    boolean useDlDir = false;
    boolean usePicDir = false;
    String photoDir = "";
    String picDir = "";
    String dcimDir = "";
    String dlDir = "";
    /**
     * Directory findPhotos finally scans, after the mode flags, the picked folder and any shared
     * file have been applied in that order.
     */
    String useThisDir = "";

    public String sendToImageFileDir = "";  // directory of OpenWith/SendTo image
    public String sendToImageFilePath = "";  // full file path of OpenWith/SendTo image

    /**
     * Parallel to image_ids: prepareResourceData reads both arrays with the same index, so they
     * must keep the same length and order.
     */
    private final String[] image_titles = {
            "Img1",
            "Img2",
            "Img3",
            "Img4",
            "Img5",
            "Img6",
            "Img7",
            "Img8",
            "Img9",
    };

    private final Integer[] image_ids = {
            R.drawable.img1,
            R.drawable.img2,
            R.drawable.img3,
            R.drawable.img4,
            R.drawable.img5,
            R.drawable.img6,
            R.drawable.img7,
            R.drawable.img8,
            R.drawable.img9,
    };


    //Requesting permission
        private static final int WRITE_PERMISSION = 0x01;


    /**
     * Builds the grid and its button handlers, then starts the license check; photos are loaded
     * later, in onRequestPermissionsResult, once write permission is granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // get app name
        appName = getString(R.string.app_name);

        //Requesting write permission
        requestWritePermission();

            // Fixed size lets the RecyclerView skip relayout of itself when adapter contents
            // change.
            recyclerView = (RecyclerView) findViewById(R.id.imagegallery);
            recyclerView.setHasFixedSize(true);

            final GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);
            recyclerView.setLayoutManager(manager);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (debugIt)Log.i(TAG, "photo dir config button pressed..");

                // Moves to the next mode: DCIM goes to downloads, downloads to pictures, and
                // pictures back to DCIM, each time clearing the other two flags.
                if (usePhotoDir) {
                    useDlDir = true;
                    usePhotoDir = false;
                    usePicDir = false;
                    if (debugIt)Log.i(TAG, "using downloads..");
                } else if (useDlDir) {
                    usePicDir = true;
                    usePhotoDir = false;
                    useDlDir = false;
                    if (debugIt)Log.i(TAG, "using photos..");
                } else if (usePicDir) {
                    usePhotoDir = true;
                    usePicDir = false;
                    useDlDir = false;
                    if (debugIt)Log.i(TAG, "using screenshots and pictures..");
                }

                // a short press leaves a chosen folder for the cycle
                userSelectPhotoDir = false;

                // cycle photo view
                cyclePhotoView();

            }
        });
        // a long press chooses a photo folder of the user's own
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The picker's answer arrives in onActivityResult under PICK_PHOTO_DIR_REQUEST.
                startActivityForResult(new Intent(MainActivity.this, PhotoDirSelectActivity.class), PICK_PHOTO_DIR_REQUEST);
                return true;
            }
        });

        // license checker
        mHandler = new Handler();

        // License checker callback
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),BASE64_PUBLIC_KEY);

        // Runs asynchronously; the answer comes back through MyLicenseCheckerCallback.
        doCheck(); // begin lvl license check

        // Builds the toast text as the app name, " (free) " and the "my_app_version" manifest
        // meta-data value; with useFCMLicensing false the toast text stays empty.
        if(useFCMLicensing)versionInfo = appName + " (free) " + getMetaDataInfo("my_app_version");  // uses licensing..

        if(debugIt)Log.i(TAG, appName + " free app.");

        Toast.makeText(getApplicationContext(),versionInfo, Toast.LENGTH_SHORT).show();
    } // onCreate()

    /**
     * Reads a string from the application's manifest meta-data; if the lookup throws because the
     * package is not found or there is no meta-data bundle, the error is logged and "" is
     * returned.
     */
    public String getMetaDataInfo(String key) {
        String value = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            value = aBundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"error: getMetaDataInfo: Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG,"error: getMetaDataInfo: Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return value;
    }

    /**
     * Shortens a file name only when its last dot sits at index NormalizedTitleSize or later:
     * "holiday_photo.jpg" has its dot at 13, so it becomes "holiday_ph..jpg", while "Img1" (no
     * dot, index -1) and "abc.jpg" (dot at 3) come back unchanged.
     */
    public String normalizeTitle(String fullTitle) {
        StringBuffer buf = new StringBuffer();
        int index = fullTitle.lastIndexOf(".");
        if (index >= NormalizedTitleSize) {
            String suffix = fullTitle.substring(index + 1, fullTitle.length());
            String prefix = fullTitle.substring(0, NormalizedTitleSize) + ".." + suffix;
            buf.append(prefix);
        } else {
            buf.append(fullTitle);
        }
        return buf.toString();
    }

    /**
     * Does nothing until the first load has built an adapter; afterwards it detaches the grid,
     * rescans with the current mode flags, and attaches the new adapter through setUpAdapter.
     */
    public void cyclePhotoView() {
        if(adapter!=null) {
            // erase current view
            recyclerView.setAdapter(null);
            // reload view
            initPhotoLoad();
            // show new view
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the folder picker's result; a non-empty "custom_photo_dir" extra switches to that
     * folder, while an empty one keeps the current built-in mode and clears the other two flags; a
     * cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == PICK_PHOTO_DIR_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if(debugIt)Log.i(TAG, "Set Image Directory result OK..");
                String choosenDirFolder = data.getStringExtra("custom_photo_dir");
                // usePhotoDir is left as it was here, so a later short press continues the cycle
                // from that state.
                if(choosenDirFolder != null && choosenDirFolder.length()>0){
                    userSelectPhotoDir = true;
                    defaultPhotoDir = choosenDirFolder;
                    useDlDir = false;
                    usePicDir = false;
                }else {
                    // revert to default photo directories..
                    // check globals to see which one is used..
                    if(usePhotoDir){
                        useDlDir = false;
                        usePicDir = false;
                    }else if (useDlDir) {
                        usePhotoDir = false;
                        usePicDir = false;
                        useDlDir = true;
                    }else {
                        usePhotoDir = false;
                        useDlDir = false;
                        usePicDir = true;
                    }
                }

                // cycle photo view
                cyclePhotoView();
            }
            if (resultCode == RESULT_CANCELED) {
                if(debugIt)Log.i(TAG, "Set Image Directory cancelled..");
            }
        }
    }

    /**
     * Replaces the adapter each time rather than updating it, so any state kept in the old adapter
     * is dropped on every reload.
     */
    public void setUpAdapter(){
        ArrayList<CreateList> createLists;
        if(useResourceDemoList){
            createLists = prepareResourceData();
        } else {
            createLists = prepareStorageData();
        }
        if(debugIt)Log.i(TAG,"photo adapter size: " + createLists.size());
        adapter = new MyAdapter(getApplicationContext(), createLists);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Image ID carries the drawable resource here, while prepareStorageData sets it to 0 and fills
     * the file path instead.
     */
    private ArrayList<CreateList> prepareResourceData(){
        ArrayList<CreateList> imagelist = new ArrayList<>();
        for(int i = 0; i< image_titles.length; i++){
            CreateList createList = new CreateList();
            String normalizedTitle = normalizeTitle(image_titles[i]);
            createList.setImage_title(normalizedTitle);
            createList.setImage_full_title(image_titles[i]);
            createList.setImage_ID(image_ids[i]);
            imagelist.add(createList);
        }
        return imagelist;
    }

    /**
     * Turns each found file into a grid entry with a shortened title, the full name and the
     * absolute path, in the order listf found them.
     */
    private ArrayList<CreateList> prepareStorageData(){
        ArrayList<CreateList> imagelist = new ArrayList<>();
        for(int i = 0; i< photoResultList.size(); i++){
            CreateList createList = new CreateList();
            String normalizedTitle = normalizeTitle(photoResultList.get(i).getName());
            createList.setImage_title(normalizedTitle);
            createList.setImage_full_title(photoResultList.get(i).getName());
            createList.setImage_path(photoResultList.get(i).getAbsolutePath());
            // Zero marks the entry as a storage file rather than a bundled drawable.
            createList.setImage_ID(0);
            imagelist.add(createList);
        }
        return imagelist;
    }

    /**
     * The answer arrives in onRequestPermissionsResult with request code WRITE_PERMISSION.
     */
    private void requestWritePermission(){
        Log.d(TAG, "Firing requestWritePermission ..............");
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION /*REQUEST CODE*/);
    }

    /**
     * Must run findPhotos before setUpAdapter, because setUpAdapter reads the photoResultList that
     * findPhotos fills.
     */
    public void initPhotoLoad(){

        // find photos
        findPhotos();

        // populate photos
        setUpAdapter();

        // For a shared or opened file, the file name after the last "/" is looked up in the new
        // adapter, so "/sdcard/Pictures/cat.png" is found as "cat.png"; that position becomes the
        // start position and its details are shown, and the button is hidden so the folder cycle
        // is unavailable.
        if(isSendTo) {
            if(adapter!=null){
                // got here from explorer sendTo/openWith intent
                if(debugIt)Log.i(TAG, "using sendTo to load image details..");
                // retrieve current image position from recycleview
                String filenameOnly = sendToImageFilePath.substring(sendToImageFilePath.lastIndexOf("/") + 1);
                int photoIndex = adapter.getPositionInGalleryList(filenameOnly);
                adapter.setInitPos(photoIndex);
                adapter.fullTitle = filenameOnly;
                adapter.showDetailInfo(filenameOnly, photoIndex);
            }
            // hide camera button
            fab.hide();
        }

        // Title shows the app name and the number of images, e.g. "PicViewer (42)".
        setTitle(getResources().getText(R.string.app_name) + " (" + adapter.getGalleryList().size() + ")");

    }

    /**
     * Only a grant of WRITE_PERMISSION starts the first photo load; on refusal the grid stays
     * empty and cyclePhotoView does nothing, since no adapter exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.i(TAG,"onRequestPermissionsResult firing ..............");

        switch (requestCode) {
            case WRITE_PERMISSION: {
                // An empty grantResults array, which can happen when the request is interrupted,
                // is treated as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i(TAG, "Write permission granted for external storage device..");

                    initPhotoLoad();

                } else {
                    // User refused to grant permission
                    Log.i(TAG,"Write Permission Failed");
                    Toast.makeText(this, "You must allow permission to external storage on your mobile device in order to use data files.", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "Write permission NOT granted for external storage device..");
                }
                break;
            }
        }
    }

    // code to get all photos from sd card
    public static List<File> listf(String directoryName, String extStr) {
        // Walks the folder tree depth first and appends matching files to the shared
        // photoResultList; listFiles returns null for a missing or unreadable directory, which
        // ends that branch quietly.
        File directory = new File(directoryName);
        File[] filelist = directory.listFiles();

        // get all the files from a directory
        if(filelist!=null) {
            if (filelist.length>0) {
                for (File file : filelist) {
                    // Matches by name ending, also after lower-casing, so "IMG_01.JPG" counts as
                    // "jpg"; directories named ".thumbnails" in any case are skipped and all
                    // others are entered.
                    if (file.isFile()) {
                        // found photo with extension - add to arraylist
                        if (file.getName().endsWith("." + extStr) || file.getName().toLowerCase().endsWith("." + extStr)) {
                            if(debugIt)Log.i(TAG, "adding photo: " + file.getAbsolutePath());
                            photoResultList.add(file);
                        }
                    } else if (file.isDirectory()) {
                        if(!file.getName().equalsIgnoreCase(".thumbnails")){
                            if (debugIt)Log.i(TAG, file.getAbsolutePath() + " is directory.. recursing.");
                            listf(file.getAbsolutePath(), extStr);
                        }
                    }
                }
            }
        }

        // Returns the shared static list itself, so every recursive level hands back the same
        // object.
        return photoResultList;
    }

    /**
     * Picks the directory in order of priority: a shared or opened file's folder, then a picked
     * folder, then the mode flag, and scans it three times, once per extension, so the list holds
     * all jpg files, then png, then gif.
     */
    public void findPhotos(){

        // get photo directory
        xStore = System.getenv("EXTERNAL_STORAGE");

        secondStorage = System.getenv("SECONDARY_STORAGE");

        dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        dlDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

        if(debugIt)Log.i(TAG,"EXTERNAL_STORAGE: " + xStore);
        if(debugIt)Log.i(TAG,"SECONDARY_STORAGE: " + secondStorage);
        if(debugIt)Log.i(TAG,"DIRECTORY_DCIM: " + dcimDir);
        if(debugIt)Log.i(TAG,"DIRECTORY_DOWNLOADS: " + dlDir);
        if(debugIt)Log.i(TAG,"DIRECTORY_PICTURES: " + picDir);

        // Labels the chosen source in the toast shown below.
        String useDirType = "";
        if(usePhotoDir) {
            useThisDir = dcimDir;
            useDirType = "photos";
        } else if(useDlDir) {
            useThisDir = dlDir;
            useDirType = "downloads";
        } else {
            useThisDir = picDir;
            useDirType = "pictures";
        }
        // A picked folder wins over the mode flags.
        if(userSelectPhotoDir) {
            useThisDir = defaultPhotoDir;
            useDirType = "custom";
        }

        // get sendTo/OpenWith uri for alternate directory
        sendToImageFileDir = getSendToDataPath();  // directory only, file name stripped off
        // The folder of a shared or opened file wins over everything else; calling
        // getSendToDataPath here also sets isSendTo and sendToImageFilePath for initPhotoLoad.
        if (sendToImageFileDir != null && sendToImageFileDir.length() > 0) {
            if (debugIt) {
                Log.i(TAG, "findPhotos(): isSendTo: " + isSendTo + " with file: " + sendToImageFilePath);
            }
            useThisDir = sendToImageFileDir;
            useDirType = "custom";
        }
        Toast.makeText(getApplicationContext(),"Using " + useDirType + " Image Directory..", Toast.LENGTH_LONG).show();
        if(debugIt)Log.i(TAG,"findPhotos(): using this directory for photos: " + useThisDir);

        // get all photos in this directory
        photoResultList = new ArrayList<>();

        // Each pass walks the whole tree again, one extension at a time.
        listf(useThisDir,"jpg");
        listf(useThisDir,"png");
        listf(useThisDir,"gif");

        // check results
        if(debugIt)Log.i(TAG,"photoResultList contains " + photoResultList.size() + " photos");

    }

    /**
     * Reads the launching intent and returns the folder of the image it carries, or "" if there is
     * none; a path counts as an image if it contains ".jpg", ".gif" or ".png" anywhere, ignoring
     * case.
     */
    public String getSendToDataPath(){

        // ------------------
        // Start: SendTo direct access to viewer
        //    - determine if this is a real sendTo or direct access from file explorer
        //    - if valid, isSendTo is set to true
        // ------------------
        String fileLoc = "";
        if(debugIt)Log.i(TAG, "getSendToDataPath(): checking for valid sendTo/openWith/view data..");

        // Get intent, action and MIME type
        Intent intent = getIntent();
        Uri imageUri = null;

        if (intent != null) {

            String type = intent.getType();
            String action = intent.getAction();
            Uri data = intent.getData();

            if (type != null) {
                // A send needs both a MIME type and an EXTRA_STREAM URI; handleSendFileType checks
                // for the stream before the path is read.
                if (Intent.ACTION_SEND.equals(action)) {

                    // Make sure input stream is valid
                    isSendTo = handleSendFileType(intent);

                    // only process if input stream exists
                    if (isSendTo) {

                        imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                        if (imageUri != null) {

                            sendToImageFilePath = imageUri.getPath();
                            if (sendToImageFilePath != null) {
                                if (debugIt)
                                    Log.i(TAG, TAG + "getSendToDataPath() file location: " + sendToImageFilePath);

                                // Make sure file is a supported image type
                                if (sendToImageFilePath.toLowerCase().contains(".jpg") || sendToImageFilePath.toLowerCase().contains(".gif") || sendToImageFilePath.toLowerCase().contains(".png")) {

                                    // do SendTo processing logic here
                                    if (debugIt)
                                        Log.i(TAG, TAG + "getSendToDataPath()-->valid image type open from explorer with path: " + sendToImageFilePath);

                                    // Keeps everything before the last "/", so
                                    // "/sdcard/Pictures/cat.png" gives "/sdcard/Pictures".
                                    fileLoc = sendToImageFilePath.substring(0, sendToImageFilePath.lastIndexOf("/"));

                                } else {
                                    // not a valid image
                                    isSendTo = false;
                                }

                            }

                        } else {
                            isSendTo = false;
                        }

                    }

                } else if (Intent.ACTION_VIEW.equals(action)) {

                    // handle view OpenWith request
                    Uri imagePath = intent.getData();
                    // An open-with request carries the file in the intent's data URI instead of
                    // EXTRA_STREAM.
                    if (imagePath != null) {

                        sendToImageFilePath = imagePath.getPath();
                        if (sendToImageFilePath != null) {
                            if (sendToImageFilePath.length() > 0) {

                                // Make sure file is a supported image type
                                if (sendToImageFilePath.toLowerCase().contains(".jpg") || sendToImageFilePath.toLowerCase().contains(".gif") || sendToImageFilePath.toLowerCase().contains(".png")) {
                                    // do SendTo processing logic here
                                    if (debugIt)
                                        Log.i(TAG, TAG + "getSendToDataPath()-->valid view OpenWith image file path: " + sendToImageFilePath);
                                    // Only this branch sets isSendTo to true itself; the send
                                    // branch got it from handleSendFileType.
                                    fileLoc = sendToImageFilePath.substring(0, sendToImageFilePath.lastIndexOf("/"));
                                    isSendTo = true;
                                } else {
                                    // not a valid image
                                    isSendTo = false;
                                }

                            }
                        }

                    }

                } else {

                    // Any other action only gets logged here.
                    if (action != null) {

                        if (debugIt)
                            Log.i(TAG, TAG + "-->getSendToDataPath(): intent unk type action: " + action);

                        if (Intent.ACTION_VIEW.equals(action)) {

                            // Make sure input stream is valid
                            isSendTo = handleSendFileType(intent);
                            if (isSendTo) {

                                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                                if (imageUri != null) {

                                    sendToImageFilePath = imageUri.getPath();
                                    if (sendToImageFilePath != null) {
                                        if (debugIt)
                                            Log.i(TAG, TAG + "getSendToDataPath(): unk type action file location: " + sendToImageFilePath);

                                        // Make sure file is a supported image type
                                        if (sendToImageFilePath.toLowerCase().contains(".jpg") || sendToImageFilePath.toLowerCase().contains(".gif") || sendToImageFilePath.toLowerCase().contains(".png")) {

                                            // do SendTo processing logic here
                                            if (debugIt)
                                                Log.i(TAG, TAG + "getSendToDataPath()-->valid image type unk type activity with path: " + sendToImageFilePath);

                                            fileLoc = sendToImageFilePath.substring(0, sendToImageFilePath.lastIndexOf("/"));

                                        } else {
                                            // not a valid image
                                            isSendTo = false;
                                        }

                                    }

                                } else {
                                    isSendTo = false;
                                }

                            }

                        }


                    }

                }

            } else {
                // intent type is null, no sendTo data
                isSendTo = false;

            }

        } else {
            isSendTo = false;
        }

        // fileLoc stays "" on every path that did not find a usable image, which findPhotos takes
        // to mean no shared file.
        if (debugIt)
            Log.i(TAG, "getSendToDataPath(): isSendTo [" + isSendTo + "] full path [" + sendToImageFilePath + "] image file dir: " + fileLoc);

        return fileLoc;

    }

    /**
     * True only when the intent holds an EXTRA_STREAM URI; the URI's path and type are not checked
     * here.
     */
    public Boolean handleSendFileType(Intent inputIntent) {
        Boolean hasData = false;
        Uri imageUri = inputIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            if (debugIt)
                Log.i(TAG, "handleSendFileType(): got valid input stream: " + imageUri.getPath());
            hasData = true;
        }
        return hasData;
    }

    @Override
    public void onBackPressed() {

        if(debugIt)Log.i(TAG,"onBackPressed()");

        // ask user to quit when they press the software back button
        questionQuit(this);

    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user must pick one of the
     * two items, and tapping either one closes it.
     */
    private void questionQuit(Context context){

        // 1. Instantiate an AlertDialog.Builder with its constructor
        final CharSequence[] choiceitems = new CharSequence[2];
        String message = "";
        choiceitems[0] = "Yes, quit now";
        choiceitems[1] = "No, cancel and go back";
        message = "Are you sure you want to quit?";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setCancelable(false); // make sure user doesn't back out of dialog accidentally
        builder.setTitle(message);
        // Item 0 quits; item 1 just lets the dialog close.
        builder.setItems(choiceitems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // user chooses yes to exit
                    quitApp();
                } else {
                    // user chooses to cancel
                    return;
                }
            }
        });

        // 3. Create the AlertDialog and show it
        builder.show();

    }

    /**
     * On Android 5.0 and later the task is also removed from the recent apps list; older versions
     * only finish this activity.
     */
    public void quitApp(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask(); // API 21 and above
        } else {
            finish(); // old method
        }
    }

    /* LVLCompatibility code START - checking app license */
    private static final int DIALOG_LICENSED = 0;
    /**
     * Dialog IDs for showDialog and onCreateDialog; the licensed ID also opens the unlicensed
     * dialog, only without a retry button.
     */
    private static final int DIALOG_NOT_LICENSED = 1;

    /**
     * Displays a dialog. This method <i>must</i> be thread-safe since it will be called from the
     * handler, <code>mHandler</code>.
     *
     * @param showRetry <code>true</code> to show the "Retry" button in the UI, otherwise
     *                  <code>false</code>
     */
    private void displayDialog(final boolean showRetry) {
        // Posted to mHandler, which was created on the main thread in onCreate, so showDialog runs
        // on the UI thread even when the callback arrives elsewhere.
        mHandler.post(new Runnable() {
            public void run() {
                showDialog(showRetry ? DIALOG_NOT_LICENSED : DIALOG_LICENSED);
            }
        });
    }

    /**
     * Initiates a check against the Google Play servers to see if the user is licensed to use this
     * application.
     *
     * This calls into your callback methods allow(), dontAllow() and applicationError()
     */
    private void doCheck() {
        if(debugIt)Log.i(TAG,"LVL licensing doCheck result: " + getString(R.string.checking_license));
        // Skips the check if the checker was never built.
        if(mChecker!=null)mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Logs the license check result on the handler.
     */
    private void displayResult(final String result) {
        // Posted to the main thread like displayDialog; it only logs, and only when debugIt is
        // set.
        mHandler.post(new Runnable() {
            public void run() {
                if(debugIt)Log.i(TAG,"LVL licensing displayResult: " + result);
            }
        });
    }

    /**
     * Creates the unlicensed dialog; the back key quits the app.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // A retry dialog re-runs doCheck from its positive button; the other kind opens the store
        // page for this package. Quit and the back key both end the app.
        final boolean bRetry = id == DIALOG_NOT_LICENSED;
        return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
            .setMessage(bRetry ? R.string.unlicensed_dialog_retry_body :
                    R.string.unlicensed_dialog_body)
                    .setPositiveButton(bRetry ? R.string.retry_button : R.string.buy_button,
                            new DialogInterface.OnClickListener() {
                                // Copied into the listener so the click handler reads the mode
                                // chosen when the dialog was built.
                                boolean mRetry = bRetry;
                                public void onClick(DialogInterface dialog,int which) {
                                    if (mRetry) {
                                        doCheck();
                                    } else {
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                                        startActivity(marketIntent);
                                    }
                                }
                            })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
                                    // quit when BACK is pressed
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        quitApp();
                                    }
                                    // Returning true consumes every key, so back quits instead of
                                    // just closing the dialog, and other keys do nothing.
                                    return true;
                                }
                            })
                            .setNegativeButton(R.string.quit_button,  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    quitApp();
                                }
                            })
                           .create();
    }

    /**
     * Receives the license result; each method returns early if the activity is finishing, so no
     * dialog is posted to a closing screen.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            if (isFinishing()) return; // Don't update UI if Activity is finishing.
            // Should allow user access.
            if(debugIt)Log.i(TAG,"LVL licensing result: Allowed. Your app is valid and licenced");
            displayResult(getString(R.string.allow));
        }

        public void dontAllow(int reason) {
            if (isFinishing()) return; // Don't update UI if Activity is finishing.
            // Should not allow access; show a dialog that offers retry or the market page.
            displayResult(getString(R.string.dont_allow));
            if(debugIt)Log.i(TAG,"LVL licensing result: Not Allowed. Your app is invalid and unlicenced. Please get it from the Android Playstore");
            // Policy.RETRY means the server could not give a firm answer, so the dialog offers
            // Retry; any other refusal offers the store page.
            displayDialog(reason == Policy.RETRY);
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) return; // Don't update UI if Activity is finishing.
            // The license checker library was set up or called incorrectly.
            String result = String.format(getString(R.string.application_error), "" + errorCode);
            if(debugIt)Log.i(TAG,"LVL licensing error result: " + result);
            // An application error, such as a bad setup of the checker, gets the non-retry dialog,
            // with its store page and quit buttons.
            displayDialog(false);
        }
    }
    /* LVLCompatibility code END - checking app license */

}
