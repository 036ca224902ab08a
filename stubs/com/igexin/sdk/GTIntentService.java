// Stand-in for Getui's GTIntentService (com.igexin.sdk, push service SDK, not served): the base of
// the app's receiver of push events. No push server is reached; a push is delivered by starting the
// app's own subclass with the payload as the extra EXTRA_PAYLOAD (a byte[] or a String, UTF-8),
// e.g. startService(new Intent(context, GetuiIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, json)),
// which it hands to onReceiveMessageData on its worker thread.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;

public abstract class GTIntentService extends IntentService {
    public static final String EXTRA_PAYLOAD = "payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PAYLOAD)) {
            return;
        }
        Object payload = intent.getExtras().get(EXTRA_PAYLOAD);
        byte[] bytes = payload instanceof byte[] ? (byte[]) payload
                : String.valueOf(payload).getBytes(Charset.forName("UTF-8"));
        // Only onReceiveMessageData is ever called here, once for each intent that carries the
        // payload extra, so the client id, online state, command result and notification callbacks
        // never fire, whereas the Getui SDK calls each of them on its own events.
        onReceiveMessageData(this, new GTTransmitMessage(bytes));
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
