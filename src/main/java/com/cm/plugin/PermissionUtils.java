/*
 * Static helpers that check Android runtime permissions for the camera, storage and audio, and ask
 * for them through ActivityCompat when they are missing. The check methods only read the grant
 * state. The request methods call requestPermissions, and the user's answer arrives later in the
 * activity's onRequestPermissionsResult under the given request code, so their return value only
 * reports the state at call time. A RuntimeException thrown by a check counts as not granted and
 * shows a toast.
 */
package com.cm.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

@SuppressLint("ShowToast") 
public class PermissionUtils {
	
	
	/**
	 * Request code 1, passed by both verifyStoragePermissions and RequestRecordPermission, so a
	 * result with code 1 can come from either of them.
	 */
	public static final int REQUEST_EXTERNAL_STORAGE = 1;
	
	/**
	 * 判断相机权限，未授予时发起申请
	 */
	@SuppressLint("InlinedApi")
	public static boolean CameraPermissions(Activity activity, int code)  
	{
		 // Stays false on every path; only the early grant check returns true.
		 boolean result =false;
		 
	    String[] PERMISSIONS_CAMERA = {  
	            Manifest.permission.CAMERA  
	    };  
	  
	    int permission;  
	    try {  
	        permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.CAMERA);   
	        if (permission == PackageManager.PERMISSION_GRANTED) { 
	        	return true; 
	        }
	    } catch (RuntimeException e) {  
	    	Toast.makeText(activity, "请打开手机相机权限！", Toast.LENGTH_SHORT).show(); 
	    	Log.v("Unity", "API<2.3,安卓6.0以前的系统，没有开启手机相机权限"); 
	    	return result;  
	    }  
	    // Reached only when the permission is not granted. The answer comes back asynchronously
	    // under code, so the caller has to wait for that callback rather than rely on the false
	    // returned here.
	    ActivityCompat.requestPermissions(  
	                activity,  
	                PERMISSIONS_CAMERA,  
	                code); 
	    return result;  
	    
	}

	/**
	 * 判断相机是否可用
	 */

	public static boolean IsCameraCanUse() {
		// Opening the default camera and writing back its own parameters makes an absent, busy or
		// blocked camera throw, and any exception marks the camera unusable.
		boolean canUse = true;
		Camera mCamera = null;
		try {
			// If there is no back-facing camera, Camera.open returns null, and the getParameters
			// call then throws and is caught, giving false.
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			e.printStackTrace();
			canUse = false;
		}
		// The camera is released even when setParameters failed after a successful open, so this
		// check leaves it free for later use.
		if (mCamera != null) {
			mCamera.release();
		}
		return canUse;
	}
	
	@SuppressLint("InlinedApi")
	public static void verifyStoragePermissions(Activity activity) {
		  
	// 检查写权限  
	    String[] PERMISSIONS_STORAGE = {  
	            Manifest.permission.READ_EXTERNAL_STORAGE,  
	            Manifest.permission.WRITE_EXTERNAL_STORAGE  
	    };  
	  
	    int permission;  
	    // Only the write permission is checked, but read and write are both requested together.
	    permission = ActivityCompat.checkSelfPermission(activity,  
	                Manifest.permission.WRITE_EXTERNAL_STORAGE);  
	    if (permission != PackageManager.PERMISSION_GRANTED) {  
	        // 没有写的权限，去申请写的权限，会弹出对话框  
	        ActivityCompat.requestPermissions(  
	                activity,  
	                PERMISSIONS_STORAGE,  
	                REQUEST_EXTERNAL_STORAGE);  
	    }
	}
	
	/**
	 * 判断存储权限
	 */
	public static boolean IsHaveStoragePermission(Activity activity)  
	{
		boolean result =false;
		try
		{
			int permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		catch(RuntimeException e)
		{
			Toast.makeText(activity, "请打开手机存储权限！", Toast.LENGTH_SHORT).show();
			Log.v("Unity", "API<2.3,安卓6.0以前的系统，没有开启手机存储权限");
		}
		return result;
	}
	
	/**
	 * 判断录音权限
	 */
	public static boolean IsHaveAudioPermission(Activity activity)  
	{
		boolean result =false;
		try
		{
			int permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		catch(RuntimeException e)
		{
			Toast.makeText(activity, "请打开手机语音权限！", Toast.LENGTH_SHORT).show();
			Log.v("Unity", "请打开手机语音权限");
		}
		return result;
	}
	
	/**
	 * 请求录音权限
	 */
	public static void RequestRecordPermission(Activity activity)  
	{
		 
	    String[] PERMISSIONS_RECORD_AUDIO = {  
	            Manifest.permission.RECORD_AUDIO  
	    };  
	  
	    int permission; 
	    permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO);   
	    if (permission != PackageManager.PERMISSION_GRANTED) { 
	        // The request code is REQUEST_EXTERNAL_STORAGE. Nothing is returned, so callers learn
	        // the outcome from the result callback or a later IsHaveRecordPermission call.
	        ActivityCompat.requestPermissions( activity,PERMISSIONS_RECORD_AUDIO,  REQUEST_EXTERNAL_STORAGE); 
	    }
	        

	}
	
	
	
	/**
	 * 判断录音权限
	 */
	public static boolean IsHaveRecordPermission(Activity activity)  
	{
		// Same check and messages as IsHaveAudioPermission.
		boolean result =false;
		try
		{
			int permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		catch(RuntimeException e)
		{
			Toast.makeText(activity, "请打开手机语音权限！", Toast.LENGTH_SHORT).show();
			Log.v("Unity", "请打开手机语音权限");
		}
		return result;
	}
	
	
	 public static boolean RequestStoragePermission(final Activity activity,final int code)  
	    {
		 boolean result = false;
		 int permission;
		 try
		    {
			       permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);   
		    }
		    catch (RuntimeException e) 
		    {  
		    	Toast.makeText(activity, "请打开手机存储权限！", Toast.LENGTH_SHORT).show();
		    	Log.v("Unity", "API<2.3,安卓6.0以前的系统，没有开启手机存储权限");  
		    	return result;
		    }
		    
		    Log.v("Unity", "RequestStoragePermission permission == " + permission + ", code : " + code);
		    
		    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, hence the note about values
		    // below zero.
		    if (permission != PackageManager.PERMISSION_GRANTED) //小于0 
		    {   
		    	 String[] PERMISSIONS_STORAGE = {            
				            Manifest.permission.WRITE_EXTERNAL_STORAGE  
				    };
			            // When shouldShowRequestPermissionRationale returns false, a confirm
			            // dialog is shown first, and the request is sent only if the user presses
			            // the confirm button. Otherwise the request is sent straight away.
			            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,
			                Manifest.permission.WRITE_EXTERNAL_STORAGE) ){  
			        	showMessageOKCancel(activity,"需要打开手机存储权限！",new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// The dialog callback sends the request through
		                    	// UnityPlayer.currentActivity instead of the activity argument,
		                    	// using the same code.
		                    	ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
		                    }
			        	});

			        	Log.v("Unity", "RequestStoragePermission permission != PackageManager.PERMISSION_GRANTED1");
			        }  
			        else{
			            ActivityCompat.requestPermissions( activity,PERMISSIONS_STORAGE,  code);  
			            Log.v("Unity", "RequestStoragePermission permission != PackageManager.PERMISSION_GRANTED2");
			        }  


		    }  
		    
		    else{ 
		    	Log.v("Unity", "RequestStoragePermission permission == PackageManager.PERMISSION_GRANTED "); 
		    	result = true;
		    }     
		// Returns true only when the permission was already granted. It returns false after a
		// dialog or request and after a check exception.
		return result;
	    }
	  
	  
	    /**
	     * The cancel button has no listener, so it only closes the dialog and no request is made.
	     */
	    private static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {  
	            new AlertDialog.Builder(context)  
	            .setMessage(message)  
	            .setPositiveButton("确认", okListener)  
	            .setNegativeButton("取消", null)  
	            .create()  
	            .show();  
	    }
	
}
