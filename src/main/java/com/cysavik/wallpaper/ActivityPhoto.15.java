package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ActivityPhoto extends Activity {
	
	public AdapterForMultiPhoto adapterForPhoto;
	
	/**
	 * Очередь на загрузку фоторгафий/посторов по YDisk, если кликнули на следующую строку, а какая-то загружалась, то она загружается не полностью и появлввется следующая
	 * */
	public static List<Integer> turnRow;
	
	public static int nowDownloadBigPhotoPosition = -1;
	public static String nowDownloadBigPhotoURL = "";
	ArrayList<int[]> rowNowDownloadBigPhotoPosition;
	
	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	
	static boolean isTurnLoadSmallPhotoAsyncTask = false;
	
	/**
	 * Загрузка с еще не полностью загруженной страницы фотографии по ходу нажатиям
	 * */
	public class noTurnLoadPhotoSmallRowAsuncTask extends AsyncTask<Integer, Boolean, List<String[]>> {
		
		int nowPosition = -1;
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<String[]> result) {
			 try{
				 try{
					 nowDownloadBigPhotoURL = null;
					 nowDownloadBigPhotoURL = "";
					 nowDownloadBigPhotoPosition = -1;
					isTurnLoadSmallPhotoAsyncTask = false;
					
					try{
						// Only the first entry whose first element matches nowPosition is removed.
						if(rowNowDownloadBigPhotoPosition!=null && rowNowDownloadBigPhotoPosition.size()>0 && nowPosition>=0){
							for(int cou=0; cou< rowNowDownloadBigPhotoPosition.size(); cou++){
								if(rowNowDownloadBigPhotoPosition.get(cou)[0] == nowPosition){
									rowNowDownloadBigPhotoPosition.remove(cou);
									break;
								}
							}
						}
					}catch (Exception e){}catch (Error e){}
					try{
						adapterForPhoto.notifyDataSetChanged();
					}catch (Exception e){}catch (Error e){}
				}catch (Exception e){}catch (Error e){}
				ActivityPhotoSmall.startGC();
				
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Загрузка больших фотографий в очереди с Ядиска
	 * */
	@SuppressWarnings("resource")
	public class turnLoadPhotoBigYDiskAsynk extends AsyncTask<Integer, String, List<String[]>> {
		Context ctx;
		int previewSize;
		
		int nowPositionturnRowBig = -1;
		
		public turnLoadPhotoBigYDiskAsynk(Context ctx, int previewSize) {
			this.ctx = ctx;
			this.previewSize = previewSize;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This stays true until onPostExecute resets it, including when the queue was empty
			// and doInBackground returned at once.
			isTurnLoadSmallPhotoAsyncTask = true;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected List<String[]> doInBackground(Integer... arg0) {
			if(turnRow!=null && turnRow.size()>0){
				int cou;
				int position = -1;
				String pFrom;
				String pTo;
				String result;
				try{
				while(true){
					if(turnRow.size()>0){
						try{
							position = turnRow.get(0);
							try{
								// The position currently shown in ActivityPhotoSmall is served
								// before the queue head, so the photo the user is looking at is
								// fetched first.
								if(ActivityPhotoSmall.nowPosition!= position){
									for(cou=0; cou<turnRow.size(); cou++){
										try{
											if(ActivityPhotoSmall.nowPosition==turnRow.get(cou)){
												position = turnRow.get(cou);
												turnRow.remove(cou);
												break;
											}
										}catch (Exception e){}
									}
								}
							}catch (Exception e){}
							
							try{
								// The head is removed only when it was the one picked; if the
								// shown position jumped the queue, the head stays for a later
								// pass.
								if(turnRow.get(0)==position) turnRow.remove(0);
							}catch (Exception e){}
							
							// This exit check runs after the item has left the queue, so a
							// position dequeued here is dropped and never fetched.
							if(exitTurnLoadSmallPhotoAsyncTask) break;
							
							try{
								
								// Проверка на создание объекта
								if(ServiceYndexDisk.mHttpClient==null){ // Проверка на подключение к Яндекс Диску
									Uri uri = Uri.parse(ActivityPhotoSmall.prefYDiskURL); 
									ServiceYndexDisk.newWebdav(uri);
								}
								
								String oPath = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).path.replace("//", "/");
								pFrom = "";
								pTo = "";
								int i = oPath.length();
								// Splits at the last slash: "/a/b/c.jpg" gives pFrom "/a/b/" and
								// pTo "/c.jpg". A path of length 0 or 1 leaves both empty.
								if(i>1){
									i = oPath.lastIndexOf("/");
									if(i>=0) {
										pFrom = oPath.substring(0, i) + "/";
										pTo = oPath.substring(i, oPath.length());
									}
								}
								String uPath = ServiceYndexDisk.getReplaceWebDav(new File(oPath).toURI().toString().replace("file:", ""));
								
								File pathYD = new File(ServiceYndexDisk.getLocalPathOfYDisk().getAbsolutePath()+pFrom.replace("%20", " "));
								if(!pathYD.exists()) pathYD.mkdirs();
								
								
								// A previewSize of zero or less requests the full file instead of
								// a preview.
								if(previewSize>0){
									result = "?preview&size=" + previewSize;
									uPath = uPath + result;
								}
								
								HttpGet httpget = new HttpGet(uPath);
								
								HttpResponse response = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, httpget, ServiceYndexDisk.mHttpContext);
								
								// A non-200 reply skips to the next queued position without
								// creating a file.
								if(!(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)) continue;
								File fYD = new File(pathYD, ServiceYndexDisk.getReplaceWebDavToFileSD(pTo));
								try{
									if(fYD.exists()) fYD.delete();
								}catch (Exception e){
									e.printStackTrace();
								}
								
								BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
								FileOutputStream ieYD = new FileOutputStream(fYD);
								
								byte[] buffer = new byte[5 * 1024];
								int count, amount = 0;
								boolean stopped = false;
								try{
									while ((count = bis.read(buffer)) != -1) {
										ieYD.write(buffer, 0, count);
										// This adds 5 KB per read whatever count was, so the exit
										// flag is checked every 20 reads, which can be less than
										// 100 KB of data.
										amount += (5 * 1024);
										// the exit flag is checked after every 100 KB
										if(amount>=(100*1024)){
											amount = 0;
											try{
												if(exitTurnLoadSmallPhotoAsyncTask) {
													stopped = true;
													break;
												}
											}catch (Exception e){
												e.printStackTrace();
											}
										}
									}
								}catch (Exception e){
									e.printStackTrace();
								}
								
								if(stopped){
									// an interrupted download leaves no partial file
									try{
										ieYD.close();
										bis.close();
										if(fYD.exists()) fYD.delete();
									}catch (Exception e){
										
									}
									// Returning here ends the whole queue, not just this photo.
									return null;
								}
								
								try{
									bis.close();
								}catch (Exception e){}
								try{
									ieYD.close();
								}catch (Exception e){}
								
							}catch (Exception e){
								e.printStackTrace();
							}catch (OutOfMemoryError e){
							}
						}catch (Exception e){
							e.printStackTrace();
							// An error outside the per-photo block stops the loop, leaving the
							// remaining positions queued.
							break;
						}catch (OutOfMemoryError e){
							e.printStackTrace();
							break;
						}
					}else break;
				}
				}catch (Exception e){
					e.printStackTrace();
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
				
			}
			return null;
		}// doInBackground
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<String[]> result) {
			 try{
				 try{
					isTurnLoadSmallPhotoAsyncTask = false;
					ctx = null;
					try{
						adapterForPhoto.notifyDataSetChanged();
					}catch (Throwable e){}
					
					try{
						setTextProperties();
					}catch (Throwable e){}
					
				}catch (Exception e){}catch (Error e){}
				ActivityPhotoSmall.startGC();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
