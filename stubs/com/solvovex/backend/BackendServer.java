// Stand-in for the app's backend (not the real service): a small HTTP server (JDK HttpServer +
// Gson) with the endpoints the app calls under /api and the media files under /media/. It checks
// the X-Solvovex-Signature header, stores uploaded clips, pages the feed and artist pages from the
// shares it holds, counts recognitions, records analytics events and answers predictions.
// Artists, artworks and image-layer pictures come from catalog.json beside this file.
// Run: java com.solvovex.backend.BackendServer [port (8080)] [storage dir (a temp dir)]
package com.solvovex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.solvovex.constant.APIConstants;
import com.solvovex.utils.SignatureUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final Pattern ARTIST_PAGE = Pattern.compile("/public/community/artist/([^/]+)/artworks");
    private static final Pattern PART_NAME = Pattern.compile(" name=\"([^\"]*)\"");

    static class Artist {
        String id, displayName, filename;
    }

    static class Artwork {
        String id, name, artistId;
    }

    static class Catalog {
        List<Artist> artists;
        List<Artwork> artworks;
        /** Pictures that the image layers of the stand-in targets' content name. */
        List<String> layerImages;
    }

    static class Share {
        String id, artworkId, video;
    }

    private final Gson gson = new Gson();
    private final File media, sharesFile;
    private final Catalog catalog;
    /** Oldest first; guarded by itself. */
    private final List<Share> shares = new ArrayList<>();
    private final List<String> analytics = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> recos = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Keeps media files and the shares list in storageDir, so a restart on it keeps them. */
    public BackendServer(File storageDir) throws IOException {
        media = new File(storageDir, "media");
        sharesFile = new File(storageDir, "shares.json");
        media.mkdirs();
        try (InputStream in = BackendServer.class.getResourceAsStream("catalog.json")) {
            catalog = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalog.class);
        }
        if (sharesFile.exists()) {
            shares.addAll(gson.<List<Share>>fromJson(new String(Files.readAllBytes(sharesFile.toPath()),
                    StandardCharsets.UTF_8), new TypeToken<List<Share>>() { }.getType()));
        }
        // Pictures the catalog names (artists, artworks, image layers) but the media root lacks are
        // drawn: one colour from the name.
        for (Artist artist : catalog.artists) picture(artist.filename);
        for (Artwork artwork : catalog.artworks) picture(artwork.id + ".png");
        for (String image : catalog.layerImages) picture(image);
        // The scanner's connection test downloads this 100 KB file.
        File speedTest = mediaFile("data_test/100k.jpg");
        if (speedTest.getParentFile().mkdirs()) Files.write(speedTest.toPath(), new byte[100 * 1024]);
    }

    private void picture(String name) throws IOException {
        File file = mediaFile(name);
        if (file.exists()) return;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, name.hashCode());
        ImageIO.write(image, "png", file);
    }

    /** Listens on 127.0.0.1 at port (0 = a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IllegalArgumentException | JsonParseException | NullPointerException e) {
                send(exchange, 400, gson.toJson(Collections.singletonMap("error", String.valueOf(e))));
            } catch (Exception e) {
                send(exchange, 500, gson.toJson(Collections.singletonMap("error", String.valueOf(e))));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public String mediaUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
    }

    /** Raw JSON bodies of the accepted analytics posts, in order. */
    public List<String> analyticsEvents() {
        return new ArrayList<>(analytics);
    }

    public int recoCount(String targetId) {
        Integer count = recos.get(targetId);
        return count == null ? 0 : count;
    }

    /** Stores the clip and adds a share of the artwork, as an upload does; returns the clip's name. */
    public String addShare(String artworkId, byte[] video) throws IOException {
        return store(artworkId, video).video;
    }

    public File mediaFile(String name) {
        return new File(media, name);
    }

    private Share store(String artworkId, byte[] video) throws IOException {
        artwork(artworkId);
        Share share = new Share();
        share.id = UUID.randomUUID().toString();
        share.artworkId = artworkId;
        share.video = share.id + ".mp4";
        Files.write(mediaFile(share.video).toPath(), video);
        synchronized (shares) {
            shares.add(share);
            Files.write(sharesFile.toPath(), gson.toJson(shares).getBytes(StandardCharsets.UTF_8));
        }
        return share;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath(), query = exchange.getRequestURI().getRawQuery();
        if (path.startsWith("/media/")) {
            File file = mediaFile(path.substring(7));
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "{}");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type
                    : file.getName().endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
            return;
        }
        if (!path.startsWith("/api/")) {
            send(exchange, 404, "{}");
            return;
        }
        String route = exchange.getRequestMethod() + " " + path.substring(4);
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = params(query);
        // The app signs the path and query, but for the reco count the target id of the body.
        JsonObject reco = route.equals("POST /public/artworks/summary")
                ? gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class) : null;
        String signed = reco != null ? reco.get("targetId").getAsString() : path + (query == null ? "" : "?" + query);
        if (!SignatureUtils.calculateSignature(signed, APIConstants.SIGNATURE_PUBLIC_KEY)
                .equals(exchange.getRequestHeaders().getFirst("X-Solvovex-Signature"))) {
            send(exchange, 401, "{\"error\":\"bad signature\"}");
            return;
        }
        Matcher artistPage = ARTIST_PAGE.matcher(path.substring(4));
        Object answer;
        if (route.equals("GET /public/community/shared-artworks")) {
            List<Object> page = new ArrayList<>();
            for (Share share : page(null, params)) page.add(item(share, true));
            answer = page;
        } else if (route.startsWith("GET ") && artistPage.matches()) {
            Artist artist = artist(artistPage.group(1));
            List<Object> page = new ArrayList<>();
            for (Share share : page(artist.id, params)) page.add(item(share, false));
            Map<String, Object> map = new LinkedHashMap<>();
            if (Boolean.parseBoolean(params.get("details"))) map.put("artist", artist);
            map.put("data", page);
            answer = map;
        } else if (route.equals("POST /public/community/share")) {
            Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            answer = item(store(new String(parts.get("artwork"), StandardCharsets.UTF_8), parts.get("video")), true);
        } else if (route.equals("POST /v2/analytics")) {
            String event = new String(body, StandardCharsets.UTF_8);
            if (!gson.fromJson(event, JsonObject.class).has("eventType")) throw new IllegalArgumentException("no eventType");
            send(exchange, 200, "{}");
            // Recorded once answered, so whoever sees it may stop the server.
            analytics.add(event);
            return;
        } else if (route.equals("GET /v2/analytics/predict")) {
            answer = predict(params.get("artworkId"));
        } else if (reco != null) {
            String targetId = reco.get("targetId").getAsString();
            answer = Collections.singletonMap("recos", recos.merge(targetId, Integer.parseInt(reco.get("recos").getAsString()), Integer::sum));
        } else {
            send(exchange, 404, "{}");
            return;
        }
        send(exchange, 200, gson.toJson(answer));
    }

    /** Shares of the artist (null: all), newest first, from offset, at most limit. */
    private List<Share> page(String artistId, Map<String, String> params) {
        int offset = Integer.parseInt(params.get("offset")), limit = Integer.parseInt(params.get("limit"));
        List<Share> matching = new ArrayList<>();
        synchronized (shares) {
            for (Share share : shares) {
                if (artistId == null || artwork(share.artworkId).artistId.equals(artistId)) matching.add(0, share);
            }
        }
        return matching.subList(Math.min(offset, matching.size()), Math.min(offset + limit, matching.size()));
    }

    /** A share as a feed item (with artist and artwork) or an artist page item (artwork name). */
    private Map<String, Object> item(Share share, boolean feed) {
        Artwork artwork = artwork(share.artworkId);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", share.id);
        if (feed) {
            map.put("artist", artist(artwork.artistId));
            map.put("artwork", artwork);
        } else {
            map.put("name", artwork.name);
        }
        map.put("compressImageUrl", artwork.id + ".png");
        map.put("compressVideoUrl", share.video);
        map.put("videoMeta", new JsonObject());
        return map;
    }

    /**
     * What a visitor of this artwork is likely to play next: the clips shared of it, then those of
     * each other artwork of its artist; one list per artwork with shares, newest clip first.
     */
    private List<List<Map<String, String>>> predict(String artworkId) {
        List<List<Map<String, String>>> lists = new ArrayList<>();
        Artwork asked = artwork(artworkId);
        List<Artwork> order = new ArrayList<>(Collections.singletonList(asked));
        for (Artwork artwork : catalog.artworks) {
            if (artwork != asked && artwork.artistId.equals(asked.artistId)) order.add(artwork);
        }
        for (Artwork artwork : order) {
            List<Map<String, String>> files = new ArrayList<>();
            synchronized (shares) {
                for (Share share : shares) {
                    if (share.artworkId.equals(artwork.id)) files.add(0, Collections.singletonMap("fileName", share.video));
                }
            }
            if (!files.isEmpty()) lists.add(files);
        }
        return lists;
    }

    private Artwork artwork(String id) {
        for (Artwork artwork : catalog.artworks) if (artwork.id.equals(id)) return artwork;
        throw new IllegalArgumentException("unknown artwork " + id);
    }

    private Artist artist(String id) {
        for (Artist artist : catalog.artists) if (artist.id.equals(id)) return artist;
        throw new IllegalArgumentException("unknown artist " + id);
    }

    /** Form fields of a multipart/form-data body; ISO-8859-1 keeps the bytes as they are. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
                parts.put(name.group(1), part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("solvovex-backend").toFile();
        BackendServer backend = new BackendServer(dir);
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in: " + backend.apiUrl() + "  media: " + backend.mediaUrl() + "  storage: " + dir);
    }
}
