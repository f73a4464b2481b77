package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity
{
  public static boolean ADD_TO_POPULARE = false;

  public static boolean isYDisk = false;
  public static String DB_NAME = "", DB_PATH = "", DB_DOMEN = "", DB_TITLE = "";
  public static int DB_PAGE = 0;
  
  private RelativeLayout layoutMain;
  private ViewPager viewPagerPhoto;
  private LinearLayout layoutMenuTitle, layoutYDShadow;
  private RelativeLayout layoutYDMain;
  private ScrollView scrollMenuSort, scrollMenuColor;
  private GridView gvPhotoSmall;
  private ListView lvMenu;
  private TextView txtTitle;
  int iSelectedCounter;
  private int CODE_MENU_TOP = 0;
  
  static boolean isLocaleSDCard = false;

  public static List<String> turnRow;

  private EditText textPrefYDiskName, textPrefYDiskPass;
  public static String prefYDiskName = "", 
      prefYDiskPass = "", 
      prefYDiskURL = "https://webdav.yandex.ru",
      oldOpenPathYD = "/";
  public static boolean isChengeMode = false;

  private static boolean PRESET_LOCALE_FOLDER = false;
  private static boolean PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;
  public static String DOMEN_TO_YDISK = "yandex_disk";

  DisplayMetrics dm;

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    try
    {
      // отловим нажатие кнопки МЕНЮ
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        openDialogMenu();
        return false;
      }
      // отловим нажатие кнопки НАЗАД - возврат к сетке изображении, пролистаной в viewpager-e
      else if (keyCode == KeyEvent.KEYCODE_BACK && viewPagerPhoto != null) {
        closePhotoBig();
        return false;
      }
      // отловим нажатие кнопки НАЗАД - закрываем меню
      else if (keyCode == KeyEvent.KEYCODE_BACK && lvMenu != null && lvMenu.getVisibility() == View.VISIBLE) {
        closeMenu();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && scrollMenuColor != null && scrollMenuColor.getVisibility() == View.VISIBLE) {
        closeMenuColor();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && scrollMenuSort != null && scrollMenuSort.getVisibility() == View.VISIBLE) {
        closeMenuSort();
        return false;
      }
      // отловим нажатие кнопки НАЗАД - снимаем выбор
      else if (keyCode == KeyEvent.KEYCODE_BACK && iSelectedCounter > 0) {
        addAllSelected(false);
        setSelected0();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && CODE_MENU_TOP == 2)
      {
        CODE_MENU_TOP = 0;
        try
        {
          layoutMenuTitle.removeAllViews();
        }
        catch (Exception ex)
        {
        }
        setImageTopMain();
        setImageTopNotSearch();
        return false;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && gvPhotoSmall != null && gvPhotoSmall.getVisibility() != View.VISIBLE) {
        setFullScreen();
        return true;
      }
      // отловим нажатие кнопки НАЗАД - выход из пресет-папки, на один уровень вверх
      else if (keyCode == KeyEvent.KEYCODE_BACK && PRESET_LOCALE_FOLDER && DB_PATH.length() > 0 && !PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE)
      {
        // если путь не корневой то переходим к родительскому директории
        if(isLocaleSDCard && !DB_PATH.equalsIgnoreCase(new File("/mnt/sdcard").getAbsolutePath()) && !DB_PATH.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
        {
          DB_PAGE = 0;
          ADD_TO_POPULARE = false;
          isLoadAllPhotoSmallAsuncTask = false;
          DB_NAME = getString(R.string.presetSystemLocale);
          DB_PATH = new File(DB_PATH).getParent();
          DB_DOMEN = "";
          try
          {
            getIntent().putExtra("db_name", DB_NAME);
            getIntent().putExtra("db_path", DB_PATH);
            getIntent().putExtra("db_domen", DB_DOMEN);
            getIntent().putExtra("db_title", "");
          }
          catch (Throwable e)
          {
          }
          turnRow = null;
          turnRow = new ArrayList<String>();
          isChengeMode = false;
          try
          {
            setLayout();
          }
          catch (Exception ex)
          {
          }
          try
          {
            txtTitle.setText(new File(DB_PATH).getName());
          }
          catch (Throwable e)
          {
          }
          return false;
        }
        // иначе выходим из пресет-папки
        else
        {
          DB_PAGE = 0;
          ADD_TO_POPULARE = false;
          isLoadAllPhotoSmallAsuncTask = false;
          PRESET_LOCALE_FOLDER = false;
          DB_NAME = getString(R.string.presetSystemLocale);
          DB_PATH = "";
          DB_DOMEN = "";
          try
          {
            getIntent().putExtra("db_name", DB_NAME);
            getIntent().putExtra("db_path", DB_PATH);
            getIntent().putExtra("db_domen", DB_DOMEN);
            getIntent().putExtra("db_title", "");
          }
          catch (Throwable e)
          {
          }
          isLocaleSDCard = false;
          turnRow = null;
          turnRow = new ArrayList<String>();
          isChengeMode = false;
          try
          {
            setLayout();
          }
          catch (Exception ex)
          {
          }
          return false;
        }
      }
      // отловим нажатие кнопки НАЗАД - открываем SD-карту
      else if (keyCode == KeyEvent.KEYCODE_BACK && isYDisk) {
        openSDCard();
        return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && DB_NAME.equals(getString(R.string.presetSystemFavorite))) {
        openSDCard();
        return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && DB_PATH.length() > 0) {
        openSDCard();
        return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK && DB_DOMEN.length() > 0) {
        openSDCard();
        return true;
      }      
      // клавиши вперёд - следующее изображение
      else if (keyCode == KeyEvent.KEYCODE_SPACE | keyCode == KeyEvent.KEYCODE_PAGE_DOWN | keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
      {
        try
        {
          if (viewPagerPhoto != null)
          {
            if (ActivityPhotoSmallStatic.rowPhotoSmall != null && viewPagerPhoto.getCurrentItem() + 1 < ActivityPhotoSmallStatic.rowPhotoSmall.size()) {
              viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() + 1);
            }
            else if (ActivityPhotoSmallStatic.rowPhotoSmall != null) {
              viewPagerPhoto.setCurrentItem(0);
            }
          }
          else
          {
            setNextImage();
          }
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
        return true;
      }
      // клавиши назад - предыдущее изображение
      else if (keyCode == KeyEvent.KEYCODE_PAGE_UP | keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
      {
        try
        {
          if (viewPagerPhoto != null)
          {
            if (viewPagerPhoto.getCurrentItem() > 0) {
              viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() - 1);
            }
            else if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
              viewPagerPhoto.setCurrentItem(ActivityPhotoSmallStatic.rowPhotoSmall.size() - 1);
            }
          }
          else
          {
            setBackImage();
          }
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }

        return true;
      }
    }
    catch (Exception e)
    {
    }
    return super.onKeyUp(keyCode, event);
  }

  private void openYDSmallImage()
  {
    try
    {
      prefYDiskURL = getString(R.string.yDiskURL);

      if (prefYDiskURL == null || prefYDiskURL.length() == 0) {
        prefYDiskURL = "https://webdav.yandex.ru";
      }

      SharedPreferences myPreference = getSharedPreferences("spec", MODE_PRIVATE);
      prefYDiskName = myPreference.getString("prefYDiskName", "");
      prefYDiskPass = myPreference.getString("prefYDiskPass", "");
      if (prefYDiskPass.length() > 0)
      {
        prefYDiskPass = getSaveToPass(prefYDiskPass, md5("solsolsol123987"+Build.VERSION.SDK_INT));
      }
    }
    catch (Throwable e)
    {
    }

    try
    {
      if (prefYDiskName.length() == 0 | prefYDiskPass.length() == 0) {
        openYDRegistr();
      }
      else
      {
        new testSignInAsynk(ActivityPhotoSmall.this, oldOpenPathYD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
      }
    }
    catch (Throwable e)
    {
    }
  }
  private void openYDSmallImageOK()
  {
    try
    {
      DB_PAGE = 0;
      DB_NAME = DOMEN_TO_YDISK;
      DB_PATH = "";
      DB_DOMEN = DOMEN_TO_YDISK;
      DB_TITLE = getString(R.string.PreferencesPrefTitleYDisk);
      isYDisk = true;
      PRESET_LOCALE_FOLDER = true;
      PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = true;
      isLocaleSDCard = true;

      setLayout();
    }
    catch (Throwable e)
    {
    }
  }
  private void closeYDRegistr()
  {
    try
    {
      layoutYDMain.removeAllViews();
      layoutMain.removeView(layoutYDMain);
      layoutMain.removeView(layoutYDShadow);

      layoutYDMain = null;
      layoutYDShadow = null;
    }
    catch (Throwable e)
    {
    }
  }
  private void openYDRegistr()
  {
    try
    {
      int weghtButtonCountPx = dm.widthPixels/3;
      int weghtEditCountPx = dm.widthPixels - dm.widthPixels/10 - weghtButtonCountPx - weghtButtonCountPx/10;

      try
      {
        layoutMain.removeView(layoutYDShadow);
      }
      catch (Throwable e)
      {
      }
      try
      {
        layoutMain.removeView(layoutYDMain);
      }
      catch (Throwable e)
      {
      }
      try
      {
        layoutYDMain.removeAllViews();
      }
      catch (Throwable e)
      {
      }

      layoutYDMain = null;

      // тень
      if (layoutYDShadow == null)
      {
        layoutYDShadow = new LinearLayout(this);

        layoutYDShadow.setBackgroundColor(Color.argb(170, 0, 0, 0));
        RelativeLayout.LayoutParams lpShadowView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutYDShadow.setLayoutParams(lpShadowView);
        layoutYDShadow.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            try
            {
              closeYDRegistr();
            }
            catch (Throwable e)
            {
            }
          }
        });
      }

      layoutMain.addView(layoutYDShadow);

      // полезный контент
      layoutYDMain = new RelativeLayout(this);
      layoutYDMain.setBackgroundColor(Color.argb(215, 144, 136, 95));
      RelativeLayout.LayoutParams lpShadowContent = new RelativeLayout.LayoutParams(dm.widthPixels - dm.widthPixels / 10, LayoutParams.WRAP_CONTENT);
      lpShadowContent.addRule(RelativeLayout.CENTER_IN_PARENT);
      layoutYDMain.setLayoutParams(lpShadowContent);
      layoutYDMain.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {}
      });

      final TextView tvTitle = new TextView(this);
      tvTitle.setId(getNextID());
      tvTitle.setText(getString(R.string.PreferencesPrefTitleYDisk));
      tvTitle.setTextColor(Color.WHITE);
      tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      tvTitle.setTextSize(tvTitle.getTextSize() + 3F);
      LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      tvTitleParams.setMargins(0, 10, 0, 5);
      tvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      tvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      tvTitle.setLayoutParams(tvTitleParams);
      layoutYDMain.addView(tvTitle);
      
      textPrefYDiskName = new EditText(this);
      textPrefYDiskName.setId(getNextID());      
      textPrefYDiskName.setInputType(InputType.TYPE_CLASS_TEXT);
      textPrefYDiskName.setMinimumWidth(dm.widthPixels / 3);
      textPrefYDiskName.setText(prefYDiskName);
      LayoutParams lpPrefYDiskName = new RelativeLayout.LayoutParams(weghtEditCountPx, LayoutParams.WRAP_CONTENT);
      lpPrefYDiskName.setMargins(5, 0, 5, 0);
      lpPrefYDiskName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lpPrefYDiskName.addRule(RelativeLayout.BELOW, tvTitle.getId());
      textPrefYDiskName.setLayoutParams(lpPrefYDiskName);

      textPrefYDiskPass = new EditText(this);
      textPrefYDiskPass.setId(getNextID());
      textPrefYDiskPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      textPrefYDiskPass.setMinimumWidth(dm.widthPixels / 3);
      if (prefYDiskPass.length() > 0) textPrefYDiskPass.setText("******");
      LayoutParams lpPrefYDiskPass = new RelativeLayout.LayoutParams(weghtEditCountPx, LayoutParams.WRAP_CONTENT);
      lpPrefYDiskPass.setMargins(5, 0, 5, 0);
      lpPrefYDiskPass.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lpPrefYDiskPass.addRule(RelativeLayout.BELOW, textPrefYDiskName.getId());
      textPrefYDiskPass.setLayoutParams(lpPrefYDiskPass);

      // подписи полей ввода
      final TextView tvLabel0 = new TextView(this);
      tvLabel0.setId(getNextID());
      tvLabel0.setText(getString(R.string.yDiskName));
      tvLabel0.setTextColor(Color.WHITE);
      tvLabel0.setGravity(Gravity.RIGHT);
      LayoutParams tvLabelParams0 = new RelativeLayout.LayoutParams(weghtButtonCountPx, LayoutParams.WRAP_CONTENT);
      tvLabelParams0.setMargins(5, 0, 5, 0);
      tvLabelParams0.addRule(RelativeLayout.BELOW, tvTitle.getId());
      tvLabelParams0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      tvLabelParams0.addRule(RelativeLayout.ALIGN_BASELINE, textPrefYDiskName.getId());
      tvLabel0.setLayoutParams(tvLabelParams0);

      final TextView tvLabel1 = new TextView(this);
      tvLabel1.setId(getNextID());
      tvLabel1.setText(getString(R.string.yDiskPass));
      tvLabel1.setTextColor(Color.WHITE);
      tvLabel1.setGravity(Gravity.RIGHT);
      LayoutParams tvLabelParams1 = new RelativeLayout.LayoutParams(weghtButtonCountPx, LayoutParams.WRAP_CONTENT);
      tvLabelParams1.setMargins(5, 0, 5, 0);
      tvLabelParams1.addRule(RelativeLayout.BELOW, textPrefYDiskName.getId());
      tvLabelParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      tvLabelParams1.addRule(RelativeLayout.ALIGN_BASELINE, textPrefYDiskPass.getId());
      tvLabel1.setLayoutParams(tvLabelParams1);

      final TextView tvLabel2 = new TextView(this);
      tvLabel2.setId(getNextID());
      tvLabel2.setText(getString(R.string.yDiskActInfo));
      tvLabel2.setTextColor(Color.WHITE);
      tvLabel2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      LayoutParams tvLabelParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      tvLabelParams2.setMargins(0, 10, 0, 5);
      tvLabelParams2.addRule(RelativeLayout.BELOW, textPrefYDiskPass.getId());
      tvLabelParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
      tvLabel2.setLayoutParams(tvLabelParams2);

      layoutYDMain.addView(textPrefYDiskName);
      layoutYDMain.addView(textPrefYDiskPass);
      layoutYDMain.addView(tvLabel0);
      layoutYDMain.addView(tvLabel1);
      layoutYDMain.addView(tvLabel2);

      // кнопочки ЗАРЕГИСЬ и ОК
      final TextView yDiskActReg = new TextView(this);
      yDiskActReg.setTextColor(Color.WHITE);
      yDiskActReg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      yDiskActReg.setText(getString(R.string.yDiskActReg));
      LinearLayout.LayoutParams tvLabelRegParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      tvLabelRegParams.setMargins(dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80);
      yDiskActReg.setLayoutParams(tvLabelRegParams);

      final TextView yDiskActOk = new TextView(this);
      yDiskActOk.setTextColor(Color.WHITE);
      yDiskActOk.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      yDiskActOk.setText(getString(R.string.yDiskActEnter));
      LinearLayout.LayoutParams tvLabelOkParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      tvLabelOkParams.setMargins(dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80, dm.widthPixels / 80);
      yDiskActOk.setLayoutParams(tvLabelOkParams);

      LinearLayout yDiskActRegLayout = new LinearLayout(this);
      yDiskActRegLayout.setBackgroundColor(Color.rgb(89, 184, 216));
      LinearLayout.LayoutParams lpButtonYDiskActRegLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      lpButtonYDiskActRegLayout.weight = 1F;
      lpButtonYDiskActRegLayout.width = (dm.widthPixels / 2) - (dm.widthPixels / 5);
      lpButtonYDiskActRegLayout.setMargins(dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40);
      yDiskActRegLayout.addView(yDiskActReg);
      yDiskActRegLayout.setLayoutParams(lpButtonYDiskActRegLayout);
      yDiskActRegLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          try
          {
            openHttp(getString(R.string.yDiskActRegUrl));
          }
          catch (Throwable e)
          {
          }
        }
      });

      LinearLayout yDiskActOkLayout = new LinearLayout(this);
      yDiskActOkLayout.setBackgroundColor(Color.rgb(89, 184, 216));
      LinearLayout.LayoutParams lpButtonYDiskActOkLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      lpButtonYDiskActOkLayout.weight = 1F;
      lpButtonYDiskActOkLayout.width = (dm.widthPixels / 2) - (dm.widthPixels / 5);
      lpButtonYDiskActOkLayout.setMargins(dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40, dm.widthPixels / 40);
      yDiskActOkLayout.addView(yDiskActOk);
      yDiskActOkLayout.setLayoutParams(lpButtonYDiskActOkLayout);
      yDiskActOkLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          try
          {
            testSignIn();
          }
          catch (Exception ex) { }
          catch (Error err) { }
        }
      });

      LinearLayout yDiskRootBut = new LinearLayout(this);
      yDiskRootBut.setId(getNextID());
      LayoutParams lpButtonYDiskRootBut = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      yDiskRootBut.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      yDiskRootBut.setOrientation(LinearLayout.HORIZONTAL);
      lpButtonYDiskRootBut.addRule(RelativeLayout.BELOW, tvLabel2.getId());
      lpButtonYDiskRootBut.setMargins(0, dm.widthPixels/25, 0, dm.widthPixels/25);
      yDiskRootBut.setLayoutParams(lpButtonYDiskRootBut);
      yDiskRootBut.addView(yDiskActRegLayout);
      yDiskRootBut.addView(yDiskActOkLayout);

      layoutYDMain.addView(yDiskRootBut);

      layoutMain.addView(layoutYDMain);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  private void testSignIn()
  {
    try
    {
      String prefYDiskName0 = textPrefYDiskName.getText().toString().trim(), prefYDiskPass0 = textPrefYDiskPass.getText().toString().trim();

      if (prefYDiskName0 == null) prefYDiskName0 = "";
      prefYDiskName = prefYDiskName0;

      SharedPreferences myPreference = getSharedPreferences("spec", MODE_PRIVATE);
      myPreference.edit().putString("prefYDiskName", prefYDiskName0).commit();
      if (!prefYDiskPass0.equals("******"))
      {
        if (prefYDiskPass0.length() > 0)
        {
          myPreference.edit().putString("prefYDiskPass", getPassToSave(prefYDiskPass0, md5("solsolsol123987"+Build.VERSION.SDK_INT))).commit();
        }
        else
        {
          myPreference.edit().putString("prefYDiskPass", "").commit();
        }
        prefYDiskPass = prefYDiskPass0;
      }

      ServiceYndexDisk.mHttpClient = null;
      new testSignInAsynk(ActivityPhotoSmall.this, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    catch (Error err)
    {
      err.printStackTrace();
    }
  }

  public static String getPassToSave(String pass, String key)
  {
    return (new String(key+pass)).replace("1", "[::q::]").replace("2", "[::w::]").replace("3", "[::e::]").replace("4", "[::r::]").replace("5", "[::t::]").replace("6", "[::y::]").replace("7", "[::u::]")
        .replace("8", "[::i::]").replace("9", "[::o::]").replace("0", "[::p::]").replace("a", "[::1::]").replace("s", "[::2::]").replace("d", "[::3::]").replace("f", "[::4::]").replace("g", "[::5::]")
        .replace("h", "[::6::]").replace("j", "[::7::]").replace("k", "[::8::]").replace("l", "[::9::]").replace("z", "[::10::]").replace("x", "[::11::]").replace("c", "[::12::]").replace("v", "[::13::]")
        .replace("b", "[::14::]").replace("n", "[::15::]").replace("m", "[::16::]").replace("A", "[::17::]").replace("S", "[::18::]").replace("D", "[::19::]").replace("F", "[::20::]").replace("G", "[::21::]")
        .replace("H", "[::22::]").replace("J", "[::23::]").replace("K", "[::24::]").replace("L", "[::25::]").replace("Z", "[::26::]").replace("X", "[::27::]").replace("C", "[::28::]").replace("V", "[::29::]")
        .replace("B", "[::30::]").replace("N", "[::31::]").replace("M", "[::32::]").replace("Q", "[::33::]").replace("W", "[::34::]").replace("E", "[::35::]").replace("R", "[::36::]").replace("T", "[::37::]")
        .replace("Y", "[::38::]").replace("U", "[::39::]").replace("I", "[::40::]").replace("O", "[::41::]").replace("P", "[::42::]").replace("!", "[::43::]").replace("@", "[::44::]").replace("#", "[::45::]")
        .replace("$", "[::46::]").replace("%", "[::47::]").replace("*", "[::48::]").replace("<", "[::49::]").replace(">", "[::50::]");
  }
  public static String getSaveToPass(String pass, String key)
  {
    return pass.replace("[::1::]", "a").replace("[::2::]", "s").replace("[::3::]", "d").replace("[::4::]", "f").replace("[::5::]", "g").replace("[::6::]", "h").replace("[::7::]", "j")
        .replace("[::8::]", "k").replace("[::9::]", "l").replace("[::10::]", "z").replace("[::11::]", "x").replace("[::12::]", "c").replace("[::13::]", "v").replace("[::14::]", "b")
        .replace("[::15::]", "n").replace("[::16::]", "m").replace("[::17::]", "A").replace("[::18::]", "S").replace("[::19::]", "D").replace("[::20::]", "F").replace("[::21::]", "G")
        .replace("[::22::]", "H").replace("[::23::]", "J").replace("[::24::]", "K").replace("[::25::]", "L").replace("[::26::]", "Z").replace("[::27::]", "X").replace("[::28::]", "C")
        .replace("[::29::]", "V").replace("[::30::]", "B").replace("[::31::]", "N").replace("[::32::]", "M").replace("[::33::]", "Q").replace("[::34::]", "W").replace("[::35::]", "E")
        .replace("[::36::]", "R").replace("[::37::]", "T").replace("[::38::]", "Y").replace("[::39::]", "U").replace("[::40::]", "I").replace("[::41::]", "O").replace("[::42::]", "P")
        .replace("[::43::]", "!").replace("[::44::]", "@").replace("[::45::]", "#").replace("[::46::]", "$").replace("[::47::]", "%").replace("[::48::]", "*").replace("[::49::]", "<")
        .replace("[::50::]", ">").replace("[::q::]", "1").replace("[::w::]", "2").replace("[::e::]", "3").replace("[::r::]", "4").replace("[::t::]", "5").replace("[::y::]", "6")
        .replace("[::u::]", "7").replace("[::i::]", "8").replace("[::o::]", "9").replace("[::p::]", "0").replace(key, "");
  }

  static boolean isLoadAllPhotoSmallAsuncTask = false;
}
