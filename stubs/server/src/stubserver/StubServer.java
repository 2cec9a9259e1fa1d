package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's back end, which sits at a fixed address that cannot be reached here
 * (https://203.0.113.10/...): the booking service (app/services/booking/*, see Bookings), the push
 * list (app/services/selectShopPrePush), the shops (app/services/shop/getShops), the map version
 * and download (app/services/ and indoor/services/ GetCurrentMapVersion, indoor/services/MapDownload),
 * the track upload (app/services/TrackUpLoad, whose fixes it keeps: fixes()), the image service
 * (util/ImageDownload, util/ImageDownloadBySize), the file upload service
 * (.../Management/<md5>/Add) and the questionnaire pages the push entities point at. Seed data are
 * the files in stubs/server/data/. The app is pointed here with -Dhkstp.server=http://127.0.0.1:PORT.
 *
 * Request bodies are "context=<json>&checkKey=<json>" as the app sends them, not URL-encoded; each
 * answer is the envelope {success, reCode, reMsg, context}.
 */
public class StubServer {

    /** The one building of the seed data. */
    static final String BUILDING = "99907700004";
    private static final Pattern UPLOAD = Pattern.compile(".*/Management/([^/]+)/Add");
    /** The fixes TrackUpLoad got, the request JSON of each, for the JVM's life. */
    private static final List<String> FIXES = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir = new File("stubs/server/data");
    private final File mapDir = new File(dataDir, "map");
    private final Bookings bookings;
    private final JSONArray pushEntities;
    private final JSONArray shops;
    private final Map<String, byte[]> files = new HashMap<>();
    private String zipFileId;
    private byte[] zip;

    private StubServer(int port) throws IOException {
        bookings = new Bookings(readJson("organisation-types.json"));
        pushEntities = readJson("push-entities.json");
        shops = readJson("shops.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the port, 0 for a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static List<String> fixes() {
        return FIXES;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port()
                + " (run the app with -Dhkstp.server=http://127.0.0.1:" + s.port() + ")");
    }

    private JSONArray readJson(String name) throws IOException {
        return JSON.parseArray(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Matcher upload = UPLOAD.matcher(path);
            if (upload.matches()) {
                upload(ex, upload.group(1));
            } else if (path.endsWith("/util/ImageDownload") || path.endsWith("/util/ImageDownloadBySize")) {
                image(ex, query);
            } else if (path.startsWith("/app/services/questionnaire/")) {
                questionnaire(ex, path.substring("/app/services/questionnaire/".length()));
            } else {
                String context = context(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                JSONObject in = context.startsWith("{") ? JSONObject.parseObject(context) : new JSONObject();
                JSONObject answer = null;
                if (path.startsWith("/app/services/booking/")) {
                    answer = bookings.call(path.substring("/app/services/booking/".length()), context, System.currentTimeMillis());
                } else if (path.equals("/app/services/selectShopPrePush")) {
                    answer = push(in.getString("buildingId"), ex.getRequestHeaders().getFirst("Host"));
                } else if (path.equals("/app/services/shop/getShops")) {
                    JSONArray found = new JSONArray();
                    for (int i = 0; i < shops.size(); i++) {
                        if (shops.getJSONObject(i).getString("poiId").equals(in.getString("poiId"))) {
                            found.add(shops.getJSONObject(i));
                        }
                    }
                    answer = Bookings.ok("SHOP000", data(found));
                } else if (path.equals("/app/services/GetCurrentMapVersion") || path.equals("/indoor/services/GetCurrentMapVersion")) {
                    JSONArray versions = new JSONArray();
                    if (BUILDING.equals(in.getString("buildingId"))) {
                        JSONObject v = new JSONObject(true);
                        v.put("buildingId", BUILDING);
                        v.put("fileId", MapZip.fileId(mapDir));
                        versions.add(v);
                    }
                    answer = Bookings.ok("MAP000", data(versions));
                } else if (path.equals("/app/services/TrackUpLoad")) {
                    FIXES.add(context);
                    answer = Bookings.ok("TRACK000", null);
                } else if (path.equals("/indoor/services/MapDownload")) {
                    send(ex, 200, "application/zip", mapZip());
                    return;
                }
                if (answer == null) {
                    send(ex, 404, "application/json; charset=UTF-8",
                            Bookings.fail("NOT_FOUND", "no such service: " + path, null).toJSONString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * The request JSON of a body "context=<json>&checkKey=<json>": cut at the last "&checkKey=",
     * never form-decoded (Base64 phone numbers hold '+').
     */
    static String context(String body) {
        String s = body.startsWith("context=") ? body.substring("context=".length()) : body;
        int k = s.lastIndexOf("&checkKey=");
        return k >= 0 ? s.substring(0, k) : s;
    }

    private JSONObject push(String buildingId, String host) {
        JSONArray out = new JSONArray();
        for (int i = 0; BUILDING.equals(buildingId) && i < pushEntities.size(); i++) {
            JSONObject e = (JSONObject) pushEntities.getJSONObject(i).clone();
            e.put("buildingId", BUILDING);
            // seed uris are questionnaire names, served here
            String uri = e.getString("uri");
            if (uri != null && !uri.contains("://")) {
                e.put("uri", "http://" + host + "/app/services/questionnaire/" + uri);
            }
            out.add(e);
        }
        return Bookings.ok("PUSH000", data(out));
    }

    private static JSONObject data(JSONArray list) {
        JSONObject o = new JSONObject(true);
        o.put("data", list);
        return o;
    }

    private synchronized byte[] mapZip() throws Exception {
        String fileId = MapZip.fileId(mapDir);
        if (!fileId.equals(zipFileId)) {
            zip = MapZip.zip(mapDir);
            zipFileId = fileId;
        }
        return zip;
    }

    /** A stored upload, else a plain picture in a colour derived from the id. */
    private void image(HttpExchange ex, Map<String, String> query) throws IOException {
        String id = query.containsKey("imageId") ? query.get("imageId") : "";
        byte[] stored;
        synchronized (files) {
            stored = files.get(id);
        }
        if (stored != null) {
            send(ex, 200, "application/octet-stream", stored);
            return;
        }
        int w = size(query.get("width"));
        int h = size(query.get("height"));
        int hash = id.hashCode() * 0x9E3779B1;
        send(ex, 200, "image/png", png(w, h, 0x404040 | (hash & 0xBFBFBF)));
    }

    private static int size(String value) {
        try {
            return Math.max(1, Math.min(1024, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return 200;
        }
    }

    /** A PNG (8-bit RGB) of one colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(width);
        hd.writeInt(height);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /**
     * The file service: a multipart POST whose part "imageFile" holds the file, named by the MD5
     * of its bytes. Stores it (ImageDownload serves it) and answers {"context":"<file id>"}.
     */
    private void upload(HttpExchange ex, String name) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = readAll(ex.getRequestBody());
        byte[] file = null;
        if (b >= 0) {
            byte[] delimiter = ("\r\n--" + type.substring(b + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int part = indexOf(body, "name=\"imageFile\"".getBytes(StandardCharsets.ISO_8859_1), 0);
            int start = part < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part);
            int end = start < 0 ? -1 : indexOf(body, delimiter, start + 4);
            if (end >= 0) {
                file = new byte[end - start - 4];
                System.arraycopy(body, start + 4, file, 0, file.length);
            }
        }
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(file == null ? new byte[0] : file)) {
            md5.append(String.format("%02x", x));
        }
        if (file == null || !md5.toString().equalsIgnoreCase(name)) {
            send(ex, 400, "application/json; charset=UTF-8",
                    Bookings.fail("FILE001", "no file, or its MD5 is not " + name, null).toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = UUID.randomUUID().toString();
        synchronized (files) {
            files.put(id, file);
        }
        send(ex, 200, "application/json; charset=UTF-8", Bookings.ok("FILE000", id).toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** "<name>/<en-hk|zh-hk>": a page whose links end the questionnaire the way the app watches for. */
    private void questionnaire(HttpExchange ex, String rest) throws IOException {
        boolean zh = rest.endsWith("/zh-hk");
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + (zh ? "問卷" : "Questionnaire") + ": "
                + rest.split("/")[0] + "</h3><p>" + (zh ? "請回答以下問題。" : "Please answer the questions below.") + "</p>"
                + "<p><a href=\"HKSTP://QuestionNaireFinished\">" + (zh ? "提交" : "Submit") + "</a> "
                + "<a href=\"HKSTP://QuestionNaireClosed\">" + (zh ? "關閉" : "Close") + "</a></p></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
