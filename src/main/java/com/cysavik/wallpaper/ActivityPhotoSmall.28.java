package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"Convert2Diamond", "WriteOnlyObject"})
public class ActivityPhotoSmall extends Activity {
    public static String DB_DOMEN = "";
    public static String DB_PATH = "";
    public static int DB_PAGE = 0;
    private static boolean isNewBigPhoto = false;
    static boolean isLoadAllPhotoSmallAsuncTask = false;
    public static boolean isUpdatePhotoSmall = false;
    private static int COUNT_FOLDER = 0;

    private static boolean PRESET_LOCALE_FOLDER = false;
    public static ArrayList<RowPresetForMenu> rowPresetForMenu;

    public static ArrayList<File> rowFileByDate;
    private static String SD_PATH_EXTERNAL;
    private static String strIntentOpenFile = null;

    DisplayMetrics dm;
    public static int DISPLAY_WIDTH = 0;
    public static int nowPosition = 0;


	public AdapterForPhotoSmall adapterForPhotoSmall;
    public TouchImageView bigImage;

    private AdapterForMultiPhoto adapterForPhoto;

    // Being static, this task reaches the activity only through getInstance() and checks it for
    // null before each use, since the activity may be gone when the task finishes.
    public static class loadLocaleSelectPhotoAsuncTask extends AsyncTask<Integer, File, List<File>> {
        File selectLocaleDir;
        boolean stopNextPage = false;
        int iSize = 160;
        int strIntentOpenFilePosition = -1;
        Context ctx;
        public loadLocaleSelectPhotoAsuncTask(Context ctx){
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                isLoadAllPhotoSmallAsuncTask = true;

                selectLocaleDir = new File(DB_PATH);

                // Thumbnail edge: a third of the width up to 480px, a fifth above, e.g. 480px
                // gives 160 and 1080px gives 216.
                if (DISPLAY_WIDTH <= 480) {
                    iSize = DISPLAY_WIDTH/3;
                }else{
                    iSize = DISPLAY_WIDTH/5;
                }
            }catch (Exception ignore){}
        }

        @Override
        protected List<File> doInBackground(Integer... arg0) {
            try {
                if (rowFileByDate != null && rowFileByDate.size() > 0) {
                    // The date list is published in one run only while rowPhotoSmall holds at most
                    // one row, such as a lone marker, so rows already listed are not added twice.
                    if (ActivityPhotoSmallStatic.rowPhotoSmall == null || ActivityPhotoSmallStatic.rowPhotoSmall.size() <= 1) {
                        try {
                            for (int i = 0; i < rowFileByDate.size(); i++) {
                                try {
                                    publishProgress(new File(getCacheDirLocaleSmallFile(), md5(rowFileByDate.get(i).getAbsolutePath()) + ".cache"), rowFileByDate.get(i));
                                } catch (Throwable ignore) { }
                            }
                        } catch (Throwable ignore) {
                        }
                    }

                    // The date list has no paging, so stopNextPage suppresses the "nextPage"
                    // marker.
                    stopNextPage = true;
                    return null;
                } else {
                    if (selectLocaleDir != null && selectLocaleDir.exists()) {
                        File[] row = getSorted(ctx, selectLocaleDir);

                        if (row != null && row.length > 0) {
                            // Each page starts 10000 entries further into the sorted listing, e.g.
                            // DB_PAGE 2 starts scanning at index 20000.
                            int i = DB_PAGE * 10000;
                            int countFile = 0;
                            // the position only advances when the current entry was handled without an exception
                            while (countFile < 10000) {
                                // DB_PATH is checked on every pass, so clearing it from elsewhere
                                // ends the scan early.
                                if (DB_PATH.length() == 0) {
                                    return null;
                                }
                                try {
                                    // Running past the end of the listing sets stopNextPage, so no
                                    // "nextPage" marker is added and isLoadAllPhotoSmallAsuncTask
                                    // stays true.
                                    if (i >= row.length) {
                                        stopNextPage = true;
                                        return null;
                                    }

                                    // At most 1000 matching files are published per run;
                                    // stopNextPage stays false here, so onPostExecute appends a
                                    // "nextPage" marker for the following page.
                                    if (countFile == 1000) {
                                        return null;
                                    }

                                    // Besides images, any non-empty file directly inside the photo
                                    // cache directory is listed. Both sides of the single | are
                                    // always evaluated.
                                    if (row[i].exists() && row[i].length() > 0 && (isImage(row[i]) | row[i].getParent().equals(getCacheDirPhotoFile().getAbsolutePath()))) {
                                        // The thumbnail cache name is the md5 of the original's
                                        // absolute path plus ".cache", so the same file always
                                        // maps to the same cache entry.
                                        File fileSmall = new File(getCacheDirLocaleSmallFile(), md5(row[i].getAbsolutePath()) + ".cache");

                                        if (DB_PATH.length() > 0) {
                                            publishProgress(fileSmall, row[i]);
                                        }
                                        countFile++;
                                    }
                                    i++;
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(File... value) {
            super.onProgressUpdate(value);
            // value[0] is the thumbnail cache file and value[1] the original; calls with fewer
            // than two values are ignored.
            if (value != null && value.length > 1) {
                try {
                    try {
                        // The "nextPage" marker is removed before the new row is added and
                        // appended again afterwards, so it stays the last row.
                        if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                            for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null) {
                                    if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {
                                        ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }

                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, value[0], value[1]));
                    isUpdatePhotoSmall = true;

                    // The file to open is matched case-insensitively against the original's path.
                    // Its index is taken before the marker is appended, and the name is cleared so
                    // only the first match counts.
                    if (strIntentOpenFile != null && strIntentOpenFile.length() > 0) {
                        try {
                            if (value[1].getAbsolutePath().equalsIgnoreCase(strIntentOpenFile)) {
                                strIntentOpenFilePosition = ActivityPhotoSmallStatic.rowPhotoSmall.size() - 1;
                                strIntentOpenFile = null;
                            }
                        } catch (Throwable ignore) {}
                    }

                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        protected void onPostExecute(List<File> row) {
            try {
                if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null) {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {
                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }

            try {
                if (!stopNextPage) {
                    // The loading flag is cleared only when another page may follow. After the
                    // last page it stays true.
                    isLoadAllPhotoSmallAsuncTask = false;
                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
                }
            } catch (Exception ignore) {
            }

            try {
                if (getInstance() != null) {
                    if (getInstance().adapterForPhotoSmall != null) {
                        getInstance().adapterForPhotoSmall.notifyDataSetChanged();
                    }
                    if (getInstance().adapterForPhoto != null) {
                        getInstance().adapterForPhoto.notifyDataSetChanged();
                    }
                }
            }catch (Throwable ignore){}


            try {
                // When the list holds exactly one row, that row is opened full-size at once.
                if (getInstance() != null && ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() == 1) {
                    getInstance().openPhotoBig(0);
                }
            }catch (Throwable ignore){}


            try {
                // A file requested by the intent takes precedence. Otherwise the first row is
                // shown in bigImage, unless isNewBigPhoto is set.
                if(strIntentOpenFilePosition>=0){
                    nowPosition = strIntentOpenFilePosition;
                    getInstance().openPhotoBig(strIntentOpenFilePosition);
                }else if (getInstance() != null && getInstance().bigImage != null && !isNewBigPhoto) {
                    getInstance().setNewBigPhoto(0);
                }
            }catch (Throwable ignore){}

            // Incremented after every run, so the next execute continues with the next page.
            DB_PAGE++;
        }
    }

    // Lists one directory without paging: visible subfolders and images together, in the order
    // returned by getSorted.
    public class loadLocaleSelectFolderAsyncTask extends AsyncTask<Integer, File, List<File>> {
        File selectLocaleDir;
        boolean stopNextPage = false;
        int iSize = 160;
        Context ctx;

        public loadLocaleSelectFolderAsyncTask(Context ctx){
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                isLoadAllPhotoSmallAsuncTask = true;

                selectLocaleDir = new File(DB_PATH);

                if (dm.widthPixels <= 480) {
                    iSize = dm.widthPixels/3;
                }else{
                    iSize = dm.widthPixels/5;
                }

                // Reset before each listing. It counts published subfolders plus the ".." row.
                COUNT_FOLDER = 0;
            }catch (Exception ignore){}
        }

        @Override
        protected List<File> doInBackground(Integer... arg0) {
            try {
                if (rowFileByDate != null && rowFileByDate.size() > 0) {
                    try {
                        for (int i = 0; i < rowFileByDate.size(); i++) {
                            try {
                                publishProgress(new File(getCacheDirLocaleSmallFile(), md5(rowFileByDate.get(i).getAbsolutePath()) + ".cache"), rowFileByDate.get(i));
                            } catch (Throwable ignore) {
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                } else {
                    if (selectLocaleDir != null && selectLocaleDir.exists()) {
                        File[] row = getSorted(ctx, selectLocaleDir);

                        if (row != null && row.length > 0) {

                            if (DB_PATH.length() == 0) {
                                return null;
                            }

                            for (int i = 0; i < row.length; i++) {
                                try {
                                    if (row[i].exists()) {
                                        if (row[i].isDirectory() && !row[i].isHidden()) {
                                            if (DB_PATH.length() > 0) {
                                                COUNT_FOLDER++;
                                                // A null first value marks the entry as a folder.
                                                // onProgressUpdate then stores it without a
                                                // thumbnail.
                                                publishProgress(null, row[i]);
                                            }
                                        } else if (isImage(row[i]) | row[i].getParent().equals(getCacheDirPhotoFile().getAbsolutePath())) {
                                            File fileSmall = new File(getCacheDirLocaleSmallFile(), md5(row[i].getAbsolutePath()) + ".cache");
                                            if (DB_PATH.length() > 0) {
                                                publishProgress(fileSmall, row[i]);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(File... value) {
            super.onProgressUpdate(value);
            if (value != null && value.length > 1) {
                try {
                    try {
                        if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                            for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null) {
                                    if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {
                                        ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }

                    // The first published entry is preceded by a ".." row pointing to the parent,
                    // except at the filesystem root.
                    if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() == 0) {
                        if (selectLocaleDir.getAbsolutePath().length() > 0 && !selectLocaleDir.getAbsolutePath().equalsIgnoreCase("/")) {
                            ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("..", "", "", "", null, null, selectLocaleDir.getParentFile()));
                            COUNT_FOLDER++;
                        }
                    }

                    if (value[0] == null) {
                        ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, null, value[1]));
                    } else {
                        ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, value[0], value[1]));
                    }

                    isUpdatePhotoSmall = true;
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        protected void onPostExecute(List<File> row) {
            try {
                if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null) {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {
                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }

            try {
                // An empty directory still gets a ".." row, so the user can go back up.
                if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() == 0) {
                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("..", "", "", "", null, null, selectLocaleDir.getParentFile()));
                    COUNT_FOLDER++;
                }
            } catch (Exception ignore) {
            }

            try {
                if (adapterForPhotoSmall != null) {
                    adapterForPhotoSmall.notifyDataSetChanged();
                }
                if (adapterForPhoto != null) {
                    adapterForPhoto.notifyDataSetChanged();
                }
            } catch (Exception ignore) {
            }
            DB_PAGE++;
        }
    }

    // Builds the top-level folder list from every directory that MediaStore reports as holding an
    // image.
    public class loadLocaleFolderAsyncTask extends AsyncTask<Integer, File, List<File>> {
        List<String> rowListFolder;
        boolean stopNextPage = false;
        Context ctx;
        public loadLocaleFolderAsyncTask(Context ctx){
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isLoadAllPhotoSmallAsuncTask = true;
            rowListFolder = new ArrayList<String>();

            if (adapterForPhotoSmall != null) {
                adapterForPhotoSmall.notifyDataSetChanged();
            }
            if (adapterForPhoto != null) {
                adapterForPhoto.notifyDataSetChanged();
            }
        }

        @Override
        protected List<File> doInBackground(Integer... arg0) {
            Cursor cursor = null;

            try {
                // Sorting by the DATA column orders images by path, so the folders are collected
                // in path order.
                cursor = ctx.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns.DATA);

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        if (file.exists() && file.getParentFile().exists()) {
                            try {
                                if (file.isFile()) {
                                    if (isImage(file)) {
                                        boolean isExists = false;

                                        if (rowListFolder != null && rowListFolder.size() > 0) {
                                            for (int i = 0; i < rowListFolder.size(); i++) {
                                                // Parent paths are compared case-insensitively, so a
                                                // folder is listed once even if MediaStore reports
                                                // it with different letter case.
                                                if (rowListFolder.get(i).toLowerCase().equals(file.getParent().toLowerCase())) {
                                                    isExists = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!isExists) {
                                            rowListFolder.add(file.getParent());
                                        }
                                    }
                                }
                            }catch (Exception ignore){}
                        }
                    }

                }
            }catch (Exception ex){
            }finally {
                // The cursor is closed in finally, so it is released even when reading a row
                // throws.
                try {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }catch (Exception ignore){}
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<File> row) {

            try {
                if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null) {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {
                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }


            // Fixed order of the list: external storage root, then ".trash" if it has files, then
            // the photo cache folder if it has files, then the MediaStore folders. Each folder row
            // uses the folder itself as both thumbnail and target.
            try {
                File fileSdcard;
                // The external root path is cached once and later used to give the root its own
                // menu label.
                if (SD_PATH_EXTERNAL == null || SD_PATH_EXTERNAL.length() == 0) {
                    SD_PATH_EXTERNAL = Environment.getExternalStorageDirectory().getAbsolutePath();
                }

                fileSdcard = Environment.getExternalStorageDirectory();
                if (fileSdcard != null && fileSdcard.exists()) {

                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, fileSdcard, fileSdcard));
                }
            }catch (Exception ignore){}

            try {
                File fileSdcard = Environment.getExternalStorageDirectory();
                File fileTrash = new File(fileSdcard, ".trash");
                // If listFiles() returns null, the exception is caught and the trash row is
                // skipped.
                if (fileTrash.exists() && fileTrash.listFiles().length > 0) {
                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, fileTrash, fileTrash));
                }
            }catch (Exception ignore){}


            try {
                File file = getCacheDirPhotoFile();
                if (file != null && file.exists() && file.listFiles().length > 0) {
                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, file, file));
                }
            }catch (Exception ignore){}


            try {
                if (rowListFolder != null && rowListFolder.size() > 0) {
                    for (int i = 0; i < rowListFolder.size(); i++) {
                        File file = new File(rowListFolder.get(i));

                        try {
                            if (file.exists() && file.isDirectory()) {
                                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, file, file));
                            }
                        }catch (Exception ignore){}
                    }
                }
            }catch (Exception ignore){}


            // The collected paths are not needed once they have been copied into rows.
            rowListFolder = null;

            PRESET_LOCALE_FOLDER = true;

            try {
                if (adapterForPhotoSmall != null) {
                    adapterForPhotoSmall.notifyDataSetChanged();
                }
                if (adapterForPhoto != null) {
                    adapterForPhoto.notifyDataSetChanged();
                }
            } catch (Exception ignore) {
            }




            // The menu presets are built only once, while the static list is still null. Later
            // folder loads do not refresh them.
            if (rowPresetForMenu == null && ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                try {
                    rowPresetForMenu = new ArrayList<RowPresetForMenu>();
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto != null) {
                            // The external root gets a localized label; every other folder is
                            // labelled by its own name.
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.getAbsolutePath().equalsIgnoreCase(SD_PATH_EXTERNAL)) {
                                rowPresetForMenu.add(new RowPresetForMenu(getString(R.string.autoChangeFolderSD), ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.getAbsolutePath(), DB_DOMEN));
                            } else {
                                rowPresetForMenu.add(new RowPresetForMenu(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.getName(), ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.getAbsolutePath(), DB_DOMEN));
                            }
                        }
                    }
                } catch (Throwable ignore) {
                }
            }

            startGC();
        }
    }
}
