package com.cm.plugin;

import android.content.Intent;
import android.util.Log;

import com.lk.share.LkShare;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin that MainActivity reports to: links and permission results go to the game's
 * GameObject "PluginTool", activity results to the share SDK.
 */
public class PluginTool {
	private static final String GAME_OBJECT = "PluginTool";
	private static PluginTool mInstance = null;

	/**
	 * Set by the game's scripts once the game has started. Until then MainActivity.onPause ends
	 * the process.
	 */
	public boolean IsEnterGame = false;

	public static PluginTool SharedInstance()
	{
		if (mInstance == null) {
			mInstance = new PluginTool();
		}
		return mInstance;
	}

	public void CallbackNewIntent(String uri)
	{
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnNewIntent", uri);
	}

	/**
	 * state is "0" when granted, "1" otherwise.
	 */
	public void onRequestPermissionsResult(int requestCode, String state)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("requestCode", requestCode);
			json.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("Unity", "PluginTool onRequestPermissionsResult " + json);
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnRequestPermissionsResult", json.toString());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LkShare.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
