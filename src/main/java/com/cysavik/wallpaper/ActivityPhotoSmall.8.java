package com.cysavik.wallpaper;

import static com.cysavik.wallpaper.ActivityPhotoSmallStatic.rowPhotoSmall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity {




	/**
	 * These statics are shared by every instance of the screen and keep their values after it
	 * closes.
	 */
	public static String SEARCH_OLD_TEXT = "";
	public static String DB_NAME = "";
	public static int nowPosition = 0;

	// Yandex
	public static boolean isYDisk = false;

	/**
	 * Set on OutOfMemoryError in the delete paths and never cleared in this class.
	 */
	public static boolean isOutOffMemory = false;



	// id кнопки назад в заголовке, -1 если ее нет
	int iBackImageID = -1;

	public AdapterForPhotoSmall adapterForPhotoSmall;
	private AdapterForMultiPhoto adapterForPhoto;



	private RelativeLayout layoutTitle;
	private LinearLayout layoutMenuTitle;


	/**
	 * Number of marked items. A value above 0 switches delete and compress to act on the whole
	 * selection.
	 */
	int iSelectedCounter;

	private TextView txtTitle;




	private void setFlip(ArrayList<Integer> rowPosition, boolean vertical) {
		try {
			// On the thread pool, a flip can run alongside other tasks from this screen.
			new setFlipAcync(this, rowPosition, vertical).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
		}  catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	private void setCrop(final int row) {
		try {
			startGCNow();

			Intent intent = new Intent(this, ActivityCutPhoto.class);
			// SINGLE_TOP reuses an existing crop screen if one is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("db_path", rowPhotoSmall.get(row).getFileBigPhoto().getAbsolutePath());
			// The position is sent as a String, so the receiver has to parse it.
			intent.putExtra("db_position", String.valueOf(row));
			startActivity(intent);
		}  catch (Error e) {
		} catch (Throwable e) {
		}
	}



	private void setCompressChange(int row) {
		try {
			// A negative row means "act on the current selection". If no item is marked isChoise,
			// the list stays empty and the list version does nothing.
			if (row < 0 && iSelectedCounter > 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				if (rowPhotoSmall != null && rowPhotoSmall.size() > 0) {
					for (int i = 0; i < rowPhotoSmall.size(); i++) {
						try {
							if (rowPhotoSmall.get(i).isChoise) {
								rowPosition.add(i);
							}
						} catch (Throwable e) {
						}
					}
					setCompressChange(rowPosition);
				}
			} else if (row >= 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				rowPosition.add(row);
				// A single row gets the dialog with the preview checkbox. A selection gets the
				// plain dialog without it.
				setCompressChangeSingleImage(row, rowPosition);
			}
		}  catch (Error e) {
		} catch (Exception e) {
		}
	}


	private void setCompressChange(final ArrayList<Integer> rowPosition) {
		try {
			if (rowPosition != null && rowPosition.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final Spinner sp = new Spinner(this);
				List<String> list = new ArrayList<String>();
				list.add("JPEG");
				list.add("PNG");
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				sp.setAdapter(dataAdapter);

				final TextView txt = new TextView(this);
				txt.setText(getString(R.string.dialogMenuCompress) + ": " + "90%");
				final SeekBar sb = new SeekBar(this);
				// The range 0..100 matches the check in setCompressChangeActive.
				sb.setMax(100);
				// The starting value must match the "90%" label set above, since the label changes
				// only when the slider moves.
				sb.setProgress(90);
				sb.setSecondaryProgress(0);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						try {
							txt.setText(getString(R.string.dialogMenuCompress) + ": " + progress + "%");
						} catch (Throwable e) {
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(txt, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.addView(sb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));


				LinearLayout layoutMain = new LinearLayout(this);
				layoutMain.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain.addView(sp, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutMain.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				builder.setView(layoutMain);
				builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							setCompressChangeActive(
									rowPosition,
									String.valueOf(sp.getSelectedItem()),
									sb.getProgress());
							dialog.dismiss();
						} catch (Throwable e) {
						}
					}
				});
				builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.cancel();
						} catch (Throwable e) {
						}
					}
				});
				builder.show();
			}
		}  catch (Error e) {
		} catch (Exception e) {
		}
	}




	private void setCompressChangeSingleImage(final int position, final ArrayList<Integer> rowPosition) {
		if (position >= 0) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final Spinner sp = new Spinner(this);
				List<String> list = new ArrayList<String>();
				list.add("JPEG");
				list.add("PNG");
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				sp.setAdapter(dataAdapter);

				final ImageView img = new ImageView(this);
				LinearLayout.LayoutParams image_LLP = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				image_LLP.gravity = Gravity.CENTER;
				img.setLayoutParams(image_LLP);


				final TextView txt = new TextView(this);
				txt.setText(getString(R.string.dialogMenuCompress) + ": " + "90%");
				final CheckBox check = new CheckBox(this);
				check.setChecked(false);
				check.setText(getString(R.string.dialogMenuPreView));
				final SeekBar sb = new SeekBar(this);
				sb.setMax(100);
				sb.setProgress(90);
				sb.setSecondaryProgress(0);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						try {
							txt.setText(getString(R.string.dialogMenuCompress) + ": " + progress + "%");
							if (check.isChecked()) {
								// A preview is rebuilt on every slider step only while the
								// checkbox is ticked.
								setNewTestQualitiCompress(
										rowPhotoSmall.get(position).getFileBigPhoto(),
										img,
										String.valueOf(sp.getSelectedItem()),
										progress,
										txt);
							}
						} catch (Throwable e) {
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				// предпросмотр сжатия включается и выключается флажком
				check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (check.isChecked()) {
								setNewTestQualitiCompress(
										rowPhotoSmall.get(position).getFileBigPhoto(),
										img,
										String.valueOf(sp.getSelectedItem()),
										sb.getProgress(),
										txt);
							} else {
								// The preview is hidden by shrinking the image to 1x1 and dropping
								// its bitmap, which keeps its place in the layout.
								img.getLayoutParams().width = 1;
								img.getLayoutParams().height = 1;
								img.setImageBitmap(null);
							}
						} catch (Throwable e) {
						}
					}
				});

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(txt, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.addView(sb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));


				LinearLayout layoutMain = new LinearLayout(this);
				layoutMain.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain.addView(sp, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutMain.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				LinearLayout layoutSum = new LinearLayout(this);
				layoutSum.setOrientation(LinearLayout.VERTICAL);
				layoutSum.addView(layoutMain, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				layoutSum.addView(check, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				layoutSum.addView(img);

				builder.setView(layoutSum);

				builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							setCompressChangeActive(
									rowPosition,
									String.valueOf(sp.getSelectedItem()),
									sb.getProgress());
							dialog.dismiss();
						} catch (Throwable e) {
						}

					}
				});
				builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.cancel();
						} catch (Throwable e) {
						}
					}
				});
				builder.show();
			}  catch (Error e) {
			} catch (Exception e) {
			}
		}
	}

	boolean is_setNewTestQualitiCompressAcyncTask = false;
	int quality_setNewTestQualitiCompressAcyncTask;

	private void setNewTestQualitiCompress(
			File fileBigPhoto,
			ImageView img,
			String ras,
			int quality,
			TextView txt) {
		try {
			// The latest quality is always stored, even when the check below starts no new preview
			// task.
			quality_setNewTestQualitiCompressAcyncTask = quality;
			// While this flag is true, slider moves start no further preview tasks.
			if (!is_setNewTestQualitiCompressAcyncTask) {
				new setNewTestQualitiCompressAcyncTask(this,
						fileBigPhoto,
						img,
						ras,
						quality,
						txt)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		} catch (Throwable e) {
		}
	}



	private void setCompressChangeActive(final ArrayList<Integer> rowPosition,
										 final String ras,
										 final int quality) {
		try {
			// Uses non-short-circuit &, so a null format throws here and is swallowed by the
			// catch. Only a non-empty format with a quality from 0 to 100 goes on.
			if ((ras.length() > 0) & (quality >= 0) & (quality <= 100)) {

				// при качестве ниже 30% сначала спрашиваем подтверждение
				if (quality < 30) {
					try {
						new AlertDialog
								.Builder(this)
								.setTitle(this.getString(R.string.dialogMenuCompress) + " " + quality + "%")
								.setMessage(this.getString(R.string.dialogMenuCompressSmall))
								.setPositiveButton(
										android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												try {
													new setCompressChangeAcyncTask(ActivityPhotoSmall.this,
															rowPosition, ras, quality)
															.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
																	false);
												} catch (Throwable e) {
												}
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										}).show();
					} catch (Throwable e) {
					}
				} else {
					new setCompressChangeAcyncTask(this,
							rowPosition, ras, quality)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									false);
				}
			}
		}  catch (Error e) {
		} catch (Exception e) {
		}
	}



	// set Trash
	private void setTrash(int row) {
		try {
			if (row < 0 && iSelectedCounter > 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				if (rowPhotoSmall != null && rowPhotoSmall.size() > 0) {
					for (int i = 0; i < rowPhotoSmall.size(); i++) {
						try {
							if (rowPhotoSmall.get(i).isChoise) {
								rowPosition.add(i);
							}
						} catch (Throwable e) {
						}
					}
					setTrash(rowPosition);
				}
			} else if (row >= 0) {
				ArrayList<Integer> rowPosition = new ArrayList();
				rowPosition.add(row);
				setTrash(rowPosition);
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
	}

	private void setTrash(ArrayList<Integer> rowPosition) {
		try {
			if (rowPosition != null && rowPosition.size() > 0) {
				new setTrashAcyncTask(this, rowPosition)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
	}



	// set DELETE
	private void setDelete(int row) {
		try {
			// для локальной базы удаление всегда идет через диалог по одной позиции
			if (DB_NAME.equals(getString(R.string.presetSystemLocale))) {
				// For the local preset a confirmation dialog is always shown, even with a
				// selection. For other sources a selection is deleted at once without asking.
				setDeleteQuery(row);
			} else {
				if (iSelectedCounter > 0) {
					setDeleteQuerySelectedMassYes(iSelectedCounter);
				} else {
					setDeleteQuery(row);
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

	}

	private void setDeleteQuery(final int row) {

		try {
			// A Yandex source goes down its own path and returns. Doubled slashes in the stored
			// path are collapsed first, so "a//b" becomes "a/b".
			if (isYDisk) {
				setDeleteYDiskQuery(
						rowPhotoSmall.get(row).path.replace("//", "/"),
						row);
				return;
			}
		} catch (Throwable e) {
		}


		String string = "";
		try {
			if (iSelectedCounter == 0) {
				if (row >= 0) {
					string = rowPhotoSmall.get(row).getFileBigPhoto().getName();
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the name stays empty, but the dialog is still shown.
			isOutOffMemory = true;
		}

		// The count is copied now so the dialog's Yes button acts on the number shown in the
		// message, not on whatever iSelectedCounter holds when it is pressed.
		final int iSelectedCounterThis = iSelectedCounter;
		if (iSelectedCounterThis > 0) {
			// With a selection, the message shows the count instead of a file name.
			string = " " + iSelectedCounterThis + " " + this.getString(R.string.dialogTextFiles);
		}


		try {
			new AlertDialog
					.Builder(this)
					.setTitle(this.getString(R.string.dialogDeleteTitle))
					.setMessage(this.getString(R.string.dialogDeleteText) + " " + string + "?")
					.setPositiveButton(
							android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (iSelectedCounterThis > 0) {
										// Yes follows the same split as the message: the whole
										// selection if one was counted, otherwise the single row.
										setDeleteQuerySelectedMassYes(iSelectedCounterThis);
									} else {
										setDeleteQueryYes(row);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
	}


	private void setDeleteQueryYes(int row) {

		try {
			// удаляем маленькую
			if ((rowPhotoSmall.get(row).getFileSmall() != null) && (rowPhotoSmall.get(row).getFileSmall().exists())) {
				rowPhotoSmall.get(row).getFileSmall().delete();
			}


			// удаляем большую
			if ((rowPhotoSmall.get(row).getFileBigPhoto() != null) && (rowPhotoSmall.get(row).getFileBigPhoto().exists())) {
				// проверка на избранное
				if (getFavorite(row)) {
					File fileTemp = new File(getCacheDirFavoriteFile(),
							rowPhotoSmall.get(row).getFileBigPhoto().getName());
					if (fileTemp.exists()) {
						fileTemp.delete();
					}
				}
				rowPhotoSmall.get(row).getFileBigPhoto().delete();
			}


			// удаляем из списка вообще
			rowPhotoSmall.remove(row);

			try {
				if (adapterForPhotoSmall != null) {
					adapterForPhotoSmall.notifyDataSetChanged();
				}
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}

			setNewBigPhoto(nowPosition);
			// The list is refreshed and the big photo reloaded before the selection is cleared.
			// The mass path below does these in the other order.
			setSelected0();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
	}


	private void setDeleteYDiskQuery(final String strPath, final int row) {
		try {
			// The root path is never offered for deletion.
			if (strPath.equals("/")) {
				return;
			}
			new AlertDialog
					.Builder(this)
					.setTitle(this.getString(R.string.dialogDeleteTitle))
					.setMessage(this.getString(R.string.dialogDeleteText) + " Yandex.Disk" + strPath + "?")
					.setPositiveButton(
							android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									setDeleteYDiskQueryYes(strPath, row);
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
	}

	private void setDeleteYDiskQueryYes(String strPath, int row) {
		try {
			new ServiceYndexDisk.deleteFolderAsynk(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strPath);
			// The remote delete runs in the background and the local row is removed right away,
			// without waiting for the remote result.
			setDeleteQueryYes(row);
		} catch (Throwable e) {
		}

	}




	private void setDeleteQuerySelectedMassYes(int row) {

		try {
			// Removal runs only if the count passed in still equals iSelectedCounter. If the
			// selection changed after the dialog captured its count, nothing is removed, but the
			// adapters are still notified and the selection is reset below.
			if (iSelectedCounter > 0 && iSelectedCounter == row &&
					rowPhotoSmall != null && rowPhotoSmall.size() > 0) {

				for (int i = 0; i < rowPhotoSmall.size(); i++) {
					try {
						if (rowPhotoSmall.get(i).isChoise()) {
							// удаляем маленькую
							if ((rowPhotoSmall.get(i).getFileSmall() != null) && (rowPhotoSmall.get(i).getFileSmall().exists())) {
								rowPhotoSmall.get(i).getFileSmall().delete();
							}

							// удаляем большую
							if ((rowPhotoSmall.get(i).getFileBigPhoto() != null) && (rowPhotoSmall.get(i).getFileBigPhoto().exists())) {
								// проверка на избранное
								if (getFavorite(i)) {
									File fileTemp = new File(getCacheDirFavoriteFile(),
											rowPhotoSmall.get(i).getFileBigPhoto().getName());
									if (fileTemp.exists()) {
										fileTemp.delete();
									}
								}
								rowPhotoSmall.get(i).getFileBigPhoto().delete();
							}


							// удаляем из списка вообще
							rowPhotoSmall.remove(i);
							// After remove(i) the next item shifts down into index i, so the index
							// steps back to check it. With five rows and row 2 removed, the old
							// row 3 is now row 2 and would otherwise be skipped.
							i--;
						}
					} catch (Throwable e) {
					}
				}

			}

			if (adapterForPhotoSmall != null) {
				adapterForPhotoSmall.notifyDataSetChanged();
			}

			if (adapterForPhoto != null) {
				adapterForPhoto.notifyDataSetChanged();
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}

		// This runs even when nothing was removed or an exception was caught above.
		setSelected0();
		setNewBigPhoto(nowPosition);
	}

	private static boolean getFavorite(int row) {
		try {
			// Any failure here, such as a bad row or a missing file object, counts as "not a
			// favourite".
			File fileTemp = new File(getCacheDirFavoriteFile(),
					rowPhotoSmall.get(row).getFileBigPhoto().getName());
			if (fileTemp.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			isOutOffMemory = true;
		}
		return false;
	}




	View objViewSearch;

	SearchView searchView;


	private void createNewQuery() {

		try {

			setImageTopSearch();

			final SearchManager mSearchManager = (SearchManager) getSystemService(Context.
					SEARCH_SERVICE);

			// The title is hidden because the search box takes its place in the title bar.
			txtTitle.setVisibility(View.GONE);

			searchView = null;
			searchView = new SearchView(this);
			objViewSearch = searchView;
			searchView.setIconified(false);
			searchView.setSearchableInfo(mSearchManager.
					getSearchableInfo(getComponentName()));
			searchView.setFocusable(true);
			searchView.setFocusableInTouchMode(true);
			searchView.requestFocus();
			searchView.requestFocusFromTouch();

			// The last submitted query is restored, so reopening search shows the previous text.
			searchView.setQuery(SEARCH_OLD_TEXT, false);

			// add to layout
			RelativeLayout.LayoutParams paramsSearch =
					new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, so the rule turns vertical centring on.
			paramsSearch.addRule(RelativeLayout.CENTER_VERTICAL, -1);

			// iBackImageID of -1 means there is no back button, so the search box pins to the left
			// edge.
			if (iBackImageID >= 0) {
				paramsSearch.addRule(RelativeLayout.RIGHT_OF, iBackImageID);
			} else {
				paramsSearch.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			// The search box always stays left of the title menu, so the menu stays visible.
			paramsSearch.addRule(RelativeLayout.LEFT_OF, layoutMenuTitle.getId());

			searchView.setLayoutParams(paramsSearch);
			// Each call adds a new SearchView to the title bar. objViewSearch points at the newest
			// one.
			layoutTitle.addView(searchView);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String strQuery) {
					try {
						// The trimmed text is kept in a static field, so it survives a new
						// instance of this screen.
						SEARCH_OLD_TEXT = strQuery.trim();
						createNewQueryOk(SEARCH_OLD_TEXT);
					} catch (Throwable e) {
					}
					// Returning false leaves the SearchView's default submit handling in place.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String strQuery) {
					return false;
				}
			});
		} catch (Throwable e) {
		}
	}
}
