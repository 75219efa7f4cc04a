/*
 * Static helpers that stage on Robolectric's emulated device what a user would do: write test
 * images into public storage folders, start MainActivity and answer its storage-permission
 * request, wait for background loading, then read or tap the grid. start, tapThumbnail and
 * awaitStartedActivity all end in settle, so callers get a grid or a started intent only after
 * background threads have had real time and the main looper has been idled. Every helper is static
 * and works on Robolectric's shared application, package manager and main looper.
 */
package com.zalvolor.picviewer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What a user does on the emulated device: files, the launcher, the permission answer, taps. */
public final class Device {

    /**
     * Only static helpers, so no instances.
     */
    private Device() {
    }

    /**
     * Returns the public external-storage directory for a type such as DIRECTORY_DCIM and creates
     * it with any parents; mkdirs' result is ignored, so an existing folder is fine.
     */
    public static File folder(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return dir;
    }

    /** An image file whose left half is one colour and right half another. */
    public static File photo(File dir, String name, int width, int height, int left, int right) throws Exception {
        // TYPE_INT_RGB keeps no alpha, so colours are 0xRRGGBB; with width 40, integer width / 2
        // is 20, so columns 0..19 get left and 20..39 get right, and with width 5 the split is at
        // 2, leaving three right columns.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 2 ? left : right);
        }
        File file = new File(dir, name);
        // Creating the parent lets name carry subfolders, as in "Camera/b.png".
        file.getParentFile().mkdirs();
        // The format name is the text after the last dot, so "a.jpg" is written as jpg and "b.png"
        // as png.
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    public static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent a launcher would send for this app's own package; getLaunchIntentForPackage
        // gives null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the app and answers its storage-permission request. */
    public static MainActivity start(Intent intent, boolean grant) {
        // setup() runs create, start, post-create, resume and visible, so the activity has already
        // asked for permission when its shadow is queried.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Requires that the activity requested a permission during setup, since request is used
        // below without a null check.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // the system's permission screen, which Robolectric records as started
        shadowOf(activity).getNextStartedActivity();
        // Both started queues are drained so later getNextStartedActivity calls see only what the
        // app starts afterwards, such as the zoom screen or a store page.
        shadowOf(activity).getNextStartedActivityForResult();
        // Granting in the shadow too makes later permission checks agree with the result delivered
        // below.
        if (grant) shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One result code is sent, matching the single permission the app is expected to request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // A condition that is already true skips the loop, so only the final 250 ms idle runs to
        // finish work posted by the result.
        settle(() -> true);
        return activity;
    }

    /** Lets Picasso's threads and the main looper run until done holds, then for its fade-in. */
    public static void settle(BooleanSupplier done) {
        // At most 200 rounds, each sleeping 20 ms of real time for background threads and then
        // advancing the main looper 250 ms of emulated time; if done never holds, this returns
        // after about 4 s real and 50 s emulated without failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // One more idle after done holds lets animations started by the last delivery finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Reads only rows currently attached as children, in child order, so rows scrolled off screen
     * are not included.
     */
    public static List<String> captions(MainActivity activity) {
        RecyclerView grid = activity.recyclerView;
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            captions.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return captions;
    }

    /** Taps the thumbnail at pos and returns the zoom screen's intent that the app starts. */
    public static Intent tapThumbnail(MainActivity activity, int pos) {
        // The row at pos must be attached, or getChildAt returns null.
        activity.recyclerView.getChildAt(pos).findViewById(R.id.img).performClick();
        return awaitStartedActivity();
    }

    public static Intent awaitStartedActivity() {
        Intent[] started = new Intent[1];
        // Each poll removes one intent from the application's started queue and stores it in the
        // one-slot array, so the intent that ended the wait is returned, or null if none arrived
        // within settle's limit.
        settle(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The device's Google Play services app. */
    public static void installPlayServices() {
        // Tests that open the zoom screen register this bare package first; without it the zoom
        // screen sends the user to the store, as missingPlayServicesSendsToTheStore expects.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
