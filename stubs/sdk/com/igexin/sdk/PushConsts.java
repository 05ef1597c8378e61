// Stand-in for the Getui SDK's PushConsts: the broadcast through which the app's push receiver gets its client id and messages.
package com.igexin.sdk;

public final class PushConsts {
    /** Action of the broadcast (sent to the app's own package). */
    public static final String ACTION = "com.igexin.sdk.action.PUSH";
    /** Int extra: GET_CLIENTID or GET_MSG_DATA. */
    public static final String CMD_ACTION = "action";
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;
    /** String extra with GET_CLIENTID. */
    public static final String KEY_CLIENT_ID = "clientid";
    /** byte[] extra with GET_MSG_DATA. */
    public static final String KEY_PAYLOAD = "payload";

    private PushConsts() {
    }
}
