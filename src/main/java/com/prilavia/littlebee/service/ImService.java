/*
 * Keeps one OkHttp WebSocket to the chat server, routes each incoming JSON frame by its "type"
 * field, and passes the results to the rest of the app as broadcasts that require the IM
 * permission. Clients bind to get an ImBinder and send ChatModel frames through it. The binder
 * reconnects when no socket is held and then delays the send by one second. The volatile webSocket
 * field is shared by the binder, the lifecycle callbacks and the OkHttp listener threads. A 202
 * frame makes the service store cid and ask for a type-101 sync, and 205 frames then bring back
 * message lists that are saved and broadcast.
 */
package com.prilavia.littlebee.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.prilavia.littlebee.Manifest;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.AckModel;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.model.ConModel;
import com.prilavia.littlebee.model.MessageListModel;
import com.prilavia.littlebee.util.Base64Encoder;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.MessageDao;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ImService extends Service {
    /**
     * Chosen once, when the class loads, from EnvConfig.isDebug(); it is used only when the
     * littlebee.imUrl system property is not set.
     */
    private static final String host = EnvConfig.isDebug() ? "cs.api.test.service.example" : "api.cs.service.example";
    private final ImBinder binder = new ImBinder();
    /**
     * Written from OkHttp callback threads and read from binder calls and executor threads, so it
     * is volatile; null means there is no connection, and that is what makes the binder reconnect.
     */
    private volatile WebSocket webSocket;

    /**
     * Static and empty until a 202 frame arrives; it is then set from the "cid" key of that
     * frame's data.
     */
    public static String cid = "";

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Logger.logInfo("ImService", "onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo("ImService", "onStartCommand");
        // connect() runs on every start command, not only the first; reConnect, by contrast,
        // connects only while webSocket is null.
        connect();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logInfo("ImService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo("ImService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("ImService", "onDestroy");
        // Closes with normal closure code 1000, then sends the same type-50 input model that
        // onClosed and onFailure send, so receivers get one signal however the connection ends.
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
            broadcastInput(new ChatModel(50, "0", 2));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.logInfo("ImService", "onLowMemory");
    }

    public class ImBinder extends Binder {
        public void sendMessage(final ChatModel model) {
            // connect() stores the new socket at once, and the delayed task reads the field again
            // when it runs; if onFailure cleared the field during that second, the message is not
            // sent.
            if (webSocket == null) {
                reConnect();
                // give the new connection a moment to open before sending
                ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket != null && model != null) {
                            Logger.logInfo("ImService", "ImService sendMessage：" + model.outPutImString());
                            webSocket.send(model.outPutImString());
                        }
                    }
                };
                scheduledThreadPool.schedule(runnable, 1, TimeUnit.SECONDS);
                // By default a ScheduledThreadPoolExecutor still runs already-scheduled delayed
                // tasks after shutdown(), so the send goes ahead and the thread then ends.
                scheduledThreadPool.shutdown();
            } else {
                // Each call gets its own single-thread executor, which is shut down at once so its
                // thread exits after the one send.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket != null && model != null) {
                            Logger.logInfo("ImService", "ImService sendMessage：" + model.outPutImString());
                            webSocket.send(model.outPutImString());
                        }
                    }
                };
                executorService.execute(runnable);
                executorService.shutdown();
            }
        }

        /**
         * Leaves a socket that is still connecting or already open alone; only a null field starts
         * a new connection.
         */
        public void reConnect() {
            if (webSocket == null) {
                Logger.logInfo("ImService", "reConnectIm");
                connect();

            }
        }
    }

    private void connect() {
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().addHeader("Authorization", Base64Encoder.encodeGbkString(UserManager.getToken()))
                .url(System.getProperty("littlebee.imUrl", "wss://" + host + "/chat")).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Logger.logInfo("ImService", "ImService receive onMessage:" + text);
                // parseType gives -1 for text that is not JSON or has no usable type, and -1 falls
                // through to the default branch.
                switch (parseType(text)) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 20:
                        // These types are passed on unchanged as chat messages.
                        ChatModel chatModel = new Gson().fromJson(text, ChatModel.class);
                        broadcastMessage(chatModel);
                        break;
                    case 50:
                        // Received type-50 frames share the input channel with the type-50 models
                        // this service builds itself when a connection ends.
                        ChatModel chatModelInput = new Gson().fromJson(text, ChatModel.class);
                        broadcastInput(chatModelInput);
                        break;
                    // Type 207 is read and ignored.
                    case 207:
                        break;
                    case 202:
                        // Stores conversationId statically, reads cid, then asks for a type-101
                        // sync starting after the last stored message id; for example, cid 7 and
                        // last id 42 give the content {"cid": 7,"messageId": 42}. The reply comes
                        // back as a 205 frame.
                        UserManager.reportAppClose("1");
                        ConModel connectModel = new Gson().fromJson(text, ConModel.class);
                        ChatModel.conversationId = connectModel.conversationId;
                        try {
                            // If data is not valid JSON, no sync request is sent, but
                            // conversationId has already been set.
                            JSONObject dataJson = new JSONObject(connectModel.data);
                            cid = dataJson.optString("cid");
                            ChatModel synchModel = new ChatModel(101, "{\"cid\": " + cid + ",\"messageId\": " + MessageDao.getInstance().queryLastId() + "}", 1);
                            binder.sendMessage(synchModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 205:
                        // The complete broadcast goes out before any parsing, so receivers get it
                        // even when the data gives a null model and the branch breaks early.
                        sendBroadcast(new Intent("com.prilavia.broadcast.im.complete"), Manifest.permission.IM);
                        ConModel conModel = new Gson().fromJson(text, ConModel.class);
                        MessageListModel model = new Gson().fromJson(conModel.data, MessageListModel.class);
                        if (model == null) {
                            break;
                        }
                        // isLast adds a second, top broadcast after the complete one.
                        if (model.isLast) {
                            sendBroadcast(new Intent("com.prilavia.broadcast.im.top"), Manifest.permission.IM);
                        }
                        //同步离线消息
                        if (model.response == 101) {

                            // Lists with response 101 are saved to MessageDao and then broadcast,
                            // while 104 lists below are only broadcast; other response values send
                            // nothing beyond the complete and top broadcasts.
                            if (model.beanList != null && model.beanList.size() > 0) {
                                MessageDao.getInstance().addMessages(model.beanList);
                                broadcastList(model.beanList);
                            }

                            if (model.beanList != null) {
                                for (ChatModel message : model.beanList) {
                                    Logger.logInfo("ImService", "同步离线消息 data:" + message.outPutImString());
                                }
                            }
                        } else if (model.response == 104) {
                            //拉取用户历史消息
                            if (model.beanList != null && model.beanList.size() > 0) {
                                broadcastList(model.beanList);
                            }
                            if (model.beanList != null) {
                                for (ChatModel message : model.beanList) {
                                    Logger.logInfo("ImService", "拉取用户历史消息 data:" + message.outPutImString());
                                }
                            }
                        }

                        break;
                    case 201:
                        // An acknowledgement: the stored message matched by hashValue takes the
                        // server id with status 0, and a refresh broadcast carries the same three
                        // values.
                        AckModel ackModel = new Gson().fromJson(text, AckModel.class);
                        MessageDao.getInstance().updateIdByHash(ackModel.hashValue, ackModel.id, 0);
                        broadcastRefresh(ackModel.hashValue, 0, ackModel.id);
                        break;
                    default:
                        // Unknown types are still passed on as chat messages; the raw text also
                        // goes out as a toast, but only in debug builds.
                        ChatModel unknownModel = new Gson().fromJson(text, ChatModel.class);
                        broadcastMessage(unknownModel);
                        broadcastToast(text);
                        break;

                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                Logger.logInfo("ImService", "ImService onClosing code:" + code + ",reason:" + reason + ",webSocket:" + webSocket);
            }


            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Logger.logInfo("ImService", "ImService onClosed code:" + code + ",reason:" + reason + ",webSocket:" + webSocket);
                // This identity check stops a callback from an older socket, replaced by a later
                // connect(), from clearing the newer one.
                if (ImService.this.webSocket == webSocket) {
                    ImService.this.webSocket = null;
                }
                broadcastInput(new ChatModel(50, "0", 2));

            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Logger.logInfo("ImService", "ImService onFailure throwable:" + t + ",response:" + response + ",webSocket:" + webSocket);
                if (ImService.this.webSocket == webSocket) {
                    ImService.this.webSocket = null;
                }
                broadcastInput(new ChatModel(50, "0", 2));
            }

            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                Logger.logInfo("ImService", "ImService receive onOpen:" + response.toString());
                // Sets the field again to the socket that opened, which is usually the object
                // connect() already stored.
                ImService.this.webSocket = webSocket;

            }
        });
    }

    /**
     * 读取消息的 type 字段，解析失败时返回 -1
     */
    public int parseType(String data) {
        // optInt gives -1 when the key is missing or cannot be turned into a number, and it turns
        // numeric strings into numbers, so {"type":"202"} yields 202.
        int type = -1;
        try {
            JSONObject imObject = new JSONObject(data);
            type = imObject.optInt("type", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * 广播消息列表
     */
    public void broadcastList(List<ChatModel> list) {
        Intent intent = new Intent("com.prilavia.broadcast.im.list");
        // All broadcasts put their main payload under the key "Message"; here the whole list goes
        // as one Serializable extra.
        intent.putExtra("Message", (Serializable) list);
        sendBroadcast(intent, Manifest.permission.IM);
    }

    /**
     * 广播消息刷新
     */
    public void broadcastRefresh(String hashValue, int sendStatus, long id) {
        // Receivers match the refresh to their local message by hashValue, then apply Status and
        // Message_ID.
        Intent intent = new Intent("com.prilavia.broadcast.im.refresh");
        intent.putExtra("Message", hashValue);
        intent.putExtra("Status", sendStatus);
        intent.putExtra("Message_ID", id);
        sendBroadcast(intent, Manifest.permission.IM);
    }

    /**
     * 广播消息提示
     */
    public void broadcastToast(String toast) {
        // Outside debug builds this does nothing.
        if (EnvConfig.isDebug()) {
            Intent toastintent = new Intent("com.prilavia.broadcast.im.toast");
            toastintent.putExtra("Message", toast);
            sendBroadcast(toastintent, Manifest.permission.IM);
        }
    }

    /**
     * 广播输入消息
     */
    public void broadcastInput(ChatModel inputModel) {
        Intent inputintent = new Intent("com.prilavia.broadcast.im.input");
        // Used both for type-50 frames from the server and for the disconnect signal with content
        // "0".
        inputintent.putExtra("Message", inputModel);
        sendBroadcast(inputintent, Manifest.permission.IM);
    }

    /**
     * 广播对话消息
     */
    public void broadcastMessage(ChatModel inputModel) {
        // Carries one ChatModel per broadcast, unlike broadcastList, which sends a batch.
        Intent intent = new Intent("com.prilavia.broadcast.im");
        intent.putExtra("Message", inputModel);
        sendBroadcast(intent, Manifest.permission.IM);
    }
}
