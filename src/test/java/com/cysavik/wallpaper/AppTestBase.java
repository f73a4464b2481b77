package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.squareup.picasso.PicassoProvider;

import stubs.MediaStoreProvider;

/**
 * The host's setup shared by the app's tests and its start: external storage in a fresh folder,
 * the MediaStore stand-in, the storage permissions granted as a user would, real bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected File storage;

    @Before
    public void setUpHost() throws Exception {
        storage = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cysavik.wallpaper.com.squareup.picasso");
        // the no-ads key app is not installed: nothing answers behind its address
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                android.net.Uri.parse("content://com.cysavik.wallpapers.noads/ico.png"), () -> {
                    throw new java.io.UncheckedIOException(new java.io.FileNotFoundException("No content provider"));
                });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a new process: the FileProvider finds its roots under this storage afresh
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ActivityPhotoSmallStatic.rowPhotoSmall = null;
        ActivityPhotoSmall.rowPresetForMenu = null;
        // a new process: no loader of an earlier test counts as running
        ActivityPhotoSmall.isTurnLoadSmallPhotoAsyncTask = false;
        ActivityPhotoSmall.isTurnLoadSmallPhotoAsyncTask2 = false;
        ActivityPhotoSmall.isLoadAllPhotoSmallAsuncTask = false;
        ActivityPhotoSmall.turnRow = null;
        ActivityPhotoSmall.turnRowBig = null;
        ActivityPhotoSmall.nowDownloadBigPhotoPosition = -1;
        ActivityPhotoSmall.DB_COLOR = "";
    }

    /** A JPEG photo of one colour at storage/path. */
    protected File photo(String path, int width, int height, int color) throws Exception {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Overwrites f with a JPEG of random pixels, which compresses poorly. */
    protected static void noise(File f, int width, int height) throws Exception {
        Bitmap noise = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                noise.setPixel(x, y, random.nextInt() | 0xff000000);
        try (FileOutputStream out = new FileOutputStream(f)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The bytes that another app reads behind an address that the app hands it (its FileProvider's). */
    protected static byte[] opened(android.net.Uri uri) throws Exception {
        assertEquals("content://com.cysavik.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The image file's width and height. */
    protected static int[] size(File f) {
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        return new int[]{o.outWidth, o.outHeight};
    }

    protected File photo(String path) throws Exception {
        return photo(path, 64, 48, Color.RED);
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action with the process's exit refused; true when the app asked to end it. */
    @SuppressWarnings("removal")
    protected static boolean asksToExit(Action action) throws Exception {
        final boolean[] asked = {false};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                asked[0] = status == 0;
                throw new SecurityException("the test keeps the process");
            }
        });
        try {
            action.run();
        } catch (SecurityException kept) {
        } finally {
            System.setSecurityManager(before);
        }
        return asked[0];
    }

    /** The views of that class under root, depth first. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The shown view with that text, else the first whose text starts with it. */
    protected static TextView withText(View root, String text) {
        for (TextView v : views(root, TextView.class))
            if (v.isShown() && v.getText().toString().equals(text))
                return v;
        for (TextView v : views(root, TextView.class))
            if (v.isShown() && v.getText().toString().startsWith(text))
                return v;
        throw new AssertionError("no view with text " + text);
    }

    /** The shown image view that shows that drawable. */
    protected static ImageView withImage(View root, int drawable) {
        for (ImageView v : views(root, ImageView.class))
            if (v.isShown() && v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable)
                return v;
        throw new AssertionError("no image " + drawable);
    }

    /** The screen of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Runs the main looper (its clock too) and lets the background tasks work until done() holds (10 s at most). */
    protected static boolean waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Lets the app settle: runs the main looper, advancing its clock (animations, delayed posts),
     * until it and the background tasks have been quiet for a while, at least ms of real time.
     */
    protected static void settle(long ms) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor big = (ThreadPoolExecutor) ActivityPhotoSmall.turnRowBigExecutor;
        long start = System.currentTimeMillis();
        int quiet = 0;
        while (System.currentTimeMillis() - start < 30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && big.getActiveCount() == 0 && big.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            if (quiet >= 20 && System.currentTimeMillis() - start >= ms)
                return;
        }
    }
}
