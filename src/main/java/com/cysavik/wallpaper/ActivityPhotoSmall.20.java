package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity { 

	public static String DB_DOMEN = "";
	public static String DB_NAME = "";
	public static int DB_PAGE;
	public static String DB_PATH = "";
	static boolean isLoadAllPhotoSmallAsuncTask;
	public static List<String> turnRow;
	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	public static boolean isChengeMode = false;
	private AdapterForMultiPhoto adapterForPhoto;
	public AdapterForPhotoSmall adapterForPhotoSmall;
	DisplayMetrics dm;
	private GridView gvPhotoSmall;
	private RelativeLayout layoutMain;
	ArrayList<String> rowSearchImagesRepeate;

	// START loadPhotoFromUrlAsync_-----------------------------------------------------------------------
	/** (-) Загружаем все фото с сайта */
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
				
				RelativeLayout.LayoutParams lll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutProgress.setLayoutParams(lll);
				
				//____Add progress bar
				barCircle = new ProgressBar(context);
				// The spinner is square, one fifth of the screen width: 1080 px gives 216 px.
				lll = new RelativeLayout.LayoutParams(dm.widthPixels/5,dm.widthPixels/5);
				lll.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				barCircle.setLayoutParams(lll);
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
				lll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				lll.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				txtPr.setLayoutParams(lll);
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
};
