/*
 * Tests the full-size photo viewer under Robolectric, one feature per test, each reached through
 * the same menu or tap that a user would use. Each test first calls open(), which writes three
 * JPEGs under storage/Holiday, fills the shared static row list the viewer reads, starts the
 * activity at a pager position and lets it settle. Each test then checks the result on disk, in
 * static fields, in the views or in the next started intent. close() runs after every test and
 * tears down the controller that open() built, so a test that skipped open() would fail there.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The full-size viewer of the older version, opened by an explicit intent. */
public class ActivityPhotoTest extends AppTestBase {
    /**
     * Kept so close() can drive the same activity through pause, stop and destroy.
     */
    ActivityController<ActivityPhoto> controller;
    ActivityPhoto activity;
    /**
     * Indexed by pager position, so files[1] is the photo that open() shows by default.
     */
    File[] files = new File[3];

    /** Three photos (400, 450, 500 x 300) in Holiday listed as the main screen lists them. */
    void open(int position, String domen) throws Exception {
        // AppTestBase leaves this list null, so it must be filled before the activity is built.
        ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Widths are 400 + 50·i, so positions 0, 1 and 2 are 400, 450 and 500 by 300; the 450
            // and 500 widths are the ones the size assertions expect.
            files[i] = photo("Holiday/p" + i + ".jpg", 400 + 50 * i, 300, Color.rgb(60 * i, 120, 200));
            // Only the path is computed here: the small cache file's name is the md5 of the big
            // file's absolute path plus ".cache", and the file itself is not written.
            File small = new File(ActivityPhotoSmall.getCacheDirLocaleSmallFile(), ActivityPhotoSmall.md5(files[i].getAbsolutePath()) + ".cache");
            // Only the small cache file and the big file are given; the other arguments are empty
            // strings or null.
            ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, small, files[i]));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhoto.class)
                .putExtra("db_position", position).putExtra("db_domen", domen);
        // setup() takes the activity through create, start, resume and visible before the pager is
        // inspected.
        controller = Robolectric.buildActivity(ActivityPhoto.class, intent).setup();
        activity = controller.get();
        // Lets the pager's pages and any background loading finish before a test asserts anything.
        settle(300);
    }

    void open() throws Exception {
        // Position 1 has a photo on each side, so both swipe directions are possible.
        open(1, "Photos");
    }

    @After
    public void close() {
        // Finishing first means the activity is already finishing when destroy runs; pause, stop
        // and destroy must follow the order of the resumed lifecycle.
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** Opens the menu and picks the item. */
    void menu(String item) throws Exception {
        // The menu is opened by the MENU key's key-up event, and its items appear in a dialog;
        // withText matches exact text first, then a prefix.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(100);
        withText(dialog(), item).performClick();
        // 600 ms gives file work started by the chosen item time to finish.
        settle(600);
    }

    /** A tap on the shown page. */
    void tapPage() throws Exception {
        for (LinearLayout page : views(activity.viewPagerPhoto, LinearLayout.class))
            if (page.hasOnClickListeners() && page.isShown()) {
                page.performClick();
                break;
            }
        settle(300);
    }

    Intent started() {
        // Robolectric removes each intent as it is returned, so repeated calls in one test yield
        // started activities in their start order.
        return shadowOf(activity).getNextStartedActivity();
    }


    @Test
    public void opensAtThePositionAndSwipes() throws Exception {
        open();
        assertEquals(1, activity.viewPagerPhoto.getCurrentItem());
        activity.viewPagerPhoto.setCurrentItem(2);
        settle(300);
        // A swipe must update both statics, the viewer's own position and the small screen's
        // current position.
        assertEquals(2, ActivityPhoto.DB_POSITION);
        assertEquals(2, ActivityPhotoSmall.nowPosition);
    }

    @Test
    public void bottomPanelAndGalleryShowAndHideOnATap() throws Exception {
        open();
        tapPage();
        assertNotNull(withImage(activity.layoutMain, R.drawable.butt_delete));
        // This fails only when the layout has no AbsSpinner and galleryLV is also null.
        assertFalse(views(activity.layoutMain, android.widget.AbsSpinner.class).isEmpty() && activity.galleryLV == null);
        assertTrue(activity.txtInfoBigPhoto.getText().toString().startsWith("p1.jpg"));
        tapPage();
        // After the second tap, no shown image view may still carry the delete drawable.
        assertTrue(views(activity.layoutMain, android.widget.ImageView.class).stream()
                .noneMatch(v -> v.isShown() && v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.butt_delete));
    }

    @Test
    public void propertiesPanelShowsSizeAndDimensions() throws Exception {
        open();
        tapPage();
        activity.txtInfoBigPhoto.performClick();
        settle(600);
        // The properties panel is found by its "Resolution:" label rather than by a field.
        String properties = views(activity.layoutMain, android.widget.TextView.class).stream()
                .map(v -> v.getText().toString()).filter(t -> t.contains("Resolution:")).findFirst().get();
        // The panel writes dimensions as "450X300", while the size popup below uses "500 X 300"
        // with spaces.
        assertTrue(properties, properties.contains("Resolution: 450X300"));
        assertTrue(properties, properties.contains("Path: " + files[1].getPath()));
    }

    @Test
    public void sizePopupShowsTheDimensions() throws Exception {
        open();
        menu("Show info");
        // With the popup on, a swipe to position 2 must refresh it to that photo's size.
        activity.viewPagerPhoto.setCurrentItem(2);
        settle(300);
        assertEquals("500 X 300", activity.txtPopupTop.getText().toString());
    }

    @Test
    public void wallpaperOpensTheFramingScreenOnThePhoto() throws Exception {
        open();
        menu("Set as wallpaper");
        Intent next = started();
        assertEquals(ActivitySetWallpapers.class.getName(), next.getComponent().getClassName());
        assertEquals(files[1].getAbsolutePath(), next.getStringExtra("db_path"));
    }

    @Test
    public void saveCopiesThePhotoToTheDownloadFolder() throws Exception {
        File download = new File(storage, "download");
        // The download folder is set through the default shared preferences, under this test's
        // temporary storage.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefDefoultDownloadPath", download.getAbsolutePath()).commit();
        open();
        menu("Save");
        // The folder is not created beforehand, so the save must create it; otherwise listFiles()
        // returns null and this line throws.
        File[] saved = download.listFiles();
        assertEquals(1, saved.length);
        // The copy must match byte for byte, so the photo is copied rather than re-encoded.
        assertArrayEquals(Files.readAllBytes(files[1].toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    /** The names that the clock gives next are taken: the copy takes another name in the download folder. */
    @Test
    public void saveBesideTakenNamesStaysInTheDownloadFolder() throws Exception {
        File download = new File(storage, "download");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefDefoultDownloadPath", download.getAbsolutePath()).commit();
        download.mkdirs();
        java.util.Calendar clock = java.util.Calendar.getInstance();
        // Names are built from unpadded hour, minute and second: 9:05:07 gives
        // "wallpaper-957.jpg". Sixty one-second steps from now cover the next minute of names.
        for (int second = 0; second < 60; second++, clock.add(java.util.Calendar.SECOND, 1))
            new File(download, "wallpaper-" + clock.get(java.util.Calendar.HOUR_OF_DAY) + clock.get(java.util.Calendar.MINUTE)
                    + clock.get(java.util.Calendar.SECOND) + ".jpg").createNewFile();
        // Unpadded names can collide (1:15:1 and 11:5:1 both give "1151"), so the taken count is
        // read back from the folder instead of assumed to be 60.
        int taken = download.list().length;
        open();
        // Used to check that no copy lands beside the original in Holiday.
        int inFolder = files[1].getParentFile().list().length;
        menu("Save");
        assertEquals(taken + 1, download.list().length);
        assertEquals(inFolder, files[1].getParentFile().list().length);
    }

    @Test
    public void sendAndSetAsHandOverThePhoto() throws Exception {
        open();
        menu("Send");
        Intent chooser = started();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; opened() checks that the
        // stream comes from the app's FileProvider authority and reads its bytes.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(Files.readAllBytes(files[1].toPath()), opened(stream));
        menu("Set as");
        // The Send chooser was already taken from the queue, so this intent is the one started by
        // "Set as".
        Intent attach = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(Files.readAllBytes(files[1].toPath()), opened(attach.getData()));
    }

    @Test
    public void favouriteTogglesTheFavouriteCopy() throws Exception {
        open();
        // The favourite copy keeps the photo's file name inside the favourites cache folder.
        File favourite = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), "p1.jpg");
        menu("Favourite");
        assertTrue(favourite.exists());
        tapPage();
        // Once marked, the panel's favourite icon must be fully opaque, with zero tolerance.
        assertEquals(1f, activity.imgFavorite.getAlpha(), 0f);
        menu("Favourite");
        assertFalse(favourite.exists());
    }

    @Test
    public void deleteAsksThenRemovesThePhoto() throws Exception {
        open();
        menu("Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete p1.jpg?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertFalse(files[1].exists());
        // The deleted row leaves the shared list, so three rows become two.
        assertEquals(2, ActivityPhotoSmallStatic.rowPhotoSmall.size());
    }

    @Test
    public void refreshDrawsThePhotoAgain() throws Exception {
        open(1, "https://search.example/");
        // The first page object before the refresh must be absent afterwards, which shows the
        // pages were rebuilt; the position must still be 1.
        View before = views(activity.viewPagerPhoto, LinearLayout.class).get(0);
        menu("Refresh");
        assertFalse(views(activity.viewPagerPhoto, LinearLayout.class).contains(before));
        assertEquals(1, activity.viewPagerPhoto.getCurrentItem());
    }

    @Test
    public void cropOpensTheCropScreenOnThePhoto() throws Exception {
        open();
        menu("Crop");
        Intent next = started();
        assertEquals(ActivityCutPhoto.class.getName(), next.getComponent().getClassName());
        assertEquals(files[1].getAbsolutePath(), next.getStringExtra("db_path"));
    }

    @Test
    public void rotateTurnsThePhoto() throws Exception {
        open();
        menu("Rotate");
        // "Rotate" opens a second dialog, where the 90° choice is picked by its text.
        withText(dialog(), "Rotate 90°").performClick();
        settle(600);
        // A 90° turn swaps 450 × 300 to 300 × 450; size() reads only the file header.
        assertArrayEquals(new int[]{300, 450}, size(files[1]));
    }

    @Test
    public void flipMirrorsThePhoto() throws Exception {
        open();
        // Red on x 0–19 and blue on x 20–39, saved as lossless PNG. After a mirror, x 2 must be
        // blue and x 37 red, and the threshold of 200 leaves room for a lossy rewrite.
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        new Canvas(halves).drawColor(Color.RED);
        for (int x = 20; x < 40; x++)
            for (int y = 0; y < 20; y++)
                halves.setPixel(x, y, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(files[1])) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu("Flip horizontally");
        Bitmap flipped = BitmapFactory.decodeFile(files[1].getAbsolutePath());
        assertTrue(Color.blue(flipped.getPixel(2, 10)) > 200);
        assertTrue(Color.red(flipped.getPixel(37, 10)) > 200);
    }

    @Test
    public void compressWritesTheChosenQuality() throws Exception {
        open();
        // Random pixels compress poorly, so a lower quality should shrink the file clearly.
        noise(files[1], 300, 200);
        long before = files[1].length();
        menu("Change quality");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        views(ask.getWindow().getDecorView(), android.widget.SeekBar.class).get(0).setProgress(40);
        views(ask.getWindow().getDecorView(), android.widget.CheckBox.class).get(0).performClick();
        settle(600);
        // After the checkbox click, some image view in the dialog must hold a drawable.
        assertNotNull(views(ask.getWindow().getDecorView(), android.widget.ImageView.class).stream()
                .filter(v -> v.getDrawable() != null).findFirst().orElse(null));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(600);
        // At quality 40 the file must fall below half its original length, and 300 × 200 must be
        // kept.
        assertTrue(files[1].length() < before / 2);
        assertArrayEquals(new int[]{300, 200}, size(files[1]));
    }

    @Test
    public void compressLeavesAPhotoItCannotRead() throws Exception {
        open();
        // Text bytes cannot be decoded as an image, so confirming must leave the file exactly as
        // it was.
        Files.write(files[1].toPath(), "half a download".getBytes());
        menu("Change quality");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(600);
        assertEquals("half a download", new String(Files.readAllBytes(files[1].toPath())));
    }

    @Test
    public void colourFilterOpensTheFilterPanel() throws Exception {
        open();
        menu("Colour filter");
        assertNotNull(activity.layoutFilterPanel);
        assertTrue(activity.layoutFilterPanel.isShown());
    }

    @Test
    public void renameRenamesTheFile() throws Exception {
        open();
        menu("Rename");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The name is typed without an extension; the renamed file and the row at index 1 must
        // both end in ".jpg".
        views(ask.getWindow().getDecorView(), EditText.class).get(0).setText("sea");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertFalse(files[1].exists());
        assertTrue(new File(files[1].getParent(), "sea.jpg").exists());
        assertEquals("sea.jpg", ActivityPhotoSmallStatic.rowPhotoSmall.get(1).getFileBigPhoto().getName());
    }

    @Test
    public void otherSizeListsTheSizesOfAResult() throws Exception {
        open(1, "https://search.example/");
        // The row's otherSize list holds pairs of a label and an address; only the label is
        // checked in the dialog.
        ActivityPhotoSmallStatic.rowPhotoSmall.get(1).otherSize.add(new String[]{"1920x1080", "http://127.0.0.1:9/big.jpg"});
        menu("Other sizes");
        assertNotNull(withText(dialog(), "1920x1080"));
    }

    @Test
    public void slideShowStartsFromThePhoto() throws Exception {
        open();
        menu("Slide show");
        // Only the started activity's class is checked, with no extras.
        assertEquals(ActivitySlideShow.class.getName(), started().getComponent().getClassName());
    }
}
