package com.cysavik.wallpaper;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Full-screen photo pager with a slide-in properties panel on the right. Positions and the source
 * name are shared through static fields.
 */
public class ActivityPhoto extends Activity {

	public static boolean isChengeMode;
	private static int viewVisiblePositionChengeMode;
	public static int DB_POSITION;
	public static String DB_DOMEN = "";
	public static int DISPLAY_WIDTH = 1000; // ширина эркана
	public static int DISPLAY_MAX = 1000;

	public RelativeLayout layoutMain;
	public AdapterForMultiPhoto adapterForPhoto;
	ViewPager viewPagerPhoto;
	TextView txtInfoBigPhoto;
	ListView galleryLV; 

	int iSize = 160;
	private DisplayMetrics dm;

	private RelativeLayout layoutGalleryPanel;
	private boolean isOpenProperties = false;
	private TextView txtProperties;
	private RelativeLayout layoutProperties;
	private int widthProperties = 100;
	private int widthScreen = 300;
	private int xMoveProperties = 0;
	int xPropertiesRunOpen = 0;
	private boolean isNotProperties = false;

	private LinearLayout layoutAds;

	private boolean isShowBottomPanel = false;

	private Gallery gallery;

	private void createUIPhotoSmall() {

		// Размеры превью
		if (DISPLAY_WIDTH <= 480) {
			iSize = DISPLAY_WIDTH / 3;
		} else {
			iSize = DISPLAY_WIDTH / 5;
		}

		try {
			adapterForPhoto = new AdapterForMultiPhoto(this, ActivityPhotoSmallStatic.rowPhotoSmall);
		} catch (Exception e) {
			adapterForPhoto = null;
		} catch (OutOfMemoryError e) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}
		if (adapterForPhoto == null) {
			finish();
		}

		viewPagerPhoto = new ViewPager(this);
		RelativeLayout.LayoutParams rept = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rept.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		viewPagerPhoto.setLayoutParams(rept);
		viewPagerPhoto.setAdapter(adapterForPhoto);

		viewPagerPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {

				ActivityPhotoSmall.startGC();

				DB_POSITION = position;

				try {// Обработка Выбора
					ActivityPhotoSmall.nowPosition = position;
					// Requests more items once the selection is within the last three entries.
					// Local photos never load more, and the other sources stop after 100 errors.
					if (position >= (ActivityPhotoSmallStatic.rowPhotoSmall.size() - 3)) { // если мы находимся в конце галереи - качаем еще
						if (DB_DOMEN.equals(getString(R.string.presetSystemFavorite))) {
							new ActivityPhotoSmall.loadFavoritePhotoSmallAsuncTask(getApplicationContext(), DISPLAY_MAX / 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
						} else if (DB_DOMEN.equals(getString(R.string.presetSystemLocale))) {
							// локальные фото не подгружаются
						} else if (DB_DOMEN.equals(getString(R.string.presetSystemPopulare))) {
							if (ActivityPhotoSmall.errorCount < 100) {
								ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(getApplicationContext());
							}
						} else {
							if (ActivityPhotoSmall.errorCount < 100) {
								ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(getApplicationContext());
							}
						}
					}
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
					ActivityPhotoSmall.isOutOffMemory = true;
				}

				// Each follow-up step has its own try block, so a failure in one still lets the
				// others run.
				try {
					if (gallery != null) {
						gallery.setSelection(position);
					}
				} catch (Exception e) {

				} catch (OutOfMemoryError e) {
					ActivityPhotoSmall.isOutOffMemory = true;
				}

				try {
					if (galleryLV != null) {
						galleryLV.setSelection(position);
					}
				} catch (Exception e) {

				} catch (OutOfMemoryError e) {
					ActivityPhotoSmall.isOutOffMemory = true;
				}

				try {
					setTextPopup(position);
				} catch (Throwable e) {

				}

				clearBMP(position);

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		viewPagerPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (isShowBottomPanel == false) {
						openBottomPanel();
					} else {
						closeBottomPanel();
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		});

		viewPagerPhoto.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				try {
					new DialogMenu(getApplicationContext()).show();

				} catch (Throwable e) {

				}
				return true;
			}
		});

		try {
			layoutMain.removeView(viewPagerPhoto);
			layoutMain.addView(viewPagerPhoto);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}

		try { // Создаем панель свойств
			isOpenProperties = false;
			// The panel is hidden by a left margin of widthScreen and fully open at widthScreen -
			// widthProperties. It takes 3/4 of the width in portrait and 1/2 in landscape; for
			// example, 1080 wide in portrait gives 810, open at margin 270.
			widthScreen = dm.widthPixels;
			if (dm.widthPixels < dm.heightPixels) {
				widthProperties = widthScreen * 3 / 4;
			} else {
				widthProperties = widthScreen / 2;
			}

			RelativeLayout layoutOpenClose = new RelativeLayout(this);
			// A thin strip on the right edge (1/50 of the width) catches drags that open the
			// panel. It is added before the panel, so the panel draws on top of it.
			android.widget.RelativeLayout.LayoutParams layoutOpenCloseParams = new android.widget.RelativeLayout.LayoutParams(dm.widthPixels / 50, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutOpenCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutOpenClose.setLayoutParams(layoutOpenCloseParams);
			layoutOpenClose.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							int x = (int) event.getRawX();
							// The edge strip has no grab offset, so the raw finger x becomes the
							// panel's left margin directly.
							if (x >= (widthScreen - widthProperties) && x <= widthScreen) {
								// Получаем нашу параметризацию
								android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
								// Устанавливаем позицию
								lp.setMargins(x, 0, 0, 0);
								// Применяем настройки
								layoutMain.updateViewLayout(layoutProperties, lp);
								return true;
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							int x = (int) event.getRawX();
							int startX = xMoveProperties;
							if (isOpenProperties) {
								// When open, a release closes the panel once it has moved right by
								// more than a sixth of its width. For example, with widthScreen
								// 1080 and widthProperties 810, a release past 405 closes it.
								if (x > (widthScreen - (widthProperties * 5 / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							} else {
								// When closed, a release opens the panel only if it was pulled
								// left by more than a sixth of its width. For example, with 1080
								// and 810, a release at or before 945 opens it.
								if (x > (widthScreen - (widthProperties / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							}
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							xMoveProperties = (int) event.getRawX();
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
					// Always consumes the touch, so the gestures never reach the views beneath.
					return true;
				}
			});
			layoutMain.addView(layoutOpenClose);

			layoutProperties = new RelativeLayout(this);
			layoutProperties.setId(getNextID());
			layoutProperties.setBackgroundColor(Color.argb(220, 30, 30, 30));

			android.widget.RelativeLayout.LayoutParams layoutPropertiesParams = new android.widget.RelativeLayout.LayoutParams(widthProperties, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutPropertiesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			try {
				if (txtInfoBigPhoto != null) {
					layoutPropertiesParams.addRule(RelativeLayout.ABOVE, txtInfoBigPhoto.getId());
				}
				// In portrait the panel sits below the gallery panel, otherwise below the ad
				// layout. It always stays above the info text when that text exists.
				if (dm.widthPixels < dm.heightPixels && layoutGalleryPanel != null) {
					layoutPropertiesParams.addRule(RelativeLayout.BELOW, layoutGalleryPanel.getId());
				} else {
					if (layoutAds != null) {
						layoutPropertiesParams.addRule(RelativeLayout.BELOW, layoutAds.getId());
					}
				}
			} catch (Exception e) {
			}
			layoutPropertiesParams.setMargins(widthScreen, 0, 0, 0);
			layoutProperties.setLayoutParams(layoutPropertiesParams);
			layoutMain.addView(layoutProperties);

			layoutProperties.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// x is the new left edge of the panel, with the grab offset taken out;
							// it is only applied while it lies between the open position and
							// widthScreen.
							int x = (int) event.getRawX() - xMoveProperties;
							if (x >= (widthScreen - widthProperties) && x <= widthScreen) {
								// Получаем нашу параметризацию
								android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
								// Устанавливаем позицию
								lp.setMargins(x, 0, 0, 0);
								// Применяем настройки
								layoutMain.updateViewLayout(layoutProperties, lp);
								return true;
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							int x = (int) event.getRawX() - xMoveProperties;
							int startX = xMoveProperties;
							if (isOpenProperties) {
								if (x > (widthScreen - (widthProperties * 5 / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							} else {
								if (x > (widthScreen - (widthProperties / 6))) {
									xPropertiesRunOpen = x;
									setClosePropertiesRun();
								} else {
									xPropertiesRunOpen = x;
									setOpenPropertiesRun();
								}
							}
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Stores the finger's offset from the panel's left edge when it is
							// fully open (margin widthScreen - widthProperties), so that on move
							// the edge follows the finger without jumping to it.
							xMoveProperties = ((int) event.getRawX()) + widthProperties - widthScreen;
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
					return true;
				}
			});

			LinearLayout layoutInLayoutProperties = new LinearLayout(this);
			// The inner width is reduced by width/20, which equals the two width/40 side margins,
			// so the content fits inside the panel.
			android.widget.RelativeLayout.LayoutParams layoutInLayoutPropertiesParams = new android.widget.RelativeLayout.LayoutParams(widthProperties - (dm.widthPixels / 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutInLayoutProperties.setMinimumWidth(widthProperties - (dm.widthPixels / 20));
			layoutInLayoutPropertiesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutInLayoutPropertiesParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutInLayoutPropertiesParams.setMargins((dm.widthPixels / 40), (dm.widthPixels / 40), (dm.widthPixels / 40), (dm.widthPixels / 40));
			layoutInLayoutProperties.setLayoutParams(layoutInLayoutPropertiesParams);
			txtProperties = new TextView(this);
			LinearLayout.LayoutParams txtPropertiesParams = new LinearLayout.LayoutParams(widthProperties - (dm.widthPixels / 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
			txtProperties.setLayoutParams(txtPropertiesParams);
			layoutInLayoutProperties.addView(txtProperties);
			layoutProperties.addView(layoutInLayoutProperties);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			if (isChengeMode == false) {

				if ((DB_POSITION >= 0) && (ActivityPhotoSmallStatic.rowPhotoSmall != null) && (DB_POSITION < ActivityPhotoSmallStatic.rowPhotoSmall.size())) {
					viewPagerPhoto.setCurrentItem(DB_POSITION);
					try {
						setTextPopup(DB_POSITION);
					} catch (Throwable e) {

					}

					// The row is passed to setNewTurnRow only when its big photo file is absent or
					// not on disk.
					if ((ActivityPhotoSmallStatic.rowPhotoSmall.get(DB_POSITION).getFileBigPhoto() == null) || (ActivityPhotoSmallStatic.rowPhotoSmall.get(DB_POSITION).getFileBigPhoto().exists() == false)) {
						setNewTurnRow(DB_POSITION);
					}
				}
			}

			// Position 0 is skipped, since a new ViewPager already starts at item 0.
			if ((isChengeMode == true) && (viewVisiblePositionChengeMode > 0) && (ActivityPhotoSmallStatic.rowPhotoSmall != null) && (viewVisiblePositionChengeMode < ActivityPhotoSmallStatic.rowPhotoSmall.size())) {
				viewPagerPhoto.setCurrentItem(viewVisiblePositionChengeMode);
			}

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}

	}

	/**
	 * Hides the panel at once, without the stepped animation.
	 */
	private void setCloseProperties() {
		try {
			isOpenProperties = false;
			// Получаем нашу параметризацию
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
			// Устанавливаем позицию
			lp.setMargins(widthScreen, 0, 0, 0);
			// Применяем настройки
			layoutMain.updateViewLayout(layoutProperties, lp);
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	private void setOpenPropertiesRun() {
		try {
			isOpenProperties = true;
			// Each animation frame moves the panel a tenth of the screen width (108 px at 1080)
			// every 50 ms. The position is clamped so it never passes the open position, which
			// also ends the repeat.
			xPropertiesRunOpen = xPropertiesRunOpen - (widthScreen / 10);
			if (xPropertiesRunOpen < (widthScreen - widthProperties)) {
				xPropertiesRunOpen = (widthScreen - widthProperties);
			}
			// Получаем нашу параметризацию
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
			// Устанавливаем позицию
			lp.setMargins(xPropertiesRunOpen, 0, 0, 0);
			// Применяем настройки
			layoutMain.updateViewLayout(layoutProperties, lp);
			if (xPropertiesRunOpen > (widthScreen - widthProperties)) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						setOpenPropertiesRun();
					}
				}, 50);
			} else {
				// The properties text is filled only after the panel has reached its open
				// position.
				if (isNotProperties == true) {
					setTextProperties();
				}
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	private void setClosePropertiesRun() {
		try {
			isOpenProperties = false;
			// This mirrors the opening animation and stops at widthScreen, where the panel is
			// fully off screen.
			xPropertiesRunOpen = xPropertiesRunOpen + (widthScreen / 10);
			if (xPropertiesRunOpen > widthScreen) {
				xPropertiesRunOpen = widthScreen;
			}
			// Получаем нашу параметризацию
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutProperties.getLayoutParams();
			// Устанавливаем позицию
			lp.setMargins(xPropertiesRunOpen, 0, 0, 0);
			// Применяем настройки
			layoutMain.updateViewLayout(layoutProperties, lp);
			if (xPropertiesRunOpen < widthScreen) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						setClosePropertiesRun();
					}
				}, 50);
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

}
