package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ActivityPhotoSmall extends Activity {
	LruSoftCache<String, Bitmap> bitmapBMPCache;
	
	public static int nowPosition = 0;
	private AdapterForMultiPhoto adapterForPhoto;
	public AdapterForPhotoSmall adapterForPhotoSmall;

	private SharedPreferences preferences;

	private RelativeLayout layoutMain;

	public static int DISPLAY_WIDTH = 0;
	DisplayMetrics dm;

	static boolean exitTurnLoadSmallPhotoAsyncTask = false;

	private class loadPhotoOtherSizeAsuncTask extends
			AsyncTask<Integer, String, List<String[]>> {
		Context ctx;
		String newHref;
		File oldFile;

		public loadPhotoOtherSizeAsuncTask(Context cx, String newHref, File oldFile) {
			this.ctx = cx;
			this.newHref = newHref;
			this.oldFile = oldFile;
		}

		@Override
		protected List<String[]> doInBackground(Integer... params) {
			try {
				String urlLoadSMall = newHref;
				File filePathSmall = oldFile;
				// The target file is deleted and recreated before the download starts, so a failed
				// download leaves only the bytes written so far.
				if (filePathSmall.exists()) {
					filePathSmall.delete();
				}
				filePathSmall.createNewFile();
				FileOutputStream fos = new FileOutputStream(filePathSmall);
				URL url = null;

				url = new URL(urlLoadSMall);
				URLConnection conn = url.openConnection();

				try {
					conn.connect();
					InputStream input = new BufferedInputStream(conn.getInputStream());
					int count = 0;
					byte data[] = new byte[10240];
					int b;
					while ((b = input.read()) != -1) {
						// Bytes are read one at a time into a 10240-byte buffer, and only a full
						// buffer is written, so the stop flag is checked once per 10240 bytes
						// rather than per byte.
						data[count++] = (byte) b;
						if (count >= 10240) {
							// stop the download and drop the partial file when asked to
							if (exitTurnLoadSmallPhotoAsyncTask) {
								input.close();
								try {
									fos.close();
								} catch (Exception e) {
								} finally {
									if (fos != null) {
										fos.close();
										fos = null;
									}
								}
								if (filePathSmall.exists()) {
									filePathSmall.delete();
								}
								return null;
							}
							// Writes the whole buffer, which is safe only because count has just
							// reached 10240.
							fos.write(data);
							data = new byte[10240];
							count = 0;
						}
					}
					// Flushes the tail of the last chunk; for example, a 25000-byte image gives
					// two full chunks of 10240 and a tail of 4520.
					if (count > 0) {
						fos.write(data, 0, count);
					}
					input.close();
				} catch (Exception e) {
				}

				if (fos != null) {
					fos.close();
				}
			} catch (Exception | OutOfMemoryError e) {

			}
			// The result is always null; onPostExecute does not depend on it.
			return null;
		}

		@Override
		protected void onPostExecute(List<String[]> result) {
			try {
				if (adapterForPhoto != null)
					adapterForPhoto.notifyDataSetChanged();
				if (adapterForPhotoSmall != null)
					adapterForPhotoSmall.notifyDataSetChanged();

				// Runs after the adapter refresh so that cached bitmaps of the replaced file are
				// dropped before anything is redrawn from the new one.
				nullBitmapToMemoryCache();

				// The big view is reloaded only when the rewritten file is the one shown at
				// nowPosition; other downloads just refresh the lists.
				if (oldFile.getAbsolutePath().equals(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).fileBigPhoto.getAbsolutePath())) {
					setNewBigPhoto(nowPosition);
				}
			} catch (Throwable e) {
			}
		}
	}

	public class DialogMenuOtherSize extends Dialog {

		private LinearLayout layout0;
		private ScrollView scroll;
		private int position;
		private LinearLayout layoutMain;
		Context context;
		private final int ID_SCROLL = 701;
		private final int ID_LAYOUT_SCROLL = 702;
		private final int ID_LAYOUT_0 = 703;
		private int TEXT_SIZE = 15;

		public DialogMenuOtherSize(Context cxt, int position) {
			super(cxt);
			context = cxt;
			this.position = position;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow()
					.setBackgroundDrawableResource(R.drawable.border_for_dialog);
			setLayoutMain();
			setContentView(layout0);
		}

		private void setLayoutMain() {
			layout0 = new LinearLayout(context);
			layout0.setId(ID_LAYOUT_0);
			layout0.setOrientation(LinearLayout.VERTICAL);
			layout0.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams buttonParamNoNet = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The dialog is 90% of the screen width, so on a 1080-pixel display it is 1080 - 108 =
			// 972 px. DISPLAY_WIDTH is 0 until it is set elsewhere.
			buttonParamNoNet.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			layout0.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			layout0.setLayoutParams(buttonParamNoNet);

			layoutMain = new LinearLayout(context);
			layoutMain.setId(ID_LAYOUT_SCROLL);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams buttonParam4 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			buttonParam4.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			layoutMain.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			layoutMain.setLayoutParams(buttonParam4);

			scroll = new ScrollView(context);
			scroll.setId(ID_SCROLL);
			LinearLayout.LayoutParams buttonParam5 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonParam5.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			scroll.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			scroll.setLayoutParams(buttonParam5);
			scroll.addView(layoutMain);

			setDate();
			if (scroll != null) {
				layout0.addView(scroll);
			}
		}

		private void setDate() {
			try {
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize() != null
						&& ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size() > 0) {
					for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size(); i++) {
						// Each entry of getOtherSize is a String[] whose [0] is the label shown
						// here and whose [1] is the address passed to setNewImageOtherSize.
						TextView txtUrl = newItemMenu(((String[]) ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(i))[0]);
						// A final copy of the index is needed because the click listener reads it
						// later, after the loop has moved on.
						final int positionFor = i;
						txtUrl.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View button) {
								setNewImageOtherSize(position, ((String[]) ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(positionFor))[1]);
								dismiss();
							}
						});

						layoutMain.addView(txtUrl);
						// A separator goes between items only, never after the last one.
						if ((i + 1) < ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size()) {
							LinearLayout layoutSpector = newSeparator();
							layoutMain.addView(layoutSpector);
						}
					}
				} 
			} catch (Exception | OutOfMemoryError e) {
			}
		}

		private TextView newItemMenu(String txt) {
			TextView txtUrl = new TextView(context);
			txtUrl.setText(txt);
			txtUrl.setTextSize(TEXT_SIZE + 3);
			txtUrl.setTextColor(Color.BLACK);
			txtUrl.setGravity(Gravity.CENTER);
			txtUrl.setPadding(5, 15, 5, 15);
			LinearLayout.LayoutParams LPtxtUrl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// The vertical margin is 1% of the longer screen side, so a 1080x1920 portrait screen
			// gives 1920 / 100 = 19 px.
			int pxT = ActivityPhotoSmall.this.dm.widthPixels / 100;
			if (ActivityPhotoSmall.this.dm.widthPixels < ActivityPhotoSmall.this.dm.heightPixels) {
				pxT = ActivityPhotoSmall.this.dm.heightPixels / 100;
			}

			LPtxtUrl.setMargins(0, pxT, 0, pxT);
			txtUrl.setLayoutParams(LPtxtUrl);
			return txtUrl;
		}

		private LinearLayout newSeparator() {
			LinearLayout layoutSpector = new LinearLayout(context);

			layoutSpector.setBackgroundResource(R.drawable.border_for_spector);
			LinearLayout.LayoutParams LPlayoutSpector = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 3);
			LPlayoutSpector.height = 3;
			layoutSpector.setLayoutParams(LPlayoutSpector);
			return layoutSpector;
		}

	}

	public class shareGroupeAcync extends AsyncTask<Boolean, Boolean, Boolean> {
		Context context;
		ArrayList<Uri> uris;

		public shareGroupeAcync(Context cnt) {
			context = cnt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is created on the UI thread before doInBackground fills it; the chooser
			// opens even if no item is chosen.
			uris = new ArrayList<Uri>();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
					for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
						try {
							if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
								// A failure on one item skips only that item.
								uris.add(getUri(context, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
							}
						} catch (Throwable e) {
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				Intent intentSend = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intentSend.setType("*/*");
				// setFlags replaces all flags, so it must come before addFlags; in the other order
				// it would erase FLAG_ACTIVITY_NEW_TASK.
				intentSend.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intentSend.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
				// startActivity needs this flag when the context is not an Activity.
				intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(Intent.createChooser(intentSend,context.getString(R.string.dialogMenuSend)));
			} catch (Exception e) {
			}
		}

	}

	public class updateSmallImageGoAcyncTask extends AsyncTask<Boolean, Integer, Boolean> {
		Context context;
		RelativeLayout layoutProgress;
		TextView txtPr;
		ProgressBar barCircle;
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();

		public updateSmallImageGoAcyncTask(Context cnt, ArrayList<Integer> rowP) {
			context = cnt;
			rowPosition = rowP;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams lpCC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layoutProgress.setLayoutParams(lpCC);

			barCircle = new ProgressBar(context);
			RelativeLayout.LayoutParams barCircleParams = new RelativeLayout.LayoutParams(dm.widthPixels / 5, dm.widthPixels / 5);
			barCircleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			barCircle.setLayoutParams(barCircleParams);
			try {
				// addView throws if the child already has a parent, so each view is removed first.
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception | OutOfMemoryError e) {
			}

			txtPr = new TextView(context);
			RelativeLayout.LayoutParams LPtxtPr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LPtxtPr.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			txtPr.setLayoutParams(LPtxtPr);
			try {
				layoutProgress.removeView(txtPr);
				layoutProgress.addView(txtPr);
			} catch (Exception | OutOfMemoryError e) {
			}

			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception | OutOfMemoryError e) {
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			try {
				for (int i = 0; i < rowPosition.size(); i++) {
					try {
						publishProgress(new Integer[] { i });
						int position = rowPosition.get(i);
						// Positions past the end of the list are skipped rather than failing.
						if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > position) {
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setNullImgGallery();
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).isAnim = false;
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position).selected = false;

							try {
								if (bitmapBMPCache != null) {
									// The cache is keyed by the absolute path of the small file,
									// so the entry has to be removed before that file is deleted.
									bitmapBMPCache.remove(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall().getAbsolutePath());
								}
							} catch (Throwable e) {
							}

							if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall().exists()) {
								ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall().delete();
							}
						}
					} catch (Throwable e) {
					}
				}
			} catch (Exception | Error e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(new Integer[] {});
			if (values != null && values.length > 0) {
				try {
					// The index is 0-based, so the first of five items shows "0/5".
					txtPr.setText(values[0] + "/" + rowPosition.size());
				} catch (Throwable e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				layoutProgress.removeView(barCircle);
			} catch (Throwable e) {
			}

			try {
				layoutMain.removeView(layoutProgress);
			} catch (Throwable e) {
			}

			try {
				if (adapterForPhotoSmall != null)
					adapterForPhotoSmall.notifyDataSetChanged();
				if (adapterForPhoto != null)
					adapterForPhoto.notifyDataSetChanged();
			} catch (Throwable e) {
			}

			startGC();
		}
	}

	public class saveAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		Context context;
		int position = -1;
		File fileOutput = null, fileInput = null;

		public saveAcyncTask(Context cnt, int position) {
			context = cnt;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
				File dirForNewFileOutput = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
				if (!dirForNewFileOutput.exists()) {
					dirForNewFileOutput.mkdirs();
				}
				// Hour, minute and second are joined without padding, so 9:05:07 gives
				// "wallpaper-957.png" and different times can produce the same name.
				fileOutput = new File(dirForNewFileOutput , "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + ".png");

				if (fileOutput != null && fileOutput.exists()) {
					Random randomGen = new Random();
					// Up to 500 candidates with a random suffix are tried. They are built in the
					// folder of the big photo, not in the download folder, and after 500 misses
					// fileOutput keeps the last candidate.
					for (int ij = 0; ij < 500; ij++) {
						fileOutput = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent(), "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + randomGen.nextInt() + ".png");
						if (fileOutput != null && !fileOutput.exists()) {
							return;
						}
					}
					return;
				}
			} catch (Exception e) {
				try {
					File dirForNewFileOutput = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
					if (!dirForNewFileOutput.exists()) {
						dirForNewFileOutput.mkdirs();
					}
					// This fallback uses only random numbers from 0 to 9999.
					fileOutput = new File(dirForNewFileOutput , "wallpaper-" + new Random().nextInt(10000) + ".png");

					if (fileOutput != null && fileOutput.exists()) {
						Random randomGen = new Random();
						for (int ij = 0; ij < 500; ij++) {
							fileOutput = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent(), "wallpaper-" + randomGen.nextInt(10000) +  randomGen.nextInt(10000) + randomGen.nextInt(10000) + ".png");
							if (fileOutput != null && !fileOutput.exists()) {
								return;
							}
						}
						return;
					}
				} catch (Exception ex) {

				}
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// декодирует только размеры изображения
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream fisForSize = new FileInputStream(fileInput.getAbsolutePath());
				BitmapFactory.decodeStream(fisForSize, null, options);
				// в параметре options теперь лежит информация о размере файла,
				// смотрим на неё
				int scale = 1;
				while (true) {
					// The scale is doubled until either side, divided by it, drops below three
					// times the screen; the other side may stay larger. On a 1080x1920 screen an
					// 8000x12000 image stops at scale 4, because 8000 / 4 = 2000 < 3240. If the
					// bounds decode fails, outWidth is -1 and the loop stops at 1.
					if (((options.outWidth / scale) < (dm.widthPixels * 3)) || ((options.outHeight / scale) < (dm.heightPixels * 3))) {
						// выбираем нужный размер и выходим
						break;
					} else {
						// если что-то ещё не подходит, то увеличиваем в 2 раза
						// и снова генерируем цикл
						scale *= 2;
					}
				}

				// устанавливает BitmapFactory.Options.inSampleSize
				// и снова декодирует Bitmap уже с выбранным размером
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;

				try {
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), options);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(fileOutput));
				} catch (OutOfMemoryError e) {
					// On running out of memory, one retry is made at half the resolution and lower
					// JPEG quality; a second failure reaches the outer catch.
					options.inSampleSize *= 2;
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), options);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(fileOutput));
				}

				startGC();
			} catch (Exception | OutOfMemoryError e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Success is judged only by whether the output file exists.
				if (fileOutput != null && fileOutput.exists()) {
					try {
						// The toast names only the last path segment of the download folder, not
						// the full path.
						Toast.makeText(context,context.getString(R.string.dialogSaveToastOk1)+ " '" + new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/")).getName() + "'", Toast.LENGTH_LONG).show();
					} catch (NullPointerException e) {
						Toast.makeText(context,context.getString(R.string.error), Toast.LENGTH_LONG).show();
					}

					try {
						// Registers the new file with the media scanner so that gallery apps can
						// find it.
						MediaScannerConnection.scanFile(context,new String[] { fileOutput.toString() },null,new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path, Uri uri) {
									}
								});
					} catch (Exception | Error e) {
					}
				} else {
					Toast.makeText(context,context.getString(R.string.error), Toast.LENGTH_LONG).show();
				}
				fileOutput = null;
				fileInput = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
