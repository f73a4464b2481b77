package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;

/**
 * This is a grid of small photos. State shared across instances lives in static fields here and in
 * ActivityPhotoSmallStatic.
 */
public class ActivityPhotoSmall extends Activity {

	/**
	 * These are static, so every instance and the dialog see the same values. An empty DB_PATH
	 * hides the folder and paste entries.
	 */
	public static String DB_NAME = "";
	public static String DB_PATH = "";
	public static boolean isYDisk = false;

	public static boolean FAMYLI_FILTER = true;
	static boolean isLocaleSDCard = false;

	/**
	 * This holds the number of grid columns, 1..15. The dialog's seek bar writes it, and it is
	 * persisted under the same key.
	 */
	private static int prefSizeCountImgOfScreen;

	int iSize = 160;
	DisplayMetrics dm;
	private SharedPreferences preferences;
	private RelativeLayout layoutMain;
	private GridView gvPhotoSmall;
	int iSelectedCounter = 0;

	/**
	 * This is the options dialog. The entries it contains depend on the selection count, the
	 * copied-files list, DB_NAME/DB_PATH and isYDisk at the time it is built.
	 */
	public class DialogMenu extends Dialog {

		Context context;
		private LinearLayout layoutMain;
		private int TEXT_SIZE;

		/**
		 * This builds the entries in the order they appear. Separators are placed between entries,
		 * sometimes before an item and sometimes after it.
		 */
		private void setDate() {
			// This is wrapped separately so that a failure building the New Folder entry does not
			// stop the rest of the menu from being built.
			try {
				if (isLocaleSDCard && DB_PATH.length() > 0) {
					TextView tvNewFolder = newItemMenu(context
							.getString(R.string.dialogMenuNewFolder));
					tvNewFolder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The new folder is created under the current DB_PATH, with an
								// empty string as the second argument.
								setNewFolder(new File(DB_PATH), "");
								dismiss();
							} catch (Throwable e) {
							}
						}
					});
					layoutMain.addView(tvNewFolder);
					layoutMain.addView(newSeparator());
				}
			} catch (Throwable e) {
			}

			// Paste entries appear only when something was copied earlier and a current folder
			// path exists. The count in the label is the size of the copied list.
			if (ActivityPhotoSmallStatic.rowSelectCopyFile != null
					&& ActivityPhotoSmallStatic.rowSelectCopyFile.size() > 0
					&& DB_PATH.length() > 0) {
				TextView tvCopy = newItemMenu(context
						.getString(R.string.dialogMenuCopyTo)
						+ " ("
						+ ActivityPhotoSmallStatic.rowSelectCopyFile
								.size() + ")");
				tvCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The second argument picks copy (false) or cut (true). Any failure is
							// swallowed so that the dialog still closes.
							copyAction(null, false);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvCopy);
				layoutMain.addView(newSeparator());

				TextView tvCut = newItemMenu(context
						.getString(R.string.dialogMenuCutTo)
						+ " ("
						+ ActivityPhotoSmallStatic.rowSelectCopyFile
								.size() + ")");
				tvCut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							copyAction(null, true);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvCut);
				layoutMain.addView(newSeparator());
			}

			// Per-item actions are offered only while at least one row is selected. The counter is
			// shown in every label.
			if (iSelectedCounter > 0) {

				TextView tvRename = newItemMenu(context
						.getString(R.string.dialogMenuRename)
						+ " (" + iSelectedCounter + ")");
				tvRename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setRename(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvRename);
				layoutMain.addView(newSeparator());

				TextView tvRotate = newItemMenu(context
						.getString(R.string.dialogMenuRotate)
						+ " (" + iSelectedCounter + ")");
				tvRotate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ArrayList<Integer> aiRowSelected = new ArrayList<Integer>();
							// This collects the indices of chosen rows. A row that throws is
							// skipped instead of aborting the whole rotate.
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise)
										aiRowSelected.add(iCountTemp);
								} catch (Throwable e) {
								}
							}
							setRotate(aiRowSelected);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvRotate);
				layoutMain.addView(newSeparator());

				TextView tvFlipH = newItemMenu(context
						.getString(R.string.dialogMenuFlipH)
						+ " (" + iSelectedCounter + ")");
				tvFlipH.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ArrayList<Integer> aiRowSelected = new ArrayList<Integer>();
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise)
										aiRowSelected.add(iCountTemp);
								} catch (Throwable e) {
								}
							}
							setFlip(aiRowSelected, true);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvFlipH);
				layoutMain.addView(newSeparator());

				TextView tvFlip = newItemMenu(context
						.getString(R.string.dialogMenuFlipV)
						+ " (" + iSelectedCounter + ")");
				tvFlip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ArrayList<Integer> aiRowSelected = new ArrayList<Integer>();
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise)
										aiRowSelected.add(iCountTemp);
								} catch (Throwable e) {
								}
							}
							setFlip(aiRowSelected, false);
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvFlip);
				layoutMain.addView(newSeparator());

				TextView tvCopy_ = newItemMenu(context
						.getString(R.string.dialogMenuCopy)
						+ " (" + iSelectedCounter + ")");
				tvCopy_.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Each Copy starts a fresh list, which replaces any earlier one. The
							// Copy to / Cut to entries read this list the next time the menu is
							// built.
							ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<File>();
							for (int iCountTemp = 0; iCountTemp < ActivityPhotoSmallStatic.rowPhotoSmall
									.size(); iCountTemp++) {
								try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall
											.get(iCountTemp).isChoise) {

										boolean isAdd = true;
										if (ActivityPhotoSmallStatic.rowSelectCopyFile
												.size() > 0) {
											for (int iCountTempFile = 0; iCountTempFile < ActivityPhotoSmallStatic.rowSelectCopyFile
													.size(); iCountTempFile++) {
												// Duplicates are detected by reference (==). Two
												// distinct File objects for the same path are
												// therefore both added.
												if (ActivityPhotoSmallStatic.rowSelectCopyFile
														.get(iCountTempFile) == ActivityPhotoSmallStatic.rowPhotoSmall
														.get(iCountTemp)
														.getFileBigPhoto()) {
													isAdd = false;
													break;
												}
											}
										}
										if (isAdd)
											ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall
													.get(iCountTemp)
													.getFileBigPhoto());
									}
								} catch (Throwable e) {
								}
							}
						} catch (Throwable e) {
						}
						dismiss();
					}
				});
				layoutMain.addView(tvCopy_);
				layoutMain.addView(newSeparator());

				if (iSelectedCounter > 0) {

					TextView tvSend = newItemMenu(context
							.getString(R.string.dialogMenuSend)
							+ " ("
							+ iSelectedCounter + ")");
					tvSend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								setShare(-1);
							} catch (Throwable e) {
							}
							dismiss();
						}
					});
					layoutMain.addView(tvSend);
					layoutMain.addView(newSeparator());
				}

				TextView tvCompressChange = newItemMenu(context
						.getString(R.string.dialogMenuCompressChange)
						+ " (" + iSelectedCounter + ")");
				tvCompressChange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCompressChange(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvCompressChange);
				layoutMain.addView(newSeparator());

				TextView tvTrash = newItemMenu(context
						.getString(R.string.dialogMenuTrash)
						+ " (" + iSelectedCounter + ")");
				tvTrash.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setTrash(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvTrash);
				layoutMain.addView(newSeparator());

				TextView tvDelete = newItemMenu(context
						.getString(R.string.dialogMenuDelete)
						+ " (" + iSelectedCounter + ")");
				tvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setDelete(-1);
						dismiss();
					}
				});
				layoutMain.addView(tvDelete);
				layoutMain.addView(newSeparator());
			}

			// Select all / unselect all are not offered when isYDisk is set.
			if (!isYDisk) {
				TextView tvAllSelect = newItemMenu(context
						.getString(R.string.dialogMenuAllSelect));
				tvAllSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addAllSelected(true);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvAllSelect);

				if (iSelectedCounter > 0) {

					TextView tvAllUnSelect = newItemMenu(context
							.getString(R.string.dialogMenuAllUnSelect));
					tvAllUnSelect
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									addAllSelected(false);
									dismiss();
								}
							});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvAllUnSelect);
				}
			}

			// With a selection, the slide show gets -1. Without one, it gets 0.
			if (iSelectedCounter > 0) {
				TextView tvSlideShow = newItemMenu(context
						.getString(R.string.slideShowStart)
						+ " ("
						+ iSelectedCounter + ")");
				tvSlideShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slideShowStart(-1);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvSlideShow);
			} else {
				TextView tvSlideShow = newItemMenu(context
						.getString(R.string.slideShowStart));
				tvSlideShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slideShowStart(0);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvSlideShow);
			}

			TextView tvYDiskFiles = newItemMenu(context
					.getString(R.string.PreferencesPrefTitleYDisk));
			tvYDiskFiles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openYDSmallImage();
					dismiss();
				}
			});
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvYDiskFiles);

			TextView tvCreateQueryParseURL = newItemMenu(context
					.getString(R.string.presetSystemParseURL));
			tvCreateQueryParseURL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createNewQueryURL();
					dismiss();
				}
			});
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvCreateQueryParseURL);


			if (iSelectedCounter > 0) {
				TextView tvUpdateMini = newItemMenu(context
						.getString(R.string.dialogMenuUpdateMiniImgs)
						+ " ("
						+ iSelectedCounter + ")");
				tvUpdateMini.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateMini(-1);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvUpdateMini);
			}

			TextView tvUpdateMiniAll = newItemMenu(context
					.getString(R.string.dialogMenuUpdateMiniImgsAll));
			tvUpdateMiniAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The all-images entry passes -999, while the selection entry above passes -1.
					updateMini(-999);
					dismiss();
				}
			});
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvUpdateMiniAll);

			TextView tvClearAndExit = newItemMenu(context
					.getString(R.string.dialogMenuClearAndExit));
			tvClearAndExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogClearAndExit(context, true).show();
				}
			});

			TextView tvFamyliFilter = newItemMenu("□ "
					+ context.getString(R.string.dialogMenuFamyliFilter));
			// A filled square and bold text mark the enabled state, and a hollow square marks the
			// disabled one.
			if (FAMYLI_FILTER) {
				tvFamyliFilter.setTypeface(Typeface.DEFAULT_BOLD,
						Typeface.BOLD);
				tvFamyliFilter.setText("■ "
						+ context
								.getString(R.string.dialogMenuFamyliFilter));
			}
			tvFamyliFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					famyliFilter();
					dismiss();
				}
			});

			TextView tvSetMiniFile = newItemMenu("□ "
					+ context.getString(R.string.dialogMenuFolderType));
			// The same square marker shows isLocaleSDCard.
			if (isLocaleSDCard) {
				tvSetMiniFile.setTypeface(Typeface.DEFAULT_BOLD,
						Typeface.BOLD);
				tvSetMiniFile.setText("■ "
						+ context.getString(R.string.dialogMenuFolderType));
			}
			tvSetMiniFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFolderType();
					dismiss();
				}
			});

			TextView tvClear = newItemMenu(context
					.getString(R.string.dialogMenuClear));
			tvClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogClearAndExit(context, false).show();
				}
			});

			TextView tvExit = newItemMenu(context.getString(R.string.dialogMenuExit));
			tvExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This ends the whole process at once. The activity lifecycle callbacks are
					// not run.
					System.exit(0);
				}
			});

			TextView tvDefaultSize = newItemMenu(context
					.getString(R.string.defaultSizeMenu));
			tvDefaultSize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogSelectDefaultSize(context).show();
					dismiss();
				}
			});

			// The bar runs inversely to the number of columns per screen
			final SeekBar seekBarVolume = new SeekBar(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 15, 10);
			seekBarVolume.setPadding(5, 0, 5, 0);
			seekBarVolume.setMax(14);
			// The listener is attached only after this, so setting the starting position writes
			// nothing. Progress is 15 minus the stored column count. The default of 4 gives 11,
			// and the full range of 0..14 maps to 15..1 columns.
			seekBarVolume.setProgress(15 - preferences.getInt(
					"prefSizeCountImgOfScreen", 4));
			seekBarVolume.setSecondaryProgress(0);
			// The label shows 16 minus the stored count, which equals progress + 1. The listener
			// prints that same value, so the text does not jump on the first move. Example: count
			// 4 gives progress 11 and label 12.
			final TextView txtItem4 = newItemMenu(context
					.getString(R.string.defaultSizeSmallImg)
					+ " "
					+ String.valueOf(16 - preferences.getInt(
							"prefSizeCountImgOfScreen", 4)));
			seekBarVolume
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							try {
								// The inverse of the mapping above always keeps the stored count
								// within 1..15. Progress 14 gives 1 column, and progress 0 gives
								// 15.
								prefSizeCountImgOfScreen = (15 - seekBarVolume
										.getProgress());
								// This commits synchronously on every progress step while
								// dragging, not only when the touch stops.
								preferences
										.edit()
										.putInt(
												"prefSizeCountImgOfScreen",
												prefSizeCountImgOfScreen)
										.commit();
								iSize = getISize();

								if (getInstance() != null) {
									getInstance().gvPhotoSmall
											.setNumColumns(prefSizeCountImgOfScreen);

									// Changing the column count clears every row's selected state.
									// The grid's child drawing caches are then dropped so that
									// cells are redrawn at the new size.
									try {
										if (ActivityPhotoSmallStatic.rowPhotoSmall != null
												&& ActivityPhotoSmallStatic.rowPhotoSmall
														.size() > 0) {
											// This local shadows the field iSize inside this block
											// only. The field was already updated from getISize()
											// above.
											int iSize = ActivityPhotoSmallStatic.rowPhotoSmall
													.size();
											for (int iCounterTemp = 0; iCounterTemp < iSize; iCounterTemp++) {
												ActivityPhotoSmallStatic.rowPhotoSmall
														.get(iCounterTemp)
														.setSelected(false);
											}
										}
									} catch (Exception e) {
									}

									if (gvPhotoSmall != null
											&& gvPhotoSmall.getChildCount() > 0) {
										for (int iCountTemp = 0; iCountTemp < gvPhotoSmall
												.getChildCount(); iCountTemp++) {
											try {
												gvPhotoSmall
														.getChildAt(iCountTemp)
														.destroyDrawingCache();
											} catch (Throwable e) {
											}
										}
									}
								}

							} catch (Exception | OutOfMemoryError e) {
							}
							try {
								txtItem4.setText(context
										.getString(R.string.defaultSizeSmallImg)
										+ " " + String.valueOf(progress + 1));
							} catch (Exception e) {
							}
						}
					});

			layoutMain.addView(newSeparator());
			// The default-size entry is left out for the local preset. The folder-type toggle
			// further down is shown only for that preset, and only when a path exists.
			if (!DB_NAME.equals(getString(R.string.presetSystemLocale))) {
				layoutMain.addView(tvDefaultSize);
				layoutMain.addView(newSeparator());
			}
			layoutMain.addView(txtItem4);
			layoutMain.addView(seekBarVolume);

			layoutMain.addView(newSeparator());

			if (DB_NAME.equals(getString(R.string.presetSystemLocale))
					&& DB_PATH.length() > 0) {
				layoutMain.addView(tvSetMiniFile);
				layoutMain.addView(newSeparator());
			}

			layoutMain.addView(tvClear);
			layoutMain.addView(newSeparator());
			layoutMain.addView(tvExit);
		}

		private TextView newItemMenu(String title) {
			TextView textView = new TextView(context);
			textView.setText(title);
			// Menu text is 3 units larger than TEXT_SIZE.
			textView.setTextSize(TEXT_SIZE + 3);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(5, 15, 5, 15);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The vertical margin is 1% of the larger screen side. Example: on 1080x1920 it is
			// 1920 / 100 = 19 px above and below each item.
			int iMargin = dm.widthPixels / 100;
			if (dm.widthPixels < dm.heightPixels)
				iMargin = dm.heightPixels / 100;
			params.setMargins(0, iMargin, 0, iMargin);
			textView.setLayoutParams(params);
			return textView;
		}

		/**
		 * The separator is a full-width strip, 3 px tall, drawn with the border drawable.
		 */
		private LinearLayout newSeparator() {
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundResource(R.drawable.border_for_spector);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 3);

			params.height = 3;

			layout.setLayoutParams(params);
			return layout;
		}
	}



}
