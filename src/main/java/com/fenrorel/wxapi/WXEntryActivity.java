/*
 * Receives WeChat's answer to a share and hands it to the game's listener. onCreate takes the
 * IWXAPI made by WXUtils.WXUtilsInit and lets handleIntent dispatch the intent to onReq or onResp.
 * onResp turns the error code into a ShareMassage for the listener that WXUtils.send stored last,
 * then closes the activity.
 */
package com.fenrorel.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lk.share.listener.Listener;
import com.lk.share.utils.WXUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answer to a share; the answer goes to the listener that
 * WXUtils kept.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXUtils.getInstance().mWxApi;
        // With no API, or an intent the SDK doesn't handle, nothing will call back, so the
        // activity closes at once.
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat get no handling; the activity just closes.
        finish();
    }

    /**
     * ERR_OK gives 1, ERR_USER_CANCEL 2, anything else -1.
     */
    @Override
    public void onResp(BaseResp resp) {
        Listener.ShareMassage msg;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            msg = new Listener.ShareMassage(1, "WX", "WX Share Success");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            msg = new Listener.ShareMassage(2, "WX", "WX Share Cancel");
        } else {
            msg = new Listener.ShareMassage(-1, "WX", "WX Share Failed: " + resp.errCode + " " + resp.errStr);
        }
        // Null when no WeChat share has been sent, in which case the answer is dropped.
        Listener.LKShareListener listener = WXUtils.getInstance().mLkShareListener;
        if (listener != null) {
            listener.onShareFinish(msg);
        }
        finish();
    }
}
