// Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app is here: a pay request is answered at once as
// cancelled by the user (errCode -2), delivered to the app's <package>.wxapi.WXPayEntryActivity as WeChat would.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    /** Extras of the intent that carries a response to WXPayEntryActivity. */
    static final String COMMAND = "wx_command_type", ERR_CODE = "wx_err_code", ERR_STR = "wx_err_str",
            TRANSACTION = "wx_transaction", PREPAY_ID = "wx_prepay_id", EXT_DATA = "wx_ext_data";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * checkSignature is ignored here; the real SDK uses it to decide whether to check WeChat's app
     * signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only pay requests go anywhere here; the real SDK also sends other requests, such
                // as shared messages, to WeChat.
                if (!(req instanceof PayReq)) return false;
                PayReq pay = (PayReq) req;
                String pkg = context.getPackageName();
                Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX)
                        .putExtra(ERR_CODE, -2)
                        .putExtra(ERR_STR, "用户取消")
                        .putExtra(TRANSACTION, pay.transaction)
                        .putExtra(PREPAY_ID, pay.prepayId)
                        .putExtra(EXT_DATA, pay.extData);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -2);
                resp.errStr = intent.getStringExtra(ERR_STR);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                resp.prepayId = intent.getStringExtra(PREPAY_ID);
                resp.extData = intent.getStringExtra(EXT_DATA);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
