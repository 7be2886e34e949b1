// Stand-in for the WeChat open SDK's WXAPIFactory: an IWXAPI that answers through <package>.wxapi.WXEntryActivity when WeChat is installed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here. The real factory uses it to decide whether to verify
     * WeChat's signing certificate.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static final class WXApi implements IWXAPI {
        private static final String TYPE = "wx_resp_type";
        private static final String ERR_CODE = "wx_resp_err_code";
        private static final String TRANSACTION = "wx_resp_transaction";
        private static final String CODE = "wx_resp_code";

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private boolean isWeChatInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWeChatInstalled();
        }

        /** WeChat answers an invalid request with a cancel, a sign-in with a code made from the state. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWeChatInstalled()) {
                return false;
            }
            // WeChat is never opened. Once its package is installed, the app's own WXEntryActivity
            // is started at once with a made-up answer. An invalid request still returns true and
            // is answered with ERR_USER_CANCEL, whereas the real sendReq returns false without
            // contacting WeChat.
            Intent answer = new Intent()
                    .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(TYPE, req.getType())
                    .putExtra(TRANSACTION, req.transaction)
                    .putExtra(ERR_CODE, req.checkArgs() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(CODE, "wx-" + appId + "-" + ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req && req.checkArgs()) {
                SendMessageToWX.Req message = (SendMessageToWX.Req) req;
                Log.i("WXApi", "shared " + message.message.mediaObject.getClass().getSimpleName()
                        + " to scene " + message.scene);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(TYPE)) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(TYPE, 0);
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(CODE);
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
