package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ActivityPhotoSmall extends Activity {

	public AdapterForPhotoSmall adapterForPhotoSmall;
    private AdapterForMultiPhoto adapterForPhoto;
	
	private RelativeLayout layoutMain;
	public static int nowPosition;
	DisplayMetrics dm;
	
	public TouchImageView bigImage;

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
}
