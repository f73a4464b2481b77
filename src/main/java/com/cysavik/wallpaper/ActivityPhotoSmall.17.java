package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.cysavik.wallpaper.webdav.HttpPropFind;

public class ActivityPhotoSmall extends Activity {
    public static String prefYDiskURL = "https://webdav.yandex.ru";
    public static String oldOpenPathYD = "/";
    // Thumbnail size in pixels (square).
    int iSize = 160;
    // Menu item height in pixels.
    int iSizeMenu = 100;
    int iWidthMenu;
    DisplayMetrics dm;
    private RelativeLayout layoutMain;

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


/**
 * Adapter for the photo thumbnails; thumbnails are created and loaded asynchronously.
 */
    public class AdapterForPhotoSmall extends BaseAdapter{
    	private int count_setImageLocalAsync = 0;
    	private Context context;
    	Handler hUpdateAdapter;
    	Runnable rUpdateAdapter;
    	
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
    	class ViewHolder {
    		ImageView img;
    		ImageView imgChek;
    		TextView txtTitle;
    		TextView txtTitle2;
        }
    	@Override
        public long getItemId(int position) {
            return position;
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
	}
}
