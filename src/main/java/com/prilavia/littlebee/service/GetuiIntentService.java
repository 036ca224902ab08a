/*
 * Getui calls these methods as events arrive, and only transmitted messages pass data on. Their
 * payload bytes are decoded as UTF-8 and posted through LittleBeeApplication.sendMessage with what
 * 0 and the text as obj, so the application's handler, not this service, acts on them. The client
 * id and online state are only logged; the other callbacks do nothing.
 */
package com.prilavia.littlebee.service;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.prilavia.littlebee.global.LittleBeeApplication;
import com.prilavia.littlebee.util.Logger;

import java.nio.charset.Charset;

/**
 * Receives Getui's events. A transmitted message's payload, a JSON string
 * ({transmissionType, pageUrl, pageConfig}), goes to the application's handler as message 0; the
 * other events are only logged.
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.logInfo("GetuiIntentService", "clientId:" + clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // A transmitted message without a payload is dropped without any log.
        if (payload != null) {
            Message message = Message.obtain();
            message.what = 0;
            message.obj = new String(payload, Charset.forName("UTF-8"));
            LittleBeeApplication.sendMessage(message);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.logInfo("GetuiIntentService", "online:" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
