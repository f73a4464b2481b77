package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhoto extends Activity{
	private  static final boolean isTAGALL=false;
	private  static final boolean isTAG=false;
	private static final String TAG="Wallpapers::ActivityPhoto";
	
		public static ActivityPhoto sInstance;
		static synchronized ActivityPhoto getInstance() {return sInstance;}
		/**
		 * Finishes the registered instance if there is one, clears it, and always returns null.
		 */
		static synchronized ActivityPhoto getInstanceFinish() {try{if(sInstance!=null){sInstance.finish();sInstance=null;}}catch(Exception e){e.printStackTrace();}catch(Error e){e.printStackTrace();}return null;}
		/**
		 * Registers this activity as the shared instance, replacing any earlier one.
		 */
		void newInstans(){try{ActivityPhoto.sInstance=null;ActivityPhoto.sInstance=ActivityPhoto.this;}catch (Exception e) {}}		
		public static String DB_DOMEN="";
		public static int ID_AUTO_NEXT=100;
		public static int DB_POSITION=0;
        public static 	List<Integer> turnRow=null;
        private static int viewVisiblePositionChengeMode=0;
		public static boolean isChengeMode=false;
		private LinearLayout layoutAds;
		RelativeLayout layoutFilterPanel;
		public RelativeLayout layoutMain;
		private RelativeLayout layoutBottomPanel;
		private RelativeLayout layoutGalleryPanel;
		private RelativeLayout layoutProperties;
		RelativeLayout layoutFilterImage;
		RelativeLayout layoutPopup;
		RelativeLayout.LayoutParams pimgFilterImage;
		WindowManager.LayoutParams playoutPopup;
	static boolean isTestNewColorAsync=false;
	static int iConnectTimeoutCount;
	private DisplayMetrics dm;public static int DISPLAY_WIDTH=1000, DISPLAY_HEIGHT=1000, DISPLAY_MAX=1000;
    /**
     * FILL_PARENT has the same value as MATCH_PARENT.
     */
    public static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private SharedPreferences preferences;
	public static int nowDownloadBigPhotoPosition=-1, nowDownloadBigPhotoPosition2=-1;
	public static String nowDownloadBigPhotoURL="";
    	static boolean isWallpapersSet=false;
    static boolean isTurnLoadSmallPhotoAsyncTask=false;
	public static boolean isTurnLoadSmallPhotoPositionAsyncTask=false;
	static boolean exitTurnLoadSmallPhotoAsyncTask=false;
	ArrayList<Thread> threadRow;
	int iSize=160;
    ArrayList<int[]> rowNowDownloadBigPhotoPosition;
    public AdapterForGallary adapterForGallary;
    public AdapterForMultiPhoto adapterForPhoto;
    LruSoftCache<String, Bitmap> bitmapCache;
    ColorPickerView colorPicker;
    Drawable drawableFilterImage;
    private Gallery gallery;
    ListView galleryLV;
    Handler hTestNewColor;
    Runnable rTestNewColor;
    int iSizePopupTop;
    ImageView imgFavorite;
    ImageView imgFilterImage;
    int popapStartX;
    int popapStartY;
    TextView txtInfoBigPhoto;
    TextView txtPopup;
    TextView txtPopupTop;
    private TextView txtProperties;
    TextView txtSelectModeFilterColor;
    ViewPager viewPagerPhoto;
    private boolean isOpenProperties=false;
    private int widthProperties=100;
    private int widthScreen=300;
    private int xMoveProperties=0;
    int xPropertiesRunOpen=0;
    private boolean isNotProperties=false;
    private boolean isShowBottomPanel=false;
    boolean isWidthBig=false;
    boolean isSlideShow=false;
    int quality_setNewTestQualitiCompressAcyncTask=-1;
    boolean is_setNewTestQualitiCompressAcyncTask=false;
    File fileFilterImage=null;
    int positionFilterImage=-1;
    PorterDuff.Mode filterMode=PorterDuff.Mode.MULTIPLY;
    int iNewColorTestForFilter=0;
    TestNewColorAsync testNewColorAsync=null;
    private long timeUpdateImgAdapterGalleryLV=0L;
    int countLruCache=0;
    @Override
	  public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    try{	
	    preferences = PreferenceManager.getDefaultSharedPreferences(ActivityPhoto.this);
	    dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    DISPLAY_WIDTH = dm.widthPixels;
	    DISPLAY_HEIGHT =dm.heightPixels;
	    // The larger screen side, e.g. 720x1280 gives 1280.
	    DISPLAY_MAX=DISPLAY_WIDTH;
	    if(DISPLAY_HEIGHT>DISPLAY_WIDTH) DISPLAY_MAX=DISPLAY_HEIGHT;
	    setFlagForWindow(true);
	    // In change mode the intent extras are not reread, so DB_POSITION and DB_DOMEN keep the
	    // values held when onStop ran without finishing.
	    if(!isChengeMode){
	    Intent intent=getIntent();
	    try{ActivityPhoto.DB_POSITION=intent.getIntExtra("db_position", 0);}
	    catch (Exception e) {ActivityPhoto.DB_POSITION=0;
		}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}
	    try{ActivityPhoto.DB_DOMEN=intent.getStringExtra("db_domen");}
	    catch (Exception e) {ActivityPhoto.DB_DOMEN="";}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}
	    }
	    // Static, so it is created once and kept across activity instances.
	    if(turnRow==null) turnRow=new ArrayList<Integer>();
	    try{
	    if(drawableFilterImage!=null) openFilterPanel();
	    }catch (Exception e) {}
	    // Shown only when the stored value is below 1; the default is 1, and it is written back as
	    // 1 right away, so the dialog appears once per reset.
	    if(preferences.getInt("newOpenPhotoBig", 1)<1) {dialogNewOpen();preferences.edit().putInt("newOpenPhotoBig", 1).commit();}
	    ActivityPhotoSmall.startGC();
	    }catch (Exception e) {
		}catch (Error e) {
		} 
	}  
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
			    	// onPause clears sInstance, so each resume registers this activity again, but
			    	// never replaces another instance that is already set.
			    	if(sInstance==null) sInstance=this;
			    }catch (Exception e) {}catch (Error e) {}
		    try{
		    // onPause discards the whole view tree, so every resume builds it from scratch.
		    setLayout();
		    }catch (Exception e) {}catch (OutOfMemoryError e) {
		    	ActivityPhotoSmall.isOutOffMemory=true;
			}
			    
	}
	@Override
	  public void onPause() {
			    super.onPause(); 
			    try{sInstance=null;
			    // Cached bitmaps are evicted before the cache reference is dropped.
			    try{if(bitmapCache!=null) bitmapCache.evictAll();bitmapCache=null;}catch (Exception e){e.printStackTrace();}
			    try{if(layoutMain!=null) layoutMain.removeAllViews();}catch (Exception e) {}
			    try{if(layoutMain!=null) layoutMain.destroyDrawingCache();}catch (Exception e) {}
			    try{if(layoutAds!=null) layoutAds.removeAllViews();}catch (Exception e) {}
			    try{if(layoutAds!=null) layoutAds.destroyDrawingCache();}catch (Exception e) {}
			    // Each loader thread is only asked to stop; the list is dropped whether or not
			    // they finish.
			    try{if(threadRow!=null && threadRow.size()>0){for (int i = 0; i<threadRow.size(); i++){try{threadRow.get(i).interrupt();}catch(Exception e1){}catch (Error e1) {}}} threadRow=null;}catch(Exception e1){}catch (Error e1) {}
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
			    try{if(galleryLV!=null) layoutMain.removeView(galleryLV);}catch (Exception e) {}catch (Error e) {}
			    try{if(galleryLV!=null && galleryLV.getChildCount()>0){
			    	for(int i=0;i<galleryLV.getChildCount();i++){			    		
			    		try{galleryLV.getChildAt(i).destroyDrawingCache();}catch(Exception e){}
			    		catch (Error e){}
			    	}}galleryLV=null;
			    }catch(Exception e){}catch (Error e) {}
			    // Adapters lose their context and rows so they no longer reference this activity
			    // after the pause.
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
				onToutchLockPopupRemove();
				// Not finishing: remember the position so the activity can be restored after a mode change
				if(!isFinishing()){
				isChengeMode=true;
				viewVisiblePositionChengeMode=DB_POSITION;
				}else{
				isChengeMode=false;	
				viewVisiblePositionChengeMode=0;
				// Set only when the activity is really finishing, which lets the small-photo
				// loading loop see that it should stop.
				exitTurnLoadSmallPhotoAsyncTask=true;
				}	
			}catch (Exception e) {}catch (Error e) {}
		}
		@Override
		public void onStart() {
			super.onStart();
			// Cleared on every start, so loading stopped by a finishing onStop can run again.
			try{exitTurnLoadSmallPhotoAsyncTask=false;
			if(preferences.getInt("prefViseblePopup", 1)==1) onToutchLockPopupResume();}catch (Exception e) {}catch (Error e) {	}
			try{
			// onPause always sets viewPagerPhoto to null, so after any pause this branch rebuilds
			// the layout through onResume; the finish branch is reached only while the pager is
			// still set.
			if(viewPagerPhoto==null) onResume();	
			else if(ActivityPhotoSmallStatic.rowPhotoSmall==null||ActivityPhotoSmallStatic.rowPhotoSmall.size()==0) finish();
			}catch (Exception e) {}catch (Error e) {}
		}
		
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
		 * Increments before returning, so the first call gives 101; IDs stay unique only while the
		 * process lives.
		 */
		public static int getNextID(){ID_AUTO_NEXT++;return ID_AUTO_NEXT;}
		private void setLayout(){
	    	// Views of the previous layout are detached before it is replaced.
	    	try{if(layoutMain!=null) layoutMain.removeAllViews();}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}catch (Exception e){}
	    	layoutMain=new RelativeLayout(this);
	    	layoutMain.setId(ActivityPhoto.getNextID());
	    	layoutMain.setBackgroundColor(0xff444444);
			RelativeLayout.LayoutParams layoutRLParams=new RelativeLayout.LayoutParams(FP,FP);
			layoutMain.setLayoutParams(layoutRLParams);
			txtInfoBigPhoto=new TextView(this);	
			txtInfoBigPhoto.setId(getNextID());
			createUIAds();
			createUIPhotoSmall();
	        setContentView(layoutMain);
	        try{
		    // The ads layout is removed first because adding a view that already has a parent
		    // throws; re-adding it makes it the last child, drawn above the photo views.
		    layoutMain.removeView(layoutAds);
	        layoutMain.addView(layoutAds);
	         }catch (Exception e) {}catch (OutOfMemoryError e) {ActivityPhotoSmall.isOutOffMemory=true;}
		}
		private void createUIAds(){
			layoutAds=new LinearLayout(this);	
			layoutAds.setId(getNextID());
			layoutAds.setOrientation(LinearLayout.HORIZONTAL);
			layoutAds.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams paramsRL=new RelativeLayout.LayoutParams(WC, WC);
			// -1 is RelativeLayout.TRUE, turning the rule on.
			paramsRL.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			paramsRL.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			// Starts hidden and takes no touches until made visible.
			layoutAds.setVisibility(View.INVISIBLE);
			layoutAds.setLayoutParams(paramsRL);
		}
}
