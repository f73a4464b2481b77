package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityPhoto extends Activity {

	public static int DISPLAY_WIDTH = 1000;
	public static int DISPLAY_HEIGHT = 1000;

	ViewPager viewPagerPhoto;
	public AdapterForMultiPhoto adapterForPhoto;
	private DisplayMetrics dm;
	int iSize = 160;
	static boolean isWallpapersSet = false;

	private boolean isShowBottomPanel = false;
	public RelativeLayout layoutMain; 

	
	/**
	 * Pager adapter with one full-screen page per row; each page starts with a spinner and swaps
	 * in the decoded big photo.
	 */
	public class AdapterForMultiPhoto extends PagerAdapter {
		public ArrayList<RowPhotoSmall> tmpRow;
		public Context context;
		
		Handler hUpdateAdapter;
		Runnable rUpdateAdapter;
		public AdapterForMultiPhoto(Context context,
				ArrayList<RowPhotoSmall> tmp) {
			this.context = context;
			this.tmpRow = tmp;
			try {
				try {
					hUpdateAdapter.removeCallbacks(rUpdateAdapter); 
				} catch (Exception e) {
				}
			} catch (Error e) {
				return;
			}
			try {
				hUpdateAdapter=null;
				rUpdateAdapter=null;
				// The no-argument Handler binds to the looper of the constructing thread. The
				// adapter must be built on the UI thread so that runnables posted from the loading
				// thread touch views there.
				hUpdateAdapter = new Handler();
				rUpdateAdapter = new Runnable() {
					@Override
					public void run() {
						try {
							if(adapterForPhoto!=null)adapterForPhoto.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				};	
			} catch (Exception | Error e) {
				 
			}
		}

		@Override
		public int getCount() {
			try {
				 
				// A null list yields zero pages instead of throwing.
				return ( tmpRow.size());
			} catch (Exception e) {
				return 0;
			}
			}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// The page layout itself is the key object returned by instantiateItem.
			return view == ((View) object);
		
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			try {
				((View) object).destroyDrawingCache();
			} catch (Exception e) {
				 e.printStackTrace();
				
			}
			catch ( Error e) {
				 e.printStackTrace();
				
			}
		}

		@Override
		public Object instantiateItem(final View container, final int position) {

			try {

				final LinearLayout lil = new LinearLayout(context);
				lil.setOrientation(LinearLayout.VERTICAL);
				lil.setGravity(Gravity.CENTER);
				lil.setMinimumWidth(DISPLAY_WIDTH);
				lil.setMinimumHeight(DISPLAY_HEIGHT);
				
					lil.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								
								
						//визуальное реагирование на картинку.
								if (!isShowBottomPanel) {
									ActivityPhoto.this.openBottomPanel();
								} else {
									ActivityPhoto.this.closeBottomPanel();
								}
								
								
								
							} catch (Exception | Error e) {
							
							 
							
							}
						}
					});
					lil.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							try {
								//меню для картинки
								new DialogMenu(context).show();
							} catch (Exception | Error e) {
							
							 
							
							}
							// Returning false leaves the long press unconsumed, so lifting the
							// finger can also deliver a click and toggle the bottom panel.
							return false;
						}
					});
					// The big photo counts as present only if its file exists and is not empty;
					// otherwise the page waits for a download or shows a placeholder.
					if (tmpRow
							.get(position).getFileBigPhoto() != null
							&& tmpRow
									.get(position)
									.getFileBigPhoto().exists()
							&& tmpRow
									.get(position).getFileBigPhoto()
									.length() != 0) {
						try {

							if (tmpRow
									.get(position).getFileBigPhoto() != null
									&& tmpRow
											.get(position)
											.getFileBigPhoto().exists()) {

								//БОЛЬШАЯ

										final TouchImageView img = new TouchImageView(
												context);

										try {
											lil.removeAllViews();
										} catch (Exception e) {
										}
										lil.addView(img);

										// The memory cache is keyed by the file's absolute path,
										// so a hit shows the image at once without starting a
										// thread.
										if (getBitmapFromMemCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()) != null) {
											img.setImageBitmap(getBitmapFromMemCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()));
										} else {
											try {
												final ProgressBar barProgress = new ProgressBar(context);
												LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iSize / 2,iSize / 2);
												layoutParams.setMargins(1, 1, 1, 1);
												layoutParams.gravity = Gravity.CENTER;
												barProgress.setLayoutParams(layoutParams);
												lil.addView(barProgress);
											} catch (Exception | Error e) {
											}
											 	
											// While wallpapers are being set, no decode thread is
											// started and the page keeps only its spinner.
											if (!isWallpapersSet ) {																			
												
												// Weak references keep the loading thread from
												// holding a page that has been destroyed. If they
												// are cleared, setImagePostDelay gets null and falls
												// back to a delayed adapter refresh.
												final WeakReference<TouchImageView> refImg = new WeakReference<TouchImageView>(img);
												final WeakReference<LinearLayout> refLayout = new WeakReference<>(lil); 
												new Thread() {
													public void run() {
														try {
															Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
															
															setImagePostDelay (  position,
																	refImg.get(),
																	
																	refLayout.get());
														

														} catch (Exception e) {
															e.printStackTrace();
																													 
														}catch (Error e) {
															e.printStackTrace();
														}
													}
												}.start(); 
											}
										}

										img.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT));

										img.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												 if(!isShowBottomPanel){
														openBottomPanel();
												 }else{
														closeBottomPanel();
												 } 
											}
										});
										img.setOnLongClickListener(new OnLongClickListener() {
											@Override
											public boolean onLongClick(View v) {
												new DialogMenu(context)
														.show();
												return false;
											}
										});

							} else {
								final ProgressBar barProgress = new ProgressBar(
										context);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										iSize / 2, iSize / 2);
								layoutParams.setMargins(1, 1, 1, 1);
								layoutParams.gravity = Gravity.CENTER;
								barProgress.setLayoutParams(layoutParams);
								lil.addView(barProgress);
							}

						} catch (Exception e) {
							
							// The isLoad flag stops the same row from being queued for loading
							// twice when its page is rebuilt.
							if (!tmpRow.get(position).isLoad()) {

								setNewTurnRow(position);
								tmpRow.get(position).setIsLoad(true);
							}
							ProgressBar barProgress = new ProgressBar(context);
							barProgress.setFocusable(false);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iSize / 2,
									iSize / 2);
							layoutParams.setMargins(1, 1, 1, 1);
							layoutParams.gravity = Gravity.CENTER;
							barProgress.setLayoutParams(layoutParams);
							lil.addView(barProgress);
						}catch (OutOfMemoryError e) {
							// On running out of memory, the page shows a message, and the delayed
							// refresh rebuilds it once memory may have been freed.
							ActivityPhotoSmall.isOutOffMemory = true;
							
							ActivityPhotoSmall.startGC();
							TextView txt = getOopsTxt("Out Of Memory");
							txt.setFocusable(false);
							lil.addView(txt);
							try {
								hUpdateAdapter.removeCallbacks(rUpdateAdapter);
							} catch (Exception e1) {
								 
							}
							// Removing before posting collapses repeated requests into a single
							// refresh 500 ms after the last one.
							hUpdateAdapter.postDelayed(rUpdateAdapter, 500);
							 
						}
					} else {
						try {

							// An empty href means there is nothing to download, so a dotted
							// placeholder is shown instead of a spinner.
							if (tmpRow.get(position).getHrefBigPhoto().length() > 0) {
								ProgressBar barProgress = new ProgressBar(context);
								barProgress.setFocusable(false);
								LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(iSize / 2,iSize / 2);
								layoutParams.setMargins(1, 1, 1, 1);
								layoutParams.gravity = Gravity.CENTER;
								barProgress.setLayoutParams(layoutParams);
								lil.addView(barProgress);
	
								// Loading is started only for the current page and pages after it.
								if (position >= viewPagerPhoto.getCurrentItem()) {
									if (!tmpRow.get(position).isLoad()) {
										setNewTurnRow(position);
										tmpRow.get(position).setIsLoad(true);
									}
								}
		
							} else {
		
								lil.addView(getOopsTxt("....."));
							}
						} catch (Exception e) {

							lil.addView(getOopsTxt("oops"));

						}
					}
					 

				((ViewPager) container).removeView(lil);
				((ViewPager) container)
						.addView(
								lil,
								new ViewGroup.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
				
				return lil;
			}  catch (Exception e) {
				 e.printStackTrace();
				// On failure, an empty layout is returned that was never added to the container.
				return new LinearLayout(context);
			}
			catch (Error e) {
				 e.printStackTrace();
				return new LinearLayout(context);
			}
		}

		public Object getItem(int position) {
			return tmpRow.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// With POSITION_NONE, the ViewPager drops and rebuilds every page on each
			// notifyDataSetChanged, so posting rUpdateAdapter reloads pages that failed or were
			// waiting.
			return PagerAdapter.POSITION_NONE;
		}

		private TextView getOopsTxt(String txtSte) {
			TextView txt = new TextView(context);
			txt.setFocusable(false);
			txt.setSingleLine(true);
			txt.setTextSize(txt.getTextSize() + 3);
			txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			txt.setGravity(Gravity.CENTER);
			txt.setText(txtSte);
			txt.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(1, 5, 1, 5);
			txt.setLayoutParams(lp);
			return txt;
		}

		/**
		 * This runs on a background thread: it reads the bounds, picks a sample size, decodes and
		 * caches the bitmap, then hands display over to the UI thread.
		 */
		private void setImagePostDelay(final int position,
				final TouchImageView img1, final LinearLayout lil) {
			try {
				if (tmpRow
						.get(position).getFileBigPhoto() != null
						&& tmpRow
								.get(position).getFileBigPhoto().exists()) {
					final BitmapFactory.Options optionsOfCurrentBitmap = new BitmapFactory.Options();
					optionsOfCurrentBitmap.inJustDecodeBounds = true;
					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					BitmapFactory
							.decodeStream(
									new FileInputStream(
											ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()),
									null, optionsOfCurrentBitmap);

					int w = optionsOfCurrentBitmap.outWidth;
					int h = optionsOfCurrentBitmap.outHeight;

					if (w > dm.widthPixels & h > dm.heightPixels) {
						// The ratio is kept in thousandths so the arithmetic stays in int. For
						// 4000x3000 on 1080x1920: 1080*1000/4000 = 270, so h = 3000*270/1000 = 810
						// and w = 1080.
						h = h*((dm.widthPixels * 1000) / w) /1000;
						w = dm.widthPixels;
					}
					if (w > dm.widthPixels & h > dm.heightPixels) {
						w = w*((dm.heightPixels * 1000) / h) /1000;
						h = dm.heightPixels;
					}

					if (w < dm.widthPixels) {
						h = h*((dm.widthPixels * 1000) / w) /1000;
						w = dm.widthPixels;
					}
					if (h < dm.heightPixels) {
						w = w*((dm.heightPixels * 1000) / h) /1000;
						h = dm.heightPixels;
					}

					// Determine how much to scale down the image
					int scaleFactor = 1;
					// A picture wider or taller than the screen plus a third starts at half size.
					// For 4000x3000 on 1080x1920, 4000 > 1440 gives 2, and the loop stops because
					// 4000/2/2 = 1000 < 1080 and 750 < 1920. The factor is always a power of two.
					if (optionsOfCurrentBitmap.outWidth > dm.widthPixels
							+ dm.widthPixels / 3
							| optionsOfCurrentBitmap.outHeight > dm.heightPixels
									+ dm.heightPixels / 3) {
						scaleFactor=2;
					}
					while ((optionsOfCurrentBitmap.outWidth / scaleFactor /2 >= dm.widthPixels)
							| (optionsOfCurrentBitmap.outHeight / scaleFactor /2 >= dm.heightPixels)) {
						scaleFactor *= 2;
					}
					final BitmapFactory.Options optionsOfScaledDownBitmap = new BitmapFactory.Options();
					optionsOfScaledDownBitmap.inSampleSize = scaleFactor;
					optionsOfScaledDownBitmap.inPurgeable=true;
					final Bitmap bitmap = BitmapFactory
							.decodeStream(
									new FileInputStream(
											ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()),
									null, optionsOfScaledDownBitmap);
					addBitmapToMemoryCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath(), bitmap);
					// Views are changed only inside the runnable posted to the UI thread, never on
					// the loading thread.
					if (img1 != null & lil != null) {
						hUpdateAdapter.post(new Runnable() {
							@Override
							public void run() {
								lil.removeAllViews();
								lil.addView(img1);
								img1.setImageBitmap(getBitmapFromMemCache(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto.getAbsolutePath()));
								lil.setFocusable(false);
								img1.setFocusable(false);
							}
						});
					} else {
						
						try {
							hUpdateAdapter.removeCallbacks(rUpdateAdapter);
						} catch (Exception er) {
						}
						hUpdateAdapter.postDelayed(rUpdateAdapter,500);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				try {
					ActivityPhotoSmall.isOutOffMemory = true;
					 
					ActivityPhotoSmall.startGC();
					newInstans();
					ActivityPhotoSmall.startGC();
				} catch (Exception er) {

				}
			}
		}

	}

	
	/**
	 * Mirrors each listed photo horizontally or vertically, rewrites its file in place, and shows
	 * a progress overlay over layoutMain meanwhile.
	 */
	public class setFlipAcync extends AsyncTask<Boolean, Integer, Boolean> {
		ArrayList<Integer> rowPosition = new ArrayList<Integer>();
		boolean horizontal = false;
		Context context;
		RelativeLayout rLayoutProgress_aSP;
		ProgressBar barCircle_aSP;
		String pathLoadReSize="";

		public setFlipAcync(Context context,
				ArrayList<Integer> rowPosition, boolean horizontal) {
			this.context = context;
			this.rowPosition = rowPosition;
			this.horizontal = horizontal;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			rLayoutProgress_aSP = new RelativeLayout(context);
			rLayoutProgress_aSP.setId(getNextID());
			rLayoutProgress_aSP
					.setBackgroundResource(R.drawable.border_for_clear_dialog);

			RelativeLayout.LayoutParams rLP_CompletbarProgress = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rLayoutProgress_aSP.setLayoutParams(rLP_CompletbarProgress);

			barCircle_aSP = new ProgressBar(context);
			RelativeLayout.LayoutParams paramsProgBaCircle = new RelativeLayout.LayoutParams(
					DISPLAY_WIDTH / 5, DISPLAY_WIDTH / 5);
			paramsProgBaCircle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			barCircle_aSP.setLayoutParams(paramsProgBaCircle);

			try {
				rLayoutProgress_aSP.removeView(barCircle_aSP);
				rLayoutProgress_aSP.addView(barCircle_aSP);
			} catch (Exception | OutOfMemoryError e) {

			}
			try {
				layoutMain.removeView(rLayoutProgress_aSP);
				layoutMain.addView(rLayoutProgress_aSP);
			} catch (Exception | OutOfMemoryError e) {
			}

		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			try {

				// Each position has its own try, so one failed photo does not stop the rest.
				for (int i = 0; i < rowPosition.size(); i++) {
					try {
						final int position = rowPosition.get(i);
						pathLoadReSize = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						FileInputStream fileInputStream = new FileInputStream(
								pathLoadReSize);
						try {
							BitmapFactory.decodeStream(fileInputStream,null, options);
						} catch (Exception | Error e) {
						}
						
					fileInputStream.close();
					int scale = 1;
					if (dm.widthPixels > 0) {
						// The loop only runs when the width is known; with a width of 0, every
						// size test is true and the loop would never end. The result keeps the
						// decoded image at least twice the screen size: 4000x3000 on 1080x1920
						// stops at scale 2 (2000 < 2160 and 1500 < 3840).
						while ((options.outWidth / scale >= dm.widthPixels * 2)
								| (options.outHeight / scale >= dm.heightPixels * 2))
							scale *= 2;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = scale;
					options.inPurgeable = true;
					Bitmap bitmapFrom = BitmapFactory.decodeFile(pathLoadReSize, options);
					// ********** Horizontal OR Vertical **************//

					Matrix matrix = new Matrix();
					// A negative scale mirrors along one axis; the translation shifts the mirrored
					// image back into positive coordinates.
					if (horizontal) {
						matrix.setScale(-1, 1);
						matrix.postTranslate(options.outWidth, 0);
					} else {
						matrix.setScale(1, -1);
						matrix.postTranslate(0, options.outHeight);
					}

					Bitmap bitmapTo = Bitmap.createBitmap(bitmapFrom, 0, 0, bitmapFrom.getWidth(), bitmapFrom.getHeight(), matrix, true);

					FileOutputStream fout = new FileOutputStream(pathLoadReSize);

					// The mirrored image replaces the original file, re-encoded as JPEG at quality
					// 70.
					bitmapTo.compress(Bitmap.CompressFormat.JPEG, 70, fout);

					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
							.getFileSmall() != null
							&& ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
									.getFileSmall().exists()) {
						// The thumbnail no longer matches the rewritten file, so it is deleted.
						ActivityPhotoSmallStatic.rowPhotoSmall.get(position)
								.getFileSmall().delete();
					}
					try {
						bitmapTo.recycle();
					} catch (Exception | Error e) {
					}
					ActivityPhotoSmall.startGC();
					// The position is passed to onProgressUpdate so the row's gallery image and
					// selection are reset on the UI thread.
					publishProgress( position);
					
					} catch (Exception | Error e) {
						
					}
				}

				return null;
			} catch (Exception | Error e) {
				return null;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			try {
				if(values!=null && values[0]>=0){
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setNullImgGallery();
				ActivityPhotoSmallStatic.rowPhotoSmall.get(values[0]).setSelected(false);
				}
				
			} catch (Exception | Error e) { 
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			try {
				rLayoutProgress_aSP.removeView(barCircle_aSP);
			} catch (Exception | Error e) {
			}
			try {
				layoutMain.removeView(rLayoutProgress_aSP);
			} catch (Exception | Error e) { 
			}
			try {
				// Both adapters are refreshed after all files are rewritten, so the pages and
				// thumbnails pick up the flipped images.
				if(adapterForPhoto!=null)adapterForPhoto.notifyDataSetChanged();
				if (ActivityPhotoSmall.getInstance() != null 
						&& ActivityPhotoSmall.getInstance().adapterForPhotoSmall != null) {
					ActivityPhotoSmall.getInstance().adapterForPhotoSmall.notifyDataSetChanged();
				}
			} catch (Exception | Error e) {
			}
			ActivityPhotoSmall.startGC();
		}
	}

}
