/*
 * Stand-in for the image search service (the public one can't be had here): it searches a folder
 * of photos by the typed words in their file names and answers result pages in the form that the
 * app's parser reads: for each photo its thumbnail address and its full-size addresses with their
 * sizes. icolor=NAME keeps the photos whose mean colour is nearest that colour ("gray" the greyish
 * ones, "color" the others), sort=1 puts the
 * newest first (else by name), p=N is the page of 10. /thumb/NAME and /photo/NAME[?size=WxH] serve
 * the photos; any other path is served as a file of the folder (web pages for the app to read).
 *
 *   java stubs/src/test/java/stubs/SearchServer.java FOLDER [PORT]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Runs on the JDK's built-in HttpServer, where one handler takes every path, turns any exception
 * into a 500 carrying the exception text, and always closes the exchange. A search reads only the
 * folder's own files, not its subfolders, and only .jpg, .jpeg or .png names can match, though any
 * file inside the folder can be fetched. An icolor name other than the nine colours, gray or color
 * matches no photo. Result addresses use the port the server actually bound, so port 0 still gives
 * working links. Each result lists the full size and a half-size copy whose sizes are integer
 * halves, so 801x600 gives 400x300.
 */
public class SearchServer {
    private static final int PAGE = 10;
    private static final Map<String, int[]> COLOURS = new HashMap<>();

    static {
        COLOURS.put("red", new int[]{220, 30, 30});
        COLOURS.put("orange", new int[]{240, 140, 20});
        COLOURS.put("yellow", new int[]{240, 230, 40});
        COLOURS.put("green", new int[]{40, 180, 40});
        COLOURS.put("cyan", new int[]{40, 220, 220});
        COLOURS.put("blue", new int[]{30, 60, 220});
        COLOURS.put("violet", new int[]{150, 50, 200});
        COLOURS.put("white", new int[]{245, 245, 245});
        COLOURS.put("black", new int[]{10, 10, 10});
    }

    private final File folder;
    private String address;

    private SearchServer(File folder) {
        this.folder = folder;
    }

    /** Serves on 127.0.0.1:port (0 picks a free port) until stopped. */
    public static HttpServer start(File folder, int port) throws IOException {
        SearchServer search = new SearchServer(folder.getAbsoluteFile());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        search.address = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                search.handle(exchange);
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
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        System.out.println("Image search on http://127.0.0.1:" + server.getAddress().getPort() + "/ over " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/yandsearch")) {
            send(exchange, 200, "text/html; charset=utf-8", results(query).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path.replaceFirst("^/(thumb|photo)/", "/"));
        if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/thumb/")) {
            send(exchange, 200, "image/jpeg", scaled(file, 150, 150));
        } else if (path.startsWith("/photo/") && query.containsKey("size")) {
            String[] size = query.get("size").split("x");
            send(exchange, 200, "image/jpeg", scaled(file, Integer.parseInt(size[0]), Integer.parseInt(size[1])));
        } else {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        }
    }

    /** A page of the photos whose names hold every typed word. */
    private String results(Map<String, String> query) throws IOException {
        String[] words = query.getOrDefault("text", "").toLowerCase(Locale.ROOT).split("[ +]+");
        List<File> found = new ArrayList<>();
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            boolean all = name.matches(".*\\.(jpe?g|png)");
            for (String word : words)
                all &= name.contains(word);
            String colour = query.get("icolor");
            if (all && (colour == null || colour.equals(colour(f)) || colour.equals(isGray(f) ? "gray" : "color")))
                found.add(f);
        }
        found.sort("1".equals(query.get("sort"))
                ? Comparator.comparingLong(File::lastModified).reversed()
                : Comparator.comparing(File::getName));
        int first = Integer.parseInt(query.getOrDefault("p", "0")) * PAGE;
        StringBuilder page = new StringBuilder("<html><body><script>var results=[");
        for (int i = first; i < Math.min(found.size(), first + PAGE); i++) {
            File f = found.get(i);
            BufferedImage photo = ImageIO.read(f);
            int w = photo.getWidth(), h = photo.getHeight();
            String name = f.getName();
            page.append("{\"preview\":[{\"n\":").append(i).append(",\"thumbUrl\":\"//").append(address).append("/thumb/").append(name).append("\"}")
                    .append(",{\"url\":\"http://").append(address).append("/photo/").append(name).append("\",\"width\":").append(w).append(",\"height\":").append(h).append("}")
                    .append(",{\"url\":\"http://").append(address).append("/photo/").append(name).append("?size=").append(w / 2).append("x").append(h / 2)
                    .append("\",\"width\":").append(w / 2).append(",\"height\":").append(h / 2).append("}]},");
        }
        return page.append("];</script></body></html>").toString();
    }

    private static boolean isGray(File f) throws IOException {
        int[] mean = mean(f);
        return Math.max(mean[0], Math.max(mean[1], mean[2])) - Math.min(mean[0], Math.min(mean[1], mean[2])) < 30;
    }

    /** The named colour nearest the photo's mean colour. */
    private static String colour(File f) throws IOException {
        int[] mean = mean(f);
        String nearest = null;
        long best = Long.MAX_VALUE;
        for (Map.Entry<String, int[]> c : COLOURS.entrySet()) {
            long d = sq(mean[0] - c.getValue()[0]) + sq(mean[1] - c.getValue()[1]) + sq(mean[2] - c.getValue()[2]);
            if (d < best) {
                best = d;
                nearest = c.getKey();
            }
        }
        return nearest;
    }

    private static int[] mean(File f) throws IOException {
        BufferedImage photo = ImageIO.read(f);
        long r = 0, g = 0, b = 0, n = (long) photo.getWidth() * photo.getHeight();
        for (int x = 0; x < photo.getWidth(); x++)
            for (int y = 0; y < photo.getHeight(); y++) {
                int rgb = photo.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    private static long sq(long v) {
        return v * v;
    }

    private static byte[] scaled(File file, int width, int height) throws IOException {
        BufferedImage photo = ImageIO.read(file);
        double scale = Math.min(1.0, Math.min((double) width / photo.getWidth(), (double) height / photo.getHeight()));
        int w = Math.max(1, (int) Math.round(photo.getWidth() * scale)), h = Math.max(1, (int) Math.round(photo.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(photo, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
