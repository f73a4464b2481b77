package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity {

	private static boolean isNewBigPhoto = false;

	private SharedPreferences preferences = null;

	// адаптер для gridview
	public AdapterForPhotoSmall adapterForPhotoSmall;

	// адаптер для большогог показателя фоток
	private AdapterForMultiPhoto adapterForPhoto;
	
	// большая картинка
	public TouchImageView bigImage;

	// работ визуального оповещения в ячейке gridview 
	static boolean isLoadAllPhotoSmallAsuncTask = false;
	
	public static int errorCount = 0;
	public static boolean isUpdatePhotoSmall = false; 
	
	public static List<String> turnRow; //очередь для закачки малых фото
	
	public static String DB_COLOR = "";
	public static String DB_PATH = "";
	public static String DB_DOMEN = "";
	public static int DB_PAGE = 0;
	
	/**
	 * Fetches one page of photo results, parses it into [id, big url, packed sizes] rows and
	 * appends them to the shared row list.
	 */
	public class loadAllPhotoSmallNewAsuncTask extends AsyncTask<Integer, Void, List<String[]>> {

		String newPath = "";
		Context context;
		/**
		 * Default size choice used when the preference cannot be read.
		 */
		int iDefaultSize = 2;
		
		boolean isStopNextPage = false;
		
		public loadAllPhotoSmallNewAsuncTask(Context con) {
			super();
			context = con;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadAllPhotoSmallAsuncTask = true;
			
			// The base url, color and sort are fixed on the UI thread. The page number is added
			// later in doInBackground.
			newPath = DB_PATH;
			
			//а если есть цвет то присобачим и его
			if (DB_COLOR.length() > 0) {
				newPath += "&icolor=" + DB_COLOR;
			}
			
			try {
				if(preferences == null) {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
				}
				
				//получим в каком размере мы хотим фотки для повоев
				iDefaultSize = preferences.getInt("selectDefaultSize", 2);
				
			}catch(Exception e) {}
			
			try {
				// If preferences could not be obtained above, this throws and sorting is left off.
				// Sorting is on by default, since the default value is 1.
				int iSort = preferences.getInt("prefPopulareSorting", 1);
				if (iSort == 1) {
					newPath += "&sort=1";
				}
			}catch(Exception e) {}
			
			try {
				if (adapterForPhotoSmall != null) {
					adapterForPhotoSmall.notifyDataSetChanged();
				}
				
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			}catch (Exception e) {}
			
			
		}
		
		@Override
		protected List<String[]> doInBackground(Integer... arg0) {
			
			// The first request has no page parameter. Later ones send &p=1, &p=2 and so on. The
			// counter advances even when the request fails.
			if (DB_PAGE > 0) {
				newPath += "&p="+DB_PAGE;
			}
			
			DB_PAGE++;
			
			URL url = null;
			URLConnection urlConn = null;
			InputStream con = null;
			String responseString = "";
			
			try {
				
				url = new URL(newPath);
				urlConn = url.openConnection();
				
			} catch (IOException e) {
				// errorCount counts only failures to build the url or open the connection, not
				// connect or read failures.
				errorCount++;
				e.printStackTrace();
			} catch(Exception ex) {
				errorCount++;
				ex.printStackTrace();

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			//коннект установим если не установлен
			if (urlConn != null) {
				try {
					// Sends a fixed desktop browser User-Agent header with every request.
					urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
				} catch(Throwable e) {}
				
				try {
					// Reads time out after 10 s and connects after 3 s.
					urlConn.setReadTimeout(10000);
					urlConn.setConnectTimeout(3000);
					urlConn.connect();
					
					con = new BufferedInputStream(urlConn.getInputStream());
					
					
				}catch(Exception ex) {
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			
			//читаем ответ, если подключились хорошо
			if (con != null) {
				try {
					// Each chunk holds 1024 * 100 = 102400 bytes and is decoded with the platform
					// default charset.
					byte[] buffer = new byte [1024 * 100];
					int data = 0;
					int currentIndex = 0;
					
					try {
						while ((data = con.read()) != -1) {
							buffer[currentIndex] = (byte) data;					
							currentIndex++;
							if (currentIndex >= buffer.length) {
								responseString += new String(buffer);
								buffer = new byte [1024 * 100];
								currentIndex = 0;
							}
						}
						
						if (currentIndex > 0) {
							responseString += new String(buffer);
						}
					} catch (Exception e) {}
					
					try {
						con.close();
					} catch(Exception e) {}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			
			List<String[]> rowPhoto_ = null;
			try {
				String sRows = new String(responseString);
				
				//массив найденных фоток
				// 0 - id фото, 1 - урл большой фотки, 2 - строка размеров с урлами
				rowPhoto_ = new ArrayList<String[]>();
				
				
				//есть ответ надо парсить
				if (sRows.length()>0) {
					
					int iStart = 0;
					
					//начинаем парсить 
					int i_start = -1;
					
					boolean ifExit = false;
					
					while (!ifExit) {
						
						i_start = sRows.indexOf("dups&quot;:[", iStart);
						// The next search resumes 15 characters past the marker start, so each
						// "dups" block is visited once and the loop ends when no marker is left.
						iStart = i_start + 15;
						
						if (i_start >= 0) {
							try {
								int iEnd = sRows.indexOf("}],", iStart);
								if (iEnd >=0) {
									
									// One photo's block runs from its "dups" marker to the next
									// "}],". After &quot; becomes a single quote, the keys read as
									// 'width':, 'height': and 'url':'.
									String sRow = sRows.substring(i_start, iEnd);
									//заменяем что можно
									sRow = sRow.replaceAll("&amp;", "&");
									sRow = sRow.replaceAll("&quot;", "'");
									
									if (sRow.length() > 0) {
										
										int iStartIndex = sRows.indexOf("thumb&quot;:{&quot;url", iStart);
										if (iStartIndex >= 0) {
											
											iEnd = sRows.indexOf("}", iStartIndex);
											// Adding 13 skips "thumb&quot;:{". The thumb object is
											// searched in the whole response after iStart, not
											// only inside sRow.
											String s11 = new String(sRows.substring(iStartIndex + 13, iEnd).replaceAll("&amp;", "&"));
											// The 22 characters skipped are the escaped
											// "&quot;url&quot;:&quot;" prefix, so sImageId is the
											// thumbnail url value itself; searching from 23 keeps
											// it at least one character long.
											String sImageId = new String (s11.substring(22, s11.indexOf("&quot;,", 23)));
											
											//фотку добавлял ли уже что бы ожной и той же не было
											boolean isNewSmallPhoto = true;
											try {
												// Duplicates are checked only against rows of this
												// same page.
												if (rowPhoto_.size()>0) {
													for (int i = 0; i < rowPhoto_.size(); i++) {
														if (rowPhoto_.get(i)[0].equals(sImageId)) {
															isNewSmallPhoto = false;
															break;
														}
													}
												}
											} catch (Exception e) {}
											
											if (isNewSmallPhoto) {
												String sName	  = "";
												
												//все собранные размеры с урлами одной строкой
												String sNames = "";
												
												iStartIndex = 0;
												int iStartName = 0;
												int i_endName  = 0;
												
												boolean ifStopName = false;
												boolean isNameError = false;
												
												//запомним размеры для определения лучшего размера при такой сортировке
												String sWidth = "";
												String sHeight = "";
												String sUrl = "";
												
												//этот массив для хранения всех размеров фотки с дублями 
												ArrayList<String[]> duplicats = new ArrayList<String[]>(); // 0 - width 1 - height 2 - url
												
												try {
													while (!ifStopName) {
														//находим индексы iStartName, i_endName для того что бы найти значение находящиеся между ними
														iStartName = sRow.indexOf("{", iStartIndex);
														if (iStartName >= 0) {
															iStartName++;
															i_endName = sRow.indexOf("}", iStartName);
															iStartIndex = i_endName;
															
															if (i_endName >= 0) {
																sWidth = "";
																sHeight = "";
																sUrl = "";
																
																//берем значение
																s11 = sRow.substring(iStartName, i_endName + 1);
																if (s11.length()>0) {
																	
																	sName = "name#";
																	
																	//width height
																	int iW = s11.indexOf("'width':");
																	int iH = 0;
																	if (iW >= 0) {
																		iW += 8;
																		iH  = s11.indexOf(",", iW);
																	
																		sName += new String(s11.substring(iW, iH));
																		sWidth = new String(s11.substring(iW, iH));
																	}
																	
																	iW = s11.indexOf("'height':");
																	if (iW >= 0) {
																		iW += 9;
																		// Height is read up to "}", so it is taken as the
																		// last key of each size object.
																		iH  = s11.indexOf("}", iW);
																		
																		sName += "x" + new String(s11.substring(iW, iH));
																		sHeight = new String(s11.substring(iW, iH));
																		
																	}
																	
																	//url
																	iW = s11.indexOf("'url':'");
																	if (iW >= 0) {
																		iW += 7;
																		iH = s11.indexOf("'", iW);
																		// Each size is packed as "name#WxH#url#URL#".
																		// onPostExecute splits sNames on these same tags, so
																		// both must change together.
																		sName += "#url#" + new String(s11.substring(iW, iH)) + "#";
																	
																		sUrl = new String(s11.substring(iW, iH));
																		
																		try {
																			// Each size is stored as [longer side, shorter side,
																			// url]. If a side does not parse, the raw
																			// width/height order is kept.
																			if (Integer.valueOf(sWidth) > Integer.valueOf(sHeight)) {
																				duplicats.add(new String[] {sWidth, sHeight, sUrl});
																			}else {
																				duplicats.add(new String[] {sHeight, sWidth, sUrl});
																			}
																		}catch(Exception ex) {
																			try{
																				duplicats.add(new String[] {sWidth, sHeight, sUrl});
																			}catch(Exception e) {}
																		}
																	}
																	
																	//запихнем собранное
																	if (sName.length() > 10) {
																		sNames += sName;
																	}
																}
															}else {
																//убираем зацикл
																ifStopName = true;
															}
														}else {
															//убираем зацикл
															ifStopName = true;
														}
													}
												}catch(Exception ex) {
													ex.printStackTrace();
													isNameError = true;
												}
													
												String sUrlBigPhoto = "";
												
												if (!isNameError) {
													//если несколько дубликатов в массиве то выберем по настройке размера
													try {
														// Size choice depends on the selectDefaultSize
														// preference. 1 takes the smallest longer side. 3
														// takes the largest where both sides are under 2000,
														// else the first. Any other value takes the last
														// entry with a longer side between 600 and 1000,
														// exclusive, else the middle one. Example for the
														// default: longer sides 500, 800, 1200 give 800;
														// 400, 1200, 1600 give index 3/2 = 1, i.e. 1200.
														if (duplicats.size() > 1) {
															if (iDefaultSize == 1) {
																int iSize_ = 9999;
																int iFindIndex = -1;
													
																for (int i = 0; i < duplicats.size(); i++) {
													
																	if (Integer.valueOf(duplicats.get(i)[0]) < iSize_) {
																		iSize_ = Integer.valueOf(duplicats.get(i)[0]); 
																		iFindIndex = i;
																	}
																}
															
																if (iFindIndex >= 0) {
																	sUrlBigPhoto = duplicats.get(iFindIndex)[2]; 
																}else {
																	//возьмем последнее
																	sUrlBigPhoto = duplicats.get(duplicats.size() - 1)[2];
																}
													
															}else {
																if (iDefaultSize == 3) {
																	int iSize_ = 0;
																	int iFindIndex = -1;
													
																	//будем искать самый большой размер меньше 2000
																	for (int i = 0; i < duplicats.size(); i++) {
																		if (Integer.valueOf(duplicats.get(i)[0]) > iSize_) {
																			if (Integer.valueOf(duplicats.get(i)[0]) < 2000 & Integer.valueOf(duplicats.get(i)[1]) < 2000) { 
																				iSize_ = Integer.valueOf(duplicats.get(i)[0]);
																				iFindIndex = i;
																			}
																		}
																	}
																	if (iFindIndex >= 0) {
																		sUrlBigPhoto = duplicats.get(iFindIndex)[2];
																	}else {
																		sUrlBigPhoto = duplicats.get(0)[2];
																	}
													
																}else {
																	//берем все что больше 600 и меньше 1000 и посление закидываем 
													
																	sUrlBigPhoto = "";
																	for (int i = 0; i < duplicats.size(); i++) {
																		if (Integer.valueOf(duplicats.get(i)[0]) > 600 & Integer.valueOf(duplicats.get(i)[0]) < 1000) {
																			sUrlBigPhoto = duplicats.get(i)[2];				
																		}
													
																	}
													
																	if (sUrlBigPhoto.length() == 0) {
																		//если не нашли то берем среденее с массива
												
																		sUrlBigPhoto = duplicats.get(duplicats.size() / 2)[2];
													
																	}
													
																}
													
															}
												
													
														}else {
															//если ден один то отдаем его
															if (duplicats.size() > 0 ) {
																sUrlBigPhoto = duplicats.get(0)[2];
															}
														}
													
													}catch(Exception e) {
														e.printStackTrace();
													}
													
													//на всякий случай проверим что бы была фотка
													if (sUrlBigPhoto.length() == 0) {
														sUrlBigPhoto = new String(sImageId);
													}
												}
												
												rowPhoto_.add(new String[] {sImageId, sUrlBigPhoto, sNames});
											}
										}
									}
								}
							}catch(Throwable e) {
								
							}

						}else {
							ifExit = true;
						}
					}
										
				}else {
					// An empty response or a page with no new rows stops further paging.
					isStopNextPage = true;
				}

			}catch (Exception e) {
				e.printStackTrace();
				// A null result leaves isStopNextPage false, so the nextPage row is added again.
				return null;
			} catch (Error e) {
				return null;
			}
			
			try {
				if (rowPhoto_.size() == 0) {
					isStopNextPage = true;
				}
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			} catch (Error e) {
				return null;
			}
			
			return rowPhoto_;
		}
		
		@Override
		protected void onPostExecute(List<String[]> result) {
			
			if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						
						//массив размеров фотки: 0 - размер, 1 - урл
						ArrayList<String[]> photos = new ArrayList<String[]>();
						try {
							
							//разложим урлы фоток 
							String sData = result.get(i)[2];
							
							int iStart = 0;
							int iEnd = 0;
							
							boolean ifStop = false;
							String sUrl = "";
							
							String sName = "";
							while (!ifStop) {
								
								// Rebuilds [size label, url] pairs from the packed
								// "name#WxH#url#URL#" string.
								iStart = sData.indexOf("name#", iEnd);
								
								if (iStart >= 0) {
									
									iStart += 5;
									iEnd = sData.indexOf("#", iStart);
									sName = new String(sData.substring(iStart, iEnd));
									if (sName.length() > 0) {
										iStart = sData.indexOf("url#", iEnd);
										if (iStart >= 0) {
											iStart = iStart + 4;
											iEnd = sData.indexOf("#", iStart);
											
											sUrl = sData.substring(iStart, iEnd);
											if (sUrl != null && sUrl.length() > 0) {
												
												photos.add(new String[] {sName, sUrl});
												
											}
											
											
										}else {
											ifStop = true;
										}
										
									}
									
									
								}else {
									ifStop = true;
								}
								
								
							}
							
							
						}catch(Exception ex) {}

						ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall(
								"",
								result.get(i)[0], 
								DB_DOMEN, 
								result.get(i)[1], 
								photos,
								getSmallPhotoFileOfMD5(result.get(i)[0]),
								getPhotoFileOfMD5(result.get(i)[1])
								));

						isUpdatePhotoSmall = true;
						
						// Only thumbnails without an existing cached file are queued for download.
						if ((getSmallPhotoFileOfMD5(result.get(i)[0]) == null) || !getSmallPhotoFileOfMD5(result.get(i)[0]).exists()) {
							//закачиваем только ту тумбнелищу еслиона не закачана
							turnRow.add(result.get(i)[0]);
						}
					}
					
					testNewTurnRow(context);
			}
			
			
			//удаляем старую строку nextPage
			try {
				if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
					for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
						if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null)
							if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {
								ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
						}
					}
				}
			} catch(Exception e) {}
			
			if (!isStopNextPage) {
				ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall(
						"nextPage",
						"", 
						"", 
						"", 
						null,
						null,
						null
						));
				
				// This flag is cleared only when another page follows, so it stays true once the
				// last page is reached.
				isLoadAllPhotoSmallAsuncTask = false;
			}
			
			try {
				
			
				if (adapterForPhotoSmall != null) {
					adapterForPhotoSmall.notifyDataSetChanged();
				}
				
				if (adapterForPhoto != null) {
					adapterForPhoto.notifyDataSetChanged();
				}
			}catch (Exception e) {
				
			}
			
			try {
				if (getInstance() != null && getInstance().bigImage != null) {
					
					// When no big photo has been chosen yet, the first row is shown.
					if (!isNewBigPhoto) {
						getInstance().setNewBigPhoto(0);
					}
					
				}
			}catch (Throwable ex) {
			}
		}
		
	}
}
