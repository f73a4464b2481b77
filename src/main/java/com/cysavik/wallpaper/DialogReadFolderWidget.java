/*
 * Lets the user browse folders on external storage and choose one as the widget's image folder,
 * saving it into ActivityWidget.prefFolderAbsolutePath. The constructor opens the saved folder or
 * the storage root. openFolder checks the storage state, then lists and sorts the entries.
 * fillFolder turns them into Row objects, which myAdapter shows inside a layout rebuilt from
 * scratch on each successful listing. Tapping a folder row opens that folder; tapping any other
 * row, or pressing the use button, saves useUriFile and closes the dialog.
 */
package com.cysavik.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

class DialogReadFolderWidget extends Dialog {
	
	Context ctx;
	
	Display display;
	
	LinearLayout mainLayoutShow;
	
	ListView lv;
	
	LinearLayout contentLayoutPuth; // путь к текущей папке
	
	LinearLayout contentLayoutButton; // Кнопки дейтвий

	LinearLayout contentLayoutSDCard;
	
	TextView moveFileTextPuth,moveFileTextTop;
	
	LinearLayout.LayoutParams paramsMoveFileTextTop, paramsMoveFileTextPuth,paramsMainLayoutShow,paramsLV;
	
	Button moveFileMove, moveFileClose;
	
	Button internalSD,favorite;
	
	LinearLayout.LayoutParams paramsMoveFileMove, paramsMoveFileClose,pinternalSD,pfavorite;
	
	/**
	 * Android layout constants: -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
	 */
	final int WC = -2, FP = -1;
	
	/**
	 * Path of the last folder whose listing succeeded; it stays null until then, and while it is
	 * null saving does nothing.
	 */
	String useUriFile;
	 boolean boolFlashAccess=false, boolFlashWrite=false;

	ArrayList<Row> tmpRow;
	
	public DialogReadFolderWidget(Context context) {
		super(context);
		this.ctx = context;
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.setTitle(ctx.getResources().getString(R.string.autoChangePath));

		// A null or empty saved path falls back to the external storage root.
		if ((ActivityWidget.prefFolderAbsolutePath == null) || (ActivityWidget.prefFolderAbsolutePath.length() == 0)) {
			String strNewFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
			openFolder(strNewFolder);
		} else {
			openFolder(ActivityWidget.prefFolderAbsolutePath);
		}

	}

	private void openFolder(String strNewFolder) {
		updateFlashAccess();

		try {
			// When storage is read-only or unmounted, nothing is listed and the dialog keeps
			// whatever it showed before (nothing on first open).
			if (boolFlashWrite) {
				File file = new File(strNewFolder);

				if (file.isDirectory()) {
					File[] tmpList = file.listFiles();
					try {
						// File sorts by path name. If listFiles returned null, the sort throws and
						// the exception is swallowed, so the null still reaches fillFolder.
						Arrays.sort(tmpList);
					} catch (Exception e) {
					}
					
					// Set only when the folder is listed, so "Use" saves the folder that is shown.
					if (tmpList != null) useUriFile = file.toString();
					fillFolder(tmpList, strNewFolder);
				} else {
					// A path that is not a directory, such as a saved folder that no longer
					// exists, falls back to the storage root.
					strNewFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
					openFolder(strNewFolder);
				}
			}
		} catch (Exception e) {
		}
	}

	private void fillFolder(File[] fileFill, String strPaht) {
		// The previous rows are kept so that, if this listing fails, tmpRow can be restored to
		// match the list still on screen.
		ArrayList<Row> oldRow = tmpRow;
		tmpRow = null;
		tmpRow = new ArrayList<Row>();

		@SuppressWarnings("static-access")
		String	dirFavorite = new File(Environment.getExternalStorageDirectory(),"/data/com.cysavik.wallpapers/cache/favorite").getAbsolutePath();
		
		// The ".." row points to the parent folder; it is left out at the filesystem root, where
		// getParent returns null.
		if ((new File(strPaht).getParent() != null)) {
			tmpRow.add(new Row("..", new File(strPaht).getParentFile().getAbsolutePath(),R.drawable.folder_up_32));
		}

		if (fileFill != null) {
			for (File file : fileFill) {
				// Folders whose names start with a dot are skipped. A file is kept if it has an
				// image extension or sits directly in the favorite cache folder, whatever its
				// extension.
				if (file.isDirectory() && !file.getName().startsWith(".")) {
						tmpRow.add(new Row(file.getName(), file.getAbsolutePath(),R.drawable.folder_32));
				}else if (isImage(file) | file.getParent().equals(dirFavorite)){
					tmpRow.add(new Row(file.getName(), file.getAbsolutePath(),R.drawable.free_image_32));
				}
			}

			// A new ListView is made on each listing, and its adapter reads the same tmpRow list
			// that openNewFolder indexes, so positions match.
			lv = null;
			lv = new ListView(ctx);
			lv.setCacheColorHint(0);
			lv.setAdapter(new myAdapter(ctx, tmpRow));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openNewFolder(position);
				}
			});

			// These two calls must come before setText, because they create moveFileTextPuth and
			// every bar that is added below.
			mainLayoutShowNull();
			voidContentLayout();
			moveFileTextPuth.setText(strPaht);

			paramsLV = new LinearLayout.LayoutParams(FP, FP);
			// Weight 1 lets the list take the height left between the path bar and the button bar.
			paramsLV.weight = 1;

			mainLayoutShow.addView(contentLayoutSDCard);
			mainLayoutShow.addView(contentLayoutPuth);
			mainLayoutShow.addView(lv, paramsLV);
			mainLayoutShow.addView(contentLayoutButton);

			this.setContentView(mainLayoutShow, new ViewGroup.LayoutParams(FP, FP));
		} else {
			// Nothing is rebuilt here, so the old list view and its rows stay in use together.
			tmpRow = oldRow;
		}
	}

	/**Фильтруем файлы, ищем картинки*/
	private boolean isImage(File file) {
		boolean result = false;
		try {
			String strPaht = file.getAbsolutePath().toLowerCase();
			
			// The lower-cased path makes the match case-insensitive; for example, "Photo.JPG"
			// becomes "photo.jpg" and matches ".jpg".
			if (strPaht.endsWith(".png") || strPaht.endsWith(".jpg") || strPaht.endsWith(".bmp") || strPaht.endsWith(".gif") || strPaht.endsWith(".webp")) {
				result = true;
			}

		} catch (Exception e) {
		}
		return result;
	}

	private void mainLayoutShowNull() {
		mainLayoutShow = null;
		mainLayoutShow = new LinearLayout(ctx);
		mainLayoutShow.setOrientation(LinearLayout.VERTICAL);
		mainLayoutShow.setBackgroundColor(Color.rgb(214, 215, 214));
		mainLayoutShow.setGravity(Gravity.TOP);
		// The root layout is at least as large as the screen, so the dialog opens at full display
		// size.
		mainLayoutShow.setMinimumHeight(display.getHeight());
		mainLayoutShow.setMinimumWidth(display.getWidth());
	}

	/**
	 * All bars and buttons are recreated for each listing; their old instances are dropped along
	 * with the old root layout.
	 */
	private void voidContentLayout() {
		contentLayoutPuth = new LinearLayout(ctx);
		contentLayoutPuth.setOrientation(LinearLayout.HORIZONTAL);
		contentLayoutPuth.setGravity(Gravity.LEFT);
		contentLayoutPuth.setBackgroundColor(Color.WHITE);

		contentLayoutButton = new LinearLayout(ctx);
		contentLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
		contentLayoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
		// кнопки:
		// выбираем папку для обоев
		moveFileMove = new Button(ctx);
		moveFileMove.setText(ctx.getString(R.string.autoChangeFolderUse));
		paramsMoveFileMove = new LinearLayout.LayoutParams(FP, WC);
		paramsMoveFileMove.weight = 50;
		moveFileMove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setUseNewReadFolder();
			}
		});

		// закрываем диалог
		moveFileClose = new Button(ctx);
		moveFileClose.setText(ctx.getString(R.string.autoChangeFolderCancal));
		paramsMoveFileClose = new LinearLayout.LayoutParams(FP, WC);
		paramsMoveFileClose.weight = 50;
		moveFileClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

		internalSD = new Button(ctx);
		internalSD.setText(ctx.getString(R.string.autoChangeFolderSD));
		pinternalSD = new LinearLayout.LayoutParams(FP, WC);
		pinternalSD.weight = 50;
		pinternalSD.setMargins(0, 3, 0, 3);
		internalSD.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setInternalSDCard();
			}
		});
		
		favorite = new Button(ctx);
		favorite.setText(ctx.getString(R.string.presetSystemFavorite));
		pfavorite = new LinearLayout.LayoutParams(FP, WC);
		pfavorite.weight = 50;
		pfavorite.setMargins(0, 3, 0, 3);
		favorite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setFavoriteDir();
			}
		});
		
		contentLayoutSDCard = new LinearLayout(ctx);
		contentLayoutSDCard.setOrientation(LinearLayout.HORIZONTAL);
		contentLayoutSDCard.setGravity(Gravity.CENTER);
		contentLayoutSDCard.addView(internalSD, pinternalSD);
		contentLayoutSDCard.addView(favorite, pfavorite);
		

		// текущий путь
		moveFileTextPuth = new TextView(ctx);
		// This placeholder is replaced by fillFolder with the real path.
		moveFileTextPuth.setText("sdcard/");
		moveFileTextPuth.setTextColor(Color.BLACK);
		moveFileTextPuth.setTextSize(12);
		moveFileTextPuth.setGravity(Gravity.CENTER_VERTICAL);
		paramsMoveFileTextPuth = new LinearLayout.LayoutParams(FP, WC);
		paramsMoveFileTextPuth.topMargin = paramsMoveFileTextPuth.bottomMargin = 5;
		paramsMoveFileTextPuth.leftMargin = paramsMoveFileTextPuth.rightMargin = 1;

		contentLayoutPuth.addView(moveFileTextPuth, paramsMoveFileTextPuth);

		// Close is placed on the left and Use on the right; each has weight 50, so they share the
		// width equally.
		contentLayoutButton.addView(moveFileClose, paramsMoveFileClose);
		contentLayoutButton.addView(moveFileMove, paramsMoveFileMove);

	}
	/**Сразу же устанавливаем SDCard для доступа к папкам*/
	private void setInternalSDCard() {
		String strNewFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
		openFolder(strNewFolder);
	}
	/** сразу открываем избранные изображения*/
	private void setFavoriteDir(){
		// Opens the favorite images cache folder.
		openFolder(ActivityPhotoSmall.getCacheDirFavoriteFile().getAbsolutePath());
	}
	
	/**Переходим в папку**/
	private void openNewFolder(int positionRow) {
		try {

			// Rows with an empty path are ignored, and any exception, such as an out-of-range
			// position, is swallowed.
			if ((tmpRow == null) || (tmpRow.size() <= 0)) {
			} else if (tmpRow.get(positionRow).getFile() == "null") {
			} else if (tmpRow.get(positionRow).getFile().length() <= 0) {
			} else {
				if (new File(tmpRow.get(positionRow).getFile()).isDirectory()) {
					openFolder(tmpRow.get(positionRow).getFile());
				}else {
					// Tapping a non-folder row saves the folder currently shown (useUriFile), not
					// the file itself.
					setUseNewReadFolder();
				}

			}

		} catch (Exception e) {
		}
	}

	private void setUseNewReadFolder() {
		// Before any folder has been listed, the use button leaves the preference unchanged and
		// the dialog stays open.
		if (useUriFile != null) {
			ActivityWidget.prefFolderAbsolutePath = useUriFile;
			dismiss();
		}
	}

	public class myAdapter extends BaseAdapter {
		private Context ctx;

		private final int WC = -2;

		private ArrayList<Row> tmpRow;

		public myAdapter(Context context, ArrayList<Row> theRows) {
			ctx = context;
			tmpRow = theRows;
		}

		/**
		 * If the row list is null, the exception is swallowed and the count is 0.
		 */
		public int getCount() {
			int size = 0;
			try {
				size = tmpRow.size();
			} catch (Exception e) {
			}

			return size;
		}

		public Object getItem(int position) {
			return tmpRow.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new row view (icon, then name) and does not reuse convertView.
			LinearLayout layoutRow = new LinearLayout(ctx);
			layoutRow.setOrientation(LinearLayout.HORIZONTAL);
			layoutRow.setGravity(Gravity.CENTER_VERTICAL);

			Row rw = tmpRow.get(position);

			int id = rw.getDwId();
			ImageView iv = new ImageView(ctx);
			// A resource id of 0 or less leaves the icon empty.
			if (id>0)iv.setImageResource(id);
			iv.setPadding(0, 2, 5, 0);
			LinearLayout.LayoutParams pIV = new LinearLayout.LayoutParams(WC, WC);
			pIV.topMargin = pIV.bottomMargin = 5;
			layoutRow.addView(iv,pIV);
			
			TextView txv = new TextView(ctx);
			txv.setText(rw.getText());
			txv.setTextColor(Color.rgb(33, 33, 33));
			txv.setTextSize(15);
			LinearLayout.LayoutParams pTXV = new LinearLayout.LayoutParams(WC, WC);
			
			pTXV.leftMargin = pTXV.topMargin = pTXV.bottomMargin = 5;
			layoutRow.addView(txv,pTXV);
			return layoutRow;
		}
	}

	public class Row {
		private String text;
		private String file;
		private int resid;// id drawable

		Row(String tx, String fl,int id) {
			text = tx;
			file = fl;
			resid = id;
		};

		public int getDwId() {
			return resid;
		};

		public String getText() {
			return text;
		};

		public String getFile() {
			return file;
		};

		public boolean isSelectable() {
			return true;
		};
	}

	/**
	 * Обновляет информацию о доступе к системе, работа с папками
	 **/
	private void updateFlashAccess() {
		// Mounted storage allows reading and writing, read-only storage allows access only, and
		// any other state allows neither.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			boolFlashAccess = true;
			boolFlashWrite = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			boolFlashAccess = true;
			boolFlashWrite = false;
		} else {
			boolFlashAccess = false;
			boolFlashWrite = false;
		}
	}

}
