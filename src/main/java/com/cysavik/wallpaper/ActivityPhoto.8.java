package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhoto  extends Activity {

	private DisplayMetrics dm;
	
	public static int DISPLAY_WIDTH = 1000;
	
	/**
	 * This is shared across instances. When it is set, a running download stops at its next
	 * 10240-byte boundary and deletes its partial file.
	 */
	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	
	ViewPager viewPagerPhoto;
	
	public AdapterForMultiPhoto adapterForPhoto;
	
	public RelativeLayout layoutMain;

    /**
     * Rotates the big photo at each listed position by ugol degrees and writes it back to the same
     * file. A progress overlay covers layoutMain meanwhile.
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
    		// The spinner is square, one fifth of DISPLAY_WIDTH: 200 px at the default 1000.
    		RelativeLayout.LayoutParams layoutParamsCircle = new RelativeLayout.LayoutParams(DISPLAY_WIDTH/5, DISPLAY_WIDTH/5);
    		layoutParamsCircle.addRule(RelativeLayout.CENTER_IN_PARENT,barCircle.getId());
    		barCircle.setLayoutParams(layoutParamsCircle);
    		try {
				// Removing before adding keeps a repeated add from failing because the view
				// already has a parent.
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
		    		// Each item has its own try, so one unreadable file does not stop the others.
		    		try {
		    			int item = rowPosition.get(i);
		    			path = ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileBigPhoto().getAbsolutePath();
		    			BitmapFactory.Options opts = new BitmapFactory.Options();
		    			// This first pass only reads the image size, so no pixel memory is spent
		    			// before the sample size is chosen.
		    			opts.inJustDecodeBounds = true;
		    			FileInputStream fs = new FileInputStream(path);
		    			try {
		    				BitmapFactory.decodeStream(fs, null, opts);
						} catch (Exception | Error e) { }
		    			fs.close();
						int scale = 1;
		    			if (dm.widthPixels > 0) {
		    				// double the sample size until the image is smaller than twice the screen
		    				while (true) {
								// Doubles the sample size until both sides fall below twice the
								// screen. For a 4000x3000 image on a 1080x1920 screen the limits
								// are 2160 and 3840, so the scale goes from 1 to 2. If the bounds
								// pass could not read the file, the sizes are not positive and the
								// scale stays 1.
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
				        // A 45 degree turn makes the output the bounding box of the rotated image.
				        // A 100x100 bitmap comes out about 141x141, with empty corners.
				        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			    		// This overwrites the big photo in place at JPEG quality 70. Every
			    		// rotation re-encodes the file, so repeated turns lose quality.
			    		newBitmap.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(path));
			    		// The thumbnail no longer matches the rotated file, so it is deleted.
			    		if(ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileSmall()!=null && ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileSmall().exists()) {
			    			ActivityPhotoSmallStatic.rowPhotoSmall.get(item).getFileSmall().delete();
			    		}
			    		try {
							newBitmap.recycle();
						} catch (Exception | Error e) { }
			    		ActivityPhotoSmall.startGC();
			    		// This is reached only when the item was rewritten without an exception.
			    		// Items that fail are skipped silently, and the rest of the list still
			    		// runs.
			    		publishProgress(item);
					} catch (Exception | Error e) { }
    			}
    		} catch (Exception | Error e) { }
    		// Always returns null, and onPostExecute does not use the result.
    		return null;
    	}

    	@Override
        protected void onProgressUpdate(Integer... progress) {
    		super.onProgressUpdate(progress);
    		// This runs on the UI thread once per rewritten item. It drops the cached gallery
    		// image and clears the selection so the new file is shown.
    		if(progress!=null) {
    			try {
    				if(progress[0]>=0) {
    					ActivityPhotoSmallStatic.rowPhotoSmall.get(progress[0]).setNullImgGallery();
    					ActivityPhotoSmallStatic.rowPhotoSmall.get(progress[0]).setSelected(false);
    				}
    			} catch (Exception | Error e) {	}
    		}
        }
    	
    	/**
    	 * Removes the overlay and refreshes both adapters. The small-photo activity may not exist,
    	 * so its instance and adapter are both null-checked.
    	 */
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
	 * A menu of rotation angles for the positions in rowPosition. Picking one starts the rotate
	 * task and closes the dialog.
	 */
	public class DialogRotate extends Dialog {
    	
	    /**
	     * These ids only need to be unique within this dialog's own view hierarchy, so
	     * DialogMenuOtherSize reuses them.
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
	          // The width is 90% of DISPLAY_WIDTH: 900 px at the default 1000.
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
	         
	         
	          
	          // With no positions there is nothing to rotate, so the dialog dismisses itself. The
	          // empty scroll is still attached.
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
		          
		          // Only the 90, 180 and 270 items are added to the menu. txt is built and given a
		          // listener but is not attached.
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
	          // The vertical margin is 1% of the longer screen side. On 1080x1920 that is 19 px.
	          int size = dm.widthPixels/100;
	          if(dm.widthPixels<dm.heightPixels) {size = dm.heightPixels/100;}
	          layoutParams.setMargins(0, size, 0, size);
	          
	          info.setLayoutParams(layoutParams);
	          return info;
	     }
	         
	     private LinearLayout newSeparator() {
	                  LinearLayout lineV = new LinearLayout(context);
	                  lineV.setBackgroundResource(R.drawable.border_for_spector);
	                  // This is a 3 px horizontal rule placed between menu items.
	                  LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
	                  layoutParams.height=3;
	                  lineV.setLayoutParams(layoutParams);
	                  return lineV;
	     }
	}    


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
    			// The old file is removed and recreated empty before the download starts. A failed
    			// download leaves a truncated or empty file behind.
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
    				InputStream in = new BufferedInputStream(conn.getInputStream());
    				int size = 1024*10;
    				byte[] buffer = new byte[size];
    				int bufferLength = 0;
    				int read;
    				// This reads one byte at a time from the buffered stream and writes to disk in
    				// 10240-byte blocks. Only the final partial block is written with its real
    				// length.
    				while ((read = in.read()) != -1) {
    					buffer[bufferLength]=(byte) read;
    					bufferLength++;
    					// The cancel flag is checked only when the 10240-byte buffer fills. A file
    					// smaller than one buffer is never cancelled.
    					if(bufferLength>=size) {
    						// On cancel, the partial file is deleted and f is set to null, so the
    						// close after the inner catch is skipped.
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
    				if(bufferLength>0) {
    					f.write(buffer, 0, bufferLength);
    				}
    				in.close();
    			} catch (Exception e) { }
    			if(f!=null) {
    				f.close();
    			}
			} catch (Exception | OutOfMemoryError e) {	}
			return null;
		}

    	/**
    	 * Refreshes the pager whether the download finished, failed or was cancelled.
    	 */
    	protected void onPostExecute(List<String[]> img) {
			if(adapterForPhoto!=null) {
				adapterForPhoto.notifyDataSetChanged();
			}
		}	
   }
    
    /**
     * Lists the other sizes of the photo now shown in the pager. Picking one passes that entry's
     * second string to setNewImageOtherSize.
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
		    	 // The position is read once when the dialog is built. Clicks act on that photo
		    	 // even if the pager moves afterwards.
		    	 final int nowPosition = viewPagerPhoto.getCurrentItem();
		          if(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize()!=null && ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size()>0) {
		        	  for(int i=0; i<ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size(); i++) {
		        		  // The loop index is copied to a final variable so each listener keeps
		        		  // its own entry.
		        		  final int position = i;
		        		  // Each entry is a String[]: index 0 is the label shown and index 1 is
		        		  // passed on when it is picked.
		        		  TextView txt = newItemMenu(((String[]) ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i))[0]);
		        		  txt.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								setNewImageOtherSize(nowPosition,((String[]) ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(position))[1]);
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

}
