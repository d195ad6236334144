/*
 * Launch activity on top of MsdkActivity that relays platform events into PluginTool and LkShare.
 * The data URI of each launch or re-delivered intent reaches PluginTool.CallbackNewIntent as a
 * string. Activity results go to PluginTool. Permission results are reduced to a state string for
 * PluginTool, and then the raw arrays go to LkShare. onCreate also starts the GCloud voice engine
 * with the application context, and while PluginTool's IsEnterGame flag is false, pausing the
 * activity ends the whole process.
 */
package com.fenrorel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cm.plugin.PluginTool;
import com.lk.share.LkShare;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.msdk.adapter.MsdkActivity;

import java.lang.reflect.Field;

public class MainActivity extends MsdkActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            setIntent(intent);
            Uri uri = intent.getData();
            // A launch intent without a data URI is only logged, and PluginTool gets nothing in
            // that case.
            if (uri != null) {
                Log.v("Unity", "OnCreateIntent:" + uri.toString());
                PluginTool.SharedInstance().CallbackNewIntent(uri.toString());
            } else {
                Log.v("Unity", "OnCreateIntent and uri is null");
            }
        }

        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        setQQSdk();
    }

    // Makes internal static fields of the QQ SDK accessible via reflection
    private void setQQSdk() {
        try {
            Class<?> firstClass = Class.forName("com.tencent.open.a.e");

            Field firstField = firstClass.getDeclaredField("a");
            firstField.setAccessible(true);
            firstField.get(firstClass);


            Class<?> secondClass = Class.forName("com.tencent.open.a.i");
            Field secondField = secondClass.getDeclaredField("a");
            secondField.setAccessible(true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // System.exit(0) kills the process, so super.onPause never runs when the flag is false,
        // for example when the app goes to the background before IsEnterGame is set.
        if (!PluginTool.SharedInstance().IsEnterGame) {
            System.exit(0);
        }

        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginTool.SharedInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            Log.v("Unity", "OnNewIntent:" + uri.toString());
            PluginTool.SharedInstance().CallbackNewIntent(uri.toString());
        } else {
            Log.v("Unity", "On New Intent and uri is null");
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.v("Unity", "MainActivity onRequestPermissionsResult " + requestCode);
        String state = "1";

            // A null or empty result array returns early, so none of PluginTool, LkShare or the
            // superclass hears about this request.
            if (grantResults == null || grantResults.length <= 0 ){
                Log.v("Unity", "onRequestPermissionsResult grantResults == null || grantResults.length <= 0");
                return;
            }

            // Only the first permission decides the state: granted gives "0" and anything else
            // gives "1". For example, results [DENIED, GRANTED] report "1".
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                state = "0";
            } else {
                state = "1";
            }
            PluginTool.SharedInstance().onRequestPermissionsResult(requestCode, state);
            // LkShare receives the full permission and result arrays under the same request code,
            // after PluginTool has received the state string.
            LkShare.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
