package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity {
	public static final boolean isTAG = false;
	public static final boolean isTAGALL = false;
	private static final String TAG = "Wallpapers::PhotoSmall";
	private static ActivityPhotoSmall sInstance;

	public static int SDK_INT = 14, errorCount;
	public static List<Integer> turnRowBig;
	public static List<String> turnRow;

	static String TITLE_NAME = "";

	public static ArrayList<RowPresetForMenu> rowPresetForMenu;
	public static ArrayList<File> rowFileByDate;
	public static ArrayList<File[]> rowLocaleSelectPhotoThumb = new ArrayList<>();

	static boolean isLoadAllPhotoSmallAsuncTask = false, isLocaleSDCard = false;
	public static boolean isLoadAllPhotoSmallThumbAsuncTask = false, isYDisk = false, isUpdatePhotoSmall = false, isMainMenuOnline = false,
			isOutOffMemory = false;
	public static MediaPlayer mPlayer;
	static String nowLoadUrl, nowLoadUrl2;
	static boolean isTurnLoadSmallPhotoAsyncTask = false, isTurnLoadSmallPhotoAsyncTask2 = false, exitTurnLoadSmallPhotoAsyncTask = false;
	public static String SEARCH_OLD_TEXT = "";
	public static boolean ADD_TO_POPULARE;

	public static String DOMEN_SEARCH = "https://images.yandex.ru/", prefYDiskName = "", prefYDiskPass = "",
			prefYDiskURL = "https://webdav.yandex.ru", DOMEN_TO_LOCALE = "DOMEN_TO_LOCALE",
			DOMEN_TO_LOCALE_BY_DATE = "DOMEN_TO_LOCALE_BY_DATE", DOMEN_TO_YDISK = "yandex_disk";
	public static boolean FAMYLI_FILTER = true, FAMYLI_FILTER_UPDATE = false;
	private static boolean isSearchURL = false;
	private static int I_COUNT_LENGTH_MENU_COLOR = 0, countPresetImage, prefSizeCountImgOfScreen;

	public static int nowDownloadBigPhotoPosition = -1, I_COUNT_LENGTH_MENU_PRESET, nowPosition;

	public static String oldOpenPathYD = "/";
	private static String SD_PATH_EXTERNAL;
	private static String strIntentOpenFile;
	private static File fileCacheDir = null, cacheDirLocaleSmallFile = null;
	public static boolean isChengeMode = false;
	public static int gvFirstVisibleChengeMode = 0;

	private static int COUNT_FOLDER;
	public static int DB_PAGE, DB_POSITION_START_FOR_SLIDSHOW = -1;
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

	DisplayMetrics dm;
	int iSize = 160;
	public static int ID_AUTO_NEXT = 100;
	int iSize50 = 1, iSizeMenu = 100, iSizeTextMenu = 100, iWidthGV = 100, iWidthBigImg = 100, iHeightBigImg = 100, iSpaceGV = 10,
			iWidthRaz = 3, iSizePresetImage;
	int iSelectedCounter, iWidthMenu;
	final int COLOR_FON = Color.rgb(246, 246, 246), COLOR_FON_DARK = Color.rgb(20, 20, 20),
			COLOR_FON_TITLE = Color.rgb(36, 173, 221), COLOR_TEXT = Color.rgb(80, 80, 80), COLOR_TEXT2 = Color.rgb(245, 245, 245);
	double countPixelInMm, mmWidth = 0, mmHieght = 0;
	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT, FP = LinearLayout.LayoutParams.FILL_PARENT;
	public static final String FOLDER_ALL = "#all#";

	private SharedPreferences preferences;
	int iLayoutTitleID = -1, iBackImageID = -1;
	private LinearLayout layoutMenuTitle;
	private RelativeLayout layoutRazColor, layoutTitle, layoutRaz, layoutMain;

	private LinearLayout layoutNewMenuShadow, layoutNewMenuShadowSort, layoutNewMenuShadowColor;

	private RelativeLayout layoutYDMain;
	private LinearLayout layoutYDShadow;
	private EditText textPrefYDiskName, textPrefYDiskPass;

	private ImageView imgBack;
	public TouchImageView bigImage;
	private TextView txtInfoBigPhoto, txtInfoForFullMode, txtTitle;
	private String txtTitleOldText;

	int iTopMenuHiegth = 10;
	private ListView lvMenu;
	private AdapterForMenu adapterForMenu;
	private GridView gvPhotoSmall;
	private ProgressBar barCircle;

	public AdapterForPhotoSmall adapterForPhotoSmall;

	private InterstitialAd interstitial;

	private int CODE_MENU_TOP = 0;
	private final int CODE_MENU_TOP_MAIN = 0, CODE_MENU_TOP_SELECT = 1, CODE_MENU_TOP_SEARCH = 2;
	int ilvMenuID = -1;

	int quality_setNewTestQualitiCompressAcyncTask = -1;
	boolean is_setNewTestQualitiCompressAcyncTask = false;

	private boolean isTouthMenuListener = true, isTouthMenuMoveLeft = false;
	private int iTouthMenuMoveOldX = 0;

	private ScrollView scrollMenuSort, scrollMenuColor;
	private int lvMenuSortID = -1, lvMenuColorID = -1;

	private boolean isPay = false;
	boolean exit_setImagePostDelay = false;

	LruSoftCache<String, Bitmap> bitmapBMPCache;
	private ViewPager viewPagerPhoto;
	private AdapterForMultiPhoto adapterForPhoto;

	View objViewSearch;
	SearchView searchView;
	ArrayList<String> rowSearchImagesRepeate;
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


}
