/*
 * Stand-in for the system's MediaStore provider (authority "media"), which Robolectric lacks. It
 * lists the image and audio files under the external storage folder with the columns the app
 * reads (_id, _data, title, duration of WAV files) and answers a query with its selection and
 * order through an in-memory SQLite table. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String IMAGES = ".*\\.(jpe?g|png|gif|bmp|webp)", AUDIO = ".*\\.(mp3|wav|ogg|m4a)";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://media/external/images/media[/id] or content://media/external/audio/media[/id] */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, date_modified INTEGER, duration INTEGER)");
        scan(db, Environment.getExternalStorageDirectory(), segments.contains("audio") ? AUDIO : IMAGES);
        if (segments.size() > 3) {
            selection = "_id=?";
            selectionArgs = new String[]{segments.get(3)};
        }
        return new CursorWrapper(db.query("media", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private static void scan(SQLiteDatabase db, File dir, String pattern) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(db, f, pattern);
            } else if (f.getName().toLowerCase().matches(pattern)) {
                ContentValues v = new ContentValues();
                v.put("_data", f.getAbsolutePath());
                v.put("_display_name", f.getName());
                v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
                v.put("_size", f.length());
                v.put("date_modified", f.lastModified() / 1000);
                v.put("duration", wavDurationMs(f));
                db.insert("media", null, v);
            }
        }
    }

    /** A WAV file's length in ms from its header (byte rate at offset 28); 0 for other files. */
    private static long wavDurationMs(File f) {
        if (!f.getName().toLowerCase().endsWith(".wav") || f.length() <= 44)
            return 0;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(28);
            long byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            return byteRate == 0 ? 0 : (f.length() - 44) * 1000 / byteRate;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
