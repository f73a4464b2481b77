/*
 * Tests image search, the colour filter, sorting, result paging, downloads, saving and photos of a
 * web page against a local HTTP server (SearchServer) that serves a temporary folder. startSearch
 * points ActivityPhotoSmall.DOMEN_SEARCH at that server and resets ActivityPhotoSmall.errorCount,
 * because these statics carry over from one test to the next. online places an image in the served
 * folder, and search or query type text into the search field. found reduces the grid rows to file
 * names so they can be compared. The class runs with the "ru" resource qualifier.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.SearchView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.SearchServer;

/** Image search and photos of a web page, against the stand-in on this machine. */
@Config(qualifiers = "ru")
public class SearchTest extends MainScreenTestBase {
    /**
     * Folder served by the server, where online places the images it makes.
     */
    File web;
    HttpServer server;
    String address;

    @Before
    public void startSearch() throws Exception {
        web = Files.createTempDirectory("web").toFile();
        // Port 0 lets the system choose a free port, which is read back on the next line.
        server = SearchServer.start(web, 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ActivityPhotoSmall.DOMEN_SEARCH = address;
        ActivityPhotoSmall.errorCount = 0;
    }

    @After
    public void stopSearch() {
        server.stop(0);
    }

    /**
     * Builds the image through photo and moves it to the served folder. The name may contain a
     * subfolder, such as "site/a.jpg".
     */
    File online(String name, int width, int height, int color) throws Exception {
        File f = photo("made/" + name, width, height, color);
        File there = new File(web, name);
        there.getParentFile().mkdirs();
        Files.move(f.toPath(), there.toPath());
        return there;
    }

    void search(String text) throws Exception {
        start(null);
        query(text);
    }

    void query(String text) throws Exception {
        // The search button shows the SearchView. setQuery with true submits the text as Enter
        // would.
        click(withImage(screen(), R.drawable.butt_search));
        views(screen(), SearchView.class).get(0).setQuery(text, true);
        // A longer wait than elsewhere, to cover the result page, the previews and the first big
        // photo.
        settle(1500);
    }

    /** The rows' big-photo addresses, by file name. */
    static java.util.List<String> found() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (RowPhotoSmall r : ActivityPhotoSmallStatic.rowPhotoSmall)
            names.add(r.hrefBigPhoto.isEmpty() ? r.name : r.hrefBigPhoto.replaceFirst(".*/", "").replaceFirst("\\?.*", ""));
        return names;
    }

    @Test
    public void searchShowsTheResultsThenAnAd() throws Exception {
        online("sea-red.jpg", 800, 600, Color.RED);
        online("sea-blue.jpg", 640, 480, Color.BLUE);
        online("forest.jpg", 640, 480, Color.GREEN);
        search("sea");
        // forest.jpg does not match "sea", and the two matches come in this fixed order.
        assertEquals(Arrays.asList("sea-blue.jpg", "sea-red.jpg"), found());
        RowPhotoSmall first = ActivityPhotoSmallStatic.rowPhotoSmall.get(0);
        assertTrue(first.getFileSmall().exists());
        // The first result's full photo was downloaded at the same length as the served file.
        assertEquals(new File(web, "sea-blue.jpg").length(), first.getFileBigPhoto().length());
        assertTrue(activity.bigImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.widget.GridView grid = views(screen(), android.widget.GridView.class).get(0);
        // A grid cell holds exactly one ImageView.
        assertEquals(1, views(grid.getAdapter().getView(0, null, grid), android.widget.ImageView.class).size());
        // the interstitial loaded and was shown, so the next is due in 30 minutes
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getLong("closeAdDiss", 0) > System.currentTimeMillis());
    }

    @Test
    public void colourFilterKeepsThatColour() throws Exception {
        online("sea-red.jpg", 800, 600, Color.RED);
        online("sea-blue.jpg", 640, 480, Color.BLUE);
        search("sea");
        // Opens the colour choices from the colour button, and clicking "Red" runs the search
        // again with that filter.
        click(withImage(screen(), R.drawable.butt_color));
        click(withText(screen(), "Red"));
        settle(1500);
        // Only the red image is left, and its full photo was downloaded.
        assertEquals(Arrays.asList("sea-red.jpg"), found());
        assertTrue(ActivityPhotoSmallStatic.rowPhotoSmall.get(0).getFileBigPhoto().length() > 0);
    }

    @Test
    public void aSecondSearchListsItsOwnResults() throws Exception {
        online("sea.jpg", 64, 48, Color.BLUE);
        online("forest.jpg", 64, 48, Color.GREEN);
        search("sea");
        // A second query on the same screen replaces the rows instead of adding to them.
        query("forest");
        assertEquals(Arrays.asList("forest.jpg"), found());
    }

    @Test
    public void popularSortOrdersNewestFirstOrByName() throws Exception {
        online("sea-a.jpg", 64, 48, Color.RED).setLastModified(System.currentTimeMillis() - 100000);
        online("sea-b.jpg", 64, 48, Color.BLUE);
        // Opens the "Popular" list through intent extras: db_path is a search address on the local
        // server and db_domen is the server's base address.
        start(new android.content.Intent().putExtra("db_name", "Popular")
                .putExtra("db_path", address + "yandsearch?text=sea").putExtra("db_domen", address));
        settle(1500);
        // sea-a.jpg was made 100 seconds older, so newest-first puts sea-b.jpg before it.
        assertEquals(Arrays.asList("sea-b.jpg", "sea-a.jpg"), found());
        click(withImage(screen(), R.drawable.butt_sort_za));
        click(withText(screen(), "Sort A-Z"));
        settle(1500);
        // After "Sort A-Z" the rows are ordered by name.
        assertEquals(Arrays.asList("sea-a.jpg", "sea-b.jpg"), found());
    }

    @Test
    public void nextPageLoadsNearTheEnd() throws Exception {
        // The numbers 10 to 21 all have two digits, so sorting by name matches numeric order, and
        // sea21.jpg must come last.
        for (int i = 10; i < 22; i++)
            online("sea" + i + ".jpg", 64, 48, Color.BLUE);
        search("sea");
        // All twelve results end up in the list.
        assertEquals(12, found().size());
        assertEquals("sea21.jpg", found().get(11));
    }

    /** Photos tapped in a row are downloaded by one loader, one after another. */
    @Test
    public void tappedPhotosDownloadOneAtATime() throws Exception {
        for (int i = 0; i < 4; i++)
            online("sea" + i + ".jpg", 1600, 1200, Color.BLUE);
        search("sea");
        java.util.concurrent.atomic.AtomicInteger most = new java.util.concurrent.atomic.AtomicInteger();
        Thread watch = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted())
                most.accumulateAndGet((int) Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                        f -> f.getClassName().contains("turnLoadPhotoBig") && f.getMethodName().contains("doInBackground"))).count(), Math::max);
        });
        watch.start();
        android.widget.GridView grid = views(screen(), android.widget.GridView.class).get(0);
        // Taps rows 1 to 3 without any wait between them, so their downloads would overlap if each
        // started its own loader.
        for (int i = 1; i < 4; i++)
            grid.performItemClick(null, i, i);
        // Waits until every row has a non-empty big-photo file.
        assertTrue(waitFor(() -> ActivityPhotoSmallStatic.rowPhotoSmall.stream().allMatch(r -> r.getFileBigPhoto().length() > 0)));
        watch.interrupt();
        // At no sampled moment were two big-photo downloads running together.
        assertEquals(1, most.get());
    }

    @Test
    public void otherSizeDownloadsThatSize() throws Exception {
        online("sea.jpg", 800, 600, Color.RED);
        search("sea");
        // Long-taps the first result to open its menu.
        longTap(0);
        click(withText(dialog(), "Other sizes"));
        click(withText(dialog(), "400x300"));
        settle(1500);
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(ActivityPhotoSmallStatic.rowPhotoSmall.get(0).getFileBigPhoto().getAbsolutePath(), o);
        // The file that was downloaded is the chosen 400-wide size, not the 800x600 original.
        assertEquals(400, o.outWidth);
    }

    @Test
    public void searchWithNoResult() throws Exception {
        online("sea.jpg", 64, 48, Color.RED);
        search("mountain");
        // No served file name contains "mountain", so the list stays empty.
        assertEquals(Arrays.asList(), found());
    }

    /** A search result is saved into the download folder as the JPEG it is. */
    @Test
    public void saveAResult() throws Exception {
        File download = new File(storage, "download");
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("prefDefoultDownloadPath", download.getAbsolutePath()).commit();
        online("sea.jpg", 64, 48, Color.RED);
        search("sea");
        // Waits until the big photo exists locally, because the save below works on that file.
        assertTrue(waitFor(() -> ActivityPhotoSmallStatic.rowPhotoSmall.get(0).getFileBigPhoto().exists()));
        longTap(0);
        click(withText(dialog(), "Save"));
        File[] saved = download.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2);
        // The saved file must begin with the JPEG start-of-image marker, 0xFF 0xD8.
        assertTrue(Arrays.equals(new byte[]{(byte) 0xff, (byte) 0xd8}, head));
    }

    void openPage(String address) throws Exception {
        start(null);
        key(android.view.KeyEvent.KEYCODE_MENU);
        click(withText(dialog(), "Photos of a web page"));
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The address goes into the first EditText of the dialog, and the positive button opens
        // the page.
        views(ask.getWindow().getDecorView(), android.widget.EditText.class).get(0).setText(address);
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);
    }

    @Test
    public void photosOfAWebPageAndItsLinks() throws Exception {
        online("site/a.jpg", 64, 48, Color.RED);
        online("site/b.jpg", 64, 48, Color.BLUE);
        online("site/c.jpg", 64, 48, Color.GREEN);
        Files.write(new File(web, "site/index.html").toPath(),
                ("<html><body><img src=\"a.jpg\"><img src=\"b.jpg\"><a href=\"" + address + "site/page2.html\">more</a></body></html>").getBytes());
        Files.write(new File(web, "site/page2.html").toPath(), "<html><body><img src=\"c.jpg\"></body></html>".getBytes());
        openPage(address + "site/index.html");
        // The page's images come first, followed by one row for the link, named by its text
        // "more".
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "more"), found());
        tap(row("more"));
        settle(1500);
        // Opening the link inserts the second page's image before the "more" row.
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg", "more"), found());
    }

    @Test
    public void anAddressThatDoesNotAnswer() throws Exception {
        // An address where nothing answers must leave an empty list.
        openPage("http://127.0.0.1:9/nothing.html");
        assertEquals(Arrays.asList(), found());
    }
}
