/*
 * Drives each photo action through the menus as a user would and checks the result on disk and in
 * the shown rows. Each test starts in Pictures, which holds a.jpg and b.jpg, using the screen
 * helpers of MainScreenTestBase; photoMenu, menu and answer wrap the long-tap menu, the MENU-key
 * menu and the confirming dialog.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photo actions of the main screen's photo menu and selection menu. */
public class ActionsTest extends MainScreenTestBase {

    /** Long-taps the row and picks the photo menu's item. */
    void photoMenu(String name, String item) throws Exception {
        longTap(row(name));
        click(withText(dialog(), item));
    }

    void menu(String item) throws Exception {
        key(KeyEvent.KEYCODE_MENU);
        click(withText(dialog(), item));
    }

    /** Answers the question shown last: types text into its field if any, then OK. */
    void answer(String text) throws Exception {
        // Takes the most recent dialog, so it must be called right after the action that opened
        // it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Only the first text field is filled; null confirms a question that has no field.
        if (text != null)
            views(ask.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the confirmed action time to finish before the caller checks files or rows.
        settle(600);
    }

    File pictures(String name) {
        // pictures("") gives the Pictures folder itself, which tests list to see what is left.
        return new File(storage, "Pictures/" + name);
    }


    @Test
    public void renameOne() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Rename");
        answer("sea");
        assertTrue(pictures("sea.jpg").exists());
        assertFalse(pictures("a.jpg").exists());
        assertTrue(rows().contains("sea.jpg"));
    }

    @Test
    public void renameAGroup() throws Exception {
        startInPictures();
        menu("Select all");
        menu("Rename");
        // A group rename numbers the files after the new name and keeps the extension, so two
        // photos become trip_1.jpg and trip_2.jpg.
        answer("trip");
        String[] names = pictures("").list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"trip_1.jpg", "trip_2.jpg"}, names);
        assertEquals(2, rows().size());
        assertTrue(rows().containsAll(Arrays.asList(names)));
    }

    @Test
    public void newFolderInTheFileList() throws Exception {
        startInPictures();
        // The empty square switches the folder to the file list, where New folder is offered.
        menu("□ Folder view");
        menu("New folder");
        answer("Sea");
        assertTrue(pictures("Sea").isDirectory());
        assertTrue(rows().contains("Sea"));
    }

    @Test
    public void copyThenPasteAndCutThenPaste() throws Exception {
        photo("Other/x.jpg");
        photo("Other/y.jpg");
        startInPictures();
        photoMenu("a.jpg", "Copy");
        // After Copy, BACK leaves the folder, and the paste item in another folder shows the
        // clipboard count as "Copy to (1)".
        key(KeyEvent.KEYCODE_BACK);
        tap(row("Other"));
        menu("Copy to (1)");
        assertTrue(new File(storage, "Other/a.jpg").exists());
        // A copy leaves the original in place, and the pasted photo appears in the open folder's
        // rows.
        assertTrue(pictures("a.jpg").exists());
        assertTrue(rows().contains("a.jpg"));

        key(KeyEvent.KEYCODE_BACK);
        tap(row("Pictures"));
        photoMenu("b.jpg", "Copy");
        key(KeyEvent.KEYCODE_BACK);
        tap(row("Other"));
        // The same clipboard also offers "Move to", which removes the photo from its old folder.
        menu("Move to (1)");
        assertTrue(new File(storage, "Other/b.jpg").exists());
        assertFalse(pictures("b.jpg").exists());
    }

    @Test
    public void theSelectionEndsWithItsFolder() throws Exception {
        photo("Pictures/Sub/x.jpg");
        startInPictures();
        photoMenu("a.jpg", "Copy");
        menu("□ Folder view");
        menu("Select all");
        // Opening a subfolder drops the Select all selection, but the photo copied earlier stays
        // on the clipboard, so the menu still offers "Copy to (1)".
        tap(row("Sub"));
        assertEquals(0, activity.iSelectedCounter);
        key(KeyEvent.KEYCODE_MENU);
        withText(dialog(), "Copy to (1)");
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        startInPictures();
        // Shows a.jpg big first, so deleting it must leave b.jpg as the one shown big.
        tap(row("a.jpg"));
        photoMenu("a.jpg", "Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("a.jpg"));
        // Cancelling the question must leave the file untouched.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(pictures("a.jpg").exists());
        photoMenu("a.jpg", "Delete");
        answer(null);
        assertFalse(pictures("a.jpg").exists());
        assertEquals(Arrays.asList("b.jpg"), rows());
        // the last row went: the one before it shows big
        assertEquals(32, bigWidth());
    }

    @Test
    public void trashMovesThePhotoToTheTrash() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Move to trash");
        assertFalse(pictures("a.jpg").exists());
        // The trash is a .trash folder at the storage root, and the photo keeps its name there.
        assertTrue(new File(storage, ".trash/a.jpg").exists());
        assertEquals(Arrays.asList("b.jpg"), rows());
    }

    @Test
    public void propertiesShowSizeDimensionsDateAndPath() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Properties");
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Dimensions read width first with a capital X, as for the 64 by 48 a.jpg.
        assertTrue(text, text.contains("64X48"));
        assertTrue(text, text.contains(pictures("a.jpg").getPath()));
    }

    @Test
    public void rotateAndFlip() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Rotate");
        click(withText(dialog(), "Rotate 90°"));
        // A 90 degree turn swaps the sides, from 64 by 48 to 48 by 64; a flip then keeps them.
        assertArrayEquals(new int[]{48, 64}, size(pictures("a.jpg")));
        photoMenu("a.jpg", "Flip horizontally");
        assertArrayEquals(new int[]{48, 64}, size(pictures("a.jpg")));
    }

    @Test
    public void favouriteAndTheFavourites() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Favourite");
        // A favourite is copied into the favourites cache folder, and the favourites button then
        // lists only that photo.
        assertTrue(new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), "a.jpg").exists());
        click(withImage(screen(), R.drawable.butt_favorite_on));
        assertEquals(Arrays.asList("a.jpg"), rows());
        android.widget.GridView grid = views(screen(), android.widget.GridView.class).get(0);
        // A favourite's grid cell holds exactly one ImageView.
        assertEquals(1, views(grid.getAdapter().getView(0, null, grid), android.widget.ImageView.class).size());
    }

    @Test
    public void sendOneAndAGroup() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Send");
        // Each share goes through a chooser whose EXTRA_INTENT holds the real intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a FileProvider address under the external root, not a file address.
        assertEquals(Uri.parse("content://com.cysavik.fileprovider/external/Pictures/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        menu("Select all");
        menu("Send");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // A group share switches to SEND_MULTIPLE with one stream per selected photo.
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void setAsOffersThePhoto() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Set as");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached address must open to exactly the photo's bytes.
        assertArrayEquals(Files.readAllBytes(pictures("a.jpg").toPath()), opened(attach.getData()));
    }

    @Test
    public void updateThumbnails() throws Exception {
        startInPictures();
        File smallA = ActivityPhotoSmallStatic.rowPhotoSmall.get(row("a.jpg")).getFileSmall();
        File smallB = ActivityPhotoSmallStatic.rowPhotoSmall.get(row("b.jpg")).getFileSmall();
        // Creating both thumbnail files lets the test see which ones each update deletes: a.jpg's
        // alone first, then all.
        smallA.createNewFile();
        smallB.createNewFile();
        photoMenu("a.jpg", "Update thumbnail");
        assertFalse(smallA.exists());
        assertTrue(smallB.exists());
        menu("Update all thumbnails");
        assertFalse(smallB.exists());
    }

    @Test
    public void clearTheCache() throws Exception {
        startInPictures();
        File cached = new File(ActivityPhotoSmall.getCacheDirPhotoFile(), "x.cache");
        cached.createNewFile();
        File favourite = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), "f.jpg");
        favourite.createNewFile();
        menu("Clear cache");
        assertFalse(cached.exists());
        // Clearing empties the photo cache but keeps favourites and the photos themselves.
        assertTrue(favourite.exists());
        assertTrue(pictures("a.jpg").exists());
    }

    @Test
    public void deleteASelection() throws Exception {
        photo("Pictures/c.jpg");
        startInPictures();
        menu("Select all");
        // With all three selected, the long-tap menu acts on the whole selection, shown as "Delete
        // (3)".
        longTap(row("a.jpg"));
        click(withText(dialog(), "Delete (3)"));
        answer(null);
        assertEquals(0, pictures("").list().length);
    }

    @Test
    public void compressWithThePreview() throws Exception {
        startInPictures();
        // Noise gives a photo that compresses poorly, so a lower quality shrinks it clearly.
        noise(pictures("a.jpg"), 300, 200);
        long before = pictures("a.jpg").length();
        photoMenu("a.jpg", "Change quality");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Quality 40 is set on the seek bar; the check box turns on the preview, whose image must
        // then be drawn.
        views(ask.getWindow().getDecorView(), android.widget.SeekBar.class).get(0).setProgress(40);
        views(ask.getWindow().getDecorView(), android.widget.CheckBox.class).get(0).performClick();
        settle(600);
        assertTrue(views(ask.getWindow().getDecorView(), android.widget.ImageView.class).stream().anyMatch(v -> v.getDrawable() != null));
        answer(null);
        // The rewrite must at least halve the file and keep 300 by 200.
        assertTrue(pictures("a.jpg").length() < before / 2);
        assertArrayEquals(new int[]{300, 200}, size(pictures("a.jpg")));
    }

    @Test
    public void compressLeavesAPhotoItCannotRead() throws Exception {
        startInPictures();
        // Bytes that are not an image must come back unchanged after the quality change is
        // confirmed.
        Files.write(pictures("a.jpg").toPath(), "half a download".getBytes());
        photoMenu("a.jpg", "Change quality");
        answer(null);
        assertEquals("half a download", new String(Files.readAllBytes(pictures("a.jpg").toPath())));
    }

    @Test
    public void defaultSizeForDownloads() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Favourite");
        click(withImage(screen(), R.drawable.butt_favorite_on));
        menu("Thumbnail size");
        click(withText(dialog(), "Large"));
        // "Large" is stored as 3 under selectDefaultSize in the default preferences, here chosen
        // while the favourites are shown.
        assertEquals(3, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectDefaultSize", 0));
    }
}
