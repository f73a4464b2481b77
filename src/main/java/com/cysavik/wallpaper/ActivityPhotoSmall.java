package com.cysavik.wallpaper;

import static com.cysavik.wallpaper.ActivityPhotoSmallStatic.rowPhotoSmall;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView.ScaleType;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.cysavik.wallpaper.webdav.HttpPropFind;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

// Background tasks that move photos to trash, recompress photos and test compression quality.
/**
 * Rows live in the shared static list ActivityPhotoSmallStatic.rowPhotoSmall, and every pmItemId
 * or position here is an index into that list. When iSelectedCounter is above 0, rename, slideshow
 * and thumbnail update switch to the selected rows.
 *
 * This activity shows the small-photo grid for a web search, a page address or a local folder.
 * Query state lives in static fields, so it outlives any one activity instance.
 *
 * The sort menu and the photo menu share scrollMenuSort and layoutNewMenuShadowSort, so only one
 * of them can be open at a time. Opening either one again while it is visible closes it instead.
 *
 * Activity with a slide-in colour menu on the right; the chosen colour key is kept in the static
 * DB_COLOR field.
 *
 * Static helpers for storage paths, file names, size text and search-result parsing.
 *
 * Activity showing files as a grid of square thumbnails. The static fields describe which source
 * and folder is listed and which rows are loading. The adapter reads them on every getView.
 *
 * This is a grid of small photos. State shared across instances lives in static fields here and in
 * ActivityPhotoSmallStatic.
 *
 * Activity holding the small-photo list; the dialog below reads the shared row list in
 * ActivityPhotoSmallStatic and this activity's selection counter.
 */
public class ActivityPhotoSmall extends Activity {
	public static final boolean isTAG = false;
	public static final boolean isTAGALL = false;
	private static final String TAG = "Wallpapers::PhotoSmall";
	private static ActivityPhotoSmall sInstance;

	public static int SDK_INT = 14, errorCount;
	/**
	 * Shared with the running task, which removes one entry per pass; a null or empty list at task
	 * start makes the task return at once.
	 */
	public static List<Integer> turnRowBig;
	// The big-photo loaders run here one at a time, so only one task drains turnRowBig.
	static final ExecutorService turnRowBigExecutor = Executors.newFixedThreadPool(1);
	/**
	 * These public static fields outlive the Activity instance and are shared by every instance.
	 *
	 * URL queue shared by both download tasks. The front task always takes index 0, and the back
	 * task takes from the middle or end.
	 */
	public static List<String> turnRow;

	static String TITLE_NAME = "";

	public static ArrayList<RowPresetForMenu> rowPresetForMenu;
	public static ArrayList<File> rowFileByDate;
	/**
	 * Each entry is a pair: thumbnail target at [0], source photo at [1].
	 */
	public static ArrayList<File[]> rowLocaleSelectPhotoThumb = new ArrayList<>();

	// работ визуального оповещения в ячейке gridview
	/**
	 * While true, the "nextPage" cell shows a progress bar instead of its "..." text.
	 *
	 * These statics are shared by every task and activity instance. DB_PAGE is the next favourites
	 * page to load.
	 */
	static boolean isLoadAllPhotoSmallAsuncTask = false, isLocaleSDCard = false;
	// Yandex
	/**
	 * Set on OutOfMemoryError in the delete paths and never cleared in this class.
	 */
	public static boolean isLoadAllPhotoSmallThumbAsuncTask = false, isYDisk = false, isUpdatePhotoSmall = false, isMainMenuOnline = false,
			isOutOffMemory = false;
	public static MediaPlayer mPlayer;
	/**
	 * A row whose path equals this URL, or nowLoadUrl2, shows a progress bar.
	 */
	static String nowLoadUrl, nowLoadUrl2;
	/**
	 * When set, both download tasks return at their next check.
	 *
	 * When true, the task stops at its next check and drops the row it has already dequeued.
	 *
	 * Checked between queue items and every 8 KB of download; when true, the download task returns
	 * and deletes the partial file.
	 */
	static boolean isTurnLoadSmallPhotoAsyncTask = false, isTurnLoadSmallPhotoAsyncTask2 = false, exitTurnLoadSmallPhotoAsyncTask = false;
	/**
	 * These statics are shared by every instance of the screen and keep their values after it
	 * closes.
	 */
	public static String SEARCH_OLD_TEXT = "";
	public static boolean ADD_TO_POPULARE;

	//yandex disk Global
	public static String DOMEN_SEARCH = "https://images.yandex.ru/", prefYDiskName = "", prefYDiskPass = "",
			prefYDiskURL = "https://webdav.yandex.ru", DOMEN_TO_LOCALE = "DOMEN_TO_LOCALE",
			DOMEN_TO_LOCALE_BY_DATE = "DOMEN_TO_LOCALE_BY_DATE", DOMEN_TO_YDISK = "yandex_disk";
	public static boolean FAMYLI_FILTER = true, FAMYLI_FILTER_UPDATE = false;
	private static boolean isSearchURL = false;
	/**
	 * Reset to 0 before each menu is built. A value above 0 switches the width to the count-based
	 * formula.
	 *
	 * Length in characters of the longest menu label. It is reset before each menu build and
	 * raised by newItemMenuDialogColor, then used to size the menu width.
	 *
	 * This holds the number of grid columns, 1..15. The dialog's seek bar writes it, and it is
	 * persisted under the same key.
	 */
	private static int I_COUNT_LENGTH_MENU_COLOR = 0, countPresetImage, prefSizeCountImgOfScreen;

	//рабочие переменные для отображения большой фотки
	/**
	 * -1 means no big photo is being downloaded.
	 *
	 * The grid position that gets the selection frame in getView.
	 *
	 * Position passed to setNewBigPhoto when the big view is refreshed after recompression.
	 *
	 * Read by the big-photo task on every pass, so a newly selected position is moved ahead of the
	 * rest of the queue.
	 */
	public static int nowDownloadBigPhotoPosition = -1, I_COUNT_LENGTH_MENU_PRESET, nowPosition;

	public static String oldOpenPathYD = "/";
	// path of the external SD card
	private static String SD_PATH_EXTERNAL;
	private static String strIntentOpenFile;
	private static File fileCacheDir = null, cacheDirLocaleSmallFile = null;
	public static boolean isChengeMode = false;
	public static int gvFirstVisibleChengeMode = 0;

	private static int COUNT_FOLDER;
	public static int DB_PAGE, DB_POSITION_START_FOR_SLIDSHOW = -1;
	/**
	 * Colour key chosen in the menu. Empty is the state the reset entry returns to, and the reset
	 * entry is only listed while this is non-empty.
	 *
	 * An empty string means no color is chosen. Being static, the choice is shared by every
	 * instance of this activity and outlives any single dialog.
	 *
	 * These are static, so every instance and the dialog see the same values. An empty DB_PATH
	 * hides the folder and paste entries.
	 *
	 * Static, so every instance and the dialog see the same value; the dialog compares it with the
	 * system preset names from resources.
	 */
	public static String DB_TITLE = "", DB_PATH = "", DB_NAME = "", DB_DOMEN = "", DB_COLOR = "";
	public static final String NEXT_PAGE = "nextPage";

	public static final int YDiskPreviewSizeSmall = 150, YDiskPreviewSizeBig = 0, TYPE_UP_FOLDER = 1, TYPE_FOLDER = 2, TYPE_MUSIC = 3,
			TYPE_IMAGES = 4;

	static final int LOCALE_SORT_ALF_AZ = 0, LOCALE_SORT_ALF_ZA = 1, LOCALE_SORT_LENGHT_AZ = 2, LOCALE_SORT_LENGHT_ZA = 3,
			LOCALE_SORT_DATE_AZ = 4, LOCALE_SORT_DATE_ZA = 5;

	private static boolean PRESET_LOCALE_FOLDER, PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE;

	private static boolean exitLoadPhotoBigYDiskWhileWiFiAsynk = false;
	private static boolean isNewBigPhoto = false;
	private static boolean isOpenViewPages = false;
	private static Handler hGC;
	private static Runnable rGC;
	private static boolean isGC = false;
	public static boolean isFullHD;
	// полный экран ++++++++++++++++++++++++++++++
	private RelativeLayout.LayoutParams fullScreen_pbigImage, fullScreen_ptxtInfoBigPhoto;

	private static boolean IS_PERMISS_QUERY_SD;
	private static boolean IS_PERMISS_QUERY_SD_RESTART;
	// DisplayMetrics
	public static int DISPLAY_WIDTH, DISPLAY_HEIGHT;

	//нужные данные приложения
	/**
	 * Screen size used for every layout and sample size here; it is read without a null check, so
	 * it must be set before any task runs.
	 */
	DisplayMetrics dm;
	// base thumbnail size in px
	// Thumbnail size in pixels (square).
	int iSize = 160;
	public static int ID_AUTO_NEXT = 100;
	// Menu item height in pixels.
	/**
	 * Base size for the count-based menu width; the formula is worked out where the width is
	 * computed.
	 *
	 * Margin unit for cell images and titles, in px.
	 *
	 * Target size for downsampling in setNewBigPhotoAcync.
	 */
	int iSize50 = 1, iSizeMenu = 100, iSizeTextMenu = 100, iWidthGV = 100, iWidthBigImg = 100, iHeightBigImg = 100, iSpaceGV = 10,
			iWidthRaz = 3, iSizePresetImage;
	//рабочие переменные
	/**
	 * Number of marked items. A value above 0 switches delete and compress to act on the whole
	 * selection.
	 *
	 * Number of rows currently marked as chosen; the dialog uses it both to pick single or group
	 * actions and to show the count in item titles.
	 */
	int iSelectedCounter, iWidthMenu;
	// base text color
	final int COLOR_FON = Color.rgb(246, 246, 246), COLOR_FON_DARK = Color.rgb(20, 20, 20),
			COLOR_FON_TITLE = Color.rgb(36, 173, 221), COLOR_TEXT = Color.rgb(80, 80, 80), COLOR_TEXT2 = Color.rgb(245, 245, 245);
	double countPixelInMm, mmWidth = 0, mmHieght = 0;
	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT, FP = LinearLayout.LayoutParams.FILL_PARENT;
	public static final String FOLDER_ALL = "#all#";

	private SharedPreferences preferences;
	// id кнопки назад в заголовке, -1 если ее нет
	/**
	 * A negative value means there is no title view to anchor the menu and shadow below.
	 *
	 * -1 means there is no title, and the sort menu and its shadow are not anchored below it.
	 */
	int iLayoutTitleID = -1, iBackImageID = -1;
	private LinearLayout layoutMenuTitle;
	// --- variables ------------------------------------------------------------------------------------------------------
	private RelativeLayout layoutRazColor, layoutTitle, layoutRaz, layoutMain;

	private LinearLayout layoutNewMenuShadow, layoutNewMenuShadowSort, layoutNewMenuShadowColor;

	private RelativeLayout layoutYDMain;
	private LinearLayout layoutYDShadow;
	private EditText textPrefYDiskName, textPrefYDiskPass;

	private ImageView imgBack;
	// большая картинка
	public TouchImageView bigImage;
	// UI
	private TextView txtInfoBigPhoto, txtInfoForFullMode, txtTitle;
	private String txtTitleOldText;

	/**
	 * Placeholder only: createUIPhotoSmall assigns the real height before setLayoutTitle reads it.
	 */
	int iTopMenuHiegth = 10;
	private ListView lvMenu;
	private AdapterForMenu adapterForMenu;
	private GridView gvPhotoSmall;
	private ProgressBar barCircle;

	// adapter of the thumbnail grid
	// адаптер для gridview
	public AdapterForPhotoSmall adapterForPhotoSmall;

	private InterstitialAd interstitial;

	/**
	 * Which top bar is built: 0 main (setImageTopMain), 1 selection (setImageTopSelect), 2 search
	 * (setImageTopSearch). setSelectTextTitle reads it so the bar is only rebuilt when the mode
	 * actually changes.
	 */
	private int CODE_MENU_TOP = 0;
	private final int CODE_MENU_TOP_MAIN = 0, CODE_MENU_TOP_SELECT = 1, CODE_MENU_TOP_SEARCH = 2;
	int ilvMenuID = -1;

	/**
	 * Latest quality requested for a test; compared with the finished task's quality to decide
	 * whether to show or rerun.
	 */
	int quality_setNewTestQualitiCompressAcyncTask = -1;
	/**
	 * True while a quality test task is running.
	 */
	boolean is_setNewTestQualitiCompressAcyncTask = false;

	private boolean isTouthMenuListener = true, isTouthMenuMoveLeft = false;
	private int iTouthMenuMoveOldX = 0;

	private ScrollView scrollMenuSort, scrollMenuColor;
	private int lvMenuSortID = -1, lvMenuColorID = -1;

	private boolean isPay = false;
	boolean exit_setImagePostDelay = false;

	LruSoftCache<String, Bitmap> bitmapBMPCache;
	private ViewPager viewPagerPhoto;
	// адаптер для большогог показателя фоток
	private AdapterForMultiPhoto adapterForPhoto;

	View objViewSearch;
	SearchView searchView;
	/**
	 * Kept across loads, so an image address listed by an earlier load is not listed again.
	 * Matching ignores case.
	 */
	ArrayList<String> rowSearchImagesRepeate;
	/**
	 * Same rule as the image list, but for same-site page links.
	 */
	ArrayList<String> rowSearchImagesURLRepeate;
	ArrayList<Thread> threadRow;

	static synchronized ActivityPhotoSmall getInstance() {
		return sInstance;
	}

	/**
	 * Finishes the current instance and drops the static reference under the same class lock as
	 * getInstance(); always returns null.
	 */
	static synchronized ActivityPhotoSmall getInstanceFinish() {
		try {
			if (sInstance != null) {
				sInstance.finish();
				// Cleared only after finish() returns, so a throwing finish() leaves the reference
				// in place.
				sInstance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * устанавливаем масштаб в зависимости от текущего разрешения устройства
	 */
	private void setDM() {
		try {
			dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();
			float density = 1.0f;
			// correct the density when xdpi differs from densityDpi by more than 25%
			int iTmp = (int) (dm.densityDpi * 100 / dm.xdpi) - 100;
			if (iTmp < 0)
				iTmp = 0 - iTmp;
			if (iTmp > 25) {
				// An int over a float gives a float ratio, so xdpi * density below equals
				// densityDpi and sizes are measured with the density bucket instead of the
				// reported xdpi.
				density = dm.densityDpi / dm.xdpi;
			}

			// Pixels over dpi gives inches, and * 100 then * 254 / 1000 turns that into
			// millimetres. For example, 1080 px at 480 dpi gives 225 * 0.254 = 57.15 mm.
			mmWidth = dm.widthPixels * 100 / (dm.xdpi * density) * 254 / 1000;
			mmHieght = dm.heightPixels * 100 / (dm.ydpi * density) * 254 / 1000;

			// Pixels per millimetre, used to size views by physical length; 1080 / 57.15 is about
			// 18.9.
			double pixelInMm = dm.widthPixels / mmWidth;

			// Thumbnails are 12 mm on screens taller than 150 mm, otherwise 10 mm; at 18.9 px/mm,
			// 10 mm is 189 px.
			int iSizeWidth = (mmHieght > 150) ? 12 : 10;

			iSize = (int) (iSizeWidth * pixelInMm);

			iSizePresetImage = iSize;
			// The shorter side is used so the counts are the same in portrait and landscape.
			int iWidthScreen = (dm.widthPixels > dm.heightPixels) ? dm.heightPixels : dm.widthPixels;
			// Number of thumbnails that fit across the shorter side after a margin of a tenth of
			// one. For example, 1080 px and iSize 189 give (1080 - 18) / 189 = 5. An iSize of 0
			// throws here, and the fields after this point keep their earlier values.
			countPresetImage = (iWidthScreen - iSize / 10) / iSize;

			if (countPresetImage > 19)
				iSizePresetImage = (iWidthScreen - iSize / 10) / 19;
			else if (countPresetImage > 17)
				iSizePresetImage = (iWidthScreen - iSize / 10) / 17;
			else if (countPresetImage > 15)
				iSizePresetImage = (iWidthScreen - iSize / 10) / 15;
			else if (countPresetImage > 13)
				iSizePresetImage = (iWidthScreen - iSize / 10) / 13;
			else if (countPresetImage > 11)
				iSizePresetImage = (iWidthScreen - iSize / 10) / 11;
			else if (countPresetImage > 9)
				iSizePresetImage = (iWidthScreen - iSize / 10) / 9;

			// Preset images are 70% of a third of the shorter side, divided first in integers:
			// 1080 / 3 = 360, then 360 * 7 / 10 = 252.
			iSizePresetImage = iWidthScreen / 3;
			iSizePresetImage = iSizePresetImage * 7 / 10;

			// Menu rows are 9 mm on screens taller than 110 mm, otherwise 8 mm.
			int iSizeWidthMenu = (mmHieght > 110) ? 9 : 8;
			iSizeMenu = (int) (iSizeWidthMenu * pixelInMm);
			// Menu text is 3/8 of the row height; a 170 px row gives 85 - 21 = 64.
			iSizeTextMenu = (iSizeMenu / 2) - (iSizeMenu / 8);
		} catch (Exception e) {
			if (isTAG)
				e.printStackTrace();
		}
	}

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

                // an intent without data (SEND, SEND_MULTIPLE) has nothing to open and goes on below
                ParcelFileDescriptor parcelFileDescriptor;
                try {
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                } catch (Throwable t) {
                    parcelFileDescriptor = null;
                    t.printStackTrace();
                }
                if (parcelFileDescriptor != null) parcelFileDescriptor.getFileDescriptor();

                try {

                    uri = intent.getData();

                    if (uri != null && uri.toString().length() > 0) {
                        nowPosition = 0;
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
                            nowPosition = 0;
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
                            nowPosition = 0;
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
            // back from the camera, which tore the screen down: the folder is built again
            if (layoutMain == null) {
                DB_PAGE = 0;
                setLayout();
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


    private void testPermissionSD() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive answer marks the query as asked and requests write access. The
                // negative answer marks it asked and moves on to testPermission.
                IS_PERMISS_QUERY_SD = true;
                IS_PERMISS_QUERY_SD_RESTART = true;

                testPermissionSDOK();
            }
        };
        DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    IS_PERMISS_QUERY_SD = true;
                    dialog.dismiss();
                    testPermission();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlgPermisTitle))
                .setMessage(getString(R.string.dlgPermisSD))
                .setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener2)
                .show();
    }

    private void testPermissionSDOK() {
        String[] PERMISSIONS_STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        try {
            // Request code 1 is the value the permission result callback receives.
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE,
                    1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openSDCard() {
        try {
            // сбрасываем параметры поиска
            resetStaticParametrs();

            // настраиваем список лэйаутов
            setLayout();
        } catch (Throwable ignored) {
        }
    }

    /**
     * These fields are static, so this resets them for every instance. The result is exactly the
     * root local state that setLayout checks when deciding whether to hide imgBack.
     */
    private void resetStaticParametrs() {
        try {
            DB_PAGE = 0;
            PRESET_LOCALE_FOLDER = false;
            PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;
            isYDisk = false;
            DB_NAME = getString(
                    R.string.presetSystemLocale);
            DB_PATH = "";
            DB_DOMEN = "";
            DB_TITLE = getString(
                    R.string.presetSystemLocale);

            isLocaleSDCard = false;
            txtTitleOldText = null;
        } catch (Throwable ignored) {
        }
    }

    private void setBackgroundColor() {
        try {
            if (layoutMain == null) return;
            List<String> list = new ArrayList<>();
            // Builds three random six-digit hex strings, one per gradient stop. For example
            // "3A09C1" becomes "#FF3A09C1", a fully opaque colour.
            for (int i = 0; i < 3; i++) {
                list.add("");

                for (int ii = 0; ii < 6; ii++) {
                    // Stops each string at six digits so that parseColor gets the #AARRGGBB form.
                    if (list.get(i).length() >= 6) break;

                    try {
                        // nextInt(15) returns 0..14, so digits 0-9 are appended as decimals and
                        // 10-14 as A-E.
                        int in = new Random().nextInt(15);
                        if (in <= 9) {
                            list.set(i, list.get(i) + (in));
                        } else if (in == 10) {
                            list.set(i, list.get(i) + "A");
                        } else if (in == 11) {
                            list.set(i, list.get(i) + "B");
                        } else if (in == 12) {
                            list.set(i, list.get(i) + "C");
                        } else if (in == 13) {
                            list.set(i, list.get(i) + "D");
                        } else if (in == 14) {
                            list.set(i, list.get(i) + "E");
                        } else if (in == 15) {
                            list.set(i, list.get(i) + "F");
                        } else {
                            list.set(i, list.get(i) + "F");
                        }
                    } catch (Throwable ignored) {
                        // If anything fails, that stop falls back to white so the three colours
                        // can still be parsed.
                        list.set(i, "FFFFFF");
                        break;
                    }
                }
            }

            final GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{
                            Color.parseColor("#FF" + (list.get(0))),
                            Color.parseColor("#FF" + (list.get(1))),
                            Color.parseColor("#FF" + (list.get(2)))
                    });

            layoutMain.setBackground(gradient);
        } catch (Throwable ignored) {
        }
    }

    private void setLayout() {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

        exitTurnLoadSmallPhotoAsyncTask = false;
        isSearchURL = false;
        COUNT_FOLDER = 0;

        try {
            // The Yandex Disk flag is kept only while DB_DOMEN still names that domain, compared
            // without regard to case.
            if (isYDisk && !DB_DOMEN.equalsIgnoreCase(DOMEN_TO_YDISK))
                isYDisk = false;
        }
        catch (Throwable ignored) {}

        try {
            if (layoutMain != null)
                layoutMain.removeAllViews();
            layoutMain = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeEndMenu();
        closeEndMenuColor();
        closeEndMenuSort();
        updateSelect();

        layoutMain = new RelativeLayout(this);
        layoutMain.setId(getNextID());
        layoutMain.setBackgroundColor(COLOR_FON);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutMain.setLayoutParams(params);

        // закрываем основной лэйаут
        try {
            layoutMain.removeAllViews();
        } catch (Exception | OutOfMemoryError ignored) {
        }

        // создаем интерфейс
        try {
            createUIPhotoSmall();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // Running out of memory while building the UI closes the activity instead of showing a
            // half-built screen.
            this.finish();
        }

        try {
            if (imgBack != null && !isYDisk) {
                // The back button is hidden only at the root: the local preset name with an empty
                // path and an empty domain. If imgBack is null here, the failing call is swallowed
                // by the catch.
                if (DB_NAME.equals(getString(
                        R.string.presetSystemLocale)) && DB_PATH.length() == 0 && DB_DOMEN.length() == 0)
                    imgBack.setVisibility(View.GONE);
                else
                    imgBack.setVisibility(View.VISIBLE);
            } else
                imgBack.setVisibility(View.VISIBLE);
        } catch (Throwable ignored) {
        }

        // меню-подсказка (создаем) боковое меню
        try {
            final RelativeLayout item = new RelativeLayout(this);
            item.setId(getNextID());
            // This is the edge strip that opens the side menu; it is 1/50 of the screen width, so
            // 1080 px gives 21 px. If dm is unset, the catch skips the strip entirely.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    dm.widthPixels / 50, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.setLayoutParams(lp);
            item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // при нажатии вызываем нужный компонент
                        if (event.getAction() == MotionEvent.ACTION_DOWN
                                && isTouthMenuListener) {
                            isTouthMenuListener = false; // ставим блокировщик

                            createLVMenu();
                            return true;
                        }
                        // при отпускании
                        else if (event.getAction() == MotionEvent.ACTION_UP) {
                            isTouthMenuListener = true;
                            // On release, a last move to the left closes the menu; otherwise the
                            // menu snaps fully open at margin 0.
                            if (isTouthMenuMoveLeft)
                                closeMenuClick(-1);
                            else {
                                RelativeLayout.LayoutParams layoutParams
                                        = (RelativeLayout.LayoutParams) lvMenu.getLayoutParams();
                                layoutParams.setMargins(0, 0, 0, 0);
                                layoutMain.updateViewLayout(lvMenu, layoutParams);
                            }
                        }
                        // при движении
                        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // Without a measured width the margin cannot be computed, so the move
                            // is ignored.
                            if (lvMenu == null || lvMenu.getWidth() <= 0) return false;

                            // If X has not changed since the last event, the previous direction is
                            // kept.
                            if (event.getRawX() > iTouthMenuMoveOldX)
                                isTouthMenuMoveLeft = false;
                            else if(event.getRawX() != iTouthMenuMoveOldX)
                                isTouthMenuMoveLeft = true;

                            iTouthMenuMoveOldX = (int)event.getRawX();

                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) lvMenu.getLayoutParams();
                            // The menu slides with the finger. With a 600 px menu and the finger
                            // at 200, the left margin is -400 and 200 px are visible. Past the
                            // menu width it stays pinned fully open.
                            if (event.getRawX() <= lvMenu.getWidth())
                                layoutParams.setMargins((int)(event.getRawX() - lvMenu.getWidth()), 0, 0, 0);
                            else
                                layoutParams.setMargins(0, 0, 0, 0);
                            layoutMain.updateViewLayout(lvMenu, layoutParams);

                            return true;
                        }
                    }
                    catch (Throwable ignored) {}
                    return false;
                }
            });
            layoutMain.addView(item);
        } catch (Throwable ignored) {}

        // Set only after all children are added, so the new layout replaces the old one in a
        // single step.
        setContentView(layoutMain);
    }
    private void createUIPhotoSmall()
    {
        float fDPIFix;

        // correct the physical size when the reported xdpi differs strongly from densityDpi
        int iDifferent = (int)(dm.densityDpi*100/dm.xdpi) - 100;
        if(iDifferent<0) iDifferent=0-iDifferent;
        // When densityDpi and xdpi differ by more than 25%, xdpi is rescaled so the effective dpi
        // equals densityDpi. For example, densityDpi 480 and xdpi 320 give 150 - 100 = 50, so
        // fDPIFix = 1.5 and 320 * 1.5 = 480.
        if(iDifferent>25) fDPIFix = dm.densityDpi/dm.xdpi;
        else fDPIFix = 1.0f;
        // Converts pixels to millimetres as inches * 25.4. For example, 1080 px at an effective
        // 480 dpi gives 2.25 in, which is 57.15 mm.
        mmWidth = (dm.widthPixels*100/(dm.xdpi*fDPIFix)*254.0f / 1000.0f);
        mmHieght = (dm.heightPixels*100/(dm.ydpi*fDPIFix)*254.0f / 1000.0f);

        countPixelInMm = dm.widthPixels / mmWidth;
        int int_countMMx = 15;
        // Cells are taken as 15 mm wide, or 20 mm on screens wider than 100 mm. A 57.15 mm screen
        // fits 3 columns.
        if(mmWidth > 100) int_countMMx = 20;
        int countOfScreen = (int) (mmWidth/int_countMMx);
        prefSizeCountImgOfScreen = preferences.getInt ("prefSizeCountImgOfScreen", 4);
        // The stored column count wins. The default is 4, or 6 on screens wider than 100 mm, and
        // applies only when the key is absent.
        if(mmWidth > 100)  prefSizeCountImgOfScreen = preferences.getInt ("prefSizeCountImgOfScreen", 6);

        // A stored value of zero or below means the column count is derived from the physical
        // width.
        if(prefSizeCountImgOfScreen <= 0) prefSizeCountImgOfScreen = countOfScreen;


        // The title height comes from the shorter screen side: 1/9 of it, or 1/12 above 110 mm.
        // For example, 1080 px gives 120 px.
        int iTopHeitr = dm.widthPixels;
        if(dm.heightPixels < dm.widthPixels) iTopHeitr=dm.heightPixels;
        iTopMenuHiegth = iTopHeitr/9;
        if(mmWidth > 110) iTopMenuHiegth = iTopHeitr/12;


        iSize = getISize();

        // Integer division, so iSize below 100 gives 0, and with it zero padding on
        // txtInfoBigPhoto.
        iSize50 = iSize/100;
        iWidthMenu = (dm.widthPixels /2);


        // Menu rows are 9 mm tall, or 8 mm on screens 110 mm tall or less. At about 18.9 px/mm, 8
        // mm is 151 px, giving text of 75 - 18 = 57 px.
        if(mmHieght > 110) iSizeMenu = (int)((countPixelInMm)*9);
        else iSizeMenu = (int)((countPixelInMm)*8);
        iSizeTextMenu = (iSizeMenu/2) - (iSizeMenu/8);
        if(I_COUNT_LENGTH_MENU_PRESET>0){

            // The menu width is (preset length + 5) character widths, each 2/3 of the text size.
            // For example, 10 characters at 57 px give 15 * 38 = 570 px.
            iWidthMenu = (I_COUNT_LENGTH_MENU_PRESET+5)*(iSizeTextMenu*2/3);
        }

        // Must run after iTopMenuHiegth is set and before the grid rules below, which anchor to
        // layoutTitle's ID and iLayoutTitleID.
        setLayoutTitle();


        // Outside change mode the shared row list is dropped and rebuilt. In change mode it is
        // kept, so the grid shows the same rows again.
        if(ActivityPhotoSmallStatic.rowPhotoSmall!=null && isChengeMode == false){
            if(ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
                ActivityPhotoSmallStatic.rowPhotoSmall.clear();
            }
            ActivityPhotoSmallStatic.rowPhotoSmall = null;
            adapterForPhotoSmall = null;
        }

        if(ActivityPhotoSmallStatic.rowPhotoSmall==null){
            ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<RowPhotoSmall>();


            // A new list never starts empty: it always holds one row tagged "nextPage".
            ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "","", null,null,null));
        }
        // the selection is counted again on the new list
        updateSelect();

        adapterForPhotoSmall = new AdapterForPhotoSmall(this,ActivityPhotoSmallStatic.rowPhotoSmall);
        try{
        if(gvPhotoSmall != null) {
            try {
                if (gvPhotoSmall.getChildCount() > 0) {


                    for(int  i = 0; i < gvPhotoSmall.getChildCount();i++){
                        // Each child is emptied in its own try, so a child that is not a
                        // LinearLayout does not stop the rest from being cleared.
                        try {
                            View vv = gvPhotoSmall.getChildAt(i);
                            vv.destroyDrawingCache();
                            LinearLayout ll = (LinearLayout)gvPhotoSmall.getChildAt(i);
                            ll.removeAllViews();
                        }catch (Throwable th){}
                    }
                }
            } catch (Throwable e) {

            }
        }
        gvPhotoSmall = null;
        }catch (Throwable th){

        }
        gvPhotoSmall = new GridView(this);
        gvPhotoSmall.setId(getNextID());
        gvPhotoSmall.setVerticalSpacing(iSpaceGV);
        gvPhotoSmall.setHorizontalSpacing(iSpaceGV);
        gvPhotoSmall.setFastScrollEnabled(true);
        // The strong reference in adapterForPhotoSmall keeps the adapter reachable, so get()
        // returns it here.
        gvPhotoSmall.setAdapter(new WeakReference<ListAdapter>(adapterForPhotoSmall).get());
        gvPhotoSmall.setGravity(Gravity.CENTER);
        gvPhotoSmall.setNumColumns(prefSizeCountImgOfScreen);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iWidthGV, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, layoutTitle.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layoutParams.setMargins(0, 0, 0, 0);
        gvPhotoSmall.setLayoutParams(layoutParams);
        gvPhotoSmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try{
                    gvPhotoSmallOnItemClick(position);
                }catch(Throwable th){}
            }
        });
        gvPhotoSmall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                gvPhotoSmallOnItemLongClick(position);
                return true;
            }
        });
        gvPhotoSmall.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try{
                    gvPhotoSmallOnScroolStateChenge();
                }catch(Exception ex){}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try{
                    gvPhotoSmallOnScrool(firstVisibleItem,visibleItemCount);
                }catch(Exception ex){}
            }
        });
        // Restores the scroll position only when rebuilding in change mode. Position 0 needs no
        // call.
        if(isChengeMode && gvFirstVisibleChengeMode > 0)
            gvPhotoSmall.setSelection(gvFirstVisibleChengeMode);

        try{
            iWidthBigImg = iWidthGV;
            iHeightBigImg = (dm.heightPixels/3);
            txtInfoBigPhoto = new TextView(this);
            txtInfoBigPhoto.setId(getNextID());
            txtInfoBigPhoto.setSingleLine();
            txtInfoBigPhoto.setHorizontallyScrolling(true);
            txtInfoBigPhoto.setHorizontalFadingEdgeEnabled(true);
            txtInfoBigPhoto.setEllipsize(TextUtils.TruncateAt.MARQUEE);


            // -1 repeats the marquee indefinitely. The marquee only scrolls while the view has
            // focus, hence the focus calls below.
            txtInfoBigPhoto.setMarqueeRepeatLimit(-1);
            txtInfoBigPhoto.setFocusable(true);
            txtInfoBigPhoto.setFocusableInTouchMode(true);
            txtInfoBigPhoto.requestFocus();
            // 28% of the title height, for example 120 px gives 33 px.
            txtInfoBigPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX,iTopMenuHiegth*28/100);
            txtInfoBigPhoto.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf"));
            txtInfoBigPhoto.setTextColor(COLOR_TEXT);
            txtInfoBigPhoto.setPadding(iSize50,iSize50,iSize50,iSize50);
            txtInfoBigPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{setProperties(nowPosition);}catch (Throwable th){}
                }
            });

           bigImage = new TouchImageView(this);
            bigImage.setId(getNextID());
            bigImage.setMaxZoom(1.0f);
            if(dm.widthPixels <= dm.heightPixels){
                // portrait: big image on top, info text below it, grid below the text
                RelativeLayout.LayoutParams lpBigImage = new RelativeLayout.LayoutParams(iWidthGV, iHeightBigImg);

                lpBigImage.addRule(RelativeLayout.BELOW, layoutTitle.getId());
                lpBigImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if(iSpaceGV>0)lpBigImage.setMargins(0, iSpaceGV, 0, iSpaceGV);
                else lpBigImage.setMargins(0, iWidthGV/30, 0, iWidthGV/30);
                bigImage.setLayoutParams(lpBigImage);

                txtInfoBigPhoto.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lpInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpInfo.addRule(RelativeLayout.BELOW, bigImage.getId());
                lpInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txtInfoBigPhoto.setLayoutParams(lpInfo);
                // This replaces the earlier BELOW-title rule, because a rule verb holds one
                // anchor. In portrait the grid therefore sits under the info text.
                layoutParams.addRule(RelativeLayout.BELOW, txtInfoBigPhoto.getId());
                gvPhotoSmall.setLayoutParams(layoutParams);

            }
            else{
                // landscape: grid on the left, draggable divider, big image on the right

                iWidthBigImg = dm.widthPixels - iWidthGV - iSpaceGV*2;
                iHeightBigImg = dm.heightPixels - iTopMenuHiegth;
                // The divider is 1/25 of the shorter side, with a minimum of 10 px. For example,
                // 1080 px gives 43 px.
                iWidthRaz = dm.widthPixels /25;
                if(dm.heightPixels < dm.widthPixels) iWidthRaz = dm.heightPixels /25;
                if(iWidthRaz<10) iWidthRaz= 10;


                layoutRaz = new RelativeLayout(this);
                layoutRaz.setId(getNextID());
                RelativeLayout.LayoutParams layoutRL = new RelativeLayout.LayoutParams(iWidthRaz,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutRL.addRule(RelativeLayout.RIGHT_OF, gvPhotoSmall.getId());
                layoutRL.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                layoutRL.setMargins(iWidthRaz/10, iSpaceGV*2, iWidthRaz/4, iSpaceGV*2);
                layoutRaz.setLayoutParams(layoutRL);
                layoutRaz.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        try {
                            int x = (int) event.getRawX();
                            if(event.getAction()==MotionEvent.ACTION_UP){
                                layoutRazColor.setBackgroundColor(Color.rgb(50, 50, 50));
                                // Releasing in the rightmost fifth snaps the divider to the right
                                // edge minus 2/3 of its width. On a 1920 px screen with a 43 px
                                // divider, x >= 1536 snaps to 1920 - 28 = 1892.
                                if(dm.widthPixels - (dm.widthPixels/5) <= x)
                                    setNewRazWidth(dm.widthPixels - ((iWidthRaz / 3 * 2)));
                            }else if(event.getAction()==MotionEvent.ACTION_DOWN){
                                layoutRazColor.setBackgroundColor(Color.BLUE);
                                setNewRazWidth(x);
                            }
                            else if(event.getAction()==MotionEvent.ACTION_MOVE) setNewRazWidth(x);

                        }catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) { }
                        // Returning true keeps this view receiving the MOVE and UP events of the
                        // drag.
                        return true;

                    }
                });
                layoutRazColor = new RelativeLayout(this);
                layoutRazColor.setBackgroundColor(Color.rgb(50, 50, 50));
                RelativeLayout.LayoutParams lpRazColor = new RelativeLayout.LayoutParams(iWidthRaz/2, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpRazColor.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutRazColor.setMinimumWidth(iWidthRaz/3);
                layoutRazColor.setLayoutParams(lpRazColor);
                try{layoutRaz.addView(layoutRazColor);}catch(Exception ex){}


                try{layoutMain.addView(layoutRaz);}catch(Exception ex){}


                txtInfoBigPhoto.setBackgroundColor(Color.argb(150, 220, 220, 220));
                txtInfoBigPhoto.setGravity(Gravity.CENTER);
                // The right pane takes the screen width minus the grid, its spacing, the divider
                // and the divider's right margin. The big image below uses the same width.
                RelativeLayout.LayoutParams lpInfo = new RelativeLayout.LayoutParams(dm.widthPixels - iWidthGV - iSpaceGV*2 - iWidthRaz - iWidthRaz/4,RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpInfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpInfo.addRule(RelativeLayout.RIGHT_OF, layoutRaz.getId());

                txtInfoBigPhoto.setLayoutParams(lpInfo);

                RelativeLayout.LayoutParams lpBigImage = new RelativeLayout.LayoutParams(dm.widthPixels - iWidthGV - iSpaceGV*2 - iWidthRaz - iWidthRaz/4, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpBigImage.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                lpBigImage.addRule(RelativeLayout.RIGHT_OF, layoutRaz.getId());
                lpBigImage.addRule(RelativeLayout.CENTER_VERTICAL);
                lpBigImage.setMargins(0, iSpaceGV, 0, iSpaceGV);
                bigImage.setLayoutParams(lpBigImage);

                RelativeLayout.LayoutParams lpGrid = new RelativeLayout.LayoutParams(iWidthGV, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpGrid.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                lpGrid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                gvPhotoSmall.setLayoutParams(lpGrid);


            }


            bigImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        openPhotoBig(nowPosition);
                    }catch(Throwable th){}
                }
            });
            bigImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDialogSmallPhoto(nowPosition);
                    return false;

                }
            });
            // The final zoom limit is 3x.
            bigImage.setMaxZoom(3.0f);
            try{layoutMain.addView(bigImage);}catch(Exception ex){}

            try{layoutMain.addView(txtInfoBigPhoto);}catch(Exception ex){}

        }catch(Throwable th){}
        try{layoutMain.addView(gvPhotoSmall);}catch(Exception ex){}

        // A tap on the background closes all three menus.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    closeMenu();
                    closeMenuColor();
                    closeMenuSort();
                }catch(Throwable th){}
            }
        });


        // A fresh build shows the first photo and loads the grid. Change mode redraws the photo at
        // the kept nowPosition.
        if(isChengeMode == false){
            nowPosition = 0;
            isNewBigPhoto = false;
            loadSmallPhoto();

        }
        else{

            setNewBigPhoto(nowPosition);
        }

        // Reopens the full-size pager if it was open before the rebuild and no pager exists yet.
        if(isOpenViewPages && viewPagerPhoto == null) openPhotoBig(nowPosition);
    }

    private void setLayoutTitle(){
        try {
            try {
                // Removes any previous title bar, so repeated builds do not stack title bars in
                // layoutMain.
                if (layoutTitle != null) {
                    layoutMain.removeView(layoutTitle);
                    layoutTitle.removeAllViews();
                    layoutTitle = null;
                }
            } catch (Exception e2) {
            }
            layoutMenuTitle = new LinearLayout(this);
            layoutMenuTitle.setId(getNextID());
            layoutMenuTitle.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams lpADMenuTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iTopMenuHiegth);
            lpADMenuTitle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpADMenuTitle.addRule(RelativeLayout.CENTER_VERTICAL);

            layoutMenuTitle.setLayoutParams(lpADMenuTitle);


            setImageTopMain();

            layoutTitle = new RelativeLayout(this);
            // The ID is kept in a field because the landscape divider, grid and image rules anchor
            // to it.
            iLayoutTitleID = getNextID();
            layoutTitle.setId(iLayoutTitleID);
            layoutTitle.setMinimumHeight(iTopMenuHiegth);

            layoutTitle.setBackgroundColor(COLOR_FON_TITLE);


            RelativeLayout.LayoutParams lpO = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    iTopMenuHiegth );
            // -1 is RelativeLayout.TRUE for verbs that take no anchor.
            lpO.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutTitle.setLayoutParams(lpO);


            layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With items selected, a title tap opens the dialog menu; otherwise it opens
                    // the list menu.
                    if(iSelectedCounter > 0)openDialogMenu();
                    else{
                        createLVMenu();

                    }
                }
            });

            imgBack = new ImageView(this);
            iBackImageID = getNextID();
            imgBack.setId(iBackImageID);
            imgBack.setImageResource(R.drawable.zoom_left);

            RelativeLayout.LayoutParams lpImageBack = new RelativeLayout.LayoutParams(iTopMenuHiegth/2, iTopMenuHiegth/2);
            lpImageBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lpImageBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lpImageBack.setMargins(0, 0, 0, 0);

            imgBack.setPadding(iTopMenuHiegth/12, iTopMenuHiegth/12, 0, iTopMenuHiegth/12);
            imgBack.setLayoutParams(lpImageBack);


            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The back arrow routes through onKeyUp with a null event, so that handler
                    // must tolerate a null KeyEvent.
                    try{onKeyUp(KeyEvent.KEYCODE_BACK, null);}catch(Throwable th){}
                }
            });

            txtTitle = new TextView(this);
            txtTitle.setId(getNextID());
            txtTitle.setSingleLine(true);
            txtTitle.setText(DB_NAME);
            // A non-empty DB_TITLE replaces DB_NAME as the shown title.
            if(DB_TITLE != null && DB_TITLE.length()>0)  txtTitle.setText(DB_TITLE);
            txtTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The text is 3/8 of the title height, for example 120 px gives 60 - 15 = 45 px.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (iTopMenuHiegth /2) - (iTopMenuHiegth /8));
            txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf"));
            txtTitle.setTextColor(COLOR_TEXT2);

            RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);


            lpTitle.setMargins(iTopMenuHiegth /7, 0, 0, 0);
            lpTitle.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lpTitle.addRule(RelativeLayout.RIGHT_OF, imgBack.getId());
            // LEFT_OF needs layoutMenuTitle's ID, so that view must exist before this rule is
            // added.
            lpTitle.addRule(RelativeLayout.LEFT_OF, layoutMenuTitle.getId());
            txtTitle.setLayoutParams(lpTitle);

            try {
                // Cleared first so a child can never be added twice.
                layoutTitle.removeAllViews();
            } catch (Exception e) {
            }

            try {
                layoutTitle.addView(layoutMenuTitle);
            } catch (Exception e1) {
            }
            try {
                layoutTitle.addView(imgBack);
            } catch (Exception e1) {
            }

            try {
                layoutTitle.addView(txtTitle);
            } catch (Exception e1) {
            }

            try {
                layoutMain.addView(layoutTitle);
            } catch (Exception e1) {
            }
        }catch (Throwable th){}
    }

    private void setImageTopMain(){
    	try {
    		// Each call creates fresh ImageViews, so the container must be emptied first or the
    		// buttons would pile up.
    		CODE_MENU_TOP=0;
    		//отступы кнопок от размера экрана
        	int iScreen=dm.widthPixels;
        	if(dm.heightPixels<dm.widthPixels)iScreen=dm.heightPixels;
        	// Margins scale with the shorter screen side. Example: on 1080 px, iHor=1 and iVert=2.
        	// On 600 px both are clamped up to 1.
        	int iHor=iScreen/700;
        	int iVert=iScreen/400;
        	if (iHor<1)iHor=1;
        	if (iVert<1)iVert=1;
        	

    		ImageView imageButtMore = new ImageView(this);
            imageButtMore.setImageResource(R.drawable.butt_more);   
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            // iHor/7 is 0 while iHor is below 7, so the More button usually gets no left margin.
            lp.setMargins(iHor/7, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtMore.setLayoutParams(lp);
            imageButtMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openDialogMenu();
                }
            });
            
    		ImageView imageButtSearch = new ImageView(this);
    		imageButtSearch.setImageResource(R.drawable.butt_search);   
            LinearLayout.LayoutParams lpSearch = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpSearch.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtSearch.setLayoutParams(lpSearch);

            imageButtSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	try {
                    	ADD_TO_POPULARE=true;
						isChengeMode=false;
						createNewQuery();
					} catch (Throwable e) {
					}
                }
            });
            
            
            ImageView imageButtColor = new ImageView(this);
            imageButtColor.setImageResource(R.drawable.butt_color);   
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp2.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtColor.setLayoutParams(lp2);
            imageButtColor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	newDialogColor();
                }
            });

       		    
       		    
            ImageView imageButtFav = new ImageView(this);
            imageButtFav.setImageResource(R.drawable.butt_favorite_on);   
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp3.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtFav.setLayoutParams(lp3);
            imageButtFav.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openFavorite();
                	
                }
            });
                
            ImageView imageButtPhoto = new ImageView(this);
            imageButtPhoto.setImageResource(R.drawable.butt_photo);   
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp1.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtPhoto.setLayoutParams(lp1);
            imageButtPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openPhotoCamera();
                }
            });
            
            ImageView imageButtSort = new ImageView(this);
            try {
	            try {
					if (preferences!=null){
						// The default is 1, so the z-a icon shows when the preference is missing.
						// The a-z icon shows only for a stored 0, null preferences or a failed
						// read.
						if (preferences.getInt("prefPopulareSorting", 1)==0){
							imageButtSort.setImageResource(R.drawable.butt_sort_az); 
						}else{
							imageButtSort.setImageResource(R.drawable.butt_sort_za); 
						}
					}else{
						imageButtSort.setImageResource(R.drawable.butt_sort_az); 
					}
				} catch (Exception e) {
					imageButtSort.setImageResource(R.drawable.butt_sort_az); 
				}
            }
			catch (Error e) {
			}
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp5.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtSort.setLayoutParams(lp5);
            imageButtSort.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	newDialogSort();
                }
            });

            ImageView imageButtSortIzb = new ImageView(this);
            imageButtSortIzb.setImageResource(R.drawable.butt_sort_az);   
            LinearLayout.LayoutParams lpSortIzb = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpSortIzb.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtSortIzb.setLayoutParams(lpSortIzb);
            imageButtSortIzb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	newDialogSortLocale();
                }
            });            
            
            ImageView imageButtDelete = new ImageView(this);
            imageButtDelete.setImageResource(R.drawable.butt_delete);   
            LinearLayout.LayoutParams lpDel = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpDel.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtDelete.setLayoutParams(lpDel);
            imageButtDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
        				setDelete(nowPosition);
					} catch (Throwable e) {
					}
                }
            });
            
            ImageView imageButtShare = new ImageView(this);
            imageButtShare.setImageResource(R.drawable.butt_share);   
            LinearLayout.LayoutParams lpShare = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpShare.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtShare.setLayoutParams(lpShare);
            imageButtShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
    					setShare(nowPosition);
    				} catch (Throwable e) {
    				}
                }
            });
             
            
            
            try {				//очищаем заголовок перед вставкой
            	layoutMenuTitle.removeAllViews();
    			} catch (Exception e) {
    			}
    		
            // Buttons appear in the order they are added. With view pages open, the per-list
            // button and the favorite button are left out.
            if(!isOpenViewPages)
            {
	            if(DB_NAME.equals(getString(R.string.presetSystemFavorite)))
	        	{
		            //вставка кнопок в контейнер
		        	try {
		        		layoutMenuTitle.addView(imageButtSortIzb);
		    		} catch (Exception e) {
		    		}
	        	}else if(DB_NAME.equals(getString(R.string.presetSystemLocale))|isYDisk){
		        	try {
		        		layoutMenuTitle.addView(imageButtSortIzb);
		    		} catch (Exception e) {
		    		}
	        	}else if(DB_NAME.equals(getString(R.string.presetSystemPopulare))){
	            	try {
			            layoutMenuTitle.addView(imageButtSort);
		    		} catch (Exception e) {
		    		}
	        	}else{
	        		// The color button is offered only for a normal list that is neither YDisk nor
	        		// a URL search.
	        		if(!isYDisk&!isSearchURL) {
		        	try {
			            layoutMenuTitle.addView(imageButtColor);
		    		} catch (Exception e) {
		    		}
	        		}
	        	}
            }
            
            
            if(!isOpenViewPages)
            {
            	try {
            			layoutMenuTitle.addView(imageButtFav);
            		} catch (Exception e) {
				}
            }
            			try {
            				layoutMenuTitle.addView(imageButtPhoto);
            			}catch (Exception e) {
					}
            			
        		        String sLang=getString(R.string.languare);
        		        boolean isRus=sLang.equals("ru");
        		        // The search button is only added when the languare string resource is
        		        // "ru" or "uk".
        		        if (isRus|sLang.equals("uk"))try {
        		        	layoutMenuTitle.addView(imageButtSearch);
        		    		} catch (Exception e) {
        		    		}
            
            
            //для режима впровью и горизонтальной ориентации разворачиваем кнопки меню
            if (nowPosition>=0)
            {	
                // Delete and share need a current photo (nowPosition>=0). A square screen counts
                // as landscape here.
                if (isOpenViewPages | DISPLAY_WIDTH>=DISPLAY_HEIGHT){
                	try {
    		            layoutMenuTitle.addView(imageButtDelete);
    				} catch (Exception e) {
    				}
                	try {
    		            layoutMenuTitle.addView(imageButtShare);
    				} catch (Exception e) {
    				}
                }
                
                
            }
            
            
        	//вставка кнопок в контейнер
    		try {
	        	// More is always added last, so it stays at the end of the bar.
	        	layoutMenuTitle.addView(imageButtMore);
			} catch (Exception e) {
			}
    	} catch (Throwable e) {
		}    	
    }
    
    private void setImageTopSelect(){
    	try {
    		CODE_MENU_TOP=1;
    		//отступы кнопок от размера экрана
        	int iScreen=dm.widthPixels;
        	if(dm.heightPixels<dm.widthPixels)iScreen=dm.heightPixels;
        	// This divisor differs from the one in setImageTopMain (700), so the selection bar
        	// gets wider side margins.
        	int iHor=iScreen/500;
        	int iVert=iScreen/400;
        	if (iHor<1)iHor=1;
        	if (iVert<1)iVert=1;

        	
    		ImageView imageButtMore = new ImageView(this);
            imageButtMore.setImageResource(R.drawable.butt_more);   
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtMore.setLayoutParams(lp);
            imageButtMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openDialogMenu();
                }
            });

            
            ImageView imageButtDelete = new ImageView(this);
            imageButtDelete.setImageResource(R.drawable.butt_delete);   
            LinearLayout.LayoutParams lpDel = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpDel.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtDelete.setLayoutParams(lpDel);
            imageButtDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
        				// Here -1 is passed where the main bar passes nowPosition.
        				setDelete(-1);
					} catch (Throwable e) {
					}
                }
            });
            
            ImageView imageButtShare = new ImageView(this);
            imageButtShare.setImageResource(R.drawable.butt_share);   
            LinearLayout.LayoutParams lpShare = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpShare.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtShare.setLayoutParams(lpShare);
            imageButtShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
    					setShare(-1);
    				} catch (Throwable e) {
    				}
                }
            });
             
            
            
            try {				//очищаем заголовок перед вставкой
            	layoutMenuTitle.removeAllViews();
    			} catch (Exception e) {
    			}
    		
        	//вставка кнопок в контейнер
            try {
	        	layoutMenuTitle.addView(imageButtDelete);
			} catch (Exception e) {
			}
            try {
	        	layoutMenuTitle.addView(imageButtShare);
			} catch (Exception e) {
			}
        	try {
	        	layoutMenuTitle.addView(imageButtMore);
			} catch (Exception e) {
			}
    	} catch (Throwable e) {
		} 
    }
    
	private void setImageTopSearch() {
		try {
			// Leaves the bar empty. Because the code is 2, the next setSelectTextTitle with
			// nothing chosen rebuilds the main bar.
			CODE_MENU_TOP=2;

        	try {				//очищаем заголовок перед вставкой
            	layoutMenuTitle.removeAllViews();
			} catch (Exception e) {
			}	
		} catch (Throwable e) {
		}
    }
    
    

	private void setImageTopNotSearch() {
		
		try {
			// The main bar is rebuilt before the title is shown and the search view is hidden.
			setImageTopMain();
			txtTitle.setVisibility(View.VISIBLE);
			if(objViewSearch!=null)((SearchView)objViewSearch).setVisibility(View.INVISIBLE);
		} catch (Throwable e) {
		}
    }
	    
    
    private void setSelected0() {
		try {
			// Only the counter is reset. The isChoise flags of the rows are left as they are.
			iSelectedCounter=0;
			setSelectTextTitle();
		} catch (Throwable e) {
		}
	}    

	
	private void setSelectTextTitle() {
		try {
			//считаем и выставляем title
			int iCounter=0;
			long fsize=0;
			int iIdx=-1;
	        if(ActivityPhotoSmallStatic.rowPhotoSmall!=null&&ActivityPhotoSmallStatic.rowPhotoSmall.size()>0)
	        	for (int I = 0; I < ActivityPhotoSmallStatic.rowPhotoSmall.size(); I++){
	        		try {
						if(ActivityPhotoSmallStatic.rowPhotoSmall.get(I).isChoise())
						{
							// Only chosen rows whose big-photo file exists are counted, so
							// iCounter can be lower than iSelectedCounter.
							if(ActivityPhotoSmallStatic.rowPhotoSmall.get(I).fileBigPhoto!=null&& ActivityPhotoSmallStatic.rowPhotoSmall.get(I).fileBigPhoto.exists())	
							{	
								iCounter++;
								fsize+=ActivityPhotoSmallStatic.rowPhotoSmall.get(I).fileBigPhoto.length();
								// iIdx ends as the last counted row. It is only used when exactly
								// one row is counted.
								iIdx=I;//для сообщения если выбрана всего одна фотка
							}
						}
						
					} catch (Exception e) {
						// Any failing row stops the count, and the rows after it are not counted.
						break;
					}
	                catch (Error e) {
	                	break;
	            }
	        	}
	    	if(iCounter>0)
	        {
	    		//Установка нового поля action bar
	    		if (CODE_MENU_TOP!=1)setImageTopSelect();
	    		//меняем Title
	    		if(txtTitleOldText==null||txtTitleOldText.length()==0){
	    			if(txtTitle.getText()!=null){
	    				txtTitleOldText=String.valueOf(txtTitle.getText());
	    			}
	    		}
	    		if(iCounter==1&&iIdx>=0){
	    			txtTitle.setText(getFileSize(ActivityPhotoSmallStatic.rowPhotoSmall.get(iIdx).getFileBigPhoto())+" "+ActivityPhotoSmallStatic.rowPhotoSmall.get(iIdx).getFileBigPhoto().getName());
	    		}
	    		else if(iCounter>0){
	    			// Example: 3 of 40 rows chosen gives "3 <dialogSelectIz> 40 (total size)".
	    			txtTitle.setText(iCounter+" "+getString(R.string.dialogSelectIz)+" "+ActivityPhotoSmallStatic.rowPhotoSmall.size()+" ("+ getFileSize(fsize)+")");
	    		}
	    		
	        }else {
	        	//Установка нового поля action bar
	        	if (CODE_MENU_TOP!=0)setImageTopMain();
	        	if(txtTitleOldText!=null&&txtTitleOldText.length()>0){
	        		txtTitle.setText(txtTitleOldText);
	        		// Cleared after restoring, so the next selection saves the title that is
	        		// current at that point.
	        		txtTitleOldText=null;
	    		}
	        }
	        	
		} catch (Throwable e) {
		}
	}


	private void addSelected(int index) {
		try {
			// Only existing image files can be toggled. Anything else falls through to
			// updateSelect.
			if (ActivityPhotoSmallStatic.rowPhotoSmall.get(index).getFileBigPhoto().isFile())
				if (isImage(ActivityPhotoSmallStatic.rowPhotoSmall.get(index).getFileBigPhoto()))
				{
					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(index).isChoise())
					{	ActivityPhotoSmallStatic.rowPhotoSmall.get(index).isChoise=false;	
						iSelectedCounter--;
					}	
					else
					{	
						ActivityPhotoSmallStatic.rowPhotoSmall.get(index).setChoise();
						iSelectedCounter++;
					}
					
					if(adapterForPhotoSmall!=null)adapterForPhotoSmall.notifyDataSetChanged();
					if(adapterForPhoto!=null)adapterForPhoto.notifyDataSetChanged();
					
				}else updateSelect();
			else updateSelect();
			
			//если ничего не выбрано, возвращаем обычный вид заголовка
			setSelectTextTitle();
			
		} catch (Throwable e) {
		}
	}

	
	private void addAllSelected(boolean value) {
		try {
			// This zeroes the counter and refreshes the title before the loop. The loop then
			// recounts, and only when value is true.
			setSelected0();
			
			if(ActivityPhotoSmallStatic.rowPhotoSmall!=null&&ActivityPhotoSmallStatic.rowPhotoSmall.size()>0)
		    	for (int I = 0; I < ActivityPhotoSmallStatic.rowPhotoSmall.size(); I++){
		    		try {
						if (ActivityPhotoSmallStatic.rowPhotoSmall.get(I).getFileBigPhoto().isFile())
		        			if (isImage(ActivityPhotoSmallStatic.rowPhotoSmall.get(I).getFileBigPhoto()))
		        			{	
		        				ActivityPhotoSmallStatic.rowPhotoSmall.get(I).setChoise(value);
		        				if(value)iSelectedCounter++;
		        			}
		        			
					} catch (Throwable e) {
					}
		    	}
			setSelectTextTitle();	
			if(adapterForPhotoSmall!=null){adapterForPhotoSmall.notifyDataSetChanged();}
			if(adapterForPhoto!=null){adapterForPhoto.notifyDataSetChanged();}
		} catch (Throwable e) {
		}
	}

    /**
	 * Открывает фотокамеру
	 */
	private void openPhotoCamera() {
		try {
	       Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(intent);
		   // Reached only if startActivity did not throw.
		   setNullResource();
		} catch (Throwable e) {
		}
	}
	
	private void openFavorite() {
		try {
			// The DB_* values are set after the reset, so they are the ones in place when
			// setLayout runs.
			resetStaticParametrs();
			DB_NAME = getString(R.string.presetSystemFavorite);
			DB_PATH = "";
			DB_DOMEN = "";
			DB_TITLE = getString(R.string.presetSystemFavorite);
			setLayout();	
		} catch (Throwable e) {}
	}
	
	
	
	private void setFullScreen() {
		try {
			// A visible grid means normal mode. Hiding it switches to full screen, and the next
			// call switches back.
			if(gvPhotoSmall.getVisibility()==View.VISIBLE){
				gvPhotoSmall.setVisibility(View.GONE);
				
				//запоминаем старые параметры
				fullScreen_ptxtInfoBigPhoto=(RelativeLayout.LayoutParams)txtInfoBigPhoto.getLayoutParams();
				// Both old params are kept so the previous layout can be put back exactly.
				fullScreen_pbigImage=(RelativeLayout.LayoutParams)bigImage.getLayoutParams();
				
				
				//перебиваем параметры на фулл скрин
				RelativeLayout.LayoutParams pTxtInfo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				pTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				pTxtInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
				txtInfoBigPhoto.setLayoutParams(pTxtInfo);
				try {layoutMain.updateViewLayout(txtInfoBigPhoto, pTxtInfo);} catch (Exception e) {}
				
				
				RelativeLayout.LayoutParams pBigImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				// In full screen the big image fills the space between the title bar and the info
				// text.
				pBigImg.addRule(RelativeLayout.BELOW,layoutTitle.getId());
				pBigImg.addRule(RelativeLayout.ABOVE,txtInfoBigPhoto.getId());
				pBigImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bigImage.setLayoutParams(pBigImg);
				
				try {layoutMain.updateViewLayout(bigImage, pBigImg);} catch (Exception e) {}
				
				if (layoutRaz!=null){
					layoutRaz.setVisibility(View.GONE);
				}
			}else {
				// If either saved param is missing, the whole layout is rebuilt instead of
				// restored.
				boolean bOK=(fullScreen_ptxtInfoBigPhoto!=null)&(fullScreen_pbigImage!=null);
				//старые параметры сохранены?
				if(bOK){
					gvPhotoSmall.setVisibility(View.VISIBLE);
					
					txtInfoBigPhoto.setLayoutParams(fullScreen_ptxtInfoBigPhoto);
					try {layoutMain.updateViewLayout(txtInfoBigPhoto, fullScreen_ptxtInfoBigPhoto);} catch (Exception e) {}
					
					bigImage.setLayoutParams(fullScreen_pbigImage);
					try {layoutMain.updateViewLayout(bigImage, fullScreen_pbigImage);} catch (Exception e) {}
					
					if (layoutRaz!=null){
						layoutRaz.setVisibility(View.VISIBLE);
					}
					
				}else setLayout();	
				
			}
		} catch (Throwable e) {}
	}

	
    private void setNewRazWidth(int iWidth){
    	// Widths up to a tenth of the screen width are ignored, so the grid can't be dragged down
    	// to almost nothing (108 px on a 1080 px screen).
    	try {if(iWidth>dm.widthPixels/10){
    		// With iWidthRaz=3, 3/20 is 0 and 3/2 is 1, so the grid is one pixel narrower than the
    		// drag width. Example: screen 1080, iWidth 400 gives iWidthGV 399 and iWidthBigImg
    		// 1080-399-20=661.
    		iWidthGV=iWidth-iWidthRaz/20 - iWidthRaz/2;
        	iWidthBigImg=dm.widthPixels-iWidthGV-iSpaceGV*2;
        	
        	//запоминаем ширину области с гридом
    		preferences.edit().putInt("prefIWidthGVForHorizontal", iWidthGV).commit();
    		// Runs after iWidthGV is updated, so the size is taken from the new grid width.
    		iSize=getISize();
        	
    		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dm.widthPixels-iWidthGV-iSpaceGV*2, ViewGroup.LayoutParams.MATCH_PARENT);
    		p.addRule(RelativeLayout.BELOW,iLayoutTitleID);
    		
    		p.addRule(RelativeLayout.RIGHT_OF,layoutRaz.getId());
    		p.addRule(RelativeLayout.CENTER_VERTICAL);
    		
    		p.setMargins(0, iSpaceGV, 0, iSpaceGV);
    		if(bigImage!=null)bigImage.setLayoutParams(p);
    		
    		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(iWidthGV, ViewGroup.LayoutParams.MATCH_PARENT);
    		p2.addRule(RelativeLayout.BELOW,iLayoutTitleID);
    		
    		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		p2.setMargins(0, iSpaceGV, 0, iSpaceGV);
    		gvPhotoSmall.setLayoutParams(p2);
    		// The column count is only set when it differs from the preference.
    		if (gvPhotoSmall.getNumColumns()!=prefSizeCountImgOfScreen)gvPhotoSmall.setNumColumns(prefSizeCountImgOfScreen);
    		try {layoutMain.updateViewLayout(gvPhotoSmall, p2);} catch (Exception e) {}
    		
    		try {layoutMain.updateViewLayout(bigImage, p);} catch (Exception e) {}
    		
    		if(bigImage!=null){
        		// The big image is hidden once the grid takes four fifths of the width or more
        		// (864 of 1080).
        		if(iWidth>=(dm.widthPixels-(dm.widthPixels/5))){
        			bigImage.setVisibility(View.GONE);
        		}else {
        			// When the big image returns from GONE it is reloaded at nowPosition, not just
        			// made visible again.
        			if (bigImage.getVisibility()==View.GONE){
        				bigImage.setVisibility(View.VISIBLE);
            			setNewBigPhoto(nowPosition);
        			}
        			bigImage.setVisibility(View.VISIBLE);
        		}
        	}
    	}}catch (Exception e){
    		e.printStackTrace();
    	}
    }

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

    /**
     * Starts loading the grid for the current source: the disk, the favourites, a web page, a
     * local folder (as a file list, as photos, or the list of photo folders) or the image search.
     * A loader that pages continues from DB_PAGE, so this also loads the next page.
     */
    private void loadSmallPhoto() {
        try {
            if (isYDisk) {
                new loadYDiskAsync(this, oldOpenPathYD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            } else if (DB_NAME.equals(getString(R.string.presetSystemFavorite))) {
                new loadFavoritePhotoSmallAsuncTask(this, iSize).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            } else if (DB_DOMEN.equals("loadPhotoFromUrl")) {
                loadPhotoFromUrl(DB_NAME);
            } else if (DB_NAME.equals(getString(R.string.presetSystemLocale))) {
                if (isLocaleSDCard)
                    new loadLocaleSelectFolderAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                else if (DB_PATH.length() > 0)
                    new loadLocaleSelectPhotoAsuncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                else
                    new loadLocaleFolderAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            } else if (errorCount < 100) {
                loadAllPhotoSmallAsuncTask(this);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Shows the row big: a stored photo is decoded into bigImage, one not stored yet is queued for
     * download once (the download shows it when done). The grid marks it.
     */
    void setNewBigPhoto(int position) {
        try {
            // a position past the end (the last row was deleted) shows the last row
            if (position >= ActivityPhotoSmallStatic.rowPhotoSmall.size() && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)
                position = ActivityPhotoSmallStatic.rowPhotoSmall.size() - 1;
            nowPosition = position;
            isNewBigPhoto = true;
            RowPhotoSmall row = ActivityPhotoSmallStatic.rowPhotoSmall.get(position);
            if (row.getFileBigPhoto() != null && row.getFileBigPhoto().isFile() && row.getFileBigPhoto().length() > 0) {
                new setNewBigPhotoAcync(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                updateTextInfo(position);
            } else if (!row.isLoad() && (row.getFileBigPhoto() == null || !row.getFileBigPhoto().isDirectory())) {
                row.setIsLoad(true);
                setNewTurnRowBig(position);
            }
            if (adapterForPhotoSmall != null)
                adapterForPhotoSmall.notifyDataSetChanged();
        } catch (Throwable e) {
        }
    }

    /**
     * The grid's cell size for prefSizeCountImgOfScreen columns. The grid is the screen width, or
     * in landscape the width left of the divider (prefIWidthGVForHorizontal, half by default).
     */
    private int getISize() {
        if (dm.widthPixels > dm.heightPixels)
            iWidthGV = preferences.getInt("prefIWidthGVForHorizontal", dm.widthPixels / 2);
        else
            iWidthGV = dm.widthPixels;
        return (iWidthGV - iSpaceGV * (prefSizeCountImgOfScreen + 1)) / prefSizeCountImgOfScreen;
    }

    private void gvPhotoSmallOnItemClick(int position) {
        RowPhotoSmall row = ActivityPhotoSmallStatic.rowPhotoSmall.get(position);
        if (NEXT_PAGE.equals(row.name)) {
            if (!isLoadAllPhotoSmallAsuncTask)
                loadSmallPhoto();
        } else if ("more".equals(row.name)) {
            // the row's links are followed once: the pages read add a new "more" row
            ActivityPhotoSmallStatic.rowPhotoSmall.remove(position);
            adapterForPhotoSmall.notifyDataSetChanged();
            loadPhotoFromUrl(row.otherSize);
        } else if (isYDisk && "folder".equals(row.href)) {
            oldOpenPathYD = row.path;
            new loadYDiskAsync(this, row.path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else if (row.fileBigPhoto != null && row.fileBigPhoto.isDirectory()) {
            // a folder or "..": a file list stays a file list
            boolean isFileList = isLocaleSDCard;
            resetStaticParametrs();
            isLocaleSDCard = isFileList;
            if (!row.fileBigPhoto.equals(Environment.getExternalStorageDirectory()))
                PRESET_LOCALE_FOLDER = true;
            loadLocalSmallPhoto(row.fileBigPhoto);
        } else if (CODE_MENU_TOP == CODE_MENU_TOP_SELECT) {
            addSelected(position);
        } else {
            setNewBigPhoto(position);
        }
    }

    private void gvPhotoSmallOnItemLongClick(int position) {
        String name = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).name;
        if (!NEXT_PAGE.equals(name) && !"more".equals(name))
            showDialogSmallPhoto(position);
    }

    /**
     * Near the end of the grid the next page loads, when the list ends with a "nextPage" row.
     */
    private void gvPhotoSmallOnScrool(int firstVisibleItem, int visibleItemCount) {
        int size = ActivityPhotoSmallStatic.rowPhotoSmall.size();
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= size - 1 && !isLoadAllPhotoSmallAsuncTask
                && NEXT_PAGE.equals(ActivityPhotoSmallStatic.rowPhotoSmall.get(size - 1).name))
            loadSmallPhoto();
    }

    /**
     * Thumbnails that arrived meanwhile (isUpdatePhotoSmall) are drawn when the scrolling changes.
     */
    private void gvPhotoSmallOnScroolStateChenge() {
        if (isUpdatePhotoSmall && adapterForPhotoSmall != null) {
            isUpdatePhotoSmall = false;
            adapterForPhotoSmall.notifyDataSetChanged();
        }
    }

    /**
     * Opens the full-size pager over the grid at that row; a page tap shows or hides the title.
     */
    private void openPhotoBig(int position) {
        try {
            nowPosition = position;
            isOpenViewPages = true;
            adapterForPhoto = new AdapterForMultiPhoto(this, ActivityPhotoSmallStatic.rowPhotoSmall);
            viewPagerPhoto = new ViewPager(this);
            viewPagerPhoto.setId(getNextID());
            viewPagerPhoto.setBackgroundColor(COLOR_FON_DARK);
            viewPagerPhoto.setAdapter(adapterForPhoto);
            viewPagerPhoto.setCurrentItem(position);
            viewPagerPhoto.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    nowPosition = page;
                    updateTextInfo(page);
                }
            });
            layoutMain.addView(viewPagerPhoto, new RelativeLayout.LayoutParams(FP, FP));

            txtInfoForFullMode = new TextView(this);
            txtInfoForFullMode.setTextColor(COLOR_TEXT2);
            txtInfoForFullMode.setBackgroundColor(Color.argb(150, 0, 0, 0));
            txtInfoForFullMode.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lpInfo = new RelativeLayout.LayoutParams(FP, WC);
            lpInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutMain.addView(txtInfoForFullMode, lpInfo);
            layoutTitle.bringToFront();
            setImageTopMain();
            updateTextInfo(position);
        } catch (Throwable e) {
        }
    }

    /**
     * Closes the pager back to the grid, showing big the page it was on.
     */
    private void closePhotoBig() {
        try {
            isOpenViewPages = false;
            if (viewPagerPhoto != null) {
                nowPosition = viewPagerPhoto.getCurrentItem();
                layoutMain.removeView(viewPagerPhoto);
            }
            viewPagerPhoto = null;
            adapterForPhoto = null;
            layoutMain.removeView(txtInfoForFullMode);
            txtInfoForFullMode = null;
            layoutTitle.setVisibility(View.VISIBLE);
            setImageTopMain();
            setNewBigPhoto(nowPosition);
            gvPhotoSmall.setSelection(nowPosition);
        } catch (Throwable e) {
        }
    }

    private void openCloseLayoutTitle() {
        int visibility = layoutTitle.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        layoutTitle.setVisibility(visibility);
        if (txtInfoForFullMode != null)
            txtInfoForFullMode.setVisibility(visibility);
    }

    private void setNextImage() {
        if (nowPosition + 1 < ActivityPhotoSmallStatic.rowPhotoSmall.size())
            setNewBigPhoto(nowPosition + 1);
    }

    private void setBackImage() {
        if (nowPosition > COUNT_FOLDER)
            setNewBigPhoto(nowPosition - 1);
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
                                if (object1.getName().toLowerCase().equals(object2.getName().toLowerCase()))
                                    return 0;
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
                                    if (object1.getName().toLowerCase().equals(object2.getName().toLowerCase()))
                                        return 0;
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
                                if (object1.length() == object2.length())
                                    return 0;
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
                                    if (object1.getName().toLowerCase().equals(object2.getName().toLowerCase()))
                                        return 0;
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
                                if (object1.length() == object2.length())
                                    return 0;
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
                                    if (object1.getName().toLowerCase().equals(object2.getName().toLowerCase()))
                                        return 0;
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
                                if (object1.lastModified() == object2.lastModified())
                                    return 0;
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
                                    if (object1.getName().toLowerCase().equals(object2.getName().toLowerCase()))
                                        return 0;
                                    if (object1
                                            .getName()
                                            .toLowerCase()
                                            .compareTo(
                                                    object2.getName().toLowerCase()) > 0)
                                        return 1;
                                    else
                                        return -1;
                                }
                                if (object1.lastModified() == object2.lastModified())
                                    return 0;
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
                                if (object1.getName().toLowerCase().equals(object2.getName().toLowerCase()))
                                    return 0;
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
            synchronized (turnRowBig) {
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
                    new turnLoadPhotoBigYDiskAsynk(this, YDiskPreviewSizeBig).executeOnExecutor(turnRowBigExecutor, new Integer[]{0});
                } else {
                    new turnLoadPhotoBigRowAsuncTask(this).executeOnExecutor(turnRowBigExecutor, new Integer[]{0});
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

    public static Uri getUri(Context context, File file) {
        try {
            if (SDK_INT < 24) {
                return Uri.fromFile(file);
            } else {
                return FileProvider.getUriForFile(context,
                        "com.cysavik.fileprovider", file);
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return null;
    }
    /**
     * The save task runs only when the row's big file exists. A bad index or any other exception
     * is swallowed.
     */
    private void setSave(int pmItemId) {
        try {
            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().exists()) {
                new saveAcyncTask(this, pmItemId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
            }
        } catch (Exception ignore) {
        }
    }
    private void newDialogOtherSize(int indexPhoto) {
        new DialogMenuOtherSize(this, indexPhoto).show();
    }
    /**
     * The steps run in order: delete the old big file, create an empty one at the same path, flag
     * the row as loaded with the new href, then start the download into that file. A failed delete
     * or create is only logged, and the download is still started.
     */
    private void setNewImageOtherSize(int pmItemId, String pOtherSize) {
        try {
            // Delete file
            try {
                ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ignore) {
            }
            // Create an empty file in its place
            try {
                ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ignore) {
            }
            ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).setIsLoad(true);
            ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).setHrefBigPhoto(pOtherSize);
            // Update adapterForPhoto
            if (adapterForPhoto != null) {
                adapterForPhoto.notifyDataSetChanged();
            }
            // Query data
            new loadPhotoOtherSizeAsuncTask(this, pOtherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ignore) {
        }
    }

    private void slideShowStart(int position) {
        try {
            try {
                if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow != null)
                    ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.clear();
            } catch (Exception ignore) {
            }
            // clear() runs first, so anything still holding the old list sees it empty. A new list
            // is then built from copies of the rows.
            ActivityPhotoSmallStatic.rowPhotoSmallSlideShow = null;
            ActivityPhotoSmallStatic.rowPhotoSmallSlideShow = new ArrayList<>();
            if (ActivityPhotoSmallStatic.rowPhotoSmall !=null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                // In YDisk mode every row is included, whatever the selection or position. A row
                // whose big file is missing points at "slideshow_" plus its file name in the
                // small-file cache dir. A row with a null fileBigPhoto throws on getName and is
                // skipped.
                if (isYDisk) { // Photo from YDisk
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        try {
                            File lFile;
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.exists()) {
                                lFile = ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto;
                            } else {
                                lFile = new File(getCacheDirLocaleSmallFile(), "slideshow_" + ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.getName());
                            }
                            ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, lFile));
                        } catch (Throwable ignore) {
                        }
                    }
                } else {
                    // Only position -1 with at least one selected row restricts the show to
                    // selected rows. Any other position shows every row.
                    if (position == -1 && iSelectedCounter > 0) { // Slideshow marked foto
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            try {
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
                                    ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    } else // Slideshow all foto
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            try {
                                ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
                            } catch (Throwable ignore) {
                            }
                        }
                }
            }
            // стартуем слайдшоу
            if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow != null && ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size() > 0) {
                Intent intent = new Intent(this, ActivitySlideShow.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The show always starts at index 0 of the new list. The position argument only
                // picks which rows are included.
                intent.putExtra("db_position_start", 0);
                intent.putExtra("db_domen", DB_DOMEN);
                startActivity(intent);
            }
        } catch (Throwable ignore) {
        }
    }
    private void setProperties(int pmItemId) {
        try {
            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().exists()) {
                DialogInterface.OnClickListener lOnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int ii) {
                        dialogInterface.dismiss();
                        startGC();
                    }
                };
                Bitmap oBitmap;
                File file;
                int lWidth,lHeight;
                String lModel = "", lMake = "", lISO = "", lDateTime="", lWB="";
                file = ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto();
                String lRazmerFile = getFileSize(file);
                // The date shown on the line "Text3" comes from the file's last-modified time,
                // formatted in the device locale, not from EXIF. The EXIF date is added separately
                // below.
                Date d = new Date(file.lastModified());

                // get resolution (we don't have "width" and "height")
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // With inJustDecodeBounds only the header is read, so outWidth and outHeight
                    // are filled without allocating pixels. A full decode is tried only if opening
                    // the stream throws.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(file), null,
                            opt);
                    lWidth = opt.outWidth;
                    lHeight = opt.outHeight;
                } catch (Exception ex) {
                    oBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    lWidth = oBitmap.getWidth();
                    lHeight = oBitmap.getHeight();
                }
                // Get metadata (Model, Make, ISO)
                try {
                    // All tags are read in one try block, in order. Once one read fails (for
                    // example, an absent tag yields null before trim), every later field keeps ""
                    // and is left out of the text.
                    ExifInterface exif;
                    try {
                        exif = new ExifInterface(file.getAbsolutePath());
                        lModel = exif.getAttribute(ExifInterface.TAG_MODEL).trim();
                        lMake = exif.getAttribute(ExifInterface.TAG_MAKE).trim();
                        lDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME).trim();
                        lWB = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE).trim();
                        // In EXIF, white balance 0 means auto, so "0" becomes "avto" and any other
                        // non-empty value becomes "manual".
                        if (lWB.length() > 0) {
                            if (lWB.equals("0")) {
                                lWB = "avto";
                            } else {
                                lWB = "manual";
                            }
                        }
                        lISO = exif.getAttribute("ISO").trim();
                    } catch (Throwable ignore1) {
                    }
                } catch (Throwable ignored) {
                }

                String lS = "\n" + getString(R.string.dialogFilePropertiesText1) + " " + lRazmerFile;
                lS += "\n" + getString(R.string.dialogFilePropertiesText2) + " " + String.valueOf(lWidth) + "X" + String.valueOf(lHeight);
                lS += "\n" + getString(R.string.dialogFilePropertiesText3) + " " + new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault()).format(d);
                try {
                    if (lDateTime.length() > 0) {
                        lS = lS + "\nDate: " + lDateTime;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lModel.length() > 0) {
                        lS = lS + "\nModel: " + lModel;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lMake.length() > 0) {
                        lS = lS + "\nMake: " + lMake;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lISO.length() > 0) {
                        lS = lS + "\nISO: " + lISO;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lWB.length() > 0)  {
                        lS = lS + "\nWhite balance: " + lWB;
                    }
                } catch (Throwable ignored) {
                }
                lS = lS + "\n" + getString(R.string.dialogFilePropertiesText4) + " " + file.getPath();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(lS)
                        .setPositiveButton(android.R.string.ok, lOnClickListener).show();
            }
        } catch (Throwable ignore) {
        }
    }
    /**
     * If pmItemId is negative but not -999 and nothing is selected, nothing is updated. In the
     * single-index case the small file is not checked.
     */
    private void updateMini(int pmItemId) {
        // pmItemId: -999 (all photo), other negative (choise photo), 0+ (pmItemId photo)
        try {
            if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                ArrayList<Integer> lUpdatedIndexArraylist = new ArrayList<>();
                if (pmItemId == -999) { // Update all mini
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        try {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileSmall() != null) {
                                lUpdatedIndexArraylist.add(i);
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                } else {
                    if (pmItemId < 0 && iSelectedCounter > 0) { // Update marked mini
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            try {
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise && ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileSmall() != null) {
                                    lUpdatedIndexArraylist.add(i);
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    } else { // Update pmItemId mini
                        if (pmItemId >= 0 && pmItemId < ActivityPhotoSmallStatic.rowPhotoSmall.size()) {
                            lUpdatedIndexArraylist.add(pmItemId);
                        }
                    }
                }
                // The task is started only when at least one index was collected.
                if (lUpdatedIndexArraylist.size() > 0) {
                    updateSmallImageGo(lUpdatedIndexArraylist);
                }
            }
        } catch (Throwable ignore) {
        }
    }
    private void updateSmallImageGo(ArrayList<Integer> pList) {
        try {
            if (pList != null && pList.size() > 0) {
                new updateSmallImageGoAcyncTask(this, pList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
            }
        } catch (Throwable ignore) {
        }
    }
    /**
     * While any row is selected, pmItemId is ignored and the group rename dialog opens instead.
     */
    private void setRename(int pmItemId) {
        try {
            if (iSelectedCounter > 0) {
                setRenameDialogGroupe("");
            } else {
                if (pmItemId >= 0) {
                    String pFileName = ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().getName();
                    String oFileNamewithoutDash;
                    String oFileExt;
                    // The name is split at its last dot. For example, "IMG_01.jpeg" becomes
                    // "IMG_01" and ".jpeg". A name with no dot gives an empty name and ".jpg".
                    int ind = pFileName.lastIndexOf(".");
                    if (ind >= 0) {
                        oFileNamewithoutDash = pFileName.substring(0, ind);
                        oFileExt = pFileName.substring(ind, pFileName.length());
                    } else {
                        oFileNamewithoutDash = "";
                        oFileExt = ".jpg";
                    }
                    try {
                        // A directory keeps its whole name with no extension, even if the name
                        // contains a dot, such as "my.album".
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().isDirectory()) {
                            oFileNamewithoutDash = pFileName;
                            oFileExt = "";
                        }
                    } catch (Throwable ignore) {
                    }
                    setRenameDialog(pmItemId, oFileNamewithoutDash, oFileExt);
                }
            }
        } catch (Exception | Error ignore) {
        }
    }
    private void setRenameDialog(final int pPositionInListView, String pFileName,
                                 final String pFileExt) {
        try {
            final AlertDialog.Builder lDialog;
            lDialog = new AlertDialog.Builder(this);
            final EditText lTxt = new EditText(this);
            // dm must be set before this dialog is opened. The field is sized to the full screen
            // width in pixels.
            lTxt.setMinimumWidth(dm.widthPixels);
            lTxt.setText(pFileName);
            lDialog.setView(lTxt);
            lDialog.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialog, int id) {
                            try {
                                String lnewfilesmall = lTxt.getText().toString().trim();
                                // Input is trimmed, and blank input renames nothing.
                                if (!lnewfilesmall.equals("")) {
                                    setRenameDialogAction(pPositionInListView, lnewfilesmall, pFileExt, 0);
                                    pDialog.dismiss();
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.setNegativeButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialog, int id) {
                            try {
                                pDialog.cancel();
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.show();
        } catch (Exception | Error ignore) {
        }
    }
    /**
     * The target name depends on pIteration. At 0 it is the exact name, at 1 to 100 it is "_n",
     * and above 100 it is "_" plus the current millis. For example, "beach" with ".jpg" tries
     * beach.jpg, then beach_1.jpg, beach_2.jpg and so on. Each clash recurses once, so the
     * recursion can reach about 100 frames.
     */
    private void setRenameDialogAction(int pPositionInListView,
                                       String pFileNameExt, String pFileExt, int pIteration) {
        try {
            if (pFileNameExt.length() > 0 && pPositionInListView >= 0 && ActivityPhotoSmallStatic.rowPhotoSmall.size() > pPositionInListView) {
                File lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().getParent() + "/" + pFileNameExt + pFileExt);
                if (pIteration > 0) {
                    if (pIteration > 100) {
                        lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().getParent() + "/" + pFileNameExt + "_" + System.currentTimeMillis() + pFileExt);
                    } else {
                        lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().getParent() + "/" + pFileNameExt + "_" + pIteration + pFileExt);
                    }
                }
                if (!lOldFile.exists()) {
                    // The row is pointed at the new path right after renameTo, and both adapters
                    // are refreshed so the grid and the list show the new name.
                    ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().renameTo(lOldFile);
                    ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).setFileBigPhoto(lOldFile);
                    if (adapterForPhotoSmall != null) {
                        adapterForPhotoSmall.notifyDataSetChanged();
                    }
                    if (adapterForPhoto != null) {
                        adapterForPhoto.notifyDataSetChanged();
                    }
                    // This asks the media scanner to index the new path. The completion listener
                    // is intentionally empty.
                    MediaScannerConnection.scanFile(this, new String[]{lOldFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } else {
                    // Name taken: retry with the next numeric suffix
                    setRenameDialogAction(pPositionInListView, pFileNameExt, pFileExt, pIteration + 1);
                }
            } else {
                // An empty name or an index outside rowPhotoSmall reopens the single-file dialog
                // with the text as typed, without the extension.
                setRenameDialog(pPositionInListView, pFileNameExt, pFileExt);
            }
        } catch (Throwable ignore) {
        }
    }
    private void setRenameDialogGroupe(String pFileName) {
        try {
            final AlertDialog.Builder lDialog;
            lDialog = new AlertDialog.Builder(this);
            final EditText lTxt = new EditText(this);
            lTxt.setMinimumWidth(dm.widthPixels);
            lTxt.setText(pFileName);
            lDialog.setView(lTxt);
            lDialog.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                String lnewfilesmall = lTxt.getText().toString().trim();
                                if (!lnewfilesmall.equals("")) {
                                    setRenameDialogGroupeAction(lnewfilesmall);
                                    dialog.dismiss();
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.setNegativeButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.show();
        } catch (Exception | Error ignore) {
        }
    }
    /**
     * Selected rows get one shared counter, so they are numbered in list order from 1. For
     * example, "trip" over three selected JPEGs gives trip_1.jpg, trip_2.jpg and trip_3.jpg. Each
     * file keeps its own extension, and ".jpg" is used when its name has no dot.
     */
    private void setRenameDialogGroupeAction(String pFileName) {
        try {
            if (!pFileName.equals("")) {
                if (iSelectedCounter > 0) {
                    File lOldFile;
                    String pFileExt;
                    for (int i = 0, j = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        try {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
                                String lFileName = ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().getName();
                                int ind = lFileName.lastIndexOf(".");
                                if (ind >= 0) {
                                    pFileExt = lFileName.substring(ind, lFileName.length());
                                } else {
                                    pFileExt = ".jpg";
                                }
                                j++;
                                lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().getParent() + "/" + pFileName + "_" + j + pFileExt);
                                if (!lOldFile.exists()) {
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().renameTo(lOldFile);
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setFileBigPhoto(lOldFile);
                                    MediaScannerConnection.scanFile(this, new String[]{lOldFile.toString()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                } else {
                                    // On a name clash the shared counter is advanced up to 300
                                    // more times and keeps the advanced value for the following
                                    // files. Numbers stay unique within the batch but may have
                                    // gaps. If all 300 candidates exist, that file is not renamed.
                                    for (int ii = 0; ii < 300; ii++) {
                                        try {
                                            j++;
                                            lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().getParent() + "/" + pFileName + "_" + j + pFileExt);
                                            if (!lOldFile.exists()) {
                                                ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().renameTo(lOldFile);
                                                ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setFileBigPhoto(lOldFile);
                                                try {
                                                    MediaScannerConnection.scanFile(this, new String[]{lOldFile.toString()}, null,
                                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                                public void onScanCompleted(String path, Uri uri) {
                                                                }
                                                            });
                                                } catch (Throwable ignore) {
                                                }
                                                break;
                                            }
                                        } catch (Throwable ignore) {
                                        }
                                    }
                                }
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                    if (adapterForPhotoSmall != null) {
                        adapterForPhotoSmall.notifyDataSetChanged();
                    }
                    if (adapterForPhoto != null) {
                        adapterForPhoto.notifyDataSetChanged();
                    }
                }
            } else {
                setRenameDialogGroupe(pFileName);
            }
        } catch (Throwable ignore) {
        }

    }
    private void setRotate(ArrayList<Integer> pRotateArrayList) {
        try {
            if (pRotateArrayList != null && pRotateArrayList.size() > 0) {
                new DialogRotate(this, pRotateArrayList).show();
            }
        } catch (Exception ignore) {
        } catch (OutOfMemoryError ignore) {
            // The out-of-memory case is recorded in the shared static flag instead of being
            // rethrown.
            isOutOffMemory = true;
        }
    }
    private void setRotate(Context pContext, ArrayList<Integer> pRotateArrayList,
                           int pSpinnerIndex) {
        try {
            // pSpinnerIndex is passed to the task unchanged, and any failure to start it is
            // swallowed.
            new setRotateAcyncTask(pContext, pRotateArrayList, pSpinnerIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
        } catch (Exception | Error ignore) {
        }
    }




	private void setFlip(ArrayList<Integer> rowPosition, boolean vertical) {
		try {
			// On the thread pool, a flip can run alongside other tasks from this screen.
			new setFlipAcync(this, rowPosition, vertical).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
		}  catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	private void setCrop(final int row) {
		try {
			startGCNow();

			Intent intent = new Intent(this, ActivityCutPhoto.class);
			// SINGLE_TOP reuses an existing crop screen if one is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("db_path", rowPhotoSmall.get(row).getFileBigPhoto().getAbsolutePath());
			// The position is sent as a String, so the receiver has to parse it.
			intent.putExtra("db_position", String.valueOf(row));
			startActivity(intent);
		}  catch (Error e) {
		} catch (Throwable e) {
		}
	}



	private void setCompressChange(int row) {
		try {
			// A negative row means "act on the current selection". If no item is marked isChoise,
			// the list stays empty and the list version does nothing.
			if (row < 0 && iSelectedCounter > 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				if (rowPhotoSmall != null && rowPhotoSmall.size() > 0) {
					for (int i = 0; i < rowPhotoSmall.size(); i++) {
						try {
							if (rowPhotoSmall.get(i).isChoise) {
								rowPosition.add(i);
							}
						} catch (Throwable e) {
						}
					}
					setCompressChange(rowPosition);
				}
			} else if (row >= 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				rowPosition.add(row);
				// A single row gets the dialog with the preview checkbox. A selection gets the
				// plain dialog without it.
				setCompressChangeSingleImage(row, rowPosition);
			}
		}  catch (Error e) {
		} catch (Exception e) {
		}
	}


	private void setCompressChange(final ArrayList<Integer> rowPosition) {
		try {
			if (rowPosition != null && rowPosition.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final Spinner sp = new Spinner(this);
				List<String> list = new ArrayList<String>();
				list.add("JPEG");
				list.add("PNG");
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				sp.setAdapter(dataAdapter);

				final TextView txt = new TextView(this);
				txt.setText(getString(R.string.dialogMenuCompress) + ": " + "90%");
				final SeekBar sb = new SeekBar(this);
				// The range 0..100 matches the check in setCompressChangeActive.
				sb.setMax(100);
				// The starting value must match the "90%" label set above, since the label changes
				// only when the slider moves.
				sb.setProgress(90);
				sb.setSecondaryProgress(0);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						try {
							txt.setText(getString(R.string.dialogMenuCompress) + ": " + progress + "%");
						} catch (Throwable e) {
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(txt, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.addView(sb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));


				LinearLayout layoutMain = new LinearLayout(this);
				layoutMain.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain.addView(sp, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutMain.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				builder.setView(layoutMain);
				builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							setCompressChangeActive(
									rowPosition,
									String.valueOf(sp.getSelectedItem()),
									sb.getProgress());
							dialog.dismiss();
						} catch (Throwable e) {
						}
					}
				});
				builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.cancel();
						} catch (Throwable e) {
						}
					}
				});
				builder.show();
			}
		}  catch (Error e) {
		} catch (Exception e) {
		}
	}




	private void setCompressChangeSingleImage(final int position, final ArrayList<Integer> rowPosition) {
		if (position >= 0) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final Spinner sp = new Spinner(this);
				List<String> list = new ArrayList<String>();
				list.add("JPEG");
				list.add("PNG");
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				sp.setAdapter(dataAdapter);

				final ImageView img = new ImageView(this);
				LinearLayout.LayoutParams image_LLP = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				image_LLP.gravity = Gravity.CENTER;
				img.setLayoutParams(image_LLP);


				final TextView txt = new TextView(this);
				txt.setText(getString(R.string.dialogMenuCompress) + ": " + "90%");
				final CheckBox check = new CheckBox(this);
				check.setChecked(false);
				check.setText(getString(R.string.dialogMenuPreView));
				final SeekBar sb = new SeekBar(this);
				sb.setMax(100);
				sb.setProgress(90);
				sb.setSecondaryProgress(0);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						try {
							txt.setText(getString(R.string.dialogMenuCompress) + ": " + progress + "%");
							if (check.isChecked()) {
								// A preview is rebuilt on every slider step only while the
								// checkbox is ticked.
								setNewTestQualitiCompress(
										rowPhotoSmall.get(position).getFileBigPhoto(),
										img,
										String.valueOf(sp.getSelectedItem()),
										progress,
										txt);
							}
						} catch (Throwable e) {
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				// предпросмотр сжатия включается и выключается флажком
				check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (check.isChecked()) {
								setNewTestQualitiCompress(
										rowPhotoSmall.get(position).getFileBigPhoto(),
										img,
										String.valueOf(sp.getSelectedItem()),
										sb.getProgress(),
										txt);
							} else {
								// The preview is hidden by shrinking the image to 1x1 and dropping
								// its bitmap, which keeps its place in the layout.
								img.getLayoutParams().width = 1;
								img.getLayoutParams().height = 1;
								img.setImageBitmap(null);
							}
						} catch (Throwable e) {
						}
					}
				});

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(txt, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.addView(sb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));


				LinearLayout layoutMain = new LinearLayout(this);
				layoutMain.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain.addView(sp, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutMain.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				LinearLayout layoutSum = new LinearLayout(this);
				layoutSum.setOrientation(LinearLayout.VERTICAL);
				layoutSum.addView(layoutMain, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				layoutSum.addView(check, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				layoutSum.addView(img);

				builder.setView(layoutSum);

				builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							setCompressChangeActive(
									rowPosition,
									String.valueOf(sp.getSelectedItem()),
									sb.getProgress());
							dialog.dismiss();
						} catch (Throwable e) {
						}

					}
				});
				builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.cancel();
						} catch (Throwable e) {
						}
					}
				});
				builder.show();
			}  catch (Error e) {
			} catch (Exception e) {
			}
		}
	}

	private void setNewTestQualitiCompress(
			File fileBigPhoto,
			ImageView img,
			String ras,
			int quality,
			TextView txt) {
		try {
			// The latest quality is always stored, even when the check below starts no new preview
			// task.
			quality_setNewTestQualitiCompressAcyncTask = quality;
			// While this flag is true, slider moves start no further preview tasks.
			if (!is_setNewTestQualitiCompressAcyncTask) {
				new setNewTestQualitiCompressAcyncTask(this,
						fileBigPhoto,
						img,
						ras,
						quality,
						txt)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		} catch (Throwable e) {
		}
	}



	private void setCompressChangeActive(final ArrayList<Integer> rowPosition,
										 final String ras,
										 final int quality) {
		try {
			// Uses non-short-circuit &, so a null format throws here and is swallowed by the
			// catch. Only a non-empty format with a quality from 0 to 100 goes on.
			if ((ras.length() > 0) & (quality >= 0) & (quality <= 100)) {

				// при качестве ниже 30% сначала спрашиваем подтверждение
				if (quality < 30) {
					try {
						new AlertDialog
								.Builder(this)
								.setTitle(this.getString(R.string.dialogMenuCompress) + " " + quality + "%")
								.setMessage(this.getString(R.string.dialogMenuCompressSmall))
								.setPositiveButton(
										android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												try {
													new setCompressChangeAcyncTask(ActivityPhotoSmall.this,
															rowPosition, ras, quality)
															.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
																	false);
												} catch (Throwable e) {
												}
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										}).show();
					} catch (Throwable e) {
					}
				} else {
					new setCompressChangeAcyncTask(this,
							rowPosition, ras, quality)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									false);
				}
			}
		}  catch (Error e) {
		} catch (Exception e) {
		}
	}



	// set Trash
	private void setTrash(int row) {
		try {
			if (row < 0 && iSelectedCounter > 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				if (rowPhotoSmall != null && rowPhotoSmall.size() > 0) {
					for (int i = 0; i < rowPhotoSmall.size(); i++) {
						try {
							if (rowPhotoSmall.get(i).isChoise) {
								rowPosition.add(i);
							}
						} catch (Throwable e) {
						}
					}
					setTrash(rowPosition);
				}
			} else if (row >= 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				rowPosition.add(row);
				setTrash(rowPosition);
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
	}

	private void setTrash(ArrayList<Integer> rowPosition) {
		try {
			if (rowPosition != null && rowPosition.size() > 0) {
				new setTrashAcyncTask(this, rowPosition)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
	}



	// set DELETE
	private void setDelete(int row) {
		try {
			// для локальной базы удаление всегда идет через диалог по одной позиции
			if (DB_NAME.equals(getString(R.string.presetSystemLocale))) {
				// For the local preset a confirmation dialog is always shown, even with a
				// selection. For other sources a selection is deleted at once without asking.
				setDeleteQuery(row);
			} else {
				if (iSelectedCounter > 0) {
					setDeleteQuerySelectedMassYes(iSelectedCounter);
				} else {
					setDeleteQuery(row);
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

	}

	private void setDeleteQuery(final int row) {

		try {
			// A Yandex source goes down its own path and returns. Doubled slashes in the stored
			// path are collapsed first, so "a//b" becomes "a/b".
			if (isYDisk) {
				setDeleteYDiskQuery(
						rowPhotoSmall.get(row).path.replace("//", "/"),
						row);
				return;
			}
		} catch (Throwable e) {
		}


		String string = "";
		try {
			if (iSelectedCounter == 0) {
				if (row >= 0) {
					string = rowPhotoSmall.get(row).getFileBigPhoto().getName();
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the name stays empty, but the dialog is still shown.
			isOutOffMemory = true;
		}

		// The count is copied now so the dialog's Yes button acts on the number shown in the
		// message, not on whatever iSelectedCounter holds when it is pressed.
		final int iSelectedCounterThis = iSelectedCounter;
		if (iSelectedCounterThis > 0) {
			// With a selection, the message shows the count instead of a file name.
			string = " " + iSelectedCounterThis + " " + this.getString(R.string.dialogTextFiles);
		}


		try {
			new AlertDialog
					.Builder(this)
					.setTitle(this.getString(R.string.dialogDeleteTitle))
					.setMessage(this.getString(R.string.dialogDeleteText) + " " + string + "?")
					.setPositiveButton(
							android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (iSelectedCounterThis > 0) {
										// Yes follows the same split as the message: the whole
										// selection if one was counted, otherwise the single row.
										setDeleteQuerySelectedMassYes(iSelectedCounterThis);
									} else {
										setDeleteQueryYes(row);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
	}


	private void setDeleteQueryYes(int row) {

		try {
			// удаляем маленькую
			if ((rowPhotoSmall.get(row).getFileSmall() != null) && (rowPhotoSmall.get(row).getFileSmall().exists())) {
				rowPhotoSmall.get(row).getFileSmall().delete();
			}


			// удаляем большую
			if ((rowPhotoSmall.get(row).getFileBigPhoto() != null) && (rowPhotoSmall.get(row).getFileBigPhoto().exists())) {
				// проверка на избранное
				if (getFavorite(row)) {
					File fileTemp = new File(getCacheDirFavoriteFile(),
							rowPhotoSmall.get(row).getFileBigPhoto().getName());
					if (fileTemp.exists()) {
						fileTemp.delete();
					}
				}
				rowPhotoSmall.get(row).getFileBigPhoto().delete();
			}


			// удаляем из списка вообще
			rowPhotoSmall.remove(row);

			try {
				if (adapterForPhotoSmall != null) {
					adapterForPhotoSmall.notifyDataSetChanged();
				}
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}

			setNewBigPhoto(nowPosition);
			// The list is refreshed and the big photo reloaded before the selection is cleared.
			// The mass path below does these in the other order.
			setSelected0();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
	}


	private void setDeleteYDiskQuery(final String strPath, final int row) {
		try {
			// The root path is never offered for deletion.
			if (strPath.equals("/")) {
				return;
			}
			new AlertDialog
					.Builder(this)
					.setTitle(this.getString(R.string.dialogDeleteTitle))
					.setMessage(this.getString(R.string.dialogDeleteText) + " Yandex.Disk" + strPath + "?")
					.setPositiveButton(
							android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									setDeleteYDiskQueryYes(strPath, row);
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
	}

	private void setDeleteYDiskQueryYes(String strPath, int row) {
		try {
			new ServiceYndexDisk.deleteFolderAsynk(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strPath);
			// The remote delete runs in the background and the local row is removed right away,
			// without waiting for the remote result.
			setDeleteQueryYes(row);
		} catch (Throwable e) {
		}

	}




	private void setDeleteQuerySelectedMassYes(int row) {

		try {
			// Removal runs only if the count passed in still equals iSelectedCounter. If the
			// selection changed after the dialog captured its count, nothing is removed, but the
			// adapters are still notified and the selection is reset below.
			if (iSelectedCounter > 0 && iSelectedCounter == row &&
					rowPhotoSmall != null && rowPhotoSmall.size() > 0) {

				for (int i = 0; i < rowPhotoSmall.size(); i++) {
					try {
						if (rowPhotoSmall.get(i).isChoise()) {
							// удаляем маленькую
							if ((rowPhotoSmall.get(i).getFileSmall() != null) && (rowPhotoSmall.get(i).getFileSmall().exists())) {
								rowPhotoSmall.get(i).getFileSmall().delete();
							}

							// удаляем большую
							if ((rowPhotoSmall.get(i).getFileBigPhoto() != null) && (rowPhotoSmall.get(i).getFileBigPhoto().exists())) {
								// проверка на избранное
								if (getFavorite(i)) {
									File fileTemp = new File(getCacheDirFavoriteFile(),
											rowPhotoSmall.get(i).getFileBigPhoto().getName());
									if (fileTemp.exists()) {
										fileTemp.delete();
									}
								}
								rowPhotoSmall.get(i).getFileBigPhoto().delete();
							}


							// удаляем из списка вообще
							rowPhotoSmall.remove(i);
							// After remove(i) the next item shifts down into index i, so the index
							// steps back to check it. With five rows and row 2 removed, the old
							// row 3 is now row 2 and would otherwise be skipped.
							i--;
						}
					} catch (Throwable e) {
					}
				}

			}

			if (adapterForPhotoSmall != null) {
				adapterForPhotoSmall.notifyDataSetChanged();
			}

			if (adapterForPhoto != null) {
				adapterForPhoto.notifyDataSetChanged();
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}

		// This runs even when nothing was removed or an exception was caught above.
		setSelected0();
		setNewBigPhoto(nowPosition);
	}

	private static boolean getFavorite(int row) {
		try {
			// Any failure here, such as a bad row or a missing file object, counts as "not a
			// favourite".
			File fileTemp = new File(getCacheDirFavoriteFile(),
					rowPhotoSmall.get(row).getFileBigPhoto().getName());
			if (fileTemp.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
		return false;
	}


	private void createNewQuery() {

		try {

			setImageTopSearch();

			final SearchManager mSearchManager = (SearchManager) getSystemService(Context.
					SEARCH_SERVICE);

			// The title is hidden because the search box takes its place in the title bar.
			txtTitle.setVisibility(View.GONE);

			searchView = null;
			searchView = new SearchView(this);
			objViewSearch = searchView;
			searchView.setIconified(false);
			searchView.setSearchableInfo(mSearchManager.
					getSearchableInfo(getComponentName()));
			searchView.setFocusable(true);
			searchView.setFocusableInTouchMode(true);
			searchView.requestFocus();
			searchView.requestFocusFromTouch();

			// The last submitted query is restored, so reopening search shows the previous text.
			searchView.setQuery(SEARCH_OLD_TEXT, false);

			// add to layout
			RelativeLayout.LayoutParams paramsSearch =
					new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, so the rule turns vertical centring on.
			paramsSearch.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			// iBackImageID of -1 means there is no back button, so the search box pins to the left
			// edge.
			if (iBackImageID >= 0) {
				paramsSearch.addRule(RelativeLayout.RIGHT_OF, iBackImageID);
			} else {
				paramsSearch.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			// The search box always stays left of the title menu, so the menu stays visible.
			paramsSearch.addRule(RelativeLayout.LEFT_OF, layoutMenuTitle.getId());

			searchView.setLayoutParams(paramsSearch);
			// Each call adds a new SearchView to the title bar. objViewSearch points at the newest
			// one.
			layoutTitle.addView(searchView);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String strQuery) {
					try {
						// The trimmed text is kept in a static field, so it survives a new
						// instance of this screen.
						SEARCH_OLD_TEXT = strQuery.trim();
						createNewQueryOk(SEARCH_OLD_TEXT);
					} catch (Throwable e) {
					}
					// Returning false leaves the SearchView's default submit handling in place.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String strQuery) {
					return false;
				}
			});
		} catch (Throwable e) {
		}
	}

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
                DB_PAGE = 0;
                isLoadAllPhotoSmallAsuncTask = false;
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

    private void newDialogSortLayout() { // Выбор сортировки
        try {
            if (scrollMenuSort == null || scrollMenuSort.getVisibility() != View.VISIBLE) { // если меню закрыто
                I_COUNT_LENGTH_MENU_COLOR = 0;
                scrollMenuSort = newDialogSortLayoutContent(); // Создание содержимого меню
                // расчет ширины меню
                int I_WIDTH = dm.widthPixels / 2;
                if (I_COUNT_LENGTH_MENU_COLOR > 0)
                    I_WIDTH = (I_COUNT_LENGTH_MENU_COLOR + 1) * ((iSizeMenu / 2 - iSizeMenu / 8) * 6 / 10);
                lvMenuSortID = getNextID();
                scrollMenuSort.setId(lvMenuSortID);
                // Установка параметров меню
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(I_WIDTH,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollMenuSort.setMinimumWidth(I_WIDTH);
                // -1 is the value RelativeLayout.TRUE, so this aligns the menu to the parent's
                // right edge.
                lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                if (iLayoutTitleID >= 0)
                    lp1.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                scrollMenuSort.setLayoutParams(lp1);
                // Создание тени
                try {
                    if (layoutNewMenuShadowSort == null) {
                        layoutNewMenuShadowSort = new LinearLayout(this);
                        // Alpha 90 of 255 gives black at about 35% opacity.
                        layoutNewMenuShadowSort.setBackgroundColor(Color.argb(90, 0, 0, 0));
                        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (iLayoutTitleID >= 0)
                            lpp.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                        layoutNewMenuShadowSort.setLayoutParams(lpp);

                        // свернуть меню при клике вне его
                        layoutNewMenuShadowSort.setOnClickListener(new View.OnClickListener() {
                            // A tap on the shadow closes the menu without changing the stored
                            // sort.
                            public void onClick(View v) {
                                try {
                                    closeMenuSort();
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                    // Добавление тени на экран
                    try {
                        if (layoutNewMenuShadowSort != null) {
                            // removeView of a view that is not a child does nothing. Removing
                            // first stops addView from throwing because the view already has a
                            // parent, and it moves the view to the top.
                            layoutMain.removeView(layoutNewMenuShadowSort);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The shadow is added before the menu at 97, so the menu is drawn above it.
                    // Swapping these adds would put the shadow over the menu.
                    layoutMain.addView(layoutNewMenuShadowSort);
                } catch (Throwable ignored) {
                }
                // анимация показа меню
                scrollMenuSort.setVisibility(View.INVISIBLE);
                try {
                    layoutMain.removeView(scrollMenuSort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutMain.addView(scrollMenuSort);
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_open);
                    scrollMenuSort.setVisibility(View.VISIBLE);
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This makes the menu visible even when loading or starting the animation threw.
                scrollMenuSort.setVisibility(View.VISIBLE);
            } else {
                if (scrollMenuSort != null)
                    closeMenuSort();
            }
        } catch (Throwable ignored) {
        }


    }

    /**
     * This builds two rows for prefPopulareSorting: A-Z stores 0 and Z-A stores 1. The row
     * matching the stored value is highlighted.
     */
    private ScrollView newDialogSortLayoutContent() { // Создание содержимого меню сортировки
        try {
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setId(getNextID());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.setLayoutParams(layoutParams);

            ScrollView localScrollView = new ScrollView(this);
            localScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            localScrollView.addView(mainLayout);

            // With no stored value, 1 (Z-A) is treated as selected.
            int iSelected = preferences.getInt("prefPopulareSorting", 1); // текущая сортировка

            //View A-Z
            RelativeLayout mainLayoutMini = newItemLayoutMenuDialogColor();
            TextView textViewItemnew = newItemMenuDialogColor(getString(R.string.dialogSortAZ));
            if (iSelected == 0) {
                textViewItemnew.setTextColor(Color.rgb(100, 196, 243));
            }
            mainLayoutMini.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // commit writes synchronously, before the close animation whose end
                        // triggers the reload.
                        preferences.edit().putInt("prefPopulareSorting", 0).commit();
                    } catch (Exception ignored) {
                    }
                    closeMenuSortClick();
                }
            });
            // Both views are new, so these removals do nothing. They only keep addView from
            // throwing if the view were already attached.
            try {
                mainLayoutMini.removeView(textViewItemnew);
            } catch (Exception ignored) {
            }
            mainLayoutMini.addView(textViewItemnew);
            try {
                mainLayout.removeView(mainLayoutMini);
            } catch (Exception ignored) {
            }
            mainLayout.addView(mainLayoutMini);

            //View Z-A
            mainLayoutMini = newItemLayoutMenuDialogColor();
            textViewItemnew = newItemMenuDialogColor(getString(R.string.dialogSortZA));
            if (iSelected == 1) {
                textViewItemnew.setTextColor(Color.rgb(100, 196, 243));
            }
            mainLayoutMini.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        preferences.edit().putInt("prefPopulareSorting", 1).commit();
                    } catch (Exception ignored) {
                    }
                    closeMenuSortClick();
                }
            });
            try {
                mainLayoutMini.removeView(textViewItemnew);
            } catch (Exception ignored) {
            }
            mainLayoutMini.addView(textViewItemnew);
            try {
                mainLayout.removeView(mainLayoutMini);
            } catch (Exception ignored) {
            }
            mainLayout.addView(mainLayoutMini);

            return localScrollView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure this returns null. The caller then throws at setId, its outer catch swallows
        // it, and no menu appears.
        return null;
    }

    /**
     * Same as closeMenuSort, except that it also reloads the list with the new sort once the close
     * animation ends.
     */
    private void closeMenuSortClick() { // Скрытие меню и обновление данных
        try {
            if (scrollMenuSort != null) {
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_close);
                    mode.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation arg0) {
                            closeEndMenuSort();
                            // The list is reloaded only from the end of the close animation. If
                            // loadAnimation throws, the new sort is stored but no reload is
                            // started here.
                            setNewSortPopulare();
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e0) {
                }
                // The menu is hidden and detached at once. closeEndMenuSort repeats the removal
                // and also clears the content.
                scrollMenuSort.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuSort);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shadow is removed at once, not after the animation. It is also nulled, so the next
        // open builds a new one with that menu's layout rules.
        try {
            if (layoutNewMenuShadowSort != null) {
                layoutMain.removeView(layoutNewMenuShadowSort);
            }
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void closeMenuSort() { // Закрытие меню
        try {
            if (scrollMenuSort != null) {
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_close);
                    mode.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation arg0) {
                            closeEndMenuSort();
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e0) {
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
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every step checks for null, so this can run when no menu is open. Nulling scrollMenuSort
     * makes the next open build fresh content, which picks up the current selection.
     */
    private void closeEndMenuSort() { // Закрытие меню после анимации
        try {
            if (scrollMenuSort != null)
                layoutMain.removeView(scrollMenuSort);
        } catch (Exception ignored) {
        }
        try {
            if (scrollMenuSort != null)
                scrollMenuSort.removeAllViews();
        } catch (Exception ignored) {
        }
        try {
            scrollMenuSort = null;
        } catch (Exception ignored) {
        }
        try {
            if (layoutNewMenuShadowSort != null) {
                layoutMain.removeView(layoutNewMenuShadowSort);
            }
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setNewSortPopulare() { // Установка новой сортировки
        // Paging restarts at 0 with an empty turnRow before setLayout rebuilds the view.
        DB_PAGE = 0;
        turnRow = new ArrayList<>();
        isChengeMode = false;
        try {
            setLayout();
        } catch (Exception ignored) {
        }
    }

    /**
     * This does nothing unless isYDisk is set.
     */
    private void newDialogSmallPhotoYDisk(final int position) { // Меню для Я.Диска
        if (isYDisk) {
            // This clears any open sort menu and its shadow first. The check at 312 then finds no
            // visible menu, and the shadow is rebuilt full-screen without the title rule.
            closeEndMenuSort();
            newDialogYDiskLayout(position);
            closeMenu();
            closeMenuColor();
        }
    }

    private void newDialogYDiskLayout(final int position) {
        try {
            if (scrollMenuSort == null || scrollMenuSort.getVisibility() != View.VISIBLE) { // если меню закрыто
                I_COUNT_LENGTH_MENU_COLOR = 0;
                scrollMenuSort = newDialogYDiskLayoutContent(position); // Создание меню
                // расчет ширины меню
                int I_WIDTH = dm.widthPixels / 2;
                if (I_COUNT_LENGTH_MENU_COLOR > 0)
                    I_WIDTH = (I_COUNT_LENGTH_MENU_COLOR + 1) * ((iSizeMenu / 2 - iSizeMenu / 8) * 6 / 10);
                // This compares the item count with two thirds of DISPLAY_WIDTH and then sets the
                // width to that two thirds, overriding the value above. With DISPLAY_WIDTH 1080
                // the width becomes (1080/3)*2 = 720. With DISPLAY_WIDTH 0 the test is 0 < 0, so
                // the computed width is kept.
                if (I_COUNT_LENGTH_MENU_COLOR < ((DISPLAY_WIDTH / 3) * 2))
                    I_WIDTH = (DISPLAY_WIDTH / 3) * 2;
                lvMenuSortID = getNextID();
                scrollMenuSort.setId(lvMenuSortID);
                // Параметры меню: по центру внизу экрана
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                        I_WIDTH,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollMenuSort.setMinimumWidth(I_WIDTH);
                // Centered at the bottom with no title rule. The shadow at 336 covers the whole
                // parent, title included.
                lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                scrollMenuSort.setLayoutParams(lp1);
                // Создание тени
                try {
                    if (layoutNewMenuShadowSort == null) {
                        layoutNewMenuShadowSort = new LinearLayout(this);
                        layoutNewMenuShadowSort.setBackgroundColor(Color.argb(90, 0, 0, 0));
                        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutNewMenuShadowSort.setLayoutParams(lpp);

                        // свернуть меню при нажатии вне его
                        layoutNewMenuShadowSort.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    closeMenuSort();
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                    // отображение тени на экране
                    try {
                        if (layoutNewMenuShadowSort != null) {
                            layoutMain.removeView(layoutNewMenuShadowSort);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    layoutMain.addView(layoutNewMenuShadowSort);
                } catch (Throwable ignored) {
                }
                // анимация отображения меню
                scrollMenuSort.setVisibility(View.INVISIBLE);
                try {
                    layoutMain.removeView(scrollMenuSort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutMain.addView(scrollMenuSort);
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_center_open);
                    scrollMenuSort.setVisibility(View.VISIBLE);
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scrollMenuSort.setVisibility(View.VISIBLE);


            } else {
                if (scrollMenuSort != null)
                    closeMenuSort();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Eight rows in a fixed order. Each handler swallows its own exception and then always closes
     * the menu.
     */
    private ScrollView newDialogYDiskLayoutContent(final int position) { //Создание содержимого меню для Я.Диска
        try {
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setId(getNextID());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.setLayoutParams(layoutParams);

            ScrollView localScrollView = new ScrollView(this);
            localScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            localScrollView.addView(mainLayout);

            //Pick as Wallpapers
            RelativeLayout mainLayoutMini0 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew0 = newItemMenuDialogColor(getString(R.string.dialogMenuWallpapers));
            mainLayoutMini0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        startGCNow();
                        Intent localIntent = new Intent(getApplicationContext(),
                                ActivitySetWallpapers.class);
                        // setFlags replaces all existing flags; it does not add to them.
                        localIntent.setFlags(536870912);
                        // position is fixed when the menu is built. An out-of-range index throws,
                        // the exception is swallowed, and the menu still closes.
                        localIntent.putExtra("db_path", ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath());
                        localIntent.putExtra("db_position", String.valueOf(position));
                        startActivity(localIntent);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini0.removeView(textViewItemnew0);
            }
            catch (Exception e) {
            }
            mainLayoutMini0.addView(textViewItemnew0);
            try {
                mainLayout.removeView(mainLayoutMini0);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini0);

            //Set As
            RelativeLayout mainLayoutMini1 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew1 = newItemMenuDialogColor(getString(R.string.dialogMenuSetAs));
            mainLayoutMini1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        startGCNow();
                        File localFile = null;
                        // файл кеша переименовывается в .jpg, чтобы определить тип
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName().endsWith(".cache")) {
                            localFile = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
                            File newFile = new File(localFile.getAbsolutePath() + ".jpg");
                            localFile.renameTo(newFile);
                            ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto = newFile;
                        }
                        Intent localIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        String str2 = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath();
                        // The text after the last '.' is used, for example jpg from a.cache.jpg.
                        // With no '.' at all, lastIndexOf returns -1 and the whole path is used.
                        str2 = str2.substring(str2.lastIndexOf('.') + 1);
                        // MimeTypeMap returns null for an unknown extension, and the intent then
                        // carries a null type.
                        String str1 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str2);
                        localIntent.setDataAndType(getUri(ActivityPhotoSmall.this, ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()),
                                str1);
                        // The same type is also sent as a "mimeType" extra.
                        localIntent.putExtra("mimeType", str1);
                        localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(localIntent, getString(R.string.dialogMenuSetAs)));
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini1.removeView(textViewItemnew1);
            }
            catch (Exception e) {}
            mainLayoutMini1.addView(textViewItemnew1);
            try {
                mainLayout.removeView(mainLayoutMini1);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini1);

            //Copy
            RelativeLayout mainLayoutMini2 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew2 = newItemMenuDialogColor(getString(R.string.dialogMenuCopy));
            mainLayoutMini2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The copy selection is replaced by a one-item list, so any earlier
                        // selection is dropped.
                        ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<>();
                        ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini2.removeView(textViewItemnew2);
            }
            catch (Exception e) {}
            mainLayoutMini2.addView(textViewItemnew2);
            try {
                mainLayout.removeView(mainLayoutMini2);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini2);

            //Send
            RelativeLayout mainLayoutMini3 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew3 = newItemMenuDialogColor(getString(R.string.dialogMenuSend));
            mainLayoutMini3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setShare(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini3.removeView(textViewItemnew3);
            }
            catch (Exception e) {}
            mainLayoutMini3.addView(textViewItemnew3);
            try {
                mainLayout.removeView(mainLayoutMini3);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini3);

            //Favorite
            RelativeLayout mainLayoutMini4 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew4 = newItemMenuDialogColor(getString(R.string.dialogMenuFavorite));
            mainLayoutMini4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setFavorite(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini4.removeView(textViewItemnew4);
            }
            catch (Exception e) {}
            mainLayoutMini4.addView(textViewItemnew4);
            try {
                mainLayout.removeView(mainLayoutMini4);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini4);

            //Properties
            RelativeLayout mainLayoutMini5 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew5 = newItemMenuDialogColor(getString(R.string.dialogMenuProperties));
            mainLayoutMini5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setProperties(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini5.removeView(textViewItemnew5);
            }
            catch (Exception e) {}
            mainLayoutMini5.addView(textViewItemnew5);
            try {
                mainLayout.removeView(mainLayoutMini5);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini5);

            //Slide Show Start
            RelativeLayout mainLayoutMini6 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew6 = newItemMenuDialogColor(getString(R.string.slideShowStart));
            mainLayoutMini6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The slide show starts at 0, not at the tapped position.
                        slideShowStart(0);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini6.removeView(textViewItemnew6);
            }
            catch (Exception e) {}
            mainLayoutMini6.addView(textViewItemnew6);
            try {
                mainLayout.removeView(mainLayoutMini6);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini6);

            //Delete
            RelativeLayout mainLayoutMini7 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew7 = newItemMenuDialogColor(getString(R.string.dialogMenuDelete));
            mainLayoutMini7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setDelete(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini7.removeView(textViewItemnew7);
            }
            catch (Exception e) {}
            mainLayoutMini7.addView(textViewItemnew7);
            try {
                mainLayout.removeView(mainLayoutMini7);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini7);
            return localScrollView;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Closes the photo menu with no reload, the same way closeMenuSort does.
     */
    private void closeMenuYDiskClick() { // Закрыть меню
        try {
            if (scrollMenuSort != null) {
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_close);
                    mode.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation arg0) {
                            closeEndMenuSort();
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e0) {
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
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With no sort menu open, closeMenuSort only removes the shadow, if there is one.
     */
    private void newDialogColor() {
        newDialogColorLayout();            // Создание меню цвета
        closeMenu();
        closeMenuSort();                    // Закрытие меню сортировки
    }
    /**
     * Toggles the colour menu: closes it if it is visible, otherwise builds it if needed and
     * slides it in over a dimming overlay.
     */
    private void newDialogColorLayout() {
        try {
            if (scrollMenuColor != null && scrollMenuColor.getVisibility() == View.VISIBLE) {
                if (scrollMenuColor != null && scrollMenuColor.getVisibility() == View.VISIBLE) {
                    closeMenuColor();
                }
            } else {
                if (scrollMenuColor == null) {
                    // Must be zeroed before building the content, because each new label only
                    // raises this value; a stale maximum would widen the menu.
                    I_COUNT_LENGTH_MENU_COLOR = 0;
                    scrollMenuColor = newDialogColorLayoutContent();
                    int temp_int = dm.widthPixels / 2;
                    int w = temp_int;
                    // Width grows with the longest label. For example, a 10-character label with
                    // iSizeTextMenu 100 gives (10 + 5) * 66 = 990 px, since 100 * 2 / 3 truncates
                    // to 66. If no label was counted, the menu falls back to half the screen
                    // width.
                    if (I_COUNT_LENGTH_MENU_COLOR > 0) w = (I_COUNT_LENGTH_MENU_COLOR + 5) * (iSizeTextMenu * 2 / 3);
                    lvMenuColorID = getNextID();
                    scrollMenuColor.setId(lvMenuColorID);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // -1 is RelativeLayout.TRUE, so the menu is pinned to the right edge.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    // A negative id means no title view has been set, so the menu is only placed
                    // below the title when one exists.
                    if (iLayoutTitleID >= 0)
                        layoutParams.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                    scrollMenuColor.setLayoutParams(layoutParams);
                }
                try {
                    // The overlay is created anew after every close, because the close paths set
                    // this field to null.
                    if (layoutNewMenuShadowColor == null) {
                        layoutNewMenuShadowColor = new LinearLayout(ActivityPhotoSmall.this);
                        // Semi-transparent black (alpha 90 of 255) dims the content behind the
                        // menu. Tapping it closes the menu without applying a colour.
                        layoutNewMenuShadowColor.setBackgroundColor(Color.argb(90, 0, 0, 0));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (iLayoutTitleID >= 0)
                            params.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                        layoutNewMenuShadowColor.setLayoutParams(params);
                        layoutNewMenuShadowColor.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    closeMenuColor();
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }
                    // Removing the overlay before adding it keeps it from being attached twice.
                    // addView throws if the view already has a parent.
                    try {
                        if (layoutNewMenuShadowColor != null)
                            layoutMain.removeView(layoutNewMenuShadowColor);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The overlay is added before the menu, so the menu, as the later child, is
                    // drawn on top of it.
                    layoutMain.addView(layoutNewMenuShadowColor);
                } catch (Throwable e) {
                }
                // The menu is kept invisible while it is re-attached, so it does not flash before
                // the open animation starts.
                scrollMenuColor.setVisibility(View.INVISIBLE);
                try {
                    layoutMain.removeView(scrollMenuColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutMain.addView(scrollMenuColor);
                try {
                    Animation a = AnimationUtils.loadAnimation(ActivityPhotoSmall.this, R.anim.photosmall_menu_right_open);
                    scrollMenuColor.setVisibility(View.VISIBLE);
                    scrollMenuColor.startAnimation(a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Makes the menu visible even if loading or starting the animation failed.
                scrollMenuColor.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the scrollable list of colour entries. Each entry's click stores its key in DB_COLOR
     * and closes the menu with a reload. It returns null if building fails. The caller then fails
     * on setId, and its outer catch swallows the error.
     */
    private ScrollView newDialogColorLayoutContent() {
        try {
            LinearLayout drawerMain = new LinearLayout(ActivityPhotoSmall.this);
            drawerMain.setId(getNextID());
            drawerMain.setOrientation(LinearLayout.VERTICAL);
            drawerMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Width is 90% of the screen width; for example, 1080 - 108 = 972 px.
            paramsMain.width = dm.widthPixels - dm.widthPixels / 10;
            drawerMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            drawerMain.setLayoutParams(paramsMain);
            ScrollView scrollContent = new ScrollView(ActivityPhotoSmall.this);
            LinearLayout.LayoutParams paramsScroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsScroll.width = dm.widthPixels - dm.widthPixels / 10;
            scrollContent.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scrollContent.setLayoutParams(paramsScroll);
            scrollContent.addView(drawerMain);
            // A reset entry only makes sense when a colour is already chosen.
            if (DB_COLOR.length() > 0) {
                RelativeLayout drawerItem = newItemLayoutMenuDialogColor();
                TextView drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorReset));
                drawerItem.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                DB_COLOR = "";
                                closeMenuColorClick();
                            }
                        });
                try {
                    drawerItem.removeView(drawerItemText);
                } catch (Exception e) {
                }
                drawerItem.addView(drawerItemText);
                try {
                    drawerMain.removeView(drawerItem);
                } catch (Exception e) {
                }
                drawerMain.addView(drawerItem);
            }
            RelativeLayout drawerItem = newItemLayoutMenuDialogColor();
            TextView drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorWB));
            // The entry matching the current DB_COLOR is drawn in light blue to mark the active
            // choice. The keys compared here must match the keys assigned in the click handlers.
            if (DB_COLOR.equals("gray"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "gray";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorColor));
            if (DB_COLOR.equals("color"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "color";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorRed));
            if (DB_COLOR.equals("red"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "red";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorOrange));
            if (DB_COLOR.equals("orange"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "orange";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorYellow));
            if (DB_COLOR.equals("yellow"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "yellow";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorGreen));
            if (DB_COLOR.equals("green"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "green";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorCyan));
            if (DB_COLOR.equals("cyan"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "cyan";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorBlue));
            if (DB_COLOR.equals("blue"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "blue";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorViolet));
            if (DB_COLOR.equals("violet"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "violet";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorWhite));
            if (DB_COLOR.equals("white"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "white";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorBlack));
            if (DB_COLOR.equals("black"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "black";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            return scrollContent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Creates a label for a menu entry. As a side effect it records the longest label length, so
     * it must be called for every entry before the menu width is computed.
     */
    private TextView newItemMenuDialogColor(String sText) {
        if (I_COUNT_LENGTH_MENU_COLOR < sText.length())
            I_COUNT_LENGTH_MENU_COLOR = sText.length();
        TextView menuText = new TextView(ActivityPhotoSmall.this);
        menuText.setText(sText);
        menuText.setSingleLine(true);
        menuText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        menuText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Text size is in raw pixels, derived from the item height. For example, iSizeMenu 100
        // gives 50 - 12 = 38 px, with a left margin of 100 / 5 = 20 px.
        menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (iSizeMenu / 2 - iSizeMenu / 8));
        menuText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams menuTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        menuTextParams.setMargins(iSizeMenu / 5, 0, 0, 0);
        menuText.setMinimumHeight(iSizeMenu);
        menuText.setLayoutParams(menuTextParams);
        return menuText;
    }
    /**
     * Creates an entry background with a 1 px light line at the top and a 2 px dark line at the
     * bottom, giving each row a bevelled separator.
     */
    private RelativeLayout newItemLayoutMenuDialogColor() {
        RelativeLayout menuLayout = new RelativeLayout(ActivityPhotoSmall.this);
        menuLayout.setBackgroundColor(Color.rgb(50, 50, 50));
        menuLayout.setMinimumHeight(iSizeMenu);
        LinearLayout lineMenuItem = new LinearLayout(ActivityPhotoSmall.this);
        lineMenuItem.setMinimumHeight(1);
        // The minimum width is the full screen width, so the separator lines always span the row.
        lineMenuItem.setMinimumWidth(dm.widthPixels);
        lineMenuItem.setBackgroundColor(Color.rgb(99, 99, 99));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        params.height = 1;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lineMenuItem.setLayoutParams(params);
        menuLayout.addView(lineMenuItem);
        LinearLayout lineUnder = new LinearLayout(ActivityPhotoSmall.this);
        lineUnder.setMinimumHeight(1);
        lineUnder.setMinimumWidth(dm.widthPixels);
        lineUnder.setBackgroundColor(Color.rgb(22, 22, 22));
        RelativeLayout.LayoutParams paramsUnder = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        paramsUnder.height = 2;
        paramsUnder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lineUnder.setLayoutParams(paramsUnder);
        menuLayout.addView(lineUnder);
        return menuLayout;
    }
    /**
     * Closes the menu without applying a colour. The view is hidden and detached right after the
     * close animation starts. Nulling scrollMenuColor is left to closeEndMenuColor when the
     * animation ends.
     */
    private void closeMenuColor() {
        try {
            if (scrollMenuColor != null) {
                try {
                    Animation a = AnimationUtils.loadAnimation(ActivityPhotoSmall.this, R.anim.photosmall_menu_right_close);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                        public void onAnimationEnd(Animation animation) {
                            closeEndMenuColor();
                        }
                    });
                    scrollMenuColor.startAnimation(a);
                } catch (Exception e) {
                }
                scrollMenuColor.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (layoutNewMenuShadowColor != null)
                layoutMain.removeView(layoutNewMenuShadowColor);
            // Nulled so the next open creates a fresh overlay.
            layoutNewMenuShadowColor = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as closeMenuColor, but it also reloads content for the new DB_COLOR. The reload runs
     * only from the animation end callback, after the menu state has been cleared.
     */
    private void closeMenuColorClick() {
        try {
            if (scrollMenuColor != null) {
                try {
                    Animation a = AnimationUtils.loadAnimation(ActivityPhotoSmall.this, R.anim.photosmall_menu_right_close);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                        public void onAnimationEnd(Animation animation) {
                            closeEndMenuColor();
                            setNewColorDownload();
                        }
                    });
                    scrollMenuColor.startAnimation(a);
                } catch (Exception e) {
                }
                scrollMenuColor.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (layoutNewMenuShadowColor != null)
                layoutMain.removeView(layoutNewMenuShadowColor);
            layoutNewMenuShadowColor = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Final cleanup after the close animation. Nulling scrollMenuColor forces the next open to
     * rebuild the list, so the highlight reflects the current DB_COLOR.
     */
    private void closeEndMenuColor() {
        try {
            if (scrollMenuColor != null) {
                layoutMain.removeView(scrollMenuColor);
            }
        } catch (Exception e) {
        }
        try {
            if (scrollMenuColor != null)
                scrollMenuColor.removeAllViews();
        } catch (Exception e) {
        }
        try {
            // The remaining steps each run in their own try block, so a failure in one does not
            // stop the rest.
            scrollMenuColor = null;
        } catch (Exception e) {
        }
        try {
            if (layoutNewMenuShadowColor != null)
                layoutMain.removeView(layoutNewMenuShadowColor);
            layoutNewMenuShadowColor = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Restarts loading for the newly chosen colour: back to page 0 with an empty turnRow. Any
     * exception from setLayout is ignored.
     */
    private void setNewColorDownload() {
        DB_PAGE = 0;
        turnRow = new ArrayList<String>();
        isChengeMode = false;
        try {
            setLayout();
        } catch (Exception ignored) {
        }
    }
    private void openDialogMenu() {
        try {
            // The single | evaluates both operands. Neither has side effects, so the result is the
            // same as with ||. If items are selected or view pages are open, the dialog for
            // nowPosition is shown; otherwise the general menu is shown.
            if ((iSelectedCounter > 0) | isOpenViewPages) {
                showDialogSmallPhoto(nowPosition);
            } else {
                DialogMenu myDialogMenu = new DialogMenu(ActivityPhotoSmall.this);
                myDialogMenu.show();
            }
        } catch (Throwable e) {
        }
    }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    try
    {
      // отловим нажатие кнопки МЕНЮ
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        openDialogMenu();
        return false;
      }
      // отловим нажатие кнопки НАЗАД - возврат к сетке изображении, пролистаной в viewpager-e
      else if (keyCode == KeyEvent.KEYCODE_BACK && viewPagerPhoto != null) {
        closePhotoBig();
        return false;
      }
      // отловим нажатие кнопки НАЗАД - закрываем меню
      else if (keyCode == KeyEvent.KEYCODE_BACK && lvMenu != null && lvMenu.getVisibility() == View.VISIBLE) {
        closeMenu();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && scrollMenuColor != null && scrollMenuColor.getVisibility() == View.VISIBLE) {
        closeMenuColor();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && scrollMenuSort != null && scrollMenuSort.getVisibility() == View.VISIBLE) {
        closeMenuSort();
        return false;
      }
      // отловим нажатие кнопки НАЗАД - снимаем выбор
      else if (keyCode == KeyEvent.KEYCODE_BACK && iSelectedCounter > 0) {
        addAllSelected(false);
        setSelected0();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && CODE_MENU_TOP == 2)
      {
        CODE_MENU_TOP = 0;
        try
        {
          layoutMenuTitle.removeAllViews();
        }
        catch (Exception ex)
        {
        }
        setImageTopMain();
        setImageTopNotSearch();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && gvPhotoSmall != null && gvPhotoSmall.getVisibility() != View.VISIBLE) {
        setFullScreen();
        return true;
      }
      // отловим нажатие кнопки НАЗАД - выход из пресет-папки, на один уровень вверх
      else if (keyCode == KeyEvent.KEYCODE_BACK && PRESET_LOCALE_FOLDER && DB_PATH.length() > 0 && !PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE)
      {
        // если путь не корневой то переходим к родительскому директории
        if(isLocaleSDCard && !DB_PATH.equalsIgnoreCase(new File("/mnt/sdcard").getAbsolutePath()) && !DB_PATH.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
        {
          DB_PAGE = 0;
          ADD_TO_POPULARE = false;
          isLoadAllPhotoSmallAsuncTask = false;
          DB_NAME = getString(R.string.presetSystemLocale);
          DB_PATH = new File(DB_PATH).getParent();
          DB_DOMEN = "";
          try
          {
            getIntent().putExtra("db_name", DB_NAME);
            getIntent().putExtra("db_path", DB_PATH);
            getIntent().putExtra("db_domen", DB_DOMEN);
            getIntent().putExtra("db_title", "");
          }
          catch (Throwable e)
          {
          }
          turnRow = null;
          turnRow = new ArrayList<String>();
          isChengeMode = false;
          try
          {
            setLayout();
          }
          catch (Exception ex)
          {
          }
          try
          {
            txtTitle.setText(new File(DB_PATH).getName());
          }
          catch (Throwable e)
          {
          }
          return false;
        }
        // иначе выходим из пресет-папки
        else
        {
          DB_PAGE = 0;
          ADD_TO_POPULARE = false;
          isLoadAllPhotoSmallAsuncTask = false;
          PRESET_LOCALE_FOLDER = false;
          DB_NAME = getString(R.string.presetSystemLocale);
          DB_PATH = "";
          DB_DOMEN = "";
          try
          {
            getIntent().putExtra("db_name", DB_NAME);
            getIntent().putExtra("db_path", DB_PATH);
            getIntent().putExtra("db_domen", DB_DOMEN);
            getIntent().putExtra("db_title", "");
          }
          catch (Throwable e)
          {
          }
          isLocaleSDCard = false;
          turnRow = null;
          turnRow = new ArrayList<String>();
          isChengeMode = false;
          try
          {
            setLayout();
          }
          catch (Exception ex)
          {
          }
          return false;
        }
      }
      // отловим нажатие кнопки НАЗАД - открываем SD-карту
      else if (keyCode == KeyEvent.KEYCODE_BACK && isYDisk) {
        openSDCard();
        return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && DB_NAME.equals(getString(R.string.presetSystemFavorite))) {
        openSDCard();
        return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && DB_PATH.length() > 0) {
        openSDCard();
        return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && DB_DOMEN.length() > 0) {
        openSDCard();
        return true;
      }      
      // клавиши вперёд - следующее изображение
      else if (keyCode == KeyEvent.KEYCODE_SPACE | keyCode == KeyEvent.KEYCODE_PAGE_DOWN | keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
      {
        try
        {
          if (viewPagerPhoto != null)
          {
            if (ActivityPhotoSmallStatic.rowPhotoSmall != null && viewPagerPhoto.getCurrentItem() + 1 < ActivityPhotoSmallStatic.rowPhotoSmall.size()) {
              viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() + 1);
            }
            else if (ActivityPhotoSmallStatic.rowPhotoSmall != null) {
              viewPagerPhoto.setCurrentItem(0);
            }
          }
          else
          {
            setNextImage();
          }
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
        return true;
      }
      // клавиши назад - предыдущее изображение
      else if (keyCode == KeyEvent.KEYCODE_PAGE_UP | keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
      {
        try
        {
          if (viewPagerPhoto != null)
          {
            if (viewPagerPhoto.getCurrentItem() > 0) {
              viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() - 1);
            }
            else if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
              viewPagerPhoto.setCurrentItem(ActivityPhotoSmallStatic.rowPhotoSmall.size() - 1);
            }
          }
          else
          {
            setBackImage();
          }
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }

        return true;
      }
    }
    catch (Exception e)
    {
    }
    return super.onKeyUp(keyCode, event);
  }

  private void openYDSmallImage()
  {
    try
    {
      prefYDiskURL = getString(R.string.yDiskURL);

      if (prefYDiskURL == null || prefYDiskURL.length() == 0) {
        prefYDiskURL = "https://webdav.yandex.ru";
      }

      SharedPreferences myPreference = getSharedPreferences("spec", MODE_PRIVATE);
      prefYDiskName = myPreference.getString("prefYDiskName", "");
      prefYDiskPass = myPreference.getString("prefYDiskPass", "");
      if (prefYDiskPass.length() > 0)
      {
        prefYDiskPass = getSaveToPass(prefYDiskPass, md5("solsolsol123987"+Build.VERSION.SDK_INT));
      }
    }
    catch (Throwable e)
    {
    }

    try
    {
      if (prefYDiskName.length() == 0 | prefYDiskPass.length() == 0) {
        openYDRegistr();
      }
      else
      {
        new testSignInAsynk(ActivityPhotoSmall.this, oldOpenPathYD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
      }
    }
    catch (Throwable e)
    {
    }
  }
  private void openYDSmallImageOK()
  {
    try
    {
      DB_PAGE = 0;
      DB_NAME = DOMEN_TO_YDISK;
      DB_PATH = "";
      DB_DOMEN = DOMEN_TO_YDISK;
      DB_TITLE = getString(R.string.PreferencesPrefTitleYDisk);
      isYDisk = true;
      PRESET_LOCALE_FOLDER = true;
      PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = true;
      isLocaleSDCard = true;

      setLayout();
    }
    catch (Throwable e)
    {
    }
  }
  private void closeYDRegistr()
  {
    try
    {
      layoutYDMain.removeAllViews();
      layoutMain.removeView(layoutYDMain);
      layoutMain.removeView(layoutYDShadow);

      layoutYDMain = null;
      layoutYDShadow = null;
    }
    catch (Throwable e)
    {
    }
  }
  private void openYDRegistr()
  {
    try
    {
      int weghtButtonCountPx = dm.widthPixels/3;
      int weghtEditCountPx = dm.widthPixels - dm.widthPixels/10 - weghtButtonCountPx - weghtButtonCountPx/10;

      try
      {
        layoutMain.removeView(layoutYDShadow);
      }
      catch (Throwable e)
      {
      }
      try
      {
        layoutMain.removeView(layoutYDMain);
      }
      catch (Throwable e)
      {
      }
      try
      {
        layoutYDMain.removeAllViews();
      }
      catch (Throwable e)
      {
      }

      layoutYDMain = null;

      // тень
      if (layoutYDShadow == null)
      {
        layoutYDShadow = new LinearLayout(this);

        layoutYDShadow.setBackgroundColor(Color.argb(170, 0, 0, 0));
        RelativeLayout.LayoutParams lpShadowView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutYDShadow.setLayoutParams(lpShadowView);
        layoutYDShadow.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            try
            {
              closeYDRegistr();
            }
            catch (Throwable e)
            {
            }
          }
        });
      }

      layoutMain.addView(layoutYDShadow);

      // полезный контент
      layoutYDMain = new RelativeLayout(this);
      layoutYDMain.setBackgroundColor(Color.argb(215, 144, 136, 95));
      RelativeLayout.LayoutParams lpShadowContent = new RelativeLayout.LayoutParams(dm.widthPixels - dm.widthPixels / 10, LayoutParams.WRAP_CONTENT);
      lpShadowContent.addRule(RelativeLayout.CENTER_IN_PARENT);
      layoutYDMain.setLayoutParams(lpShadowContent);
      layoutYDMain.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {}
      });

      final TextView tvTitle = new TextView(this);
      tvTitle.setId(getNextID());
      tvTitle.setText(getString(R.string.PreferencesPrefTitleYDisk));
      tvTitle.setTextColor(Color.WHITE);
      tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() + 3F);
      LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      tvTitleParams.setMargins(0, 10, 0, 5);
      tvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      tvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      tvTitle.setLayoutParams(tvTitleParams);
      layoutYDMain.addView(tvTitle);
      
      textPrefYDiskName = new EditText(this);
      textPrefYDiskName.setId(getNextID());      
      textPrefYDiskName.setInputType(InputType.TYPE_CLASS_TEXT);
      textPrefYDiskName.setMinimumWidth(dm.widthPixels / 3);
      textPrefYDiskName.setText(prefYDiskName);
      LayoutParams lpPrefYDiskName = new RelativeLayout.LayoutParams(weghtEditCountPx, LayoutParams.WRAP_CONTENT);
      lpPrefYDiskName.setMargins(5, 0, 5, 0);
      lpPrefYDiskName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lpPrefYDiskName.addRule(RelativeLayout.BELOW, tvTitle.getId());
      textPrefYDiskName.setLayoutParams(lpPrefYDiskName);

      textPrefYDiskPass = new EditText(this);
      textPrefYDiskPass.setId(getNextID());
      textPrefYDiskPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      textPrefYDiskPass.setMinimumWidth(dm.widthPixels / 3);
      if (prefYDiskPass.length() > 0) textPrefYDiskPass.setText("******");
      LayoutParams lpPrefYDiskPass = new RelativeLayout.LayoutParams(weghtEditCountPx, LayoutParams.WRAP_CONTENT);
      lpPrefYDiskPass.setMargins(5, 0, 5, 0);
      lpPrefYDiskPass.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lpPrefYDiskPass.addRule(RelativeLayout.BELOW, textPrefYDiskName.getId());
      textPrefYDiskPass.setLayoutParams(lpPrefYDiskPass);

      // подписи полей ввода
      final TextView tvLabel0 = new TextView(this);
      tvLabel0.setId(getNextID());
      tvLabel0.setText(getString(R.string.yDiskName));
      tvLabel0.setTextColor(Color.WHITE);
      tvLabel0.setGravity(Gravity.RIGHT);
      LayoutParams tvLabelParams0 = new RelativeLayout.LayoutParams(weghtButtonCountPx, LayoutParams.WRAP_CONTENT);
      tvLabelParams0.setMargins(5, 0, 5, 0);
      tvLabelParams0.addRule(RelativeLayout.BELOW, tvTitle.getId());
      tvLabelParams0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      tvLabelParams0.addRule(RelativeLayout.ALIGN_BASELINE, textPrefYDiskName.getId());
      tvLabel0.setLayoutParams(tvLabelParams0);

      final TextView tvLabel1 = new TextView(this);
      tvLabel1.setId(getNextID());
      tvLabel1.setText(getString(R.string.yDiskPass));
      tvLabel1.setTextColor(Color.WHITE);
      tvLabel1.setGravity(Gravity.RIGHT);
      LayoutParams tvLabelParams1 = new RelativeLayout.LayoutParams(weghtButtonCountPx, LayoutParams.WRAP_CONTENT);
      tvLabelParams1.setMargins(5, 0, 5, 0);
      tvLabelParams1.addRule(RelativeLayout.BELOW, textPrefYDiskName.getId());
      tvLabelParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      tvLabelParams1.addRule(RelativeLayout.ALIGN_BASELINE, textPrefYDiskPass.getId());
      tvLabel1.setLayoutParams(tvLabelParams1);

      final TextView tvLabel2 = new TextView(this);
      tvLabel2.setId(getNextID());
      tvLabel2.setText(getString(R.string.yDiskActInfo));
      tvLabel2.setTextColor(Color.WHITE);
      tvLabel2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      LayoutParams tvLabelParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      tvLabelParams2.setMargins(0, 10, 0, 5);
      tvLabelParams2.addRule(RelativeLayout.BELOW, textPrefYDiskPass.getId());
      tvLabelParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
      tvLabel2.setLayoutParams(tvLabelParams2);

      layoutYDMain.addView(textPrefYDiskName);
      layoutYDMain.addView(textPrefYDiskPass);
      layoutYDMain.addView(tvLabel0);
      layoutYDMain.addView(tvLabel1);
      layoutYDMain.addView(tvLabel2);

      // кнопочки ЗАРЕГИСЬ и ОК
      final TextView yDiskActReg = new TextView(this);
      yDiskActReg.setTextColor(Color.WHITE);
      yDiskActReg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      yDiskActReg.setText(getString(R.string.yDiskActReg));
      LinearLayout.LayoutParams tvLabelRegParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      tvLabelRegParams.setMargins(dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80);
      yDiskActReg.setLayoutParams(tvLabelRegParams);

      final TextView yDiskActOk = new TextView(this);
      yDiskActOk.setTextColor(Color.WHITE);
      yDiskActOk.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      yDiskActOk.setText(getString(R.string.yDiskActEnter));
      LinearLayout.LayoutParams tvLabelOkParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      tvLabelOkParams.setMargins(dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80);
      yDiskActOk.setLayoutParams(tvLabelOkParams);

      LinearLayout yDiskActRegLayout = new LinearLayout(this);
      yDiskActRegLayout.setBackgroundColor(Color.rgb(89, 184, 216));
      LinearLayout.LayoutParams lpButtonYDiskActRegLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      lpButtonYDiskActRegLayout.weight = 1F;
      lpButtonYDiskActRegLayout.width = (dm.widthPixels / 2) - (dm.widthPixels / 5);
      lpButtonYDiskActRegLayout.setMargins(dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40);
      yDiskActRegLayout.addView(yDiskActReg);
      yDiskActRegLayout.setLayoutParams(lpButtonYDiskActRegLayout);
      yDiskActRegLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          try
          {
            openHttp(getString(R.string.yDiskActRegUrl));
          }
          catch (Throwable e)
          {
          }
        }
      });

      LinearLayout yDiskActOkLayout = new LinearLayout(this);
      yDiskActOkLayout.setBackgroundColor(Color.rgb(89, 184, 216));
      LinearLayout.LayoutParams lpButtonYDiskActOkLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      lpButtonYDiskActOkLayout.weight = 1F;
      lpButtonYDiskActOkLayout.width = (dm.widthPixels / 2) - (dm.widthPixels / 5);
      lpButtonYDiskActOkLayout.setMargins(dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40);
      yDiskActOkLayout.addView(yDiskActOk);
      yDiskActOkLayout.setLayoutParams(lpButtonYDiskActOkLayout);
      yDiskActOkLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          try
          {
            testSignIn();
          }
          catch (Exception ex) { }
          catch (Error err) { }
        }
      });

      LinearLayout yDiskRootBut = new LinearLayout(this);
      yDiskRootBut.setId(getNextID());
      LayoutParams lpButtonYDiskRootBut = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      yDiskRootBut.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      yDiskRootBut.setOrientation(LinearLayout.HORIZONTAL);
      lpButtonYDiskRootBut.addRule(RelativeLayout.BELOW, tvLabel2.getId());
      lpButtonYDiskRootBut.setMargins(0, dm.widthPixels/25, 0, dm.widthPixels/25);
      yDiskRootBut.setLayoutParams(lpButtonYDiskRootBut);
      yDiskRootBut.addView(yDiskActRegLayout);
      yDiskRootBut.addView(yDiskActOkLayout);

      layoutYDMain.addView(yDiskRootBut);

      layoutMain.addView(layoutYDMain);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  private void testSignIn()
  {
    try
    {
      String prefYDiskName0 = textPrefYDiskName.getText().toString().trim(), prefYDiskPass0 = textPrefYDiskPass.getText().toString().trim();

      if (prefYDiskName0 == null) prefYDiskName0 = "";
      prefYDiskName = prefYDiskName0;

      SharedPreferences myPreference = getSharedPreferences("spec", MODE_PRIVATE);
      myPreference.edit().putString("prefYDiskName", prefYDiskName0).commit();
      if (!prefYDiskPass0.equals("******"))
      {
        if (prefYDiskPass0.length() > 0)
        {
          myPreference.edit().putString("prefYDiskPass", getPassToSave(prefYDiskPass0, md5("solsolsol123987"+Build.VERSION.SDK_INT))).commit();
        }
        else
        {
          myPreference.edit().putString("prefYDiskPass", "").commit();
        }
        prefYDiskPass = prefYDiskPass0;
      }

      ServiceYndexDisk.mHttpClient = null;
      new testSignInAsynk(ActivityPhotoSmall.this, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    catch (Error err)
    {
      err.printStackTrace();
    }
  }

  public static String getPassToSave(String pass, String key)
  {
    return (new String(key+pass)).replace("1", "[::q::]").replace("2", "[::w::]").replace("3", "[::e::]").replace("4", "[::r::]").replace("5", "[::t::]").replace("6", "[::y::]").replace("7", "[::u::]")
        .replace("8", "[::i::]").replace("9", "[::o::]").replace("0", "[::p::]").replace("a", "[::1::]").replace("s", "[::2::]").replace("d", "[::3::]").replace("f", "[::4::]").replace("g", "[::5::]")
        .replace("h", "[::6::]").replace("j", "[::7::]").replace("k", "[::8::]").replace("l", "[::9::]").replace("z", "[::10::]").replace("x", "[::11::]").replace("c", "[::12::]").replace("v", "[::13::]")
        .replace("b", "[::14::]").replace("n", "[::15::]").replace("m", "[::16::]").replace("A", "[::17::]").replace("S", "[::18::]").replace("D", "[::19::]").replace("F", "[::20::]").replace("G", "[::21::]")
        .replace("H", "[::22::]").replace("J", "[::23::]").replace("K", "[::24::]").replace("L", "[::25::]").replace("Z", "[::26::]").replace("X", "[::27::]").replace("C", "[::28::]").replace("V", "[::29::]")
        .replace("B", "[::30::]").replace("N", "[::31::]").replace("M", "[::32::]").replace("Q", "[::33::]").replace("W", "[::34::]").replace("E", "[::35::]").replace("R", "[::36::]").replace("T", "[::37::]")
        .replace("Y", "[::38::]").replace("U", "[::39::]").replace("I", "[::40::]").replace("O", "[::41::]").replace("P", "[::42::]").replace("!", "[::43::]").replace("@", "[::44::]").replace("#", "[::45::]")
        .replace("$", "[::46::]").replace("%", "[::47::]").replace("*", "[::48::]").replace("<", "[::49::]").replace(">", "[::50::]");
  }
  public static String getSaveToPass(String pass, String key)
  {
    return pass.replace("[::1::]", "a").replace("[::2::]", "s").replace("[::3::]", "d").replace("[::4::]", "f").replace("[::5::]", "g").replace("[::6::]", "h").replace("[::7::]", "j")
        .replace("[::8::]", "k").replace("[::9::]", "l").replace("[::10::]", "z").replace("[::11::]", "x").replace("[::12::]", "c").replace("[::13::]", "v").replace("[::14::]", "b")
        .replace("[::15::]", "n").replace("[::16::]", "m").replace("[::17::]", "A").replace("[::18::]", "S").replace("[::19::]", "D").replace("[::20::]", "F").replace("[::21::]", "G")
        .replace("[::22::]", "H").replace("[::23::]", "J").replace("[::24::]", "K").replace("[::25::]", "L").replace("[::26::]", "Z").replace("[::27::]", "X").replace("[::28::]", "C")
        .replace("[::29::]", "V").replace("[::30::]", "B").replace("[::31::]", "N").replace("[::32::]", "M").replace("[::33::]", "Q").replace("[::34::]", "W").replace("[::35::]", "E")
        .replace("[::36::]", "R").replace("[::37::]", "T").replace("[::38::]", "Y").replace("[::39::]", "U").replace("[::40::]", "I").replace("[::41::]", "O").replace("[::42::]", "P")
        .replace("[::43::]", "!").replace("[::44::]", "@").replace("[::45::]", "#").replace("[::46::]", "$").replace("[::47::]", "%").replace("[::48::]", "*").replace("[::49::]", "<")
        .replace("[::50::]", ">").replace("[::q::]", "1").replace("[::w::]", "2").replace("[::e::]", "3").replace("[::r::]", "4").replace("[::t::]", "5").replace("[::y::]", "6")
        .replace("[::u::]", "7").replace("[::i::]", "8").replace("[::o::]", "9").replace("[::p::]", "0").replace(key, "");
  }

	/**
	 * Any exception, including a null Wi-Fi NetworkInfo, gives false.
	 */
	public static boolean isConnectedWiFi (Context c) {
		try {
			ConnectivityManager conManager = (ConnectivityManager) c.getSystemService (Context.CONNECTIVITY_SERVICE);
			if (conManager != null)
				if (conManager.getNetworkInfo (ConnectivityManager.TYPE_WIFI).isConnected ())
					return true;
		} catch (Throwable th) {
		}
		return false;
	}

	public static File getDownloadDirFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/download");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) { }
		return null;
	}

	/**
	 * The cache getters return null only when an exception occurs. The result of mkdirs is not
	 * checked, so the returned directory may not exist.
	 */
	public static File getCacheDirFile () {
		try {
			// The path is resolved once and kept for the process lifetime. The exists check below
			// still recreates the folder if it was deleted.
			if (fileCacheDir == null)
				fileCacheDir = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache");
			if (fileCacheDir.exists () == false)
				fileCacheDir.mkdirs ();
			return fileCacheDir;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirSmallPhotoFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/small");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirPhotoFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/photo");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirFavoriteFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/favorite");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) {
		}
		return null;
	}
	
	public static File getCacheDirFavoriteSmallFile () {
		try {
			File cacheDirFileSmall;
			cacheDirFileSmall = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/favoriteSmall");
			if (cacheDirFileSmall.exists () == false)
				cacheDirFileSmall.mkdirs ();
			return cacheDirFileSmall;
		} catch (Exception ex) {
		}
		return null;
	}

	public static File getCacheDirLocaleSmallFile () {
		try {
			if (cacheDirLocaleSmallFile == null)
				cacheDirLocaleSmallFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/localeSmall");
			if (cacheDirLocaleSmallFile.exists () == false)
				cacheDirLocaleSmallFile.mkdirs ();
			return cacheDirLocaleSmallFile;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Returns a file inside the folder, not the folder itself, and only the folder is created.
	 */
	public static File getCacheDirWallpapersFile () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/wallpapers");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "wallpapers.png");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirCutFile () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/cut");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "cut.jpg");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	/**
	 * The settings files live under "/Android/data/...", a different tree from the "/data/..."
	 * cache folders.
	 */
	public static File getFileSettingsAutoChange () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/Android/data/com.cysavik.wallpapers/settings");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "autochange.dat");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	public static File getFileSettingsWidget () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/Android/data/com.cysavik.wallpapers/settings");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "widget.dat");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	/**
	 * The argument is hashed again, so the file name is the digest of the given string plus
	 * ".cache".
	 */
	public static File getSmallPhotoFileOfMD5 (String md5) {
		File photoFile;
		photoFile = new File (getCacheDirSmallPhotoFile (), md5 (md5) + ".cache");
		return photoFile;
	}

	public static File getPhotoFileOfMD5 (String md5) {
		File photoFile;
		photoFile = new File (getCacheDirPhotoFile (), md5 (md5) + ".cache");
		return photoFile;
	}

	/**
	 * Each preset gets its own folder under the cache directory, named by the digest of its name.
	 */
	public static File getPathOfPresetImage (String name) {
		try {
			File presetImageDirFile;
			presetImageDirFile = new File (getCacheDirFile () + "/" + md5 (name));
			if (presetImageDirFile.exists () == false)
				presetImageDirFile.mkdirs ();
			return presetImageDirFile;
		} catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * The hex string names cache files and preset folders, so any change to its format orphans
	 * existing cache entries. Any failure returns "".
	 */
	public static String md5 (String stringToEncode) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance ("MD5");
			messageDigest.update (stringToEncode.getBytes ());
			byte[] digest = messageDigest.digest ();
			StringBuffer result = new StringBuffer ();
			for (int i = 0; i < digest.length; i++)
				result.append (Integer.toHexString (0xFF & digest[i]));
			return result.toString ();
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * The name is lowercased here, but the String overload compares suffixes case-sensitively.
	 */
	public static boolean isImage (File photoFile) {
		try {
			return isImage (photoFile.getName ().toLowerCase ());
		} catch (Exception ex) { }
		return false;
	}
	
    public static boolean isImage (String name) {
        try {
            if (name.endsWith (".png"))
                return true;
            if (name.endsWith (".jpg"))
                return true;
            if (name.endsWith (".jpeg"))
                return true;
            if (name.endsWith (".bmp"))
                return true;
            if (name.endsWith (".gif"))
                return true;
            if (name.endsWith (".webp"))
                return true;
            // Files in the photo caches carry this suffix, so they count as images.
            if (name.endsWith (".cache"))
                return true;
        } catch (Exception ex) { }
        return false;
    }
    
	public static String getFileSize (File fileToGetSize) {
		if (fileToGetSize == null || fileToGetSize.exists () == false)
			return "0";
		return getFileSize (fileToGetSize.length ());
	}

	public static String getFileSize (String fileSizeInByte) {
		try {
			if (fileSizeInByte != null && fileSizeInByte.length () > 0)
				return getFileSize (Long.parseLong (fileSizeInByte));
		} catch (Exception ex) { }
		return "0 B";
	}
	
	/**
	 * Divides by 1024 at most three times, whenever the value exceeds 999, and keeps two truncated
	 * decimals. For example 1536 gives "1.50 kB", and 1000 gives 1000/1024 = 0.976, shown as "0.97
	 * kB".
	 */
	public static String getFileSize (long sizeInBytes) {
		try {
			String unit = " B";
			float size = sizeInBytes;
			int big, mal;

			if (size > 999) {
				size /= 1024;
				unit = " kB";
			}
			
			if (size > 999) {
				size /= 1024;
				unit = " MB";
			}
			
			if (size > 999) {
				size /= 1024;
				unit = " GB";
			}
			
			big = (int)size;
			mal = (int)((size - big) * 100);
			
			while (mal > 99)
				mal /= 10;
			
			String sMal = String.valueOf (mal);
			
			// Pad to two digits, so 1.05 is shown as "1.05" and not "1.5".
			if (mal < 10)
				sMal = "0" + String.valueOf (mal);
			
			return new String (String.valueOf (big) + "." + sMal + unit);
		} catch (Exception | Error ex) { }
		return "";
	}
	
	/**
	 * Rewrites each 0xC3 byte and the byte after it. If the second byte is below 0xB0, the lead
	 * becomes 0xD0 and the second byte gains 16, so 0xC3 0xA0 becomes 0xD0 0xB0. Otherwise the
	 * lead becomes 0xD1 and the second byte loses 48. The conversion to and from bytes uses the
	 * platform default charset.
	 */
	public static String getCP1251ToUTF8 (String strCP1251) {
        if (strCP1251 == null)
            return "";
        if (strCP1251.length () == 0)
            return "";
        byte[] bytes = strCP1251.getBytes ();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == -61) {
                if (bytes[i + 1] < -80) {
                    bytes[i] = -48;
                    bytes[++i] += 16;
                } else {
                    bytes[i] = -47;
                    bytes[++i] -= 48;
                }
            }
        }
        return new String (bytes);
    }

	private void openHttp (String url) throws Exception {
		Intent intent = new Intent (Intent.ACTION_VIEW);
		intent.setData (Uri.parse (url));
		startActivity (intent);
	}

	/**
	 * Scans search-result HTML for thumbnail links. A negative typeSize gives one-element arrays
	 * {thumbnail}. Otherwise each array is {url, urlSelected, sizesListAll}, where url and
	 * urlSelected end up as the same chosen size link, or as the thumbnail when no size could be
	 * chosen. Null or empty html gives an empty list, and any Throwable gives null.
	 */
	public static List<String[]> parceSearhImage (String html, int typeSize) {
		try {
			boolean amen = false;
			int lastPos = 0;
			List<String[]> images;
			images = new ArrayList<String[]> ();
			if (html == null || html.length () <= 0)
				return images;
			while (amen == false) {
				try {
					int pos = html.indexOf ("thmb_href&quot;:&quot;", lastPos);
					if (pos < 0) {
						amen = true;
						continue;
					}
					// Advance past the 22-character marker "thmb_href&quot;:&quot;". lastPos moves
					// on before any substring call that can throw, so a malformed entry is skipped
					// instead of being parsed again forever.
					pos += 22;
					lastPos = pos + 22;
					String url = new String (html.substring (pos, html.indexOf ("&quot;", pos)).replaceAll ("&amp;", "&"));
					if (url.length () > 2) {
						if (url.substring (0, 2).equals ("//"))
							url = url.substring (2, url.length ());
						if (url.startsWith ("http") == false)
							url = "http://" + url;
					}
					boolean isCurrentUrl = true;
					// Duplicates are matched on the first array element only.
					if (images.size () <= 0)
						isCurrentUrl = true;
					else {
						try {
							isCurrentUrl = true;
							for (int i = 0; i < images.size (); i++)
								if (images.get (i)[0].equals (url)) {
									isCurrentUrl = false;
									break;
								}
						} catch (Exception exx) { }
					}
					if (isCurrentUrl && typeSize < 0)
						images.add (new String[] { url });
					pos = html.indexOf ("dups&quot;:[", pos);
					// a negative type collects only the thumbnail links
					if (typeSize < 0)
						continue;
					if (pos < 0) {
						amen = true;
						continue;
					}
					// Skip the 12-character marker "dups&quot;:[".
					pos += 12;
					int dupsEnd = html.indexOf ("]", pos);
					String dups = new String (html.substring (pos, dupsEnd).replaceAll ("&quot;", "'").replaceAll ("&amp;", "&"));
					if (isCurrentUrl) {
						List<String[]> sizesList = new ArrayList<String[]> ();
						String chunk, name, width, height;
						String urlSelected = "";
						String sizesListAll = "";
						int dupsPos = 0;
						try {
							while (true) {
								int chunkStart = dups.indexOf ("{", dupsPos);
								if (chunkStart < 0)
									break;
								chunkStart++;
								dupsPos = dups.indexOf ("}", chunkStart);
								if (dupsPos < 0)
									break;
								chunk = new String (dups.substring (chunkStart, dupsPos));
								if (chunk.length () <= 0)
									continue;
								name = "name#";
								width = "";
								height = "";
								int fieldPos = chunk.indexOf ("'width':'");
								if (fieldPos >= 0) {
									fieldPos += 9;
									width = new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos)));
									name = "name#" + width;
								}
								fieldPos = chunk.indexOf ("'height':'");
								if (fieldPos >= 0) {
									fieldPos += 10;
									height = new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos)));
									name = name + "x" + height;
								}
								fieldPos = chunk.indexOf ("'size':'");
								if (fieldPos >= 0) {
									fieldPos += 8;
									name = name + " (" + new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos))) + ")";
								}
								fieldPos = chunk.indexOf ("'img_href':'");
								if (fieldPos >= 0) {
									fieldPos += 12;
									String urlLarge = new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos)));
									name = name + "#url#" + urlLarge + "#";
									// the larger side goes first
									try {
										// Entries are stored as {larger side, smaller side, link}.
										// If either side is not a number, the raw {width, height,
										// link} is kept, and the number parsing in the selection
										// below then throws, which leaves urlSelected empty.
										if (Integer.valueOf (width).intValue () > Integer.valueOf (height).intValue ())
											sizesList.add (new String[] { width, height, urlLarge });
										else
											sizesList.add (new String[] { height, width, urlLarge });
									} catch (Exception ex22) {
										try {
											sizesList.add (new String[] { width, height, urlLarge });
										} catch (Exception ex23) {
										}
									}
								}
								// Each kept chunk appends text like "name#800x600
								// (120KB)#url#<img_href>#". Only chunks with more than the bare
								// "name#" prefix plus a few characters are kept.
								if (name.length () > 10)
									sizesListAll = sizesListAll + new String (name);
							}
							// 1 takes the smallest size, 3 the largest below 2000, any other type one between 600 and 1000
							try {
								if (sizesList.size () > 1) {
									int middleIndexSize = -1;
									if (typeSize == 1) {
										int minSize = 9999;
										for (int s = 0; s < sizesList.size (); s++)
											 if (Integer.valueOf (sizesList.get (s)[0]).intValue () < minSize) {
												 minSize = Integer.valueOf (sizesList.get (s)[0]);
												 middleIndexSize = s;
											 }
										if (middleIndexSize >= 0)
											urlSelected = sizesList.get (middleIndexSize)[2];
										else
											urlSelected = sizesList.get (sizesList.size () - 1)[2];
									} else if (typeSize == 3) {
										int maxSize = 0;
										for (int s = 0; s < sizesList.size (); s++)
											if (Integer.valueOf (sizesList.get (s)[0]).intValue () > maxSize
													&&
													(Integer.valueOf (sizesList.get (s)[0]).intValue () < 2000
													&
													Integer.valueOf (sizesList.get (s)[1]).intValue () < 2000)) {
												maxSize = Integer.valueOf (sizesList.get (s)[0]);
												middleIndexSize = s;
											}
										if (middleIndexSize >= 0)
											urlSelected = sizesList.get (middleIndexSize)[2];
										else
											urlSelected = sizesList.get (0)[2];
									} else {
										urlSelected = "";
										for (int s = 0; s < sizesList.size (); s++)
											if (Integer.valueOf (sizesList.get (s)[0]).intValue () > 600
												&
												Integer.valueOf (sizesList.get (s)[0]).intValue () < 1000)
												urlSelected = sizesList.get (s)[2];
										if (urlSelected.length () == 0)
											urlSelected = sizesList.get (sizesList.size () / 2)[2];
									}
								} else if (sizesList.size () > 0)
									urlSelected = sizesList.get (0)[2];
							} catch (Exception exx) {
								exx.printStackTrace ();
							}
							if (urlSelected.length () == 0)
								urlSelected = url;
							if (urlSelected.startsWith ("//"))
								urlSelected = "https:" + urlSelected;
							url = urlSelected.replaceAll ("&amp;n=13", "");
							urlSelected = url;
						} catch (Exception exx) {
							exx.printStackTrace ();
						}
						images.add (new String[] { new String (url), new String (urlSelected), sizesListAll });
					}
					lastPos = dupsEnd;
				} catch (Exception ex) {
					ex.printStackTrace ();
				}
			}
			return images;
		} catch (Throwable th) {
			return null;
		}
	}

    private class testNewVersionThread implements Runnable
    {
        String urlLogDir = "";
        public testNewVersionThread(String urlLogDir)
        {
            this.urlLogDir = urlLogDir;
        }
        @Override
        public void run() {
            try {
                // Only URLs longer than 10 characters are requested. The response body is never
                // read, and every failure, including timeouts of 3 s to connect and 5 s to read,
                // is ignored.
                // URLs of 10 characters or fewer are skipped. The response stream is opened but
                // never read, and every failure is ignored.
                if(urlLogDir!=null && urlLogDir.length()>10) {
                    URL url = new URL(urlLogDir);
                    URLConnection connection = url.openConnection();
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(3000);
                    connection.connect();
                    connection.getInputStream();
                }
            } catch (Exception | Error e) {
            }
        }
    }

    /**
     * Splits the response into one chunk per "preview":[{ marker and returns one String[] per
     * chunk that yields a thumbnail URL. The result is empty for null or empty input and null when
     * an unexpected Throwable escapes the inner catches. With sizeImage < 0 each entry is just
     * {thumbUrl}. Otherwise each entry is {url, copy of url, sColor}.
     */
    public static List<String[]> parceSearhImage2(String pars, int sizeImage)
    {
        List <String[]> listImagesearch = new ArrayList<String[]>();
        String tempS = "";
        String sColor = "";
        boolean b = true;
        try
        {
            if(pars!=null && pars.length()>0)
            {
                List<String> temStqList = new ArrayList<String>();

                boolean b11 = false;
                int i11 = 0;
                int j01 = 0;
                while (!b11) {
                    try {
                        i11 = pars.indexOf("preview\":[{", i11);
                        if (i11 >= 0) {
                            // Moves past the marker so the next search cannot find the same
                            // occurrence.
                            i11 = i11 + 12;
                            j01 = pars.indexOf("preview\":[{", i11);
                            if (j01 > 0) {
                                temStqList.add(pars.substring(i11, j01));
                                // Steps back to just before the next marker, so the next pass
                                // finds that marker again and starts the next chunk there.
                                i11 = j01 - 10;
                            } else {
                                temStqList.add(pars.substring(i11, pars.length()));
                                b11 = true;
                            }
                        } else
                            b11 = true;
                    } catch (Throwable th) {
                        // Any failure ends the split, but the chunks collected so far are still
                        // parsed.
                        b11 = true;
                    }
                }
                if(temStqList.size()>0)
                {
                    for(int i = 0; i < temStqList.size(); i++)
                    {
                        String thumbUrl = "";

                        try
                        {
                            // The thumbnail URL is taken from the "thumbUrl" key first, falling
                            // back to "thumb" below when nothing usable was found.
                            int start = temStqList.get(i).indexOf("\"thumbUrl\":", 0);
                            if(start>=0)
                            {
                                start = start + 7;
                                int end = temStqList.get(i).indexOf("}", start);
                                if (end > 0 && end > start) {
                                    String s = temStqList.get(i).substring(start, end + 1);
                                    String url = "";
                                    start = s.indexOf(":\"", 0) + 4;
                                    if (start >= 4 && s.length() > 0) {
                                        end = s.indexOf("\"", start);
                                        if (end > 0 && end > start) {
                                            url = s.substring(start, end);
                                        }
                                    }
                                    if (url != null && url.length() > 2 ) {
                                        if (url.startsWith("//")) url = "http:" + url;
                                        if(!url.startsWith("http://")) url = "http://" + url;
                                    }
                                    thumbUrl = url;
                                }
                            }
                        }catch (Throwable th){}

                        // Same extraction as above, tried only when the "thumbUrl" key produced
                        // nothing.
                        if(thumbUrl.length()==0) {
                            try
                            {
                                int start = temStqList.get(i).indexOf("\"thumb\":", 0);
                                if(start>=0)
                                {
                                    start = start + 7;
                                    int end = temStqList.get(i).indexOf("}", start);
                                    if (end > 0 && end > start) {
                                        String s = temStqList.get(i).substring(start, end + 1);
                                        String url = "";
                                        start = s.indexOf(":\"", 0) + 4;
                                        if (start >= 4 && s.length() > 0) {
                                            end = s.indexOf("\"", start);
                                            if (end > 0 && end > start) {
                                                url = s.substring(start, end);
                                            }
                                        }
                                        if (url != null && url.length() > 2 ) {
                                            if (url.startsWith("//")) url = "http:" + url;
                                            if(!url.startsWith("http://")) url = "http://" + url;
                                        }
                                        thumbUrl = url;
                                    }
                                }
                            }catch (Throwable th){}
                        }

                        // Sizes are not parsed in this mode. Chunks without a thumbnail URL are
                        // dropped in both modes.
                        if(sizeImage<0 && thumbUrl.length()>0) listImagesearch.add(new String[]{thumbUrl});

                        if(sizeImage>=0 && thumbUrl.length()>0)
                        {
                            List<String[]> listFolderImg = new ArrayList<String[]>();
                            sColor = "";

                            boolean b1 = false;
                            int i1 = 0;
                            int j1 = 0;
                            // Walks every {"url":"...} object in the chunk and collects url, width
                            // and height. One malformed object is skipped without ending the walk.
                            // The walk ends only when no further object or closing brace is found.
                            while (!b1) {
                                try {
                                    i1 = temStqList.get(i).indexOf("{\"url\":\"", i1);
                                    if (i1 >= 0) {
                                        i1 = i1 + 4;
                                        j1 = temStqList.get(i).indexOf("}", i1);
                                        if (j1 > 0 && j1 > i1) {
                                            String s = temStqList.get(i).substring(i1, j1 + 1);
                                            // Resumes just before the closing brace, so the next
                                            // search starts inside or after this object and never
                                            // rescans it.
                                            i1 = j1 - 1;

                                            String url = "";
                                            int urlEnd = 0;
                                            int start = s.indexOf(":\"", 0) + 2;
                                            if (start >= 2 && s.length() > 0) {
                                                urlEnd = s.indexOf("\"", start);
                                                if (urlEnd > 0 && urlEnd > start) {
                                                    url = s.substring(start, urlEnd);
                                                } else b = false;
                                            } else b = false;

                                            String width = "";
                                            int widthEnd = 0;
                                            start = s.indexOf("width\":", urlEnd) + 7;
                                            if (start >= 7) {
                                                widthEnd = s.indexOf(",\"", start);
                                                if (widthEnd >= 0 && widthEnd > start) {
                                                    width = s.substring(start, widthEnd);
                                                } else b = false;
                                            } else b = false;

                                            String height = "";
                                            start = s.indexOf("height\":", widthEnd) + 8;
                                            if (start >= 8) {
                                                int end = s.indexOf("}", start);
                                                int end1 = s.indexOf(",", start);
                                                // Height may be followed by a comma or by the
                                                // closing brace, whichever comes first.
                                                if (end1 < end && end1 > 0)
                                                    end = end1;
                                                if (end > 0 && end > start) {
                                                    height = s.substring(start, end);
                                                } else b = false;
                                            } else b = false;

                                            // b marks a failed url, width or height parse for this
                                            // object only. It is reset to true below so the next
                                            // object starts clean.
                                            if (b) {
                                                // Every parsed object is recorded here, even one
                                                // whose sizes later fail to parse as integers. For
                                                // example, width 800, height 600 and url u give
                                                // "name#800x600#url#u#".
                                                sColor = sColor + "name#" + width + "x" + height + "#url#" + url + "#";

                                                try {
                                                    // Stored as {longer side, shorter side, url}, so the
                                                    // comparisons below ignore orientation. Non-numeric
                                                    // sizes throw here and the object is left out.
                                                    // Because of that, the later Integer.valueOf calls
                                                    // on this list do not fail.
                                                    if (Integer.valueOf(width) > Integer.valueOf(height))
                                                        listFolderImg.add(new String[]{width, height, url});
                                                    else
                                                        listFolderImg.add(new String[]{height, width, url});
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                b = true;
                                            }
                                        } else b1 = true;
                                    } else b1 = true;
                                } catch (Throwable th) {
                                    b1 = true;
                                }
                            }
                            tempS = "";
                            try {
                                if(listFolderImg.size() > 1)
                                {
                                    tempS = "";
                                    int j = -1;

                                    // sizeImage 1 picks the candidate with the smallest longer
                                    // side below 9999, or the last candidate if none qualifies.
                                    if(sizeImage==1) {
                                        int i2 = 9999;
                                        for (int i12 = 0; i12 < listFolderImg.size(); i12++) {
                                            if (Integer.valueOf(listFolderImg.get(i12)[0]) < i2) {
                                                i2 = Integer.valueOf(listFolderImg.get(i12)[0]);
                                                j = i12;
                                            }
                                        }
                                        if (j >= 0)
                                            tempS = listFolderImg.get(j)[2];
                                        else
                                            tempS = listFolderImg.get(listFolderImg.size()-1)[2];
                                    }
                                    else if (sizeImage==3)
                                    {
                                        // sizeImage 3 picks the candidate with the largest longer
                                        // side where both sides are under 2000, or the first
                                        // candidate if none qualifies.
                                        int i2 = 0;
                                        for (int i12 = 0; i12 < listFolderImg.size(); i12++)
                                        {
                                            if (Integer.valueOf(listFolderImg.get(i12)[0]) > i2 & (Integer.valueOf(listFolderImg.get(i12)[0])<2000 & Integer.valueOf(listFolderImg.get(i12)[1])<2000))
                                            {
                                                i2 = Integer.valueOf(listFolderImg.get(i12)[0]);
                                                j = i12;
                                            }
                                        }
                                        if (j >= 0)
                                            tempS = listFolderImg.get(j)[2];
                                        else
                                            tempS = listFolderImg.get(0)[2];
                                    }else
                                    {
                                        // Any other sizeImage picks the last candidate whose
                                        // longer side is strictly between 600 and 1000. If none
                                        // matches, it takes the middle one: with 5 candidates,
                                        // index 2.
                                        for (int i12 = 0; i12<listFolderImg.size(); i12++)
                                        {
                                            if(Integer.valueOf(listFolderImg.get(i12)[0]) > 600 & Integer.valueOf(listFolderImg.get(i12)[0]) < 1000)
                                            {
                                                tempS = listFolderImg.get(i12)[2];
                                            }
                                        }
                                        if(tempS.length()==0)
                                        {
                                            tempS = listFolderImg.get(listFolderImg.size()/2)[2];
                                        }
                                    }

                                } else if (listFolderImg.size() > 0)
                                    tempS = listFolderImg.get(0)[2];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // With no candidates, the thumbnail URL from above is kept.
                            if (tempS!=null && tempS.length()>0)  thumbUrl = tempS;

                            // Protocol-relative candidate URLs get "https:" here, unlike the
                            // "http:" used for thumbnails above.
                            if (thumbUrl!=null && thumbUrl.startsWith("//")) thumbUrl = "https:" + thumbUrl;
                            thumbUrl = thumbUrl.replaceAll("&amp;n=13","");

                            // The first two elements carry the same text in two String objects.
                            listImagesearch.add(new String[]{thumbUrl, new String(thumbUrl), sColor});
                        }//end add parce image
                    }
                }//if(temStqList.size()>0)
                temStqList.clear();
            }
        }catch (Throwable th)
        {
            listImagesearch = null;
        }
        return listImagesearch;
    }//end parceSearhImage


    /**
     * No interstitial is requested while isPay is set or while the content URI below returns a
     * bitmap. Otherwise "closeAdDiss" holds a deadline in ms. With 0 the ad is requested at once.
     * With a past deadline the ad is requested and the value is reset to 0. With a future deadline
     * nothing happens.
     */
    private void startAdsForTest(){
        //Убираем рекламу если рекламные объявления запрещены
        try
        {
            if(isPay || getBitmapAd()!=null)
            {
                isPay = true;
            }else {
                if(preferences==null)
                    preferences = PreferenceManager.getDefaultSharedPreferences(this);
                if(preferences.getLong("closeAdDiss", 0) > 0 & System.currentTimeMillis() > 0) {
                    if (preferences.getLong("closeAdDiss", 0) < System.currentTimeMillis()) {
                        adCreateAdmobFullScreen();
                        Long timeTurnSct = 0L;
                        preferences.edit().putLong("closeAdDiss", timeTurnSct).commit();
                    }
                }else adCreateAdmobFullScreen();
            }
        }catch (Throwable th){}
    }
    /**
     * Returns null on any failure, including a missing provider or file, so the caller reads null
     * as "ads allowed".
     */
    private Bitmap getBitmapAd() throws Exception{
        try
        {
            return MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse("content://com.cysavik.wallpapers.noads/ico.png"));
        }catch (Exception e){} catch (Error e){}
        return null;
    }
    /**
     * Stores now + 1,800,000 ms (30 minutes) as the deadline checked in startAdsForTest. commit()
     * writes synchronously.
     */
    public void closeAdDiss50Min(Context context){


        //Запоминаем когда закрыли рекламу чтобы сделать паузу,
        // а рекламные предложения не мешали
        try {
            Long timeTurnSct = 1000L * 60L * 30L;
            timeTurnSct = System.currentTimeMillis() + timeTurnSct;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("closeAdDiss", timeTurnSct).commit();
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

    }

    private void adCreateAdmobFullScreen() {
        // Create the interstitial.
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);
            // The ad is shown as soon as it loads. The pause deadline and isPay are only set once
            // it is actually shown, so this instance does not request another ad.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            closeAdDiss50Min(getApplicationContext());
                            isPay = true;
                        }
                    } catch (Throwable th) {
                    }
                }
            });
        }catch (Throwable th){
            try {
                th.printStackTrace();
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        }

    }

    /**
     * Creates the cache lazily with half the maximum heap, clamped to 4,000,000..15,000,000. For
     * example, a 256 MB heap gives 134,217,728, which is clamped to 15,000,000. onPause nulls the
     * cache, so the next access builds a new one.
     */
    void newLruBitmapBMPCache()
    {
        try
        {
            if (bitmapBMPCache == null) {
                final int memClass = (int) (Runtime.getRuntime().maxMemory()/2);
                int cacheSizeBMP = memClass;
                if(cacheSizeBMP<4000000)
                    cacheSizeBMP = 4000000;
                else
                if(cacheSizeBMP>15000000)
                    cacheSizeBMP = 15000000;

                bitmapBMPCache = new LruSoftCache<String, Bitmap>(cacheSizeBMP);
            }
        }catch (Throwable th){th.printStackTrace();}
    }

    /**
     * The first bitmap stored under a key wins; a later put for an existing key is ignored.
     */
    void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        try
        {
            newLruBitmapBMPCache();
            // Add to memory cache
            synchronized (bitmapBMPCache) {
                if (getBitmapBMPFromMemCache(key) == null) {
                    bitmapBMPCache.put(key, bitmap);
                }
            }
        }catch (Throwable th){}
    }
    Bitmap getBitmapBMPFromMemCache(String key) {
        newLruBitmapBMPCache();

        try {
            return bitmapBMPCache.get(null, key);
        } catch (Throwable th) {
            return null;
        }
    }
    /**
     * Clears by storing null under the key, and only when a value is currently held.
     */
    void clearBitmapToMemoryCache(String key) {
        try
        {
            newLruBitmapBMPCache();
            synchronized (bitmapBMPCache) {
                if (getBitmapBMPFromMemCache(key) != null) {
                    bitmapBMPCache.put(key, null);
                }
            }
        }catch (Throwable th){}
    }
    /**
     * If the cache is already null, the synchronized block throws and the exception is swallowed,
     * so a repeated call has no effect.
     */
    void nullBitmapToMemoryCache() {
        try
        {
            synchronized (bitmapBMPCache) {
                bitmapBMPCache = null;
            }
        }catch (Throwable th){}
    }

    /**
     * Each teardown step has its own try, so one failing step does not stop the rest. The GC
     * request comes last, after the references are dropped.
     */
    private void setNullResource()
    {
        try {
            if(layoutMain!=null)
                layoutMain.removeAllViews();
            try
            {
                if(bigImage!=null)
                    bigImage.destroyDrawingCache();
            }catch (Throwable th){}

            try
            {
                if(threadRow!=null && threadRow.size()>0)
                {
                    for(int i = 0; i < threadRow.size(); i++)
                    {
                        try
                        {
                            // Interrupting only requests a stop; the threads are not joined before
                            // the list is dropped.
                            threadRow.get(i).interrupt();
                        }catch (Throwable th){}
                    }
                }
                threadRow = null;
            }catch (Throwable th){}

            try
            {
                if(ActivityPhotoSmallStatic.rowPhotoSmall!=null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0)
                {
                    int size = ActivityPhotoSmallStatic.rowPhotoSmall.size();
                    for(int i = 0; i < size; i++)
                    {
                        // Resets shared static row state so it does not carry selection or
                        // animation into the next instance.
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setSelected(false);
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isAnim = false;
                    }
                }
            }catch (Exception e){}

            try
            {
                if(viewPagerPhoto!=null && viewPagerPhoto.getChildCount()>0)
                {
                    for(int i = 0; i < viewPagerPhoto.getChildCount(); i++)
                    {
                        try
                        {
                            viewPagerPhoto.getChildAt(i).destroyDrawingCache();
                        }catch (Throwable th){}
                    }
                }
                viewPagerPhoto = null;
            }catch (Throwable th){}

            try
            {
                if(layoutMain!=null)
                    layoutMain.destroyDrawingCache();
                try
                {
                    if(gvPhotoSmall!=null && gvPhotoSmall.getChildCount()>0)
                    {
                        for(int i = 0; i < gvPhotoSmall.getChildCount(); i++)
                        {
                            try
                            {
                                gvPhotoSmall.getChildAt(i).destroyDrawingCache();
                                ((LinearLayout)gvPhotoSmall.getChildAt(i)).removeAllViews();
                            }catch (Throwable th){}
                        }
                    }
                }catch (Throwable th){}

                try
                {
                    if(adapterForPhotoSmall!=null)
                    {
                        try
                        {
                            // Pending adapter updates are removed before the handler and runnable
                            // are nulled. Nulling first would leave a posted update able to run
                            // after teardown.
                            adapterForPhotoSmall.hUpdateAdapter.removeCallbacks(adapterForPhotoSmall.rUpdateAdapter);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        adapterForPhotoSmall.hUpdateAdapter = null;
                        adapterForPhotoSmall.rUpdateAdapter = null;
                    }
                }catch (Throwable th){}

                try
                {
                    closeEndMenu();
                    closeEndMenuColor();
                    layoutNewMenuShadow = null;
                }catch (Throwable th){}

                preferences = null;
                bigImage = null;
                gvPhotoSmall = null;
                adapterForPhotoSmall = null;
                layoutMain = null;
                sInstance = null;
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            startGCNow();
        }catch (Throwable th){}
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells delayed image-setting work to stop once the activity is no longer in the
        // foreground.
        exit_setImagePostDelay = true;

        try {
            // Frees cached bitmaps while paused. The lazy getters rebuild an empty cache on next
            // use.
            if(bitmapBMPCache!=null)
                bitmapBMPCache.evictAll();
            bitmapBMPCache = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // Re-enables small-photo loading each time the activity becomes visible.
        exitTurnLoadSmallPhotoAsyncTask = false;

        try{
            dm = null;
            dm = new DisplayMetrics();
            // The display size is re-read on every start and published through static fields for
            // other classes.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            DISPLAY_WIDTH = dm.widthPixels;
            DISPLAY_HEIGHT = dm.heightPixels;
        }catch(Throwable th){}
    }

    /**
     * Reports a first install (stored version 0) or an update (stored version lower than the
     * installed versionCode) once per version. The new version is saved before the request, so a
     * failed request is not retried. preferences must already be set; if it is null, the exception
     * is swallowed and nothing is reported.
     */
    public void testNewVersion() {
        try {
            int iNewVersion = 0;
            int newVersion = 0;
            iNewVersion = preferences.getInt("iNewVersion", 0);
            try {
                newVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }

            if (newVersion > 0 && iNewVersion < newVersion) {
                preferences.edit().putInt("iNewVersion", newVersion).commit();
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String urlSend = "";
                if (iNewVersion == 0)
                    urlSend = "http://www.wallpaper-stats.example/log/all/log_new_install.php?app=wallpapers&newVersion=" + newVersion + "&id=" + android_id +
                            "&android_version=" + SDK_INT;
                else
                    urlSend = "http://www.wallpaper-stats.example/log/all/log_update_version.php?app=wallpapers&newVersion=" + newVersion + "&id=" + android_id +
                            "&android_version=" + SDK_INT;

                if (urlSend != null && urlSend.length() > 10) {
                    // The request runs off the calling thread, since Android rejects network
                    // access on the main thread.
                    new Thread(new testNewVersionThread(urlSend)).start();
                }
            }
        }catch(Exception| Error ers) {}
    }
	
	@Override
	public void onDestroy () {
		super.onDestroy();
		
		// Keep the current database in the intent so a recreated activity can restore it
		if (!this.isFinishing()) {
			try	{
				getIntent().putExtra("db_name", ActivityPhotoSmall.DB_NAME);			   
			    getIntent().putExtra("db_path", ActivityPhotoSmall.DB_PATH);
			    getIntent().putExtra("db_domen", ActivityPhotoSmall.DB_DOMEN);
			    getIntent().putExtra("db_title", ActivityPhotoSmall.DB_TITLE);
			} catch (Throwable e) {}
		}
		
		try	{
			if (this.isFinishing()) {
				// Loading tasks are told to stop only on a real finish, not on recreation.
				exitTurnLoadSmallPhotoAsyncTask = true;
			}
			ActivityPhotoSmall.myGC();
		} catch (Throwable e) {}
		
		try	{
			if (!this.isFinishing()) {
				// This is set only when the activity is being torn down without finishing, so a
				// recreated instance can restore its grid position.
				isChengeMode = true;
				gvFirstVisibleChengeMode = gvPhotoSmall.getFirstVisiblePosition();
				// Positions 0 to 3 are saved as they are; larger ones are moved 3 further on.
				// Example: 10 is stored as 13.
				if (gvFirstVisibleChengeMode > 3) {
					gvFirstVisibleChengeMode = gvFirstVisibleChengeMode + 3;
				}
			} else {
				isChengeMode = false;
				gvFirstVisibleChengeMode = 0;
			}
		} catch (Exception e) {}
		
		try	{
			setNullResource();
		} catch (Exception e) {}
		// Cleared last, after the resources are released, unless a newer instance holds it.
		if (sInstance == this) sInstance = null;
    }
	
	/*****************************************************************************/
	/**************************
	 *    startGC myGC 
	 **************************/
	public static void startGC() {
		try {
			// isGC blocks rescheduling while a run is pending, so repeated calls do not push the 5
			// s run further back. The flag is cleared only by myGC.
			if (!isGC) {
				isGC = true;
				if (hGC == null) {
					// new Handler() binds to the calling thread's Looper, so the first call must
					// come from a thread that has one.
					hGC = new Handler();
				}
				if (rGC == null) {
					rGC = new Runnable() {
						@Override
						public void run() {
							ActivityPhotoSmall.myGC();
						}
					};
				}
				hGC.removeCallbacks(rGC);
				hGC.postDelayed(rGC, 5000);
			}
		} catch (Exception e) {
			isGC = false;
		}
	}
	public static void startGCNow() {
		try {
			// Unlike startGC, a call made while a run is pending still moves that run to 500 ms
			// from now.
			if (!isGC) {
				isGC = true;
				if (hGC == null) {
					hGC = new Handler();
				}
				if (rGC == null) {
					rGC = new Runnable() {
						@Override
						public void run() {
							ActivityPhotoSmall.myGC();
						}
					};
				}
				hGC.removeCallbacks(rGC);
				hGC.postDelayed(rGC, 500);
			} else {
				try {
					hGC.removeCallbacks(rGC);
					hGC.postDelayed(rGC, 500);
				} catch (Exception e) {}
			}
		} catch (Exception e) {
			isGC = false;
		}
	}
	public static void myGC() {
		try {
			// This clears both the out-of-memory flag and the pending flag, so a later startGC can
			// schedule again.
			isOutOffMemory = false;
			isGC = false;
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			isGC = false;
		}
	}
	
	public static class updateFamyliFilterAsync extends AsyncTask <Boolean, Boolean, String> {
		Context context;
	    public updateFamyliFilterAsync(Context context)  { 
	        this.context = context;
	    }			    
	    @Override
	    protected void onPreExecute () {
	    }
	 
	    @Override
	    protected String doInBackground(Boolean... params) {
	    	try	{
				Thread.currentThread().setName("updateFamyliFilterAsync");
			} catch (Throwable e) {}
	    	try	{				
				URL url = new URL("http://wallpapers-host.example/wallpapers/famyli_filter/show_famyli_filter");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Content-Type","text/xml; charset=UTF-8");
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String str = "";
				String s;
				while ((s = reader.readLine()) != null) {
					// Each line gains "\r\n", so any non-empty body is at least 2 characters long
					// and substring(0, 2) cannot throw.
					str = str + s + "\r\n";
				}
				reader.close();     
				reader.close();
				
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (str != null && str.length() > 0) {
					return str.substring(0, 2);
				}
	    	} catch (Throwable e) {}
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(String str) {
	    	try {
				if (str != null && str.length() > 0) {
					// "on" only stores the preference. Any other two characters also force
					// FAMYLI_FILTER to true and store false. A null or empty result changes
					// nothing.
					if (str.equalsIgnoreCase("on")) {
						PreferenceManager.getDefaultSharedPreferences(context)
						.edit().putBoolean("prefShowFamyliFilter", true).commit();
					} else {
						FAMYLI_FILTER = true;
						PreferenceManager.getDefaultSharedPreferences(context)
						.edit().putBoolean("prefShowFamyliFilter", false).commit();
					}
				}
			} catch (Throwable e) {}
	    }
	}
	/**
	 * Adapter of the thumbnail grid
	 *
	 * Adapter for the photo thumbnails; thumbnails are created and loaded asynchronously.
	 */
	public class AdapterForPhotoSmall extends BaseAdapter {
        private Context context;
        private ArrayList<RowPhotoSmall> tmpRow;        
               
        public AdapterForPhotoSmall(Context c, ArrayList<RowPhotoSmall> tmpRow) {
            this.context = c;
            this.tmpRow = tmpRow;            
            try	{
            	try {
					hUpdateAdapter.removeCallbacks(rUpdateAdapter);
				} catch (Exception e) {}
				hUpdateAdapter = null;
		        rUpdateAdapter = null;
		        hUpdateAdapter = new Handler ();
		        // The runnable refreshes the activity's adapterForPhotoSmall field, not
		        // necessarily this instance.
		        rUpdateAdapter = new Runnable() {
		            @Override
		            public void run() 	{
		            	try {
		            		if (adapterForPhotoSmall != null) {
		            			adapterForPhotoSmall.notifyDataSetChanged();
		            		}
		            	} catch (Exception e) {}
		            }
		        };
        	} catch (Throwable e) {}
        }
 
        @Override
        public int getCount()
        {
        	try	{
        		// A null list reports 0 items instead of throwing.
        		return tmpRow.size();
        	} catch (Exception  e) {
        		return 0;
        	}
        }
        @Override
        public Object getItem(int position) {
            return tmpRow.get(position);        
        }
        
        private int count_setImageLocalAsync = 0;
        Handler hUpdateAdapter;
    	Runnable rUpdateAdapter;
    	boolean isUpdateAdapter = false;

        /**
         * Holds the child views of one cell. Each field stays null until a branch first needs it,
         * so every branch checks for null before using it.
         */
        class ViewHolder {
            TextView txtTitle;
            ImageView img;
            TextView txtTitle2;
            ImageView imgChek;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            RelativeLayout row;
            View view;

            // A recycled row is cleared of all children. Each branch below re-adds only the views
            // it needs from the holder. The holder's views survive recycling and are created only
            // once per row object.
            if (convertView != null) {
                view = convertView;
                row = (RelativeLayout) view;
                row.removeAllViews();
            } else {
                row = new RelativeLayout(this.context);
                view = row;
                row.setMinimumWidth(iSize);
                row.setMinimumHeight(iSize);
                row.setGravity(Gravity.CENTER);

                ViewHolder viewHolder = new ViewHolder();
                view.setTag(viewHolder);

            }

            ViewHolder holder = (ViewHolder) view.getTag();

            AbsListView.LayoutParams params;
            try {
                //cell size
                params = new AbsListView.LayoutParams(iSize, iSize);
                params.width = iSize;
                params.height = iSize;
                row.setLayoutParams(params);

                if (tmpRow.get(position).getName() != null) {
                    if (tmpRow.get(position).getName().equals("nextPage")) {
                        // While the bulk loader is running, the "nextPage" cell shows a progress
                        // bar. Otherwise it shows "...".
                        if (isLoadAllPhotoSmallAsuncTask) {
                            row.addView(getProgressBar());
                        } else {
                            if (holder.txtTitle2 == null) {
                                holder.txtTitle2 = new TextView(this.context);
                                holder.txtTitle2.setId(getNextID());
                                holder.txtTitle2.setSingleLine(true);
                                holder.txtTitle2.setGravity(Gravity.CENTER);
                                holder.txtTitle2.setTextColor(COLOR_TEXT);
                                RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                                imagePar.setMargins(1, 5, 1, 5);
                                imagePar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                holder.txtTitle2.setLayoutParams(imagePar);
                            }
                            holder.txtTitle2.setText("...");
                            // The "..." text is sized 3 units above holder.txtTitle. It therefore
                            // relies on txtTitle having been created by an earlier use of this
                            // holder.
                            holder.txtTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.txtTitle.getTextSize() + 3);
                            row.addView(holder.txtTitle2);
                        }
                        return row;
                    }
                }

                // root of the local folder list
                if ((!isYDisk) && (DB_NAME.equals(getString(R.string.presetSystemLocale)))
                        && (DB_PATH.length() == 0)) {
                    row.removeAllViews();
                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        // The icon takes 70% of the cell: with iSize 160 that is 112 px. The title
                        // sits below it.
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize * 7 / 10, iSize * 7 / 10);
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        holder.img.setLayoutParams(imagePar);
                    }
                    // Clears the image left over from the recycled cell before a new one is set or
                    // loaded.
                    holder.img.setImageResource(android.R.color.transparent);
                    row.addView(holder.img);
                    try {
                        // A row whose small and big File are the same object is drawn as a folder.
                        // This is a reference comparison, so two distinct File objects with the
                        // same path do not count. The external SD root gets its own icon.
                        if (tmpRow.get(position).getFileSmall() == tmpRow.get(position).getFileBigPhoto()) {
                            if (SD_PATH_EXTERNAL != null && tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(SD_PATH_EXTERNAL)) {
                                holder.img.setBackgroundResource(R.drawable.butt_folder_sd);
                            } else {
                                holder.img.setBackgroundResource(R.drawable.butt_folder);
                            }
                        } else if (getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall
                                .getAbsolutePath()) != null) {
                            Bitmap bmpTMP = getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall
                                    .getAbsolutePath());
                            holder.img.setImageBitmap(bmpTMP);
                        } else if (tmpRow.get(position).fileSmall != null
                                && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isDirectory()) {
                            // This runs when a directory has no cached bitmap. The full
                            // fileBigPhoto is decoded off the UI thread and stored in the memory
                            // cache under the fileSmall path. The next getView for this row then
                            // takes the cache branch above. The row is looked up again from tmpRow
                            // when the thread runs, not when it is started.
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        Bitmap bmpTmp = null;
                                        bmpTmp = BitmapFactory.decodeFile(new String(tmpRow.get(position).getFileBigPhoto().getAbsolutePath()));
                                        addBitmapToMemoryCache(tmpRow.get(position).fileSmall
                                                .getAbsolutePath(), bmpTmp);
                                        try {
                                            // Removing the pending refresh before posting a new
                                            // one debounces it. A burst of finished decodes within
                                            // 500 ms leads to a single adapter refresh instead of
                                            // one per thread.
                                            hUpdateAdapter.removeCallbacks(rUpdateAdapter);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        hUpdateAdapter.postDelayed(rUpdateAdapter, 500);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    } catch (Error e2) {
                                        e2.printStackTrace();
                                    }
                                }

                            };
                            thread.start();
                        } else if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {

                            if (tmpRow.get(position).fileSmall != null
                                    && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            } else {
                                Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.img.setBackgroundResource(R.drawable.butt_folder);
                    }
                    if (holder.txtTitle == null) {
                        holder.txtTitle = new TextView(this.context);
                        holder.txtTitle.setLines(2);
                        holder.txtTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        // Title font is iSize / 9 px, so 17 px for a 160 px cell. The Y disk and
                        // SD card branches use iSize / 10, which gives 16 px.
                        holder.txtTitle.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, iSize / 9);
                        holder.txtTitle.setTextColor(COLOR_TEXT);
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        holder.txtTitle.setLayoutParams(imagePar);
                    }
                    // The checks below override the plain file name. The app cache dir,
                    // /mnt/sdcard, the external storage root and /storage all show the same SD
                    // label. A ".trash" folder shows the trash label.
                    if (tmpRow.get(position).getFileSmall() != null) {
                        holder.txtTitle.setText(tmpRow.get(position).getFileSmall().getName());
                        if (tmpRow.get(position).getFileSmall().getAbsolutePath().equals(getCacheDirPhotoFile().getAbsolutePath())) {
                            holder.txtTitle.setText("wallpapers cache");
                        } else if (tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(new File("/mnt/sdcard").getAbsolutePath())) {
                            holder.txtTitle.setText(getString(R.string.autoChangeFolderSD));
                        } else if (tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            holder.txtTitle.setText(getString(R.string.autoChangeFolderSD));
                        } else if (tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(new File("/storage").getAbsolutePath())) {
                            holder.txtTitle.setText(getString(R.string.autoChangeFolderSD));
                        } else if (tmpRow.get(position).getFileSmall().getName().equalsIgnoreCase(".trash")) {
                            holder.txtTitle.setText(getString(R.string.textTrash));
                        }
                    }

                    row.addView(holder.txtTitle);
                    return row;
                }
                else if (isYDisk) {
                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        holder.img.setId(getNextID());
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                iSize * 7 / 10, iSize * 7 / 10);
                        // The top margin is two iSize50 units. Titles use one unit on each side.
                        imagePar.topMargin = iSize50 * 2;
                        imagePar.width = iSize * 7 / 10;
                        imagePar.height = iSize * 7 / 10;
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        holder.img.setLayoutParams(imagePar);
                    }
                    row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    holder.img.setImageResource(android.R.color.transparent);

                    row.addView(holder.img);
                    try {
                        if (holder.txtTitle == null) {
                            holder.txtTitle = new TextView(this.context);
                            holder.txtTitle.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX, iSize / 10);
                            holder.txtTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.txtTitle.setLines(2);
                            holder.txtTitle.setTextColor(COLOR_TEXT);

                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            imagePar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            imagePar.setMargins(iSize50, 1, iSize50, 1);
                            holder.txtTitle.setLayoutParams(imagePar);
                        }

                        if (tmpRow.get(position).getName().equals("..")) {
                            holder.txtTitle.setText("..");
                        }

                        row.addView(holder.txtTitle);

                        // An href of "folder" marks a folder entry. It gets the folder icon and
                        // its name as the title, with no size line.
                        if (tmpRow.get(position).href.equalsIgnoreCase("folder")) {
                            holder.img.setBackgroundResource(R.drawable.butt_folder);
                            holder.txtTitle.setText(tmpRow.get(position).name);
                        } else {
                            // A thumbnail file shorter than 100 bytes is treated as unusable and
                            // shows the placeholder image instead.
                            if (tmpRow.get(position).fileSmall != null && tmpRow.get(position).fileSmall.length() >= 100) {
                                if (tmpRow.get(position).fileSmall == null) {
                                    holder.img.setBackgroundResource(R.drawable.free_image);
                                } else if (getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath()) != null) {
                                    Bitmap bmpTMP = getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath());
                                    holder.img.setImageBitmap(bmpTMP);
                                } else {
                                    if (!tmpRow.get(position).isSelected()) {
                                        tmpRow.get(position).selected();
                                    }

                                    if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {

                                        if (tmpRow.get(position).fileSmall != null
                                                && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                            Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                    .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                        } else {
                                            Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                    .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                        }
                                    }
                                }
                            } else {
                                holder.img.setBackgroundResource(R.drawable.free_image);
                            }
                            if (tmpRow.get(position).getFileBigPhoto() != null && tmpRow.get(position).getFileBigPhoto().exists()) {
                                // Names longer than 17 characters keep the first 13 and the last
                                // 4, joined by a dot. For example, "abcdefghijklmnop.jpg" (20
                                // characters) becomes "abcdefghijklm..jpg". The file size goes on
                                // the second line.
                                if (tmpRow.get(position).getFileBigPhoto().getName().length() > 17) {
                                    holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName().substring(0, 13) + "." + tmpRow.get(position).getFileBigPhoto().getName().substring(tmpRow.get(position).getFileBigPhoto().getName().length() - 4, tmpRow.get(position).getFileBigPhoto().getName().length()) + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                                } else {
                                    holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName() + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                                }
                            } else {
                                // This applies when the big photo is not on disk. The title comes
                                // from the listed name and sizeByte, with the same 13 + "." + 4
                                // truncation.
                                if (tmpRow.get(position).name.length() > 17) {
                                    holder.txtTitle.setText(tmpRow.get(position).name.substring(0, 13)
                                            + "." + tmpRow.get(position).name.substring(tmpRow.get(position).name.length() - 4, tmpRow.get(position).name.length())
                                            + "\n" + getFileSize(tmpRow.get(position).sizeByte));
                                } else {
                                    holder.txtTitle.setText(tmpRow.get(position).name + "\n"
                                            + getFileSize(tmpRow.get(position).sizeByte));
                                }
                            }
                        }

                    } catch (Exception e) {
                        holder.img.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if ((DB_NAME.equals(getString(R.string.presetSystemLocale))) && (DB_PATH.length() > 0)
                        && (!isLocaleSDCard)) {

                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        holder.img.setId(getNextID());
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                        imagePar.width = iSize;
                        imagePar.height = iSize;
                        holder.img.setLayoutParams(imagePar);
                    }

                    holder.img.setBackgroundColor(Color.TRANSPARENT);
                    row.addView(holder.img);
                    try {
                        if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {
                            if (tmpRow.get(position).fileSmall != null
                                    && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            } else {
                                Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            }
                        }
                    } catch (Exception e) {
                        holder.img.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if ((DB_NAME.equals(getString(R.string.presetSystemLocale))) && (DB_PATH.length() > 0)
                        && (isLocaleSDCard)) {

                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        holder.img.setId(getNextID());
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                iSize * 7 / 10, iSize * 7 / 10);
                        imagePar.topMargin = iSize50 * 2;
                        imagePar.width = iSize * 7 / 10;
                        imagePar.height = iSize * 7 / 10;
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        holder.img.setLayoutParams(imagePar);
                    }
                    row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    holder.img.setBackgroundColor(Color.TRANSPARENT);

                    row.addView(holder.img);
                    try {
                        if (holder.txtTitle == null) {
                            holder.txtTitle = new TextView(this.context);
                            holder.txtTitle.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX, iSize / 10);
                            holder.txtTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.txtTitle.setLines(2);
                            holder.txtTitle.setTextColor(COLOR_TEXT);

                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            imagePar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            imagePar.setMargins(iSize50, 1, iSize50, 1);
                            holder.txtTitle.setLayoutParams(imagePar);
                        }

                        if (tmpRow.get(position).getName().equals("..")) {
                            holder.txtTitle.setText("..");
                        } else if (tmpRow.get(position).getFileBigPhoto() != null) {
                            holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName());
                        } else {
                            holder.txtTitle.setText("");
                        }

                        row.addView(holder.txtTitle);
                        // A null fileSmall marks a folder entry. The ".." row gets the SD folder
                        // icon, and every other row gets the plain folder icon.
                        if (tmpRow.get(position).getFileSmall() == null) {
                            if (tmpRow.get(position).getName().equals("..")) {
                                holder.img.setBackgroundResource(R.drawable.butt_folder_sd);
                            } else {
                                holder.img.setBackgroundResource(R.drawable.butt_folder);
                            }
                            // Directories return here. They skip the name truncation, the check
                            // mark and the current-position frame below.
                            if (tmpRow.get(position).getFileBigPhoto().isDirectory()) {
                                return row;
                            }
                        }
                        else {
                            if (getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath()) != null) {
                                Bitmap bmpTMP = getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath());
                                holder.img.setImageBitmap(bmpTMP);
                            } else {
                                if (!tmpRow.get(position).isSelected()) {
                                    tmpRow.get(position).selected();
                                }
                                if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {
                                    if (tmpRow.get(position).fileSmall != null
                                            && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                        Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                    } else {
                                        Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                    }
                                }
                            }
                            if (tmpRow.get(position).getFileBigPhoto().getName().length() > 17) {
                                holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName().substring(0, 13) + "." + tmpRow.get(position).getFileBigPhoto().getName().substring(tmpRow.get(position).getFileBigPhoto().getName().length() - 4, tmpRow.get(position).getFileBigPhoto().getName().length()) + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                            } else {
                                holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName() + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                            }
                        }

                    } catch (Exception e) {
                        holder.img.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (tmpRow.get(position).getFileSmall() != null && tmpRow.get(position).getFileSmall().exists()) {
                    try {
                        if (holder.img == null) {
                            holder.img = new ImageView(this.context);
                            holder.img.setScaleType(ScaleType.CENTER_CROP);
                            holder.img.setId(getNextID());
                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                            imagePar.width = iSize;
                            imagePar.height = iSize;
                            holder.img.setLayoutParams(imagePar);
                        }
                        row.addView(holder.img);

                        if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {
                            if (tmpRow.get(position).fileSmall != null
                                    && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            } else {
                                Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            }
                        }

                    } catch (NullPointerException ex) {
                        if (DB_NAME.equals(getString(R.string.presetSystemFavorite))) {
                            try {
                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(position);
                                if (adapterForPhotoSmall != null) {
                                    adapterForPhotoSmall.notifyDataSetChanged();
                                }
                            } catch (Exception e3) {
                            }
                        } else {
                            ImageView imgProgress = new ImageView(this.context);
                            imgProgress.setId(getNextID());
                            imgProgress.setBackgroundResource(R.drawable.butt_reload);

                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                            imagePar.width = iSize;
                            imagePar.height = iSize;
                            imgProgress.setLayoutParams(imagePar);

                            row.addView(imgProgress);
                            try {
                                // The isSmallLoad flag is set in
                                // ActivityPhotoSmallStatic.rowPhotoSmall, so setNewTurnRow is
                                // called at most once for the row while that flag stays true.
                                if (!tmpRow.get(position).isSmallLoad()) {
                                    setNewTurnRow(new String(tmpRow.get(position).getPath()));
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setIsSmallLoad(true);
                                }
                            } catch (Exception e2) {

                            }
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        startGC();
                    }
                } else if (tmpRow.get(position).getName().equals("more")) {
                    if (holder.txtTitle == null) {
                        holder.txtTitle = new TextView(this.context);
                        holder.txtTitle.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, iSize / 10);
                        holder.txtTitle.setGravity(Gravity.CENTER);
                        holder.txtTitle.setLines(1);
                        holder.txtTitle.setTextColor(COLOR_TEXT);

                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        imagePar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        imagePar.setMargins(iSize50, 1, iSize50, 1);
                        holder.txtTitle.setLayoutParams(imagePar);
                    }
                    holder.txtTitle.setText(".....");
                    row.addView(holder.txtTitle);
                } else if (tmpRow.get(position).getPath().equals(nowLoadUrl)) {
                    row.addView(getProgressBar());
                } else if (tmpRow.get(position).getPath().equals(nowLoadUrl2)) {
                    row.addView(getProgressBar());
                }

                // Chosen rows get a tinted overlay and a check mark in the top-right corner. With
                // a 160 px cell the mark is 32 px (iSize / 5), inset by 11 px (iSize / 14).
                if (tmpRow.get(position).isChoise()) {
                    LinearLayout llSelect = getLayoutSelectFon();
                    row.addView(llSelect);
                    if (holder.imgChek == null) {
                        holder.imgChek = new ImageView(this.context);
                        holder.imgChek.setImageDrawable(this.context.getResources().getDrawable(R.drawable.img_chek));
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize / 5, iSize / 5);
                        imagePar.width = iSize / 5;
                        imagePar.height = iSize / 5;
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        imagePar.setMargins(0, iSize / 14, iSize / 14, 0);
                        holder.imgChek.setLayoutParams(imagePar);
                    }
                    row.addView(holder.imgChek);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return row;
            }

            try {
                // Only the cell at nowPosition gets the selection frame, and only when its big
                // photo is a regular file. Failures here are ignored so the cell still renders.
                if ((position == nowPosition) && (tmpRow.get(position).fileBigPhoto.isFile())) {
                    row.addView(getLayoutSelect());
                }
            } catch (Throwable e) {
            }
            return row;
        }
    	
    	private LinearLayout getLayoutSelect(){
    		try{
                LinearLayout ret = new LinearLayout(context);
                RelativeLayout.LayoutParams iv_phar = new RelativeLayout.LayoutParams(iSize, iSize);
                iv_phar.width = iSize;
                iv_phar.height = iSize;
                ret.setBackgroundResource(R.drawable.border_for_select);
                ret.setLayoutParams(iv_phar);
                return ret;        			
    		}catch(Throwable e){} 
            return new LinearLayout(context);
    	}

    	private LinearLayout getLayoutSelectFon(){
    		try{
                LinearLayout ret = new LinearLayout(context);
                RelativeLayout.LayoutParams iv_phar = new RelativeLayout.LayoutParams(iSize, iSize);
                iv_phar.width = iSize;
                iv_phar.height = iSize;
                ret.setBackgroundResource(R.drawable.border_for_select_fon);
                ret.setLayoutParams(iv_phar);
                return ret;
    		}catch(Throwable e){} 
            return new LinearLayout(context);
    	}

    	private ProgressBar getProgressBar(){
    		ProgressBar ret = new ProgressBar(context);

            // Half the thumbnail size, 80x80 px when iSize is 160.
            RelativeLayout.LayoutParams pb_par = new RelativeLayout.LayoutParams(iSize/2, iSize/2); //Width , height
            pb_par.setMargins(1,1,1,1);
            pb_par.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ret.setLayoutParams(pb_par);
            return ret;
    	}

    	/**
    	 * Together with count_setImageLocalAsync_plus this works as a counting gate. At most three
    	 * thumbnails are created at once.
    	 */
    	private synchronized void count_setImageLocalAsync_minus(){
    		count_setImageLocalAsync--;
    	}
    	private synchronized boolean count_setImageLocalAsync_plus(){
    		if(count_setImageLocalAsync<3){
    			count_setImageLocalAsync++;
    			return true;
    		}
    		return false;
    	}
    	
    	
    	private void setImageLocalAsync(File file, File fileBigPhoto) {
    		 try{
			        if(isImage(fileBigPhoto.getName().toLowerCase())){
				        BitmapFactory.Options opts;
						int height;
						int width;
						int scales = 1;
				        if(file != null && file.exists() && file.isFile()){
				        	// The thumbnail file exists: decode it into the memory cache
					        opts = new BitmapFactory.Options();
					        opts.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(new FileInputStream(file.getAbsolutePath()), null, opts);
						    // Halve while both sides stay at least twice the thumbnail size
						    while ((opts.outWidth/scales >= iSize*2) && (opts.outHeight/scales >= iSize*2)) {
						        scales *= 2;
						    }
						    opts.inJustDecodeBounds = false;
						    opts.inSampleSize=scales;
						    if(opts.outWidth> opts.outHeight){
								width = iSize;
								// Fits the longer side to iSize. Example: 1920x1080 gives height
								// 108000/(192000/160) = 90, so 160x90. A square image takes the
								// else branch and becomes 160x160. A zero divisor throws
								// ArithmeticException, the outer catch returns, and the adapter is
								// not refreshed.
								height = (int) ((double) (opts.outHeight*100) / ((opts.outWidth*100)/ iSize));
							}else{
								width = (int) ((double) (opts.outWidth*100) / ((opts.outHeight*100)/ iSize));
								height = iSize;
							}
				        	addBitmapToMemoryCache(file.getAbsolutePath(), Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), opts ),
									width, height, false));
				        }else{
				        	// No thumbnail file yet: scale the big photo and save the thumbnail
				        	opts = new BitmapFactory.Options();
					        opts.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(new FileInputStream(fileBigPhoto), null, opts);
						    // Halve while both sides stay at least twice the thumbnail size
						    while ((opts.outWidth/scales >= iSize*2) && (opts.outHeight/scales >= iSize*2)) {
						        scales *= 2;
						    }
						    width = opts.outWidth;
						    height = opts.outHeight;
						    int percent;
							// These four steps leave the shorter side at iSize, so the thumbnail
							// covers the square. Example: 1920x1080 becomes 160x90, then height
							// 160 and width 16000/56 = 285. Integer percent rounds, which gives
							// 285 rather than 284.
							if(width > iSize) {
								percent = (width*100)/ iSize;
								width = iSize;
								height = (height*100)/ percent;
							}
							if(height > iSize) {
								percent = (height*100)/ iSize;
								height = iSize;
								width = (width*100)/ percent;
							}
							if(width < iSize) {
								percent = (width*100)/ iSize;
								width = iSize;
								height = (height*100)/ percent;
							}
							if(height < iSize) {
								percent = (height*100)/ iSize;
								height = iSize;
								width = (width*100)/ percent;
							}
							// Crop offsets, not used further
							if(width > iSize){
								int offset = (width - iSize)/2;
								if(iSize + offset > width){
									offset = width - iSize;
								}
							}
							if(height > iSize){
								int offset = (height - iSize)/2;
								if(iSize + offset > height){
									offset = height - iSize;
								}
							}
						    opts.inJustDecodeBounds = false;
						    opts.inSampleSize=scales;
					        // At most three thumbnails are created at the same time
					        boolean isNext=false;
					        // Blocks this worker thread and polls every 100 ms until one of the
					        // three slots is free.
					        while(!isNext){
					        	isNext = count_setImageLocalAsync_plus();
					        	if(!isNext){
									try {
										Thread.sleep(100);
									} catch (Throwable e) {
									}
					        	}
					        }
					        try{
						        // If decodeFile returns null, createScaledBitmap throws. The catch
						        // swallows it and the slot below is still released.
						        Bitmap mBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fileBigPhoto.getAbsolutePath(), opts ), width, height, false);
								file.createNewFile();
								mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
								// Cached under the thumbnail path, the same key the existing-file
								// branch uses.
								addBitmapToMemoryCache(file.getAbsolutePath(), mBitmap);
					        }catch (Throwable e){
					        }
					        try{
					        	// Must stay outside the try above. Otherwise a failed decode would
					        	// keep a slot forever, and after three failures every later call
					        	// would spin.
					        	count_setImageLocalAsync_minus();
					        }catch (Throwable e){
							}
				        }
			        }
    		 }catch (Exception e) {
    			 // On failure the method returns without scheduling an adapter refresh.
    			 return;
	    	 } catch (Error e) {
	    		 return;
	    	 }
	      try{
		      // Replacing any pending post with a new 100 ms one collapses a burst of finished
		      // thumbnails into one refresh.
		      if (hUpdateAdapter != null){
		    	  if (rUpdateAdapter != null) {             
	                    try {
	                        hUpdateAdapter.removeCallbacks(rUpdateAdapter);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
		                hUpdateAdapter.postDelayed(rUpdateAdapter, 100);
					}
				}
      	 }catch (Throwable e){
		}		
	}
	private class setImageLocalAsync implements Runnable{
			File fileSmall = null;
			File fileBigPhoto = null;
			public setImageLocalAsync(File _fileSmall, File _fileBigPhoto){
		        try { 
		        	fileSmall = _fileSmall;
		        	fileBigPhoto = _fileBigPhoto;
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		    }
		public void run(){
			try {
				// Background priority keeps decoding from competing with the UI thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				setImageLocalAsync(fileSmall, fileBigPhoto);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    	@Override
        public long getItemId(int position) {
            return position;
        }
    }
	/*****************************************************************************/
	public class AdapterForMultiPhoto extends PagerAdapter {
        public Context context;
        public ArrayList<RowPhotoSmall> tmpRow;
        Handler hUpdateAdapter;
    	Runnable rUpdateAdapter;
        public AdapterForMultiPhoto(Context c, ArrayList<RowPhotoSmall> tmpRow) {
        	this.context = c;
            this.tmpRow = tmpRow;
            try	{
            	try {
					hUpdateAdapter.removeCallbacks(rUpdateAdapter);
				} catch (Exception e) {}
				hUpdateAdapter = null;
		        rUpdateAdapter = null;
		        hUpdateAdapter = new Handler ();
		        rUpdateAdapter = new Runnable() {
		            @Override
		            public void run() 	{
		            }
		        };
        	} catch (Throwable e) {}
        }
 
        @Override
        public int getCount()
        {
        	try	{
        		return tmpRow.size();
        	} catch (Exception  e) {
        		return 0;
        	}
        }
        
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == ((View) o);
        }
 
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // The page is removed before its drawing cache is dropped. Errors are only printed, so
            // paging continues.
            try {
            	((View)object).destroyDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
        }
 
        @Override
        public Object instantiateItem(View container, final int position) {
        	try {
	            LinearLayout myLinearLayout;
	            myLinearLayout = new LinearLayout(context);
	            myLinearLayout.setOrientation(LinearLayout.VERTICAL);	            
	            myLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
	            // The page is at least one display in size, using the static display dimensions
	            // set elsewhere.
	            myLinearLayout.setMinimumWidth(DISPLAY_WIDTH);
	            myLinearLayout.setMinimumHeight(DISPLAY_HEIGHT);
	            myLinearLayout.setOnClickListener(new View.OnClickListener() {
	            	 @Override
	            	 public void onClick(View v) {
	            		 openCloseLayoutTitle();
	            	 }
	            });
	            myLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
				    @Override
				    public boolean onLongClick(View v) {
				    	// Long press on either the page or the image opens the dialog for the same
				    	// position.
				    	showDialogSmallPhoto(position);
				        return true;
				    }
				});
	            if (tmpRow.get(position).getFileBigPhoto() != null && tmpRow.get(position).getFileBigPhoto().exists() && tmpRow.get(position).getFileBigPhoto().length() != 0) {
	            	try	{
	            		boolean isMemoryLoad = false;
						if (tmpRow.get(position).getFileBigPhoto() != null && tmpRow.get(position).getFileBigPhoto().exists()) {
							final TouchImageView imgView = new TouchImageView(context);
							try {
								myLinearLayout.removeAllViews();
								} catch (Exception e) {}
				            myLinearLayout.addView(imgView);
							if (!tmpRow.get(position).getFileBigPhoto().isDirectory()) {
								// The checks above read tmpRow but the load reads
								// ActivityPhotoSmallStatic.rowPhotoSmall, so both lists must stay
								// aligned by position. NO_CACHE keeps Picasso from reading or
								// storing full-size images in its memory cache.
								Picasso.get().load(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto)
								.memoryPolicy(MemoryPolicy.NO_CACHE).into(imgView);
							} else {
								// For a directory the image view stays empty and the directory
								// name is shown below it.
								myLinearLayout.addView(getOopsTxt(tmpRow.get(position).getFileBigPhoto().getName()));
							}
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							imgView.setLayoutParams(lp);
							imgView.setOnClickListener(new View.OnClickListener() {
				            	 @Override
				            	 public void onClick(View v) {
				            		 openCloseLayoutTitle();
				            	 }
				            });
							imgView.setOnLongClickListener(new View.OnLongClickListener() {
							    @Override
							    public boolean onLongClick(View v) {
							    	showDialogSmallPhoto(position);
							        return true;
							    }
							});
							isMemoryLoad = true;
						}
						if (!isMemoryLoad) {
							ProgressBar progress = new ProgressBar(context);
				            // The spinner is half the thumbnail size, 80 px for the default iSize
				            // of 160.
				            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iSize/2, iSize/2);
				            params.setMargins(1, 1, 1, 1);
				            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
				            progress.setLayoutParams(params);				            
							myLinearLayout.addView(progress);
						}
							
	            	} catch (Exception e) {
	            		// A failure here queues the big photo for download once. Marking the row
	            		// loaded stops rebuilt pages from queueing it again.
	            		if (!tmpRow.get(position).isLoad()) {
	            			if (!tmpRow.get(position).isLoad()) {
	            				setNewTurnRowBig(position);
	            			}
            				ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setIsLoad(true);
            			}
	            		ProgressBar progress = new ProgressBar(context);	            		
                		progress.setFocusable(false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iSize/2, iSize/2);
                        params.setMargins(1, 1, 1, 1);
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
                        progress.setLayoutParams(params);    
                        myLinearLayout.addView(progress);
					} catch (OutOfMemoryError e) {
						// On out of memory the bitmap cache is dropped, a delayed GC is scheduled,
						// and an adapter refresh is retried after 500 ms.
						isOutOffMemory = true;
						startGC();
						TextView oopsTextView = getOopsTxt("Out Of Memory");
						oopsTextView.setFocusable(false);
						myLinearLayout.addView(oopsTextView);
						bitmapBMPCache = null;
						try {
							hUpdateAdapter.removeCallbacks(rUpdateAdapter);
						} catch (Exception er) {}
						hUpdateAdapter.postDelayed(rUpdateAdapter, 500);
					}
	            } else {
	            	try	{
	            		// When isYDisk is set, folder rows show their name instead of a photo.
	            		if (isYDisk && tmpRow.get(position).href.equals("folder")) {
	            			
	            			myLinearLayout.addView(getOopsTxt(tmpRow.get(position).name));
	            		} else {
			            	// The download is queued only once per row, then a spinner shows while
			            	// a URL exists, and "....." shows when there is none.
			            	if (!tmpRow.get(position).isLoad()) {
								setNewTurnRowBig(position);
								ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setIsLoad(true);
							}
			            	if (tmpRow.get(position).getHrefBigPhoto() != null && tmpRow.get(position).getHrefBigPhoto().length() > 0	) {
			            		ProgressBar progress = new ProgressBar(context);
			            		progress.setFocusable(false);
			                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iSize/2, iSize/2);
			                    params.setMargins(1, 1, 1, 1);
			                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
			                    progress.setLayoutParams(params);
			                    myLinearLayout.addView(progress);
			            	} else {
				            	myLinearLayout.addView(getOopsTxt("....."));
				            }
	            		}
			        } catch (Exception e) {
			        	myLinearLayout.addView(getOopsTxt("oops"));
			        }
	            }
	            ((ViewPager) container).removeView(myLinearLayout);
	            ((ViewPager) container).addView(myLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	            
	            return myLinearLayout;
        	} catch (Exception e) {
        		e.printStackTrace();
        		// The fallback view is not added to the container, so the page stays blank.
        		return new LinearLayout(context);
        	} catch (Error e) {
        		e.printStackTrace();
        		return new LinearLayout(context);
        	}
            
            
        }
        
        private void setImagePostDelay (final int position, final TouchImageView refImg, final LinearLayout refLayout) {
        	try {
				if (tmpRow.get(position).getFileBigPhoto() != null && tmpRow.get(position).getFileBigPhoto().exists()) {
        			BitmapFactory.Options options = new BitmapFactory.Options();
    				options.inJustDecodeBounds = true;
    				// This pass only reads the dimensions into options; no pixels are decoded.
    				BitmapFactory.decodeStream (new FileInputStream (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()) , null, options);
    				long largeFile = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().length();
    				
    				// Power-of-two sample size; large files are shrunk harder to fit the display
    				int scale = 1;
    				// Files of 1 MB or more keep halving while either half-size dimension still
    				// reaches the display. Example: a 4000x3000 image on a 1080x1920 display gives
    				// scale 2, because 1000 and 750 are both under the display size.
    				if (largeFile >= 1024*1024) {
						while (true) {
							if ((options.outWidth / scale / 2 >= DISPLAY_WIDTH) || (options.outHeight / scale / 2 >= DISPLAY_HEIGHT)) {
								scale *= 2;
							} else {
								break;
							}
						}
					} else {
						// Smaller files halve only while both half-size dimensions exceed the
						// display. The same 4000x3000 image stays at scale 1, because 1500 is not
						// above 1920.
						while (true) {
            				if (((options.outWidth / scale / 2) > DISPLAY_WIDTH) && ((options.outHeight / scale / 2) > DISPLAY_HEIGHT)) {
    							scale *= 2;
    						} else {
    							break;
    						}
            			}
					}
            		// The second pass decodes pixels at the chosen sample size.
            		options.inJustDecodeBounds = false;
    				options.inSampleSize = scale;
    				options.inPurgeable = true;
    				Bitmap bmp = BitmapFactory.decodeStream (new FileInputStream (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()) , null, options);
    				// The "_multi" key built here must match the key read back in the posted
    				// runnable below, or the view gets no bitmap.
    				ActivityPhotoSmall.this.addBitmapToMemoryCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()+"_multi", bmp);            		
   					if (refImg != null && refLayout != null) {
	        			// The view changes are posted to the handler's thread, the thread that
	        			// built this adapter. The decode above may run elsewhere.
	        			hUpdateAdapter.post(new Runnable () {
	        				@Override
				            public void run() 	{
	        					refLayout.removeAllViews();
		        				refLayout.addView(refImg);
			        			refImg.setImageBitmap(getBitmapBMPFromMemCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()+"_multi"));
			        			refLayout.setFocusable(false);
			        			refImg.setFocusable(false);
	        				}
	        			});
	        		} else {
	        			// Without both target views, the refresh is rescheduled instead, and
	        			// repeated calls collapse into one run 500 ms later.
	        			try	{
	        				hUpdateAdapter.removeCallbacks(rUpdateAdapter);
	        			} catch (Exception e) {}
	        			hUpdateAdapter.postDelayed(rUpdateAdapter, 500);
	        		}
				}   			
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				try {
					bitmapBMPCache = null;
					isOutOffMemory = true;
					startGC();
					try	{
						hUpdateAdapter.removeCallbacks(rUpdateAdapter);
					} catch (Exception er) {}
					hUpdateAdapter.postDelayed(rUpdateAdapter, 500);
        		} catch (Exception ex) {} 
			}
        }
        
 
		@Override
        public void finishUpdate(View arg0) {}
 
        public Object getItem(int position) {
            return tmpRow.get(position);        
        }
 
        public long getItemId(int position) {
            return position;
        }
 
 
        @Override
        public void startUpdate(View container) {}
 
        @Override
        public int getItemPosition (Object object) {
            // POSITION_NONE makes the ViewPager drop and re-instantiate every page on each
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
        
        
        /* получение TextView */
        private TextView getOopsTxt(String txtOops) {
            // Builds a single-line, bold, centered grey message that fills the width of the page.
            TextView oopsTextView = new TextView(context);
            oopsTextView.setFocusable(false);
            oopsTextView.setSingleLine(true);
            oopsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, oopsTextView.getTextSize()+3);

            oopsTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            oopsTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            oopsTextView.setText(txtOops);
            oopsTextView.setTextColor(COLOR_TEXT);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(1, 5, 1, 5);
            oopsTextView.setLayoutParams(params);
            return oopsTextView;
        }
    }

    // Checks the WebDAV sign-in in the background while a progress overlay is shown.
    public class testSignInAsynk extends AsyncTask<Boolean, Boolean, String> {
        Context context;
        RelativeLayout layoutProgressBar;
        String path;
        public testSignInAsynk(Context p_context, String p_path){
            context    = p_context;
            // Collapses doubled slashes in one pass, so "///" becomes "//". A null path throws
            // here, before onPreExecute checks for null.
            path = p_path.replace("//", "/");

            try {
                ProgressBar mProgress = new ProgressBar(p_context);
                RelativeLayout.LayoutParams pb_par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); //Width , height
                pb_par.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mProgress.setLayoutParams(pb_par);
                layoutProgressBar = new RelativeLayout(p_context);
                layoutProgressBar.setBackgroundColor(Color.argb(50,0,0,0));
                layoutProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                layoutProgressBar.addView(mProgress);
                // Adds a view to the activity layout, so the task must be constructed on the UI
                // thread.
                layoutMain.addView(layoutProgressBar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute(){
            // A sign-in check at the root drops the shared client, so doInBackground builds a new
            // one from prefYDiskURL.
            if(path==null || path.equals("/")){
                ServiceYndexDisk.mHttpClient = null;
            }
            if(!ServiceYndexDisk.isServiceYDisk){
                startService(new Intent(context, ServiceYndexDisk.class));
            }
        }

        protected String doInBackground(Boolean... p) {
                        try {
                            // Create the WebDAV client if needed
                            if(ServiceYndexDisk.mHttpClient==null){
                                ServiceYndexDisk.newWebdav(Uri.parse(prefYDiskURL));
                            }
                            // Request the root directory
                            try {
                                String ret = "";
                                // This local hides the field path, so the request always goes to
                                // the root, whatever folder the task was made for.
                                String path = "/";
                                path=path.replace("//", "/").replace(" ", "%20");
                                HttpPropFind httpPropfind = new HttpPropFind(path);
                                HttpResponse resp = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, httpPropfind, ServiceYndexDisk.mHttpContext);
                                HttpEntity entity = resp.getEntity();
                                if (entity != null) {
                                    InputStream in = entity.getContent();
                                    try {
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                        // Only the first line of the body is read. Success depends
                                        // on "200 OK" appearing in that line.
                                        String line=reader.readLine();
                                        ret = line;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        in.close();
                                    }
                                }
                                if(ret != null && ret.indexOf("200 OK")>=0){
                                    return ret;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
            // Any failure, including a missing "200 OK", ends up as "ERROR", which onPostExecute
            // treats as not signed in.
            return "ERROR";
        }
        protected void onPostExecute(String result){
            try {
                // The overlay is removed before the result is checked, so it goes away on failure
                // too.
                layoutMain.removeView(layoutProgressBar);
            } catch (Exception e) {
            }
            try {
                if(result != null && result.length()>0){
                    if(result.indexOf("200 OK")>=0){
                        closeYDRegistr();
                        openYDSmallImageOK();
                    }else{
                        // A failure at the root shows the sign-in screen. A failure deeper in
                        // resets the remembered path and retries once at the root, so the retry
                        // cannot loop.
                        if(path.equals("/")) {
                            openYDRegistr();
                        }else{
                            oldOpenPathYD = "/";
                            // Runs on the thread pool rather than the default serial executor.
                            new testSignInAsynk(context, ActivityPhotoSmall.oldOpenPathYD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        }
                    }
                }
                // Drops the context so the finished task no longer holds the activity.
                context    = null;
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    }
	public class AdapterForMenu extends BaseAdapter{
		public ArrayList<RowPresetForMenu> tmpRow;
		public Context context;	
		public AdapterForMenu(Context p_context, ArrayList<RowPresetForMenu> p_tmpRow){
	    	context=p_context;
	    	tmpRow = p_tmpRow;
		}
		@Override
		public int getCount() {
			try {
				// A null list counts as empty.
				return tmpRow.size();
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return tmpRow.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int colorFont = Color.WHITE;
			if(context == null) context = ActivityPhotoSmall.this;
			if(context== null){
				return new RelativeLayout(context);
			}
			RelativeLayout layout = new RelativeLayout(context);
			layout.setMinimumHeight(iSizeMenu);
			try{
				layout.setBackgroundColor(Color.rgb(50, 50, 50));
				LinearLayout layoutTop = new LinearLayout(context);
				layoutTop.setMinimumHeight(1);
				// dm must be set before the list draws. Otherwise the exception is swallowed and
				// the row shows only its background.
				layoutTop.setMinimumWidth(dm.widthPixels);
				layoutTop.setBackgroundColor(Color.rgb(99, 99, 99));
                RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                par.height = 1;
                par.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutTop.setLayoutParams(par);
                layout.addView(layoutTop);
				LinearLayout layoutBottom = new LinearLayout(context);
				layoutBottom.setMinimumHeight(1);
				layoutBottom.setMinimumWidth(dm.widthPixels);
				layoutBottom.setBackgroundColor(Color.rgb(22, 22, 22));
                RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                par2.height = 1;
                par2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutBottom.setLayoutParams(par2);
                layout.addView(layoutBottom);
				TextView tv = new TextView(context);
                tv.setId(getNextID());
                tv.setSingleLine(true); 
                tv.setText(tmpRow.get(position).getName());
                // Style 1 is Typeface.BOLD.
                tv.setTypeface(Typeface.DEFAULT_BOLD, 1);
		        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		        // With iSizeMenu 100 the text is 50 - 12 = 38 px.
		        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, iSizeMenu/2-iSizeMenu/8);
                tv.setTextColor(colorFont);
                RelativeLayout.LayoutParams par3 = new RelativeLayout.LayoutParams(iWidthMenu, RelativeLayout.LayoutParams.MATCH_PARENT); //Width , height
                // Left margin of iSizeMenu/5, 20 px by default.
                par3.setMargins(iSizeMenu/5, 0, 0, 0);
                tv.setLayoutParams(par3);
                // par3 is the same object the view already holds, so rules added after
                // setLayoutParams still apply at layout.
                par3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                par3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layout.addView(tv);	
			}catch(Exception e){
			}
			return layout;
		}
	}//gray, color, red, orange, yellow, green, cyan, blue, violet, white, black

    /**
     * This is an inner, not static, class because it reads the outer activity's dm for every size.
     * dm must be set before a DialogColor is constructed, or building the layout throws a
     * NullPointerException. The list is built once in the constructor, so the bold marker shows
     * DB_COLOR as it was at that moment.
     */
    public class DialogColor extends Dialog {
        Context context;

        private ScrollView scroll;

        private LinearLayout layout0;
        private LinearLayout layoutMain;

        /**
         * The same ids are used in DialogMenu. They only need to be unique within one dialog's
         * view tree.
         */
        private final int ID_SCROLL = 701;
        private final int ID_LAYOUT_SCROLL = 702;
        private final int ID_LAYOUT_0 = 703;

        private int TEXT_SIZE = 15;

        public DialogColor(Context context) {
            super(context);
            this.context = context;

            // requestWindowFeature has to be called before setContentView, so the window is set up
            // before the layout is built and attached.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);

            setLayoutMain();

            setContentView(layout0);
        }

        /**
         * Builds layout0, which holds a ScrollView, which holds layoutMain. Items go into
         * layoutMain so a long list scrolls inside the fixed-width dialog.
         */
        private void setLayoutMain() {
            //Полный обзор
            layout0 = new LinearLayout(context);
            layout0.setId(ID_LAYOUT_0);
            layout0.setOrientation(LinearLayout.VERTICAL);
            layout0.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Dialog width is the screen width minus a tenth, using integer division. For example,
            // 1080 px gives 1080 - 108 = 972, and 1085 px gives 1085 - 108 = 977. The same value
            // is repeated for layoutMain and scroll below, so change all three together.
            lp.width = dm.widthPixels - dm.widthPixels / 10;
            layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layout0.setLayoutParams(lp);
            //главны лайаут контента
            layoutMain = new LinearLayout(context);
            layoutMain.setId(ID_LAYOUT_SCROLL);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams LP_SCROLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LP_SCROLL.width = dm.widthPixels - dm.widthPixels / 10;
            layoutMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layoutMain.setLayoutParams(LP_SCROLL);
            //ScrollView
            scroll = new ScrollView(context);
            scroll.setId(ID_SCROLL);
            LinearLayout.LayoutParams LP_SCROLL2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LP_SCROLL2.width = dm.widthPixels - dm.widthPixels / 10;
            scroll.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scroll.setLayoutParams(LP_SCROLL2);
            scroll.addView(layoutMain);
            //установка позиций
            setDate();

            //добавляем контент
            if (scroll != null)
                layout0.addView(scroll);
        }

        private void setDate() {
            final TextView reset = newItemMenu(context.getString(R.string.dialogColorReset));
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DB_COLOR is changed before setNewColorDownload runs, so anything reading it
                    // during that call sees the new choice. dismiss comes last. Every item below
                    // follows the same order.
                    DB_COLOR = "";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView WB = newItemMenu(context.getString(R.string.dialogColorWB));
            // Bold marks the currently chosen item. equals is called on DB_COLOR itself, so a null
            // value would throw here.
            if (DB_COLOR.equals("gray"))
                WB.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            WB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "gray";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView c = newItemMenu(context.getString(R.string.dialogColorColor));
            if (DB_COLOR.equals("color"))
                c.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "color";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView red = newItemMenu(context.getString(R.string.dialogColorRed));
            if (DB_COLOR.equals("red"))
                red.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            red.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "red";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView orange = newItemMenu(context.getString(R.string.dialogColorOrange));
            if (DB_COLOR.equals("orange"))
                orange.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            orange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "orange";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView yellow = newItemMenu(context.getString(R.string.dialogColorYellow));
            if (DB_COLOR.equals("yellow"))
                yellow.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            yellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "yellow";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView green = newItemMenu(context.getString(R.string.dialogColorGreen));
            if (DB_COLOR.equals("green"))
                green.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "green";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView cyan = newItemMenu(context.getString(R.string.dialogColorCyan));
            if (DB_COLOR.equals("cyan"))
                cyan.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            cyan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "cyan";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView blue = newItemMenu(context.getString(R.string.dialogColorBlue));
            if (DB_COLOR.equals("blue"))
                blue.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            blue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "blue";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView violet = newItemMenu(context.getString(R.string.dialogColorViolet));
            if (DB_COLOR.equals("violet"))
                violet.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            violet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "violet";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView white = newItemMenu(context.getString(R.string.dialogColorWhite));
            if (DB_COLOR.equals("white"))
                white.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            white.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "white";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView black = newItemMenu(context.getString(R.string.dialogColorBlack));
            if (DB_COLOR.equals("black"))
                black.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            black.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "black";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            // Reset is offered only when a color is chosen. With DB_COLOR empty, the list starts
            // with the separator that follows.
            if(DB_COLOR.length()>0)
                layoutMain.addView(reset);
            layoutMain.addView(newSeparator());
            layoutMain.addView(WB);
            layoutMain.addView(newSeparator());
            layoutMain.addView(c);
            layoutMain.addView(newSeparator());
            layoutMain.addView(red);
            layoutMain.addView(newSeparator());
            layoutMain.addView(orange);
            layoutMain.addView(newSeparator());
            layoutMain.addView(yellow);
            layoutMain.addView(newSeparator());
            layoutMain.addView(green);
            layoutMain.addView(newSeparator());
            layoutMain.addView(cyan);
            layoutMain.addView(newSeparator());
            layoutMain.addView(blue);
            layoutMain.addView(newSeparator());
            layoutMain.addView(violet);
            layoutMain.addView(newSeparator());
            layoutMain.addView(white);
            layoutMain.addView(newSeparator());
            layoutMain.addView(black);
        }

        private TextView newItemMenu(String content) {
            TextView tmp = new TextView(context);
            tmp.setText(content);
            // setTextSize without a unit takes sp, so items are 18 sp.
            tmp.setTextSize(TEXT_SIZE + 3);
            tmp.setTextColor(Color.BLACK);
            tmp.setGravity(Gravity.CENTER);
            // The padding is in raw pixels and is not scaled for screen density.
            tmp.setPadding(5, 15, 5, 15);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The vertical margin is 1% of the longer screen side, so it stays the same after
            // rotation. For example, 1080x1920 gives 19 px in either orientation.
            int margin = dm.widthPixels / 100;
            if (dm.widthPixels < dm.heightPixels)
                margin = dm.heightPixels / 100;

            layoutParams.setMargins(0, margin, 0, margin);
            tmp.setLayoutParams(layoutParams);

            return tmp;
        }

        private LinearLayout newSeparator() {
            LinearLayout separatoir = new LinearLayout(context);
            separatoir.setBackgroundResource(R.drawable.border_for_spector);
            LinearLayout.LayoutParams lp_separtoir = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
            lp_separtoir.height = 3;
            separatoir.setLayoutParams(lp_separtoir);

            return separatoir;
        }
    }

    /**
     * Uses the same layout and sizing as DialogColor, with the same need for dm to be set before
     * construction.
     *
     * This is the options dialog. The entries it contains depend on the selection count, the
     * copied-files list, DB_NAME/DB_PATH and isYDisk at the time it is built.
     */
    public class DialogMenu extends Dialog {
        Context context;

        private ScrollView scroll;

        private LinearLayout layout0;
        private LinearLayout layoutMain;

        private final int ID_SCROLL = 701;
        private final int ID_LAYOUT_SCROLL = 702;
        private final int ID_LAYOUT_0 = 703;

        private int TEXT_SIZE = 15;

        public DialogMenu(Context context) {
            super(context);

            // updateSelect runs before this.context is assigned, so the context field is still
            // null during that call; anything that needs it must come after the assignment below.
            updateSelect();

            this.context = context;

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);

            setLayoutMain();

            setContentView(layout0);
        }

        private void setLayoutMain() {
            //Полный обзор
            layout0 = new LinearLayout(context);
            layout0.setId(ID_LAYOUT_0);
            layout0.setOrientation(LinearLayout.VERTICAL);
            layout0.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = dm.widthPixels - dm.widthPixels / 10;
            layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layout0.setLayoutParams(lp);
            //главны лайаут контента
            layoutMain = new LinearLayout(context);
            layoutMain.setId(ID_LAYOUT_SCROLL);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams LP_SCROLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LP_SCROLL.width = dm.widthPixels - dm.widthPixels / 10;
            layoutMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layoutMain.setLayoutParams(LP_SCROLL);
            //ScrollView
            scroll = new ScrollView(context);
            scroll.setId(ID_SCROLL);
            LinearLayout.LayoutParams LP_SCROLL2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LP_SCROLL2.width = dm.widthPixels - dm.widthPixels / 10;
            scroll.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scroll.setLayoutParams(LP_SCROLL2);
            scroll.addView(layoutMain);
            //установка позиций
            setDate();

            //добавляем контент
            if (scroll != null)
                layout0.addView(scroll);
        }

		/**
		 * This builds the entries in the order they appear. Separators are placed between entries,
		 * sometimes before an item and sometimes after it.
		 */
		private void setDate() {
			// This is wrapped separately so that a failure building the New Folder entry does not
			// stop the rest of the menu from being built.
			try {
				if (isLocaleSDCard && DB_PATH.length() > 0) {
					TextView tvNewFolder = newItemMenu(context
							.getString(R.string.dialogMenuNewFolder));
					tvNewFolder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The new folder is created under the current DB_PATH, with an
								// empty string as the second argument.
								setNewFolder(new File(DB_PATH), "");
								dismiss();
							} catch (Throwable e) {
							}
						}
					});
					layoutMain.addView(tvNewFolder);
					layoutMain.addView(newSeparator());
				}
			} catch (Throwable e) {
			}

			// Paste entries appear only when something was copied earlier and a current folder
			// path exists. The count in the label is the size of the copied list.
			if (ActivityPhotoSmallStatic.rowSelectCopyFile != null
					&& ActivityPhotoSmallStatic.rowSelectCopyFile.size() > 0
					&& DB_PATH.length() > 0) {
				TextView tvCopy = newItemMenu(context
						.getString(R.string.dialogMenuCopyTo)
						+ " ("
						+ ActivityPhotoSmallStatic.rowSelectCopyFile
								.size() + ")");
				tvCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The second argument picks copy (false) or cut (true). Any failure is
							// swallowed so that the dialog still closes.
							copyAction(null, false);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvCopy);
				layoutMain.addView(newSeparator());

				TextView tvCut = newItemMenu(context
						.getString(R.string.dialogMenuCutTo)
						+ " ("
						+ ActivityPhotoSmallStatic.rowSelectCopyFile
								.size() + ")");
				tvCut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							copyAction(null, true);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvCut);
				layoutMain.addView(newSeparator());
			}

			// Per-item actions are offered only while at least one row is selected. The counter is
			// shown in every label.
			if (iSelectedCounter > 0) {

				TextView tvRename = newItemMenu(context
						.getString(R.string.dialogMenuRename)
						+ " (" + iSelectedCounter + ")");
				tvRename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setRename(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvRename);
				layoutMain.addView(newSeparator());

				TextView tvRotate = newItemMenu(context
						.getString(R.string.dialogMenuRotate)
						+ " (" + iSelectedCounter + ")");
				tvRotate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ArrayList<Integer> aiRowSelected = new ArrayList<Integer>();
							// This collects the indices of chosen rows. A row that throws is
							// skipped instead of aborting the whole rotate.
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise)
										aiRowSelected.add(iCountTemp);
								} catch (Throwable e) {
								}
							}
							setRotate(aiRowSelected);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvRotate);
				layoutMain.addView(newSeparator());

				TextView tvFlipH = newItemMenu(context
						.getString(R.string.dialogMenuFlipH)
						+ " (" + iSelectedCounter + ")");
				tvFlipH.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ArrayList<Integer> aiRowSelected = new ArrayList<Integer>();
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise)
										aiRowSelected.add(iCountTemp);
								} catch (Throwable e) {
								}
							}
							setFlip(aiRowSelected, true);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvFlipH);
				layoutMain.addView(newSeparator());

				TextView tvFlip = newItemMenu(context
						.getString(R.string.dialogMenuFlipV)
						+ " (" + iSelectedCounter + ")");
				tvFlip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ArrayList<Integer> aiRowSelected = new ArrayList<Integer>();
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise)
										aiRowSelected.add(iCountTemp);
								} catch (Throwable e) {
								}
							}
							setFlip(aiRowSelected, false);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvFlip);
				layoutMain.addView(newSeparator());

				TextView tvCopy_ = newItemMenu(context
						.getString(R.string.dialogMenuCopy)
						+ " (" + iSelectedCounter + ")");
				tvCopy_.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Each Copy starts a fresh list, which replaces any earlier one. The
							// Copy to / Cut to entries read this list the next time the menu is
							// built.
							ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<File>();
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise) {

										boolean isAdd = true;
										if (ActivityPhotoSmallStatic.rowSelectCopyFile
												.size() > 0) {
											for (int iCountTempFile = 0; iCountTempFile < ActivityPhotoSmallStatic.rowSelectCopyFile
													.size(); iCountTempFile++) {
												// Duplicates are detected by reference (==). Two
												// distinct File objects for the same path are
												// therefore both added.
												if (ActivityPhotoSmallStatic.rowSelectCopyFile
														.get(iCountTempFile) == ActivityPhotoSmallStatic.rowPhotoSmall
														.get(iCountTemp)
														.getFileBigPhoto()) {
													isAdd = false;
													break;
												}
											}
										}
										if (isAdd)
											ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall
													.get(iCountTemp)
													.getFileBigPhoto());
									}
								} catch (Throwable e) {
								}
							}
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvCopy_);
				layoutMain.addView(newSeparator());

				if (iSelectedCounter > 0) {

					TextView tvSend = newItemMenu(context
							.getString(R.string.dialogMenuSend)
							+ " ("
							+ iSelectedCounter + ")");
					tvSend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								setShare(-1);
							} catch (Throwable e) {
							}
							dismiss();
						}
					});
					layoutMain.addView(tvSend);
					layoutMain.addView(newSeparator());
				}

				TextView tvCompressChange = newItemMenu(context
						.getString(R.string.dialogMenuCompressChange)
						+ " (" + iSelectedCounter + ")");
				tvCompressChange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCompressChange(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvCompressChange);
				layoutMain.addView(newSeparator());

				TextView tvTrash = newItemMenu(context
						.getString(R.string.dialogMenuTrash)
						+ " (" + iSelectedCounter + ")");
				tvTrash.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setTrash(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvTrash);
				layoutMain.addView(newSeparator());

				TextView tvDelete = newItemMenu(context
						.getString(R.string.dialogMenuDelete)
						+ " (" + iSelectedCounter + ")");
				tvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setDelete(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvDelete);
				layoutMain.addView(newSeparator());
			}

			// Select all / unselect all are not offered when isYDisk is set.
			if (!isYDisk) {
				TextView tvAllSelect = newItemMenu(context
						.getString(R.string.dialogMenuAllSelect));
				tvAllSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addAllSelected(true);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvAllSelect);

				if (iSelectedCounter > 0) {

					TextView tvAllUnSelect = newItemMenu(context
							.getString(R.string.dialogMenuAllUnSelect));
					tvAllUnSelect
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									addAllSelected(false);
									dismiss();
								}
							});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvAllUnSelect);
				}
			}

			// With a selection, the slide show gets -1. Without one, it gets 0.
			if (iSelectedCounter > 0) {
				TextView tvSlideShow = newItemMenu(context
						.getString(R.string.slideShowStart)
						+ " ("
						+ iSelectedCounter + ")");
				tvSlideShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slideShowStart(-1);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvSlideShow);
			} else {
				TextView tvSlideShow = newItemMenu(context
						.getString(R.string.slideShowStart));
				tvSlideShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slideShowStart(0);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvSlideShow);
			}

			TextView tvYDiskFiles = newItemMenu(context
					.getString(R.string.PreferencesPrefTitleYDisk));
			tvYDiskFiles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openYDSmallImage();
					dismiss();
				}
			});
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvYDiskFiles);

			TextView tvCreateQueryParseURL = newItemMenu(context
					.getString(R.string.presetSystemParseURL));
			tvCreateQueryParseURL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createNewQueryURL();
					dismiss();
				}
			});
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvCreateQueryParseURL);


			if (iSelectedCounter > 0) {
				TextView tvUpdateMini = newItemMenu(context
						.getString(R.string.dialogMenuUpdateMiniImgs)
						+ " ("
						+ iSelectedCounter + ")");
				tvUpdateMini.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateMini(-1);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvUpdateMini);
			}

			TextView tvUpdateMiniAll = newItemMenu(context
					.getString(R.string.dialogMenuUpdateMiniImgsAll));
			tvUpdateMiniAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The all-images entry passes -999, while the selection entry above passes -1.
					updateMini(-999);
					dismiss();
				}
			});
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvUpdateMiniAll);

			TextView tvClearAndExit = newItemMenu(context
					.getString(R.string.dialogMenuClearAndExit));
			tvClearAndExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogClearAndExit(context, true).show();
				}
			});

			TextView tvFamyliFilter = newItemMenu("□ "
					+ context.getString(R.string.dialogMenuFamyliFilter));
			// A filled square and bold text mark the enabled state, and a hollow square marks the
			// disabled one.
			if (FAMYLI_FILTER) {
				tvFamyliFilter.setTypeface(Typeface.DEFAULT_BOLD,
						Typeface.BOLD);
				tvFamyliFilter.setText("■ "
						+ context
								.getString(R.string.dialogMenuFamyliFilter));
			}
			tvFamyliFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					famyliFilter();
					dismiss();
				}
			});

			TextView tvSetMiniFile = newItemMenu("□ "
					+ context.getString(R.string.dialogMenuFolderType));
			// The same square marker shows isLocaleSDCard.
			if (isLocaleSDCard) {
				tvSetMiniFile.setTypeface(Typeface.DEFAULT_BOLD,
						Typeface.BOLD);
				tvSetMiniFile.setText("■ "
						+ context.getString(R.string.dialogMenuFolderType));
			}
			tvSetMiniFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFolderType();
					dismiss();
				}
			});

			TextView tvClear = newItemMenu(context
					.getString(R.string.dialogMenuClear));
			tvClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogClearAndExit(context, false).show();
				}
			});

			TextView tvExit = newItemMenu(context.getString(R.string.dialogMenuExit));
			tvExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This ends the whole process at once. The activity lifecycle callbacks are
					// not run.
					System.exit(0);
				}
			});

			TextView tvDefaultSize = newItemMenu(context
					.getString(R.string.defaultSizeMenu));
			tvDefaultSize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogSelectDefaultSize(context).show();
					dismiss();
				}
			});

			// The bar runs inversely to the number of columns per screen
			final SeekBar seekBarVolume = new SeekBar(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 15, 10);
			seekBarVolume.setPadding(5, 0, 5, 0);
			seekBarVolume.setMax(14);
			// The listener is attached only after this, so setting the starting position writes
			// nothing. Progress is 15 minus the stored column count. The default of 4 gives 11,
			// and the full range of 0..14 maps to 15..1 columns.
			seekBarVolume.setProgress(15 - preferences.getInt(
					"prefSizeCountImgOfScreen", 4));
			seekBarVolume.setSecondaryProgress(0);
			// The label shows 16 minus the stored count, which equals progress + 1. The listener
			// prints that same value, so the text does not jump on the first move. Example: count
			// 4 gives progress 11 and label 12.
			final TextView txtItem4 = newItemMenu(context
					.getString(R.string.defaultSizeSmallImg)
					+ " "
					+ String.valueOf(16 - preferences.getInt(
							"prefSizeCountImgOfScreen", 4)));
			seekBarVolume
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							try {
								// The inverse of the mapping above always keeps the stored count
								// within 1..15. Progress 14 gives 1 column, and progress 0 gives
								// 15.
								prefSizeCountImgOfScreen = (15 - seekBarVolume
										.getProgress());
								// This commits synchronously on every progress step while
								// dragging, not only when the touch stops.
								preferences
										.edit()
										.putInt(
												"prefSizeCountImgOfScreen",
												prefSizeCountImgOfScreen)
										.commit();
								iSize = getISize();

								if (getInstance() != null) {
									getInstance().gvPhotoSmall
											.setNumColumns(prefSizeCountImgOfScreen);

									// Changing the column count clears every row's selected state.
									// The grid's child drawing caches are then dropped so that
									// cells are redrawn at the new size.
									try {
										if (ActivityPhotoSmallStatic.rowPhotoSmall != null
												&& ActivityPhotoSmallStatic.rowPhotoSmall
														.size() > 0) {
											// This local shadows the field iSize inside this block
											// only. The field was already updated from getISize()
											// above.
											int iSize = ActivityPhotoSmallStatic.rowPhotoSmall
													.size();
											for (int iCounterTemp = 0; iCounterTemp < iSize; iCounterTemp++) {
												ActivityPhotoSmallStatic.rowPhotoSmall
														.get(iCounterTemp)
														.setSelected(false);
											}
										}
									} catch (Exception e) {
									}

									if (gvPhotoSmall != null
											&& gvPhotoSmall.getChildCount() > 0) {
										for (int iCountTemp = 0; iCountTemp < gvPhotoSmall
												.getChildCount(); iCountTemp++) {
											try {
												gvPhotoSmall
														.getChildAt(iCountTemp)
														.destroyDrawingCache();
											} catch (Throwable e) {
											}
										}
									}
								}

							} catch (Exception | OutOfMemoryError e) {
							}
							try {
								txtItem4.setText(context
										.getString(R.string.defaultSizeSmallImg)
										+ " " + String.valueOf(progress + 1));
							} catch (Exception e) {
							}
						}
					});

			layoutMain.addView(newSeparator());
			// The default-size entry is left out for the local preset. The folder-type toggle
			// further down is shown only for that preset, and only when a path exists.
			if (!DB_NAME.equals(getString(R.string.presetSystemLocale))) {
				layoutMain.addView(tvDefaultSize);
				layoutMain.addView(newSeparator());
			}
			layoutMain.addView(txtItem4);
			layoutMain.addView(seekBarVolume);

			layoutMain.addView(newSeparator());

			if (DB_NAME.equals(getString(R.string.presetSystemLocale))
					&& DB_PATH.length() > 0) {
				layoutMain.addView(tvSetMiniFile);
				layoutMain.addView(newSeparator());
			}

			layoutMain.addView(tvClear);
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvExit);
		}

		private TextView newItemMenu(String title) {
			TextView textView = new TextView(context);
			textView.setText(title);
			// Menu text is 3 units larger than TEXT_SIZE.
			textView.setTextSize(TEXT_SIZE + 3);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(5, 15, 5, 15);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The vertical margin is 1% of the larger screen side. Example: on 1080x1920 it is
			// 1920 / 100 = 19 px above and below each item.
			int iMargin = dm.widthPixels / 100;
			if (dm.widthPixels < dm.heightPixels)
				iMargin = dm.heightPixels / 100;
			params.setMargins(0, iMargin, 0, iMargin);
			textView.setLayoutParams(params);
			return textView;
		}

		/**
		 * The separator is a full-width strip, 3 px tall, drawn with the border drawable.
		 */
		private LinearLayout newSeparator() {
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundResource(R.drawable.border_for_spector);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 3);

			params.height = 3;

			layout.setLayoutParams(params);
			return layout;
		}

    }

	// START loadPhotoFromUrlAsync_-----------------------------------------------------------------------
	/** (-) Загружаем все фото с сайта */
	/**
	 * Loads the page at url off the UI thread and returns the image addresses found in it.
	 * Same-site links found on the page are collected into rowUrlDop for the trailing "more" row.
	 */
	private class loadPhotoFromUrlAsync extends AsyncTask<Integer, Void, List<String>> {
		String url = "";
		boolean isClear = true;
		final ArrayList<String[]> rowUrlDop = new ArrayList<String[]>();
		
		public loadPhotoFromUrlAsync(String url,boolean isClear) {
			super();
			this.url = url;
			this.isClear = isClear;
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	
			try{
				// The URL becomes DB_NAME with an empty path and the fixed domain
				// "loadPhotoFromUrl", so later loading treats this as a web source rather than a
				// folder.
				ActivityPhotoSmall.DB_NAME = this.url;
	   			ActivityPhotoSmall.DB_PATH = "";
	   			ActivityPhotoSmall.DB_DOMEN = "loadPhotoFromUrl";
	   			try{
	   				// The same values are written into the activity's intent extras so that code
	   				// reading the intent sees the current source.
	   				getIntent().putExtra("db_name", ActivityPhotoSmall.DB_NAME);
	   				getIntent().putExtra("db_path", ActivityPhotoSmall.DB_PATH);
	   				getIntent().putExtra("db_domen", ActivityPhotoSmall.DB_DOMEN);
	   				getIntent().putExtra("db_title", "");
	   			}catch (Throwable tr2) {}
	   			
	   			try{
					if(rowSearchImagesRepeate == null){
						rowSearchImagesRepeate = new ArrayList<String>();
					}
					// When isClear is false, the existing photos and the repeat list are kept, and
					// new results are appended to them.
					if(isClear){
						ActivityPhotoSmallStatic.rowPhotoSmall.clear();
						if(rowSearchImagesRepeate != null){
							rowSearchImagesRepeate.clear();
						}
					}
					// Adapters are notified after clearing, so the grid does not keep showing rows
					// that were removed from the list.
					if(ActivityPhotoSmall.getInstance() != null){
						if(ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null){
		       				ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
		       			}
						if(ActivityPhotoSmall.getInstance().adapterForPhoto != null){
		       				ActivityPhotoSmall.getInstance().adapterForPhoto.notifyDataSetChanged();
		       			}
	   				}
				}catch (Throwable tr2) {}
			}catch (Throwable tr) {}
		}
        @Override
        protected List<String> doInBackground(Integer... urls) {
            String mainUrl = "";
            String cutUrl = "";
            // An address without a scheme is fetched over http.
            if(url.startsWith("http") == false)
                url = "http://" + url;
            StringBuilder l_controlHTML = new StringBuilder() ;
            try {
                HttpURLConnection urlFromUrl = (HttpURLConnection) new URL(url).openConnection();
                try {
                    urlFromUrl.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
                } catch (Exception e) { e.printStackTrace(); } catch (Error e) {}

                // failures after the connection is opened are not counted in errorCount
                try {
                    // Read timeout 10 s, connect timeout 3 s.
                    urlFromUrl.setReadTimeout(10000);
                    urlFromUrl.setConnectTimeout(3000);

                    urlFromUrl.setInstanceFollowRedirects(true);
                    urlFromUrl.connect();

                    mainUrl = urlFromUrl.getURL().getHost();
                    InputStream is = null;
                    try {
                        if( mainUrl.startsWith("http") == false) mainUrl = "http://" + mainUrl;
                        mainUrl = mainUrl.replace("www.", "");
                        if( mainUrl.endsWith("/") == false) mainUrl = mainUrl + "/";

                        is = urlFromUrl.getInputStream();
                        // Later steps use the address after redirects.
                        url = urlFromUrl.getURL().toString();
                        if( url.startsWith("www.")) url = "http://" + url;
                        url = url.replace("\\","/");
                        if( url.lastIndexOf("/") < 9 ) url = url + "/";
                        int iFirstPos = url.indexOf("/", 8); if( iFirstPos > 0) cutUrl = url.substring(0, iFirstPos).toLowerCase();
                        cutUrl.replace("http://", ""); String pathUrl = cutUrl.replace("https://", "");
                        int iPosLast = url.lastIndexOf("/");
                        if( iPosLast > 8 ) pathUrl = url.substring(0, iPosLast);
                        // an empty path throws here and leaves the page unread
                        if( pathUrl.substring(pathUrl.length()-1, pathUrl.length()).equals("/") );

                        int iReady;
                        byte[] buffer = new byte[100*1024];
                        int letNext=0;
                        // Reads one byte at a time into 100 KB blocks and appends each full block
                        // to the page text.
                        while( (iReady = is.read()) != -1){
                            buffer[letNext] = (byte)iReady;
                            letNext++;
                            if( letNext >= 100*1024 ){
                                l_controlHTML.append(new String(buffer));
                                buffer = new byte[100*1024];
                                letNext = 0;
                            }
                        }
                        if( letNext > 0)
                            l_controlHTML.append(new String(buffer));
                    } catch (Exception e) { e.printStackTrace();
                    } finally {
                        if (is != null)  {
                            try {
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Error | Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                errorCount++;
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // Positions are searched in the lowercase copy and the address is cut from the
            // original-case copy at the same positions, so the address keeps its case.
            String strOnePage = new String(l_controlHTML.toString().toLowerCase());
            String strOnePageControl = new String(l_controlHTML.toString());
            url = url.toLowerCase();
            try {
                List<String> rowLink = new ArrayList<>();
                // An empty page gives an empty list, not null, so onPostExecute leaves the rows
                // alone.
                if( strOnePage.length() <= 0) return rowLink;

                String patern[] = {".jpg",".jpeg",".png",".gif"};
                for( int iPatern=0; iPatern < patern.length; iPatern++) {
                    int iPos = 0;
                    boolean isFindFinish = false;
                    while (!isFindFinish) {
                        try {
                            int iFind = strOnePage.indexOf(patern[iPatern], iPos);
                            if (iFind >= 0) {
                                // Moves the search past this match so the next indexOf finds a
                                // later one.
                                iPos = iFind + 4;
                                boolean isFind = false;
                                String findSomAdressImg = null;
                                // Stops at a quote or an opening bracket, giving the text from
                                // there to the end of the extension. Stops at < or > with no
                                // address. Reaching the start of the page also gives no address.
                                // iSwipe must stay above 0 for substring(iSwipe - 1) to be valid.
                                int iSwipe = iFind - 1;
                                // walk back from the extension to the character that opens the address
                                while (isFind == false) {
                                    if (iSwipe > 0) {
                                        try {
                                            String letOld = strOnePage.substring(iSwipe - 1, iSwipe);
                                            if (letOld.equals("\"") || letOld.equals("\'") || letOld.equals("(") || letOld.equals("{") || letOld.equals("[")) {
                                                isFind = true;
                                                findSomAdressImg = strOnePageControl.substring(iSwipe, iFind + patern[iPatern].length());
                                            } else if (letOld.equals("<") || letOld.equals(">")) {
                                                isFind = true;
                                            }
                                        } catch (Throwable e) {}
                                    } else { isFind = true;}
                                    iSwipe--;
                                }
                                if( findSomAdressImg == null) continue;
                                if( findSomAdressImg.length() <= 0 ) continue;
                                if ((findSomAdressImg.indexOf("http://") < 0) & (findSomAdressImg.indexOf("https://") < 0)) {
                                    if (findSomAdressImg.indexOf(cutUrl) < 0 )
                                        findSomAdressImg = mainUrl + findSomAdressImg;
                                    else
                                        findSomAdressImg = "http://" + findSomAdressImg;
                                }
                                findSomAdressImg = findSomAdressImg.replace("//", "/");
                                findSomAdressImg = findSomAdressImg.replace("http:/", "http://");
                                findSomAdressImg = findSomAdressImg.replace("https:/", "https://");
                                boolean isAdd = true;
                                if( rowSearchImagesRepeate.size()>0)
                                    for( int iRepeate=0; iRepeate < rowSearchImagesRepeate.size(); iRepeate++) {
                                        if (rowSearchImagesRepeate.get(iRepeate).equalsIgnoreCase(findSomAdressImg)) {
                                            isAdd = false; break;
                                        }
                                    }
                                if( isAdd ) {
                                    rowLink.add(findSomAdressImg);
                                    rowSearchImagesRepeate.add(findSomAdressImg);
                                }
                            } else
                                isFindFinish = true;
                        } catch (Exception e) { e.printStackTrace();}
                    }
                }
                String strPole = "href=";
                rowUrlDop.clear();
                cutUrl.toLowerCase();
                String siteName = cutUrl.replace("http://", "");
                siteName = siteName.replace("https://", "");
                siteName = siteName.replace("www.", "");
                // Normalised the same way as the links, so the page itself can be recognised and
                // skipped.
                url = url.replace("www.", "");
                if( url.endsWith("/") == false ) url = url + "/";
                boolean isFindFinish = false;
                int posEnd = 0;
                while(isFindFinish == false) {
                    try {
                        int iPos = 0;
                        iPos = strOnePage.indexOf(strPole, posEnd); if (iPos <= 0) { isFindFinish = true; break; }
                        else {
                            posEnd = iPos + strPole.length();
                            String adressSite = "";
                            int lengthAdress = 50;
                            String fSymbol = strOnePage.substring(iPos+strPole.length(),
                                    iPos+strPole.length()+1);
                            int iQuoteEnd;
                            if( fSymbol.equals("\'") || fSymbol.equals("\"") ) {
                                iQuoteEnd = strOnePage.indexOf(fSymbol, iPos + strPole.length() + 1);
                                // A quoted value is taken only if its closing quote lies within 50
                                // characters of "href=". An unquoted value must end at a space
                                // within 100 characters.
                                if( iQuoteEnd > 0 && iQuoteEnd < iPos+lengthAdress )
                                    adressSite = strOnePage.substring(iPos + strPole.length() + 1, iQuoteEnd);
                            } else {
                                int n = strOnePage.indexOf(" ", iPos + strPole.length());
                                if( n > 0 && n < iPos+lengthAdress*2 ) adressSite = strOnePage.substring(iPos+strPole.length(), n);
                            }
                            // Skips empty and one-character values such as "#".
                            if( adressSite.length() <= 1) continue;
                            // Every link gets a trailing slash so it compares with url, which also
                            // ends in "/". For the same reason the extension checks below test
                            // ".css/", ".jpg/" and so on.
                            if( adressSite.endsWith("/") == false) adressSite = adressSite + "/";
                            if( adressSite.equalsIgnoreCase(url) ) continue;
                            adressSite = adressSite.replace("www.","");
                            if( adressSite.length()>5 && adressSite.substring(adressSite.length()-5, adressSite.length()).equals(".css/") ) continue;
                            if( adressSite.length()>5 && adressSite.substring(adressSite.length()-5, adressSite.length()).equals(".ico/") ) continue;
                            if( adressSite.length()>4 && adressSite.substring(adressSite.length()-4, adressSite.length()).equals(".js/") ) continue;
                            if( adressSite.indexOf("javascript")>=0) continue;
                            // The check needs at least 2 characters, which the length check above
                            // ensures. "./page/" becomes mainUrl + "/page/", and the doubled slash
                            // is collapsed below.
                            if( adressSite.subSequence(0,2).equals("./")) {
                                int length = adressSite.length();
                                adressSite = mainUrl + adressSite.substring(1, length);
                            }
                            if( adressSite.subSequence(0,1).equals("/")) {
                                int length = adressSite.length();
                                adressSite = mainUrl + adressSite.substring(0, length);
                            }
                            adressSite = adressSite.replace("//", "/");
                            adressSite = adressSite.replace("http:/", "http://");
                            adressSite = adressSite.replace("https:/", "https://");

                            if (adressSite.equalsIgnoreCase(url) == false) {
                                if (adressSite.indexOf(siteName) < 0 ) continue;
                                if (adressSite.endsWith(".jpg/")) continue;
                                if (adressSite.endsWith(".jpeg/")) continue;
                                if (adressSite.endsWith(".png/")) continue;
                                if( rowSearchImagesURLRepeate == null) rowSearchImagesURLRepeate = new ArrayList<>();
                                if( adressSite.length() > 0 && rowSearchImagesURLRepeate != null && rowSearchImagesURLRepeate.size()>0)
                                    for( int i = 0; i<rowSearchImagesURLRepeate.size(); i++ ) {
                                        if( rowSearchImagesURLRepeate.get(i).equalsIgnoreCase(adressSite) ) { adressSite = ""; break; }
                                    }

                                if( adressSite.length() > 0 ) {
                                    // Each link is wrapped in a one-element array, the same
                                    // element type as a "more" row's otherSize.
                                    rowUrlDop.add(new String[]{adressSite});
                                    rowSearchImagesURLRepeate.add(adressSite);
                                }
                            }
                        }
                    } catch (Error | Exception e) {isFindFinish = true;}
                }

                return rowLink;
            }catch (Exception e) { e.printStackTrace(); }
            // Only an unexpected failure returns null. onPostExecute then changes no rows.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            if( result != null && result.size() > 0) {
                // With isClear the new images replace the list. Otherwise they are appended.
                if( isClear && ActivityPhotoSmallStatic.rowPhotoSmall != null)
                    ActivityPhotoSmallStatic.rowPhotoSmall.clear();
                for( int posit = 0; posit<result.size(); posit++) {
                    try { ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("",
                                result.get(posit),
                                result.get(posit),
                                result.get(posit), null,
                                getSmallPhotoFileOfMD5(result.get(posit)),
                                getSmallPhotoFileOfMD5(result.get(posit))));
                        // The first image of a replaced list becomes the big photo. Only items 1
                        // to 49 are passed to setNewTurnRow.
                        if( posit == 0 && isClear) {
                            setNewBigPhoto(0);
                        } else if( posit<50) {
                            setNewTurnRow(result.get(posit));
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }

                // Every existing "more" row is removed and its links are merged into one new
                // "more" row at the end of the list.
                if( rowUrlDop != null && rowUrlDop.size() >= 0) {
                    try{
                        if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                            for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                                try {
                                    if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name.equals("more")) {
                                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize.size() > 0)
                                            for (int k = 0; k < ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize.size(); k++) {
                                                rowUrlDop.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize.get(k));
                                            }
                                        // Removes a "more" row once its links have been moved into
                                        // rowUrlDop.
                                        ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                                        // Removal shifts the next row into index i, so i is
                                        // stepped back to check that row too.
                                        i--;
                                    }
                                }catch (Throwable e) {}
                            }
                        }
                    }catch (Throwable e) {}
                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("more", "more", "", "", rowUrlDop, null, null));
                }
            }

            try { if (getInstance() != null &&
                      getInstance().adapterForPhotoSmall != null) getInstance().txtTitle.setText(url);
            } catch (Throwable e){}

            try {
                if(getInstance() != null) {
                    if( getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
                    if( getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
                }
            } catch (Throwable e) {}

            // Shows the first row when no new big photo has been marked.
            try {
                if (getInstance() != null && getInstance().bigImage != null)
                    if( isNewBigPhoto == false ) getInstance().setNewBigPhoto(0);
            } catch (Throwable e) {}
        }

	}
	// ------------------------END loadPhotoFromUrlAsync_
	
	/**
	 *  ( _ ) Копируем или перемещаем фото из (ActivityPhotoSmallStatic.rowSelectCopyFile)
	 * в папку newDir
	 * */
	public class copyFileGoAcyncTask extends AsyncTask<Boolean, Integer, Boolean> {
			/**
			 * Copies or moves every file in rowSelectCopyFile into newDir, showing a spinner with
			 * an "index/total" counter over layoutMain. The grid is reloaded when the task
			 * finishes.
			 */
			Context context = null;
			File newDir = null;
			boolean isCut = false;
			RelativeLayout layoutProgress = null;
			ProgressBar barCircle = null;
			TextView txtPr = null;
			public copyFileGoAcyncTask(Context context, File newDir, boolean isCut) {
				super();
				this.context = context;
				this.newDir = newDir;
				this.isCut = isCut;
			}


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				layoutProgress = new RelativeLayout(context);
				layoutProgress.setId(ActivityPhotoSmall.getNextID());
				
				layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutProgress.setLayoutParams(params);
				
				//____Add progress bar
				barCircle = new ProgressBar(context);
				// The spinner is square, one fifth of the screen width: 1080 px gives 216 px.
				params = new RelativeLayout.LayoutParams(dm.widthPixels/5,dm.widthPixels/5);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				barCircle.setLayoutParams(params);
				/** --------ADD VIEW */
				try{
					// Removing before adding keeps a repeated call from attaching the same view
					// twice.
					layoutProgress.removeView(barCircle);
					layoutProgress.addView(barCircle);
				}catch(Exception ex){
				}catch(OutOfMemoryError er){
				}
				//----------------------------
				
				txtPr = new TextView(context);
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				txtPr.setLayoutParams(params);
				/** --------ADD VIEW */
				try{
					layoutProgress.removeView(txtPr);
					layoutProgress.addView(txtPr);
				}catch(Exception ex){
				}catch(OutOfMemoryError er){
				}
				//----------------------------
				/** --------ADD VIEW */
				try{
					// The overlay fills layoutMain and sits on top of the grid until onPostExecute
					// removes it.
					layoutMain.removeView(layoutProgress);
					layoutMain.addView(layoutProgress);
				}catch(Exception ex){
				}catch(OutOfMemoryError er){
				}
				//----------------------------
			}

		    protected Boolean doInBackground(Boolean ... inOneBigPath) {
		        
		    	File file = null;
		    	
		    	try {
		    		if(newDir == null){
		    			// Without a target folder, nothing is copied, but onPostExecute still runs
		    			// and resets the list state.
		    			return null;
		    		}
		    		
		    		for(int iPaths = 0; iPaths < ActivityPhotoSmallStatic.rowSelectCopyFile.size(); iPaths++){
		    			
		    			/** Try 
		    			 * - Create new file and copy
		    			 * - Delete started file (if isCut == true)
		    			 *   */
			    		try {
			    			// Progress is published before the file is handled, so the counter is
			    			// zero-based. With 5 files it shows "0/5" while the first file is
			    			// copied.
			    			this.publishProgress(iPaths);
			    			
			    			file = ActivityPhotoSmallStatic.rowSelectCopyFile.get(iPaths);
			    			// Selected entries that are null or no longer on disk are skipped
			    			// without counting as failures.
			    			if(file == null || file.exists() == false){
			    				continue;
			    			}
			    			
			    			File finalFile = null;
			    			
			    			// - Rename file
			    			String pathTemp =  "";
			    			String urlEnd = ".jpg";
			    			int j1 = 0;
			    			String s = "";
			    			int ln = 0;
			    			
			    			// The copy keeps the source name when that name is free in newDir. For
			    			// example, "a.jpg" stays "a.jpg".
			    			finalFile = new File(newDir, file.getName());
			    			
			    			// 1) First type rename
			    			if(finalFile.exists()){
			    				
			    				pathTemp =  "";
			    				
			    				urlEnd = ".jpg";
			    				
			    				try {
				    				s = file.getName();
				    				ln = s.lastIndexOf(".");
				    				if (ln >= 0) {
				    					pathTemp = s.substring(0, ln);
				    					urlEnd = s.substring(ln, s.length());
				    				} else {
				    				}
			    				} catch (Throwable e) {}
			    				
			    				j1 = 0;
			    				
			    				/** GO RENAME */
			    				while (true) {
			    					try {
			    						// After 100 tries, finalFile is the last candidate, which
			    						// still exists, so the timestamp rename below takes over.
			    						if (j1 >= 100) {
			    							break;
			    						}
			    						if (j1 < 10) {
			    							finalFile = new File(newDir, pathTemp + "_0" + j1 + urlEnd);
			    						} else {
			    							finalFile = new File(newDir, pathTemp + "_" + j1 + urlEnd);
			    						}
			    						j1++;
			    					} catch (Throwable e) {
			    					}
			    					if (finalFile.exists() == false) {
			    						break;
			    					}
			    				}
			    			}
				    			
			    			// 2) Second type rename
	    					try {
								if (finalFile.exists()) {
									
					    				pathTemp =  "";
					    				
					    				urlEnd = ".jpg";
					    				
					    				try {
						    				s = file.getName();
						    				ln = s.lastIndexOf(".");
						    				if (ln >= 0) {
						    					pathTemp = s.substring(0, ln);
						    					urlEnd = s.substring(ln, s.length());
						    				} else {
						    				}
					    				} catch (Throwable e) {}
					    				
					    				j1 = 0;
					    				
					    				/** GO RENAME */
					    				while (true) {
					    					try {
					    						// This pass uses up to 1000 current-time suffixes,
					    						// for example "a_1700000000000.jpg".
					    						if (j1 >= 1000) {
					    							break;
					    						}
					    						
					    						finalFile = new File(newDir, pathTemp + "_" + System.currentTimeMillis()
												+ urlEnd);
					    						j1++;
					    						
					    					} catch (Throwable e) {
					    					}
					    					
					    					if (finalFile.exists() == false) {
					    						break;
					    					}else{
					    						// The 300 ms pause lets the clock move on, so the
					    						// next timestamp name differs from the one that
					    						// already exists.
					    						try{
							    					Thread.sleep(300);
							    				}catch(Exception ex){}
					    					}
					    				}
								
								}
							} catch (Throwable e1) {}
	    					
						    			
		    			// If every candidate name is taken, this file is skipped, so an existing
		    			// file in newDir is never overwritten.
		    			if(finalFile == null || finalFile.exists()){ 
		    				continue;
		    			}
		    			/** Create new file */
		    			finalFile.createNewFile();
		    			//-----------------------
		    			
		    			/** Copy fast */
		    			FileInputStream in = new FileInputStream(file);
		    			FileOutputStream out = new FileOutputStream(finalFile);
		    			 
		    			try {
		    			    byte[] buffer = new byte[8192];
		    			    int len;
		    			    while ((len = in.read(buffer)) != -1) {
		    			        try {
		    						out.write(buffer, 0, len);
		    					} catch (Throwable e) {}
		    			    }
		    			} catch (Throwable e) {}
		    			
		    			try {
		    			    in.close();
		    			    out.close();
		    			} catch (Exception err) {
		    			}
		    			//-----------------------
		    			
		    			
		    			if(this.isCut){
		    	    			try{
		    	    				
		    					    File fileNew = new File(finalFile.getAbsolutePath());
		    					    //____смотрим существует ли новый файл
		    					    if(fileNew.exists() && fileNew.length() > 0){
		    					    	file.delete();
		    						}
		    	    			}catch(Throwable tr){}
		    	    		}
		    			
		    			
		    			/** Рескан медиа-данных на предмет удаленных файлов */
		    			
		    			try{
		    				// The source path is scanned, not the copy, so the media index can
		    				// pick up a file that was removed by a move.
		    				MediaScannerConnection.scanFile(context, new String[] { file.toString() },
		    						null, 
		    						new MediaScannerConnection.OnScanCompletedListener()
		    				{
		    					   public void onScanCompleted(String path, Uri uri)
		    					   {
		    					   }
		    				}
		    						);
		    			}catch(Throwable tr){
		    			}
			    		} catch (Throwable e) {
			    		}
		    		}
				} catch (Exception e) {
				}catch (Error e) {
				}
				return null;
		    }


			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate();
				try{
					
					
					if (values != null && values.length > 0) {
						txtPr.setText("" + values[0] + "/" + ActivityPhotoSmallStatic.rowSelectCopyFile.size() + "");
					}
				}catch(Throwable tr){
				}
			}


			@Override
			protected void onPostExecute(Boolean result) {
				
				/** --------remove VIEW */
				try{
					layoutProgress.removeView(barCircle);
				}catch(Throwable tr){
				}
				//----------------------------
				/** --------remove VIEW */
				try{
					layoutMain.removeView(layoutProgress);
				}catch(Throwable tr){
				}
				//----------------------------
				
				/** Clear var  */
				try{
					// The selection is dropped once the task ends, so a new copy needs a freshly
					// filled rowSelectCopyFile.
					ActivityPhotoSmallStatic.rowSelectCopyFile = null;
				}catch(Throwable tr){
				}
				try{
					if (gvPhotoSmall != null && gvPhotoSmall.getChildCount() > 0) {
						for (int iChe = 0; iChe < gvPhotoSmall.getChildCount(); iChe++) {
							try {
								gvPhotoSmall.getChildAt(iChe).destroyDrawingCache();
								// Each grid cell's views and cache are released before the list is
								// rebuilt. A child that is not a LinearLayout is skipped by the
								// catch.
								try{((LinearLayout)gvPhotoSmall.getChildAt(iChe)).removeAllViews();}catch(Throwable tr){}
								
							} catch (Throwable e) {}
						}
					}
				}catch(Throwable tr){
				}
				/** Clear var 222 */
				try{
    				ActivityPhotoSmallStatic.rowPhotoSmall.clear();
    				ActivityPhotoSmallStatic.rowPhotoSmall = null;
				}catch(Throwable tr){
				}
				try{
					// A new empty list replaces the old one, so the reload in setLayout starts
					// from nothing.
					ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<>();
				}catch(Throwable tr){
				}
				/** (-) Загружаем все фото */
				try {
					// The paging and queue flags go back to page 0 with an empty queue before
					// setLayout reloads the folder.
					ActivityPhotoSmall.isLoadAllPhotoSmallAsuncTask = false;// Флаг
																			// : загружать
																			// все фото
																			// из каталога
					ActivityPhotoSmall.exitTurnLoadSmallPhotoAsyncTask = true;// Флаг
																				// завершения
																				// очереди
																				// состояния
					ActivityPhotoSmall.DB_PAGE = 0;
					ActivityPhotoSmall.turnRow = new ArrayList<String>();
					ActivityPhotoSmall.isChengeMode = false;
					setLayout();
				} catch (Throwable e) {
				}

				/** GARBAGE CALLECTOR */
				ActivityPhotoSmall.startGC();
				
			}

		}

	// --- Action -----------------------------------------------------------------------------------------------------

	public class setTrashAcyncTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context context;
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		RelativeLayout layoutProgress;
		ProgressBar barCircle;
		TextView txtPr;


		public setTrashAcyncTask(Context context, ArrayList<Integer> rowPosition)
		{
			this.context = context;
			this.rowPosition = rowPosition;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			this.layoutProgress = new RelativeLayout(this.context);
			// A new id each time so the overlay does not share an id with other views in the
			// layout.
			this.layoutProgress.setId(getNextID());
			this.layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.layoutProgress.setLayoutParams(layoutParams);
			this.barCircle = new ProgressBar(this.context);
			// Spinner is a square one fifth of the screen width, e.g. 216 px on a 1080 px wide
			// screen.
			RelativeLayout.LayoutParams layoutParamsBarCircle = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			layoutParamsBarCircle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.barCircle.setLayoutParams(layoutParamsBarCircle);
			try
			{
				// Removing first avoids an IllegalStateException if the view already has a parent.
				this.layoutProgress.removeView(this.barCircle);
				this.layoutProgress.addView(this.barCircle);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			this.txtPr = new TextView(this.context);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.txtPr.setLayoutParams(layoutParams);
			try
			{
				this.layoutProgress.removeView(this.txtPr);
				this.layoutProgress.addView(this.txtPr);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
				layoutMain.addView(this.layoutProgress);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e)
			{
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			try
			{
				File sdcard_file = Environment.getExternalStorageDirectory();
				File myDir = new File(sdcard_file, ".trash");
				if (!myDir.exists())
				{
					myDir.mkdirs();
				}
				String sd_path = sdcard_file.getAbsolutePath();
				for (int i = 0; i < this.rowPosition.size(); i++)
				{
					try
					{
						int rp = this.rowPosition.get(i);
						// Indexes in rowPosition point into rowPhotoSmall; rows are only marked
						// here and removed in onPostExecute, so these indexes do not shift while
						// the loop runs.
						if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > rp)
						{
							File fileNew = null;
							try
							{
								File file = ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto();
								fileNew = new File(myDir, file.getName());
								// pick a free name in the trash folder: first with a counter, then with a timestamp
								if (fileNew.exists())
								{
									String fileName = file.getName();
									String name = "";
									String format = ".jpg";
									int txt30 = fileName.lastIndexOf(".");
									if (txt30 >= 0)
									{
										name = fileName.substring(0, txt30);
										format = fileName.substring(txt30, fileName.length());
									}
									for (int k = 0; k < 100; k++)
									{
										try
										{
											// Counters below 10 are zero-padded so names sort in
											// order.
											if (k < 10)
											{
												fileName = name + "_0" + k + format;
											}
											else
											{
												fileName = name + "_" + k + format;
											}
											fileNew = new File(myDir, fileName);
											if (!fileNew.exists())
											{
												break;
											}
										}
										catch (Throwable e)
										{
										}
									}
								}
								// Still taken after 100 counters, so switch to a millisecond
								// timestamp suffix and try up to 1000 times.
								if (fileNew.exists())
								{
									String fileName = file.getName();
									String name = "";
									String format = ".jpg";
									int txt30 = fileName.lastIndexOf(".");
									if (txt30 >= 0)
									{
										name = fileName.substring(0, txt30);
										format = fileName.substring(txt30, fileName.length());
									}
									for (int k = 0; k < 1000; k++)
									{
										try
										{
											fileName = name + "_" + System.currentTimeMillis() + format;
											fileNew = new File(myDir, fileName);
											if (!fileNew.exists())
											{
												break;
											}
											else
											{
												try
												{
													// Waiting lets the clock move on so the next
													// timestamp name differs.
													Thread.sleep(300);
												}
												catch (Exception e)
												{
												}
											}
										}
										catch (Throwable e)
										{
										}
									}
								}
								// Paths under the external storage root are moved with a rename;
								// any other path is copied byte by byte and the source is deleted
								// afterwards.
								if (file.getAbsolutePath().toLowerCase().startsWith(sd_path))
								{
									file.renameTo(fileNew);
								}
								else
								{
									FileInputStream fis = new FileInputStream(file);
									FileOutputStream fos = new FileOutputStream(fileNew);
									try
									{
										byte[] buf = new byte[8192];
										int len;
										while (true)
										{
											try
											{
												len = fis.read(buf);
												if (len == -1)
												{
													break;
												}
											}
											catch (Throwable e)
											{
												break;
											}
											try
											{
												fos.write(buf, 0, len);
											}
											catch (Throwable e)
											{
											}
										}
									}
									catch (Throwable e)
									{
									}
									try
									{
										fis.close();
										fos.close();
									}
									catch (Exception e)
									{
									}
									String destPath = fileNew.getAbsolutePath();
									File dest = new File(destPath);
									// The original is deleted only when the copy exists and is not
									// empty, so a failed copy keeps the photo.
									if (dest.exists())
									{
										if (dest.length() > 0)
										{
											file.delete();
										}
									}
								}
							}
							catch (Throwable e)
							{
							}
							if (fileNew != null)
							{
								try
								{
									// The row is marked deleted only when the trash file exists,
									// so a failed move leaves the row in the list.
									if (fileNew.exists())
									{
										ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).isDelete = true;
										ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).setNullImgGallery();
										MediaScannerConnection.scanFile(this.context, new String[] {fileNew.toString()}, null, new MediaScannerConnection.OnScanCompletedListener()
										{
											@Override
											public void onScanCompleted(String path, Uri uri)
											{
											}
										});
									}
								}
								catch (Throwable e)
								{
								}
							}
							try
							{
								// The small file is deleted whether or not the move succeeded.
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileSmall().delete();
							}
							catch (Throwable e)
							{
							}
						}
					}
					catch (Throwable e)
					{
					}
					try
					{
						// Progress is the zero-based index of the finished item, so three items
						// show 0/3, 1/3 and 2/3.
						this.publishProgress(i);
					}
					catch (Exception e)
					{
						break;
					}
					catch (Error e)
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
			catch (Error e)
			{
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate();
			if (values != null)
			{
				try
				{
					if (values.length > 0)
					{
						this.txtPr.setText(values[0] + "/" + rowPosition.size());
					}
				}
				catch (Throwable e)
				{
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				// The overlay is removed from the main layout whether or not the work succeeded.
				this.layoutProgress.removeView(this.barCircle);
			}
			catch (Throwable e)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
			}
			catch (Throwable e)
			{
			}
			try
			{
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null)
				{
					if (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)
					{
						for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++)
						{
							try
							{
								if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isDelete)
								{
									// Step back after a removal so the row that shifted into slot
									// i is checked too.
									ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
									i--;
								}
							}
							catch (Throwable e)
							{
							}
						}
					}
				}
			}
			catch (Throwable e)
			{
			}
			try
			{
				if (ActivityPhotoSmall.getInstance() != null)
				{
					if (ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if (ActivityPhotoSmall.getInstance().adapterForPhoto != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhoto.notifyDataSetChanged();
					}
				}
			}
			catch (Throwable e)
			{
			}
			updateSelect();
			ActivityPhotoSmall.startGC();
		}
	}



	/**
	 * Re-encodes bitmap over file. It is encoded in memory first and written only when that
	 * succeeds, so a bitmap that is null or can't be encoded leaves the file as it was.
	 */
	static void compressInPlace(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) throws IOException
	{
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		if (bitmap.compress(format, quality, encoded))
		{
			try (FileOutputStream out = new FileOutputStream(file))
			{
				encoded.writeTo(out);
			}
		}
	}

	/**
	 * Re-encodes each selected photo in place with the given format and quality, after a downscale
	 * tied to the screen size.
	 */
	public class setCompressChangeAcyncTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context context;
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		String ras;
		int quality;
		RelativeLayout layoutProgress;
		ProgressBar barCircle;
		TextView txtPr;


		public setCompressChangeAcyncTask(Context context, ArrayList<Integer> rowPosition, String ras, int quality)
		{
			this.context = context;
			this.rowPosition = rowPosition;
			this.ras = ras;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			this.layoutProgress = new RelativeLayout(this.context);
			this.layoutProgress.setId(getNextID());
			this.layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.layoutProgress.setLayoutParams(layoutParams);
			this.barCircle = new ProgressBar(this.context);
			RelativeLayout.LayoutParams layoutParamsBarCircle = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			layoutParamsBarCircle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.barCircle.setLayoutParams(layoutParamsBarCircle);
			try
			{
				this.layoutProgress.removeView(this.barCircle);
				this.layoutProgress.addView(this.barCircle);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			this.txtPr = new TextView(this.context);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.txtPr.setLayoutParams(layoutParams);
			try
			{
				this.layoutProgress.removeView(this.txtPr);
				this.layoutProgress.addView(this.txtPr);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
				layoutMain.addView(this.layoutProgress);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e)
			{
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			int i = 0;
			while (true)
			{
				try
				{
					if (i >= rowPosition.size())
					{
						return null;
					}
					try
					{
						// Unlike the trash task, progress is sent before the item is processed, so
						// the first item shows 0/n.
						this.publishProgress(i);
						int rp = rowPosition.get(i);
						if (ActivityPhotoSmallStatic.rowPhotoSmall != null)
						{
							if (ActivityPhotoSmallStatic.rowPhotoSmall.size() > rp)
							{
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).setNullImgGallery();
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).selected = false;
								// The small file is removed before the big photo is rewritten.
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileSmall().delete();
								{
									BitmapFactory.Options o = new BitmapFactory.Options();
									// First pass reads only the dimensions; no pixels are loaded.
									o.inJustDecodeBounds = true;
									FileInputStream fi = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto());
									try
									{
										BitmapFactory.decodeStream(fi, null, o);
									}
									catch (Throwable e)
									{
									}
									fi.close();
									int scale = 1;
									// Halve again while both sides stay at least twice the screen,
									// e.g. 8000x6000 on a 1080x1920 screen gives scale 2, because
									// 4000x3000 fails the 3840 height test.
									while ((o.outWidth / scale) >= (dm.widthPixels * 2) && (o.outHeight / scale) >= (dm.heightPixels * 2))
									{
										scale *= 2;
									}
									o.inJustDecodeBounds = false;
									o.inSampleSize = scale;
									Bitmap bitmap = BitmapFactory.decodeFile(ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto().getAbsolutePath(), o);
									if (ras.equalsIgnoreCase("JPEG"))
									{
										try
										{
											// The photo itself is overwritten with the re-encoded
											// data.
											compressInPlace(bitmap, Bitmap.CompressFormat.JPEG, quality, ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto());
										}
										catch (Throwable e)
										{
										}
									}
									else if (ras.equalsIgnoreCase("PNG"))
									{
										try
										{
											compressInPlace(bitmap, Bitmap.CompressFormat.PNG, quality, ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto());
										}
										catch (Throwable e)
										{
										}
									}
									// Free the pixels before the next photo is decoded.
									bitmap.recycle();
									ActivityPhotoSmall.startGCNow();
								}
							}
						}
					}
					catch (Throwable e)
					{
					}
				}
				catch (Exception e)
				{
					return null;
				}
				catch (Error e)
				{
					return null;
				}
				i++;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate();
			if (values != null)
			{
				try
				{
					if (values.length > 0)
					{
						this.txtPr.setText(values[0] + "/" + rowPosition.size());
					}
				}
				catch (Throwable e)
				{
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				this.layoutProgress.removeView(this.barCircle);
			}
			catch (Throwable e)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
			}
			catch (Throwable e)
			{
			}
			try
			{
				if (ActivityPhotoSmall.getInstance() != null)
				{
					if (ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if (ActivityPhotoSmall.getInstance().adapterForPhoto != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhoto.notifyDataSetChanged();
					}
				}
				// The big view shows the photo at nowPosition; reload it so it reflects the
				// rewritten file.
				if (bigImage.getVisibility() == View.VISIBLE)
				{
					setNewBigPhoto(nowPosition);
				}
			}
			catch (Throwable e)
			{
			}
			ActivityPhotoSmall.startGC();
		}
	}

	/**
	 * Encodes one photo to a test file at a chosen quality to preview the result and show the
	 * resulting file size.
	 */
	public class setNewTestQualitiCompressAcyncTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context context;
		File file;
		ImageView img;
		File out;
		String ras;
		int quality;
		TextView txt;
		BitmapFactory.Options options;


		public setNewTestQualitiCompressAcyncTask(Context context, File file, ImageView img, String ras, int quality, TextView txt)
		{
			this.context = context;
			this.file = file;
			this.img = img;
			this.ras = ras;
			this.quality = quality;
			this.txt = txt;
			this.ras = ras;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Marks a test run in progress; cleared in onPostExecute.
			is_setNewTestQualitiCompressAcyncTask = true;
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			try
			{
				File sdcard_file = Environment.getExternalStorageDirectory();
				// A single fixed cache file is reused for every test run, so it is deleted and
				// recreated first.
				File fD = new File(sdcard_file, "/data/com.cysavik.wallpapers/cache/test");
				if (!fD.exists())
				{
					fD.mkdirs();
				}
				out = new File(fD, "quality.cache");
				if (out.exists())
				{
					out.delete();
				}
				out.createNewFile();
				// Preview side is 80% of the width, or half the height in landscape, e.g.
				// 1080x1920 gives 864 and 1920x1080 gives 540.
				int imsize = dm.widthPixels * 8 / 10;
				if (dm.widthPixels > dm.heightPixels)
				{
					imsize = dm.heightPixels / 2;
				}
				img.getLayoutParams().width = imsize;
				img.getLayoutParams().height = imsize;
				{
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					FileInputStream fi = new FileInputStream(file);
					try
					{
						BitmapFactory.decodeStream(fi, null, options);
					}
					catch (Throwable e)
					{
					}
					fi.close();
					// sample size for showing the preview
					int scale = 1;
					// Sample size for decoding the preview into the image view; applied later in
					// onPostExecute.
					while ((options.outWidth / scale) >= imsize && (options.outHeight / scale) >= imsize)
					{
						scale *= 2;
					}
					// sample size for writing the test file
					int sc = 1;
					// Same rule as the recompress task, so the test file and its reported size
					// match what recompressing would produce.
					while ((options.outWidth / sc) >= dm.widthPixels * 2 && (options.outHeight / sc) >= dm.heightPixels * 2)
					{
						sc *= 2;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = sc;
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					if (ras.equalsIgnoreCase("JPEG"))
					{
						try
						{
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality, new FileOutputStream(out.getAbsolutePath()));
						}
						catch (Throwable e)
						{
						}
					}
					else if (ras.equalsIgnoreCase("PNG"))
					{
						try
						{
							bitmap.compress(Bitmap.CompressFormat.PNG, quality, new FileOutputStream(out.getAbsolutePath()));
						}
						catch (Throwable e)
						{
						}
					}
					bitmap.recycle();
					// Switch the options to the preview sample size for the decode in
					// onPostExecute.
					options.inSampleSize = scale;
				}
			}
			catch (Throwable e)
			{
			}
			return null;
		}


		@Override
		protected void onPostExecute(Boolean result)
		{
			is_setNewTestQualitiCompressAcyncTask = false;
			try
			{
				// Show the result only if it is still the latest requested quality; otherwise
				// start a new test with that value, and a negative value means no new request.
				if (quality == quality_setNewTestQualitiCompressAcyncTask)
				{
					txt.setText(getString(R.string.dialogMenuCompress) + ": " + quality + "% (" + getFileSize(out) + ")");
					img.setImageBitmap(BitmapFactory.decodeFile(out.getAbsolutePath(), options));
				}
				else if (quality_setNewTestQualitiCompressAcyncTask >= 0)
				{
					setNewTestQualitiCompress(file, img, ras, quality_setNewTestQualitiCompressAcyncTask, txt);
				}
				// The cache file is removed once shown; the preview already holds the decoded
				// bitmap.
				if (out.exists())
				{
					out.delete();
				}
				out = null;
				options = null;
				context = null;
			}
			catch (Throwable e)
			{
			}
			ActivityPhotoSmall.startGCNow();
		}
	}

	/**
	 * Background task that flips every selected row's big photo on disk, horizontally or
	 * vertically. A full-screen progress overlay covers layoutMain while it runs.
	 */
	public class setFlipAcync extends AsyncTask<Boolean, Integer, Boolean>{
		
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		boolean horizontal = false;
		
		Context context;
		String path = "";
		RelativeLayout layoutProgress;
    	ProgressBar barCircle;
    	TextView txtPr;
    	
		public setFlipAcync(Context context, ArrayList<Integer> rowPosition, boolean horizontal) {
			this.context = context;
			this.rowPosition = rowPosition;
			this.horizontal = horizontal; 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
        	
        	// The overlay fills its parent and blocks the view until onPostExecute removes it.
        	layoutProgress = new RelativeLayout(context);
        	layoutProgress.setId(getNextID());
        	layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
        	RelativeLayout.LayoutParams paramsLayoutProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        	layoutProgress.setLayoutParams(paramsLayoutProgress);
        	
        	barCircle = new ProgressBar(context);
        	// The spinner side is one fifth of the screen width, e.g. 1080 / 5 = 216 px.
        	RelativeLayout.LayoutParams paramsBar = new RelativeLayout.LayoutParams(dm.widthPixels/5, dm.widthPixels/5);
        	paramsBar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        	barCircle.setLayoutParams(paramsBar);

    		// removeView before addView keeps a view from being added to the same parent twice.
    		try{layoutProgress.removeView(barCircle); layoutProgress.addView(barCircle);} catch(Exception | OutOfMemoryError e) {}
        	
        	txtPr = new TextView(context);
        	RelativeLayout.LayoutParams paramsTxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	paramsTxt.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        	txtPr.setLayoutParams(paramsTxt);

    		try{layoutProgress.removeView(txtPr); layoutProgress.addView(txtPr);} catch(Exception | OutOfMemoryError e) {}
        	
        	try{layoutMain.removeView(layoutProgress); layoutMain.addView(layoutProgress);} catch(Exception | OutOfMemoryError e) {}
			
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			
			try{
				// Each row has its own try, so one unreadable or failing file does not stop the
				// rest of the selection.
				for(int m=0;m<rowPosition.size();m++){try{
					
					int i = 1;
					
					publishProgress(m);
					
					int iS = rowPosition.get(m);
					
					path = ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileBigPhoto().getAbsolutePath();	
					
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	        		// A bounds-only decode fills outWidth and outHeight without allocating pixel
	        		// memory.
	        		bmOptions.inJustDecodeBounds = true;
			        
			        FileInputStream streamBig = new FileInputStream(path);
					try{BitmapFactory.decodeStream(streamBig, null, bmOptions);} catch(Throwable e) {}
					streamBig.close();
	    			
	        		// double the sample size until the image is below twice the screen size
	        		if(dm.widthPixels > 0){
	        			while(((bmOptions.outWidth/i) >= dm.widthPixels*2) || ((bmOptions.outHeight/i) >= dm.heightPixels*2)) i = i*2;
	        		}

	        		// The loop above set i. For a 4000x3000 photo on a 1080x1920 screen, i becomes
	        		// 2 because 4000 >= 2160, then stops because 2000 < 2160 and 1500 < 3840. The
	        		// widthPixels > 0 guard matters: with a zero width, outWidth/i >= 0 would stay
	        		// true and the loop would never end.
	        		bmOptions.inJustDecodeBounds = false;
	        		bmOptions.inSampleSize = i;
	        		bmOptions.inPurgeable = true;
	        		
	        		// If decoding returns null, createBitmap throws and the per-item catch skips
	        		// this row. The original file is not touched, because it is only opened for
	        		// writing afterwards.
	        		Bitmap bitmapRotate = BitmapFactory.decodeFile(path, bmOptions);
	        		
	        		Matrix matrix = new Matrix();
	        		if(horizontal){
	        			// A scale of -1 mirrors around x = 0. The translate shifts the mirrored
	        			// image back toward positive coordinates.
	        			matrix.setScale(-1, 1); //Flip horizontal
	        			matrix.postTranslate(bmOptions.outWidth, 0);
	        		}else{
	        			matrix.setScale(1, -1); //Flip vertical
	        			matrix.postTranslate(0, bmOptions.outHeight);
	        		}
	        	    Bitmap bitmapB = Bitmap.createBitmap(bitmapRotate, 0, 0, bitmapRotate.getWidth(), bitmapRotate.getHeight(), matrix, true);
	        		
					// Opening the stream truncates the original photo, so the file is rewritten in
					// place. The new image has the sampled-down size and is re-encoded as JPEG at
					// quality 70, so each pass can lose resolution and quality.
					FileOutputStream streamOut = new FileOutputStream(path);
					try{
						bitmapB.compress(Bitmap.CompressFormat.JPEG, 70, streamOut);
					}finally{
						streamOut.close();
					}
					
					// Deleting the thumbnail file drops the small image of the unedited photo.
					if(ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileSmall() != null){
					if(ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileSmall().exists()) ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileSmall().delete();
					}

					try{bitmapB.recycle();}catch(Throwable e){}
					
					startGC();
			        
        		 	publishProgress(iS); 
					
				}catch(Throwable e){}}
			}catch(Exception | Error e){}
			// The result is always null; onPostExecute does not read it.
			return null; 
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			// values[0] is used as a rowPhotoSmall index: that row's cached gallery image is
			// cleared and the row is deselected.
			try{if((values != null) && (values[0] >= 0)){
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setNullImgGallery();
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setSelected(false);
			}}catch(Throwable e){}
			
			// The same value is shown as "n/total" against the number of selected rows.
			try{if((values != null) && (values.length > 0)) txtPr.setText(values[0]+"/"+rowPosition.size());} catch(Throwable e){}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try{layoutProgress.removeView(barCircle);} catch(Throwable e) {}
			try{layoutMain.removeView(layoutProgress);} catch(Throwable e){}
			// The adapters are refreshed so grid and pager redraw the changed rows. If the big
			// image is showing, it is reloaded at nowPosition so the edit appears there too.
			try{if(getInstance() != null){
				if(getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
				if(getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
			}
				
			if(bigImage.getVisibility() == TextView.VISIBLE) setNewBigPhoto(nowPosition);
			}catch(Throwable e){}
			startGC();
		}

	}

    /**
     * Same flow as setFlipAcync, but each photo is rotated by ugol degrees before being written
     * back over the original.
     */
    public class setRotateAcyncTask extends AsyncTask<Boolean, Integer, Boolean>{
		
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		int ugol = 0;
		
		Context context;
		String path = "";

    	RelativeLayout layoutProgress;
    	ProgressBar barCircle;
    	TextView txtPr;
    	
		public setRotateAcyncTask(Context context, ArrayList<Integer> rowPosition, int ugol) {
			this.context = context;
			this.rowPosition = rowPosition;
			this.ugol = ugol; 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
        	
        	layoutProgress = new RelativeLayout(context);
        	layoutProgress.setId(getNextID());
        	layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
        	RelativeLayout.LayoutParams paramsLayoutProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        	layoutProgress.setLayoutParams(paramsLayoutProgress);
        	
        	barCircle = new ProgressBar(context);
        	RelativeLayout.LayoutParams paramsBar = new RelativeLayout.LayoutParams(dm.widthPixels/5, dm.widthPixels/5);
        	paramsBar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        	barCircle.setLayoutParams(paramsBar);

    		try{layoutProgress.removeView(barCircle); layoutProgress.addView(barCircle);} catch(Exception | OutOfMemoryError e) {}
        	
        	txtPr = new TextView(context);
        	RelativeLayout.LayoutParams paramsTxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	paramsTxt.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        	txtPr.setLayoutParams(paramsTxt);

    		try{layoutProgress.removeView(txtPr); layoutProgress.addView(txtPr);} catch(Exception | OutOfMemoryError e) {}
        	
        	try{layoutMain.removeView(layoutProgress); layoutMain.addView(layoutProgress);} catch(Exception | OutOfMemoryError e) {}
			
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			
			try{
				for(int m=0;m<rowPosition.size();m++){try{
					
					int i = 1;
					
					publishProgress(m);
					
					int iS = rowPosition.get(m);
					
					path = ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileBigPhoto().getAbsolutePath();	
					
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	        		bmOptions.inJustDecodeBounds = true;
			        
			        FileInputStream streamBig = new FileInputStream(path);
					try{BitmapFactory.decodeStream(streamBig, null, bmOptions);} catch(Throwable e) {}
					streamBig.close();
	    			
	        		// double the sample size until the image is below twice the screen size
	        		if(dm.widthPixels > 0){
	        			while(((bmOptions.outWidth/i) >= dm.widthPixels*2) || ((bmOptions.outHeight/i) >= dm.heightPixels*2)) i = i*2;
	        		}

	        		bmOptions.inJustDecodeBounds = false;
	        		bmOptions.inSampleSize = i;
	        		bmOptions.inPurgeable = true;
	        		
	        		Bitmap bitmapRotate = BitmapFactory.decodeFile(path, bmOptions);
	        		
	        		Matrix matrix = new Matrix();
	        	    // For 90 or 270 the width and height swap. For 45 the result grows to the
	        	    // rotated bounding box, e.g. 1000x1000 becomes about 1414x1414.
	        	    matrix.postRotate(ugol);
	        	    Bitmap bitmapB = Bitmap.createBitmap(bitmapRotate, 0, 0, bitmapRotate.getWidth(), bitmapRotate.getHeight(), matrix, true);
	        		
					FileOutputStream streamOut = new FileOutputStream(path);
					try{
						bitmapB.compress(Bitmap.CompressFormat.JPEG, 70, streamOut);
					}finally{
						streamOut.close();
					}
					
					if(ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileSmall() != null){
					if(ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileSmall().exists()) ActivityPhotoSmallStatic.rowPhotoSmall.get(iS).getFileSmall().delete();
					}

					try{bitmapB.recycle();}catch(Throwable e){}
					
					startGC();
			        
        		 	publishProgress(iS); 
					
				}catch(Throwable e){}}
			}catch(Exception | Error e){}
			return null; 
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			try{if((values != null) && (values[0] >= 0)){
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setNullImgGallery();
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setSelected(false);
			}}catch(Throwable e){}
			
			try{if((values != null) && (values.length > 0)) txtPr.setText(values[0]+"/"+rowPosition.size());} catch(Throwable e){}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try{layoutProgress.removeView(barCircle);} catch(Throwable e) {}
			try{layoutMain.removeView(layoutProgress);} catch(Throwable e){}
			try{if(getInstance() != null){
				if(getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
				if(getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
			}
				
			if(bigImage.getVisibility() == TextView.VISIBLE) setNewBigPhoto(nowPosition);
			}catch(Throwable e){}
			startGC();
		}
   	 
    }

    /**
     * Menu dialog that offers rotation angles for the rows in rowPosition. Choosing one starts the
     * rotation and closes the dialog.
     */
    public class DialogRotate extends Dialog {
    	
    	Context context;
    	
    	private LinearLayout 	layoutMain;
    	private ScrollView 		scroll;
    	
    	ArrayList<Integer> rowPosition = new ArrayList<Integer>();
    	
    	
    	private final int ID_SCROLL 				= 701;
        private final int ID_LAYOUT_SCROLL 			= 702;

        private final int ID_LAYOUT_0 				= 703;

        private int TEXT_SIZE 						= 15;

        
        private LinearLayout layout0;
        
    	public DialogRotate(Context context, ArrayList<Integer> rowPosition) {
            super(context);

            this.context = context;
            
    		this.rowPosition = rowPosition;
    		
    		
            requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);

    		setLayoutMain();
            setContentView(layout0);

    	}

        /**
         * Main layout
         */
        private void setLayoutMain() {
            layout0 = new LinearLayout(context);
            layout0.setId(ID_LAYOUT_0);
            layout0.setOrientation(LinearLayout.VERTICAL);
            layout0.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // Every container is 90% of the screen width, e.g. 1080 - 108 = 972 px.
            params0.width = dm.widthPixels - dm.widthPixels/10;
            layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels/10);
            layout0.setLayoutParams(params0);
            
    		layoutMain = new LinearLayout(context);
    		layoutMain.setId(ID_LAYOUT_SCROLL);
    		layoutMain.setOrientation(LinearLayout.VERTICAL);
    		layoutMain.setGravity(Gravity.CENTER);
    		LinearLayout.LayoutParams paramsMainLin3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    		paramsMainLin3.width = dm.widthPixels - dm.widthPixels/10;
    		layoutMain.setMinimumWidth(dm.widthPixels - dm.widthPixels/10);
    		layoutMain.setLayoutParams(paramsMainLin3);

    		scroll = new ScrollView(context);
    		scroll.setId(ID_SCROLL);
    		LinearLayout.LayoutParams paramsMainLin2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		paramsMainLin2.width = dm.widthPixels - dm.widthPixels/10;
    		scroll.setMinimumWidth(dm.widthPixels - dm.widthPixels/10);
    		scroll.setLayoutParams(paramsMainLin2);
    		scroll.addView(layoutMain);
    		
            // With an empty selection the dialog dismisses itself and the scroll area holds no
            // items.
            if(rowPosition.size() > 0) setDate();
            else dismiss();

            if(scroll != null) layout0.addView(scroll);
        }
        
        private void setDate(){
        	try{
    			
    			TextView txtRotate45 = newItemMenu(context.getString(R.string.dialogMenuRotate45));
    			txtRotate45.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {setRotate(context, rowPosition, 45); dismiss();}
				});
    			
    			TextView txtRotate90 = newItemMenu(context.getString(R.string.dialogMenuRotate90));
    			txtRotate90.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {setRotate(context, rowPosition, 90); dismiss();}
				});
    			
    			TextView txtRotate180 = newItemMenu(context.getString(R.string.dialogMenuRotate180));
    			txtRotate180.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {setRotate(context, rowPosition, 180); dismiss();}
				});
    			
    			TextView txtRotate270 = newItemMenu(context.getString(R.string.dialogMenuRotate270));
    			txtRotate270.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {setRotate(context, rowPosition, 270); dismiss();}
				});
    			
    			layoutMain.addView(txtRotate90);
    			layoutMain.addView(newSeparator());
    			layoutMain.addView(txtRotate180);
    			layoutMain.addView(newSeparator());
    			layoutMain.addView(txtRotate270);
    			
        	}catch(Exception | OutOfMemoryError e){}
        }
        
        private TextView newItemMenu(String name){
        	TextView txt = new TextView(context);
			txt.setText(name);
			// setTextSize without a unit uses sp, giving 18 sp here.
			txt.setTextSize(TEXT_SIZE+3);
			txt.setTextColor(Color.BLACK);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(5, 15, 5, 15);
			LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The vertical margin is 1% of the longer screen side, e.g. 1920 / 100 = 19 px.
			int pad = dm.widthPixels/100;
			if(dm.widthPixels < dm.heightPixels) pad = dm.heightPixels/100;
			paramsTxt.setMargins(0, pad, 0, pad);
			txt.setLayoutParams(paramsTxt);
			return txt;
        }
        
        private LinearLayout newSeparator(){
        	LinearLayout lineSec = new LinearLayout(context);
			lineSec.setBackgroundResource(R.drawable.border_for_spector);
			// Separator line between menu items, fixed at 3 px high.
			LinearLayout.LayoutParams paramsSec = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
			paramsSec.height = 3;
			lineSec.setLayoutParams(paramsSec);
			return lineSec;
        }
    }

	private class loadPhotoOtherSizeAsuncTask extends
			AsyncTask<Integer, String, List<String[]>> {
		Context ctx;
		String newHref;
		File oldFile;

		public loadPhotoOtherSizeAsuncTask(Context cx, String newHref, File oldFile) {
			this.ctx = cx;
			this.newHref = newHref;
			this.oldFile = oldFile;
		}

		@Override
		protected List<String[]> doInBackground(Integer... params) {
			try {
				String urlLoadSMall = newHref;
				File filePathSmall = oldFile;
				// The target file is deleted and recreated before the download starts, so a failed
				// download leaves only the bytes written so far.
				if (filePathSmall.exists()) {
					filePathSmall.delete();
				}
				filePathSmall.createNewFile();
				FileOutputStream fos = new FileOutputStream(filePathSmall);
				URL url = null;

				url = new URL(urlLoadSMall);
				URLConnection conn = url.openConnection();

				try {
					conn.connect();
					InputStream input = new BufferedInputStream(conn.getInputStream());
					int count = 0;
					byte data[] = new byte[10240];
					int b;
					while ((b = input.read()) != -1) {
						// Bytes are read one at a time into a 10240-byte buffer, and only a full
						// buffer is written, so the stop flag is checked once per 10240 bytes
						// rather than per byte.
						data[count++] = (byte) b;
						if (count >= 10240) {
							// stop the download and drop the partial file when asked to
							if (exitTurnLoadSmallPhotoAsyncTask) {
								input.close();
								try {
									fos.close();
								} catch (Exception e) {
								} finally {
									if (fos != null) {
										fos.close();
										fos = null;
									}
								}
								if (filePathSmall.exists()) {
									filePathSmall.delete();
								}
								return null;
							}
							// Writes the whole buffer, which is safe only because count has just
							// reached 10240.
							fos.write(data);
							data = new byte[10240];
							count = 0;
						}
					}
					// Flushes the tail of the last chunk; for example, a 25000-byte image gives
					// two full chunks of 10240 and a tail of 4520.
					if (count > 0) {
						fos.write(data, 0, count);
					}
					input.close();
				} catch (Exception e) {
				}

				if (fos != null) {
					fos.close();
				}
			} catch (Exception | OutOfMemoryError e) {

			}
			// The result is always null; onPostExecute does not depend on it.
			return null;
		}

		@Override
		protected void onPostExecute(List<String[]> result) {
			try {
				if (adapterForPhoto != null)
					adapterForPhoto.notifyDataSetChanged();
				if (adapterForPhotoSmall != null)
					adapterForPhotoSmall.notifyDataSetChanged();

				// Runs after the adapter refresh so that cached bitmaps of the replaced file are
				// dropped before anything is redrawn from the new one.
				nullBitmapToMemoryCache();

				// The big view is reloaded only when the rewritten file is the one shown at
				// nowPosition; other downloads just refresh the lists.
				if (oldFile.getAbsolutePath().equals(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).fileBigPhoto.getAbsolutePath())) {
					setNewBigPhoto(nowPosition);
				}
			} catch (Throwable e) {
			}
		}
	}

	public class DialogMenuOtherSize extends Dialog {

		private LinearLayout layout0;
		private ScrollView scroll;
		private int position;
		private LinearLayout layoutMain;
		Context context;
		private final int ID_SCROLL = 701;
		private final int ID_LAYOUT_SCROLL = 702;
		private final int ID_LAYOUT_0 = 703;
		private int TEXT_SIZE = 15;

		public DialogMenuOtherSize(Context cxt, int position) {
			super(cxt);
			context = cxt;
			this.position = position;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow()
					.setBackgroundDrawableResource(R.drawable.border_for_dialog);
			setLayoutMain();
			setContentView(layout0);
		}

		private void setLayoutMain() {
			layout0 = new LinearLayout(context);
			layout0.setId(ID_LAYOUT_0);
			layout0.setOrientation(LinearLayout.VERTICAL);
			layout0.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams buttonParamNoNet = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The dialog is 90% of the screen width, so on a 1080-pixel display it is 1080 - 108 =
			// 972 px. DISPLAY_WIDTH is 0 until it is set elsewhere.
			buttonParamNoNet.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			layout0.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			layout0.setLayoutParams(buttonParamNoNet);

			layoutMain = new LinearLayout(context);
			layoutMain.setId(ID_LAYOUT_SCROLL);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams buttonParam4 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			buttonParam4.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			layoutMain.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			layoutMain.setLayoutParams(buttonParam4);

			scroll = new ScrollView(context);
			scroll.setId(ID_SCROLL);
			LinearLayout.LayoutParams buttonParam5 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonParam5.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			scroll.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			scroll.setLayoutParams(buttonParam5);
			scroll.addView(layoutMain);

			setDate();
			if (scroll != null) {
				layout0.addView(scroll);
			}
		}

		private void setDate() {
			try {
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize() != null
						&& ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size() > 0) {
					for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size(); i++) {
						// Each entry of getOtherSize is a String[] whose [0] is the label shown
						// here and whose [1] is the address passed to setNewImageOtherSize.
						TextView txtUrl = newItemMenu(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(i)[0]);
						// A final copy of the index is needed because the click listener reads it
						// later, after the loop has moved on.
						final int positionFor = i;
						txtUrl.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View button) {
								setNewImageOtherSize(position, ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(positionFor)[1]);
								dismiss();
							}
						});

						layoutMain.addView(txtUrl);
						// A separator goes between items only, never after the last one.
						if ((i + 1) < ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size()) {
							LinearLayout layoutSpector = newSeparator();
							layoutMain.addView(layoutSpector);
						}
					}
				} 
			} catch (Exception | OutOfMemoryError e) {
			}
		}

		private TextView newItemMenu(String txt) {
			TextView txtUrl = new TextView(context);
			txtUrl.setText(txt);
			txtUrl.setTextSize(TEXT_SIZE + 3);
			txtUrl.setTextColor(Color.BLACK);
			txtUrl.setGravity(Gravity.CENTER);
			txtUrl.setPadding(5, 15, 5, 15);
			LinearLayout.LayoutParams LPtxtUrl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// The vertical margin is 1% of the longer screen side, so a 1080x1920 portrait screen
			// gives 1920 / 100 = 19 px.
			int pxT = ActivityPhotoSmall.this.dm.widthPixels / 100;
			if (ActivityPhotoSmall.this.dm.widthPixels < ActivityPhotoSmall.this.dm.heightPixels) {
				pxT = ActivityPhotoSmall.this.dm.heightPixels / 100;
			}

			LPtxtUrl.setMargins(0, pxT, 0, pxT);
			txtUrl.setLayoutParams(LPtxtUrl);
			return txtUrl;
		}

		private LinearLayout newSeparator() {
			LinearLayout layoutSpector = new LinearLayout(context);

			layoutSpector.setBackgroundResource(R.drawable.border_for_spector);
			LinearLayout.LayoutParams LPlayoutSpector = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 3);
			LPlayoutSpector.height = 3;
			layoutSpector.setLayoutParams(LPlayoutSpector);
			return layoutSpector;
		}

	}

	public class shareGroupeAcync extends AsyncTask<Boolean, Boolean, Boolean> {
		Context context;
		ArrayList<Uri> uris;

		public shareGroupeAcync(Context cnt) {
			context = cnt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is created on the UI thread before doInBackground fills it; the chooser
			// opens even if no item is chosen.
			uris = new ArrayList<Uri>();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
					for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
						try {
							if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
								// A failure on one item skips only that item.
								uris.add(getUri(context, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
							}
						} catch (Throwable e) {
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				Intent intentSend = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intentSend.setType("*/*");
				// setFlags replaces all flags, so it must come before addFlags; in the other order
				// it would erase FLAG_ACTIVITY_NEW_TASK.
				intentSend.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intentSend.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
				// startActivity needs this flag when the context is not an Activity.
				intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(Intent.createChooser(intentSend,context.getString(R.string.dialogMenuSend)));
			} catch (Exception e) {
			}
		}

	}

	public class updateSmallImageGoAcyncTask extends AsyncTask<Boolean, Integer, Boolean> {
		Context context;
		RelativeLayout layoutProgress;
		TextView txtPr;
		ProgressBar barCircle;
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();

		public updateSmallImageGoAcyncTask(Context cnt, ArrayList<Integer> rowP) {
			context = cnt;
			rowPosition = rowP;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams lpCC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layoutProgress.setLayoutParams(lpCC);

			barCircle = new ProgressBar(context);
			RelativeLayout.LayoutParams barCircleParams = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			barCircleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			barCircle.setLayoutParams(barCircleParams);
			try {
				// addView throws if the child already has a parent, so each view is removed first.
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception | OutOfMemoryError e) {
			}

			txtPr = new TextView(context);
			RelativeLayout.LayoutParams LPtxtPr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LPtxtPr.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			txtPr.setLayoutParams(LPtxtPr);
			try {
				layoutProgress.removeView(txtPr);
				layoutProgress.addView(txtPr);
			} catch (Exception | OutOfMemoryError e) {
			}

			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception | OutOfMemoryError e) {
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			try {
				for (int i = 0; i < rowPosition.size(); i++) {
					try {
						publishProgress(new Integer[] { i });
						int position = rowPosition.get(i);
						// Positions past the end of the list are skipped rather than failing.
						if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > position) {
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setNullImgGallery();
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).isAnim = false;
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).selected = false;

							try {
								if (bitmapBMPCache != null) {
									// The cache is keyed by the absolute path of the small file,
									// so the entry has to be removed before that file is deleted.
									bitmapBMPCache.remove(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall().getAbsolutePath());
								}
							} catch (Throwable e) {
							}

							if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall().exists()) {
								ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall().delete();
							}
						}
					} catch (Throwable e) {
					}
				}
			} catch (Exception | Error e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(new Integer[] {});
			if (values != null && values.length > 0) {
				try {
					// The index is 0-based, so the first of five items shows "0/5".
					txtPr.setText(values[0] + "/" + rowPosition.size());
				} catch (Throwable e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				layoutProgress.removeView(barCircle);
			} catch (Throwable e) {
			}

			try {
				layoutMain.removeView(layoutProgress);
			} catch (Throwable e) {
			}

			try {
				if (adapterForPhotoSmall != null)
					adapterForPhotoSmall.notifyDataSetChanged();
				if (adapterForPhoto != null)
					adapterForPhoto.notifyDataSetChanged();
			} catch (Throwable e) {
			}

			startGC();
		}
	}

	public class saveAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		Context context;
		int position = -1;
		File fileOutput = null, fileInput = null;

		public saveAcyncTask(Context cnt, int position) {
			context = cnt;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
				File dirForNewFileOutput = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
				if (!dirForNewFileOutput.exists()) {
					dirForNewFileOutput.mkdirs();
				}
				// Hour, minute and second are joined without padding, so 9:05:07 gives
				// "wallpaper-957.jpg" and different times can produce the same name.
				fileOutput = new File(dirForNewFileOutput , "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + ".jpg");

				if (fileOutput != null && fileOutput.exists()) {
					Random randomGen = new Random();
					// Up to 500 candidates with a random suffix are tried in the download folder,
					// and after 500 misses fileOutput keeps the last candidate.
					for (int ij = 0; ij < 500; ij++) {
						fileOutput = new File(dirForNewFileOutput, "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + randomGen.nextInt() + ".jpg");
						if (fileOutput != null && !fileOutput.exists()) {
							return;
						}
					}
					return;
				}
			} catch (Exception e) {
				try {
					File dirForNewFileOutput = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
					if (!dirForNewFileOutput.exists()) {
						dirForNewFileOutput.mkdirs();
					}
					// This fallback uses only random numbers from 0 to 9999.
					fileOutput = new File(dirForNewFileOutput , "wallpaper-" + new Random().nextInt(10000) + ".jpg");

					if (fileOutput != null && fileOutput.exists()) {
						Random randomGen = new Random();
						for (int ij = 0; ij < 500; ij++) {
							fileOutput = new File(dirForNewFileOutput, "wallpaper-" + randomGen.nextInt(10000) +  randomGen.nextInt(10000) + randomGen.nextInt(10000) + ".jpg");
							if (fileOutput != null && !fileOutput.exists()) {
								return;
							}
						}
						return;
					}
				} catch (Exception ex) {

				}
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// декодирует только размеры изображения
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream fisForSize = new FileInputStream(fileInput.getAbsolutePath());
				BitmapFactory.decodeStream(fisForSize, null, options);
				fisForSize.close();
				// в параметре options теперь лежит информация о размере файла,
				// смотрим на неё
				int scale = 1;
				while (true) {
					// The scale is doubled until either side, divided by it, drops below three
					// times the screen; the other side may stay larger. On a 1080x1920 screen an
					// 8000x12000 image stops at scale 4, because 8000 / 4 = 2000 < 3240. If the
					// bounds decode fails, outWidth is -1 and the loop stops at 1.
					if (((options.outWidth / scale) < (dm.widthPixels * 3)) || ((options.outHeight / scale) < (dm.heightPixels * 3))) {
						// выбираем нужный размер и выходим
						break;
					} else {
						// если что-то ещё не подходит, то увеличиваем в 2 раза
						// и снова генерируем цикл
						scale *= 2;
					}
				}

				// устанавливает BitmapFactory.Options.inSampleSize
				// и снова декодирует Bitmap уже с выбранным размером
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;

				try {
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), options);
					try (FileOutputStream fosSave = new FileOutputStream(fileOutput)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fosSave);
					}
				} catch (OutOfMemoryError e) {
					// On running out of memory, one retry is made at half the resolution and lower
					// JPEG quality; a second failure reaches the outer catch.
					options.inSampleSize *= 2;
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), options);
					try (FileOutputStream fosSave = new FileOutputStream(fileOutput)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fosSave);
					}
				}

				startGC();
			} catch (Exception | OutOfMemoryError e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Success is judged only by whether the output file exists.
				if (fileOutput != null && fileOutput.exists()) {
					try {
						// The toast names only the last path segment of the download folder, not
						// the full path.
						Toast.makeText(context,context.getString(R.string.dialogSaveToastOk1)+ " '" + new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/")).getName() + "'", Toast.LENGTH_LONG).show();
					} catch (NullPointerException e) {
						Toast.makeText(context,context.getString(R.string.error), Toast.LENGTH_LONG).show();
					}

					try {
						// Registers the new file with the media scanner so that gallery apps can
						// find it.
						MediaScannerConnection.scanFile(context,new String[] { fileOutput.toString() },null,new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path, Uri uri) {
									}
								});
					} catch (Exception | Error e) {
					}
				} else {
					Toast.makeText(context,context.getString(R.string.error), Toast.LENGTH_LONG).show();
				}
				fileOutput = null;
				fileInput = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Context menu for one pressed photo. Items are added to layoutMain in the order written, so
	 * moving a block changes the on-screen order.
	 */
	public class DialogSmallPhoto extends Dialog {
		private LinearLayout layoutMain;
		private LinearLayout layout0;
		private ScrollView scroll;
		/**
		 * Index into ActivityPhotoSmallStatic.rowPhotoSmall of the pressed photo; -1 until a row
		 * is assigned.
		 */
		int position = -1;
		private final int ID_SCROLL = 701;
		private final int ID_LAYOUT_SCROLL = 702;
		private final int ID_LAYOUT_0 = 703;
		private int TEXT_SIZE = 15;
		Context context;

		/**
		 * dm must already be set on the activity, because setLayoutMain sizes every view from it.
		 */
		public DialogSmallPhoto(Context context, int i) {
			super(context);
			this.context = context;
			position = i;
			/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);

			setLayoutMain();
			setContentView(layout0);
		}

		private void setLayoutMain() {
			layout0 = new LinearLayout(context);
			layout0.setId(ID_LAYOUT_0);
			layout0.setOrientation(LinearLayout.VERTICAL);
			layout0.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams layout0Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Each layout takes 90% of the screen; a 1080-pixel width gives 1080 - 108 = 972.
			layout0Param.width = dm.widthPixels - (dm.widthPixels / 10);
			layout0.setMinimumWidth(dm.widthPixels - (dm.widthPixels / 10));
			layout0Param.height = dm.heightPixels - (dm.heightPixels / 10);
			layout0.setLayoutParams(layout0Param);

			layoutMain = new LinearLayout(context);
			layoutMain.setId(ID_LAYOUT_SCROLL);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams layoutMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layoutMainParam.width = dm.widthPixels - (dm.widthPixels / 10);
			layoutMain.setMinimumWidth(dm.widthPixels - (dm.widthPixels / 10));
			layoutMainParam.height = dm.heightPixels - (dm.heightPixels / 10);
			layoutMain.setLayoutParams(layoutMainParam);

			/** Creating a ScrollView */
			scroll = new ScrollView(context);

			scroll.setId(ID_SCROLL);
			LinearLayout.LayoutParams scrollParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollParam.width = dm.widthPixels - (dm.widthPixels / 10);
			scroll.setMinimumWidth(dm.widthPixels - (dm.widthPixels / 10));
			scrollParam.height = dm.heightPixels - (dm.heightPixels / 10);
			scroll.setLayoutParams(scrollParam);

			scroll.addView(layoutMain);

			setDate();
			if (scroll != null)
				layout0.addView(scroll);
		}

		/**
		 * Builds the whole menu. Any exception while building is caught at the end, so the menu
		 * keeps only the items added before it.
		 */
		private void setDate() {
			try {
				if (position < 0) {
					dismiss();
				}
				// Выбран ли хоть один файл?
				boolean isChoiseFile = false;
				if (iSelectedCounter > 0) {
					isChoiseFile = true;
				}

				// If the only chosen row is the pressed one, the single-file menu is shown instead
				// of the group menu, as if nothing were chosen.
				if (iSelectedCounter == 1 && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).isChoise) {
					isChoiseFile = false;
				}

				boolean bP1 = DB_NAME.equals(getString(R.string.presetSystemFavorite));
				boolean bP2 = DB_NAME.equals(getString(R.string.presetSystemLocale));
				boolean bP3 = DB_NAME.equals(getString(R.string.presetSystemPopulare));
				
				//Установка обоев
					if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().exists() && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
						// Offered only for one file whose big photo is present on disk as a
						// regular file, not a directory.
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuWallpapers));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									//Сборщик мусора
									startGCNow();

									// Установка обоев
									Intent ii = new Intent(context, ActivitySetWallpapers.class);
									// With SINGLE_TOP an instance already on top of the stack is
									// reused instead of a second one being stacked.
									ii.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

									ii.putExtra("db_path", ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath());
									// The position goes out as a String extra, so the receiver
									// must read it with getStringExtra.
									ii.putExtra("db_position", String.valueOf(position));
									startActivity(ii);
								} catch (Exception | OutOfMemoryError e) {
								}

								// Runs whether or not the start succeeded, so the menu always
								// closes.
								dismiss();
							}
						});

						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
				}
				
				//Установить как
					if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().exists() && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSetAs));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								try {
									//Сборщик мусора
									startGCNow();
									
									// Case-sensitive check. A ".cache" file gets ".jpg" appended
									// so the MIME type can be found from the extension, e.g.
									// "a.cache" becomes "a.cache.jpg" and maps to image/jpeg.
									if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName().endsWith(".cache")) {
										File ffOld = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();

										File ffNew = new File(ffOld.getAbsolutePath() + ".jpg");
										ffOld.renameTo(ffNew);

										// The row is pointed at the new name so every later action
										// on this row uses the renamed file.
										ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto = ffNew;
									}

									Intent i = new Intent("android.intent.action.ATTACH_DATA");
									String sArr = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath();
									// Text after the last dot; with no dot in the path,
									// lastIndexOf gives -1 and the whole path is used.
									String strExtFileType = sArr.substring(sArr.lastIndexOf('.')+1, sArr.length());
									MimeTypeMap mime = MimeTypeMap.getSingleton();
									String sMimeType = mime.getMimeTypeFromExtension(strExtFileType);
									i.setDataAndType(getUri(context, ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), sMimeType);
									i.putExtra("mimeType", sMimeType);
									// Lets the app picked in the chooser read the file through the
									// URI.
									i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									ActivityPhotoSmall.this.startActivity(Intent.createChooser(i, context.getString(R.string.dialogMenuSetAs)));
								} catch (Exception | OutOfMemoryError e) {
								}
							} catch (Exception | OutOfMemoryError e1) {
								
							}

							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				// 8. Показать скрытые размеры файла
				if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size() > 0) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuOtherSize));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// newDialogOtherSize
							ActivityPhotoSmall.this.newDialogOtherSize(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				// 4. Сохранить
				if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName().toLowerCase().endsWith(".cache")) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSave));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.setSave(position);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}// if

				// 5. Переименовать
				if (isChoiseFile) {
					// The count in the title is taken when the menu is built, not when the item is
					// clicked.
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRename) + " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// -1 is passed in place of a position whenever the action covers the
							// chosen set rather than the pressed row.
							ActivityPhotoSmall.this.setRename(-1);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRename));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.setRename(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				// 6. Повернуть
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRotate));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									ArrayList<Integer> iArr = new ArrayList<Integer>();
									iArr.add(position);
									ActivityPhotoSmall.this.setRotate(iArr);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRotate) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
								ArrayList<Integer> iArr = new ArrayList<Integer>();
								// Scans every row for the chosen flag. The per-row try lets one
								// bad row be skipped without losing the rest.
								for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
									try {
										if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
											iArr.add(i);
										}
									} catch (Throwable t) {
									}
								}//for

								ActivityPhotoSmall.this.setRotate(iArr);
								} catch (Throwable t) {
									
								}

								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				// 7. Перевернуть
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipH));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									ArrayList<Integer> iArr = new ArrayList<Integer>();
									iArr.add(position);
									ActivityPhotoSmall.this.setFlip(iArr, true);
								} catch (Throwable t) {
									
								}

								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipH) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									ArrayList<Integer> iArr = new ArrayList<Integer>();
									for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
										try {
											if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
												iArr.add(i);
											}
										} catch (Throwable t) {
										}
									}// for
									ActivityPhotoSmall.this.setFlip(iArr, true);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipV));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
								ArrayList<Integer> iArr = new ArrayList<Integer>();
								iArr.add(position);
								ActivityPhotoSmall.this.setFlip(iArr, false);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipV) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
								ArrayList<Integer> iArr = new ArrayList<Integer>();
								for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
									try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
										iArr.add(i);
									}
									} catch (Throwable t) {
										
									}
								}// for
								ActivityPhotoSmall.this.setFlip(iArr, false);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				
				// Копировать
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCopy));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									// A new list replaces the previous copy set, so earlier copied
									// files are dropped.
									ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<File>();
									ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCopy) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									// Starts an empty copy set before adding the chosen rows.
									ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<File>();
									for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
										try {
											if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
												// Ищем есть ли в списке?
												boolean bNotExsets = true;
												if (ActivityPhotoSmallStatic.rowSelectCopyFile.size() > 0) {
													for (int ii = 0; ii < ActivityPhotoSmallStatic.rowSelectCopyFile.size(); ii++) {

														// Reference comparison: only the same File object
														// counts as a duplicate, not a separate File with an
														// equal path.
														if (ActivityPhotoSmallStatic.rowSelectCopyFile.get(ii) == ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto()) {
															bNotExsets = false;
															break;
														}
													}// for
												}// if

												if (bNotExsets) {
													ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto());
												}
											}
										} catch (Throwable t) {
										}
									}
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				// 9. Поделится с
				if (isChoiseFile == false) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSend));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								ActivityPhotoSmall.this.setShare(position);
							} catch (Throwable t) {
							}
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSend) + " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								ActivityPhotoSmall.this.setShare(-1);
							} catch (Throwable t) {
							}
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					// Crop has no group form; with several chosen rows it is not offered.
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCut));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ActivityPhotoSmall.this.setCrop(position);
								
								dismiss();
							}
						});

						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} 
				}// if

				//Уменьшить объем
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
						if (isChoiseFile == false) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCompressChange));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setCompressChange(position);
									
									dismiss();
								}
							});

							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						} else {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCompressChange) + " (" + iSelectedCounter + ")");
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setCompressChange(-1);
									
									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						}
				}

				// 10. Избранное
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
				
						// Hidden when the pressed photo is already a favorite, and also while a
						// group is chosen.
						if ((isChoiseFile == false) && getFavorite(position) == false) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFavorite));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setFavorite(position);
									
									dismiss();
								}
							});

							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						}
				} 
				
				// 11. Свойства файла

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
				
						if (isChoiseFile == false) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuProperties));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setProperties(position);
									
									dismiss();
								}
							});

							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						}
				} 
				// 1. Перенести в корзину
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
						// The group form passes -1; the single form passes the pressed position.
						if (isChoiseFile) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuTrash)+ " (" + iSelectedCounter + ")");
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setTrash(-1);
									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);

						} else {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuTrash));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setTrash(position);
									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);

						}
				}
				
				// 2. Удалить из Группы
				// Если идет выбор
				if (isChoiseFile) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuDelete) + " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Both branches pass the pressed position, even in the group form.
							ActivityPhotoSmall.this.setDelete(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
					// An extra separator follows the delete item in both branches, setting it
					// apart from the selection items below.
					layoutMain.addView(newSeparator());
				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuDelete));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.setDelete(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
					layoutMain.addView(newSeparator());

				}

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {

						// 3. Выбрать
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSelect));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ActivityPhotoSmall.this.addSelected(position);
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);

						// 4. Выбрать все
						TextView tvMenu1 = newItemMenu(context.getString(R.string.dialogMenuAllSelect));
						tvMenu1.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ActivityPhotoSmall.this.addAllSelected(true);

								dismiss();
							}
						});

						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu1);

						// 5. Убрать все выборы
						if (isChoiseFile) {
							TextView tvMenu2 = newItemMenu(context.getString(R.string.dialogMenuAllUnSelect));
							tvMenu2.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.addAllSelected(false);

									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu2);
						}
				}
				// Просмотр фото как слайд шоу (Полный экран)
				layoutMain.addView(newSeparator());

				// The group form passes -1. The single form passes 0, not the pressed position.
				if (isChoiseFile) {
					TextView tvMenu = newItemMenu(context.getString(R.string.slideShowStart)+ " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.slideShowStart(-1);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);

				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.slideShowStart));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.slideShowStart(0);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);

				}

				
				// 12. Модифицировать миниатюру
				TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuUpdateMiniImg));
				// Offered for the pressed photo whether or not a group is chosen; the group form
				// is added as a separate item below.
				tvMenu.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						ActivityPhotoSmall.this.updateMini(position);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvMenu);

				if (isChoiseFile) {
					TextView tvMenu2 = newItemMenu(context.getString(R.string.dialogMenuUpdateMiniImgs) + " (" + iSelectedCounter + ")");
					tvMenu2.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.updateMini(-1);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu2);
				}

				// 13. Модифицировать миниатюры которые еще не модифицированы
				TextView tvMenu3 = newItemMenu(context.getString(R.string.dialogMenuUpdateMiniImgsAll));
				tvMenu3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// -999 is a separate value from -1 and from any row index, so updateMini
						// can tell this item from the group item.
						ActivityPhotoSmall.this.updateMini(-999);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvMenu3);

			} catch (Exception e) {
				// Menu-building failures are only logged; the dialog stays open with whatever
				// items were added.
				e.printStackTrace();
			}
		}
        
        private TextView newItemMenu(String key) {
            TextView v = new TextView( context );
            v.setText( key );
            v.setTextSize(TEXT_SIZE + 3 );
            v.setTextColor(Color.BLACK);
            v.setGravity(Gravity.CENTER);            
            v.setPadding( 5, 15, 5, 15);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin is 1% of the longer screen side, for example 12 px on a 1280x720 screen.
            int mar = ActivityPhotoSmall.this.dm.widthPixels / 100;
            if(ActivityPhotoSmall.this.dm.widthPixels < ActivityPhotoSmall.this.dm.heightPixels){
            	mar = ActivityPhotoSmall.this.dm.heightPixels / 100;
            }
            
			rp.setMargins(0, mar, 0, mar);
            v.setLayoutParams(rp);
            return(v); 
        }

        private LinearLayout newSeparator() {
            LinearLayout v = new LinearLayout(context);            
    		v.setBackgroundResource(R.drawable.border_for_spector);
    		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
    		l.height = 3;
    		v.setLayoutParams(l);
            return(v);
        }
	}

	/**
	 * Copies the selected big photo into the favorites cache directory under the same file name.
	 */
	public class favoriteAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		File fileFavorite = null;
		File fileOutput = null;
		Context context;

		public favoriteAcyncTask(Context context, int position) {
			this.context = context;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is read here, on the UI thread, before the background copy starts.
			fileFavorite = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(),
					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName());
			fileOutput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();

		}

		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			try {

				BufferedInputStream bioIn = new BufferedInputStream(new FileInputStream(fileOutput));
				// false truncates any favorite already saved under this name instead of appending.
				BufferedOutputStream bioOut = new BufferedOutputStream(new FileOutputStream(fileFavorite, false));
				byte[] byteBuf;
				int count;
				byteBuf = new byte[8192];
				while ((count = bioIn.read(byteBuf, 0, byteBuf.length)) != -1) {
					bioOut.write(byteBuf, 0, count);// b, off, len
				}
				bioIn.close();
				bioOut.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				// An out-of-memory error only sets the shared static flag; the copy is abandoned
				// without a crash.
				isOutOffMemory = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			fileFavorite = null;
			fileOutput = null;
		}
	}

	/**
	 * Shows a progress overlay, prepares a file from the selected photo and shares it when done.
	 */
	public class shareAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		ProgressBar barCircle;
		Context context;
		File fileOutput = null;
		File fileInput = null;
		RelativeLayout layoutProgress;

		public shareAcyncTask(Context context, int position) {
			this.context = context;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());

			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams laoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutProgress.setLayoutParams(laoutParam);

			barCircle = new ProgressBar(context);
			// The spinner is square, one fifth of the screen width; 1080 pixels gives 216.
			RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			// -1 is the value RelativeLayout treats as true for a verb rule.
			barParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			barCircle.setLayoutParams(barParam);
			try {

				// Removing before adding keeps addView from throwing if the spinner already has a
				// parent.
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				isOutOffMemory = true;
			}
			try {
				// layoutMain here is the activity's RelativeLayout field, not the dialog's
				// LinearLayout, so the overlay covers the activity screen. Removing first keeps
				// addView from throwing when the view already has a parent.
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				isOutOffMemory = true;
			}

			fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
			// Hour, minute and second are joined without padding, so 14:03:09 gives
			// "wallpaper-1439.jpg", written beside the source photo.
			fileOutput = new File(fileInput.getParent(), "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + ".jpg");
		}

		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			try {

				// Only files whose path contains ".cache" are re-encoded into a new file; any
				// other file is shared as it is.
				if (fileInput.getAbsolutePath().toLowerCase().lastIndexOf(".cache") != -1) {
					try {
						if (fileOutput != null && fileOutput.exists())
							fileOutput.delete();
						try {

							fileOutput.createNewFile();
						} catch (IOException e) {

						} catch (OutOfMemoryError e) {
							isOutOffMemory = true;
						}
					} catch (Exception e) {
					}
					OutputStream out = null;
					try {
						out = new FileOutputStream(fileOutput);
					} catch (Exception e) {

					}
					try {
						Bitmap bm = BitmapFactory.decodeFile(fileInput.getAbsolutePath());
						if (out != null)
							bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
						else
							bm.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(new File(getDownloadDirFile(), fileOutput.getName())));

					} catch (Exception e) {

					} catch (OutOfMemoryError e) {

					}
					if (out != null)
						out.close();
				} else
					fileOutput = fileInput;
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				layoutProgress.removeView(barCircle);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			try {
				layoutMain.removeView(layoutProgress);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			try {
				// Sharing happens only when a file exists; any failure is shown as a toast.
				if (fileOutput != null && fileOutput.exists()) {
					ActivityPhotoSmall.fileShare(context, fileOutput);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}
			fileOutput = null;
			fileInput = null;

		}
	}
	
	/**
	 * Builds local thumbnails for the pairs in rowLocaleSelectPhotoThumb, consuming the list from
	 * the front.
	 */
	public static class loadLocaleSelectPhotoThumbAsuncTask extends AsyncTask<Integer, Boolean, List<File>>
	{
		Context ctx;
		File selectLocaleDir;
		boolean stopNextPage = false;		
		int iSize = 160;
		
		public loadLocaleSelectPhotoThumbAsuncTask(Context ctx){
			this.ctx = ctx;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// Marks a thumbnail pass as running. Only onPostExecute clears it.
				ActivityPhotoSmall.isLoadAllPhotoSmallThumbAsuncTask = true;
				selectLocaleDir = new File(ActivityPhotoSmall.DB_PATH);			

				if(iSize == 0){
					if(ActivityPhotoSmall.DISPLAY_WIDTH <= 480){
						iSize = ActivityPhotoSmall.DISPLAY_WIDTH / 3;
					}else{
						iSize = ActivityPhotoSmall.DISPLAY_WIDTH / 5;
					}						
				}
			}catch (Exception e) {
				return;
			}
			try{
				if(ActivityPhotoSmall.getInstance() != null){
					if(ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null){
						ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if(ActivityPhotoSmall.getInstance().adapterForPhoto != null){
						ActivityPhotoSmall.getInstance().adapterForPhoto.notifyDataSetChanged();
					}				
				}				
			}catch (Throwable e) {}
		}
		
		@Override
		protected List<File> doInBackground(Integer... params) {
			try{			
				if(rowLocaleSelectPhotoThumb != null && rowLocaleSelectPhotoThumb.size() > 0){
					while(rowLocaleSelectPhotoThumb.size() > 0){
						
						// OutOfMemoryError from one image is caught inside the loop so the task
						// keeps running.
						try {
							File nWallpapersSmall;
							try {
								// Entry layout is [0] = thumbnail file to write, [1] = source
								// photo. An entry whose source is missing or gone is dropped.
								if(rowLocaleSelectPhotoThumb.get(0)[1] == null || !rowLocaleSelectPhotoThumb.get(0)[1].exists()){
									rowLocaleSelectPhotoThumb.remove(0);
								}
								
								nWallpapersSmall = rowLocaleSelectPhotoThumb.get(0)[0];
								if(nWallpapersSmall != null && nWallpapersSmall.exists()){
									rowLocaleSelectPhotoThumb.remove(0);
									continue;
								}
							}catch (Exception e) {
								if(rowLocaleSelectPhotoThumb.size() > 0) rowLocaleSelectPhotoThumb.remove(0);
								continue;
							}
							try {
									
									// First pass decodes only the dimensions, so no pixel memory
									// is allocated for the full photo.
									BitmapFactory.Options o = new BitmapFactory.Options();
									 o.inJustDecodeBounds = true;	
								
									FileInputStream fis = new FileInputStream (rowLocaleSelectPhotoThumb.get(0)[1]);
									BitmapFactory.decodeStream(fis , null , o);	        	
									
									// largest power-of-two sample size that keeps both sides at least twice the thumbnail size
									int scale=1;
						            while(true){	            				            				            	
						            	if(o.outWidth / scale < iSize + iSize || o.outHeight / scale < iSize + iSize) 
						                break;
						            	scale *= 2;
						            }	            
						            // Worked example: a 2000x1500 photo with iSize 160 gives scale
						            // 8. It is decoded at about 250x187 and then resized.
						            BitmapFactory.Options o2 = new BitmapFactory.Options();
						            o2.inSampleSize = scale;		            
						          
						            Bitmap bmPhoto = null;
						            // The photo is decoded again from its path because the bounds
						            // pass has already consumed the stream.
						            bmPhoto = BitmapFactory.decodeFile(rowLocaleSelectPhotoThumb.get(0)[1].getAbsolutePath() , o2);  
						            
						            // Both sides are forced to iSize, so the thumbnail is square
						            // and the source aspect ratio is not kept.
						            bmPhoto = Bitmap.createScaledBitmap(bmPhoto, iSize, iSize, false);
						            
					                bmPhoto.compress(Bitmap.CompressFormat.JPEG, 70 , new FileOutputStream(nWallpapersSmall));
					                rowLocaleSelectPhotoThumb.remove(0);	                         
							}catch (Exception e) {
								// A photo that can't be read is dropped, so the loop moves on.
								rowLocaleSelectPhotoThumb.remove(0);
							}
							try{
								ActivityPhotoSmall.startGC();
								// This task's onProgressUpdate has no throttle, so every finished
								// entry refreshes both adapters.
								publishProgress(false);	
							}catch (Exception e) {
								if(rowLocaleSelectPhotoThumb != null && rowLocaleSelectPhotoThumb.size() > 0){
									rowLocaleSelectPhotoThumb.remove(0);
								}							
							}						
						}catch (OutOfMemoryError e) {}									
					}	
				}
				
				
			}catch (Exception e) {}		
			return null;
		}
		
		protected void onProgressUpdate(Boolean... progress) {
			super.onProgressUpdate(progress);	
			try{
				if(ActivityPhotoSmall.getInstance() != null){
					if(ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null){
						ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if(ActivityPhotoSmall.getInstance().adapterForPhoto != null){
						ActivityPhotoSmall.getInstance().adapterForPhoto.notifyDataSetChanged();
					}				
				}
			}catch (Throwable e) {}			
		}
		
		protected void onPostExecute(List<File> result) {
			ActivityPhotoSmall.isLoadAllPhotoSmallThumbAsuncTask = false;
		}	
	}

	/**
	 * Downloads queued URLs from the front of turnRow into local files. nowLoadUrl shows which URL
	 * is in progress.
	 */
	public static class turnLoadPhotoSmallAsuncTask  extends AsyncTask<Integer, Boolean, List<String[]>>
	{
		Context ctx;
		int nowPositionTurnRow = -1;
		long countUpdate = 0;
		
		public turnLoadPhotoSmallAsuncTask(Context ctx){
			this.ctx = ctx;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isTurnLoadSmallPhotoAsyncTask = true;
		}
		
		@Override
		protected List<String[]> doInBackground(Integer... params) {
			if(turnRow != null && turnRow.size() > 0){				           
				try{
					while(turnRow != null && turnRow.size() > 0){						
						if(exitTurnLoadSmallPhotoAsyncTask){
							return null;
						}
						try{
							String iLoadURL = turnRow.get(0);
							// The URL is removed before downloading, so this loop does not pick it
							// again.
							turnRow.remove(0);							

							nowLoadUrl = iLoadURL;
							publishProgress(true);
							File iPhotoCatalig = getSmallPhotoFileOfMD5(iLoadURL);								
							// Any earlier file for this URL is replaced, so the download always
							// starts from an empty file.
							if(iPhotoCatalig.exists()){
								iPhotoCatalig.delete();
							}
							iPhotoCatalig.createNewFile();							
							FileOutputStream output = new FileOutputStream(iPhotoCatalig);
							int count = 0;
							URL urlIn = new URL(iLoadURL);
							URLConnection conectPhoto = urlIn.openConnection();
							try{
								conectPhoto.connect();						
								InputStream input = new BufferedInputStream(conectPhoto.getInputStream());
								// Bytes are read one at a time into a 10 KiB buffer. Each full
								// buffer is written whole and only the last partial one is cut to
								// i bytes. Example: 25,000 bytes give two writes of 10,240 and one
								// of 4,520.
								byte data[] = new byte[1024*10];
								while (!( count == -1 ) ) {
									int i = 0;
									while ((count = input.read()) != -1) {
										data[i] = (byte) count;
										i++;
										if(i >= 1024*10){										
											break;
										}								
									}

									if(count == -1){
										if(i > 0){
											output.write(data, 0, i);
										}
										break;
									}
									// The exit flag is only checked after a full buffer. The
									// half-written file is deleted so no cut-off thumbnail stays
									// on disk.
									if(exitTurnLoadSmallPhotoAsyncTask){
										input.close();
										output.close();
										if(iPhotoCatalig != null && iPhotoCatalig.exists()){
											iPhotoCatalig.delete();
										}
										return null;
									}							
									output.write(data);
									data = new byte[1024*10];
								}
									
								input.close();
								output.close();
							}catch (Exception e) {}								
							isUpdatePhotoSmall = true;
							publishProgress(true);
						}catch (IOException e) {}											
					}					
				}
				catch (Exception e) {}					
			}			
			return null;
		}
		
		protected void onProgressUpdate(Boolean... progress) {
			super.onProgressUpdate(progress);	
			try{
				if(progress != null){					
					if(progress.length > 0 && progress[0]){
						// refresh the adapters at most once per throttle interval
						if(countUpdate != 0 ){
							// The first call refreshes and stamps the time. Calls in the next 4000
							// ms return at once. The first call after that only clears the stamp
							// and also returns, so the next refresh happens on the call after it.
							if(countUpdate + 4000 < System.currentTimeMillis()){
								countUpdate = 0;
							}
							return;
						}
						countUpdate = System.currentTimeMillis();										
						if(getInstance() != null){
							if(getInstance().adapterForPhotoSmall != null){
								getInstance().adapterForPhotoSmall.notifyDataSetChanged();
							}
							if(getInstance().adapterForPhoto != null){
								getInstance().adapterForPhoto.notifyDataSetChanged();
							}				
						}						
					}										
				}				
			}catch (Throwable e) {}			
		}
		protected void onPostExecute(List<String[]> result) {
			// The final refresh runs regardless of the throttle, so the last downloads are shown.
			isTurnLoadSmallPhotoAsyncTask = false;
			nowLoadUrl = null;
			try{
				if(getInstance() != null){
					if(getInstance().adapterForPhotoSmall != null){
						getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if(getInstance().adapterForPhoto != null){
						getInstance().adapterForPhoto.notifyDataSetChanged();
					}				
				}				
			}catch (Throwable e) {}
		}
	}
	
	/**
	 * Second downloader working on the same turnRow as turnLoadPhotoSmallAsuncTask. It uses its
	 * own flag and nowLoadUrl2 so both can run together.
	 */
	public static class turnLoadPhotoSmallBackAsuncTask  extends AsyncTask<Integer, Boolean, List<String[]>>
	{
		Context ctx;
		int nowPositionTurnRow = -1;
		long countUpdate = 0;
		
		public turnLoadPhotoSmallBackAsuncTask(Context ctx){
			this.ctx = ctx;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isTurnLoadSmallPhotoAsyncTask2 = true;
		}
		
		@Override
		protected List<String[]> doInBackground(Integer... params) {
			if(turnRow != null && turnRow.size() > 0){				           
				try{				
					while(turnRow != null && turnRow.size() > 0){						
						if(exitTurnLoadSmallPhotoAsyncTask){
							return null;
						}
						try{
							// takes entries from the middle or the end of the queue, away from the front one
							int iNextPos = 0;
							
							// Worked example: 10 queued URLs pick index 6, 3 pick index 2 and 1
							// picks index 0. With more than 3 entries the pick is always past the
							// middle, so it stays clear of index 0.
							if(turnRow.size() > 3){
								iNextPos = turnRow.size() / 2 + 1;	
							}else{
								iNextPos = turnRow.size() - 1;
							}
							String iLoadURL = turnRow.get(iNextPos);
							turnRow.remove(iNextPos);
							
							 nowLoadUrl2 = iLoadURL;							
							publishProgress(true);
							File iPhotoCatalig = getSmallPhotoFileOfMD5(iLoadURL);								
							if(iPhotoCatalig.exists()){
								iPhotoCatalig.delete();
							}
							iPhotoCatalig.createNewFile();
							FileOutputStream output = new FileOutputStream(iPhotoCatalig);
							int count = 0;
							URL urlIn = new URL(iLoadURL);
							URLConnection conectPhoto = urlIn.openConnection();
							try{
								conectPhoto.connect();									
								InputStream input = new BufferedInputStream(conectPhoto.getInputStream());
								byte data[] = new byte[1024*10];										
								while (!( count == -1 ) ) {									
									int i = 0;									
									while ((count = input.read()) != -1) {
										data[i] = (byte) count;
										i++;
										if(i >= 1024*10){										
											break;
										}								
									}
									
									if(count == -1){
										if(i > 0){
											output.write(data, 0, i);
										}
										break;
									}
									if(exitTurnLoadSmallPhotoAsyncTask){
										input.close();
										output.close();
										if(iPhotoCatalig != null && iPhotoCatalig.exists()){
											iPhotoCatalig.delete();
										}										
										return null;
										
									}											
									output.write(data);									
									data = new byte[1024*10];											
								}																
								input.close();
								output.close();
							}catch (Exception e) {}
							isUpdatePhotoSmall = true;
							publishProgress(true);
						}catch (IOException e) {}													
					}
				}
				catch (Exception e) {}					
			}
			return null;
		}
		
		protected void onProgressUpdate(Boolean... progress) {
			super.onProgressUpdate(progress);	
			try{
				if(progress != null){					
					if(progress.length > 0 && progress[0]){
						// refresh the adapters at most once per throttle interval
						if(countUpdate != 0 ){
							// Same throttle as the front task, but with a 5000 ms window.
							if(countUpdate + 5000 < System.currentTimeMillis()){
								countUpdate = 0;
							}
							return;
						}
						
						countUpdate = System.currentTimeMillis();						
										
						if(getInstance() != null){
							if(getInstance().adapterForPhotoSmall != null){
								getInstance().adapterForPhotoSmall.notifyDataSetChanged();
							}
							if(getInstance().adapterForPhoto != null){
								getInstance().adapterForPhoto.notifyDataSetChanged();
							}				
						}						
					}										
				}				
			}catch (Throwable e) {}			
		}
		protected void onPostExecute(List<String[]> result) {
			// Final refresh that is not throttled, as in the front task.
			isTurnLoadSmallPhotoAsyncTask2 = false;
			nowLoadUrl2 = null;
			try{
				if(getInstance() != null){
					if(getInstance().adapterForPhotoSmall != null){
						getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if(getInstance().adapterForPhoto != null){
						getInstance().adapterForPhoto.notifyDataSetChanged();
					}				
				}				
			}catch (Throwable e) {}
		}
		
	}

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

    /**
     * Lists one WebDAV folder with PROPFIND. The background thread fills rowYandexDisk, and
     * onPostExecute turns it into rowPhotoSmall on the UI thread.
     */
    public class loadYDiskAsync extends AsyncTask<Integer, File, List<File>> {
        Context context;
        String path;

        boolean stopNextPage = false;

        RelativeLayout layoutProgressBar;

        public loadYDiskAsync(Context ctx, String path) {
            context = ctx;

            try {
                // A null path throws here, leaving this.path null, which doInBackground treats as
                // the root.
                this.path = path.replace("//", "/");
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                ProgressBar progressBar = new ProgressBar(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, which turns the rule on.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progressBar.setLayoutParams(layoutParams);

                layoutProgressBar = new RelativeLayout(context);
                layoutProgressBar.setBackgroundColor(Color.argb(50, 0,0,0));
                layoutProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                layoutProgressBar.addView(progressBar);
                // If layoutMain is null the overlay is skipped. The removal in onPostExecute is
                // guarded as well.
                layoutMain.addView(layoutProgressBar);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                exitLoadPhotoBigYDiskWhileWiFiAsynk = true;
                // This task sets the busy flag but never clears it.
                isLoadAllPhotoSmallAsuncTask = true;

                // The shown list is emptied and the adapters redrawn before loading, so old
                // entries are not shown during the request.
                if (ActivityPhotoSmallStatic.rowPhotoSmall != null)
                    ActivityPhotoSmallStatic.rowPhotoSmall.clear();

                if (adapterForPhotoSmall != null)
                    adapterForPhotoSmall.notifyDataSetChanged();
                if (adapterForPhoto != null)
                    adapterForPhoto.notifyDataSetChanged();

                // A fresh list replaces the previous folder's rows instead of clearing them.
                ActivityPhotoSmallStatic.rowYandexDisk = new ArrayList<RowYandexDisk>();

                // Opening the root drops the HTTP client, so doInBackground builds a new WebDAV
                // connection.
                if (path == null || path.equals("/")) {
                    ServiceYndexDisk.mHttpClient = null;
                }

                if (!ServiceYndexDisk.isServiceYDisk)
                    startService(new Intent(context, ServiceYndexDisk.class));
            } catch (Throwable t) {
            }
        }

        @Override
        protected List<File> doInBackground(Integer... nameFolder) {
            try {
                //STARTS WEBDAV-----------------------------------------
                HttpPropFind mPropFindMethod;

                if (ServiceYndexDisk.mHttpClient == null)
                    ServiceYndexDisk.newWebdav(Uri.parse(prefYDiskURL));

                // Null, empty and "/" all request the root.
                String path1 = "/";
                if (path != null && path.length() > 0 && !path.equals("/")) {
                    path1 = path;
                }

                // Only doubled slashes and spaces are rewritten. Other characters go into the
                // request as they are.
                mPropFindMethod = new HttpPropFind(path1.replace("//", "/").replace(" ", "%20"));

                HttpResponse responseWebdav = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, mPropFindMethod, ServiceYndexDisk.mHttpContext);

                HttpEntity entityS = responseWebdav.getEntity();
                //-------------------------------------------------------------------------------------------------------

                String statusCode = "";

                if (entityS != null) {
                    InputStream inputStream = entityS.getContent();

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        // Only the first line of the body is read. Both the "200 OK" check and the
                        // folder and file parsing below see only that line.
                        statusCode = reader.readLine();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inputStream.close();
                    }
                }

                // An empty body or a first line without "200 OK" ends the listing here.
                // rowYandexDisk stays empty, so onPostExecute shows an empty list.
                if (statusCode == null || statusCode.indexOf("200 OK") < 0)
                    return null;

                oldOpenPathYD = oldOpenPathYD.replace("//", "/");

                if (path1 == null || path1.length() <= 1)
                    DB_TITLE = context.getString(R.string.PreferencesPrefTitleYDisk);
                else {
                    try {
                        String openPath = oldOpenPathYD;

                        // On an empty oldOpenPathYD this substring throws. The catch below then
                        // skips the ".." row and the title.
                        if (openPath.substring(openPath.length() - 1, openPath.length()).equals("/"))
                            openPath = openPath.substring(0, openPath.length() - 1);

                        String parent = "/";

                        // Example: "/Photos/Trips/" is trimmed to "/Photos/Trips", giving parent
                        // "/Photos/" and title "Trips". At "/" the parent stays "/" and the title
                        // is unchanged.
                        if (openPath.length() > 1) {
                            int idx = openPath.lastIndexOf("/");
                            if (idx >= 0)
                                parent = openPath.substring(0, idx) + "/";

                            DB_TITLE = openPath.substring(idx + 1, openPath.length()); //title folder
                        }
                        ActivityPhotoSmallStatic.rowYandexDisk.add(new RowYandexDisk(parent, "..", TYPE_UP_FOLDER, "0", ""));
                    } catch (Exception e) {
                    }
                }

                //add folders
                List<String> nameList = ServiceYndexDisk.getCatalogOfWebdavXML(statusCode);
                // Entry 0 is skipped, so folder rows need at least two names from the parser.
                if (nameList != null && nameList.size() > 0 && nameList.size() > 1) {
                    int size = nameList.size();

                    String path2 = "";
                    // At the root, children become "/name". Elsewhere they are oldOpenPathYD plus
                    // "/" plus the name.
                    if (oldOpenPathYD.length() > 1)
                        path2 = oldOpenPathYD;

                    for (int i = 1; i < size; i++) {
                        try {
                            ActivityPhotoSmallStatic.rowYandexDisk.add(new RowYandexDisk(path2 + "/" + nameList.get(i), nameList.get(i), TYPE_FOLDER, "0", ""));
                        } catch (Exception e) {
                        }
                    }
                }

                //LIST FILES----------------------------------------------------------------
                //add files
                List<String[]> nameFileList = ServiceYndexDisk.getFilesParamsOfWebdavXML(statusCode);
                if (nameFileList != null && nameFileList.size() > 0) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // Entries are name, type, date and size as text. The default 5 sorts by size,
                    // biggest first.
                    int iprefLocaleSorting = sp.getInt("prefLocaleSorting", 5);
                    try {
                        if (iprefLocaleSorting == 1) // sort by name, Z-a
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    int strcmp = object1[0].compareToIgnoreCase(object2[0]);
                                    return 0 - strcmp;
                                }
                            });
                        else if (iprefLocaleSorting == 4) // sort by size, smallest first
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[3]) > Long.valueOf(object2[3]))
                                        return 1;
                                    else return -1;
                                }
                            });
                        else if (iprefLocaleSorting == 5) // sort by size, biggest first
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[3]) > Long.valueOf(object2[3]))
                                        return -1;
                                    else return 1;
                                }
                            });
                        else if (iprefLocaleSorting == 2) // sort by date old
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[2]) > Long.valueOf(object2[2]))
                                        return 1;
                                    else return -1;
                                }
                            });
                        else if (iprefLocaleSorting == 3) // sort by date, newest first
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[2]) > Long.valueOf(object2[2]))
                                        return -1;
                                    else return 1;
                                }
                            });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    int size = nameFileList.size();

                    String parentPath = "";

                    // path is reused to hold the first file's remote path, only to derive its
                    // parent. Example: "/Photos" and "a.jpg" give "/Photos/a.jpg", so parentPath
                    // is "/Photos/".
                    path = oldOpenPathYD + "/" + nameFileList.get(0)[0]; //First FileName

                    if (path.length() > 1) {
                        int idx = path.lastIndexOf("/");
                        if (idx >= 0)
                            parentPath = path.substring(0, idx) + "/";
                    }

                    //Calculate local path
                    String localDbPath = ServiceYndexDisk.getLocalPathOfYDisk() + "/" + parentPath;

                    //Small cache file
                    File smallPhotoCacheDir = getCacheDirLocaleSmallFile();

                    //add files
                    for (int aNameList = 0; aNameList < size; aNameList++) {
                        try {
                            String[] param = nameFileList.get(aNameList);
                            //params: NAME + TYPE + DATE + FILESIZE
                            int idx = param[1].indexOf("image");
                            // Only entries whose type text contains "image" become rows. Other
                            // files are dropped.
                            if (idx >= 0) {
                                File newLocalPath = new File(localDbPath, param[0]);
                                // The thumbnail cache name is the MD5 of the local target path, so
                                // the same remote file always maps to the same cache file.
                                File filePhotoSmallCache = new File(smallPhotoCacheDir, md5(newLocalPath.getAbsolutePath()) + ".cache");

                                ActivityPhotoSmallStatic.rowYandexDisk.add(
                                        new RowYandexDisk((oldOpenPathYD + "/" + param[0]).replace("//", "/"),
                                                param[0], //name
                                                TYPE_IMAGES, //TYPE YDISK FILE
                                                "",
                                                param[3], //Size
                                                param[2],
                                                filePhotoSmallCache,
                                                newLocalPath,
                                                false, false, false
                                        )
                                );
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
            // Results travel through ActivityPhotoSmallStatic.rowYandexDisk, so the returned list
            // is always null.
            return null;
        }

        @Override
        protected void onPostExecute(List<File> fileList) {
            try {
                try {
                    layoutMain.removeView(layoutProgressBar);
                } catch (Exception e) {
                }

                try {
                    if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null &&
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {

                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    if (ActivityPhotoSmallStatic.rowYandexDisk != null && ActivityPhotoSmallStatic.rowYandexDisk.size() > 0) {
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowYandexDisk.size(); i++) {
                            try {

                                // Types 1 and 2 become folder rows and type 4 becomes an image
                                // row. A non-numeric size drops that one row through the catch.
                                if (ActivityPhotoSmallStatic.rowYandexDisk.get(i).type == TYPE_FOLDER | //Folder
                                		ActivityPhotoSmallStatic.rowYandexDisk.get(i).type == TYPE_UP_FOLDER) //Parent folder
                                    ActivityPhotoSmallStatic.rowPhotoSmall.add(
                                            new RowPhotoSmall(
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).name,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).absolutePath,
                                                    "folder", "folder", null, null, null
                                            )
                                    );
                                else if (ActivityPhotoSmallStatic.rowYandexDisk.get(i).type == TYPE_IMAGES) //FILE
                                	ActivityPhotoSmallStatic.rowPhotoSmall.add(
                                            new RowPhotoSmall(
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).name,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).absolutePath,
                                                    "image",
                                                    "image", null,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).fileSmall,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).localPath,
                                                    Long.valueOf(ActivityPhotoSmallStatic.rowYandexDisk.get(i).lengthSource)
                                            )
                                    );
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }

            } catch (Error e) {
            }

            //RESET ADAPTERS VIEW
            try {
                if (adapterForPhotoSmall != null)
                    adapterForPhotoSmall.notifyDataSetChanged();
                if (adapterForPhoto != null)
                    adapterForPhoto.notifyDataSetChanged();
            } catch (Exception e) {
            }

            try {
                //ВМОНТИРОВАННАЯ ЗАГРУЗКА ФОТОГРАФИЙ ЯНДИСКА В КЭШ
                if (isConnectedWiFi(context)) { //ОПРЕДЕЛЯЕМ НАЛИЧИЕ WIFI
                    // Runs only on Wi-Fi. It uses the thread pool executor so it does not queue
                    // behind other AsyncTasks on the serial default.
                    new turnLoadPhotoBigYDiskWhileWiFiAsynk(context, YDiskPreviewSizeSmall).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0); //CALL LOAD BIG PHOTO NEXT
                }
            } catch (Throwable t) {
            }

            startGC();
        }
     }

	/**
	 * Loads favourites in pages of 100, making a preview file per image. It reaches the activity
	 * only through getInstance(), which may be null.
	 */
	public static class loadFavoritePhotoSmallAsuncTask
	extends AsyncTask<Integer, File, List<File>> {
			Context ctx;

			File favoriteDir;
	        boolean stopNextPage = false;

	        int iSize = 200;

			public loadFavoritePhotoSmallAsuncTask(Context ctx, int iSize) {
				super();
				this.ctx = ctx;
	            this.iSize = iSize;
	        }

			protected void onPreExecute() {
	            super.onPreExecute();

	            isLoadAllPhotoSmallAsuncTask = true;
	            favoriteDir = getCacheDirFavoriteFile();

	            try {
	                if (getInstance() != null) {
	                    if (getInstance().adapterForPhotoSmall != null)
	                        getInstance().adapterForPhotoSmall.notifyDataSetChanged();
	                    if (getInstance().adapterForPhoto != null)
	                        getInstance().adapterForPhoto.notifyDataSetChanged();
	                }
	            } catch (Throwable t) {
	            }
			}

			@Override
			protected List<File> doInBackground( Integer... nameFolder ) {
				try {
	                if (favoriteDir != null && favoriteDir.exists()) {
	                    File[] fileArray = getSorted(ctx, favoriteDir);
	                    if (fileArray != null && fileArray.length > 0) {
	                        // Pages are 100 files each: page 0 covers indexes 0..99 and page 2
	                        // covers 200..299. With exactly 100 files, page 0 never hits the end,
	                        // so one more page runs and stops at once.
	                        int iStart = DB_PAGE * 100;
	                        int iStop = iStart + 100;

	                        for (int i = iStart; i < iStop; i++) {
	                            // Running past the last file marks the list complete and ends the
	                            // page early. onPostExecute then adds no "nextPage" marker.
	                            if (i >= fileArray.length) {
	                                stopNextPage = true;
	                                return null;
	                            }

	                            try {
	                                // An existing cache file is reused as is, without checking the
	                                // source.
	                                File filePreviewCache = new File(getCacheDirFavoriteSmallFile(), md5(fileArray[i].getAbsolutePath()) + ".cache");
	                                int size = iSize; //File preview Size

	                                //create locale cache file
	                                if (!filePreviewCache.exists()) {
	                                	try {
	                                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	                                        bitmapOptions.inJustDecodeBounds = true;

	                                        BitmapFactory.decodeStream(new FileInputStream(fileArray[i].getAbsolutePath()), null, bitmapOptions);
	                                        int scale = 1;
	                                        // The sample size doubles while both sides stay at
	                                        // least twice the preview size. With iSize 200, a
	                                        // 4000x3000 image stops at scale 8, so it decodes at
	                                        // about 500x375.
	                                        while (bitmapOptions.outWidth / scale >= iSize * 2 && bitmapOptions.outHeight / scale >= iSize * 2) {
	                                            scale *= 2;
	                                        }
	                                        // Target sizes come from the full-resolution bounds,
	                                        // not the sampled ones. inSampleSize only cuts decode
	                                        // memory, and createScaledBitmap brings the result to
	                                        // width x height.
	                                        int width = bitmapOptions.outWidth;
	                                        int height = bitmapOptions.outHeight;
	                                        int offsetWidth = 0;
	                                        int offsetHeight = 0;
	                                        //margin width
	                                        if (width > size) {
	                                            // Sizes are scaled with integer percentages. With
	                                            // size 200 and a 4000x3000 image: divWidth 2000
	                                            // gives 200x150, then the height pass gives
	                                            // divHeight 75 and 266x200, and the crop below takes
	                                            // a centred 200x200 from that.
	                                            int divWidth = (width * 100) / size;
	                                            width = size;
	                                            height = (height * 100) / divWidth;
	                                        }
	                                        //margin height
	                                        if (height > size) {
	                                            int divHeight = (height * 100) / size;
	                                            height = size;
	                                            width = (width * 100) / divHeight;
	                                        }
	                                        //inside width
	                                        if (width < size) {
	                                            // An image narrower than size/100 pixels makes this
	                                            // divisor 0. The ArithmeticException is caught below
	                                            // and the preview falls back to the source file.
	                                            int divWidth = (width * 100) / size;
	                                            width = size;
	                                            height = (height * 100) / divWidth;
	                                        }
	                                        //inside height
	                                        if (height < size) {
	                                            int divHeight = (height * 100) / size;
	                                            height = size;
	                                            width = (width * 100) / divHeight;
	                                        }
	                                        int cropWidth = width;
	                                        int cropHeight = height;
	                                        //horizontal offset
	                                        if (width > size) {
	                                            offsetWidth = (width - size) / 2;
	                                            cropWidth = size;
	                                            // Keeps the crop window inside the scaled bitmap, so
	                                            // offset plus crop never exceeds width.
	                                            if (offsetWidth + cropWidth > width)
	                                                offsetWidth = width - size;
	                                            if (offsetWidth < 0) {
	                                                offsetWidth = 0;
	                                                cropWidth = width;
	                                            }
	                                        }
	                                        //vertical offset
	                                        if (height > size) {
	                                            offsetHeight = (height - size) / 2;
	                                            cropHeight = size;
	                                            if (offsetHeight + cropHeight > height)
	                                                offsetHeight = height - size;
	                                            if (offsetHeight < 0) {
	                                                offsetHeight = 0;
	                                                cropHeight = height;
	                                            }
	                                        }
	                                        //For save cropping
	                                        bitmapOptions.inJustDecodeBounds = false;
	                                        bitmapOptions.inSampleSize = scale;
	                                        Bitmap bitmap = BitmapFactory.decodeFile(fileArray[i].getAbsolutePath(), bitmapOptions);
	                                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
	                                        bitmap = Bitmap.createBitmap(bitmap, offsetWidth, offsetHeight, cropWidth, cropHeight);
	                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(filePreviewCache));
	                                    } catch (Exception error) {
	                                        // On any failure the preview is null, and
	                                        // onProgressUpdate shows the source file instead.
	                                        filePreviewCache = null;
	                                    }
	                                }

	                                // Published even when the preview failed, as a pair of preview
	                                // and source.
	                                publishProgress(filePreviewCache, fileArray[i]);

	                            } catch (Exception error) {
	                            }
	                        }
	                    } else stopNextPage = true;
	                }
	            } catch (Exception | OutOfMemoryError error) {
	            }
				return null;
			}

	        //progress-->
	        @Override
	        protected void onProgressUpdate(File... filePreview) {
	            super.onProgressUpdate( filePreview );

	            // Both the preview and the source are needed.
	            if (filePreview == null || filePreview.length <= 1)  return;

	            try {
	                try {
	                    if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
	                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
	                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null &&
	                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {

	                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                }

	                if (filePreview[0] == null || !filePreview[0].exists())
	                    filePreview[0] = filePreview[1];

	                // The item is added, then the "nextPage" marker is appended again, so the
	                // marker stays last while loading.
	                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, filePreview[0], filePreview[1]));
	                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
	            } catch (Exception e) {
	                return;
	            }

                try {
                    if (getInstance() != null) {
                        if (getInstance().adapterForPhotoSmall != null)
                            getInstance().adapterForPhotoSmall.notifyDataSetChanged();
                        if (getInstance().adapterForPhoto != null)
                            getInstance().adapterForPhoto.notifyDataSetChanged();
                    }
                } catch (Throwable t) {
                }
	        }

			@Override
			protected void onPostExecute(List<File> result) {
	            try {
	                if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
	                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
	                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null &&
	                                ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {

	                            ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
	                        }
	                    }
	                }
	            } catch (Exception e) {
	            }

	            if (!this.stopNextPage) {
	                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
	                // The busy flag is cleared only when more pages remain. After the last page it
	                // stays true.
	                isLoadAllPhotoSmallAsuncTask = false;
	            }

	            //RESET ADAPTERS VIEW
	            try {
	                if (getInstance() != null) {
	                    if (getInstance().adapterForPhotoSmall != null)
	                        getInstance().adapterForPhotoSmall.notifyDataSetChanged();
	                    if (getInstance().adapterForPhoto != null)
	                        getInstance().adapterForPhoto.notifyDataSetChanged();
	                }
	            } catch (Throwable t) {
	            }

	            //change big image first
	            try {
	                // The big image is set from item 0 only when no new big photo has been chosen.
	                if (getInstance() != null && getInstance().bigImage != null && !isNewBigPhoto)
	                    getInstance().setNewBigPhoto(0);
	            } catch (Throwable t) {
	            }

	            // This advances on every run, including the one that found no more files.
	            DB_PAGE += 1;
			}
		}
	
	/**
	 * Fetches one page of photo results, parses it into [id, big url, packed sizes] rows and
	 * appends them to the shared row list.
	 */
	public class loadAllPhotoSmallNewAsuncTask extends AsyncTask<Integer, Void, List<String[]>> {

		String newPath = "";
		Context context;
		/**
		 * Default size choice used when the preference cannot be read.
		 */
		int iDefaultSize = 2;
		
		boolean isStopNextPage = false;
		
		public loadAllPhotoSmallNewAsuncTask(Context con) {
			super();
			context = con;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadAllPhotoSmallAsuncTask = true;
			
			// The base url, color and sort are fixed on the UI thread. The page number is added
			// later in doInBackground.
			newPath = DB_PATH;
			
			//а если есть цвет то присобачим и его
			if (DB_COLOR.length() > 0) {
				newPath += "&icolor=" + DB_COLOR;
			}
			
			try {
				if(preferences == null) {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
				}
				
				//получим в каком размере мы хотим фотки для повоев
				iDefaultSize = preferences.getInt("selectDefaultSize", 2);
				
			}catch(Exception e) {}
			
			try {
				// If preferences could not be obtained above, this throws and sorting is left off.
				// Sorting is on by default, since the default value is 1.
				int iSort = preferences.getInt("prefPopulareSorting", 1);
				if (iSort == 1) {
					newPath += "&sort=1";
				}
			}catch(Exception e) {}
			
			try {
				if (adapterForPhotoSmall != null) {
					adapterForPhotoSmall.notifyDataSetChanged();
				}
				
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			}catch (Exception e) {}
			
			
		}
		
		@Override
		protected List<String[]> doInBackground(Integer... arg0) {
			
			// The first request has no page parameter. Later ones send &p=1, &p=2 and so on. The
			// counter advances even when the request fails.
			if (DB_PAGE > 0) {
				newPath += "&p="+DB_PAGE;
			}
			
			DB_PAGE++;
			
			URL url = null;
			URLConnection urlConn = null;
			InputStream con = null;
			String responseString = "";
			
			try {
				
				url = new URL(newPath);
				urlConn = url.openConnection();
				
			} catch (IOException e) {
				// errorCount counts only failures to build the url or open the connection, not
				// connect or read failures.
				errorCount++;
				e.printStackTrace();
			} catch(Exception ex) {
				errorCount++;
				ex.printStackTrace();

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			//коннект установим если не установлен
			if (urlConn != null) {
				try {
					// Sends a fixed desktop browser User-Agent header with every request.
					urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
				} catch(Throwable e) {}
				
				try {
					// Reads time out after 10 s and connects after 3 s.
					urlConn.setReadTimeout(10000);
					urlConn.setConnectTimeout(3000);
					urlConn.connect();
					
					con = new BufferedInputStream(urlConn.getInputStream());
					
					
				}catch(Exception ex) {
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			
			//читаем ответ, если подключились хорошо
			if (con != null) {
				try {
					// Each chunk holds 1024 * 100 = 102400 bytes and is decoded with the platform
					// default charset.
					byte[] buffer = new byte [1024 * 100];
					int data = 0;
					int currentIndex = 0;
					
					try {
						while ((data = con.read()) != -1) {
							buffer[currentIndex] = (byte) data;					
							currentIndex++;
							if (currentIndex >= buffer.length) {
								responseString += new String(buffer);
								buffer = new byte [1024 * 100];
								currentIndex = 0;
							}
						}
						
						if (currentIndex > 0) {
							responseString += new String(buffer);
						}
					} catch (Exception e) {}
					
					try {
						con.close();
					} catch(Exception e) {}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			
			List<String[]> rowPhoto_ = null;
			try {
				String sRows = new String(responseString);
				
				//массив найденных фоток
				// 0 - id фото, 1 - урл большой фотки, 2 - строка размеров с урлами
				rowPhoto_ = new ArrayList<String[]>();
				
				
				//есть ответ надо парсить
				if (sRows.length()>0) {
					
					int iStart = 0;
					
					//начинаем парсить 
					int i_start = -1;
					
					boolean ifExit = false;
					
					while (!ifExit) {
						
						i_start = sRows.indexOf("dups&quot;:[", iStart);
						// The next search resumes 15 characters past the marker start, so each
						// "dups" block is visited once and the loop ends when no marker is left.
						iStart = i_start + 15;
						
						if (i_start >= 0) {
							try {
								int iEnd = sRows.indexOf("}],", iStart);
								if (iEnd >=0) {
									
									// One photo's block runs from its "dups" marker to the next
									// "}],". After &quot; becomes a single quote, the keys read as
									// 'width':, 'height': and 'url':'.
									String sRow = sRows.substring(i_start, iEnd);
									//заменяем что можно
									sRow = sRow.replaceAll("&amp;", "&");
									sRow = sRow.replaceAll("&quot;", "'");
									
									if (sRow.length() > 0) {
										
										int iStartIndex = sRows.indexOf("thumb&quot;:{&quot;url", iStart);
										if (iStartIndex >= 0) {
											
											iEnd = sRows.indexOf("}", iStartIndex);
											// Adding 13 skips "thumb&quot;:{". The thumb object is
											// searched in the whole response after iStart, not
											// only inside sRow.
											String s11 = new String(sRows.substring(iStartIndex + 13, iEnd).replaceAll("&amp;", "&"));
											// The 22 characters skipped are the escaped
											// "&quot;url&quot;:&quot;" prefix, so sImageId is the
											// thumbnail url value itself; searching from 23 keeps
											// it at least one character long.
											String sImageId = new String (s11.substring(22, s11.indexOf("&quot;,", 23)));
											
											//фотку добавлял ли уже что бы ожной и той же не было
											boolean isNewSmallPhoto = true;
											try {
												// Duplicates are checked only against rows of this
												// same page.
												if (rowPhoto_.size()>0) {
													for (int i = 0; i < rowPhoto_.size(); i++) {
														if (rowPhoto_.get(i)[0].equals(sImageId)) {
															isNewSmallPhoto = false;
															break;
														}
													}
												}
											} catch (Exception e) {}
											
											if (isNewSmallPhoto) {
												String sName	  = "";
												
												//все собранные размеры с урлами одной строкой
												String sNames = "";
												
												iStartIndex = 0;
												int iStartName = 0;
												int i_endName  = 0;
												
												boolean ifStopName = false;
												boolean isNameError = false;
												
												//запомним размеры для определения лучшего размера при такой сортировке
												String sWidth = "";
												String sHeight = "";
												String sUrl = "";
												
												//этот массив для хранения всех размеров фотки с дублями 
												ArrayList<String[]> duplicats = new ArrayList<String[]>(); // 0 - width 1 - height 2 - url
												
												try {
													while (!ifStopName) {
														//находим индексы iStartName, i_endName для того что бы найти значение находящиеся между ними
														iStartName = sRow.indexOf("{", iStartIndex);
														if (iStartName >= 0) {
															iStartName++;
															i_endName = sRow.indexOf("}", iStartName);
															iStartIndex = i_endName;
															
															if (i_endName >= 0) {
																sWidth = "";
																sHeight = "";
																sUrl = "";
																
																//берем значение
																s11 = sRow.substring(iStartName, i_endName + 1);
																if (s11.length()>0) {
																	
																	sName = "name#";
																	
																	//width height
																	int iW = s11.indexOf("'width':");
																	int iH = 0;
																	if (iW >= 0) {
																		iW += 8;
																		iH  = s11.indexOf(",", iW);
																	
																		sName += new String(s11.substring(iW, iH));
																		sWidth = new String(s11.substring(iW, iH));
																	}
																	
																	iW = s11.indexOf("'height':");
																	if (iW >= 0) {
																		iW += 9;
																		// Height is read up to "}", so it is taken as the
																		// last key of each size object.
																		iH  = s11.indexOf("}", iW);
																		
																		sName += "x" + new String(s11.substring(iW, iH));
																		sHeight = new String(s11.substring(iW, iH));
																		
																	}
																	
																	//url
																	iW = s11.indexOf("'url':'");
																	if (iW >= 0) {
																		iW += 7;
																		iH = s11.indexOf("'", iW);
																		// Each size is packed as "name#WxH#url#URL#".
																		// onPostExecute splits sNames on these same tags, so
																		// both must change together.
																		sName += "#url#" + new String(s11.substring(iW, iH)) + "#";
																	
																		sUrl = new String(s11.substring(iW, iH));
																		
																		try {
																			// Each size is stored as [longer side, shorter side,
																			// url]. If a side does not parse, the raw
																			// width/height order is kept.
																			if (Integer.valueOf(sWidth) > Integer.valueOf(sHeight)) {
																				duplicats.add(new String[] {sWidth, sHeight, sUrl});
																			}else {
																				duplicats.add(new String[] {sHeight, sWidth, sUrl});
																			}
																		}catch(Exception ex) {
																			try{
																				duplicats.add(new String[] {sWidth, sHeight, sUrl});
																			}catch(Exception e) {}
																		}
																	}
																	
																	//запихнем собранное
																	if (sName.length() > 10) {
																		sNames += sName;
																	}
																}
															}else {
																//убираем зацикл
																ifStopName = true;
															}
														}else {
															//убираем зацикл
															ifStopName = true;
														}
													}
												}catch(Exception ex) {
													ex.printStackTrace();
													isNameError = true;
												}
													
												String sUrlBigPhoto = "";
												
												if (!isNameError) {
													//если несколько дубликатов в массиве то выберем по настройке размера
													try {
														// Size choice depends on the selectDefaultSize
														// preference. 1 takes the smallest longer side. 3
														// takes the largest where both sides are under 2000,
														// else the first. Any other value takes the last
														// entry with a longer side between 600 and 1000,
														// exclusive, else the middle one. Example for the
														// default: longer sides 500, 800, 1200 give 800;
														// 400, 1200, 1600 give index 3/2 = 1, i.e. 1200.
														if (duplicats.size() > 1) {
															if (iDefaultSize == 1) {
																int iSize_ = 9999;
																int iFindIndex = -1;
													
																for (int i = 0; i < duplicats.size(); i++) {
													
																	if (Integer.valueOf(duplicats.get(i)[0]) < iSize_) {
																		iSize_ = Integer.valueOf(duplicats.get(i)[0]); 
																		iFindIndex = i;
																	}
																}
															
																if (iFindIndex >= 0) {
																	sUrlBigPhoto = duplicats.get(iFindIndex)[2]; 
																}else {
																	//возьмем последнее
																	sUrlBigPhoto = duplicats.get(duplicats.size() - 1)[2];
																}
													
															}else {
																if (iDefaultSize == 3) {
																	int iSize_ = 0;
																	int iFindIndex = -1;
													
																	//будем искать самый большой размер меньше 2000
																	for (int i = 0; i < duplicats.size(); i++) {
																		if (Integer.valueOf(duplicats.get(i)[0]) > iSize_) {
																			if (Integer.valueOf(duplicats.get(i)[0]) < 2000 & Integer.valueOf(duplicats.get(i)[1]) < 2000) { 
																				iSize_ = Integer.valueOf(duplicats.get(i)[0]);
																				iFindIndex = i;
																			}
																		}
																	}
																	if (iFindIndex >= 0) {
																		sUrlBigPhoto = duplicats.get(iFindIndex)[2];
																	}else {
																		sUrlBigPhoto = duplicats.get(0)[2];
																	}
													
																}else {
																	//берем все что больше 600 и меньше 1000 и посление закидываем 
													
																	sUrlBigPhoto = "";
																	for (int i = 0; i < duplicats.size(); i++) {
																		if (Integer.valueOf(duplicats.get(i)[0]) > 600 & Integer.valueOf(duplicats.get(i)[0]) < 1000) {
																			sUrlBigPhoto = duplicats.get(i)[2];				
																		}
													
																	}
													
																	if (sUrlBigPhoto.length() == 0) {
																		//если не нашли то берем среденее с массива
												
																		sUrlBigPhoto = duplicats.get(duplicats.size() / 2)[2];
													
																	}
													
																}
													
															}
												
													
														}else {
															//если ден один то отдаем его
															if (duplicats.size() > 0 ) {
																sUrlBigPhoto = duplicats.get(0)[2];
															}
														}
													
													}catch(Exception e) {
														e.printStackTrace();
													}
													
													//на всякий случай проверим что бы была фотка
													if (sUrlBigPhoto.length() == 0) {
														sUrlBigPhoto = new String(sImageId);
													}
												}
												
												rowPhoto_.add(new String[] {sImageId, sUrlBigPhoto, sNames});
											}
										}
									}
								}
							}catch(Throwable e) {
								
							}

						}else {
							ifExit = true;
						}
					}
										
				}else {
					// An empty response or a page with no new rows stops further paging.
					isStopNextPage = true;
				}

			}catch (Exception e) {
				e.printStackTrace();
				// A null result leaves isStopNextPage false, so the nextPage row is added again.
				return null;
			} catch (Error e) {
				return null;
			}
			
			try {
				if (rowPhoto_.size() == 0) {
					isStopNextPage = true;
				}
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			} catch (Error e) {
				return null;
			}
			
			return rowPhoto_;
		}
		
		@Override
		protected void onPostExecute(List<String[]> result) {
			
			if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						
						//массив размеров фотки: 0 - размер, 1 - урл
						ArrayList<String[]> photos = new ArrayList<String[]>();
						try {
							
							//разложим урлы фоток 
							String sData = result.get(i)[2];
							
							int iStart = 0;
							int iEnd = 0;
							
							boolean ifStop = false;
							String sUrl = "";
							
							String sName = "";
							while (!ifStop) {
								
								// Rebuilds [size label, url] pairs from the packed
								// "name#WxH#url#URL#" string.
								iStart = sData.indexOf("name#", iEnd);
								
								if (iStart >= 0) {
									
									iStart += 5;
									iEnd = sData.indexOf("#", iStart);
									sName = new String(sData.substring(iStart, iEnd));
									if (sName.length() > 0) {
										iStart = sData.indexOf("url#", iEnd);
										if (iStart >= 0) {
											iStart = iStart + 4;
											iEnd = sData.indexOf("#", iStart);
											
											sUrl = sData.substring(iStart, iEnd);
											if (sUrl != null && sUrl.length() > 0) {
												
												photos.add(new String[] {sName, sUrl});
												
											}
											
											
										}else {
											ifStop = true;
										}
										
									}
									
									
								}else {
									ifStop = true;
								}
								
								
							}
							
							
						}catch(Exception ex) {}

						ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall(
								"",
								result.get(i)[0], 
								DB_DOMEN, 
								result.get(i)[1], 
								photos,
								getSmallPhotoFileOfMD5(result.get(i)[0]),
								getPhotoFileOfMD5(result.get(i)[1])
								));

						isUpdatePhotoSmall = true;
						
						// Only thumbnails without an existing cached file are queued for download.
						if ((getSmallPhotoFileOfMD5(result.get(i)[0]) == null) || !getSmallPhotoFileOfMD5(result.get(i)[0]).exists()) {
							//закачиваем только ту тумбнелищу еслиона не закачана
							turnRow.add(result.get(i)[0]);
						}
					}
					
					testNewTurnRow(context);
			}
			
			
			//удаляем старую строку nextPage
			try {
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
					for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
						if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null)
							if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {
								ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
						}
					}
				}
			} catch(Exception e) {}
			
			if (!isStopNextPage) {
				ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall(
						"nextPage",
						"", 
						"", 
						"", 
						null,
						null,
						null
						));
				
				// This flag is cleared only when another page follows, so it stays true once the
				// last page is reached.
				isLoadAllPhotoSmallAsuncTask = false;
			}
			
			try {
				
			
				if (adapterForPhotoSmall != null) {
					adapterForPhotoSmall.notifyDataSetChanged();
				}
				
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			}catch (Exception e) {
				
			}
			
			try {
				if (getInstance() != null && getInstance().bigImage != null) {
					
					// When no big photo has been chosen yet, the first row is shown.
					if (!isNewBigPhoto) {
						getInstance().setNewBigPhoto(0);
					}
					
				}
			}catch (Throwable ex) {
			}
		}
		
	}

    /**
     * Loads the next page of the search result and appends its small photos to the list.
     */
    private static class loadAllPhotoSmallAsuncTask extends AsyncTask<Integer, Void, List<String[]>>{
    	   String newPath = "";
    	   int iDefaultSize = 2;
    	   boolean isStopNextPage = false;
    	   Context context;

    	    public loadAllPhotoSmallAsuncTask(Context context){
    	    	this.context = context;
    	    }

    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    			isLoadAllPhotoSmallAsuncTask = true;
    			newPath = DB_PATH;
    			// A colour filter is added only when one is set. The popular preset also gets
    			// "&sort=1" when its sorting preference is 1, which is the default.
    			if(DB_COLOR.length()>0) newPath = newPath + "&icolor=" + DB_COLOR;
    			try{
    				SharedPreferences prefferenceGet = PreferenceManager.getDefaultSharedPreferences(context);
    				iDefaultSize = prefferenceGet.getInt("selectDefaultSize", 2);
    				if(DB_NAME.equals(context.getString(R.string.presetSystemPopulare))
    						&& prefferenceGet.getInt("prefPopulareSorting", 1) == 1)
    					newPath = newPath + "&sort=1";
    			}catch(Exception e) {}
    			try{
    				if(getInstance()!=null){
    					if(getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
    					if(getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
    				}
    			}catch(Throwable e) {}
    		}

    		@Override
    		protected List<String[]> doInBackground(Integer...params) {
    			// Only pages after the first get "&p=": the first run fetches the bare path and
    			// bumps DB_PAGE to 1, so the next run asks for "&p=1".
    			if(DB_PAGE>0) newPath = newPath + "&p=" + DB_PAGE;
    			DB_PAGE++;
    			String content = "";
    			try{
    				URLConnection connection = new URL(newPath).openConnection();
    				try{
    					connection.setRequestProperty("User-Agent",
    							"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
    				}catch(Throwable tr) {}
    				try{
    					connection.setReadTimeout(10000);
    					connection.setConnectTimeout(3000);
    					connection.connect();
    					InputStream is = new BufferedInputStream(connection.getInputStream());
    					try{
    						// read byte by byte, appending the whole buffer each time it fills up or the stream ends
    						byte[] buff = new byte[102400];
    						int position = 0;
    						int read;
    						while((read = is.read()) != -1){
    							buff[position] = (byte) read;
    							if(++position >= 102400){
    								content = content + new String(buff);
    								buff = new byte[102400];
    								position = 0;
    							}
    						}
    						if(position>0) content = content + new String(buff);
    					}catch(Exception e) {}
    					is.close();
    				}catch(Exception e) {}
    			}catch(Exception e) {
    				errorCount++;
    				e.printStackTrace();
    			}catch(OutOfMemoryError e) {
    				e.printStackTrace();
    			}

    			// The second parser is tried first and the older one is the fallback. An empty
    			// result from both ends paging, so no "nextPage" row is added below.
    			String page = new String(content);
    			try{
    				if(page.length()>0){
    					List<String[]> list = parceSearhImage2(page, iDefaultSize);
    					if(list == null || list.size() == 0) list = parceSearhImage(page, iDefaultSize);
    					if(list == null || list.size() == 0) isStopNextPage = true;
    					return list;
    				}
    				isStopNextPage = true;
    			}catch(Throwable e) {}
    			return null;
    		}

    		@Override
    		protected void onPostExecute(List<String[]> list) {
    			if(list != null && list.size()>0){
    				for(int i=0; i<list.size(); i++){
    					ArrayList<String[]> links = new ArrayList<String[]>();
    					try{
    						// pairs are written as "name#<name>#" followed by "url#<url>#"
    						String info = list.get(i)[2];
    						boolean done = false;
    						int pos = 0;
    						while(!done){
    							pos = info.indexOf("name#", pos);
    							if(pos>=0){
    								int nameStart = pos + 5;
    								if(nameStart < info.length()){
    									int nameEnd = info.indexOf("#", nameStart);
    									if(nameEnd<0){
    										pos = nameEnd;
    										continue;
    									}
    									String name = new String(info.substring(nameStart, nameEnd));
    									if(name.length()<=0){
    										pos = nameEnd;
    										continue;
    									}
    									// The url is looked for from the start of this "name#"
    									// entry, so it pairs with the name just read. Pos then
    									// moves to the '#' after the url, so the next search
    									// starts past it.
    									int urlStart = info.indexOf("url#", pos);
    									if(urlStart>=0){
    										urlStart += 4;
    										pos = info.indexOf("#", urlStart);
    										String url = info.substring(urlStart, pos);
    										if(url != null && url.length()>0) links.add(new String[]{name, url});
    										continue;
    									}
    									pos = nameEnd;
    								}
    							}
    							done = true;
    						}
    					}catch(Exception e) {}
    					ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", list.get(i)[0], DB_DOMEN, list.get(i)[1], links,
    							getSmallPhotoFileOfMD5(list.get(i)[0]), getPhotoFileOfMD5(list.get(i)[1])));
    					isUpdatePhotoSmall = true;
    					// Only rows whose small file is not yet on disk are queued. The queue is
    					// checked once, after all rows are added.
    					if(getSmallPhotoFileOfMD5(list.get(i)[0]) == null || !getSmallPhotoFileOfMD5(list.get(i)[0]).exists())
    						turnRow.add(list.get(i)[0]);
    				}
    				testNewTurnRow(context);
    			}
    			// Old "nextPage" marker rows are removed before a new one is added at the end.
    			try{
    				if(ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
    					for(int i=0; i<ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++){
    						if(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null
    								&& ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage"))
    							ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
    					}
    				}
    			}catch(Exception e) {}
    			// The loading flag is cleared only here, so after the last page it stays set.
    			if(!isStopNextPage){
    				ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
    				isLoadAllPhotoSmallAsuncTask = false;
    			}
    			try{
    				if(getInstance()!=null){
    					if(getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
    					if(getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
    				}
    			}catch(Throwable e) {}
    			try{
    				// The first photo is opened in the big view only while isNewBigPhoto is false.
    				if(getInstance()!=null && getInstance().bigImage != null && !isNewBigPhoto)
    					getInstance().setNewBigPhoto(0);
    			}catch(Throwable e) {}
    			// The context reference is dropped once the page is merged.
    			context = null;
    		}
    }

    /**
     * Downloads to a local cache, over WebDAV, every listed photo whose small file is missing or
     * smaller than 100 bytes, and reports "n of total" progress.
     */
    public class turnLoadPhotoBigYDiskWhileWiFiAsynk extends AsyncTask<Integer, String , List<String[]>>{
    	   Context context;
    	   int nowPositionturnRowBig=-1;
    	   int previewSize=0;
    	   
    	   
    	    public turnLoadPhotoBigYDiskWhileWiFiAsynk(Context context,int previewSize){
    	    	this.context = context;
      	    	this.previewSize = previewSize;
    	    }
    	   
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		    // Clears any earlier stop request so it does not cancel this run.
    		    exitLoadPhotoBigYDiskWhileWiFiAsynk = false;
    		}
    		@Override
    		protected List<String[]> doInBackground(Integer...params) {
    	     	if(ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
    		    	try{
    			    	  List<String> loadPath = new ArrayList<String>();
    					
    					  if(	ActivityPhotoSmallStatic.rowPhotoSmall !=null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){ 
    						for(int i=0; i<=ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++ )
    	                        try{
    	                        	// A file under 100 bytes counts as not downloaded.
    	                        	if(!ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall.exists()  || ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall.length()<100)
    						           loadPath.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path);
    	                        }catch(Throwable tr) {};
    					  } 		   
    					  
	    					// The queue size at the start, used as the total in progress text.
	    					int mergeAll= loadPath.size();
	    					
	    							while(loadPath.size()>0){
	    								
	    								    try{
	    								    	 if(ServiceYndexDisk.mHttpClient == null)
	    								            ServiceYndexDisk.newWebdav(Uri.parse(ActivityPhotoSmall.prefYDiskURL));
	
	    								         // Doubled slashes are collapsed before the path is
	    								         // split.
	    								         String pathRead = loadPath.get(0).replace("//", "/");
	    								                loadPath.remove(0);
	    										String nextChild="";
	    										String fileName="";
	    					
	    										 // For example, "/a/b.jpg" gives nextChild "/a/" and
	    										 // fileName "/b.jpg", with the slash kept.
	    										 if(pathRead.length()>1){
	    											int ind = pathRead.lastIndexOf("/");
	    											if(ind>=0){
	    											        nextChild = pathRead.substring(0, ind)+"/";
	    										        	fileName =  pathRead.substring(ind, pathRead.length());
	    											}
	    										}           
	
	    											 String readURL =ServiceYndexDisk.getReplaceWebDav(new File(pathRead).toURI().toString().replace("file:", ""));
	    			   								 // The local mirror folder decodes "%20" back to
	    			   								 // spaces.
	    			   								 File parent = new File(ServiceYndexDisk.getLocalPathOfYDisk().getAbsolutePath()+nextChild.replace("%20", " "));
	    											 if(!parent.exists()) parent.mkdirs();
	    			   											
	    			   											 // For example, previewSize 200 requests
	    			   											 // "?preview&size=200x200". With 0, the full file is
	    			   											 // fetched.
	    			   											 if(previewSize>0) readURL +="?preview&size="+previewSize+"x"+previewSize;

	    			   											 HttpGet httpgets = new HttpGet(readURL);
	    			   											 HttpResponse response = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, httpgets, ServiceYndexDisk.mHttpContext);

		    			   										   	// The path was already taken off the queue, so a
		    			   										   	// non-200 reply drops that file and moves on to the
		    			   										   	// next one.
		    			   										   	if(response.getStatusLine().getStatusCode() != 200 ) continue;
	    			   			   										
		    			   										   	long tLength = 0;
		    			   										   	try{
		    			   										   		tLength = response.getHeaders( "Content-Length" ).length;
		    			   										   	}
		    			   										   	catch(Exception e) {e.printStackTrace();};

		    			   										   	File fileSD = new File(parent, ServiceYndexDisk.getReplaceWebDavToFileSD(fileName));
		    			   										   	// The cache name is the MD5 of the local target path
		    			   										   	// plus ".cache". Any old copy is removed first.
		    			   										   	File fileCache = new File(getCacheDirLocaleSmallFile(), md5(fileSD.getAbsolutePath()) + ".cache");
		    			   										   	try{
		    			   										   		if(fileCache.exists()) fileCache.delete();
		    			   										   	}catch(Exception e) {e.printStackTrace();};

		    			   										   	BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
		    			   										   	FileOutputStream fos = new FileOutputStream(fileCache);
		    			   										   	boolean stopped = false;
		    			   										   	try{
		    			   										   		byte[] buff = new byte[5120];
		    			   										   		long position = 0;
		    			   										   		int read;
		    			   										   		while((read = bis.read(buff)) != -1){
		    			   										   			fos.write(buff, 0, read);
		    			   										   			// Position grows by the full buffer size on every
		    			   										   			// read, whatever was read, so the stop check runs
		    			   										   			// every 20 reads (20 × 5120 = 102400).
		    			   										   			position += 5120;
		    			   										   			// check for cancellation after every 100 KB
		    			   										   			if(position >= 102400){
		    			   										   				position = 0;
		    			   										   				try{
		    			   										   					// Any one of these stops the run: the small-photo
		    			   										   					// loader is told to exit, this task is told to exit,
		    			   										   					// or the activity is gone.
		    			   										   					if(exitTurnLoadSmallPhotoAsyncTask | exitLoadPhotoBigYDiskWhileWiFiAsynk | getInstance()==null){
		    			   										   						stopped = true;
		    			   										   						break;
		    			   										   					}
		    			   										   				}catch(Exception e) {e.printStackTrace();};
		    			   										   			}
		    			   										   		}
		    			   										   	}catch(Exception e) {e.printStackTrace();};

		    			   										   	// On a stop the half-written cache file is deleted
		    			   										   	// and the whole task ends, not just this file.
		    			   										   	if(stopped){
		    			   										   		try{
		    			   										   			fos.close();
		    			   										   			bis.close();
		    			   										   			if(fileCache.exists()) fileCache.delete();
		    			   										   		}catch(Exception e) {};
		    			   										   		return null;
		    			   										   	}

		    			   										   	try{ bis.close(); }catch(Exception e) {};
		    			   										   	try{ fos.close(); }catch(Exception e) {};

		    			   										   	if(getInstance()==null) return null;

		    			   										   	// For example, with 10 queued and 7 left this
		    			   										   	// reports 3 of 10.
		    			   										   	publishProgress(new String[]{context.getString(R.string.yDiskNotifDownload) + ": " + (mergeAll - loadPath.size()) + " "
		    			   										   			+ context.getString(R.string.dialogSelectIz) + " " + mergeAll});
		    			   										   	Thread.sleep(1);
			    					            	}catch(Exception e){
			    					            		e.printStackTrace();
			    							      };	   
			    								}
  		           return null;
    			   }catch(Exception e) { e.printStackTrace();}
    			   catch(OutOfMemoryError e) { e.printStackTrace(); return null;}
    	     	}
    			return null;
    		}    	  

    		@Override
    		protected void onPostExecute(List<String[]> result) {
    			try{
    				if(txtTitle != null) txtTitle.setText(DB_TITLE);
    				context = null;
    				startGC();
    			}catch(Exception e) {
    				e.printStackTrace();
    			}
    		}

    		@Override
        	protected void onProgressUpdate(String...text) {
    		}  
    	}

    /**
     * Асинхронно запускать загрузку Big Photo
     */
    public class turnLoadPhotoBigYDiskAsynk extends AsyncTask<Integer, String, List<String[]>> {
        int nowPositionturnRowBig = -1;
        Context ctx;
        int previewSize;

        public turnLoadPhotoBigYDiskAsynk(Context ctx, int previewSize) {
            this.ctx = ctx;
            this.previewSize = previewSize;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String[]> doInBackground(Integer... params) {
            if ( turnRowBig!=null && turnRowBig.size() > 0 ) {
                while (true) {
                    try {
                        if(ActivityPhotoSmall.turnRowBig.size() > 0){
                            int rowNum;
                            synchronized (ActivityPhotoSmall.turnRowBig) {
                            rowNum = ActivityPhotoSmall.turnRowBig.get(0);

                            //ecли первая позиция очереди не та, на которую сейчас указали, найдем ее
                            //в списке очереди turnRowBig по позиции nowPosition
                            try {
                                // Only the first match is removed; later duplicates stay queued.
                                if (ActivityPhotoSmall.nowPosition != rowNum) {
                                    for (int i = 0; i < ActivityPhotoSmall.turnRowBig.size(); i++) {
                                        try {
                                            if (ActivityPhotoSmall.nowPosition == ActivityPhotoSmall.turnRowBig.get(i)) {
                                                rowNum = ActivityPhotoSmall.turnRowBig.get(i);
                                                ActivityPhotoSmall.turnRowBig.remove(i);
                                                break;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // Removes the head only when it was chosen. Each pass thus
                                // dequeues exactly one entry.
                                if (ActivityPhotoSmall.turnRowBig.get(0) == rowNum) {
                                    ActivityPhotoSmall.turnRowBig.remove(0);
                                }
                            } catch (Exception e) {
                            }
                            }

                            if (ActivityPhotoSmall.exitTurnLoadSmallPhotoAsyncTask) return null;

                            try {
                                // The WebDAV client is created on first use and then reused.
                                if (ServiceYndexDisk.mHttpClient == null) {
                                    ServiceYndexDisk.newWebdav(Uri.parse(prefYDiskURL));
                                }

                                String fileName = ActivityPhotoSmallStatic.rowPhotoSmall.get(rowNum).path;

                                // Every "//" becomes "/", e.g. "/a//b.jpg" becomes "/a/b.jpg".
                                fileName = fileName.replace("//", "/");

                                // папка файла (с "/" в конце) и имя файла (с "/" в начале)
                                String folderName = "";
                                String shortName = "";
                                // Example: "/Photos/cat.jpg" gives folder "/Photos/" and short
                                // name "/cat.jpg". With no slash, or a path of one character, both
                                // stay empty.
                                if (fileName.length() > 1) {
                                    int slash = fileName.lastIndexOf("/");
                                    if (slash >= 0) {
                                        folderName = fileName.substring(0, slash) + "/";
                                        shortName = fileName.substring(slash, fileName.length());
                                    }
                                }

                                // toURI percent-encodes the path, e.g. a space becomes %20, and
                                // the "file:" scheme is cut off.
                                String url = ServiceYndexDisk.getReplaceWebDav(
                                        new File(fileName).toURI().toString().replace("file:", "")
                                );

                                File pathDestinationFolder = new File(ServiceYndexDisk.getLocalPathOfYDisk().getAbsolutePath() + folderName.replace("%20", " "));
                                if (!pathDestinationFolder.exists()) pathDestinationFolder.mkdirs();

                                // A size of zero or less requests the full file instead of a
                                // preview.
                                if (previewSize > 0)
                                    url = url + "?preview&size=" + previewSize;

                                HttpGet httpget = new HttpGet(url);
                                // Execute the request
                                HttpResponse localResponse = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, httpget, ServiceYndexDisk.mHttpContext);
                                int statusCode = localResponse.getStatusLine().getStatusCode();
                                // Any other status writes nothing, and the loop goes on to the
                                // next row.
                                if (statusCode == 200) {
                                    File fileDestinationTemp = new File(pathDestinationFolder, ServiceYndexDisk.getReplaceWebDavToFileSD(shortName));

                                    try {
                                        // Any earlier copy is removed first, so the new download
                                        // replaces it.
                                        if (fileDestinationTemp.exists()) fileDestinationTemp.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    BufferedInputStream bis = new BufferedInputStream(localResponse.getEntity().getContent());
                                    FileOutputStream fout = new FileOutputStream(fileDestinationTemp);

                                    boolean cancelled = false;
                                    try {
                                        int bufferSize = 1024 * 5;
                                        byte[] buffer = new byte[bufferSize];

                                        long oneThreadSize = 1024 * 100;
                                        long newSizefile = 0;
                                        while (true) {
                                            int length = bis.read(buffer);
                                            if (length == -1)
                                                break;
                                            fout.write(buffer, 0, length);
                                            // This counts the full buffer size, not the bytes
                                            // read, so the exit flag is checked once every 20
                                            // reads (20 × 5120 = 102400).
                                            newSizefile += bufferSize;

                                            if (newSizefile < oneThreadSize) {
                                                continue;
                                            }

                                            // флаг выхода проверяется после каждой порции данных
                                            if (exitTurnLoadSmallPhotoAsyncTask) {
                                                cancelled = true;
                                                break;
                                            }
                                            newSizefile = 0;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (cancelled) {
                                        // при отмене недогруженный файл удаляется
                                        try {
                                            fout.close();
                                            bis.close();
                                            if (fileDestinationTemp.exists())
                                                fileDestinationTemp.delete();
                                        } catch (Exception e) {
                                        }
                                        // Cancelling ends the whole task, not just this file.
                                        return null;
                                    }

                                    try {
                                        bis.close();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        fout.close();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one row is logged, and the loop moves to the next
                                // row.
                                e.printStackTrace();
                            } catch (OutOfMemoryError eE) {
                                return null;
                            }
                        } else {
                            return null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } catch (OutOfMemoryError eE) {
                        eE.printStackTrace();
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String[]> result) {
            try {
                // Releases the Context once the task is done, then shows the current nowPosition,
                // which may not be the last row downloaded.
                ctx = null;
                setNewBigPhoto(nowPosition);
                startGC();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Decodes the stored big photo for one position off the UI thread, downsampled toward
	 * iWidthBigImg x iHeightBigImg.
	 */
	private class setNewBigPhotoAcync extends AsyncTask<Boolean,Boolean, Bitmap>{
		int position;
		public setNewBigPhotoAcync(int position){
			this.position=position;
		}

		@Override
		protected  void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected  Bitmap doInBackground(Boolean ... params){
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the image size, so no pixel memory is allocated yet.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), null, options);
				int scale=1;
				// Doubles the sample size while both halved sides still reach the target. For
				// 4000x3000 and 100x100, scale becomes 16, giving about 250x187.
				while (options.outWidth / scale / 2 >= iWidthBigImg && options.outHeight / scale / 2 >= iHeightBigImg) {
					scale *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				options.inPurgeable = true;
				// A new stream is opened because the bounds pass has already consumed the first
				// one.
				Bitmap btmResBigImg = BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), null, options);
				return btmResBigImg;
			} catch(Exception localException) {
				try {
					// On any failure a 1px placeholder is returned; null only if that also fails.
					return BitmapFactory.decodeResource(getResources(), R.drawable.null_1px);
				} catch (Exception | Error e) {
					return null;
				}
			}catch (Error localError) {
				try {
					return BitmapFactory.decodeResource(getResources(), R.drawable.null_1px);
				} catch (Exception | Error e) {
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap image){
			try{
				if (bigImage != null && image != null) bigImage.setImageBitmap(image);
				startGC();
			} catch(Throwable localThrowable) {}
		}
	}

	/**
	 * Drains turnRowBig. For each position it tries every candidate URL until one yields a usable
	 * file, then moves on to the next position.
	 */
	public class turnLoadPhotoBigRowAsuncTask extends AsyncTask<Integer, String,List<String[]>>{
		int nowPositionturnRowBig=-1;
		Context ctx;

		ArrayList<String> rowListUrl=new ArrayList<String>();
		ArrayList<String> rowListUrlHD=new ArrayList<String>();


		public turnLoadPhotoBigRowAsuncTask(Context ctx){
			this.ctx=ctx;
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected List<String[]> doInBackground(Integer ... urls) {
			if(turnRowBig!=null && turnRowBig.size()>0){
				// Works through the queue until it is empty; the currently shown position is taken first
				turnLoop:
				while(true){
					int position;
					// The download of the last position has ended.
					nowDownloadBigPhotoPosition=-1;
					try{
						synchronized(turnRowBig){
						try{
							if(!(turnRowBig.size()>0)) return null;
							position=turnRowBig.get(0);
						}catch(Exception ex){
							ex.printStackTrace();
							return null;
						}
						// If the shown position is queued further back, it is pulled out and
						// downloaded first, and the head stays queued.
						if(nowPosition!=position){
							try{
								for(int j=0;j<turnRowBig.size();j++){
									try{
										if(nowPosition==turnRowBig.get(j)){
											position=turnRowBig.get(j);
											turnRowBig.remove(j);
											break;
										}
									}catch(Exception ex){
									}
								}
							}catch(Exception ex){
							}
						}
						try{
							// The head is removed only when it is the position chosen above.
							if(turnRowBig.get(0)==position){
								turnRowBig.remove(0);
							}
						}catch(Exception ex){
						}
						}
						if(exitTurnLoadSmallPhotoAsyncTask) return null;
					}catch(OutOfMemoryError ex){
						ex.printStackTrace();
						return null;
					}
					try{
						// Published so other code can see which position is downloading.
						nowDownloadBigPhotoPosition=position;
						rowListUrl.clear();
						rowListUrlHD.clear();
						if(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getHrefBigPhoto().length()>0){
							rowListUrl.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getHrefBigPhoto());
						}
						try{
							if(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize()!=null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size()>0){
								for(int p=0;p<ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size();p++){
									try{
										String size=ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(p)[0];
										int width=0;
										// Sizes are read as "WIDTHxHEIGHT"; without an "x" the
										// width stays 0 and the URL counts as normal size.
										if(size.indexOf("x", 0)>=0){
											width=Integer.valueOf(new String(size.substring(0, size.indexOf("x", 0))));
										}
										// Wider than 1700 counts as HD; these URLs are appended
										// after the others, so they are tried last.
										if(width>1700){
											rowListUrlHD.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(p)[1]);
										}else{
											rowListUrl.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(p)[1]);
										}
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						try{
							if(rowListUrlHD!=null && rowListUrlHD.size()>0){
								for(int k=0;k<rowListUrlHD.size();k++){
									rowListUrl.add(rowListUrlHD.get(k));
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// n starts at -1 and is raised at the top, so every continue still moves
						// to the next URL.
						for(int n=-1;n<rowListUrl.size()-1;){
							n++;
							if (rowListUrl==null || rowListUrl.size()==0){
								break;
							}
							byte[] buffer = new byte[1024*8];
							int loopReadCounter=0;
							FileOutputStream out = null;
							InputStream in = null;
							HttpURLConnection urlConnection = null;
							File bigPhoto;
							String url;
							try {
								// The item's href is set to each URL as it is tried, so after the
								// loop it holds the last one attempted.
								ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setHrefBigPhoto(rowListUrl.get(n));
								url = Function.getRusToInternet(rowListUrl.get(n).replaceAll("//", "/")).replaceAll("http:/", "http://").replaceAll("%2F", "/");
								url = new String(url);
								File bigPhotoFile = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
								// The file is created once per item and reused for later URLs.
								if(bigPhotoFile==null) {
									bigPhotoFile=getPhotoFileOfMD5(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getHrefBigPhoto());
									ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setFileBigPhoto(bigPhotoFile);
								}
								// Starts each attempt from an empty file.
								if (bigPhotoFile.exists()) {
									bigPhotoFile.delete();
								}
								bigPhotoFile.createNewFile();
								bigPhoto = new File(bigPhotoFile.getAbsolutePath());
							} catch (Exception ex1) {
								ex1.printStackTrace();
								continue;
							} catch (OutOfMemoryError ex1) {
								ex1.printStackTrace();
								break;
							}
							try {
								try {
									out = new FileOutputStream(bigPhoto);
								} catch (Throwable em) {
									out = null;
								}
								try {
									urlConnection = (HttpURLConnection) new URL(url).openConnection();
								} catch (Exception ex) {
									try {
										if (out != null) {
											out.close();
										}
									} catch (Exception ex2) {
										ex2.printStackTrace();
										continue;
									}
									out = null;
									urlConnection = null;
								}
								try {
									urlConnection.setReadTimeout(15000);
									urlConnection.setConnectTimeout(3000);
									urlConnection.connect();
								} catch (Exception ex) {
									if (out != null) {
										out.close();
									}
									out = null;
								}
								try {
									in = new BufferedInputStream(urlConnection.getInputStream(), 1024 * 8);
								} catch (Exception ex) {
									if (out != null) {
										out.close();
									}
									out = null;
									in = null;
								}
								boolean validPhoto = false;
								try {
									int bytesRead;
									// Bytes are copied one at a time into an 8 KB buffer. The exit
									// flag is checked only when the buffer fills.
									while ((bytesRead = in.read()) != -1) {
										buffer[loopReadCounter] = (byte) bytesRead;
										loopReadCounter++;
										if (loopReadCounter >= 1024 * 8) {
											loopReadCounter = 0;
											if (exitTurnLoadSmallPhotoAsyncTask) {
												if (in != null) {
													in.close();
												}
												if (out != null) {
													out.close();
												}
												if (urlConnection != null) {
													try {
														urlConnection.disconnect();
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
												if (bigPhoto.exists()) {
													bigPhoto.delete();
												}
												return null;
											}
											out.write(buffer);
											buffer = new byte[1024 * 8];
										}
									}
									if (loopReadCounter > 0) {
										if (out != null) out.write(buffer, 0, loopReadCounter);
									}
									if (bigPhoto.exists() && bigPhoto.length() > 0) {
										// small files are checked to really be a decodable image
										if(bigPhoto.length()<50000){
											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inJustDecodeBounds = true;
											BitmapFactory.decodeStream(new FileInputStream(bigPhoto.getAbsolutePath()), null, options);
											validPhoto = options.outWidth > 0;
										}else{
											validPhoto = true;
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									if (in != null) {
										in.close();
									}
									if (out != null) {
										out.close();
									}
									if (urlConnection != null) {
										try {
											urlConnection.disconnect();
										} catch (Exception ex2) {
											ex2.printStackTrace();
										}
									}
									if (bigPhoto.exists()) {
										bigPhoto.delete();
									}
									continue;
								} catch (OutOfMemoryError ex) {
									ex.printStackTrace();
									if (in != null) {
										in.close();
									}
									if (out != null) {
										out.close();
									}
									if (urlConnection != null) {
										try {
											urlConnection.disconnect();
										} catch (Exception ex2) {
											ex2.printStackTrace();
										}
									}
									if (bigPhoto.exists()) {
										bigPhoto.delete();
									}
									break;
								}
								if (in != null) {
									try {
										in.close();
									} catch (Throwable th) {}
								}
								if (out != null) {
									try {
										out.close();
									} catch (Throwable th) {}
								}
								if (urlConnection != null) {
									try {
										urlConnection.disconnect();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								// A valid file ends this position; otherwise the next URL is
								// tried.
								if (validPhoto) {
									continue turnLoop;
								}
							} catch (Exception ex) {
								if (urlConnection != null) {
									try {
										urlConnection.disconnect();
									} catch (Throwable th) {}
								}
							} catch (OutOfMemoryError ex) {
								ex.printStackTrace();
								break;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}catch(OutOfMemoryError ex){
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<String[]> result) {
			try{
				if (rowListUrl!=null)rowListUrl.clear();rowListUrl=null;
				if (rowListUrlHD!=null)rowListUrlHD.clear();rowListUrlHD=null;
			}catch(Throwable th){}
			try{
				ctx=null;
				// After the queue is done, the currently shown position is decoded.
				setNewBigPhoto(nowPosition);
				startGC();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}


}
