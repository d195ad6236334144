/*
 * Bridges a Unity game to LkShare. Unity calls these instance methods with a game-object name,
 * which is kept in a static field, and replies go back to that object through UnitySendMessage
 * under the names onShareFinish, onClickShare or onGetContactsFinish. The current activity and the
 * send method are both reached by reflection on UnityPlayer, so no Unity type is imported. Share
 * data arrives as a JSON string and is turned into ShareInfo before LkShare shows its dialog. The
 * host activity must forward its activity and permission results through the last two methods.
 */
package com.lk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lk.share.listener.Listener;
import com.lk.share.model.ShareInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class LkShareUnity {

    private static final String ON_SHARE_FINISH = "onShareFinish";
    private static final String ON_CLICK_SHARE = "onClickShare";
    private static final String ON_CONTACTS_FINISH = "onGetContactsFinish";
    /**
     * Overwritten by getContacts and shareUI, so every later reply goes to the game object named
     * in the most recent call.
     */
    public static String mGameObj;
    public static Activity mActivity;

    public LkShareUnity() {

    }

    /**
     * 获取联系人
     *
     * @param gameObject
     */
    public void getContacts(String gameObject) {
        Log.d(LkShare.TAG, "getContacts gameObject=" + gameObject);
        // 将gameObject赋值给mGameObj
        mGameObj = gameObject;
        // Contact results come back asynchronously through mOnContactsListener below.
        LkShare.getInstance().getContacts(getUnityCurrentActivity(), mOnContactsListener);
    }

    /**
     * 打开短信发送页面
     *
     * @param number
     * @param msg
     */
    public void sendSMS(String number, String msg) {

        Log.d(LkShare.TAG, " into sendSMS ");
        LkShare.getInstance().sendSMS(getUnityCurrentActivity(), number, msg);
    }


    /**
     * 调起对应的分享对话框
     *
     * @param gameObject
     * @param shareObject
     */
    public void shareUI(String gameObject, String shareObject) {
        Log.d(LkShare.TAG, "shareUI shareObject=" + shareObject);

        mGameObj = gameObject;
        //初始化插件，在LKShareInit中保存当前Activity
        LkShare.getInstance().LKShareInit(getUnityCurrentActivity());
        // Keys missing from the JSON become empty strings; invalid JSON leaves the ShareInfo
        // fields at their defaults.
        ShareInfo shareInfo = jsonToShareInfo(shareObject);
        LkShare.getInstance().shareUI(getUnityCurrentActivity(), shareInfo, mLKShareListener);
    }

    /**
     * 分享回调
     */
    Listener.LKShareListener mLKShareListener = new Listener.LKShareListener() {
        @Override
        public void onShareFinish(Listener.ShareMassage shareMassage) {
            try {
                Log.d(LkShare.TAG, "onShareFinish code: " + shareMassage.getCode() + "msg: " + shareMassage.getMessage() + ",type=" + shareMassage.getType());
                // The reply is a JSON object with the keys code, msg and type.
                JSONObject js = new JSONObject();
                js.put("code", shareMassage.getCode());
                js.put("msg", shareMassage.getMessage());
                js.put("type", shareMassage.getType());
                sendMessageToUnity(ON_SHARE_FINISH, js.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClickShare(String channel) {
            // The channel string ("WX" or "QQ" from LkShare) is sent as is, not wrapped in JSON.
            sendMessageToUnity(ON_CLICK_SHARE, channel);
        }
    };


    Listener.OnContactsListener mOnContactsListener = new Listener.OnContactsListener() {

        @Override
        public void onContactsSuccess(List<String> contactsInfo) {
            try {
                // Builds a bracketed, comma-separated list without quoting, so ["a","b"] becomes
                // "[a,b]" and one entry becomes "[a]"; an empty list gives "" because the loop
                // never runs.
                int size = contactsInfo.size();
                String[] lists = contactsInfo.toArray(new String[size]);
                StringBuffer info = new StringBuffer();
                for (int i = 0; i < lists.length; i++) {
                    if (lists.length == 1) {
                        info.append("[" + lists[i] + "]");
                    } else if (i == 0) {
                        info.append("[" + lists[i] + ",");
                    } else if (i == lists.length - 1) {
                        info.append(lists[i] + "]");
                    } else {
                        info.append(lists[i] + ",");
                    }
                }
                Log.d(LkShare.TAG, "info size=" + size);
                sendMessageToUnity(ON_CONTACTS_FINISH, info.toString());
            } catch (Exception e) {
                // Any failure while formatting replies with an empty string.
                sendMessageToUnity(ON_CONTACTS_FINISH, "");
                e.printStackTrace();
            }
        }

        @Override
        public void onContactsFailed(String reason) {
            // Unity gets the same empty reply as on any other failure.
            Log.d(LkShare.TAG, "reason=" + reason);
            // The reason is only logged.
            sendMessageToUnity(ON_CONTACTS_FINISH, "");
        }
    };

    private static void sendMessageToUnity(String method, String jsonString) {
        try {
            // Looked up at run time; if the class or method is missing, the exception is printed
            // and nothing is sent.
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
            // UnitySendMessage is static, so the receiver argument is ignored; the arguments are
            // game object, method name and payload.
            unitySendMessage.invoke(unitySendMessage, new Object[]{mGameObj, method, jsonString});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getUnityCurrentActivity() {
        Activity oActivity = null;
        try {
            Class<?> oUnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Field fActivity = oUnityPlayer.getField("currentActivity");
            // The static field is read with a null receiver; if the lookup fails, null is returned
            // and passed on to LkShare.
            oActivity = (Activity) fActivity.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oActivity;
    }


    /**
     * json 转 ShareInfo
     *
     * @param jsonString
     * @return
     */
    public static ShareInfo jsonToShareInfo(String jsonString) {
        ShareInfo shareInfo = new ShareInfo();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            shareInfo.title = jsonObject.optString("title");
            // The JSON key "content" fills the shareInfo field, which both share paths treat as
            // the summary text.
            shareInfo.shareInfo = jsonObject.optString("content");
            shareInfo.imageUrl = jsonObject.optString("imageUrl");
            shareInfo.imagePath = jsonObject.optString("imagePath");
            shareInfo.link = jsonObject.optString("link");
            shareInfo.username = jsonObject.optString("username");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LkShare.TAG, "shareInfo=" + shareInfo.toString());
        return shareInfo;
    }

    /**
     * 转发 Activity 结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public     void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LkShare.TAG, "unity onActivityResult resultCode=" + resultCode);
        // Needed so QQUtils can complete a share started from the Unity activity.
        LkShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 转发权限申请结果回调
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public  void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {
        Log.d(LkShare.TAG, "unity onRequestPermissionsResult requestCode=" + requestCode);
        // Contact and SMS requests finish only after this result reaches LkShare.
        LkShare.getInstance().onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
    }

}
