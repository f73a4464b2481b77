/*
 * Tests the crop screen and the wallpaper screen that the photo menu opens for a.jpg.
 * openFromPhotoMenu long-taps a.jpg in Pictures and picks a menu item. It then checks that the
 * intent that was started names the expected activity class and builds that activity from the same
 * intent, so the screen gets exactly the extras the menu sent. zoom moves the screen's first
 * SeekBar. The class runs with the DeviceWallpaperHints shadow.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.DeviceWallpaperHints;

/** The crop and wallpaper screens opened from the photo menu. */
@Config(shadows = DeviceWallpaperHints.class)
public class EditScreensTest extends MainScreenTestBase {

    /** Opens the screen that the photo menu's item starts for a.jpg (64 x 48). */
    <T extends Activity> T openFromPhotoMenu(String item, Class<T> screen) throws Exception {
        // Creates Pictures/a.jpg at 64x48 and b.jpg, then opens the Pictures folder.
        startInPictures();
        longTap(row("a.jpg"));
        click(withText(dialog(), item));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Checking the component first makes a menu that starts the wrong screen fail here rather
        // than later.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        settle(300);
        return opened;
    }

    /** Sets the zoom bar as a finger does: the bar's touch applies its progress. */
    static void zoom(View screen, int percent) {
        SeekBar bar = views(screen, SeekBar.class).get(0);
        bar.setProgress(percent);
        // The same timestamp is used as both the down time and the event time of the synthetic
        // event.
        long now = SystemClock.uptimeMillis();
        // setProgress alone only changes the bar's value, so the ACTION_UP is handed straight to
        // the bar's own touch listener.
        shadowOf(bar).getOnTouchListener().onTouch(bar, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void cropCutsTheFramedPartAndSavesItOverThePhoto() throws Exception {
        ActivityCutPhoto crop = openFromPhotoMenu("Crop", ActivityCutPhoto.class);
        View screen = crop.getWindow().getDecorView();
        // At 50 percent the frame covers half of the 64x48 photo.
        zoom(screen, 50);
        withText(screen, "Crop").performClick();
        settle(600);
        // The screen is looked up again, because the Save button is only searched for after the
        // crop.
        withText(crop.getWindow().getDecorView(), "Save").performClick();
        settle(300);
        // Saving closes the crop screen.
        assertTrue(crop.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(new File(storage, "Pictures/a.jpg").getAbsolutePath());
        assertEquals(32, saved.getWidth());
        // The file is overwritten with the framed part: 64 × 0.5 = 32 and 48 × 0.5 = 24.
        assertEquals(24, saved.getHeight());
    }

    @Test
    public void wallpaperIsSetFromTheFrame() throws Exception {
        ActivitySetWallpapers setter = openFromPhotoMenu("Set as wallpaper", ActivitySetWallpapers.class);
        View screen = setter.getWindow().getDecorView();
        withText(screen, "Wallpaper with scrolling").performClick();
        // ActivitySetWallpapers.isOffset is static and follows the last mode that was chosen.
        assertTrue(ActivitySetWallpapers.isOffset);
        withText(screen, "Wallpaper as it is").performClick();
        assertFalse(ActivitySetWallpapers.isOffset);
        zoom(screen, 80);
        withText(screen, "Set as wallpaper").performClick();
        settle(600);
        // Reads back the bitmap that was set for the system wallpaper through Robolectric's
        // WallpaperManager shadow.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertTrue(wallpaper.getWidth() > 0);
    }

    @Test
    public void wallpaperIsSetAtTheSmallestZoom() throws Exception {
        ActivitySetWallpapers setter = openFromPhotoMenu("Set as wallpaper", ActivitySetWallpapers.class);
        View screen = setter.getWindow().getDecorView();
        withText(screen, "Wallpaper as it is").performClick();
        // Zero is the lowest end of the bar, and a wallpaper must still be set there.
        zoom(screen, 0);
        withText(screen, "Set as wallpaper").performClick();
        settle(600);
        assertNotNull(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
