// Stand-in for the Getui SDK's PushManager: no push service is here; initialize() hands the app's push receiver
// a client id by broadcast, and sendMessage() delivers a push message the same way.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Broadcasts GET_CLIENTID with a client id fixed for the app's package. */
    public void initialize(Context context) {
        String cid = UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        context.sendBroadcast(intent(context).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID)
                .putExtra(PushConsts.KEY_CLIENT_ID, cid));
    }

    /** Delivers a push message (GET_MSG_DATA with the payload) to the app's push receiver. */
    public static void sendMessage(Context context, byte[] payload) {
        context.sendBroadcast(intent(context).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
                .putExtra(PushConsts.KEY_PAYLOAD, payload));
    }

    private static Intent intent(Context context) {
        return new Intent(PushConsts.ACTION).setPackage(context.getPackageName());
    }
}
