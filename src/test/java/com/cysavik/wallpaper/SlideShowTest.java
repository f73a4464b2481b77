/*
 * Tests ActivitySlideShow started from the photo menu of a.jpg in Pictures. It covers showing
 * photos, menu settings saved to the default SharedPreferences, music chosen from device storage,
 * and the Send, Set as wallpaper, Close and Exit items. startShow resets the static start
 * position, opens the menu, and builds the slide show from the intent the menu started. showMenu
 * presses the menu key on the slide show and clicks one item of the dialog that appears.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.DeviceWallpaperHints;

/** The slide show started from the photo menu. */
@Config(shadows = DeviceWallpaperHints.class)
public class SlideShowTest extends MainScreenTestBase {
    ActivitySlideShow show;

    void startShow() throws Exception {
        // The start position is static, so it is reset before every show.
        ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW = -1;
        startInPictures();
        longTap(row("a.jpg"));
        click(withText(dialog(), "Slide show"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        show = Robolectric.buildActivity(ActivitySlideShow.class, next).setup().get();
        // Waits long enough for the first slide to be decoded and shown.
        settle(1000);
    }

    void showMenu(String item) throws Exception {
        show.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(100);
        withText(dialog(), item).performClick();
        settle(300);
    }

    @Test
    public void showsThePhotosAndKeepsItsSettings() throws Exception {
        startShow();
        // the slides are windows of their own over the screen
        assertTrue(java.util.Arrays.asList(show.img1, show.img2).stream()
                .anyMatch(v -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() > 1));
        showMenu("Turn drift off");
        showMenu("Turn transitions off");
        showMenu("In order");
        show.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The interval is a SeekBar in the dialog rather than an item to click, so the menu is
        // opened without showMenu.
        views(dialog(), SeekBar.class).get(0).setProgress(9);
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(p.getBoolean("prefSlideshowAnimationMove", true));
        assertFalse(p.getBoolean("prefSlideshowAnimationPerehod", true));
        // Each default is true, so a false value proves the menu wrote the setting.
        assertFalse(p.getBoolean("prefSlideshowRandomNextPosition", true));
        // A progress of 9 is stored as 9 × 1000 = 9000 milliseconds.
        assertEquals(9000, p.getInt("prefSlideshowTimeToMoveMSec", 0));
    }

    @Test
    public void playsMusicFromTheDevice() throws Exception {
        File song = new File(storage, "Music/song.wav");
        song.getParentFile().mkdirs();
        try (RandomAccessFile wav = new RandomAccessFile(song, "rw")) {
            wav.setLength(44 + 8000 * 71);   // 71 s of 8 kHz 8-bit mono
            wav.seek(28);
            // Offset 28 is the byte-rate field of the WAV header. RandomAccessFile writes
            // big-endian, so reverseBytes stores 8000 in the little-endian order the header uses.
            wav.writeInt(Integer.reverseBytes(8000));
        }
        // Robolectric's ShadowMediaPlayer needs media info registered for a data source, here a
        // duration of 71000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(71000, 0));
        startShow();
        showMenu("Select music");
        ListView songs = views(dialog(), ListView.class).get(0);
        // The song on the device is the only music found.
        assertEquals(1, songs.getAdapter().getCount());
        songs.performItemClick(null, 0, 0);
        settle(300);
        views(songs, ImageView.class).get(0).performClick();
        settle(300);
        showMenu("Play music");
        // ActivityPhotoSmall.mPlayer is static and outlives the slide show's dialogs.
        assertTrue(ActivityPhotoSmall.mPlayer.isPlaying());
        // The chosen song's path is kept under endMusicPathSlideShow.
        assertEquals(song.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("endMusicPathSlideShow", ""));
        showMenu("Stop music");
        // Either no player is left or it has stopped.
        assertFalse(ActivityPhotoSmall.mPlayer != null && ActivityPhotoSmall.mPlayer.isPlaying());
    }

    @Test
    public void sendWallpaperCloseAndExit() throws Exception {
        startShow();
        showMenu("Send");
        Intent send = shadowOf(show).getNextStartedActivity();
        // Send starts a chooser, and the share intent it wraps is in EXTRA_INTENT.
        Intent shared = send.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared slide is written to Pictures as a file whose name starts with "wallpaper-",
        // and the first such file is taken.
        File png = new File(storage, "Pictures").listFiles((dir, name) -> name.startsWith("wallpaper-"))[0];
        // The shared stream must hold exactly that file's bytes.
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(png.toPath()), opened(shared.getParcelableExtra(Intent.EXTRA_STREAM)));
        showMenu("Set as wallpaper");
        Intent wall = shadowOf(show).getNextStartedActivity();
        assertEquals(ActivitySetWallpapers.class.getName(), wall.getComponent().getClassName());
        showMenu("Close");
        assertTrue(show.isFinishing());
        // Close finished the first show, so Exit is tried on a second one.
        startShow();
        assertTrue(asksToExit(() -> showMenu("Exit")));
    }
}
