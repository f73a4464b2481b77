package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import java.util.ArrayList;

public class ActivityPhotoSmall extends Activity {
	
    private RelativeLayout layoutMain;
    private RelativeLayout layoutTitle;
    private LinearLayout layoutMenuTitle;
    private TextView txtTitle;
    
    
    private GridView gvPhotoSmall;
    private RelativeLayout layoutRaz;
	//нужные данные приложения
    DisplayMetrics dm;
    private SharedPreferences preferences;
    
    /**
     * Which top bar is built: 0 main (setImageTopMain), 1 selection (setImageTopSelect), 2 search
     * (setImageTopSearch). setSelectTextTitle reads it so the bar is only rebuilt when the mode
     * actually changes.
     */
    private int CODE_MENU_TOP=0;
    
    public static String DB_TITLE="";
    public static String DB_NAME="";
    public static String DB_PATH="";
    public static String DB_DOMEN="";
    
    public static boolean isYDisk=false;
    private static boolean isSearchURL=false;
    
    private static int prefSizeCountImgOfScreen;
    int iSize=160, iWidthGV=100, iWidthBigImg=100, iSpaceGV=10, iWidthRaz=3;
    public static int DISPLAY_WIDTH, DISPLAY_HEIGHT;

    //рабочие переменные для отображения большой фотки
    public static int nowPosition;
	public TouchImageView bigImage;
	private TextView txtInfoBigPhoto;
    private static  boolean isOpenViewPages=false;
	private RelativeLayout.LayoutParams fullScreen_ptxtInfoBigPhoto;
	private RelativeLayout.LayoutParams fullScreen_pbigImage;
	private AdapterForMultiPhoto adapterForPhoto;
	
	//рабочие переменные
    int iSelectedCounter;
	public AdapterForPhotoSmall adapterForPhotoSmall;
	public static boolean isChengeMode=false;
	public static boolean ADD_TO_POPULARE=false;
	private String txtTitleOldText;//при переключении режимов, именно так можно заменять заголовочную строку для выбора картинок
	int iLayoutTitleID=-1;
    int iTopMenuHiegth=10;
	View objViewSearch;

    private void setImageTopMain(){
    	try {
    		// Each call creates fresh ImageViews, so the container must be emptied first or the
    		// buttons would pile up.
    		CODE_MENU_TOP=0;
    		//отступы кнопок от размера экрана
        	int iScreen=dm.widthPixels;
        	if(dm.heightPixels<dm.widthPixels)iScreen=dm.heightPixels;
        	// Margins scale with the shorter screen side. Example: on 1080 px, iHor=1 and iVert=2.
        	// On 600 px both are clamped up to 1.
        	int iHor=iScreen/700;
        	int iVert=iScreen/400;
        	if (iHor<1)iHor=1;
        	if (iVert<1)iVert=1;
        	

    		ImageView imageButtMore = new ImageView(this);
            imageButtMore.setImageResource(R.drawable.butt_more);   
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            // iHor/7 is 0 while iHor is below 7, so the More button usually gets no left margin.
            lp.setMargins(iHor/7, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtMore.setLayoutParams(lp);
            imageButtMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openDialogMenu();
                }
            });
            
    		ImageView imageButtSearch = new ImageView(this);
    		imageButtSearch.setImageResource(R.drawable.butt_search);   
            LinearLayout.LayoutParams lpSearch = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpSearch.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtSearch.setLayoutParams(lpSearch);

            imageButtSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	try {
                    	ADD_TO_POPULARE=true;
						isChengeMode=false;
						createNewQuery();
					} catch (Throwable e) {
					}
                }
            });
            
            
            ImageView imageButtColor = new ImageView(this);
            imageButtColor.setImageResource(R.drawable.butt_color);   
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp2.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtColor.setLayoutParams(lp2);
            imageButtColor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	newDialogColor();
                }
            });

       		    
       		    
            ImageView imageButtFav = new ImageView(this);
            imageButtFav.setImageResource(R.drawable.butt_favorite_on);   
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp3.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtFav.setLayoutParams(lp3);
            imageButtFav.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openFavorite();
                	
                }
            });
                
            ImageView imageButtPhoto = new ImageView(this);
            imageButtPhoto.setImageResource(R.drawable.butt_photo);   
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp1.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtPhoto.setLayoutParams(lp1);
            imageButtPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openPhotoCamera();
                }
            });
            
            ImageView imageButtSort = new ImageView(this);
            try {
	            try {
					if (preferences!=null){
						// The default is 1, so the z-a icon shows when the preference is missing.
						// The a-z icon shows only for a stored 0, null preferences or a failed
						// read.
						if (preferences.getInt("prefPopulareSorting", 1)==0){
							imageButtSort.setImageResource(R.drawable.butt_sort_az); 
						}else{
							imageButtSort.setImageResource(R.drawable.butt_sort_za); 
						}
					}else{
						imageButtSort.setImageResource(R.drawable.butt_sort_az); 
					}
				} catch (Exception e) {
					imageButtSort.setImageResource(R.drawable.butt_sort_az); 
				}
            }
			catch (Error e) {
			}
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp5.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtSort.setLayoutParams(lp5);
            imageButtSort.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	newDialogSort();
                }
            });

            ImageView imageButtSortIzb = new ImageView(this);
            imageButtSortIzb.setImageResource(R.drawable.butt_sort_az);   
            LinearLayout.LayoutParams lpSortIzb = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpSortIzb.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtSortIzb.setLayoutParams(lpSortIzb);
            imageButtSortIzb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	newDialogSortLocale();
                }
            });            
            
            ImageView imageButtDelete = new ImageView(this);
            imageButtDelete.setImageResource(R.drawable.butt_delete);   
            LinearLayout.LayoutParams lpDel = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpDel.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtDelete.setLayoutParams(lpDel);
            imageButtDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
        				setDelete(nowPosition);
					} catch (Throwable e) {
					}
                }
            });
            
            ImageView imageButtShare = new ImageView(this);
            imageButtShare.setImageResource(R.drawable.butt_share);   
            LinearLayout.LayoutParams lpShare = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpShare.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtShare.setLayoutParams(lpShare);
            imageButtShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
    					setShare(nowPosition);
    				} catch (Throwable e) {
    				}
                }
            });
             
            
            
            try {				//очищаем заголовок перед вставкой
            	layoutMenuTitle.removeAllViews();
    			} catch (Exception e) {
    			}
    		
            // Buttons appear in the order they are added. With view pages open, the per-list
            // button and the favorite button are left out.
            if(!isOpenViewPages)
            {
	            if(DB_NAME.equals(getString(R.string.presetSystemFavorite)))
	        	{
		            //вставка кнопок в контейнер
		        	try {
		        		layoutMenuTitle.addView(imageButtSortIzb);
		    		} catch (Exception e) {
		    		}
	        	}else if(DB_NAME.equals(getString(R.string.presetSystemLocale))|isYDisk){
		        	try {
		        		layoutMenuTitle.addView(imageButtSortIzb);
		    		} catch (Exception e) {
		    		}
	        	}else if(DB_NAME.equals(getString(R.string.presetSystemPopulare))){
	            	try {
			            layoutMenuTitle.addView(imageButtSort);
		    		} catch (Exception e) {
		    		}
	        	}else{
	        		// The color button is offered only for a normal list that is neither YDisk nor
	        		// a URL search.
	        		if(!isYDisk&!isSearchURL) {
		        	try {
			            layoutMenuTitle.addView(imageButtColor);
		    		} catch (Exception e) {
		    		}
	        		}
	        	}
            }
            
            
            if(!isOpenViewPages)
            {
            	try {
            			layoutMenuTitle.addView(imageButtFav);
            		} catch (Exception e) {
				}
            }
            			try {
            				layoutMenuTitle.addView(imageButtPhoto);
            			}catch (Exception e) {
					}
            			
        		        String sLang=getString(R.string.languare);
        		        boolean isRus=sLang.equals("ru");
        		        // The search button is only added when the languare string resource is
        		        // "ru" or "uk".
        		        if (isRus|sLang.equals("uk"))try {
        		        	layoutMenuTitle.addView(imageButtSearch);
        		    		} catch (Exception e) {
        		    		}
            
            
            //для режима впровью и горизонтальной ориентации разворачиваем кнопки меню
            if (nowPosition>=0)
            {	
                // Delete and share need a current photo (nowPosition>=0). A square screen counts
                // as landscape here.
                if (isOpenViewPages | DISPLAY_WIDTH>=DISPLAY_HEIGHT){
                	try {
    		            layoutMenuTitle.addView(imageButtDelete);
    				} catch (Exception e) {
    				}
                	try {
    		            layoutMenuTitle.addView(imageButtShare);
    				} catch (Exception e) {
    				}
                }
                
                
            }
            
            
        	//вставка кнопок в контейнер
    		try {
	        	// More is always added last, so it stays at the end of the bar.
	        	layoutMenuTitle.addView(imageButtMore);
			} catch (Exception e) {
			}
    	} catch (Throwable e) {
		}    	
    }
    
    private void setImageTopSelect(){
    	try {
    		CODE_MENU_TOP=1;
    		//отступы кнопок от размера экрана
        	int iScreen=dm.widthPixels;
        	if(dm.heightPixels<dm.widthPixels)iScreen=dm.heightPixels;
        	// This divisor differs from the one in setImageTopMain (700), so the selection bar
        	// gets wider side margins.
        	int iHor=iScreen/500;
        	int iVert=iScreen/400;
        	if (iHor<1)iHor=1;
        	if (iVert<1)iVert=1;

        	
    		ImageView imageButtMore = new ImageView(this);
            imageButtMore.setImageResource(R.drawable.butt_more);   
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lp.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtMore.setLayoutParams(lp);
            imageButtMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	openDialogMenu();
                }
            });

            
            ImageView imageButtDelete = new ImageView(this);
            imageButtDelete.setImageResource(R.drawable.butt_delete);   
            LinearLayout.LayoutParams lpDel = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpDel.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtDelete.setLayoutParams(lpDel);
            imageButtDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
        				// Here -1 is passed where the main bar passes nowPosition.
        				setDelete(-1);
					} catch (Throwable e) {
					}
                }
            });
            
            ImageView imageButtShare = new ImageView(this);
            imageButtShare.setImageResource(R.drawable.butt_share);   
            LinearLayout.LayoutParams lpShare = new LinearLayout.LayoutParams(iTopMenuHiegth, iTopMenuHiegth);
            lpShare.setMargins(iHor, iVert, iHor, iVert);//left, top, right,  bottom 
            imageButtShare.setLayoutParams(lpShare);
            imageButtShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			try {
    					setShare(-1);
    				} catch (Throwable e) {
    				}
                }
            });
             
            
            
            try {				//очищаем заголовок перед вставкой
            	layoutMenuTitle.removeAllViews();
    			} catch (Exception e) {
    			}
    		
        	//вставка кнопок в контейнер
            try {
	        	layoutMenuTitle.addView(imageButtDelete);
			} catch (Exception e) {
			}
            try {
	        	layoutMenuTitle.addView(imageButtShare);
			} catch (Exception e) {
			}
        	try {
	        	layoutMenuTitle.addView(imageButtMore);
			} catch (Exception e) {
			}
    	} catch (Throwable e) {
		} 
    }
    
	private void setImageTopSearch() {
		try {
			// Leaves the bar empty. Because the code is 2, the next setSelectTextTitle with
			// nothing chosen rebuilds the main bar.
			CODE_MENU_TOP=2;

        	try {				//очищаем заголовок перед вставкой
            	layoutMenuTitle.removeAllViews();
			} catch (Exception e) {
			}	
		} catch (Throwable e) {
		}
    }
    
    

	private void setImageTopNotSearch() {
		
		try {
			// The main bar is rebuilt before the title is shown and the search view is hidden.
			setImageTopMain();
			txtTitle.setVisibility(View.VISIBLE);
			if(objViewSearch!=null)((SearchView)objViewSearch).setVisibility(View.INVISIBLE);
		} catch (Throwable e) {
		}
    }
	    
    
    private void setSelected0() {
		try {
			// Only the counter is reset. The isChoise flags of the rows are left as they are.
			iSelectedCounter=0;
			setSelectTextTitle();
		} catch (Throwable e) {
		}
	}    

	
	private void setSelectTextTitle() {
		try {
			//считаем и выставляем title
			int iCounter=0;
			long fsize=0;
			int iIdx=-1;
	        if(ActivityPhotoSmallStatic.rowPhotoSmall!=null&&ActivityPhotoSmallStatic.rowPhotoSmall.size()>0)
	        	for (int I = 0; I < ActivityPhotoSmallStatic.rowPhotoSmall.size(); I++){
	        		try {
						if(ActivityPhotoSmallStatic.rowPhotoSmall.get(I).isChoise())
						{
							// Only chosen rows whose big-photo file exists are counted, so
							// iCounter can be lower than iSelectedCounter.
							if(ActivityPhotoSmallStatic.rowPhotoSmall.get(I).fileBigPhoto!=null&& ActivityPhotoSmallStatic.rowPhotoSmall.get(I).fileBigPhoto.exists())	
							{	
								iCounter++;
								fsize+=ActivityPhotoSmallStatic.rowPhotoSmall.get(I).fileBigPhoto.length();
								// iIdx ends as the last counted row. It is only used when exactly
								// one row is counted.
								iIdx=I;//для сообщения если выбрана всего одна фотка
							}
						}
						
					} catch (Exception e) {
						// Any failing row stops the count, and the rows after it are not counted.
						break;
					}
	                catch (Error e) {
	                	break;
	            }
	        	}
	    	if(iCounter>0)
	        {
	    		//Установка нового поля action bar
	    		if (CODE_MENU_TOP!=1)setImageTopSelect();
	    		//меняем Title
	    		if(txtTitleOldText==null||txtTitleOldText.length()==0){
	    			if(txtTitle.getText()!=null){
	    				txtTitleOldText=String.valueOf(txtTitle.getText());
	    			}
	    		}
	    		if(iCounter==1&&iIdx>=0){
	    			txtTitle.setText(getFileSize(ActivityPhotoSmallStatic.rowPhotoSmall.get(iIdx).getFileBigPhoto())+" "+ActivityPhotoSmallStatic.rowPhotoSmall.get(iIdx).getFileBigPhoto().getName());
	    		}
	    		else if(iCounter>0){
	    			// Example: 3 of 40 rows chosen gives "3 <dialogSelectIz> 40 (total size)".
	    			txtTitle.setText(iCounter+" "+getString(R.string.dialogSelectIz)+" "+ActivityPhotoSmallStatic.rowPhotoSmall.size()+" ("+ getFileSize(fsize)+")");
	    		}
	    		
	        }else {
	        	//Установка нового поля action bar
	        	if (CODE_MENU_TOP!=0)setImageTopMain();
	        	if(txtTitleOldText!=null&&txtTitleOldText.length()>0){
	        		txtTitle.setText(txtTitleOldText);
	        		// Cleared after restoring, so the next selection saves the title that is
	        		// current at that point.
	        		txtTitleOldText=null;
	    		}
	        }
	        	
		} catch (Throwable e) {
		}
	}


	private void addSelected(int index) {
		try {
			// Only existing image files can be toggled. Anything else falls through to
			// updateSelect.
			if (ActivityPhotoSmallStatic.rowPhotoSmall.get(index).getFileBigPhoto().isFile())
				if (isImage(ActivityPhotoSmallStatic.rowPhotoSmall.get(index).getFileBigPhoto()))
				{
					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(index).isChoise())
					{	ActivityPhotoSmallStatic.rowPhotoSmall.get(index).isChoise=false;	
						iSelectedCounter--;
					}	
					else
					{	
						ActivityPhotoSmallStatic.rowPhotoSmall.get(index).setChoise();
						iSelectedCounter++;
					}
					
					if(adapterForPhotoSmall!=null)adapterForPhotoSmall.notifyDataSetChanged();
					if(adapterForPhoto!=null)adapterForPhoto.notifyDataSetChanged();
					
				}else updateSelect();
			else updateSelect();
			
			//если ничего не выбрано, возвращаем обычный вид заголовка
			setSelectTextTitle();
			
		} catch (Throwable e) {
		}
	}

	
	private void addAllSelected(boolean value) {
		try {
			// This zeroes the counter and refreshes the title before the loop. The loop then
			// recounts, and only when value is true.
			setSelected0();
			
			if(ActivityPhotoSmallStatic.rowPhotoSmall!=null&&ActivityPhotoSmallStatic.rowPhotoSmall.size()>0)
		    	for (int I = 0; I < ActivityPhotoSmallStatic.rowPhotoSmall.size(); I++){
		    		try {
						if (ActivityPhotoSmallStatic.rowPhotoSmall.get(I).getFileBigPhoto().isFile())
		        			if (isImage(ActivityPhotoSmallStatic.rowPhotoSmall.get(I).getFileBigPhoto()))
		        			{	
		        				ActivityPhotoSmallStatic.rowPhotoSmall.get(I).setChoise(value);
		        				if(value)iSelectedCounter++;
		        			}
		        			
					} catch (Throwable e) {
					}
		    	}
			setSelectTextTitle();	
			if(adapterForPhotoSmall!=null){adapterForPhotoSmall.notifyDataSetChanged();}
			if(adapterForPhoto!=null){adapterForPhoto.notifyDataSetChanged();}
		} catch (Throwable e) {
		}
	}

    /**
	 * Открывает фотокамеру
	 */
	private void openPhotoCamera() {
		try {
	       Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(intent);
		   // Reached only if startActivity did not throw.
		   setNullResource();
		} catch (Throwable e) {
		}
	}
	
	private void openFavorite() {
		try {
			// The DB_* values are set after the reset, so they are the ones in place when
			// setLayout runs.
			resetStaticParametrs();
			DB_NAME = getString(R.string.presetSystemFavorite);
			DB_PATH = "";
			DB_DOMEN = "";
			DB_TITLE = getString(R.string.presetSystemFavorite);
			setLayout();	
		} catch (Throwable e) {}
	}
	
	
	
	private void setFullScreen() {
		try {
			// A visible grid means normal mode. Hiding it switches to full screen, and the next
			// call switches back.
			if(gvPhotoSmall.getVisibility()==View.VISIBLE){
				gvPhotoSmall.setVisibility(View.GONE);
				
				//запоминаем старые параметры
				fullScreen_ptxtInfoBigPhoto=(RelativeLayout.LayoutParams)txtInfoBigPhoto.getLayoutParams();
				// Both old params are kept so the previous layout can be put back exactly.
				fullScreen_pbigImage=(RelativeLayout.LayoutParams)bigImage.getLayoutParams();
				
				
				//перебиваем параметры на фулл скрин
				RelativeLayout.LayoutParams pTxtInfo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				pTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				pTxtInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
				txtInfoBigPhoto.setLayoutParams(pTxtInfo);
				try {layoutMain.updateViewLayout(txtInfoBigPhoto, pTxtInfo);} catch (Exception e) {}
				
				
				RelativeLayout.LayoutParams pBigImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				// In full screen the big image fills the space between the title bar and the info
				// text.
				pBigImg.addRule(RelativeLayout.BELOW,layoutTitle.getId());
				pBigImg.addRule(RelativeLayout.ABOVE,txtInfoBigPhoto.getId());
				pBigImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bigImage.setLayoutParams(pBigImg);
				
				try {layoutMain.updateViewLayout(bigImage, pBigImg);} catch (Exception e) {}
				
				if (layoutRaz!=null){
					layoutRaz.setVisibility(View.GONE);
				}
			}else {
				// If either saved param is missing, the whole layout is rebuilt instead of
				// restored.
				boolean bOK=(fullScreen_ptxtInfoBigPhoto!=null)&(fullScreen_pbigImage!=null);
				//старые параметры сохранены?
				if(bOK){
					gvPhotoSmall.setVisibility(View.VISIBLE);
					
					txtInfoBigPhoto.setLayoutParams(fullScreen_ptxtInfoBigPhoto);
					try {layoutMain.updateViewLayout(txtInfoBigPhoto, fullScreen_ptxtInfoBigPhoto);} catch (Exception e) {}
					
					bigImage.setLayoutParams(fullScreen_pbigImage);
					try {layoutMain.updateViewLayout(bigImage, fullScreen_pbigImage);} catch (Exception e) {}
					
					if (layoutRaz!=null){
						layoutRaz.setVisibility(View.VISIBLE);
					}
					
				}else setLayout();	
				
			}
		} catch (Throwable e) {}
	}

	
    private void setNewRazWidth(int iWidth){
    	// Widths up to a tenth of the screen width are ignored, so the grid can't be dragged down
    	// to almost nothing (108 px on a 1080 px screen).
    	try {if(iWidth>dm.widthPixels/10){
    		// With iWidthRaz=3, 3/20 is 0 and 3/2 is 1, so the grid is one pixel narrower than the
    		// drag width. Example: screen 1080, iWidth 400 gives iWidthGV 399 and iWidthBigImg
    		// 1080-399-20=661.
    		iWidthGV=iWidth-iWidthRaz/20 - iWidthRaz/2;
        	iWidthBigImg=dm.widthPixels-iWidthGV-iSpaceGV*2;
        	
        	//запоминаем ширину области с гридом
    		preferences.edit().putInt("prefIWidthGVForHorizontal", iWidthGV).commit();
    		// Runs after iWidthGV is updated, so the size is taken from the new grid width.
    		iSize=getISize();
        	
    		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dm.widthPixels-iWidthGV-iSpaceGV*2, ViewGroup.LayoutParams.MATCH_PARENT);
    		p.addRule(RelativeLayout.BELOW,iLayoutTitleID);
    		
    		p.addRule(RelativeLayout.RIGHT_OF,layoutRaz.getId());
    		p.addRule(RelativeLayout.CENTER_VERTICAL);
    		
    		p.setMargins(0, iSpaceGV, 0, iSpaceGV);
    		if(bigImage!=null)bigImage.setLayoutParams(p);
    		
    		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(iWidthGV, ViewGroup.LayoutParams.MATCH_PARENT);
    		p2.addRule(RelativeLayout.BELOW,iLayoutTitleID);
    		
    		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		p2.setMargins(0, iSpaceGV, 0, iSpaceGV);
    		gvPhotoSmall.setLayoutParams(p2);
    		// The column count is only set when it differs from the preference.
    		if (gvPhotoSmall.getNumColumns()!=prefSizeCountImgOfScreen)gvPhotoSmall.setNumColumns(prefSizeCountImgOfScreen);
    		try {layoutMain.updateViewLayout(gvPhotoSmall, p2);} catch (Exception e) {}
    		
    		try {layoutMain.updateViewLayout(bigImage, p);} catch (Exception e) {}
    		
    		if(bigImage!=null){
        		// The big image is hidden once the grid takes four fifths of the width or more
        		// (864 of 1080).
        		if(iWidth>=(dm.widthPixels-(dm.widthPixels/5))){
        			bigImage.setVisibility(View.GONE);
        		}else {
        			// When the big image returns from GONE it is reloaded at nowPosition, not just
        			// made visible again.
        			if (bigImage.getVisibility()==View.GONE){
        				bigImage.setVisibility(View.VISIBLE);
            			setNewBigPhoto(nowPosition);
        			}
        			bigImage.setVisibility(View.VISIBLE);
        		}
        	}
    	}}catch (Exception e){
    		e.printStackTrace();
    	}
    }

}
