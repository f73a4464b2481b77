/*
 * Finds a file's extension from the text after its last dot and maps it to a MIME type, falling
 * back to guessing from the whole name when there is no dot.
 */
package com.cysavik.wallpaper;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;

public class FileHelper
{
	public static String getMimeType (File file)
	{
		return getMimeType(file.getName());
	}
	public static String getMimeType (String fileName)
	{
		String extension = getExtension(fileName);

		if (extension == null)
		{
			return URLConnection.guessContentTypeFromName(fileName);
		}
		return MimeTypeMap.getSingleton()
						  .getMimeTypeFromExtension(extension);
	}
	public static String getExtension (File file)
	{
		return getExtension(file.getName());
	}
	public static String getExtension (String fileName)
	{
		// Only the last dot counts: archive.tar.gz gives gz, and a name without a dot gives null.
		int lastDotPosition = fileName.lastIndexOf(".");
		if (lastDotPosition == -1)
		{
			return null;
		}
		else
		{
			return fileName.substring(lastDotPosition + 1, fileName.length());
		}
	}
}
