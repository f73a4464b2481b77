package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;

/**
 * Activity holding the small-photo list; the dialog below reads the shared row list in
 * ActivityPhotoSmallStatic and this activity's selection counter.
 */
public class ActivityPhotoSmall extends Activity {
	/**
	 * Static, so every instance and the dialog see the same value; the dialog compares it with the
	 * system preset names from resources.
	 */
	public static String										DB_NAME											= "";

	/**
	 * Number of rows currently marked as chosen; the dialog uses it both to pick single or group
	 * actions and to show the count in item titles.
	 */
	int																			iSelectedCounter										= 0;
	private RelativeLayout								layoutMain;

	/**
	 * Context menu for one pressed photo. Items are added to layoutMain in the order written, so
	 * moving a block changes the on-screen order.
	 */
	public class DialogSmallPhoto extends Dialog {

		private LinearLayout											layoutMain;
		/**
		 * Index into ActivityPhotoSmallStatic.rowPhotoSmall of the pressed photo; -1 until a row
		 * is assigned.
		 */
		int																				position									= -1;
		Context																		context;

		/**
		 * Builds the whole menu. Any exception while building is caught at the end, so the menu
		 * keeps only the items added before it.
		 */
		private void setDate() {
			try {
				if (position < 0) {
					dismiss();
				}
				// Выбран ли хоть один файл?
				boolean isChoiseFile = false;
				if (iSelectedCounter > 0) {
					isChoiseFile = true;
				}

				// If the only chosen row is the pressed one, the single-file menu is shown instead
				// of the group menu, as if nothing were chosen.
				if (iSelectedCounter == 1 && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).isChoise) {
					isChoiseFile = false;
				}

				boolean bP1 = DB_NAME.equals(getString(R.string.presetSystemFavorite));
				boolean bP2 = DB_NAME.equals(getString(R.string.presetSystemLocale));
				boolean bP3 = DB_NAME.equals(getString(R.string.presetSystemPopulare));
				
				//Установка обоев
					if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().exists() && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
						// Offered only for one file whose big photo is present on disk as a
						// regular file, not a directory.
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuWallpapers));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									//Сборщик мусора
									startGCNow();

									// Установка обоев
									Intent ii = new Intent(context, ActivitySetWallpapers.class);
									// With SINGLE_TOP an instance already on top of the stack is
									// reused instead of a second one being stacked.
									ii.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

									ii.putExtra("db_path", ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath());
									// The position goes out as a String extra, so the receiver
									// must read it with getStringExtra.
									ii.putExtra("db_position", String.valueOf(position));
									startActivity(ii);
								} catch (Exception | OutOfMemoryError e) {
								}

								// Runs whether or not the start succeeded, so the menu always
								// closes.
								dismiss();
							}
						});

						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
				}
				
				//Установить как
					if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().exists() && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSetAs));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								try {
									//Сборщик мусора
									startGCNow();
									
									// Case-sensitive check. A ".cache" file gets ".jpg" appended
									// so the MIME type can be found from the extension, e.g.
									// "a.cache" becomes "a.cache.jpg" and maps to image/jpeg.
									if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName().endsWith(".cache")) {
										File ffOld = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();

										File ffNew = new File(ffOld.getAbsolutePath() + ".jpg");
										ffOld.renameTo(ffNew);

										// The row is pointed at the new name so every later action
										// on this row uses the renamed file.
										ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto = ffNew;
									}

									Intent i = new Intent("android.intent.action.ATTACH_DATA");
									String sArr = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath();
									// Text after the last dot; with no dot in the path,
									// lastIndexOf gives -1 and the whole path is used.
									String strExtFileType = sArr.substring(sArr.lastIndexOf('.')+1, sArr.length());
									MimeTypeMap mime = MimeTypeMap.getSingleton();
									String sMimeType = mime.getMimeTypeFromExtension(strExtFileType);
									i.setDataAndType(Uri.fromFile(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), sMimeType);
									i.putExtra("mimeType", sMimeType);
									// Lets the app picked in the chooser read the file through the
									// URI.
									i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									ActivityPhotoSmall.this.startActivity(Intent.createChooser(i, context.getString(R.string.dialogMenuSetAs)));
								} catch (Exception | OutOfMemoryError e) {
								}
							} catch (Exception | OutOfMemoryError e1) {
								
							}

							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				// 8. Показать скрытые размеры файла
				if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size() > 0) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuOtherSize));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// newDialogOtherSize
							ActivityPhotoSmall.this.newDialogOtherSize(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				// 4. Сохранить
				if (isChoiseFile == false && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName().toLowerCase().endsWith(".cache")) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSave));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.setSave(position);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}// if

				// 5. Переименовать
				if (isChoiseFile) {
					// The count in the title is taken when the menu is built, not when the item is
					// clicked.
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRename) + " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// -1 is passed in place of a position whenever the action covers the
							// chosen set rather than the pressed row.
							ActivityPhotoSmall.this.setRename(-1);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRename));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.setRename(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				// 6. Повернуть
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRotate));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									ArrayList<Integer> iArr = new ArrayList<Integer>();
									iArr.add(position);
									ActivityPhotoSmall.this.setRotate(iArr);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuRotate) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
								ArrayList<Integer> iArr = new ArrayList<Integer>();
								// Scans every row for the chosen flag. The per-row try lets one
								// bad row be skipped without losing the rest.
								for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
									try {
										if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
											iArr.add(i);
										}
									} catch (Throwable t) {
									}
								}//for

								ActivityPhotoSmall.this.setRotate(iArr);
								} catch (Throwable t) {
									
								}

								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				// 7. Перевернуть
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipH));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									ArrayList<Integer> iArr = new ArrayList<Integer>();
									iArr.add(position);
									ActivityPhotoSmall.this.setFlip(iArr, true);
								} catch (Throwable t) {
									
								}

								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipH) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									ArrayList<Integer> iArr = new ArrayList<Integer>();
									for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
										try {
											if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
												iArr.add(i);
											}
										} catch (Throwable t) {
										}
									}// for
									ActivityPhotoSmall.this.setFlip(iArr, true);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipV));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
								ArrayList<Integer> iArr = new ArrayList<Integer>();
								iArr.add(position);
								ActivityPhotoSmall.this.setFlip(iArr, false);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFlipV) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
								ArrayList<Integer> iArr = new ArrayList<Integer>();
								for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
									try {
									if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
										iArr.add(i);
									}
									} catch (Throwable t) {
										
									}
								}// for
								ActivityPhotoSmall.this.setFlip(iArr, false);
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				
				// Копировать
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCopy));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									// A new list replaces the previous copy set, so earlier copied
									// files are dropped.
									ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<File>();
									ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} else {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCopy) + " (" + iSelectedCounter + ")");
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									// Starts an empty copy set before adding the chosen rows.
									ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<File>();
									for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
										try {
											if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
												// Ищем есть ли в списке?
												boolean bNotExsets = true;
												if (ActivityPhotoSmallStatic.rowSelectCopyFile.size() > 0) {
													for (int ii = 0; ii < ActivityPhotoSmallStatic.rowSelectCopyFile.size(); ii++) {

														// Reference comparison: only the same File object
														// counts as a duplicate, not a separate File with an
														// equal path.
														if (ActivityPhotoSmallStatic.rowSelectCopyFile.get(ii) == ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto()) {
															bNotExsets = false;
															break;
														}
													}// for
												}// if

												if (bNotExsets) {
													ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto());
												}
											}
										} catch (Throwable t) {
										}
									}
								} catch (Throwable t) {
									
								}
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					}
				}// if

				// 9. Поделится с
				if (isChoiseFile == false) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSend));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								ActivityPhotoSmall.this.setShare(position);
							} catch (Throwable t) {
							}
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSend) + " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								ActivityPhotoSmall.this.setShare(-1);
							} catch (Throwable t) {
							}
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
				}

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
					// Crop has no group form; with several chosen rows it is not offered.
					if (isChoiseFile == false) {
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCut));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ActivityPhotoSmall.this.setCrop(position);
								
								dismiss();
							}
						});

						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);
					} 
				}// if

				//Уменьшить объем
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
						if (isChoiseFile == false) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCompressChange));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setCompressChange(position);
									
									dismiss();
								}
							});

							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						} else {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuCompressChange) + " (" + iSelectedCounter + ")");
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setCompressChange(-1);
									
									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						}
				}

				// 10. Избранное
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
				
						// Hidden when the pressed photo is already a favorite, and also while a
						// group is chosen.
						if ((isChoiseFile == false) && getFavorite(position) == false) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuFavorite));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setFavorite(position);
									
									dismiss();
								}
							});

							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						}
				} 
				
				// 11. Свойства файла

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
				
						if (isChoiseFile == false) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuProperties));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setProperties(position);
									
									dismiss();
								}
							});

							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);
						}
				} 
				// 1. Перенести в корзину
				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {
						// The group form passes -1; the single form passes the pressed position.
						if (isChoiseFile) {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuTrash)+ " (" + iSelectedCounter + ")");
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setTrash(-1);
									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);

						} else {
							TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuTrash));
							tvMenu.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.setTrash(position);
									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu);

						}
				}
				
				// 2. Удалить из Группы
				// Если идет выбор
				if (isChoiseFile) {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuDelete) + " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Both branches pass the pressed position, even in the group form.
							ActivityPhotoSmall.this.setDelete(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
					// An extra separator follows the delete item in both branches, setting it
					// apart from the selection items below.
					layoutMain.addView(newSeparator());
				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuDelete));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.setDelete(position);
							dismiss();
						}
					});

					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);
					layoutMain.addView(newSeparator());

				}

				if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().isFile()) {

						// 3. Выбрать
						TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuSelect));
						tvMenu.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ActivityPhotoSmall.this.addSelected(position);
								dismiss();
							}
						});
						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu);

						// 4. Выбрать все
						TextView tvMenu1 = newItemMenu(context.getString(R.string.dialogMenuAllSelect));
						tvMenu1.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ActivityPhotoSmall.this.addAllSelected(true);

								dismiss();
							}
						});

						layoutMain.addView(newSeparator());
						layoutMain.addView(tvMenu1);

						// 5. Убрать все выборы
						if (isChoiseFile) {
							TextView tvMenu2 = newItemMenu(context.getString(R.string.dialogMenuAllUnSelect));
							tvMenu2.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ActivityPhotoSmall.this.addAllSelected(false);

									dismiss();
								}
							});
							layoutMain.addView(newSeparator());
							layoutMain.addView(tvMenu2);
						}
				}
				// Просмотр фото как слайд шоу (Полный экран)
				layoutMain.addView(newSeparator());

				// The group form passes -1. The single form passes 0, not the pressed position.
				if (isChoiseFile) {
					TextView tvMenu = newItemMenu(context.getString(R.string.slideShowStart)+ " (" + iSelectedCounter + ")");
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.slideShowStart(-1);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);

				} else {
					TextView tvMenu = newItemMenu(context.getString(R.string.slideShowStart));
					tvMenu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.slideShowStart(0);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu);

				}

				
				// 12. Модифицировать миниатюру
				TextView tvMenu = newItemMenu(context.getString(R.string.dialogMenuUpdateMiniImg));
				// Offered for the pressed photo whether or not a group is chosen; the group form
				// is added as a separate item below.
				tvMenu.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						ActivityPhotoSmall.this.updateMini(position);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvMenu);

				if (isChoiseFile) {
					TextView tvMenu2 = newItemMenu(context.getString(R.string.dialogMenuUpdateMiniImgs) + " (" + iSelectedCounter + ")");
					tvMenu2.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ActivityPhotoSmall.this.updateMini(-1);
							dismiss();
						}
					});
					layoutMain.addView(newSeparator());
					layoutMain.addView(tvMenu2);
				}

				// 13. Модифицировать миниатюры которые еще не модифицированы
				TextView tvMenu3 = newItemMenu(context.getString(R.string.dialogMenuUpdateMiniImgsAll));
				tvMenu3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// -999 is a separate value from -1 and from any row index, so updateMini
						// can tell this item from the group item.
						ActivityPhotoSmall.this.updateMini(-999);
						dismiss();
					}
				});
				layoutMain.addView(newSeparator());
				layoutMain.addView(tvMenu3);

			} catch (Exception e) {
				// Menu-building failures are only logged; the dialog stays open with whatever
				// items were added.
				e.printStackTrace();
			}
		}
	}
}
