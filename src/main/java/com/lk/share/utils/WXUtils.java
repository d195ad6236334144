/*
 * Builds WeChat share requests and sends them through one shared IWXAPI. WXUtilsInit must run
 * first, since send calls mWxApi.sendReq. Image and web-page shares first get a Bitmap through
 * withImage, which calls back with an ImageTask; the task builds the message and passes it to
 * send. Text goes to send directly. send stores the listener in mLkShareListener for
 * WXEntryActivity to call when WeChat answers, while a failure found here reaches the listener at
 * once as -1.
 */
package com.lk.share.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lk.share.listener.Listener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * One shared instance; WeChat answers through WXEntryActivity, which reports to the listener
 * passed last.
 */
public class WXUtils {
    private static final int THUMB_SIZE = 150;

    /**
     * Null until WXUtilsInit runs; WXEntryActivity checks for that before using it.
     */
    public IWXAPI mWxApi;

    private static WXUtils mInstance = null;

    /**
     * Kept for WeChat's answer, and replaced on every share call.
     */
    public Listener.LKShareListener mLkShareListener = null;

    private WXUtils() {
    }

    public static WXUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WXUtils();
        }
        return mInstance;
    }

    /**
     * Signature checking is off: with it on, the SDK refuses every request unless WeChat's signed
     * app is installed.
     */
    public void WXUtilsInit(Activity activity, String appId) {
        mWxApi = WXAPIFactory.createWXAPI(activity, appId, false);
        mWxApi.registerApp(appId);
    }

    public void sendWxText(String text, int scene, Listener.LKShareListener listener) {
        // The text doubles as the message description.
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send(msg, "text", scene, listener);
    }

    public void sendWebPageWx(Activity activity, final String url, final String title, final String description,
                              final String image, final int scene, final boolean isLocalPath,
                              final Listener.LKShareListener listener) {
        // The fields are final because the task may run later, on the download thread.
        withImage(image, isLocalPath, listener, new ImageTask() {
            @Override
            public void run(Bitmap bitmap) {
                WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
                msg.title = title;
                msg.description = description;
                msg.thumbData = thumbData(bitmap);
                send(msg, "webpage", scene, listener);
            }
        });
    }

    public void sendImageWxImagePath(Activity activity, String path, int scene, Listener.LKShareListener listener) {
        // The two image entry points differ only in whether the string is read as a file path or
        // fetched as a URL.
        sendImage(path, true, scene, listener);
    }

    public void sendImageWxImageUrl(Activity activity, String url, int scene, Listener.LKShareListener listener) {
        sendImage(url, false, scene, listener);
    }

    private void sendImage(String image, boolean isLocalPath, final int scene, final Listener.LKShareListener listener) {
        withImage(image, isLocalPath, listener, new ImageTask() {
            @Override
            public void run(Bitmap bitmap) {
                WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
                msg.thumbData = thumbData(bitmap);
                send(msg, "img", scene, listener);
            }
        });
    }

    private interface ImageTask {
        void run(Bitmap bitmap);
    }

    /**
     * Reads a local file at once; a URL is downloaded on a thread of its own, never on the UI
     * thread. An image that can't be read gives the listener -1.
     */
    private void withImage(final String image, boolean isLocalPath, final Listener.LKShareListener listener,
                           final ImageTask task) {
        if (isLocalPath) {
            // A local file is decoded on the caller's thread, and the method returns before any
            // thread is made.
            Bitmap bitmap = BitmapFactory.decodeFile(image);
            if (bitmap == null) {
                fail(listener, "Can't read image " + image);
            } else {
                task.run(bitmap);
            }
            return;
        }
        // The task, and with it send and the listener, run on this new thread, not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any failure, from a malformed URL to a broken stream, leaves bitmap null and
                    // so ends in fail.
                    InputStream in = new URL(image).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    fail(listener, "Can't download image " + image);
                } else {
                    task.run(bitmap);
                }
            }
        }).start();
    }

    /**
     * A JPEG of at most THUMB_SIZE pixels a side, well within WXMediaMessage.THUMB_LENGTH_LIMIT.
     */
    private static byte[] thumbData(Bitmap bitmap) {
        // scale only shrinks and never enlarges: a 400x300 image gives 150/400 = 0.375 and a
        // 150x113 thumbnail (112.5 rounds up), while a 100x80 image keeps scale 1. Math.max(1, …)
        // keeps each side at least one pixel for extreme shapes: at 3000x2 the height would be
        // 0.1, which rounds to 0.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * scene 0 is the chat, any other the timeline.
     */
    private void send(WXMediaMessage msg, String type, int scene, Listener.LKShareListener listener) {
        // The listener is stored before sendReq so that WXEntryActivity can find it when WeChat
        // answers. Each share replaces it, so only the latest share's listener hears back.
        mLkShareListener = listener;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type name followed by the current time in milliseconds.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // When sendReq returns false, -1 is reported at once; the stored listener stays in place.
        if (!mWxApi.sendReq(req)) {
            fail(listener, "WeChat refused the share");
        }
    }

    private static void fail(Listener.LKShareListener listener, String reason) {
        // listener must be non-null here; every failure is typed "WX" with code -1.
        listener.onShareFinish(new Listener.ShareMassage(-1, "WX", reason));
    }
}
