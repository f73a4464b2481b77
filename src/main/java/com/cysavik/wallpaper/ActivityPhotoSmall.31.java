package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ActivityPhotoSmall extends Activity{

	
	private AdapterForMultiPhoto adapterForPhoto;
	public AdapterForPhotoSmall  adapterForPhotoSmall;
	private TextView  txtTitle;

	
	public static boolean isUpdatePhotoSmall;

	public TouchImageView bigImage;
	

	static boolean exitTurnLoadSmallPhotoAsyncTask = false;
	static boolean isLoadAllPhotoSmallAsuncTask = false;
	
	public static int errorCount = 0;

	
	public static String DB_PATH = "";
	public static String DB_DOMEN = "";
	public static String DB_NAME = "";
	public static String DB_TITLE = "";
	public static String DB_COLOR = "";
	public static int DB_PAGE = 0;
	
	public static String prefYDiskURL = "https://webdav.yandex.ru";
		
    public static List<String> turnRow;
    private static boolean exitLoadPhotoBigYDiskWhileWiFiAsynk = false;
    private static boolean isNewBigPhoto = false;

    /**
     * Loads the next page of the search result and appends its small photos to the list.
     */
    private static class loadAllPhotoSmallAsuncTask extends AsyncTask<Integer, Void, List<String[]>>{
    	   String newPath = "";
    	   int iDefaultSize = 2;
    	   boolean isStopNextPage = false;
    	   Context context;

    	    public loadAllPhotoSmallAsuncTask(Context context){
    	    	this.context = context;
    	    }

    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    			isLoadAllPhotoSmallAsuncTask = true;
    			newPath = DB_PATH;
    			// A colour filter is added only when one is set. The popular preset also gets
    			// "&sort=1" when its sorting preference is 1, which is the default.
    			if(DB_COLOR.length()>0) newPath = newPath + "&icolor=" + DB_COLOR;
    			try{
    				SharedPreferences prefferenceGet = PreferenceManager.getDefaultSharedPreferences(context);
    				iDefaultSize = prefferenceGet.getInt("selectDefaultSize", 2);
    				if(DB_NAME.equals(context.getString(R.string.presetSystemPopulare))
    						&& prefferenceGet.getInt("prefPopulareSorting", 1) == 1)
    					newPath = newPath + "&sort=1";
    			}catch(Exception e) {}
    			try{
    				if(getInstance()!=null){
    					if(getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
    					if(getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
    				}
    			}catch(Throwable e) {}
    		}

    		@Override
    		protected List<String[]> doInBackground(Integer...params) {
    			// Only pages after the first get "&p=": the first run fetches the bare path and
    			// bumps DB_PAGE to 1, so the next run asks for "&p=1".
    			if(DB_PAGE>0) newPath = newPath + "&p=" + DB_PAGE;
    			DB_PAGE++;
    			String content = "";
    			try{
    				URLConnection connection = new URL(newPath).openConnection();
    				try{
    					connection.setRequestProperty("User-Agent",
    							"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
    				}catch(Throwable tr) {}
    				try{
    					connection.setReadTimeout(10000);
    					connection.setConnectTimeout(3000);
    					connection.connect();
    					InputStream is = new BufferedInputStream(connection.getInputStream());
    					try{
    						// read byte by byte, appending the whole buffer each time it fills up or the stream ends
    						byte[] buff = new byte[102400];
    						int position = 0;
    						int read;
    						while((read = is.read()) != -1){
    							buff[position] = (byte) read;
    							if(++position >= 102400){
    								content = content + new String(buff);
    								buff = new byte[102400];
    								position = 0;
    							}
    						}
    						if(position>0) content = content + new String(buff);
    					}catch(Exception e) {}
    					is.close();
    				}catch(Exception e) {}
    			}catch(Exception e) {
    				errorCount++;
    				e.printStackTrace();
    			}catch(OutOfMemoryError e) {
    				e.printStackTrace();
    			}

    			// The second parser is tried first and the older one is the fallback. An empty
    			// result from both ends paging, so no "nextPage" row is added below.
    			String page = new String(content);
    			try{
    				if(page.length()>0){
    					List<String[]> list = parceSearhImage2(page, iDefaultSize);
    					if(list == null || list.size() == 0) list = parceSearhImage(page, iDefaultSize);
    					if(list == null || list.size() == 0) isStopNextPage = true;
    					return list;
    				}
    				isStopNextPage = true;
    			}catch(Throwable e) {}
    			return null;
    		}

    		@Override
    		protected void onPostExecute(List<String[]> list) {
    			if(list != null && list.size()>0){
    				for(int i=0; i<list.size(); i++){
    					ArrayList<String[]> links = new ArrayList<String[]>();
    					try{
    						// pairs are written as "name#<name>#" followed by "url#<url>#"
    						String info = list.get(i)[2];
    						boolean done = false;
    						int pos = 0;
    						while(!done){
    							pos = info.indexOf("name#", pos);
    							if(pos>=0){
    								int nameStart = pos + 5;
    								if(nameStart < info.length()){
    									int nameEnd = info.indexOf("#", nameStart);
    									if(nameEnd<0){
    										pos = nameEnd;
    										continue;
    									}
    									String name = new String(info.substring(nameStart, nameEnd));
    									if(name.length()<=0){
    										pos = nameEnd;
    										continue;
    									}
    									// The url is looked for from the start of this "name#"
    									// entry, so it pairs with the name just read. Pos then
    									// moves to the '#' after the url, so the next search
    									// starts past it.
    									int urlStart = info.indexOf("url#", pos);
    									if(urlStart>=0){
    										urlStart += 4;
    										pos = info.indexOf("#", urlStart);
    										String url = info.substring(urlStart, pos);
    										if(url != null && url.length()>0) links.add(new String[]{name, url});
    										continue;
    									}
    									pos = nameEnd;
    								}
    							}
    							done = true;
    						}
    					}catch(Exception e) {}
    					ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", list.get(i)[0], DB_DOMEN, list.get(i)[1], links,
    							getSmallPhotoFileOfMD5(list.get(i)[0]), getPhotoFileOfMD5(list.get(i)[1])));
    					isUpdatePhotoSmall = true;
    					// Only rows whose small file is not yet on disk are queued. The queue is
    					// checked once, after all rows are added.
    					if(getSmallPhotoFileOfMD5(list.get(i)[0]) == null || !getSmallPhotoFileOfMD5(list.get(i)[0]).exists())
    						turnRow.add(list.get(i)[0]);
    				}
    				testNewTurnRow(context);
    			}
    			// Old "nextPage" marker rows are removed before a new one is added at the end.
    			try{
    				if(ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
    					for(int i=0; i<ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++){
    						if(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null
    								&& ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage"))
    							ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
    					}
    				}
    			}catch(Exception e) {}
    			// The loading flag is cleared only here, so after the last page it stays set.
    			if(!isStopNextPage){
    				ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
    				isLoadAllPhotoSmallAsuncTask = false;
    			}
    			try{
    				if(getInstance()!=null){
    					if(getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
    					if(getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
    				}
    			}catch(Throwable e) {}
    			try{
    				// The first photo is opened in the big view only while isNewBigPhoto is false.
    				if(getInstance()!=null && getInstance().bigImage != null && !isNewBigPhoto)
    					getInstance().setNewBigPhoto(0);
    			}catch(Throwable e) {}
    			// The context reference is dropped once the page is merged.
    			context = null;
    		}
    }

    /**
     * Downloads to a local cache, over WebDAV, every listed photo whose small file is missing or
     * smaller than 100 bytes, and reports "n of total" progress.
     */
    public class turnLoadPhotoBigYDiskWhileWiFiAsynk extends AsyncTask<Integer, String , List<String[]>>{
    	   Context context;
    	   int nowPositionturnRowBig=-1;
    	   int previewSize=0;
    	   
    	   
    	    public turnLoadPhotoBigYDiskWhileWiFiAsynk(Context context,int previewSize){
    	    	this.context = context;
      	    	this.previewSize = previewSize;
    	    }
    	   
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		    // Clears any earlier stop request so it does not cancel this run.
    		    exitLoadPhotoBigYDiskWhileWiFiAsynk = false;
    		}
    		@Override
    		protected List<String[]> doInBackground(Integer...params) {
    	     	if(ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
    		    	try{
    			    	  List<String> loadPath = new ArrayList<String>();
    					
    					  if(	ActivityPhotoSmallStatic.rowPhotoSmall !=null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){ 
    						for(int i=0; i<=ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++ )
    	                        try{
    	                        	// A file under 100 bytes counts as not downloaded.
    	                        	if(!ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall.exists()  || ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall.length()<100)
    						           loadPath.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path);
    	                        }catch(Throwable tr) {};
    					  } 		   
    					  
	    					// The queue size at the start, used as the total in progress text.
	    					int mergeAll= loadPath.size();
	    					
	    							while(loadPath.size()>0){
	    								
	    								    try{
	    								    	 if(ServiceYndexDisk.mHttpClient == null)
	    								            ServiceYndexDisk.newWebdav(Uri.parse(ActivityPhotoSmall.prefYDiskURL));
	
	    								         // Doubled slashes are collapsed before the path is
	    								         // split.
	    								         String pathRead = loadPath.get(0).replace("//", "/");
	    								                loadPath.remove(0);
	    										String nextChild="";
	    										String fileName="";
	    					
	    										 // For example, "/a/b.jpg" gives nextChild "/a/" and
	    										 // fileName "/b.jpg", with the slash kept.
	    										 if(pathRead.length()>1){
	    											int ind = pathRead.lastIndexOf("/");
	    											if(ind>=0){
	    											        nextChild = pathRead.substring(0, ind)+"/";
	    										        	fileName =  pathRead.substring(ind, pathRead.length());
	    											}
	    										}           
	
	    											 String readURL =ServiceYndexDisk.getReplaceWebDav(new File(pathRead).toURI().toString().replace("file:", ""));
	    			   								 // The local mirror folder decodes "%20" back to
	    			   								 // spaces.
	    			   								 File parent = new File(ServiceYndexDisk.getLocalPathOfYDisk().getAbsolutePath()+nextChild.replace("%20", " "));
	    											 if(!parent.exists()) parent.mkdirs();
	    			   											
	    			   											 // For example, previewSize 200 requests
	    			   											 // "?preview&size=200x200". With 0, the full file is
	    			   											 // fetched.
	    			   											 if(previewSize>0) readURL +="?preview&size="+previewSize+"x"+previewSize;

	    			   											 HttpGet httpgets = new HttpGet(readURL);
	    			   											 HttpResponse response = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, httpgets, ServiceYndexDisk.mHttpContext);

		    			   										   	// The path was already taken off the queue, so a
		    			   										   	// non-200 reply drops that file and moves on to the
		    			   										   	// next one.
		    			   										   	if(response.getStatusLine().getStatusCode() != 200 ) continue;
	    			   			   										
		    			   										   	long tLength = 0;
		    			   										   	try{
		    			   										   		tLength = response.getHeaders( "Content-Length" ).length;
		    			   										   	}
		    			   										   	catch(Exception e) {e.printStackTrace();};

		    			   										   	File fileSD = new File(parent, ServiceYndexDisk.getReplaceWebDavToFileSD(fileName));
		    			   										   	// The cache name is the MD5 of the local target path
		    			   										   	// plus ".cache". Any old copy is removed first.
		    			   										   	File fileCache = new File(getCacheDirLocaleSmallFile(), md5(fileSD.getAbsolutePath()) + ".cache");
		    			   										   	try{
		    			   										   		if(fileCache.exists()) fileCache.delete();
		    			   										   	}catch(Exception e) {e.printStackTrace();};

		    			   										   	BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
		    			   										   	FileOutputStream fos = new FileOutputStream(fileCache);
		    			   										   	boolean stopped = false;
		    			   										   	try{
		    			   										   		byte[] buff = new byte[5120];
		    			   										   		long position = 0;
		    			   										   		int read;
		    			   										   		while((read = bis.read(buff)) != -1){
		    			   										   			fos.write(buff, 0, read);
		    			   										   			// Position grows by the full buffer size on every
		    			   										   			// read, whatever was read, so the stop check runs
		    			   										   			// every 20 reads (20 × 5120 = 102400).
		    			   										   			position += 5120;
		    			   										   			// check for cancellation after every 100 KB
		    			   										   			if(position >= 102400){
		    			   										   				position = 0;
		    			   										   				try{
		    			   										   					// Any one of these stops the run: the small-photo
		    			   										   					// loader is told to exit, this task is told to exit,
		    			   										   					// or the activity is gone.
		    			   										   					if(exitTurnLoadSmallPhotoAsyncTask | exitLoadPhotoBigYDiskWhileWiFiAsynk | getInstance()==null){
		    			   										   						stopped = true;
		    			   										   						break;
		    			   										   					}
		    			   										   				}catch(Exception e) {e.printStackTrace();};
		    			   										   			}
		    			   										   		}
		    			   										   	}catch(Exception e) {e.printStackTrace();};

		    			   										   	// On a stop the half-written cache file is deleted
		    			   										   	// and the whole task ends, not just this file.
		    			   										   	if(stopped){
		    			   										   		try{
		    			   										   			fos.close();
		    			   										   			bis.close();
		    			   										   			if(fileCache.exists()) fileCache.delete();
		    			   										   		}catch(Exception e) {};
		    			   										   		return null;
		    			   										   	}

		    			   										   	try{ bis.close(); }catch(Exception e) {};
		    			   										   	try{ fos.close(); }catch(Exception e) {};

		    			   										   	if(getInstance()==null) return null;

		    			   										   	// For example, with 10 queued and 7 left this
		    			   										   	// reports 3 of 10.
		    			   										   	publishProgress(new String[]{context.getString(R.string.yDiskNotifDownload) + ": " + (mergeAll - loadPath.size()) + " "
		    			   										   			+ context.getString(R.string.dialogSelectIz) + " " + mergeAll});
		    			   										   	Thread.sleep(1);
			    					            	}catch(Exception e){
			    					            		e.printStackTrace();
			    							      };	   
			    								}
  		           return null;
    			   }catch(Exception e) { e.printStackTrace();}
    			   catch(OutOfMemoryError e) { e.printStackTrace(); return null;}
    	     	}
    			return null;
    		}    	  

    		@Override
    		protected void onPostExecute(List<String[]> result) {
    			try{
    				if(txtTitle != null) txtTitle.setText(DB_TITLE);
    				context = null;
    				startGC();
    			}catch(Exception e) {
    				e.printStackTrace();
    			}
    		}

    		@Override
        	protected void onProgressUpdate(String...text) {
    		}  
    	}      
}
