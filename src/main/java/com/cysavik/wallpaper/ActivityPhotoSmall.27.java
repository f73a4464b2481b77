package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity 
{	
	
	/**
	 * URL queue shared by both download tasks. The front task always takes index 0, and the back
	 * task takes from the middle or end.
	 */
	public static List<String> turnRow = null;			
	
	public static int DISPLAY_WIDTH = 0;
	
	public static String DB_PATH = "";
	
	/**
	 * Each entry is a pair: thumbnail target at [0], source photo at [1].
	 */
	public static ArrayList<File[]> rowLocaleSelectPhotoThumb = new ArrayList<File[]>();  
	public static boolean isUpdatePhotoSmall = false;
	public static boolean isLoadAllPhotoSmallThumbAsuncTask = false;
	
	static boolean isTurnLoadSmallPhotoAsyncTask = false;
	static boolean isTurnLoadSmallPhotoAsyncTask2 = false;
	/**
	 * When set, both download tasks return at their next check.
	 */
	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	static String nowLoadUrl = null;
	static String nowLoadUrl2 = null;
	
	
	public AdapterForPhotoSmall adapterForPhotoSmall = null;
	private AdapterForMultiPhoto adapterForPhoto = null;
	DisplayMetrics dm;
	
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
									continue;
								}
							}catch (Exception e) {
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
							}catch (Exception e) {}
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
	
	public class DialogSmallPhoto extends Dialog{
        
        private int TEXT_SIZE;
        Context context;
        
        private TextView newItemMenu(String key) {
            TextView v = new TextView( context );
            v.setText( key );
            v.setTextSize(TEXT_SIZE + 3 );
            v.setTextColor(Color.BLACK);
            v.setGravity(Gravity.CENTER);            
            v.setPadding( 5, 15, 5, 15);
            LayoutParams rp = new LayoutParams(LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT);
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
    		LayoutParams l = new LayoutParams(LayoutParams.FILL_PARENT, 3);
    		l.height = 3;
    		v.setLayoutParams(l);
            return(v);
        }

	}	
}
