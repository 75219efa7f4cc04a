/*
 * Robolectric tests of the zoom screen and its ZoomageView, with native graphics so real bitmaps
 * and pixels can be inspected. open walks the user path from launch through a thumbnail tap to a
 * set-up ZoomageActivity that already shows its bitmap. touch, pinch and drag synthesise single-
 * and two-pointer MotionEvents, and matrix reads the image matrix so tests compare scale and
 * translation before and after gestures. b.png is split red and blue, so sampled pixels tell a
 * rotation apart from its mirror. The demo test sets a static flag that @After clears.
 */
package com.zalvolor.picviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jsibbold.zoomage.ZoomageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomageActivityTest {

    /**
     * Colours carry full alpha so they compare equal to Bitmap.getPixel results; photo's RGB image
     * drops the alpha byte when writing.
     */
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;
    private static final int GREEN = 0xff00ff00;

    @Before
    public void photos() throws Exception {
        File dcim = Device.folder(Environment.DIRECTORY_DCIM);
        // the gallery lists jpg, then png, then gif files
        Device.photo(dcim, "a.jpg", 20, 20, GREEN, GREEN);
        // The only two-coloured fixture: 40x30 landscape, red in columns 0..19 and blue in 20..39,
        // listed at grid position 1.
        Device.photo(dcim, "b.png", 40, 30, RED, BLUE);
        Device.photo(dcim, "c.gif", 30, 40, GREEN, GREEN);
    }

    @After
    public void galleryFromStorage() {
        MainActivity.useResourceDemoList = false;
    }

    /** The gallery as the user starts it, a tap on the thumbnail at pos, and the zoom screen it opens. */
    private static ActivityController<ZoomageActivity> open(int pos) {
        // Play services is installed first so the zoom screen stays open.
        Device.installPlayServices();
        MainActivity gallery = Device.start(Device.launcher(), true);
        // Waits until the row at pos is attached so the tap has a child to click.
        Device.settle(() -> gallery.recyclerView.getChildCount() > pos);
        ActivityController<ZoomageActivity> zoom =
                Robolectric.buildActivity(ZoomageActivity.class, Device.tapThumbnail(gallery, pos)).setup();
        // Returns once the view holds a bitmap, plus settle's final idle.
        Device.settle(() -> shown(zoom.get()) != null);
        return zoom;
    }

    private static ZoomageView demoView(ZoomageActivity activity) {
        return activity.findViewById(R.id.demoView);
    }

    private static Bitmap shown(ZoomageActivity activity) {
        // Casts to BitmapDrawable and gives null while nothing is set, so settle conditions can
        // poll it.
        BitmapDrawable drawable = (BitmapDrawable) demoView(activity).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static boolean portrait(ZoomageActivity activity) {
        // Both portrait and landscape are false while nothing is shown and for a square image, so
        // a wait for one of them ends only when a turned bitmap arrives.
        return shown(activity) != null && shown(activity).getHeight() > shown(activity).getWidth();
    }

    private static boolean landscape(ZoomageActivity activity) {
        return shown(activity) != null && shown(activity).getWidth() > shown(activity).getHeight();
    }

    private static float[] matrix(ZoomageView view) {
        // The nine values of the 3x3 matrix, row by row; tests index them with Matrix.MSCALE_X,
        // MTRANS_X and the like.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private static MotionEvent touch(int action, float... xy) {
        // One pointer per (x, y) pair with ids 0, 1 and so on; integer division drops an odd
        // trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coords come meta state, button state, x and y precision (1), device id, edge
        // flags, source and flags, all zero here.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers about (cx, cy), from apart on each side, move to to apart, then lift. */
    private static void pinch(ZoomageView view, float cx, float cy, float from, float to) {
        // The fingers are 2 * from apart at the start and 2 * to apart at the end, so the gesture
        // scales by to / from: 50 to 100 doubles, 100 to 50 halves.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - from, cy));
        // Pointer index 1 shifted into the action bits marks the second finger going down while
        // the event carries both pointers.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - from, cy, cx + from, cy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - to, cy, cx + to, cy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - to, cy, cx + to, cy));
        // The final ACTION_UP carries only the first finger, which is all that remains down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - to, cy));
    }

    private static void drag(ZoomageView view, float dx, float dy) {
        // A single finger moved once by (dx, dy) from (100, 100), which must lie on the view.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy));
    }

    @Test
    public void tapOnThumbnailOpensThePhoto() throws Exception {
        Device.installPlayServices();
        MainActivity gallery = Device.start(Device.launcher(), true);
        Intent intent = Device.tapThumbnail(gallery, 1);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("b.png\nWxH: (40x30)\nload time: "));
        assertEquals(1, intent.getIntExtra("pos", -1));
        assertEquals(40, intent.getIntExtra("width", 0));
        assertEquals(30, intent.getIntExtra("height", 0));
        assertTrue(intent.getBooleanExtra("rotate", false));
        ZoomageActivity zoom = Robolectric.buildActivity(ZoomageActivity.class, intent).setup().get();
        Device.settle(() -> shown(zoom) != null);

        assertEquals("b.png (40x30)", zoom.getTitle().toString());
        assertEquals(40, shown(zoom).getWidth());
        assertEquals(RED, shown(zoom).getPixel(5, 15));
        assertFalse(zoom.isFinishing());
    }

    @Test
    public void pinchAndDragFollowTheSwitches() {
        // Mode 3, listed as Never in the options dialog, keeps each gesture's result after
        // release.
        ZoomageView view = demoView(open(1).get());
        view.setAutoResetMode(3);
        float[] start = matrix(view);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;

        pinch(view, cx, cy, 50, 100);
        float[] zoomed = matrix(view);
        // Doubling the finger span doubles MSCALE_X.
        assertEquals(2 * start[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01f);
        // scaled about the fingers' focus, which stays where it was on the image
        assertEquals(cx - 2 * (cx - start[Matrix.MTRANS_X]), zoomed[Matrix.MTRANS_X], 0.5f);

        drag(view, 30, 20);
        // Under Never the drag adds its dx to the translation.
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, matrix(view)[Matrix.MTRANS_X], 0.5f);

        view.setZoomable(false);
        view.setTranslatable(false);
        float[] before = matrix(view);
        pinch(view, cx, cy, 50, 100);
        drag(view, 30, 20);
        // With both switches off, neither gesture may change any matrix value.
        assertArrayEquals(before, matrix(view), 0.01f);
    }

    @Test
    public void releaseFollowsAutoResetModeAndAutoCenter() {
        ZoomageView view = demoView(open(1).get());
        float[] start = matrix(view);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;

        // Under, the first mode: zooming out resets on release, zooming in does not
        pinch(view, cx, cy, 100, 50);
        // Zooming out to half is undone on release in the first mode.
        assertArrayEquals(start, matrix(view), 0.01f);
        pinch(view, cx, cy, 50, 100);
        assertNotEquals(start[Matrix.MSCALE_X], matrix(view)[Matrix.MSCALE_X], 0.01f);

        view.setAutoResetMode(1);   // Over
        // Mode 1 resets even a small zoom in: a span of 100 to 120 is 1.2x.
        pinch(view, cx, cy, 50, 60);
        assertArrayEquals(start, matrix(view), 0.01f);

        view.setAutoResetMode(2);   // Always
        // Mode 2 resets after any gesture, even a plain drag.
        drag(view, 10, 10);
        assertArrayEquals(start, matrix(view), 0.01f);

        // Never: a zoomed-out image that was dragged aside comes back to the centre
        view.setAutoResetMode(3);
        pinch(view, cx, cy, 100, 50);
        drag(view, 40, 40);
        float[] centred = matrix(view);
        // On-screen size is the 40x30 bitmap times the scale; centring puts half the spare room on
        // each side, so a 360-wide view with a 100-wide image gives a translation of 130.
        float width = 40 * centred[Matrix.MSCALE_X];
        float height = 30 * centred[Matrix.MSCALE_Y];
        assertEquals((view.getWidth() - width) / 2, centred[Matrix.MTRANS_X], 0.5f);
        assertEquals((view.getHeight() - height) / 2, centred[Matrix.MTRANS_Y], 0.5f);

        view.setAutoCenter(false);
        drag(view, 40, 40);
        // With auto center off, the dragged offset stays.
        assertEquals(centred[Matrix.MTRANS_X] + 40, matrix(view)[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void restrictBoundsAndAnimatedReset() {
        ZoomageView view = demoView(open(1).get());
        view.setAutoResetMode(3);
        view.setAutoCenter(false);
        view.setRestrictBounds(true);
        float[] start = matrix(view);

        // A span of 100 to 300 zooms 3x, then a drag of twice the view width; restrictBounds is
        // expected to stop the image's left edge at the view's left edge, giving MTRANS_X 0.
        pinch(view, view.getWidth() / 2f, view.getHeight() / 2f, 50, 150);
        drag(view, 2 * view.getWidth(), 0);
        assertEquals(0, matrix(view)[Matrix.MTRANS_X], 0.5f);

        view.setAnimateOnReset(true);
        // With animation on, reset starts from the current matrix, so right after the call the
        // scale still differs; one second of emulated main-looper time lets it finish.
        view.reset();
        assertNotEquals(start[Matrix.MSCALE_X], matrix(view)[Matrix.MSCALE_X], 0.01f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(start, matrix(view), 0.01f);
    }

    @Test
    public void optionsDialogSetsTheView() {
        ZoomageActivity activity = open(1).get();
        ZoomageView view = demoView(activity);

        shadowOf(activity).clickMenuItem(R.id.options);
        Dialog options = ShadowDialog.getLatestDialog();
        // Searching from the root view reaches every switch in the dialog's layout.
        View dialog = options.findViewById(R.id.zoomable).getRootView();
        // Expected defaults: zoomable, translatable and autoCenter on; animateOnReset and
        // restrictBounds off.
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.zoomable)).isChecked());
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.translatable)).isChecked());
        assertFalse(((SwitchCompat) dialog.findViewById(R.id.animateOnReset)).isChecked());
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.autoCenter)).isChecked());
        assertFalse(((SwitchCompat) dialog.findViewById(R.id.restrictBounds)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab0).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab1).getVisibility());

        // Each click toggles one switch, and the view's matching setting is expected to flip with
        // it.
        dialog.findViewById(R.id.zoomable).performClick();
        dialog.findViewById(R.id.translatable).performClick();
        dialog.findViewById(R.id.animateOnReset).performClick();
        dialog.findViewById(R.id.autoCenter).performClick();
        dialog.findViewById(R.id.restrictBounds).performClick();
        assertFalse(view.isZoomable());
        assertFalse(view.isTranslatable());
        assertTrue(view.getAnimateOnReset());
        assertFalse(view.getAutoCenter());
        assertTrue(view.getRestrictBounds());

        float[] start = matrix(view);
        view.setTranslatable(true);
        dialog.findViewById(R.id.autoReset).performClick();
        // The auto-reset modes come in a framework AlertDialog, not the support one, with Never at
        // index 3.
        ListView modes = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Never", modes.getAdapter().getItem(3).toString());
        modes.performItemClick(null, 3, 3);
        // Translatable was turned back on directly so this drag can move the image under Never.
        drag(view, 0, 30);
        assertNotEquals(start[Matrix.MTRANS_Y], matrix(view)[Matrix.MTRANS_Y], 0.5f);

        view.setAnimateOnReset(false);
        // Animation was turned off, so the dialog's reset restores the starting matrix at once.
        dialog.findViewById(R.id.reset).performClick();
        assertArrayEquals(start, matrix(view), 0.01f);

        options.dismiss();
        // Opening the options a second time is expected to leave the rotate buttons hidden.
        shadowOf(activity).clickMenuItem(R.id.options);
        Device.settle(() -> true);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab0).getVisibility());
    }

    @Test
    public void rotateButtonsTurnTheShownPhoto() {
        ZoomageActivity activity = open(1).get();
        View left = activity.findViewById(R.id.fab0);
        View right = activity.findViewById(R.id.fab1);

        Bitmap turned = pressTwice(left, activity);
        // Two quarter turns make 180 degrees: blue now on the left, red on the right; x of 2 and
        // width - 3 keep samples off the edges.
        assertEquals(BLUE, turned.getPixel(2, turned.getHeight() / 2));
        assertEquals(RED, turned.getPixel(turned.getWidth() - 3, turned.getHeight() / 2));

        // Two turns the other way bring red back to the left.
        Bitmap upright = pressTwice(right, activity);
        assertEquals(RED, upright.getPixel(2, upright.getHeight() / 2));
    }

    /** Two presses of a rotate button, each awaited until the turned photo arrives. */
    private static Bitmap pressTwice(View button, ZoomageActivity activity) {
        // Each settle waits for the new orientation rather than any drawable, so it cannot return
        // while the old bitmap is still shown.
        button.performClick();
        Device.settle(() -> portrait(activity));
        button.performClick();
        Device.settle(() -> landscape(activity));
        return shown(activity);
    }

    @Test
    public void rotateInDemoGalleryTurnsTheDrawable() {
        // Set before open so the gallery lists drawables; the first is expected to start landscape
        // and turn portrait after one press.
        MainActivity.useResourceDemoList = true;
        ZoomageActivity activity = open(0).get();
        assertTrue(landscape(activity));

        activity.findViewById(R.id.fab0).performClick();
        Device.settle(() -> portrait(activity));
        assertTrue(portrait(activity));
    }

    @Test
    public void recreatedZoomScreenKeepsItsPhoto() {
        ActivityController<ZoomageActivity> zoom = open(1);
        // Rebuilds the activity from the same intent and its saved state; zoom.get() then returns
        // the new one.
        zoom.recreate();
        ZoomageActivity activity = zoom.get();
        Device.settle(() -> shown(activity) != null);

        assertEquals("b.png (40x30)", activity.getTitle().toString());
        // Pixel (5, 15) lies in the red left half of the 40x30 photo, so the photo came back
        // unrotated.
        assertEquals(RED, shown(activity).getPixel(5, 15));
    }

    @Test
    public void missingPlayServicesSendsToTheStore() {
        // Play services is not installed here, so the zoom screen is expected to toast, start the
        // store page for the Play services package, and finish.
        MainActivity gallery = Device.start(Device.launcher(), true);
        ZoomageActivity activity = Robolectric.buildActivity(ZoomageActivity.class, Device.tapThumbnail(gallery, 1)).setup().get();

        assertEquals("Google Play Services is outdated.. Please update in order for app to work correctly!",
                ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("market://details?id=com.google.android.gms"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }
}
