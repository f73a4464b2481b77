package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhoto extends Activity{
	public static String DB_DOMEN="";

	/**
	 * The default of 1000 is used for filter-panel scaling and button widths until other code
	 * assigns these fields.
	 */
	public static int DISPLAY_WIDTH = 1000;
	public static int DISPLAY_HEIGHT = 1000;

	private DisplayMetrics dm;
	public RelativeLayout layoutMain;
	ViewPager viewPagerPhoto;
	public AdapterForMultiPhoto adapterForPhoto;

	//диалог переименования фала
	private void setRenameDialogAction(int position, String name, String type, int iAdd){
		try {
			if (name.length()>0 && position>=0 && ActivityPhotoSmallStatic.rowPhotoSmall.size()>position) {
				File newFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent()+"/"+name+type);
				// iAdd 0 keeps the plain name, 1 to 100 adds "_iAdd", and above 100 adds the
				// current time in milliseconds instead. For example, if "a.jpg" and "a_1.jpg"
				// exist, the third call tries "a_2.jpg".
				if (iAdd>0) {
					if (iAdd>100){
						newFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent()+"/"+name+"_"+ System.currentTimeMillis()+type);
					}else{
						newFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getParent()+"/"+name+"_"+iAdd+type);
					}
				}

				// The rename and the media scan happen only when the target name is free.
				// Otherwise the method calls itself with the next suffix, so depth grows by one
				// per taken name.
				if (!newFile.exists()) {
					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().renameTo(newFile);
					ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setFileBigPhoto(newFile);

					// Scanning the new path makes the media store pick up the renamed file; the
					// completion callback does nothing.
					MediaScannerConnection.scanFile(this, new String[] { newFile.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							}
					);
				}else{
					//имя занято, пробуем следующий суффикс
					setRenameDialogAction(position, name, type, iAdd + 1);
				}
			}else{
				// An empty name or a position outside rowPhotoSmall reopens the rename dialog
				// instead of renaming.
				setRenameDialog(position, name, type);
			}
		} catch (Exception|Error e ) {}
	}

	//запуск слайдшоу
	private void setSlideShow(Context context, int position){
		try {
			try {
				// The old list is emptied before the field is replaced, so any other holder of
				// that list also sees it empty.
				if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow!=null) ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.clear();
			} catch (Exception e) {}
			try {
				ActivityPhotoSmallStatic.rowPhotoSmallSlideShow=null;
				ActivityPhotoSmallStatic.rowPhotoSmallSlideShow = new ArrayList<RowPhotoSmall>();

				if (ActivityPhotoSmallStatic.rowPhotoSmall!=null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
					for(int i=0; i<ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++){
						try {
							// Each row is copied into a new object for the slideshow list, so the
							// slideshow does not share row objects with rowPhotoSmall. A row that
							// fails to copy is skipped.
							ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
						}catch (Exception|Error e){}
					}
				}

				// The slideshow starts only when at least one row was copied; position is its
				// starting index.
				if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow!=null && ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size()>0) {
					Intent intent = new Intent(this, ActivitySlideShow.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("db_position_start", position);
					// DB_DOMEN is passed to the slideshow under the "db_domen" key.
					intent.putExtra("db_domen", DB_DOMEN);
					startActivity(intent);
				}
			} catch (Exception e) {}
		} catch (Error e) {}
	}

	//обработчик ColorPicker
	int iNewColorTestForFilter = 0;
	Handler hTestNewColor;
	Runnable rTestNewColor;
	static boolean isTestNewColorAsync = false;

	//настройка сжатия одной фотографии
	private void setCompressChangeSingleImage(final int position){
		if (position>=0) {
			try {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				final Spinner sp = new Spinner(this);
				List<String> categories = new ArrayList<String>();
				categories.add("JPEG");
				categories.add("PNG");
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp.setAdapter(dataAdapter);

				final ImageView img = new ImageView(this);
				LinearLayout.LayoutParams pimg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				pimg.gravity = Gravity.CENTER;
				img.setLayoutParams(pimg);

				final TextView txt = new TextView(this);
				txt.setText(getString(R.string.dialogMenuCompress)+": 90%");

				final CheckBox check = new CheckBox(this);
				check.setChecked(false);
				check.setText(getString(R.string.dialogMenuPreView));

				final SeekBar sb = new SeekBar(this);
				// Range 0 to 100 with a start value of 90, matching the "90%" label set above.
				sb.setMax(100);
				sb.setProgress(90);
				sb.setSecondaryProgress(0);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
						try {
							txt.setText(getString(R.string.dialogMenuCompress)+": " + arg1 + "%");
							if (check.isChecked()){
								// The preview is rebuilt on each move only while the preview box
								// is checked.
								setNewTestQualitiCompress(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto(), img, String.valueOf(sp.getSelectedItem()), arg1, txt);
							}
						}catch (Exception|Error e){}
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
				});

				check.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (check.isChecked()){
								setNewTestQualitiCompress(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto(), img, String.valueOf(sp.getSelectedItem()), sb.getProgress(), txt);
							}else{
								// Turning the preview off shrinks the image view to 1x1 and drops
								// the bitmap, so the dialog shrinks back.
								img.getLayoutParams().width=1;
								img.getLayoutParams().height=1;
								img.setImageBitmap(null);
							}
						}catch (Exception|Error e){}
					}
				});

				LinearLayout layout0 = new LinearLayout(this);
				layout0.setOrientation(LinearLayout.VERTICAL);
				layout0.addView(txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout0.addView(sb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout layout1 = new LinearLayout(this);
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.addView(sp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout1.addView(layout0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout layout2 = new LinearLayout(this);//главная часть
				layout2.setOrientation(LinearLayout.VERTICAL);
				layout2.addView(layout1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout2.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout2.addView(img);

				alert.setView(layout2);

				alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// OK applies the format and quality selected at the moment of the
							// click, not the ones last previewed.
							setCompressChangeActive(position, String.valueOf(sp.getSelectedItem()), sb.getProgress());
							dialog.dismiss();
						}catch (Exception|Error e){}
					}
				});

				alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							dialog.cancel();
						}catch (Exception|Error e){}
					}
				});

				alert.show();
			} catch (Exception | Error e ) {}
		}
	}

	int quality_setNewTestQualitiCompressAcyncTask = -1;
	boolean is_setNewTestQualitiCompressAcyncTask = false;
	//тестирование выбраных параметров для сжатия одной фотографии
	private void setNewTestQualitiCompress(File fileTestCompress, ImageView imgTestCompress, String format, int quality, TextView txtTestCompress){
		try {
			quality_setNewTestQualitiCompressAcyncTask = quality;

			// The latest quality is stored every time, but a new preview task starts only while
			// the flag is false, so moves during a running preview start no second task.
			if (is_setNewTestQualitiCompressAcyncTask==false) {
				new setNewTestQualitiCompressAcyncTask(this, fileTestCompress, imgTestCompress, format, quality, txtTestCompress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,false);
			}
		} catch (Exception | Error e ) {}
	}

	//изменение параметров сжатия фото
	private void setCompressChangeActive(final int position, final String format, final int quality){
		try {
			// Non-short-circuit &: all three checks are evaluated. A format that is empty, or a
			// quality outside 0 to 100, does nothing.
			if (format.length() > 0 & quality >= 0 & quality <= 100) {
				// Below 30 the user must confirm first; 30 to 100 compresses at once.
				if (quality < 30) {
					final Context context = this;
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								new setCompressChangeAcyncTask(context, position, format, quality).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
							}catch (Exception|Error e){}
							dialog.dismiss();
						}
					};

					DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.dialogMenuCompress)+" "+quality+"%")
							.setMessage(getString(R.string.dialogMenuCompressSmall))
							.setPositiveButton(android.R.string.yes, dialogClickListener)
							.setNegativeButton(android.R.string.no, dialogClickListener2)
							.show();
				} else {
					new setCompressChangeAcyncTask(this, position, format, quality).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
				}
			}
		} catch (Exception | Error e) {}
	}

	//обработчик панели цветов
	ColorPickerView colorPicker;
	RelativeLayout.LayoutParams pimgFilterImage;
	RelativeLayout layoutFilterImage;
	RelativeLayout layoutFilterPanel;
	ImageView imgFilterImage;
	Drawable drawableFilterImage;
	File fileFilterImage = null;
	int positionFilterImage = -1;
	PorterDuff.Mode filterMode = PorterDuff.Mode.MULTIPLY;//режим фильтра
	TextView txtSelectModeFilterColor;//кнопка, при нажатии показывается диалоговое окно выбора режима фильтра цвета
	//закрыть фильтрацию
	private void closeFilterPanel(){
		try {
			drawableFilterImage = null;
			fileFilterImage = null;
			// -1 marks that no photo is being filtered.
			positionFilterImage = -1;
			layoutMain.removeView(layoutFilterImage);
		}catch (Exception e){}
	}

	//сохранить выбранное изменения цвета
	private void saveFilterPanel(){
		try {
			// Saving runs on the thread pool; this method only starts the task and does not close
			// the panel itself.
			new saveFilterPanelAsync(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		} catch (Exception e){}
	}

	//открыть интерфеце фильтрации
	private void openFilterPanel(){
		try {
			// The panel edits the photo currently shown in the pager; this index and file stay set
			// until closeFilterPanel.
			positionFilterImage = viewPagerPhoto.getCurrentItem();
			fileFilterImage = ActivityPhotoSmallStatic.rowPhotoSmall.get(positionFilterImage).getFileBigPhoto();

			layoutFilterImage = new RelativeLayout(this);
			RelativeLayout.LayoutParams playoutFilterImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutFilterImage.setBackgroundColor(Color.DKGRAY);
			layoutFilterImage.setLayoutParams(playoutFilterImage);
			layoutFilterImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {}//чтобы случайно не нажать в промежуток области нет кнопок
			});

			imgFilterImage = new ImageView(this);
			pimgFilterImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pimgFilterImage.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imgFilterImage.setLayoutParams(pimgFilterImage);
			imgFilterImage.setDrawingCacheEnabled(true);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image size, so the full image is not held in memory before
			// the sample size is known.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(fileFilterImage), null, options);
			//уменьшаем изображение степенью двойки, пока оно больше экрана
			int scaleImage = 1;
			while (true) {
				// Halve the decode size while both halves would still cover the screen. For a
				// 4000x3000 file on a 1000x1000 screen: scale 1 passes (2000 and 1500), scale 2
				// fails (1000 and 750), so the file is decoded at 2000x1500.
				if ((options.outWidth / scaleImage / 2 >= DISPLAY_WIDTH) && (options.outHeight / scaleImage / 2 >= DISPLAY_HEIGHT)) {
					scaleImage *= 2;
				} else {
					break;
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = scaleImage;
			drawableFilterImage = new BitmapDrawable(this.getResources(), BitmapFactory.decodeStream(new FileInputStream(fileFilterImage), null, options));
			imgFilterImage.setImageDrawable(drawableFilterImage);

			txtSelectModeFilterColor = new TextView(this);
			// Generated ids are needed because layoutFilterPanel is placed BELOW this view by id.
			txtSelectModeFilterColor.setId(getNextID());
			txtSelectModeFilterColor.setTextColor(Color.WHITE);
			txtSelectModeFilterColor.setTextSize(TypedValue.COMPLEX_UNIT_MM, 4);
			txtSelectModeFilterColor.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams ptxtSelectModeFilterColor = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ptxtSelectModeFilterColor.setMargins(0, 5, 0, 5);
			ptxtSelectModeFilterColor.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			txtSelectModeFilterColor.setLayoutParams(ptxtSelectModeFilterColor);
			setTextToSelectModeFilterColor(this);
			txtSelectModeFilterColor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setNewModeFilterColor();
				}
			});

			// The colour picker takes the full screen width and one tenth of the screen height.
			colorPicker = new ColorPickerView(this, Color.WHITE, dm.widthPixels, dm.heightPixels/10);
			layoutFilterPanel = new RelativeLayout(this);
			layoutFilterPanel.setId(getNextID());
			RelativeLayout.LayoutParams player = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			player.addRule(RelativeLayout.BELOW, txtSelectModeFilterColor.getId());
			player.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutFilterPanel.setLayoutParams(player);
			layoutFilterPanel.addView(colorPicker);


			final TextView txtApply = new TextView(this);
			txtApply.setText(getString(R.string.filterApply));
			txtApply.setTextColor(Color.WHITE);
			txtApply.setTextSize(TypedValue.COMPLEX_UNIT_MM, 4);
			txtApply.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtApply = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ptxtApply.setMargins(0, 5, 0, 5);
			txtApply.setLayoutParams(ptxtApply);

			final TextView txtCancel = new TextView(this);
			txtCancel.setText(getString(R.string.filterCancel));
			txtCancel.setTextColor(Color.WHITE);
			txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_MM, 4);
			txtCancel.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ptxtCancel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ptxtCancel.setMargins(0, 5, 0, 5);
			txtCancel.setLayoutParams(ptxtCancel);

			LinearLayout layoutToApplyFilterPanel = new LinearLayout(this);
			layoutToApplyFilterPanel.setGravity(Gravity.CENTER);
			layoutToApplyFilterPanel.setOrientation(LinearLayout.HORIZONTAL);
			layoutToApplyFilterPanel.setMinimumWidth(DISPLAY_WIDTH / 2);
			layoutToApplyFilterPanel.setPadding(2,2,1,2);
			layoutToApplyFilterPanel.setBackgroundResource(R.drawable.border_for_button);
			LinearLayout.LayoutParams playoutToApplyFilterPanel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Apply and cancel each take half of DISPLAY_WIDTH, so together they span the stored
			// display width.
			playoutToApplyFilterPanel.width = DISPLAY_WIDTH / 2;
			playoutToApplyFilterPanel.setMargins(1, 1, 1, 1);
			layoutToApplyFilterPanel.setLayoutParams(playoutToApplyFilterPanel);
			layoutToApplyFilterPanel.addView(txtApply);
			layoutToApplyFilterPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveFilterPanel();
				}
			});

			LinearLayout layoutToCancelFilterPanel = new LinearLayout(this);
			layoutToCancelFilterPanel.setGravity(Gravity.CENTER);
			layoutToCancelFilterPanel.setOrientation(LinearLayout.HORIZONTAL);
			layoutToCancelFilterPanel.setMinimumWidth(DISPLAY_WIDTH / 2);
			layoutToCancelFilterPanel.setPadding(1,2,2,2);
			layoutToCancelFilterPanel.setBackgroundResource(R.drawable.border_for_button);
			LinearLayout.LayoutParams playoutToCancelFilterPanel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			playoutToCancelFilterPanel.width = DISPLAY_WIDTH / 2;
			playoutToCancelFilterPanel.setMargins(1, 1, 1, 1);
			layoutToCancelFilterPanel.addView(txtCancel);
			layoutToCancelFilterPanel.setLayoutParams(playoutToCancelFilterPanel);
			layoutToCancelFilterPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeFilterPanel();//закрывает и не сохраняет
				}
			});

			LinearLayout layoutToApplyAndCancelFilterPanel = new LinearLayout(this);
			layoutToApplyAndCancelFilterPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			layoutToApplyAndCancelFilterPanel.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams playoutToApplyAndCancelFilterPanel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			playoutToApplyAndCancelFilterPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutToApplyAndCancelFilterPanel.addView(layoutToApplyFilterPanel);
			layoutToApplyAndCancelFilterPanel.addView(layoutToCancelFilterPanel);
			layoutToApplyAndCancelFilterPanel.setLayoutParams(playoutToApplyAndCancelFilterPanel);
			layoutFilterImage.addView(imgFilterImage);
			layoutFilterImage.addView(txtSelectModeFilterColor);
			layoutFilterImage.addView(layoutFilterPanel);
			layoutFilterImage.addView(layoutToApplyAndCancelFilterPanel);
			// The panel is added to the screen last, so an exception or OutOfMemoryError earlier
			// leaves it off screen. positionFilterImage and fileFilterImage may already be set.
			layoutMain.addView(layoutFilterImage);
		} catch (Exception e){ e.printStackTrace(); }
		catch (OutOfMemoryError e){ }
	}

	TestNewColorAsync testNewColorAsync = null;
	private void testNewColor(int iNewColor){
		try {
			iNewColorTestForFilter = iNewColor;

			// Debounce: only the first call schedules a run after 500 ms. Calls inside that window
			// only replace iNewColorTestForFilter, so the run uses the last colour picked.
			if (hTestNewColor == null) {//в этом случае наверно лучше не отключать обработчик
				hTestNewColor = new Handler();
				rTestNewColor = new Runnable() {
					public void run() {
						testNewColorRun();
					}
				};
				hTestNewColor.removeCallbacks(rTestNewColor);
				hTestNewColor.postDelayed(rTestNewColor, 500);
			}
		} catch (Exception e){ e.printStackTrace(); }
		catch (OutOfMemoryError e){ e.printStackTrace(); }
	}

	private void testNewColorRun(){//проверка нового цвета после задержки
		try {
			if (hTestNewColor!=null) {
				hTestNewColor.removeCallbacks(rTestNewColor);
			}
		}catch (Exception e){}

		try {
			// Clearing the handler lets the next testNewColor call schedule a new delayed run.
			hTestNewColor = null;
		} catch (Exception e){}

		try {
			// The previous preview task is cancelled only while isTestNewColorAsync is true;
			// otherwise a new task starts beside the old one.
			if (isTestNewColorAsync && testNewColorAsync!=null){
				testNewColorAsync.cancel(true);
				testNewColorAsync = null;
			}
			testNewColorAsync = new TestNewColorAsync(this, iNewColorTestForFilter);
			testNewColorAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		} catch (Exception e){}
		catch (OutOfMemoryError e){  }
	}


	//установить текст в кнопку режима фильтра
	private void setTextToSelectModeFilterColor(Context context){
		try {
			String mode = "";
			//ADD, DARKEN, LIGHTEN, SCREEN, MULTIPLY
			try {if (filterMode==PorterDuff.Mode.MULTIPLY) mode="MULTIPLY";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.LIGHTEN) mode="LIGHTEN";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.ADD) mode="ADD";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.SCREEN) mode="SCREEN";}catch (NoSuchFieldError e){}
			try {if (filterMode==PorterDuff.Mode.DARKEN) mode="DARKEN";}catch (NoSuchFieldError e){}

			txtSelectModeFilterColor.setText(context.getString(R.string.filterMode)+": "+mode);
		}catch (Exception e){}
	}

	//кнопка, при нажатии показывается диалоговое окно выбора режима фильтра цвета
	private void setNewModeFilterColor(){
		DialogSelectModeFilterColor dialogSelectModeFilterColor = new DialogSelectModeFilterColor(this);
		dialogSelectModeFilterColor.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setNewModeFilterColorDismiss();
			}
		});
		dialogSelectModeFilterColor.show();
	}

	//при выборе изменить изображение выбранным цветом
	private void setNewModeFilterColorDismiss(){
		try {
			// Runs on every dismissal, cancel included: the label is refreshed and the preview is
			// rebuilt with the picker's current colour.
			setTextToSelectModeFilterColor(this);//текст кнопки
		} catch (Exception e){ e.printStackTrace(); }

		try {
			testNewColor(colorPicker.getCurrentMainColor());
		} catch (Exception e){ e.printStackTrace(); }
	}

	//изменение изображения под другим разрешением
	private void newDialogOtherSize(Context context){
		DialogMenuOtherSize dialogMenuOtherSize = new DialogMenuOtherSize(context);
		dialogMenuOtherSize.show();
	}

	//установка нового изображения
	private void setNewImageOtherSize(int position, String who){
		try {
			try {
				// Delete and recreate each have their own catch, so a failed delete still attempts
				// createNewFile.
				ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().delete();
			} catch (Exception e1) { e1.printStackTrace(); }
			catch (OutOfMemoryError e1) { }
			try {
				ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().createNewFile();
			} catch (Exception e1) { e1.printStackTrace(); }
			catch (OutOfMemoryError e1) { }
			// The row is marked loaded with the new source and the list is refreshed before the
			// new image is requested for the same file.
			ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setIsLoad(true);
			ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setHrefBigPhoto(who);
			if (adapterForPhoto!=null) adapterForPhoto.notifyDataSetChanged();

			setNewImageOtherSizeAPI11(this, who, ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){

		}
	}

}
