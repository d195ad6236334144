/*
 * Exercises LkShareUnity and LkShare end to end. It covers the share picker, QQ and WeChat shares
 * observed as the intents they start, results delivered back to the game, and contacts and SMS
 * that wait on a permission answer. Results are read with MainActivityTest.unityMessages, so each
 * check is on the text a GameObject would receive. QQ shares are started for a result and answered
 * with receiveResult. WeChat shares start an activity in WeChat's package and are answered by
 * calling WXEntryActivity.onResp.
 */
package com.lk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenrorel.MainActivityTest.unityMessages;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.PopupWindow;

import com.cm.plugin.PluginTool;
import com.fenrorel.MainActivity;
import com.fenrorel.wxapi.WXEntryActivity;
import com.lk.share.model.ShareInfo;
import com.lk.share.utils.QQUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LkShareUnityTest {
    private MainActivity activity;
    private final LkShareUnity unity = new LkShareUnity();

    @Before
    public void setUp() {
        PluginTool.SharedInstance().IsEnterGame = true;
        // Clearing QQUtils' client makes each test start with no QQ client left from a previous
        // test.
        QQUtils.getInstance().mTencent = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String lastMessage() {
        List<String> messages = unityMessages();
        // The newest message to any GameObject, which is where each share's final answer lands.
        return messages.get(messages.size() - 1);
    }

    private PopupWindow share(String json) {
        unity.shareUI("ShareObj", json);
        // shareUI shows its popup itself, and the application shadow hands back the one shown
        // last.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private void choose(PopupWindow popup, String tag) {
        popup.getContentView().findViewWithTag(tag).performClick();
    }

    @Test
    public void shareUIShowsWeChatQQAndCancel() {
        PopupWindow popup = share("{\"content\":\"hi\"}");
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewWithTag("fp_linear_sharetoWeixin"));
        popup.getContentView().findViewWithTag("fp_linear_cancel").performClick();
        assertFalse(popup.isShowing());
        // Cancel closes the popup and the game hears nothing, not even onClickShare.
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void qqShareSendsLinkWithEncodedUsernameAndReportsCancel() {
        // The username is appended to the link in form encoding: the space becomes + and & becomes
        // %26, giving a+b%26c after the u= parameter.
        choose(share("{\"title\":\"T\",\"content\":\"C\",\"imageUrl\":\"http://img/x.png\","
                + "\"link\":\"http://game/?u=\",\"username\":\"a b&c\"}"), "fp_linear_sharetoQQ");
        // onClickShare(QQ) is sent as soon as the button is pressed, before QQ answers.
        assertEquals("ShareObj.onClickShare(QQ)", unityMessages().get(0));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("http://game/?u=a+b%26c", started.intent.getStringExtra("targetUrl"));
        assertEquals("http://img/x.png", started.intent.getStringExtra("imageUrl"));
        assertEquals("1000000000", started.intent.getStringExtra("appid"));

        // A cancelled result is reported as code 2.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lastMessage().startsWith("ShareObj.onShareFinish({\"code\":2,"));
    }

    @Test
    public void qzoneShareFailureReachesGame() {
        // mGameObj is set by hand because this test calls LkShare directly rather than through
        // shareUI, which is what names the GameObject.
        LkShareUnity.mGameObj = "ShareObj";
        LkShare.getInstance().LKShareInit(activity);
        LkShare.getInstance().LKSDKShareQzoneImgText(activity, "T", "S",
                new ArrayList<>(Arrays.asList("http://img/1.png")), "http://game/", unity.mLKShareListener);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10104, started.requestCode);
        assertEquals(Arrays.asList("http://img/1.png"), started.intent.getStringArrayListExtra("imageUrl"));

        // RESULT_FIRST_USER is reported as a failure, -1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_FIRST_USER, null);
        assertTrue(lastMessage().startsWith("ShareObj.onShareFinish({\"code\":-1,"));
    }

    @Test
    public void qqImageShareNeedsNoEarlierShare() {
        // An image share works on a fresh LkShare, with no earlier share or LKShareInit call in
        // the test.
        LkShare.getInstance().LKSDKShareImg(activity, "/sdcard/shot.png", unity.mLKShareListener);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("/sdcard/shot.png", started.intent.getStringExtra("imageLocalUrl"));
    }

    @Test
    public void reusedShareInfoKeepsItsLinkAndNeedsNoUsername() throws Exception {
        ShareInfo info = new ShareInfo();
        info.title = "T";
        info.shareInfo = "C";
        info.imagePath = png().getPath();
        info.link = "http://game/?u=";
        LkShare.getInstance().LKShareInit(activity);
        // The ShareInfo is passed in directly, skipping LkShareUnity's JSON parsing.
        LkShare.getInstance().shareUI(activity, info, unity.mLKShareListener);
        choose(shadowOf(activity.getApplication()).getLatestPopupWindow(), "fp_linear_sharetoQQ");
        // With no username set, the link is sent unchanged.
        assertEquals("http://game/?u=",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("targetUrl"));
        // A username is set afterward and the same object is shared twice more, by QQ and then
        // WeChat. The link must not grow: WeChat gets one "ann" appended, and info.link still
        // holds the bare link afterward.
        info.username = "ann";
        for (String tag : new String[]{"fp_linear_sharetoQQ", "fp_linear_sharetoWeixin"}) {
            LkShare.getInstance().shareUI(activity, info, unity.mLKShareListener);
            choose(shadowOf(activity.getApplication()).getLatestPopupWindow(), tag);
        }
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://game/?u=ann", started.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("http://game/?u=", info.link);
    }

    @Test
    public void shareWithNoUsableFieldsGivesMinusOne() {
        // A share with only a title has nothing usable for either service. It fails with -1 and
        // the same message, typed by the service chosen.
        choose(share("{\"title\":\"T\"}"), "fp_linear_sharetoQQ");
        assertEquals("ShareObj.onShareFinish({\"code\":-1,\"msg\":\"Please check your params\",\"type\":\"QQ\"})",
                lastMessage());
        choose(share("{\"title\":\"T\"}"), "fp_linear_sharetoWeixin");
        assertEquals("ShareObj.onShareFinish({\"code\":-1,\"msg\":\"Please check your params\",\"type\":\"WX\"})",
                lastMessage());
    }

    @Test
    public void weChatTextShareStartsWeChat() {
        choose(share("{\"content\":\"hello\"}"), "fp_linear_sharetoWeixin");
        assertEquals("ShareObj.onClickShare(WX)", unityMessages().get(0));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        // WeChat shares start WeChat's own activity with the message in extras; the text can be
        // read back from the _wxtextobject_text extra.
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        assertEquals("hello", started.getStringExtra("_wxtextobject_text"));
    }

    private static File png() throws Exception {
        File file = File.createTempFile("shot", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 400x300 PNG, so the thumbnail size can be traced.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void weChatLinkShareUsesLocalImageAsThumbnail() throws Exception {
        choose(share("{\"title\":\"T\",\"content\":\"C\",\"imagePath\":\"" + png().getPath()
                + "\",\"link\":\"http://game/?u=\",\"username\":\"ann\"}"), "fp_linear_sharetoWeixin");
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://game/?u=ann", started.getStringExtra("_wxwebpageobject_webpageUrl"));
        byte[] thumb = started.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // thumbData scales 400x300 by 150/400 = 0.375 to 150x112.5, and the height rounds to 113.
        assertEquals(150, bitmap.getWidth());
        assertEquals(113, bitmap.getHeight());
    }

    @Test
    public void weChatAnswerReachesGame() {
        choose(share("{\"content\":\"hello\"}"), "fp_linear_sharetoWeixin");
        // The entry activity is built after the share, so WXUtils already holds the API and the
        // listener it needs. onResp is then called directly with WeChat's answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(lastMessage().startsWith("ShareObj.onShareFinish({\"code\":1,"));
        assertTrue(lastMessage().endsWith("\"type\":\"WX\"})"));
        // The activity closes itself after passing the answer on.
        assertTrue(entry.isFinishing());
    }

    /** Two phone rows and one without a name, which is dropped. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows follow the caller's projection, and each gives four values. The expected result
            // shows the third row, which has no name, left out.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ann", "Ann", 1, "10086"});
            cursor.addRow(new Object[]{"Bob", "Bob", 2, "10010"});
            cursor.addRow(new Object[]{null, null, 3, "12345"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void grantAndAnswer(int requestCode, String permission) {
        // Checks that the request just made used the expected code before answering it.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // Clearing the started activities leaves only what the answer itself starts for the test
        // to read.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        // Robolectric records the request but sends no answer, so onRequestPermissionsResult is
        // called directly.
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void contactsAreAskedForThenReachGame() {
        // The provider is registered under the contacts authority, so contact queries reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        unity.getContacts("ContactsObj");
        // Nothing reaches the game while the permission request is pending.
        assertTrue(unityMessages().isEmpty());
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial still answers the game, with an empty argument.
        assertEquals("ContactsObj.onGetContactsFinish()", lastMessage());
        unity.getContacts("ContactsObj");
        grantAndAnswer(9, Manifest.permission.READ_CONTACTS);
        // After the grant, the named rows arrive as a JSON array of name and phone pairs, in row
        // order.
        assertEquals("ContactsObj.onGetContactsFinish([{\"phone\":\"10086\",\"name\":\"Ann\"},"
                + "{\"phone\":\"10010\",\"name\":\"Bob\"}])", lastMessage());
        // No log line under LkShare's tag may contain a phone number from the contacts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LkShare.TAG)) {
            assertFalse(item.msg, item.msg.contains("10086"));
        }
    }

    @Test
    public void smsScreenOpensWithNumberAndTextAfterGrant() {
        unity.sendSMS("10086", "come play");
        // sendSMS asks for SEND_SMS under code 18 and opens the SMS screen only after the grant is
        // answered.
        grantAndAnswer(18, Manifest.permission.SEND_SMS);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(Uri.parse("smsto:10086"), started.getData());
        assertEquals("come play", started.getStringExtra("sms_body"));
    }

    @Test
    public void blankSmsNumberShowsToastInstead() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // A number of only spaces counts as blank: with the permission already granted, no screen
        // opens and a toast is shown instead.
        unity.sendSMS(" ", "come play");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
    }
}
