package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows the small-photo grid for a web search, a page address or a local folder.
 * Query state lives in static fields, so it outlives any one activity instance.
 */
public class ActivityPhotoSmall extends Activity {

    DisplayMetrics dm;
    private SharedPreferences preferences;

    public static boolean FAMYLI_FILTER = true, FAMYLI_FILTER_UPDATE = false, isYDisk = false;
    private static boolean isSearchURL = false;
    public static boolean isChengeMode = false;

    public static String DOMEN_SEARCH = "https://images.yandex.ru/";
    public static int DB_PAGE = 0;
    public static String DB_NAME = "", DB_PATH = "", DB_DOMEN = "", DB_TITLE = "";
    private static boolean PRESET_LOCALE_FOLDER = false;
    static boolean isLocaleSDCard;
    public static List<String> turnRow;
    int iSelectedCounter;

    private static int I_COUNT_LENGTH_MENU_COLOR = 0;
    private TextView txtTitle;

    int iSizeMenu = 100;
    private RelativeLayout layoutMain;
    private ScrollView scrollMenuSort = null;
    int iLayoutTitleID = -1;
    private int lvMenuSortID;
    private LinearLayout layoutNewMenuShadowSort;

    private GridView gvPhotoSmall;

    ArrayList<String> rowSearchImagesURLRepeate;

    private void createNewQueryOk(String sQueryURL) {
        try {
            isYDisk = false;
            DB_TITLE = sQueryURL;
            // Text with a web prefix or one of these domain endings is treated as an address. Any
            // other text becomes a search query.
            if (sQueryURL.startsWith("http:") ||
                    sQueryURL.startsWith("https:") ||
                    sQueryURL.startsWith("www.") ||
                    sQueryURL.endsWith(".ru") ||
                    sQueryURL.endsWith(".com") ||
                    sQueryURL.endsWith(".net") ||
                    sQueryURL.endsWith(".org") ||
                    sQueryURL.endsWith(".info")) {
                // a page is parsed for images, a direct image link is shown as is
                if (!sQueryURL.endsWith(".png") && !sQueryURL.endsWith(".jpg") && !sQueryURL.endsWith(".jpeg") &&
                        !sQueryURL.endsWith(".bmp") && !sQueryURL.endsWith(".gif") && !sQueryURL.endsWith(".webp")) {
                    loadPhotoFromUrl(sQueryURL);
                } else {

                    // The shared list is replaced by a single row holding the direct image link.
                    ActivityPhotoSmallStatic.rowPhotoSmall = null;
                    ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<RowPhotoSmall>();
                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", sQueryURL, null, null, getPhotoFileOfMD5(sQueryURL)));

                    DB_NAME = sQueryURL;
                    DB_PATH = "";
                    DB_DOMEN = "loadPhotoFromUrl";

                    setLayout();
                }
            } else {

                // the family filter is refreshed at most once every two days
                if (!FAMYLI_FILTER_UPDATE) {
                    // The flag is static and is set before the time check, so the check runs at
                    // most once while the process lives, whatever the result.
                    FAMYLI_FILTER_UPDATE = true;
                    long lLast = preferences.getLong("FAMYLI_FILTER_LAST_UPDATE", 0);
                    // Zero means no time was ever stored, so the first search stores the current
                    // time and starts the update at once.
                    if (lLast > 0) {
                        long lTime = System.currentTimeMillis() - preferences.getLong("FAMYLI_FILTER_LAST_UPDATE", System.currentTimeMillis());
                        // 172800000 ms is 2 × 24 × 3600 × 1000, so the update runs again only when
                        // more than 48 hours have passed since the stored time.
                        if (lTime > 172800000L) {
                            // The time is stored before the task starts, so an update that fails
                            // still waits another two days.
                            preferences.edit().putLong("FAMYLI_FILTER_LAST_UPDATE", System.currentTimeMillis()).commit();
                            updateFamyliFilterAsync photoSmall = new updateFamyliFilterAsync(ActivityPhotoSmall.this);
                            photoSmall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        }
                    } else {
                        preferences.edit().putLong("FAMYLI_FILTER_LAST_UPDATE", System.currentTimeMillis()).commit();
                        updateFamyliFilterAsync photoSmall = new updateFamyliFilterAsync(ActivityPhotoSmall.this);
                        photoSmall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                }

                // The query is lower-cased, converted, stripped of these substrings, and its
                // spaces become '+', so "red car" is sent as "red+car".
                String sQuery = Function.getRusToInternet(sQueryURL.toLowerCase()).replaceAll("pusy", "").replaceAll("pussy", "").replaceAll("fuck", "").replaceAll("lass", "").replaceAll(" ", "+");

                String Url = DOMEN_SEARCH;

                DB_NAME = sQueryURL;
                // The text parameter carries the cleaned query. The activity's intent gets the
                // same values just below.
                DB_PATH = Url + "yandsearch?family=yes&wp=any&isize=wallpaper&text=" + sQuery;
                DB_DOMEN = Url;
                // A new search starts with an empty turnRow.
                turnRow = new ArrayList<String>();
                isChengeMode = false;
                try {
                    getIntent().putExtra("db_name", DB_NAME);
                    getIntent().putExtra("db_path", DB_PATH);
                    getIntent().putExtra("db_domen", DB_DOMEN);
                    getIntent().putExtra("db_title", "");
                } catch (Throwable e) {
                }

                try {
                    setLayout();
                } catch (Exception e) {
                }
            }

        } catch (Throwable e) {
        }

        // This runs even if everything above threw, since the outer catch swallows all errors.
        startAdsForTest();
    }


    /**
     * This asks for an address. The text is trimmed, and an empty string is still passed on.
     */
    private void createNewQueryURL() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText textFileName = new EditText(this);
        textFileName.setMinimumWidth(dm.widthPixels);
        textFileName.setText("");
        builder.setView(textFileName);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                createNewQueryURLOk(textFileName.getText().toString().trim());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void createNewQueryURLOk(String sQueryURL) {
        loadPhotoFromUrl(sQueryURL);
    }

    /**
     * This loads a page given by address. The repeat list is emptied first, so entries from an
     * earlier site are not carried over.
     */
    public void loadPhotoFromUrl(String sSiteFolder) {
        try {
            isSearchURL = true;
            isYDisk = false;
            try {
                if (rowSearchImagesURLRepeate != null) {
                    rowSearchImagesURLRepeate.clear();
                }
            } catch (Throwable ea) {
            }
            setImageTopNotSearch();
            loadPhotoFromUrlAsync photoSmall = new loadPhotoFromUrlAsync(sSiteFolder, true);
            photoSmall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            startAdsForTest();
        } catch (Throwable e) {
        }
    }

    public void loadPhotoFromUrl(List<String[]> rowNext) {
        try {
            if (rowNext != null && rowNext.size() > 0) {
                for (int l = 0; l < rowNext.size(); l++) {
                    // Only indices 0 to 500 start a task, so at most 501 entries load. The loop
                    // still walks the rest and does nothing with them.
                    if (l <= 500) {
                        loadPhotoFromUrlAsync photoSmall = new loadPhotoFromUrlAsync(rowNext.get(l)[0], false);
                        // Unlike the first load, which uses the thread pool, plain execute()
                        // queues these tasks on the serial executor, so they run one at a time.
                        photoSmall.execute();
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * This adds one to iSelectedCounter for each chosen row. A null or empty list leaves the
     * counter unchanged.
     */
    private void updateSelect() {
        try {
            setSelected0();
            if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {

                for (RowPhotoSmall row : ActivityPhotoSmallStatic.rowPhotoSmall) {
                    try {
                        if (row.isChoise) {
                            iSelectedCounter++;
                        }
                    } catch (Throwable e) {
                    }
                }

            }

        } catch (Throwable e) {
        }

    }

    /**
     * This asks for a folder name under fParentFolder. The field is pre-filled with the file name
     * part of sFileNameFrom, or left empty when that is null.
     */
    private void setNewFolder(File fParentFolder, String sFileNameFrom) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText textFileName = new EditText(this);
            textFileName.setMinimumWidth(dm.widthPixels);
            if (sFileNameFrom != null) {
                textFileName.setText(new File(sFileNameFrom).getName());
            } else {
                textFileName.setText("");
            }
            builder.setView(textFileName);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        String sName = textFileName.getText().toString().trim();
                        setNewFolderAction(fParentFolder, sName);
                        dialog.dismiss();
                    } catch (Throwable e) {
                    }
                }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        dialog.cancel();
                    } catch (Throwable e) {
                    }
                }
            });
            builder.show();
        } catch (Throwable e) {
        }
    }

    private void setNewFolderAction(File fParentFolder, String sName) {
        try {
            // An empty name, a null parent or a missing parent does nothing and shows no message.
            if (sName.length() > 0 && fParentFolder != null && fParentFolder.exists()) {
                File fFolder = new File(fParentFolder, sName);
                if (!fFolder.exists()) {
                    fFolder.mkdirs();
                    // The parent folder is listed again so the new folder appears.
                    loadLocalSmallPhoto(fParentFolder);
                } else {
                    Toast.makeText(this, "folder isset", Toast.LENGTH_LONG).show();
                    // An existing name reopens the dialog with that name, so the user can edit it
                    // or cancel.
                    setNewFolder(fParentFolder, sName);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * This copies the files selected for copy into fPathTo. With nothing selected it does nothing.
     */
    private void copyAction(File fPathTo, boolean boolIsReplace) {
        try {
            if (ActivityPhotoSmallStatic.rowSelectCopyFile != null && ActivityPhotoSmallStatic.rowSelectCopyFile.size() > 0) {
                // A single & evaluates both sides, so DB_PATH must not be null here even when a
                // target is given. The current folder is used only when no target was given and
                // the path is non-empty.
                if (fPathTo == null & DB_PATH.length() > 0) {
                    fPathTo = new File(DB_PATH);
                }
                copyFileGoAcyncTask photoSmall = new copyFileGoAcyncTask(this, fPathTo, boolIsReplace);
                photoSmall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            }

        } catch (Throwable e) {
        }
    }

    /**
     * The first call switches to local storage and keeps DB_PATH. Later calls reset the static
     * state and list DB_PATH itself.
     */
    private void setFolderType() {
        try {
            if (!isLocaleSDCard) {
                PRESET_LOCALE_FOLDER = true;
                DB_NAME = getString(R.string.presetSystemLocale);
                File file = new File(DB_PATH);
                DB_DOMEN = "";
                isLocaleSDCard = true;
                getIntent().putExtra("db_name", DB_NAME);
                getIntent().putExtra("db_path", DB_PATH);
                getIntent().putExtra("db_domen", DB_DOMEN);
                getIntent().putExtra("db_title", "");
                try {
                    setLayout();
                } catch (Exception e) {
                }
                if (file.exists()) {
                    // The title shows the folder name only when the folder exists.
                    txtTitle.setText(file.getName());
                }
            } else {
                File file = new File(DB_PATH);
                resetStaticParametrs();
                // The preset flag is set only for folders other than the external storage root.
                if (!file.equals(Environment.getExternalStorageDirectory())) {
                    PRESET_LOCALE_FOLDER = true;
                }
                loadLocalSmallPhoto(file);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Turning the filter on needs no confirmation. Turning it off goes through the dialog.
     */
    private void famyliFilter() {
        try {
            if (!FAMYLI_FILTER) {
                FAMYLI_FILTER = true;
            } else {
                famyliFilterDialog();
            }
        } catch (Throwable e) {
        }
    }

    private void famyliFilterDialog() {
        try {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    famyliFilterDialogOK();
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener lNo = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialogMenuFamyliFilter))
                    .setMessage(getString(R.string.dialogMenuFamyliFilterDialog))
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.no, lNo)
                    .show();
        } catch (Throwable e) {
        }
    }

    private void famyliFilterDialogOK() {
        try {
            FAMYLI_FILTER = false;
        } catch (Throwable e) {
        }
    }

    private void newDialogSortLocale() {
        newDialogSortLayoutLocale();
        closeMenu();
        closeMenuColor();
    }

    private void newDialogSortLayoutLocale() {
        try {

            // While the sort menu is showing, this call closes it instead of opening a second one.
            if (scrollMenuSort != null && scrollMenuSort.getVisibility() == View.VISIBLE) {
                if (scrollMenuSort != null) {
                    closeMenuSort();
                }
            } else {

                // The count is reset before the content is built, so a value from an earlier menu
                // never sets the width.
                I_COUNT_LENGTH_MENU_COLOR = 0;

                // On failure this returns null, and the setId call below throws into the outer
                // catch, so no menu appears.
                scrollMenuSort = newDialogSortLayoutContentLocale();

                int nColumnWidth = dm.widthPixels/2;
                if (I_COUNT_LENGTH_MENU_COLOR > 0) {
                    // Example with iSizeMenu 100: (50 - 12) * 6 / 10 = 22 in integer math. A count
                    // of 3 then gives a width of 4 * 22 = 88 px instead of half the screen.
                    nColumnWidth = (I_COUNT_LENGTH_MENU_COLOR + 1) * ((iSizeMenu / 2 - iSizeMenu / 8) * 6 / 10);
                }

                lvMenuSortID = getNextID();

                scrollMenuSort.setId(lvMenuSortID);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nColumnWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollMenuSort.setMinimumWidth(nColumnWidth);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // The menu sits below the title only when the title id is known.
                if (iLayoutTitleID >= 0) {
                    params.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                }

                scrollMenuSort.setLayoutParams(params);

                // dimmed backdrop under the menu, a tap on it closes the menu
                try {
                    if (layoutNewMenuShadowSort == null) {
                        layoutNewMenuShadowSort = new LinearLayout(this);
                        layoutNewMenuShadowSort.setBackgroundColor(Color.argb(90, 0, 0, 0));
                        RelativeLayout.LayoutParams paramsBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (iLayoutTitleID >= 0) {
                            paramsBox.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                        }
                        layoutNewMenuShadowSort.setLayoutParams(paramsBox);
                        layoutNewMenuShadowSort.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    closeMenuSort();
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }

                    try {
                        if (layoutNewMenuShadowSort != null) {
                            // The backdrop is reused across openings. It is removed first because
                            // adding a view that already has a parent throws.
                            layoutMain.removeView(layoutNewMenuShadowSort);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The backdrop is added before the menu, so the menu draws above it and takes
                    // its own taps.
                    layoutMain.addView(layoutNewMenuShadowSort);

                } catch (Throwable e) {
                }


                // The menu is kept hidden while it is re-added, then shown together with the
                // slide-in.
                scrollMenuSort.setVisibility(View.INVISIBLE);
                try {
                    layoutMain.removeView(scrollMenuSort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutMain.addView(scrollMenuSort);

                try {
                    Animation slide = AnimationUtils.loadAnimation(this, R.anim.photosmall_menu_right_open);
                    scrollMenuSort.setVisibility(View.VISIBLE);
                    scrollMenuSort.startAnimation(slide);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is set again so the menu still shows if loading the animation threw.
                scrollMenuSort.setVisibility(View.VISIBLE);

            }
        } catch (Throwable e) {
        }
    }

    private ScrollView newDialogSortLayoutContentLocale() {

        try {

            LinearLayout llMain = new LinearLayout(this);
            llMain.setId(getNextID());
            llMain.setOrientation(LinearLayout.VERTICAL);
            llMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams mlParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            llMain.setLayoutParams(mlParams);

            ScrollView mScrollView = new ScrollView(this);
            ViewGroup.LayoutParams scrollParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mScrollView.setLayoutParams(scrollParams);
            mScrollView.addView(llMain);

            // Values 0 to 5 follow the item order below, and each item writes its own index. The
            // stored value's item is drawn in blue, and the default is 1.
            int intSort = preferences.getInt("prefLocaleSorting", 1);

            // new item
            RelativeLayout itemRL1 = newItemLayoutMenuDialogColor();
            TextView item1 = newItemMenuDialogColor(getString(R.string.sortAlfAZ));
            if (intSort == 0) {
                item1.setTextColor(Color.rgb(100,196,243));
            }
            itemRL1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // commit() writes at once, so the new order is stored before the reload at
                        // the end of the close animation.
                        preferences.edit().putInt("prefLocaleSorting", 0).commit();
                    } catch (Throwable e) {
                    }
                    closeMenuSortClickLocale();
                }
            });
            itemRL1.addView(item1);
            llMain.addView(itemRL1);
            // new item
            RelativeLayout itemRL2 = newItemLayoutMenuDialogColor();
            TextView item2 = newItemMenuDialogColor(getString(R.string.sortAlfZA));
            if (intSort == 1) {
                item2.setTextColor(Color.rgb(100,196,243));
            }
            itemRL2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        preferences.edit().putInt("prefLocaleSorting", 1).commit();
                    } catch (Throwable e) {
                    }
                    closeMenuSortClickLocale();
                }
            });
            itemRL2.addView(item2);
            llMain.addView(itemRL2);
            // new item
            RelativeLayout itemRL3 = newItemLayoutMenuDialogColor();
            TextView item3 = newItemMenuDialogColor(getString(R.string.sortLengthAZ));
            if (intSort == 2) {
                item3.setTextColor(Color.rgb(100,196,243));
            }
            itemRL3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        preferences.edit().putInt("prefLocaleSorting", 2).commit();
                    } catch (Throwable e) {
                    }
                    closeMenuSortClickLocale();
                }
            });
            itemRL3.addView(item3);
            llMain.addView(itemRL3);
            // new item
            RelativeLayout itemRL4 = newItemLayoutMenuDialogColor();
            TextView item4 = newItemMenuDialogColor(getString(R.string.sortLengthZA));
            if (intSort == 3) {
                item4.setTextColor(Color.rgb(100,196,243));
            }
            itemRL4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        preferences.edit().putInt("prefLocaleSorting", 3).commit();
                    } catch (Throwable e) {
                    }
                    closeMenuSortClickLocale();
                }
            });
            itemRL4.addView(item4);
            llMain.addView(itemRL4);
            // new item
            RelativeLayout itemRL5 = newItemLayoutMenuDialogColor();
            TextView item5 = newItemMenuDialogColor(getString(R.string.sortDateAZ));
            if (intSort == 4) {
                item5.setTextColor(Color.rgb(100,196,243));
            }
            itemRL5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        preferences.edit().putInt("prefLocaleSorting", 4).commit();
                    } catch (Throwable e) {
                    }
                    closeMenuSortClickLocale();
                }
            });
            itemRL5.addView(item5);
            llMain.addView(itemRL5);
            // new item
            RelativeLayout itemRL6 = newItemLayoutMenuDialogColor();
            TextView item6 = newItemMenuDialogColor(getString(R.string.sortDateZA));
            if (intSort == 5) {
                item6.setTextColor(Color.rgb(100,196,243));
            }
            itemRL6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        preferences.edit().putInt("prefLocaleSorting", 5).commit();
                    } catch (Throwable e) {
                    }
                    closeMenuSortClickLocale();
                }
            });
            itemRL6.addView(item6);
            llMain.addView(itemRL6);

            return mScrollView;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * This closes the sort menu after a choice. Once the slide-out ends, the grid is cleared and
     * reloaded from page 0.
     */
    private void closeMenuSortClickLocale() {

        try {
            if (scrollMenuSort != null) {
                try {
                    Animation slide = AnimationUtils.loadAnimation(this, R.anim.photosmall_menu_right_close);
                    slide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setNullRow();
                            DB_PAGE = 0;
                            // The reload waits for the slide-out to finish. If the close animation
                            // cannot be loaded, no reload happens.
                            loadSmallPhoto();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    scrollMenuSort.startAnimation(slide);
                } catch (Exception e) {
                }
                scrollMenuSort.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuSort);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (layoutNewMenuShadowSort != null) {
                layoutMain.removeView(layoutNewMenuShadowSort);
            }
            // This is cleared so the next opening builds a new backdrop.
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * This releases the grid's drawing caches and each row's gallery image, then empties the
     * shared list. A failure on one row does not stop the others.
     */
    private void setNullRow() {
        try {
            if (gvPhotoSmall != null && gvPhotoSmall.getChildCount() > 0) {
                for (int h = 0; h < gvPhotoSmall.getChildCount(); h++) {
                    try {
                        gvPhotoSmall.getChildAt(h).destroyDrawingCache();
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
        }
        try {
            if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                int i = 0;
                for (RowPhotoSmall item : ActivityPhotoSmallStatic.rowPhotoSmall) {
                    try {
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                    } catch (Throwable e) {
                    }
                    i++;
                }
            }
        } catch (Exception e) {
        }
        try {
            ActivityPhotoSmallStatic.rowPhotoSmall.clear();
        } catch (Throwable e) {
        }
    }

    private void newDialogSort() {
        closeEndMenuSort();
        newDialogSortLayout();
        closeMenu();
        closeMenuColor();
    }


}
