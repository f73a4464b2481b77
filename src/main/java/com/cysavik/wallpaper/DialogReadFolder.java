/*
 * Lets the user browse folders on external storage and pick one, which is stored in
 * ActivityAutoChange.prefFolderAbsolutePath. The constructor opens the saved folder, or the
 * storage root when none is saved. openFolder checks the storage state, lists and sorts the
 * folder, and hands the files to fillFolder, which rebuilds the row list, a new ListView and the
 * whole layout. Tapping a folder row opens that folder. Tapping a file row, or pressing the use
 * button, stores useUriFile (the folder last listed) and dismisses the dialog.
 */
package com.cysavik.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.Display;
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

/*Dialog read dir from user*/
class DialogReadFolder extends Dialog{
	Context ctx;
	/**
	 * Path of the last folder whose listing succeeded; it stays null until then, so the use button
	 * does nothing before any folder has been listed.
	 */
	String useUriFile;
	/**
	 * Its width and height become the minimum size of the main layout, so the dialog fills the
	 * screen.
	 */
	Display display;
	final int WC=ViewGroup.LayoutParams.WRAP_CONTENT, FP=ViewGroup.LayoutParams.FILL_PARENT;
	
		LinearLayout.LayoutParams paramsMainLayoutShow;
		LinearLayout mainLayoutShow; //Выводится на экран

			LinearLayout.LayoutParams paramsLV;
			ListView lv;
				/**
				 * Rows now shown; a list position is an index into this list, and openNewFolder
				 * relies on that.
				 */
				ArrayList<Row> tmpRow;
			
			LinearLayout contentLayoutPuth;
				android.widget.LinearLayout.LayoutParams paramsMoveFileTextPuth;
				TextView moveFileTextPuth;
				
			LinearLayout contentLayoutSDCard;
				LinearLayout.LayoutParams pinternalSD;
				Button internalSD;
				
				LinearLayout.LayoutParams pfavorite;
				Button favorite;
				
				
			LinearLayout contentLayoutButton;
				LinearLayout.LayoutParams paramsMoveFileMove;
				Button moveFileMove;
				LinearLayout.LayoutParams paramsMoveFileClose;
				Button moveFileClose;
					
			LinearLayout.LayoutParams paramsMoveFileTextTop;
			TextView moveFileTextTop;
			
	/**
	 * Set by updateFlashAccess; only the write flag decides whether openFolder lists anything.
	 */
	boolean boolFlashAccess=false, boolFlashWrite=false;
	
	///Конструктор
	public DialogReadFolder(Context nctx){
		super(nctx);
		ctx=nctx;
		display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		
		setTitle(ctx.getResources().getString(R.string.autoChangePath));
		if(ActivityAutoChange.prefFolderAbsolutePath!=null && ActivityAutoChange.prefFolderAbsolutePath.length()!=0){
			openFolder(ActivityAutoChange.prefFolderAbsolutePath);
		}else{
			final String newPathFolder= Environment.getExternalStorageDirectory().getAbsolutePath();
			openFolder(newPathFolder);
		}
	}
	
	private void setInternalSDCard(){
		openFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	private void setFavoriteDir(){
		openFolder(ActivityPhotoSmall.getCacheDirFavoriteFile().getAbsolutePath());
	}
	
	
	//Открыть папку или выбрать текущую по нажатию на элемент списка
	private void openNewFolder(int i){
		try{
			if(tmpRow!=null || tmpRow.size()>0){
				if(tmpRow.get(i).getFile()!="null" && tmpRow.get(i).getFile().length()>0){
					if(new File(tmpRow.get(i).getFile()).isDirectory()){
						openFolder(tmpRow.get(i).getFile());
					}else{
						setUseNewReadFolder();
					}
				}
			}
		}catch(Exception ex){}
	}
	
	
	//открытие папки
	private void openFolder(String strNewFolder){
		updateFlashAccess();
		final boolean boolFlash=boolFlashWrite;
		try{
			if(boolFlash){
				File newFile=new File(strNewFolder);
				
				if(newFile.isDirectory()){
					// listFiles returns null on an I/O error or missing permission; then
					// useUriFile is not updated and fillFolder keeps the old rows.
					File[] mFiles = newFile.listFiles() ;
					try{
						// File's natural order compares path names, so folders and files are
						// interleaved alphabetically rather than grouped.
						Arrays.sort(mFiles);
					}catch(Exception ex){}
					
					if(mFiles!=null) useUriFile=newFile.toString();
					fillFolder(mFiles,strNewFolder);
				}else{
					final String newPathFolder= Environment.getExternalStorageDirectory().getAbsolutePath();
					openFolder(newPathFolder);
				}
			}
		}catch(Exception ex){}
	}
	
	
	
	//Заполняет список содержимым папки
	private void fillFolder(File[] fileFill, String strPaht){
		ArrayList<Row> oldRow=tmpRow;
		tmpRow=null;
		tmpRow = new ArrayList<Row>();
		
		////Вернуть путь к локальной папке favorite
		final String dirFavorite = new File(Environment.getExternalStorageDirectory(),
				"/data/com.cysavik.wallpapers/cache/favorite").getAbsolutePath();
		
		////Создание верхней позиции
		if(new File(strPaht).getParent()!=null){
			tmpRow.add(new Row("..", new File(strPaht).getParentFile().getAbsolutePath() , R.drawable.folder_up_32));
		}
		
		if(fileFill!=null){
			//перебираем файлы
			for(File file : fileFill){
				// Hidden folders are skipped, but hidden image files still pass the next branch;
				// other non-image files are dropped.
				if(file.isDirectory() && !file.getName().startsWith(".")){
				tmpRow.add(new Row(file.getName(), file.getAbsolutePath(), R.drawable.folder_32));
				//Если файл является изображением, или файл относится к папке favorite
				}else if(isImage(file) | file.getParent().equals(dirFavorite)){
					tmpRow.add(new Row(file.getName(),file.getAbsolutePath(), R.drawable.free_image_32));
				}
			}
			
			lv=null;
			lv = new ListView(ctx);
			// A transparent cache hint keeps scrolling from painting a solid colour behind the
			// rows.
			lv.setCacheColorHint(0) ;
			
			//Устанавливаем в список содержимое
			lv.setAdapter(new myAdapter(ctx, tmpRow));
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openNewFolder(position);
				}
			});
			
			// Fresh layouts are needed because the previous views already have a parent, and
			// adding a view to a second parent throws.
			mainLayoutShowNull();
			voidContentLayout();
			moveFileTextPuth.setText(strPaht);

			//Размещаем все предварительно созданные кнопки и тестовые поля в основной лайоут
			paramsLV = new LinearLayout.LayoutParams(FP, FP);
			// Weight 1 lets the list take the height left between the path bar and the button bar.
			paramsLV.weight=1f;

			// Order of adding sets the top-to-bottom order: storage buttons, path, list, action
			// buttons.
			mainLayoutShow.addView(contentLayoutSDCard);
			
			mainLayoutShow.addView(contentLayoutPuth);
			
			mainLayoutShow.addView(lv, paramsLV);
			
			mainLayoutShow.addView(contentLayoutButton);
				
			//Вывод на экран
			setContentView(mainLayoutShow, new ViewGroup.LayoutParams(FP, FP));	
		}else{
			tmpRow=oldRow;
		}
	}
	
	
	
	////Проверяет по расширению, является ли файл изображением
	private boolean isImage(File file){
		try{
			boolean boolImage=false;
			final String strNewFileName=file.getAbsolutePath().toLowerCase();
			if (strNewFileName.endsWith(".png") || strNewFileName.endsWith(".jpg") ||
				strNewFileName.endsWith(".bmp") || strNewFileName.endsWith(".gif") || 
				strNewFileName.endsWith(".webp")){
				boolImage=true;
			}
			return boolImage;
		}catch(Exception e){
			return false;
		}
	}
	
	
	
	private void mainLayoutShowNull(){
		mainLayoutShow=null;//обнулить
		mainLayoutShow = new LinearLayout(ctx);
		mainLayoutShow.setOrientation(LinearLayout.VERTICAL);
		mainLayoutShow.setBackgroundColor(Color.rgb(214, 215, 214));
		mainLayoutShow.setGravity(android.view.Gravity.TOP);
		// Minimum size equals the display size so the dialog is not shrunk to its content.
		mainLayoutShow.setMinimumHeight(display.getHeight());
		mainLayoutShow.setMinimumWidth(display.getWidth());
	}
	
	
	
	//Инициализация кнопки и полей [LinearLayout]
	private void voidContentLayout(){
		//contentLayoutPuth Путь к папки
		contentLayoutPuth = new LinearLayout(ctx);
		contentLayoutPuth.setOrientation(LinearLayout.HORIZONTAL);
		contentLayoutPuth.setGravity(android.view.Gravity.LEFT);
		contentLayoutPuth.setBackgroundColor(Color.WHITE);
			
	
	
		//contentLayoutButton Кнопки
		contentLayoutButton = new LinearLayout(ctx);
		contentLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
		contentLayoutButton.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		////moveFileMove кнопка использовать путь
		moveFileMove = new Button(ctx);
		moveFileMove.setText(ctx.getString(R.string.autoChangeFolderUse));
		paramsMoveFileMove = new LinearLayout.LayoutParams(FP, WC);
		// Equal weights split the bar width evenly between the two buttons.
		paramsMoveFileMove.weight=50;
		moveFileMove.setOnClickListener(new View.OnClickListener(){public void onClick(View v){setUseNewReadFolder();}});
		//при нажатии на кнопку использовать текущую папку установить ее
		/////moveFileClose кнопка закрыть диалог
		moveFileClose = new Button(ctx);
		moveFileClose.setText(ctx.getString(R.string.autoChangeFolderCancal));
		paramsMoveFileClose = new LinearLayout.LayoutParams(FP, WC);
		paramsMoveFileClose.weight=50;
		moveFileClose.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
			dismiss();//При нажатии на кнопку закрыть, скрываемся
		}});
	
	
		/////////////cntentLayoutSDCard
		internalSD = new Button(ctx);
		internalSD.setText(ctx.getString(R.string.autoChangeFolderSD));
		pinternalSD = new LinearLayout.LayoutParams(FP, WC);
		pinternalSD.weight=50;
		pinternalSD.setMargins(0,3,0,3);
		internalSD.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
			setInternalSDCard();
		}});
	
	
		favorite = new Button(ctx);
		favorite.setText(ctx.getString(R.string.presetSystemFavorite));
		pfavorite = new LinearLayout.LayoutParams(FP, WC);
		pfavorite.weight=50;
		pfavorite.setMargins(0,3,0,3);
		favorite.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
			setFavoriteDir();
		}});
	
	
	
	
		contentLayoutSDCard = new LinearLayout(ctx);
		contentLayoutSDCard.setOrientation(LinearLayout.HORIZONTAL);
		contentLayoutSDCard.setGravity(android.view.Gravity.CENTER);
		contentLayoutSDCard.addView(internalSD, pinternalSD);
		contentLayoutSDCard.addView(favorite, pfavorite);
		/////////////cntentLayoutSDCard
	
	
	
	
		///////////////////////////////////////////moveFileTextPuth
		moveFileTextPuth = new TextView(ctx);
		// Placeholder only; fillFolder overwrites it with the real path right after this method
		// returns.
		moveFileTextPuth.setText("sdcard/");
		moveFileTextPuth.setTextColor(Color.BLACK);
		moveFileTextPuth.setTextSize(12);
		moveFileTextPuth.setGravity(android.view.Gravity.CENTER_VERTICAL);
		paramsMoveFileTextPuth = new LinearLayout.LayoutParams(FP, WC);
		paramsMoveFileTextPuth.bottomMargin=5;
		paramsMoveFileTextPuth.topMargin=5;
		paramsMoveFileTextPuth.rightMargin=1;
		paramsMoveFileTextPuth.leftMargin=1;
		///Добавление поля пути
		contentLayoutPuth.addView(moveFileTextPuth, paramsMoveFileTextPuth);
	
	
	
	
	
	
		// Close is added first, so it sits on the left and Use on the right.
		contentLayoutButton.addView(moveFileClose, paramsMoveFileClose);
		contentLayoutButton.addView(moveFileMove, paramsMoveFileMove);
	}
	
	
	//Для локального листа
	public class Row {  
		  private String text, file;
		  private int resid;
		  
		  Row(String tx,String fl, int id){  
		    text =tx;
		    file =fl;
		    resid =id;  
		  }  
		  public boolean isSelectable(){  
		    return true;  
		  }
		  
		  public int getDwId(){  
			    return resid;  
	  	  } 
		  public String getText(){  
			    return text;
		  } 
		  public String getFile(){  
			    return file;
		  }
	}  
	
	///////Adapter
	public class myAdapter extends BaseAdapter {
		private final int WC=ViewGroup.LayoutParams.WRAP_CONTENT;
			private Context ctx;  
			private ArrayList<Row> tmpRow;
			
			 public myAdapter(Context context, ArrayList<Row> array){  
			    ctx =context; 
			    tmpRow=array;
			  }
			 
			 public int getCount(){ 
				 int tmpInt=0;
				 // Returns 0 instead of throwing when the list is null.
				 try{tmpInt=tmpRow.size();}catch(Exception ex){}
			    return tmpInt;
			 }
			 
			 public Object getItem(int position){
			    return tmpRow.get(position);  
			 }  
	
			 public long getItemId(int position){  
			    return position;  
			 }  
	
			 /**
			  * Builds a new row view on every call; convertView is never reused.
			  */
			 public View getView(int position, View convertView, ViewGroup parent){
			    LinearLayout ll =new LinearLayout(ctx);  
			    ll.setOrientation(LinearLayout.HORIZONTAL);  
			    ll.setGravity(android.view.Gravity.CENTER_VERTICAL);  
			
			    Row rw=tmpRow.get(position);
			    
			    ImageView iv =new ImageView(ctx);  
			    ////Назначение иконки для листа
			    if(rw.getDwId() >0){iv.setImageResource(rw.getDwId());} 
			    iv.setPadding(0,2,5,0);
			    LinearLayout.LayoutParams liv =new LinearLayout.LayoutParams(WC, WC);  
			    liv.topMargin=5;liv.bottomMargin=5;
			    ll.addView(iv, liv);  ///Добавление в лист, тоесть в строку.
			    
			    TextView txv =new TextView(ctx);  
			    txv.setText(rw.getText());  
			    txv.setTextColor(Color.rgb(33, 33, 33));  
			    txv.setTextSize(15);  
			    LinearLayout.LayoutParams ltxv =new LinearLayout.LayoutParams(WC, WC);
			    ltxv.leftMargin=5;ltxv.topMargin=5;ltxv.bottomMargin=5;
			    ll.addView(txv, ltxv);  
			      
			    return ll;  
			 }
	}
	
	
	
	////ok event
	private void setUseNewReadFolder(){
		if(useUriFile!=null){
			ActivityAutoChange.prefFolderAbsolutePath=useUriFile;
			dismiss();
		}
	}
	
	
	//Состояние флешки
	private void updateFlashAccess() {
	    // Mounted gives read and write, mounted read-only gives read only, and any other state
	    // clears both flags.
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) { boolFlashAccess = boolFlashWrite = true; }
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) { boolFlashAccess = true; boolFlashWrite = false; }
	    else {
	        boolFlashAccess = boolFlashWrite = false;
	    }
	}
}
