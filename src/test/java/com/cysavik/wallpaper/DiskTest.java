/*
 * Tests browsing, downloading and deleting on the disk against a local WebDAV server that serves a
 * temporary folder under one account name and password. Before each test, startDisk starts that
 * server and clears the statics ActivityPhotoSmall.oldOpenPathYD and ServiceYndexDisk.mHttpClient,
 * because static fields keep their values from one test to the next in the same JVM. A test puts
 * files into the folder with onDisk, signs in through the menu with signIn, and then checks the
 * grid rows, the files the app fetched, and what is left on the server's folder.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WebDavServer;

/** The disk over WebDAV, its stand-in on this machine (R.string.yDiskURL under the host). */
public class DiskTest extends MainScreenTestBase {
    /**
     * Root of the served disk: a file written here under a relative path shows up on the disk at
     * that same path.
     */
    File disk;
    HttpServer server;

    @Before
    public void startDisk() throws Exception {
        disk = Files.createTempDirectory("disk").toFile();
        // Listens on the fixed port 18080, and only this name and password pair is accepted, which
        // wrongPasswordKeepsTheSignInScreen relies on.
        server = WebDavServer.start(disk, "anna", "secret", 18080);
        // "/" puts the next sign-in at the disk root, whatever folder the previous test left open.
        ActivityPhotoSmall.oldOpenPathYD = "/";
        ServiceYndexDisk.mHttpClient = null;
    }

    @After
    public void stopDisk() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Builds a photo through the base class's photo helper under upload/, then moves it into the
     * disk folder at the same relative path. Files.move is called without REPLACE_EXISTING, so it
     * throws if a test uses the same path twice.
     */
    File onDisk(String path, int width, int height) throws Exception {
        File local = photo("upload/" + path, width, height, 0xff3366cc);
        File f = new File(disk, path);
        // Creates the subfolder for a path such as "Sea/b.jpg" before the move.
        f.getParentFile().mkdirs();
        Files.move(local.toPath(), f.toPath());
        return f;
    }

    /** Opens the disk from the menu and signs in on its screen. */
    void signIn(String name, String password) throws Exception {
        start(null);
        key(KeyEvent.KEYCODE_MENU);
        click(withText(dialog(), "Disk"));
        // The first EditText must be the name field and the second the password field, in view
        // order.
        java.util.List<EditText> fields = views(screen(), EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        click(withText(screen(), "Sign in"));
        // Gives the sign-in request and the first folder listing time to finish before the test
        // reads the rows.
        settle(600);
    }

    @Test
    public void signInListsTheDisk() throws Exception {
        onDisk("a.jpg", 64, 48);
        onDisk("Sea/b.jpg", 32, 32);
        // A non-image file, so the listing below can show that it is left out.
        new File(disk, "notes.txt").createNewFile();
        signIn("anna", "secret");
        assertTrue(ActivityPhotoSmall.isYDisk);
        // Only the folder and the photo appear, with the folder first, so notes.txt is filtered
        // out.
        assertEquals(Arrays.asList("Sea", "a.jpg"), rows());
        // Row 1 is a.jpg, and its sizeByte must equal the file's length on the disk.
        assertEquals(new File(disk, "a.jpg").length(), ActivityPhotoSmallStatic.rowPhotoSmall.get(1).sizeByte);
    }

    @Test
    public void subFoldersOpenAndGoBackUp() throws Exception {
        onDisk("a.jpg", 64, 48);
        onDisk("Sea/b.jpg", 32, 32);
        new File(disk, "Empty").mkdir();
        signIn("anna", "secret");
        tap(row("Sea"));
        // Inside a subfolder, a ".." row comes first and leads back to the parent.
        assertEquals(Arrays.asList("..", "b.jpg"), rows());
        tap(row(".."));
        // The empty folder is listed too, and the folders again come before the photo.
        assertEquals(Arrays.asList("Empty", "Sea", "a.jpg"), rows());
        tap(row("Empty"));
        // An empty folder shows only the way back up.
        assertEquals(Arrays.asList(".."), rows());
    }

    @Test
    public void previewsOnWiFiAndTheFullPhoto() throws Exception {
        File a = onDisk("a.jpg", 640, 480);
        // Reports a connected Wi-Fi network through Robolectric's ConnectivityManager shadow,
        // which is the case this test needs for previews.
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        signIn("anna", "secret");
        RowPhotoSmall row = ActivityPhotoSmallStatic.rowPhotoSmall.get(row("a.jpg"));
        BitmapFactory.Options preview = new BitmapFactory.Options();
        preview.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the width and height, without decoding the pixels.
        BitmapFactory.decodeFile(row.getFileSmall().getAbsolutePath(), preview);
        assertEquals(150, preview.outWidth);
        // The preview is 150 wide and keeps the aspect ratio: 480 × 150 / 640 = 112.5, which
        // rounds to 113.
        assertEquals(113, preview.outHeight);

        tap(row("a.jpg"));
        // Tapping the row downloads the full photo byte for byte and then shows it as a bitmap.
        assertTrue(Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(row.getFileBigPhoto().toPath())));
        assertTrue(activity.bigImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** The disk photo menu works on the photo fetched from the disk. */
    @Test
    public void diskPhotoMenu() throws Exception {
        onDisk("a.jpg", 64, 48);
        signIn("anna", "secret");
        // A long tap both opens the photo menu and fetches the photo into a local file, which the
        // menu items then work on.
        longTap(row("a.jpg"));
        File fetched = ActivityPhotoSmallStatic.rowPhotoSmall.get(row("a.jpg")).getFileBigPhoto();
        assertTrue(fetched.exists());
        click(withText(screen(), "Favourite"));
        // Favourite copies the fetched file into the favourites cache under the same name.
        assertTrue(new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), "a.jpg").exists());
        longTap(row("a.jpg"));
        click(withText(screen(), "Properties"));
        // The properties text gives the size as width "X" height, here 64X48.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("64X48"));
        longTap(row("a.jpg"));
        click(withText(screen(), "Set as wallpaper"));
        // The wallpaper screen receives the local path of the fetched file in its db_path extra,
        // not a disk address.
        assertEquals(fetched.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("db_path"));
    }

    @Test
    public void deleteOnTheDisk() throws Exception {
        onDisk("a.jpg", 64, 48);
        onDisk("b.jpg", 64, 48);
        signIn("anna", "secret");
        longTap(row("a.jpg"));
        click(withText(screen(), "Delete"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Delete asks for confirmation first, and only the positive button goes on to remove the
        // file.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(600);
        // Only a.jpg is gone from the server's folder, and b.jpg is still there.
        assertFalse(new File(disk, "a.jpg").exists());
        assertTrue(new File(disk, "b.jpg").exists());
        assertEquals(Arrays.asList("b.jpg"), rows());
    }

    @Test
    public void wrongPasswordKeepsTheSignInScreen() throws Exception {
        onDisk("a.jpg", 64, 48);
        // The server refuses this password.
        signIn("anna", "wrong");
        assertFalse(ActivityPhotoSmall.isYDisk);
        // The sign-in screen with its two fields is still shown.
        assertEquals(2, views(screen(), EditText.class).size());
    }
}
