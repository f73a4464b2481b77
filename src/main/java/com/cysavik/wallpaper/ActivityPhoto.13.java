package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhoto extends Activity {
	ViewPager viewPagerPhoto;
	public AdapterForMultiPhoto adapterForPhoto;
	public static List<Integer> turnRow = null;
	static boolean isTurnLoadSmallPhotoAsyncTask = false;
	ArrayList<int[]> rowNowDownloadBigPhotoPosition;
	public static boolean isTurnLoadSmallPhotoPositionAsyncTask = false;
	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	public static int nowDownloadBigPhotoPosition2 = -1;

	public class noTurnLoadPhotoSmallRowAsuncTask
			extends
				AsyncTask<Integer, Boolean, List<String[]>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isTurnLoadSmallPhotoAsyncTask = true;
			if (rowNowDownloadBigPhotoPosition == null)
				rowNowDownloadBigPhotoPosition = new ArrayList<int[]>();

		}

		Context ctx;

		public noTurnLoadPhotoSmallRowAsuncTask(Context ctx) {
			this.ctx = ctx;
		}

		int nowPositionTurnRow = -1, nowPosition = -1;

		@Override
		protected List<String[]> doInBackground(Integer... urls) {

			return null;
		}
	}

	/**
	 * Downloads the big photo of one row position into its local file, trying each known address.
	 */
	private static class turnLoadPhotoSmallRowPositionAsyncTask
			extends
				AsyncTask<Integer, Boolean, List<String[]>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isTurnLoadSmallPhotoPositionAsyncTask = true;

			// The position is marked as downloading before it is taken off the queue.
			nowDownloadBigPhotoPosition2 = position;

			// drop this position from the waiting queue (the head is left alone)
			if (position >= 0 && turnRow != null
					&& turnRow.size() > 0) {
				for (int i = 1; i < turnRow.size(); i++) {
					if (turnRow.get(i) == position) {
						turnRow.remove(i);
						return;
					}
				}
			}

		}

		int position = -1;

		public turnLoadPhotoSmallRowPositionAsyncTask(Context ctx_,
				int numberRow) {
			position = numberRow;
		}

		@Override
		protected List<String[]> doInBackground(Integer... urls) {

			if (position >= 0) {

				try {

					// The exit flag is read once here and afterwards only between full blocks.
					if (exitTurnLoadSmallPhotoAsyncTask)
						return null;

					publishProgress(false);
					ArrayList<String> Width = null;
					try {

						Width = new ArrayList<String>();

						// When not in full HD, the current big-photo address is tried first and
						// again after every other size; in full HD only the other sizes are tried.
						if (!ActivityPhotoSmall.isFullHD
								&& ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getHrefBigPhoto()
										.length() > 0) {
							Width.add(ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).getHrefBigPhoto());
						}

						try {
							if (ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).getOtherSize() != null
									&& ActivityPhotoSmallStatic.rowPhotoSmall
											.get(position).getOtherSize()
											.size() > 0)
								for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getOtherSize().size(); i++) {
									Width.add(((String[]) ActivityPhotoSmallStatic.rowPhotoSmall
											.get(position).getOtherSize().get(i))[1]);
								}
						} catch (Exception e) {
						}

						if (!ActivityPhotoSmall.isFullHD
								&& ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getHrefBigPhoto()
										.length() > 0) {
							Width.add(ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).getHrefBigPhoto());
						}

						// try the collected addresses in turn until one is downloaded
						for (int i = 0; i < Width.size(); i++) {

							FileOutputStream output = null;
							HttpURLConnection connection = null;
							InputStream stream = null;
							File file = null;
							try {

								if (Width.size() == 0) {

									return null;
								}

								// The stored address is switched before the attempt, so it always
								// names the source last tried.
								ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).setHrefBigPhoto(
												Width.get(i));

								String urls_ = new String(Function.getRusToInternet(
										Width.get(i).replaceAll("//", "/"))
										.replaceAll("http:/", "http://")
										.replaceAll("%2F", "/"));

								// The file is derived from the address only once; every later
								// address writes into that same file.
								file = ActivityPhotoSmallStatic.rowPhotoSmall
										.get(position).getFileBigPhoto();
								if (file == null) {
									file = ActivityPhotoSmall.getPhotoFileOfMD5(ActivityPhotoSmallStatic.rowPhotoSmall
											.get(position).getHrefBigPhoto());
									ActivityPhotoSmallStatic.rowPhotoSmall
									.get(position).setFileBigPhoto(file);
								}
								// Deleting and recreating the file makes each attempt start from
								// an empty file.
								if (file.exists()) {
									file.delete();
								}
								file.createNewFile();

								output = new FileOutputStream(file);
								connection = ((HttpURLConnection)new URL(urls_).openConnection());
							} catch (Exception e) {
								e.printStackTrace();
								// A failure before connecting skips to the next address; running
								// out of memory ends the whole task.
								continue;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}

							try {
								connection.setReadTimeout(20000);
								connection.setConnectTimeout(5000);
								connection.connect();
								stream = new BufferedInputStream(
										connection.getInputStream(), 1024 * 8);
							} catch (Exception e) {
								try {
									output.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								continue;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}

							// set when the download was cancelled midway
							boolean stopped = false;
							try {
								byte data[] = new byte[8192];
								int i_ = 0;
								int v = 0;
								// Bytes are read one at a time into an 8192-byte block;
								// cancellation is checked only when a block fills. For 20000
								// bytes: two 8192-byte writes, then 3616 bytes at end of stream.
								while (true) {

									v = stream.read();

									if (v == -1) {
										if (i_ > 0) {
											output.write(data, 0, i_);
										}
										stream.close();
										output.close();
										break;
									}
									data[i_] = (byte) v;

									i_++;

									if (i_ >= data.length) {

										if (exitTurnLoadSmallPhotoAsyncTask) {
											stream.close();
											output.close();
											stopped = true;
											break;
										} else {
											output.write(data);
											data = new byte[8192];
											i_ = 0;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								try {
									if (stream != null) {
										stream.close();
									}
									if (output != null) {
										output.close();
									}
								} catch (Exception e1) {
									// already closed or broken
								}
								try {
									connection.disconnect();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								if (file.exists()) {
									file.delete();
								}
								// A read failure discards the partial file and moves on to the
								// next address.
								continue;
							} catch (OutOfMemoryError e) {
								try {
									if (stream != null) {
										stream.close();
									}
									if (output != null) {
										output.close();
									}
								} catch (Exception e1) {
									// already closed or broken
								}
								try {
									connection.disconnect();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								if (file.exists()) {
									file.delete();
								}
								return null;
							}

							try {
								connection.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// A cancelled download leaves no partial file and stops the task
							// without trying other addresses.
							if (stopped) {
								if (file.exists()) {
									file.delete();
								}
								return null;
							}

							// The first completed download ends the task; remaining addresses are
							// not tried.
							if (file.exists()) {

								publishProgress(false);

								return null;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						// out of memory: give up silently
					}

				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					// out of memory: give up silently
				}

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... progress_) {
			super.onProgressUpdate(progress_);

			try {
				// The pager is refreshed only while this position is the page on screen.
				if (getInstance() != null
						&& getInstance().viewPagerPhoto.getCurrentItem() == position
						&& getInstance().adapterForPhoto != null) {
					getInstance().adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			ActivityPhotoSmall.startGC();
		}

		@Override
		protected void onPostExecute(final List<String[]> rowPhotoSmall_) {

			// Clearing both flags lets another position task start and unmarks this position.
			isTurnLoadSmallPhotoPositionAsyncTask = false;
			nowDownloadBigPhotoPosition2 = -1;

			try {
				if (getInstance() != null
						&& getInstance().viewPagerPhoto.getCurrentItem() == position
						&& getInstance().adapterForPhoto != null) {
					getInstance().adapterForPhoto.notifyDataSetChanged();
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			try {
				if (ActivityPhotoSmall.getInstance() != null
						&& ActivityPhotoSmall.getInstance().bigImage != null) {
					ActivityPhotoSmall.getInstance().setNewBigPhoto(
							ActivityPhotoSmall.nowPosition);
				}
			} catch (Exception e) {
			} catch (Error e) {
			}

			ActivityPhotoSmall.startGC();
		}
	}

}
