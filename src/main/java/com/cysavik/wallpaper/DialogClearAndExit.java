/*
 * Shows a full-screen spinner while a background task empties the app's photo cache directories.
 * It then either ends the process or releases the images held by the shared row lists and closes
 * itself. The constructor builds the layout and setDate starts the task at once, so clearing
 * begins when the dialog is created, not when it is shown. Cache locations are read in
 * onPreExecute on the UI thread, only doInBackground touches the disk, and onPostExecute acts on
 * the isExit flag passed to the constructor.
 */
package com.cysavik.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;

public class DialogClearAndExit  extends Dialog
{

	boolean isExit = false; 
	private LinearLayout layout0;
	private final int ID_LAYOUT_0 = 703;
	Context context;
	DisplayMetrics dm;
	
	private static final boolean isTAG = false; // флаг для вывода TAG на уровне Module
	private static final String TAG = "Wallpapers::DialogClearAndExit";

	public DialogClearAndExit(Context context, boolean isExit)
	{
		super(context);
		this.context = context;
		this.isExit = isExit;		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(R.drawable.border_for_clear_dialog);
		dm = context.getResources().getDisplayMetrics();
		
		setLayoutMain();
		setContentView(layout0);
	}
	private void setLayoutMain()
	{
		layout0 = new LinearLayout(context);
		layout0.setId(ID_LAYOUT_0);
		layout0.setOrientation(LinearLayout.VERTICAL);
		layout0.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lpMain.width = dm.widthPixels;
		lpMain.height = dm.heightPixels;
		layout0.setMinimumWidth(dm.widthPixels);
		layout0.setMinimumHeight(dm.heightPixels);		
		layout0.setLayoutParams(lpMain);
		setDate();
	}
	private void setDate()
	{
		ProgressBar progress = new ProgressBar(context);
		// The spinner is a square a fifth of the screen width, 216 pixels on a 1080-wide screen.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
		lp1.gravity = Gravity.CENTER;
		progress.setLayoutParams(lp1);
		layout0.addView(progress);
		
		// THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than queuing it
		// behind them on the default serial executor.
		new clearAcyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
	}
	public class clearAcyncTask extends AsyncTask<Boolean, Boolean, Boolean>
	{
		File cashSmallDir = null;
		File cashBigDir = null;
		File cashSmallLocale = null;
		File cashDir = null;
		Context context;
		public clearAcyncTask(Context context){ this.context = context;}
		@Override
        protected void onPreExecute()
		{
			super.onPreExecute();
			cashSmallDir = ActivityPhotoSmall.getCacheDirSmallPhotoFile();
			cashBigDir = ActivityPhotoSmall.getCacheDirPhotoFile();
			cashSmallLocale = ActivityPhotoSmall.getCacheDirLocaleSmallFile();
			cashDir = ActivityPhotoSmall.getCacheDirFile();
		}
		@Override
		protected Boolean doInBackground(Boolean... params)
		{		
		try
		{
			Thread.currentThread().setName("clearAcyncTask");
		}catch(Throwable e){}
		
		try
		{
			// In the three thumbnail and photo caches only files at the top level are deleted and
			// subfolders are left. Each delete has its own try, so one failure does not stop the
			// loop.
			if ((cashSmallDir != null) && (cashSmallDir.exists()))
			{
				File [] list = cashSmallDir.listFiles();
				if ((list != null) && (list.length > 0))
				{						
					for (File file: list)
					{
						try
						{
							if (file.isFile() ) { file.delete(); };
						}
						catch   (Exception e) {};							
					}
				};
			};
		}
		catch   (Exception e) {};				

		try
		{
			if ((cashBigDir != null) && (cashBigDir.exists()))
			{
				File [] list = cashBigDir.listFiles();
				if ((list != null) && (list.length > 0))
				{						
					for (File file: list)
					{
						try
						{
							if (file.isFile() ) { file.delete(); };
						}
						catch   (Exception e) {};							
					}
				};
			};
		}
		catch   (Exception e) {};
		
		try
		{
			if ((cashSmallLocale != null) && (cashSmallLocale.exists()))
			{
				File [] list = cashSmallLocale.listFiles();
				if ((list != null) && (list.length > 0))
				{						
					for (File file: list)
					{
						try
						{
							if (file.isFile() ) { file.delete(); };
						} catch   (Exception e) {};							
					}
				};
			};
		}
		catch   (Exception e) {};
		
		
		try
		{
			if ((cashDir != null) && (cashDir.exists()))
			{
				File [] list = cashDir.listFiles();
				File fileFov = ActivityPhotoSmall.getCacheDirFavoriteFile();
				String cacheFile = fileFov.getAbsolutePath(); 
				if ((list != null) && (list.length > 0))
				{						
					for (File file: list)
					{
						try
						{
							if (file.isFile() ) { file.delete(); } 
							else
							{
								// Plain files in the main cache directory are deleted and each
								// subfolder is emptied recursively, except the favourites folder,
								// matched by absolute path, whose contents survive.
								if (! file.getAbsolutePath().equals(cacheFile) )
								{
									delFileinFolder(file);
								};
							};
						}
						catch   (Exception e) {};							
					}
				};
			};
		}
		catch   (Exception e) {};
		return null;			
		}		
		/**
		 * Deletes files at every depth below root but leaves the folders themselves in place.
		 * Catching Error as well keeps a very deep tree from ending the task with a
		 * StackOverflowError.
		 */
		private void delFileinFolder(File root)
		{
			try
			{					
				if ((root != null) && (root.exists()))
				{
					File [] list = root.listFiles();
					if ((list != null) && (list.length > 0))
					{						
						for (File file: list)
						{
							try
							{
								if (file.isFile() ) { file.delete(); }
								else { delFileinFolder(file); };
							}
							catch   (Exception e) {};							
						}
					};
				};
			}
			catch   (Exception | Error e) {};
		}
		@Override
        protected void onPostExecute(Boolean result)
		{
			try
			{
				// System.exit(0) ends the whole process once the caches are cleared, without
				// dismissing the dialog.
				if (isExit) System.exit(0);
				else
				{
					try
					{
						// Otherwise the preset and listing rows are told to drop their images now
						// that the caches are cleared; each list is guarded by its own try.
						if ((ActivityPhotoSmallStatic.rowPreset != null) && (ActivityPhotoSmallStatic.rowPreset.size() > 0))
						{
							for (int i = 0; i < ActivityPhotoSmallStatic.rowPreset.size(); i++)
							{
								ActivityPhotoSmallStatic.rowPreset.get(i).nullImgAll();
							};
						};
					}catch   (Exception e) {};
					try
					{
						if ((ActivityPhotoSmallStatic.rowPhotoSmall != null) && (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0))
						{
							for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++)
							{
								ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
							};
						};
					}catch   (Exception e) {};
					
					
					// The dialog closes itself only in the non-exit case.
					DialogClearAndExit.this.dismiss();
				};
			}
			catch   (Exception e) {};
		}
	}
}
