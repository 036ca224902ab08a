// Backend stand-in (not the product's server, which can't be had here): the chat socket at /chat
// and the service desk's side of it, the desk being a Java call or an HTTP call of the stand-in.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static backend.Api.GSON;
import static backend.Api.map;

/**
 * Frames are JSON with a "type". Server to app: 202 on connect (data = {"cid"}), 201 ack of a
 * message (hashValue, server id), 205 a message list (data = {type, response 101|104, isLast,
 * beanList}), and the desk's messages as they are (sourceType 3). App to server: 101 sync and
 * 104 history (data = {"cid", "messageId"}), 0 heartbeat and 50 typing (ignored), any other type
 * a message to store and acknowledge.
 */
class Chat {
    static final int PAGE = 10;
    final Api api;
    final Map<Long, WebSocket> online = new ConcurrentHashMap<>();
    volatile long delay;

    Chat(Api api) {
        this.api = api;
    }

    /** The Authorization header holds Base64 of the token's GBK bytes. */
    MockResponse upgrade(RecordedRequest r) {
        Api.Bee b = null;
        try {
            b = api.beeByToken(new String(Base64.getDecoder().decode(r.getHeader("Authorization").trim()), Charset.forName("GBK")));
        } catch (RuntimeException ignored) {
        }
        if (b == null) return new MockResponse().setResponseCode(401);
        final Api.Bee bee = b;
        return new MockResponse().setHeadersDelay(delay, TimeUnit.MILLISECONDS).withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                WebSocket old = online.put(bee.beeId, ws);
                if (old != null) old.close(1000, "replaced");
                ws.send(frame(bee, 202, GSON.toJson(map("cid", bee.beeId))));
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                onText(bee, ws, text);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                online.remove(bee.beeId, ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                online.remove(bee.beeId, ws);
            }
        });
    }

    static String frame(Api.Bee b, int type, String data) {
        return GSON.toJson(map("type", type, "conversationId", b.beeId, "to", b.beeId, "data", data,
                "sourceType", 0, "destinationType", 1));
    }

    void onText(Api.Bee b, WebSocket ws, String text) {
        JsonObject m;
        int type;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
            type = m.get("type").getAsInt();
        } catch (RuntimeException e) {
            return;
        }
        String data = m.has("data") && !m.get("data").isJsonNull() ? m.get("data").getAsString() : null;
        synchronized (api) {
            if (type == 101 || type == 104) {
                long from = 0;
                try {
                    from = JsonParser.parseString(data).getAsJsonObject().get("messageId").getAsLong();
                } catch (RuntimeException ignored) {
                }
                ws.send(history(b, type, from));
                return;
            }
            if (type == 0 || type == 50) return;
            String hash = m.has("hashValue") ? m.get("hashValue").getAsString() : "";
            Map<String, Object> stored = null;
            for (Map<String, Object> c : b.chat) if (c.get("hashValue").equals(hash)) stored = c;
            if (stored == null) {
                long now = Api.now();
                stored = map("type", type, "hashValue", hash, "id", api.nextId++, "status", 0, "sourceType", 1,
                        "from", String.valueOf(b.beeId), "to", "desk", "sendTime",
                        m.has("sendTime") ? m.get("sendTime").getAsLong() : now, "receiptTime", now, "data", data,
                        "conversationId", b.beeId);
                b.chat.add(stored);
                System.out.println("[chat] " + b.phone + " -> desk: " + data);
            }
            ws.send(GSON.toJson(map("type", 201, "hashValue", hash, "id", stored.get("id"), "sourceType", 1)));
        }
    }

    /** 101: everything after messageId; 104: the page before messageId (0: the newest page). */
    String history(Api.Bee b, int request, long messageId) {
        List<Map<String, Object>> before = new ArrayList<>(), after = new ArrayList<>();
        for (Map<String, Object> c : b.chat) {
            long id = (Long) c.get("id");
            if (id != messageId) (id > messageId ? after : before).add(c); // the app has messageId itself
        }
        List<Map<String, Object>> out;
        if (request == 101) out = after;
        else {
            if (messageId <= 0) before = b.chat;
            out = before.subList(Math.max(0, before.size() - PAGE), before.size());
        }
        boolean last = out.isEmpty() ? request == 104 : out.get(0) == b.chat.get(0);
        return frame(b, 205, GSON.toJson(map("type", request == 101 ? 1 : 0, "response", request, "isLast", last,
                "beanList", out)));
    }

    /** A desk message to a bee: stored for sync, and sent at once when the bee is connected. */
    long send(Api.Bee b, int type, String data) {
        Map<String, Object> msg;
        synchronized (api) {
            long id = api.nextId++, now = Api.now();
            msg = map("type", type, "hashValue", "desk" + id, "id", id, "status", 0, "sourceType", 3, "from", "desk",
                    "to", String.valueOf(b.beeId), "sendTime", now, "receiptTime", now, "data", data,
                    "conversationId", b.beeId);
            b.chat.add(msg);
        }
        WebSocket ws = online.get(b.beeId);
        if (ws != null) ws.send(GSON.toJson(msg));
        return (Long) msg.get("id");
    }

    void close(Api.Bee b) {
        WebSocket ws = online.remove(b.beeId);
        if (ws != null) ws.close(1000, "logout");
    }
}
