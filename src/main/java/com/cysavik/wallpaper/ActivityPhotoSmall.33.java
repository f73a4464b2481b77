package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall  extends Activity {
	public static int nowPosition;
	public static List<Integer> turnRowBig;
	public static int nowDownloadBigPhotoPosition=-1;

	/**
	 * Decodes the stored big photo for one position off the UI thread, downsampled toward
	 * iWidthBigImg x iHeightBigImg.
	 */
	private class setNewBigPhotoAcync extends AsyncTask<Boolean,Boolean, Bitmap>{
		int position;
		public setNewBigPhotoAcync(int position){
			this.position=position;
		}

		@Override
		protected  void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected  Bitmap doInBackground(Boolean ... params){
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the image size, so no pixel memory is allocated yet.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), null, options);
				int scale=1;
				// Doubles the sample size while both halved sides still reach the target. For
				// 4000x3000 and 100x100, scale becomes 16, giving about 250x187.
				while (options.outWidth / scale / 2 >= iWidthBigImg && options.outHeight / scale / 2 >= iHeightBigImg) {
					scale *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				options.inPurgeable = true;
				// A new stream is opened because the bounds pass has already consumed the first
				// one.
				Bitmap btmResBigImg = BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), null, options);
				return btmResBigImg;
			} catch(Exception localException) {
				try {
					// On any failure a 1px placeholder is returned; null only if that also fails.
					return BitmapFactory.decodeResource(getResources(), R.drawable.null_1px);
				} catch (Exception | Error e) {
					return null;
				}
			}catch (Error localError) {
				try {
					return BitmapFactory.decodeResource(getResources(), R.drawable.null_1px);
				} catch (Exception | Error e) {
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap image){
			try{
				startGC();
			} catch(Throwable localThrowable) {}
		}
	}

	/**
	 * Checked between queue items and every 8 KB of download; when true, the download task returns
	 * and deletes the partial file.
	 */
	static boolean exitTurnLoadSmallPhotoAsyncTask=false;

	/**
	 * Drains turnRowBig. For each position it tries every candidate URL until one yields a usable
	 * file, then moves on to the next position.
	 */
	public class turnLoadPhotoBigRowAsuncTask extends AsyncTask<Integer, String,List<String[]>>{
		int nowPositionturnRowBig=-1;
		Context ctx;

		ArrayList<String> rowListUrl=new ArrayList<String>();
		ArrayList<String> rowListUrlHD=new ArrayList<String>();


		public turnLoadPhotoBigRowAsuncTask(Context ctx){
			this.ctx=ctx;
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected List<String[]> doInBackground(Integer ... urls) {
			if(turnRowBig!=null && turnRowBig.size()>0){
				// Works through the queue until it is empty; the currently shown position is taken first
				turnLoop:
				while(true){
					int position;
					try{
						try{
							if(!(turnRowBig.size()>0)) return null;
							position=turnRowBig.get(0);
						}catch(Exception ex){
							ex.printStackTrace();
							return null;
						}
						// If the shown position is queued further back, it is pulled out and
						// downloaded first, and the head stays queued.
						if(nowPosition!=position){
							try{
								for(int j=0;j<turnRowBig.size();j++){
									try{
										if(nowPosition==turnRowBig.get(j)){
											position=turnRowBig.get(j);
											turnRowBig.remove(j);
											break;
										}
									}catch(Exception ex){
									}
								}
							}catch(Exception ex){
							}
						}
						try{
							// The head is removed only when it is the position chosen above.
							if(turnRowBig.get(0)==position){
								turnRowBig.remove(0);
							}
						}catch(Exception ex){
						}
						if(exitTurnLoadSmallPhotoAsyncTask) return null;
					}catch(OutOfMemoryError ex){
						ex.printStackTrace();
						return null;
					}
					try{
						// Published so other code can see which position is downloading.
						nowDownloadBigPhotoPosition=position;
						if(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getHrefBigPhoto().length()>0){
							rowListUrl.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getHrefBigPhoto());
						}
						try{
							if(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize()!=null && ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size()>0){
								for(int p=0;p<ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().size();p++){
									try{
										String size=ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(p)[0];
										int width=0;
										// Sizes are read as "WIDTHxHEIGHT"; without an "x" the
										// width stays 0 and the URL counts as normal size.
										if(size.indexOf("x", 0)>=0){
											width=Integer.valueOf(new String(size.substring(0, size.indexOf("x", 0))));
										}
										// Wider than 1700 counts as HD; these URLs are appended
										// after the others, so they are tried last.
										if(width>1700){
											rowListUrlHD.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(p)[1]);
										}else{
											rowListUrl.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getOtherSize().get(p)[1]);
										}
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						try{
							if(rowListUrlHD!=null && rowListUrlHD.size()>0){
								for(int k=0;k<rowListUrlHD.size();k++){
									rowListUrl.add(rowListUrlHD.get(k));
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// n starts at -1 and is raised at the top, so every continue still moves
						// to the next URL.
						for(int n=-1;n<rowListUrl.size()-1;){
							n++;
							if (rowListUrl==null || rowListUrl.size()==0){
								break;
							}
							byte[] buffer = new byte[1024*8];
							int loopReadCounter=0;
							FileOutputStream out = null;
							InputStream in = null;
							HttpURLConnection urlConnection = null;
							File bigPhoto;
							String url;
							try {
								// The item's href is set to each URL as it is tried, so after the
								// loop it holds the last one attempted.
								ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setHrefBigPhoto(rowListUrl.get(n));
								url = Function.getRusToInternet(rowListUrl.get(n).replaceAll("//", "/")).replaceAll("http:/", "http://").replaceAll("%2F", "/");
								url = new String(url);
								File bigPhotoFile = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
								// The file is created once per item and reused for later URLs.
								if(bigPhotoFile==null) {
									bigPhotoFile=getPhotoFileOfMD5(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getHrefBigPhoto());
									ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setFileBigPhoto(bigPhotoFile);
								}
								// Starts each attempt from an empty file.
								if (bigPhotoFile.exists()) {
									bigPhotoFile.delete();
								}
								bigPhotoFile.createNewFile();
								bigPhoto = new File(bigPhotoFile.getAbsolutePath());
							} catch (Exception ex1) {
								ex1.printStackTrace();
								continue;
							} catch (OutOfMemoryError ex1) {
								ex1.printStackTrace();
								break;
							}
							try {
								try {
									out = new FileOutputStream(bigPhoto);
								} catch (Throwable em) {
									out = null;
								}
								try {
									urlConnection = (HttpURLConnection) new URL(url).openConnection();
								} catch (Exception ex) {
									try {
										if (out != null) {
											out.close();
										}
									} catch (Exception ex2) {
										ex2.printStackTrace();
										continue;
									}
									out = null;
									urlConnection = null;
								}
								try {
									urlConnection.setReadTimeout(15000);
									urlConnection.setConnectTimeout(3000);
									urlConnection.connect();
								} catch (Exception ex) {
									if (out != null) {
										out.close();
									}
									out = null;
								}
								try {
									in = new BufferedInputStream(urlConnection.getInputStream(), 1024 * 8);
								} catch (Exception ex) {
									if (out != null) {
										out.close();
									}
									out = null;
									in = null;
								}
								boolean validPhoto = false;
								try {
									int bytesRead;
									// Bytes are copied one at a time into an 8 KB buffer. The exit
									// flag is checked only when the buffer fills.
									while ((bytesRead = in.read()) != -1) {
										buffer[loopReadCounter] = (byte) bytesRead;
										loopReadCounter++;
										if (loopReadCounter >= 1024 * 8) {
											loopReadCounter = 0;
											if (exitTurnLoadSmallPhotoAsyncTask) {
												if (in != null) {
													in.close();
												}
												if (out != null) {
													out.close();
												}
												if (urlConnection != null) {
													try {
														urlConnection.disconnect();
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
												if (bigPhoto.exists()) {
													bigPhoto.delete();
												}
												return null;
											}
											out.write(buffer);
											buffer = new byte[1024 * 8];
										}
									}
									if (loopReadCounter > 0) {
										if (out != null) out.write(buffer);
									}
									if (bigPhoto.exists() && bigPhoto.length() > 0) {
										// small files are checked to really be a decodable image
										if(bigPhoto.length()<50000){
											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inJustDecodeBounds = true;
											BitmapFactory.decodeStream(new FileInputStream(bigPhoto.getAbsolutePath()), null, options);
											validPhoto = options.outWidth > 0;
										}else{
											validPhoto = true;
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									if (in != null) {
										in.close();
									}
									if (out != null) {
										out.close();
									}
									if (urlConnection != null) {
										try {
											urlConnection.disconnect();
										} catch (Exception ex2) {
											ex2.printStackTrace();
										}
									}
									if (bigPhoto.exists()) {
										bigPhoto.delete();
									}
									continue;
								} catch (OutOfMemoryError ex) {
									ex.printStackTrace();
									if (in != null) {
										in.close();
									}
									if (out != null) {
										out.close();
									}
									if (urlConnection != null) {
										try {
											urlConnection.disconnect();
										} catch (Exception ex2) {
											ex2.printStackTrace();
										}
									}
									if (bigPhoto.exists()) {
										bigPhoto.delete();
									}
									break;
								}
								if (in != null) {
									try {
										in.close();
									} catch (Throwable th) {}
								}
								if (out != null) {
									try {
										out.close();
									} catch (Throwable th) {}
								}
								if (urlConnection != null) {
									try {
										urlConnection.disconnect();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								// A valid file ends this position; otherwise the next URL is
								// tried.
								if (validPhoto) {
									continue turnLoop;
								}
							} catch (Exception ex) {
								if (urlConnection != null) {
									try {
										urlConnection.disconnect();
									} catch (Throwable th) {}
								}
							} catch (OutOfMemoryError ex) {
								ex.printStackTrace();
								break;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}catch(OutOfMemoryError ex){
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<String[]> result) {
			try{
				if (rowListUrl!=null)rowListUrl.clear();rowListUrl=null;
				if (rowListUrlHD!=null)rowListUrlHD.clear();rowListUrlHD=null;
			}catch(Throwable th){}
			try{
				ctx=null;
				// After the queue is done, the currently shown position is decoded.
				setNewBigPhoto(nowPosition);
				startGC();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Target size for downsampling in setNewBigPhotoAcync.
	 */
	int iWidthBigImg=100, iHeightBigImg=100;
}
