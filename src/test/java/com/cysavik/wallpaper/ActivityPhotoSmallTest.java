/*
 * Checks the main screen's navigation, viewing, selection, sorting, intents and layout through
 * simulated taps, keys and intents. Each test lays out photos on the test storage, starts the
 * screen (mostly in Pictures with a.jpg and b.jpg), then asserts on the visible rows, the big
 * photo's width and public state such as DB_PATH, nowPosition and iSelectedCounter. The helpers
 * come from MainScreenTestBase, whose start can take an intent so the screen opens as another app
 * would open it.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen. */
public class ActivityPhotoSmallTest extends MainScreenTestBase {

    /** The folder list, a folder's photos with the first big, back, the side menu, "..". */
    @Test
    public void localPhotos() throws Exception {
        photo("Pictures/Old/c.jpg");
        photo("Pictures/Old/d.jpg");
        startInPictures();
        // A folder's photos come b.jpg first; the info line holds the name, the size as "32 X 32"
        // and the place "1 / 2".
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), rows());
        assertTrue(info().matches("b\\.jpg .* 32 X 32 +1 / 2"));
        assertEquals(32, bigWidth());

        key(KeyEvent.KEYCODE_BACK);
        // BACK leaves the folder for the folder list: the storage root, then Old and Pictures.
        assertEquals(Arrays.asList(storage.getName(), "Old", "Pictures"), rows());

        click(activity.findViewById(activity.iLayoutTitleID));
        ListView menu = views(screen(), ListView.class).get(0);
        int old = -1;
        // The side menu's rows follow rowPresetForMenu, so the index of the preset ending in
        // "/Old" is the row to click.
        for (int i = 0; i < ActivityPhotoSmall.rowPresetForMenu.size(); i++)
            if (ActivityPhotoSmall.rowPresetForMenu.get(i).path.endsWith("/Old"))
                old = i;
        menu.performItemClick(null, old, old);
        settle(600);
        assertEquals(2, rows().size());
        assertTrue(rows().containsAll(Arrays.asList("c.jpg", "d.jpg")));

        // the memory card opens as a file list: "..", folders, then photos
        key(KeyEvent.KEYCODE_BACK);
        tap(0);
        // Row 0 opens the memory card, which sets isLocaleSDCard and lists folders as files.
        assertTrue(ActivityPhotoSmall.isLocaleSDCard);
        tap(row("Pictures"));
        // In the file list ".." comes first, then folders, then photos in the photo view's order.
        assertEquals(Arrays.asList("..", "Old", "b.jpg", "a.jpg"), rows());
        // ".." goes up to the storage root, where Pictures is a folder row and its photos are no
        // longer shown.
        tap(row(".."));
        assertTrue(rows().contains("Pictures"));
        assertFalse(rows().contains("b.jpg"));
    }

    /** The folder type in the menu switches a folder between its photos and a file list. */
    @Test
    public void folderTypeSwitchesToTheFileListAndBack() throws Exception {
        photo("Pictures/Old/c.jpg");
        startInPictures();
        key(KeyEvent.KEYCODE_MENU);
        // The square shows the mode: empty switches to the file list, filled switches back to
        // photos only.
        click(withText(dialog(), "□ Folder view"));
        assertEquals(Arrays.asList("..", "Old", "b.jpg", "a.jpg"), rows());
        key(KeyEvent.KEYCODE_MENU);
        click(withText(dialog(), "■ Folder view"));
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), rows());
    }

    /** A grid tap shows big, keys step, the big photo opens the pager, BACK closes it. */
    @Test
    public void viewPhotos() throws Exception {
        startInPictures();
        tap(row("a.jpg"));
        // a.jpg is 64 wide and b.jpg 32, so the big width tells which one is shown.
        assertEquals(64, bigWidth());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(32, bigWidth());
        // DPAD_LEFT steps back to row 0 and SPACE steps forward again to row 1.
        key(KeyEvent.KEYCODE_SPACE);
        assertEquals(1, ActivityPhotoSmall.nowPosition);

        click(activity.bigImage);
        ViewPager pager = views(screen(), ViewPager.class).get(0);
        // The pager opens on the photo that was shown big.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        settle(300);
        View title = activity.findViewById(activity.iLayoutTitleID);
        click(views(pager, android.widget.LinearLayout.class).get(0));
        // Tapping a page hides the title bar; BACK then closes the pager and brings it back.
        assertEquals(View.GONE, title.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(views(screen(), ViewPager.class).isEmpty());
        assertEquals(View.VISIBLE, title.getVisibility());
        // The page chosen in the pager becomes the current row, so b.jpg shows big afterwards.
        assertEquals(0, ActivityPhotoSmall.nowPosition);
        assertEquals(32, bigWidth());
    }

    /** The menu's seek bar sets the column count and the cell size follows it. */
    @Test
    public void columnCountResizesTheGrid() throws Exception {
        startInPictures();
        GridView grid = views(screen(), GridView.class).get(0);
        int cell = activity.iSize;
        key(KeyEvent.KEYCODE_MENU);
        // The seek bar holds 15 minus the column count, so progress 13 gives 2 columns.
        views(dialog(), SeekBar.class).get(0).setProgress(15 - 2);
        settle(100);
        assertEquals(2, grid.getNumColumns());
        assertTrue(activity.iSize > cell);
        // Two columns have three gaps: with iWidthGV 720 and iSpaceGV 10 the cell is (720 - 30) /
        // 2 = 345.
        assertEquals((activity.iWidthGV - activity.iSpaceGV * 3) / 2, activity.iSize);
    }

    /** Select from the photo menu, all and none from the menu, the selection bar. */
    @Test
    public void selectPhotos() throws Exception {
        startInPictures();
        longTap(0);
        click(withText(dialog(), "Select"));
        // The chosen row is marked and the selection bar's delete and share buttons appear.
        assertTrue(ActivityPhotoSmallStatic.rowPhotoSmall.get(0).isChoise());
        assertNotNull(withImage(screen(), R.drawable.butt_delete));
        assertNotNull(withImage(screen(), R.drawable.butt_share));
        // While selecting, a tap toggles a row, so the second tap on row 1 unselects it.
        tap(1);
        assertEquals(2, activity.iSelectedCounter);
        tap(1);
        assertEquals(1, activity.iSelectedCounter);
        key(KeyEvent.KEYCODE_MENU);
        click(withText(dialog(), "Select all"));
        assertEquals(2, activity.iSelectedCounter);
        key(KeyEvent.KEYCODE_MENU);
        click(withText(dialog(), "Select none"));
        assertEquals(0, activity.iSelectedCounter);
        assertFalse(ActivityPhotoSmallStatic.rowPhotoSmall.get(0).isChoise());
    }

    /** The six orders of the sort button. */
    @Test
    public void sortLocalPhotos() throws Exception {
        // c.jpg is the largest at 200 by 200 and is set 50 seconds older than the others.
        photo("Pictures/c.jpg", 200, 200, 0xff0000ff);
        new File(storage, "Pictures/c.jpg").setLastModified(System.currentTimeMillis() - 50000);
        startInPictures();
        String[][] orders = {
                {"Name A-Z", "a.jpg", "b.jpg", "c.jpg"}, {"Name Z-A", "c.jpg", "b.jpg", "a.jpg"},
                {"Size, largest first", "c.jpg", "a.jpg", "b.jpg"}, {"Size, smallest first", "b.jpg", "a.jpg", "c.jpg"},
                {"Date, oldest first", "c.jpg", "a.jpg", "b.jpg"}, {"Date, newest first", "b.jpg", "a.jpg", "c.jpg"}};
        for (String[] order : orders) {
            click(withImage(screen(), R.drawable.butt_sort_az));
            click(withText(screen(), order[0]));
            // The order's label is the failure message, so a failing order names itself.
            assertEquals(order[0], Arrays.asList(order).subList(1, 4), rows());
        }
    }

    /** Photos that share their times are all listed in each date order. */
    @Test
    public void equalTimesKeepTheFolderWhole() throws Exception {
        long now = System.currentTimeMillis();
        // i % 3 gives only three distinct times, so most photos tie, and the count must still be
        // 100 after the date sort.
        for (int i = 0; i < 100; i++)
            photo("Many/p" + i + ".jpg", 8, 8, 0xff0000ff).setLastModified(now - 100000 * (i % 3));
        start(null);
        tap(row("Many"));
        assertEquals(100, rows().size());
        click(withImage(screen(), R.drawable.butt_sort_az));
        click(withText(screen(), "Date, oldest first"));
        assertEquals(100, rows().size());
    }

    /** VIEW of a photo file shows it big with its folder as the place. */
    @Test
    public void viewIntentShowsThePhoto() throws Exception {
        File b = photo("Pictures/b.jpg", 32, 32, 0xff00ff00);
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(b)));
        assertEquals(Arrays.asList("b.jpg"), rows());
        // DB_PATH becomes the photo's own folder.
        assertEquals(b.getParent(), ActivityPhotoSmall.DB_PATH);
        assertEquals(32, bigWidth());
    }

    /** SEND and SEND_MULTIPLE of gallery photos list them, the first big after a visit that ended on another row. */
    @Test
    public void sendIntentsListThePhotos() throws Exception {
        startInPictures();
        tap(row("a.jpg"));
        // The rows come back as b.jpg then a.jpg, and the first row shows big, 32 wide, even
        // though the earlier visit ended on a.jpg.
        Uri a = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        Uri b = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2");
        start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(a, b))));
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), rows());
        assertEquals(32, bigWidth());
        // A single SEND lists just that photo.
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, b));
        assertEquals(Arrays.asList("b.jpg"), rows());
        assertEquals(32, bigWidth());
    }

    /** MENU opens the menu; BACK closes the side menu, drops a selection, then leaves a folder. */
    @Test
    public void menuKeyAndBackChain() throws Exception {
        startInPictures();
        key(KeyEvent.KEYCODE_MENU);
        assertNotNull(withText(dialog(), "Select all"));
        // Dismissing the menu dialog lets the next click reach the title bar, which opens the side
        // menu.
        ShadowDialog.getLatestDialog().dismiss();
        click(activity.findViewById(activity.iLayoutTitleID));
        assertEquals(View.VISIBLE, views(screen(), ListView.class).get(0).getVisibility());
        // Each BACK undoes one layer: the side menu, then the selection, then the folder, ending
        // with DB_PATH "" and the folder list.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(views(screen(), ListView.class).isEmpty());
        longTap(0);
        click(withText(dialog(), "Select"));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, activity.iSelectedCounter);
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), rows());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("", ActivityPhotoSmall.DB_PATH);
        assertTrue(rows().contains("Pictures"));
    }

    /** The camera button opens the camera; back from it the folder shows with the new photo. */
    @Test
    public void cameraButtonOpensTheCamera() throws Exception {
        startInPictures();
        click(withImage(screen(), R.drawable.butt_photo));
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        // Stopping as the camera opens, then restarting, must reload the folder with the new c.jpg
        // and still show a single grid.
        controller.pause().stop();
        photo("Pictures/c.jpg");
        controller.restart().resume();
        settle(300);
        assertTrue(rows().contains("c.jpg"));
        assertEquals(1, views(screen(), GridView.class).size());
    }

    /** In landscape the divider sets the grid's width, and the cells follow it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land")
    public void dividerResizesTheGridInLandscape() throws Exception {
        startInPictures();
        int cell = activity.iSize;
        // The divider is the RelativeLayout with a touch listener and one child.
        View divider = views(screen(), android.widget.RelativeLayout.class).stream()
                .filter(v -> org.robolectric.Shadows.shadowOf(v).getOnTouchListener() != null && v.getChildCount() == 1).findFirst().get();
        // A press and release at 70% of the screen width widens the grid, so cells grow and the
        // width is saved under prefIWidthGVForHorizontal.
        int x = screen().getWidth() * 7 / 10;
        long now = android.os.SystemClock.uptimeMillis();
        divider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 100, 0));
        divider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, 100, 0));
        settle(300);
        assertTrue(activity.iSize > cell);
        assertEquals(activity.iWidthGV, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("prefIWidthGVForHorizontal", 0));
    }
}
