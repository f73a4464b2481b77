package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ActivityPhoto extends Activity {

	public class ColorPickerView extends View {
		private int[] mHueBarColors;

		private Paint mPaint;
		int colorWidth = 480;
		int colorHieght = 80;
		int nowX = -1;// -1=white

		ColorPickerView(Context c, int xmlID, int XXwidth, int XXhieght) {
			super(c);

			this.colorHieght = XXhieght;
			this.colorWidth = XXwidth;

			int STEP = 1;
			// The bar is built from seven ramps, so each ramp gets about XXwidth / 7 entries.
			// Adding one to STEP keeps the seven ramps inside the array. For XXwidth 480: 480 / 7
			// = 68, 256 / 68 = 3, so STEP is 4. An XXwidth below 7 makes the divisor zero, and the
			// division throws.
			STEP = 256 / (XXwidth / 7);
			STEP += 1;
			// The black padding roughly centres the ramps. For XXwidth 480 and STEP 4, each ramp
			// holds 64 entries and 7 * 64 = 448, so addTop = (480 - 448) / 2 - 1 = 15.
			int addTop = ((XXwidth - (256 / STEP * 7)) / 2) - 1;

			mHueBarColors = new int[XXwidth];

			int countColorMax = 0;
			int colorX = 0;

			// не цвет
			for (int i = 0; i < addTop; i++) {
				mHueBarColors[countColorMax++] = Color.rgb(0, 0, 0);
			}

			// цвета бара
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(i, 0, 0);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(255, i, 0);
			}
			for (int i = 255; i >= 0; i -= STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(i, 255, 0);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(0, 255, i);
			}
			for (int i = 255; i >= 0; i -= STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(0, i, 255);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(i, 0, 255);
			}
			for (int i = 0; i <= 255; i += STEP) {
				mHueBarColors[countColorMax++] = Color.rgb(255, i, 255);
			}

			// не цвет
			colorX = countColorMax;
			// Whatever is left after the padding and the ramps is white. For XXwidth 480 that is
			// 480 - 15 - 448 = 17 entries.
			for (int i = countColorMax; i < XXwidth; i++) {
				mHueBarColors[colorX++] = Color.rgb(255, 255, 255);
			}

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(12);
		}

		public int getColor() {
			return getCurrentMainColor();
		}

		public void setColor(int color) {
		}

		private int getCurrentMainColor() {

			// nowX stays -1 until the first touch, and -1 reads as white.
			if (nowX < 0) {
				return Color.WHITE;
			}
			int color = mHueBarColors[nowX];
			return color;
		}

		@Override
		protected void onDraw(Canvas canvas) {

			for (int x = 0; x < colorWidth; x++) {

				// The selected column is drawn black and 5 px wide as the marker, in place of its
				// own colour.
				if (nowX == x) {
					mPaint.setColor(Color.BLACK);
					mPaint.setStrokeWidth(5);
				} else {
					mPaint.setColor(mHueBarColors[x]);
					mPaint.setStrokeWidth(1);
				}
				canvas.drawLine(x, 0, x + 1, colorHieght, mPaint);

			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			// The measure specs are ignored; the view always takes the size passed to the
			// constructor.
			setMeasuredDimension(colorWidth, colorHieght);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			try {
				int X = (int) event.getX();
				// X is stored unchecked. A touch left of the bar reads as white. A touch past its
				// right end indexes beyond mHueBarColors, so the lookup throws; the inner catch
				// logs it and the bar is still redrawn.
				nowX = X;

				try {
					int color = getCurrentMainColor();

					testNewColor(color);

				} catch (Exception e) {

					e.printStackTrace();
				}

				invalidate();
			} catch (Exception e) {

			}

			return true;
		}

	}

	public static int DISPLAY_WIDTH = 1000;

	public AdapterForMultiPhoto adapterForPhoto;

	Drawable drawableFilterImage;

	ImageView imgFilterImage;
	RelativeLayout layoutFilterImage;
	public RelativeLayout layoutMain;
	File fileFilterImage = null;
	int positionFilterImage = -1;
	private DisplayMetrics dm;

	/**
	 * Диалог выбора режима фильтра для картинки
	 * 
	 */
	public class DialogSelectModeFilterColor extends Dialog {

		Context context;
		private ScrollView scroll;

		private final int ID_SCROLL = 701;
		private final int ID_LAYOUT_SCROLL = 702;
		private final int ID_LAYOUT_0 = 703;

		private LinearLayout layout0;
		private LinearLayout layoutMain;

		private int TEXT_SIZE = 15;

		/**
		 * Диалог выбора режима фильтра для картинки
		 * 
		 * @param context
		 */
		public DialogSelectModeFilterColor(Context context) {
			super(context);
			this.context = context;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(
					R.drawable.border_for_dialog);

			setLayoutMain();

			setContentView(layout0);
		}

		private void setLayoutMain() {

			layout0 = new LinearLayout(context);
			layout0.setId(ID_LAYOUT_0);
			layout0.setOrientation(LinearLayout.VERTICAL);
			layout0.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams layoutParamsFor0 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			// The dialog takes 90% of DISPLAY_WIDTH, e.g. 900 px for the default 1000.
			layoutParamsFor0.width = DISPLAY_WIDTH - (DISPLAY_WIDTH / 10);
			layout0.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH / 10));

			layout0.setLayoutParams(layoutParamsFor0);

			layoutMain = new LinearLayout(context);
			layoutMain.setId(ID_LAYOUT_SCROLL);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParamsForMain = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			layoutParamsForMain.width = DISPLAY_WIDTH - (DISPLAY_WIDTH / 10);
			layoutMain
					.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH / 10));

			layoutMain.setLayoutParams(layoutParamsForMain);

			scroll = new ScrollView(context);
			scroll.setId(ID_SCROLL);
			LinearLayout.LayoutParams layoutParamsFor = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsFor.width = DISPLAY_WIDTH - (DISPLAY_WIDTH / 10);
			scroll.setMinimumWidth(DISPLAY_WIDTH - (DISPLAY_WIDTH / 10));
			scroll.setLayoutParams(layoutParamsFor);

			scroll.addView(layoutMain);

			setDate();

			if (scroll != null) {
				layout0.addView(scroll);
			}
		}

		private void setDate() {
			// Each mode sits in its own try, so an entry that fails to build is left out and the
			// others still appear.
			try {
				TextView textView = newItemMenu("MULTIPLY");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.MULTIPLY;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("LIGHTEN");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.LIGHTEN;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				// A separator goes before every entry but the first, so lines only fall between
				// entries.
				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("ADD");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.ADD;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("SCREEN");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.SCREEN;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

			try {
				TextView textView = newItemMenu("DARKEN");

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							filterMode = PorterDuff.Mode.DARKEN;
						} catch (Exception e) {

						}
						dismiss();

					}
				});

				layoutMain.addView(newSeparator());
				layoutMain.addView(textView);
			} catch (java.lang.NoSuchFieldError e) {

			}

		}

		private TextView newItemMenu(String title) {
			TextView textView = new TextView(context);
			textView.setText(title);
			textView.setTextSize(TEXT_SIZE + 3);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(5, 15, 5, 15);

			LinearLayout.LayoutParams layoutParamsFor = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// The vertical margin is 1% of the longer screen side, e.g. 19 px on a 1080 x 1920
			// screen. dm must already be set when the dialog is built.
			int c = dm.widthPixels / 100;

			if (dm.widthPixels < dm.heightPixels) {
				c = dm.heightPixels / 100;
			}

			layoutParamsFor.setMargins(0, c, 0, c);

			textView.setLayoutParams(layoutParamsFor);
			return textView;
		}

		private LinearLayout newSeparator() {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout
					.setBackgroundResource(R.drawable.border_for_spector);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 3);

			layoutParams.height = 3;
			linearLayout.setLayoutParams(layoutParams);

			return linearLayout;
		}

	}

	PorterDuff.Mode filterMode = PorterDuff.Mode.MULTIPLY;
	static boolean isTestNewColorAsync = false;

	public class TestNewColorAsync extends AsyncTask<Integer, Void, Boolean> {

		Context context;
		int iNewColorTest = 0;
		ProgressBar barCircle;

		public TestNewColorAsync(Context context, int iNewColorTest) {
			this.context = context;
			this.iNewColorTest = iNewColorTest;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This static flag is shared by all instances and stays true from here until
			// onPostExecute.
			isTestNewColorAsync = true;

		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {
				drawableFilterImage.setColorFilter(iNewColorTest, filterMode);
				imgFilterImage.setImageDrawable(drawableFilterImage);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				isTestNewColorAsync = false;
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {

				imgFilterImage.invalidate();
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {
				layoutMain.invalidate();
			} catch (Exception e) {
			} catch (Error e) {
			}

		}
	}

	public class saveFilterPanelAsync extends
			AsyncTask<Integer, Void, Boolean> {

		Context context;
		ProgressBar barCircle;

		public saveFilterPanelAsync(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				barCircle = new ProgressBar(context);
				RelativeLayout.LayoutParams layoutParamsFor = new RelativeLayout.LayoutParams(
						DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);

				layoutParamsFor.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				barCircle.setLayoutParams(layoutParamsFor);

				layoutMain.addView(barCircle);

			} catch (Exception e) {
			}

		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				// The bitmap takes the drawable's intrinsic size. A drawable with no intrinsic
				// size reports -1, so createBitmap throws and the outer catch skips the save.
				Bitmap bitmap = Bitmap.createBitmap(
						drawableFilterImage.getIntrinsicWidth(),
						drawableFilterImage.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				drawableFilterImage.setBounds(0, 0, canvas.getWidth(),
						canvas.getHeight());
				drawableFilterImage.draw(canvas);

				try {
					// The old file is replaced by the filtered JPEG at quality 70. If delete or
					// create fails, the failure is ignored and the write is still tried.
					fileFilterImage.delete();
				} catch (Exception e) {
				}

				try {
					fileFilterImage.createNewFile();
				} catch (Exception e) {
				}

				bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
						new FileOutputStream(fileFilterImage));

				try {
					bitmap.recycle();
				} catch (Exception e) {
				} catch (Error e) {
				}
				ActivityPhotoSmall.startGC();

			} catch (Exception e) {

			} catch (Error e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				layoutMain.removeView(barCircle);
			} catch (Exception e) {

			}

			barCircle = null;

			// вывесли
			try {
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {

			}

			// The panel state is cleared even when the save failed, because doInBackground
			// swallows every error.
			try {
				// закрыли панель
				drawableFilterImage = null;
				fileFilterImage = null;
				positionFilterImage = -1;
				layoutMain.removeView(layoutFilterImage);
			} catch (Exception e) {

			}
		}
	}

	public class setCompressChangeAcyncTask extends
			AsyncTask<Boolean, Integer, Boolean> {

		ProgressBar barCircle;
		RelativeLayout layoutProgress;
		Context context;
		int position = -1;
		String ras;
		int quality;

		public setCompressChangeAcyncTask(Context context, int position,
				String ras, int quality) {
			this.context = context;
			this.position = position;
			this.ras = ras;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams layoutParamsFor = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutProgress.setLayoutParams(layoutParamsFor);

			barCircle = new ProgressBar(context);

			RelativeLayout.LayoutParams layoutParamsFor1 = new RelativeLayout.LayoutParams(
					DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);

			layoutParamsFor1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			barCircle.setLayoutParams(layoutParamsFor1);

			try {
				// Calling removeView first keeps addView from failing, since adding a view that
				// already has a parent throws.
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {

			}

			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {

			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			try {
				// Positions beyond the list are skipped. For a valid position, the row's image is
				// released, the row is deselected and its small file is deleted before the big
				// photo is rewritten.
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null
						&& ActivityPhotoSmallStatic.rowPhotoSmall.size() > position) {

					ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
							.setNullImgGallery();

					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).selected = false;

					ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
							.getFileSmall().delete();

					BitmapFactory.Options o = new BitmapFactory.Options();

					// This first pass reads only the dimensions, no pixels. If it fails, width and
					// height stay not positive, and the loop below leaves scale at 1.
					o.inJustDecodeBounds = true;
					FileInputStream fis = new FileInputStream(
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
									.getFileBigPhoto());

					try {
						BitmapFactory.decodeStream(fis, null, o);
					} catch (Exception e) {

					} catch (Error e) {

					}

					fis.close();

					// sample size: halve while both sides stay at least twice the screen
					int scale = 1;
					// For example, an 8000 x 6000 photo on a 1080 x 1920 screen passes the test
					// once: 8000 >= 2160 and 6000 >= 3840, so scale becomes 2. Then 3000 < 3840
					// stops the loop. Since scale only ever doubles, inSampleSize is always a
					// power of two.
					while ((o.outWidth / scale) >= dm.widthPixels * 2
							&& (o.outHeight / scale) >= dm.heightPixels * 2) {
						scale *= 2;
					}

					o.inJustDecodeBounds = false;
					o.inSampleSize = scale;

					Bitmap bitmapNew = BitmapFactory.decodeFile(
							ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
									.getFileBigPhoto().getAbsolutePath(), o);

					// The big photo is overwritten in place. It was fully decoded above, so
					// truncating its path on open loses nothing still needed. A ras other than
					// JPEG or PNG writes nothing, although the small file has already been
					// deleted.
					if (ras.equalsIgnoreCase("JPEG")) {
						try {
							bitmapNew.compress(Bitmap.CompressFormat.JPEG,
									quality, new FileOutputStream(
											ActivityPhotoSmallStatic.rowPhotoSmall
													.get(position)
													.getFileBigPhoto()
													.getAbsolutePath()));
						} catch (Exception e) {

						} catch (Error e) {

						}
					} else if (ras.equalsIgnoreCase("PNG")) {
						try {
							// PNG is lossless, so quality has no effect on it.
							bitmapNew.compress(Bitmap.CompressFormat.PNG,
									quality, new FileOutputStream(
											ActivityPhotoSmallStatic.rowPhotoSmall
													.get(position)
													.getFileBigPhoto()
													.getAbsolutePath()));
						} catch (Exception e) {

						} catch (Error e) {

						}
					}

					bitmapNew.recycle();

					ActivityPhotoSmall.startGCNow();

				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				layoutProgress.removeView(barCircle);
			} catch (Exception e) {
			} catch (Error e) {
			}
			try {
				layoutMain.removeView(layoutProgress);
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			ActivityPhotoSmall.startGC();

		}
	}
}
