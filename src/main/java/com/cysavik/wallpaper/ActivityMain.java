/*
 * Holds the single live main activity in a static slot and turns the screen's pixels and dpi into
 * sizes for frames, previews and menus. onCreate finishes any earlier instance and stores the
 * display size in DISPLAY_WIDTH and DISPLAY_HEIGHT. It then sets isFullHD and calls setDM. The
 * static GC methods share the isGC flag and one Handler, so repeated requests collapse into one
 * delayed collection.
 */
package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class ActivityMain extends Activity
{
	public static final boolean isTAG = false;     //  флаг для вывода TAG на уровне Module
	public static final boolean isTAGALL = false; //  флаг для вывода TAG на уровне Project
	private static final String TAG = "Gallery::Main";

	double countPixelInMm;
	DisplayMetrics dm;
	double mmWidth =0;
	double mmHieght =0;
	int iSize = 80*2;           // размер картинки кадра
	int iSizePresetImage = 0;   // размер картинки превью в Preset
	int iSizeMenu =100;         // размер картинки меню
	int iSizeTextMenu =100;     // размер текста меню
	private SharedPreferences preferences;
	public static boolean isFullHD =  false; // является ли экран FullHD

	public static int DISPLAY_WIDTH;   // == dm.widthPixels
	public static int DISPLAY_HEIGHT;  // == dm.heightPixels
	public static int ID_AUTO_NEXT = 100;
	public static int	SDK_INT = 14;
	private static int countPresetImage;
	/**
	 * True from the moment a collection is queued until myGC runs; while it is set, startGC queues
	 * nothing more.
	 */
	private static boolean isGC = false;
	private static Handler hGC = null;

	private static ActivityMain sInstance;
	private static Runnable rGC = null;;
	
    static synchronized ActivityMain getInstance()
	{
	    if (sInstance != null)return sInstance;
	    else return null;
	}
    
    /**
     * Finishes and unregisters the held activity; it always returns null and swallows errors from
     * finish.
     */
    static synchronized ActivityMain getInstanceFinish()
	{
    	try
    	{
		    if (sInstance != null)
		    {
		    	sInstance.finish();
		    	sInstance = null;
		    }
    	}
    	catch(Throwable e){e.printStackTrace();};
	    return null;
	}
    @Override
	public void onStop()
    {
    	super.onStop();    
    }

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onStart()
	{
		super.onStart();		
		try
		{
			// Refreshed each time the activity becomes visible; on error the previous values stay.
			dm = null;
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			DISPLAY_WIDTH = dm.widthPixels;
			DISPLAY_HEIGHT = dm.heightPixels;
			
		}catch(Throwable e){};		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
	    	if (sInstance == null)
	    	{
	    		sInstance = this;
	    	};
	    }
    	catch(Throwable e){e.printStackTrace();};	    
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only clears the slot if a newer instance has not already taken it.
		if (sInstance == this) sInstance = null;
	}
	
    
	private void setDM()
	{		
		try
		{
			dm = new DisplayMetrics();
			dm = this.getResources().getDisplayMetrics();
			// Percent gap between densityDpi and xdpi: with 480 and 440, 48000 / 440 is about 109,
			// a gap of 9.
			int ixdpi = dm.densityDpi * 100;
			double d = ixdpi / dm.xdpi;
			int xdpi = (int) d - 100;
			int iPencent = (xdpi < 0)? 0 - xdpi: xdpi;
			float multi = 1;
			// Above a 25 percent gap, xdpi * multi equals densityDpi, so the width is measured
			// with the density bucket instead of the reported xdpi; with xdpi 320 and densityDpi
			// 480, multi is 1.5.
			if (iPencent > 25){ multi = dm.densityDpi / dm.xdpi; };

			// 1 Inch = 2,54 сантиметров = 25,4 мм
			mmWidth = dm.widthPixels * 100 / (dm.xdpi * multi) * 254 / 1000;
			// Millimetres are pixels / dpi * 25.4: 1080 x 1920 at 440 dpi gives about 62.3 by
			// 110.8 mm, so pixelInMm is about 17.3.
			mmHieght = dm.heightPixels * 100 / (dm.ydpi * multi) * 254 / 1000;
			double pixelInMm = dm.widthPixels / mmWidth;
			
			int icm = 10; // мм
			// Screens taller than 150 mm get 12 mm frames, others 10 mm; the example gets (int)(10
			// * 17.3) = 173 pixels.
			if (mmHieght > 150){icm = 12; };

			iSize = (int) (icm * pixelInMm);
			iSizePresetImage = iSize;
			int iDisplay = dm.widthPixels;
			if (iDisplay > dm.heightPixels) iDisplay = dm.heightPixels;
			 
			countPresetImage = (iDisplay - (iSize /10)) / iSize;
			
			
			if (countPresetImage > 19)
			{
				iSizePresetImage = (iDisplay - (iSize /10)) / 19;
			}
			else
			{
				if (countPresetImage > 17)
				{
					iSizePresetImage = (iDisplay - (iSize /10)) / 17;
				}
				else
				{	
					if (countPresetImage > 15)
					{
						iSizePresetImage = (iDisplay - (iSize /10)) / 15;
					}
					else
					{
						if (countPresetImage > 13)
						{
							iSizePresetImage = (iDisplay - (iSize /10)) / 13;
						}	
						else
						{
							if (countPresetImage > 11)
							{
								iSizePresetImage = (iDisplay - (iSize /10)) / 11;
							}	
							else
							{
								if (countPresetImage > 9)
								{
									iSizePresetImage = (iDisplay - (iSize /10)) / 9;
								};
							};
						};
					};
				}	
			}	
			// Previews take 70 percent of a third of the shorter side: 1080 / 3 * 7 / 10 = 252
			// pixels.
			iSizePresetImage = iDisplay /3;
			iSizePresetImage = iSizePresetImage * 7/10;
			
			
			// Menu items are 9 mm above 110 mm of height, else 8 mm: (int)(9 * 17.3) = 155, and
			// the text size is 155 / 2 - 155 / 8 = 77 - 19 = 58.
			int iMenu = (mmHieght > 110)? 9: 8;
			iSizeMenu = (int) (iMenu * pixelInMm);
			iSizeTextMenu = (iSizeMenu / 2) - (iSizeMenu / 8);			
		}	
		catch(Throwable e)
		{
		};
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		try
		{
	    	// A second instance finishes the registered one and takes its place.
	    	if (sInstance == null)
	    	{
	    		sInstance = this;
	    	}
	    	else
	    	{
	    		getInstanceFinish();
	    		sInstance  = this;
	    	};
    	}
    	catch(Throwable e){e.printStackTrace();};
    		    		
    	try
    	{
			dm = null;
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			DISPLAY_WIDTH = dm.widthPixels; 
			DISPLAY_HEIGHT = dm.heightPixels;
			// Either side over 800 pixels is enough, so 1280 x 720 counts.
			if ((dm.widthPixels > 800)|(dm.heightPixels > 800)) {isFullHD = true; };
			setDM();
    	}catch(Throwable e){};

		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		try{SDK_INT = Build.VERSION.SDK_INT;}
		catch(Throwable e){};
    }
    public static int getNextID() {return ++ID_AUTO_NEXT;};
    
    /**
     * Queues one collection 5 seconds ahead, or returns at once if one is already queued. The
     * Handler binds to the Looper of the first calling thread; a thread without a Looper throws,
     * and the catch lowers isGC again.
     */
    public static void startGC()
    {
    	try
		{
        	if (isGC) return;
        	else { isGC = true; };
        	if (hGC == null)  hGC = new Handler();
        	if (rGC == null)
        	{
        		rGC = new Runnable()
        		{
					public void run()
					{
						ActivityMain.myGC();
					}
        		};
        	};
    		hGC.removeCallbacks(rGC);        	
    		hGC.postDelayed(rGC, 5000);
		}
		catch (Throwable e)
		{
			isGC = false;
		}
    }
    
    public static void startGCNow()
    {
    	try
		{
        	// An already queued collection is moved to run 500 ms from now instead of adding a
        	// second one.
        	if (isGC)
        	{
        		try
        		{
            		hGC.removeCallbacks(rGC);        	
            		hGC.postDelayed(rGC, 500);
        		}
        		catch   (Exception e) {};
        		
        		return;
        	}
        	else { isGC = true; };
        	if (hGC == null)  hGC = new Handler();
        	if (rGC == null)
        	{
        		rGC = new Runnable()
        		{
					public void run()
					{
						ActivityMain.myGC();
					}
        		};
        	};
    		hGC.removeCallbacks(rGC);        	
    		hGC.postDelayed(rGC, 500);
		}
		catch (Exception e)
		{
			isGC = false;
		}
    }
    
    public static void myGC()
    {
    	try
    	{
    		// Lowered before collecting so that a request made meanwhile can queue the next
    		// collection.
    		isGC = false;
    		System.gc();
    		Runtime.getRuntime().gc();
		} catch (Exception e) { isGC = false; };
    }
}
