package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for storage paths, file names, size text and search-result parsing.
 */
public class ActivityPhotoSmall extends Activity {

	private static File fileCacheDir = null;
	private static File cacheDirLocaleSmallFile = null;

	/**
	 * Any exception, including a null Wi-Fi NetworkInfo, gives false.
	 */
	public static boolean isConnectedWiFi (Context c) {
		try {
			ConnectivityManager conManager = (ConnectivityManager) c.getSystemService (Context.CONNECTIVITY_SERVICE);
			if (conManager != null)
				if (conManager.getNetworkInfo (ConnectivityManager.TYPE_WIFI).isConnected ())
					return true;
		} catch (Throwable th) {
		}
		return false;
	}

	public static File getDownloadDirFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/download");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) { }
		return null;
	}

	/**
	 * The cache getters return null only when an exception occurs. The result of mkdirs is not
	 * checked, so the returned directory may not exist.
	 */
	public static File getCacheDirFile () {
		try {
			// The path is resolved once and kept for the process lifetime. The exists check below
			// still recreates the folder if it was deleted.
			if (fileCacheDir == null)
				fileCacheDir = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache");
			if (fileCacheDir.exists () == false)
				fileCacheDir.mkdirs ();
			return fileCacheDir;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirSmallPhotoFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/small");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirPhotoFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/photo");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirFavoriteFile () {
		try {
			File cacheDirFile;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/favorite");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			return cacheDirFile;
		} catch (Exception ex) {
		}
		return null;
	}
	
	public static File getCacheDirFavoriteSmallFile () {
		try {
			File cacheDirFileSmall;
			cacheDirFileSmall = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/favoriteSmall");
			if (cacheDirFileSmall.exists () == false)
				cacheDirFileSmall.mkdirs ();
			return cacheDirFileSmall;
		} catch (Exception ex) {
		}
		return null;
	}

	public static File getCacheDirLocaleSmallFile () {
		try {
			if (cacheDirLocaleSmallFile == null)
				cacheDirLocaleSmallFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/localeSmall");
			if (cacheDirLocaleSmallFile.exists () == false)
				cacheDirLocaleSmallFile.mkdirs ();
			return cacheDirLocaleSmallFile;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Returns a file inside the folder, not the folder itself, and only the folder is created.
	 */
	public static File getCacheDirWallpapersFile () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/wallpapers");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "wallpapers.png");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	public static File getCacheDirCutFile () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/data/com.cysavik.wallpapers/cache/cut");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "cut.jpg");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	/**
	 * The settings files live under "/Android/data/...", a different tree from the "/data/..."
	 * cache folders.
	 */
	public static File getFileSettingsAutoChange () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/Android/data/com.cysavik.wallpapers/settings");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "autochange.dat");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	public static File getFileSettingsWidget () {
		try {
			File cacheDirFile, cacheDirFile2;
			cacheDirFile = new File (Environment.getExternalStorageDirectory (), "/Android/data/com.cysavik.wallpapers/settings");
			if (cacheDirFile.exists () == false)
				cacheDirFile.mkdirs ();
			cacheDirFile2 = new File (cacheDirFile, "widget.dat");
			return cacheDirFile2;
		} catch (Exception ex) { }
		return null;
	}

	/**
	 * The argument is hashed again, so the file name is the digest of the given string plus
	 * ".cache".
	 */
	public static File getSmallPhotoFileOfMD5 (String md5) {
		File photoFile;
		photoFile = new File (getCacheDirSmallPhotoFile (), md5 (md5) + ".cache");
		return photoFile;
	}

	public static File getPhotoFileOfMD5 (String md5) {
		File photoFile;
		photoFile = new File (getCacheDirPhotoFile (), md5 (md5) + ".cache");
		return photoFile;
	}

	/**
	 * Each preset gets its own folder under the cache directory, named by the digest of its name.
	 */
	public static File getPathOfPresetImage (String name) {
		try {
			File presetImageDirFile;
			presetImageDirFile = new File (getCacheDirFile () + "/" + md5 (name));
			if (presetImageDirFile.exists () == false)
				presetImageDirFile.mkdirs ();
			return presetImageDirFile;
		} catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * The hex string names cache files and preset folders, so any change to its format orphans
	 * existing cache entries. Any failure returns "".
	 */
	public static String md5 (String stringToEncode) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance ("MD5");
			messageDigest.update (stringToEncode.getBytes ());
			byte[] digest = messageDigest.digest ();
			StringBuffer result = new StringBuffer ();
			for (int i = 0; i < digest.length; i++)
				result.append (Integer.toHexString (0xFF & digest[i]));
			return result.toString ();
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * The name is lowercased here, but the String overload compares suffixes case-sensitively.
	 */
	public static boolean isImage (File photoFile) {
		try {
			return isImage (photoFile.getName ().toLowerCase ());
		} catch (Exception ex) { }
		return false;
	}
	
    public static boolean isImage (String name) {
        try {
            if (name.endsWith (".png"))
                return true;
            if (name.endsWith (".jpg"))
                return true;
            if (name.endsWith (".jpeg"))
                return true;
            if (name.endsWith (".bmp"))
                return true;
            if (name.endsWith (".gif"))
                return true;
            if (name.endsWith (".webp"))
                return true;
            // Files in the photo caches carry this suffix, so they count as images.
            if (name.endsWith (".cache"))
                return true;
        } catch (Exception ex) { }
        return false;
    }
    
	public static String getFileSize (File fileToGetSize) {
		if (fileToGetSize == null || fileToGetSize.exists () == false)
			return "0";
		return getFileSize (fileToGetSize.length ());
	}

	public static String getFileSize (String fileSizeInByte) {
		try {
			if (fileSizeInByte != null && fileSizeInByte.length () > 0)
				return getFileSize (Long.parseLong (fileSizeInByte));
		} catch (Exception ex) { }
		return "0 B";
	}
	
	/**
	 * Divides by 1024 at most three times, whenever the value exceeds 999, and keeps two truncated
	 * decimals. For example 1536 gives "1.50 kB", and 1000 gives 1000/1024 = 0.976, shown as "0.97
	 * kB".
	 */
	public static String getFileSize (long sizeInBytes) {
		try {
			String unit = " B";
			float size = sizeInBytes;
			int big, mal;

			if (size > 999) {
				size /= 1024;
				unit = " kB";
			}
			
			if (size > 999) {
				size /= 1024;
				unit = " MB";
			}
			
			if (size > 999) {
				size /= 1024;
				unit = " GB";
			}
			
			big = (int)size;
			mal = (int)((size - big) * 100);
			
			while (mal > 99)
				mal /= 10;
			
			String sMal = String.valueOf (mal);
			
			// Pad to two digits, so 1.05 is shown as "1.05" and not "1.5".
			if (mal < 10)
				sMal = "0" + String.valueOf (mal);
			
			return new String (String.valueOf (big) + "." + sMal + unit);
		} catch (Exception | Error ex) { }
		return "";
	}
	
	/**
	 * Rewrites each 0xC3 byte and the byte after it. If the second byte is below 0xB0, the lead
	 * becomes 0xD0 and the second byte gains 16, so 0xC3 0xA0 becomes 0xD0 0xB0. Otherwise the
	 * lead becomes 0xD1 and the second byte loses 48. The conversion to and from bytes uses the
	 * platform default charset.
	 */
	public static String getCP1251ToUTF8 (String strCP1251) {
        if (strCP1251 == null)
            return "";
        if (strCP1251.length () == 0)
            return "";
        byte[] bytes = strCP1251.getBytes ();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == -61) {
                if (bytes[i + 1] < -80) {
                    bytes[i] = -48;
                    bytes[++i] += 16;
                } else {
                    bytes[i] = -47;
                    bytes[++i] -= 48;
                }
            }
        }
        return new String (bytes);
    }

	private void openHttp (String url) throws Exception {
		Intent intent = new Intent (Intent.ACTION_VIEW);
		intent.setData (Uri.parse (url));
		startActivity (intent);
	}

	/**
	 * Scans search-result HTML for thumbnail links. A negative typeSize gives one-element arrays
	 * {thumbnail}. Otherwise each array is {url, urlSelected, sizesListAll}, where url and
	 * urlSelected end up as the same chosen size link, or as the thumbnail when no size could be
	 * chosen. Null or empty html gives an empty list, and any Throwable gives null.
	 */
	public static List<String[]> parceSearhImage (String html, int typeSize) {
		try {
			boolean amen = false;
			int lastPos = 0;
			List<String[]> images;
			images = new ArrayList<String[]> ();
			if (html == null || html.length () <= 0)
				return images;
			while (amen == false) {
				try {
					int pos = html.indexOf ("thmb_href&quot;:&quot;", lastPos);
					if (pos < 0) {
						amen = true;
						continue;
					}
					// Advance past the 22-character marker "thmb_href&quot;:&quot;". lastPos moves
					// on before any substring call that can throw, so a malformed entry is skipped
					// instead of being parsed again forever.
					pos += 22;
					lastPos = pos + 22;
					String url = new String (html.substring (pos, html.indexOf ("&quot;", pos)).replaceAll ("&amp;", "&"));
					if (url.length () > 2) {
						if (url.substring (0, 2).equals ("//"))
							url = url.substring (2, url.length ());
						if (url.startsWith ("http") == false)
							url = "http://" + url;
					}
					boolean isCurrentUrl = true;
					// Duplicates are matched on the first array element only.
					if (images.size () <= 0)
						isCurrentUrl = true;
					else {
						try {
							isCurrentUrl = true;
							for (int i = 0; i < images.size (); i++)
								if (images.get (i)[0].equals (url)) {
									isCurrentUrl = false;
									break;
								}
						} catch (Exception exx) { }
					}
					if (isCurrentUrl && typeSize < 0)
						images.add (new String[] { url });
					pos = html.indexOf ("dups&quot;:[", pos);
					// a negative type collects only the thumbnail links
					if (typeSize < 0)
						continue;
					if (pos < 0) {
						amen = true;
						continue;
					}
					// Skip the 12-character marker "dups&quot;:[".
					pos += 12;
					int dupsEnd = html.indexOf ("]", pos);
					String dups = new String (html.substring (pos, dupsEnd).replaceAll ("&quot;", "'").replaceAll ("&amp;", "&"));
					if (isCurrentUrl) {
						List<String[]> sizesList = new ArrayList<String[]> ();
						String chunk, name, width, height;
						String urlSelected = "";
						String sizesListAll = "";
						int dupsPos = 0;
						try {
							while (true) {
								int chunkStart = dups.indexOf ("{", dupsPos);
								if (chunkStart < 0)
									break;
								chunkStart++;
								dupsPos = dups.indexOf ("}", chunkStart);
								if (dupsPos < 0)
									break;
								chunk = new String (dups.substring (chunkStart, dupsPos));
								if (chunk.length () <= 0)
									continue;
								name = "name#";
								width = "";
								height = "";
								int fieldPos = chunk.indexOf ("'width':'");
								if (fieldPos >= 0) {
									fieldPos += 9;
									width = new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos)));
									name = "name#" + width;
								}
								fieldPos = chunk.indexOf ("'height':'");
								if (fieldPos >= 0) {
									fieldPos += 10;
									height = new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos)));
									name = name + "x" + height;
								}
								fieldPos = chunk.indexOf ("'size':'");
								if (fieldPos >= 0) {
									fieldPos += 8;
									name = name + " (" + new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos))) + ")";
								}
								fieldPos = chunk.indexOf ("'img_href':'");
								if (fieldPos >= 0) {
									fieldPos += 12;
									String urlLarge = new String (chunk.substring (fieldPos, chunk.indexOf ("'", fieldPos)));
									name = name + "#url#" + urlLarge + "#";
									// the larger side goes first
									try {
										// Entries are stored as {larger side, smaller side, link}.
										// If either side is not a number, the raw {width, height,
										// link} is kept, and the number parsing in the selection
										// below then throws, which leaves urlSelected empty.
										if (Integer.valueOf (width).intValue () > Integer.valueOf (height).intValue ())
											sizesList.add (new String[] { width, height, urlLarge });
										else
											sizesList.add (new String[] { height, width, urlLarge });
									} catch (Exception ex22) {
										try {
											sizesList.add (new String[] { width, height, urlLarge });
										} catch (Exception ex23) {
										}
									}
								}
								// Each kept chunk appends text like "name#800x600
								// (120KB)#url#<img_href>#". Only chunks with more than the bare
								// "name#" prefix plus a few characters are kept.
								if (name.length () > 10)
									sizesListAll = sizesListAll + new String (name);
							}
							// 1 takes the smallest size, 3 the largest below 2000, any other type one between 600 and 1000
							try {
								if (sizesList.size () > 1) {
									int middleIndexSize = -1;
									if (typeSize == 1) {
										int minSize = 9999;
										for (int s = 0; s < sizesList.size (); s++)
											 if (Integer.valueOf (sizesList.get (s)[0]).intValue () < minSize) {
												 minSize = Integer.valueOf (sizesList.get (s)[0]);
												 middleIndexSize = s;
											 }
										if (middleIndexSize >= 0)
											urlSelected = sizesList.get (middleIndexSize)[2];
										else
											urlSelected = sizesList.get (sizesList.size () - 1)[2];
									} else if (typeSize == 3) {
										int maxSize = 0;
										for (int s = 0; s < sizesList.size (); s++)
											if (Integer.valueOf (sizesList.get (s)[0]).intValue () > maxSize
													&&
													(Integer.valueOf (sizesList.get (s)[0]).intValue () < 2000
													&
													Integer.valueOf (sizesList.get (s)[1]).intValue () < 2000)) {
												maxSize = Integer.valueOf (sizesList.get (s)[0]);
												middleIndexSize = s;
											}
										if (middleIndexSize >= 0)
											urlSelected = sizesList.get (middleIndexSize)[2];
										else
											urlSelected = sizesList.get (0)[2];
									} else {
										urlSelected = "";
										for (int s = 0; s < sizesList.size (); s++)
											if (Integer.valueOf (sizesList.get (s)[0]).intValue () > 600
												&
												Integer.valueOf (sizesList.get (s)[0]).intValue () < 1000)
												urlSelected = sizesList.get (s)[2];
										if (urlSelected.length () == 0)
											urlSelected = sizesList.get (sizesList.size () / 2)[2];
									}
								} else if (sizesList.size () > 0)
									urlSelected = sizesList.get (0)[2];
							} catch (Exception exx) {
								exx.printStackTrace ();
							}
							if (urlSelected.length () == 0)
								urlSelected = url;
							if (urlSelected.startsWith ("//"))
								urlSelected = "https:" + urlSelected;
							url = urlSelected.replaceAll ("&amp;n=13", "");
							urlSelected = url;
						} catch (Exception exx) {
							exx.printStackTrace ();
						}
						images.add (new String[] { new String (url), new String (urlSelected), sizesListAll });
					}
					lastPos = dupsEnd;
				} catch (Exception ex) {
					ex.printStackTrace ();
				}
			}
			return images;
		} catch (Throwable th) {
			return null;
		}
	}
	
}
