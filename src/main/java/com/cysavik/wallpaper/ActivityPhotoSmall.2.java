package com.cysavik.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity {

    public static int DISPLAY_WIDTH = 0;
    public static int DISPLAY_HEIGHT = 0;

    public static String DB_NAME = "";
    public static String DB_PATH = "";
    public static String DB_DOMEN = "";
    public static String DB_TITLE = "";
    public static int DB_PAGE = 0;

    public static int SDK_INT = 14;
    public static int ID_AUTO_NEXT = 100;
    public static int errorCount = 0;

    private static boolean PRESET_LOCALE_FOLDER = false;
    private static boolean PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;
    public static boolean isFullHD = false;
    static boolean isLocaleSDCard = false;

    public static boolean isYDisk = false;

    public static String DOMEN_TO_LOCALE = "DOMEN_TO_LOCALE";
    public static String DOMEN_TO_LOCALE_BY_DATE = "DOMEN_TO_LOCALE_BY_DATE";
    public static String DOMEN_TO_YDISK = "yandex_disk";

    public TouchImageView bigImage;

    private TextView txtInfoBigPhoto;
    public static int nowPosition = 0;

    public static ArrayList<File> rowFileByDate = null;
    public static List<String> turnRow = null;
    private static ActivityPhotoSmall sInstance = null;
    DisplayMetrics dm;

    boolean exit_setImagePostDelay = false;

    private SharedPreferences preferences;
    private static String strIntentOpenFile = null;

    private static boolean isSearchURL = false;
    public static boolean isChengeMode = false;

    private static boolean IS_PERMISS_QUERY_SD = false;
    private static boolean IS_PERMISS_QUERY_SD_RESTART = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (sInstance == null) {
                sInstance = this;
            } else {
                getInstanceFinish();
                sInstance = this;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        try {

            dm = null;
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            DISPLAY_WIDTH = dm.widthPixels;
            DISPLAY_HEIGHT = dm.heightPixels;
            if (dm.widthPixels > 800 | dm.heightPixels > 800) {
                isFullHD = true;
            }
            setDM();

        } catch (Throwable t) {
        }


        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            SDK_INT = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
        }

        try {

            Intent intent = getIntent();
            if (intent != null) {

                Uri uri = intent.getData();

                String scheme;

                // throws when the intent data cannot be opened, which skips the intent handling below
                ParcelFileDescriptor parcelFileDescriptor;
                try {
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                } catch (Throwable t) {
                    parcelFileDescriptor = null;
                    t.printStackTrace();
                }
                parcelFileDescriptor.getFileDescriptor();

                try {

                    uri = intent.getData();

                    if (uri != null && uri.toString().length() > 0) {
                        scheme = uri.getScheme();
                        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                            ActivityPhotoSmallStatic.rowPhotoSmall = null;
                            ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                            ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", uri.toString(), null, null, ActivityPhotoSmall.getPhotoFileOfMD5(uri.toString())));

                            DB_NAME = uri.getLastPathSegment();
                            DB_PATH = "";
                            DB_DOMEN = "";

                            DB_DOMEN = getString(R.string.presetSystemLocale);
                        } else if ("file".equals(scheme)) {
                            File file = new File(uri.getPath());
                            if (file != null) {
                                File cache = new File(getCacheDirLocaleSmallFile(), md5(file.getAbsolutePath()) + ".cache");

                                DB_NAME = getString(R.string.presetSystemLocale);
                                DB_PATH = file.getParent();
                                DB_DOMEN = getString(R.string.presetSystemLocale);

                                ActivityPhotoSmallStatic.rowPhotoSmall = null;
                                ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, cache, file));
                                isChengeMode = true;
                                setLayout();
                                isChengeMode = false;
                                return;
                            }
                        } else if ("content".equals(scheme)) {
                            Cursor cursor = null;
                            File file = null;
                            if (uri != null) {
                                try {
                                    cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                                    cursor.moveToFirst();
                                    if (cursor != null && cursor.getCount() > 0) {
                                        file = new File(cursor.getString(0));
                                    }
                                    cursor.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            if (file == null) {
                                try {
                                    FilePathHelper filePathHelper = new FilePathHelper();
                                    String path = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        path = filePathHelper.getPathnew(uri, this) != null
                                                ? filePathHelper.getPathnew(uri, this)
                                                : filePathHelper.getFilePathFromURI(uri, this);
                                    } else {
                                        path = filePathHelper.getPath(uri, this);
                                    }

                                    file = new File(path);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                if (file == null) {
                                    if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
                                        // look for the file on external storage, using ever shorter tails of the uri path
                                        String path = "";
                                        for (int i=0; i<(uri.getPathSegments().size()-1); i++) {
                                            try {
                                                path = android.os.Environment.getExternalStorageDirectory() + File.separator;
                                                for (int l=i; l<uri.getPathSegments().size(); l++) {
                                                    try {
                                                        path = path + uri.getPathSegments().get(l);
                                                        if (l<(uri.getPathSegments().size()-1)) {
                                                            path = path + File.separator;
                                                        }
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                file = new File(path);
                                                if (file.exists() && file.length() > 0) {
                                                    break;
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            if (file == null) {
                                try {
                                    if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
                                        String path = uri.getLastPathSegment();
                                        if (uri.getPathSegments().size() > 1) {
                                            path = uri.getPathSegments().get(uri.getPathSegments().size()-2) + File.separator + uri.getPathSegments().get(uri.getPathSegments().size()-1);
                                        }
                                        file = new File(path);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            if (file != null) {
                                File cache = new File(getCacheDirLocaleSmallFile(), md5(file.getAbsolutePath()) + ".cache");

                                DB_NAME = getString(R.string.presetSystemLocale);
                                DB_PATH = file.getParent();
                                DB_DOMEN = getString(R.string.presetSystemLocale);

                                ActivityPhotoSmallStatic.rowPhotoSmall = null;
                                ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, cache, file));
                                isChengeMode = true;
                                setLayout();
                                isChengeMode = false;
                                return;
                            }
                        }
                    }

                    if (Intent.ACTION_SEND.equals(intent.getAction())) {

                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
                            cursor.moveToFirst();
                            String imageFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                            File file = new File(imageFilePath);
                            if (file.exists()) {

                                File cache = new File(getCacheDirLocaleSmallFile(), md5(file.getAbsolutePath()) + ".cache");

                                DB_NAME = getString(R.string.presetSystemLocale);
                                DB_PATH = file.getParent();
                                DB_DOMEN = getString(R.string.presetSystemLocale);

                                ActivityPhotoSmallStatic.rowPhotoSmall = null;
                                ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, cache, file));
                                isChengeMode = true;
                                setLayout();
                                isChengeMode = false;
                                return;
                            }

                        }

                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {

                        ArrayList<Uri> imageUriArr = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (imageUriArr != null && imageUriArr.size() > 0) {
                            ContentResolver contentResolver = getContentResolver();
                            DB_NAME = getString(R.string.presetSystemLocale);
                            DB_PATH = "";
                            DB_DOMEN = getString(R.string.presetSystemLocale);
                            ActivityPhotoSmallStatic.rowPhotoSmall = null;
                            ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                            for (int i=(imageUriArr.size()-1); i>=0; i--) {
                                try {
                                    Cursor cursor = contentResolver.query(imageUriArr.get(i), null, null, null, null);
                                    cursor.moveToFirst();
                                    String imageFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                                    File file = new File(imageFilePath);
                                    if (file.exists()) {

                                        File cache = new File(getCacheDirLocaleSmallFile(), md5(file.getAbsolutePath()) + ".cache");

                                        ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, cache, file));
                                    }
                                } catch (Throwable t) {}
                            }

                            try {
                                isChengeMode = true;
                                setLayout();
                                isChengeMode = false;
                                return;
                            } catch (Throwable t) {
                            }
                        }

                    } else if (Intent.ACTION_EDIT.equals(intent.getAction())) {

                        if (uri != null && uri.toString().length() > 0) {
                            File file = new File(uri.getPath());
                            if (file.exists()) {

                                File cache = new File(getCacheDirLocaleSmallFile(), md5(file.getAbsolutePath()) + ".cache");

                                DB_NAME = getString(R.string.presetSystemLocale);
                                DB_PATH = file.getParent();
                                DB_DOMEN = "";

                                ActivityPhotoSmallStatic.rowPhotoSmall = null;
                                ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, cache, file));
                                DB_DOMEN = getString(R.string.presetSystemLocale);
                                isChengeMode = true;
                                setLayout();
                                isChengeMode = false;
                                return;
                            }
                        }

                    } else {

                        if (uri != null && uri.toString().length() > 0) {
                            scheme = uri.getScheme();
                            if (scheme.equals("http") || scheme.equals("https")) {
                                ActivityPhotoSmallStatic.rowPhotoSmall = null;
                                ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", uri.toString(), null, null, ActivityPhotoSmall.getPhotoFileOfMD5(uri.toString())));

                                DB_NAME = uri.getLastPathSegment();
                                DB_PATH = "";
                                DB_DOMEN = "";

                                DB_DOMEN = getString(R.string.presetSystemLocale);
                            } else if ("file".equals(scheme)) {
                                File file = new File(uri.getPath());
                                if (file.exists()) {

                                    PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;
                                    isYDisk = false;
                                    isSearchURL = false;

                                    PRESET_LOCALE_FOLDER = true;
                                    DB_NAME = getString(R.string.presetSystemLocale);
                                    DB_PATH = file.getParent();
                                    DB_DOMEN = "";
                                    DB_TITLE = file.getParentFile().getName();

                                    strIntentOpenFile = file.getAbsolutePath();
                                    isChengeMode = true;
                                    setLayout();
                                    isChengeMode = false;
                                    return;
                                }
                            } else if ("content".equals(scheme)) {
                                Cursor cursor = null;
                                File file = null;
                                if (uri != null) {
                                    cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                                    cursor.moveToFirst();
                                    file = new File(cursor.getString(0));
                                    cursor.close();
                                }
                                if (file != null && file.exists()) {

                                    PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;
                                    isYDisk = false;
                                    isSearchURL = false;

                                    PRESET_LOCALE_FOLDER = true;
                                    DB_NAME = getString(R.string.presetSystemLocale);
                                    DB_PATH = file.getParent();
                                    DB_DOMEN = "";
                                    DB_TITLE = file.getParentFile().getName();

                                    strIntentOpenFile = file.getAbsolutePath();

                                    isChengeMode = true;
                                    setLayout();
                                    isChengeMode = false;
                                    return;
                                }
                            }
                        }

                    }

                } catch (Throwable t) {

                }

            }

        } catch (Throwable t) {
        }

        try {

            Intent intent = getIntent();
            String path = intent.getStringExtra("INTENT_OPEN_PATH");

            if (path != null && path.length() > 0) {

                File file = new File(path);
                File cache = new File(getCacheDirLocaleSmallFile(), md5(path) + ".cache");

                DB_NAME = getString(R.string.presetSystemLocale);
                DB_PATH = file.getParent();
                DB_DOMEN = "";

                ActivityPhotoSmallStatic.rowPhotoSmall = null;
                ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, cache, file));


                DB_DOMEN = getString(R.string.presetSystemLocale);

            }
        } catch (Exception e) {
            try {
                setLayout();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        strIntentOpenFile = null;

        if (!isChengeMode) {

            try {
                long install = preferences.getLong("installDate", 0);
                if (install == 0) {
                    preferences.edit().putLong("installDate", System.currentTimeMillis()).commit();
                }
            } catch (Throwable t) {
            }

            DB_PAGE = 0;

            PRESET_LOCALE_FOLDER = false;
            PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;
            isYDisk = false;

            Intent intent = getIntent();
            DB_NAME = intent.getStringExtra("db_name");
            DB_PATH = intent.getStringExtra("db_path");
            DB_DOMEN = intent.getStringExtra("db_domen");

            if (DB_NAME == null) {
                DB_NAME = getString(R.string.presetSystemLocale);
            }
            if (DB_PATH == null) {
                DB_PATH = "";
            }
            if (DB_DOMEN == null) {
                DB_DOMEN = "";
            }
            DB_TITLE = "";
            try {
                DB_TITLE = intent.getStringExtra("db_title");
            } catch (Throwable t) {}

            isLocaleSDCard = false;

            if (!DB_DOMEN.equalsIgnoreCase(DOMEN_TO_LOCALE_BY_DATE)) {
                rowFileByDate = null;
            }

            if (DB_DOMEN.equalsIgnoreCase(DOMEN_TO_LOCALE)) {
                PRESET_LOCALE_FOLDER = true;
                PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = true;
                DB_DOMEN = "";
            } else if (DB_DOMEN.equalsIgnoreCase(DOMEN_TO_LOCALE_BY_DATE)) {
                PRESET_LOCALE_FOLDER = true;
                PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = true;
                DB_PATH = DOMEN_TO_LOCALE_BY_DATE;
                DB_DOMEN = "";
                DB_TITLE = intent.getStringExtra("db_title");
            } else if (DB_DOMEN.equalsIgnoreCase("loadPhotoFromUrl")) {
                loadPhotoFromUrl(DB_NAME);
            } else if (DB_DOMEN.equalsIgnoreCase(DOMEN_TO_YDISK)) {
                isYDisk = true;
                PRESET_LOCALE_FOLDER = true;
                PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = true;
                DB_DOMEN = "";
                DB_TITLE = intent.getStringExtra("db_title");

                isLocaleSDCard = true;
            }

        }

        errorCount = 0;

        if (turnRow == null) {
            turnRow = new ArrayList<String>();
        }

        try {
            if (isLocaleSDCard) {
                isChengeMode = false;
                setLayout();
            } else {
                setLayout();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        startGC();

        isChengeMode = false;


        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        sleep(1000);
                        testNewVersion();
                        interrupt();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        testPermission();
    }

    @Override
    public void onResume() {
        super.onResume();

        exit_setImagePostDelay = false;

        try {
            if (sInstance == null) {
                sInstance = this;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            if (bigImage.getVisibility()==View.VISIBLE && nowPosition>=0 && txtInfoBigPhoto!=null && !txtInfoBigPhoto.getText().equals("")) {
                setNewBigPhoto(nowPosition);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            if (IS_PERMISS_QUERY_SD_RESTART) {
                openSDCard();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static int getNextID() {
        return ++ID_AUTO_NEXT;
    }

    private void testPermission() {
        try {
            if (SDK_INT >= 23 && !IS_PERMISS_QUERY_SD) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    testPermissionSD();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
