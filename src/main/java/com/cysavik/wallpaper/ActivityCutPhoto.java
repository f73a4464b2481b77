/*
 * Lets the user mark a rectangle on a scaled preview of an image file and writes that region as a
 * JPEG that can replace the file. onCreate reads screen metrics and the intent extras into fields
 * and the static DB_PATH_EXT and DB_POSITION, then setLayout decodes the image, fits a preview
 * into the upper screen and lays a CutView frame over it. Touches on the preview, on the frame and
 * on the zoom bar move or resize the frame and keep the shared iPrEnd* fields current, which hold
 * the selection in thousandths of the preview size. The Cut button runs cutAcyncTask, which maps
 * those thousandths onto a subsampled decode, writes fileCut and rebuilds the layout from it. Save
 * renames fileCut over the source path and refreshes gallery state, while Cancel and onDestroy
 * delete it.
 */
package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCutPhoto extends Activity {

	/**
	 * FP and WC hold the platform values of MATCH_PARENT and WRAP_CONTENT; FP is also passed to
	 * addRule, where -1 is the true value.
	 */
	public static final int FP = -1;
	public static final int WC = -2;
	/**
	 * Replaced in onCreate by the resources' metrics; every size below is derived from its pixel
	 * dimensions.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Subtracted from raw touch Y so that screen coordinates become content-area coordinates;
	 * stays 0 if the dimen lookup fails.
	 */
	int iStatusBarHieght = 0;
	/**
	 * Start as the preview box limits in setLayout, then are overwritten with the fitted preview
	 * size.
	 */
	int iWallpapersWidth = 0;
	int iWallpapersHeight = 0;
	private ImageView imgWallpapers;
	private RelativeLayout layoutMain;
	/**
	 * Static, so both values outlive the activity until onDestroy clears them; Save writes to
	 * DB_PATH_EXT and uses DB_POSITION as an index into the small-gallery row list.
	 */
	static String DB_PATH_EXT = "";
	static int DB_POSITION = -1;
	int iNeedSystemW = 0;
	int iNeedSystemH = 0;
	/**
	 * Percent applied to the frame's default size, set together from the zoom bar; 100 leaves the
	 * size as computed, and the value survives layout rebuilds.
	 */
	int zoomX = 100;
	int zoomY = 100;
	/**
	 * Half the frame size, used to center the frame under the finger; a zero makes onTouchCut
	 * recompute both from the frame's current size.
	 */
	int iCenterX = 0;
	int iCenterY = 0;
	CutView cutView;
	/**
	 * Shared params of the frame: its margins are the frame's offset inside the preview, and
	 * handlers mutate them and then call updateViewLayout.
	 */
	RelativeLayout.LayoutParams pcutView;
	/**
	 * Written by cutAcyncTask; stays null until the first cut finishes its background work.
	 */
	File fileCut;
	/**
	 * Selection as thousandths of preview width and height; for example, a 540-pixel frame on a
	 * 1080-pixel preview gives iPrEndW 500. cutAcyncTask multiplies these by the decoded image
	 * size.
	 */
	int iPrEndLeft = 0;
	int iPrEndW = 0;
	int iPrEndTop = 0;
	int iPrEndH = 0;

	/**
	 * When false, setLayout starts the frame from the preview size, or from a square of the
	 * screen's longer side when the preview exactly matches the screen.
	 */
	static boolean isOffset = false;

	public static int ID_AUTO_NEXT = 100;

	/**
	 * Increments a process-wide counter, so ids start at 101 and differ for each view that
	 * RelativeLayout rules refer to.
	 */
	public static int getNextID() {
		ID_AUTO_NEXT++;
		return (ID_AUTO_NEXT);
	}

	/**
	 * The stream is closed in finally even when compress reports failure and the IOException is
	 * thrown.
	 */
	private static void writeJpeg(Bitmap bm, int quality, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			if (!bm.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
				throw new IOException("JPEG write failed: " + file);
			}
		} finally {
			fos.close();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			dm = getResources().getDisplayMetrics();

			float fxdpi = 1;
			// Percent difference between densityDpi and xdpi; with densityDpi 480 and xdpi 403 it
			// is 119 - 100 = 19, so fxdpi stays 1. Above 25, fxdpi rescales xdpi toward
			// densityDpi.
			int iDPI = (int) ((dm.densityDpi * 100) / dm.xdpi);
			iDPI = iDPI - 100;
			if (iDPI < 0) {
				iDPI = 0 - iDPI;
			}
			if (iDPI > 25) {
				fxdpi = dm.densityDpi / dm.xdpi;
			}

			// Pixels over dots per inch gives inches, and *100*254/1000 multiplies by 25.4, so fw
			// and fh are millimetres; 1080 px at 400 dpi gives about 68.6 mm, which is under 90
			// and locks portrait.
			float fw = ((dm.widthPixels * 100) / (dm.xdpi * fxdpi)) * 254 / 1000;
			float fh = ((dm.heightPixels * 100) / (dm.ydpi * fxdpi)) * 254 / 1000;
			if ((fw < 90) | (fh < 90)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// getting statusbar height
			try {
				// getIdentifier returns 0 when the platform has no such dimen, which leaves the
				// height at 0.
				int ResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (ResourceId > 0) {
					iStatusBarHieght = getResources().getDimensionPixelSize(ResourceId);
				}
			} catch (Exception error) {
			} catch (Error error) {
			}

			// ===========================
			// start initialisation
			// ===========================
			Intent intent = getIntent();
			// A missing or non-numeric position is swallowed and DB_POSITION keeps its current
			// static value.
			DB_PATH_EXT = intent.getStringExtra("db_path");
			try {
				if (intent.getStringExtra("db_position") != null)
					DB_POSITION = Integer.valueOf(intent.getStringExtra("db_position"));
			} catch (Exception error) {
			} catch (Error error) {
			}

			try {
				// **********************
				// set layout
				// **********************
				setLayout(DB_PATH_EXT);
			} catch (Exception error) {
				error.printStackTrace();
			}

		} catch (Exception error) {
			finish();
		} catch (Error error) {
			return;
		}
	}

	// ###########################################
	// set layout programmically
	// ###########################################
	private void setLayout(String dbPath) {

		// setLayout runs from onCreate and again after every cut with the new file, so the
		// previous view tree is dropped first.
		try {
			if (layoutMain != null) {
				layoutMain.removeAllViews();
				layoutMain = null;
			}
		} catch (Exception error) {
			error.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}

		// set background layout
		layoutMain = new RelativeLayout(this);
		layoutMain.setId(getNextID());
		layoutMain.setBackgroundColor(Color.DKGRAY);
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(FP, FP);
		layoutMain.setLayoutParams(pl);

		// Preview box is full width and 55% of the height, or 70% in portrait; a 1080x2340
		// portrait screen gives 1080x1638.
		iWallpapersWidth = dm.widthPixels;
		iWallpapersHeight = (dm.heightPixels - ((dm.heightPixels * 45) / 100));
		if (dm.widthPixels < dm.heightPixels) {
			iWallpapersHeight = (dm.heightPixels - ((dm.heightPixels * 30) / 100));
		}


		try {

			imgWallpapers = new ImageView(this);
			imgWallpapers.setId(getNextID());

			// ###########################
			// calc image width and height
			// ###########################
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(dbPath);
			} catch (Exception error) {
			} catch (Error error) {
			}
			if (fis != null) {
				try {
					BitmapFactory.decodeStream(fis, null, o);
				} catch (Exception error) {
				} catch (Error error) {
				}
				fis.close();
			}

			// kontrolo nese mund te jete me i vogel
			int iw = 1;
			int ih = 1;

			// When bounds decoding fails, outWidth stays 0, iw and ih remain 1 and the preview is
			// a 1x1 view with no bitmap.
			if ((o.outWidth > 0) & (o.outHeight > 0)) {

				iw = o.outWidth;
				ih = o.outHeight;

				// Four steps: upscale small images to the box width, then to the height if both
				// sides are still smaller, then shrink by width and then by height if a side
				// overflows. Ratios are integer thousandths, so a 4000x3000 image in a 1080x1638
				// box gets x2 = 270 and becomes 1080x810.
				if ((iw < iWallpapersWidth) & (ih < iWallpapersHeight)) {
					int x2 = iWallpapersWidth * 1000 / iw;
					iw = iWallpapersWidth;
					ih = ih * x2 / 1000;
				}
				if ((iw < iWallpapersWidth) & (ih < iWallpapersHeight)) {
					int x2 = iWallpapersHeight * 1000 / ih;
					ih = iWallpapersHeight;
					iw = iw * x2 / 1000;
				}
				if ((iw > iWallpapersWidth) | (ih > iWallpapersHeight)) {
					int x2 = iWallpapersWidth * 1000 / iw;
					iw = iWallpapersWidth;
					ih = ih * x2 / 1000;
				}
				if ((iw > iWallpapersWidth) | (ih > iWallpapersHeight)) {
					int x2 = iWallpapersHeight * 1000 / ih;
					ih = iWallpapersHeight;
					iw = iw * x2 / 1000;
				}

				iWallpapersWidth = iw;
				iWallpapersHeight = ih;

				// kontroll rreth ate qe te leh varese per te lehtesuar bitmap
				int i = 1;
				if ((dm.widthPixels < 1300) & (dm.heightPixels < 1300)) {
					while ((o.outWidth / i >= (iw * 2)) && (o.outHeight / i >= (ih * 2))) {
						i *= 2;
					}
				} else {
					while ((o.outWidth / i >= (iw * 2)) | (o.outHeight / i >= (ih * 2))) {
						i *= 2;
					}
				}
				o.inJustDecodeBounds = false;
				o.inSampleSize = i;
				o.inPurgeable = true;

				try {
					// decode btimap from path
					Bitmap bm = BitmapFactory.decodeFile(dbPath, o);

					// Scaled to exactly iw x ih; a failed decode or scale finishes the activity.
					bm = Bitmap.createScaledBitmap(bm, iw, ih, true);
					imgWallpapers.setImageBitmap(bm);
				} catch (Exception error) {
					finish();
				} catch (Error error) {
					finish();

				}
			}

			// ===============================
			// set layout for imgWallpapers
			// ===============================
			RelativeLayout.LayoutParams pimgWallpapers = new RelativeLayout.LayoutParams(iw, ih);
			pimgWallpapers.width = iw;
			pimgWallpapers.height = ih;
			pimgWallpapers.addRule(RelativeLayout.ALIGN_PARENT_TOP, FP);
			imgWallpapers.setLayoutParams(pimgWallpapers);
			// Every touch on the preview recenters the frame; returning true keeps the move events
			// coming.
			imgWallpapers.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					onTouchCut(event);
					return true;
				}
			});
			layoutMain.addView(imgWallpapers);

			// whal wallpapers size
			int iwal = dm.widthPixels;
			int ihal = dm.heightPixels;
			int iwMax;
			int ihMax;

			// ======================
			// set values to iwal ihal
			// ======================
			if (iwal > ihal) {
				iwMax = iwal;
			} else {
				iwMax = ihal;
			}
			if ((iw == iwal) & (ih == ihal)) {
				ihMax = iwMax;
			} else {
				iwMax = iw;
				ihMax = ih;
			}
			if (!isOffset) {
				iwal = iwMax;
				ihal = ihMax;
			}

			int icw;
			int ich;
			// check for sides
			if ((iwal < iw) & (ihal < ih)) {
				// crop up down
				int x2 = iw * 1000 / iwal;
				ich = ihal * x2 / 1000;
				icw = iw;
			} else {
				icw = iwal;
				ich = ihal;
			}
			if ((icw < iw) & (ich < ih)) {
				// crop side
				int x2 = ih * 1000 / ich;
				icw = icw * x2 / 1000;
				ich = ih;
			}
			if ((icw > iw) | (ich > ih)) {
				// crop up down
				int x2 = iw * 1000 / icw;
				ich = ich * x2 / 1000;
				icw = iw;
			}
			if ((ich > ih) | (icw > iw)) {
				// crop side
				int x2 = ih * 1000 / ich;
				icw = icw * x2 / 1000;
				ich = ih;
			}
			iNeedSystemW = iwal;
			iNeedSystemH = ihal;

			// Zoom is applied after fitting, so a zoom set before a cut also shrinks the frame
			// built for the new preview.
			if (zoomX != 100) {
				icw = icw * zoomX / 100;
			}
			if (zoomY != 100) {
				ich = ich * zoomY / 100;
			}

			// cal values
			cutView = new CutView(this, icw, ich);
			pcutView = new RelativeLayout.LayoutParams(icw, ich);
			pcutView.width = icw;
			pcutView.height = ich;
			// The frame is centered by its margins, and iPrEnd* come from the same geometry; a
			// 373x810 frame on a 1080x810 preview gives a left margin of 353, iPrEndLeft
			// (707000/1080)/2 = 327 and iPrEndW 345.
			pcutView.setMargins(((iw - icw) / 2), (ih - ich) / 2, 0, 0);
			iPrEndLeft = (((iw - icw) * 1000 / iw) / 2);
			iPrEndTop = (((ih - ich) * 1000 / ih) / 2);
			iPrEndW = icw * 1000 / iw;
			iPrEndH = ich * 1000 / ih;

			cutView.setLayoutParams(pcutView);

			layoutMain.addView(cutView);

			// ###########################
			// slide
			// ###########################
			{
				// height value for bottom
				int iMarginBottom = dm.heightPixels;
				if (dm.widthPixels < dm.heightPixels) {
					iMarginBottom = dm.widthPixels;
				}

				SeekBar barZoom = new SeekBar(this);
				barZoom.setId(getNextID());

				// =================================
				// set width and height value
				// =================================
				RelativeLayout.LayoutParams bz = new RelativeLayout.LayoutParams(iw,
						iMarginBottom / 15);
				bz.addRule(RelativeLayout.BELOW, imgWallpapers.getId());
				bz.addRule(RelativeLayout.ALIGN_PARENT_LEFT, FP);

				// Range 0 to 100 starting full; the progress is used directly as the zoom percent.
				barZoom.setMax(100);
				barZoom.setProgress(100);
				barZoom.setSecondaryProgress(0);
				barZoom.setProgressDrawable(getResources().getDrawable(R.drawable.seekbarzoom_progress));
				barZoom.setThumb(getResources().getDrawable(R.drawable.null_1px));

				barZoom.setLayoutParams(bz);

				// Final copies of the preview size for the listener below.
				final int iw2 = iw;
				final int ih2 = ih;
				// Reads the progress on each touch event and rebuilds the frame; returning false
				// leaves the SeekBar to handle the drag itself.
				barZoom.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							SeekBar mSeek = (SeekBar) v;
							int iPoint = mSeek.getProgress();
							zoomX = iPoint;
							zoomY = iPoint;
							newCutView(iw2, ih2);
						} catch (Exception error) {
						} catch (Error error) {
						}
						return false;
					}
				});

				layoutMain.addView(barZoom);

				// Shares the bar's BELOW and ALIGN_PARENT_LEFT rules, so the label sits over the
				// bar area.
				TextView txtZoom = new TextView(this);
				RelativeLayout.LayoutParams tz = new RelativeLayout.LayoutParams(iw, WC);
				tz.addRule(RelativeLayout.BELOW, imgWallpapers.getId());
				tz.addRule(RelativeLayout.ALIGN_PARENT_LEFT, FP);
				tz.setMargins((iMarginBottom / 50), (iMarginBottom / 200), (iMarginBottom / 50), 0);
				txtZoom.setLayoutParams(tz);
				txtZoom.setGravity(Gravity.CENTER);
				txtZoom.setText(getString(R.string.dialogMenuZoom));

				layoutMain.addView(txtZoom);

			}

			// =========================================
			// set layout for bottom
			// =========================================
			// big layout for bottom add background
			LinearLayout layoutBottom = new LinearLayout(this);
			// Bottom strip is a seventh of the shorter screen side tall and is anchored to the
			// bottom of the screen.
			int iMarginBottom = dm.heightPixels;
			if (dm.widthPixels < dm.heightPixels) {
				iMarginBottom = dm.widthPixels;
			}
			layoutBottom.setId(getNextID());
			RelativeLayout.LayoutParams lb = new RelativeLayout.LayoutParams(FP, iMarginBottom / 7);
			lb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, FP);
			lb.addRule(RelativeLayout.CENTER_HORIZONTAL, FP);
			layoutBottom.setBackgroundColor(Color.rgb(34, 34, 34));
			layoutBottom.setLayoutParams(lb);
			layoutMain.addView(layoutBottom);

			// add button save option
			TextView btnSave = new TextView(this);
			btnSave.setText(getString(R.string.dialogMenuSave));
			btnSave.setTextColor(Color.rgb(85, 85, 85));
			btnSave.setGravity(Gravity.CENTER);
			btnSave.setBackgroundColor(Color.rgb(204, 204, 204));

			// =================================
			// set width and height value
			// =================================
			RelativeLayout.LayoutParams bs = new RelativeLayout.LayoutParams(dm.widthPixels / 2 - dm.widthPixels / 20,
					iMarginBottom / 10);
			bs.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, FP);
			bs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, FP);
			bs.setMargins(dm.widthPixels / 40, iMarginBottom / 40, dm.widthPixels / 26, iMarginBottom / 50);

			btnSave.setLayoutParams(bs);
			// Acts only when a non-empty cut file exists: the source file is deleted and replaced
			// by renaming, then the small-gallery row at DB_POSITION is reset so its thumbnail is
			// rebuilt, and the adapters are notified. The activity finishes in every case.
			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// save wallpaper
						if ((fileCut != null) && (fileCut.exists()) && (fileCut.length() > 0)) {
							File fileOut = new File(ActivityCutPhoto.DB_PATH_EXT);
							try {
								if (fileOut.exists())
									fileOut.delete();
							} catch (Exception error) {
							} catch (Error error) {
							}
							fileCut.renameTo(fileOut);

							if (ActivityPhoto.getInstance() != null) {
								if (ActivityPhoto.getInstance().adapterForPhoto != null) {
									ActivityPhoto.getInstance().adapterForPhoto.notifyDataSetChanged();
								}
							}

							try {
								// edit for small gallery
								if (ActivityPhotoSmall.isMainMenuOnline == false) {
									ActivityPhotoSmallStatic.rowPhotoSmall
											.get(ActivityCutPhoto.DB_POSITION).selected = false;
									ActivityPhotoSmallStatic.rowPhotoSmall
											.get(ActivityCutPhoto.DB_POSITION).isAnim = false;
									ActivityPhotoSmallStatic.rowPhotoSmall
											.get(ActivityCutPhoto.DB_POSITION).isSmallLoad = false;
									ActivityPhotoSmallStatic.rowPhotoSmall
											.get(ActivityCutPhoto.DB_POSITION).setNullImgGallery();
									if (ActivityPhotoSmallStatic.rowPhotoSmall.get(ActivityCutPhoto.DB_POSITION)
											.getFileSmall().exists()) {
										ActivityPhotoSmallStatic.rowPhotoSmall.get(ActivityCutPhoto.DB_POSITION)
												.getFileSmall().delete();
									}
								}
							} catch (Exception error) {
							} catch (Error error) {
							}

							// refresh adapters
							if (ActivityPhoto.getInstance() != null) {
								if (ActivityPhoto.getInstance().adapterForGallary != null) {
									ActivityPhoto.getInstance().adapterForGallary.notifyDataSetChanged();
								}
							}

							if (ActivityPhotoSmall.getInstance() != null) {
								if (ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null) {
									ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
								}
							}

						}

					} catch (Exception error) {
					} catch (Error error) {
					}
					try {
						finish();
					} catch (Exception error) {
					} catch (Error error) {
					}
				}
			});

			layoutMain.addView(btnSave);

			// add button cancel option
			TextView btnCancel = new TextView(this);
			btnCancel.setText(getString(android.R.string.cancel));
			btnCancel.setTextColor(Color.rgb(85, 85, 85));
			btnCancel.setGravity(Gravity.CENTER);
			btnCancel.setBackgroundColor(Color.rgb(204, 204, 204));

			// =================================
			// set width and height value
			// =================================
			RelativeLayout.LayoutParams bc = new RelativeLayout.LayoutParams(dm.widthPixels / 2 - dm.widthPixels / 20,
					iMarginBottom / 10);
			bc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, FP);
			bc.addRule(RelativeLayout.ALIGN_PARENT_LEFT, FP);
			bc.setMargins(dm.widthPixels / 26, iMarginBottom / 40, dm.widthPixels / 40, iMarginBottom / 50);

			btnCancel.setLayoutParams(bc);
			// Discards any cut result; before the first cut fileCut is null, and the resulting
			// exception is caught before finish.
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (fileCut.exists()) {
							fileCut.delete();
						}
					} catch (Exception error) {
					} catch (Error error) {
					}
					try {
						finish();
					} catch (Exception error) {
					} catch (Error error) {
					}
				}
			});

			layoutMain.addView(btnCancel);

			// add button cut option
			TextView btnCut = new TextView(this);
			btnCut.setText(getString(R.string.dialogMenuCut));
			btnCut.setTextColor(Color.rgb(85, 85, 85));
			btnCut.setGravity(Gravity.CENTER);
			btnCut.setBackgroundColor(Color.rgb(204, 204, 204));

			// =================================
			// set width and height value
			// =================================
			RelativeLayout.LayoutParams bct = new RelativeLayout.LayoutParams(dm.widthPixels - dm.widthPixels / 20,
					iMarginBottom / 10);
			bct.addRule(RelativeLayout.CENTER_HORIZONTAL, FP);
			bct.addRule(RelativeLayout.ABOVE, layoutBottom.getId());
			bct.setMargins(dm.widthPixels / 26, iMarginBottom / 40, dm.widthPixels / 26, iMarginBottom / 30);

			btnCut.setLayoutParams(bct);
			// Uses the dbPath of this setLayout call; after a cut the layout is rebuilt from
			// fileCut's path, so a further cut starts from the already cut image.
			btnCut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						new cutAcyncTask(getApplicationContext(), DB_POSITION, dbPath).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, false);
					} catch (Throwable error) {
					}
				}
			});

			layoutMain.addView(btnCut);

		} catch (Exception error) {
			error.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}

		// set content
		setContentView(layoutMain);
	}

	/**
	 * Rebuilds the frame after a zoom change: it starts as the full preview size, is scaled by
	 * zoom and is recentered. Zoom 50 on 1080x810 gives 540x405 with margins 270 and 202, and all
	 * four iPrEnd* values become 250, 250, 500 and 500.
	 */
	private void newCutView(int iw2, int ih2) {
		try {
			try {
				if (cutView != null) {
					layoutMain.removeView(cutView);
				}
			} catch (Exception error) {
			} catch (Error error) {
			}
			try {
				// Zeroed so the next preview touch recomputes the half sizes from the new frame.
				iCenterX = 0;
				iCenterY = 0;
				int icw;
				int ich;
				if ((iw2 < iw2) & (ih2 < ih2)) {
					// crop up down
					ich = iw2 * 1000 / iw2 * ih2 / 1000;
				} else {
					ich = ih2;
				}
				if ((iw2 < iw2) & (ich < ih2)) {
					// crop side
					icw = ih2 * 1000 / ich * iw2 / 1000;
					ich = ih2;
				} else {
					icw = iw2;
				}
				if ((icw > iw2) | (ich > ih2)) {
					// crop up down
					int x2 = iw2 * 1000 / icw;
					ich = (ich * x2 / 1000);
					icw = iw2;
				}
				if ((ich > ih2) | (icw > iw2)) {
					// crop side
					int x2 = ih2 * 1000 / ich;
					icw = (icw * x2 / 1000);
					ich = ih2;
				}
				if (zoomX != 100) {
					icw = icw * zoomX / 100;
				}
				if (zoomY != 100) {
					ich = ich * zoomY / 100;
				}
				iPrEndLeft = (((iw2 - icw) * 1000 / iw2) / 2);
				iPrEndTop = (((ih2 - ich) * 1000 / ih2) / 2);
				iPrEndW = icw * 1000 / iw2;
				iPrEndH = ich * 1000 / ih2;

				iNeedSystemW = iw2;
				iNeedSystemH = ih2;

				cutView = null;
				cutView = new CutView(this, icw, ich);
				pcutView = new RelativeLayout.LayoutParams(icw, ich);
				pcutView.width = icw;
				pcutView.height = ich;
				pcutView.setMargins((iw2 - icw) / 2, (ih2 - ich) / 2, 0, 0);

				iPrEndLeft = (((iw2 - icw) * 1000 / iw2) / 2);
				iPrEndTop = (((ih2 - ich) * 1000 / ih2) / 2);
				iPrEndW = icw * 1000 / iw2;
				iPrEndH = ich * 1000 / ih2;

				cutView.setLayoutParams(pcutView);
				layoutMain.addView(cutView);
			} catch (Exception error) {
			} catch (Error error) {
			}
		} catch (Exception error) {
		} catch (Error error) {
		}

	}

	// =======================
	// on touch action for cut
	// =======================
	private void onTouchCut(MotionEvent event) {
		try {
			// Either center being 0 triggers a recompute from the frame's laid-out size.
			if ((iCenterX == 0) | (iCenterY == 0)) {
				iCenterX = cutView.getWidth() / 2;
				iCenterY = cutView.getHeight() / 2;
			}
			// Centers the frame on the raw touch point and clamps it inside the preview; this
			// relies on the preview sitting at the content's top-left. For a 373x810 frame on a
			// 1080-wide preview, rawX 1000 gives 814, which is clamped to 1080 - 372 = 708.
			int xleft = (int) (event.getRawX() - iCenterX);
			if (xleft < 0) {
				xleft = 0;
			}
			if (iCenterX * 2 + xleft > imgWallpapers.getWidth()) {
				xleft = imgWallpapers.getWidth() - iCenterX * 2;
			}
			int ytop = (int) (event.getRawY() - iStatusBarHieght - iCenterY);
			if (ytop < 0) {
				ytop = 0;
			}
			if (iCenterY * 2 + ytop > imgWallpapers.getHeight()) {
				ytop = imgWallpapers.getHeight() - iCenterY * 2;
			}
			// Converts the clamped position to thousandths; 708 on 1080 gives 655.
			iPrEndLeft = xleft * 1000 / imgWallpapers.getWidth();
			iPrEndTop = ytop * 1000 / imgWallpapers.getHeight();
			iPrEndW = cutView.getWidth() * 1000 / imgWallpapers.getWidth();
			iPrEndH = cutView.getHeight() * 1000 / imgWallpapers.getHeight();

			pcutView.setMargins(xleft, ytop, 0, 0);
			layoutMain.updateViewLayout(cutView, pcutView);
		} catch (Exception error) {
		} catch (Error error) {
		}
	}

	// ###########################################
	// on destroy activity
	// ###########################################
	@Override
	public void onDestroy() {
		// Clears the static path and position and deletes any cut file; a null fileCut is caught.
		super.onDestroy();

		try {
			DB_PATH_EXT = "";
			DB_POSITION = -1;
		} catch (Exception error) {
		} catch (Error error) {
		}

		try {
			if (fileCut.exists()) {
				fileCut.delete();
			}
		} catch (Exception error) {
		} catch (Error error) {
		}

	}

	// ########################################################
	// view for cutting
	// ########################################################
	public class CutView extends View {
		int iWidth = 480;
		int iHieght = 80;
		int iStroke = 5;
		private Paint mPaint;
		private Paint mPaint2;
		Bitmap bw = null;
		Bitmap bh = null;
		Bitmap bw2 = null;
		Bitmap bh2 = null;

		CutView(Context context, int winWidth, int winHieght) {
			super(context);
			iHieght = winHieght;
			iWidth = winWidth;
			// Stroke is a 80th of the shorter screen side, for example 13 px on a 1080-wide
			// screen.
			iStroke = ((dm.widthPixels < dm.heightPixels) ? dm.widthPixels : dm.heightPixels) / 80;

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(12);

			mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint2.setTextAlign(Paint.Align.CENTER);
			mPaint2.setTextSize(12);

			// The arrow bitmaps are decoded from resources for each new frame.
			if (bw == null)
				bw = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_up);
			if (bh == null)
				bh = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_left);
			if (bw2 == null)
				bw2 = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_down);
			if (bh2 == null)
				bh2 = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_right);

		}

		@Override
		protected void onDraw(Canvas canvas) {

			// main rectangle
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(iStroke);
			canvas.drawLine(0, 0, iWidth, 0, mPaint);
			canvas.drawLine(0, 0, 0, iHieght, mPaint);
			canvas.drawLine(iWidth, 0, iWidth, iHieght, mPaint);
			canvas.drawLine(0, iHieght, iWidth, iHieght, mPaint);

			int iStroke2 = iStroke / 3;

			mPaint2.setColor(Color.BLACK);
			mPaint2.setStrokeWidth(iStroke2);
			canvas.drawLine(iStroke2, iStroke2, iWidth - iStroke2, iStroke2, mPaint2);
			canvas.drawLine(iStroke2, iStroke2, iStroke2, iHieght - iStroke2, mPaint2);
			canvas.drawLine(iWidth - iStroke2, iStroke2, iWidth - iStroke2, iHieght - iStroke2, mPaint2);
			canvas.drawLine(iStroke2, iHieght - iStroke2, iWidth - iStroke2, iHieght - iStroke2, mPaint2);

			// Arrows are drawn only when the frame is more than twice an arrow's size in both
			// directions; the top and left arrows reuse the other bitmap's size for their
			// positions.
			if ((bw.getHeight() * 2 < iHieght) & (bw.getWidth() * 2 < iWidth)) {
				canvas.drawBitmap(bw, iWidth / 2 - bw.getWidth() / 2, iHieght - bw.getHeight() - iStroke, mPaint);
				canvas.drawBitmap(bw2, iWidth / 2 - bw.getWidth() / 2, iStroke, mPaint);
				canvas.drawBitmap(bh, iWidth - bh.getWidth() - iStroke, iHieght / 2 - bh.getHeight() / 2, mPaint);
				canvas.drawBitmap(bh2, iStroke, iHieght / 2 - bh.getHeight() / 2, mPaint);
			}

		}

		/**
		 * Zones are tested in this order: near the bottom edge resizes height, near the right edge
		 * resizes width, the top tenth of the preview height drags the top edge, and the left
		 * tenth of the preview width drags the left edge. Anything else returns false, so the
		 * event goes on to the preview beneath, which moves the whole frame.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			try {
				int winX = (int) event.getX();
				int winY = (int) event.getY();
				// The bottom zone starts a tenth of the preview height above the frame's bottom;
				// an 810-tall frame on an 810 preview reacts for Y above 729.
				if ((winY < imgWallpapers.getHeight()) & (winY > iHieght - (imgWallpapers.getHeight()) / 10)) {
					// change height
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						iHieght = winY;
						// Clamped so that the frame's bottom stays on the preview.
						if (iHieght > imgWallpapers.getHeight() - pcutView.topMargin) {
							iHieght = imgWallpapers.getHeight() - pcutView.topMargin;
						}
						invalidate();
						pcutView.height = iHieght;
						layoutMain.updateViewLayout(cutView, pcutView);
					}
				} else if ((winX < imgWallpapers.getWidth()) & (winX > iWidth - ((imgWallpapers.getWidth()) / 10))) {
					// change width
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						iWidth = winX;
						// Clamped so that the frame's right side stays on the preview.
						if (iWidth > imgWallpapers.getWidth() - pcutView.leftMargin) {
							iWidth = imgWallpapers.getWidth() - pcutView.leftMargin;
						}
						invalidate();
						pcutView.width = iWidth;
						layoutMain.updateViewLayout(cutView, pcutView);
					}
				} else if (((int) event.getRawY() > iStatusBarHieght)
						& (winY < imgWallpapers.getHeight() / 10)) {
					// move top edge
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						int xsr = pcutView.topMargin;
						int iRawY = (int) event.getRawY();
						iRawY = iRawY - iStatusBarHieght;
						int xhsr = iHieght;
						// xmsub is the old top margin minus the finger's content-area Y and is
						// positive when the finger is above the edge; a margin of 100 with the
						// finger at 80 gives 20, so the height grows by 20 and the margin becomes
						// 80.
						int xmsub = xsr - iRawY;
						iHieght = iHieght + xmsub;
						if (iHieght > imgWallpapers.getHeight()) {
							iHieght = imgWallpapers.getHeight();
						}
						invalidate();
						// set margins
						pcutView.topMargin = pcutView.topMargin - xmsub;
						// If the margin would go negative, the top is pinned at 0 and the height
						// reverts to its value before this move.
						if (pcutView.topMargin < 0) {
							pcutView.topMargin = 0;
							pcutView.height = xhsr;
							iHieght = xhsr;
						} else {
							pcutView.height = iHieght;
						}
						layoutMain.updateViewLayout(cutView, pcutView);
						iPrEndTop = pcutView.topMargin * 1000 / imgWallpapers.getHeight();
					}
				} else if (winX < (imgWallpapers.getWidth() / 10)) {
					// move left edge
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						int xsr = pcutView.leftMargin;
						int iRawX = (int) event.getRawX();
						// Same as the top edge, but using raw X with no status bar offset and no
						// clamp on width or margin.
						int xmsub = xsr - iRawX;
						iWidth = iWidth + xmsub;
						invalidate();
						// set margins
						pcutView.width = iWidth;
						pcutView.leftMargin = pcutView.leftMargin - xmsub;
						layoutMain.updateViewLayout(cutView, pcutView);
						iPrEndLeft = pcutView.leftMargin * 1000 / imgWallpapers.getWidth();
					}
				} else {
					return false;
				}

			} catch (Exception error) {
			}
			// Runs after every handled event, including non-move ones and caught exceptions, so
			// the preview-touch centering and the crop fractions follow the frame; width 540 on a
			// 1080 preview gives iPrEndW 500.
			iCenterX = iWidth / 2;
			iCenterY = iHieght / 2;
			iPrEndW = iWidth * 1000 / imgWallpapers.getWidth();
			iPrEndH = iHieght * 1000 / imgWallpapers.getHeight();

			return true;
		};

	};

	/**
	 * Background crop: onPreExecute overlays a spinner, doInBackground writes the selected region
	 * of path to fileCut, and onPostExecute removes the overlay and rebuilds the layout from
	 * fileCut. Errors are shown as toasts through publishProgress.
	 */
	public class cutAcyncTask extends AsyncTask<Boolean, String, String> {
		RelativeLayout layoutProgress;
		ProgressBar barCircle;
		Context context;
		int position = -1;
		String path = "";

		public cutAcyncTask(Context context, int position, String path) {
			this.context = context;
			this.position = position;
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// initilaze
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(FP, FP);
			layoutProgress.setLayoutParams(lpProgress);
			// An empty click listener makes the overlay clickable, so it absorbs touches meant for
			// the views beneath while the cut runs.
			layoutProgress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			barCircle = new ProgressBar(context);
			RelativeLayout.LayoutParams lpBarCircle = new RelativeLayout.LayoutParams(dm.widthPixels / 5,
					dm.widthPixels / 5);
			lpBarCircle.addRule(RelativeLayout.CENTER_IN_PARENT, FP);
			barCircle.setLayoutParams(lpBarCircle);

			try {
				layoutProgress.removeView(barCircle);
				layoutProgress.addView(barCircle);

			} catch (Exception error) {
			} catch (OutOfMemoryError error) {
			}

			try {
				layoutMain.removeView(layoutProgress);
				layoutMain.addView(layoutProgress);
			} catch (Exception error) {
			} catch (OutOfMemoryError error) {
			}
			try {
				ActivityPhotoSmall.myGC();
			} catch (Exception error) {
			} catch (OutOfMemoryError error) {
			}

		}

		@Override
		protected String doInBackground(Boolean... params) {
			try {
				Thread.currentThread().setName("cutAcyncTask");
			} catch (Throwable error) {
			}
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(path);
				try {
					BitmapFactory.decodeStream(fis, null, o);
				} catch (Exception error) {
				} catch (Error error) {
				}
				fis.close();
				fis = null;

				// iw becomes the longer screen side and is used only for the 1300 test, which
				// picks the sampling rule and the JPEG quality.
				int iw = dm.widthPixels;
				int ih = dm.heightPixels;
				int iwsm = o.outWidth;
				int ihsm = o.outHeight;

				int x = 1;

				if (iw <= ih) {
					iw = ih;
				}

				// iwsm and ihsm are halved along with each doubling of x, so they track the
				// sampled size. A 4000x3000 image on a 1080x2340 screen stops at x = 2 with
				// 2000x1500.
				if (iw > 1300) {
					while ((o.outWidth / x >= (dm.widthPixels * 2)) || (o.outHeight / x >= (dm.heightPixels * 2))) {
						x *= 2;
						iwsm = (iwsm / 2);
						ihsm = ihsm / 2;
					}
				} else {
					while ((o.outWidth / x >= (dm.widthPixels * 2)) && (o.outHeight / x >= (dm.heightPixels * 2))) {
						x *= 2;
						iwsm = (iwsm / 2);
						ihsm = ihsm / 2;
					}
				}

				// Maps the thousandths onto the sampled size; iPrEndLeft 327 and iPrEndW 345 on
				// 2000 give left 654 and width 690. A value over 1000 leaves that axis uncut.
				boolean isCut = false;
				int left = 0;
				int top = 0;
				int width = iwsm;
				int hieght = ihsm;
				// get left and top point
				if (iPrEndW <= 1000) {
					isCut = true;
					left = iPrEndLeft * iwsm / 1000;
					width = iPrEndW * iwsm / 1000;
				}
				if (iPrEndH <= 1000) {
					isCut = true;
					top = iPrEndTop * ihsm / 1000;
					hieght = iPrEndH * ihsm / 1000;
				}

				// Shifts the origin back so that the region ends inside the bitmap when rounding
				// pushed it over.
				if (isCut) {
					if (left + width > iwsm) {
						left = iwsm - width;
					}
					if (top + hieght > ihsm) {
						top = ihsm - hieght;
					}
				}

				o.inJustDecodeBounds = false;
				o.inSampleSize = x;
				o.inPurgeable = true;
				fileCut = ActivityPhotoSmall.getCacheDirCutFile();

				// JPEG quality is 95, or 80 when the longer screen side exceeds 1300.
				int c = 95;
				if (iw > 1300) {
					c = 80;
				}
				// At this point o.outWidth and o.outHeight are still the full bounds, so this
				// branch is taken when sampling changed the size. The decoded bitmap is then
				// scaled to iwsm x ihsm, the size the crop rectangle was computed for.
				if ((iwsm != o.outWidth) | (ihsm != o.outHeight)) {
					if (isCut) {
						Bitmap bm = BitmapFactory.decodeFile(path, o);
						bm = Bitmap.createScaledBitmap(bm, iwsm, ihsm, false);

						bm = Bitmap.createBitmap(bm, left, top, width, hieght);

						try {
							writeJpeg(bm, c, fileCut);
						} catch (Exception error) {
							publishProgress(error.toString());
							return null;
						} catch (Error error) {
						}
						bm.recycle();
						bm = null;
					} else {
						fis = new FileInputStream(path);

						try {
							Bitmap bm = BitmapFactory.decodeStream(fis, null, o);
							bm = Bitmap.createScaledBitmap(bm, iwsm, ihsm, true);
							try {
								writeJpeg(bm, c, fileCut);
							} catch (Exception error) {
								publishProgress(error.toString());
							} catch (Error error) {
							}
							bm.recycle();
							bm = null;
						} catch (Exception error) {
						} catch (Error error) {
						}
						fis.close();
						fis = null;
					}
				} else {
					if (isCut) {
						fis = new FileInputStream(path);

						Bitmap bm = BitmapFactory.decodeStream(fis, null, o);
						bm = Bitmap.createBitmap(bm, left, top, width, hieght);
						try {
							writeJpeg(bm, c, fileCut);
						} catch (Exception error) {
							publishProgress(error.toString());
						} catch (Error error) {
						}
						bm.recycle();
						bm = null;
						fis.close();
						fis = null;
					} else {
						fis = new FileInputStream(path);
						Bitmap bm = BitmapFactory.decodeStream(fis, null, o);
						try {
							writeJpeg(bm, c, fileCut);
						} catch (Exception error) {
							publishProgress(error.toString());
						} catch (Error error) {
						}
						bm.recycle();
						bm = null;
						fis.close();
						fis = null;
					}
				}

			} catch (Exception error) {
				try {
					publishProgress(error.toString());
				} catch (Exception error2) {
				} catch (OutOfMemoryError error3) {
				}
				return null;
			} catch (OutOfMemoryError error4) {
				try {
					publishProgress(error4.toString());
				} catch (Exception error2) {
				} catch (OutOfMemoryError error3) {
				}
				return null;
			}

			return "OK";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			try {
				if (values != null) {
					if (values.length > 0) {
						// Empty messages are skipped; others are shown as a toast and logged.
						if (values[0].length() > 0) {
							Toast.makeText(context, values[0], 1000).show();
							Log.d("=============", values[0]);
						}
					}
				}
			} catch (Exception error) {
			} catch (Error error) {
			}
		};

		@Override
		protected void onPostExecute(String result) {
			// The result is not checked: the overlay is removed and the layout rebuilt from
			// fileCut after failures too, and a null fileCut is caught, which leaves the current
			// layout.
			try {
				try {
					layoutProgress.removeView(barCircle);
				} catch (Exception error) {
				} catch (OutOfMemoryError error) {
				}
				try {
					barCircle = null;
					try {
						layoutMain.removeView(layoutProgress);
					} catch (Exception error) {
					} catch (OutOfMemoryError error) {
					}
					layoutProgress = null;
					path = null;
				} catch (Exception error) {
				} catch (Error error) {
				}
			} catch (Exception error) {
			} catch (Error error) {
			}
			try {
				context = null;
				ActivityPhotoSmall.startGCNow();
			} catch (Exception error) {
			} catch (Error error) {
			}

			try {
				// Rebuilds the layout with the cut image as the preview, which recomputes the
				// frame and iPrEnd*. DB_PATH_EXT is unchanged, so Save still targets the original
				// file.
				setLayout(fileCut.getAbsolutePath());
			} catch (Exception error) {
				error.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}

			return;
		}

	}

};
