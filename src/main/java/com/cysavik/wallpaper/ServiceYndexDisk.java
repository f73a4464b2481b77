/*
 * Holds one WebDAV connection in static fields and gives helpers to read and act on that disk.
 * newWebdav builds the client, target host and auth context together from a disk address, and
 * callers pass all three to execute, as deleteFolderAsynk does after creating them on first use
 * from prefYDiskURL. Paths go out through getReplaceWebDav, and PROPFIND multistatus replies come
 * back through parseMultistatus, split into folder names and file rows. The service itself only
 * raises and clears isServiceYDisk over its life.
 */
package com.cysavik.wallpaper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Xml;
import android.widget.Toast;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The WebDAV disk: the service that marks a disk session, and the shared client and helpers that
 * the screens use to list, fetch and delete on the disk at prefYDiskURL.
 */
public class ServiceYndexDisk extends Service {
    /**
     * True from onCreate to onDestroy, so other code can tell whether the service is running.
     */
    public static boolean isServiceYDisk = false;
    /**
     * Null until newWebdav runs; each later newWebdav call replaces this client, the host and the
     * context as one set.
     */
    public static HttpClient mHttpClient;
    public static HttpHost mTargetHost;
    /**
     * Carries the credentials and the preloaded auth cache, which makes Basic credentials go out
     * on the first request instead of after a 401 challenge.
     */
    public static HttpContext mHttpContext;

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceYDisk = true;
    }

    @Override
    public void onDestroy() {
        isServiceYDisk = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; nothing can bind to it.
        return null;
    }

    /** A client for the disk at uri that signs in with prefYDiskName and prefYDiskPass (Basic). */
    public static void newWebdav(Uri uri) {
        int port = uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        HttpHost host = new HttpHost(uri.getHost(), port, uri.getScheme());
        CredentialsProvider credentials = new BasicCredentialsProvider();
        // The scope is this host and port, so the credentials are offered only there.
        credentials.setCredentials(new AuthScope(host),
                new UsernamePasswordCredentials(ActivityPhotoSmall.prefYDiskName, ActivityPhotoSmall.prefYDiskPass));
        AuthCache authCache = new BasicAuthCache();
        // A BasicScheme cached for the host lets HttpClient send the Basic header before any
        // challenge.
        authCache.put(host, new BasicScheme());
        HttpClientContext context = HttpClientContext.create();
        context.setCredentialsProvider(credentials);
        context.setAuthCache(authCache);
        mTargetHost = host;
        mHttpContext = context;
        // The connection manager is given so that HttpClient's own TLS factory, which needs
        // classes that the platform's older org.apache.http copies lack, is never loaded.
        mHttpClient = HttpClients.custom().setDefaultCredentialsProvider(credentials)
                .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory()).build()))
                .build();
    }

    /** TLS over the platform's SSL sockets, checking the host name as HTTPS does. */
    private static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
            // Connects plainly through the parent, then wraps that socket in TLS under the host
            // name that the verifier checks.
            return createLayeredSocket(super.connectSocket(timeout, socket, host, remote, local, context), host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose is true, so closing the SSL socket also closes the plain socket beneath
            // it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            // The handshake runs here so the session, with the server's certificates, exists
            // before the host name is checked.
            ssl.startHandshake();
            // A failed check closes the socket before throwing, so no connection is handed back.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Host name " + target + " not verified");
            }
            return ssl;
        }
    }

    /** A disk path as a request address: spaces and other letters percent-encoded, "%XX" kept. */
    public static String getReplaceWebDav(String path) {
        StringBuilder address = new StringBuilder();
        // Works on UTF-8 bytes, so each byte of a non-ASCII letter is encoded on its own: "é"
        // becomes "%C3%A9".
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            // Printable ASCII other than space and the listed marks passes through, '/' and '%'
            // included, so "My Photos/a b.jpg" becomes "My%20Photos/a%20b.jpg" and an already
            // encoded "%20" stays as it is.
            if (c > ' ' && c < 127 && "\"<>\\^`{|}#?".indexOf(c) < 0)
                address.append(c);
            else
                address.append(String.format("%%%02X", b & 0xff));
        }
        return address.toString();
    }

    /** A disk name as a local file name: percent-encoding decoded. */
    public static String getReplaceWebDavToFileSD(String name) {
        // Undoes the percent-encoding: "a%20b.jpg" becomes "a b.jpg".
        return Uri.decode(name);
    }

    /** The local folder that mirrors the disk's folders. */
    public static File getLocalPathOfYDisk() {
        File dir = new File(Environment.getExternalStorageDirectory(), "/data/com.cysavik.wallpapers/cache/ydisk");
        // Created with its parent folders when absent.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /** The names of the folders in a multistatus listing, the listed folder itself first. */
    public static List<String> getCatalogOfWebdavXML(String xml) {
        List<String> names = new ArrayList<>();
        // Folders are the entries whose type slot is null; the order follows the responses in the
        // reply.
        for (String[] entry : parseMultistatus(xml))
            if (entry[1] == null)
                names.add(entry[0]);
        return names;
    }

    /** The files of a multistatus listing: name, content type, date (ms) and size, as text. */
    public static List<String[]> getFilesParamsOfWebdavXML(String xml) {
        List<String[]> files = new ArrayList<>();
        // Each kept array is {name, content type, date in ms, size}, as parseMultistatus builds
        // them.
        for (String[] entry : parseMultistatus(xml))
            if (entry[1] != null)
                files.add(entry);
        return files;
    }

    /** Each response as {name, type or null for a folder, date, size}. */
    private static List<String[]> parseMultistatus(String xml) {
        List<String[]> entries = new ArrayList<>();
        // A null reply gives an empty list rather than an error.
        if (xml == null)
            return entries;
        // Matches the HTTP date form that getlastmodified carries; Locale.US keeps day and month
        // names English whatever the device language.
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces processed, getName returns local names, so "d:href" and "D:href"
            // both compare as "href".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // Starts at the first '<' to drop anything before the XML; a reply with no '<' throws
            // here, and the catch turns that into an empty list.
            parser.setInput(new StringReader(xml.substring(xml.indexOf('<'))));
            // These hold the fields of the response being read; a missing property keeps its
            // default, so an entry without getcontentlength reports size "0".
            String href = null, type = "", date = "0", size = "0";
            boolean folder = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("response".equals(tag)) {
                        // Each new response resets the fields so nothing carries over from the one
                        // before.
                        href = null; type = ""; date = "0"; size = "0"; folder = false;
                    } else if ("collection".equals(tag)) {
                        // A collection element inside resourcetype marks the entry as a folder,
                        // which later nulls its type slot.
                        folder = true;
                    } else if ("href".equals(tag)) {
                        // nextText leaves the parser on the end tag, so the loop's next() carries
                        // on after the element.
                        href = parser.nextText().trim();
                    } else if ("getcontenttype".equals(tag)) {
                        type = parser.nextText().trim();
                    } else if ("getcontentlength".equals(tag)) {
                        size = parser.nextText().trim();
                    } else if ("getlastmodified".equals(tag)) {
                        try {
                            // The date is kept as epoch milliseconds in text; a date that will not
                            // parse falls back to "0".
                            date = String.valueOf(rfc1123.parse(parser.nextText().trim()).getTime());
                        } catch (Exception e) {
                            date = "0";
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "response".equals(tag) && href != null) {
                    // Responses without an href are skipped; a trailing slash, as folders have, is
                    // cut so the last segment is the name: "/disk/Sea%20trip/" gives "Sea trip".
                    String path = href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
                    String name = Uri.decode(path.substring(path.lastIndexOf('/') + 1));
                    entries.add(new String[]{name, folder ? null : type, date, size});
                }
            }
        } catch (Exception e) {
            // A parse error keeps the entries read before it.
            e.printStackTrace();
        }
        return entries;
    }

    /** Deletes each disk path given to it (a file or a folder with all it holds). */
    public static class deleteFolderAsynk extends AsyncTask<String, Void, Boolean> {
        /**
         * Held weakly so the task does not keep a closed screen alive; the toast is skipped once
         * it is gone.
         */
        private final WeakReference<Context> context;

        public deleteFolderAsynk(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            boolean ok = true;
            for (String path : paths) {
                try {
                    // The client is built from the saved disk address the first time a delete runs
                    // without one.
                    if (mHttpClient == null)
                        newWebdav(Uri.parse(ActivityPhotoSmall.prefYDiskURL));
                    // The encoded path is sent against mTargetHost, with the shared context
                    // supplying the credentials.
                    HttpResponse response = mHttpClient.execute(mTargetHost, new HttpDelete(getReplaceWebDav(path)), mHttpContext);
                    int code = response.getStatusLine().getStatusCode();
                    // Consuming the body hands the connection back to the pool; left unconsumed,
                    // pooled connections stay leased and later requests wait.
                    EntityUtils.consumeQuietly(response.getEntity());
                    // Any status outside 2xx marks the whole batch as failed, yet the remaining
                    // paths are still tried.
                    ok &= code >= 200 && code < 300;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            Context c = context.get();
            // Only a failure is reported, and only while the context is still alive.
            if (!ok && c != null)
                Toast.makeText(c, c.getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }
}
