/*
 * Stand-in for the WebDAV disk service (the public one can't be had here): a small WebDAV server
 * over a folder, with Basic sign-in. It answers PROPFIND (the folder and its entries, one
 * multistatus on one line), GET of a file, GET with ?preview&size=N or NxN (the photo scaled into
 * that box as JPEG) and DELETE (a file, or a folder with all it holds).
 *
 *   java stubs/src/test/java/stubs/WebDavServer.java FOLDER NAME PASSWORD [PORT]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Runs on the JDK's built-in HttpServer. Every request must carry exactly the expected Basic
 * header. Its path is then resolved under the folder and must exist inside it, or the answer is
 * 404, and only after that is the method looked at. Any exception becomes a 500 with the exception
 * text.
 */
public class WebDavServer {
    private final File root;
    private final String authorization;

    private WebDavServer(File root, String name, String password) {
        this.root = root;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the folder on 127.0.0.1:port (0 picks a free port) until stopped. */
    public static HttpServer start(File folder, String name, String password, int port) throws IOException {
        WebDavServer dav = new WebDavServer(folder.getAbsoluteFile(), name, password);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                dav.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 18080);
        System.out.println("WebDAV disk on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"disk\"");
            send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        URI uri = exchange.getRequestURI();
        File file = new File(root, uri.getPath());
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.exists()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (exchange.getRequestMethod()) {
            // PROPFIND ignores the Depth header and any request body and always answers the
            // resource with its direct entries, whereas WebDAV as the standard defines it lists
            // the resource alone for Depth 0.
            case "PROPFIND":
                send(exchange, 207, "application/xml; charset=utf-8", multistatus(uri.getRawPath(), file).getBytes(StandardCharsets.UTF_8));
                break;
            case "GET":
                String query = uri.getQuery();
                if (query != null && query.startsWith("preview")) {
                    send(exchange, 200, "image/jpeg", preview(file, query.replaceFirst(".*size=", "")));
                } else {
                    send(exchange, 200, contentType(file), Files.readAllBytes(file.toPath()));
                }
                break;
            case "DELETE":
                delete(file);
                send(exchange, 204, null, null);
                break;
            // Methods that WebDAV defines for writing and for discovery, such as PUT, MKCOL, MOVE,
            // COPY and OPTIONS, get 405 here, while a full WebDAV server supports them.
            default:
                send(exchange, 405, "text/plain", "Not allowed".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The folder itself, then each entry; a file is listed alone. */
    private String multistatus(String rawPath, File file) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">");
        String base = rawPath.endsWith("/") || !file.isDirectory() ? rawPath : rawPath + "/";
        response(xml, base, file);
        File[] entries = file.isDirectory() ? file.listFiles() : new File[0];
        Arrays.sort(entries);
        for (File entry : entries)
            response(xml, base + encode(entry.getName()) + (entry.isDirectory() ? "/" : ""), entry);
        return xml.append("</d:multistatus>").toString();
    }

    private static void response(StringBuilder xml, String href, File file) {
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        xml.append("<d:response><d:href>").append(href).append("</d:href><d:propstat><d:status>HTTP/1.1 200 OK</d:status><d:prop>")
                .append("<d:displayname>").append(escape(file.getName())).append("</d:displayname>")
                .append("<d:getlastmodified>").append(rfc1123.format(new Date(file.lastModified()))).append("</d:getlastmodified>");
        if (file.isDirectory())
            xml.append("<d:resourcetype><d:collection/></d:resourcetype>");
        else
            xml.append("<d:resourcetype/><d:getcontenttype>").append(contentType(file)).append("</d:getcontenttype>")
                    .append("<d:getcontentlength>").append(file.length()).append("</d:getcontentlength>");
        xml.append("</d:prop></d:propstat></d:response>");
    }

    /** The photo scaled to fit a box of "N" or "WxH" pixels, as JPEG. */
    private static byte[] preview(File file, String size) throws IOException {
        String[] box = size.split("x");
        int width = Integer.parseInt(box[0]), height = Integer.parseInt(box[box.length - 1]);
        BufferedImage photo = ImageIO.read(file);
        double scale = Math.min(1.0, Math.min((double) width / photo.getWidth(), (double) height / photo.getHeight()));
        int w = Math.max(1, (int) Math.round(photo.getWidth() * scale)), h = Math.max(1, (int) Math.round(photo.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(photo, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", out);
        return out.toByteArray();
    }

    private static void delete(File file) {
        File[] entries = file.listFiles();
        if (entries != null)
            for (File entry : entries)
                delete(entry);
        file.delete();
    }

    private static String contentType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    private static String encode(String name) {
        StringBuilder out = new StringBuilder();
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (Character.isLetterOrDigit(c) && c < 128 || "-._~".indexOf(c) >= 0)
                out.append(c);
            else
                out.append(String.format("%%%02X", b & 0xff));
        }
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
    }
}
