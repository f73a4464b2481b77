package com.cysavik.wallpaper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhoto extends Activity {

	public static String nowDownloadBigPhotoURL = "";
	static int iConnectTimeoutCount = 0;
	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	public static List<Integer> turnRow;
	ArrayList<int[]> rowNowDownloadBigPhotoPosition;
	public static int nowDownloadBigPhotoPosition = -1;

	public AdapterForMultiPhoto adapterForPhoto;

	/**
	 * Takes one queued row position, tries its candidate big-photo URLs in order, keeps the first
	 * usable file, then publishes progress so the pager redraws.
	 */
	public class noTurnLoadPhotoSmallRowAsuncTask extends AsyncTask<Integer, Boolean, List<String[]>> {
		int nowPosition = -1;

		@Override
		protected List<String[]> doInBackground(Integer... params) {
			try {
				if (turnRow != null && turnRow.size() > 0) {
					// The most recently queued position is the default; the loop below swaps in
					// the currently shown item if it is queued.
					nowPosition = turnRow.get(turnRow.size() - 1);
					// prefer the queued position that is currently shown
					try {
						if (viewPagerPhoto != null && viewPagerPhoto.getCurrentItem() != nowPosition) {
							for (int i = 0; i < turnRow.size(); i++) {
								try {
									if (viewPagerPhoto.getCurrentItem() == turnRow.get(i)) {
										nowPosition = turnRow.get(i);
										turnRow.remove(i);
										break;
									}
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e) {
					}
					try {
						// Removes the default entry only when it was the one chosen; a chosen
						// current item was already removed in the loop above.
						if (turnRow.get(turnRow.size() - 1) == nowPosition) {
							turnRow.remove(turnRow.size() - 1);
						}
					} catch (Exception e) {
					}
					// The position is already dequeued at this point, so exiting here drops it
					// from the queue.
					if (exitTurnLoadSmallPhotoAsyncTask == true) {
						return null;
					}
					nowDownloadBigPhotoPosition = nowPosition;
					rowNowDownloadBigPhotoPosition.add(new int[] { nowPosition, 0 });
					List<String> listURL = new ArrayList<String>();
					List<String> largeSize2000PX = new ArrayList<String>();
					if (ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getHrefBigPhoto().length() > 0) {
						listURL.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getHrefBigPhoto());
					}
					try {
						if (ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size() > 0) {
							for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().size(); i++) {
								try {
									String size = ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i)[0];
									// The width is the part before "x": "1920x1080" gives 1920 >
									// 1700 and goes to the late list, while "1024x768" is tried in
									// order. An entry whose width does not parse is skipped.
									if (size.indexOf("x", 0) > 0 && Integer.valueOf(new String(size.substring(0, size.indexOf("x", 0)))) > 1700) {
										largeSize2000PX.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i)[1]);
									} else {
										listURL.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getOtherSize().get(i)[1]);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// sizes wider than 1700 px are tried last
					try {
						if (largeSize2000PX.size() > 0) {
							for (int i = 0; i < largeSize2000PX.size(); i++) {
								listURL.add(largeSize2000PX.get(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// i starts at -1 and is raised first thing in the body, so indices 0 to size-1
					// are tried once each.
					for (int i = -1; i < listURL.size() - 1;) {
						try {
							// The counter is static and never reset here, so after 20 attempts
							// across all tasks the longer 15 s read and 5 s connect timeouts
							// apply.
							iConnectTimeoutCount++;
							i += 1;
							if (listURL.size() == 0) {
								return null;
							}
							// The row's href is overwritten with each candidate, so the last one
							// tried stays recorded.
							ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).setHrefBigPhoto(listURL.get(i));
							nowDownloadBigPhotoURL = null;
							nowDownloadBigPhotoURL = listURL.get(i);
							String path = new String(Function.getRusToInternet(listURL.get(i).replaceAll("//", "/")).replaceAll("http:/", "http://").replaceAll("%2F", "/"));
							InputStream input = null;
							FileOutputStream fOut = null;
							HttpURLConnection connection = null;
							// The file is named from the href only when none is set yet, so every
							// later candidate writes into that same file.
							File file = ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getFileBigPhoto();
							if (file == null) {
								file = ActivityPhotoSmall.getPhotoFileOfMD5(ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).getHrefBigPhoto());
								ActivityPhotoSmallStatic.rowPhotoSmall.get(nowPosition).setFileBigPhoto(file);
							}
							// Clears the earlier candidate's content before the next download.
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
							file = new File(file.getAbsolutePath());
							fOut = new FileOutputStream(file);
							connection = (HttpURLConnection) new URL(path).openConnection();
							try {
								connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
							} catch (Exception e) {
							} catch (Error e) {
							}
							if (iConnectTimeoutCount < 20) {
								connection.setReadTimeout(7000);
								connection.setConnectTimeout(3000);
							} else {
								connection.setReadTimeout(15000);
								connection.setConnectTimeout(5000);
							}
							connection.connect();

							input = new BufferedInputStream(connection.getInputStream(), 8192);
							try {
								byte data[] = new byte[8192];
								int count = 0;
								int iCurByte;
								for (;;) {
									if ((iCurByte = input.read()) == -1) {
										if (count > 0) {
											fOut.write(data, 0, count);
										}
										break;
									}
									data[count] = (byte) iCurByte;
									count++;
									if (count < 8192) {
										continue;
									}
									// Cancellation is checked only when the buffer fills, every
									// 8192 bytes, and the partial file is then deleted.
									if (exitTurnLoadSmallPhotoAsyncTask == true) {
										input.close();
										fOut.close();
										try {
											connection.disconnect();
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (file.exists()) {
											file.delete();
										}
										return null;
									}
									fOut.write(data);
									data = new byte[8192];
									count = 0;
								}
								try {
									connection.disconnect();
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (file.exists() && file.length() > 0) {
									// Files of 50000 bytes or more are accepted without decoding.
									if (file.length() < 50000) {
										// a small file is accepted only if it decodes as an image
										try {
											BitmapFactory.Options imageOnlyForSize = new BitmapFactory.Options();
											imageOnlyForSize.inJustDecodeBounds = true;
											BitmapFactory.decodeStream(new FileInputStream(file.getAbsolutePath()), null, imageOnlyForSize);
											if (imageOnlyForSize.outWidth > 0) {
												i = 10000;
												// onProgressUpdate runs on the UI thread, where
												// views may be touched.
												publishProgress(false);
												return null;
											}
										} catch (Exception e) {
										}
									} else {
										i = 10000;
										publishProgress(false);
										return null;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (input != null) {
									input.close();
								}
								if (fOut != null) {
									fOut.close();
								}
								try {
									connection.disconnect();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								if (file.exists()) {
									file.delete();
								}
								fOut = null;
								input = null;
							}

							if (fOut != null) {
								fOut.close();
							}
							if (input != null) {
								input.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							// Running out of memory ends the whole task instead of moving on to
							// the next URL.
							return null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);

			try {
				adapterForPhoto.notifyDataSetChanged();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				setTextProperties();
			} catch (Throwable e) {
			}
			ActivityPhotoSmall.startGC();
		}
	}

	ViewPager viewPagerPhoto;
}
