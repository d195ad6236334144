/*
 * Wraps the Tencent SDK to share text, images, apps and Qzone posts from an Activity. Each share
 * method stores the caller's listener in a static field, builds a Bundle of request parameters,
 * creates a Tencent instance from the QQ_APP_ID metadata and starts the share with the one shared
 * IUiListener. That IUiListener turns the SDK's error, complete and cancel callbacks into
 * ShareMassage codes -1, 1 and 2 and passes them to the stored listener. Results come back only
 * after the host passes the activity result to shareOnActivityResult.
 */
package com.lk.share.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lk.share.listener.Listener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQUtils {
    public Tencent mTencent;

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static QQUtils mInstance = null;

    /**
     * Static, and overwritten by every share call, so when two shares overlap only the most recent
     * caller receives a result.
     */
    private static Listener.LKShareListener mLkShareListener = null;

    private QQUtils() {
    }

    public static QQUtils getInstance() {
        if (mInstance == null) {
            mInstance = new QQUtils();
        }
        return mInstance;
    }

    public void shareImageText(Activity activity,
                               String shareTitle, String shareSummary, String shareImgUrl,
                               String shareTargetUrl, Listener.LKShareListener lkShareListener) {
        // Any exception, such as one from reading the metadata, is printed and swallowed, and the
        // listener is then never called for this share.
        try {
            mLkShareListener = lkShareListener;
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareSummary);
            params.putString("targetUrl", shareTargetUrl);
            params.putString("imageUrl", shareImgUrl);
            // A new Tencent instance is created for every share and replaces mTencent. The app id
            // comes from the activity's metadata under QQ_APP_ID.
            mTencent = Tencent.createInstance(Helper.getMetaDataByKey(activity, "QQ_APP_ID"), activity);
            // The outcome arrives later through mIUiListener, and only if shareOnActivityResult
            // receives the activity result.
            mTencent.shareToQQ(activity, params, mIUiListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareImage(Activity activity, String imageLocalUrl, Listener.LKShareListener lkShareListener) {
        try {
            mLkShareListener = lkShareListener;
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", imageLocalUrl);
            // Only a local image path is sent, and title, summary and target URL are not set for
            // this request type.
            params.putInt("req_type", 5);
            mTencent = Tencent.createInstance(Helper.getMetaDataByKey(activity, "QQ_APP_ID"), activity);
            mTencent.shareToQQ(activity, params, mIUiListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareApplication(Activity activity,
                                 String shareTitle, String shareSummary, String shareImgUrl,
                                 String shareAudioUrl, String shareTargetUrl, Listener.LKShareListener lkShareListener) {
        try {
            mLkShareListener = lkShareListener;
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareSummary);
            params.putString("imageUrl", shareImgUrl);
            // Same request type as shareImageText, but with an extra audio_url entry.
            params.putString("audio_url", shareAudioUrl);
            params.putString("targetUrl", shareTargetUrl);

            mTencent = Tencent.createInstance(Helper.getMetaDataByKey(activity, "QQ_APP_ID"), activity);
            mTencent.shareToQQ(activity, params, mIUiListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void shareQzoneImgText(
            Activity activity,
            String shareTitle, String shareSummary, ArrayList<String> shareImgUrl,
            String shareTargetUrl, Listener.LKShareListener lkShareListener) {
        try {
            mLkShareListener = lkShareListener;
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareSummary);
            params.putString("targetUrl", shareTargetUrl);
            // Qzone takes the images as a string list under imageUrl, unlike the single string
            // that the QQ shares use.
            params.putStringArrayList("imageUrl",
                    shareImgUrl);
            mTencent = Tencent.createInstance(Helper.getMetaDataByKey(activity, "QQ_APP_ID"), activity);
            mTencent.shareToQzone(activity, params, mIUiListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareQzone(Activity activity, String shareSummary,
                           ArrayList<String> shareImgUrl,
                           Listener.LKShareListener lkShareListener) {
        try {
            mLkShareListener = lkShareListener;
            Bundle params = new Bundle();
            params.putInt("req_type", 3);
            params.putString("summary", shareSummary);
            params.putStringArrayList("imageUrl", shareImgUrl);
            mTencent = Tencent.createInstance(Helper.getMetaDataByKey(activity, "QQ_APP_ID"), activity);
            // Uses publishToQzone rather than shareToQzone, with request type 3 and no title or
            // target URL.
            mTencent.publishToQzone(activity, params, mIUiListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all share methods and by shareOnActivityResult, so every outcome goes through the
     * static listener.
     */
    IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onError(UiError uiError) {
            Log.d("Lk_Share", "IUiListener: onError");
            // An error reports code -1 and uses the SDK's error message as the text.
            Listener.ShareMassage msg = new Listener.ShareMassage(-1, "QQ", uiError.errorMessage);
            mLkShareListener.onShareFinish(msg);

        }

        @Override
        public void onComplete(Object response) {
            Log.d("Lk_Share", "IUiListener: onComplete=" + response.toString());
            Listener.ShareMassage msg = new Listener.ShareMassage(1, "QQ", "QQ Share Success");
            mLkShareListener.onShareFinish(msg);

        }

        @Override
        public void onCancel() {
            Log.d("Lk_Share", "IUiListener: onCancel");
            Listener.ShareMassage msg = new Listener.ShareMassage(2, "QQ", "QQ Share Cancel");
            mLkShareListener.onShareFinish(msg);

        }
    };

    public void shareOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 10103 and 10104 are passed to the SDK, and any other result is
        // ignored here.
        if (requestCode == 10103 || requestCode == 10104) {
            Log.d("Lk_Share", "Tencent onActivityResultData");
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    mIUiListener);

        }
    }
}
