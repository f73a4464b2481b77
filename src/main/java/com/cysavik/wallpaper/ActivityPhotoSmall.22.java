package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

// Background tasks that move photos to trash, recompress photos and test compression quality.
public class ActivityPhotoSmall extends Activity
{
	// --- variables ------------------------------------------------------------------------------------------------------

	private RelativeLayout layoutMain;
	/**
	 * Screen size used for every layout and sample size here; it is read without a null check, so
	 * it must be set before any task runs.
	 */
	DisplayMetrics dm;

	public TouchImageView bigImage;

	/**
	 * Position passed to setNewBigPhoto when the big view is refreshed after recompression.
	 */
	public static int nowPosition = 0;
	/**
	 * True while a quality test task is running.
	 */
	boolean is_setNewTestQualitiCompressAcyncTask;
	/**
	 * Latest quality requested for a test; compared with the finished task's quality to decide
	 * whether to show or rerun.
	 */
	int quality_setNewTestQualitiCompressAcyncTask;

	private AdapterForMultiPhoto adapterForPhoto;
	public AdapterForPhotoSmall adapterForPhotoSmall;

	// --- Action -----------------------------------------------------------------------------------------------------

	public class setTrashAcyncTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context context;
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		RelativeLayout layoutProgress;
		ProgressBar barCircle;
		TextView txtPr;


		public setTrashAcyncTask(Context context, ArrayList<Integer> rowPosition)
		{
			this.context = context;
			this.rowPosition = rowPosition;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			this.layoutProgress = new RelativeLayout(this.context);
			// A new id each time so the overlay does not share an id with other views in the
			// layout.
			this.layoutProgress.setId(getNextID());
			this.layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.layoutProgress.setLayoutParams(layoutParams);
			this.barCircle = new ProgressBar(this.context);
			// Spinner is a square one fifth of the screen width, e.g. 216 px on a 1080 px wide
			// screen.
			RelativeLayout.LayoutParams layoutParamsBarCircle = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			layoutParamsBarCircle.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			this.barCircle.setLayoutParams(layoutParamsBarCircle);
			try
			{
				// Removing first avoids an IllegalStateException if the view already has a parent.
				this.layoutProgress.removeView(this.barCircle);
				this.layoutProgress.addView(this.barCircle);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			this.txtPr = new TextView(this.context);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			this.txtPr.setLayoutParams(layoutParams);
			try
			{
				this.layoutProgress.removeView(this.txtPr);
				this.layoutProgress.addView(this.txtPr);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
				layoutMain.addView(this.layoutProgress);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e)
			{
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			try
			{
				File sdcard_file = Environment.getExternalStorageDirectory();
				File myDir = new File(sdcard_file, ".trash");
				if (!myDir.exists())
				{
					myDir.mkdirs();
				}
				String sd_path = sdcard_file.getAbsolutePath();
				for (int i = 0; i < this.rowPosition.size(); i++)
				{
					try
					{
						int rp = this.rowPosition.get(i);
						// Indexes in rowPosition point into rowPhotoSmall; rows are only marked
						// here and removed in onPostExecute, so these indexes do not shift while
						// the loop runs.
						if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > rp)
						{
							File fileNew = null;
							try
							{
								File file = ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto();
								fileNew = new File(myDir, file.getName());
								// pick a free name in the trash folder: first with a counter, then with a timestamp
								if (fileNew.exists())
								{
									String fileName = file.getName();
									String name = "";
									String format = ".jpg";
									int txt30 = fileName.lastIndexOf(".");
									if (txt30 >= 0)
									{
										name = fileName.substring(0, txt30);
										format = fileName.substring(txt30, fileName.length());
									}
									for (int k = 0; k < 100; k++)
									{
										try
										{
											// Counters below 10 are zero-padded so names sort in
											// order.
											if (k < 10)
											{
												fileName = name + "_0" + k + format;
											}
											else
											{
												fileName = name + "_" + k + format;
											}
											fileNew = new File(myDir, fileName);
											if (!fileNew.exists())
											{
												break;
											}
										}
										catch (Throwable e)
										{
										}
									}
								}
								// Still taken after 100 counters, so switch to a millisecond
								// timestamp suffix and try up to 1000 times.
								if (fileNew.exists())
								{
									String fileName = file.getName();
									String name = "";
									String format = ".jpg";
									int txt30 = fileName.lastIndexOf(".");
									if (txt30 >= 0)
									{
										name = fileName.substring(0, txt30);
										format = fileName.substring(txt30, fileName.length());
									}
									for (int k = 0; k < 1000; k++)
									{
										try
										{
											fileName = name + "_" + System.currentTimeMillis() + format;
											fileNew = new File(myDir, fileName);
											if (!fileNew.exists())
											{
												break;
											}
											else
											{
												try
												{
													// Waiting lets the clock move on so the next
													// timestamp name differs.
													Thread.sleep(300);
												}
												catch (Exception e)
												{
												}
											}
										}
										catch (Throwable e)
										{
										}
									}
								}
								// Paths under the external storage root are moved with a rename;
								// any other path is copied byte by byte and the source is deleted
								// afterwards.
								if (file.getAbsolutePath().toLowerCase().startsWith(sd_path))
								{
									file.renameTo(fileNew);
								}
								else
								{
									FileInputStream fis = new FileInputStream(file);
									FileOutputStream fos = new FileOutputStream(fileNew);
									try
									{
										byte[] buf = new byte[8192];
										int len;
										while (true)
										{
											try
											{
												len = fis.read(buf);
												if (len == -1)
												{
													break;
												}
											}
											catch (Throwable e)
											{
												break;
											}
											try
											{
												fos.write(buf, 0, len);
											}
											catch (Throwable e)
											{
											}
										}
									}
									catch (Throwable e)
									{
									}
									try
									{
										fis.close();
										fos.close();
									}
									catch (Exception e)
									{
									}
									String destPath = fileNew.getAbsolutePath();
									File dest = new File(destPath);
									// The original is deleted only when the copy exists and is not
									// empty, so a failed copy keeps the photo.
									if (dest.exists())
									{
										if (dest.length() > 0)
										{
											file.delete();
										}
									}
								}
							}
							catch (Throwable e)
							{
							}
							if (fileNew != null)
							{
								try
								{
									// The row is marked deleted only when the trash file exists,
									// so a failed move leaves the row in the list.
									if (fileNew.exists())
									{
										ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).isDelete = true;
										ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).setNullImgGallery();
										MediaScannerConnection.scanFile(this.context, new String[] {fileNew.toString()}, null, new MediaScannerConnection.OnScanCompletedListener()
										{
											@Override
											public void onScanCompleted(String path, Uri uri)
											{
											}
										});
									}
								}
								catch (Throwable e)
								{
								}
							}
							try
							{
								// The small file is deleted whether or not the move succeeded.
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileSmall().delete();
							}
							catch (Throwable e)
							{
							}
						}
					}
					catch (Throwable e)
					{
					}
					try
					{
						// Progress is the zero-based index of the finished item, so three items
						// show 0/3, 1/3 and 2/3.
						this.publishProgress((int) i);
					}
					catch (Exception e)
					{
						break;
					}
					catch (Error e)
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
			catch (Error e)
			{
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate();
			if (values != null)
			{
				try
				{
					if (values.length > 0)
					{
						this.txtPr.setText(values[0] + "/" + rowPosition.size());
					}
				}
				catch (Throwable e)
				{
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				// The overlay is removed from the main layout whether or not the work succeeded.
				this.layoutProgress.removeView(this.barCircle);
			}
			catch (Throwable e)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
			}
			catch (Throwable e)
			{
			}
			try
			{
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null)
				{
					if (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)
					{
						for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++)
						{
							try
							{
								if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isDelete)
								{
									// Step back after a removal so the row that shifted into slot
									// i is checked too.
									ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
									i--;
								}
							}
							catch (Throwable e)
							{
							}
						}
					}
				}
			}
			catch (Throwable e)
			{
			}
			try
			{
				if (ActivityPhotoSmall.getInstance() != null)
				{
					if (ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if (ActivityPhotoSmall.getInstance().adapterForPhoto != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhoto.notifyDataSetChanged();
					}
				}
			}
			catch (Throwable e)
			{
			}
			updateSelect();
			ActivityPhotoSmall.startGC();
		}
	}



	/**
	 * Re-encodes each selected photo in place with the given format and quality, after a downscale
	 * tied to the screen size.
	 */
	public class setCompressChangeAcyncTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context context;
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		String ras;
		int quality;
		RelativeLayout layoutProgress;
		ProgressBar barCircle;
		TextView txtPr;


		public setCompressChangeAcyncTask(Context context, ArrayList<Integer> rowPosition, String ras, int quality)
		{
			this.context = context;
			this.rowPosition = rowPosition;
			this.ras = ras;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			this.layoutProgress = new RelativeLayout(this.context);
			this.layoutProgress.setId(getNextID());
			this.layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.layoutProgress.setLayoutParams(layoutParams);
			this.barCircle = new ProgressBar(this.context);
			RelativeLayout.LayoutParams layoutParamsBarCircle = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			layoutParamsBarCircle.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			this.barCircle.setLayoutParams(layoutParamsBarCircle);
			try
			{
				this.layoutProgress.removeView(this.barCircle);
				this.layoutProgress.addView(this.barCircle);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			this.txtPr = new TextView(this.context);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			this.txtPr.setLayoutParams(layoutParams);
			try
			{
				this.layoutProgress.removeView(this.txtPr);
				this.layoutProgress.addView(this.txtPr);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e2)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
				layoutMain.addView(this.layoutProgress);
			}
			catch (Exception e1)
			{
			}
			catch (OutOfMemoryError e)
			{
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			int i = 0;
			while (true)
			{
				try
				{
					if (i >= rowPosition.size())
					{
						return null;
					}
					try
					{
						// Unlike the trash task, progress is sent before the item is processed, so
						// the first item shows 0/n.
						this.publishProgress((int) i);
						int rp = rowPosition.get(i);
						if (ActivityPhotoSmallStatic.rowPhotoSmall != null)
						{
							if (ActivityPhotoSmallStatic.rowPhotoSmall.size() > rp)
							{
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).setNullImgGallery();
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).selected = false;
								// The small file is removed before the big photo is rewritten.
								ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileSmall().delete();
								{
									BitmapFactory.Options o = new BitmapFactory.Options();
									// First pass reads only the dimensions; no pixels are loaded.
									o.inJustDecodeBounds = true;
									FileInputStream fi = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto());
									try
									{
										BitmapFactory.decodeStream(fi, null, o);
									}
									catch (Throwable e)
									{
									}
									fi.close();
									int scale = 1;
									// Halve again while both sides stay at least twice the screen,
									// e.g. 8000x6000 on a 1080x1920 screen gives scale 2, because
									// 4000x3000 fails the 3840 height test.
									while ((o.outWidth / scale) >= (dm.widthPixels * 2) && (o.outHeight / scale) >= (dm.heightPixels * 2))
									{
										scale *= 2;
									}
									o.inJustDecodeBounds = false;
									o.inSampleSize = scale;
									Bitmap bitmap = BitmapFactory.decodeFile(ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto().getAbsolutePath(), o);
									if (ras.equalsIgnoreCase("JPEG"))
									{
										try
										{
											// The output stream points at the source file itself,
											// so the photo is overwritten with the re-encoded
											// data.
											bitmap.compress(Bitmap.CompressFormat.JPEG, quality, new FileOutputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto().getAbsolutePath()));
										}
										catch (Throwable e)
										{
										}
									}
									else if (ras.equalsIgnoreCase("PNG"))
									{
										try
										{
											bitmap.compress(Bitmap.CompressFormat.PNG, quality, new FileOutputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(rp).getFileBigPhoto().getAbsolutePath()));
										}
										catch (Throwable e)
										{
										}
									}
									// Free the pixels before the next photo is decoded.
									bitmap.recycle();
									ActivityPhotoSmall.startGCNow();
								}
							}
						}
					}
					catch (Throwable e)
					{
					}
				}
				catch (Exception e)
				{
					return null;
				}
				catch (Error e)
				{
					return null;
				}
				i++;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate();
			if (values != null)
			{
				try
				{
					if (values.length > 0)
					{
						this.txtPr.setText(values[0] + "/" + rowPosition.size());
					}
				}
				catch (Throwable e)
				{
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				this.layoutProgress.removeView(this.barCircle);
			}
			catch (Throwable e)
			{
			}
			try
			{
				layoutMain.removeView(this.layoutProgress);
			}
			catch (Throwable e)
			{
			}
			try
			{
				if (ActivityPhotoSmall.getInstance() != null)
				{
					if (ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
					}
					if (ActivityPhotoSmall.getInstance().adapterForPhoto != null)
					{
						ActivityPhotoSmall.getInstance().adapterForPhoto.notifyDataSetChanged();
					}
				}
				// The big view shows the photo at nowPosition; reload it so it reflects the
				// rewritten file.
				if (bigImage.getVisibility() == View.VISIBLE)
				{
					setNewBigPhoto(nowPosition);
				}
			}
			catch (Throwable e)
			{
			}
			ActivityPhotoSmall.startGC();
		}
	}

	/**
	 * Encodes one photo to a test file at a chosen quality to preview the result and show the
	 * resulting file size.
	 */
	public class setNewTestQualitiCompressAcyncTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context context;
		File file;
		ImageView img;
		File out;
		String ras;
		int quality;
		TextView txt;
		BitmapFactory.Options options;


		public setNewTestQualitiCompressAcyncTask(Context context, File file, ImageView img, String ras, int quality, TextView txt)
		{
			this.context = context;
			this.file = file;
			this.img = img;
			this.ras = ras;
			this.quality = quality;
			this.txt = txt;
			this.ras = ras;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Marks a test run in progress; cleared in onPostExecute.
			is_setNewTestQualitiCompressAcyncTask = true;
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			try
			{
				File sdcard_file = Environment.getExternalStorageDirectory();
				// A single fixed cache file is reused for every test run, so it is deleted and
				// recreated first.
				File fD = new File(sdcard_file, "/data/com.cysavik.wallpapers/cache/test");
				if (!fD.exists())
				{
					fD.mkdirs();
				}
				out = new File(fD, "quality.cache");
				if (out.exists())
				{
					out.delete();
				}
				out.createNewFile();
				// Preview side is 80% of the width, or half the height in landscape, e.g.
				// 1080x1920 gives 864 and 1920x1080 gives 540.
				int imsize = dm.widthPixels * 8 / 10;
				if (dm.widthPixels > dm.heightPixels)
				{
					imsize = dm.heightPixels / 2;
				}
				img.getLayoutParams().width = imsize;
				img.getLayoutParams().height = imsize;
				{
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					FileInputStream fi = new FileInputStream(file);
					try
					{
						BitmapFactory.decodeStream(fi, null, options);
					}
					catch (Throwable e)
					{
					}
					fi.close();
					// sample size for showing the preview
					int scale = 1;
					// Sample size for decoding the preview into the image view; applied later in
					// onPostExecute.
					while ((options.outWidth / scale) >= imsize && (options.outHeight / scale) >= imsize)
					{
						scale *= 2;
					}
					// sample size for writing the test file
					int sc = 1;
					// Same rule as the recompress task, so the test file and its reported size
					// match what recompressing would produce.
					while ((options.outWidth / sc) >= dm.widthPixels * 2 && (options.outHeight / sc) >= dm.heightPixels * 2)
					{
						sc *= 2;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = sc;
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					if (ras.equalsIgnoreCase("JPEG"))
					{
						try
						{
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality, new FileOutputStream(out.getAbsolutePath()));
						}
						catch (Throwable e)
						{
						}
					}
					else if (ras.equalsIgnoreCase("PNG"))
					{
						try
						{
							bitmap.compress(Bitmap.CompressFormat.PNG, quality, new FileOutputStream(out.getAbsolutePath()));
						}
						catch (Throwable e)
						{
						}
					}
					bitmap.recycle();
					// Switch the options to the preview sample size for the decode in
					// onPostExecute.
					options.inSampleSize = scale;
				}
			}
			catch (Throwable e)
			{
			}
			return null;
		}


		@Override
		protected void onPostExecute(Boolean result)
		{
			is_setNewTestQualitiCompressAcyncTask = false;
			try
			{
				// Show the result only if it is still the latest requested quality; otherwise
				// start a new test with that value, and a negative value means no new request.
				if (quality == quality_setNewTestQualitiCompressAcyncTask)
				{
					txt.setText(getString(R.string.dialogMenuCompress) + ": " + quality + "% (" + getFileSize(out) + ")");
					img.setImageBitmap(BitmapFactory.decodeFile(out.getAbsolutePath(), options));
				}
				else if (quality_setNewTestQualitiCompressAcyncTask >= 0)
				{
					setNewTestQualitiCompress(file, img, ras, quality_setNewTestQualitiCompressAcyncTask, txt);
				}
				// The cache file is removed once shown; the preview already holds the decoded
				// bitmap.
				if (out.exists())
				{
					out.delete();
				}
				out = null;
				options = null;
				context = null;
			}
			catch (Throwable e)
			{
			}
			ActivityPhotoSmall.startGCNow();
		}
	}
}
