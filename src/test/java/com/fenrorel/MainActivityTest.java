package com.fenrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cm.plugin.PluginTool;
import com.lk.share.LkShareUnity;
import com.unity3d.player.UnityPlayer;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The game is marked as entered first; pauseAfterGameEnteredKeepsRunning depends on it.
        PluginTool.SharedInstance().IsEnterGame = true;
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fenrorel://launch?id=1"))).setup();
        activity = controller.get();
    }

    /** What the game's GameObjects received, one "GameObject.method(message)" each. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // This prefix skips other lines under the same tag, such as PluginTool's own
            // onRequestPermissionsResult log.
            if (item.msg.startsWith("UnitySendMessage ")) {
                messages.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    @Test
    public void startMakesTheActivityTheGamesAndHandsOnItsLink() {
        assertEquals(activity, UnityPlayer.currentActivity);
        assertEquals("PluginTool.OnNewIntent(fenrorel://launch?id=1)", unityMessages().get(0));
    }

    @Test
    public void newIntentLinkReachesGame() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fenrorel://later")));
        // The new link is message 1, after the launch's, and it also replaces the activity's
        // intent.
        assertEquals("PluginTool.OnNewIntent(fenrorel://later)", unityMessages().get(1));
        assertEquals("fenrorel://later", activity.getIntent().getDataString());
    }

    @Test
    public void permissionAnswersReachGameAsZeroOrOneAndEmptyOnesAreDropped() {
        String[] camera = {"android.permission.CAMERA"};
        activity.onRequestPermissionsResult(5, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(6, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // An answer with no grant results sends nothing, so three messages remain: the launch link
        // plus the granted ("0") and denied ("1") answers.
        activity.onRequestPermissionsResult(7, camera, new int[0]);
        List<String> messages = unityMessages();
        assertEquals(3, messages.size());
        assertEquals("PluginTool.OnRequestPermissionsResult({\"requestCode\":5,\"state\":\"0\"})", messages.get(1));
        assertEquals("PluginTool.OnRequestPermissionsResult({\"requestCode\":6,\"state\":\"1\"})", messages.get(2));
    }

    @Test
    public void qqShareResultReachesGame() {
        // shareUI is given no activity; it shows its popup over the one just launched, which the
        // application shadow returns.
        new LkShareUnity().shareUI("ShareObj", "{\"imagePath\":\"/sdcard/shot.png\"}");
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewWithTag("fp_linear_sharetoQQ").performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10103, started.requestCode);
        assertEquals(5, started.intent.getIntExtra("req_type", 0));

        // Delivering RESULT_OK for the started intent must reach ShareObj as a success, code 1, by
        // way of the activity's result handling.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        List<String> messages = unityMessages();
        assertTrue(messages.get(messages.size() - 1).startsWith("ShareObj.onShareFinish({\"code\":1,"));
    }

    @Test
    public void pauseAfterGameEnteredKeepsRunning() {
        controller.pause();
        // The activity is PAUSED, not destroyed: once the game is entered, a pause leaves it
        // alive.
        assertEquals(Stage.PAUSED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    }
}
