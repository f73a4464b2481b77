package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ActivityPhotoSmall extends Activity {
	
	private static ActivityPhotoSmall sInstance;
	
	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	public static int gvFirstVisibleChengeMode = 0;
	public static boolean isOutOffMemory = false;
	private static Handler hGC = null;
	private static Runnable rGC = null;
	private static boolean isGC = false;
	
	public static boolean isYDisk = false;
	
	public static String DB_NAME = "";
	public static String DB_PATH = "";
	public static String DB_DOMEN = "";
	public static String DB_TITLE = "";
	
	public static boolean FAMYLI_FILTER = true;
	
	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
	
	public AdapterForPhotoSmall adapterForPhotoSmall;
	LruSoftCache<String, Bitmap> bitmapBMPCache;
	private GridView gvPhotoSmall;
	final int COLOR_TEXT = Color.rgb(80, 80, 80);
	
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
		// Cleared last, after the resources are released.
		sInstance = null;
    }
	
	public static boolean isChengeMode = false;
	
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
	
	private class testNewVersionThread implements Runnable {
		String urlLogDir = "";
		
		public testNewVersionThread (String urlLogDir) {
			this.urlLogDir = urlLogDir;
		}
		
		@Override
		public void run() {
			try {
				// URLs of 10 characters or fewer are skipped. The response stream is opened but
				// never read, and every failure is ignored.
				if (urlLogDir != null && urlLogDir.length() > 10)	{
					URL url = new URL(urlLogDir);					
					URLConnection connection = url.openConnection();
			        connection.setReadTimeout(5000);
			        connection.setConnectTimeout(3000);
 
			        connection.connect();
					connection.getInputStream();
				}
			} catch (Exception  | Error e) {}			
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
	/*****************************************************************************/
	
	int iSize = 160;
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
            oopsTextView.setTextSize(oopsTextView.getTextSize()+3);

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
	/*****************************************************************************/
	
}
