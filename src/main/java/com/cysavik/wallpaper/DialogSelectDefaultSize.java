/*
 * Lets the user pick one of three default sizes, stored as 1, 2 or 3 under the preference key
 * selectDefaultSize. The constructor builds a layout 90 percent of the screen wide that holds a
 * ScrollView. setDate fills the scrolled column with a bold title, a thick separator and three
 * rows, each followed by a thin separator. The stored choice, 2 when none is saved, is shown in
 * bold, and tapping a row saves its number and dismisses the dialog.
 */
package com.cysavik.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DialogSelectDefaultSize  extends Dialog
{
	Context context;

	private SharedPreferences preferences;
	
	private LinearLayout layout0;
	private LinearLayout layoutMain;
	private ScrollView scroll;
	
	private final int ID_SCROLL = 701;
	private final int ID_LAYOUT_SCROLL = 702;
	private final int ID_LAYOUT_0 = 703;
	DisplayMetrics dm;
	private int TEXT_SIZE = 15;
	

	public DialogSelectDefaultSize( Context context)
	{
		super(context);
		this.context = context;		
		// FEATURE_NO_TITLE has to be requested before setContentView, which is why it comes first
		// in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);
		dm = context.getResources().getDisplayMetrics();
		
		setLayoutMain();
		setContentView(layout0);
	}
	private void setLayoutMain()
	{
		layout0 = new LinearLayout(context);
		layout0.setId(ID_LAYOUT_0);
		layout0.setOrientation(LinearLayout.VERTICAL);
		layout0.setGravity(Gravity.TOP);
		LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The width is 90 percent of the screen by integer steps: 1080 - 108 = 972 pixels.
		lpMain.width = (dm.widthPixels - (dm.widthPixels / 10));
		layout0.setMinimumWidth((dm.widthPixels - (dm.widthPixels / 10)));
		layout0.setLayoutParams(lpMain);

		layoutMain = new LinearLayout(context);
		layoutMain.setId(ID_LAYOUT_SCROLL);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		layoutMain.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpMainScr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lpMainScr.width = (dm.widthPixels - (dm.widthPixels / 10));
		layoutMain.setMinimumWidth((dm.widthPixels - (dm.widthPixels / 10)));
		layoutMain.setLayoutParams(lpMainScr);
		
		scroll = new ScrollView(context);
		scroll.setId(ID_SCROLL);
		LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpScroll.width = (dm.widthPixels - (dm.widthPixels / 10));
		scroll.setMinimumWidth((dm.widthPixels - (dm.widthPixels / 10)));
		scroll.setLayoutParams(lpScroll);
		// setDate fills layoutMain before the scroll view is attached to layout0, and all three
		// views share the same width.
		scroll.addView(layoutMain);
		setDate();
		if (scroll != null) { layout0.addView(scroll); };
	}
	private void setDate()
	{
		try
		{
			// The preference store is fetched lazily here and in setDefaultSize, since the
			// constructor does not set it.
			if (preferences == null){preferences = PreferenceManager.getDefaultSharedPreferences(context); }
			// With nothing saved yet, the middle size counts as selected.
			int selectSize = preferences.getInt("selectDefaultSize", 2);
			TextView textView = newTitle(context.getString(R.string.defaultSizeTitle));
			LinearLayout separator = newSeparatorTitle();
			
			layoutMain.addView(textView);
			layoutMain.addView(separator);
			
			TextView smallSize = newItemMenu(context.getString(R.string.defaultSizeSmall), selectSize, 1);
			smallSize.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each row passes its own number, matching the thissize given to newItemMenu
					// for the same row.
					setDefaultSize(1);
					dismiss();
				}
			});
			separator = newSeparator();
			layoutMain.addView(smallSize);
			layoutMain.addView(separator);
			
			
			TextView midleSize = newItemMenu(context.getString(R.string.defaultSizeMiddle), selectSize, 2);
			midleSize.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setDefaultSize(2);
					dismiss();
				}
			});
			separator = newSeparator();
			layoutMain.addView(midleSize);
			layoutMain.addView(separator);
			
			
			TextView bigSize = newItemMenu(context.getString(R.string.defaultSizeHigt), selectSize, 3);
			bigSize.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setDefaultSize(3);
					dismiss();
				}
			});
			separator = newSeparator();
			layoutMain.addView(bigSize);
			layoutMain.addView(separator);

		}catch(Exception e){e.printStackTrace();};
	}
	/**
	 * Builds one choice row with text 4 units above the base 15, so 19 scaled pixels. The row
	 * whose thissize equals the stored selectSize is drawn bold (style 1) to mark the current
	 * choice.
	 */
	private TextView newItemMenu(String name, int selectSize, int thissize)
	{
		TextView textView = new TextView(context);
		textView.setText(name);
		textView.setTextSize(TEXT_SIZE + 4);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(5, 15, 5, 15);
		if (selectSize == thissize)
		{
			textView.setTypeface(Typeface.DEFAULT_BOLD, 1);
		}
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return textView;
	}
	/**
	 * Thin 3-pixel rule between rows; newSeparatorTitle draws the 5-pixel one below the title.
	 */
	private LinearLayout newSeparator()
	{
		LinearLayout separator = null;
		separator = new LinearLayout(context);
		separator.setBackgroundResource(R.drawable.border_for_spector);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
		lp1.height = 3;
		separator.setLayoutParams(lp1);
		return separator;
	}
	// примитив, создание надписей
	private TextView newTitle(String name)
	{
		TextView textView = new TextView(context);
		textView.setText(name);
		textView.setTextSize(TEXT_SIZE + 2);			
		textView.setTypeface(Typeface.DEFAULT_BOLD, 1);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(5, 5, 5, 5);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return textView;
	}
	// примитив, создание сепаратора
	private LinearLayout newSeparatorTitle()
	{
		LinearLayout separator = null;
		separator = new LinearLayout(context);
		separator.setBackgroundResource(R.drawable.border_for_spector);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
		lp1.height = 5;
		separator.setLayoutParams(lp1);
		return separator;
	}
	/**
	 * commit writes the value synchronously before the caller dismisses, so a dialog opened again
	 * right after reads the new size. Any failure is swallowed and the old value stays.
	 */
	private void setDefaultSize(int size)
	{
		try
		{
			if (preferences == null){preferences = PreferenceManager.getDefaultSharedPreferences(context); }
			preferences.edit().putInt("selectDefaultSize", size).commit();
		}catch(Exception e){};
	}
}
