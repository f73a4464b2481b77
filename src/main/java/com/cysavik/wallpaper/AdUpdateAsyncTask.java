/*
 * Fetches five integer advertising settings from a configuration host over HTTP on a background
 * thread, then saves the positive ones to the default SharedPreferences along with an update
 * timestamp or an error counter. Two other tasks send a wallpaper's url and href, or a bad image's
 * md5 and urls, to logging endpoints and ignore the response. Before building the query string
 * they replace "&" and "=" in those values with placeholder tokens. Each task's fields are written
 * in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main thread.
 * readAll drains a response body into a string.
 */
package com.cysavik.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdUpdateAsyncTask {
	private static final String TAG = "Wallpapers::AdUpdateAsyncTask";
	private static final boolean isTAG = false;
	private static final boolean isTAGALL = false;

	/**
	 * Reads the stream to its end, closes it, and decodes the bytes with the platform default charset.
	 */
	private static String readAll(InputStream is) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int r;
			while ((r = is.read(buffer)) != -1) {
				out.write(buffer, 0, r);
			}
			return new String(out.toByteArray());
		} finally {
			is.close();
		}
	}

	/**
	 * Every setting starts at -1 so that a value that was never fetched is skipped by the "> 0"
	 * checks in onPostExecute. The five requests run in a fixed order (day, admob, mobclix, pr,
	 * rnd), and the first failure returns at once. Values fetched before the failure are kept, and
	 * the rest stay -1.
	 */
	public static class adUpdateAsuncTask extends AsyncTask<Integer, Void, Boolean> {
		Context ctx;
		int AD_SHOW_PR  = -1;
		int AD_SHOW_PR_ADMOB  = -1;
		int AD_SHOW_PR_MOBCLIX  = -1;
		int AD_SHOW_OF_DAY  = -1;
		int AD_SHOW_OF_RND  = -1;

		public  adUpdateAsuncTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				URL  url = new URL("http://www.config-host.example/config/wallpapers/adday");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");          
	            urlConnection.connect();
				
				InputStream is = urlConnection.getInputStream();

				// Removes every character except digits and dots before parsing, so a body "12\n"
				// becomes "12". A body of "1.5" keeps the dot and makes parseInt throw, and an
				// empty body becomes "" and throws too; the catch below treats both as failure.
				AD_SHOW_OF_DAY = Integer.parseInt(readAll(is).replaceAll("[^0-9.]", ""));
				if (is != null) is.close();
			} catch (java.io.IOException e) {
				// Returning here skips the remaining fetches, and onPostExecute then increments
				// the error counter.
				return false;
			} catch (java.lang.Exception e) {
				return false;
			}
			try {
				URL  url = new URL("http://www.config-host.example/config/wallpapers/admob");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");          
	            urlConnection.connect();
				
				InputStream is = urlConnection.getInputStream();

				AD_SHOW_PR_ADMOB = Integer.parseInt(readAll(is).replaceAll("[^0-9.]", ""));
				if (is != null) is.close();
			} catch (java.io.IOException e) {
				return false;
			} catch (java.lang.Exception e) {
				return false;
			}
			try {
				URL  url = new URL("http://www.config-host.example/config/wallpapers/mobclix");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");          
	            urlConnection.connect();
				
				InputStream is = urlConnection.getInputStream();

				AD_SHOW_PR_MOBCLIX = Integer.parseInt(readAll(is).replaceAll("[^0-9.]", ""));
				if (is != null) is.close();
			} catch (java.io.IOException e) {
				return false;
			} catch (java.lang.Exception e) {
				return false;
			}
			try {
				URL  url = new URL("http://www.config-host.example/config/wallpapers/adpr");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");          
	            urlConnection.connect();
				
				InputStream is = urlConnection.getInputStream();

				AD_SHOW_PR = Integer.parseInt(readAll(is).replaceAll("[^0-9.]", ""));
				if (is != null) is.close();
			} catch (java.io.IOException e) {
				return false;
			} catch (java.lang.Exception e) {
				return false;
			}
			try {
				URL  url = new URL("http://www.config-host.example/config/wallpapers/rnd");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");          
	            urlConnection.connect();
				
				InputStream is = urlConnection.getInputStream();

				AD_SHOW_OF_RND = Integer.parseInt(readAll(is).replaceAll("[^0-9.]", ""));
				if (is != null) is.close();
			} catch (java.io.IOException e) {
				return false;
			} catch (java.lang.Exception e) {
				return false;
			}
			try {
				// Opens the log endpoint and discards its body. A failure here also makes the
				// result false, even though all five settings are already set and will still be
				// stored.
				URL url = new URL("http://www.config-host.example/log/all/log.php?app=wallpapers");
				url.openConnection().getInputStream().close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
				return false;
			} catch (java.lang.Exception e) {
				e.printStackTrace();
				return false;
			}
				
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Each positive setting is stored whatever the result, so a partial fetch still
			// updates the settings that arrived. A server value of 0 or below is never written. On
			// success the current time is recorded and the error counter is reset to 0. Otherwise
			// the counter is incremented, for example from 2 to 3.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (AD_SHOW_OF_DAY > 0) sp.edit().putInt("adShowDay", AD_SHOW_OF_DAY).commit();
			if (AD_SHOW_PR_ADMOB > 0) sp.edit().putInt("adMob", AD_SHOW_PR_ADMOB).commit();
			if (AD_SHOW_PR_MOBCLIX > 0) sp.edit().putInt("adMobclix", AD_SHOW_PR_MOBCLIX).commit();
			if (AD_SHOW_PR > 0) sp.edit().putInt("adShowPr", AD_SHOW_PR).commit();
			if (AD_SHOW_OF_RND > 0) sp.edit().putInt("adShowRND", AD_SHOW_OF_RND).commit();
			if (result != null && result) {
				sp.edit().putLong("adUpdateDate", System.currentTimeMillis()).commit();
				sp.edit().putInt("adUpdateDateError", 0).commit();
			} else {
				sp.edit().putInt("adUpdateDateError", sp.getInt("adUpdateDateError", 0) + 1).commit();
			}
		}
	}

	/**
	 * Sends one wallpaper's url and href as query parameters. Each "&" becomes "--mpp--" and each
	 * "=" becomes "--rpp--" so the values cannot split the query string; for example "a=1&b=2"
	 * becomes "a--rpp--1--mpp--b--rpp--2". No other characters are encoded.
	 */
	public static class setPopulatedWallpapers extends AsyncTask<Integer, Void, Boolean> {
		Context ctx;
		String sUrl = "";
		String sHref = "";

		public setPopulatedWallpapers(Context ctx, String url, String href) {
			this.ctx = ctx;
			this.sUrl = url;
			this.sHref = href;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				sUrl = sUrl.replaceAll("&", "--mpp--");
				sUrl = sUrl.replaceAll("=", "--rpp--");

				sHref = sHref.replaceAll("&", "--mpp--");
				sHref = sHref.replaceAll("=", "--rpp--");

				URL  url = new URL("http://www.config-host.example/log/all/wallpapersPopulatedNew.php?url="+sUrl+"&href="+sHref);
				InputStream is = url.openConnection().getInputStream();
				if (is != null) is.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
				return false;
			} catch (java.lang.Exception e) {
				e.printStackTrace();
				return false;
			}
				
			// Success returns null and failure returns false; onPostExecute does not read the
			// result.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Clears the context and string references once the request has finished. Any
				// Exception or Error raised here is caught and ignored.
				ctx = null;
				sUrl = null;
				sHref = null;
			} catch (java.lang.Exception e) {
			} catch (java.lang.Error e) {
			}
		}
	}

	/**
	 * Uses the same placeholder escaping as setPopulatedWallpapers for both urls, but inserts md5
	 * into the query string unchanged.
	 */
	public static class setBadImage extends AsyncTask<Integer, Void, Boolean> {
		Context ctx;
		String sUrl = "";
		String sUrlBig = "";
		String md5 = "";

		public setBadImage(Context ctx, String url, String urlBig, String md5) {
			this.ctx = ctx;
			this.sUrl = url;
			this.sUrlBig = urlBig;
			this.md5 = md5;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				sUrl = sUrl.replaceAll("&", "--mpp--").replaceAll("=", "--rpp--");
				sUrlBig = sUrlBig.replaceAll("&", "--mpp--").replaceAll("=", "--rpp--");

				URL  url = new URL("http://www.config-host.example/log/all/wallpapersBadImage.php?md5="+md5+"&url="+sUrl+"&urlBig="+sUrlBig);
				url.openConnection().getInputStream().close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
				return false;
			} catch (java.lang.Exception e) {
				e.printStackTrace();
				return false;
			}
				
			// Success returns null and failure returns false, and there is no onPostExecute to
			// read either value.
			return null;
		}
	}
}
