package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Only one instance is tracked at a time: onCreate registers itself in sInstance and finishes any
 * earlier registered instance, and onDestroy unregisters.
 */
public class ActivitySlideShow extends Activity {

	/**
	 * Filled by getMetrics in onCreate. Besides the size calculations there, the music dialog
	 * width and the menu item margins read it directly.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Overwritten by createUIPhotoSmall from the display width on every setLayout.
	 */
	int iSize = 160; // размер превью изображений

	// ****************************************** стандартные размеры
	public static final int WC = WindowManager.LayoutParams.WRAP_CONTENT;
	public static final int FP = WindowManager.LayoutParams.FILL_PARENT;

	/**
	 * The registered live activity; the download task polls it through getInstance to notice that
	 * the slideshow has been closed mid-download.
	 */
	private static ActivitySlideShow sInstance;
	private SharedPreferences preferences;
	private RelativeLayout layoutMain;

	/**
	 * The millimetre figures are computed once per onCreate; countPixelInMm later sets the row
	 * height of the music list (ten millimetres).
	 */
	static double mmWidth; // ширина экрана в мм
	static double mmHieght; // высота экрана в мм
	static double countPixelInMm; // количество пикселей в 1 мм
	/**
	 * Shared counter for the ids of views created in code. Because getNextID pre-increments, the
	 * first id handed out is 101, and every dialog and overlay draws from the same sequence.
	 */
	public static int ID_AUTO_NEXT = 100; // значение ID для вьюх
	public static int getNextID() {
		ID_AUTO_NEXT++;
		return ID_AUTO_NEXT;
	}

	// ********************* размеры разрешения экрана телефона
	public static int DISPLAY_WIDTH = 1000; // ширина экрана
	public static int DISPLAY_HEIGHT = 1000; // высота экрана
	public static int DISPLAY_MAX = 1000; // наибольшая сторона экрана
	public static int DB_POSITION = 0; // позиция

	/**
	 * Copied from the "db_domen" intent extra. setLoadNewImg(int) compares it with preset strings
	 * to decide how the photo list is refilled; getStringExtra gives null when the extra is
	 * absent.
	 */
	public static String DB_DOMEN = ""; // домен БД

	// ************************************ функции системы */
	static synchronized ActivitySlideShow getInstance() {
		return sInstance;
	}

	/**
	 * Finishes the registered instance and forgets it. The return value is always null, and any
	 * exception or error from finish is printed and swallowed.
	 */
	static synchronized ActivitySlideShow getInstanceFinish() {
		try {
			if (sInstance != null) {
				sInstance.finish();
				sInstance = null;
			}
		} catch (Exception mException) {
			mException.printStackTrace();
		} catch (Error mError) {
			mError.printStackTrace();
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps below run in order: register the instance, apply the window flags, bail out on
		// a just-exited app, measure the screen, and read the intent only when no start position
		// is pending.
		super.onCreate(savedInstanceState);

		// ************************************
		try {
			// If an older slideshow is still registered it is finished first, so that getInstance
			// always returns the newest one.
			if (sInstance == null) {
				sInstance = this;
			} else {
				getInstanceFinish();
				sInstance = this;
			}
		} catch (Exception mException) {
			mException.printStackTrace();
		} catch (Error mError) {
			mError.printStackTrace();
		}

		// Cached for the whole activity; the music and menu helpers re-fetch it if it is ever
		// null.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// кнопки громкости управляют потоком музыки
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setFlagForWindowFullScreen(true); // заголовок окна и статус бар-------
		
		// показ поверх экрана блокировки
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// если приложение только что закрыли через меню, то сразу выходим
		long RestartTime = System.currentTimeMillis()
				- preferences.getLong("FOOL_EXIT", 10000);
		// FOOL_EXIT is written by the menu's exit item just before System.exit. Example: relaunch
		// 1500 ms after exiting gives RestartTime 1500, which lies in (0, 3000), so the process
		// exits again. The default of 10000 makes RestartTime the huge current time, so a fresh
		// install never exits here.
		if (RestartTime > 0 & RestartTime < 3000) {
			System.exit(0); 
		}

		// размер экрана телефона
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// cof corrects a reported xdpi that differs from densityDpi by more than 25 percent.
		// Example: densityDpi 480 and xdpi 320 give 480*100/320-100 = 50, so cof = 1.5 and the
		// effective density becomes 480; a gap of 10 percent leaves cof at 1.
		float cof = 1;
			// xdpi (плотность точек на экране)
			int prosent = (int) (dm.densityDpi * 100 / dm.xdpi) - 100;
			if (prosent < 0)
				prosent = 0 - prosent;
			if (prosent > 25) // если разница в процентах отклонения
				cof = dm.densityDpi / dm.xdpi;

		// расчет ширины и высоты экрана в мм
		mmWidth = (dm.widthPixels * 100 / (dm.xdpi * cof) * 254f / 1000f);
		// Both sizes are pixels divided by the effective dpi times 25.4. Example: 1080 px at an
		// effective 480 dpi is 2.25 inches, or 57.15 mm, which makes countPixelInMm about 18.9.
		mmHieght = (dm.heightPixels * 100 / (dm.ydpi * cof) * 254f / 1000f);

		// количество пикселей в 1 мм
		countPixelInMm = ((double) dm.widthPixels) / mmWidth;

		// DISPLAY_MAX ends up as the longer side. Example: 1080x1920 gives 1920; it sizes and
		// places the pause overlay icons.
		DISPLAY_WIDTH = dm.widthPixels;
		DISPLAY_HEIGHT = dm.heightPixels;
		DISPLAY_MAX = dm.heightPixels;
		if (DISPLAY_WIDTH > DISPLAY_HEIGHT)
			DISPLAY_MAX = DISPLAY_WIDTH;

		// The intent is read only when the shared start position is -1, the value onStop stores
		// when the slideshow really finishes. A recreated activity (rotation) therefore keeps the
		// position and domain it already had.
		if (ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW == -1) {
			Intent thisIntent = getIntent();
			// Позиция элемента что бы перейти на его просмотр
			try {
				// A negative extra is clamped to 0, and any exception falls back to position 0.
				ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW = thisIntent
						.getIntExtra("db_position_start", 0);
				if (ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW < 0)
					ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW = 0;
			} catch (java.lang.Exception mException) {
				ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW = 0;
			} catch (OutOfMemoryError outError) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}
			try {
				// No default is supplied here, so an intent without this extra leaves DB_DOMEN
				// null rather than empty.
				DB_DOMEN = thisIntent.getStringExtra("db_domen");
			} catch (java.lang.Exception mException) {
				DB_DOMEN = "";
			}
		}
		// Run after the screen measurements and before onStart builds the layout.
		ActivityPhotoSmall.startGC();
	}

	@Override
	public void onDestroy() {
		// Clears the registration only when it still points to this object, so finishing an old
		// instance does not unregister the newer one that replaced it.
		try {
			if (sInstance == this)
				sInstance = null;
		} catch (Exception mExc) {
		} catch (Error mErr) {
		}
		super.onDestroy();
	}

	/**
	 * True hides the status bar through FLAG_FULLSCREEN; false clears that flag again.
	 */
	private void setFlagForWindowFullScreen(boolean b) {
		if (b)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Called from every onStart, so each start builds a brand-new root layout and posts a fresh
	 * slideshow start.
	 */
	private void setLayout() {
		layoutMain = new RelativeLayout(this);
		layoutMain.setId(getNextID());
		layoutMain.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams ilp0 = new RelativeLayout.LayoutParams(FP,
				FP);
		layoutMain.setLayoutParams(ilp0);
		// The slide windows are created with FLAG_NOT_TOUCHABLE, so taps pass through them to this
		// black root, where a tap toggles pause.
		layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPause();
			}
		});
		// Returning false leaves the long press unconsumed, so the framework still delivers a
		// click on release and setPause runs after openMenu.
		layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				openMenu();
				return false;
			}
		});

		// The bottom strip is attached before setContentView, so it is part of the first layout
		// pass.
		createUIPhotoSmall();
		setContentView(layoutMain); // <--- загрузка главного окна

		// *********************** запуск слайд шоу
		if (hSlideShowNew == null)
			hSlideShowNew = new Handler();
		// The start is posted rather than run inline, so setNewItemSlideShowStart runs after
		// onStart returns and the content view is installed.
		if (rSlideShowNew == null)
			rSlideShowNew = new Runnable() {
				public void run() {
					setNewItemSlideShowStart();
				}
			};
		hSlideShowNew.removeCallbacks(rSlideShowNew);
		hSlideShowNew.post(rSlideShowNew);
		// Once posted, the runnable stays queued in the Handler, so clearing these fields does not
		// cancel it. Later removeCallbacks calls on hSlideShowNew see null and skip it.
		hSlideShowNew = null;
		rSlideShowNew = null;

	}

	/**
	 * Adds a full-width bar aligned to the bottom of layoutMain and derives iSize from the display
	 * width.
	 */
	private void createUIPhotoSmall() {
		LinearLayout lw = new LinearLayout(this);
		lw.setId(getNextID());
		lw.setBackgroundResource(R.drawable.border_for_button);
		RelativeLayout.LayoutParams lw_pl = new RelativeLayout.LayoutParams(FP,
				WC);
		// FP is -1, the same value as RelativeLayout.TRUE, so passing it turns both rules on.
		lw_pl.addRule(RelativeLayout.CENTER_HORIZONTAL, FP);
		lw_pl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, FP);
		lw.setLayoutParams(lw_pl);

		try {
			// Removing first keeps addView from failing on a view that is already attached; an
			// out-of-memory error only sets the shared flag.
			layoutMain.removeView(lw); // <- удаление старого окна
			layoutMain.addView(lw); // <--- загрузка главного окна
		} catch (java.lang.Exception mException) {
		} catch (OutOfMemoryError outError) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}

		// Narrow screens get thirds and wider ones fifths. Example: a width of 480 gives 160 and a
		// width of 1080 gives 216.
		if (DISPLAY_WIDTH <= 480)
			iSize = DISPLAY_WIDTH / 3;
		else
			iSize = DISPLAY_WIDTH / 5;
	}
	
	/**
	 * Static, so the values survive activity recreation. setNewItemSlideShowStart reloads them
	 * from preferences, and the menu flips them directly while also saving them.
	 */
	private static int prefSlideshowTimeToMoveMSec = 5000;
	private static boolean prefSlideshowAnimationPerehod = true;
	private static boolean prefSlideshowAnimationMove = true;
	private static boolean prefSlideshowRandomNextPosition = true;

	/**
	 * Runs once per posted start. It reloads the four slideshow preferences, derives the drift
	 * refresh interval, makes two blank slot views and requests the first slide.
	 */
	private void setNewItemSlideShowStart() {
		prefSlideshowAnimationMove = preferences.getBoolean("prefSlideshowAnimationMove", true);
		prefSlideshowAnimationPerehod = preferences.getBoolean("prefSlideshowAnimationPerehod", true);
		prefSlideshowRandomNextPosition = preferences.getBoolean("prefSlideshowRandomNextPosition", true);
		prefSlideshowTimeToMoveMSec = preferences.getInt("prefSlideshowTimeToMoveMSec", 5000);
		
		// A slide's drift lasts prefSlideshowTimeToMoveMSec, and one tick runs per this many
		// milliseconds: 100 up to 5000 ms, 130 above 5000, and 180 above 10000. Example: 12000 ms
		// at 180 ms gives about 66 ticks.
		prefSlideshowTimeToMoveMSecRefresh = 100;
		if(prefSlideshowTimeToMoveMSec > 5000){
			prefSlideshowTimeToMoveMSecRefresh = 130;
		}
		if(prefSlideshowTimeToMoveMSec > 10000){
			prefSlideshowTimeToMoveMSecRefresh = 180;
		}
		
		// Fresh views that are not yet attached to any window. Until getNewImageView fills a slot,
		// its params stay null, which endAlpha and startAnimation treat as "nothing to show".
		img1 = new ImageView(this);
		img1.setId(getNextID());
		img2 = new ImageView(this);
		img2.setId(getNextID());
		
		setLoadNewImg();
	}

	// **************************************** СЛАЙД ШОУ **********
	LayoutParams pimg1, pimg2, pimgPause, pimgPauseClose, pimgPausePref;
	/**
	 * Slot 1 is img1/pimg1 and slot 2 is img2/pimg2. imgTmp carries the newly decoded view until
	 * setLoadNewImg(int) assigns it to a slot.
	 */
	ImageView imgTmp, img1, img2, imgPause, imgPauseClose, imgPausePref;
	Handler hSlideShowNew, hSlideShowZoom, hSlideShowAlpha, hSlideShowAlphaEnd;
	Runnable rSlideShowNew, rSlideShowZoom, rSlideShowAlpha, rSlideShowAlphaEnd;
	int tmpShowX, tmpShowY;
	/**
	 * 0 before the first slide, afterwards 1 or 2 for the slot holding the newest slide. 3 -
	 * showImg toggles between 1 and 2.
	 */
	int showImg = 0;
	/**
	 * Counts slides that reached the screen; setLoadNewImg(int) uses it to trigger a reload of the
	 * photo list.
	 */
	int slideShowCounter = 0;
	boolean boolZoomSlideShow = false;
	long timeMove = 0;// для медленного перемещения изображения
	float fZoom = 1f; // для медленного приближения
	/**
	 * Step counter for the slide-in in startAlpha, reset to 0 by startAnimation before each new
	 * slide.
	 */
	int startAlphaCount = 0;

	/**
	 * Set to +1 or -1 by moveSlideStart; iShowX and iShowY are the per-tick pixel drift of the
	 * current slide.
	 */
	int iZoom = 1; // -константа увеличения
	int iShowX = 1; // -шаг сдвига по X
	int iShowY = 1; // -шаг сдвига по Y
	/**
	 * Incremented on every moveSlide tick.
	 */
	int longZoom = 0; // -продолжительность анимации вызовов таймера
	Random rnd = new Random(); // -рандомное число
	/**
	 * nowPosition keeps the previous index so the random pick can try to avoid repeating it.
	 */
	int nextPosition = 0;
	int nowPosition = 0;
	/**
	 * Counts consecutive failures and caps the retry chains (150 in startAnimation and the
	 * download wait, 100 elsewhere). It returns to 0 only when a fade-out finishes in endAlpha.
	 */
	int errorCount = 0;
	/**
	 * While true, setLoadNewImg returns at once, so no new slide starts behind the menu.
	 */
	boolean isShowMenu = false;

	/**
	 * Shows the slot chosen by setLoadNewImg(int) as a new window (two selects slot 2), starts
	 * fading out the other slot and then begins either the slide-in or the drift.
	 */
	private void startAnimation(boolean two) {
		try {
			if (two) {
				// A slot without view or params cannot be added. Toggling showImg back undoes the
				// switch made by setLoadNewImg(int), so the next attempt refills this same slot
				// and leaves the visible slide alone.
				if (img2 == null | pimg2 == null) {
					errorCount++;
					showImg = 3 - showImg;
					// After 149 consecutive failures the chain stops and no further slide is
					// scheduled.
					if (errorCount < 150)
						setLoadNewImg();
					return;
				}
				WindowManager wm = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				// Each slide is a separate top-level window on the WindowManager, not a child of
				// layoutMain, so it has to be removed explicitly on pause, menu and stop.
				wm.addView(img2, pimg2);

			} else {
				if (img1 == null | pimg1 == null) {
					errorCount++;
					showImg = 3 - showImg;
					if (errorCount < 150)
						setLoadNewImg();
					return;
				}
				WindowManager wm = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				wm.addView(img1, pimg1);
			}
			
			// Fades the opposite slot in 0.1 steps; passing 1 makes the first visible step 0.9.
			endAlpha(two, 1);
			// Must be reset here because startAlpha counts its steps up from this value and hands
			// over after ten.
			startAlphaCount = 0;
			
			if(prefSlideshowAnimationPerehod){
				// roll lies in 0..99 and stays fixed for the whole slide-in, so one slide always
				// keeps one direction.
				startAlpha(two, rnd.nextInt(100));
			} else {
				moveSlideStart(two);
			}
		} catch (Exception mExc) {
			mExc.printStackTrace();
			errorCount++;
			showImg = 3 - showImg;
			if (errorCount < 150)
				setLoadNewImg();
			return;
		} catch (OutOfMemoryError mErr) {
			mErr.printStackTrace();
			errorCount++;
			showImg = 3 - showImg;
			if (errorCount < 150)
				setLoadNewImg();
			return;
		}
		// Reached only when the window was added, so failed attempts do not count towards the list
		// reload.
		slideShowCounter++;
	}
	
	/**
	 * Moves the new slide in over up to ten calls 50 ms apart, re-posting itself with the same
	 * roll, then hands over to moveSlideStart. Any exception also ends in moveSlideStart.
	 */
	private void startAlpha(final boolean two, final int roll) {
		try {
			startAlphaCount++;
			if(two){
				if(img2 == null | pimg2 == null){
					startAlphaCount=11;
				} 
			} else {
				if(img1 == null | pimg1 == null){
					startAlphaCount=11;
				} 
			}
			// The slide-in lasts at most ten 50 ms steps. The eleventh call, or a missing view or
			// params, hands over to moveSlideStart.
			if(startAlphaCount > 10){
				moveSlideStart(two);
				return;
			}
			// Rolls 0..44 skip the slide-in; the slide then stays at alpha 0 from getNewImageView
			// and is faded in by moveSlide instead.
			if(roll<45){
				moveSlideStart(two);
				return;
			} else {
				// A sliding slide is made fully opaque at once, because the movement replaces the
				// fade-in.
				if(two){
					if(pimg2.alpha < 1){
						pimg2.alpha = 1f;
					}
				} else if(pimg1.alpha < 1){
					pimg1.alpha = 1f;
				}
				// Rolls 45..59 come in from the right. The first call jumps nine tenths of the
				// width to the right, and each of calls 2..10 moves back one tenth. Example: width
				// 1080 gives +972, then nine steps of -108, ending at the start x.
				if(roll<60){
					if(two){
						if(startAlphaCount==1){
							pimg2.x = pimg2.x+DISPLAY_WIDTH-DISPLAY_WIDTH/10;
						} else {
							pimg2.x = pimg2.x-DISPLAY_WIDTH/10;
						}
						if(img2 != null & pimg2 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img2, pimg2);
						}
					} else {
						if(startAlphaCount==1){
							pimg1.x = pimg1.x+DISPLAY_WIDTH-DISPLAY_WIDTH/10;
						} else {
							pimg1.x = pimg1.x-DISPLAY_WIDTH/10;
						}
						if(img1 != null & pimg1 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img1, pimg1);
						}
					}
				} else if(roll<75){
					// Rolls 60..74 come in from below, with the same pattern on y using the
					// display height.
					if(two){
						if(startAlphaCount==1){
							pimg2.y = pimg2.y+DISPLAY_HEIGHT-DISPLAY_HEIGHT/10;
						} else {
							pimg2.y = pimg2.y-DISPLAY_HEIGHT/10;
						}
						if(img2 != null & pimg2 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img2, pimg2);
						}
					} else {
						if(startAlphaCount==1){
						    pimg1.y = pimg1.y+DISPLAY_HEIGHT-DISPLAY_HEIGHT/10;
						} else {
							pimg1.y = pimg1.y-DISPLAY_HEIGHT/10;
						}
						if(img1 != null & pimg1 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img1, pimg1);
						}
					}
				} else if(roll<85){
					// Rolls 75..84 come in from above: first nine tenths of the height up, then
					// one tenth down per call.
					if(two){
						if(startAlphaCount==1){
							pimg2.y = pimg2.y-DISPLAY_HEIGHT+DISPLAY_HEIGHT/10;
						} else {
							pimg2.y = pimg2.y+DISPLAY_HEIGHT/10;
						}
						if(img2 != null & pimg2 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img2, pimg2);
						}
					} else {
						if(startAlphaCount==1){
						    pimg1.y = pimg1.y-DISPLAY_HEIGHT+DISPLAY_HEIGHT/10;
						} else {
							pimg1.y = pimg1.y+DISPLAY_HEIGHT/10;
						}
						if(img1 != null & pimg1 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img1, pimg1);
						}
					}
				} else {
					// Rolls 85..99 come in from the left. These x offsets are taken from
					// DISPLAY_HEIGHT, so the jump is nine tenths of the height and each step is a
					// tenth of the height.
					if(two){
						if(startAlphaCount==1){
							pimg2.x = pimg2.x-DISPLAY_HEIGHT+DISPLAY_HEIGHT/10;
						} else {
							pimg2.x = pimg2.x+DISPLAY_HEIGHT/10;
						}
						if(img2 != null & pimg2 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img2, pimg2);
						}
					} else {
						if(startAlphaCount==1){
							pimg1.x = pimg1.x-DISPLAY_HEIGHT+DISPLAY_HEIGHT/10;
						} else {
							pimg1.x = pimg1.x+DISPLAY_HEIGHT/10;
						}
						if(img1 != null & pimg1 != null){
							WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
							wm.updateViewLayout(img1, pimg1);
						}
					}
				}
				
				
				// One Handler is reused across slides; only the runnable is replaced on each call.
				if (hSlideShowAlpha == null)
					hSlideShowAlpha = new Handler();
				try {
					// Drops a step that may still be queued before posting the next one, so only
					// one slide-in chain runs at a time.
					hSlideShowAlpha.removeCallbacks(rSlideShowAlpha);
				} catch (Exception mExc) {}
				rSlideShowAlpha = new Runnable() {
					public void run() {
						startAlpha(two, roll);
					}
				};
				// 50 ms per step, so a full slide-in takes about half a second before the drift
				// starts.
				hSlideShowAlpha.postDelayed(rSlideShowAlpha, 50);
				return;
			}
		} catch (Exception mExc) {
			mExc.printStackTrace();
		} catch (OutOfMemoryError mErr) {
			mErr.printStackTrace();
		}
		// Reached only after an exception or error above; the slide still gets its drift phase.
		moveSlideStart(two);
	}
	
	/**
	 * Fades out the slot opposite to two (two true fades img1) by lowering its alpha 0.1 every 100
	 * ms. Once the next value would drop below 0 it removes that window, which takes roughly a
	 * second from full opacity.
	 */
	private void endAlpha(final boolean two, final float alpha) {
		final float ffAlpha = alpha-0.1f;
		// End of the fade: the old window is removed. If removal throws, layoutMain is set as the
		// content view again.
		if(ffAlpha < 0){
			try {
				if(two)
					((WindowManager)ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
				else
					((WindowManager)ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
			} catch (Exception mExc1) {
				try {
					ActivitySlideShow.this.setContentView(layoutMain);
				} catch (Exception | OutOfMemoryError e) {}
			} catch (OutOfMemoryError mErr) {
				mErr.printStackTrace();
			}
			// A completed fade marks a working cycle, so the failure counter starts over.
			errorCount = 0;
			return;
		}
		
		try {
			if(two){
				// A slot with a view but no params was never shown. On the first slide slot 2 is
				// in this state, so the fade ends at once; removing a window that was never added
				// throws and falls to setContentView.
				if(img1 != null & pimg1 == null){
					try {
						((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
					} catch (Exception mExc1) {
						try {
							ActivitySlideShow.this.setContentView(layoutMain);
						} catch (Exception | OutOfMemoryError e) {}
					} catch (OutOfMemoryError mErr) {
						mErr.printStackTrace();
					}
					return;
				} else if(img1 == null){
					return;
				}
				// Overrides whatever alpha the old slide had, so a slide still fading in jumps to
				// this value.
				pimg1.alpha = ffAlpha;
				if(img1 != null & pimg1 != null)
						((WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(img1, pimg1);
			} else {
				if(img2 != null & pimg2 == null){
					try {
						((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
					} catch (Exception mExc1) {
						try {
							ActivitySlideShow.this.setContentView(layoutMain);
						} catch (Exception | OutOfMemoryError e) {}
					} catch (OutOfMemoryError mErr) {
						mErr.printStackTrace();
					}
					return;
				} else if(img2 == null){
					return;
				}
				pimg2.alpha = ffAlpha;
				if(img2 != null & pimg2 != null)
				((WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(img2, pimg2);
			}
			// The next fade step reuses the Handler and replaces the queued runnable, so only one
			// fade-out chain is pending at a time.
			if (hSlideShowAlphaEnd == null)
				hSlideShowAlphaEnd = new Handler();
			try {
				hSlideShowAlphaEnd.removeCallbacks(rSlideShowAlphaEnd);
			} catch (Exception mExc) {}
			rSlideShowAlphaEnd = new Runnable() {
				public void run() {
					endAlpha(two, ffAlpha);
				}
			};
			hSlideShowAlphaEnd.postDelayed(rSlideShowAlphaEnd, 100);
		} catch (Exception mExc) {
			// On a failed step the fading window is removed at once. For slot 2 that is all; for
			// slot 1 a failed removal falls through to reinstalling layoutMain.
			mExc.printStackTrace();
			if (!two) {
				try {
					((WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
				} catch (Exception mExc1) {
					mExc1.printStackTrace();
				} catch (OutOfMemoryError mErr) {
					mErr.printStackTrace();
				}
				return;
			}
			try {
				((WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
				return;
			} catch (Exception mExc1) {
			} catch (OutOfMemoryError mErr) {
				mErr.printStackTrace();
				return;
			}
			try {
				ActivitySlideShow.this.setContentView(layoutMain);
			} catch (Exception | OutOfMemoryError e) {}
		} catch (OutOfMemoryError mErr) {
			// The same cleanup on out-of-memory: remove the fading window, and reinstall
			// layoutMain only if that removal fails.
			mErr.printStackTrace();
			try {
				if(two)
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
				else
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
				return;
			} catch (Exception mExc) {
			} catch (OutOfMemoryError mErr2) {
				mErr2.printStackTrace();
				return;
			}
			try {
				ActivitySlideShow.this.setContentView(layoutMain);
			} catch (Exception | OutOfMemoryError e) {}
		}
	}
	
	/**
	 * Starts the drift phase. Clearing rSlideShowZoom first means the removeCallbacks in the first
	 * moveSlide tick has nothing to remove.
	 */
	private void moveSlideStart(boolean two){
		try {
			rSlideShowZoom = null;
			// Each sign is +1 or -1 with equal chance (nextInt(200) below 100), so the slide
			// drifts one pixel per tick along a random diagonal.
			if(rnd.nextInt(200)<100){ iZoom = 1; } else { iZoom = -1; }
			if(rnd.nextInt(200)<100){ iShowX = 1; } else { iShowX = -1; }
			if(rnd.nextInt(200)<100){ iShowY = 1; } else { iShowY = -1; }
			// The end time is fixed here, so a speed change from the menu only affects the next
			// slide.
			moveSlide(two, System.currentTimeMillis()+prefSlideshowTimeToMoveMSec);
		} catch (Exception mExc) {
			mExc.printStackTrace();
		}
	}
	
	/**
	 * Tick interval for moveSlide in ms, derived from the slide duration in
	 * setNewItemSlideShowStart and in the menu's speed bar.
	 */
	int prefSlideshowTimeToMoveMSecRefresh;
	
	/**
	 * One drift tick: shift the slide by iShowX and iShowY if movement is on, raise its alpha by
	 * 0.05, push the new params to the window, then either re-post itself or move to the next
	 * slide. Example: 5000 ms at 100 ms is about 50 ticks, so about 50 px of drift.
	 */
	private void moveSlide(final boolean two, final long endTime) {
		longZoom++; // продолжительность анимации
		try {
			if (two) {
				if(prefSlideshowAnimationMove){
					pimg2.x = pimg2.x + iShowX;
					pimg2.y = pimg2.y + iShowY;
				}
				// A slide that skipped the slide-in starts at alpha 0 and is fully visible after
				// 20 ticks (2 seconds at 100 ms). The clamp below catches float overshoot past 1.
				if (pimg2.alpha < 1)
					pimg2.alpha += 0.05f;
				if (pimg2.alpha > 1)pimg2.alpha = 1;
				// Missing slot data ends this slide early and asks for the next one.
				if (img2 != null & pimg2 != null){
					WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
					wm.updateViewLayout(img2, pimg2);
				} else { setLoadNewImg(); return; }
							
			} else {
				if(prefSlideshowAnimationMove){
					pimg1.x = pimg1.x + iShowX;
					pimg1.y = pimg1.y + iShowY;
				}
				if (pimg1.alpha < 1)
					pimg1.alpha += 0.05f;
				if (pimg1.alpha > 1)pimg1.alpha = 1;
				if (img1 != null & pimg1 != null){
					WindowManager wm = (WindowManager) ActivitySlideShow.this.getSystemService(Context.WINDOW_SERVICE);
					wm.updateViewLayout(img1, pimg1);
				} else { setLoadNewImg(); return; }
							
			}
			try {
				// The endTime comparison, not a tick count, ends the slide, so a slow device gets
				// fewer ticks in the same time.
				if(endTime > System.currentTimeMillis()){
					if (hSlideShowZoom == null)
						hSlideShowZoom = new Handler();
					try {
						hSlideShowZoom.removeCallbacks(rSlideShowZoom);
					} catch (Exception mExc) {}
					rSlideShowZoom = new Runnable() {public void run() { moveSlide(two, endTime); }};
					hSlideShowZoom.postDelayed(rSlideShowZoom, prefSlideshowTimeToMoveMSecRefresh);
				} else {
					// The drift is over: load the next slide, whose startAnimation fades this one
					// out.
					setLoadNewImg();
				}
			} catch (Exception mExc) {
				mExc.printStackTrace();
				setLoadNewImg();
			}
		} catch (Exception mExc) {
			// Any failure during a tick removes both slide windows, reinstalls layoutMain and
			// starts over with a new load.
			mExc.printStackTrace();
			// убираем оба слайда и начинаем заново
			try {
				if (img1 != null)
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
			} catch (Exception mExc1) {
			} catch (OutOfMemoryError mErr) {
			}
			try {
				if (img2 != null)
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
			} catch (Exception mExc1) {
			} catch (OutOfMemoryError mErr) {
			}
			try {
				ActivitySlideShow.this.setContentView(layoutMain);
			} catch (Exception | OutOfMemoryError e) {}
			setLoadNewImg();
		}
	}

	/**
	 * Chooses the next list index and gets its picture onto the screen. If the big file exists
	 * locally it is shown at once; otherwise a download is started and this method retries every
	 * 100 ms.
	 */
	private void setLoadNewImg() {
		// The menu's dismiss listener calls this method again, so returning here pauses the chain
		// only while the menu is open.
		if (isShowMenu){
			return;
		}

		try {
			// An empty list ends the chain without scheduling anything.
			if(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size()==0){
				return;
			}
			// The previous choice becomes nowPosition before a new nextPosition is chosen.
			nowPosition = nextPosition;// текущий пункт
			
			try {
				// The very first slide uses the start position passed in from the calling screen.
				if (showImg == 0) {
					nextPosition = ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW; 
				} else {
					
					// Up to five redraws try to avoid showing the same index twice in a row. A
					// one-element list always ends on that index.
					if(prefSlideshowRandomNextPosition){
						nextPosition = rnd.nextInt(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size()); 
						if(nextPosition==nowPosition)
							nextPosition = rnd.nextInt(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size());
						if(nextPosition==nowPosition)
							nextPosition = rnd.nextInt(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size());
						if(nextPosition==nowPosition)
							nextPosition = rnd.nextInt(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size());
						if(nextPosition==nowPosition)
							nextPosition = rnd.nextInt(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size());
						if(nextPosition==nowPosition)
							nextPosition = rnd.nextInt(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size());
					} else {
						// In sequential mode each retry while waiting for a download also
						// advances, so an index whose file is missing is skipped rather than
						// waited for. Example: with 10 items, index 9 wraps to 0.
						nextPosition++; // следующая по порядку
						if(nextPosition >= ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size())
							nextPosition = 0;
					}
				}
			} catch (Exception mExc2) {
				mExc2.printStackTrace();
				nextPosition = 0;
			}
			// проверка на существование файла большой картинки
			if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(nextPosition).getFileBigPhoto() != null
					&& ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(nextPosition).getFileBigPhoto().exists()) {
				
				// The file exists, so decoding and animation start at once.
				setLoadNewImg(nextPosition);
				
			} else if (ActivityPhotoSmall.isYDisk) {
				// In disk mode a background task fetches a preview of this item and continues the
				// chain from its onPostExecute; nothing else is scheduled here.
				new turnLoadPhotoBigYDiskAsynk(this, nextPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { 0 });
			} else {
				// Если файл имеет ссылку на скачивание, не закачан и
				// очередь загрузки сейчас свободна - ставим его на закачку
				if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(nextPosition).getHrefBigPhoto().length() > 0
						&& ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(nextPosition).isLoad() == false
						&& ActivityPhoto.isTurnLoadSmallPhotoPositionAsyncTask == false) {
					// The download is queued only when a link exists, the item is not already
					// marked loading and the queue is free. Marking it afterwards stops repeated
					// queueing of the same item.
					ActivityPhoto.turnLoadPhotoSmallRowPosition(this, nextPosition);
					ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(nextPosition).setIsLoad(true);
				}
				// Waits 100 ms and tries again; together with the failure counter this gives about
				// 15 seconds of attempts at most.
				errorCount++;
				if (errorCount < 150) {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							setLoadNewImg();
						}
					}, 100);
				}
			}
		} catch (Exception e) {
			// Unexpected failures retry at once, fewer times (the counter must stay under 100).
			e.printStackTrace();
			errorCount++;
			if (errorCount < 100)
				setLoadNewImg();
			return;
		}
	}

	// **************************************************************************
	// поток загрузки новых превью только для ЯНДЕКС ДИСКА
	public  class turnLoadPhotoBigYDiskAsynk extends AsyncTask<Integer, String, String> {
		/**
		 * The task fetches one item as a preview image into the item's local big-photo file. The
		 * fetch runs on a pooled thread, and the slideshow continues from onPostExecute on the UI
		 * thread.
		 */
		Context context;
		int position = -1;
		public turnLoadPhotoBigYDiskAsynk(Context context, int position) {
			super();
			this.context = context;// контекст
			this.position = position;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Integer... p) {
			// A missing or empty list, or a closed slideshow, makes the result null, which
			// onPostExecute treats as failure.
			if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow == null) return null;
			if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size() <= 0) return null;
			if (ActivitySlideShow.getInstance() == null) return null;
			try {
				// The HTTP client is created on first use from the stored disk URL.
				if (ServiceYndexDisk.mHttpClient == null) {
					Uri uri = Uri.parse(ActivityPhotoSmall.prefYDiskURL);
					ServiceYndexDisk.newWebdav(uri);
				}
				String path = ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(position).path;
				// Doubled slashes are collapsed first, so the parent path and the local folder are
				// built from a normalized path. Example: "/Photos//a.jpg" gives the parent
				// "/Photos/".
				path = path.replace("//", "/");
				
				String parentPath = "";
				if (path.length() > 1) {
					int lastPos = path.lastIndexOf("/");
					if (lastPos >= 0)
						parentPath = path.substring(0, lastPos) + "/";
				}
				File itemFile = new File(path);
				// The file URI form of the path without the "file:" prefix is passed to
				// ServiceYndexDisk.getReplaceWebDav to build the remote URL.
				String absolutePath = itemFile.toURI().toString().replace("file:", "");
				absolutePath = ServiceYndexDisk.getReplaceWebDav(absolutePath); // готовый URL ссылки
				
				int sizeDownload = 500;
				
				// The local copy mirrors the remote folder under the local disk root, with encoded
				// spaces turned back into real spaces; missing folders are created.
				File fileParent = new File(ServiceYndexDisk.getLocalPathOfYDisk().getAbsolutePath()+parentPath.replace("%20", " "));
				if (!fileParent.exists()) fileParent.mkdirs();
				
				// Asks the server for a preview version of the file with a size of 500 rather than
				// the full image.
				String urlPreview = absolutePath+"?preview&size="+sizeDownload;
				HttpGet request = new HttpGet(urlPreview);
				HttpResponse execute = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, request, ServiceYndexDisk.mHttpContext);
				// Any status other than 200 leaves the result null.
				if (execute.getStatusLine().getStatusCode() == 200) {
					File file = ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(position).fileBigPhoto;
					try {
						// Any old or partial copy is deleted before the new stream is written.
						if (file.exists()) file.delete();
					} catch (Exception mExc) {mExc.printStackTrace();}
					// The counter adds the buffer size on every read, whatever was actually read,
					// so the liveness check below runs every twentieth read (20 x 5120 = 102400).
					final long MaxSize = 102400;
					BufferedInputStream bis = new BufferedInputStream(execute.getEntity().getContent());
					FileOutputStream fs = new FileOutputStream(file);
					try {
						int length = 0;
						long currentSize = 0;
						byte[] bytes = new byte[1024 * 5];
						while((length = bis.read(bytes)) != -1){
							fs.write(bytes, 0, length);
							currentSize += 1024*5;
							if (currentSize >= MaxSize) {
								currentSize = 0;
								// проверка, жив ли до сих пор основной класс
								ActivitySlideShow mtpage = getInstance();
								// If the slideshow is gone, the partial file is deleted and the
								// task ends with null.
								if ( mtpage != null ) {
									// картинка продолжает закачиваться
								} else {
									// основной класс уже закрыт:
									// закрываем потоки и удаляем недокачанный файл
									try {
										fs.close();
										bis.close();
										if (file.exists()) file.delete();
									} catch (Exception mExc) {}
									return null;
								}
							}
						}
					} catch (Exception mExc) {
						mExc.printStackTrace();
						try {bis.close();} catch (Exception mExc1) {}
						try {fs.close();} catch (Exception mExc1) {}
						if (file.exists()) file.delete();
						return null;
					}
					try {bis.close();} catch (Exception mExc) {}
					try {fs.close();} catch (Exception mExc) {}
					return "200";
				}
			} catch (Exception mExc) { mExc.printStackTrace();
			} catch (OutOfMemoryError mErr) { mErr.printStackTrace(); }
			// Reached after a non-200 status or any exception or error; the caller then drops this
			// item.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// On success the downloaded item is shown. Otherwise it is removed from the shared
				// list, which shifts later indices down by one, and a new choice is made.
				if (result != null && result.equals("200")) {
					setLoadNewImg(position);
				} else {
					try {
						ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.remove(position);
					} catch (Exception mExc) {
					} catch (Error mErr) {
					}
					setLoadNewImg();
				}
				// Drops the context reference once the result has been handled.
				context = null;
				ActivityPhotoSmall.startGC();
			} catch (Throwable mExc) {mExc.printStackTrace();}
		}
	}
	// **************************************************************************
	
	// ************************************************************************** основная функция загрузки слайдов
	private void setLoadNewImg(int position) {
		// Decodes the chosen item into the free slot, switches showImg and starts its animation.
		// When most of the list has been shown, it also asks for the list to be refilled.
		boolean isSwitched = false; // номер показываемого слайда уже сменен
		try {
			// определяем положение
			if (showImg == 1) {
				// With slot 1 showing, the new picture goes into slot 2; on the first call (0) and
				// with slot 2 showing it goes into slot 1.
				imgTmp = getNewImageView(position, true);
			} else {
				imgTmp = getNewImageView(position, false);
			}
			// A decode failure counts as an error and tries another choice, without switching
			// slots.
			if (imgTmp == null) {
				errorCount++;
				if (errorCount < 100)
					setLoadNewImg();
				return;
			}

			// The switch happens before startAnimation, which toggles it back itself if the window
			// cannot be added.
			if (showImg == 1) {
				showImg = 2;
				isSwitched = true;
				img2 = imgTmp;
				startAnimation(true);
			} else {
				showImg = 1;
				isSwitched = true;
				img1 = imgTmp;
				startAnimation(false);
			}

			// анимация пошла
			ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW = nextPosition;
			// The refill starts once the counter reaches size - 2. Example: with 20 items that is
			// after 18 shown slides; with 2 or fewer items every slide triggers it.
			if (slideShowCounter >= ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size()-2) {
				slideShowCounter = 0;
				// После того как показаны почти все изображения текущего списка
				if (ActivitySlideShow.DB_DOMEN.equals(ActivitySlideShow.this.getString(R.string.presetSystemFavorite))) {
					// Which loader runs depends on DB_DOMEN matching the favourite or local preset
					// strings. Every other value, the popular preset included, reloads the full
					// list through loadAllPhotoSmallAsuncTask.
					new ActivityPhotoSmall.loadFavoritePhotoSmallAsuncTask(ActivitySlideShow.this, 0)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { 0 });
				} else if (ActivitySlideShow.DB_DOMEN
						.equals(ActivitySlideShow.this.getString(R.string.presetSystemLocale))) {
					new ActivityPhotoSmall.loadLocaleSelectPhotoAsuncTask(ActivitySlideShow.this)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { 0 });
				} else if (ActivitySlideShow.DB_DOMEN
						.equals(ActivitySlideShow.this.getString(R.string.presetSystemPopulare))) {
					// The loader of ActivityPhotoSmall is not started again once its own error
					// counter has reached 100.
					if (ActivityPhotoSmall.errorCount < 100)
						ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(ActivitySlideShow.this);
				} else {
					if (ActivityPhotoSmall.errorCount < 100)
						ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(ActivitySlideShow.this);
				}
			}
			return;

		} catch (Throwable mExc) {
		}
		// Reached only after a throwable. showImg is toggled back only if the switch had not
		// happened yet.
		errorCount++;
		if (!isSwitched)
			showImg = 3 - showImg;
		if (errorCount < 100)
			setLoadNewImg();
	}

	// *********************************************************
	// загрузка каждого слайда
	private ImageView getNewImageView(int position, boolean isImg2) {
		// Builds an ImageView holding the item's bitmap scaled to its on-screen size, and stores
		// matching window params in pimg1 or pimg2. Returns null on any failure.
		ImageView imgNew = new ImageView(this);
		Bitmap bm = null;
		int xPj;// ширина изображения на экране
		int yPj;// высота изображения на экране
		int inSampleSize = 1;

		try {
			// очистка
			ActivityPhotoSmall.startGC();

			// определяем размеры исходного изображения
			try {
				// A bounds-only decode reads the width and height without allocating pixels.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream fisBounds = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(position).getFileBigPhoto());
				try {
					BitmapFactory.decodeStream(fisBounds, null, options);
				} finally {
					try {fisBounds.close();} catch (Exception mExc2) {}
				}
				xPj = options.outWidth;
				yPj = options.outHeight;
			} catch (Exception mExc) {
				// If that fails, the whole file is decoded just to read its size; the bitmap is
				// recycled at the end.
				try {
					bm = BitmapFactory.decodeFile(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(position)
							.getFileBigPhoto().getAbsolutePath());
				} catch (Exception mExc1) {
					bm = null;
				}
				if (bm == null) { return null; }
				try {xPj = bm.getWidth();yPj = bm.getHeight();} catch (Exception mExc1) {
					try {bm.recycle();}catch(Exception mExc2){}
					return null;
				}
			}

			// ***************************************
			// максимально разрешенный размер изображения на экране
			int sizeOutXMax = DISPLAY_WIDTH + rnd.nextInt(xPj / 10) + rnd.nextInt(xPj / 10);
			// Each limit is the display size plus two random amounts, each below a tenth of the
			// image side, so a drifting slide is usually a little larger than the screen. An image
			// side under 10 px makes nextInt(0) throw, and the method returns null.
			int sizeOutYMax = DISPLAY_HEIGHT + rnd.nextInt(yPj / 10) + rnd.nextInt(yPj / 10);
			
			// Without movement the limits are exactly the display size.
			if(!prefSlideshowAnimationMove){
				sizeOutXMax = DISPLAY_WIDTH;
				sizeOutYMax = DISPLAY_HEIGHT;
			}

			// если размер изображения больше чем разрешенный максимально возможный
			if (xPj > sizeOutXMax) {
				// Scaling uses an integer ratio times 1000. Example: 4000x3000 with a limit of
				// 1280 gives ratio 4000000/1280 = 3125, so y = 3000000/3125 = 960 and x = 1280.
				yPj = yPj * 1000 / (xPj * 1000 / sizeOutXMax);
				xPj = sizeOutXMax;
			}
			// Runs after the width clamp, so the height is limited on the already reduced size.
			if (yPj > sizeOutYMax) {
				xPj = xPj * 1000 / (yPj * 1000 / sizeOutYMax);
				yPj = sizeOutYMax;
			}
			// если изображение меньше экрана - растягиваем по ближайшей стороне
			if (xPj < DISPLAY_WIDTH & yPj < DISPLAY_HEIGHT) {
				// When both sides are below the screen, the side with the smaller gap is stretched
				// to its limit. Example: 800x600 on 1080x1920 has gaps 280 and 1320, so the height
				// branch gives ratio 600000/1920 = 312, x = 800000/312 = 2564 and y = 1920.
				if (DISPLAY_WIDTH - xPj > DISPLAY_HEIGHT - yPj) {
					yPj = yPj * 1000 / (xPj * 1000 / sizeOutXMax);
					xPj = sizeOutXMax;
				} else {
					xPj = xPj * 1000 / (yPj * 1000 / sizeOutYMax);
					yPj = sizeOutYMax;
				}
			}
			// ***************************************

			// *****************************************
			// определяем коэффициент уменьшения при декодировании
			while (xPj / inSampleSize / 2 >= sizeOutXMax && yPj / inSampleSize / 2 >= sizeOutYMax) {
				// The loop tests the target size computed above against the limits, so the sample
				// size doubles only while both target sides are at least twice their limits.
				inSampleSize = inSampleSize * 2;
			}
			// *****************************************

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = inSampleSize;
				FileInputStream fisFull = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(position).getFileBigPhoto());
				try {
					// The decoded bitmap is scaled to exactly the target size without filtering.
					// If stream decoding throws, the path-based decode below is tried.
					imgNew.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(fisFull, null, options), xPj, yPj, false));
				} finally {
					try {fisFull.close();} catch (Exception mExc2) {}
				}
			} catch (Exception mExc1) {
				// другой способ загрузки
				imgNew.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(position)
						.getFileBigPhoto().getAbsolutePath()), xPj, yPj, false));
			}

			int iWidth = 225;
			int iHeight = 225;
			if (iWidth > DISPLAY_WIDTH / 3)
				iWidth = DISPLAY_WIDTH / 3;
			if (iHeight > DISPLAY_HEIGHT / 3)
				iHeight = DISPLAY_HEIGHT / 3;

			// Fresh params for every slide, so the old slot's params are never changed by the new
			// slide.
			LayoutParams plimg = new LayoutParams();// каждый раз новые
			plimg.height = yPj;
			plimg.width = xPj;
			plimg.format = PixelFormat.TRANSPARENT;
			// NOT_TOUCHABLE lets taps reach layoutMain behind the slide, KEEP_SCREEN_ON keeps the
			// display awake during the show, and the layout flags allow the window to extend past
			// the screen edges while it drifts.
			plimg.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			// Starts invisible; startAlpha or moveSlide makes it visible.
			plimg.alpha = 0;
			plimg.gravity = Gravity.LEFT | Gravity.TOP;
			if (isImg2) {
				// The slide is centred and then offset randomly. Example: width 1080 gives
				// nextInt(108) - 54, which is -54..53 px horizontally.
				plimg.x = (DISPLAY_WIDTH - xPj) / 2 + rnd.nextInt(DISPLAY_WIDTH / 10) - DISPLAY_WIDTH / 20;
				plimg.y = (DISPLAY_HEIGHT - yPj) / 2 + rnd.nextInt(DISPLAY_HEIGHT / 10) - DISPLAY_HEIGHT / 20;
				if(!prefSlideshowAnimationMove){
					plimg.x = (DISPLAY_WIDTH - xPj) / 2;
					plimg.y = (DISPLAY_HEIGHT - yPj) / 2;
				}
				// Storing into pimg2 here is what completes slot 2, because the caller assigns
				// img2 only after this returns.
				pimg2 = plimg;
			} else {
				plimg.x = (DISPLAY_WIDTH - xPj) / 2 + rnd.nextInt(DISPLAY_WIDTH / 10) - DISPLAY_WIDTH / 20;
				plimg.y = (DISPLAY_HEIGHT - yPj) / 2 + rnd.nextInt(DISPLAY_HEIGHT / 10) - DISPLAY_HEIGHT / 20;
				if(!prefSlideshowAnimationMove){
					plimg.x = (DISPLAY_WIDTH - xPj) / 2;
					plimg.y = (DISPLAY_HEIGHT - yPj) / 2;
				}
				pimg1 = plimg;
			}
			try {
				// bm is set only by the fallback size decode, which is why only that bitmap is
				// recycled here.
				if(bm != null)bm.recycle();
			} catch (Exception mExc2) {
			}
		} catch (Exception mExc) {
			mExc.printStackTrace();
			try {
				if(bm != null)bm.recycle();
			} catch (Exception mExc2) {
			}
			// Exceptions and out-of-memory errors both yield null, which the caller counts as a
			// failure.
			return null;
		} catch (OutOfMemoryError mErr) {
			mErr.printStackTrace();
			try {
				if(bm != null)bm.recycle();
			} catch (Exception mExc2) {
			}
			return null;
		}
		ActivityPhotoSmall.startGC();
		return imgNew;
	}

	/**
	 * A plain pass-through to setWallpaper.
	 */
	private void setWallpaperQuery(int i) {
		setWallpaper(i);
	}

	/**
	 * Opens ActivitySetWallpapers for item i, passing the file path and the index as a string. Any
	 * failure, such as a missing file object, is swallowed.
	 */
	private void setWallpaper(int i) {
		try {
			ActivityPhotoSmall.startGCNow();
			Intent intent = new Intent(ActivitySlideShow.this,
					ActivitySetWallpapers.class);
			intent.putExtra("db_path", ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(i).getFileBigPhoto().getAbsolutePath());
			intent.putExtra("db_position", String.valueOf(i));
			startActivity(intent);
			return;
		} catch (java.lang.Exception e) {
		} catch (java.lang.Error e) {
		}
	}

	/**
	 * Sharing starts only when the item's big file exists locally.
	 */
	private void setShare(int i) {
		if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(i).getFileBigPhoto() != null
				&& ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(i).getFileBigPhoto().exists()) {
			new shareAcyncTask(this, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { false });
		}
	}

	/**
	 * Re-encodes the item as a PNG next to the original and offers it through the system share
	 * chooser. While it works, a progress overlay covers layoutMain.
	 */
	public class shareAcyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		Context context;
		int position = -1;
		File fileOutput = null;
		File fileInput = null;
		RelativeLayout layoutProgress; // фон
		ProgressBar barCircle; // кружок загрузки

		public shareAcyncTask(Context context, int position) {
			super();
			this.context = context;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay is built and added on the UI thread before the background work starts,
			// and removed in onPostExecute.
			layoutProgress = new RelativeLayout(context);
			layoutProgress.setId(getNextID());
			layoutProgress.setBackgroundResource(R.drawable.border_for_clear_dialog);
			RelativeLayout.LayoutParams ilp0 = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
			layoutProgress.setLayoutParams(ilp0);

			barCircle = new ProgressBar(context);
			RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
					DISPLAY_WIDTH / 5,
					DISPLAY_WIDTH / 5);
			ilp.addRule(RelativeLayout.CENTER_IN_PARENT, FP);
			barCircle.setLayoutParams(ilp);			
			try {
				layoutProgress.removeView(barCircle); // <- удаление старого окна
				layoutProgress.addView(barCircle); // <--- загрузка главного окна
			} catch (java.lang.Exception mException) {
			} catch (OutOfMemoryError outError) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}
			try {
				layoutMain.removeView(layoutProgress); // <- удаление старого окна
				layoutMain.addView(layoutProgress); // <--- загрузка главного окна		
			} catch (java.lang.Exception mException) {
			} catch (OutOfMemoryError outError) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}

			// The name is built from the hour, minute and second without zero padding. Example:
			// 9:05:07 gives "wallpaper-957.png", so two shares in the same second use the same
			// file.
			File fileCashe = new File(ActivityPhotoSmallStatic.rowPhotoSmallSlideShow
					.get(position).getFileBigPhoto().getParent(), "wallpaper-"
					+ String.valueOf(Calendar.getInstance().get(
							Calendar.HOUR_OF_DAY))
					+ String.valueOf(Calendar.getInstance().get(
							Calendar.MINUTE))
					+ String.valueOf(Calendar.getInstance().get(
							Calendar.SECOND)) + ".png");
			fileOutput = fileCashe;

			// Any earlier file of that name is replaced with an empty one.
			if (fileOutput != null && fileOutput.exists()) {
				fileOutput.delete();
			}
			try {
				fileOutput.createNewFile();
			} catch (IOException mExc) {
			} catch (OutOfMemoryError outError) {
				ActivityPhotoSmall.isOutOffMemory = true;
			}
			fileInput = ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.get(position).getFileBigPhoto();
		}

		@Override
		protected Boolean doInBackground(Boolean... b) {
			try {
				Bitmap bm = BitmapFactory.decodeFile(fileInput.getAbsolutePath());
				// PNG is lossless, so the quality value of 70 has no effect. On any failure the
				// output is deleted, so onPostExecute finds no file and shares nothing.
				bm.compress(Bitmap.CompressFormat.PNG, 70, new FileOutputStream(fileOutput));
			} catch (java.lang.Exception | OutOfMemoryError mExc) {
				try {if (fileOutput != null) fileOutput.delete();} catch (Exception e) {}
			}
			// The result is always null; success is judged by whether the output file exists.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				layoutProgress.removeView(barCircle); // <- удаление старого окна
			} catch (java.lang.Exception | OutOfMemoryError mException) {
			}
			try {
				layoutMain.removeView(layoutProgress); // <- удаление старого окна
			} catch (java.lang.Exception | OutOfMemoryError mException) {
			}
			try {
				if (fileOutput != null && fileOutput.exists()) {
					Uri shareUri = ActivityPhotoSmall.getUri(context, fileOutput);
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("*/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(Intent.createChooser(shareIntent,
							context.getString(R.string.dialogMenuSend)));
				}
			} catch (Throwable mThrowable) {
			}
		}
	}

	/**
	 * absolutePathMusicSlideShow is the saved background track; absolutePathMusicSlideShowNow is
	 * the track being previewed in the picker, or empty.
	 */
	static String absolutePathMusicSlideShow = ""; 
	static String absolutePathMusicSlideShowNow = ""; 
	
	/**
	 * Loads the saved track path from preferences and plays it when autoplay is on or autoOn is
	 * passed. Since playMusic resumes a paused shared player first, an existing player wins over
	 * the saved path.
	 */
	private void setMusicPref(boolean autoOn){
		try {
			if (preferences == null)
				preferences = PreferenceManager.getDefaultSharedPreferences(ActivitySlideShow.this);
			boolean isOn = preferences.getBoolean("isAutoPlayMusicSlideShow", false);
			absolutePathMusicSlideShow = preferences.getString("endMusicPathSlideShow", "");
			// Both the autoplay switch and a non-empty, existing file are needed before anything
			// plays.
			if((autoOn | isOn) && absolutePathMusicSlideShow.length() > 0){
				File file = new File(absolutePathMusicSlideShow);
				if(file.exists()){
					playMusic(file, false, false);
				}
			}
		} catch (Exception mExc) {
		}
	}
	
	/**
	 * Uses the shared ActivityPhotoSmall.mPlayer. Unless isNoStart is set, a paused player is
	 * simply resumed. Otherwise the old player is released and a new one prepared for file,
	 * started unless perMute is set.
	 */
	private void playMusic(final File file, boolean perMute, boolean isNoStart) {
		try {
			// продолжаем остановленную музыку
			if (!isNoStart && ActivityPhotoSmall.mPlayer != null && !ActivityPhotoSmall.mPlayer.isPlaying()) {
				// Resuming is skipped while the menu is open; the menu's dismissal resumes it
				// through setPauseOffMusic.
				if(!isShowMenu)
					ActivityPhotoSmall.mPlayer.start();
				return;
			}
		} catch (Exception mExc) {
			mExc.printStackTrace();
		}
		try {
			
			// закрываем текущую музыку
			try {
				// stop, reset and release are guarded one by one, so a failure in one still lets
				// the others run before the field is cleared.
				if (ActivityPhotoSmall.mPlayer != null) {
					try {ActivityPhotoSmall.mPlayer.stop();
					} catch (Exception mExc0) {mExc0.printStackTrace();} catch (Error mErr0) {mErr0.printStackTrace();}
					try {ActivityPhotoSmall.mPlayer.reset();
					} catch (Exception mExc0) {mExc0.printStackTrace();} catch (Error mErr0) {mErr0.printStackTrace();}
					try {ActivityPhotoSmall.mPlayer.release();
					} catch (Exception mExc0) {mExc0.printStackTrace();} catch (Error mErr0) {mErr0.printStackTrace();}
					ActivityPhotoSmall.mPlayer = null;
				}
			} catch (Exception mExcThreeTry) {mExcThreeTry.printStackTrace();}
			
			if (file != null && file.exists()) {
				ActivityPhotoSmall.mPlayer = new MediaPlayer();
				ActivityPhotoSmall.mPlayer.setDataSource(file.getAbsolutePath());
				ActivityPhotoSmall.mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
						return false;
					} });
				// On completion the player is no longer playing, so the first branch of playMusic
				// restarts it, which loops the track.
				ActivityPhotoSmall.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							playMusic(file, false, false);
						} catch (Exception mExc) {mExc.printStackTrace();}
					} });
				// prepare is synchronous and blocks the UI thread until the file is ready.
				ActivityPhotoSmall.mPlayer.prepare(); // загрузка в плеер
				if(!perMute) ActivityPhotoSmall.mPlayer.start(); // звук пошел
			}
		} catch (Exception mExc) {
			mExc.printStackTrace();
		}
	}
	
	/**
	 * Pauses the shared player and turns autoplay off, so later starts and menu closes leave the
	 * music silent.
	 */
	private void stopMusic() {
		try {
			if (ActivityPhotoSmall.mPlayer != null && ActivityPhotoSmall.mPlayer.isPlaying()) ActivityPhotoSmall.mPlayer.pause();
			if (preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(ActivitySlideShow.this);
			preferences.edit().putBoolean("isAutoPlayMusicSlideShow", false).commit();
			return;
		} catch (Exception mError) {}
	}
	
	/**
	 * Resumes a paused player, or else loads the saved track, then turns autoplay on.
	 */
	private void startMusic() {
		try {
			if(ActivityPhotoSmall.mPlayer != null && !ActivityPhotoSmall.mPlayer.isPlaying()) ActivityPhotoSmall.mPlayer.start();
			else {setMusicPref(true);}
			if (preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(ActivitySlideShow.this);
			preferences.edit().putBoolean("isAutoPlayMusicSlideShow", true).commit();
			return;
		} catch (Exception mError) {}
	}
	
	/**
	 * Shows the track picker only when it found songs; its dismissal always releases the preview
	 * player.
	 */
	private void selectMusic(boolean isEndOfAll){
		absolutePathMusicSlideShowNow = "";
		DialogSelectMusic dialog = new DialogSelectMusic(this);
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				setOffTmpMusic();
			}});
		// The dialog's constructor already fills rowSong, so an empty scan means it is never
		// shown.
		if (dialog.rowSong.size() > 0)
			dialog.show();
	}
	
	/**
	 * Releases the preview player used by the picker; the shared background player is not touched.
	 */
	private void setOffTmpMusic(){
		try {
			if (tmpMPlayer != null) {
				try {if (tmpMPlayer.isPlaying()) tmpMPlayer.stop();} catch (Exception mExc2) {} catch (Error mErr1) {}
				try {tmpMPlayer.reset();} catch (Exception mExc2) {} catch (Error mErr1) {}
				try {tmpMPlayer.release();} catch (Exception mExc2) {} catch (Error mErr1) {}
				tmpMPlayer = null;
			}
		} catch (Exception mError) {}
	}
	
	/**
	 * Separate from the shared background player, so previewing a song does not disturb the saved
	 * track.
	 */
	MediaPlayer tmpMPlayer;
	/**
	 * A picker over audio files found through MediaStore. Tapping a row toggles a preview, and the
	 * arrow icon saves that track as the slideshow music and closes the dialog.
	 */
	public class DialogSelectMusic extends Dialog {
		Context context;
		private LinearLayout layout0;
		public DialogSelectMusic(Context context) { super(context);this.context = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);
			setLayoutMain();
			setContentView(layout0);
		}
		private void setLayoutMain() {
			layout0 = new LinearLayout(context);layout0.setId(ActivitySlideShow.getNextID());
			layout0.setOrientation(LinearLayout.VERTICAL);
			layout0.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams ll_psc1 = new LinearLayout.LayoutParams(FP, FP);
			// The dialog is 90 percent of the screen width.
			ll_psc1.width = dm.widthPixels - dm.widthPixels/10;
			layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels/10);
			layout0.setLayoutParams(ll_psc1);
			setDate();
		}

		/**
		 * rowSong is filled once in setDate and shared with the adapter by reference, so
		 * notifyDataSetChanged is enough to refresh the list.
		 */
		private ArrayList<File> rowSong;
		ListView lvSong;
		private AdapterForSong adapterForSong;
		private void setDate() {
			
			rowSong = new ArrayList<File>();
			
			adapterForSong = new AdapterForSong(context, rowSong);
			lvSong = new ListView(context);
			lvSong.setAdapter(adapterForSong);
			LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(FP, FP);
			lvSong.setCacheColorHint(0);
			lvSong.setFastScrollEnabled(true);
			lvSong.setLayoutParams(listParam);
			lvSong.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					try { testPlayNewMusic(rowSong.get(position)); } catch (Exception mExc) {} catch (Error mErr2) {}
				}
			});
			layout0.addView(lvSong);
			
			Cursor c0 = null;
			try {
				// Only tracks longer than 70 seconds are queried, sorted by file path and then
				// title.
				c0 = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Audio.Media.DURATION + ">70000", null,
						MediaStore.Audio.Media.DATA + ","
								+ MediaStore.Audio.Media.TITLE);
				if (c0 != null && c0.getCount() > 0) {
					while (c0.moveToNext()) {
						try { 
							File file = new File(c0.getString(c0.getColumnIndex(MediaStore.Audio.Media.DATA)));
							// Entries must still exist on disk and be larger than 500000 bytes.
							if(file.exists() && file.length() > 500000)rowSong.add(file);
						} catch (Exception mExc) {}
					}
				}
			} catch (Exception servError) {
			} finally {
				try {if (c0 != null) c0.close();
				} catch (Exception servError) {	}
			}
			adapterForSong.notifyDataSetChanged();
			// With no songs the dialog dismisses itself during construction.
			if(rowSong.size()==0){
				dismiss();
			}
		}
		/**
		 * A tap on the song already previewing stops it; a tap on any other song releases the old
		 * preview and starts the new one. Either way the list is redrawn so the highlight follows.
		 */
		private void testPlayNewMusic(File fileIn){
			
			try {
				if(fileIn != null && fileIn.exists()){					
					// The check needs the player to be playing, so tapping a song whose preview
					// has already ended starts it again.
					if(tmpMPlayer != null && tmpMPlayer.isPlaying() && absolutePathMusicSlideShowNow.equals(fileIn.getAbsolutePath())){
						absolutePathMusicSlideShowNow = "";
						try {
							tmpMPlayer.stop();
							tmpMPlayer.reset();
						} catch (Exception e) {e.printStackTrace();} 
					} else {					
						// The path is recorded before playback, so the adapter can highlight the
						// row while it plays.
						absolutePathMusicSlideShowNow = fileIn.getAbsolutePath(); 
						// закрываем текущую музыку
						setOffTmpMusic();
						
						// играем выбранную музыку
						tmpMPlayer = new MediaPlayer();
						tmpMPlayer.setDataSource(fileIn.getAbsolutePath());
						tmpMPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
								return false;
							} });
						// When a preview ends, the highlight is cleared by emptying the path and
						// redrawing the list.
						tmpMPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									absolutePathMusicSlideShowNow = "";
									adapterForSong.notifyDataSetChanged();
								} catch (Exception mExc) {mExc.printStackTrace();}
							} });
						tmpMPlayer.prepare(); // загрузка в плеер
						tmpMPlayer.start(); // звук пошел
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				adapterForSong.notifyDataSetChanged();
			} catch (Exception mExc) {}
		}
		/**
		 * Saves fileIn as the slideshow music with autoplay on and prepares it muted in the shared
		 * player. It starts when the menu's dismissal calls setPauseOffMusic.
		 */
		private void setNewMusic(File fileIn){
			try {
				if(fileIn != null && fileIn.exists()){
					
					if (preferences == null)
						preferences = PreferenceManager.getDefaultSharedPreferences(context);
					absolutePathMusicSlideShow = fileIn.getAbsolutePath();
					preferences.edit().putString("endMusicPathSlideShow", absolutePathMusicSlideShow).commit();
					preferences.edit().putBoolean("isAutoPlayMusicSlideShow", true).commit();
					
					try {
						// Passing isNoStart skips the resume branch, so the new file replaces any
						// existing player instead of resuming the old track.
						playMusic(fileIn, true, true);
					} catch (Exception mExc) {mExc.printStackTrace();}
				}
						
				// закрываем пробную музыку
				try {
					if (tmpMPlayer != null) {
						try {if (tmpMPlayer.isPlaying()) tmpMPlayer.stop();
						} catch (Exception mExc2) {
						} catch (Error mErr1) {
						}
						try {
							tmpMPlayer.reset();
						} catch (Exception mExc2) {
						} catch (Error mErr1) {
						}
						try {
							tmpMPlayer.release();
						} catch (Exception mExc2) {
						} catch (Error mErr1) {
						}
						tmpMPlayer = null;
					}
				} catch (Exception mError) {}
				
				// Dismissing also triggers setOffTmpMusic through the listener set in selectMusic.
				dismiss();
			} catch (Throwable mthrowable) {
			}
		}

		/**
		 * Each row shows the file name and an arrow icon that selects the track. The row of the
		 * song now previewing gets a shaded background.
		 */
		public class AdapterForSong extends BaseAdapter {
			private Context context;
			private ArrayList<File> tmpRow;
			private int IMG_SIZE = 45;

			public AdapterForSong(Context context, ArrayList<File> tmpRow) {
				super();
				this.context = context;
				this.tmpRow = tmpRow;
				// Rows and icons are ten millimetres high, using the density measured in onCreate.
				IMG_SIZE = (int) (countPixelInMm * 10);
			}

			public int getCount() {
				try {
					return tmpRow.size();
				} catch (java.lang.Exception mException) {
					return 0;
				}
			}
			public Object getItem(int position) {
				return (Object) tmpRow.get(position);
			}
			public long getItemId(int position) {
				return position;
			}

			/**
			 * A new row is built on every call; convertView is not reused.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				RelativeLayout layoutForElement = new RelativeLayout(context);
				layoutForElement.setMinimumHeight(IMG_SIZE);
				try {
					// подсветка играющей сейчас песни
					if(absolutePathMusicSlideShowNow.equals(tmpRow.get(position).getAbsolutePath()) && tmpMPlayer != null && tmpMPlayer.isPlaying()){
						// Highlighted only while the preview player is actually playing this file.
						layoutForElement.setBackgroundResource(R.drawable.border_for_lv_shadow);
					}
				} catch (java.lang.Exception mException) {
				}

				try {
					
					ImageView imgNext = new ImageView(context);
					imgNext.setId(getNextID());
					imgNext.setBackgroundResource(R.drawable.next);
					RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
					ilp.width = IMG_SIZE;
					ilp.height = IMG_SIZE;
					ilp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					ilp.addRule(RelativeLayout.CENTER_VERTICAL);
					ilp.setMargins(5, 0, 0, 0);
					imgNext.setLayoutParams(ilp);
					// Clicking the icon saves the song for the slideshow, unlike a row tap, which
					// only previews it.
					imgNext.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							setNewMusic(rowSong.get(position));
						}
					});

					TextView textName = new TextView(context);
					textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textName.setSingleLine(true);
					textName.setText(tmpRow.get(position).getName());
					textName.setTextColor(Color.BLACK);
					textName.setTextSize(TypedValue.COMPLEX_UNIT_MM, 2);

					android.widget.RelativeLayout.LayoutParams ilp00 = new RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
					ilp00.height = IMG_SIZE;
					ilp00.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ilp00.addRule(RelativeLayout.CENTER_VERTICAL);
					ilp00.addRule(RelativeLayout.LEFT_OF, imgNext.getId());
					// The right margin keeps the name clear of the icon; single-line text of 2 mm
					// height keeps rows uniform.
					ilp00.setMargins(5, 0, IMG_SIZE+5, 0);
					textName.setLayoutParams(ilp00);

					layoutForElement.addView(textName);
					layoutForElement.addView(imgNext);

					// ****************************************
					
				} catch (Throwable mthrowable) {
				}
				return layoutForElement;
			}
		}
	}

	/**
	 * Set by onStop: true when the activity stops without finishing (for example on rotation),
	 * false when it really finishes.
	 */
	public static boolean isChengeMode;

	// *************************** меню
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same menu as a long press on the screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openMenu();
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Halts the slideshow and shows the settings menu. When the menu closes, both slide windows
	 * are removed, a new slide is loaded and the music resumes.
	 */
	private void openMenu() {
		// Set before cancelling, so a tap on the screen after the menu closes resumes rather than
		// pauses.
		isPause = true;
		
		try {
			if (hSlideShowZoom != null)
				hSlideShowZoom.removeCallbacks(rSlideShowZoom);
		} catch (java.lang.Exception mException) {
		}
		try {
			if (hSlideShowNew != null)
				hSlideShowNew.removeCallbacks(rSlideShowNew);
		} catch (java.lang.Exception mException) {
		}
		try {
			if (hSlideShowAlpha != null)
				hSlideShowAlpha.removeCallbacks(rSlideShowAlpha);
		} catch (Exception mExc) {}
		try {
			if(hSlideShowAlphaEnd != null)
				hSlideShowAlphaEnd.removeCallbacks(rSlideShowAlphaEnd);
		} catch (Exception mExc) {}
		
		DialogMenu dialog = new DialogMenu(this);
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Cleared first, because setLoadNewImg returns early while this flag is set.
				isShowMenu = false;
				try {
					if (img1 != null)
						((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
				} catch (Exception mExc1) {}
				try {
					if (img2 != null)
						((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
				} catch (Exception mExc1) {}
				// Starts a fresh cycle, so toggles made in the menu apply from the next slide on.
				setLoadNewImg();
				setPauseOffMusic();
				isPause = false;
			} });
		// Set before show, so any callback still running reaches setLoadNewImg and stops there.
		isShowMenu = true;
		dialog.show();
	}
	
	/**
	 * Restarts the shared player only if autoplay is on and it exists but is paused.
	 */
	private void setPauseOffMusic(){
		try{
			if(preferences == null) 
				preferences = PreferenceManager.getDefaultSharedPreferences(ActivitySlideShow.this);
			boolean isAuto = preferences.getBoolean("isAutoPlayMusicSlideShow", false);
			if(isAuto && ActivityPhotoSmall.mPlayer != null && !ActivityPhotoSmall.mPlayer.isPlaying())
				ActivityPhotoSmall.mPlayer.start();
		}
		catch (Exception mExc) {}
	}
	
	/**
	 * The slideshow menu: toggles for movement, slide-in and random order, a speed bar, share,
	 * wallpaper, music controls, close and exit.
	 */
	public class DialogMenu extends Dialog {
		Context context;
		private LinearLayout layoutMain;
		private ScrollView scroll;
		/**
		 * Fixed ids for the dialog's own containers, separate from the getNextID sequence.
		 */
		private final int ID_SCROLL = 701;
		private final int ID_LAYOUT_SCROLL = 702;
		private final int ID_LAYOUT_0 = 703;
		private LinearLayout layout0;
		private int TEXT_SIZE = 15;

		public DialogMenu(Context context) {
			super(context);
			this.context = context;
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
			LinearLayout.LayoutParams ll_psc1 = new LinearLayout.LayoutParams(FP, FP);
			ll_psc1.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			layout0.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			layout0.setLayoutParams(ll_psc1);

			layoutMain = new LinearLayout(context);
			layoutMain.setId(ID_LAYOUT_SCROLL);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(FP, FP);
			lpMain.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			layoutMain.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			layoutMain.setLayoutParams(lpMain);

			scroll = new ScrollView(context);
			scroll.setId(ID_SCROLL);
			LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(FP, WC);
			lpScroll.width = DISPLAY_WIDTH - DISPLAY_WIDTH / 10;
			scroll.setMinimumWidth(DISPLAY_WIDTH - DISPLAY_WIDTH / 10);
			scroll.setLayoutParams(lpScroll);
			scroll.addView(layoutMain);

			setDate();

			if (scroll != null)
				layout0.addView(scroll);
		}

		private void setDate() {
			// Each label names the action the tap will take, so a switched-on option shows its
			// "disable" text.
			String strB = context.getString(R.string.slideShowPrefMoveEnable);
			if(prefSlideshowAnimationMove){
				strB = context.getString(R.string.slideShowPrefMoveDisable);
			}
			TextView txtItem0 = newItemMenu(strB);
			txtItem0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try {
						// The static flag is changed first, so it takes effect in the running code
						// even if saving fails; dismissing then restarts the cycle.
						prefSlideshowAnimationMove = !prefSlideshowAnimationMove;
						preferences.edit().putBoolean("prefSlideshowAnimationMove", prefSlideshowAnimationMove).commit();
					} catch (Exception | OutOfMemoryError mExc) {}
					DialogMenu.this.dismiss();
				}});
			
			String strP = context.getString(R.string.slideShowPrefPerehodEnable);
			if(prefSlideshowAnimationPerehod){
				strP = context.getString(R.string.slideShowPrefPerehodDisable);
			}
			TextView txtItem1 = newItemMenu(strP);
			txtItem1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try {
						prefSlideshowAnimationPerehod = !prefSlideshowAnimationPerehod;
						preferences.edit().putBoolean("prefSlideshowAnimationPerehod", prefSlideshowAnimationPerehod).commit();
					} catch (Exception | OutOfMemoryError mExc) {}
					DialogMenu.this.dismiss();
				}});
			
			String strR = context.getString(R.string.slideShowPrefRandomEnable);
			if(prefSlideshowRandomNextPosition){
				strR = context.getString(R.string.slideShowPrefRandomDisable);
			}
			TextView txtItem2 = newItemMenu(strR);
			txtItem2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try {
						prefSlideshowRandomNextPosition = !prefSlideshowRandomNextPosition;
						preferences.edit().putBoolean("prefSlideshowRandomNextPosition", prefSlideshowRandomNextPosition).commit();
					} catch (Exception | OutOfMemoryError mExc) {}
					DialogMenu.this.dismiss();
				}});
			
			
			// ************************** сделаем изменение скорости ********
			final SeekBar seekBarVolume = new SeekBar(context);
			LinearLayout.LayoutParams LParamsTextVolume = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			LParamsTextVolume.setMargins(15,0,15,10);
			// The bar works in whole seconds from 0 to 15, starting from the saved duration.
			// Example: 5000 ms shows 5.
			seekBarVolume.setMax(15);
			seekBarVolume.setProgress(prefSlideshowTimeToMoveMSec/1000);
			seekBarVolume.setSecondaryProgress(0);
			strB = context.getString(R.string.slideShowPrefSpeed)+" ("+String.valueOf(seekBarVolume.getProgress())+" sec)";
			final TextView txtItem4 = newItemMenu(strB);
			seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try {
						// 0 is not allowed. Resetting to 1 fires this listener again, which then
						// stores 1000 ms.
						if(seekBarVolume.getProgress() < 1)seekBarVolume.setProgress(1);
						
						// Seconds become milliseconds, and the tick interval is recomputed with
						// the same thresholds as setNewItemSlideShowStart.
						prefSlideshowTimeToMoveMSec = seekBarVolume.getProgress()*1000;
						
						prefSlideshowTimeToMoveMSecRefresh = 100;
						if(prefSlideshowTimeToMoveMSec > 5000){
							prefSlideshowTimeToMoveMSecRefresh = 130;
						}
						if(prefSlideshowTimeToMoveMSec > 10000){
							prefSlideshowTimeToMoveMSecRefresh = 180;
						}
											
						preferences.edit().putInt("prefSlideshowTimeToMoveMSec", prefSlideshowTimeToMoveMSec).commit();
						
					} catch (Exception | OutOfMemoryError mException) {}
					try { txtItem4.setText(DialogMenu.this.context.getString(R.string.slideShowPrefSpeed)+" ("+String.valueOf(seekBarVolume.getProgress())+" sec)");
					} catch (java.lang.Exception e) {}
				}});

			// ****************************************************
			TextView txtItem5 = newItemMenu(context.getString(R.string.dialogMenuSend));
			// Share and wallpaper act on the shared start position, which setLoadNewImg(int)
			// updates to the newest slide.
			txtItem5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						setShare(ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW);
					} catch (Exception | OutOfMemoryError mExc) {}
				}
			});
			TextView txtItem6 = newItemMenu(context.getString(R.string.dialogMenuWallpapers));
			txtItem6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						setWallpaperQuery(ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW);
					} catch (Exception | OutOfMemoryError mExc) {}
				}
			});
			TextView txtItem61 = newItemMenu(context.getString(R.string.dialogMenuSlideShowSelectMusic));
			txtItem61.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						selectMusic(true);
					} catch (Exception | OutOfMemoryError mExc) {}
				}
			});
			
			TextView txtItem62 = newItemMenu(context.getString(R.string.dialogMenuSlideShowPlayMusic));
			txtItem62.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						startMusic();
					} catch (Exception | OutOfMemoryError mExc) {}
					DialogMenu.this.dismiss();
				}
			});
			
			TextView txtItem63 = newItemMenu(context.getString(R.string.dialogMenuSlideShowStopMusic));
			txtItem63.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						stopMusic();
					} catch (Exception | OutOfMemoryError mExc) {}
					DialogMenu.this.dismiss();
				}
			});
			
			// ************
			TextView txtItem7 = newItemMenu(context.getString(R.string.slideShowPrefClose));
			txtItem7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			TextView txtItem8 = newItemMenu(context.getString(R.string.dialogMenuExit));
			txtItem8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The timestamp makes any relaunch within 3 seconds exit immediately in
					// onCreate. Each known activity is finished before the process ends.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("FOOL_EXIT", System.currentTimeMillis()).commit();
			        try { ActivityPhotoSmall.getInstanceFinish();} catch (Exception | Error e) {}

					try { ActivityPhotoSmall.getInstanceFinish(); } catch (Exception | Error e) {}
					try { ActivityPhoto.getInstanceFinish();} catch (Exception | Error e) {}
					try { ActivitySlideShow.getInstanceFinish();} catch (Exception | Error e) {}
					System.exit(0);			
				}
			});
			layoutMain.addView(txtItem0);
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem1);
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem2);
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem4);
			layoutMain.addView(seekBarVolume);
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem5);
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem6);
			// ********************** музыка
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem61);
			// Only one music action is offered: stop while the player is playing, otherwise play
			// when a saved track exists.
			if(ActivityPhotoSmall.mPlayer != null && ActivityPhotoSmall.mPlayer.isPlaying()){
				layoutMain.addView(newSeparator());
				layoutMain.addView(txtItem63);
			} else {
				if(absolutePathMusicSlideShow.length() > 0){
					layoutMain.addView(newSeparator());
					layoutMain.addView(txtItem62);
				}
			}
			// ********************
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem7);
			layoutMain.addView(newSeparator());
			layoutMain.addView(txtItem8);
			
			try {
				// Music pauses while the menu is open; dismissal resumes it through
				// setPauseOffMusic if autoplay is on.
				if(ActivityPhotoSmall.mPlayer != null && ActivityPhotoSmall.mPlayer.isPlaying())
					ActivityPhotoSmall.mPlayer.pause();
			} catch (Exception mExc) {
			}

		}

		private TextView newItemMenu(String text) {
			TextView txtItem0 = new TextView(context);
			txtItem0.setText(text);
			txtItem0.setTextSize(TEXT_SIZE + 3);
			txtItem0.setTextColor(Color.BLACK);
			txtItem0.setGravity(Gravity.CENTER);
			txtItem0.setPadding(5, 15, 5, 15);
			LinearLayout.LayoutParams LParamsSubName = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.FILL_PARENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			// The vertical margin is one percent of the longer screen side. Example: 1080x1920
			// gives 19 px.
			int w = dm.widthPixels / 100;
			if(dm.widthPixels < dm.heightPixels)
				w = dm.heightPixels / 100;
			LParamsSubName.setMargins(0, w, 0, w);
			txtItem0.setLayoutParams(LParamsSubName);
			return txtItem0;
		}

		/**
		 * A three-pixel full-width divider between menu items.
		 */
		private LinearLayout newSeparator() {
			LinearLayout lwSeparator0 = new LinearLayout(context);
			lwSeparator0.setBackgroundResource(R.drawable.border_for_spector);
			LinearLayout.LayoutParams lwSeparator00 = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.FILL_PARENT, 3);
			lwSeparator00.height = 3;
			lwSeparator0.setLayoutParams(lwSeparator00);
			return lwSeparator0;
		}
	}

	// ************************** остановка слайдов
	private boolean isPause = false;

	/**
	 * A tap on the screen toggles between paused and playing.
	 */
	private void setPause() {
		try {
			if (isPause)
				setPauseOff(false);
			else
				setPauseOn();
		} catch (Throwable mThrowable) {
		}
	}

	/**
	 * Cancels every pending callback, pauses the music and shows three overlay windows. None of
	 * the Handler fields has to be non-null, since each step catches its own throwable.
	 */
	private void setPauseOn() {
		isPause = true;
		try {
			hSlideShowZoom.removeCallbacks(rSlideShowZoom);
		} catch (Throwable mThrowable) {
		}
		try {
			hSlideShowNew.removeCallbacks(rSlideShowNew);
		} catch (Throwable mThrowable) {
		}
		try {
			hSlideShowAlpha.removeCallbacks(rSlideShowAlpha);
		} catch (Throwable mThrowable) {
		}
		try {
			hSlideShowAlphaEnd.removeCallbacks(rSlideShowAlphaEnd);
		} catch (Throwable mThrowable) {
		}
		try {
			if (ActivityPhotoSmall.mPlayer.isPlaying())
				ActivityPhotoSmall.mPlayer.pause();
		} catch (Throwable mThrowable) {
		}

		try {
			if (imgPause == null) {
				imgPause = new ImageView(this);
				imgPause.setId(getNextID());
				imgPause.setBackgroundResource(R.drawable.butt_pause);
				// значок паузы
				pimgPause = new LayoutParams();
				// All three icons are squares of one twentieth of the longer side. Example:
				// DISPLAY_MAX 1920 gives 96 px.
				pimgPause.height = DISPLAY_MAX / 20; // проекция на ось Y
				pimgPause.width = DISPLAY_MAX / 20; // проекция на ось X
				pimgPause.format = PixelFormat.TRANSPARENT;
				pimgPause.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				pimgPause.gravity = Gravity.LEFT | Gravity.TOP;
				// The icons form a row near the top-left: close at MAX/40, pause at MAX/20 +
				// MAX/40, settings at 2*MAX/20 + MAX/40, all at y = MAX/30. Example: 1920 gives x
				// 48, 144 and 240 at y 64.
				pimgPause.x = DISPLAY_MAX / 20 + DISPLAY_MAX / 40;
				pimgPause.y = DISPLAY_MAX / 30;
				
			}
			if (imgPausePref == null) {
				imgPausePref = new ImageView(this);
				imgPausePref.setId(getNextID());
				imgPausePref.setBackgroundResource(R.drawable.butt_preferences);
				// кнопка настроек
				pimgPausePref = new LayoutParams();
				pimgPausePref.height = DISPLAY_MAX / 20; // проекция на ось Y
				pimgPausePref.width = DISPLAY_MAX / 20; // проекция на ось X
				pimgPausePref.format = PixelFormat.TRANSPARENT;
				// Unlike the pause icon, this one is touchable; NOT_TOUCH_MODAL sends touches
				// outside it to the windows behind, so a tap on the screen still reaches
				// layoutMain.
				pimgPausePref.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				pimgPausePref.gravity = Gravity.LEFT | Gravity.TOP;
				pimgPausePref.x = DISPLAY_MAX / 20 + DISPLAY_MAX / 20 + DISPLAY_MAX / 40;
				pimgPausePref.y = DISPLAY_MAX / 30;
				
				// Opens the menu and removes only the overlay icons, since the menu's own
				// dismissal restarts the slideshow.
				imgPausePref.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							try {
								openMenu();
								setPauseOff(true);
							} catch (Throwable mThrowable) {
							}					
						}
						return true;
					}
				});
			}
			if(imgPauseClose == null){
				imgPauseClose = new ImageView(this);
				imgPauseClose.setId(getNextID());
				imgPauseClose.setBackgroundResource(R.drawable.butt_left);
				// кнопка закрытия
				pimgPauseClose = new LayoutParams();
				pimgPauseClose.height = DISPLAY_MAX / 20; // проекция на ось Y
				pimgPauseClose.width = DISPLAY_MAX / 20; // проекция на ось X
				pimgPauseClose.format = PixelFormat.TRANSPARENT;
				pimgPauseClose.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				pimgPauseClose.gravity = Gravity.LEFT | Gravity.TOP;
				pimgPauseClose.x = DISPLAY_MAX / 40;
				pimgPauseClose.y = DISPLAY_MAX / 30;
				
				imgPauseClose.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							try {
								finish();
							} catch (Throwable mThrowable) {
							}					
						}
						return true;
					}
				});
			}
			
			// Each overlay is removed before it is added, because adding a view that is already
			// attached to the WindowManager throws.
			try {
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(imgPauseClose);
			} catch (Throwable mThrowable) {
			}
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(imgPauseClose, pimgPauseClose);
			
			try {
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(imgPause);
			} catch (Throwable mThrowable) {
			}
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(imgPause, pimgPause);
			
			try {
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(imgPausePref);
			} catch (Throwable mThrowable) {
			}
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(imgPausePref, pimgPausePref);
			
			
			
		} catch (Throwable mThrowable) {
		}
	}

	/**
	 * Resumes playback. With isOffImg false it cancels pending callbacks, removes both slide
	 * windows and starts a fresh load plus music; with true it only removes the overlay icons.
	 */
	private void setPauseOff(boolean isOffImg) {
		try {
			isPause = false;
			// The caller that passes true is the settings icon, where the menu's dismissal
			// restarts the slideshow.
			if (!isOffImg) {
				try {
					if (hSlideShowZoom != null)
						hSlideShowZoom.removeCallbacks(rSlideShowZoom);
				} catch (java.lang.Exception mException) {
				}
				try {
					if (hSlideShowNew != null)
						hSlideShowNew.removeCallbacks(rSlideShowNew);
				} catch (java.lang.Exception mException) {
				}
				try {
					if (hSlideShowAlpha != null)
						hSlideShowAlpha.removeCallbacks(rSlideShowAlpha);
				} catch (Exception mExc) {}
				try {
					if(hSlideShowAlphaEnd != null)
						hSlideShowAlphaEnd.removeCallbacks(rSlideShowAlphaEnd);
				} catch (Exception mExc) {}
				try {
					if (img1 != null)
						((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
				} catch (Exception mExc1) {}
				try {
					if (img2 != null)
						((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
				} catch (Exception mExc1) {}
				setLoadNewImg();
				setPauseOffMusic();
			}
			// The last removal sits outside its own try, so if it throws the outer catch simply
			// ends the method.
			try {
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(imgPausePref);
			} catch (Throwable mThrowable) {
			}
			try {
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(imgPause);
			} catch (Throwable mThrowable) {
			}
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(imgPauseClose);
		} catch (Throwable mThrowable) {
		}
	}

	/**
	 * Cancels all pending callbacks in every case. The rest depends on whether the activity is
	 * finishing.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (hSlideShowZoom != null)
				hSlideShowZoom.removeCallbacks(rSlideShowZoom);
		} catch (java.lang.Exception mException) {
		}
		try {
			if (hSlideShowNew != null)
				hSlideShowNew.removeCallbacks(rSlideShowNew);
		} catch (java.lang.Exception mException) {
		}
		try {
			if (hSlideShowAlpha != null)
				hSlideShowAlpha.removeCallbacks(rSlideShowAlpha);
		} catch (Exception mExc) {}
		try {
			if(hSlideShowAlphaEnd != null)
				hSlideShowAlphaEnd.removeCallbacks(rSlideShowAlphaEnd);
		} catch (Exception mExc) {}
		
		try {
			// если активити не закрывается (например, поворот экрана)
			if (!isFinishing()) {
				// For a temporary stop, the music is paused and the slide windows are removed;
				// onStart then rebuilds everything through setLayout.
				isChengeMode = true;
				try {
					if (ActivityPhotoSmall.mPlayer != null	&& ActivityPhotoSmall.mPlayer.isPlaying()) 
						ActivityPhotoSmall.mPlayer.pause();
				} catch (java.lang.Exception mException) {} 
				try {
					// убираем показываемые слайды
					if (img1 != null)
						((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img1);
				} catch (java.lang.Exception mException) {} 
				if (img2 != null)
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(img2);
				
			} else {
				// A real finish hands the last shown index to the photo pager, then resets the
				// shared start position to -1 so the next launch reads it from its intent.
				isChengeMode = false;
				try {
					if (ActivityPhoto.getInstance() != null
							&& ActivityPhoto.getInstance().viewPagerPhoto != null) { 
						ActivityPhoto.getInstance().viewPagerPhoto.setCurrentItem(ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW);
					}
				} catch (java.lang.Exception mException) {
				} catch (java.lang.Error mException) {
				}

				// The -1 value is what onCreate checks before reading the intent extras.
				ActivityPhotoSmall.DB_POSITION_START_FOR_SLIDSHOW = -1;

				ActivityPhotoSmall.startGC();

				try {
					if (ActivityPhotoSmall.mPlayer != null) {
						try { ActivityPhotoSmall.mPlayer.stop();} catch (java.lang.Exception mException) {} catch (java.lang.Error mError) {}
						try { ActivityPhotoSmall.mPlayer.reset();} catch (java.lang.Exception mException) {} catch (java.lang.Error mError) {}
						try { ActivityPhotoSmall.mPlayer.release();} catch (java.lang.Exception mException) {} catch (java.lang.Error mError) {}
						ActivityPhotoSmall.mPlayer = null;
					}
				} catch (java.lang.Exception mException0) { 
				} catch (Error mError0) {}

				// The shared photo list is emptied and dropped, so any download task still running
				// sees null and gives up.
				if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow != null){
					ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.clear();
				}
				ActivityPhotoSmallStatic.rowPhotoSmallSlideShow = null;

			}
		} catch (java.lang.Exception mException) {
		} catch (java.lang.Error mError) {
		}

	}

	/**
	 * Every start, including after rotation, rebuilds the layout and restarts the slideshow; an
	 * out-of-memory error there only sets the shared flag.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			setLayout();
		} catch (Exception mException) {
		} catch (OutOfMemoryError outError) {
			ActivityPhotoSmall.isOutOffMemory = true;
		}
		
		// Autoplay is honoured only when the preference is on, since false is passed here.
		setMusicPref(false);
	}
	
	/**
	 * A low-memory warning triggers the shared cleanup routine before the default handling.
	 */
	@Override
	public void onLowMemory() {
		ActivityPhotoSmall.startGC();
		super.onLowMemory();
	}

}
