package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;

public class ActivityPhoto extends Activity {
	public static int DISPLAY_WIDTH = 1000;
	private DisplayMetrics dm;
	public RelativeLayout layoutMain;
	private SharedPreferences preferences;

	/**
	 * Copies the big photo at position into the download directory, downscaled, and adds it to the
	 * gallery.
	 */
	public class saveAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		File fileOutput = null;
		File fileInput = null;
		Context context;

		public saveAcyncTask(Context contextPass, int positionPass) {
			context = contextPass;
			position = positionPass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try { // Просто сохраняем файл в дефаултной папке
				fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
				File dirDownload = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
				if (!dirDownload.exists()) {
					dirDownload.mkdirs();
				}
				// Hour, minute and second are joined without padding, e.g. 9:05:07 gives
				// "wallpaper-957.png", so one name can come from different times; the exists check
				// below handles a taken name.
				fileOutput = new File(dirDownload, "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE)
						+ Calendar.getInstance().get(Calendar.SECOND) + ".png");
				if (fileOutput != null) {
					if (fileOutput.exists()) {
						Random random = new Random();
						// At most 500 random suffixes are tried; if all are taken, fileOutput
						// keeps the last one.
						for (int i = 0; i < 500; i++) {
							fileOutput = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent(),
									"wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + random.nextInt() + ".png");
							if (fileOutput != null) {
								if (!fileOutput.exists()) {
									break;
								}
							}
						}
					}
				} else {
					return;
				}
			} catch (Exception e) {
				try {
					File dirDownload = new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/"));
					if (!dirDownload.exists()) {
						dirDownload.mkdirs();
					}
					fileOutput = new File(dirDownload, "wallpaper-" + new Random().nextInt(10000) + ".png");

					if (fileOutput != null) {
						if (fileOutput.exists()) {
							Random random = new Random();
							for (int i = 0; i < 500; i++) {
								fileOutput = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent(),
										"wallpaper-" + random.nextInt(10000) + random.nextInt(10000) + random.nextInt(10000) + ".png");
								if (fileOutput != null) {
									if (!fileOutput.exists()) {
										break;
									}
								}
							}
						}
					} else {
						return;
					}
				} catch (Exception e1) {
				}
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// Сохраняем большой файл в нужную папку и уменьшаем его
				// (уменьшаем в 2 раза, пока он больше экрана втрое)
				BitmapFactory.Options input = new BitmapFactory.Options();
				// Bounds-only decode fills outWidth and outHeight without allocating pixels, so
				// scale is known before the real decode.
				input.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(fileInput.getAbsolutePath()), null, input);
				int scale = 1;
				// Scale doubles only while both sides are still at least three times the screen,
				// e.g. an 8000x8000 image on a 1000x1000 screen gives 2 and then 4, and stops at
				// 2000x2000.
				while ((input.outWidth / scale >= dm.widthPixels * 3) && (input.outHeight / scale >= dm.heightPixels * 3)) {
					scale *= 2;
				}

				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), option);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(fileOutput));
				} catch (OutOfMemoryError e) {// не хватило памяти - уменьшаем ещё вдвое и сжимаем сильнее
					// One retry at half the resolution again and quality 80; a second
					// OutOfMemoryError goes to the outer catch.
					option.inSampleSize = scale * 2;
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath(), option);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(fileOutput));
				}

				ActivityPhotoSmall.startGC();

			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			// The result is always null; onPostExecute judges success only by whether fileOutput
			// exists.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Если файл сохранён, сообщаем об этом и сканируем его,
				// чтобы он появился в галерее
				if (fileOutput != null && fileOutput.exists()) {
					try {
						Toast.makeText(context, context.getString(R.string.dialogSaveToastOk1) + " '" + new File(preferences.getString("prefDefoultDownloadPath", "/sdcard/download/")).getName() + "'", Toast.LENGTH_LONG)
								.show();
					} catch (NullPointerException e) {
						Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
					}

					try {
						MediaScannerConnection.scanFile(context, new String[] { fileOutput.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
					} catch (Exception e) {
					} catch (Error e) {
					}
				} else {
					Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
				}
				fileOutput = null;
				fileInput = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shares the big photo at position through a chooser while an overlay blocks the screen.
	 */
	public class shareAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		ProgressBar barCircle;
		RelativeLayout layoutProgress;
		int position = -1;
		File fileOutput = null;
		File fileInput = null;
		Context context;

		public shareAcyncTask(Context contextPass, int positionPass) {
			context = contextPass;
			position = positionPass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Создание этого лейоут мы делаем на случай обрабатывания событий
			// касания для того что бы нельзя было нажимать по элементам
			// находящихся ниже
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParamsRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutProgress.setLayoutParams(layoutParamsRL);

			barCircle = new ProgressBar(context);
			// Progress circle is a fifth of DISPLAY_WIDTH, e.g. 1000 gives 200 px.
			layoutParamsRL = new RelativeLayout.LayoutParams(DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);
			layoutParamsRL.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			barCircle.setLayoutParams(layoutParamsRL);

			try {
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}
			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}

			fileInput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
			fileOutput = new File(fileInput.getParent(), "wallpaper-" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + Calendar.getInstance().get(Calendar.SECOND) + ".png");
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// Если файл не из кеша, его не нужно перезаписывать -
				// отправляем его как есть
				if (fileInput.getAbsolutePath().toLowerCase().lastIndexOf(".cache") == -1) {
					fileOutput = fileInput;
					return null;
				}

				try {
					if (fileOutput != null && fileOutput.exists()) {
						// The old output is deleted and recreated so the stream starts from an
						// empty file.
						fileOutput.delete();
					}
					try {
						fileOutput.createNewFile();
					} catch (IOException e) {
					} catch (OutOfMemoryError e) {
						ActivityPhotoSmall.isOutOffMemory = true;
					}
				} catch (Exception e) {
				}

				OutputStream out = null;
				try {
					out = new FileOutputStream(fileOutput);
				} catch (Exception e) {
				}

				// Записываем сжатый файл
				try {
					// Decoded at full size with no inSampleSize, then written as JPEG quality 70.
					Bitmap bitmap = BitmapFactory.decodeFile(fileInput.getAbsolutePath());
					if (out != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
					} else {
						// If the stream could not be opened, the image goes to the download
						// directory under the same name.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(new File(ActivityPhotoSmall.getDownloadDirFile(), fileOutput.getName())));
					}
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
				}

				// Закрываем поток
				if (out != null) {
					out.close();
				}

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The overlay is removed before the chooser starts, so the screen takes touches again
			// after returning.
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

			try { // Поробуем сделать щару с выбором аплликухи куда
					// шарить
				if (fileOutput != null) {
					if (fileOutput.exists()) {
						Uri fileUri = Uri.fromFile(new File(fileOutput.getAbsolutePath()));

						Intent intentS = new Intent(Intent.ACTION_SEND);
						// Any type lets every app that accepts a stream appear in the chooser.
						intentS.setType("*/*");
						intentS.putExtra(Intent.EXTRA_STREAM, fileUri);
						context.startActivity(Intent.createChooser(intentS, context.getString(R.string.dialogMenuSend)));
					}
				}
			} catch (Exception e) {
			}
			fileOutput = null;
			fileInput = null;
		}
	}

	/**
	 * Copies the big photo at position byte for byte into the favorites cache directory.
	 */
	public class favoriteAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		int position = -1;
		File fileFavorite = null;
		File fileOutput = null;
		Context context;

		public favoriteAcyncTask(Context contextPass, int positionPass) {
			context = contextPass;
			position = positionPass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The copy keeps the original file name, so a favorite with the same name is replaced.
			fileFavorite = new File(ActivityPhotoSmall.getCacheDirFavoriteFile(), ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName());
			fileOutput = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileOutput));
				// false means an existing favorite file is overwritten, not appended to.
				BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(fileFavorite, false));

				byte[] buffer = new byte[8192];
				int bytesRead = 0;
				while ((bytesRead = input.read(buffer, 0, 8192)) != -1) {
					output.write(buffer, 0, bytesRead);
				}

				input.close();
				output.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			fileFavorite = null;
			fileOutput = null;
			// Runs after the copy whether or not it succeeded.
			testFavorite(position);
		}
	}
}
