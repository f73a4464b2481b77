/*
 * Shows and edits the automatic wallpaper-change settings: a power flag, a folder path and an
 * interval in seconds. onCreate loads these from a settings file into static fields, then builds
 * the whole view tree in code, and each control shows the loaded value. Each user edit updates the
 * static fields at once and re-posts one shared delayed save, so a burst of changes leads to a
 * single write. A save writes semicolon-separated key=value text, launches a separate package, and
 * clears the pending save. If the activity finishes while a save is still pending, onStop cancels
 * the delay and saves at once.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class ActivityAutoChange extends Activity {
	
	/**
	 * Short aliases for the RelativeLayout size constants; the same int values also work for the
	 * LinearLayout.LayoutParams built below.
	 */
	public final static int FP = LayoutParams.FILL_PARENT; 
	public final static int WC = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Static counter for view ids, so RelativeLayout rules such as BELOW and LEFT_OF can refer to
	 * sibling views; it keeps growing across activity instances.
	 */
	public static int ID_AUTO_NEXT = 100;
	public static String ACTION_WIDGET_NEXT_PHOTO = "ACTION_WIDGET_NEXT_PHOTO";
	/**
	 * Increments before returning, so the first id handed out is 101.
	 */
	public static int getNextID(){
		ID_AUTO_NEXT++;
		return ID_AUTO_NEXT;
	}
	/**
	 * Shared settings state. setSettings resets and reloads it on every onCreate, the edit
	 * handlers change it, and saveSettings writes it out.
	 */
	public static boolean prefPower = false;
	public static String prefFolderAbsolutePath = "";
	public static int prefIntervalSec = 0;
	
	private RelativeLayout layoutMain;
	private TextView txtPathData;
	private SeekBar seekBarHour;
	private TextView txtIntervalHour;
	private SeekBar seekBarMin;
	private TextView txtIntervalMin;
	private ImageView imgPower;
	
	/**
	 * Lazily created by whichever edit handler runs first. saveSettings sets both back to null, so
	 * a non-null pair means a save is still pending, and onStop relies on that.
	 */
	private Handler hSave;
	private Runnable rSave;
	
	/**
	 * Set in onStop: true when the activity is only stopped, false when it is finishing.
	 */
	public static boolean isChengeMode = false;
	
	DisplayMetrics dm = new DisplayMetrics();		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These metrics size the title bar, its margins and the seek-bar margins in setLayoutData.
		dm = getResources().getDisplayMetrics();
		
		int iDes = (int)(dm.densityDpi*100/dm.xdpi)-100;
		if(iDes<0){iDes = 0 - iDes;}
		float iDesKof = 1;
		if(iDes>25){iDesKof = dm.densityDpi/dm.xdpi;}
		double widthInch = (dm.widthPixels*100/(dm.xdpi*iDesKof))*254f/1000f;
		double heightInch = (dm.heightPixels*100/(dm.ydpi*iDesKof))*254f/1000f;
		
		// If building fails, the exception is only printed and no content view is set.
		try{
			setLayout();
		}catch(Exception ec){ec.printStackTrace();}
		
	}

	/**
	 * Settings must be loaded before setLayoutData, because autoPower, autoPath and autoInterval
	 * read the static fields while the views are built.
	 */
	private void setLayout() {
		layoutMain = new RelativeLayout(this);
		layoutMain.setId(getNextID());
		layoutMain.setBackgroundColor(Color.DKGRAY);
		LayoutParams playoutMain = new LayoutParams(FP, FP);
		layoutMain.setLayoutParams(playoutMain);
		
		setSettings();
		
		setLayoutData();
		
		setContentView(layoutMain);
		
	}
	
	/**
	 * Builds three stacked blocks: a title bar that toggles power, a path block that opens the
	 * folder picker, and an interval block with hour and minute bars. Any exception stops building
	 * and leaves the blocks added so far.
	 */
	private void setLayoutData(){
		
		try{
			// One fifth of the shorter screen side. For 1080x1920 this is 216 px, giving margins
			// of 21 and 10 px and a title text size of 108-27=81 px.
			int height = dm.heightPixels/5;
			if(dm.widthPixels < dm.heightPixels){height = dm.widthPixels/5;}
			
			imgPower = new ImageView(this);
			imgPower.setId(getNextID());
			// imgPower has to exist before autoPower runs, because autoPower sets its image.
			autoPower();
			LayoutParams pimgPower = new LayoutParams(WC, FP);
			pimgPower.setMargins(height/10, height/20, height/10, height/20);
			pimgPower.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			pimgPower.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			imgPower.setLayoutParams(pimgPower);
			
			RelativeLayout layoutTitle = new RelativeLayout(this);
			layoutTitle.setId(getNextID());
			layoutTitle.setMinimumHeight(height);
			layoutTitle.setBackgroundColor(Color.rgb(50, 50, 50));
			LayoutParams playoutTitle = new LayoutParams(FP, height);
			playoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutTitle.setLayoutParams(playoutTitle);
			// A tap anywhere on the title bar, including the power icon, toggles power.
			layoutTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chengePower();
				}
			});
			
			// One-pixel lighter line on the top edge; the matching darker line below sits on the
			// bottom edge.
			LinearLayout layoutTop = new LinearLayout(this);
			layoutTop.setMinimumHeight(1);
			layoutTop.setMinimumWidth(dm.widthPixels);
			layoutTop.setBackgroundColor(Color.rgb(99, 99, 99));
			LayoutParams playoutTop = new LayoutParams(FP, 1);
			playoutTop.height = 1;
			playoutTop.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutTop.setLayoutParams(playoutTop);
			layoutTitle.addView(layoutTop);
			
			LinearLayout layoutBottom = new LinearLayout(this);
			layoutBottom.setMinimumHeight(1);
			layoutBottom.setMinimumWidth(dm.widthPixels);
			layoutBottom.setBackgroundColor(Color.rgb(22, 22, 22));
			LayoutParams playoutBottom = new LayoutParams(FP, 1);
			playoutBottom.height = 1;
			playoutBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutBottom.setLayoutParams(playoutBottom);
			layoutTitle.addView(layoutBottom);
			
			TextView txtTitle = new TextView(this);
			txtTitle.setId(getNextID());
			txtTitle.setSingleLine(true);
			txtTitle.setText(getString(R.string.autoChangePower));
	        txtTitle.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
	        txtTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (height/2 - height/8));
			txtTitle.setTextColor(Color.WHITE);
			LayoutParams ptxtTitle = new LayoutParams(WC, FP);
			ptxtTitle.setMargins(height/10, 0, 0, 0);
			ptxtTitle.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			ptxtTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// Keeps the title text from running under the power icon. This only works because
			// imgPower already has an id.
			ptxtTitle.addRule(RelativeLayout.LEFT_OF, imgPower.getId());
			txtTitle.setLayoutParams(ptxtTitle);
			
			layoutTitle.addView(imgPower);
			layoutTitle.addView(txtTitle);
			
			try{layoutMain.removeView(layoutTitle);}catch(Exception ec){ec.printStackTrace();}
			try{layoutMain.addView(layoutTitle);}catch(Exception ec){ec.printStackTrace();}
			
			
			TextView txtPath = new TextView(this);
			txtPath.setId(getNextID());
			txtPath.setText(getString(R.string.autoChangePath));
			txtPath.setTextColor(Color.WHITE);
			// Adds 3 px to the TextView's default size.
			txtPath.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPath.getTextSize()+3);
	        txtPath.setGravity(Gravity.LEFT);
	        LinearLayout.LayoutParams ptxtPath = new LinearLayout.LayoutParams(WC, WC);
			ptxtPath.setMargins(5, 0, 0, 0);
			txtPath.setLayoutParams(ptxtPath);
			
			txtPathData = new TextView(this);
			txtPathData.setId(getNextID());
			// Fills the label from prefFolderAbsolutePath, showing "..." when the path is empty.
			autoPath();
			txtPathData.setTextColor(Color.WHITE);
	        txtPathData.setGravity(Gravity.CENTER);
	        LinearLayout.LayoutParams ptxtPathData = new LinearLayout.LayoutParams(FP, WC);
	        ptxtPathData.setMargins(5, 0, 5, 0);
	        txtPathData.setLayoutParams(ptxtPathData);
	        
	        LinearLayout layoutPath = new LinearLayout(this);
	        layoutPath.setId(getNextID());
	        layoutPath.setGravity(Gravity.CENTER_VERTICAL);
	        layoutPath.setOrientation(LinearLayout.VERTICAL);
	        LayoutParams playoutPath = new LayoutParams(FP, WC);
	        // Places this block under the title bar; the interval block is chained under this one
	        // the same way.
	        playoutPath.addRule(RelativeLayout.BELOW, layoutTitle.getId());
	        playoutPath.setMargins(0, 10, 0, 10);
	        layoutPath.setLayoutParams(playoutPath);
	        layoutPath.addView(txtPath);
	        layoutPath.addView(txtPathData);
	        
	        // A tap on either path line opens the folder dialog.
	        layoutPath.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setNewPath();
				}
			});
	        
	        layoutPath.setLayoutParams(playoutPath);
	        try{layoutMain.removeView(layoutPath);}catch(Exception ec){}
			try{layoutMain.addView(layoutPath);}catch(Exception ec){}
			
			
			TextView txtInterval = new TextView(this);
			txtInterval.setId(getNextID());
			txtInterval.setText(getString(R.string.autoChangeInterval));
			txtInterval.setTextColor(Color.WHITE);
			txtInterval.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtInterval.getTextSize()+3);
			txtInterval.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams ptxtInterval = new LinearLayout.LayoutParams(WC, WC);
			ptxtInterval.setMargins(5, 0, 0, 0);
			txtInterval.setLayoutParams(ptxtInterval);
			
			txtIntervalHour = new TextView(this);
			txtIntervalHour.setId(getNextID());
			txtIntervalHour.setTextColor(Color.WHITE);
			txtIntervalHour.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtIntervalHour = new LinearLayout.LayoutParams(FP, WC);
			ptxtIntervalHour.setMargins(5, 0, 5, 0);
	        txtIntervalHour.setLayoutParams(ptxtIntervalHour);
	        
	        seekBarHour = new SeekBar(this);
			LinearLayout.LayoutParams pseekBarHour = new LinearLayout.LayoutParams(FP, WC);
	        pseekBarHour.setMargins(dm.widthPixels/20, 0, dm.widthPixels/20, dm.widthPixels/20);
			// Hour bar range is 0..48. With the minute bar's 0..59, the longest interval is
			// 48*3600+59*60 = 176340 s.
			seekBarHour.setMax(48);
			seekBarHour.setProgress(0);
			seekBarHour.setSecondaryProgress(0);
			seekBarHour.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int newPosition, boolean fromUser) {
						if(fromUser){try{newIntervalHour(newPosition);}catch(Exception | OutOfMemoryError ec){}}
					}
			});
			seekBarHour.setLayoutParams(pseekBarHour);
			
			txtIntervalMin = new TextView(this);
			txtIntervalMin.setId(getNextID());
			txtIntervalMin.setTextColor(Color.WHITE);
			txtIntervalMin.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtIntervalMin = new LinearLayout.LayoutParams(FP, WC);
			ptxtIntervalMin.setMargins(5, 0, 5, 0);
	        txtIntervalMin.setLayoutParams(ptxtIntervalMin);
			
	        seekBarMin = new SeekBar(this);
			LinearLayout.LayoutParams pseekBarMin = new LinearLayout.LayoutParams(FP, WC);
	        pseekBarMin.setMargins(dm.widthPixels/20, 0, dm.widthPixels/20, dm.widthPixels/20);
			// Minute bar range is 0..59; autoInterval also clamps values into this range.
			seekBarMin.setMax(59);
			// Setting progress from code also fires these listeners, but they act only when
			// fromUser is true. So autoInterval() here does not change prefIntervalSec or
			// schedule a save.
			seekBarMin.setProgress(0);
			seekBarMin.setSecondaryProgress(0);
			seekBarMin.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int newPosition, boolean fromUser) {
						if(fromUser){try{newIntervalMin(newPosition);}catch(Exception | OutOfMemoryError ec){}}
					}
			});
			seekBarMin.setLayoutParams(pseekBarMin);
			
			// Must run after both bars and both labels exist, since it writes to all four.
			autoInterval();
			
			LinearLayout layoutInterval = new LinearLayout(this);
			layoutInterval.setId(getNextID());
			layoutInterval.setGravity(Gravity.CENTER_VERTICAL);
			layoutInterval.setOrientation(LinearLayout.VERTICAL);
	        LayoutParams playoutInterval = new LayoutParams(FP, WC);
	        playoutInterval.addRule(RelativeLayout.BELOW, layoutPath.getId());
	        playoutInterval.setMargins(0, 10, 0, 10);
	        layoutInterval.setLayoutParams(playoutInterval);
	        layoutInterval.addView(txtInterval);
	        layoutInterval.addView(txtIntervalHour);
	        layoutInterval.addView(seekBarHour);
	        layoutInterval.addView(txtIntervalMin);
	        layoutInterval.addView(seekBarMin);

	        layoutInterval.setLayoutParams(playoutInterval);
	        
	        try{layoutMain.removeView(layoutInterval);}catch(Exception ec){}
			try{layoutMain.addView(layoutInterval);}catch(Exception ec){}
			
		}catch(Exception ec){return;}
	}
	
	/**
	 * Defaults are set first, so a missing file, empty file or missing key gives power off, an
	 * empty path and interval 0. Lines are joined without separators before parsing. Keys are
	 * matched ignoring case, and a later duplicate key overwrites an earlier one. An interval of
	 * 1..59 is raised to 60, while 0 or a negative value is kept. Only the value "on" (any case)
	 * turns power on. A row whose number fails to parse is skipped on its own.
	 */
	private void setSettings(){
		try{
			prefPower = false;
			prefFolderAbsolutePath = "";
			prefIntervalSec = 0;
			
			File fileSettings = ActivityPhotoSmall.getFileSettingsAutoChange();
			
			if(fileSettings!=null && fileSettings.exists()){
				InputStream is = new BufferedInputStream(new FileInputStream(fileSettings));
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String read;
				String fileText = "";
				try{
					while((read = reader.readLine()) != null){fileText += read;}
				}catch(Exception ec){}
				if(reader!=null){try{reader.close();}catch(Exception ec6){}}
				if(is!=null){try{is.close();}catch(Exception ec6){}}
				String allSettings = new String(fileText);
				ArrayList<String[]> rowSettings = getParseSettings(allSettings);
				if(rowSettings!=null && rowSettings.size()>0){
					for(int i=0; i<rowSettings.size(); i++){
						try{
							if(rowSettings.get(i)[0].toLowerCase().equals("path")){
								prefFolderAbsolutePath = rowSettings.get(i)[1];								
							}
							else if(rowSettings.get(i)[0].toLowerCase().equals("interval")){
								prefIntervalSec = Integer.valueOf(rowSettings.get(i)[1]);
								if(prefIntervalSec>0 && prefIntervalSec<60){prefIntervalSec=60;}
							}
							else if(rowSettings.get(i)[0].toLowerCase().equals("power")
									&& rowSettings.get(i)[1].toLowerCase().equals("on")){
								prefPower = true;
							}
						}catch(Exception ec){}
					}
				}
			}
			
		}catch(Exception ec){}
	}
	
	/**
	 * Splits on ';' and then at the first '=' of each piece, so a value may contain '=' but not
	 * ';'. Pieces without '=' and any text after the last ';' are dropped. For example,
	 * "power=on;interval=300;p" gives [power,on] and [interval,300]. Returns null instead of an
	 * empty list.
	 */
	private ArrayList<String[]> getParseSettings(String allSettings){
		try{
			ArrayList<String[]> list = new ArrayList<String[]>();
			if(allSettings!=null && allSettings.length()>0){
				boolean isStop = false;
				int iOldParset = 0;
				while(!isStop){
				try{
					int iNextParser = allSettings.indexOf(";", iOldParset);
					if(iNextParser>=0){
						String tmpString = new String(allSettings.substring(iOldParset, iNextParser));
						iOldParset = iNextParser + 1;
						int iRavno = tmpString.indexOf("=");
						if(iRavno>=0){
							list.add(new String[]{new String(tmpString.substring(0, iRavno)), new String(tmpString.substring(iRavno+1, tmpString.length()))});
						}
					}
					else{isStop = true;}
				}catch(Exception ec){isStop = true;}	
				}
				if(list!=null && list.size()>0){
					return list;
				}
			}
		}catch(Exception ec){}
		return null;
	}
	
	/**
	 * Power on, interval 3900 and path /x produce "power=on;interval=3900;path=/x;", the same
	 * format getParseSettings reads back. The old file is deleted and recreated, so the content is
	 * replaced rather than appended to.
	 */
	private void saveSettings(){
		try{
			String newSettings = "power";
			if(prefPower){newSettings += "=on;";}
			else{newSettings += "=off;";}
			newSettings += "interval=" +  String.valueOf(prefIntervalSec) + ";";
			newSettings += "path=" + prefFolderAbsolutePath + ";";
			
			if(newSettings!=null && newSettings.length()>0){
				
				File fileSettings = ActivityPhotoSmall.getFileSettingsAutoChange();
				if(fileSettings!=null && fileSettings.exists()){
					try{fileSettings.delete();}catch(Exception ec){}
				}
				// If the file handle is null, this throws. The outer catch then skips the write,
				// but the module launch and cleanup below still run.
				fileSettings.createNewFile();

				FileOutputStream out = new FileOutputStream(ActivityPhotoSmall.getFileSettingsAutoChange());
				OutputStreamWriter write = new OutputStreamWriter(out);
				write.append(newSettings);

				if(write!=null){write.close();}
				if(out!=null){out.close();}
				
			}
		}catch(Exception ec){ec.printStackTrace();}
		// Runs whether or not the write succeeded. Any failure to start the other package is
		// ignored.
		try{openModule();}catch(Exception ec){}

		
		// Clears the debounce pair, so the next edit creates a fresh one and onStop sees nothing
		// pending.
		try{try{hSave.removeCallbacks(rSave);}catch(Exception ec){} try{hSave=null;rSave=null;}catch(Exception ec){}}catch(Error er){}
		
	}
	
	/**
	 * Moves the bars and labels to match prefIntervalSec. Below 60 s, the bars show 0 hours and 1
	 * minute. Otherwise 3900 s gives hour 1 and minute 65-60=5, and 200000 s gives 55 hours, which
	 * is clamped to 48, with minute 3333-3300=33.
	 */
	private void autoInterval(){
		try{
			if(prefIntervalSec<60){
				if(seekBarHour!=null){seekBarHour.setProgress(0);}
				if(seekBarMin!=null){seekBarMin.setProgress(1);}
			}
			else{
				int iNowHour = prefIntervalSec/60/60;
				int iNowMin = prefIntervalSec/60-iNowHour*60;
				if(iNowHour>48){iNowHour = 48;}
				if(iNowMin>59){iNowMin = 59;}
				if(iNowMin<0){iNowMin=0;}
				if(seekBarHour!=null){seekBarHour.setProgress(iNowHour);}
				if(seekBarMin!=null){seekBarMin.setProgress(iNowMin);}
				if(txtIntervalHour!=null){txtIntervalHour.setText(getString(R.string.autoChangeHour) + ": " + String.valueOf(iNowHour));}
				if(txtIntervalMin!=null){txtIntervalMin.setText(getString(R.string.autoChangeMin) + ": " + String.valueOf(iNowMin));}
			}
		}catch(Exception ec){}
	}
	
	/**
	 * Hour 2 with the minute bar at 30 gives 7200+1800 = 9000 s. With both bars at 0 the result is
	 * 0; autoInterval then moves the minute bar to 1, but prefIntervalSec stays 0.
	 */
	private void newIntervalHour(int position){
		try{
			prefIntervalSec = position*60*60 + seekBarMin.getProgress()*60;
			autoInterval();
						
			if(hSave==null){hSave = new Handler();}
			if(rSave==null){rSave = new Runnable() {@Override
				public void run() {
					saveSettings();}};}
			
			// Cancelling before re-posting restarts the 5 s delay on every drag step, so only the
			// last position is saved.
			try{hSave.removeCallbacks(rSave);}catch(Exception ec){}
			hSave.postDelayed(rSave, 5000);
			
		}catch(Exception ec){}
	}
	
	/**
	 * Mirror of newIntervalHour: the hour part comes from the hour bar's current value and the
	 * minutes from the new position.
	 */
	private void newIntervalMin(int position){
		try{
			prefIntervalSec = (seekBarHour.getProgress())*60*60 + position*60;
			autoInterval();
					
			if(hSave==null){hSave = new Handler();}
			if(rSave==null){rSave = new Runnable() {@Override
				public void run() {
					saveSettings();}};}
			
			try{hSave.removeCallbacks(rSave);}catch(Exception ec){}
			hSave.postDelayed(rSave, 5000);
		
		}catch(Exception ec){}
	}
	
	private void autoPower() {
		try {
			if (prefPower) {
				imgPower.setImageResource(R.drawable.butt_power_on);
			} else {
				imgPower.setImageResource(R.drawable.butt_power_off);
			}
		} catch (Exception | OutOfMemoryError ec) {
		}
	}
	
	/**
	 * Flips the flag, updates the icon, and schedules a save after 3 s. Tapping again within that
	 * time cancels it and starts a new 3 s delay.
	 */
	private void chengePower() {
		try{
			if(prefPower){setPowerOff();}
			else{setPowerOn();}		
			autoPower();

			if(hSave==null){hSave = new Handler();}
			if(rSave==null){rSave = new Runnable() {@Override
				public void run() {
					saveSettings();}};}
			
			try{hSave.removeCallbacks(rSave);}catch(Exception ec){}
			hSave.postDelayed(rSave, 3000);
			
		}catch(Exception ec){}
	}
	
	private void setPowerOff(){
		prefPower = false;
		
	}
	
	private void setPowerOn(){
		prefPower = true;
		
	}
	
	/**
	 * Opens the launch activity of a separate package so it can pick up the new settings.
	 */
	private void openModule(){
		try{
			Intent i = getPackageManager().getLaunchIntentForPackage("com.cysavik.wallpapers.autochange");
			startActivity(i);
		}catch(Exception ec){}
	}

	private void autoPath() {
		try {
			if (prefFolderAbsolutePath != null
					&& prefFolderAbsolutePath.length() > 0) {
				txtPathData.setText(prefFolderAbsolutePath);
			} else {
				txtPathData.setText("...");
			}
		} catch (Exception | OutOfMemoryError ec) {
		}
	}
	
	/**
	 * Remembers the path shown before the dialog opens. On dismissal, updatePath compares the
	 * static path with this value.
	 */
	private void setNewPath(){
		try{
			final String oldPath = prefFolderAbsolutePath;
			
			DialogReadFolder dialogReadFolder = new DialogReadFolder(this);
			
			dialogReadFolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					updatePath(oldPath);
				}
			});
			
			dialogReadFolder.show();
		}catch(Exception ec){}
	}
	
	/**
	 * If the path is unchanged, it does nothing and no save is scheduled. Otherwise it refreshes
	 * the label and starts a 3 s save.
	 */
	private void updatePath(String oldPath){
		try{
			if(!oldPath.equals(prefFolderAbsolutePath)){
				autoPath();
				
				if(hSave==null){hSave = new Handler();}
				if(rSave==null){rSave = new Runnable() {@Override
					public void run() {
						saveSettings();}};}
				
				try{hSave.removeCallbacks(rSave);}catch(Exception ec){}
				hSave.postDelayed(rSave, 3000);
				
			}
		}catch(Exception ec){}
	}
	
	/**
	 * When the activity is only stopped, a pending save stays queued on the handler. When it is
	 * finishing, a pending save is cancelled and run at once, so edits made in the last few
	 * seconds are kept. With nothing pending, no write happens.
	 */
	@Override
	public void onStop(){super.onStop();
		if (!isFinishing()) {
			isChengeMode = true;
		} else {
			isChengeMode = false;

			try {
				if (hSave != null && rSave != null) {
					try {
						hSave.removeCallbacks(rSave);
					} catch (Exception ec) {
					}
					hSave = null;
					rSave = null;
					saveSettings();
				}

			} catch (Exception | Error er) {
			}
		}
	}
		
	@Override
	public void onStart(){super.onStart();}

	
}
