package com.cysavik.wallpaper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a file or content address into the path of a file on this device.
 */
public class FilePathHelper {

    /** The path of a document address (storage or media), else as getPath; null when unknown. */
    public String getPathnew(Uri uri, Context context) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] id = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
                return id.length > 1 && "primary".equalsIgnoreCase(id[0]) ? new File(Environment.getExternalStorageDirectory(), id[1]).getAbsolutePath() : null;
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && id.length > 1)
                return getPath(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id[1])), context);
            return null;
        }
        return getPath(uri, context);
    }

    /** Copies what the address holds into the cache folder and returns that copy's path. */
    public String getFilePathFromURI(Uri uri, Context context) {
        String name = uri.getLastPathSegment();
        if (name == null)
            return null;
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** The file path of a file address, or the DATA column of a content address. */
    public String getPath(Uri uri, Context context) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } catch (Exception e) {
        }
        return null;
    }
}
