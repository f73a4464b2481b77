package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class ActivityPhotoSmall extends Activity {
	private RelativeLayout layoutMain;
	public static boolean isOutOffMemory = false;
	DisplayMetrics dm;

	public class DialogSmallPhoto extends Dialog {
		private LinearLayout layoutMain;
		private LinearLayout layout0;
		private ScrollView scroll;
		int position = -1;
		private final int ID_SCROLL = 701;
		private final int ID_LAYOUT_SCROLL = 702;
		private final int ID_LAYOUT_0 = 703;
		private int TEXT_SIZE = 15;
		Context context;

		/**
		 * dm must already be set on the activity, because setLayoutMain sizes every view from it.
		 */
		public DialogSmallPhoto(Context context, int i) {
			super(context);
			this.context = context;
			position = i;
			/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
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
			LinearLayout.LayoutParams layout0Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Each layout takes 90% of the screen; a 1080-pixel width gives 1080 - 108 = 972.
			layout0Param.width = dm.widthPixels - (dm.widthPixels / 10);
			layout0.setMinimumWidth(dm.widthPixels - (dm.widthPixels / 10));
			layout0Param.height = dm.heightPixels - (dm.heightPixels / 10);
			layout0.setLayoutParams(layout0Param);

			layoutMain = new LinearLayout(context);
			layoutMain.setId(ID_LAYOUT_SCROLL);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams layoutMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layoutMainParam.width = dm.widthPixels - (dm.widthPixels / 10);
			layoutMain.setMinimumWidth(dm.widthPixels - (dm.widthPixels / 10));
			layoutMainParam.height = dm.heightPixels - (dm.heightPixels / 10);
			layoutMain.setLayoutParams(layoutMainParam);

			/** Creating a ScrollView */
			scroll = new ScrollView(context);

			scroll.setId(ID_SCROLL);
			LinearLayout.LayoutParams scrollParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollParam.width = dm.widthPixels - (dm.widthPixels / 10);
			scroll.setMinimumWidth(dm.widthPixels - (dm.widthPixels / 10));
			scrollParam.height = dm.heightPixels - (dm.heightPixels / 10);
			scroll.setLayoutParams(scrollParam);

			scroll.addView(layoutMain);

			setDate();
			if (scroll != null)
				layout0.addView(scroll);
		}
	}

	/**
	 * Copies the selected big photo into the favorites cache directory under the same file name.
	 */
	public class favoriteAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		File fileFavorite = null;
		File fileOutput = null;
		Context context;

		public favoriteAcyncTask(Context context, int position) {
			this.context = context;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is read here, on the UI thread, before the background copy starts.
			fileFavorite = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(),
					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName());
			fileOutput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();

		}

		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			try {

				BufferedInputStream bioIn = new BufferedInputStream(new FileInputStream(fileOutput));
				// false truncates any favorite already saved under this name instead of appending.
				BufferedOutputStream bioOut = new BufferedOutputStream(new FileOutputStream(fileFavorite, false));
				byte[] byteBuf;
				int count;
				byteBuf = new byte[8192];
				while ((count = bioIn.read(byteBuf, 0, byteBuf.length)) != -1) {
					bioOut.write(byteBuf, 0, count);// b, off, len
				}
				bioIn.close();
				bioOut.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				// An out-of-memory error only sets the shared static flag; the copy is abandoned
				// without a crash.
				isOutOffMemory = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			fileFavorite = null;
			fileOutput = null;
		}
	}

	/**
	 * Shows a progress overlay, prepares a file from the selected photo and shares it when done.
	 */
	public class shareAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		ProgressBar barCircle;
		Context context;
		File fileOutput = null;
		File fileInput = null;
		RelativeLayout layoutProgress;

		public shareAcyncTask(Context context, int position) {
			this.context = context;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());

			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams laoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutProgress.setLayoutParams(laoutParam);

			barCircle = new ProgressBar(context);
			// The spinner is square, one fifth of the screen width; 1080 pixels gives 216.
			RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			// -1 is the value RelativeLayout treats as true for a verb rule.
			barParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			barCircle.setLayoutParams(barParam);
			try {

				// Removing before adding keeps addView from throwing if the spinner already has a
				// parent.
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				isOutOffMemory = true;
			}
			try {
				// layoutMain here is the activity's RelativeLayout field, not the dialog's
				// LinearLayout, so the overlay covers the activity screen. Removing first keeps
				// addView from throwing when the view already has a parent.
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				isOutOffMemory = true;
			}

			fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
			// Hour, minute and second are joined without padding, so 14:03:09 gives
			// "wallpaper-1439.png", written beside the source photo.
			fileOutput = new File(fileInput.getParent(), "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + ".png");
		}

		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			try {

				// Only files whose path contains ".cache" are re-encoded into a new file; any
				// other file is shared as it is.
				if (fileInput.getAbsolutePath().toLowerCase().lastIndexOf(".cache") != -1) {
					try {
						if (fileOutput != null && fileOutput.exists())
							fileOutput.delete();
						try {

							fileOutput.createNewFile();
						} catch (IOException e) {

						} catch (OutOfMemoryError e) {
							isOutOffMemory = true;
						}
					} catch (Exception e) {
					}
					OutputStream out = null;
					try {
						out = new FileOutputStream(fileOutput);
					} catch (Exception e) {

					}
					try {
						Bitmap bm = BitmapFactory.decodeFile(fileInput.getAbsolutePath());
						if (out != null)
							bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
						else
							bm.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(new File(getDownloadDirFile(), fileOutput.getName())));

					} catch (Exception e) {

					} catch (OutOfMemoryError e) {

					}
					if (out != null)
						out.close();
				} else
					fileOutput = fileInput;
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
			try {
				// Sharing happens only when a file exists; any failure is shown as a toast.
				if (fileOutput != null && fileOutput.exists()) {
					ActivityPhotoSmall.fileShare(context, fileOutput);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}
			fileOutput = null;
			fileInput = null;

		}
	}

}
