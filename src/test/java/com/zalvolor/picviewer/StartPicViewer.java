/*
 * Runs as a JUnit method under Robolectric to walk through the app on an emulated 360x640 dp xhdpi
 * screen with native graphics, after copying the folder named by -Dphotos into DCIM. The walk goes
 * gallery, an optional picked folder, the zoom screen, two left rotations and recreation, waiting
 * each time until images arrive and then calling screen. screen prints the title, grid captions
 * and new toasts and saves a PNG of the window; toastsShown carries over between calls so each
 * toast is printed once.
 */
package com.zalvolor.picviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The README's start: runs the app on Robolectric's emulated device with the photos of a folder.
 * Not a test. mvn -q test -Dtest=StartPicViewer -Dphotos=FOLDER [-Dpick=FOLDER] [-Dshots=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPicViewer {

    /**
     * Index in the application's shown-toast list of the first toast not yet printed.
     */
    private int toastsShown = 0;

    @Test
    public void start() throws Exception {
        // The photos property is required: without it Paths.get receives null and the run stops.
        copy(Paths.get(System.getProperty("photos")), Device.folder(Environment.DIRECTORY_DCIM).toPath());
        // Lets the zoom screen stay open instead of sending the user to the store.
        Device.installPlayServices();
        // Pictures go to target unless -Dshots names another folder.
        File shots = new File(System.getProperty("shots", "target"));

        System.out.println("== gallery, started from the launcher, storage permission granted");
        MainActivity gallery = Device.start(Device.launcher(), true);
        Device.settle(() -> thumbnails(gallery));
        screen(gallery, new File(shots, "gallery.png"));
        dialog();

        String pick = System.getProperty("pick");
        if (pick != null) {
            // Only the picked folder's last name is kept, so a folder named Trip is copied to Trip
            // under external storage.
            File own = new File(Environment.getExternalStorageDirectory(), new File(pick).getName());
            copy(Paths.get(pick), own.toPath());
            System.out.println("== long press on the folder button, typed " + own + ", BACK");
            gallery.fab.performLongClick();
            Intent intent = shadowOf(gallery).getNextStartedActivity();
            PhotoDirSelectActivity picker = Robolectric.buildActivity(PhotoDirSelectActivity.class, intent).setup().get();
            ((EditText) picker.findViewById(R.id.photo_dir)).setText(own.getAbsolutePath());
            picker.onBackPressed();
            // Hands the picker's result back to the gallery as the system would.
            shadowOf(gallery).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            Device.settle(() -> thumbnails(gallery));
            screen(gallery, new File(shots, "picked.png"));
        }

        System.out.println("== tap on the first photo");
        ActivityController<ZoomageActivity> zoom =
                Robolectric.buildActivity(ZoomageActivity.class, Device.tapThumbnail(gallery, 0)).setup();
        Device.settle(() -> shown(zoom));
        screen(zoom.get(), new File(shots, "zoom.png"));

        System.out.println("== rotate left, twice");
        for (int press = 0; press < 2; press++) {
            zoom.get().findViewById(R.id.fab0).performClick();
            // shown holds as soon as any drawable is set, so if the earlier image is still showing
            // this wait may be only settle's final idle.
            Device.settle(() -> shown(zoom));
        }
        screen(zoom.get(), new File(shots, "rotated.png"));

        System.out.println("== the device turns: the zoom screen is recreated");
        // Destroys and rebuilds the activity on the same controller, so zoom.get() returns the new
        // instance afterwards.
        zoom.recreate();
        Device.settle(() -> shown(zoom));
        screen(zoom.get(), new File(shots, "recreated.png"));
    }

    /**
     * Counts attached rows only, so if the adapter holds more items than rows on screen this stays
     * false and settle runs to its limit.
     */
    private static boolean thumbnails(MainActivity gallery) {
        int loaded = 0;
        for (int i = 0; i < gallery.recyclerView.getChildCount(); i++) {
            if (((ImageView) gallery.recyclerView.getChildAt(i).findViewById(R.id.img)).getDrawable() != null) loaded++;
        }
        return loaded == gallery.adapter.getItemCount();
    }

    private static boolean shown(ActivityController<ZoomageActivity> zoom) {
        return ((ImageView) zoom.get().findViewById(R.id.demoView)).getDrawable() != null;
    }

    /**
     * Copies every regular file below from into to, keeping relative paths and overwriting
     * existing files; folders are created as needed, so empty ones are not copied.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            // The cast makes the stream usable in a for loop, where Files.copy may throw checked
            // exceptions.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isDirectory(file)) continue;
                // Joining by string lets resolve combine paths that may belong to different file
                // systems.
                Path target = to.resolve(from.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Prints what the screen shows, with the toasts since the last call, and saves a picture of it. */
    private void screen(Activity activity, File png) throws Exception {
        System.out.println("title: " + activity.getTitle());
        if (activity instanceof MainActivity) {
            System.out.println("grid: " + Device.captions((MainActivity) activity));
        }
        java.util.List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast text is read from the shadow's private field by reflection; newlines
            // become " | " so each toast prints on one line.
            String text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text");
            System.out.println("toast: " + text.replace("\n", " | "));
        }
        View decor = activity.getWindow().getDecorView();
        // Drawn at the decor view's laid-out size; native graphics mode makes the pixels real.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    /**
     * Prints only a showing AlertDialog and expects it to have both positive and negative buttons.
     */
    private static void dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            TextView title = alert.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            System.out.println("dialog: " + title.getText() + " [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
    }
}
