/*
 * Lets the user pick a region of an image file and installs it as the device wallpaper. The intent
 * extras set the static DB_PATH and DB_POSITION, and setLayout then decodes a scaled preview,
 * sizes a CutView frame over it and adds the zoom, mode and button controls. Dragging on the image
 * moves the frame, dragging near the frame's edges resizes it, and the seek bar and mode buttons
 * rebuild it through newCutView. All of these keep the iPrEnd fields up to date as per-mille
 * values of the preview. The gallery button starts wallpapersAcyncTask, which reads those fields
 * and iNeedSystemW/H, decodes the file again, crops and scales it, writes a JPEG and passes it to
 * WallpaperManager before finishing the activity.
 */
package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ActivitySetWallpapers extends Activity
{      

    /**
     * Static counter shared by every instance in the process. getNextID increments before
     * returning, so the first id handed out is 101, and each created view gets a distinct id that
     * RelativeLayout BELOW rules can point at.
     */
    public static int ID_AUTO_NEXT = 100;
    public static int getNextID()
    {
        ID_AUTO_NEXT++; 
        return ID_AUTO_NEXT;  
    }
    
    private RelativeLayout layoutMain;
    
    /**
     * Replaced in onCreate by the resources' own metrics object. onPostExecute sets it to null
     * just before the activity finishes.
     */
    DisplayMetrics dm = new DisplayMetrics();
    
    /**
     * Raw touch Y is screen-relative, so this height is subtracted to map it into layout
     * coordinates. It stays 0 if the system dimension can't be read.
     */
    int iStatusBarHieght = 0;
    /**
     * Start as the preview box size in setLayout and are then overwritten with the fitted image
     * size.
     */
    int iWallpapersWidth = 0;
    int iWallpapersHeight = 0;

    public static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
    public static final int FP = RelativeLayout.LayoutParams.MATCH_PARENT;
    
    private ImageView imgWallpapers; 
    
    RelativeLayout.LayoutParams pcutView;
    
    CutView cutView;
    
    /**
     * Target wallpaper size chosen by setLayout or newCutView. wallpapersAcyncTask scales the
     * decoded image against it.
     */
    int iNeedSystemW = 0;
    int iNeedSystemH = 0; 
    
    /**
     * Static, so the chosen mode outlives the instance and sets the initial button colours on the
     * next launch in the same process. When true the output is cropped to exactly the screen size.
     * When false the WallpaperManager desired size is used.
     */
    static boolean isOffset = false;
    
    /**
     * Frame scale in percent, applied after the frame is fitted to the image. The seek bar keeps
     * it in 1..100, so zoom only ever shrinks the frame.
     */
    int zoomX = 100;
    int zoomY = 100;
    
    static String DB_PATH = "";
    /**
     * -1 means no position was given. It is passed unchanged to wallpapersAcyncTask.
     */
    static int DB_POSITION = -1;
    
    /**
     * Half of the frame's width and height, used by onTouchCut to centre the frame under the
     * finger. Zero means unknown: onTouchCut then reads the size from the laid-out view, and
     * newCutView resets both to zero for that reason.
     */
    int iCenterX = 0;
    int iCenterY = 0;
    
    //promile 0-1000 (0 - 100%)
    int iPrEndLeft = 0;
    /**
     * The four per-mille values place the frame relative to the preview image. Because they are
     * ratios, the task can multiply them by the full-resolution size to get pixel crop bounds.
     */
    int iPrEndW = 0;
    int iPrEndTop = 0; 
    int iPrEndH = 0; 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {
        	this.dm = this.getResources().getDisplayMetrics();
			{
				// densityDpi is an int but xdpi is a float, so this divides in floating point.
				float k = this.dm.densityDpi/this.dm.xdpi;
				
				// Percentage gap between the nominal density and the reported horizontal dpi. For
				// example, densityDpi 320 and xdpi 300 give (int)106.67-100 = 6, which is within
				// 25, so k becomes 1 and xdpi is taken as reported.
				int delta = (int)(100*dm.densityDpi/dm.xdpi)-100; 
				if (delta<0) delta = 0-delta;
				if (delta>25)
				{
					k = this.dm.densityDpi/this.dm.xdpi;
				}
				else
				{
					k = 1;
				}
				// widthPixels*100/(k*xdpi) is the width in hundredths of an inch, and *254/1000
				// turns that into millimetres. For example, 720 px at 320 dpi gives 225 then 57.15
				// mm, which is under 90, so the screen is locked to portrait. The
				// non-short-circuit | evaluates both sides.
				if (	
						((this.dm.widthPixels*100/(k*this.dm.xdpi)*254/1000f)	<	90)
						|	
						((this.dm.heightPixels*100/(k*this.dm.ydpi)*254/1000f)	<	90)
						)
					this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			}
			
			
	        try
	        { 
		        // Looks up the platform's status bar height dimension by name. Any failure is
		        // swallowed and the height stays 0.
		        int resourceId = ActivitySetWallpapers.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		        if (resourceId > 0)
		        {
		        	this.iStatusBarHieght = ActivitySetWallpapers.this.getResources().getDimensionPixelSize(resourceId);
		        }
	        } catch (Exception e ) { } catch (Error err ) {}
	        
	        Intent intent = getIntent();
	        // If this extra is absent, DB_PATH becomes null and opening the file in setLayout
	        // throws. Its outer catch swallows that, and only the empty grey layout is shown.
	        DB_PATH = intent.getStringExtra("db_path");
	        try
	        {
	        	// A non-numeric value throws NumberFormatException, which is swallowed.
	        	// DB_POSITION then keeps its earlier value: -1 initially or after onDestroy.
	        	if ( intent.getStringExtra("db_position") != null ) DB_POSITION = Integer.valueOf(intent.getStringExtra("db_position"));
	        } catch (Exception err){} catch (Error err ) {}
	        try
	        {
	        	setLayout();
	        }
	        catch(Exception err)
	        {
	        	err.printStackTrace();
	        }
        }
        catch(Exception err)
        {
        	// Any failure before or around setLayout closes the activity. An Error, by contrast,
        	// is swallowed and the activity stays open.
        	finish();
        } catch (Error err ) {}
    }
    
    private void setLayout()
    {
        this.layoutMain = new RelativeLayout(this);
        this.layoutMain.setId(ActivitySetWallpapers.getNextID());
        this.layoutMain.setBackgroundColor(Color.DKGRAY);
        RelativeLayout.LayoutParams playoutMain = new RelativeLayout.LayoutParams(FP, FP);
        this.layoutMain.setLayoutParams(playoutMain); 

        {
        	// The preview box is the full width and 65% of the height in landscape, or 50% in
        	// portrait. For example, 1080x1920 portrait gives a 1080x960 box.
        	iWallpapersWidth = this.dm.widthPixels;
        	iWallpapersHeight = this.dm.heightPixels-(this.dm.heightPixels*35/100);
        	if (this.dm.widthPixels<this.dm.heightPixels)
        	{
        		iWallpapersHeight = this.dm.heightPixels-(this.dm.heightPixels*50/100);
        	}
        }
        
        
        try
        {
        	this.imgWallpapers = new ImageView(this);
			this.imgWallpapers.setId(ActivitySetWallpapers.getNextID());
			
			
			
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first pass reads only outWidth and outHeight and
			// allocates no pixels.
			opt.inJustDecodeBounds = true;
			
			
			
			FileInputStream is = new FileInputStream(DB_PATH);
			try
			{
				BitmapFactory.decodeStream(is, null, opt);
			}
			catch(Exception err1)
			{
				
			}
			catch( Error err )
			{
			}
			is.close();
			
			int iW = opt.outWidth;
			int iH = opt.outHeight;
			
			
			
			
			// The four steps fit the image to the box, keeping aspect ratio through a per-mille
			// factor. First shrink to the box width, then shrink to the box height if still too
			// tall, then enlarge to width or height if smaller on both sides. For example,
			// 4000x3000 into 1080x960 gives k = 270 and 1080x810, and no later step applies.
			if (iW>iWallpapersWidth || iH>iWallpapersHeight)
			{
				int k = iWallpapersWidth*1000/iW;
				iW = iWallpapersWidth;
				iH = iH*k/1000; 
			}
			if (iW>iWallpapersWidth || iH>iWallpapersHeight)
			{
				int k = iWallpapersHeight*1000/iH;
				iH = iWallpapersHeight;
				iW = iW*k/1000; 
			}
			 
			if (iW<iWallpapersWidth && iH<iWallpapersHeight)
			{
				int k = iWallpapersWidth*1000/iW;
				iW = iWallpapersWidth;
				iH = iH*k/1000; 
			}
			if (iW<iWallpapersWidth && iH<iWallpapersHeight) 
			{
				int k = iWallpapersHeight*1000/iH;
				iH = iWallpapersHeight;
				iW = iW*k/1000; 
			}
			 
			
			// From here on iWallpapersWidth and iWallpapersHeight mean the displayed image size,
			// not the box.
			iWallpapersWidth = iW;
			iWallpapersHeight = iH;
			
			// Final copies so the listeners can pass the preview size to newCutView.
			final int iWImg = iW;
			final int iHImg = iH;
			
			// The power-of-two sample size halves while the source is at least twice the preview
			// size. Small screens (both sides under 1300) require both sides to qualify and larger
			// screens require either. For example, 4000x3000 to 1080x810 stops at 2 in both
			// branches, because 2000 is less than 2160 and 1500 is less than 1620.
			int iSample = 1;
			if (this.dm.widthPixels<1300 && this.dm.heightPixels<1300)
			{
				while (	(opt.outWidth/iSample >= (iW*2) )  &&  (opt.outHeight/iSample >= (iH*2))  )
				{
					iSample = iSample*2;
				}
			}
			else
			{
				while ( 	(opt.outWidth/iSample >= (iW*2))   || 	(opt.outHeight/iSample >= (iH*2))	)
				{
					iSample = iSample*2;
				}
			}
					
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = iSample;
			opt.inPurgeable = true;
			
			
			
			try
			{
				// Decodes the sampled bitmap, then scales it to exactly iW by iH with filtering. A
				// failure finishes the activity, but the code below still builds the rest of the
				// layout.
				Bitmap bitmap = BitmapFactory.decodeFile(DB_PATH, opt); 
				this.imgWallpapers.setImageBitmap(Bitmap.createScaledBitmap(bitmap , iW, iH, true));
			}
			catch( Exception err )
			{
			    this.finish();
			} 
			catch( Error err )
			{
			    this.finish();
			}
			 
			RelativeLayout.LayoutParams plparamsImgWallpapers = new  RelativeLayout.LayoutParams(iW, iH);
			plparamsImgWallpapers.width = iW;
			plparamsImgWallpapers.height = iH;
			// The image is pinned to the top and, with no horizontal rule, to the left. onTouchCut
			// and CutView rely on this when they use raw X without an offset.
			plparamsImgWallpapers.addRule(RelativeLayout.ALIGN_PARENT_TOP , RelativeLayout.TRUE); 
			
			this.imgWallpapers.setLayoutParams(plparamsImgWallpapers); 
			this.layoutMain.addView(this.imgWallpapers);				
			
			 
			
			 
			// Returning true consumes the whole gesture, so every move event reaches onTouchCut.
			// Touches the frame leaves unhandled also fall through to this listener.
			this.imgWallpapers.setOnTouchListener(new View.OnTouchListener()
			{	
				public boolean onTouch(View view, MotionEvent motionevent)	
				{	
					
					onTouchCut( motionevent );
					return true;	
							
				}
			}	); 
			 
			
			int iWNeed = this.dm.widthPixels;
			int iHNeed = this.dm.heightPixels;
			int iWSystem = iW;
			int iHSystem = iH;
			 
			try
			{  
				// If WallpaperManager can't be queried, the system size stays at the preview size.
				WallpaperManager wallpapm = WallpaperManager.getInstance(this);
				
				iWSystem = wallpapm.getDesiredMinimumWidth();
				iHSystem = wallpapm.getDesiredMinimumHeight();
			} catch( Exception err )
		    {
			} 
			catch( Error err )
		    {
		    }
			
			// a desired size equal to the screen means no offset support: use a square of the longer side
			int iMaxScreen = iWNeed>iHNeed ? iWNeed : iHNeed;
			if (iWSystem==iWNeed  &&  iHSystem==iHNeed)
			{
				iWSystem = iMaxScreen;
				iHSystem = iMaxScreen;
			}
			// Only the non-offset mode switches the target to the system's desired size. Offset
			// mode keeps the exact screen size.
			if (!isOffset)
			{
				iWNeed = iWSystem;
				iHNeed = iHSystem;
			}
			
			// the cut frame keeps the proportions of the needed size and fits into the image
			int iWCut;
			int iHCut;
			// Worked case with a 1080x810 image and an offset target of 1080x1920. The first
			// branch fails, so the cut is 1080x1920. The next check fails because it is not
			// smaller on both sides. The height 1920 exceeds 810, so the width stays 1080 (ratio
			// 1000). In the last step, 810000/1920 = 421 gives a width of 1080*421/1000 = 454, so
			// the frame is 454x810.
			if (iWNeed<iW  &&  iHNeed<iH)
			{  
				iHCut = iW*1000/iWNeed*iHNeed/1000;
				iWCut = iW;
			}
			else
			{
				iWCut = iWNeed;
				iHCut = iHNeed;
			}
			if (iWCut<iW  &&  iHCut<iH)
			{  
				iWCut = iWCut*(iH*1000/iHCut)/1000;
				iHCut = iH;
			}
			 
			if (iWCut>iW   ||  	iHCut>iH)
			{  
				iHCut = iHCut*(iW*1000/iWCut)/1000;
				iWCut = iW;
			}
			if (iHCut>iH   ||  	iWCut>iW)
			{  
				iWCut = iWCut*(iH*1000/iHCut)/1000;
				iHCut = iH;
			}
			 
			// The task reads these later to decide the output size, so they must match the frame
			// just built.
			this.iNeedSystemW = iWNeed;
			this.iNeedSystemH = iHNeed;
			
			
			
			if (zoomX != 100) iWCut = iWCut*zoomX/100;
			if (zoomY != 100) iHCut = iHCut*zoomY/100;
			
			
			this.cutView = new CutView( this , iWCut, iHCut);
			
			pcutView = new  RelativeLayout.LayoutParams(iWCut, iHCut); 

			pcutView.width = iWCut;
			pcutView.height = iHCut;
			
			

			// Centres the frame over the image. For a 454x810 frame on 1080x810 the left margin is
			// 313, iPrEndLeft = 626000/1080/2 = 289 and iPrEndW = 420.
			pcutView.setMargins( (iW-iWCut)/2 , (iH-iHCut)/2, 0, 0);
			
			this.iPrEndLeft = (iW-iWCut)*1000/iW/2;
			this.iPrEndTop = (iH-iHCut)*1000/iH/2; 
			
			this.iPrEndW = iWCut*1000/iW; 
			this.iPrEndH = iHCut*1000/iH;  

			cutView.setLayoutParams(pcutView);
			this.layoutMain.addView(this.cutView); 
			
			// The shorter screen side, used to size controls proportionally in either orientation.
			int iHelthScreen = this.dm.heightPixels;
			if (this.dm.widthPixels<this.dm.heightPixels)
			{
				iHelthScreen = this.dm.widthPixels;
			}
			SeekBar zoomSeekBar = new SeekBar(this);
			zoomSeekBar.setId(ActivitySetWallpapers.getNextID()); 
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iW, iHelthScreen/15);
			layoutParams.addRule(RelativeLayout.BELOW, this.imgWallpapers.getId());
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// Starts at 100, which shows the frame at its full fitted size.
			zoomSeekBar.setMax(100);
			zoomSeekBar.setProgress(100); 
			zoomSeekBar.setSecondaryProgress(0);
			zoomSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.seekbarzoom_progress));
			zoomSeekBar.setThumb(this.getResources().getDrawable(R.drawable.null_1px ));
			zoomSeekBar.setLayoutParams(layoutParams);
			
			// The listener returns false so the SeekBar still handles the touch and moves.
			// Progress is clamped to at least 1 so the frame never gets a zero size. Each call
			// rebuilds the frame, which recentres it.
			zoomSeekBar.setOnTouchListener(new View.OnTouchListener()
			{	
				public boolean onTouch(View view, MotionEvent motionevent)	
				{	
					try
					{
						int progress = ((SeekBar)view).getProgress();
						if (progress<1) progress = 1;
						zoomX = progress;
						zoomY = progress;
						newCutView( iWImg, iHImg);
					}
					catch(Exception err)
					{
						
					}
					catch(Error err)
					{
						
					}
					return false;		
				}	
			}	); 
			
			this.layoutMain.addView(zoomSeekBar);
			
			TextView sketchTitle = new TextView(this);
			
			RelativeLayout.LayoutParams plParamSketchTitle = new RelativeLayout.LayoutParams(iW, RelativeLayout.LayoutParams.WRAP_CONTENT);
			plParamSketchTitle.addRule(RelativeLayout.BELOW, this.imgWallpapers.getId());
			plParamSketchTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			plParamSketchTitle.setMargins((iHelthScreen/50), (iHelthScreen/200), (iHelthScreen/50), 0); 
			
			sketchTitle.setGravity(Gravity.CENTER);
			sketchTitle.setLayoutParams(plParamSketchTitle);
			sketchTitle.setText(this.getString(R.string.dialogMenuZoom));  
			this.layoutMain.addView(sketchTitle); 
			
			
			
			
			LinearLayout lineOptions = new LinearLayout(this);
			RelativeLayout.LayoutParams llineOptions = new RelativeLayout.LayoutParams(FP, iHelthScreen/7);
			llineOptions.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			llineOptions.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); 
			lineOptions.setBackgroundColor(Color.rgb(34, 34, 34));
			lineOptions.setLayoutParams(llineOptions);
			this.layoutMain.addView(lineOptions); 
			

			
			TextView cmdGallery = new TextView(this);
			cmdGallery.setText(this.getString(R.string.dialogMenuWallpapers)); 
			cmdGallery.setTextColor(Color.rgb(85, 85, 85));
			cmdGallery.setGravity(Gravity.CENTER); 
			cmdGallery.setBackgroundColor(Color.rgb(204, 204, 204));
			RelativeLayout.LayoutParams plParamsCmdGallery = new RelativeLayout.LayoutParams((this.dm.widthPixels/2)-(this.dm.widthPixels/20), iHelthScreen/10);
			plParamsCmdGallery.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			plParamsCmdGallery.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
			plParamsCmdGallery.setMargins(this.dm.widthPixels/40, iHelthScreen/40, this.dm.widthPixels/26, iHelthScreen/50);
			cmdGallery.setLayoutParams(plParamsCmdGallery); 
			 
			cmdGallery.setOnClickListener(new View.OnClickListener()
			{	
				public void onClick(View view)	
				{	
					try
					{
						// DB_POSITION goes to the task's iIsOwn field. The Boolean argument is not
						// read by doInBackground. The thread pool executor lets the task run
						// without waiting on other AsyncTasks.
						new wallpapersAcyncTask(getApplicationContext(),DB_POSITION).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{false});
					} 
					catch( Exception err )
				    {
					}
					catch( Error err )
					{
					} 
				} 	
			}); 
			
			this.layoutMain.addView(cmdGallery); 
			
			TextView cmdCancel = new TextView(this);
			cmdCancel.setText(this.getString(android.R.string.cancel)); 
			cmdCancel.setTextColor(Color.rgb(85, 85, 85));
			cmdCancel.setGravity(Gravity.CENTER); 
			cmdCancel.setBackgroundColor(Color.rgb(204, 204, 204));
			RelativeLayout.LayoutParams plParamscmdCancel = new RelativeLayout.LayoutParams((this.dm.widthPixels/2)-(this.dm.widthPixels/20), iHelthScreen/10);
			plParamscmdCancel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			plParamscmdCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			plParamscmdCancel.setMargins(this.dm.widthPixels/26, iHelthScreen/40, this.dm.widthPixels/40, iHelthScreen/50);
			cmdCancel.setLayoutParams(plParamscmdCancel);
			cmdCancel.setOnClickListener(new View.OnClickListener()
			{	
				public void onClick(View view)	
				{	

					try
					{
						// Leaves without touching the wallpaper. onDestroy then resets the static
						// path.
						finish();
					} 
					catch( Exception err )
					{
					}
					catch( Error err )
					{
					} 
				} 	
			}); 
			
			this.layoutMain.addView(cmdCancel); 
			

			
			// In portrait the two mode buttons stack below the image at nearly full width. In
			// landscape they sit to the right of the image in the width the image leaves free.
			if (this.dm.widthPixels<this.dm.heightPixels)
			{
				final TextView txtNotOffset = new TextView(this);
				final RelativeLayout.LayoutParams plLayoutNotOffset = new RelativeLayout.LayoutParams(this.dm.widthPixels-(this.dm.widthPixels/20), this.dm.heightPixels/15);
				final TextView txtOffset= new TextView(this);
				final RelativeLayout.LayoutParams plLayoutOffset = new RelativeLayout.LayoutParams(this.dm.widthPixels-(this.dm.widthPixels/20), this.dm.heightPixels/15);
				
				// White on orange marks the selected mode and grey on light grey the other. The
				// starting state comes from the static isOffset.
				if (isOffset)
				{		
					txtNotOffset.setTextColor(Color.rgb(85, 85, 85));
					txtNotOffset.setBackgroundColor(Color.rgb(204, 204, 204));
	
					txtOffset.setTextColor(Color.WHITE);
					txtOffset.setBackgroundColor(Color.rgb(241, 88, 36));
				}
				else
				{
					txtNotOffset.setTextColor(Color.WHITE);
					txtNotOffset.setBackgroundColor(Color.rgb(241, 88, 36));
	
					txtOffset.setTextColor(Color.rgb(85, 85, 85));
					txtOffset.setBackgroundColor(Color.rgb(204, 204, 204));						
				}					
				
				txtNotOffset.setId(ActivitySetWallpapers.getNextID());
				txtNotOffset.setText(this.getString(R.string.dialogMenuWallpapersNotOfset)); 
				txtNotOffset.setGravity(Gravity.CENTER); 
				plLayoutNotOffset.addRule(RelativeLayout.BELOW, this.imgWallpapers.getId());
				plLayoutNotOffset.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); 
				plLayoutNotOffset.setMargins(this.dm.widthPixels/40, (this.dm.heightPixels-iH-(this.dm.heightPixels/6)-(this.dm.heightPixels/6)+iHelthScreen/15)/2, this.dm.widthPixels/40, 0);
				txtNotOffset.setLayoutParams(plLayoutNotOffset); 
				txtNotOffset.setOnClickListener(new View.OnClickListener()
				{	
					public void onClick(View view)	
					{	
	
						try
						{
							txtNotOffset.setTextColor(Color.WHITE);
							txtNotOffset.setBackgroundColor(Color.rgb(241, 88, 36));
	
							txtOffset.setTextColor(Color.rgb(85, 85, 85));
							txtOffset.setBackgroundColor(Color.rgb(204, 204, 204));	    	
							// Switching mode rebuilds the frame with the current zoom, which also
							// resets its position to the centre of the image.
							isOffset = false;
							newCutView( iWImg, iHImg);
						} 
						catch( Exception err )
						{
						} 
						catch( Error err )
						{
						} 
					} 	
				}); 
				
				this.layoutMain.addView(txtNotOffset); 

				
				txtOffset.setText(this.getString(R.string.dialogMenuWallpapersOfset)); 
				txtOffset.setGravity(Gravity.CENTER); 
				// Only txtNotOffset gets an id, because only it is referenced by another view's
				// rule.
				plLayoutOffset.addRule(RelativeLayout.BELOW, txtNotOffset.getId());
				plLayoutOffset.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); 
				plLayoutOffset.setMargins(this.dm.widthPixels/40, this.dm.heightPixels/40, this.dm.widthPixels/40, 0);
				txtOffset.setLayoutParams(plLayoutOffset); 
				txtOffset.setOnClickListener(new View.OnClickListener()
				{	
					public void onClick(View view)	
					{	
	
						try
						{
							txtNotOffset.setTextColor(Color.rgb(85, 85, 85));
							txtNotOffset.setBackgroundColor(Color.rgb(204, 204, 204));
	
							txtOffset.setTextColor(Color.WHITE);
							txtOffset.setBackgroundColor(Color.rgb(241, 88, 36));	    	
							isOffset = true;
							newCutView( iWImg, iHImg);
						} 
						catch( Exception err )
					    {
						} 
						catch( Error err )
					    {
						} 
					} 	
				}); 
				
				this.layoutMain.addView(txtOffset); 
			} 
			else
			{
				final TextView txtNotOffset = new TextView(this);
				// The width is the space beside the image minus a twentieth of the screen width.
				// For example, a 1920-wide screen with a 1080-wide image leaves 840-96 = 744 px.
				final RelativeLayout.LayoutParams plLayoutNotOffset = new RelativeLayout.LayoutParams((this.dm.widthPixels-iW)-(this.dm.widthPixels/20), this.dm.heightPixels/10);
				final TextView txtOffset= new TextView(this);
				final RelativeLayout.LayoutParams plLayoutOffset = new RelativeLayout.LayoutParams((this.dm.widthPixels-iW)-(this.dm.widthPixels/20), this.dm.heightPixels/10);
				
				if (isOffset)
				{		
					txtNotOffset.setTextColor(Color.rgb(85, 85, 85));
					txtNotOffset.setBackgroundColor(Color.rgb(204, 204, 204));
	
					txtOffset.setTextColor(Color.WHITE);
					txtOffset.setBackgroundColor(Color.rgb(241, 88, 36));
				}
				else
				{
					txtNotOffset.setTextColor(Color.WHITE);
					txtNotOffset.setBackgroundColor(Color.rgb(241, 88, 36));
	
					txtOffset.setTextColor(Color.rgb(85, 85, 85));
					txtOffset.setBackgroundColor(Color.rgb(204, 204, 204));						
				}					
				
				txtNotOffset.setId(ActivitySetWallpapers.getNextID());
				txtNotOffset.setText(this.getString(R.string.dialogMenuWallpapersNotOfset)); 
				txtNotOffset.setGravity(Gravity.CENTER); 
				 
				plLayoutNotOffset.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				plLayoutNotOffset.addRule(RelativeLayout.ALIGN_PARENT_TOP , RelativeLayout.TRUE);
				plLayoutNotOffset.setMargins((this.dm.widthPixels-iW)/16, (this.dm.heightPixels-(this.dm.heightPixels/7)-(this.dm.heightPixels/7))/3, (this.dm.widthPixels-iW)/16, 0);
				txtNotOffset.setLayoutParams(plLayoutNotOffset); 
				txtNotOffset.setOnClickListener(new View.OnClickListener()
				{	
					public void onClick(View view)	
					{	
	
						try
						{
							txtNotOffset.setTextColor(Color.WHITE);
							txtNotOffset.setBackgroundColor(Color.rgb(241, 88, 36));
	
							txtOffset.setTextColor(Color.rgb(85, 85, 85));
							txtOffset.setBackgroundColor(Color.rgb(204, 204, 204));	    	
							isOffset = false;
							newCutView( iWImg, iHImg);
						} 
						catch( Exception err )
						{
						} 
						catch( Error err )
						{
						} 
					} 	
				}); 
				
				this.layoutMain.addView(txtNotOffset); 

				
				txtOffset.setText(this.getString(R.string.dialogMenuWallpapersOfset)); 
				txtOffset.setGravity(Gravity.CENTER); 
				
				plLayoutOffset.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				plLayoutOffset.addRule(RelativeLayout.BELOW, txtNotOffset.getId());
				plLayoutOffset.setMargins((this.dm.widthPixels-iW)/16, this.dm.heightPixels/15, (this.dm.widthPixels-iW)/16, 0);
				txtOffset.setLayoutParams(plLayoutOffset); 
				txtOffset.setOnClickListener(new View.OnClickListener()
				{	
					public void onClick(View view)	
					{	
	
						try
						{
							txtNotOffset.setTextColor(Color.rgb(85, 85, 85));
							txtNotOffset.setBackgroundColor(Color.rgb(204, 204, 204));
	
							txtOffset.setTextColor(Color.WHITE);
							txtOffset.setBackgroundColor(Color.rgb(241, 88, 36));	    	
							isOffset = true;
							newCutView( iWImg, iHImg);
						} 
						catch( Exception err )
					    {
						} 
						catch( Error err )
					    {
						} 
					} 	
				}); 
				
				this.layoutMain.addView(txtOffset); 
			} 			

 
        } catch( Exception err )
	    {
		} 
		catch( Error err )
	    {
	    }
	    // Runs even if building failed part way, so the screen shows whatever views were already
	    // added.
	    this.setContentView(this.layoutMain);
    }
	
	/**
	 * Repeats the frame sizing from setLayout for the current isOffset and zoom. It replaces the
	 * old CutView with a new centred one and resets the per-mille fields and the need size. iW and
	 * iH must be the displayed image size.
	 */
	private void newCutView( int iW, int iH)
	{
		try
		{
			// Removal happens before the new frame is made, so only one CutView is ever in the
			// layout.
			if (this.cutView!=null) this.layoutMain.removeView(this.cutView);
		} catch( Exception err )
        {
		}
		catch( Error err )
	    {
		}
		
		
		try
		{
			// Zeroing makes the next onTouchCut read its half sizes from the new frame rather than
			// the old one.
			this.iCenterX = 0;
			this.iCenterY = 0;
			int iWNeed = this.dm.widthPixels;
			int iHNeed = this.dm.heightPixels;
			int iWSystem = iW;
			int iHSystem = iH;
						
			try
			{  
				WallpaperManager wallpapm = WallpaperManager.getInstance(this);
				
				iWSystem = wallpapm.getDesiredMinimumWidth();
				iHSystem = wallpapm.getDesiredMinimumHeight();
			} catch( Exception err )
		    {
			} 
			catch( Error err )
		    {
		    }
			
			// a desired size equal to the screen means no offset support: use a square of the longer side
			int iMaxScreen = iWNeed>iHNeed ? iWNeed : iHNeed;
			// Same rule as in setLayout: a desired size equal to the screen is replaced by a
			// square of the longer side.
			if (iWSystem==iWNeed  &&  iHSystem==iHNeed)
			{
				iWSystem = iMaxScreen;
				iHSystem = iMaxScreen;
			}
			if (!isOffset)
			{
				iWNeed = iWSystem;
				iHNeed = iHSystem;
			}
			
			// the cut frame keeps the proportions of the needed size and fits into the image
			int iWCut;
			int iHCut;
			if (iWNeed<iW  &&  iHNeed<iH)
			{  
				iHCut = iW*1000/iWNeed*iHNeed/1000;
				iWCut = iW;
			}
			else
			{
				iWCut = iWNeed;
				iHCut = iHNeed;
			}
			if (iWCut<iW  &&  iHCut<iH)
			{  
				iWCut = iWCut*(iH*1000/iHCut)/1000;
				iHCut = iH;
			}
			  
			if (iWCut>iW   ||  	iHCut>iH)
			{  
				iHCut = iHCut*(iW*1000/iWCut)/1000;
				iWCut = iW;
			}
			// Second pass fits the height after the width pass, so both dimensions end up inside
			// the image.
			if (iWCut>iW   ||  	iHCut>iH)
			{  
				iWCut = iWCut*(iH*1000/iHCut)/1000;
				iHCut = iH;
			}
					
			
			
			// Zoom applies after fitting, so 50% on a 454x810 frame gives 227x405.
			if (zoomX != 100) iWCut = iWCut*zoomX/100;
			if (zoomY != 100) iHCut = iHCut*zoomY/100;
			
			this.iPrEndLeft = (iW-iWCut)*1000/iW/2;
			this.iPrEndTop = (iH-iHCut)*1000/iH/2; 
			
			this.iPrEndW = iWCut*1000/iW; 
			this.iPrEndH = iHCut*1000/iH;
			

			this.iNeedSystemW = iWNeed;
			this.iNeedSystemH = iHNeed;
	
			// The margins are recomputed from the zoomed size, so a rebuilt frame is always
			// centred.
			this.cutView = null;
			 
            this.cutView = new CutView( this , iWCut, iHCut);
            
            this.pcutView = new RelativeLayout.LayoutParams(iWCut, iHCut);

			pcutView.width = iWCut;
			pcutView.height = iHCut;
			

			pcutView.setMargins( (iW-iWCut)/2 , (iH-iHCut)/2, 0, 0);
			
			this.iPrEndLeft = (iW-iWCut)*1000/iW/2;
			this.iPrEndTop = (iH-iHCut)*1000/iH/2; 
			
			this.iPrEndW = iWCut*1000/iW; 
			this.iPrEndH = iHCut*1000/iH;  
			
			this.cutView.setLayoutParams(pcutView);
            this.layoutMain.addView(this.cutView); 
		} catch( Exception err )
	    {
		} 
		catch( Error err )
	    {
	    }
	}
					
	/**
	 * Moves the frame so its centre follows the finger, clamped so the frame stays inside the
	 * image. It then refreshes the per-mille fields from the new margins and the real view sizes.
	 */
	private void onTouchCut(MotionEvent event)
	{
		try
		{
			int iX = 0;
			int iY = 0;
			
			// The non-short-circuit | rereads both halves if either is still unknown.
			if (this.iCenterX==0 | this.iCenterY==0)
			{
				this.iCenterX = this.cutView.getWidth()/2;
				this.iCenterY = this.cutView.getHeight()/2;
			}
			
			// Raw X needs no horizontal offset because the image sits at the layout's left edge.
			// For example, a 454-wide frame (centre 227) at raw X 900 gives 673. Then 454+673
			// exceeds 1080, so X clamps to 626.
			iX=(int)(event.getRawX() - iCenterX); 
			if (iX<0) iX=0;
			if (iCenterX*2 + iX  >   this.imgWallpapers.getWidth())
			{
				iX = this.imgWallpapers.getWidth()-iCenterX*2;
			}
			// The status bar height is removed so raw Y matches the layout's top edge.
			iY=(int)(event.getRawY() - this.iStatusBarHieght -iCenterY); 
			if (iY<0) iY=0;
			if (iCenterY*2 + iY  >   this.imgWallpapers.getHeight())
			{
				iY = this.imgWallpapers.getHeight()-iCenterY*2;
			}

			//promile 0-1000 (1000 is 100%)
			this.iPrEndLeft = iX*1000/this.imgWallpapers.getWidth();
			this.iPrEndTop = iY*1000/this.imgWallpapers.getHeight();
			
			// Size ratios are recomputed from the laid-out views, so they reflect any resize done
			// through CutView.
			this.iPrEndW = this.cutView.getWidth()*1000/this.imgWallpapers.getWidth();
			this.iPrEndH = this.cutView.getHeight()*1000/this.imgWallpapers.getHeight();

			this.pcutView.setMargins( iX , iY, 0, 0);
			
			
			// Reapplies the shared pcutView, whose margins CutView also edits when resizing.
			this.layoutMain.updateViewLayout(this.cutView, this.pcutView);
		} 
		catch( Exception err )
	    {
		} 
		catch( Error err )
	    {
	    	 
	    }
	}
	
	@Override
	public void onDestroy()
	{
		// DB_PATH and DB_POSITION are static and would otherwise outlive the instance, so they are
		// reset to their starting values.
		super.onDestroy();
		try
		{
			DB_PATH = "";
			DB_POSITION = -1;
		} 
		catch( Exception err )
	    {
		} 
		catch( Error err )
	    {
	    	 
	    }
	}
	
	/**
	 * Draws the crop frame as a white border with a thin black inner line. Its onTouchEvent
	 * resizes the frame by editing the activity's shared pcutView and syncs the activity's centre
	 * and per-mille fields. iWidth and iHieght track the view's intended size.
	 */
	public class CutView extends View
	{    

		int iWidth = 480;
		int iHieght = 80;
		int iStroke = 5;
		
		private Paint mPaint;
		private Paint mPaint2;
        /**
         * Constructor replaces the default size with the given frame size.
         */
        CutView(Context context, int iW, int iH)
        {               
            super(context);
            this.iHieght = iH;
            this.iWidth = iW;
            
            // The stroke is the shorter screen side divided by 80. For example, 1080 gives 13 px
            // white and 13/3 = 4 px black.
            int iLenh = ActivitySetWallpapers.this.dm.heightPixels;
            if (ActivitySetWallpapers.this.dm.widthPixels< ActivitySetWallpapers.this.dm.heightPixels) iLenh = ActivitySetWallpapers.this.dm.widthPixels;
            this.iStroke = iLenh/80;
            
    		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
    		mPaint.setTextAlign(Paint.Align.CENTER); 
    		mPaint.setTextSize(12); 
    		
    		mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG); 
    		mPaint2.setTextAlign(Paint.Align.CENTER); 
    		mPaint2.setTextSize(12); 
        }  
        @Override 
        protected void onDraw(Canvas canvas)
        {     	 
    		// Each white line is centred on the view's boundary, so about half of each stroke
    		// falls outside the view and is clipped.
    		mPaint.setColor(Color.WHITE);
     		mPaint.setStrokeWidth(this.iStroke); 
     		canvas.drawLine(0, 0, 
    				iWidth, 0, mPaint);

     		canvas.drawLine(0, 0, 
    				0, iHieght, mPaint);
     		
     		canvas.drawLine(iWidth, 0, 
     				iWidth, iHieght, mPaint);

     		canvas.drawLine(0, iHieght, 
     				iWidth, iHieght, mPaint);
     		
     		// The black lines are inset by their own width, so they sit inside the white border.
     		int iAdd = iStroke/3;

    		mPaint2.setColor(Color.BLACK); 
     		mPaint2.setStrokeWidth(iAdd); 
     		canvas.drawLine(iAdd, iAdd, 
    				iWidth-iAdd, iAdd, mPaint2);

     		canvas.drawLine(iAdd, iAdd, 
    				iAdd, iHieght-iAdd, mPaint2);
     		
     		canvas.drawLine(iWidth-iAdd, iAdd, 
     				iWidth-iAdd, iHieght-iAdd, mPaint2);

     		canvas.drawLine(iAdd, iHieght-iAdd, 
     				iWidth-iAdd, iHieght-iAdd, mPaint2);
        } 
        /**
         * X and Y are relative to the frame. Bands are tested in order: the bottom edge, the right
         * edge, the top tenth of the image height, then the left tenth of the image width. A touch
         * outside all bands returns false, so it passes to the image beneath, whose listener moves
         * the frame.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) 
        {    
    	   try{
    		int iParentX = (int)event.getX();
    		int iParentY = (int)event.getY();
    		 
    		// The bottom band starts a tenth of the image height above the frame's bottom. With a
    		// 810-high image and frame, Y must be above 729.
    		if (   	iParentY<ActivitySetWallpapers.this.imgWallpapers.getHeight()
    				&   iParentY>iHieght-ActivitySetWallpapers.this.imgWallpapers.getHeight()/10
    			)
    		{
    			if (event.getAction() == MotionEvent.ACTION_MOVE)
    			{   
    				
    				// The new height is the finger's Y. It is capped so the frame's bottom never
    				// passes the image's bottom: image height minus top margin.
    				iHieght = iParentY; 
    				int hieghtHALF = iHieght;
    				
    				if (hieghtHALF>ActivitySetWallpapers.this.imgWallpapers.getHeight()-ActivitySetWallpapers.this.pcutView.topMargin)
    				{
    					iHieght = ActivitySetWallpapers.this.imgWallpapers.getHeight()-ActivitySetWallpapers.this.pcutView.topMargin;
    					hieghtHALF = iHieght;
     				} 
    				
    				invalidate(); 
    				ActivitySetWallpapers.this.pcutView.height = hieghtHALF;
					ActivitySetWallpapers.this.layoutMain.updateViewLayout(ActivitySetWallpapers.this.cutView, ActivitySetWallpapers.this.pcutView);
    			}    			
    		}
    		else if ( 	iParentX<ActivitySetWallpapers.this.imgWallpapers.getWidth()
    					   &  	iParentX>iWidth-ActivitySetWallpapers.this.imgWallpapers.getWidth()/10
    					   )
    		{
    			if (event.getAction() == MotionEvent.ACTION_MOVE)
    			{   
    				// Same as the bottom edge, but horizontally, capped by the image width minus
    				// the left margin.
    				iWidth = iParentX;
    				int widthHALF = iWidth;
    				
    				if (widthHALF>ActivitySetWallpapers.this.imgWallpapers.getWidth()-ActivitySetWallpapers.this.pcutView.leftMargin)
    				{
    					iWidth = ActivitySetWallpapers.this.imgWallpapers.getWidth()-ActivitySetWallpapers.this.pcutView.leftMargin;
    					widthHALF = iWidth;
     				} 
    				 
    				invalidate(); 
    				 
    				ActivitySetWallpapers.this.pcutView.width = iWidth;
    				ActivitySetWallpapers.this.layoutMain.updateViewLayout(ActivitySetWallpapers.this.cutView, ActivitySetWallpapers.this.pcutView);
    			}    			
    		}  
    		else if (  	 (int)event.getRawY()>ActivitySetWallpapers.this.iStatusBarHieght 
    				  &		iParentY <ActivitySetWallpapers.this.imgWallpapers.getHeight()/10
    					)
    		{ 
    			if (event.getAction() == MotionEvent.ACTION_MOVE)
    			{   
    				
    				// iDelta is how far the finger is above the frame's current top in layout
    				// coordinates. For example, a top of 100 and a finger at 80 give 20: the
    				// height grows by 20 and the margin drops to 80, so the bottom stays put.
    				int iDelta = ActivitySetWallpapers.this.pcutView.topMargin
    						-(int)event.getRawY()
    						+ActivitySetWallpapers.this.iStatusBarHieght;
    				 
    	            int iHieghtOLD = this.iHieght;
    				this.iHieght = this.iHieght+iDelta;
    				int hieghtHALF = iHieght;
    				 
    				if (hieghtHALF>ActivitySetWallpapers.this.imgWallpapers.getHeight())
    				{
    					iHieght = ActivitySetWallpapers.this.imgWallpapers.getHeight();
    					hieghtHALF = iHieght;
     				} 
    				
    				invalidate(); 
    				 
    				
    				ActivitySetWallpapers.this.pcutView.topMargin = ActivitySetWallpapers.this.pcutView.topMargin-iDelta;
    				// Past the image top, the margin is pinned at 0 and the old height is restored
    				// so the bottom edge doesn't move.
    				if (ActivitySetWallpapers.this.pcutView.topMargin<0)
    				{
    					ActivitySetWallpapers.this.pcutView.topMargin = 0;
    					ActivitySetWallpapers.this.pcutView.height = iHieghtOLD;
    					this.iHieght = iHieghtOLD;
    				}
    				else
    				{
        				ActivitySetWallpapers.this.pcutView.height = hieghtHALF;
    				}
    				ActivitySetWallpapers.this.layoutMain.updateViewLayout(ActivitySetWallpapers.this.cutView, ActivitySetWallpapers.this.pcutView);
    						        	
                	 // Only the top offset is stored here. The height ratio is updated after the
                	 // try block.
                	 ActivitySetWallpapers.this.iPrEndTop = ActivitySetWallpapers.this.pcutView.topMargin*1000/ActivitySetWallpapers.this.imgWallpapers.getHeight();
    			}    			
    		}  
    		else if ( 	iParentX<ActivitySetWallpapers.this.imgWallpapers.getWidth()/10)
    		{ 
    			if (event.getAction() == MotionEvent.ACTION_MOVE)
    			{   

    				// Raw X is used unadjusted because the image starts at the layout's left edge.
    				// The width grows by however much the finger moved left of the current margin.
    				int iDelta = ActivitySetWallpapers.this.pcutView.leftMargin
    						-(int)event.getRawX(); 
    				iWidth = iWidth+iDelta;
   
    				
    				invalidate(); 
    				 
    				
    				ActivitySetWallpapers.this.pcutView.width = iWidth;
    				ActivitySetWallpapers.this.pcutView.leftMargin = ActivitySetWallpapers.this.pcutView.leftMargin-iDelta;
    				ActivitySetWallpapers.this.layoutMain.updateViewLayout(ActivitySetWallpapers.this.cutView, ActivitySetWallpapers.this.pcutView);
    						        	
                	 ActivitySetWallpapers.this.iPrEndLeft = ActivitySetWallpapers.this.pcutView.leftMargin*1000/ActivitySetWallpapers.this.imgWallpapers.getWidth();
    			}    			
    		}
    		else
    		{
    			return false;    			
    		}   
    	 	} catch( Exception err )
			  {
    	 		
			  }    
        	// Reached only when a band matched. It updates the half sizes for onTouchCut and the
        	// size ratios for the task from the new iWidth and iHieght.
        	ActivitySetWallpapers.this.iCenterX = iWidth/2;
        	ActivitySetWallpapers.this.iCenterY = iHieght/2;
        	
        	 //promile 0-1000 (1000 is 100%)
        	ActivitySetWallpapers.this.iPrEndW = iWidth*1000/ActivitySetWallpapers.this.imgWallpapers.getWidth(); 
        	ActivitySetWallpapers.this.iPrEndH = iHieght*1000/ActivitySetWallpapers.this.imgWallpapers.getHeight(); 

        	return true;
        }
	} 
	

    /**
     * Runs the final wallpaper write. onPreExecute shows a progress overlay, doInBackground crops
     * and scales the source into a cache JPEG and streams it to WallpaperManager, and
     * onPostExecute removes the overlay and finishes the activity. It reads the activity's fields,
     * so setLayout must have completed.
     */
    public class wallpapersAcyncTask extends AsyncTask<Boolean,String,String>
    {  
        RelativeLayout layoutProgress;
        ProgressBar barCircle;
        int iIsOwn = -1;
        
        Context CX;
        String pathFILE = "";
        
        public wallpapersAcyncTask( Context cx, int iIsOwn1)  
        {       
        	this.CX = cx; 
        	this.iIsOwn = iIsOwn1;
        }  
  
        @Override
        protected void onPreExecute()  
        {
        	super.onPreExecute(); 
	        // The overlay covers the whole layout, and its empty click listener makes it
	        // clickable, so touches on it go no further while the work runs.
	        layoutProgress = new RelativeLayout(this.CX);
	        layoutProgress.setId(ActivitySetWallpapers.getNextID());
	        layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
	        RelativeLayout.LayoutParams playoutProgress = new RelativeLayout.LayoutParams(FP, FP);
	        layoutProgress.setLayoutParams(playoutProgress);
	        layoutProgress.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
				}
			});
	        
	        barCircle = new ProgressBar(this.CX);
	        RelativeLayout.LayoutParams pbarCircle = new RelativeLayout.LayoutParams(ActivitySetWallpapers.this.dm.widthPixels/5, ActivitySetWallpapers.this.dm.widthPixels/5);
	        pbarCircle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
	        barCircle.setLayoutParams(pbarCircle);
            try
            {
	        	layoutProgress.removeView(barCircle);
	        	layoutProgress.addView(barCircle);
    	    } 
            catch( Exception err ){}
            catch( OutOfMemoryError err ){}
	
	        try
	        {
		        ActivitySetWallpapers.this.layoutMain.removeView(layoutProgress);
		        ActivitySetWallpapers.this.layoutMain.addView(layoutProgress);
	        } 
	        catch( Exception err ){}
	        catch( OutOfMemoryError err ){}	 
            
	        try
            {
	        	// The path is copied on the UI thread before doInBackground starts.
	        	this.pathFILE = ActivitySetWallpapers.DB_PATH;
	        	ActivityPhotoSmall.myGC();
	        } catch( Exception err )
	        {
			} 
			catch( OutOfMemoryError err )
            {
            } 
        } 
  
        @Override
        protected String doInBackground(Boolean... params)  
        {  
        	try
		    {
        		// Naming the worker thread makes it recognisable in thread dumps. Failure is
        		// ignored.
        		Thread.currentThread().setName("wallpapersAcyncTask");
		    } 
		    catch( Throwable err ){}
        	
        	try
        	{
                
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				
				
				
				FileInputStream is = new FileInputStream(this.pathFILE);
				try
				{
					BitmapFactory.decodeStream(is, null, opt);
				}
				catch(Exception err)
				{
					
				}
				catch( Error err )
				{
				}
				is.close();
				
				{  
		        	// A square of the longer screen side. It decides the sampling rule, the JPEG
		        	// quality and the non-offset desired dimensions.
		        	int iWSystem = dm.widthPixels;
		        	int iHSystem = dm.heightPixels;
		        	if (iWSystem>iHSystem)
		        	{
		        		iHSystem = iWSystem;
		        	}
		        	else
		        	{
		        		iWSystem = iHSystem;
		        	}
		        	int iW = opt.outWidth;
		        	int iH = opt.outHeight;
		        	
					int iSample = 1;
					// iW and iH follow the halvings so they approximate the decoded size. For
					// example, 4000x3000 on a 1080x1920 screen (longer side above 1300) halves
					// once to 2000x1500, because 2000 is less than 2160 and 1500 is less than
					// 3840. The else pairs with this if, so smaller screens use the both-sides
					// rule.
					if (iWSystem>1300)
    				while (	 (opt.outWidth/iSample >= (ActivitySetWallpapers.this.dm.widthPixels*2)  )
							 |  	(opt.outHeight/iSample  >= (ActivitySetWallpapers.this.dm.heightPixels*2))
    						)
					{
						iSample = iSample*2;
						iW=iW/2;
						iH=iH/2;
					}
					else
						while ( 	(opt.outWidth/iSample >= (ActivitySetWallpapers.this.dm.widthPixels*2))
								&  	(opt.outHeight/iSample >= (ActivitySetWallpapers.this.dm.heightPixels*2))	)
							{
								iSample = iSample*2;
								iW=iW/2;
								iH=iH/2;
							}
					
					 
					// Shrinks to fit the need size, width first. Continuing the example with need
					// 1080x1920: k = 540, giving 1080x810.
					if (iW>ActivitySetWallpapers.this.iNeedSystemW)
					{
						int k = ActivitySetWallpapers.this.iNeedSystemW*1000/iW;
						iW = ActivitySetWallpapers.this.iNeedSystemW;
						iH = iH*k/1000;
					} 
					if (iH>ActivitySetWallpapers.this.iNeedSystemH)
					{
						int k = ActivitySetWallpapers.this.iNeedSystemH*1000/iH;
						iH = ActivitySetWallpapers.this.iNeedSystemH;
						iW = iW*k/1000;
					}
					
					// Then enlarges to cover the target: the need size when not offset, the exact
					// screen size when offset. In offset mode 810 < 1920 gives k = 2370 and
					// 2559x1920.
					if (!isOffset)	
					{
						if (iW<ActivitySetWallpapers.this.iNeedSystemW)
						{
							int k = ActivitySetWallpapers.this.iNeedSystemW*1000/iW;
							iW = ActivitySetWallpapers.this.iNeedSystemW;
							iH = iH*k/1000; 
						}
						if (iH<ActivitySetWallpapers.this.iNeedSystemH) 
						{
							int k = ActivitySetWallpapers.this.iNeedSystemH*1000/iH;
							iH = ActivitySetWallpapers.this.iNeedSystemH;
							iW = iW*k/1000; 
						}
					}
					
					else
					{
						if (iW<ActivitySetWallpapers.this.dm.widthPixels)
						{
							int k = ActivitySetWallpapers.this.dm.widthPixels*1000/iW;
							iW = ActivitySetWallpapers.this.dm.widthPixels;
							iH = iH*k/1000; 
						}
						if (iH<ActivitySetWallpapers.this.dm.heightPixels)
						{
							int k = ActivitySetWallpapers.this.dm.heightPixels*1000/iH;
							iH = ActivitySetWallpapers.this.dm.heightPixels;
							iW = iW*k/1000; 
						}
						
					}
					  
					int iEndX = 0;
					int iEndW = iW; 
					int iEndY = 0;
					int iEndH = iH; 
					boolean isUseCut = false;
					
					
					// A ratio below 1000 means the frame is narrower than the image, so a crop is
					// taken. With iPrEndLeft 289 and iPrEndW 420 on 2559 px, the crop starts at x
					// = 739. Offset mode forces the width to the screen's 1080.
					if (	ActivitySetWallpapers.this.iPrEndW < 1000   )  
					{
						iEndX = ActivitySetWallpapers.this.iPrEndLeft  *iW/1000;
						iEndW = ActivitySetWallpapers.this.iPrEndW * iW/1000;
						if (isOffset)
						{
							iEndW = ActivitySetWallpapers.this.dm.widthPixels;
						}
						isUseCut = true;
					}
					
					if (	ActivitySetWallpapers.this.iPrEndH < 1000   )  
					{
						iEndY = ActivitySetWallpapers.this.iPrEndTop  *iH/1000;
						iEndH = ActivitySetWallpapers.this.iPrEndH * iH/1000;
						if (isOffset)
						{
							iEndH = ActivitySetWallpapers.this.dm.heightPixels;
						}
						isUseCut = true;
					}
					
					
					// Slides the crop back inside the image when it overruns the right or bottom
					// edge. 739+1080 = 1819 fits within 2559.
					if (isUseCut)
					{
						if (iEndX+iEndW>iW) iEndX = iW-iEndW;
						if (iEndY+iEndH>iH) iEndY = iH-iEndH;
					}
					// Offset mode needs exactly the screen size. If the image is smaller than the
					// screen on an axis, the crop falls back to the whole image on that axis.
					if (isOffset)	
					{
						if (iEndW!=ActivitySetWallpapers.this.dm.widthPixels)
						{
							iEndW = ActivitySetWallpapers.this.dm.widthPixels;
							if (iEndX+iEndW>iW) iEndX = iW-iEndW;
							if (iEndX<0)
							{
								iEndW = iW;
		    					iEndX = 0;
							}
    					} 
						if (iEndH!=ActivitySetWallpapers.this.dm.heightPixels)
    					{
							iEndH = ActivitySetWallpapers.this.dm.heightPixels;
		    				if (iEndY+iEndH>iH) iEndY = iH-iEndH;
		    				if (iEndY<0)
		    				{
		    					iEndH = iH;
		    					iEndY = 0;
		    				}
    					}
					}

					
					// The second decode uses the same sample size as the size calculation above.
					opt.inJustDecodeBounds = false;
					opt.inSampleSize = iSample;
					opt.inPurgeable = true;
					
					 
					WallpaperManager wallpapm = WallpaperManager.getInstance(this.CX);
					 
					 // The window token comes from the frame, which must still be attached.
					 wallpapm.clear();
					wallpapm.clearWallpaperOffsets(ActivitySetWallpapers.this.cutView.getWindowToken());
					
					// Offset mode asks for a screen-sized wallpaper with step 1. Otherwise it asks
					// for the square of the longer side with half steps.
					if (isOffset)
					{ 
						wallpapm.setWallpaperOffsetSteps(1, 1);

						wallpapm.suggestDesiredDimensions(dm.widthPixels, dm.heightPixels );
					}
					else	
					{
						wallpapm.setWallpaperOffsetSteps(0.5f, 0.5f);
						
						wallpapm.suggestDesiredDimensions(iWSystem, iWSystem);
					}
					
					final File FILE= ActivityPhotoSmall.getCacheDirWallpapersFile(); 
					
					
					
					// Larger screens (longer side over 1300) use quality 80, others 95.
					int iQuality = 95;
					if (iWSystem>1300) iQuality = 80;
					
					// A computed size different from the original means the decoded bitmap must be
					// scaled. The branches cover scale-then-crop, scale only, crop only, and
					// neither.
					if (	(   (iW != opt.outWidth)
							 |  (iH != opt.outHeight)
							)
						)
					{

						if (isUseCut )	 
						{ 
							// Scales without filtering before cropping, so iEndX, iEndY, iEndW and
							// iEndH are in the scaled bitmap's coordinates.
							Bitmap bitmapT = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(this.pathFILE, opt), iW, iH, false);
							Bitmap bitmap = Bitmap.createBitmap( bitmapT, iEndX, iEndY, iEndW, iEndH);
							try
							{
								FileOutputStream os = new FileOutputStream(FILE);
			                    bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality,
			                               os);
								os.close();
							}
							catch(OutOfMemoryError err)
							{
							} 
							catch( Exception err )
							{
							} 
							catch( Error err )
							{
							} 
				            bitmap.recycle();
							bitmap = null;
						}
						else
						{
							
							FileInputStream isF = new FileInputStream(this.pathFILE);
							try
							{
	
								Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(isF, null, opt), iW, iH, true);
								try
								{
									FileOutputStream os = new FileOutputStream(FILE);
			                    	bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality,
					                           os);
									os.close();
								}
								catch(OutOfMemoryError err)
								{
								} 
								catch( Exception err )
								{
								} 
								catch( Error err )
								{
								} 
				                bitmap.recycle();
							}
							catch(Exception err1)
							{
								
							}
							catch( Error err )
							{
							}
							isF.close();
						}
						

						
					}
					else
					{
						
						if (isUseCut )	 
						{ 
							FileInputStream isF = new FileInputStream(this.pathFILE);
							try
							{
	
								// Without scaling, the crop bounds apply directly to the decoded
								// bitmap.
								Bitmap bitmap = Bitmap.createBitmap( BitmapFactory.decodeStream(isF, null, opt), iEndX, iEndY, iEndW, iEndH);
								try
								{
									FileOutputStream os = new FileOutputStream(FILE);
			                    	bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality,
					                           os);
									os.close();
								}
								catch(OutOfMemoryError err)
								{
								} 
								catch( Exception err )
								{
								} 
								catch( Error err )
								{
								} 
				                bitmap.recycle();
							}
							catch(Exception err1)
							{
								
							}
							catch( Error err )
							{
							}
							isF.close();
							 
						}
						else
						{
							FileInputStream isD = new FileInputStream(this.pathFILE);
							Bitmap bitmap = BitmapFactory.decodeStream(isD, null, opt);
							isD.close();
							try
							{
								FileOutputStream os = new FileOutputStream(FILE);
			                    bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality,
			                               os);
								os.close();
							}
							catch(OutOfMemoryError err)
							{
							} 
							catch( Exception err )
							{
							} 
							catch( Error err )
							{
							} 
				            bitmap.recycle();
							bitmap = null;
						}
					}
					

					
					// The JPEG just written is reopened and streamed to WallpaperManager. On an
					// Exception the stream is closed and the exception rethrown, so the outer
					// catch reports it.
					FileInputStream isF = new FileInputStream(FILE);
					try
					{
						wallpapm.setStream(isF);
					}
					catch(Exception err1)
					{
						isF.close();
						throw err1;
					}
					catch( Error err )
					{
					}
					isF.close();
					 
					
		    		// onPostExecute finishes the activity whatever the result.
		    		return "OK";
				}
				}
				catch(Exception err )
			    {
			    	try
				    {
			    		// publishProgress delivers the message to onProgressUpdate on the UI
			    		// thread, which shows it as a Toast.
			    		this.publishProgress(err.toString()); 
			    	} 
			    	catch( Exception err2 )
				    {
					} 
			        catch( OutOfMemoryError err3 ){}
			    } 
			    catch(OutOfMemoryError err )
			    {
			    	try
				    {
			    		this.publishProgress(err.toString()); 
			    	} 
			    	catch( Exception err2 )
				    {
					} 
			        catch( OutOfMemoryError err2 ){}
			    } 
			    return null;	        
        } 
  
        @Override
        protected void onProgressUpdate(String... values)  
        {
	
        	try
                {
                        	if (values!=null  &  values.length>0)
                        	{
                        		
                                // Empty messages are not shown.
                                if (values[0].length()>0) Toast.makeText(this.CX, values[0], 1000).show();
                        	}
                } catch( Exception err )
                {
                } 
                catch( Error err )
                {
                }
        } 
  
        @Override
        protected void onPostExecute(String result)  
        {
    		try  
    		{      
    			try  
	    		{   
    			
	    			try
		    		{
    					// UI cleanup runs on the main thread and every step swallows its failures,
    					// so finish still runs.
    					layoutProgress.removeView(barCircle);
		    		} 
		    		catch( Exception err )
			        {
					} 
			        catch( OutOfMemoryError err )
			        {
			        } 
	    			
	    			try
		    		{
	    				barCircle = null;
			            try
			            {
	    			        ActivitySetWallpapers.this.layoutMain.removeView(layoutProgress);
			            }
			            catch( Exception err )
				        {
						} 
				        catch( OutOfMemoryError err )
				        {
				        } 
			            layoutProgress = null;
			            this.pathFILE = null;
			            // Nulling the activity's metrics is done last, just before finish, because
			            // the touch code and setLayout read it.
			            ActivitySetWallpapers.this.dm = null;
    				} 
    				catch( Exception err )
	    			{
    				} 
    				catch( Error err )
	    			{
	    			}  
    			}  
    			catch( Error err )
    			{	
    			}
    			
    			try  
	    		{    
	    			
    				this.CX = null;  
    				ActivityPhotoSmall.startGCNow();  
	    		}
	    		catch( Exception err3 )
	    		{
	    		} 
	    		catch( Error err )
	    		{
	    		}  
			} catch( Exception err2 )
			{
			} 
    		catch( Error err )
			{
			} 

    		try
    		{
    			// Closes the screen after every attempt, whether or not the wallpaper was set.
    			ActivitySetWallpapers.this.finish();
    		} 
    		catch( Exception err )
    		{
    		} 
    		catch( Error err )
    		{ 
    		} 
		}  

    }
    
}
