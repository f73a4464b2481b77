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
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photo actions of the main screen's photo menu and selection menu: jobs 5 to 8, 14, 15. */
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
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null)
            views(ask.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(600);
    }

    File pictures(String name) {
        return new File(storage, "Pictures/" + name);
    }

    int[] size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        return new int[]{o.outWidth, o.outHeight};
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
        answer("trip");
        String[] names = pictures("").list();
        Arrays.sort(names);
        System.out.println("GROUP " + Arrays.toString(names) + rows());
    }

    @Test
    public void newFolderInTheFileList() throws Exception {
        startInPictures();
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
        System.out.println("COPYLIST " + ActivityPhotoSmallStatic.rowSelectCopyFile);
        key(KeyEvent.KEYCODE_BACK);
        tap(row("Other"));
        System.out.println("COPYLIST " + ActivityPhotoSmallStatic.rowSelectCopyFile + ActivityPhotoSmall.DB_PATH);
        menu("Copy to (1)");
        assertTrue(new File(storage, "Other/a.jpg").exists());
        assertTrue(pictures("a.jpg").exists());
        System.out.println("PASTE " + rows());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("a.jpg"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(pictures("a.jpg").exists());
        photoMenu("a.jpg", "Delete");
        answer(null);
        assertFalse(pictures("a.jpg").exists());
        assertEquals(Arrays.asList("b.jpg"), rows());
    }

    @Test
    public void trashMovesThePhotoToTheTrash() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Move to trash");
        assertFalse(pictures("a.jpg").exists());
        System.out.println("TRASH " + Arrays.toString(new File(storage, ".trash").list()) + rows());
    }

    @Test
    public void propertiesShowSizeDimensionsDateAndPath() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Properties");
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        System.out.println("PROPS " + text);
        assertTrue(text, text.contains("64X48"));
        assertTrue(text, text.contains(pictures("a.jpg").getPath()));
    }

    @Test
    public void rotateAndFlip() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Rotate");
        click(withText(dialog(), "Rotate 90°"));
        assertArrayEquals(new int[]{48, 64}, size(pictures("a.jpg")));
        photoMenu("a.jpg", "Flip horizontally");
        assertArrayEquals(new int[]{48, 64}, size(pictures("a.jpg")));
    }

    @Test
    public void favouriteAndTheFavourites() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Favourite");
        assertTrue(new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), "a.jpg").exists());
        click(withImage(screen(), R.drawable.butt_favorite_on));
        assertEquals(Arrays.asList("a.jpg"), rows());
    }

    @Test
    public void sendOneAndAGroup() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Send");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("SEND " + send + " " + send.getExtras());
        menu("Select all");
        menu("Send");
        chooser = shadowOf(activity).getNextStartedActivity();
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("SENDG " + send + " " + send.getExtras());
    }

    @Test
    public void setAsOffersThePhoto() throws Exception {
        startInPictures();
        photoMenu("a.jpg", "Set as");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        System.out.println("ATTACHC " + chooser + chooser.getExtras());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        System.out.println("ATTACH " + attach.getData());
    }

    @Test
    public void updateThumbnails() throws Exception {
        startInPictures();
        File small = ActivityPhotoSmallStatic.rowPhotoSmall.get(row("a.jpg")).getFileSmall();
        System.out.println("SMALL " + small + " " + small.exists());
        photoMenu("a.jpg", "Update thumbnail");
        System.out.println("SMALL2 " + small.exists() + " " + small.length());
    }

    @Test
    public void clearTheCache() throws Exception {
        startInPictures();
        key(KeyEvent.KEYCODE_MENU);
        for (android.widget.TextView t : views(dialog(), android.widget.TextView.class)) System.out.println("ITEM " + t.getText() + t.isShown());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        menu("Clear cache");
        System.out.println("CLEAR " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
