package com.cysavik.wallpaper;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity {
    public AdapterForPhotoSmall adapterForPhotoSmall;

    private AdapterForMultiPhoto adapterForPhoto;
    public TouchImageView bigImage;
    private static boolean isNewBigPhoto = false;
    private TextView txtTitle;
    public static int errorCount = 0;
    /**
     * Kept across loads, so an image address listed by an earlier load is not listed again.
     * Matching ignores case.
     */
    ArrayList<String> rowSearchImagesRepeate;
    /**
     * Same rule as the image list, but for same-site page links.
     */
    ArrayList<String> rowSearchImagesURLRepeate;

    /**
     * Loads the page at url off the UI thread and returns the image addresses found in it.
     * Same-site links found on the page are collected into rowUrlDop for the trailing "more" row.
     */
    private class loadPhotoFromUrlAsync extends AsyncTask<Integer, Void, List<String>> {
        String url = "";
        boolean isClear = true;
        final ArrayList<String[]> rowUrlDop = new ArrayList<>();
        @Override
        protected List<String> doInBackground(Integer... urls) {
            String mainUrl = "";
            String cutUrl = "";
            // An address without a scheme is fetched over http.
            if(url.startsWith("http") == false)
                url = "http://" + url;
            StringBuilder l_controlHTML = new StringBuilder() ;
            try {
                HttpURLConnection urlFromUrl = (HttpURLConnection) new URL(url).openConnection();
                try {
                    urlFromUrl.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
                } catch (Exception e) { e.printStackTrace(); } catch (Error e) {}

                // failures after the connection is opened are not counted in errorCount
                try {
                    // Read timeout 10 s, connect timeout 3 s.
                    urlFromUrl.setReadTimeout(10000);
                    urlFromUrl.setConnectTimeout(3000);

                    urlFromUrl.setInstanceFollowRedirects(true);
                    urlFromUrl.connect();

                    mainUrl = urlFromUrl.getURL().getHost();
                    InputStream is = null;
                    try {
                        if( mainUrl.startsWith("http") == false) mainUrl = "http://" + mainUrl;
                        mainUrl = mainUrl.replace("www.", "");
                        if( mainUrl.endsWith("/") == false) mainUrl = mainUrl + "/";

                        is = urlFromUrl.getInputStream();
                        // Later steps use the address after redirects.
                        url = urlFromUrl.getURL().toString();
                        if( url.startsWith("www.")) url = "http://" + url;
                        url = url.replace("\\","/");
                        if( url.lastIndexOf("/") < 9 ) url = url + "/";
                        int iFirstPos = url.indexOf("/", 8); if( iFirstPos > 0) cutUrl = url.substring(0, iFirstPos).toLowerCase();
                        cutUrl.replace("http://", ""); String pathUrl = cutUrl.replace("https://", "");
                        int iPosLast = url.lastIndexOf("/");
                        if( iPosLast > 8 ) pathUrl = url.substring(0, iPosLast);
                        // an empty path throws here and leaves the page unread
                        if( pathUrl.substring(pathUrl.length()-1, pathUrl.length()).equals("/") );

                        int iReady;
                        byte[] buffer = new byte[100*1024];
                        int letNext=0;
                        // Reads one byte at a time into 100 KB blocks and appends each full block
                        // to the page text.
                        while( (iReady = is.read()) != -1){
                            buffer[letNext] = (byte)iReady;
                            letNext++;
                            if( letNext >= 100*1024 ){
                                l_controlHTML.append(new String(buffer));
                                buffer = new byte[100*1024];
                                letNext = 0;
                            }
                        }
                        if( letNext > 0)
                            l_controlHTML.append(new String(buffer));
                    } catch (Exception e) { e.printStackTrace();
                    } finally {
                        if (is != null)  {
                            try {
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Error | Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                errorCount++;
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // Positions are searched in the lowercase copy and the address is cut from the
            // original-case copy at the same positions, so the address keeps its case.
            String strOnePage = new String(l_controlHTML.toString().toLowerCase());
            String strOnePageControl = new String(l_controlHTML.toString());
            url = url.toLowerCase();
            try {
                List<String> rowLink = new ArrayList<>();
                // An empty page gives an empty list, not null, so onPostExecute leaves the rows
                // alone.
                if( strOnePage.length() <= 0) return rowLink;

                String patern[] = {".jpg",".jpeg",".png",".gif"};
                for( int iPatern=0; iPatern < patern.length; iPatern++) {
                    int iPos = 0;
                    boolean isFindFinish = false;
                    while (!isFindFinish) {
                        try {
                            int iFind = strOnePage.indexOf(patern[iPatern], iPos);
                            if (iFind >= 0) {
                                // Moves the search past this match so the next indexOf finds a
                                // later one.
                                iPos = iFind + 4;
                                boolean isFind = false;
                                String findSomAdressImg = null;
                                // Stops at a quote or an opening bracket, giving the text from
                                // there to the end of the extension. Stops at < or > with no
                                // address. Reaching the start of the page also gives no address.
                                // iSwipe must stay above 0 for substring(iSwipe - 1) to be valid.
                                int iSwipe = iFind - 1;
                                // walk back from the extension to the character that opens the address
                                while (isFind == false) {
                                    if (iSwipe > 0) {
                                        try {
                                            String letOld = strOnePage.substring(iSwipe - 1, iSwipe);
                                            if (letOld.equals("\"") || letOld.equals("\'") || letOld.equals("(") || letOld.equals("{") || letOld.equals("[")) {
                                                isFind = true;
                                                findSomAdressImg = strOnePageControl.substring(iSwipe, iFind + patern[iPatern].length());
                                            } else if (letOld.equals("<") || letOld.equals(">")) {
                                                isFind = true;
                                            }
                                        } catch (Throwable e) {}
                                    } else { isFind = true;}
                                    iSwipe--;
                                }
                                if( findSomAdressImg == null) continue;
                                if( findSomAdressImg.length() <= 0 ) continue;
                                if ((findSomAdressImg.indexOf("http://") < 0) & (findSomAdressImg.indexOf("https://") < 0)) {
                                    if (findSomAdressImg.indexOf(cutUrl) < 0 )
                                        findSomAdressImg = mainUrl + findSomAdressImg;
                                    else
                                        findSomAdressImg = "http://" + findSomAdressImg;
                                }
                                findSomAdressImg = findSomAdressImg.replace("//", "/");
                                findSomAdressImg = findSomAdressImg.replace("http:/", "http://");
                                findSomAdressImg = findSomAdressImg.replace("https:/", "https://");
                                boolean isAdd = true;
                                if( rowSearchImagesRepeate.size()>0)
                                    for( int iRepeate=0; iRepeate < rowSearchImagesRepeate.size(); iRepeate++) {
                                        if (rowSearchImagesRepeate.get(iRepeate).equalsIgnoreCase(findSomAdressImg)) {
                                            isAdd = false; break;
                                        }
                                    }
                                if( isAdd ) {
                                    rowLink.add(findSomAdressImg);
                                    rowSearchImagesRepeate.add(findSomAdressImg);
                                }
                            } else
                                isFindFinish = true;
                        } catch (Exception e) { e.printStackTrace();}
                    }
                }
                String strPole = "href=";
                rowUrlDop.clear();
                cutUrl.toLowerCase();
                String siteName = cutUrl.replace("http://", "");
                siteName = siteName.replace("https://", "");
                siteName = siteName.replace("www.", "");
                // Normalised the same way as the links, so the page itself can be recognised and
                // skipped.
                url = url.replace("www.", "");
                if( url.endsWith("/") == false ) url = url + "/";
                boolean isFindFinish = false;
                int posEnd = 0;
                while(isFindFinish == false) {
                    try {
                        int iPos = 0;
                        iPos = strOnePage.indexOf(strPole, posEnd); if (iPos <= 0) { isFindFinish = true; break; }
                        else {
                            posEnd = iPos + strPole.length();
                            String adressSite = "";
                            int lengthAdress = 50;
                            String fSymbol = strOnePage.substring(iPos+strPole.length(),
                                    iPos+strPole.length()+1);
                            int ttt;
                            if( fSymbol.equals("\'") || fSymbol.equals("\"") ) {
                                ttt = strOnePage.indexOf(fSymbol, iPos + strPole.length() + 1);
                                // A quoted value is taken only if its closing quote lies within 50
                                // characters of "href=". An unquoted value must end at a space
                                // within 100 characters.
                                if( ttt > 0 && ttt < iPos+lengthAdress )
                                    adressSite = strOnePage.substring(iPos + strPole.length() + 1, ttt);
                            } else {
                                int n = strOnePage.indexOf(" ", iPos + strPole.length());
                                if( n > 0 && n < iPos+lengthAdress*2 ) adressSite = strOnePage.substring(iPos+strPole.length(), n);
                            }
                            // Skips empty and one-character values such as "#".
                            if( adressSite.length() <= 1) continue;
                            // Every link gets a trailing slash so it compares with url, which also
                            // ends in "/". For the same reason the extension checks below test
                            // ".css/", ".jpg/" and so on.
                            if( adressSite.endsWith("/") == false) adressSite = adressSite + "/";
                            if( adressSite.equalsIgnoreCase(url) ) continue;
                            adressSite = adressSite.replace("www.","");
                            if( adressSite.length()>5 && adressSite.substring(adressSite.length()-5, adressSite.length()).equals(".css/") ) continue;
                            if( adressSite.length()>5 && adressSite.substring(adressSite.length()-5, adressSite.length()).equals(".ico/") ) continue;
                            if( adressSite.length()>4 && adressSite.substring(adressSite.length()-4, adressSite.length()).equals(".js/") ) continue;
                            if( adressSite.indexOf("javascript")>=0) continue;
                            // The check needs at least 2 characters, which the length check above
                            // ensures. "./page/" becomes mainUrl + "/page/", and the doubled slash
                            // is collapsed below.
                            if( adressSite.subSequence(0,2).equals("./")) {
                                int length = adressSite.length();
                                adressSite = mainUrl + adressSite.substring(1, length);
                            }
                            if( adressSite.subSequence(0,1).equals("/")) {
                                int length = adressSite.length();
                                adressSite = mainUrl + adressSite.substring(0, length);
                            }
                            adressSite = adressSite.replace("//", "/");
                            adressSite = adressSite.replace("http:/", "http://");
                            adressSite = adressSite.replace("https:/", "https://");

                            if (adressSite.equalsIgnoreCase(url) == false) {
                                if (adressSite.indexOf(siteName) < 0 ) continue;
                                if (adressSite.endsWith(".jpg/")) continue;
                                if (adressSite.endsWith(".jpeg/")) continue;
                                if (adressSite.endsWith(".png/")) continue;
                                if( rowSearchImagesURLRepeate == null) rowSearchImagesURLRepeate = new ArrayList<>();
                                if( adressSite.length() > 0 && rowSearchImagesURLRepeate != null && rowSearchImagesURLRepeate.size()>0)
                                    for( int i = 0; i<rowSearchImagesURLRepeate.size(); i++ ) {
                                        if( rowSearchImagesURLRepeate.get(i).equalsIgnoreCase(adressSite) ) { adressSite = ""; break; }
                                    }

                                if( adressSite.length() > 0 ) {
                                    // Each link is wrapped in a one-element array, the same
                                    // element type as a "more" row's otherSize.
                                    rowUrlDop.add(new String[]{adressSite});
                                    rowSearchImagesURLRepeate.add(adressSite);
                                }
                            }
                        }
                    } catch (Error | Exception e) {isFindFinish = true;}
                }

                return rowLink;
            }catch (Exception e) { e.printStackTrace(); }
            // Only an unexpected failure returns null. onPostExecute then changes no rows.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            if( result != null && result.size() > 0) {
                // With isClear the new images replace the list. Otherwise they are appended.
                if( isClear && ActivityPhotoSmallStatic.rowPhotoSmall != null)
                    ActivityPhotoSmallStatic.rowPhotoSmall.clear();
                for( int posit = 0; posit<result.size(); posit++) {
                    try { ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("",
                                result.get(posit),
                                result.get(posit),
                                result.get(posit), null,
                                getSmallPhotoFileOfMD5(result.get(posit)),
                                getSmallPhotoFileOfMD5(result.get(posit))));
                        // The first image of a replaced list becomes the big photo. Only items 1
                        // to 49 are passed to setNewTurnRow.
                        if( posit == 0 && isClear) {
                            setNewBigPhoto(0);
                        } else if( posit<50) {
                            setNewTurnRow(result.get(posit));
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }

                // Every existing "more" row is removed and its links are merged into one new
                // "more" row at the end of the list.
                if( rowUrlDop != null && rowUrlDop.size() >= 0) {
                    try{
                        if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                            for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                                try {
                                    if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name.equals("more")) {
                                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize.size() > 0)
                                            for (int k = 0; k < ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize.size(); k++) {
                                                rowUrlDop.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize.get(k));
                                            }
                                        // Removes a "more" row once its links have been moved into
                                        // rowUrlDop.
                                        ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                                        // Removal shifts the next row into index i, so i is
                                        // stepped back to check that row too.
                                        i--;
                                    }
                                }catch (Throwable e) {}
                            }
                        }
                    }catch (Throwable e) {}
                    ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("more", "more", "", "", rowUrlDop, null, null));
                }
            }

            try { if (getInstance() != null &&
                      getInstance().adapterForPhotoSmall != null) getInstance().txtTitle.setText(url);
            } catch (Throwable e){}

            try {
                if(getInstance() != null) {
                    if( getInstance().adapterForPhotoSmall != null) getInstance().adapterForPhotoSmall.notifyDataSetChanged();
                    if( getInstance().adapterForPhoto != null) getInstance().adapterForPhoto.notifyDataSetChanged();
                }
            } catch (Throwable e) {}

            // Shows the first row when no new big photo has been marked.
            try {
                if (getInstance() != null && getInstance().bigImage != null)
                    if( isNewBigPhoto == false ) getInstance().setNewBigPhoto(0);
            } catch (Throwable e) {}
        }
    }
}
