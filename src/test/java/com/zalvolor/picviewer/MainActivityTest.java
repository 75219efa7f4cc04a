/*
 * Robolectric tests of the gallery screen, each driven as a user would through Device: launch,
 * answer the storage permission, then check the title count, captions, toasts, dialogs and started
 * intents. The @Before method writes three visible images into DCIM plus one under a dot-folder,
 * and the counts of 3 expect the app to list the subfolder image and skip the dot-folder one. The
 * demo test sets a static flag before starting the activity, and the @After method clears it so
 * later tests in the same process read from storage again. Folder-picker tests go through
 * pickFolder, which builds the picker activity and hands its result back to the gallery.
 */
package com.zalvolor.picviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captions later expect jpg, then png, then gif, whatever the write order; t.jpg under
     * .thumbnails is expected to stay out of the grid.
     */
    @Before
    public void photos() throws Exception {
        File dcim = Device.folder(Environment.DIRECTORY_DCIM);
        Device.photo(dcim, "a.jpg", 40, 30, 0xff0000, 0x0000ff);
        Device.photo(dcim, "Camera/b.png", 30, 40, 0x00ff00, 0x00ff00);
        Device.photo(dcim, "holiday_photo_2.gif", 20, 20, 0xffff00, 0xffff00);
        Device.photo(dcim, ".thumbnails/t.jpg", 10, 10, 0, 0);
    }

    @After
    public void galleryFromStorage() {
        // Clears the static switch the demo test sets, since statics outlive a single test.
        MainActivity.useResourceDemoList = false;
    }

    /**
     * Holds for dialogs built with the support AlertDialog; ShadowDialog returns the most recently
     * shown one.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsVersionAsksPermissionAndChecksLicence() {
        // Built directly instead of through Device.start, so the permission request stays
        // unanswered and the state right after setup is observed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, Device.launcher()).setup().get();

        assertTrue(ShadowToast.showedToast("PicViewer (free) 1.0.0"));
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void refusedLicenceOffersBuyAndQuit() {
        // Each branch gets a fresh activity and dialog, since quitting finishes the activity.
        MainActivity buyer = Device.start(Device.launcher(), true);
        AlertDialog dialog = latestDialog();
        assertEquals("Buy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started intent is read.
        Device.settle(() -> true);
        // Buy is expected to open this package's store page and keep the gallery open.
        assertEquals(Uri.parse("http://market.android.com/details?id=com.zalvolor.picviewer"),
                shadowOf(buyer).getNextStartedActivity().getData());
        assertFalse(buyer.isFinishing());

        MainActivity quitter = Device.start(Device.launcher(), true);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle(() -> true);
        assertTrue(quitter.isFinishing());

        MainActivity backer = Device.start(Device.launcher(), true);
        // Back on the dialog is expected to quit the same way the negative button does.
        latestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backer.isFinishing());
    }

    @Test
    public void grantedPermissionFillsGridFromDcim() {
        MainActivity activity = Device.start(Device.launcher(), true);
        // Waits until the third row's thumbnail has a drawable before checking all three.
        Device.settle(() -> ((ImageView) activity.recyclerView.getChildAt(2).findViewById(R.id.img)).getDrawable() != null);

        assertEquals("PicViewer (3)", activity.getTitle().toString());
        // A long name is shortened to its first ten characters and "..gif": "holiday_photo_2.gif"
        // becomes "holiday_ph..gif", while short names stay whole.
        assertEquals(Arrays.asList("a.jpg", "b.png", "holiday_ph..gif"), Device.captions(activity));
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) activity.recyclerView.getChildAt(i).findViewById(R.id.img)).getDrawable());
        }
    }

    @Test
    public void refusedPermissionMakesNoGrid() {
        MainActivity activity = Device.start(Device.launcher(), false);

        assertEquals("You must allow permission to external storage on your mobile device in order to use data files.",
                ShadowToast.getTextOfLatestToast());
        // With permission denied, no adapter is ever set, so the grid stays empty.
        assertNull(activity.recyclerView.getAdapter());
    }

    @Test
    public void folderButtonCyclesDcimDownloadsPictures() throws Exception {
        // Downloads gets one image and Pictures two, so each title count tells which folder is in
        // use.
        Device.photo(Device.folder(Environment.DIRECTORY_DOWNLOADS), "d.jpg", 10, 10, 0, 0);
        Device.photo(Device.folder(Environment.DIRECTORY_PICTURES), "p1.png", 10, 10, 0, 0);
        Device.photo(Device.folder(Environment.DIRECTORY_PICTURES), "p2.png", 10, 10, 0, 0);
        MainActivity activity = Device.start(Device.launcher(), true);

        // Each short click moves one step from DCIM: downloads (1), pictures (2), then back to
        // photos with DCIM's three.
        String[][] cycle = {{"downloads", "PicViewer (1)"}, {"pictures", "PicViewer (2)"}, {"photos", "PicViewer (3)"}};
        for (String[] step : cycle) {
            activity.fab.performClick();
            assertEquals("Using " + step[0] + " Image Directory..", ShadowToast.getTextOfLatestToast());
            assertEquals(step[1], activity.getTitle().toString());
        }
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity activity = Device.start(Device.launcher(), true);

        activity.onBackPressed();
        // alertTitle is the support library's id for the title view in its AlertDialog layout.
        TextView title = latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Are you sure you want to quit?", title.getText().toString());
        // The quit prompt is a list dialog: item 1 is expected to stay, item 0 to quit.
        latestDialog().getListView().performItemClick(null, 1, 1);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        latestDialog().getListView().performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoGalleryShowsTheDrawables() {
        // Must be set before start so the list is built from drawables; undone in @After.
        MainActivity.useResourceDemoList = true;
        MainActivity activity = Device.start(Device.launcher(), true);
        ImageView first = activity.recyclerView.getChildAt(0).findViewById(R.id.img);
        Device.settle(() -> first.getDrawable() != null);

        assertEquals("PicViewer (9)", activity.getTitle().toString());
        // captions reads attached rows only, so just the first three are compared.
        assertEquals(Arrays.asList("Img1", "Img2", "Img3"), Device.captions(activity).subList(0, 3));
        // The ninth item, index 8, is expected to hold R.drawable.img9; getImage_ID returns an
        // Integer, hence the boxed expected value.
        assertEquals(Integer.valueOf(R.drawable.img9), activity.adapter.getGalleryList().get(8).getImage_ID());
        assertNotNull(first.getDrawable());
    }

    /**
     * Long press opens the picker; the typed path is committed by pressing Back, and the picker's
     * result code and data are handed to the gallery as the system would deliver them.
     */
    private static void pickFolder(MainActivity activity, String typed) {
        activity.fab.performLongClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoDirSelectActivity.class.getName(), pick.getComponent().getClassName());
        PhotoDirSelectActivity picker = Robolectric.buildActivity(PhotoDirSelectActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.photo_dir)).setText(typed);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void longPressPicksAFolderOfTheUsersOwn() throws Exception {
        // A folder outside the standard public ones, directly under external storage.
        File own = new File(Environment.getExternalStorageDirectory(), "Mine");
        Device.photo(own, "x.jpg", 10, 10, 0, 0);
        Device.photo(own, "y.png", 10, 10, 0, 0);
        MainActivity activity = Device.start(Device.launcher(), true);

        pickFolder(activity, own.getAbsolutePath());
        assertEquals("Using custom Image Directory..", ShadowToast.getTextOfLatestToast());
        assertEquals("PicViewer (2)", activity.getTitle().toString());

        // An empty path is expected to keep the current folder and its count of 2.
        pickFolder(activity, "");
        assertEquals("PicViewer (2)", activity.getTitle().toString());

        // A short click after a custom folder is expected to go to downloads, the step after
        // photos.
        activity.fab.performClick();
        assertEquals("Using downloads Image Directory..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedPhotoOpensItsFolderAndZoomScreen() throws Exception {
        // s2.png is written before s1.jpg, yet the zoom intent's pos is 1, so jpg files are
        // expected to be listed before png ones.
        File shared = Device.photo(Device.folder(Environment.DIRECTORY_PICTURES), "s2.png", 30, 20, 0, 0);
        Device.photo(Device.folder(Environment.DIRECTORY_PICTURES), "s1.jpg", 10, 10, 0, 0);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "image/png");
        // Two ways another app shares a photo, ACTION_VIEW with a data URI and ACTION_SEND with
        // EXTRA_STREAM; both must give the same result.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));

        for (Intent intent : new Intent[]{view, send}) {
            MainActivity activity = Device.start(intent, true);
            Intent zoom = Device.awaitStartedActivity();

            assertEquals("PicViewer (2)", activity.getTitle().toString());
            // A shared photo hides the folder button.
            assertEquals(View.GONE, activity.fab.getVisibility());
            assertEquals(ZoomageActivity.class.getName(), zoom.getComponent().getClassName());
            assertEquals(shared.getAbsolutePath(), zoom.getStringExtra("path"));
            assertEquals(1, zoom.getIntExtra("pos", -1));
            // The title joins the file name and its size: a 30 by 20 image gives "s2.png (30x20)".
            assertEquals("s2.png (30x20)", zoom.getStringExtra("title"));
        }

        // notes.txt is never written; such a URI is expected to fall back to the DCIM gallery of
        // three with the folder button shown.
        File notes = new File(shared.getParentFile(), "notes.txt");
        MainActivity other = Device.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "image/png"), true);
        assertEquals("PicViewer (3)", other.getTitle().toString());
        assertEquals(View.VISIBLE, other.fab.getVisibility());
    }
}
