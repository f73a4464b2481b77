/*
 * Builds a settings screen for automatic wallpaper changing entirely in code, and keeps its three
 * values (power on or off, a folder path and an interval in seconds) in static fields backed by a
 * settings file. onCreate calls setLayout, which loads the file through setSettings before
 * setLayoutData creates the views, because autoPower, autoPath and autoInterval read those fields
 * while the screen is assembled. Tapping the title, closing the folder dialog or dragging a seek
 * bar changes the fields and posts one shared Runnable on a Handler, so a burst of changes ends in
 * a single saveSettings call. saveSettings writes "name=value;" pairs back to the file, launches
 * another package's start activity and drops the Handler and Runnable. onStop runs a pending save
 * at once when the activity is finishing.
 */
package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Each view gets an id from getNextID so that RelativeLayout rules such as BELOW and LEFT_OF can
 * refer to views created earlier.
 */
public class ActivityWidget extends Activity {

	/**
	 * FP and WC equal the platform values MATCH_PARENT (-1) and WRAP_CONTENT (-2); FP is also
	 * passed as the verb of addRule, where -1 is RelativeLayout.TRUE.
	 */
	public static final int FP = -1;
	public static final int WC = -2;
	/**
	 * Static counter behind getNextID; it starts at 100 and nothing here resets it, so ids keep
	 * rising across every build in the process.
	 */
	public static int ID_AUTO_NEXT = 100;
	
	/**
	 * hSave and rSave are created by the first change and set back to null by saveSettings; onStop
	 * treats both being non-null as a save still pending.
	 */
	private Handler hSave;
	private Runnable rSave;
	
	public static String ACTION_WIDGET_NEXT_PHOTO = "ACTION_WIDGET_NEXT_PHOTO";
	/**
	 * Set to true when the activity stops without finishing and to false when it stops while
	 * finishing; nothing in this class reads it.
	 */
	public static boolean isChengeMode = false;
	
	DisplayMetrics dm = new DisplayMetrics();
	
	private RelativeLayout layoutMain;
	

	// Настройки виджета
	// Годность виджета - включен или выключен
	public static boolean prefPower = false;
	// Путь 
	public static String prefFolderAbsolutePath = "";
	// Интервал смены обоев в секундах
	public static int prefIntervalSec = 0;
	
	
	private ImageView imgPower;
	private TextView txtPathData;
	private TextView txtIntervalHour;
	private TextView txtIntervalMin;
	private SeekBar seekBarHour;
	private SeekBar seekBarMin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The initial dm instance is replaced by the resource metrics here, before setLayout reads
		// widthPixels and heightPixels from it.
		dm = getResources().getDisplayMetrics();		

		// Узнаем размеры
		int iDes = (int)(dm.densityDpi*100/dm.xdpi)-100;
		// iDes is the percentage gap between densityDpi and xdpi, made positive here; e.g. 480 and
		// 420 give (int)114.28 - 100 = 14.
		if(iDes < 0) iDes = 0-iDes;
		
		float iDesKof = 1f;
		// Above a 25% gap, the factor densityDpi/xdpi makes xdpi*iDesKof equal densityDpi, so the
		// bucket density replaces the reported xdpi; 480 and 300 give a gap of 60 and a factor of
		// 1.6.
		if(iDes > 25) iDesKof = dm.densityDpi/dm.xdpi;
		
		// x and y are the screen sides in millimetres: pixels / dpi gives inches, and
		// *100*254/1000 is *25.4; 1080 px at 420 dpi is about 2.57 in, or 65.3 mm.
		double x = (double)dm.widthPixels*100/(dm.xdpi*iDesKof)*254.0f/1000.0f,
			   y = (double)dm.heightPixels*100/(dm.ydpi*iDesKof)*254.0f/1000.0f;
		
		
		try {
			setLayout();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		

	}

	
	// Получаем номер для привязки
	public static int getNextID() {
		// Pre-increment then return, so the first id handed out is 101 and each call returns one
		// more than the last.
		ID_AUTO_NEXT++;
		return ID_AUTO_NEXT;
	}
		
		
	/**
	 * setSettings must fill the static fields before setLayoutData builds views that show them,
	 * and setContentView comes last so the screen appears fully built.
	 */
	private void setLayout() {
		

        // Формируем лейаут
		layoutMain = new RelativeLayout(this);
		layoutMain.setId(getNextID());
		layoutMain.setBackgroundColor(Color.DKGRAY);
		RelativeLayout.LayoutParams playoutMain = 
				new RelativeLayout.LayoutParams(FP, FP);
		layoutMain.setLayoutParams(playoutMain);
		
		// Получаем параметры
		setSettings();
		// Заполняем виджет данными и кнопками
		setLayoutData();
		// Вывод виджета on-Screen
		this.setContentView(layoutMain);
		

	}
	
	
	// Заполняем виджет данными и кнопками
	private void setLayoutData() {
		
		try {	
		
		
			// The unit size is a fifth of the shorter screen side; on 1080x1920 it is 216 px,
			// which sets the title height, the button margins (21 and 10 px) and the title text
			// size.
			int height = dm.heightPixels/5;
			if(dm.widthPixels < dm.heightPixels) height = dm.widthPixels/5;
		
			// Картинка для кнопки
			imgPower = new ImageView(this);
			// imgPower needs its id before txtTitle's LEFT_OF rule reads it below.
			imgPower.setId(getNextID());
			// Picks the on or off drawable from prefPower, which setSettings has already loaded.
			autoPower();
			RelativeLayout.LayoutParams pimgPower = 
					new RelativeLayout.LayoutParams(WC, FP);
			pimgPower.setMargins(height/10, height/20, height/10, height/20);
			pimgPower.addRule(RelativeLayout.CENTER_VERTICAL, FP);
			pimgPower.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, FP);
			imgPower.setLayoutParams(pimgPower);
		
			// Заголовок "Смена обоев"
			RelativeLayout layoutTitle = new RelativeLayout(this);
			layoutTitle.setId(getNextID());
			layoutTitle.setMinimumHeight(height);
			layoutTitle.setBackgroundColor( Color.rgb(50, 50, 50));
			RelativeLayout.LayoutParams playoutTitle = 
					new RelativeLayout.LayoutParams(FP, height);
			playoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP, FP);
			layoutTitle.setLayoutParams(playoutTitle);
			// A tap anywhere on the title bar, not only on the icon, toggles power.
			layoutTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chengePower();
					
				}
			});
			
				// Верхнаяя линия
				LinearLayout layoutTop = new LinearLayout(this);
				// The top and bottom 1 px lines use a lighter and a darker grey than the bar; both
				// the minimums and the params height pin them to one pixel.
				layoutTop.setMinimumHeight(1);
				layoutTop.setMinimumWidth(dm.widthPixels);
				layoutTop.setBackgroundColor( Color.rgb(99, 99, 99));
				RelativeLayout.LayoutParams playoutTop = 
						new RelativeLayout.LayoutParams(FP, 1);
				playoutTop.height = 1;
				playoutTop.addRule(RelativeLayout.ALIGN_PARENT_TOP, FP);
				layoutTop.setLayoutParams(playoutTop);
				layoutTitle.addView(layoutTop);
							
				// Нижняя линия
				LinearLayout layoutBottom = new LinearLayout(this);
				layoutBottom.setMinimumHeight(1);
				layoutBottom.setMinimumWidth(dm.widthPixels);
				layoutBottom.setBackgroundColor( Color.rgb(22, 22, 22));
				RelativeLayout.LayoutParams playoutBottom = 
						new RelativeLayout.LayoutParams(FP, 1);
				playoutBottom.height = 1;
				playoutBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, FP);
				layoutBottom.setLayoutParams(playoutBottom);
				layoutTitle.addView(layoutBottom);
							
				// Заголовок
				TextView txtTitle = new TextView(this);
				txtTitle.setId(getNextID());
				txtTitle.setSingleLine(true);
				txtTitle.setText(getString(R.string.autoChangePower));
				
				Typeface type = Typeface.DEFAULT_BOLD;
				txtTitle.setTypeface(type,1); // 1 bold
				txtTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				// The size in pixels is height/2 - height/8 in integer steps; with height 216 that
				// is 108 - 27 = 81 px.
				txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/2-height/8);
				txtTitle.setTextColor(Color.WHITE);
				RelativeLayout.LayoutParams ptxtTitle = 
						new RelativeLayout.LayoutParams(WC, FP);
				ptxtTitle.setMargins(height/10, 0, 0, 0);
				ptxtTitle.addRule(RelativeLayout.CENTER_VERTICAL, FP);
				ptxtTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, FP);
				// With both ALIGN_PARENT_LEFT and LEFT_OF, the title spans from the left edge up
				// to the power button.
				ptxtTitle.addRule(RelativeLayout.LEFT_OF, imgPower.getId());
				txtTitle.setLayoutParams(ptxtTitle);
				
				layoutTitle.addView(imgPower);
				layoutTitle.addView(txtTitle);
				
				
				// Отрисовка
				try { layoutMain.removeView(layoutTitle);} catch(Exception e) { e.printStackTrace(); }
				try { layoutMain.addView(layoutTitle); } catch (Exception e) {e.printStackTrace();}
				
				
			// Строка "Путь"
			TextView txtPath = new TextView(this);
			txtPath.setId(getNextID());
			txtPath.setText(getString(R.string.autoChangePath));
			txtPath.setTextColor(Color.WHITE);
			// getTextSize returns pixels, so the new size is the default plus 3 px, set in the
			// same unit.
			txtPath.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPath.getTextSize()+3f);
			txtPath.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams ptxtPath = 
					new LinearLayout.LayoutParams(WC, WC);
			ptxtPath.setMargins(5,0,0,0);
			txtPath.setLayoutParams(ptxtPath);
			
			// Данные пути
			txtPathData = new TextView(this);
			txtPathData.setId(getNextID());
			// Shows the stored folder, or "..." when it is empty; txtPathData must exist first,
			// since autoPath skips a null view.
			autoPath();
			txtPathData.setTextColor(Color.WHITE);
			txtPathData.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtPathData = 
					new LinearLayout.LayoutParams(FP, WC);
			ptxtPathData.setMargins(5,0,5,0);
			txtPathData.setLayoutParams(ptxtPathData);
						
			
			// Контейнер для Путя
			LinearLayout layoutPath = new LinearLayout(this);
			layoutPath.setId(getNextID());
			layoutPath.setGravity(Gravity.CENTER_VERTICAL);
			layoutPath.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams playoutPath = 
					new RelativeLayout.LayoutParams(FP, WC);
			// This block is placed below the title bar by id, and layoutInterval in turn sits
			// below it.
			playoutPath.addRule(RelativeLayout.BELOW, layoutTitle.getId());
			playoutPath.setMargins(0, 10, 0, 10);
			layoutPath.setLayoutParams(playoutPath);
			layoutPath.addView(txtPath);
			layoutPath.addView(txtPathData);
			// Tapping the path block opens the folder dialog through setNewPath.
			layoutPath.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setNewPath();
				}
			});
			layoutPath.setLayoutParams(playoutPath);
			
			
			// Отрисовка
			try { layoutMain.removeView(layoutPath);} catch(Exception e) {  }
			try { layoutMain.addView(layoutPath); } catch (Exception e) {}
			

			
			
			// Строка "Интервал смены обоев"
			TextView txtInterval = new TextView(this);
			txtInterval.setId(getNextID());
			txtInterval.setText(getString(R.string.autoChangeInterval));
			txtInterval.setTextColor(Color.WHITE);
			txtInterval.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInterval.getTextSize()+3f);
			txtInterval.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams ptxtInterval = 
					new LinearLayout.LayoutParams(WC, WC);
			ptxtInterval.setMargins(5,0,0,0);
			txtInterval.setLayoutParams(ptxtInterval);
			
			// Данные интервала часы
			txtIntervalHour = new TextView(this);
			txtIntervalHour.setId(getNextID());
			txtIntervalHour.setTextColor(Color.WHITE);
			txtIntervalHour.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtIntervalHour = 
					new LinearLayout.LayoutParams(FP, WC);
			ptxtIntervalHour.setMargins(5,0,5,0);
			txtIntervalHour.setLayoutParams(ptxtIntervalHour);
			
			// SeekBar Часы
			seekBarHour = new SeekBar(this);
			LinearLayout.LayoutParams pseekBarHour = 
					new LinearLayout.LayoutParams(FP, WC);
			// Side and bottom margins are a twentieth of the screen width, which is 54 px on a
			// 1080 px wide screen.
			pseekBarHour.setMargins(dm.widthPixels/20,0,dm.widthPixels/20,dm.widthPixels/20);
			// Hours run from 0 to 48, so the longest interval the bars can express is 48 h 59 min.
			seekBarHour.setMax(48);
			seekBarHour.setProgress(0);
			seekBarHour.setSecondaryProgress(0);
			seekBarHour.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
					
					
				}
				
				@Override
				public void onProgressChanged(SeekBar arg0, int newPosition, boolean arg2) {
					try {
						// arg2 is the fromUser flag, so only the user's drags reach
						// newIntervalHour.
						if (arg2) newIntervalHour(newPosition);
					} catch (Exception e) {} catch(OutOfMemoryError e) {}
					
					
				}
			});
			seekBarHour.setLayoutParams(pseekBarHour);
			
			
			// Данные интервала минуты
			txtIntervalMin = new TextView(this);
			txtIntervalMin.setId(getNextID());
			txtIntervalMin.setTextColor(Color.WHITE);
			txtIntervalMin.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtIntervalMin = 
					new LinearLayout.LayoutParams(FP, WC);
			ptxtIntervalMin.setMargins(5,0,5,0);
			txtIntervalMin.setLayoutParams(ptxtIntervalMin);
			
			// SeekBar Минуты
			seekBarMin = new SeekBar(this);
			LinearLayout.LayoutParams pseekBarMin = 
					new LinearLayout.LayoutParams(FP, WC);
			pseekBarMin.setMargins(dm.widthPixels/20,0,dm.widthPixels/20,dm.widthPixels/20);
			// Minutes run from 0 to 59 and combine with the hour bar into one value in seconds.
			seekBarMin.setMax(59);
			seekBarMin.setProgress(0);
			seekBarMin.setSecondaryProgress(0);
			seekBarMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
					
					
				}
				
				@Override
				public void onProgressChanged(SeekBar arg0, int newPosition, boolean arg2) {
					try {
						// Same fromUser guard as on the hour bar.
						if (arg2) newIntervalMin(newPosition);
					} catch (Exception e) {} catch(OutOfMemoryError e) {}

					
				}
			});
			seekBarMin.setLayoutParams(pseekBarMin);
			
			// Runs after the listeners are attached; they act only on the user's moves, so moving
			// the bars here neither rewrites prefIntervalSec nor schedules a save.
			autoInterval();
			
			// Контейнер для Интервала
			LinearLayout layoutInterval = new LinearLayout(this);
			layoutInterval.setId(getNextID());
			layoutInterval.setGravity(Gravity.CENTER_VERTICAL);
			layoutInterval.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams playoutInterval = 
					new RelativeLayout.LayoutParams(FP, WC);
			playoutInterval.addRule(RelativeLayout.BELOW, layoutPath.getId());
			playoutInterval.setMargins(0, 10, 0, 10);
			layoutInterval.setLayoutParams(playoutInterval);
			layoutInterval.addView(txtInterval);
			layoutInterval.addView(txtIntervalHour);
			layoutInterval.addView(seekBarHour);
			layoutInterval.addView(txtIntervalMin);
			layoutInterval.addView(seekBarMin);

			layoutInterval.setLayoutParams(playoutInterval);
			
			
			// Отрисовка
			try { layoutMain.removeView(layoutInterval);} catch(Exception e) { e.printStackTrace(); }
			try { layoutMain.addView(layoutInterval); } catch (Exception e) {e.printStackTrace();}
			
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
		
	}
	
	

	
	private void setSettings() {
		try {
			
			// Defaults are set before reading, so a missing file or a missing key leaves power
			// off, the path empty and the interval at 0.
			prefPower = false;
			prefFolderAbsolutePath = "";
			prefIntervalSec = 0;
			
			// A null or absent file keeps the defaults.
			File fileSettings = ActivityPhotoSmall.getFileSettingsWidget();
			if(fileSettings != null && fileSettings.exists()) {
				InputStream is = new BufferedInputStream(new FileInputStream(fileSettings));
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));

				String str = "", 
					   read = "";
				try {
					while ((read = reader.readLine()) != null) {
						// Lines are joined without separators; the format depends on ';' between
						// entries, not on line breaks.
						str += read;
					}
				} catch (Exception e) { 
				
				}
				
				if(reader != null) { try { reader.close(); } catch(Exception e2) { }}
				if(is != null) { try { is.close(); } catch(Exception e2) {}}
				
				String allSettings = new String(str);
				// getParseSettings returns null when nothing parses, and then the loop is skipped.
				ArrayList<String[]> rowSettings = getParseSettings(allSettings);
				if(rowSettings != null && rowSettings.size() > 0) {
					for(int i = 0; i < rowSettings.size(); i++) {
						// Each row has its own catch, so a bad number in one entry does not stop
						// the others; for repeated keys the last one wins.
						try {
						if(rowSettings.get(i)[0].toLowerCase().equals("path")) prefFolderAbsolutePath = rowSettings.get(i)[1];
						else if(rowSettings.get(i)[0].toLowerCase().equals("interval")) {
							prefIntervalSec = Integer.valueOf(rowSettings.get(i)[1]);
							// Values from 1 to 59 are raised to 60 s; 0 and negative values are
							// stored as read.
							if(prefIntervalSec > 0 && prefIntervalSec < 60) prefIntervalSec = 60;
						}
						else if(rowSettings.get(i)[0].toLowerCase().equals("power")) {
							// Only "on", in any case, turns power on; any other value leaves it
							// off.
							if(rowSettings.get(i)[1].toLowerCase().equals("on")) {
								prefPower = true;
							}
							
						}
						} catch(Exception e) {}
						
					}
					
				}
			}
			
		} catch(Exception e) {}
	}

	/**
	 * Splits text into name/value pairs on ';' and on the first '=' of each piece, e.g.
	 * "power=on;path=/a=b;x" gives [power, on] and [path, /a=b]. Pieces without '=' are dropped
	 * and text after the last ';' is ignored. Returns null rather than an empty list when the
	 * input is empty or no pair is found.
	 */
	private ArrayList<String[]> getParseSettings(String allSettings) {
		
		try {
			
			ArrayList<String[]> list = new ArrayList<String[]>();
			
			if(allSettings != null && allSettings.length() > 0) {
				
				boolean isStop = false;
				int iOldParset = 0;
				while(!isStop) {
					try {
					
						// The search resumes just past the previous ';', kept in iOldParset; the
						// loop ends when no further ';' exists.
						int iNextParser = allSettings.indexOf(";", iOldParset);
						if(iNextParser >= 0) {
							
							String tmpString = new String(allSettings.substring(iOldParset, iNextParser));
							// iRavno first holds the start of the next piece, then is reused for
							// the position of '=' within this piece.
							int iRavno = iNextParser+1;
							iOldParset = iRavno;
							
							iRavno = tmpString.indexOf("=");
							if(iRavno >= 0) {
								String name = new String(tmpString.substring(0, iRavno));
								String value = new String(tmpString.substring(iRavno+1, tmpString.length()));
								String tmpArray[] = { name, value };
								list.add(tmpArray);
							}
							
						}
						else isStop = true;
						
					}
					catch(Exception e) {
						isStop = true;
					}
				}
				
				if(list != null && list.size() > 0) return list;
			}
			
		}
		catch(Exception e) {}
		
		return null;
	}
	
	
	
	/**
	 * Writes the fields in the order power, interval, path, e.g.
	 * "power=on;interval=5400;path=/x;".
	 */
	private void saveSettings() {
		
		try {
		
			// Настроечная строка
			String newSettings = "power"; 
			if(prefPower) newSettings += "=on;";
			else newSettings += "=off;";
			// интервал
			newSettings += "interval=" + String.valueOf(prefIntervalSec) + ";";
			// путь
			newSettings += "path=" + prefFolderAbsolutePath + ";";
			
			
			// сохранение настроек
			if(newSettings != null && newSettings.length() > 0) {
				
				File fileSettings = ActivityPhotoSmall.getFileSettingsWidget();
				// Если файл уже существует, сначала удаляем
				if(fileSettings != null && fileSettings.exists()) { try { fileSettings.delete(); } catch(Exception e) {} }
				
				// Создаем файл
				fileSettings.createNewFile();
				FileOutputStream out = new FileOutputStream(ActivityPhotoSmall.getFileSettingsWidget());
				
				// Записываем данные
				OutputStreamWriter write = new OutputStreamWriter(out);
				write.append(newSettings);
				
				// Закрываем
				if(write != null) write.close();
				if(out != null) out.close(); 
				
			}
			
			
				
			
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		

		// И открываем 
		try { openModule(); } catch (Exception e) {}

		
		// This runs whether or not the write succeeded, after openModule; the pending Runnable is
		// cancelled and both fields cleared, so the next change builds a new Handler and onStop
		// sees no pending save.
		try { try { hSave.removeCallbacks(rSave); } catch(Exception e) {} } catch (Error e) {} 
		try {try { hSave = null; rSave = null; } catch(Exception e) {} } catch (Error e) {}
	}
	
	
	/**
	 * Moves both bars and labels to match prefIntervalSec without changing it. Hours are sec/3600
	 * and minutes the remainder: 5400 s gives 1 h 30 min, and 200000 s gives 55 h, shown as 48,
	 * and 3333 - 3300 = 33 min. The listeners check fromUser, so these setProgress calls do not
	 * loop back into newIntervalHour or newIntervalMin.
	 */
	private void autoInterval() {
		try {
			
			
			// Any interval under 60 s, including 0, shows as 0 h 1 min; prefIntervalSec keeps its
			// value.
			if(prefIntervalSec < 60) {
				// Выставляем минимальное значение = минута
				if(seekBarHour != null) seekBarHour.setProgress(0);
				if(seekBarMin != null) seekBarMin.setProgress(1);		
			}
			else {
				// Часы
				int iNowHour = ((prefIntervalSec/60)/60);
				// Минуты
				int iNowMin = (prefIntervalSec/60)-iNowHour*60;

				// Clamped to the bar maxima; only the display is limited.
				if(iNowHour > 48) iNowHour = 48;
				if(iNowMin > 59) iNowMin = 59;
				if(iNowMin < 0) iNowMin = 0;
				if(seekBarHour != null) seekBarHour.setProgress(iNowHour);
				if(seekBarMin != null) seekBarMin.setProgress(iNowMin);
			
				if(txtIntervalHour != null) txtIntervalHour.setText(getString(R.string.autoChangeHour)+": "+String.valueOf(iNowHour));
				if(txtIntervalMin != null) txtIntervalMin.setText(getString(R.string.autoChangeMin)+": "+String.valueOf(iNowMin));

			}
			
			
		} catch (Exception e) {}
	}

	
	private void newIntervalHour(int position) {

		try {
			

			// Combines the new hour with the minute bar's current value: position 2 with 15 on the
			// minute bar gives 7200 + 900 = 8100 s.
			prefIntervalSec = position*60*60+seekBarMin.getProgress()*60;
				
			// Refreshes bars and labels; at 0 h and 0 min the interval becomes 0, and the minute
			// bar is moved to 1 while the stored value stays 0.
			autoInterval();

			// The one shared Runnable is removed and posted again, so each move restarts the 5 s
			// delay and only the last value is saved. The Handler is created on the UI thread,
			// where this listener runs.
			if(hSave == null) hSave = new Handler();
			if(rSave == null) rSave = new Runnable() { @Override public void run() { saveSettings(); } };
			try { hSave.removeCallbacks(rSave); } catch(Exception ee) {}
			hSave.postDelayed(rSave, 5000);

			
			
		} catch (Exception e) {}
		
	}
	
	
	private void newIntervalMin(int position) {
		
		try {
			

			// Same as newIntervalHour with the roles swapped: hour bar at 1 and position 30 give
			// 3600 + 1800 = 5400 s.
			prefIntervalSec = seekBarHour.getProgress()*60*60+position*60;
				
			autoInterval();

			// Same 5 s restartable delay on the shared Runnable.
			if(hSave == null) hSave = new Handler();
			if(rSave == null) rSave = new Runnable() { @Override public void run() { saveSettings(); } };
			try { hSave.removeCallbacks(rSave); } catch(Exception ee) {}
			hSave.postDelayed(rSave, 5000);

			
			
		} catch (Exception e) {}
		
	}
	
	
	private void autoPower() {
		try {
			
			if(prefPower) imgPower.setImageResource(R.drawable.butt_power_on);
			else imgPower.setImageResource(R.drawable.butt_power_off);
		} catch (Exception e) {} catch(OutOfMemoryError e) {}
	}

	
	/**
	 * Flips prefPower, redraws the icon and reschedules the shared save 3 s ahead.
	 */
	private void chengePower() {
		
		try {
			// Если включенно, мы выключаем
			if(prefPower) setPowerOff();
			// Если выключено, включаем
			else setPowerOn();
			
			// Выставляем кнопку
			autoPower();
			
			if(hSave == null) hSave = new Handler();
			if(rSave == null) rSave = new Runnable() { @Override public void run() { saveSettings(); } };
			// Because the Runnable is shared, a toggle also moves any pending interval or path
			// save to this 3 s delay; the single save writes all three fields.
			try { hSave.removeCallbacks(rSave); } catch(Exception ee) {}
			hSave.postDelayed(rSave, 3000);
			
		} catch (Exception e) {}
	}
	
	
	// Выключаем
	private void setPowerOff() {
		prefPower = false;
	}
	
	
	// Включаем
	private void setPowerOn() {
		prefPower = true;
	}
	
	
	private void openModule() {
		
		try { 
			
			// getLaunchIntentForPackage returns null when that package is absent or has no launch
			// activity; startActivity then throws, and the catch ignores it.
			Intent i = getPackageManager().getLaunchIntentForPackage("com.cysavik.wallpapers.widget");
			startActivity(i);

		
		} catch(Exception e) {}
	}

	
	// Выставляем текущий путь
	private void autoPath() {

		try {
			
			if(prefFolderAbsolutePath != null && prefFolderAbsolutePath.length() > 0) {
				if(txtPathData != null) txtPathData.setText(prefFolderAbsolutePath);				
			}
			else {
				if(txtPathData != null) txtPathData.setText("...");
			}

			
		} catch (Exception e) {} catch(OutOfMemoryError e) {}
		
	}

	
	
	private void setNewPath() {
		
		try {
			
			// The current path is captured before the dialog opens, so that updatePath can tell on
			// dismissal whether it changed.
			String oldPath = prefFolderAbsolutePath;
			DialogReadFolderWidget dialogReadFolderWidget = new DialogReadFolderWidget(this);
			// При закрытии этого диалога нужно что-бы мы обновили данные о папке
			dialogReadFolderWidget.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					// Runs on every dismissal, whether or not a folder was picked.
					updatePath(oldPath);
				}
			});
			dialogReadFolderWidget.show();
			
		} catch (Exception e) {}
	}
	
	private void updatePath(String oldPath) {
		
		try {
		
			// Only a changed path redraws the text and schedules a save; an unchanged one leaves
			// any pending save as it is.
			if(!oldPath.equals(prefFolderAbsolutePath)) {
				// Путь был сменен
				autoPath();
				
				if(hSave == null) hSave = new Handler();
				if(rSave == null) rSave = new Runnable() { @Override public void run() { saveSettings(); } };
				try { hSave.removeCallbacks(rSave); } catch(Exception ee) {}
				hSave.postDelayed(rSave, 3000);
			}
		
		} catch(Exception e) {}
	}
	
	
    @Override
    public void onStop()
    {
        super.onStop();
        // When the activity only stops without finishing, any posted save stays queued on the
        // Handler and runs later.
        if(!isFinishing()) {
        	isChengeMode = true;
        	// экран залочен или идет смена экрана, запоминать или менять данные не надо

        }
        else {
        	isChengeMode = false;
        	// закрываем
        	try {
        		// Both fields non-null means a save is still pending; it is cancelled and run at
        		// once so the change is not lost, which also launches the other package. With
        		// nothing pending, no file is written.
        		if(hSave != null && rSave != null) {
        			try {
        	        	hSave.removeCallbacks(rSave);
					} catch (Exception e2) {}
        			
        			hSave = null;
        			rSave = null;

					saveSettings();
        		}
        	}
        	catch(Exception e) {      	} 
        	catch (Error e)  { }
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
}
