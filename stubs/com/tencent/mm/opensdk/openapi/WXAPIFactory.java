// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk). Pay and sign-in services are not rebuilt: WeChat
// counts as installed when the package com.tencent.mm is, and a sent request is answered at once by starting
// the app's callback activity (<package>.wxapi.WXPayEntryActivity for pay, <package>.wxapi.WXEntryActivity for
// sign-in) with the answer in its intent. Pay answers unpaid (cancelled) and sign-in answers refused, unless a
// test's own call to setNextAnswer sets the answer of the next request.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_err_code";
    private static final String EXTRA_CODE = "_wxapi_code";
    private static Integer nextErrCode;
    private static String nextAuthCode;

    /**
     * appId is ignored here; the SDK binds the API to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext());
    }

    /** For tests: the answer (error code, and the sign-in code when it is accepted) of the next request. */
    public static synchronized void setNextAnswer(int errCode, String authCode) {
        nextErrCode = errCode;
        nextAuthCode = authCode;
    }

    private static synchronized Intent takeAnswer(BaseReq req) {
        boolean pay = req instanceof PayReq;
        int errCode = nextErrCode != null ? nextErrCode
                : pay ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_AUTH_DENIED;
        Intent answer = new Intent();
        answer.putExtra(EXTRA_TYPE, req.getType());
        answer.putExtra(EXTRA_ERR_CODE, errCode);
        if (errCode == BaseResp.ErrCode.ERR_OK && nextAuthCode != null) {
            answer.putExtra(EXTRA_CODE, nextAuthCode);
        }
        nextErrCode = null;
        nextAuthCode = null;
        return answer;
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent answer = takeAnswer(req);
            String callback = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            answer.setComponent(new ComponentName(context, context.getPackageName() + callback));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == PayReq.TYPE) {
                resp = new PayResp();
            } else if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
            handler.onResp(resp);
            return true;
        }
    }
}
