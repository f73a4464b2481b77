/*
 * Full-screen photo viewer for the shared ActivityPhotoSmallStatic.rowPhotoSmall list. A ViewPager
 * opens at the position passed in the intent and keeps it in the static DB_POSITION. Tapping a
 * photo toggles a bottom action bar together with a thumbnail strip or list. A right-edge panel
 * slides in with file and EXIF properties, and a movable overlay window shows the pixel size and
 * byte count. Positions whose big file is missing go into the static turnRow queue, and background
 * tasks chosen by source fetch them, redrawing the pager through adapterForPhoto as photos arrive.
 * Menu actions such as wallpaper, save, share, favourite, rotate, flip, compress, colour filter,
 * rename and delete run through dialogs and AsyncTasks that edit the files in place and then
 * notify the adapters.
 */
package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Full-screen photo pager with a slide-in properties panel on the right. Positions and the source
 * name are shared through static fields.
 *
 * This screen pages through full-size photos. It can show a draggable overlay with the image
 * dimensions and file size, and it queues positions whose big photo still has to be loaded.
 *
 * Full-size photo viewer: a pager of photos with a thumbnail gallery and a bottom action bar, all
 * sized from screen metrics at runtime.
 */
public class ActivityPhoto extends Activity{
	private  static final boolean isTAGALL=false;
	private  static final boolean isTAG=false;
	private static final String TAG="Wallpapers::ActivityPhoto";
	
		/**
		 * Current instance for static code such as turnLoadPhotoSmallRowPositionAsyncTask, which
		 * has no outer reference. onResume sets it only when it is null and onPause clears it, so
		 * it is null while this activity is paused and static callers must check for that.
		 */
		public static ActivityPhoto sInstance;
		static synchronized ActivityPhoto getInstance() {return sInstance;}
		/**
		 * Finishes and forgets the current instance when there is one. Any exception or error is
		 * printed and swallowed, and the method returns null in every case, so callers use it only
		 * for its side effect.
		 */
		static synchronized ActivityPhoto getInstanceFinish() {try{if(sInstance!=null){sInstance.finish();sInstance=null;}}catch(Exception e){e.printStackTrace();}catch(Error e){e.printStackTrace();}return null;}
		/**
		 * Points sInstance at this activity, replacing whatever it held. The pager adapter calls
		 * it after running out of memory while decoding a page, so static tasks keep reaching this
		 * screen.
		 */
		void newInstans(){try{ActivityPhoto.sInstance=null;ActivityPhoto.sInstance=ActivityPhoto.this;}catch (Exception e) {}}		
		// source of current data items
		public static String DB_DOMEN="";
		/**
		 * Last view id handed out. getNextID pre-increments it, so the first id given is 101 and
		 * each later call gets the next integer while the process lives; ids are never reused.
		 */
		public static int ID_AUTO_NEXT=100;
		/**
		 * Position of the photo on screen, shared with other screens. onCreate reads it from the
		 * db_position extra, and it is updated on every page change and on every thumbnail click.
		 */
		public static int DB_POSITION=0;
        // очередь позиций на загрузку
        /**
         * Очередь на загрузку фоторгафий/посторов по YDisk, если кликнули на следующую строку, а какая-то загружалась, то она загружается не полностью и появлввется следующая
         */
        public static 	List<Integer> turnRow=null;
        /**
         * Position remembered by onStop when the activity stops without finishing.
         * createUIPhotoSmall restores it only when it is above zero, so a remembered position 0
         * leaves the pager on its default first page.
         */
        private static int viewVisiblePositionChengeMode=0;
		/**
		 * True after a stop that was not a finish. While it is set, onCreate keeps DB_POSITION and
		 * DB_DOMEN instead of reading the intent, and createUIPhotoSmall jumps to
		 * viewVisiblePositionChengeMode instead of DB_POSITION.
		 */
		public static boolean isChengeMode=false;
		/**
		 * Strip pinned to the top centre and kept invisible. Other views use its id in BELOW
		 * rules, so it must exist before the gallery panels and the properties panel are built.
		 */
		private LinearLayout layoutAds;
		RelativeLayout layoutFilterPanel;
		/**
		 * Root of the screen, rebuilt by setLayout on every resume and set to null in onPause.
		 * Dialogs and tasks add overlays to it and catch the failure when it is gone.
		 */
		public RelativeLayout layoutMain;
		private RelativeLayout layoutBottomPanel;
		/**
		 * Holder of the horizontal Gallery strip in portrait. When it exists in portrait, the
		 * properties panel is placed below it instead of below the ads strip.
		 */
		private RelativeLayout layoutGalleryPanel;
		/**
		 * Right-hand properties panel. Its left margin is its x position: widthScreen when hidden,
		 * widthScreen - widthProperties when fully open, and anything in between while dragged or
		 * animated.
		 */
		private RelativeLayout layoutProperties;
		RelativeLayout layoutFilterImage;
		/**
		 * Overlay view shown through the WindowManager rather than inside layoutMain. It must
		 * therefore be removed with WindowManager.removeView, which onStop does through
		 * onToutchLockPopupRemove.
		 */
		RelativeLayout layoutPopup;
		/**
		 * Layout params of the filter preview image, which keep the image centred in the filter
		 * panel.
		 */
		RelativeLayout.LayoutParams pimgFilterImage;
		//PopupWindow
		WindowManager.LayoutParams playoutPopup;
	/**
	 * True from TestNewColorAsync.onPreExecute until its onPostExecute. testNewColorRun uses it to
	 * cancel a test that has not yet applied its colour before starting a new one.
	 */
	static boolean isTestNewColorAsync=false;
	/**
	 * Number of big-photo download attempts made by noTurnLoadPhotoSmallRowAsuncTask. Once it
	 * reaches 20, that task switches to longer connect and read timeouts.
	 */
	static int iConnectTimeoutCount;
	/**
	 * These defaults are equal, so until they are set the gallery is built as the vertical list.
	 *
	 * The default of 1000 is used for filter-panel scaling and button widths until other code
	 * assigns these fields.
	 */
	private DisplayMetrics dm;public static int DISPLAY_WIDTH=1000, DISPLAY_HEIGHT=1000, DISPLAY_MAX=1000;
    /**
     * Short names for the fill and wrap layout sizes used when building views in code.
     */
    public static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Default shared preferences. They hold the popup visibility flag, the popup position as
     * screen percentages, the first-open flag and the download folder.
     */
    private SharedPreferences preferences;
	/**
	 * Positions currently downloading, -1 meaning none. The first is set by the queue task and
	 * makes setNewTurnRow ignore that position; the second is set by the single-position task.
	 */
	public static int nowDownloadBigPhotoPosition=-1, nowDownloadBigPhotoPosition2=-1;
	/**
	 * URL the queue task is fetching right now; it is reset to an empty string when that task
	 * ends.
	 */
	public static String nowDownloadBigPhotoURL="";
    	/**
    	 * When true, pages whose bitmap is not in the cache show only a progress bar and no
    	 * decoding thread is started for them.
    	 */
    	static boolean isWallpapersSet=false;
    /**
     * Set while a queue download task (noTurnLoadPhotoSmallRowAsuncTask or
     * turnLoadPhotoBigYDiskAsynk) runs, from its onPreExecute to its onPostExecute.
     */
    static boolean isTurnLoadSmallPhotoAsyncTask=false;
	/**
	 * Set while turnLoadPhotoSmallRowPositionAsyncTask runs, from its onPreExecute to its
	 * onPostExecute.
	 */
	public static boolean isTurnLoadSmallPhotoPositionAsyncTask=false;
	/**
	 * Stop request for downloads. onStop sets it when the activity is finishing and onStart clears
	 * it. The download loops poll it after each full buffer and delete a partly written file when
	 * they stop.
	 */
	static boolean exitTurnLoadSmallPhotoAsyncTask=false;
	/**
	 * Threads started by AdapterForGallary to write missing thumbnail files. onPause interrupts
	 * each one and drops the list.
	 */
	ArrayList<Thread> threadRow;
	/**
	 * Thumbnail edge in pixels: a third of the width on screens up to 480 px wide, a fifth above
	 * that. Progress bars inside the pager pages are half this size.
	 */
	int iSize=160;
    /**
     * Pairs whose first value is a position being downloaded by the queue task. The entry for a
     * position is removed when the task that took it ends.
     */
    ArrayList<int[]> rowNowDownloadBigPhotoPosition;
    /**
     * Adapter for the thumbnail strip or list. The list builds it lazily, the strip rebuilds it on
     * every panel open, and onLowMemory nulls it so it is rebuilt.
     */
    public AdapterForGallary adapterForGallary;
    public AdapterForMultiPhoto adapterForPhoto;
    /**
     * Decoded big photos keyed by absolute file path. newLruBitmapCache creates it on first use
     * and onPause evicts and drops it.
     */
    LruSoftCache<String, Bitmap> bitmapCache;
    //обработчик панели цветов
    ColorPickerView colorPicker;
    /**
     * Downscaled copy of the photo being filtered. It is non-null exactly while the filter panel
     * is open, which changes what the back and menu keys do in onKeyDown and onKeyUp.
     */
    Drawable drawableFilterImage;
    private Gallery gallery;
    ListView galleryLV;
    /**
     * Handler and runnable that delay a colour test by 500 ms. testNewColor schedules only when
     * the handler is null and testNewColorRun nulls it again, so picks during the wait only update
     * iNewColorTestForFilter.
     */
    Handler hTestNewColor;
    Runnable rTestNewColor;
    /**
     * Row height of the overlay popup in pixels. createPopup computes it from the screen width in
     * millimetres, and the popup is four rows wide and two rows tall.
     */
    int iSizePopupTop;
    ImageView imgFavorite;
    ImageView imgFilterImage;
    /**
     * Raw touch coordinates of the last ACTION_DOWN on the popup. An ACTION_UP at exactly the same
     * point counts as a tap; anything else counts as the end of a drag.
     */
    int popapStartX;
    int popapStartY;
    TextView txtInfoBigPhoto;
    TextView txtPopup;
    TextView txtPopupTop;
    private TextView txtProperties;
    TextView txtSelectModeFilterColor;
    ViewPager viewPagerPhoto;
    /**
     * True while the properties panel is open or opening. The touch handlers use it to choose the
     * snap threshold on release.
     */
    private boolean isOpenProperties=false;
    /**
     * Width of the properties panel: three quarters of the screen width in portrait, half of it in
     * landscape.
     */
    private int widthProperties=100;
    /**
     * Screen width in pixels, the panel's hidden x position and the right bound of every drag.
     */
    private int widthScreen=300;
    /**
     * Offset recorded on ACTION_DOWN. For the panel it is the finger's distance from the panel's
     * open position, so the panel follows the finger without jumping under it.
     */
    private int xMoveProperties=0;
    /**
     * Current left margin during the open or close animation. Each animation step moves it by a
     * tenth of the screen width.
     */
    int xPropertiesRunOpen=0;
    /**
     * Set when the properties could not be read, for example because the big file is not
     * downloaded yet. setOpenPropertiesRun reloads the text at the end of its animation while this
     * is set.
     */
    private boolean isNotProperties=false;
    /**
     * Whether the bottom action bar is shown. Taps on the pager and on its pages toggle it, and
     * the gallery touch handlers reopen it.
     */
    private boolean isShowBottomPanel=false;
    /**
     * True when the screen is wider than 70 mm by the createBottomPanel estimate. It switches to
     * the eight-button wide layout with the darker panel.
     */
    boolean isWidthBig=false;
    boolean isSlideShow=false;
    /**
     * Quality the user last asked to preview. A preview task that finishes with a different
     * quality starts a new one with this value.
     */
    int quality_setNewTestQualitiCompressAcyncTask=-1;
    /**
     * True while a compression preview task runs, so that at most one preview runs at a time.
     */
    boolean is_setNewTestQualitiCompressAcyncTask=false;
    /**
     * Photo file being filtered. saveFilterPanelAsync writes the tinted image into this file.
     */
    File fileFilterImage=null;
    /**
     * Pager position being filtered, -1 when the filter panel is closed.
     */
    int positionFilterImage=-1;
    /**
     * Porter-Duff mode used to tint the preview. DialogSelectModeFilterColor chooses it, and it
     * starts as MULTIPLY.
     */
    PorterDuff.Mode filterMode=PorterDuff.Mode.MULTIPLY;
    //обработчик ColorPicker
    int iNewColorTestForFilter=0;
    /**
     * Preview task started last. testNewColorRun cancels it while it is pending and then starts a
     * new one with iNewColorTestForFilter, the latest colour picked on the hue bar.
     */
    TestNewColorAsync testNewColorAsync=null;
    /**
     * Time of the last thumbnail clean-up by updateImgAdapterGalleryLV; clean-ups closer than 5000
     * ms apart are skipped.
     */
    private long timeUpdateImgAdapterGalleryLV=0L;
    int countLruCache=0;
    @Override
	  public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    try{	
	    preferences = PreferenceManager.getDefaultSharedPreferences(ActivityPhoto.this);
	    dm = new DisplayMetrics();
		// Metrics are read once here. Every size on the screen, from thumbnails to panels and the
		// popup, is derived from dm and the static DISPLAY_* values.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    DISPLAY_WIDTH = dm.widthPixels;
	    DISPLAY_HEIGHT =dm.heightPixels;
	    // DISPLAY_MAX is the longer side, so 720x1280 gives 1280. Favourite thumbnails are
	    // requested at a third of it.
	    DISPLAY_MAX=DISPLAY_WIDTH;
	    if(DISPLAY_HEIGHT>DISPLAY_WIDTH) DISPLAY_MAX=DISPLAY_HEIGHT;
	    // Full screen is requested before any content view is created.
	    setFlagForWindow(true);
	    // After a stop without finish, the static position and source are kept instead of being
	    // read again from the intent.
	    if(!isChengeMode){
	    Intent intent=getIntent();
	    // A missing extra gives 0, and an exception resets the position to 0 as well.
	    try{ActivityPhoto.DB_POSITION=intent.getIntExtra("db_position", 0);}
	    catch (Exception e) {ActivityPhoto.DB_POSITION=0;
		}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}
	    // Source name. It is compared with the preset strings to choose how more rows are loaded
	    // and which menu items and buttons appear.
	    try{ActivityPhoto.DB_DOMEN=intent.getStringExtra("db_domen");}
	    catch (Exception e) {ActivityPhoto.DB_DOMEN="";}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}
	    }
	    // The queue is static and shared across instances, so it is created only once.
	    if(turnRow==null) turnRow=new ArrayList<Integer>();
	    try{
	    if(drawableFilterImage!=null) openFilterPanel();
	    }catch (Exception e) {}
	    // The stored int defaults to 1, so the dialog appears only when the stored value is below
	    // 1. It then stores 1, so the dialog does not appear again.
	    if(preferences.getInt("newOpenPhotoBig", 1)<1) {dialogNewOpen();preferences.edit().putInt("newOpenPhotoBig", 1).commit();}
	    ActivityPhotoSmall.startGC();
	    }catch (Exception e) {
		}catch (Error e) {
		} 
	}  
	/**
	 * Adds or clears FLAG_FULLSCREEN on the window; any failure is ignored.
	 */
	private void setFlagForWindow(boolean isFulScreen){
		try{
		if(isFulScreen){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		}catch(Throwable e){
		}		
	}
	@Override
	  public void onResume() {
			    super.onResume();
			    try{
			    	// Claims sInstance only if no other instance holds it.
			    	if(sInstance==null) sInstance=this;
			    }catch (Exception e) {}catch (Error e) {}
		    try{
		    // The whole view tree is rebuilt on each resume because onPause tears it down. An
		    // OutOfMemoryError here is recorded in ActivityPhotoSmall.isOutOffMemory.
		    setLayout();
		    }catch (Exception e) {}catch (OutOfMemoryError e) {
		    	ActivityPhotoSmall.isOutOffMemory=true;
			}
			    
	}
	@Override
	  public void onPause() {
			    super.onPause(); 
			    // Everything built in setLayout is released here: the cache is evicted, views are
			    // removed, thumbnail threads are interrupted, adapters lose their context and
			    // list, and fields are nulled so that onResume starts from scratch.
			    try{sInstance=null;
			    try{if(bitmapCache!=null) bitmapCache.evictAll();bitmapCache=null;}catch (Exception e){e.printStackTrace();}
			    try{if(layoutMain!=null) layoutMain.removeAllViews();}catch (Exception e) {}
			    try{if(layoutMain!=null) layoutMain.destroyDrawingCache();}catch (Exception e) {}
			    try{if(layoutAds!=null) layoutAds.removeAllViews();}catch (Exception e) {}
			    try{if(layoutAds!=null) layoutAds.destroyDrawingCache();}catch (Exception e) {}
			    // Each thumbnail thread is interrupted in its own try, so one failure does not
			    // stop the rest.
			    try{if(threadRow!=null && threadRow.size()>0){for (int i = 0; i<threadRow.size(); i++){try{threadRow.get(i).interrupt();}catch(Exception e1){}catch (Error e1) {}}} threadRow=null;}catch(Exception e1){}catch (Error e1) {}
			    // Drops every thumbnail drawable held by the shared rows, so they are decoded
			    // again after resume.
			    try{if(ActivityPhotoSmallStatic.rowPhotoSmall!=null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){for (int i = 0; i<ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++){try{ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();}catch (Exception e) {}}}}catch(Exception e1){}catch (Error e1) {}	
			    try{
			    if(viewPagerPhoto!=null && viewPagerPhoto.getChildCount()>0){
			    	for(int i=0;i<viewPagerPhoto.getChildCount();i++){			    		
			    		try{viewPagerPhoto.getChildAt(i).destroyDrawingCache();}catch(Exception e){}
			    		catch (Error e){}
			    	}}viewPagerPhoto=null;
			    }catch(Exception e){}catch (Error e) {}
			    try{
			    if(gallery!=null && gallery.getChildCount()>0){
					    	for(int i=0;i<gallery.getChildCount();i++){			    		
					    		try{gallery.getChildAt(i).destroyDrawingCache();}catch(Exception e){}
					    		catch (Error e){}
					    	}}gallery=null;
			    }catch(Exception e){}catch (Error e) {}
			    // galleryLV is removed from layoutMain before being nulled, while layoutMain is
			    // still set.
			    try{if(galleryLV!=null) layoutMain.removeView(galleryLV);}catch (Exception e) {}catch (Error e) {}
			    try{if(galleryLV!=null && galleryLV.getChildCount()>0){
			    	for(int i=0;i<galleryLV.getChildCount();i++){			    		
			    		try{galleryLV.getChildAt(i).destroyDrawingCache();}catch(Exception e){}
			    		catch (Error e){}
			    	}}galleryLV=null;
			    }catch(Exception e){}catch (Error e) {}
			    // Adapters are emptied before they are dropped, so views they still back cannot
			    // reach the activity or the list.
			    try{if(adapterForPhoto!=null) {adapterForPhoto.context=null;adapterForPhoto.tmpRow=null;}adapterForPhoto=null;}catch (Exception e) {}
			    try{if(adapterForGallary!=null) {adapterForGallary.context=null;adapterForGallary.tmpRow=null;}adapterForGallary=null;}catch (Exception e) {}
			    try{txtSelectModeFilterColor=null;imgFavorite=null;imgFilterImage=null;}catch (Exception e) {}catch (Error e) {}
			    layoutAds=null;
			    layoutMain=null;
			    
			    ActivityPhotoSmall.myGC();
			    }catch (Exception e) {}catch (Error e) {}
	}
		@Override
		  public void onStop() {
			super.onStop();
			try{
				// The overlay lives in the WindowManager, so it is removed on every stop; onStart
				// adds it back.
				onToutchLockPopupRemove();
				// Not finishing: remember the position so the activity can be restored after a mode change
				if(!isFinishing()){
				isChengeMode=true;
				viewVisiblePositionChengeMode=DB_POSITION;
				}else{
				isChengeMode=false;	
				viewVisiblePositionChengeMode=0;
				// A finishing activity asks running downloads to stop, and the next onStart clears
				// the request.
				exitTurnLoadSmallPhotoAsyncTask=true;
				}	
			}catch (Exception e) {}catch (Error e) {}
		}
		@Override
		public void onStart() {
			super.onStart();
			// Downloads may run again after a restart. The popup is restored only when enabled,
			// and the preference defaults to 1 here.
			try{exitTurnLoadSmallPhotoAsyncTask=false;
			if(preferences.getInt("prefViseblePopup", 1)==1) onToutchLockPopupResume();}catch (Exception e) {}catch (Error e) {	}
			try{
			// A null pager means onPause tore the views down, so onResume is called directly to
			// rebuild. With views present but no rows left there is nothing to show, so the
			// activity finishes.
			if(viewPagerPhoto==null) onResume();	
			else if(ActivityPhotoSmallStatic.rowPhotoSmall==null||ActivityPhotoSmallStatic.rowPhotoSmall.size()==0) finish();
			}catch (Exception e) {}catch (Error e) {}
		}
		
		/**
		 * Information dialog shown at most once. Its OK listener does nothing beyond the default
		 * dismiss.
		 */
		private void dialogNewOpen(){
			DialogInterface.OnClickListener oDialogInterface=new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
														
			}
			};		
			AlertDialog.Builder adb = new AlertDialog.Builder(ActivityPhoto.this);
			adb.setMessage(getString(R.string.dialogOtherSizeText));
			adb.setPositiveButton(ActivityPhoto.this.getString(android.R.string.ok), oDialogInterface);			
			adb.show();	
		}
		/**
		 * Ids feed RelativeLayout rules, so each view used as an anchor takes its own id from
		 * here.
		 */
		public static int getNextID(){ID_AUTO_NEXT++;return ID_AUTO_NEXT;}
		private void setLayout(){
	    	// Old views are cleared before a new root is built.
	    	try{if(layoutMain!=null) layoutMain.removeAllViews();}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}catch (Exception e){}
	    	layoutMain=new RelativeLayout(this);
	    	layoutMain.setId(ActivityPhoto.getNextID());
	    	layoutMain.setBackgroundColor(0xff444444);
			RelativeLayout.LayoutParams layoutRLParams=new RelativeLayout.LayoutParams(FP,FP);
			layoutMain.setLayoutParams(layoutRLParams);
			txtInfoBigPhoto=new TextView(this);	
			// txtInfoBigPhoto gets its id before the properties panel is built, so the panel can
			// be laid out above it by id.
			txtInfoBigPhoto.setId(getNextID());
			// Order matters: layoutAds must exist before createUIPhotoSmall and the gallery panels
			// read its id.
			createUIAds();
			createUIPhotoSmall();
	        setContentView(layoutMain);
	        try{
		    // Re-adding layoutAds after the pager puts it on top of the other children.
		    layoutMain.removeView(layoutAds);
	        layoutMain.addView(layoutAds);
	         }catch (Exception e) {}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}
		}
		/**
		 * Builds the invisible top-centre strip whose id anchors the gallery strip, the list and
		 * the properties panel.
		 */
		private void createUIAds(){
			layoutAds=new LinearLayout(this);	
			layoutAds.setId(getNextID());
			layoutAds.setOrientation(LinearLayout.HORIZONTAL);
			layoutAds.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams paramsRL=new RelativeLayout.LayoutParams(WC, WC);
			paramsRL.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			paramsRL.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutAds.setVisibility(View.INVISIBLE);
			layoutAds.setLayoutParams(paramsRL);
		}

	/**
	 * Builds the pager, its page listeners and the hidden properties panel, then moves to the
	 * starting position and queues its big photo if the file is missing.
	 */
	private void createUIPhotoSmall() {

		// Размеры превью
		if (DISPLAY_WIDTH <= 480) {
			// Thumbnails are a third of the width up to 480 px and a fifth above that; 480 gives
			// 160 and 1080 gives 216.
			iSize = DISPLAY_WIDTH / 3;
		} else {
			iSize = DISPLAY_WIDTH / 5;
		}

		// The pager adapter reads the shared rows directly. If it cannot be built, the activity is
		// asked to finish.
		try {
			adapterForPhoto = new AdapterForMultiPhoto(this, ActivityPhotoSmallStatic.rowPhotoSmall);
		} catch (Exception e) {
			adapterForPhoto = null;
		} catch (OutOfMemoryError e) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}
		if (adapterForPhoto == null) {
			finish();
		}

		// The pager is vertically centred and full width. The bottom panel and the vertical list
		// later change these params, and closeBottomPanel restores them.
		viewPagerPhoto = new ViewPager(this);
		RelativeLayout.LayoutParams rept = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rept.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		viewPagerPhoto.setLayoutParams(rept);
		viewPagerPhoto.setAdapter(adapterForPhoto);

		// The page listener keeps the shared position, the thumbnails, the popup and the
		// properties in step with the page on screen.
		viewPagerPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {

				ActivityPhotoSmall.startGC();

				// DB_POSITION follows the page so that the other screens and onStop see it.
				DB_POSITION = position;

				try {// Обработка Выбора
					// The small-photo screen is told the same position.
					ActivityPhotoSmall.nowPosition = position;
					// Within the last three rows, such as position 17 of 20, more rows are
					// requested. Favourites use loadFavoritePhotoSmallAsuncTask at a third of the
					// longer side, local photos load nothing more, and other sources use
					// loadAllPhotoSmallAsuncTask while fewer than 100 errors are counted.
					if (position >= (ActivityPhotoSmallStatic.rowPhotoSmall.size() - 3)) { // если мы находимся в конце галереи - качаем еще
						if (DB_DOMEN.equals(getString(R.string.presetSystemFavorite))) {
							new ActivityPhotoSmall.loadFavoritePhotoSmallAsuncTask(getApplicationContext(), DISPLAY_MAX / 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
						} else if (DB_DOMEN.equals(getString(R.string.presetSystemLocale))) {
							// локальные фото не подгружаются
						} else if (DB_DOMEN.equals(getString(R.string.presetSystemPopulare))) {
							if (ActivityPhotoSmall.errorCount < 100) {
								ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(getApplicationContext());
							}
						} else {
							if (ActivityPhotoSmall.errorCount < 100) {
								ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(getApplicationContext());
							}
						}
					}
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
					ActivityPhotoSmall.isOutOffMemory = true;
				}

				// Both thumbnail views are kept on the same position as the pager.
				try {
					if (gallery != null) {
						gallery.setSelection(position);
					}
				} catch (Exception e) {

				} catch (OutOfMemoryError e) {
					ActivityPhotoSmall.isOutOffMemory = true;
				}

				try {
					if (galleryLV != null) {
						galleryLV.setSelection(position);
					}
				} catch (Exception e) {

				} catch (OutOfMemoryError e) {
					ActivityPhotoSmall.isOutOffMemory = true;
				}

				try {
					// Popup and properties text are refreshed for the new photo.
					setTextPopup(position);
				} catch (Throwable e) {

				}

				// The thumbnail refresh and the favourite state wait 300 ms; see clearBMP.
				clearBMP(position);

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A tap on the pager toggles the bottom panel. Pages install the same toggle on their own
		// views.
		viewPagerPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (isShowBottomPanel == false) {
						openBottomPanel();
					} else {
						closeBottomPanel();
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		});

		// A long press opens the options menu, and returning true consumes the event.
		viewPagerPhoto.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				try {
					new DialogMenu(getApplicationContext()).show();

				} catch (Throwable e) {

				}
				return true;
			}
		});

		// Removing before adding avoids adding a view that already has this parent.
		try {
			layoutMain.removeView(viewPagerPhoto);
			layoutMain.addView(viewPagerPhoto);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}

		// The properties panel starts hidden, just off the right edge.
		try { // Создаем панель свойств
			isOpenProperties = false;
			// In portrait 1080x1920 the panel width is 810 px; in landscape 1920x1080 it is 960
			// px.
			widthScreen = dm.widthPixels;
			if (dm.widthPixels < dm.heightPixels) {
				widthProperties = widthScreen * 3 / 4;
			} else {
				widthProperties = widthScreen / 2;
			}

			// A strip one fiftieth of the screen width sits on the right edge; dragging from it
			// pulls the panel in.
			RelativeLayout layoutOpenClose = new RelativeLayout(this);
			android.widget.RelativeLayout.LayoutParams layoutOpenCloseParams = new android.widget.RelativeLayout.LayoutParams(dm.widthPixels / 50, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutOpenCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutOpenClose.setLayoutParams(layoutOpenCloseParams);
			layoutOpenClose.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try {
						// While the finger moves, the panel's left edge follows the raw x, but
						// only inside widthScreen - widthProperties .. widthScreen. Moves outside
						// that range leave the panel where it is.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							int x = (int) event.getRawX();
							if (x >= (widthScreen - widthProperties) && x <= widthScreen) {
								// Получаем нашу параметризацию
								android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
								// Устанавливаем позицию
								lp.setMargins(x, 0, 0, 0);
								// Применяем настройки
								layoutMain.updateViewLayout(layoutProperties, lp);
								return true;
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// On release the panel snaps. With a 1080 px screen and an 810 px
							// panel: if it was open, a release right of 405 closes it and anything
							// else reopens it; if it was closed, a release right of 945 keeps it
							// closed and anything else opens it. A closed panel thus needs a pull
							// of more than a sixth of its width.
							int x = (int) event.getRawX();
							int startX = xMoveProperties;
							if (isOpenProperties) {
								if (x > (widthScreen - (widthProperties * 5 / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							} else {
								if (x > (widthScreen - (widthProperties / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							}
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Only the panel's own MOVE handler reads this value; the edge strip's
							// handler works from the raw x.
							xMoveProperties = (int) event.getRawX();
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
					// Every event is consumed, so the pager under the strip does not see it.
					return true;
				}
			});
			layoutMain.addView(layoutOpenClose);

			layoutProperties = new RelativeLayout(this);
			layoutProperties.setId(getNextID());
			layoutProperties.setBackgroundColor(Color.argb(220, 30, 30, 30));

			android.widget.RelativeLayout.LayoutParams layoutPropertiesParams = new android.widget.RelativeLayout.LayoutParams(widthProperties, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The panel's x is its left margin from the parent's left, so ALIGN_PARENT_LEFT plus a
			// margin of widthScreen starts it just off screen.
			layoutPropertiesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			try {
				if (txtInfoBigPhoto != null) {
					// Vertically the panel sits above the info text, and below the gallery strip
					// in portrait or the ads strip otherwise.
					layoutPropertiesParams.addRule(RelativeLayout.ABOVE, txtInfoBigPhoto.getId());
				}
				if (dm.widthPixels < dm.heightPixels && layoutGalleryPanel != null) {
					layoutPropertiesParams.addRule(RelativeLayout.BELOW, layoutGalleryPanel.getId());
				} else {
					if (layoutAds != null) {
						layoutPropertiesParams.addRule(RelativeLayout.BELOW, layoutAds.getId());
					}
				}
			} catch (Exception e) {
			}
			// The starting margin is widthScreen: hidden.
			layoutPropertiesParams.setMargins(widthScreen, 0, 0, 0);
			layoutProperties.setLayoutParams(layoutPropertiesParams);
			layoutMain.addView(layoutProperties);

			layoutProperties.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// x is the panel's left edge, the raw x minus the offset from
							// ACTION_DOWN. With a 1080 px screen and an 810 px panel, touching
							// down at raw 500 on an open panel gives an offset of 500 + 810 - 1080
							// = 230, and moving to raw 700 puts the edge at 470.
							int x = (int) event.getRawX() - xMoveProperties;
							if (x >= (widthScreen - widthProperties) && x <= widthScreen) {
								// Получаем нашу параметризацию
								android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
								// Устанавливаем позицию
								lp.setMargins(x, 0, 0, 0);
								// Применяем настройки
								layoutMain.updateViewLayout(layoutProperties, lp);
								return true;
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// Same snap rule as the edge strip, applied to the panel's edge
							// instead of the finger position.
							int x = (int) event.getRawX() - xMoveProperties;
							int startX = xMoveProperties;
							if (isOpenProperties) {
								if (x > (widthScreen - (widthProperties * 5 / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							} else {
								if (x > (widthScreen - (widthProperties / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							}
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Offset between the finger and the panel's open position, computed
							// once per gesture.
							xMoveProperties = ((int) event.getRawX()) + widthProperties - widthScreen;
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
					// All panel touches are consumed, so the pager behind the panel does not
					// react.
					return true;
				}
			});

			LinearLayout layoutInLayoutProperties = new LinearLayout(this);
			// The content area is the panel width less a twentieth of the screen, centred
			// vertically with a fortieth-of-screen margin on every side; on a 1080 px screen with
			// an 810 px panel it is 756 px wide.
			android.widget.RelativeLayout.LayoutParams layoutInLayoutPropertiesParams = new android.widget.RelativeLayout.LayoutParams(widthProperties - (dm.widthPixels / 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutInLayoutProperties.setMinimumWidth(widthProperties - (dm.widthPixels / 20));
			layoutInLayoutPropertiesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutInLayoutPropertiesParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutInLayoutPropertiesParams.setMargins((dm.widthPixels / 40), (dm.widthPixels / 40), (dm.widthPixels / 40), (dm.widthPixels / 40));
			layoutInLayoutProperties.setLayoutParams(layoutInLayoutPropertiesParams);
			txtProperties = new TextView(this);
			LinearLayout.LayoutParams txtPropertiesParams = new LinearLayout.LayoutParams(widthProperties - (dm.widthPixels / 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
			txtProperties.setLayoutParams(txtPropertiesParams);
			layoutInLayoutProperties.addView(txtProperties);
			layoutProperties.addView(layoutInLayoutProperties);

		} catch (Throwable e) {
			// A failure while building the panel is printed; the pager was already added, so the
			// screen still shows photos.
			e.printStackTrace();
		}

		try {
			// Fresh open: the pager jumps to DB_POSITION when it is inside the list, shows that
			// photo's info, and queues its big photo when the file is missing.
			if (isChengeMode == false) {

				if ((DB_POSITION >= 0) && (ActivityPhotoSmallStatic.rowPhotoSmall != null) && (DB_POSITION < ActivityPhotoSmallStatic.rowPhotoSmall.size())) {
					viewPagerPhoto.setCurrentItem(DB_POSITION);
					try {
						setTextPopup(DB_POSITION);
					} catch (Throwable e) {

					}

					// A missing or not yet created big file puts the position into the download
					// queue.
					if ((ActivityPhotoSmallStatic.rowPhotoSmall.get(DB_POSITION).getFileBigPhoto() == null) || (ActivityPhotoSmallStatic.rowPhotoSmall.get(DB_POSITION).getFileBigPhoto().exists() == false)) {
						setNewTurnRow(DB_POSITION);
					}
				}
			}

			// After a stop without finish, the remembered position is restored instead, when it is
			// above zero and inside the list.
			if ((isChengeMode == true) && (viewVisiblePositionChengeMode > 0) && (ActivityPhotoSmallStatic.rowPhotoSmall != null) && (viewVisiblePositionChengeMode < ActivityPhotoSmallStatic.rowPhotoSmall.size())) {
				viewPagerPhoto.setCurrentItem(viewVisiblePositionChengeMode);
			}

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}

	}

	/**
	 * Hides the panel at once by moving its left edge to widthScreen, without animation; the back
	 * key uses this.
	 */
	private void setCloseProperties() {
		try {
			isOpenProperties = false;
			// Получаем нашу параметризацию
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
			// Устанавливаем позицию
			lp.setMargins(widthScreen, 0, 0, 0);
			// Применяем настройки
			layoutMain.updateViewLayout(layoutProperties, lp);
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	/**
	 * Animates the panel open. Each call moves the left edge a tenth of the screen to the left,
	 * clamps it at the fully open x and repeats after 50 ms until it is there. With a 1080 px
	 * screen and an 810 px panel, starting at 1080 gives 972, 864, and so on down to 324, then 216
	 * is clamped to 270 and the eighth step ends the animation.
	 */
	private void setOpenPropertiesRun() {
		try {
			isOpenProperties = true;
			xPropertiesRunOpen = xPropertiesRunOpen - (widthScreen / 10);
			if (xPropertiesRunOpen < (widthScreen - widthProperties)) {
				xPropertiesRunOpen = (widthScreen - widthProperties);
			}
			// Получаем нашу параметризацию
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
			// Устанавливаем позицию
			lp.setMargins(xPropertiesRunOpen, 0, 0, 0);
			// Применяем настройки
			layoutMain.updateViewLayout(layoutProperties, lp);
			// Each step posts the next one through a new Handler on the calling main thread.
			if (xPropertiesRunOpen > (widthScreen - widthProperties)) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						setOpenPropertiesRun();
					}
				}, 50);
			} else {
				// At the end the text is reloaded only if the last read failed, so opening the
				// panel after a download completes shows its data.
				if (isNotProperties == true) {
					setTextProperties();
				}
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	/**
	 * Mirror of the open animation: it moves right a tenth of the screen every 50 ms until the
	 * left edge reaches widthScreen, off screen.
	 */
	private void setClosePropertiesRun() {
		try {
			isOpenProperties = false;
			xPropertiesRunOpen = xPropertiesRunOpen + (widthScreen / 10);
			if (xPropertiesRunOpen > widthScreen) {
				xPropertiesRunOpen = widthScreen;
			}
			// Получаем нашу параметризацию
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
			// Устанавливаем позицию
			lp.setMargins(xPropertiesRunOpen, 0, 0, 0);
			// Применяем настройки
			layoutMain.updateViewLayout(layoutProperties, lp);
			// Further steps are posted only while the panel is still partly visible.
			if (xPropertiesRunOpen < widthScreen) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						setClosePropertiesRun();
					}
				}, 50);
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}



    /* создание popup*/
    private void createPopup() {
        // Builds the overlay popup with two bordered rows, pixel size on top and byte size below,
        // and adds it to the WindowManager at the stored or default position.
        try {
            // Row height is cvet millimetres in pixels: 4 mm, or 6 mm on screens over 100 mm wide.
            // The width in inches is truncated before the conversion to millimetres.
            int cvet = 4;
            int qwerty = dm.widthPixels / dm.densityDpi;
            double asdfgh = (double) qwerty;
            double mmdl = asdfgh * 25.4;
            if (mmdl > 100) {
                cvet = 6;
            }
            // With 1080 px at 420 dpi: 2 whole inches, so 50.8 mm and 4 mm rows; 1080 / (50.8 / 4)
            // gives 85 px rows, a 340x170 popup.
            asdfgh = (double) dm.widthPixels;
            asdfgh = asdfgh / (mmdl / cvet);
            iSizePopupTop = (int) asdfgh;


            layoutPopup = new RelativeLayout(this);
            layoutPopup.setId(getNextID());
            playoutPopup = new WindowManager.LayoutParams();
            playoutPopup.width = iSizePopupTop * 4;
            playoutPopup.height = iSizePopupTop + iSizePopupTop; 
            playoutPopup.format = PixelFormat.TRANSPARENT;
            // NOT_FOCUSABLE and NOT_TOUCH_MODAL let touches outside the popup reach the activity,
            // and the popup never takes key focus.
            playoutPopup.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            playoutPopup.gravity = Gravity.TOP | Gravity.LEFT;

            // The default position is 10,100 px. A stored percentage above 0 replaces it, so
            // prefPopupX 50 on a 1080 px screen gives x 540.
            int px = 10;
            int py = 100;
            try {
                if (preferences.getInt("prefPopupX", 0) > 0) {
                    px = (preferences.getInt("prefPopupX", 0) * dm.widthPixels) / 100;
                }
                if (preferences.getInt("prefPopupY", 0) > 0) {
                    py = (preferences.getInt("prefPopupY", 0) * dm.heightPixels) / 100;
                }
            } catch (Exception | Error ignored) {
            }
            playoutPopup.x = px;
            playoutPopup.y = py;

            layoutPopup.setBackgroundColor(Color.argb(200, 50, 50, 50));

            final Context fContext = this;
            // Moves drag the popup; an up event decides between a tap and the end of a drag.
            layoutPopup.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        try {
                            onToutchLockPopup(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            // Down and up at the same raw point is a tap: it opens the other-size
                            // dialog when the photo has alternative sizes. Otherwise the drag ends
                            // and the position is saved.
                            if ((popapStartX == (int) event.getRawX())
                                    && (popapStartY == (int) event.getRawY())) {
                                int iPos = viewPagerPhoto.getCurrentItem();
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(iPos).getOtherSize().size() > 0) {
                                    newDialogOtherSize(fContext);
                                }
                            } else {
                                onToutchLockPopupEnd(event);
                            }
                        } catch (Exception ignored) {
                        } catch (Error ignored) {}
                        // Reset so the next gesture starts clean.
                        popapStartX = 0;
                        popapStartY = 0;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            popapStartX = (int) event.getRawX();
                            popapStartY = (int) event.getRawY();
                        } catch (Exception | Error ignored) {}
                    }

                    return false;
                }
            });

            // The top row holds the pixel dimensions and is exactly one row tall.
            RelativeLayout layoutPopupTop = new RelativeLayout(this);
            layoutPopupTop.setId(getNextID());
            RelativeLayout.LayoutParams llpRV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, iSizePopupTop);
            layoutPopupTop.setLayoutParams(llpRV);

            // One-pixel lines at the top and bottom of each row draw its border.
            LinearLayout lineBordTopCvet1 = new LinearLayout(this);
            lineBordTopCvet1.setMinimumHeight(1);
            lineBordTopCvet1.setMinimumWidth(dm.widthPixels);
            lineBordTopCvet1.setBackgroundColor(Color.argb(200, 99, 99, 99));

            RelativeLayout.LayoutParams ll1RV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll1RV.height = 1;
            ll1RV.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lineBordTopCvet1.setLayoutParams(ll1RV);
            layoutPopupTop.addView(lineBordTopCvet1);

            LinearLayout lineBordBottomCvet1 = new LinearLayout(this);
            lineBordBottomCvet1.setMinimumHeight(1);
            lineBordBottomCvet1.setMinimumWidth(dm.widthPixels);
            lineBordBottomCvet1.setBackgroundColor(Color.rgb(22, 22, 22));
            RelativeLayout.LayoutParams ll2RV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll2RV.height = 1;
            ll2RV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lineBordBottomCvet1.setLayoutParams(ll2RV);
            layoutPopupTop.addView(lineBordBottomCvet1);

            txtPopupTop = new TextView(this);
            txtPopupTop.setId(getNextID());
            RelativeLayout.LayoutParams llpTPP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llpTPP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            txtPopupTop.setLayoutParams(llpTPP);
            txtPopupTop.setText("");
            layoutPopupTop.addView(txtPopupTop);

            layoutPopup.addView(layoutPopupTop);

            //------------------------------------------------------
            RelativeLayout layoutPopupTopEnd = new RelativeLayout(this);
            // The second row, placed below the first, holds the file size in txtPopup.
            layoutPopupTopEnd.setId(getNextID());
            RelativeLayout.LayoutParams llpRVTopEnd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, iSizePopupTop);
            llpRVTopEnd.addRule(RelativeLayout.BELOW, layoutPopupTop.getId());// под верхним блоком
            layoutPopupTopEnd.setLayoutParams(llpRVTopEnd);

            LinearLayout lineBordTop2Cvet1 = new LinearLayout(this);
            lineBordTop2Cvet1.setMinimumHeight(1);
            lineBordTop2Cvet1.setMinimumWidth(dm.widthPixels);
            lineBordTop2Cvet1.setBackgroundColor(Color.argb(200, 99, 99, 99));

            RelativeLayout.LayoutParams ll1RV2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll1RV2.height = 1;
            ll1RV2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lineBordTop2Cvet1.setLayoutParams(ll1RV2);
            layoutPopupTopEnd.addView(lineBordTop2Cvet1);

            LinearLayout lineBordBottom2Cvet1 = new LinearLayout(this);
            lineBordBottom2Cvet1.setMinimumHeight(1);
            lineBordBottom2Cvet1.setMinimumWidth(dm.widthPixels);
            lineBordBottom2Cvet1.setBackgroundColor(Color.rgb(22, 22, 22));
            RelativeLayout.LayoutParams ll2RV2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll2RV2.height = 1;
            ll2RV2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lineBordBottom2Cvet1.setLayoutParams(ll2RV2);
            layoutPopupTopEnd.addView(lineBordBottom2Cvet1);

            txtPopup = new TextView(this);
            txtPopup.setId(getNextID());
            RelativeLayout.LayoutParams llpTPP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llpTPP2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            txtPopup.setLayoutParams(llpTPP2);
            txtPopup.setText("");

            layoutPopupTopEnd.addView(txtPopup);
            layoutPopup.addView(layoutPopupTopEnd);
            // The popup is added to the window rather than to layoutMain, so it floats over the
            // whole activity.
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.addView(layoutPopup, playoutPopup);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*перемещение popup*/
    private void onToutchLockPopup(MotionEvent event) {
        // Centres the popup horizontally on the finger, with its top at the finger's y, and
        // updates the window layout on every move.
        try {

            int xPopup = (int) event.getRawX();
            int yPopup = (int) event.getRawY();
            playoutPopup.x = xPopup - (playoutPopup.width / 2);
            playoutPopup.y = yPopup;
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.updateViewLayout(layoutPopup, playoutPopup);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }


    }
    /*перемещение popup завершено*/
    private void onToutchLockPopupEnd(MotionEvent event) {
        // Removes and re-adds the overlay with its current params. setTextPopup and
        // onToutchLockPopupResume call it with null just to re-attach it so it redraws.
        try {

            try {
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                wm.removeView(layoutPopup);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            try {
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                wm.addView(layoutPopup, playoutPopup);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            // After a drag the release point is stored as a percentage of the screen so it
            // survives rotation: raw 540,960 on 1080x1920 stores 50 and 50. createPopup ignores
            // stored values of 0.
            if (event != null) try {

                int px = (((int) event.getRawX()) * 100) / dm.widthPixels;
                int py = (((int) event.getRawY()) * 100) / dm.heightPixels;

                preferences.edit().putInt("prefPopupX", px).commit();
                preferences.edit().putInt("prefPopupY", py).commit();

            } catch (Exception ignored) {
            } catch (Error ignored) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*удаление popup*/
    private void onToutchLockPopupRemove() {
        // Removes the overlay but keeps layoutPopup, so a later resume re-adds the same view
        // instead of building a new one.
        try {

            if (layoutPopup != null) {
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                wm.removeView(layoutPopup);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*возобновление popup*/
    private void onToutchLockPopupResume() {
        // An existing overlay is re-attached whatever the preference says; a new one is built only
        // when the preference is 1.
        try {
            if (layoutPopup != null) {
                onToutchLockPopupEnd(null);
            } else if ((preferences.getInt("prefViseblePopup", 0)) == 1) {
                createPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*установка данных в popup*/
    private void setTextPopup(int iPosition) {
        // Fills the popup with the pixel size from a bounds-only decode and the file size, then
        // re-attaches the overlay so it redraws. This is skipped unless the popup preference is 1,
        // and any failure, such as a big file not downloaded yet, is printed.
        try {
            if ((preferences.getInt("prefViseblePopup", 0)) == 1) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the image header, so no bitmap memory is
                // allocated.
                options.inJustDecodeBounds = true;

                try (FileInputStream fisPopup = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(iPosition).fileBigPhoto.getAbsolutePath())) {
                    BitmapFactory.decodeStream(fisPopup, null, options);
                }
                String szFileSize = ActivityPhotoSmall.getFileSize(ActivityPhotoSmallStatic.rowPhotoSmall.get(iPosition).getFileBigPhoto());
                if (txtPopupTop != null)
                    txtPopupTop.setText(String.valueOf(options.outWidth) + " X " + String.valueOf(options.outHeight));
                if (txtPopup != null) txtPopup.setText(szFileSize);
                onToutchLockPopupEnd(null); 
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Either view being present is enough to refresh the properties text.
            if ((txtProperties != null) | (txtInfoBigPhoto != null)) {
                setTextProperties();
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    private void setTextProperties() {
        // Builds two texts for the current pager item: a one-line summary of name, size, pixel
        // dimensions and position of total for txtInfoBigPhoto, and a multi-line list with EXIF
        // fields for the properties panel.
        try {
            isNotProperties = false;
            File pF = ActivityPhotoSmallStatic.rowPhotoSmall.get(viewPagerPhoto.getCurrentItem()).getFileBigPhoto();
            String szFileSize = ActivityPhotoSmall.getFileSize(pF); // размер файла
            // isNotProperties marks missing data. A null file makes the next line throw, and the
            // outer catch also turns that into isNotProperties.
            if ((pF == null) || (!pF.exists())) isNotProperties = true;
            Date lastModDate = new Date(pF.lastModified());  // дата файла

            int width = 0; // ширина и высота изображения 
            int height = 0;
            // A failed header decode leaves width and height at 0 and marks the data as
            // incomplete.
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (FileInputStream fisProperties = new FileInputStream(pF)) {
                    BitmapFactory.decodeStream(fisProperties, null, options);
                }
                width = options.outWidth;
                height = options.outHeight;
            } catch (Exception ee) {
                isNotProperties = true;
            }

            ExifInterface exif = null;
            try {
                // A file that ExifInterface cannot read simply gets no EXIF section.
                exif = new ExifInterface(pF.getAbsolutePath());
            } catch (Throwable ignored) {}
            // теперь покажем данные, полученные после подготовки
            String szInfo = pF.getName() + "   " + ActivityPhotoSmall.getFileSize(pF.length()) + "   " +
                    String.valueOf(width) + " X " + String.valueOf(height) + "   " +
                    (viewPagerPhoto.getCurrentItem() + 1) + "/" + ActivityPhotoSmallStatic.rowPhotoSmall.size();
            // Every property starts with a newline, so the text begins with an empty line;
            // positions in the summary are shown one-based, so item 0 of 12 reads 1/12.
            String szProperties = "\n" + getString(R.string.dialogFilePropertiesText1) + " " + szFileSize; // размер файла
            szProperties += "\n" + getString(R.string.dialogFilePropertiesText2) + " " + String.valueOf(width) + "X" + String.valueOf(height); // реальный размер фото
            // The modification time is formatted as day/month/two-digit year and hours, minutes,
            // seconds, with the device's default locale.
            szProperties += "\n" + getString(R.string.dialogFilePropertiesText3) + " " + (new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault())).format(lastModDate); // дата файла

            if (exif != null) {
                try {
                    String sEXF;
                    boolean isRowEXIF = false; // флаг, если данные добавлялись - первая запись выведет строку исходя из значения флага
                    try {
                        // Each tag is read in its own try: a missing tag returns null, trim then
                        // throws, and that tag is skipped without affecting the others.
                        sEXF = exif.getAttribute(ExifInterface.TAG_DATETIME).trim();
                        if (sEXF.length() > 0) {
                            // The EXIF heading is added once, before the first tag that has a
                            // value.
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nDate: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_MODEL).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nModel: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_MAKE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nMake: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nISO: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            // A white balance value of 0 is shown as automatic and any other value
                            // as manual.
                            if (sEXF.equals("0")) szProperties += "\nWhite balance: avto";
                            else szProperties += "\nWhite balance: manual";
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nGPS ALTITUDE: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nGPS LATITUDE: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nGPS LONGITUDE: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD).trim().length();
                    } catch (Exception | Error ignored) {}
                } catch (Exception | Error ignored) {}
            } // if (exif != null) {
            // The full path comes last in the panel text.
            szProperties += "\n" + getString(R.string.dialogFilePropertiesText4) + " " + pF.getPath(); // путь к файлу
            if (txtProperties != null) {
                txtProperties.setText(szProperties);
            }
            if (txtInfoBigPhoto != null) {
                txtInfoBigPhoto.setText(szInfo);
            }

        } catch (Throwable e) {
            // Any failure leaves both views unchanged and marks the data as incomplete, so the
            // next open of the panel tries again.
            isNotProperties = true;
        }
    }

    /* добавление позиции в очередь загрузки, если её там ещё нет*/
    private void setNewTurnRow(int iPosition) {
        // Adds a position to the download queue once and starts a task for it.
        try {
            // The position being downloaded right now is not queued again.
            if (nowDownloadBigPhotoPosition == iPosition) {
                return;
            }
            if (turnRow == null) {
                turnRow = new ArrayList<>();
            }
            // Queue access is synchronized on the list, because the download tasks take from the
            // same list.
            synchronized (turnRow) {
            if (turnRow.size() > 0) {
                // The loop stops at the first matching entry, and reaching the last index without
                // a match appends. For [3,5] and 7: index 1 holds 5, so 7 is added and the next
                // check finds it and ends. For [3,5] and 5 the loop ends at index 1 without
                // adding.
                for (int iRow = 0; iRow < turnRow.size() && turnRow.get(iRow).intValue() != iPosition; iRow++) {
                    if (iRow >= turnRow.size() - 1) {
                        turnRow.add(Integer.valueOf(iPosition));
                        testNewTurnRow(this);
                    }
                }
            } else {
                // An empty queue gets the position and a task at once.
                turnRow.add(Integer.valueOf(iPosition));
                testNewTurnRow(this);
            }
            }
        } catch (Exception ignored) {}
    }

    /* запуск загрузки по очереди*/
    private void testNewTurnRow(Context context) {
        // Starts one download task per call on the thread pool: turnLoadPhotoBigYDiskAsynk at
        // ActivityPhotoSmall.YDiskPreviewSizeBig when isYDisk is set, otherwise
        // noTurnLoadPhotoSmallRowAsuncTask. Several tasks can run at once, each taking its own
        // positions from the queue.
        try {
            if (turnRow != null && turnRow.size() > 0) {
                if (ActivityPhotoSmall.isYDisk) {
                    ActivityPhotoSmall.isConnectedWiFi(this);
                    new turnLoadPhotoBigYDiskAsynk(context, ActivityPhotoSmall.YDiskPreviewSizeBig)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                } else {
                    new noTurnLoadPhotoSmallRowAsuncTask(context)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                }
            }
        } catch (Exception | Error ignored) {}
    }

    /**
     * Static entry for other screens to download the big photo of one position at once, outside
     * the queue order.
     */
    public static void turnLoadPhotoSmallRowPosition(Context context, int iPosition) {
        try {
            new turnLoadPhotoSmallRowPositionAsyncTask(context, iPosition)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        } catch (Exception | Error ignored) {}
    }

    /* установка обоев*/
    private void setWallpaperQuery(int iPosition) {
        // Default entry, without the offset mode.
        setWallpaperQuery(iPosition, false);
    }

    /* установка обоев*/
    private void setWallpaperQuery(int iPosition, boolean isNoOffset) {
        // Chooses between setting a small photo directly and opening the framing screen.
        try {

            boolean isBackgroundBigPhoto = DB_DOMEN.equals(getString(R.string.presetSystemFavorite)) | DB_DOMEN.equals(getString(R.string.presetSystemLocale));
            // если это избранное или выбрана системная по локации,
            // то будет применяться фоновая установка в любом случае,
            // а в остальных случаях при размере файла меньше 700х700 будет применяться установка из маленьких фото
            if (!isBackgroundBigPhoto) {

                // Only the header is read. When both sides are under 700 px, as with 640x480, the
                // small-photo path sets the file directly; 700x500 or larger goes to the framing
                // screen.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                FileInputStream fileInputStream = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(iPosition).getFileBigPhoto().getAbsolutePath());
                try {
                    BitmapFactory.decodeStream(fileInputStream, null, options);
                } catch (Exception | Error ignored) {}
                fileInputStream.close();
                if ((options.outWidth < 700) & (options.outHeight < 700)) {
                    setWallpaperQuerySmallSize(iPosition, false);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached for favourites, for local photos, for large photos and whenever the size check
        // throws.
        setWallpaperAsynk(iPosition, isNoOffset);
    }

    /**
     * Shows the bottom panel and the gallery strip; they stay until closeBottomPanel.
     */
    private void openBottomPanel() {
        // Guard against building a second copy while the panel is shown.
        if (isShowBottomPanel)
            return;
        createBottomPanel();
        createGalleryPanel();
    }

    /**
     * Removes the bar, the info text and both thumbnail containers, then centres the pager again
     * at full width, undoing the params set by createGalleryPanelVertical.
     */
    private void closeBottomPanel() {
        isShowBottomPanel = false;
        try {
            layoutMain.removeView(layoutBottomPanel);
            layoutMain.removeView(txtInfoBigPhoto);
            layoutMain.removeView(galleryLV);
            layoutMain.removeView(layoutGalleryPanel);
            RelativeLayout.LayoutParams rept = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rept.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            viewPagerPhoto.setLayoutParams(rept);
        } catch (Exception | Error ignored) {
        }
    }

    private void setSave(int position) {
        // The copy into the download folder runs on the shared thread pool.
        new saveAcyncTask(this, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }

    private void setShare(int position) {
        // Sharing runs on the shared thread pool and ends with a chooser.
        new shareAcyncTask(this, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }

    /**
     * Toggles the favourite: a favourite loses its copy and its thumbnail, another photo is copied.
     */
    private void setFavorite(int position) {
        // The favourite copy is matched by file name in the favourites folder, and its thumbnail
        // by an md5 of the copy's absolute path plus .cache.
        File file = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName());
        if (file.exists()) {
            file.delete();
            new File(ActivityPhotoSmall.getCacheDirFavoriteSmallFile(), ActivityPhotoSmall.md5(file.getAbsolutePath()) + ".cache").delete();
            testFavorite(position);
        } else {
            // Copying runs in favoriteAcyncTask, which refreshes the button when it finishes.
            new favoriteAcyncTask(this, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        }
    }

    /**
     * The favourite button is solid for a favourite (its copy exists), faint otherwise.
     */
    private void testFavorite(int position) {
        try {
            // The same icon is used in both states; only its alpha shows whether the photo is a
            // favourite.
            imgFavorite.setImageResource(R.drawable.butt_favorite_on);
            boolean isFavorite = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName()).exists();
            imgFavorite.setAlpha(isFavorite ? 1f : 0.3f);
        } catch (Exception | Error ignored) {
        }
    }

    /**
     * Asks, then deletes the photo, its thumbnail and its favourite copy and drops its row.
     */
    private void setDelete(final int position) {
        // The file is captured before the dialog opens, so the file of the row at that moment is
        // the one deleted.
        final File file = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialogDeleteTitle))
                .setMessage(getString(R.string.dialogDeleteText) + " " + file.getName() + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            File small = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall();
                            if (small != null)
                                small.delete();
                            new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), file.getName()).delete();
                            file.delete();
                            // The row is removed after its files. The pager, gallery and
                            // small-photo adapters are notified so their positions shift, and an
                            // empty list closes the screen.
                            ActivityPhotoSmallStatic.rowPhotoSmall.remove(position);
                            adapterForPhoto.notifyDataSetChanged();
                            if (adapterForGallary != null)
                                adapterForGallary.notifyDataSetChanged();
                            if (ActivityPhotoSmall.getInstance() != null && ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null)
                                ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.isEmpty())
                                finish();
                        } catch (Exception | Error ignored) {
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Draws the photo again from its file.
     */
    private void setRefresh(int position) {
        try {
            // Makes sure the cache exists, removes the photo's entry and drops its thumbnail.
            // Notifying the pager makes instantiateItem decode the file again, because
            // getItemPosition returns POSITION_NONE.
            newLruBitmapCache();
            bitmapCache.remove(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath());
            ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setNullImgGallery();
            adapterForPhoto.notifyDataSetChanged();
            if (adapterForGallary != null)
                adapterForGallary.notifyDataSetChanged();
        } catch (Exception | Error ignored) {
        }
    }

    private void setCrop(int position) {
        openOnPhoto(ActivityCutPhoto.class, position);
    }

    /** Opens the screen on the photo, with the extras that the crop and wallpaper screens read. */
    private void openOnPhoto(Class<?> screen, int position) {
        // SINGLE_TOP reuses the target if it is already on top. The position goes out as a String
        // extra, while the path carries the big file.
        Intent intent = new Intent(this, screen);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("db_path", ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath());
        intent.putExtra("db_position", String.valueOf(position));
        startActivity(intent);
    }

    /**
     * A small photo becomes the wallpaper as it is, without the framing screen, so no offset mode
     * applies to it.
     */
    private void setWallpaperQuerySmallSize(int position, boolean isOffset) {
        // The file is streamed to WallpaperManager on a new thread, so the screen keeps responding
        // while the wallpaper is set.
        final File file = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
        new Thread() {
            public void run() {
                try (FileInputStream in = new FileInputStream(file)) {
                    WallpaperManager.getInstance(getApplicationContext()).setStream(in);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens the framing screen (ActivitySetWallpapers) on the photo, in the offset mode asked for.
     */
    private void setWallpaperAsynk(int position, boolean isOffset) {
        // The static flag is set before the screen starts so that it can read it on creation.
        ActivitySetWallpapers.isOffset = isOffset;
        openOnPhoto(ActivitySetWallpapers.class, position);
    }

    /**
     * create the bottom panel with the action buttons and the info text above it
     */
    private void createBottomPanel() {
        // Builds the button bar and the info text above it, sized from the screen's physical
        // width.
        try {
            // Marked as shown first, so openBottomPanel does not rebuild while this runs.
            isShowBottomPanel = true;
            // The WeakReference is read straight away, so context is simply this activity.
            final Context context = new WeakReference<>(ActivityPhoto.this).get();

            int size1 = 0;

            // screen width in inches (integer), then in mm
            int sizeWidthMM = (dm.widthPixels) / dm.densityDpi;
            // Inches are truncated before the conversion, so a screen 2.6 inches wide counts as 2
            // inches, 50.8 mm.
            double sizeWidthMM2 = (double) sizeWidthMM * 25.4;

            // pixels per mm
            double k = (double) (dm.widthPixels) / (sizeWidthMM2);

            int marginLR = 0;

            // Buttons are 13 mm on screens over 100 mm wide and 11 mm otherwise. 1080 px over 50.8
            // mm is 21.3 px per mm, giving 233 px.
            if (sizeWidthMM2 > 100) {
                size1 = (int) ((double) 13 * k);
            } else {
                // size of one icon on screen
                size1 = (int) ((double) 11 * k);
            }

            isWidthBig = false;
            // Over 70 mm counts as a wide screen with eight buttons.
            if (sizeWidthMM2 > 70) {
                isWidthBig = true;
            }

            // Five buttons must fit; if not, each becomes a sixth of the width. Either way the
            // leftover is split into ten margins: 233 * 5 = 1165 > 1080, so size1 becomes 180 and
            // each margin (1080 - 900) / 10 = 18.
            if (size1 * 5 > dm.widthPixels) {
                // too big for 5 items -> set by default
                size1 = dm.widthPixels / 6;
                marginLR = (dm.widthPixels - size1 * 5) / 10;
            } else {
                // spare space is split into left and right margins
                marginLR = (dm.widthPixels - size1 * 5) / 10;
            }

            // big tab
            if (isWidthBig) {
                // The wide layout repeats the check for eight buttons with sixteen margins.
                if (size1 * 8 > dm.widthPixels) {
                    // too big for 8 items -> set by default
                    size1 = dm.widthPixels / 9;
                    marginLR = (dm.widthPixels - size1 * 8) / 16;
                } else {
                    // spare space is split into left and right margins
                    marginLR = (dm.widthPixels - size1 * 8) / 16;
                }
            }

            // The panel is a ninth taller than a button: 200 px for 180 px buttons.
            int sizePanel = size1 * 10 / 9;

            // Landscape screens under 150 mm shrink the buttons to 70% and recompute the margins
            // and the panel height.
            if ((dm.widthPixels > dm.heightPixels) && (sizeWidthMM2) < 150) {
                // make smaller for small screens (landscape)
                size1 = size1 * 7 / 10;
                marginLR = (dm.widthPixels - size1 * 5) / 10;

                if (isWidthBig) {
                    marginLR = (dm.widthPixels - size1 * 8) / 16;
                }
                sizePanel = size1 * 10 / 9;
            }

            // "More"
            ImageView imageViewMore = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            // More opens the options dialog. It sits at the right edge, while the other buttons
            // chain left to right from the wallpaper icon.
            imageViewMore.setId(getNextID());
            imageViewMore.setImageResource(R.drawable.butt_more);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    size1, size1);
            p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            p.width = size1;
            p.height = size1;
            p.setMargins(marginLR, 0, marginLR, 0);
            imageViewMore.setLayoutParams(p);
            imageViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DialogMenu(context)
                                .show();
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Set as wallpaper"
            ImageView imageViewIcon = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewIcon.setId(getNextID());
            imageViewIcon.setImageResource(R.drawable.butt_icon);
            RelativeLayout.LayoutParams rIcon = new RelativeLayout.LayoutParams(
                    size1, size1);
            rIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rIcon.width = size1;
            rIcon.height = size1;
            rIcon.setMargins(marginLR, 0, marginLR, 0);
            imageViewIcon.setLayoutParams(rIcon);
            imageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each button acts on the page visible when it is clicked.
                        setWallpaperQuery(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Save As"
            ImageView imageViewSave = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewSave.setId(getNextID());
            imageViewSave.setImageResource(R.drawable.butt_save);
            RelativeLayout.LayoutParams rSave = new RelativeLayout.LayoutParams(
                    size1, size1);
            rSave.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rSave.addRule(RelativeLayout.RIGHT_OF, imageViewIcon.getId());
            rSave.width = size1;
            rSave.height = size1;
            imageViewSave.setLayoutParams(rSave);
            // The margins are set after setLayoutParams, but it is the same object, so they still
            // apply at layout.
            rSave.setMargins(marginLR, 0, marginLR, 0);
            imageViewSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setSave(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Share"
            ImageView imageViewShare = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewShare.setId(getNextID());
            imageViewShare.setImageResource(R.drawable.butt_share);
            RelativeLayout.LayoutParams rIconShare = new RelativeLayout.LayoutParams(
                    size1, size1);
            rIconShare.addRule(RelativeLayout.RIGHT_OF, imageViewSave.getId());
            rIconShare.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rIconShare.width = size1;
            rIconShare.height = size1;
            rIconShare.setMargins(marginLR, 0, marginLR, 0);
            imageViewShare.setLayoutParams(rIconShare);
            imageViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setShare(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Favorite"
            imgFavorite = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imgFavorite.setId(getNextID());
            // testFavorite sets the icon and its alpha for the current page.
            testFavorite(viewPagerPhoto.getCurrentItem());

            RelativeLayout.LayoutParams rIconFavorite = new RelativeLayout.LayoutParams(
                    size1, size1);
            rIconFavorite.addRule(RelativeLayout.RIGHT_OF, imageViewShare.getId());
            rIconFavorite.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rIconFavorite.width = size1;
            rIconFavorite.height = size1;
            rIconFavorite.setMargins(marginLR, 0, marginLR, 0);
            imgFavorite.setLayoutParams(rIconFavorite);
            imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setFavorite(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // Slide show
            ImageView imageViewSlideshow = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewSlideshow.setId(getNextID());
            imageViewSlideshow.setImageResource(R.drawable.butt_play);
            RelativeLayout.LayoutParams rSlideshow = new RelativeLayout.LayoutParams(
                    size1, size1);
            rSlideshow.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rSlideshow.addRule(RelativeLayout.RIGHT_OF, imgFavorite.getId());
            rSlideshow.width = size1;
            rSlideshow.height = size1;
            rSlideshow.setMargins(marginLR, 0, marginLR, 0);
            imageViewSlideshow.setLayoutParams(rSlideshow);
            imageViewSlideshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setSlideShow(context, viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // Removal
            ImageView imageViewDel = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewDel.setId(getNextID());
            imageViewDel.setImageResource(R.drawable.butt_delete);
            RelativeLayout.LayoutParams rDel = new RelativeLayout.LayoutParams(
                    size1, size1);
            rDel.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rDel.addRule(RelativeLayout.RIGHT_OF, imageViewSlideshow.getId());
            rDel.width = size1;
            rDel.height = size1;
            rDel.setMargins(marginLR, 0, marginLR, 0);
            imageViewDel.setLayoutParams(rDel);
            imageViewDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setDelete(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // other sizes
            ImageView imageViewOtherSize = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewOtherSize.setId(getNextID());
            imageViewOtherSize.setImageResource(R.drawable.butt_other_size);
            RelativeLayout.LayoutParams rOtherSize = new RelativeLayout.LayoutParams(
                    size1, size1);
            rOtherSize.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Other sizes and refresh both sit right of delete; only one of them is added.
            rOtherSize.addRule(RelativeLayout.RIGHT_OF, imageViewDel.getId());
            rOtherSize.width = size1;
            rOtherSize.height = size1;
            rOtherSize.setMargins(marginLR, 0, marginLR, 0);
            imageViewOtherSize.setLayoutParams(rOtherSize);
            imageViewOtherSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(viewPagerPhoto.getCurrentItem()).getOtherSize()
                                .size() > 0) {
                            newDialogOtherSize(context);
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError error) {
                    }
                }
            });
            // Refresh
            ImageView imageViewRefresh = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewRefresh.setId(getNextID());
            imageViewRefresh.setImageResource(R.drawable.butt_reload);
            RelativeLayout.LayoutParams rRefresh = new RelativeLayout.LayoutParams(
                    size1, size1);
            rRefresh.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rRefresh.addRule(RelativeLayout.RIGHT_OF, imageViewDel.getId());
            rRefresh.width = size1;
            rRefresh.height = size1;
            rRefresh.setMargins(marginLR, 0, marginLR, 0);
            imageViewRefresh.setLayoutParams(rRefresh);
            imageViewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setRefresh(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // Bottom panel
            layoutBottomPanel = new RelativeLayout(
                    new WeakReference<>(ActivityPhoto.this).get());
            layoutBottomPanel.setId(getNextID());
            layoutBottomPanel.setBackgroundColor(Color.argb(100, 230, 230, 230));
            RelativeLayout.LayoutParams lpPanel = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, sizePanel);
            lpPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutBottomPanel.setLayoutParams(lpPanel);
            // Text view info for BIG photo
            try {

                // The info text from setLayout is reused, and a new one is made only if it is
                // missing.
                if (txtInfoBigPhoto == null) {
                    txtInfoBigPhoto = new TextView(ActivityPhoto.this);
                    txtInfoBigPhoto.setId(getNextID());
                }
                // Single line with marquee: the text scrolls when it is longer than the width, and
                // a repeat limit of -1 repeats forever. A marquee needs focus to scroll, hence the
                // focus calls.
                txtInfoBigPhoto.setSingleLine();
                txtInfoBigPhoto.setHorizontallyScrolling(true);
                txtInfoBigPhoto.setHorizontalFadingEdgeEnabled(true);
                txtInfoBigPhoto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txtInfoBigPhoto.setMarqueeRepeatLimit(-1);
                txtInfoBigPhoto.setFocusable(true);
                txtInfoBigPhoto.setFocusableInTouchMode(true);
                txtInfoBigPhoto.requestFocus();

                // Text size is a fifth of the button size: 36 px for 180 px buttons.
                txtInfoBigPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (size1 * 20 / 100));
                // The font is loaded from the assets each time the panel is built.
                Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf");
                txtInfoBigPhoto.setTypeface(tf);
                txtInfoBigPhoto.setTextColor(Color.WHITE);

                txtInfoBigPhoto.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams rContactInfo = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // It sits directly above the bar.
                rContactInfo.addRule(RelativeLayout.ABOVE, layoutBottomPanel.getId());
                rContactInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txtInfoBigPhoto.setLayoutParams(rContactInfo);

                // In the wide layout it also sits right of the vertical list, if one exists yet.
                if (isWidthBig) {
                    // tablet mode
                    txtInfoBigPhoto.setBackgroundColor(Color.argb(90, 30, 30, 30));

                    if (galleryLV != null) {
                        rContactInfo.addRule(RelativeLayout.RIGHT_OF, galleryLV.getId());
                    }

                } else {
                    // MOBILE MODE
                    txtInfoBigPhoto.setBackgroundColor(Color.argb(100, 230, 230, 230));
                }
                txtInfoBigPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Tapping the info text toggles the properties panel; opening animates
                            // from the right screen edge.
                            if (!isOpenProperties) {
                                // open properties

                                xPropertiesRunOpen = dm.widthPixels;

                                {
                                    setOpenPropertiesRun();
                                }

                            } else {
                                // close properties
                                setClosePropertiesRun();
                            }

                        } catch (Throwable e) {
                        }
                    }
                });

                // Delete all existing
                try {
                    // Removed first so that it can be added again without a parent error.
                    layoutMain.removeView(txtInfoBigPhoto);
                } catch (Throwable e) {
                }
                // Add a context
                layoutMain.addView(txtInfoBigPhoto);

            } catch (Throwable e) {
            }

            layoutBottomPanel.removeAllViews();

            // smartphones
            if ((!isWidthBig) && (DB_DOMEN
                    .equals(getString(R.string.presetSystemLocale)))) {
                // "Delete" takes the place of "Save"
                imageViewDel.setId(imageViewSave.getId());
                // On narrow screens for local photos, delete takes save's id and params, so share,
                // which is chained right of that id, follows it.
                imageViewDel.setLayoutParams(rSave);// the same rule
            }

            // Narrow layout: more, icon, save or delete, share, favourite. The wide layout adds
            // slideshow, delete, and then either refresh or other sizes.
            layoutBottomPanel.addView(imageViewMore);
            layoutBottomPanel.addView(imageViewIcon);
            // smartphones
            if ((!isWidthBig) && (DB_DOMEN
                    .equals(getString(R.string.presetSystemLocale)))) {
                layoutBottomPanel.addView(imageViewDel);
            } else {
                layoutBottomPanel.addView(imageViewSave);
            }

            layoutBottomPanel.addView(imageViewShare);
            layoutBottomPanel.addView(imgFavorite);
            if (isWidthBig) {
                layoutBottomPanel.setBackgroundColor(Color.rgb(50, 50, 50));

                layoutBottomPanel.addView(imageViewSlideshow);
                // only tablet mode
                layoutBottomPanel.addView(imageViewDel);

                // Refresh for the local, favourite and popular sources; other sizes for the rest.
                if (DB_DOMEN.equals(getString(R.string.presetSystemLocale))
                        || DB_DOMEN.equals(getString(R.string.presetSystemFavorite)) | DB_DOMEN
                        .equals(getString(R.string.presetSystemPopulare))) {
                    layoutBottomPanel.addView(imageViewRefresh);
                } else {
                    layoutBottomPanel.addView(imageViewOtherSize);
                }
            }
            // Delete all existing
            try {
                layoutMain.removeView(layoutBottomPanel);
            } catch (Throwable e) {
            }
            layoutMain.addView(layoutBottomPanel);
        } catch (OutOfMemoryError error) {

        } catch (Exception e) {
        }
    }

    /**
     * Initialize gallery
     */
    private void createGalleryPanel() {
        try {

            // Portrait, where the width is below the height, gets the horizontal strip; landscape
            // and square screens get the vertical list.
            if (DISPLAY_WIDTH < DISPLAY_HEIGHT) {
                // portrait: horizontal gallery strip
                createGalleryPanelHorizontal();
            } else {
                // landscape: vertical list
                createGalleryPanelVertical();
            }

        } catch (Exception | Error error) {
        }
    }

    /**
     * gallery as a vertical list on the left side
     */
    private void createGalleryPanelVertical() {
        try {

            // The list is built once and reused while galleryLV survives; onPause and onLowMemory
            // null it.
            if (galleryLV == null) {

                galleryLV = new ListView(ActivityPhoto.this);
                galleryLV.setId(getNextID());
                // The list is an eighth of the width and full height: 240 px on a 1920 px wide
                // screen.
                RelativeLayout.LayoutParams r1 = new RelativeLayout.LayoutParams(
                        DISPLAY_WIDTH / 8,// width
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Dock on the left side of the screen
                r1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                // screen width in mm
                int sizeWidthMM = (dm.widthPixels) / dm.densityDpi;
                double sizeWidthMM2 = (double) sizeWidthMM * 25.4;
                // wide screens: below the ads
                if (sizeWidthMM2 > 100) {
                    // Screens over 100 mm wide by the truncated-inch estimate put the list below
                    // the ads strip.
                    r1.addRule(RelativeLayout.BELOW, layoutAds.getId());
                }
                // Free space at the bottom
                r1.addRule(RelativeLayout.ABOVE, layoutBottomPanel.getId());
                // A cache colour hint of 0 keeps the list background transparent while it scrolls.
                galleryLV.setCacheColorHint(0);
                galleryLV.setLayoutParams(r1);
            }

            if (adapterForGallary == null) {
                // Thumbnails are an eighth of the width, and false selects AbsListView params in
                // getView.
                adapterForGallary = new AdapterForGallary(
                        new WeakReference<>(ActivityPhoto.this).get(),
                        ActivityPhotoSmallStatic.rowPhotoSmall, DISPLAY_WIDTH / 8, false);
            }

            galleryLV.setAdapter(adapterForGallary);
            galleryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click moves the pager, keeps the panel open and refreshes the thumbnails
                    // if new ones arrived.
                    DB_POSITION = position;// Static

                    try {
                        viewPagerPhoto.setCurrentItem(position);
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }

                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }

                    testUpdatePhotoSmall();
                }
            });
            // Any touch keeps the panel open; returning false lets the list handle the touch as
            // usual.
            galleryLV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }

                    return false;
                }
            });
            galleryLV.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // nothing is done when the scroll stops
                    try {
                        if (scrollState == 0) {
                            if (adapterForPhoto != null) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            try {
                galleryLV.setSelection(viewPagerPhoto.getCurrentItem());
            } catch (Exception | Error error) {
            }
            // Delete all existing
            try {
                layoutMain.removeView(galleryLV);
            } catch (Exception e) {
            }
            // Add a context
            try {
                layoutMain.addView(galleryLV);
            } catch (Exception e) {
            }

            // and fit the photo viewpager to the right of the list
            RelativeLayout.LayoutParams rViewPagerPhoto = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The pager is re-anchored right of the list and above the bar so nothing overlaps.
            rViewPagerPhoto.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rViewPagerPhoto.addRule(RelativeLayout.ABOVE, layoutBottomPanel.getId());
            rViewPagerPhoto.addRule(RelativeLayout.RIGHT_OF, galleryLV.getId());
            viewPagerPhoto.setLayoutParams(rViewPagerPhoto);

        } catch (Exception | Error error) {

        }
    }

    /**
     * gallery must be horizontal
     */
    private void createGalleryPanelHorizontal() {
        // Builds a Gallery strip in its own container below the ads strip. Unlike the list, a new
        // adapter is made on each call.
        isShowBottomPanel = true;

        int sizeWidthMM = (dm.widthPixels) / dm.densityDpi;
        double sizeWidthMM2 = (double) sizeWidthMM * 25.4;
        int k = 10;

        // number of items on screen
        if (sizeWidthMM2 > 100) {
            // tablet
            k = 12;
        } else {
            // smartphone
            k = 10;
        }

        // Item size is k millimetres in pixels: 1080 px over 50.8 mm with k 10 gives 212 px, and
        // it is both the item edge and the strip height.
        int sizeElementGalleryAll = (int) ((double) (dm.widthPixels) / (sizeWidthMM2 / (double) k));

        try {
            adapterForGallary = new AdapterForGallary(
                    new WeakReference<>(ActivityPhoto.this).get(),
                    ActivityPhotoSmallStatic.rowPhotoSmall, sizeElementGalleryAll, true);

            // The Gallery itself is reused while it survives.
            if (gallery == null) {
                // Gallery
                gallery = new Gallery(new WeakReference<>(this).get());
                gallery.setId(getNextID());
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, // width
                        sizeElementGalleryAll); // height
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                gallery.setLayoutParams(rp);
            }

            gallery.setAdapter(adapterForGallary);
            // The strip starts on the page being viewed.
            gallery.setSelection(viewPagerPhoto.getCurrentItem());

            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DB_POSITION = position;// Static

                    try {
                        viewPagerPhoto.setCurrentItem(position);
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }

                    try {
                        // scroll the cursor to position
                        gallery.setSelection(position);
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }

                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }

                    testUpdatePhotoSmall();
                }
            });

            gallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }
                    return false;
                }
            });

            gallery.setSpacing(0);

        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
        }

        // A new container is made on each call and the gallery is moved into it.
        layoutGalleryPanel = new RelativeLayout(new WeakReference<>(this).get());
        layoutGalleryPanel.setId(getNextID());
        RelativeLayout.LayoutParams rpLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,// width
                sizeElementGalleryAll); // height
        rpLayout.addRule(RelativeLayout.BELOW, layoutAds.getId());
        layoutGalleryPanel.setLayoutParams(rpLayout);

        try {
            // Delete all existing
            layoutGalleryPanel.removeView(gallery);
            // Add a context
            layoutGalleryPanel.addView(gallery);

            // Delete all existing
            layoutMain.removeView(layoutGalleryPanel);
            // Add a context
            layoutMain.addView(layoutGalleryPanel);

        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
        }
    }

    /**
     * Split the file name into name and extension and ask for the new name
     */
    private void setRename(final int position) {
        try {
            // Splits at the last dot: photo.v2.jpg becomes photo.v2 and .jpg. A name without a dot
            // gives an empty base and .jpg, so the dialog starts empty.
            String name = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName();
            int i = name.lastIndexOf(".");
            String fileName = "";
            String exstension = ".jpg";
            if (i >= 0) {
                // have an extension
                fileName = name.substring(0, i);
                exstension = name.substring(i, name.length());
            }
            setRenameDialog(position, fileName, exstension);
        } catch (Exception | Error error) {
        }
    }

    /**
     * Dialog to put the new name
     */
    private void setRenameDialog(final int position, String name, final String filenameExstension) {
        // Asks for the new base name; the extension is kept and added back later.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPhoto.this);
            final EditText textFileName = new EditText(ActivityPhoto.this);
            // The field is as wide as the screen.
            textFileName.setMinimumWidth(dm.widthPixels);
            textFileName.setText(name);
            builder.setView(textFileName);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String filename = "";
                        filename = textFileName.getText().toString().trim();
                        // A blank or whitespace-only name does nothing.
                        if (!filename.equals("")) {
                            setRenameDialogAction(position, filename, filenameExstension, 0);
                            dialog.dismiss();
                        }
                    } catch (Exception | Error error) {
                    }
                }
            });

            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.cancel();
                    } catch (Exception | Error error) {
                    }
                }
            });

            builder.show();

        } catch (Exception | Error error) {
        }
    }

	//диалог переименования фала
	private void setRenameDialogAction(int position, String name, String type, int iAdd){
		// Tries name+type in the same folder and, if it is taken, calls itself with the next
		// suffix: photo.jpg, photo_1.jpg, photo_2.jpg up to photo_100.jpg, then photo_ with the
		// current millis. An empty name or a bad position reopens the dialog instead.
		try {
			if (name.length()>0 && position>=0 && ActivityPhotoSmallStatic.rowPhotoSmall.size()>position) {
				File newFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent()+"/"+name+type);
				if (iAdd>0) {
					if (iAdd>100){
						newFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent()+"/"+name+"_"+ System.currentTimeMillis()+type);
					}else{
						newFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent()+"/"+name+"_"+iAdd+type);
					}
				}

				if (!newFile.exists()) {
					// The file is renamed and the row now points to the new file.
					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().renameTo(newFile);
					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setFileBigPhoto(newFile);

					// The media scanner is told the new path so that galleries pick it up.
					MediaScannerConnection.scanFile(this, new String[] { newFile.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							}
					);
				}else{
					//имя занято, пробуем следующий суффикс
					setRenameDialogAction(position, name, type, iAdd + 1);
				}
			}else{
				setRenameDialog(position, name, type);
			}
		} catch (Exception|Error e ) {}
	}

	//запуск слайдшоу
	private void setSlideShow(Context context, int position){
		// Copies each row into rowPhotoSmallSlideShow as a new RowPhotoSmall built from the same
		// field values, so the slideshow list is separate from the pager list. ActivitySlideShow
		// starts only when at least one row was copied.
		try {
			try {
				if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow!=null) ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.clear();
			} catch (Exception e) {}
			try {
				ActivityPhotoSmallStatic.rowPhotoSmallSlideShow=null;
				ActivityPhotoSmallStatic.rowPhotoSmallSlideShow = new ArrayList<RowPhotoSmall>();

				if (ActivityPhotoSmallStatic.rowPhotoSmall!=null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
					for(int i=0; i<ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++){
						try {
							ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
						}catch (Exception|Error e){}
					}
				}

				// The slideshow gets the start position and the source name.
				if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow!=null && ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size()>0) {
					Intent intent = new Intent(this, ActivitySlideShow.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("db_position_start", position);
					intent.putExtra("db_domen", DB_DOMEN);
					startActivity(intent);
				}
			} catch (Exception e) {}
		} catch (Error e) {}
	}

	//настройка сжатия одной фотографии
	private void setCompressChangeSingleImage(final int position){
		// Builds a dialog with a JPEG/PNG spinner, a quality bar starting at 90, a preview check
		// box and an image. OK applies the choice to the big file.
		if (position>=0) {
			try {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				final Spinner sp = new Spinner(this);
				List<String> categories = new ArrayList<String>();
				categories.add("JPEG");
				categories.add("PNG");
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp.setAdapter(dataAdapter);

				final ImageView img = new ImageView(this);
				LinearLayout.LayoutParams pimg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				pimg.gravity = Gravity.CENTER;
				img.setLayoutParams(pimg);

				final TextView txt = new TextView(this);
				txt.setText(getString(R.string.dialogMenuCompress)+": 90%");

				final CheckBox check = new CheckBox(this);
				check.setChecked(false);
				check.setText(getString(R.string.dialogMenuPreView));

				final SeekBar sb = new SeekBar(this);
				sb.setMax(100);
				sb.setProgress(90);
				sb.setSecondaryProgress(0);
				// Each quality change updates the label and, while preview is on, requests a new
				// preview.
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
						try {
							txt.setText(getString(R.string.dialogMenuCompress)+": " + arg1 + "%");
							if (check.isChecked()){
								setNewTestQualitiCompress(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto(), img, String.valueOf(sp.getSelectedItem()), arg1, txt);
							}
						}catch (Exception|Error e){}
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
				});

				// Turning preview off shrinks the image to 1x1 and drops its bitmap.
				check.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (check.isChecked()){
								setNewTestQualitiCompress(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto(), img, String.valueOf(sp.getSelectedItem()), sb.getProgress(), txt);
							}else{
								img.getLayoutParams().width=1;
								img.getLayoutParams().height=1;
								img.setImageBitmap(null);
							}
						}catch (Exception|Error e){}
					}
				});

				LinearLayout layout0 = new LinearLayout(this);
				layout0.setOrientation(LinearLayout.VERTICAL);
				layout0.addView(txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout0.addView(sb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout layout1 = new LinearLayout(this);
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.addView(sp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout1.addView(layout0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout layout2 = new LinearLayout(this);//главная часть
				layout2.setOrientation(LinearLayout.VERTICAL);
				layout2.addView(layout1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout2.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout2.addView(img);

				alert.setView(layout2);

				alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// OK passes the format and quality to setCompressChangeActive, which
							// may ask for confirmation first.
							setCompressChangeActive(position, String.valueOf(sp.getSelectedItem()), sb.getProgress());
							dialog.dismiss();
						}catch (Exception|Error e){}
					}
				});

				alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							dialog.cancel();
						}catch (Exception|Error e){}
					}
				});

				alert.show();
			} catch (Exception | Error e ) {}
		}
	}
	//тестирование выбраных параметров для сжатия одной фотографии
	private void setNewTestQualitiCompress(File fileTestCompress, ImageView imgTestCompress, String format, int quality, TextView txtTestCompress){
		try {
			// The wanted quality is always recorded. A new task starts only when none is running,
			// and a running task restarts itself with this value when it ends if it used another
			// one.
			quality_setNewTestQualitiCompressAcyncTask = quality;

			if (is_setNewTestQualitiCompressAcyncTask==false) {
				new setNewTestQualitiCompressAcyncTask(this, fileTestCompress, imgTestCompress, format, quality, txtTestCompress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,false);
			}
		} catch (Exception | Error e ) {}
	}

	//изменение параметров сжатия фото
	private void setCompressChangeActive(final int position, final String format, final int quality){
		try {
			// Runs only for a non-empty format and a quality from 0 to 100. Below 30 it first asks
			// for confirmation: 25 shows the warning, 30 runs at once.
			if (format.length() > 0 & quality >= 0 & quality <= 100) {
				if (quality < 30) {
					final Context context = this;
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								new setCompressChangeAcyncTask(context, position, format, quality).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
							}catch (Exception|Error e){}
							dialog.dismiss();
						}
					};

					DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.dialogMenuCompress)+" "+quality+"%")
							.setMessage(getString(R.string.dialogMenuCompressSmall))
							.setPositiveButton(android.R.string.yes, dialogClickListener)
							.setNegativeButton(android.R.string.no, dialogClickListener2)
							.show();
				} else {
					new setCompressChangeAcyncTask(this, position, format, quality).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
				}
			}
		} catch (Exception | Error e) {}
	}//кнопка, при нажатии показывается диалоговое окно выбора режима фильтра цвета
	//закрыть фильтрацию
	private void closeFilterPanel(){
		try {
			// Clearing drawableFilterImage makes the back and menu keys behave normally again.
			drawableFilterImage = null;
			fileFilterImage = null;
			positionFilterImage = -1;
			layoutMain.removeView(layoutFilterImage);
		}catch (Exception e){}
	}

	//сохранить выбранное изменения цвета
	private void saveFilterPanel(){
		try {
			// Saving runs in saveFilterPanelAsync, which also closes the panel.
			new saveFilterPanelAsync(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		} catch (Exception e){}
	}

	//открыть интерфеце фильтрации
	private void openFilterPanel(){
		try {
			// Filters the page on screen: it decodes a downscaled copy and shows it with a mode
			// button, the hue bar and apply and cancel buttons over the whole screen.
			positionFilterImage = viewPagerPhoto.getCurrentItem();
			fileFilterImage = ActivityPhotoSmallStatic.rowPhotoSmall.get(positionFilterImage).getFileBigPhoto();

			layoutFilterImage = new RelativeLayout(this);
			RelativeLayout.LayoutParams playoutFilterImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutFilterImage.setBackgroundColor(Color.DKGRAY);
			layoutFilterImage.setLayoutParams(playoutFilterImage);
			layoutFilterImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {}//чтобы случайно не нажать в промежуток области нет кнопок
			});

			imgFilterImage = new ImageView(this);
			pimgFilterImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pimgFilterImage.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imgFilterImage.setLayoutParams(pimgFilterImage);
			imgFilterImage.setDrawingCacheEnabled(true);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A header-only decode first, to choose the sample size.
			BitmapFactory.decodeStream(new FileInputStream(fileFilterImage), null, options);
			//уменьшаем изображение степенью двойки, пока оно больше экрана
			int scaleImage = 1;
			// Halves while both halves still cover the screen. 4000x3000 on 1080x1920 keeps scale
			// 1, because 1500 < 1920; 8000x6000 gives 2, since 4000 and 3000 pass and the next
			// halving fails.
			while (true) {
				if ((options.outWidth / scaleImage / 2 >= DISPLAY_WIDTH) && (options.outHeight / scaleImage / 2 >= DISPLAY_HEIGHT)) {
					scaleImage *= 2;
				} else {
					break;
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = scaleImage;
			// The colour filter is set on this drawable, and saveFilterPanelAsync draws it into
			// the file.
			drawableFilterImage = new BitmapDrawable(this.getResources(), BitmapFactory.decodeStream(new FileInputStream(fileFilterImage), null, options));
			imgFilterImage.setImageDrawable(drawableFilterImage);

			txtSelectModeFilterColor = new TextView(this);
			txtSelectModeFilterColor.setId(getNextID());
			txtSelectModeFilterColor.setTextColor(Color.WHITE);
			txtSelectModeFilterColor.setTextSize(TypedValue.COMPLEX_UNIT_MM, 4);
			txtSelectModeFilterColor.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams ptxtSelectModeFilterColor = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ptxtSelectModeFilterColor.setMargins(0, 5, 0, 5);
			ptxtSelectModeFilterColor.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			txtSelectModeFilterColor.setLayoutParams(ptxtSelectModeFilterColor);
			// The label shows the current mode; tapping it opens DialogSelectModeFilterColor.
			setTextToSelectModeFilterColor(this);
			txtSelectModeFilterColor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setNewModeFilterColor();
				}
			});

			// The hue bar is as wide as the screen and a tenth of its height.
			colorPicker = new ColorPickerView(this, Color.WHITE, dm.widthPixels, dm.heightPixels/10);
			layoutFilterPanel = new RelativeLayout(this);
			layoutFilterPanel.setId(getNextID());
			RelativeLayout.LayoutParams player = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			player.addRule(RelativeLayout.BELOW, txtSelectModeFilterColor.getId());
			player.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutFilterPanel.setLayoutParams(player);
			layoutFilterPanel.addView(colorPicker);


			final TextView txtApply = new TextView(this);
			txtApply.setText(getString(R.string.filterApply));
			txtApply.setTextColor(Color.WHITE);
			txtApply.setTextSize(TypedValue.COMPLEX_UNIT_MM, 4);
			txtApply.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtApply = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ptxtApply.setMargins(0, 5, 0, 5);
			txtApply.setLayoutParams(ptxtApply);

			final TextView txtCancel = new TextView(this);
			txtCancel.setText(getString(R.string.filterCancel));
			txtCancel.setTextColor(Color.WHITE);
			txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_MM, 4);
			txtCancel.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtCancel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ptxtCancel.setMargins(0, 5, 0, 5);
			txtCancel.setLayoutParams(ptxtCancel);

			LinearLayout layoutToApplyFilterPanel = new LinearLayout(this);
			layoutToApplyFilterPanel.setGravity(Gravity.CENTER);
			layoutToApplyFilterPanel.setOrientation(LinearLayout.HORIZONTAL);
			layoutToApplyFilterPanel.setMinimumWidth(DISPLAY_WIDTH / 2);
			layoutToApplyFilterPanel.setPadding(2,2,1,2);
			layoutToApplyFilterPanel.setBackgroundResource(R.drawable.border_for_button);
			LinearLayout.LayoutParams playoutToApplyFilterPanel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			playoutToApplyFilterPanel.width = DISPLAY_WIDTH / 2;
			playoutToApplyFilterPanel.setMargins(1, 1, 1, 1);
			layoutToApplyFilterPanel.setLayoutParams(playoutToApplyFilterPanel);
			layoutToApplyFilterPanel.addView(txtApply);
			layoutToApplyFilterPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveFilterPanel();
				}
			});

			LinearLayout layoutToCancelFilterPanel = new LinearLayout(this);
			layoutToCancelFilterPanel.setGravity(Gravity.CENTER);
			layoutToCancelFilterPanel.setOrientation(LinearLayout.HORIZONTAL);
			layoutToCancelFilterPanel.setMinimumWidth(DISPLAY_WIDTH / 2);
			layoutToCancelFilterPanel.setPadding(1,2,2,2);
			layoutToCancelFilterPanel.setBackgroundResource(R.drawable.border_for_button);
			LinearLayout.LayoutParams playoutToCancelFilterPanel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			playoutToCancelFilterPanel.width = DISPLAY_WIDTH / 2;
			playoutToCancelFilterPanel.setMargins(1, 1, 1, 1);
			layoutToCancelFilterPanel.addView(txtCancel);
			layoutToCancelFilterPanel.setLayoutParams(playoutToCancelFilterPanel);
			layoutToCancelFilterPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeFilterPanel();//закрывает и не сохраняет
				}
			});

			LinearLayout layoutToApplyAndCancelFilterPanel = new LinearLayout(this);
			layoutToApplyAndCancelFilterPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			layoutToApplyAndCancelFilterPanel.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams playoutToApplyAndCancelFilterPanel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			playoutToApplyAndCancelFilterPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutToApplyAndCancelFilterPanel.addView(layoutToApplyFilterPanel);
			layoutToApplyAndCancelFilterPanel.addView(layoutToCancelFilterPanel);
			layoutToApplyAndCancelFilterPanel.setLayoutParams(playoutToApplyAndCancelFilterPanel);
			layoutFilterImage.addView(imgFilterImage);
			layoutFilterImage.addView(txtSelectModeFilterColor);
			layoutFilterImage.addView(layoutFilterPanel);
			layoutFilterImage.addView(layoutToApplyAndCancelFilterPanel);
			// Added last, so it covers everything else in layoutMain.
			layoutMain.addView(layoutFilterImage);
		} catch (Exception e){ e.printStackTrace(); }
		catch (OutOfMemoryError e){ }
	}
	private void testNewColor(int iNewColor){
		// Debounce: the first pick schedules testNewColorRun after 500 ms. Later picks during that
		// wait only replace the colour, so one test runs with the last colour picked.
		try {
			iNewColorTestForFilter = iNewColor;

			if (hTestNewColor == null) {//в этом случае наверно лучше не отключать обработчик
				hTestNewColor = new Handler();
				rTestNewColor = new Runnable() {
					public void run() {
						testNewColorRun();
					}
				};
				hTestNewColor.removeCallbacks(rTestNewColor);
				hTestNewColor.postDelayed(rTestNewColor, 500);
			}
		} catch (Exception e){ e.printStackTrace(); }
		catch (OutOfMemoryError e){ e.printStackTrace(); }
	}

	private void testNewColorRun(){//проверка нового цвета после задержки
		// Clears the handler so the next pick schedules again, cancels a test still pending and
		// starts one with the latest colour.
		try {
			if (hTestNewColor!=null) {
				hTestNewColor.removeCallbacks(rTestNewColor);
			}
		}catch (Exception e){}

		try {
			hTestNewColor = null;
		} catch (Exception e){}

		try {
			if (isTestNewColorAsync && testNewColorAsync!=null){
				testNewColorAsync.cancel(true);
				testNewColorAsync = null;
			}
			testNewColorAsync = new TestNewColorAsync(this, iNewColorTestForFilter);
			testNewColorAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		} catch (Exception e){}
		catch (OutOfMemoryError e){  }
	}


	//установить текст в кнопку режима фильтра
	private void setTextToSelectModeFilterColor(Context context){
		try {
			// Maps the mode to its name. Each comparison is guarded against NoSuchFieldError, so a
			// constant missing on the device just leaves no name.
			String mode = "";
			//ADD, DARKEN, LIGHTEN, SCREEN, MULTIPLY
			try {if (filterMode==PorterDuff.Mode.MULTIPLY) mode="MULTIPLY";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.LIGHTEN) mode="LIGHTEN";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.ADD) mode="ADD";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.SCREEN) mode="SCREEN";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.DARKEN) mode="DARKEN";}catch (NoSuchFieldError e){}

			txtSelectModeFilterColor.setText(context.getString(R.string.filterMode)+": "+mode);
		}catch (Exception e){}
	}

	//кнопка, при нажатии показывается диалоговое окно выбора режима фильтра цвета
	private void setNewModeFilterColor(){
		// The mode dialog sets filterMode directly. On dismiss, the label and the preview are
		// refreshed with the hue bar's current colour.
		DialogSelectModeFilterColor dialogSelectModeFilterColor = new DialogSelectModeFilterColor(this);
		dialogSelectModeFilterColor.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setNewModeFilterColorDismiss();
			}
		});
		dialogSelectModeFilterColor.show();
	}

	//при выборе изменить изображение выбранным цветом
	private void setNewModeFilterColorDismiss(){
		try {
			setTextToSelectModeFilterColor(this);//текст кнопки
		} catch (Exception e){ e.printStackTrace(); }

		try {
			testNewColor(colorPicker.getCurrentMainColor());
		} catch (Exception e){ e.printStackTrace(); }
	}

	//изменение изображения под другим разрешением
	private void newDialogOtherSize(Context context){
		DialogMenuOtherSize dialogMenuOtherSize = new DialogMenuOtherSize(context);
		dialogMenuOtherSize.show();
	}

	//установка нового изображения
	private void setNewImageOtherSize(int position, String who){
		try {
			// Replaces the big photo with another size: the file is emptied, the row's link set to
			// the chosen URL and marked as loading, and the pager redrawn, showing a progress bar
			// for the empty file. Then the download starts.
			try {
				ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().delete();
			} catch (Exception e1) { e1.printStackTrace(); }
			catch (OutOfMemoryError e1) { }
			try {
				ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().createNewFile();
			} catch (Exception e1) { e1.printStackTrace(); }
			catch (OutOfMemoryError e1) { }
			ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setIsLoad(true);
			ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setHrefBigPhoto(who);
			if (adapterForPhoto!=null) adapterForPhoto.notifyDataSetChanged();

			setNewImageOtherSizeAPI11(this, who, ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){

		}
	}

    private void setNewImageOtherSizeAPI11(Context context, String urlPhoto, File fileBigPhoto) {
        try {
            new loadPhotoOtherSizeAsuncTask(this, urlPhoto, fileBigPhoto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } catch (Exception | Error ignored) {
        }
    }

    public void setRotate(Context context, final ArrayList<Integer> lstSelect) {
        // Public entry that shows the angle dialog for the given positions.
        new DialogRotate(context, lstSelect).show();
    }

    private void setRotate(Context context, ArrayList<Integer> lstSelect, int iRotate) {
        try {
            new setRotateAcyncTask(context, lstSelect, iRotate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    private void setFlip(Context context, ArrayList<Integer> lstSelect, boolean isGorizontal) {
        try {
            new setFlipAcync(context, lstSelect, isGorizontal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    private void adPay() {
        // Tries the store app link first and falls back to the web page when no app handles it.
        try {
            openMarket("market://details?id=com.cysavik.wallpapers.noads");
        } catch (Exception e) {
            try {
                openHttp("https://market.android.com/details?id=com.cysavik.wallpapers.noads");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (OutOfMemoryError ignored) {
        }
    }

    private void openMarket(String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        startActivity(i);
    }

    private void openHttp(String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        startActivity(i);
    }

    private void clearBMP(final int position) {
        // After 300 ms on the main thread: refreshes the thumbnails if new ones are ready, updates
        // the favourite button for this position and tells the small-photo screen where to scroll.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                try {
                    testUpdatePhotoSmall();  //если закончилась прогрузка первых изображений - то обновить адаптер что-бы появились изоюражения
                    testFavorite(position);
                    ActivityPhotoSmall.gvFirstVisibleChengeMode = position;
                } catch (Exception ignored) {
                }
            }
        }, 300);
    }

    private void testUpdatePhotoSmall() {
        try {
            // Consumes the flag that signals new thumbnails, so each batch triggers one refresh.
            if (ActivityPhotoSmall.isUpdatePhotoSmall) {

                ActivityPhotoSmall.isUpdatePhotoSmall = false;
                if (adapterForGallary != null) {
                    adapterForGallary.notifyDataSetChanged();
                }
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    private void clearSmallImage() {
        // Drops every cached thumbnail drawable on the rows.
        try {
            if ((ActivityPhotoSmallStatic.rowPhotoSmall != null) && (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)) {
                for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                    try {
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }
    }

    private void updateImgAdapterGalleryLV() {
        // Runs at most every 5 s and drops the thumbnails of rows above the first and below the
        // last visible list item: with rows 10..17 visible of 40, rows 0..9 and 18..39 lose their
        // drawables.
        try {
            if (System.currentTimeMillis() - timeUpdateImgAdapterGalleryLV > 5000) {
                try {
                    timeUpdateImgAdapterGalleryLV = System.currentTimeMillis();
                    try {
                        if ((ActivityPhotoSmallStatic.rowPhotoSmall != null) && (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)) {
                            int firstV = galleryLV.getFirstVisiblePosition(),
                                    lastV = galleryLV.getLastVisiblePosition(),
                                    allSize = ActivityPhotoSmallStatic.rowPhotoSmall.size();
                            if (((firstV >= 0) && (lastV > 0) && (firstV < lastV))) {//если есть данные о видимых элементах
                                if (firstV > 0) {//чистим все что ныше(меньше по количеству)
                                    for (int i = 0; i < firstV; i++) {
                                        try {
                                            ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                                        } catch (Exception | Error ignored) {
                                        }
                                        try {
                                            if (galleryLV.getChildCount() >= i) {
                                                galleryLV.getChildAt(i).destroyDrawingCache();
                                                ((LinearLayout) galleryLV.getChildAt(i)).removeAllViews();
                                            }
                                        } catch (Exception | Error ignored) {
                                        }
                                    }
                                }
                                if ((lastV > 0) && (allSize > lastV + 1)) {//чистим все что ниже(больше по количеству)
                                    for (int i = lastV + 1; i < allSize; i++) {
                                        try {
                                            ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                                        } catch (Exception | Error ignored) {
                                        }
                                        try {
                                            if (galleryLV.getChildCount() >= i) {
                                                galleryLV.getChildAt(i).destroyDrawingCache();
                                                ((LinearLayout) galleryLV.getChildAt(i)).removeAllViews();
                                            }
                                        } catch (Exception | Error ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception | Error ignored) {
                    }
                } catch (Exception | Error ignored) {
                }
            }
            ActivityPhotoSmall.startGCNow();
        } catch (Exception | Error ignored) {
        }
    }

    void newLruBitmapCache() {
        try {
            // Half of the heap limit, clamped to 4000000..15000000 and passed to LruSoftCache: a
            // 256 MB heap gives 134217728, capped to 15000000; a 6 MB heap gives 3145728, raised
            // to 4000000.
            if (bitmapCache == null) {
                // половина доступной памяти, в пределах 4000000..15000000
                int memClass = (int) (Runtime.getRuntime().maxMemory() / 2);
                if (memClass < 4000000) memClass = 4000000;
                else if (memClass > 15000000) memClass = 15000000;
                bitmapCache = new LruSoftCache<>(memClass);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        newLruBitmapCache();
        // An existing entry for the key is kept, and null keys or bitmaps are ignored.
        synchronized (bitmapCache) {
            if ((key != null) && (bitmap != null)) {
                if (getBitmapFromMemCache(key) == null) {
                    bitmapCache.put(key, bitmap);
                }
            }
        }
    }

    Bitmap getBitmapFromMemCache(String key) {
        newLruBitmapCache();
        // The cache is created if needed, so this lookup works even right after onPause dropped
        // it.
        return bitmapCache.get(null, key);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while filtering only closes the filter panel.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (drawableFilterImage != null)) {
            closeFilterPanel();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu opens the options dialog unless the filter panel is open.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (drawableFilterImage == null)) {
            new DialogMenu(this).show();
            return false;
        }

        // Back closes the properties panel before anything else happens.
        if ((isOpenProperties) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setCloseProperties();
            return true;
        }

        // Space, page down and right go forward; left and page up go back. The forward check
        // allows the current item up to the list size, and ViewPager clamps the target to the last
        // page.
        boolean keyNext = (keyCode == KeyEvent.KEYCODE_SPACE) | (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) |
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        try {
            if (keyNext) {
                if ((viewPagerPhoto != null) && (ActivityPhotoSmallStatic.rowPhotoSmall != null) && (viewPagerPhoto.getCurrentItem() < ActivityPhotoSmallStatic.rowPhotoSmall.size())) {
                    viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() + 1);
                }
            } else {
                boolean keyPrev = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) | (keyCode == KeyEvent.KEYCODE_PAGE_UP);
                if (keyPrev) {
                    if ((viewPagerPhoto != null) && (viewPagerPhoto.getCurrentItem() > 0)) {
                        viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() - 1);
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        // Frees the thumbnail views and drawables and drops the adapter, so the gallery is rebuilt
        // the next time the panel opens; the pager is kept.
        try {
            layoutGalleryPanel.removeView(gallery);
        } catch (Exception ignored) {
        }
        try {
            if (galleryLV != null)
                layoutMain.removeView(galleryLV);
        } catch (Exception | Error ignored) {
        }

        try {
            if ((ActivityPhotoSmallStatic.rowPhotoSmall != null) && (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)) {
                for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                    try {
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }

        try {
            if ((gallery != null) && (gallery.getChildCount() > 0)) {
                for (int i = 0; i < gallery.getChildCount(); i++) {
                    try {
                        gallery.getChildAt(i).destroyDrawingCache();
                        ((ImageView) gallery.getChildAt(i)).destroyDrawingCache();
                    } catch (Exception | Error ignored) {
                    }
                }
            }
            gallery = null;
        } catch (Exception | Error ignored) {
        }

        try {
            if ((galleryLV != null) && (galleryLV.getChildCount() > 0)) {
                for (int i = 0; i < galleryLV.getChildCount(); i++) {
                    try {
                        galleryLV.getChildAt(i).destroyDrawingCache();
                        ((ImageView) galleryLV.getChildAt(i)).destroyDrawingCache();
                    } catch (Exception | Error ignored) {
                    }
                }
            }
            galleryLV = null;
        } catch (Exception | Error ignored) {
        }

        try {
            gallery = null;
            galleryLV = null;
            adapterForGallary = null;
        } catch (Exception ignored) {
        }

        ActivityPhotoSmall.startGC();
        super.onLowMemory();
    }


    /**
     * Adapter feeding thumbnails to the Gallery strip or the vertical list. It shows drawables
     * cached on the rows and loads missing ones after a short delay.
     */
    public class AdapterForGallary extends BaseAdapter {
        public Context context;
        public ArrayList<RowPhotoSmall> tmpRow;
        private int iSize;
        /**
         * True for the Gallery strip, false for the list; it decides which layout params each item
         * gets.
         */
        boolean isGallery;
        /**
         * Main-thread handler that thumbnail threads use to post refreshes.
         */
        Handler hNotif;

        public AdapterForGallary(Context context, ArrayList<RowPhotoSmall> tmpRow, int iSize, boolean isGallery) {
            this.context = context;
            this.tmpRow = tmpRow;
            this.iSize = iSize;
            this.isGallery = isGallery;
        }

        @Override
        public int getCount() {
            try {
                return tmpRow.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; getView reads the row from tmpRow.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each position returns the holder's ImageView, not convertView; convertView only
            // carries the holder tag. Rows named nextPage get an empty image.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = new ImageView(context);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                convertView = new ImageView(context);
                convertView.setTag(holder);
            }

            if (holder.img == null) {
                holder.img = new ImageView(context);
            }
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (isGallery) {
                // Layout params must match the parent type: Gallery.LayoutParams for the strip,
                // AbsListView.LayoutParams for the list.
                holder.img.setLayoutParams(new Gallery.LayoutParams(iSize, iSize));
            } else {
                holder.img.setLayoutParams(new AbsListView.LayoutParams(iSize, iSize));
                // Each list item request may trigger the throttled clean-up.
                updateImgAdapterGalleryLV();
            }
            try {
                if (!(tmpRow.get(position).getName() != null && tmpRow.get(position).getName().equals("nextPage"))) {//если не спец-тег "просто фото"
                    try {
                        // A cached drawable shows at once. Otherwise loading waits 100 to 399 ms,
                        // chosen at random so items requested together do not all decode at the
                        // same moment.
                        if (tmpRow.get(position).isImgGallery()) {
                            holder.img.setImageDrawable(tmpRow.get(position).getImgGallery());
                        } else {
                            final ViewHolder finalHolder = holder;
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    setImagePostDelay0(finalHolder.img, position);
                                }
                            }, 100 + new Random().nextInt(300));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        ActivityPhotoSmall.isOutOffMemory = true;
                    }
                }
            } catch (Throwable ignored) {
            }
            return holder.img;
        }

        private void setImagePostDelay0(final ImageView img, final int position) {
            // Decodes the row's small file. The sample doubles while both sides stay at least
            // twice iSize, so an 800x600 file with iSize 212 is decoded at half size.
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (FileInputStream fisSmall = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall())) {
                    BitmapFactory.decodeStream(fisSmall, null, options);
                }
                int scale = 1;
                while ((options.outWidth / scale >= iSize * 2) && (options.outHeight / scale >= iSize * 2)) {
                    scale *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                // The longer side is set to iSize and the other scaled in proportion from the
                // header size: 800x600 with iSize 212 gives 212x159.
                int width = options.outWidth, hight = options.outHeight;
                if (width > hight) {
                    width = iSize;
                    hight = (int) ((hight * 100) / (double) ((options.outWidth * 100) / width));
                } else {
                    hight = iSize;
                    width = (int) ((width * 100) / (double) ((options.outHeight * 100) / hight));
                }

                tmpRow.get(position).setImgGallery(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeFile(tmpRow.get(position).getFileSmall().getAbsolutePath(), options), width, hight, false)));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setImageDrawable(tmpRow.get(position).getImgGallery());
            } catch (Exception e) {
                // If the small file cannot be read, the fallback builds it from the big photo on a
                // thread, after 300 to 599 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setImagePostDelay(img, position);
                    }
                }, 300 + new Random().nextInt(300));
            } catch (OutOfMemoryError e) {
                ActivityPhotoSmall.isOutOffMemory = true;
            }

            try {
                // Near the end of the list, the last three rows, more rows are requested as in
                // onPageSelected, with favourites asked for at size 0.
                if (position >= (ActivityPhotoSmallStatic.rowPhotoSmall.size() - 3)) {
                    if (DB_DOMEN.equals(getString(R.string.presetSystemFavorite))) {//если избранное
                        new ActivityPhotoSmall.loadFavoritePhotoSmallAsuncTask(context, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    } else if (DB_DOMEN.equals(getString(R.string.presetSystemLocale))) {//если локальное хранилище
                    } else if (DB_DOMEN.equals(getString(R.string.presetSystemPopulare))) {//если популярное постепенная загрузка
                        if (ActivityPhotoSmall.errorCount < 100) {
                            ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(context);
                        }
                    } else {//если основная база то постепенная загрузка дальше)
                        if (ActivityPhotoSmall.errorCount < 100) {
                            ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(context);
                        }
                    }
                }
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
                ActivityPhotoSmall.isOutOffMemory = true;
            }
        }

        private void setImagePostDelay(ImageView img, int position) {
            // Starts a thread running saveMiniImageAsync and keeps it in threadRow so onPause can
            // interrupt it.
            try {
                if (hNotif == null) {
                    hNotif = new Handler();
                }
                Thread thread = new Thread(new saveMiniImageAsync(position, hNotif));
                thread.start();
                if (threadRow == null)
                    threadRow = new ArrayList<>();
                threadRow.add(thread);
            } catch (Exception | Error ignored) {
            }
        }

        /**
         * Writes a thumbnail file from the big photo: samples it down, scales it to fill an iSize
         * square, saves it as JPEG 80 and clears the row's drawable so the next getView loads the
         * new file.
         */
        private class saveMiniImageAsync implements Runnable {
            int position;
            Handler hNotif;

            public saveMiniImageAsync(int thisPosition, Handler hNotif) {
                try {
                    this.position = thisPosition;
                    this.hNotif = hNotif;
                } catch (Exception | Error ignored) {
                }
            }

            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (FileInputStream fisBounds = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto())) {
                        BitmapFactory.decodeStream(fisBounds, null, options);
                    }
                    int scale = 1;
                    // Halves while either side is at least twice iSize; the small-file loop above
                    // needs both.
                    while (((options.outWidth / scale >= iSize * 2) | (options.outHeight / scale >= iSize * 2))) {
                        scale *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;
                    int width = options.outWidth, hight = options.outHeight;
                    // Percentage steps fit a wider side down, then a taller side, then stretch any
                    // side under iSize up, so the shorter side ends at iSize. 1000x500 with iSize
                    // 200 becomes 200x100; then 100 is 50% of 200, so it ends at 400x200.
                    if (width > iSize) {
                        int percent = width * 100 / iSize;
                        width = iSize;
                        hight = hight * 100 / percent;
                    }
                    if (hight > iSize) {
                        int percent = hight * 100 / iSize;
                        hight = iSize;
                        width = width * 100 / percent;
                    }
                    if (width < iSize) {
                        int percent = width * 100 / iSize;
                        width = iSize;
                        hight = hight * 100 / percent;
                    }

                    if (hight < iSize) {
                        int percent = hight * 100 / iSize;
                        hight = iSize;
                        width = width * 100 / percent;
                    }

                    if (width > iSize) {
                        int charter = (width - iSize) / 2;
                        if (charter + iSize > width) {
                            charter = width - iSize;
                        }
                    }

                    if (hight > iSize) {
                        int charter = (hight - iSize) / 2;
                        if (charter + iSize > hight) {
                            charter = hight - iSize;
                        }
                    }

                    Bitmap bmp = null;
                    try (FileInputStream fisBig = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto())) {
                        bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(fisBig, null, options), width, hight, false);
                    }
                    try (FileOutputStream fosSmall = new FileOutputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall())) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, fosSmall);
                    }
                    // Clearing the drawable makes the next getView decode the new small file.
                    tmpRow.get(position).setImgGallery(null);
                    hNotif.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapterForGallary.notifyDataSetChanged();
                            } catch (Exception | Error ignored) {
                            }
                        }
                    });
                    hNotif = null;
                } catch (Exception | Error ignored) {
                }
            }
        }

        class ViewHolder {
            ImageView img;
        }
    } 

	
	/**
	 * Pager adapter. Each page is a LinearLayout holding a zoomable TouchImageView with the big
	 * photo, a progress bar while it loads, or a short text.
	 */
	public class AdapterForMultiPhoto extends PagerAdapter {
		public ArrayList<RowPhotoSmall> tmpRow;
		public Context context;
		
		Handler hUpdateAdapter;
		Runnable rUpdateAdapter;
		public AdapterForMultiPhoto(Context context,
				ArrayList<RowPhotoSmall> tmp) {
			this.context = context;
			this.tmpRow = tmp;
			try {
				try {
					hUpdateAdapter.removeCallbacks(rUpdateAdapter); 
				} catch (Exception e) {
				}
			} catch (Error e) {
				return;
			}
			try {
				hUpdateAdapter=null;
				rUpdateAdapter=null;
				// Main-thread handler and a runnable that refreshes the pager. They are used to
				// retry after out-of-memory and when a decoded page has lost its views.
				hUpdateAdapter = new Handler();
				rUpdateAdapter = new Runnable() {
					@Override
					public void run() {
						try {
							if(adapterForPhoto!=null)adapterForPhoto.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				};	
			} catch (Exception | Error e) {
				 
			}
		}

		@Override
		public int getCount() {
			try {
				 
				return ( tmpRow.size());
			} catch (Exception e) {
				return 0;
			}
			}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == ((View) object);
		
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			try {
				((View) object).destroyDrawingCache();
			} catch (Exception e) {
				 e.printStackTrace();
				
			}
			catch ( Error e) {
				 e.printStackTrace();
				
			}
		}

		@Override
		public Object instantiateItem(final View container, final int position) {

			try {

				// A new page layout is built for every instantiation; nothing is recycled.
				final LinearLayout lil = new LinearLayout(context);
				lil.setOrientation(LinearLayout.VERTICAL);
				lil.setGravity(Gravity.CENTER);
				// The page is at least screen-sized so the image is centred.
				lil.setMinimumWidth(DISPLAY_WIDTH);
				lil.setMinimumHeight(DISPLAY_HEIGHT);
				
					// The page and the image both toggle the bottom panel on tap and open the menu
					// on long press.
					lil.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								
								
						//визуальное реагирование на картинку.
								if (!isShowBottomPanel) {
									ActivityPhoto.this.openBottomPanel();
								} else {
									ActivityPhoto.this.closeBottomPanel();
								}
								
								
								
							} catch (Exception | Error e) {
							
							 
							
							}
						}
					});
					lil.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							try {
								//меню для картинки
								new DialogMenu(context).show();
							} catch (Exception | Error e) {
							
							 
							
							}
							return false;
						}
					});
					// Three cases: a non-empty big file is shown; an empty or missing file with a
					// link shows a progress bar and may queue the download; no link shows dots.
					if (tmpRow
							.get(position).getFileBigPhoto() != null
							&& tmpRow
									.get(position)
									.getFileBigPhoto().exists()
							&& tmpRow
									.get(position).getFileBigPhoto()
									.length() != 0) {
						try {

							if (tmpRow
									.get(position).getFileBigPhoto() != null
									&& tmpRow
											.get(position)
											.getFileBigPhoto().exists()) {

								//БОЛЬШАЯ

										final TouchImageView img = new TouchImageView(
												context);

										try {
											lil.removeAllViews();
										} catch (Exception e) {
										}
										lil.addView(img);

										// A cached bitmap shows at once. Otherwise a progress bar
										// is added and a background thread decodes the file.
										if (getBitmapFromMemCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()) != null) {
											img.setImageBitmap(getBitmapFromMemCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()));
										} else {
											try {
												final ProgressBar barProgress = new ProgressBar(context);
												LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iSize / 2,iSize / 2);
												layoutParams.setMargins(1, 1, 1, 1);
												layoutParams.gravity = Gravity.CENTER;
												barProgress.setLayoutParams(layoutParams);
												lil.addView(barProgress);
											} catch (Exception | Error e) {
											}
											 	
											if (!isWallpapersSet ) {																			
												
												// Weak references keep the thread from holding the
												// page views after they are discarded; a cleared
												// reference makes setImagePostDelay schedule a full
												// refresh instead.
												final WeakReference<TouchImageView> refImg = new WeakReference<TouchImageView>(img);
												final WeakReference<LinearLayout> refLayout = new WeakReference<>(lil); 
												new Thread() {
													public void run() {
														try {
															// Background priority so decoding does not compete
															// with the UI thread.
															Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
															
															setImagePostDelay (  position,
																	refImg.get(),
																	
																	refLayout.get());
														

														} catch (Exception e) {
															e.printStackTrace();
																													 
														}catch (Error e) {
															e.printStackTrace();
														}
													}
												}.start(); 
											}
										}

										img.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT));

										img.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												 if(!isShowBottomPanel){
														openBottomPanel();
												 }else{
														closeBottomPanel();
												 } 
											}
										});
										img.setOnLongClickListener(new OnLongClickListener() {
											@Override
											public boolean onLongClick(View v) {
												new DialogMenu(context)
														.show();
												return false;
											}
										});

							} else {
								final ProgressBar barProgress = new ProgressBar(
										context);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										iSize / 2, iSize / 2);
								layoutParams.setMargins(1, 1, 1, 1);
								layoutParams.gravity = Gravity.CENTER;
								barProgress.setLayoutParams(layoutParams);
								lil.addView(barProgress);
							}

						} catch (Exception e) {
							
							// In the error path the position is queued once, guarded by the row's
							// isLoad flag.
							if (!tmpRow.get(position).isLoad()) {

								setNewTurnRow(position);
								tmpRow.get(position).setIsLoad(true);
							}
							ProgressBar barProgress = new ProgressBar(context);
							barProgress.setFocusable(false);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iSize / 2,
									iSize / 2);
							layoutParams.setMargins(1, 1, 1, 1);
							layoutParams.gravity = Gravity.CENTER;
							barProgress.setLayoutParams(layoutParams);
							lil.addView(barProgress);
						}catch (OutOfMemoryError e) {
							// Out of memory: shows a message and retries the whole pager in 500
							// ms.
							ActivityPhotoSmall.isOutOffMemory = true;
							
							ActivityPhotoSmall.startGC();
							TextView txt = getOopsTxt("Out Of Memory");
							txt.setFocusable(false);
							lil.addView(txt);
							try {
								hUpdateAdapter.removeCallbacks(rUpdateAdapter);
							} catch (Exception e1) {
								 
							}
							hUpdateAdapter.postDelayed(rUpdateAdapter, 500);
							 
						}
					} else {
						try {

							if (tmpRow.get(position).getHrefBigPhoto().length() > 0) {
								ProgressBar barProgress = new ProgressBar(context);
								barProgress.setFocusable(false);
								LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(iSize / 2,iSize / 2);
								layoutParams.setMargins(1, 1, 1, 1);
								layoutParams.gravity = Gravity.CENTER;
								barProgress.setLayoutParams(layoutParams);
								lil.addView(barProgress);
	
								// Only pages at or after the current one are queued, so pages
								// built before it while paging back start no downloads.
								if (position >= viewPagerPhoto.getCurrentItem()) {
									if (!tmpRow.get(position).isLoad()) {
										setNewTurnRow(position);
										tmpRow.get(position).setIsLoad(true);
									}
								}
		
							} else {
		
								// No big-photo link: just dots.
								lil.addView(getOopsTxt("....."));
							}
						} catch (Exception e) {

							lil.addView(getOopsTxt("oops"));

						}
					}
					 

				((ViewPager) container).removeView(lil);
				((ViewPager) container)
						.addView(
								lil,
								new ViewGroup.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
				
				return lil;
			}  catch (Exception e) {
				 e.printStackTrace();
				// On failure an empty layout is returned without being added to the container.
				return new LinearLayout(context);
			}
			catch (Error e) {
				 e.printStackTrace();
				return new LinearLayout(context);
			}
		}

		public Object getItem(int position) {
			return tmpRow.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild all live pages, which is how
			// downloads and edits show up.
			return PagerAdapter.POSITION_NONE;
		}

		private TextView getOopsTxt(String txtSte) {
			// Centred bold white single-line text, slightly larger than the default.
			TextView txt = new TextView(context);
			txt.setFocusable(false);
			txt.setSingleLine(true);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt.getTextSize() + 3);
			txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			txt.setGravity(Gravity.CENTER);
			txt.setText(txtSte);
			txt.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(1, 5, 1, 5);
			txt.setLayoutParams(lp);
			return txt;
		}

		private void setImagePostDelay(final int position,
				final TouchImageView img1, final LinearLayout lil) {
			// Runs on the decoding thread: it reads the header, picks a sample size, decodes,
			// caches the bitmap by path and posts the result to the page on the main thread.
			try {
				if (tmpRow
						.get(position).getFileBigPhoto() != null
						&& tmpRow
								.get(position).getFileBigPhoto().exists()) {
					final BitmapFactory.Options optionsOfCurrentBitmap = new BitmapFactory.Options();
					optionsOfCurrentBitmap.inJustDecodeBounds = true;
					try (FileInputStream fisBounds = new FileInputStream(
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto())) {
						BitmapFactory.decodeStream(fisBounds, null, optionsOfCurrentBitmap);
					}

					int w = optionsOfCurrentBitmap.outWidth;
					int h = optionsOfCurrentBitmap.outHeight;

					if (w > dm.widthPixels & h > dm.heightPixels) {
						h = h*((dm.widthPixels * 1000) / w) /1000;
						w = dm.widthPixels;
					}
					if (w > dm.widthPixels & h > dm.heightPixels) {
						w = w*((dm.heightPixels * 1000) / h) /1000;
						h = dm.heightPixels;
					}

					if (w < dm.widthPixels) {
						h = h*((dm.widthPixels * 1000) / w) /1000;
						w = dm.widthPixels;
					}
					if (h < dm.heightPixels) {
						w = w*((dm.heightPixels * 1000) / h) /1000;
						h = dm.heightPixels;
					}

					// Determine how much to scale down the image
					int scaleFactor = 1;
					// Sample size is 2 when either side exceeds the screen by more than a third,
					// then doubles while either side still halves to at least the screen.
					// 4000x3000 on 1080x1920: 4000 > 1440 gives 2, then 1000 and 750 stop it, so
					// 2000x1500 is decoded.
					if (optionsOfCurrentBitmap.outWidth > dm.widthPixels
							+ dm.widthPixels / 3
							| optionsOfCurrentBitmap.outHeight > dm.heightPixels
									+ dm.heightPixels / 3) {
						scaleFactor=2;
					}
					while ((optionsOfCurrentBitmap.outWidth / scaleFactor /2 >= dm.widthPixels)
							| (optionsOfCurrentBitmap.outHeight / scaleFactor /2 >= dm.heightPixels)) {
						scaleFactor *= 2;
					}
					final BitmapFactory.Options optionsOfScaledDownBitmap = new BitmapFactory.Options();
					optionsOfScaledDownBitmap.inSampleSize = scaleFactor;
					// inPurgeable has an effect only on older Android versions.
					optionsOfScaledDownBitmap.inPurgeable=true;
					Bitmap bitmap = null;
					try (FileInputStream fisBitmap = new FileInputStream(
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto())) {
						bitmap = BitmapFactory.decodeStream(fisBitmap, null, optionsOfScaledDownBitmap);
					}
					// Cached under the absolute path, so later pages and setRefresh find it.
					addBitmapToMemoryCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath(), bitmap);
					if (img1 != null & lil != null) {
						// View changes are posted to the main thread, since this runs on a
						// background thread.
						hUpdateAdapter.post(new Runnable() {
							@Override
							public void run() {
								lil.removeAllViews();
								lil.addView(img1);
								img1.setImageBitmap(getBitmapFromMemCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()));
								lil.setFocusable(false);
								img1.setFocusable(false);
							}
						});
					} else {
						
						try {
							// Without page views to update, the whole pager is refreshed in 500
							// ms, and the cached bitmap then shows at once.
							hUpdateAdapter.removeCallbacks(rUpdateAdapter);
						} catch (Exception er) {
						}
						hUpdateAdapter.postDelayed(rUpdateAdapter,500);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				// On out-of-memory the static instance is pointed at this activity again.
				try {
					ActivityPhotoSmall.isOutOffMemory = true;
					 
					ActivityPhotoSmall.startGC();
					newInstans();
					ActivityPhotoSmall.startGC();
				} catch (Exception er) {

				}
			}
		}

	}

	
	/**
	 * Mirrors the photos at the given positions horizontally or vertically, overwriting each big
	 * file as JPEG 70 and deleting its thumbnail, behind a full-screen overlay with a spinner.
	 */
	public class setFlipAcync extends AsyncTask<Boolean, Integer, Boolean> {
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		boolean horizontal = false;
		Context context;
		RelativeLayout rLayoutProgress_aSP;
		ProgressBar barCircle_aSP;
		String pathLoadReSize="";

		public setFlipAcync(Context context,
				ArrayList<Integer> rowPosition, boolean horizontal) {
			this.context = context;
			this.rowPosition = rowPosition;
			this.horizontal = horizontal;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			// The overlay covers layoutMain, so nothing below it can be tapped while the task
			// works.
			rLayoutProgress_aSP = new RelativeLayout(context);
			rLayoutProgress_aSP.setId(getNextID());
			rLayoutProgress_aSP
					.setBackgroundResource(R.drawable.border_for_clear_dialog);

			RelativeLayout.LayoutParams rLP_CompletbarProgress = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rLayoutProgress_aSP.setLayoutParams(rLP_CompletbarProgress);

			barCircle_aSP = new ProgressBar(context);
			RelativeLayout.LayoutParams paramsProgBaCircle = new RelativeLayout.LayoutParams(
					DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);
			paramsProgBaCircle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			barCircle_aSP.setLayoutParams(paramsProgBaCircle);

			try {
				rLayoutProgress_aSP.removeView(barCircle_aSP);
				rLayoutProgress_aSP.addView(barCircle_aSP);
			} catch (Exception | OutOfMemoryError e) {

			}
			try {
				layoutMain.removeView(rLayoutProgress_aSP);
				layoutMain.addView(rLayoutProgress_aSP);
			} catch (Exception | OutOfMemoryError e) {
			}

		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			try {

				for (int i = 0; i < rowPosition.size(); i++) {
					try {
						final int position = rowPosition.get(i);
						pathLoadReSize = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						FileInputStream fileInputStream = new FileInputStream(
								pathLoadReSize);
						try {
							BitmapFactory.decodeStream(fileInputStream,null, options);
						} catch (Exception | Error e) {
						}
						
					fileInputStream.close();
					int scale = 1;
					// The sample halves while either side is at least twice the screen: 6000x4000
					// on 1080x1920 passes at 6000 and 3000, so scale becomes 4, and 1500 stops it.
					if (dm.widthPixels > 0) {
						while ((options.outWidth / scale >= dm.widthPixels * 2)
								| (options.outHeight / scale >= dm.heightPixels * 2))
							scale *= 2;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = scale;
					options.inPurgeable = true;
					Bitmap bitmapFrom = BitmapFactory.decodeFile(pathLoadReSize, options);
					// ********** Horizontal OR Vertical **************//

					Matrix matrix = new Matrix();
					// A negative scale on one axis mirrors the image; the translate keeps it in
					// positive coordinates.
					if (horizontal) {
						matrix.setScale(-1, 1);
						matrix.postTranslate(options.outWidth, 0);
					} else {
						matrix.setScale(1, -1);
						matrix.postTranslate(0, options.outHeight);
					}

					Bitmap bitmapTo = Bitmap.createBitmap(bitmapFrom, 0, 0, bitmapFrom.getWidth(), bitmapFrom.getHeight(), matrix, true);

					FileOutputStream fout = new FileOutputStream(pathLoadReSize);

					bitmapTo.compress(Bitmap.CompressFormat.JPEG, 70, fout);
					fout.close();

					// The thumbnail is deleted so it is regenerated from the changed photo.
					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
							.getFileSmall() != null
							&& ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
									.getFileSmall().exists()) {
						ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
								.getFileSmall().delete();
					}
					try {
						bitmapTo.recycle();
					} catch (Exception | Error e) {
					}
					ActivityPhotoSmall.startGC();
					// Progress reports each finished position, so its cached drawable and
					// selection are cleared on the main thread.
					publishProgress( position);
					
					} catch (Exception | Error e) {
						
					}
				}

				return null;
			} catch (Exception | Error e) {
				return null;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			try {
				if(values!=null && values[0]>=0){
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setNullImgGallery();
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setSelected(false);
				}
				
			} catch (Exception | Error e) { 
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			try {
				// The overlay is removed and both the pager and the small-photo grid are
				// refreshed.
				rLayoutProgress_aSP.removeView(barCircle_aSP);
			} catch (Exception | Error e) {
			}
			try {
				layoutMain.removeView(rLayoutProgress_aSP);
			} catch (Exception | Error e) { 
			}
			try {
				if(adapterForPhoto!=null)adapterForPhoto.notifyDataSetChanged();
				if (ActivityPhotoSmall.getInstance() != null 
						&& ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null) {
					ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
				}
			} catch (Exception | Error e) {
			}
			ActivityPhotoSmall.startGC();
		}
	}

    /**
     * Same flow as setFlipAcync, but rotates by ugol degrees. Any angle works; 45 gives a larger
     * bitmap with empty corners.
     */
    public class setRotateAcyncTask extends AsyncTask<Boolean, Integer, Boolean> {
    	Context context;
    	ArrayList<Integer> rowPosition = new ArrayList<Integer>();
    	ProgressBar barCircle; 
    	RelativeLayout layoutProgress;
    	int ugol=0;
    	String path="";
    	
    	public setRotateAcyncTask(Context context, ArrayList<Integer> rowPosition, int ugol) {
    		this.context=context;
    		this.rowPosition=rowPosition;
    		this.ugol=ugol;
    	}
    	 
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		layoutProgress = new RelativeLayout(context);
    		layoutProgress.setId(getNextID());
    		layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    	            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		layoutProgress.setLayoutParams(layoutParams);
    		barCircle = new ProgressBar(context);
    		RelativeLayout.LayoutParams layoutParamsCircle = new RelativeLayout.LayoutParams(DISPLAY_WIDTH/5, DISPLAY_WIDTH/5);
    		layoutParamsCircle.addRule(RelativeLayout.CENTER_IN_PARENT,barCircle.getId());
    		barCircle.setLayoutParams(layoutParamsCircle);
    		try {
				layoutProgress.removeView(barCircle);	    				
				layoutProgress.addView(barCircle);
			} catch (Exception | OutOfMemoryError e) { }
			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception | OutOfMemoryError e) { }
    	}
    
    	@Override
    	protected Boolean doInBackground(Boolean... args) {
    		try {
    			for(int i=0; i<rowPosition.size(); i++) {
		    		try {
		    			int item = rowPosition.get(i);
		    			path = ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileBigPhoto().getAbsolutePath();
		    			BitmapFactory.Options opts = new BitmapFactory.Options();
		    			opts.inJustDecodeBounds = true;
		    			FileInputStream fs = new FileInputStream(path);
		    			try {
		    				BitmapFactory.decodeStream(fs, null, opts);
						} catch (Exception | Error e) { }
		    			fs.close();
						int scale = 1;
		    			// Sample size as in setFlipAcync; a zero screen width leaves it at 1.
		    			if (dm.widthPixels > 0) {
		    				// double the sample size until the image is smaller than twice the screen
		    				while (true) {
								if (opts.outWidth / scale >= dm.widthPixels*2 || opts.outHeight / scale >= dm.heightPixels*2) {
									scale *= 2;
								} else {
									break;
								}
							}
						} else {
							scale=1;
						}
		    			opts.inJustDecodeBounds = false;
		    			opts.inSampleSize = scale;
		    			opts.inPurgeable=true;
		    			Bitmap bitmap = BitmapFactory.decodeFile(path,opts);
		    			Matrix matrix = new Matrix();
				        matrix.postRotate(ugol);
				        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			    		// The original file is overwritten in place.
			    		try (FileOutputStream foutRotate = new FileOutputStream(path)) {
			    			newBitmap.compress(Bitmap.CompressFormat.JPEG, 70, foutRotate);
			    		}
			    		if(ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileSmall()!=null && ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileSmall().exists()) {
			    			ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileSmall().delete();
			    		}
			    		try {
							newBitmap.recycle();
						} catch (Exception | Error e) { }
			    		ActivityPhotoSmall.startGC();
			    		publishProgress(item);
					} catch (Exception | Error e) { }
    			}
    		} catch (Exception | Error e) { }
    		return null;
    	}

    	@Override
        protected void onProgressUpdate(Integer... progress) {
    		super.onProgressUpdate(progress);
    		if(progress!=null) {
    			try {
    				if(progress[0]>=0) {
    					ActivityPhotoSmallStatic.rowPhotoSmall.get(progress[0]).setNullImgGallery();
    					ActivityPhotoSmallStatic.rowPhotoSmall.get(progress[0]).setSelected(false);
    				}
    			} catch (Exception | Error e) {	}
    		}
        }
    	
    	protected void onPostExecute(Boolean result) {
    		try {
				layoutProgress.removeView(barCircle);
			} catch (Exception | Error e) { }
			try {
				layoutMain.removeView(layoutProgress);
			} catch (Exception | Error e) { }
			try {
				if(adapterForPhoto!=null) {adapterForPhoto.notifyDataSetChanged();}
				if(ActivityPhotoSmall.getInstance()!=null) {
					if(ActivityPhotoSmall.getInstance().adapterForPhotoSmall!=null) {
						ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
				}
			} catch (Exception | Error e) { }
			ActivityPhotoSmall.startGC();
    	}
   	}

	/**
	 * Untitled dialog listing rotation angles for the given positions. Each choice starts
	 * setRotateAcyncTask and closes the dialog.
	 */
	public class DialogRotate extends Dialog {
    	
	    /**
	     * Fixed ids for the dialog's own views; they only need to differ from each other inside
	     * the dialog.
	     */
	    private final int 
	        ID_SCROLL       = 701,
	        ID_LAYOUT_SCROLL= 702,
	        ID_LAYOUT_0     = 703; 
	    
	    Context context;
	    ArrayList<Integer> rowPosition = new ArrayList<Integer>();
	    private int 
	               TEXT_SIZE = 15;
	    private LinearLayout
	            layout0,
	            layoutMain;
	    private ScrollView
	            scroll;

		public DialogRotate(Context context, ArrayList<Integer> row) {
			super(context);
			this.context=context;
			this.rowPosition=row;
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
	          LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	          // Width is nine tenths of the screen: 972 px of 1080.
	          layoutParams.width=DISPLAY_WIDTH - (DISPLAY_WIDTH/10);
	          layout0.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH/10));
	          layout0.setLayoutParams(layoutParams);
	         
	          layoutMain = new LinearLayout(context);
	          layoutMain.setId(ID_LAYOUT_SCROLL);
	          layoutMain.setOrientation(LinearLayout.VERTICAL);
	          layoutMain.setGravity(Gravity.CENTER);
	         
	          LinearLayout.LayoutParams layoutParamsMain=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	          layoutParamsMain.width=DISPLAY_WIDTH - (DISPLAY_WIDTH/10);
	          layoutMain.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH/10));
	          layoutMain.setLayoutParams(layoutParamsMain);
	         
	          scroll = new ScrollView(context);
	          scroll.setId(ID_SCROLL);
	          LinearLayout.LayoutParams layoutParamsScroll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	          layoutParamsScroll.width=DISPLAY_WIDTH - (DISPLAY_WIDTH/10);
	          scroll.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH/10));
	          scroll.setLayoutParams(layoutParamsScroll);
	          scroll.addView(layoutMain);
	         
	         
	          
	          // With no positions the dialog is dismissed while still being built.
	          if(rowPosition.size()>0) {
	        	  setDate();
	          } else {this.dismiss();}
	         
	         if(scroll!=null) {layout0.addView(scroll);}
	     }
	     
	     private void setDate() {
	    	 try {
		    	 TextView txt = newItemMenu(context.getString(R.string.dialogMenuRotate45));
		    	 txt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setRotate(DialogRotate.this.context, DialogRotate.this.rowPosition, 45);
						dismiss();
					}
				});
		         
		    	 TextView txt2 = newItemMenu(context.getString(R.string.dialogMenuRotate90));
		    	 txt2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setRotate(DialogRotate.this.context, DialogRotate.this.rowPosition, 90);
						dismiss();
					}
				});
		         
		    	 TextView txt3= newItemMenu(context.getString(R.string.dialogMenuRotate180));
		    	 txt3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
		    		  	setRotate(DialogRotate.this.context, DialogRotate.this.rowPosition, 180);
						dismiss();
					}
				});
		         
		    	 TextView txt4 = newItemMenu(context.getString(R.string.dialogMenuRotate270));
		    	 txt4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
		    		  	setRotate(DialogRotate.this.context, DialogRotate.this.rowPosition, 270);
						dismiss();
					}
				});
		          
		          // The 90, 180 and 270 items are added, with separators between them.
		          layoutMain.addView(txt2);
		          layoutMain.addView(newSeparator());
		          layoutMain.addView(txt3);
		          layoutMain.addView(newSeparator());
		          layoutMain.addView(txt4);  
	    	 } catch (Exception | OutOfMemoryError e) { }
	     }
	     
	     private TextView newItemMenu(String txtItem) {
	          TextView info = new TextView(context);
	          info.setText(txtItem);
	          info.setTextSize(TEXT_SIZE+3);
	          info.setTextColor(Color.BLACK);
	          info.setGravity(Gravity.CENTER);
	          info.setPadding(5, 15, 5, 15);
	   
	          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	          // The vertical margin is a hundredth of the longer side: 19 px on 1080x1920.
	          int size = dm.widthPixels/100;
	          if(dm.widthPixels<dm.heightPixels) {size = dm.heightPixels/100;}
	          layoutParams.setMargins(0, size, 0, size);
	          
	          info.setLayoutParams(layoutParams);
	          return info;
	     }
	         
	     private LinearLayout newSeparator() {
	                  LinearLayout lineV = new LinearLayout(context);
	                  lineV.setBackgroundResource(R.drawable.border_for_spector);
	                  LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
	                  layoutParams.height=3;
	                  lineV.setLayoutParams(layoutParams);
	                  return lineV;
	     }
	}    


    /**
     * Downloads one URL into the given file, replacing it, then redraws the pager.
     */
    public class loadPhotoOtherSizeAsuncTask extends AsyncTask<Integer, String, List<String[]>> {
    	Context ctx;
    	String newHref;
    	File oldFile;
    	
    	public loadPhotoOtherSizeAsuncTask(Context ctx, String href, File fileOldPhoto) {
    		this.ctx=ctx;
    		this.newHref = href;
    		this.oldFile = fileOldPhoto;
    	}
    
    	@Override
        protected List<String[]> doInBackground(Integer... urls) {
    		URL url;
    		try {
    			String newHref = this.newHref;
                File fileOldPhoto = this.oldFile;
    			if(fileOldPhoto.exists()) {
    				fileOldPhoto.delete();
    			}
                FileOutputStream f;
                fileOldPhoto.createNewFile();
                f = new FileOutputStream(fileOldPhoto);
    			url = new URL(newHref);
    			URLConnection conn = url.openConnection();
    			try {
    				conn.connect();
    				// Reads byte by byte into a 10 KB buffer and writes each full buffer. The stop
    				// flag is checked at every full buffer, and a stopped download deletes the
    				// file.
    				InputStream in = new BufferedInputStream(conn.getInputStream());
    				int size = 1024*10;
    				byte[] buffer = new byte[size];
    				int bufferLength = 0;
    				int read;
    				while ((read = in.read()) != -1) {
    					buffer[bufferLength]=(byte) read;
    					bufferLength++;
    					if(bufferLength>=size) {
    						if(exitTurnLoadSmallPhotoAsyncTask) {
    							in.close();
        			            f.close();
        			            f=null;
    							if(fileOldPhoto.exists()) {
    								fileOldPhoto.delete();
    							}
    			    			return null;
    						}
    						f.write(buffer);
    						buffer = new byte[size];
    						bufferLength = 0;
    					}
    				}
    				// The last partial buffer is written after the stream ends.
    				if(bufferLength>0) {
    					f.write(buffer, 0, bufferLength);
    				}
    				in.close();
    			} catch (Exception e) { }
    			// Whatever was written before a failure stays in the file, which is closed here.
    			if(f!=null) {
    				f.close();
    			}
			} catch (Exception | OutOfMemoryError e) {	}
			return null;
		}

    	/**
    	 * The redraw shows the new file or, if it is still empty, the progress page.
    	 */
    	protected void onPostExecute(List<String[]> img) {
			if(adapterForPhoto!=null) {
				adapterForPhoto.notifyDataSetChanged();
			}
		}	
   }
    
    /**
     * Lists the alternative sizes of the current photo by label; a choice calls
     * setNewImageOtherSize with that size's URL.
     */
    public class DialogMenuOtherSize extends Dialog {
    	
	    private final int 
	        ID_SCROLL       = 701,
	        ID_LAYOUT_SCROLL= 702,
	        ID_LAYOUT_0     = 703; 
	    
	    Context context;
	    
	    private int 
	               TEXT_SIZE = 15;
	    private LinearLayout
	            layout0,
	            layoutMain;
	    private ScrollView
	            scroll;

		public DialogMenuOtherSize(Context context) {
			super(context);
			this.context=context;		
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
	          LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	          layoutParams.width=DISPLAY_WIDTH - (DISPLAY_WIDTH/10);
	          layout0.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH/10));
	          layout0.setLayoutParams(layoutParams);
	         
	          layoutMain = new LinearLayout(context);
	          layoutMain.setId(ID_LAYOUT_SCROLL);
	          layoutMain.setOrientation(LinearLayout.VERTICAL);
	          layoutMain.setGravity(Gravity.CENTER);
	         
	          LinearLayout.LayoutParams layoutParamsMain=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	          layoutParamsMain.width=DISPLAY_WIDTH - (DISPLAY_WIDTH/10);
	          layoutMain.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH/10));
	          layoutMain.setLayoutParams(layoutParamsMain);
	         
	          scroll = new ScrollView(context);
	          scroll.setId(ID_SCROLL);
	          LinearLayout.LayoutParams layoutParamsScroll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	          layoutParamsScroll.width=DISPLAY_WIDTH - (DISPLAY_WIDTH/10);
	          scroll.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH/10));
	          scroll.setLayoutParams(layoutParamsScroll);
	          scroll.addView(layoutMain);
	         
	         
	          setDate();
	       
	         if(scroll!=null) {layout0.addView(scroll);}
	     }
	     
	     private void setDate() {
	    	 try {	
		    	 // The dialog is built for the page on screen when it opens.
		    	 final int nowPosition = viewPagerPhoto.getCurrentItem();
		          if(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize()!=null && ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size()>0) {
		        	  for(int i=0; i<ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size(); i++) {
		        		  final int position = i;
		        		  // Each otherSize entry is a pair: [0] is the text shown and [1] the URL.
		        		  TextView txt = newItemMenu(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i)[0]);
		        		  txt.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								setNewImageOtherSize(nowPosition,ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(position)[1]);
								dismiss();
							}
						});
		        		  layoutMain.addView(txt);
		        		  // separator only between items, not after the last one
		        		  if(i+1<ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size()) {
		        			  layoutMain.addView(newSeparator());
		        		  }
		        	  }
		          }
	    	 } catch (Exception | OutOfMemoryError e) { }
	     }
	     
	     private TextView newItemMenu(String txtItem) {
	          TextView info = new TextView(context);
	          info.setText(txtItem);
	          info.setTextSize(TEXT_SIZE+3);
	          info.setTextColor(Color.BLACK);
	          info.setGravity(Gravity.CENTER);
	          info.setPadding(5, 15, 5, 15);
	   
	          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	          int size = dm.widthPixels/100;
	          if(dm.widthPixels<dm.heightPixels) {size = dm.heightPixels/100;}
	          layoutParams.setMargins(0, size, 0, size);
	          
	          info.setLayoutParams(layoutParams);
	          return info;
	     }
	         
	     private LinearLayout newSeparator() {
	                  LinearLayout lineV = new LinearLayout(context);
	                  lineV.setBackgroundResource(R.drawable.border_for_spector);
	                  LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
	                  layoutParams.height=3;
	                  lineV.setLayoutParams(layoutParams);
	                  return lineV;
	     }
	}

	/**
	 * Hue bar: one colour per pixel column, built once and drawn as vertical lines. A touch
	 * selects the column under the finger and asks for a preview.
	 */
	public class ColorPickerView extends View {
		private int[] mHueBarColors;

		private Paint mPaint;
		int colorWidth = 480;
		int colorHieght = 80;
		/**
		 * -1 means nothing has been picked yet and reads as white.
		 */
		int nowX = -1;// -1=white

		ColorPickerView(Context c, int xmlID, int XXwidth, int XXhieght) {
			super(c);

			this.colorHieght = XXhieght;
			this.colorWidth = XXwidth;

			// Seven ramps of step STEP, centred with black padding on the left and white after.
			// For width 1080: 1080 / 7 = 154, 256 / 154 = 1, so STEP is 2; each ramp has 128
			// entries, 896 in all, and addTop = (1080 - 896) / 2 - 1 = 91 black columns.
			int STEP = 1;
			STEP = 256 / (XXwidth / 7);
			STEP += 1;
			int addTop = ((XXwidth - (256 / STEP * 7)) / 2) - 1;

			mHueBarColors = new int[XXwidth];

			int countColorMax = 0;
			int colorX = 0;

			// не цвет
			for (int i = 0; i < addTop; i++) {
				mHueBarColors[countColorMax++] = Color.rgb(0, 0, 0);
			}

			// цвета бара
			for (int i = 0; i <= 255; i += STEP) {
				// Ramps in order: black to red, red to yellow, yellow to green, green to cyan,
				// cyan to blue, blue to magenta, magenta to white.
				mHueBarColors[countColorMax++] = Color.rgb(i, 0, 0);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(255, i, 0);
			}
			for (int i = 255; i >= 0; i -= STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(i, 255, 0);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(0, 255, i);
			}
			for (int i = 255; i >= 0; i -= STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(0, i, 255);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(i, 0, 255);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(255, i, 255);
			}

			// не цвет
			colorX = countColorMax;
			// Columns left after the ramps are white: 93 in the 1080 px case.
			for (int i = countColorMax; i < XXwidth; i++) {
				mHueBarColors[colorX++] = Color.rgb(255, 255, 255);
			}

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(12);
		}

		public int getColor() {
			return getCurrentMainColor();
		}

		public void setColor(int color) {
		}

		/**
		 * A touch outside the bar gives an index outside the array; the exception is caught in
		 * onTouchEvent, so no colour is tested.
		 */
		private int getCurrentMainColor() {

			if (nowX < 0) {
				return Color.WHITE;
			}
			int color = mHueBarColors[nowX];
			return color;
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// The picked column is drawn black and 5 px wide as a marker.
			for (int x = 0; x < colorWidth; x++) {

				if (nowX == x) {
					mPaint.setColor(Color.BLACK);
					mPaint.setStrokeWidth(5);
				} else {
					mPaint.setColor(mHueBarColors[x]);
					mPaint.setStrokeWidth(1);
				}
				canvas.drawLine(x, 0, x + 1, colorHieght, mPaint);

			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			// Fixed size from the constructor, whatever the parent allows.
			setMeasuredDimension(colorWidth, colorHieght);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			try {
				int X = (int) event.getX();
				// Every touch event, including moves, picks the column under the finger and
				// requests a debounced preview.
				nowX = X;

				try {
					int color = getCurrentMainColor();

					testNewColor(color);

				} catch (Exception e) {

					e.printStackTrace();
				}

				invalidate();
			} catch (Exception e) {

			}

			return true;
		}

	}

	/**
	 * Диалог выбора режима фильтра для картинки
	 * 
	 */
	public class DialogSelectModeFilterColor extends Dialog {

		Context context;
		private ScrollView scroll;

		private final int ID_SCROLL = 701;
		private final int ID_LAYOUT_SCROLL = 702;
		private final int ID_LAYOUT_0 = 703;

		private LinearLayout layout0;
		private LinearLayout layoutMain;

		private int TEXT_SIZE = 15;

		/**
		 * Диалог выбора режима фильтра для картинки
		 * 
		 * @param context
		 */
		public DialogSelectModeFilterColor(Context context) {
			super(context);
			this.context = context;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(
					R.drawable.border_for_dialog);

			setLayoutMain();

			setContentView(layout0);
		}

		private void setLayoutMain() {

			layout0 = new LinearLayout(context);
			layout0.setId(ID_LAYOUT_0);
			layout0.setOrientation(LinearLayout.VERTICAL);
			layout0.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams layoutParamsFor0 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			layoutParamsFor0.width = DISPLAY_WIDTH - (DISPLAY_WIDTH / 10);
			layout0.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH / 10));

			layout0.setLayoutParams(layoutParamsFor0);

			layoutMain = new LinearLayout(context);
			layoutMain.setId(ID_LAYOUT_SCROLL);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParamsForMain = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			layoutParamsForMain.width = DISPLAY_WIDTH - (DISPLAY_WIDTH / 10);
			layoutMain
					.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH / 10));

			layoutMain.setLayoutParams(layoutParamsForMain);

			scroll = new ScrollView(context);
			scroll.setId(ID_SCROLL);
			LinearLayout.LayoutParams layoutParamsFor = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsFor.width = DISPLAY_WIDTH - (DISPLAY_WIDTH / 10);
			scroll.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH / 10));
			scroll.setLayoutParams(layoutParamsFor);

			scroll.addView(layoutMain);

			setDate();

			if (scroll != null) {
				layout0.addView(scroll);
			}
		}

		/**
		 * Each mode has its own try for NoSuchFieldError, so a constant missing on the device
		 * leaves that item out. Items after the first get a separator above them.
		 */
		private void setDate() {
			try {
				TextView textView = newItemMenu("MULTIPLY");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.MULTIPLY;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("LIGHTEN");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.LIGHTEN;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("ADD");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.ADD;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("SCREEN");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.SCREEN;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("DARKEN");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.DARKEN;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

		}

		private TextView newItemMenu(String title) {
			TextView textView = new TextView(context);
			textView.setText(title);
			textView.setTextSize(TEXT_SIZE + 3);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(5, 15, 5, 15);

			LinearLayout.LayoutParams layoutParamsFor = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			int c = dm.widthPixels / 100;

			if (dm.widthPixels < dm.heightPixels) {
				c = dm.heightPixels / 100;
			}

			layoutParamsFor.setMargins(0, c, 0, c);

			textView.setLayoutParams(layoutParamsFor);
			return textView;
		}

		private LinearLayout newSeparator() {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout
					.setBackgroundResource(R.drawable.border_for_spector);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 3);

			layoutParams.height = 3;
			linearLayout.setLayoutParams(layoutParams);

			return linearLayout;
		}

	}

	/**
	 * Does no background work; onPostExecute applies the colour filter to the preview on the main
	 * thread, and the flag lets testNewColorRun cancel a test still pending.
	 */
	public class TestNewColorAsync extends AsyncTask<Integer, Void, Boolean> {

		Context context;
		int iNewColorTest = 0;
		ProgressBar barCircle;

		public TestNewColorAsync(Context context, int iNewColorTest) {
			this.context = context;
			this.iNewColorTest = iNewColorTest;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isTestNewColorAsync = true;

		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The filter is applied in onPostExecute, on the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				isTestNewColorAsync = false;
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {

				// The colour and mode tint the drawable, then the image and the layout are
				// invalidated to redraw.
				drawableFilterImage.setColorFilter(iNewColorTest, filterMode);
				imgFilterImage.setImageDrawable(drawableFilterImage);
				imgFilterImage.invalidate();
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {
				layoutMain.invalidate();
			} catch (Exception e) {
			} catch (Error e) {
			}

		}
	}

	/**
	 * Draws the tinted preview into a new ARGB bitmap at the drawable's intrinsic size and writes
	 * it over the original file as JPEG 70.
	 */
	public class saveFilterPanelAsync extends
			AsyncTask<Integer, Void, Boolean> {

		Context context;
		ProgressBar barCircle;

		public saveFilterPanelAsync(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// A spinner a fifth of the width, centred over the layout.
				barCircle = new ProgressBar(context);
				RelativeLayout.LayoutParams layoutParamsFor = new RelativeLayout.LayoutParams(
						DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);

				layoutParamsFor.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				barCircle.setLayoutParams(layoutParamsFor);

				layoutMain.addView(barCircle);

			} catch (Exception e) {
			}

		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				Bitmap bitmap = Bitmap.createBitmap(
						drawableFilterImage.getIntrinsicWidth(),
						drawableFilterImage.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				// The drawable is drawn with its colour filter, so the file gets the tinted
				// pixels.
				drawableFilterImage.setBounds(0, 0, canvas.getWidth(),
						canvas.getHeight());
				drawableFilterImage.draw(canvas);

				try {
					fileFilterImage.delete();
				} catch (Exception e) {
				}

				try {
					fileFilterImage.createNewFile();
				} catch (Exception e) {
				}

				// The old file was deleted and recreated empty just before this write.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
						new FileOutputStream(fileFilterImage));

				try {
					bitmap.recycle();
				} catch (Exception e) {
				} catch (Error e) {
				}
				ActivityPhotoSmall.startGC();

			} catch (Exception e) {

			} catch (Error e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				layoutMain.removeView(barCircle);
			} catch (Exception e) {

			}

			barCircle = null;

			// вывесли
			try {
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {

			}

			try {
				// закрыли панель
				drawableFilterImage = null;
				fileFilterImage = null;
				positionFilterImage = -1;
				layoutMain.removeView(layoutFilterImage);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Re-encodes one big photo in the chosen format and quality: it drops the cached thumbnail,
	 * the selection and the small file, decodes a sampled copy and writes it back through
	 * ActivityPhotoSmall.compressInPlace.
	 */
	public class setCompressChangeAcyncTask extends
			AsyncTask<Boolean, Integer, Boolean> {

		ProgressBar barCircle;
		RelativeLayout layoutProgress;
		Context context;
		int position = -1;
		String ras;
		int quality;

		public setCompressChangeAcyncTask(Context context, int position,
				String ras, int quality) {
			this.context = context;
			this.position = position;
			this.ras = ras;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParamsFor = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutProgress.setLayoutParams(layoutParamsFor);

			barCircle = new ProgressBar(context);

			RelativeLayout.LayoutParams layoutParamsFor1 = new RelativeLayout.LayoutParams(
					DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);

			layoutParamsFor1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			barCircle.setLayoutParams(layoutParamsFor1);

			try {
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {

			}

			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {

			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			try {
				// Positions past the end of the list are skipped.
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null
						&& ActivityPhotoSmallStatic.rowPhotoSmall.size() > position) {

					ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
							.setNullImgGallery();

					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).selected = false;

					ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
							.getFileSmall().delete();

					BitmapFactory.Options o = new BitmapFactory.Options();

					o.inJustDecodeBounds = true;
					FileInputStream fis = new FileInputStream(
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
									.getFileBigPhoto());

					try {
						BitmapFactory.decodeStream(fis, null, o);
					} catch (Exception e) {

					} catch (Error e) {

					}

					fis.close();

					// sample size: halve while both sides stay at least twice the screen
					int scale = 1;
					// 5000x4000 on 1080x1920: both are at least 2160 and 3840, so scale becomes 2;
					// 2000 < 3840 then stops it.
					while ((o.outWidth / scale) >= dm.widthPixels * 2
							&& (o.outHeight / scale) >= dm.heightPixels * 2) {
						scale *= 2;
					}

					o.inJustDecodeBounds = false;
					o.inSampleSize = scale;

					Bitmap bitmapNew = BitmapFactory.decodeFile(
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
									.getFileBigPhoto().getAbsolutePath(), o);

					// The big photo is overwritten in place, only once it is encoded in memory,
					// so a photo that can't be decoded or encoded stays as it was. A ras other
					// than JPEG or PNG writes nothing, although the small file has already been
					// deleted.
					if (ras.equalsIgnoreCase("JPEG")) {
						try {
							ActivityPhotoSmall.compressInPlace(bitmapNew, Bitmap.CompressFormat.JPEG, quality,
									ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
						} catch (Exception e) {

						} catch (Error e) {

						}
					} else if (ras.equalsIgnoreCase("PNG")) {
						try {
							ActivityPhotoSmall.compressInPlace(bitmapNew, Bitmap.CompressFormat.PNG, quality,
									ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
						} catch (Exception e) {

						} catch (Error e) {

						}
					}

					bitmapNew.recycle();

					ActivityPhotoSmall.startGCNow();

				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				layoutProgress.removeView(barCircle);
			} catch (Exception e) {
			} catch (Error e) {
			}
			try {
				layoutMain.removeView(layoutProgress);
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			ActivityPhotoSmall.startGC();

		}
	}

    // Compresses a photo into a test cache file, sizes the preview for the screen
    // and shows the result with its file size.
    public class setNewTestQualitiCompressAcyncTask extends AsyncTask<Boolean, Integer, Boolean> {

        Context mContext;
        ImageView mImageView;
        File mFile;
        File mFileResult;
        String mRAS;
        int mInputValue;
        TextView mTextView;
        BitmapFactory.Options mOptions;

        public setNewTestQualitiCompressAcyncTask(Context context, File imgFile, ImageView imgView, String RAS, int inputValue, TextView textView) {
            mContext = context;
            mFile = imgFile;
            mImageView = imgView;
            mRAS = RAS;
            mInputValue = inputValue;
            mTextView = textView;
            mRAS = RAS;
            mInputValue = inputValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks a preview as running, so requests made meanwhile only update the wanted
            // quality.
            is_setNewTestQualitiCompressAcyncTask = true;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // The test output goes to a fixed file under external storage, deleted and
                // recreated on each run.
                File dirTest = new File(Environment.getExternalStorageDirectory(), "/data/com.cysavik.wallpapers/cache/test");
                if (!dirTest.exists()) {
                    dirTest.mkdirs();
                }
                mFileResult = new File(dirTest, "quality.cache");
                if (mFileResult.exists()) {
                    mFileResult.delete();
                }
                mFileResult.createNewFile();

                int scaleW;

                // The preview edge is half the height in landscape and 80% of the width in
                // portrait: 864 px on a 1080 px wide portrait screen.
                if (dm.widthPixels > dm.heightPixels) {
                    scaleW = dm.heightPixels / 2;
                } else {
                    scaleW = dm.widthPixels * 8 / 10;
                }

                mImageView.getLayoutParams().width = scaleW;
                mImageView.getLayoutParams().height = scaleW;

                mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;

                FileInputStream stream = new FileInputStream(mFile);
                try {
                    BitmapFactory.decodeStream(stream, null, mOptions);
                } catch (Exception e) {
                } catch (Error e) {
                }
                stream.close();

                // sample size for the preview shown in the dialog
                int inSSN = 1;
                // 4000x3000 with an 864 px edge: 4000 and 3000 pass, then 2000 and 1500, so inSSN
                // ends at 4.
                while (mOptions.outWidth / inSSN >= scaleW &&
                        mOptions.outHeight / inSSN >= scaleW) {
                    inSSN *= 2;
                }

                // sample size for the compressed test file
                int inSSB = 1;
                while (mOptions.outWidth / inSSB >= dm.widthPixels * 2 &&
                        mOptions.outHeight / inSSB >= dm.heightPixels * 2) {
                    inSSB *= 2;
                }

                mOptions.inJustDecodeBounds = false;
                mOptions.inSampleSize = inSSB;

                // The test file is encoded from a decode at inSSB, the same rule
                // setCompressChangeAcyncTask uses.
                Bitmap btm = BitmapFactory.decodeFile(mFile.getAbsolutePath(), mOptions);

                if (mRAS.equalsIgnoreCase("JPEG")) {
                    try {
                        btm.compress(Bitmap.CompressFormat.JPEG, mInputValue, new FileOutputStream(mFileResult.getAbsolutePath()));
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                } else if (mRAS.equalsIgnoreCase("PNG")) {
                    try {
                        btm.compress(Bitmap.CompressFormat.PNG, mInputValue, new FileOutputStream(mFileResult.getAbsolutePath()));
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
                btm.recycle();
                // The options are left at the preview sample size for the decode in onPostExecute.
                mOptions.inSampleSize = inSSN;
            } catch (Exception e) {
            } catch (Error e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            is_setNewTestQualitiCompressAcyncTask = false;
            try {
                // A result is shown only for the latest quality, with the test file's size;
                // otherwise a new run starts with the latest quality.
                if (mInputValue == quality_setNewTestQualitiCompressAcyncTask) {
                    mTextView.setText(getString(R.string.dialogMenuCompress) + ": " + String.valueOf(mInputValue) + "% (" + ActivityPhotoSmall.getFileSize(mFileResult) + ")");

                    Bitmap btm = BitmapFactory.decodeFile(mFileResult.getAbsolutePath(), mOptions);
                    mImageView.setImageBitmap(btm);
                } else if (quality_setNewTestQualitiCompressAcyncTask >= 0) {
                    // the requested quality changed meanwhile: start again with the new one
                    setNewTestQualitiCompress(mFile, mImageView, mRAS, quality_setNewTestQualitiCompressAcyncTask, mTextView);
                }

                // The test file is deleted once its size and preview have been read.
                if (mFileResult.exists()) {
                    mFileResult.delete();
                }

                mFileResult = null;
                mOptions = null;
                mContext = null;
            } catch (Exception e) {
            } catch (Error e) {
            }

            ActivityPhotoSmall.startGCNow();
        }
    }

    // Options dialog: builds the menu items and wires each one to an action.
    public class DialogMenu extends Dialog {

        Context context;
        private ScrollView scroll;
        private LinearLayout layoutMain;
        private LinearLayout layout0;

        private final int ID_SCROLL = 701;
        private final int ID_LAYOUT_SCROLL = 702;
        private final int ID_LAYOUT_0 = 703;

        private int iMargins = 10;
        private int TEXT_SIZE = 15;

        public DialogMenu(Context context) {
            super(context);
            this.context = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(
                    R.drawable.border_for_dialog);
            setLayoutMain();
            setContentView(layout0);
        }

        private void setLayoutMain() {

            // The item margin is a hundredth of the longer side.
            iMargins = dm.widthPixels / 100;
            if (dm.widthPixels < dm.heightPixels) {
                iMargins = dm.heightPixels / 100;
            }

            layout0 = new LinearLayout(context);
            layout0.setId(ID_LAYOUT_0);
            layout0.setOrientation(LinearLayout.VERTICAL);
            layout0.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            p0.width = dm.widthPixels - dm.widthPixels / 10;
            layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layout0.setLayoutParams(p0);

            layoutMain = new LinearLayout(context);
            layoutMain.setId(ID_LAYOUT_SCROLL);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            p2.width = dm.widthPixels - dm.widthPixels / 10;
            layoutMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layoutMain.setLayoutParams(p2);

            scroll = new ScrollView(context);
            scroll.setId(ID_SCROLL);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p3.width = dm.widthPixels - dm.widthPixels / 10;
            scroll.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scroll.setLayoutParams(p3);

            scroll.addView(layoutMain);

            setDate();

            if (scroll != null) {
                layout0.addView(scroll);
            }

        }

        private void setDate() {
            try {
                // position is the page when the menu opened. Most items read the current item
                // again when tapped; Set as uses this one.
                final int position = viewPagerPhoto.getCurrentItem();
                TextView _item_menu = newItemMenu(context
                        .getString(R.string.dialogMenuWallpapers));
                _item_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setWallpaperQuery(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_other = newItemMenu(context
                        .getString(R.string.dialogMenuSetAs));
                _item_menu_other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ActivityPhotoSmall.startGCNow();

                            // A file ending in .cache is renamed to add .jpg so its mime type can
                            // be looked up from the extension; the row keeps the new file.
                            if (ActivityPhotoSmallStatic.rowPhotoSmall
                                    .get(position).getFileBigPhoto()
                                    .getName().endsWith(".cache")) {
                                File fileBigPhoto = ActivityPhotoSmallStatic.rowPhotoSmall
                                        .get(position).getFileBigPhoto();
                                File fileDestination = new File(fileBigPhoto
                                        .getAbsolutePath() + ".jpg");
                                fileBigPhoto.renameTo(fileDestination);
                                ActivityPhotoSmallStatic.rowPhotoSmall.get(
                                        position).fileBigPhoto = fileDestination;
                            }

                            // ATTACH_DATA carries the file's content Uri and mime type, with read
                            // permission granted, to the app chosen in the chooser.
                            Intent intent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);
                            String ext = ActivityPhotoSmallStatic.rowPhotoSmall
                                    .get(position).getFileBigPhoto()
                                    .getAbsolutePath();
                            ext = ext.substring(ext.lastIndexOf('.') + 1);
                            String type = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(ext);
                            intent.setDataAndType(
                                    ActivityPhotoSmall.getUri(context, ActivityPhotoSmallStatic.rowPhotoSmall
                                            .get(position).getFileBigPhoto()),
                                    type);
                            intent.putExtra("mimeType", type);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(
                                    intent,
                                    context.getString(R.string.dialogMenuSetAs)));

                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_favorite = newItemMenu(context
                        .getString(R.string.dialogMenuFavorite));
                _item_menu_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setFavorite(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_save = newItemMenu(context
                        .getString(R.string.dialogMenuSave));
                _item_menu_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setSave(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_send = newItemMenu(context
                        .getString(R.string.dialogMenuSend));
                _item_menu_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setShare(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_delete = newItemMenu(context
                        .getString(R.string.dialogMenuDelete));
                _item_menu_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setDelete(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_properties = newItemMenu(context
                        .getString(R.string.dialogMenuProperties));
                _item_menu_properties
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    xPropertiesRunOpen = dm.widthPixels;
                                    setOpenPropertiesRun();
                                } catch (Exception | OutOfMemoryError e) {
                                }
                                dismiss();
                            }
                        });
                TextView _item_menu_back = newItemMenu(context
                        .getString(R.string.dialogMenuBack));
                _item_menu_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Back closes the menu and this screen.
                        ActivityPhoto.this.finish();
                    }
                });
                TextView _item_menu_clear_exit = newItemMenu(context
                        .getString(R.string.dialogMenuClearAndExit));
                _item_menu_clear_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogClearAndExit(context, true).show();
                    }
                });
                TextView _item_menu_exit = newItemMenu(context
                        .getString(R.string.dialogMenuExit));
                _item_menu_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit stores the time under FOOL_EXIT, finishes the known screens and
                        // ends the process with System.exit.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putLong("FOOL_EXIT",
                                        System.currentTimeMillis()).commit();
                        try {
                            ActivityPhotoSmall.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        try {
                            ActivityPhotoSmall.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        try {
                            ActivityPhoto.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        try {
                            ActivitySlideShow.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        System.exit(0);
                    }
                });
                TextView _item_menu_other_size = newItemMenu(context
                        .getString(R.string.dialogMenuOtherSize));
                _item_menu_other_size.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newDialogOtherSize(context);
                        dismiss();
                    }
                });
                TextView _item_menu_refresh = newItemMenu(context
                        .getString(R.string.dialogMenuRefresh));
                _item_menu_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setRefresh(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_rotate = newItemMenu(context
                        .getString(R.string.dialogMenuRotate));
                _item_menu_rotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ArrayList<Integer> arrayListPosition = new ArrayList<>();
                            arrayListPosition.add(viewPagerPhoto
                                    .getCurrentItem());
                            setRotate(context, arrayListPosition);
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();

                    }
                });
                TextView _item_menu_flip_h = newItemMenu(context
                        .getString(R.string.dialogMenuFlipH));
                _item_menu_flip_h.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ArrayList<Integer> arrayListPosition = new ArrayList<>();
                            arrayListPosition.add(viewPagerPhoto
                                    .getCurrentItem());
                            setFlip(context, arrayListPosition, true);
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_flip_v = newItemMenu(context
                        .getString(R.string.dialogMenuFlipV));
                _item_menu_flip_v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ArrayList<Integer> arrayListPosition = new ArrayList<>();
                            arrayListPosition.add(viewPagerPhoto
                                    .getCurrentItem());
                            setFlip(context, arrayListPosition, false);
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_change_compress = newItemMenu(context
                        .getString(R.string.dialogMenuCompressChange));
                _item_menu_change_compress
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
								setCompressChangeSingleImage(viewPagerPhoto
										.getCurrentItem());
								dismiss();
							}
						});
				TextView _item_menu_crop = newItemMenu(context
						.getString(R.string.dialogMenuCut));
				_item_menu_crop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCrop(viewPagerPhoto.getCurrentItem());
						dismiss();
					}
				});
				TextView _item_menu_slide_start = newItemMenu(context
						.getString(R.string.slideShowStart));
				_item_menu_slide_start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						try {
                            setSlideShow(context, viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                    }
                });
                TextView _item_menu_filter = newItemMenu(context
                        .getString(R.string.filterTitle));
                _item_menu_filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        try {
                            openFilterPanel();
                        } catch (Exception | OutOfMemoryError e) {
                        }
                    }
                });
                TextView _item_menu_wallpapers_ofset = newItemMenu(context
                        .getString(R.string.dialogMenuWallpapersOfset));
                _item_menu_wallpapers_ofset
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    setWallpaperQuery(
                                            viewPagerPhoto.getCurrentItem(),
                                            true);
                                } catch (Exception | OutOfMemoryError e) {
                                }
                                dismiss();
                            }
                        });
                TextView _item_menu_dump = newItemMenu("Create DUMP");
                _item_menu_dump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Runs the collector several times, then writes a heap dump to a fixed
                            // file in external storage.
                            System.gc();
                            Runtime.getRuntime().gc();
                            System.gc();
                            Runtime.getRuntime().gc();
                            System.gc();
                            Runtime.getRuntime().gc();
                            File dump = new File(
                                    Environment
                                            .getExternalStorageDirectory()
                                            + "/dump_wall.hprof");
                            try {
                                dump.delete();
                            } catch (Exception | Error e) {
                            }
                            try {
                                dump.createNewFile();
                            } catch (Exception | Error e) {
                            }
                            Debug.dumpHprofData(dump.getAbsolutePath());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_rename = newItemMenu(context
                        .getString(R.string.dialogMenuRename));
                _item_menu_rename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setRename(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | Error e) {
                        }
                        dismiss();
                    }
                });
                // Toggles the lock popup; the item text shows the action it will perform next
                final TextView _item_menu_lock_screen_off = newItemMenu("");
                if (preferences.getInt("prefViseblePopup",
                        0) == 1) {
                    _item_menu_lock_screen_off
                            .setText(context
                                    .getString(R.string.dialogMenuPopupVisibleNo));
                } else {
                    _item_menu_lock_screen_off
                            .setText(context
                                    .getString(R.string.dialogMenuPopupVisibleYes));
                }
                _item_menu_lock_screen_off
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (preferences.getInt(
                                            "prefViseblePopup",
                                            0) == 1) {
                                        preferences
                                                .edit()
                                                .putInt("prefViseblePopup",
                                                        0).commit();
                                        _item_menu_lock_screen_off
                                                .setText(context
                                                        .getString(R.string.dialogMenuPopupVisibleYes));
                                        onToutchLockPopupRemove();
                                    } else {
                                        preferences
                                                .edit()
                                                .putInt("prefViseblePopup",
                                                        1).commit();
                                        _item_menu_lock_screen_off
                                                .setText(context
                                                        .getString(R.string.dialogMenuPopupVisibleNo));
                                        onToutchLockPopupResume();
                                    }
                                } catch (Exception | Error e) {
                                }
                                dismiss();
                            }
                        });
				// Items are added in a fixed order: other sizes appears only when the photo has
				// some, refresh for sources other than local and favourites, rename only for local
				// and favourites.
				layoutMain.addView(_item_menu);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_other);
				layoutMain.addView(newSeparator());
				try {
					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(
							viewPagerPhoto.getCurrentItem()).getOtherSize()
							.size() > 0) {
						layoutMain.addView(_item_menu_other_size);
						layoutMain.addView(newSeparator());
					}
				} catch (Exception | OutOfMemoryError e) {
				}
				layoutMain.addView(_item_menu_favorite);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_save);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_send);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_slide_start);
				layoutMain.addView(newSeparator());
				// Not local and not favourites; the two comparisons are simply combined.
				boolean isNotDomenSystem = !DB_DOMEN
						.equals(ActivityPhoto.this
								.getString(R.string.presetSystemLocale));
				isNotDomenSystem = isNotDomenSystem
						& !DB_DOMEN.equals(ActivityPhoto.this
								.getString(R.string.presetSystemFavorite));
				if (isNotDomenSystem) {
					layoutMain.addView(_item_menu_refresh);
					layoutMain.addView(newSeparator());
				}
				layoutMain.addView(_item_menu_rotate);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_flip_h);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_flip_v);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_crop);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_change_compress);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_filter);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_lock_screen_off);
				layoutMain.addView(newSeparator());

				boolean isDomenSystem = DB_DOMEN.equals(ActivityPhoto.this
						.getString(R.string.presetSystemLocale));
				isDomenSystem = isDomenSystem
						| DB_DOMEN.equals(ActivityPhoto.this
								.getString(R.string.presetSystemFavorite));
				if (isDomenSystem) {
					layoutMain.addView(_item_menu_rename);
					layoutMain.addView(newSeparator());
				}
				layoutMain.addView(_item_menu_delete);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_properties);
			} catch (Exception e) {
			}
		}

		private TextView newItemMenu(String title) {
			TextView _item_menu = new TextView(context);
			_item_menu.setText(title);
			_item_menu.setTextSize(TEXT_SIZE + 3);
			_item_menu.setTextColor(Color.BLACK);
			_item_menu.setGravity(Gravity.CENTER);
			_item_menu.setPadding(5, 15, 5, 15);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(0, iMargins, 0, iMargins);
			_item_menu.setLayoutParams(p);

			return _item_menu;
		}

		private LinearLayout newSeparator() {
			LinearLayout newSeparator = new LinearLayout(context);
			newSeparator.setBackgroundResource(R.drawable.border_for_spector);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 3);
			p.height = 3;
			newSeparator.setLayoutParams(p);

			return newSeparator;
		}

	}

	/**
	 * Copies the current photo into the download folder from the preferences as a JPEG named from
	 * the time of day, downscaled while it is larger than three screens.
	 */
	public class saveAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		File fileOutput = null;
		File fileInput = null;
		Context context;

		public saveAcyncTask(Context contextPass, int positionPass) {
			context = contextPass;
			position = positionPass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try { // Просто сохраняем файл в дефаултной папке
				fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
				// The folder comes from prefDefoultDownloadPath and is created if missing.
				File dirDownload = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
				if (!dirDownload.exists()) {
					dirDownload.mkdirs();
				}
				// Hour, minute and second are joined without padding, e.g. 9:05:07 gives
				// "wallpaper-957.jpg", so one name can come from different times; the exists check
				// below handles a taken name.
				fileOutput = new File(dirDownload, "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE)
						+ Calendar.getInstance().get(Calendar.SECOND) + ".jpg");
				if (fileOutput != null) {
					// A taken name gets a random int appended, retried up to 500 times.
					if (fileOutput.exists()) {
						Random random = new Random();
						for (int i = 0; i < 500; i++) {
							fileOutput = new File(dirDownload,
									"wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + random.nextInt() + ".jpg");
							if (fileOutput != null) {
								if (!fileOutput.exists()) {
									break;
								}
							}
						}
					}
				} else {
					return;
				}
			} catch (Exception e) {
				// If building the name fails, a random 0..9999 name is used, with three random
				// numbers appended on a collision.
				try {
					File dirDownload = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
					if (!dirDownload.exists()) {
						dirDownload.mkdirs();
					}
					fileOutput = new File(dirDownload, "wallpaper-" + new Random().nextInt(10000) + ".jpg");

					if (fileOutput != null) {
						if (fileOutput.exists()) {
							Random random = new Random();
							for (int i = 0; i < 500; i++) {
								fileOutput = new File(dirDownload,
										"wallpaper-" + random.nextInt(10000) + random.nextInt(10000) + random.nextInt(10000) + ".jpg");
								if (fileOutput != null) {
									if (!fileOutput.exists()) {
										break;
									}
								}
							}
						}
					} else {
						return;
					}
				} catch (Exception e1) {
				}
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// Сохраняем большой файл в нужную папку и уменьшаем его
				// (уменьшаем в 2 раза, пока он больше экрана втрое)
				BitmapFactory.Options input = new BitmapFactory.Options();
				input.inJustDecodeBounds = true;
				try (FileInputStream fisSave = new FileInputStream(fileInput.getAbsolutePath())) {
					BitmapFactory.decodeStream(fisSave, null, input);
				}
				int scale = 1;
				// Halves while both sides stay at least three times the screen: 8000x6000 on
				// 1080x1920 passes once, since 8000 >= 3240 and 6000 >= 5760, then 3000 < 5760
				// stops it at 2.
				while ((input.outWidth / scale >= dm.widthPixels * 3) && (input.outHeight / scale >= dm.heightPixels * 3)) {
					scale *= 2;
				}

				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), option);
					try (FileOutputStream fosSave = new FileOutputStream(fileOutput)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fosSave);
					}
				} catch (OutOfMemoryError e) {// не хватило памяти - уменьшаем ещё вдвое и сжимаем сильнее
					option.inSampleSize = scale * 2;
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), option);
					try (FileOutputStream fosSave = new FileOutputStream(fileOutput)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fosSave);
					}
				}

				ActivityPhotoSmall.startGC();

			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Если файл сохранён, сообщаем об этом и сканируем его,
				// чтобы он появился в галерее
				if (fileOutput != null && fileOutput.exists()) {
					try {
						// The toast names the last folder of the download path.
						Toast.makeText(context, context.getString(R.string.dialogSaveToastOk1) + " '" + new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/")).getName() + "'", Toast.LENGTH_LONG)
								.show();
					} catch (NullPointerException e) {
						Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
					}

					try {
						// The media scanner is told about the new file so galleries show it.
						MediaScannerConnection.scanFile(context, new String[] { fileOutput.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
					} catch (Exception e) {
					} catch (Error e) {
					}
				} else {
					Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
				}
				fileOutput = null;
				fileInput = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shares the current photo through ACTION_SEND. A cached file is first re-encoded to a JPEG
	 * next to it, so the receiver gets an image file.
	 */
	public class shareAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		ProgressBar barCircle;
		RelativeLayout layoutProgress;
		int position = -1;
		File fileOutput = null;
		File fileInput = null;
		Context context;

		public shareAcyncTask(Context contextPass, int positionPass) {
			context = contextPass;
			position = positionPass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Создание этого лейоут мы делаем на случай обрабатывания событий
			// касания для того что бы нельзя было нажимать по элементам
			// находящихся ниже
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParamsRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutProgress.setLayoutParams(layoutParamsRL);

			barCircle = new ProgressBar(context);
			layoutParamsRL = new RelativeLayout.LayoutParams(DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);
			layoutParamsRL.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			barCircle.setLayoutParams(layoutParamsRL);

			try {
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}
			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}

			fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
			// The output name comes from the time of day, in the same folder as the input.
			fileOutput = new File(fileInput.getParent(), "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + ".jpg");
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// Если файл не из кеша, его не нужно перезаписывать -
				// отправляем его как есть
				if (fileInput.getAbsolutePath().toLowerCase().lastIndexOf(".cache") == -1) {
					fileOutput = fileInput;
					return null;
				}

				try {
					if (fileOutput != null && fileOutput.exists()) {
						fileOutput.delete();
					}
					try {
						fileOutput.createNewFile();
					} catch (IOException e) {
					} catch (OutOfMemoryError e) {
						ActivityPhotoSmall.isOutOffMemory = true;
					}
				} catch (Exception e) {
				}

				OutputStream out = null;
				try {
					out = new FileOutputStream(fileOutput);
				} catch (Exception e) {
				}

				// Записываем сжатый файл
				try {
					// Decoded at full size and written at quality 70. Without an open stream it
					// writes into ActivityPhotoSmall's download folder instead.
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath());
					if (out != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(new File(ActivityPhotoSmall.getDownloadDirFile(), fileOutput.getName())));
					}
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
				}

				// Закрываем поток
				if (out != null) {
					out.close();
				}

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

			try { // Поробуем сделать щару с выбором аплликухи куда
					// шарить
				if (fileOutput != null) {
					if (fileOutput.exists()) {
						Uri fileUri = ActivityPhotoSmall.getUri(context, new File(fileOutput.getAbsolutePath()));

						Intent intentS = new Intent(Intent.ACTION_SEND);
						intentS.setType("*/*");
						intentS.putExtra(Intent.EXTRA_STREAM, fileUri);
						intentS.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(Intent.createChooser(intentS, context.getString(R.string.dialogMenuSend)));
					}
				}
			} catch (Exception e) {
			}
			fileOutput = null;
			fileInput = null;
		}
	}

	/**
	 * Copies the big photo into the favourites folder under the same name, 8 KB at a time, then
	 * refreshes the favourite button.
	 */
	public class favoriteAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		File fileFavorite = null;
		File fileOutput = null;
		Context context;

		public favoriteAcyncTask(Context contextPass, int positionPass) {
			context = contextPass;
			position = positionPass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			fileFavorite = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName());
			fileOutput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileOutput));
				// false opens the copy for overwrite, not append.
				BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(fileFavorite, false));

				byte[] buffer = new byte[8192];
				int bytesRead = 0;
				while ((bytesRead = input.read(buffer, 0, 8192)) != -1) {
					output.write(buffer, 0, bytesRead);
				}

				input.close();
				output.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			fileFavorite = null;
			fileOutput = null;
			// The button is refreshed for the position that was copied, even if the user has paged
			// on.
			testFavorite(position);
		}
	}

	/**
	 * Takes one queued row position, tries its candidate big-photo URLs in order, keeps the first
	 * usable file, then publishes progress so the pager redraws.
	 *
	 * Загрузка с еще не полностью загруженной страницы фотографии по ходу нажатиям
	 */
	public class noTurnLoadPhotoSmallRowAsuncTask
			extends
				AsyncTask<Integer, Boolean, List<String[]>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks the queue download as running and makes sure the in-progress list exists.
			isTurnLoadSmallPhotoAsyncTask = true;
			if (rowNowDownloadBigPhotoPosition == null)
				rowNowDownloadBigPhotoPosition = new ArrayList<int[]>();

		}

		Context ctx;

		public noTurnLoadPhotoSmallRowAsuncTask(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * nowPosition is the row taken from the queue; the post step uses it to clear the
		 * in-progress entry.
		 */
		int nowPositionTurnRow = -1, nowPosition = -1;

		@Override
		protected List<String[]> doInBackground(Integer... params) {
			try {
				if (turnRow != null && turnRow.size() > 0) {
					synchronized (turnRow) {
					// Takes the newest queued position, but the page on screen wins if it is
					// queued anywhere; the chosen entry is removed under the queue lock. Queue
					// [4,9,7] with page 9 on screen: 9 is taken and the queue becomes [4,7].
					nowPosition = turnRow.get(turnRow.size() - 1);
					// prefer the queued position that is currently shown
					try {
						if (viewPagerPhoto != null && viewPagerPhoto.getCurrentItem() != nowPosition) {
							for (int i = 0; i < turnRow.size(); i++) {
								try {
									if (viewPagerPhoto.getCurrentItem() == turnRow.get(i)) {
										nowPosition = turnRow.get(i);
										turnRow.remove(i);
										break;
									}
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e) {
					}
					try {
						if (turnRow.get(turnRow.size() - 1) == nowPosition) {
							turnRow.remove(turnRow.size() - 1);
						}
					} catch (Exception e) {
					}
					}
					// A stop request ends the task here, after the position was taken from the
					// queue.
					if (exitTurnLoadSmallPhotoAsyncTask == true) {
						return null;
					}
					nowDownloadBigPhotoPosition = nowPosition;
					rowNowDownloadBigPhotoPosition.add(new int[] { nowPosition, 0 });
					// Candidate URLs: the row's link first, then other sizes up to 1700 px wide,
					// then wider ones. A label without x goes with the first group, and one whose
					// part before x is not a number is left out. Labels 1024x768, 2560x1600 and
					// 800x600 give the link, 1024, 800, 2560.
					List<String> listURL = new ArrayList<String>();
					List<String> largeSize2000PX = new ArrayList<String>();
					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getHrefBigPhoto().length() > 0) {
						listURL.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getHrefBigPhoto());
					}
					try {
						if (ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size() > 0) {
							for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size(); i++) {
								try {
									String size = ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i)[0];
									if (size.indexOf("x", 0) > 0 && Integer.valueOf(new String(size.substring(0, size.indexOf("x", 0)))) > 1700) {
										largeSize2000PX.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i)[1]);
									} else {
										listURL.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i)[1]);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// sizes wider than 1700 px are tried last
					try {
						if (largeSize2000PX.size() > 0) {
							for (int i = 0; i < largeSize2000PX.size(); i++) {
								listURL.add(largeSize2000PX.get(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// i starts at -1 and is raised first thing in the body, so the loop visits 0
					// to size-1; on success i is set to 10000 and the method returns.
					for (int i = -1; i < listURL.size() - 1;) {
						try {
							// Every attempt counts toward the longer timeouts used from the 20th
							// attempt on.
							iConnectTimeoutCount++;
							i += 1;
							if (listURL.size() == 0) {
								return null;
							}
							// The row's link is set to the URL being tried, so after success it
							// records the one that worked.
							ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).setHrefBigPhoto(listURL.get(i));
							nowDownloadBigPhotoURL = null;
							nowDownloadBigPhotoURL = listURL.get(i);
							// The URL is passed through Function.getRusToInternet after double
							// slashes are collapsed, then the scheme's slashes are restored and
							// encoded slashes decoded.
							String path = new String(Function.getRusToInternet(listURL.get(i).replaceAll("//", "/")).replaceAll("http:/", "http://").replaceAll("%2F", "/"));
							InputStream input = null;
							FileOutputStream fOut = null;
							HttpURLConnection connection = null;
							// With no file yet, a file named from an md5 of the link is made
							// through ActivityPhotoSmall.getPhotoFileOfMD5 and stored on the row.
							File file = ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getFileBigPhoto();
							if (file == null) {
								file = ActivityPhotoSmall.getPhotoFileOfMD5(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getHrefBigPhoto());
								ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).setFileBigPhoto(file);
							}
							// Older content is dropped before the new download starts, and the
							// same file is reused for each URL.
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
							file = new File(file.getAbsolutePath());
							fOut = new FileOutputStream(file);
							connection = (HttpURLConnection) new URL(path).openConnection();
							try {
								// A fixed browser-style User-Agent header is sent.
								connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
							} catch (Exception e) {
							} catch (Error e) {
							}
							// Short timeouts, 3 s to connect and 7 s to read, for the first 19
							// attempts; 5 s and 15 s from the 20th on.
							if (iConnectTimeoutCount < 20) {
								connection.setReadTimeout(7000);
								connection.setConnectTimeout(3000);
							} else {
								connection.setReadTimeout(15000);
								connection.setConnectTimeout(5000);
							}
							connection.connect();

							input = new BufferedInputStream(connection.getInputStream(), 8192);
							try {
								byte data[] = new byte[8192];
								int count = 0;
								int iCurByte;
								for (;;) {
									// Bytes are read one at a time into an 8 KB buffer that is
									// written whenever it is full. The stop flag is checked only
									// at full buffers, so a file under 8 KB always finishes.
									if ((iCurByte = input.read()) == -1) {
										if (count > 0) {
											fOut.write(data, 0, count);
										}
										break;
									}
									data[count] = (byte) iCurByte;
									count++;
									if (count < 8192) {
										continue;
									}
									if (exitTurnLoadSmallPhotoAsyncTask == true) {
										input.close();
										fOut.close();
										try {
											connection.disconnect();
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (file.exists()) {
											file.delete();
										}
										return null;
									}
									fOut.write(data);
									data = new byte[8192];
									count = 0;
								}
								try {
									connection.disconnect();
								} catch (Exception e) {
									e.printStackTrace();
								}

								fOut.close();
								input.close();
								// A download is accepted if it is at least 50000 bytes, or smaller
								// but decodes to a width above 0; otherwise the next URL is tried
								// with the same file.
								if (file.exists() && file.length() > 0) {
									if (file.length() < 50000) {
										// a small file is accepted only if it decodes as an image
										try {
											BitmapFactory.Options imageOnlyForSize = new BitmapFactory.Options();
											imageOnlyForSize.inJustDecodeBounds = true;
											try (FileInputStream fisCheck = new FileInputStream(file.getAbsolutePath())) {
												BitmapFactory.decodeStream(fisCheck, null, imageOnlyForSize);
											}
											if (imageOnlyForSize.outWidth > 0) {
												i = 10000;
												// publishProgress redraws the pager and properties
												// on the main thread before the task ends.
												publishProgress(false);
												return null;
											}
										} catch (Exception e) {
										}
									} else {
										i = 10000;
										publishProgress(false);
										return null;
									}
								}
							} catch (Exception e) {
								// A failed transfer closes everything and deletes the partial
								// file; the loop then tries the next URL.
								e.printStackTrace();
								if (input != null) {
									input.close();
								}
								if (fOut != null) {
									fOut.close();
								}
								try {
									connection.disconnect();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								if (file.exists()) {
									file.delete();
								}
								fOut = null;
								input = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);

			try {
				// Progress means a photo arrived: pages are redrawn so it replaces the progress
				// bar.
				adapterForPhoto.notifyDataSetChanged();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				setTextProperties();
			} catch (Throwable e) {
			}
			ActivityPhotoSmall.startGC();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<String[]> result) {
			 try{
				 try{
					 // Clears the in-progress markers so setNewTurnRow accepts this position
					 // again, and removes its entry from rowNowDownloadBigPhotoPosition.
					 nowDownloadBigPhotoURL = null;
					 nowDownloadBigPhotoURL = "";
					 nowDownloadBigPhotoPosition = -1;
					isTurnLoadSmallPhotoAsyncTask = false;
					
					try{
						if(rowNowDownloadBigPhotoPosition!=null && rowNowDownloadBigPhotoPosition.size()>0 && nowPosition>=0){
							for(int cou=0; cou< rowNowDownloadBigPhotoPosition.size(); cou++){
								if(rowNowDownloadBigPhotoPosition.get(cou)[0] == nowPosition){
									rowNowDownloadBigPhotoPosition.remove(cou);
									break;
								}
							}
						}
					}catch (Exception e){}catch (Error e){}
					try{
						adapterForPhoto.notifyDataSetChanged();
					}catch (Exception e){}catch (Error e){}
				}catch (Exception e){}catch (Error e){}
				ActivityPhotoSmall.startGC();
				
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static task that downloads the big photo of one position at once, outside the queue; it
	 * reaches the activity only through getInstance.
	 */
	private static class turnLoadPhotoSmallRowPositionAsyncTask
			extends
				AsyncTask<Integer, Boolean, List<String[]>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isTurnLoadSmallPhotoPositionAsyncTask = true;

			// position is already set, because field initialisers and the constructor run before
			// execute calls onPreExecute.
			nowDownloadBigPhotoPosition2 = position;

			// drop this position from the waiting queue (the head is left alone)
			if (position >= 0 && turnRow != null
					&& turnRow.size() > 0) {
				synchronized (turnRow) {
				// The search starts at index 1: queue [5,3,5] for position 5 removes the second 5
				// and keeps the head.
				for (int i = 1; i < turnRow.size(); i++) {
					if (turnRow.get(i) == position) {
						turnRow.remove(i);
						return;
					}
				}
				}
			}

		}

		int position = -1;

		public turnLoadPhotoSmallRowPositionAsyncTask(Context ctx_,
				int numberRow) {
			position = numberRow;
		}

		@Override
		protected List<String[]> doInBackground(Integer... urls) {

			if (position >= 0) {

				try {

					if (exitTurnLoadSmallPhotoAsyncTask)
						return null;

					// An early progress call redraws the page if it is on screen.
					publishProgress(false);
					ArrayList<String> Width = null;
					try {

						Width = new ArrayList<String>();

						// URL order: the row's link unless ActivityPhotoSmall.isFullHD is set,
						// every other size in list order, then the link again. Link L with sizes A
						// and B gives L, A, B, L; with isFullHD only A and B are tried.
						if (!ActivityPhotoSmall.isFullHD
								&& ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getHrefBigPhoto()
										.length() > 0) {
							Width.add(ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).getHrefBigPhoto());
						}

						try {
							if (ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).getOtherSize() != null
									&& ActivityPhotoSmallStatic.rowPhotoSmall
											.get(position).getOtherSize()
											.size() > 0)
								for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getOtherSize().size(); i++) {
									Width.add(ActivityPhotoSmallStatic.rowPhotoSmall
											.get(position).getOtherSize().get(i)[1]);
								}
						} catch (Exception e) {
						}

						if (!ActivityPhotoSmall.isFullHD
								&& ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getHrefBigPhoto()
										.length() > 0) {
							Width.add(ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).getHrefBigPhoto());
						}

						// try the collected addresses in turn until one is downloaded
						for (int i = 0; i < Width.size(); i++) {

							FileOutputStream output = null;
							HttpURLConnection connection = null;
							InputStream stream = null;
							File file = null;
							try {

								if (Width.size() == 0) {

									return null;
								}

								// The row's link is updated before each try, as in the queue task.
								ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).setHrefBigPhoto(
												Width.get(i));

								String urls_ = new String(Function.getRusToInternet(
										Width.get(i).replaceAll("//", "/"))
										.replaceAll("http:/", "http://")
										.replaceAll("%2F", "/"));

								file = ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getFileBigPhoto();
								if (file == null) {
									file = ActivityPhotoSmall.getPhotoFileOfMD5(ActivityPhotoSmallStatic.rowPhotoSmall
											.get(position).getHrefBigPhoto());
									ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).setFileBigPhoto(file);
								}
								if (file.exists()) {
									file.delete();
								}
								file.createNewFile();

								output = new FileOutputStream(file);
								connection = ((HttpURLConnection)new URL(urls_).openConnection());
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}

							try {
								// Longer fixed timeouts here: 5 s to connect and 20 s to read.
								connection.setReadTimeout(20000);
								connection.setConnectTimeout(5000);
								connection.connect();
								stream = new BufferedInputStream(
										connection.getInputStream(), 1024 * 8);
							} catch (Exception e) {
								// A failed connection closes the output stream and moves on to the
								// next URL.
								try {
									output.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								continue;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}

							// set when the download was cancelled midway
							boolean stopped = false;
							try {
								byte data[] = new byte[8192];
								int i_ = 0;
								int v = 0;
								while (true) {

									// Same byte-by-byte copy as the queue task, with the stop flag
									// checked at each full 8 KB buffer.
									v = stream.read();

									if (v == -1) {
										if (i_ > 0) {
											output.write(data, 0, i_);
										}
										stream.close();
										output.close();
										break;
									}
									data[i_] = (byte) v;

									i_++;

									if (i_ >= data.length) {

										if (exitTurnLoadSmallPhotoAsyncTask) {
											stream.close();
											output.close();
											stopped = true;
											break;
										} else {
											output.write(data);
											data = new byte[8192];
											i_ = 0;
										}
									}
								}
							} catch (Exception e) {
								// A read error deletes the partial file and tries the next URL;
								// out of memory gives up.
								e.printStackTrace();
								try {
									if (stream != null) {
										stream.close();
									}
									if (output != null) {
										output.close();
									}
								} catch (Exception e1) {
									// already closed or broken
								}
								try {
									connection.disconnect();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								if (file.exists()) {
									file.delete();
								}
								continue;
							} catch (OutOfMemoryError e) {
								try {
									if (stream != null) {
										stream.close();
									}
									if (output != null) {
										output.close();
									}
								} catch (Exception e1) {
									// already closed or broken
								}
								try {
									connection.disconnect();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								if (file.exists()) {
									file.delete();
								}
								return null;
							}

							try {
								connection.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// A stopped download deletes its partial file and ends the task.
							if (stopped) {
								if (file.exists()) {
									file.delete();
								}
								return null;
							}

							// The first transfer that completes ends the loop; the file exists,
							// since it was created before connecting.
							if (file.exists()) {

								publishProgress(false);

								return null;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						// out of memory: give up silently
					}

				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					// out of memory: give up silently
				}

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... progress_) {
			super.onProgressUpdate(progress_);

			try {
				// Redraws only while the activity is there and shows this position.
				if (getInstance() != null
						&& getInstance().viewPagerPhoto.getCurrentItem() == position
						&& getInstance().adapterForPhoto != null) {
					getInstance().adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			ActivityPhotoSmall.startGC();
		}

		@Override
		protected void onPostExecute(final List<String[]> rowPhotoSmall_) {

			// Clears the flags, redraws the page and asks ActivityPhotoSmall, if it shows a big
			// image, to reload its current position.
			isTurnLoadSmallPhotoPositionAsyncTask = false;
			nowDownloadBigPhotoPosition2 = -1;

			try {
				if (getInstance() != null
						&& getInstance().viewPagerPhoto.getCurrentItem() == position
						&& getInstance().adapterForPhoto != null) {
					getInstance().adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {
				if (ActivityPhotoSmall.getInstance() != null
						&& ActivityPhotoSmall.getInstance().bigImage != null) {
					ActivityPhotoSmall.getInstance().setNewBigPhoto(
							ActivityPhotoSmall.nowPosition);
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			ActivityPhotoSmall.startGC();
		}
	}
	
	/**
	 * Загрузка больших фотографий в очереди с Ядиска
	 * */
	@SuppressWarnings("resource")
	public class turnLoadPhotoBigYDiskAsynk extends AsyncTask<Integer, String, List<String[]>> {
		Context ctx;
		int previewSize;
		
		int nowPositionturnRowBig = -1;
		
		public turnLoadPhotoBigYDiskAsynk(Context ctx, int previewSize) {
			this.ctx = ctx;
			this.previewSize = previewSize;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shares the queue-running flag with noTurnLoadPhotoSmallRowAsuncTask.
			isTurnLoadSmallPhotoAsyncTask = true;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected List<String[]> doInBackground(Integer... arg0) {
			if(turnRow!=null && turnRow.size()>0){
				int cou;
				int position = -1;
				String pFrom;
				String pTo;
				String result;
				try{
				// Works through the queue one position per pass until it is empty or a stop is
				// requested.
				while(true){
					if(turnRow.size()>0){
						try{
							synchronized (turnRow) {
							// Takes the head of the queue, but ActivityPhotoSmall.nowPosition wins
							// if it is queued; the chosen entry is removed under the queue lock.
							// Queue [2,6,8] with nowPosition 8: 8 is taken, leaving [2,6].
							position = turnRow.get(0);
							try{
								if(ActivityPhotoSmall.nowPosition!= position){
									for(cou=0; cou<turnRow.size(); cou++){
										try{
											if(ActivityPhotoSmall.nowPosition==turnRow.get(cou)){
												position = turnRow.get(cou);
												turnRow.remove(cou);
												break;
											}
										}catch (Exception e){}
									}
								}
							}catch (Exception e){}
							
							try{
								if(turnRow.get(0)==position) turnRow.remove(0);
							}catch (Exception e){}
							}
							
							if(exitTurnLoadSmallPhotoAsyncTask) break;
							
							try{
								
								// Проверка на создание объекта
								if(ServiceYndexDisk.mHttpClient==null){ // Проверка на подключение к Яндекс Диску
									// The HTTP client is created from
									// ActivityPhotoSmall.prefYDiskURL on first use.
									Uri uri = Uri.parse(ActivityPhotoSmall.prefYDiskURL); 
									ServiceYndexDisk.newWebdav(uri);
								}
								
								// The row's path is split at its last slash: /a/b/c.jpg gives the
								// folder /a/b/ and the name /c.jpg. A path of one character or
								// without a slash gives empty parts.
								String oPath = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).path.replace("//", "/");
								pFrom = "";
								pTo = "";
								int i = oPath.length();
								if(i>1){
									i = oPath.lastIndexOf("/");
									if(i>=0) {
										pFrom = oPath.substring(0, i) + "/";
										pTo = oPath.substring(i, oPath.length());
									}
								}
								// The remote path is the row's path as a file URI without its
								// scheme, passed through ServiceYndexDisk.getReplaceWebDav.
								String uPath = ServiceYndexDisk.getReplaceWebDav(new File(oPath).toURI().toString().replace("file:", ""));
								
								// The local copy goes under ServiceYndexDisk's local folder,
								// mirroring the remote folder with %20 turned into spaces.
								File pathYD = new File(ServiceYndexDisk.getLocalPathOfYDisk().getAbsolutePath()+pFrom.replace("%20", " "));
								if(!pathYD.exists()) pathYD.mkdirs();
								
								
								// A positive previewSize asks for a preview of that size, appended
								// as query parameters.
								if(previewSize>0){
									result = "?preview&size=" + previewSize;
									uPath = uPath + result;
								}
								
								HttpGet httpget = new HttpGet(uPath);
								
								HttpResponse response = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, httpget, ServiceYndexDisk.mHttpContext);
								
								// A non-OK status skips this position and moves on to the next
								// queued one.
								if(!(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)) continue;
								// The local file name comes from
								// ServiceYndexDisk.getReplaceWebDavToFileSD, and an older copy is
								// deleted first.
								File fYD = new File(pathYD, ServiceYndexDisk.getReplaceWebDavToFileSD(pTo));
								try{
									if(fYD.exists()) fYD.delete();
								}catch (Exception e){
									e.printStackTrace();
								}
								
								BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
								FileOutputStream ieYD = new FileOutputStream(fYD);
								
								byte[] buffer = new byte[5 * 1024];
								int count, amount = 0;
								boolean stopped = false;
								try{
									while ((count = bis.read(buffer)) != -1) {
										ieYD.write(buffer, 0, count);
										// amount grows by the buffer size on every read, not by
										// the bytes read, so the stop flag is checked every 20
										// reads.
										amount += (5 * 1024);
										// the exit flag is checked after every 100 KB
										if(amount>=(100*1024)){
											amount = 0;
											try{
												if(exitTurnLoadSmallPhotoAsyncTask) {
													stopped = true;
													break;
												}
											}catch (Exception e){
												e.printStackTrace();
											}
										}
									}
								}catch (Exception e){
									e.printStackTrace();
								}
								
								// A stopped download deletes its partial file and ends the whole
								// task.
								if(stopped){
									// an interrupted download leaves no partial file
									try{
										ieYD.close();
										bis.close();
										if(fYD.exists()) fYD.delete();
									}catch (Exception e){
										
									}
									return null;
								}
								
								try{
									bis.close();
								}catch (Exception e){}
								try{
									ieYD.close();
								}catch (Exception e){}
								
							}catch (Exception e){
								e.printStackTrace();
							}catch (OutOfMemoryError e){
							}
						}catch (Exception e){
							e.printStackTrace();
							// An error outside the transfer stops processing the queue.
							break;
						}catch (OutOfMemoryError e){
							e.printStackTrace();
							break;
						}
					}else break;
				}
				}catch (Exception e){
					e.printStackTrace();
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
				
			}
			return null;
		}// doInBackground
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<String[]> result) {
			 try{
				 try{
					// Clears the flag, redraws the pager and refreshes the properties text.
					isTurnLoadSmallPhotoAsyncTask = false;
					ctx = null;
					try{
						adapterForPhoto.notifyDataSetChanged();
					}catch (Throwable e){}
					
					try{
						setTextProperties();
					}catch (Throwable e){}
					
				}catch (Exception e){}catch (Error e){}
				ActivityPhotoSmall.startGC();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
