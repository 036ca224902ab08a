// Backend stand-in: a small working replacement, on loopback, for the LittleBee server, which
// can't be had here. Built on OkHttp's MockWebServer; no android.* class is used.
package backend;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static backend.Api.map;

/**
 * URL layout: API calls at /api/&lt;path&gt;, uploads at /upload/&lt;path&gt; (also under /api/), the chat
 * socket at /chat, the desk at /desk/send and /desk/price, uploaded files at /files/&lt;name&gt;,
 * images at /img/&lt;name&gt;.png, and the files under www/ (web pages, Weex bundles, downloads,
 * the chat's sample file; folder from the property "littlebee.www", default stubs/backend/www).
 */
public class BackendServer {
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP4n8GAFTEMLQkAUZVZwTyI3pAAAAAASUVORK5CYII=");
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private final MockWebServer server = new MockWebServer();
    private final File www = new File(System.getProperty("littlebee.www", "stubs/backend/www"));
    private Api api;
    private Chat chat;
    private String url;
    private volatile boolean down;

    public static BackendServer start(int port) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        final BackendServer s = new BackendServer();
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.url = "http://127.0.0.1:" + s.server.getPort() + "/";
        s.api = new Api(s.url);
        s.chat = new Chat(s.api);
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        return s;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LittleBee backend stand-in listening at " + s.url());
        Thread.currentThread().join();
    }

    public String url() {
        return url;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    // ---- test hooks

    /** The last code made for the phone by captcha.html or checkPhoneCaptcha.html, or null. */
    public String lastCaptcha(String phone) {
        synchronized (api) {
            return api.lastCaptcha.get(phone);
        }
    }

    /** Sends a desk (service) chat message to the bee with this phone; answers its server id. */
    public long sendDeskMessage(String phone, int type, String data) {
        return chat.send(api.beeByPhone(phone), type, data);
    }

    /** Adds an insurer's price for a car to the bee's price records (listImRecord.html). */
    public void addPriceRecord(String phone, String plateNumber, int supplierId, long realAmount) {
        api.addPrice(api.beeByPhone(phone), plateNumber, supplierId, realAmount);
    }

    /** Sets the bee's default address (getDefaultAddress.html); address is "province city county detail". */
    public void setDefaultAddress(String phone, String recipientName, String mobile, String address) {
        Api.Bee b = api.beeByPhone(phone);
        synchronized (api) {
            b.address = Api.map("recipientName", recipientName, "mobile", mobile, "address", address);
        }
    }

    /** While down, every request is dropped unanswered, as when the device has lost its network. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Holds back the answer to each chat socket's handshake this long, as on a slow network. */
    public void setChatDelay(long millis) {
        chat.delay = millis;
    }

    /** Turns the bee's service chat on or off (serviceSwitch 1 / 0 in the bee's info; on at first). */
    public void setServiceSwitch(String phone, boolean on) {
        Api.Bee b = api.beeByPhone(phone);
        synchronized (api) {
            b.serviceSwitch = on ? 1 : 0;
        }
    }

    /** Publishes a notice (listBeeMessage.html cometType 3). */
    public void postNotice(String title, String html) {
        synchronized (api) {
            api.postNotice(title, html);
        }
    }

    /** The current version (appDownloadUpdates.html) and the oldest one that needs no forced upgrade. */
    public void setAppVersions(int latest, int minSupported) {
        synchronized (api) {
            api.latestVersion = latest;
            api.minVersion = minSupported;
        }
    }

    // ---- dispatch

    private MockResponse dispatch(RecordedRequest r) {
        System.out.println(r.getRequestLine());
        if (down) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        HttpUrl u = r.getRequestUrl();
        String path = "/" + String.join("/", u.pathSegments());
        try {
            if (path.equals("/chat")) return chat.upgrade(r);
            Api.Req q = request(r);
            if (path.startsWith("/desk/")) return json(map("code", 0, "msg", "成功", "data", desk(path, q)));
            if (path.startsWith("/api/") || path.startsWith("/upload/")) {
                q.path = path.substring(path.indexOf('/', 1) + 1);
                Api.Bee me = q.path.equals("logout.html") ? api.beeByToken(String.valueOf(q.token)) : null;
                Object data = api.call(q);
                if (data == Api.NOT_FOUND) return new MockResponse().setResponseCode(404).setBody("Not Found");
                if (me != null) chat.close(me);
                return json(map("code", 0, "msg", "成功", "data", data));
            }
            return file(path);
        } catch (Api.Refusal e) {
            return json(map("code", e.code, "msg", e.getMessage()));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return json(map("code", 500, "msg", "服务器错误")).setResponseCode(500);
        }
    }

    private Object desk(String path, Api.Req q) {
        Api.Bee b = api.beeByPhone(q.p("phone"));
        if (path.equals("/desk/price")) {
            api.addPrice(b, q.p("plateNumber"), q.i("supplierId", 0), q.i("amount", 0));
            return null;
        }
        int type = q.i("type", 1);
        String data = q.p("content");
        if (type == 3) { // a file message: one of the files under www/files
            String name = q.p("file").isEmpty() ? "sample.pdf" : q.p("file");
            File f = new File(www, "files/" + name);
            if (name.contains("/") || !f.isFile()) throw Api.no(1102, "文件不存在");
            data = Api.GSON.toJson(map("fileUrl", url + "files/" + name, "fileName", name,
                    "fileSuffix", name.substring(name.lastIndexOf('.') + 1),
                    "fileSize", String.valueOf((f.length() + 1023) / 1024))); // whole KB, as the app reads it
        } else if (data.isEmpty()) throw Api.no(1103, "消息内容为空");
        return map("id", chat.send(b, type, data));
    }

    /** Parameters from the query, a form body or a multipart body (text parts; file parts apart). */
    private static Api.Req request(RecordedRequest r) throws IOException {
        Api.Req q = new Api.Req();
        HttpUrl u = r.getRequestUrl();
        for (String n : u.queryParameterNames()) q.params.put(n, u.queryParameter(n));
        q.token = r.getHeader("X-Token");
        q.userAgent = r.getHeader("User-Agent");
        q.body = r.getBody().readByteArray();
        String type = String.valueOf(r.getHeader("Content-Type"));
        if (type.startsWith("multipart/")) {
            String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String body = new String(q.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                String v = part.substring(h + 4);
                byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) q.files.put(m.group(1), bytes);
                else q.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            for (String pair : new String(q.body, StandardCharsets.UTF_8).split("&")) {
                int e = pair.indexOf('=');
                if (e > 0) q.params.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"),
                        URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static MockResponse json(Object o) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(Api.GSON.toJson(o));
    }

    private MockResponse file(String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("/files/")) synchronized (api) {
            bytes = api.uploads.get(path.substring(7));
        }
        if (bytes == null && path.startsWith("/img/") && path.endsWith(".png")) bytes = PNG;
        File f = new File(www, path).getCanonicalFile();
        if (bytes == null && f.isFile() && f.getPath().startsWith(www.getCanonicalPath() + File.separator))
            bytes = Files.readAllBytes(f.toPath());
        if (bytes == null) return new MockResponse().setResponseCode(404).setBody("Not Found");
        String ext = path.substring(path.lastIndexOf('.') + 1);
        String type = ext.equals("html") ? "text/html;charset=UTF-8" : ext.equals("js") ? "application/javascript;charset=UTF-8"
                : ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }
}
