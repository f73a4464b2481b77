package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;

public class ActivityPhoto extends Activity {

    /**
     * Menu building compares this value with the two system preset strings to choose between
     * Refresh and Rename.
     */
    public static String DB_DOMEN = "";
    private SharedPreferences preferences;
    private DisplayMetrics dm;
    int xPropertiesRunOpen = 0;
    ViewPager viewPagerPhoto;

    // Options dialog: builds the menu items and wires each one to an action.
    public class DialogMenu extends Dialog {

        Context context;
        private ScrollView scroll;
        private LinearLayout layoutMain;
        private LinearLayout layout0;

        private final int ID_SCROLL = 701;
        private final int ID_LAYOUT_SCROLL = 702;
        private final int ID_LAYOUT_0 = 703;

        private int iMargins = 10;
        private int TEXT_SIZE = 15;

        /**
         * Reads the outer activity's dm, viewPagerPhoto and preferences while building, so these
         * must be set before the dialog is created. requestWindowFeature has to run before
         * setContentView, and layout0 must exist before it is set as content.
         */
        public DialogMenu(Context context) {
            super(context);
            this.context = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(
                    R.drawable.border_for_dialog);
            setLayoutMain();
            setContentView(layout0);
        }

        private void setLayoutMain() {

            // Margin is 1% of the longer screen side. Example: on 1080x1920 portrait, 1080/100 =
            // 10 is replaced by 1920/100 = 19 px.
            iMargins = dm.widthPixels / 100;
            if (dm.widthPixels < dm.heightPixels) {
                iMargins = dm.heightPixels / 100;
            }

            layout0 = new LinearLayout(context);
            layout0.setId(ID_LAYOUT_0);
            layout0.setOrientation(LinearLayout.VERTICAL);
            layout0.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Width is 90% of the screen in integer pixels. Example: 1080 - 1080/10 = 972 px. The
            // scroll and inner layout below use the same figure.
            p0.width = dm.widthPixels - dm.widthPixels / 10;
            layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layout0.setLayoutParams(p0);

            layoutMain = new LinearLayout(context);
            layoutMain.setId(ID_LAYOUT_SCROLL);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            p2.width = dm.widthPixels - dm.widthPixels / 10;
            layoutMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layoutMain.setLayoutParams(p2);

            scroll = new ScrollView(context);
            scroll.setId(ID_SCROLL);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p3.width = dm.widthPixels - dm.widthPixels / 10;
            scroll.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scroll.setLayoutParams(p3);

            // A ScrollView holds a single direct child, so every menu row goes into layoutMain.
            scroll.addView(layoutMain);

            // Fills layoutMain before the scroll is attached to layout0.
            setDate();

            if (scroll != null) {
                layout0.addView(scroll);
            }

        }

        /**
         * Creates every menu item, then adds only those that apply to the current photo and
         * DB_DOMEN. The whole body is in one try. An exception leaves the menu with whatever rows
         * were already added.
         */
        private void setDate() {
            try {
                // Captured once when the menu is built. "Set as" uses this index, while the other
                // items read getCurrentItem() at click time.
                final int position = viewPagerPhoto.getCurrentItem();
                TextView _item_menu = newItemMenu(context
                        .getString(R.string.dialogMenuWallpapers));
                _item_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each action runs in a try that swallows exceptions and OutOfMemoryError,
                        // so the dialog is still dismissed.
                        try {
                            setWallpaperQuery(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_other = newItemMenu(context
                        .getString(R.string.dialogMenuSetAs));
                _item_menu_other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ActivityPhotoSmall.startGCNow();

                            // A ".cache" big photo is renamed with ".jpg" appended so its
                            // extension yields a MIME type. The new File is stored back into the
                            // row so later reads see the renamed file. Example: "x.cache" becomes
                            // "x.cache.jpg", which gives extension "jpg" and type "image/jpeg".
                            if (ActivityPhotoSmallStatic.rowPhotoSmall
                                    .get(position).getFileBigPhoto()
                                    .getName().endsWith(".cache")) {
                                File fileBigPhoto = ActivityPhotoSmallStatic.rowPhotoSmall
                                        .get(position).getFileBigPhoto();
                                File fileDestination = new File(fileBigPhoto
                                        .getAbsolutePath() + ".jpg");
                                fileBigPhoto.renameTo(fileDestination);
                                ActivityPhotoSmallStatic.rowPhotoSmall.get(
                                        position).fileBigPhoto = fileDestination;
                            }

                            Intent intent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);
                            String ext = ActivityPhotoSmallStatic.rowPhotoSmall
                                    .get(position).getFileBigPhoto()
                                    .getAbsolutePath();
                            // Keeps the text after the last '.'. With no dot, lastIndexOf gives -1
                            // and the whole path is kept.
                            ext = ext.substring(ext.lastIndexOf('.') + 1);
                            String type = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(ext);
                            intent.setDataAndType(
                                    Uri.fromFile(ActivityPhotoSmallStatic.rowPhotoSmall
                                            .get(position).getFileBigPhoto()),
                                    type);
                            intent.putExtra("mimeType", type);
                            // Lets the app picked in the chooser read the file URI passed as data.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(
                                    intent,
                                    context.getString(R.string.dialogMenuSetAs)));

                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_favorite = newItemMenu(context
                        .getString(R.string.dialogMenuFavorite));
                _item_menu_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setFavorite(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_save = newItemMenu(context
                        .getString(R.string.dialogMenuSave));
                _item_menu_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setSave(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_send = newItemMenu(context
                        .getString(R.string.dialogMenuSend));
                _item_menu_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setShare(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_delete = newItemMenu(context
                        .getString(R.string.dialogMenuDelete));
                _item_menu_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setDelete(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_properties = newItemMenu(context
                        .getString(R.string.dialogMenuProperties));
                _item_menu_properties
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Set to the screen width just before setOpenPropertiesRun()
                                    // runs.
                                    xPropertiesRunOpen = dm.widthPixels;
                                    setOpenPropertiesRun();
                                } catch (Exception | OutOfMemoryError e) {
                                }
                                dismiss();
                            }
                        });
                TextView _item_menu_back = newItemMenu(context
                        .getString(R.string.dialogMenuBack));
                _item_menu_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is dismissed before the activity finishes.
                        dismiss();
                        ActivityPhoto.this.finish();
                    }
                });
                TextView _item_menu_clear_exit = newItemMenu(context
                        .getString(R.string.dialogMenuClearAndExit));
                _item_menu_clear_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clear-and-exit dialog opens on top, and this menu is not dismissed
                        // here.
                        new DialogClearAndExit(context, true).show();
                    }
                });
                TextView _item_menu_exit = newItemMenu(context
                        .getString(R.string.dialogMenuExit));
                _item_menu_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit() writes synchronously, so the FOOL_EXIT timestamp reaches
                        // storage before System.exit(0) ends the process; apply() writes in the
                        // background and the value could be lost.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putLong("FOOL_EXIT",
                                        System.currentTimeMillis()).commit();
                        // Each finish call has its own try, so a failure in one does not skip the
                        // rest or the exit.
                        try {
                            ActivityPhotoSmall.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        try {
                            ActivityPhotoSmall.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        try {
                            ActivityPhoto.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        try {
                            ActivitySlideShow.getInstanceFinish();
                        } catch (Exception | Error e) {
                        }
                        // Ends the whole process; anything not yet persisted is lost.
                        System.exit(0);
                    }
                });
                TextView _item_menu_other_size = newItemMenu(context
                        .getString(R.string.dialogMenuOtherSize));
                _item_menu_other_size.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newDialogOtherSize(context);
                        dismiss();
                    }
                });
                TextView _item_menu_refresh = newItemMenu(context
                        .getString(R.string.dialogMenuRefresh));
                _item_menu_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setRefresh(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_rotate = newItemMenu(context
                        .getString(R.string.dialogMenuRotate));
                _item_menu_rotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // setRotate and setFlip take a list of page positions; the menu passes
                            // a one-element list holding the current page.
                            ArrayList<Integer> arrayListPosition = new ArrayList<>();
                            arrayListPosition.add(viewPagerPhoto
                                    .getCurrentItem());
                            setRotate(context, arrayListPosition);
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();

                    }
                });
                TextView _item_menu_flip_h = newItemMenu(context
                        .getString(R.string.dialogMenuFlipH));
                _item_menu_flip_h.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ArrayList<Integer> arrayListPosition = new ArrayList<>();
                            arrayListPosition.add(viewPagerPhoto
                                    .getCurrentItem());
                            // true for the horizontal-flip item, false for the vertical one below.
                            setFlip(context, arrayListPosition, true);
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_flip_v = newItemMenu(context
                        .getString(R.string.dialogMenuFlipV));
                _item_menu_flip_v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ArrayList<Integer> arrayListPosition = new ArrayList<>();
                            arrayListPosition.add(viewPagerPhoto
                                    .getCurrentItem());
                            setFlip(context, arrayListPosition, false);
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_change_compress = newItemMenu(context
                        .getString(R.string.dialogMenuCompressChange));
                _item_menu_change_compress
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
								// This handler and the crop handler below have no try block, so an
								// exception from them leaves onClick and dismiss() is not reached.
								setCompressChangeSingleImage(viewPagerPhoto
										.getCurrentItem());
								dismiss();
							}
						});
				TextView _item_menu_crop = newItemMenu(context
						.getString(R.string.dialogMenuCut));
				_item_menu_crop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCrop(viewPagerPhoto.getCurrentItem());
						dismiss();
					}
				});
				TextView _item_menu_slide_start = newItemMenu(context
						.getString(R.string.slideShowStart));
				_item_menu_slide_start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu is dismissed before the slide show starts. An exception from
						// setSlideShow is swallowed.
						dismiss();
						try {
                            setSlideShow(context, viewPagerPhoto.getCurrentItem());
                        } catch (Exception | OutOfMemoryError e) {
                        }
                    }
                });
                TextView _item_menu_filter = newItemMenu(context
                        .getString(R.string.filterTitle));
                _item_menu_filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        try {
                            openFilterPanel();
                        } catch (Exception | OutOfMemoryError e) {
                        }
                    }
                });
                TextView _item_menu_wallpapers_ofset = newItemMenu(context
                        .getString(R.string.dialogMenuWallpapersOfset));
                _item_menu_wallpapers_ofset
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    setWallpaperQuery(
                                            viewPagerPhoto.getCurrentItem(),
                                            true);
                                } catch (Exception | OutOfMemoryError e) {
                                }
                                dismiss();
                            }
                        });
                TextView _item_menu_dump = newItemMenu("Create DUMP");
                _item_menu_dump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Repeated collections run before the heap is written, so the dump
                            // holds less collectable garbage.
                            System.gc();
                            Runtime.getRuntime().gc();
                            System.gc();
                            Runtime.getRuntime().gc();
                            System.gc();
                            Runtime.getRuntime().gc();
                            // Any earlier dump at the external storage root is deleted and the
                            // file recreated. Failures of either step are ignored, and
                            // dumpHprofData still runs.
                            File dump = new File(
                                    Environment
                                            .getExternalStorageDirectory()
                                            + "/dump_wall.hprof");
                            try {
                                dump.delete();
                            } catch (Exception | Error e) {
                            }
                            try {
                                dump.createNewFile();
                            } catch (Exception | Error e) {
                            }
                            // Writes an HPROF heap dump to that path. This needs write access to
                            // external storage.
                            Debug.dumpHprofData(dump.getAbsolutePath());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismiss();
                    }
                });
                TextView _item_menu_rename = newItemMenu(context
                        .getString(R.string.dialogMenuRename));
                _item_menu_rename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            setRename(viewPagerPhoto.getCurrentItem());
                        } catch (Exception | Error e) {
                        }
                        dismiss();
                    }
                });
                // Toggles the lock popup; the item text shows the action it will perform next
                final TextView _item_menu_lock_screen_off = newItemMenu("");
                // 1 means the popup is currently visible, so the label offers to hide it.
                if (preferences.getInt("prefViseblePopup",
                        0) == 1) {
                    _item_menu_lock_screen_off
                            .setText(context
                                    .getString(R.string.dialogMenuPopupVisibleNo));
                } else {
                    _item_menu_lock_screen_off
                            .setText(context
                                    .getString(R.string.dialogMenuPopupVisibleYes));
                }
                _item_menu_lock_screen_off
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flips prefViseblePopup between 1 and 0, then updates the label
                                // to the opposite action. It then removes the lock popup (1 to 0)
                                // or resumes it (0 to 1).
                                try {
                                    if (preferences.getInt(
                                            "prefViseblePopup",
                                            0) == 1) {
                                        preferences
                                                .edit()
                                                .putInt("prefViseblePopup",
                                                        0).commit();
                                        _item_menu_lock_screen_off
                                                .setText(context
                                                        .getString(R.string.dialogMenuPopupVisibleYes));
                                        onToutchLockPopupRemove();
                                    } else {
                                        preferences
                                                .edit()
                                                .putInt("prefViseblePopup",
                                                        1).commit();
                                        _item_menu_lock_screen_off
                                                .setText(context
                                                        .getString(R.string.dialogMenuPopupVisibleNo));
                                        onToutchLockPopupResume();
                                    }
                                } catch (Exception | Error e) {
                                }
                                dismiss();
                            }
                        });
				// Rows appear in the order added. A separator follows every row except the last
				// one, Properties.
				layoutMain.addView(_item_menu);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_other);
				layoutMain.addView(newSeparator());
				// The other-size item is shown only when the current row lists at least one other
				// size. Its own try means a failure only leaves this item out.
				try {
					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(
							viewPagerPhoto.getCurrentItem()).getOtherSize()
							.size() > 0) {
						layoutMain.addView(_item_menu_other_size);
						layoutMain.addView(newSeparator());
					}
				} catch (Exception | OutOfMemoryError e) {
				}
				layoutMain.addView(_item_menu_favorite);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_save);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_send);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_slide_start);
				layoutMain.addView(newSeparator());
				// Refresh is offered only when DB_DOMEN matches neither system preset. Rename,
				// below, is offered only when it matches one of them. The two tests are
				// complements, so exactly one of the two items appears. The & and | operators
				// evaluate both sides.
				boolean isNotDomenSystem = !DB_DOMEN
						.equals(ActivityPhoto.this
								.getString(R.string.presetSystemLocale));
				isNotDomenSystem = isNotDomenSystem
						& !DB_DOMEN.equals(ActivityPhoto.this
								.getString(R.string.presetSystemFavorite));
				if (isNotDomenSystem) {
					layoutMain.addView(_item_menu_refresh);
					layoutMain.addView(newSeparator());
				}
				layoutMain.addView(_item_menu_rotate);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_flip_h);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_flip_v);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_crop);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_change_compress);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_filter);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_lock_screen_off);
				layoutMain.addView(newSeparator());

				boolean isDomenSystem = DB_DOMEN.equals(ActivityPhoto.this
						.getString(R.string.presetSystemLocale));
				isDomenSystem = isDomenSystem
						| DB_DOMEN.equals(ActivityPhoto.this
								.getString(R.string.presetSystemFavorite));
				if (isDomenSystem) {
					layoutMain.addView(_item_menu_rename);
					layoutMain.addView(newSeparator());
				}
				layoutMain.addView(_item_menu_delete);
				layoutMain.addView(newSeparator());
				layoutMain.addView(_item_menu_properties);
			} catch (Exception e) {
			}
		}

		/**
		 * Builds one centred black menu row. setTextSize without a unit uses sp, so the size is 15
		 * + 3 = 18 sp. Padding is in pixels, and the top and bottom margins are iMargins.
		 */
		private TextView newItemMenu(String title) {
			TextView _item_menu = new TextView(context);
			_item_menu.setText(title);
			_item_menu.setTextSize(TEXT_SIZE + 3);
			_item_menu.setTextColor(Color.BLACK);
			_item_menu.setGravity(Gravity.CENTER);
			_item_menu.setPadding(5, 15, 5, 15);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(0, iMargins, 0, iMargins);
			_item_menu.setLayoutParams(p);

			return _item_menu;
		}

		/**
		 * A 3 px full-width line drawn with the separator border drawable as its background.
		 */
		private LinearLayout newSeparator() {
			LinearLayout newSeparator = new LinearLayout(context);
			newSeparator.setBackgroundResource(R.drawable.border_for_spector);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 3);
			p.height = 3;
			newSeparator.setLayoutParams(p);

			return newSeparator;
		}

	}
}
