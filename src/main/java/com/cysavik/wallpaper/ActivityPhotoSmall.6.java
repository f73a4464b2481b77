package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityPhotoSmall extends Activity {

    public static int SDK_INT = 14;

    static boolean isTurnLoadSmallPhotoAsyncTask = false;
    static boolean isTurnLoadSmallPhotoAsyncTask2 = false;
    public static boolean isChengeMode = false;
    static boolean isLocaleSDCard;

    private static int COUNT_FOLDER = 0;
    public static List<String> turnRow;
    public static List<Integer> turnRowBig;
    public static int nowPosition = 0;
    /**
     * -1 means no big photo is being downloaded.
     */
    public static int nowDownloadBigPhotoPosition = -1;

    public static boolean isYDisk = false;
    public static boolean isOutOffMemory = false;


    public static String DB_PATH = "";
    public static String DB_NAME = "";
    public static String DB_DOMEN = "";

    // menu
    private ListView lvMenu;
    /**
     * A negative value means there is no title view to anchor the menu and shadow below.
     */
    int iLayoutTitleID = -1;
    int ilvMenuID;
    int iWidthMenu;
    private LinearLayout layoutNewMenuShadow;

    private boolean isTouthMenuListener;
    private RelativeLayout layoutMain;

    // UI
    private TextView txtTitle;
    private TextView txtInfoBigPhoto;
    private TextView txtInfoForFullMode;

    public static ArrayList<RowPresetForMenu> rowPresetForMenu;
    private AdapterForMenu adapterForMenu;
    private static boolean PRESET_LOCALE_FOLDER = false;

    private void updateTextInfo(int position) {
        try {
            // only the image bounds are decoded, to show its dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
            // loaded.
            options.inJustDecodeBounds = true;
            // The text without dimensions is built first, so it is what gets shown if reading the
            // file for its size fails. The counter leaves out the COUNT_FOLDER leading rows: with
            // 2 folders, nowPosition 4 and 10 rows it reads "3 / 8".
            String info = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName() + "   "
                    + getFileSize(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().length()) + "   "
                    + (nowPosition + 1 - COUNT_FOLDER) + " / "
                    + (ActivityPhotoSmallStatic.rowPhotoSmall.size() - COUNT_FOLDER);
            try {
                BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
                        .getFileBigPhoto()), null, options);
                // The counter uses nowPosition, not the position argument, while name, size and
                // dimensions come from position.
                info = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName() + "   "
                        + getFileSize(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().length()) + "   "
                        + options.outWidth + " X " + options.outHeight + "   " + (nowPosition + 1 - COUNT_FOLDER)
                        + " / " + (ActivityPhotoSmallStatic.rowPhotoSmall.size() - COUNT_FOLDER);
            } catch (Throwable e) {
            }
            if (txtInfoBigPhoto != null) {
                txtInfoBigPhoto.setText(info);
            }
            if (txtInfoForFullMode != null) {
                txtInfoForFullMode.setText(info);
            }
        } catch (Throwable e) {
        }
    }

    // menu
    private void createLVMenu() {
        try {
            closeMenuColor();
            closeMenuSort();

            // This acts as a toggle: the menu is built or shown when absent or not visible, and
            // closed when it is visible.
            if (lvMenu == null
                    || (lvMenu != null && lvMenu.getVisibility() != View.VISIBLE)) {
                // -----
                if (lvMenu == null) {

                    lvMenu = new ListView(this);
                    ilvMenuID = getNextID();
                    lvMenu.setId(ilvMenuID);
                    RelativeLayout.LayoutParams lvMenuLayoutParam = new RelativeLayout.LayoutParams(
                            iWidthMenu, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A zero cache color hint keeps the list from painting an opaque background
                    // while it scrolls over the shadow.
                    lvMenu.setCacheColorHint(0);
                    lvMenuLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                            RelativeLayout.TRUE);

                    // A negative iLayoutTitleID means there is no title view, so the list is
                    // anchored to the top of the parent.
                    if (iLayoutTitleID >= 0)
                        lvMenuLayoutParam.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                    lvMenu.setLayoutParams(lvMenuLayoutParam);

                    if (adapterForMenu == null) {
                        adapterForMenu = new AdapterForMenu(this,
                                rowPresetForMenu);
                    }
                    lvMenu.setAdapter(adapterForMenu);

                    lvMenu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                closeMenuClick(position);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                try {
                    if (layoutNewMenuShadow == null) {
                        layoutNewMenuShadow = new LinearLayout(this);
                        // The shadow is black at alpha 90 of 255 and spans the area below the
                        // title; tapping it closes the menu.
                        layoutNewMenuShadow.setBackgroundColor(Color.argb(
                                90, 0, 0, 0));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        if (iLayoutTitleID >= 0)
                            lp.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                        layoutNewMenuShadow.setLayoutParams(lp);
                        layoutNewMenuShadow.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                try {
                                    closeMenu();
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }
                    // -- layout shadow
                    try {
                        // Each view is removed before it is added because addView throws when the
                        // view already has a parent.
                        if (layoutNewMenuShadow != null)
                            layoutMain.removeView(layoutNewMenuShadow);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The shadow is added before the list, so the list draws above it.
                    layoutMain.addView(layoutNewMenuShadow);
                    // --
                } catch (Throwable e) {

                }
                lvMenu.setVisibility(View.INVISIBLE);
                //-- open animation
                if (isTouthMenuListener) {
                    try {
                        Animation animTranslateMenu = AnimationUtils
                                .loadAnimation(this,
                                        R.anim.photosmall_menu_open);
                        lvMenu.setVisibility(View.VISIBLE);
                        lvMenu.startAnimation(animTranslateMenu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        layoutMain.removeView(lvMenu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    layoutMain.addView(lvMenu);
                } else {
                    // no anim
                    RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams) lvMenu
                            .getLayoutParams();
                    lm.setMargins(0
                            - iWidthMenu, 0, 0, 0);
                    lvMenu.setLayoutParams(lm);
                    // --
                    try {
                        layoutMain.removeView(lvMenu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    layoutMain.addView(lvMenu);
                }
                lvMenu.setVisibility(View.VISIBLE);
                //--
            } else {
                // close
                if (lvMenu != null && lvMenu.getVisibility() == View.VISIBLE) {
                    if (lvMenu != null && lvMenu.getVisibility() == View.VISIBLE)
                        closeMenu();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeMenu() {
        try {
            if (lvMenu != null) {
                try {
                    Animation animTranslateMenu = AnimationUtils.loadAnimation(this,
                            R.anim.photosmall_menu_close);
                    animTranslateMenu
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation arg0) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation arg0) {
                                }

                                @Override
                                public void onAnimationEnd(Animation arg0) {
                                    closeEndMenu();
                                }
                            });

                    lvMenu.startAnimation(animTranslateMenu);

                } catch (Exception e) {

                }
                // -- no animated
                lvMenu.setVisibility(View.INVISIBLE);
                // The list is hidden and removed at once; closeEndMenu, run when the close
                // animation ends, then sets it to null so the next open builds a new one.
                layoutMain.removeView(lvMenu);
                // ------------
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -- layout shadow
        try {
            if (layoutNewMenuShadow != null)
                layoutMain.removeView(layoutNewMenuShadow);
            // Setting the shadow to null makes the next open build a fresh overlay and click
            // listener.
            layoutNewMenuShadow = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // --

    }

    private void closeMenuClick(final int position) {
        try {
            if (lvMenu != null) {
                try {
                    Animation animTranslateMenu = AnimationUtils.loadAnimation(this,
                            R.anim.photosmall_menu_close);
                    // A non-negative position runs that menu item only after the close animation
                    // ends; a negative one just closes the menu.
                    if (position >= 0) {
                        animTranslateMenu
                                .setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                        onClickMenu(position);
                                    }
                                });
                    }
                    lvMenu.startAnimation(animTranslateMenu);

                } catch (Exception e) {
                }
                lvMenu.setVisibility(View.INVISIBLE);
                layoutMain.removeView(lvMenu);
                // ------------

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -- layout shadow
        try {
            if (layoutNewMenuShadow != null)
                layoutMain.removeView(layoutNewMenuShadow);
            layoutNewMenuShadow = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // --
    }

    private void closeEndMenu() {
        // Each step has its own try so one failure does not stop the list and shadow from being
        // cleared.
        try {
            if (lvMenu != null) {
                layoutMain.removeView(lvMenu);
            }
        } catch (Exception e) {
        }
        try {
            if (lvMenu != null) {
                lvMenu.removeAllViews();
            }
        } catch (Exception e) {
        }
        try {
            lvMenu = null;
        } catch (Exception e) {
        }

        // -- layout shadow
        try {
            if (layoutNewMenuShadow != null)
                layoutMain.removeView(layoutNewMenuShadow);
            layoutNewMenuShadow = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // --
    }
    // end menu

    private void onClickMenu(int position) {
        try {
            // An empty menu or a position past its end does nothing.
            if (rowPresetForMenu == null || rowPresetForMenu.size() <= 0
                    || position >= rowPresetForMenu.size())
                return;

            final File file = new File(rowPresetForMenu.get(position).path);
            // Shared static state is reset before the selected folder is loaded.
            resetStaticParametrs();

            if (file != Environment.getExternalStorageDirectory())
                PRESET_LOCALE_FOLDER = true;

            loadLocalSmallPhoto(file);

        } catch (Exception e) {
        }

    }

    /**
     * Runs on the thread pool, so it can run alongside the other loaders.
     */
    public static synchronized void loadAllPhotoSmallAsuncTask(Context context) {
        try {
            loadAllPhotoSmallAsuncTask delOld = new loadAllPhotoSmallAsuncTask(new WeakReference<Context>(context).get());
            delOld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        } catch (Throwable e) {
        }
    }

    private void loadLocalSmallPhoto(File folder) {

        DB_NAME = getString(R.string.presetSystemLocale);
        // A null folder leaves DB_PATH empty, so none of the storage checks below match.
        if (folder != null)
            DB_PATH = folder.getAbsolutePath();
        else
            DB_PATH = "";
        DB_DOMEN = "";

        // Check for local photo storage
        if (DB_PATH
                .equalsIgnoreCase(new File("/mnt/sdcard").getAbsolutePath()) | DB_PATH
                .equalsIgnoreCase(new File("/mnt").getAbsolutePath()))
            isLocaleSDCard = true;   // internal memory
        if (DB_PATH.equalsIgnoreCase(Environment
                .getExternalStorageDirectory().getAbsolutePath()) )
            isLocaleSDCard = true;
        try {
            // The chosen source is also stored as extras on this activity's intent.
            getIntent().putExtra("db_name", DB_NAME);
            getIntent().putExtra("db_path", DB_PATH);
            getIntent().putExtra("db_domen", DB_DOMEN);
            getIntent().putExtra("db_title", "");
        } catch (Throwable e1) {
        }

        // Loading a folder drops any paths still queued in turnRow.
        turnRow = null;
        turnRow = new ArrayList<String>();

        isChengeMode = false;
        try {
            setLayout();
        } catch (Exception e) {
        }

        try {
            // The title keeps its previous text when the folder does not exist.
            if (folder != null && folder.exists())
                txtTitle.setText(folder.getName());
        } catch (Throwable e) {
        }

    }

    /**
     * Returns the folder's entries ordered by the "prefLocaleSorting" preference (default 5),
     * folders always ahead of files. On a missing folder, an empty listing or any failure it
     * returns a one-element array whose only entry is null, so callers must handle a null entry.
     */
    public static File[] getSorted(Context context, File folder) {
        try {
            if (folder != null && folder.exists()) {
                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                final int i = pref.getInt("prefLocaleSorting", 5);
                final File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    List<File> list = Arrays.asList(folder.listFiles());
                    // Mode 1 orders folders and files alike by name, case-insensitive and
                    // descending; for example "b.jpg" comes before "a.jpg".
                    if (i == 1) {
                        Collections.sort(list, new Comparator<File>() {

                            public int compare(File object1, File object2) {
                                // сначала папки
                                if (object1.isDirectory() && object2.isFile())
                                    return -1;
                                //
                                if (object1.isFile() && object2.isDirectory())
                                    return 1;

                                //
                                if (object1.getName()
                                        .toLowerCase()
                                        .compareTo(
                                                object2.getName().toLowerCase()) > 0)
                                    return -1;
                                else
                                    return 1;
                            }
                        });
                    } else if (i == 2) {
                        // Mode 2 orders folders by name ascending and files largest first; for
                        // example, files of 20 and 10 bytes are listed 20, then 10.
                        Collections.sort(list, new Comparator<File>() {

                            public int compare(File object1, File object2) {
                                // сначала папки
                                if (object1.isDirectory() && object2.isFile())
                                    return -1;
                                //
                                if (object1.isFile() && object2.isDirectory())
                                    return 1;
                                //
                                if (object1.isDirectory()
                                        && object2.isDirectory()) {
                                    if (object1
                                            .getName()
                                            .toLowerCase()
                                            .compareTo(
                                                    object2.getName().toLowerCase()) > 0)
                                        return 1;
                                    else
                                        return -1;
                                }
                                //
                                if (object1.length() > object2.length())
                                    return -1;
                                else
                                    return 1;
                            }
                        });
                    } else if (i == 3) {
                        // Mode 3 orders folders by name ascending and files smallest first.
                        Collections.sort(list, new Comparator<File>() {

                            public int compare(File object1, File object2) {
                                // сначала папки
                                if (object1.isDirectory() && object2.isFile())
                                    return -1;
                                //
                                if (object1.isFile() && object2.isDirectory())
                                    return 1;
                                //
                                if (object1.isDirectory()
                                        && object2.isDirectory()) {
                                    if (object1
                                            .getName()
                                            .toLowerCase()
                                            .compareTo(
                                                    object2.getName().toLowerCase()) > 0)
                                        return 1;
                                    else
                                        return -1;
                                }
                                //
                                if (object1.length() > object2.length())
                                    return 1;
                                else
                                    return -1;
                            }
                        });
                    } else if (i == 4) {
                        // Mode 4 orders folders by name ascending and files oldest-modified first.
                        Collections.sort(list, new Comparator<File>() {

                            public int compare(File object1, File object2) {
                                // сначала папки
                                if (object1.isDirectory() && object2.isFile())
                                    return -1;
                                //
                                if (object1.isFile() && object2.isDirectory())
                                    return 1;
                                //
                                if (object1.isDirectory()
                                        && object2.isDirectory()) {
                                    if (object1
                                            .getName()
                                            .toLowerCase()
                                            .compareTo(
                                                    object2.getName().toLowerCase()) > 0)
                                        return 1;
                                    else
                                        return -1;
                                }
                                //
                                if (object1.lastModified() > object2
                                        .lastModified())
                                    return 1;
                                else
                                    return -1;
                            }
                        });
                    } else if (i == 5) {
                        // Mode 5, the default, orders folders by name ascending and files
                        // newest-modified first.
                        Collections.sort(list, new Comparator<File>() {

                            public int compare(File object1, File object2) {
                                // сначала папки
                                if (object1.isDirectory() && object2.isFile())
                                    return -1;
                                //
                                if (object1.isFile() && object2.isDirectory())
                                    return 1;
                                //
                                if (object1.isDirectory()
                                        && object2.isDirectory()) {
                                    if (object1
                                            .getName()
                                            .toLowerCase()
                                            .compareTo(
                                                    object2.getName().toLowerCase()) > 0)
                                        return 1;
                                    else
                                        return -1;
                                }
                                if (object1.lastModified() > object2
                                        .lastModified())
                                    return -1;
                                else
                                    return 1;

                            }
                        });
                    } else {
                        // Any other mode value falls back to folders, then files, each by name
                        // ascending, case-insensitive.
                        Collections.sort(list, new Comparator<File>() {

                            public int compare(File object1, File object2) {
                                // сначала папки
                                if (object1.isDirectory() && object2.isFile())
                                    return -1;
                                //
                                if (object1.isFile() && object2.isDirectory())
                                    return 1;
                                //
                                if (object1
                                        .getName()
                                        .toLowerCase()
                                        .compareTo(
                                                object2.getName().toLowerCase()) > 0)
                                    return 1;
                                else
                                    return -1;
                            }
                        });
                    }
                    // The sorted list is written back into the array from the first listing, which
                    // fixes the returned length to files.length.
                    for (int j = 0; j < files.length; j++) {
                        try {
                            final File fU = list.get(j);
                            files[j] = fU;
                        } catch (Throwable e) {
                        }
                    }
                    return files;
                }
            }
        } catch (Throwable e) {
        }
        return new File[1];
    }

    private void setNewTurnRow(String path) {
        // Paths are never queued while the favorites preset is open.
        if (DB_NAME.equals(getString(R.string.presetSystemFavorite)))
            return;

        if (turnRow == null) {
            turnRow = new ArrayList<String>();
        }
        // A path is queued only when no case-insensitive match is already in turnRow, and the
        // loaders are checked only when something new was added.
        if (turnRow.size() > 0) {
            for (int i = 0; i < turnRow.size(); i++) {
                if (turnRow.get(i).equalsIgnoreCase(path))
                    break;
                else if (i >= turnRow.size() - 1) {
                    turnRow.add(path);
                    testNewTurnRow(this);
                }
            }
        } else {
            turnRow.add(path);
            testNewTurnRow(this);
        }
    }

    private static void testNewTurnRow(Context context) {
        // The first loader starts once at least one path is queued and the second once at least
        // two are, each only while its own flag shows it is not running.
        if (!isTurnLoadSmallPhotoAsyncTask && turnRow != null
                && turnRow.size() > 0) {
            new turnLoadPhotoSmallAsuncTask(context)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }
        if (!isTurnLoadSmallPhotoAsyncTask2 && turnRow != null
                && turnRow.size() > 1) {
            new turnLoadPhotoSmallBackAsuncTask(context)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }
    }

    private void setNewTurnRowBig(int nPosition) {
        try {
            // A position already being downloaded is not queued again; -1 in
            // nowDownloadBigPhotoPosition never matches a row.
            if (nowDownloadBigPhotoPosition == nPosition)
                return;

            if (turnRowBig == null) {
                turnRowBig = new ArrayList<Integer>();
            }
            if (turnRowBig.size() > 0) {
                for (int i = 0; i < turnRowBig.size(); i++) {
                    // Both sides unbox to int, so this compares values, not Integer identity.
                    if (turnRowBig.get(i) == nPosition)
                        break;
                    else if (i >= turnRowBig.size() - 1) {
                        turnRowBig.add(nPosition);
                        testNewTurnRowBig();
                    }
                }
            } else {
                turnRowBig.add(nPosition);
                testNewTurnRowBig();
            }
        } catch (Exception e) {
        }
    }

    private void testNewTurnRowBig() {
        try {
            if (turnRowBig != null && turnRowBig.size() > 0) {
                // YDisk sources use the YDisk big-photo loader; every other source uses the local
                // one.
                if (isYDisk) {
                    isConnectedWiFi(this);
                    new turnLoadPhotoBigYDiskAsynk(this, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                } else {
                    new turnLoadPhotoBigRowAsuncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                }
            }
        } catch (Throwable e1) {
        }
    }

    private void showDialogSmallPhoto(final int position) {
        if (isYDisk) {
            // For YDisk the big photo is requested before its dialog opens.
            setNewBigPhoto(position);
            newDialogSmallPhotoYDisk(position);
        } else {
            final DialogSmallPhoto dialog = new DialogSmallPhoto(this, position);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Closing the dialog refreshes the title selection.
                    setSelectTextTitle();
                }
            });
            dialog.show();
        }
    }

    private void setFavorite(int position) {
        try {
            // Toggles the favorite state: an existing favorite loses its copy and its thumbnail,
            // whose name is the md5 of the copy's absolute path plus ".cache".
            if (getFavorite(position)) {
                File file = new File(getCacheDirFavoriteFile(), ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName());
                File fileCache = new File(getCacheDirFavoriteSmallFile(), md5(file.getAbsolutePath()) + ".cache");

                if (file.exists()) {
                    file.delete();
                }
                if (fileCache.exists()) {
                    fileCache.delete();
                }
            } else {
                new favoriteAcyncTask(this, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Boolean[]{false});
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // Running out of memory only raises the shared isOutOffMemory flag.
            isOutOffMemory = true;
        }
    }

    private void setShare(int position) {
        // A non-negative position shares one photo and does nothing when its file is null or
        // missing; a negative position shares a group.
        if (position >= 0) {
            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
                    .getFileBigPhoto() == null || !ActivityPhotoSmallStatic.rowPhotoSmall
                    .get(position).getFileBigPhoto().exists()) {
                return;
            }
            new shareAcyncTask(this, position)
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
        } else {
            new shareGroupeAcync(this)
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
        }
    }


    public static void fileShare(Context context, String fileP) {
        try {
            File f = new File(fileP);
            if (f.exists()) {
                Uri uri = getUri(context, f);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // setFlags replaces all flags, so the new-task flag has to be added after it.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(share, context.getString(R.string.dialogMenuSend)));
            }
        } catch (Throwable e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public static void fileShare(Context context, File f) {
        try {
            if (f.exists()) {
                Uri uri = getUri(context, f);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser is started only when the resolved activity is exported; any failure
                // is shown as a toast.
                if (share.resolveActivityInfo(context.getPackageManager(), share.getFlags()).exported) {
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.dialogMenuSend)));
                }
            }
        } catch (Throwable e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // Action_View not Action_Send

    public static void fileShareApp(Context context, String fs) {
        try {
            File f = new File(fs);
            if (f.exists()) {
                fileShareApp(context, f);
            }
        } catch (Throwable e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens the file for viewing with a MIME type taken from its path, instead of sending it.
     */
    public static void fileShareApp(Context context, File f) {
        try {
            Uri uri = getUri(context, f);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileHelper.getMimeType(f.getAbsolutePath()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dialogMenuSend)));
        } catch (Throwable e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public static Uri getUri(Context context, String path) {
        Uri uri = null;
        try {
            if (SDK_INT < 24) {
                uri = Uri.fromFile(new File(path));
            } else {
                // The authority must match the FileProvider declared in the manifest, or
                // getUriForFile throws and the method returns null.
                uri = FileProvider.getUriForFile(context, "com.cysavik.fileprovider", new File(path));
            }
            return uri;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return uri;
    }

}
