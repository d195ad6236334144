/*
 * Finds a writable per-app directory on external storage, keeps it in the static fields isMounted
 * and mountedPathString, and reports its free space. InitStorageList must run first. It tries the
 * standard external storage directory and falls back to GetNoSdcardPath, which reads the volume
 * paths from StorageManager through reflection. IsMounted, GetSDPath and GetStorage only read
 * those fields, so before initialization they return false, an empty string and 0.
 */
package com.cm.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageList {
    //外部存储是否可用  
	public static boolean isMounted = false;
    /**
     * Keeps the last chosen path even after isMounted has been set back to false.
     */
    public static String mountedPathString = "";  
	//取卡存储目录  
	@SuppressLint("InlinedApi")
	public static void InitStorageList(Activity activity)
	{
		Log.d("Unity", "StorageList-----------InitStorageList");
			//判断外部存储是否可用  
		       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//外部存储可用  
		           // Set before the directory is created; a later creation failure can reset it.
		           isMounted = true;
		           Log.d("Unity", "Environment.MEDIA_MOUNTED--------------------"); 
		           //获取可用存储第一条路径。比如：/storage/emulated/0  
		           String storage = Environment.getExternalStorageDirectory().getPath();
		           //构造存储区一级目录路径。比如：/storage/emulated/0/Android/data/包名/files/  
		           mountedPathString = storage  + "/Android/data/" + activity.getPackageName() +  "/files/";
		           //创建对应的路径 
		           File folder = new File(mountedPathString);
		           if (!folder.exists()) {
			    		boolean createDirSucc = folder.mkdirs();
			    		// GetNoSdcardPath overwrites both fields if it finds a volume. If it finds
			    		// none, or the reflection fails, mountedPathString still holds the first
			    		// path, and the check below tests that path again.
			    		if (!createDirSucc) { //创建失败时，调用GetNoSdcardPath()设置其他目录并创建
			    			GetNoSdcardPath(activity); //通过StorageManager获取存储目录 
			    			File _folder = new File(mountedPathString);	//创建路径。
			    			if(!_folder.exists() && !_folder.mkdirs()) //如果不存在且创建失败，设置不可用
			    			{
				    			isMounted = false;
			    				Toast.makeText(activity, "文件夹创建失败，需要读写权限！",  Toast.LENGTH_SHORT).show(); 
				    			Log.e("Unity", "StorageList-----------createDir----error");
			    			}
			    		}
		           }
		           Log.e("Unity", mountedPathString); 
		       } 
			 else
			 {

				 // When external storage is not mounted, the outcome depends entirely on
				 // GetNoSdcardPath. If it finds nothing, isMounted keeps its previous value.
				 GetNoSdcardPath(activity);
			 }
	}
	
	public static void GetNoSdcardPath(Activity activity)
	{
		StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);  
		try
		{
			// getVolumePaths is looked up by reflection. If it is absent, the
			// NoSuchMethodException is ignored and both fields stay as they were.
			Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
			String[] paths = (String[])getVolumePaths.invoke(sm);
			// Only the first volume is used, and an empty array leaves the fields unchanged. This
			// path has no Android segment, unlike the one built in InitStorageList.
			if(paths.length > 0){ 
				isMounted = true;
				//创建存储一级目录。比如：/storage/emulated/0/data/包名/files/ 
				mountedPathString = paths[0]+ "/data/" + activity.getPackageName() +  "/files/";
				//创建对应的路径 
				File folder = new File(mountedPathString);
		           if (!folder.exists()) {
			    		boolean createDirSucc = folder.mkdirs();
			    		if (!createDirSucc) {
			    			File pFile = new File(paths[0]);
			    			boolean isCanRead = pFile.canRead();
			    			boolean isCanWrite = pFile.canWrite();
			    			// The read and write flags of the volume root are only logged;
			    			// isMounted is cleared either way.
			    			Log.d("Unity", "Create Folder Failed: isCanRead = " + isCanRead+" ,isCanWrite = "+isCanWrite);
			    			
			    			isMounted = false;
			    		}
		           }
				Log.d("Unity", "StorageManager SDCARD = " + mountedPathString);
			}
		}catch (NoSuchMethodException e){
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 外部存储是否可用
	 */
	public static boolean IsMounted(){
		return StorageList.isMounted;
	}
	
	/**
	 * 得到存储目录路径
	 */
	public static String GetSDPath(){
		return StorageList.mountedPathString;
	}
	
	
	/**
	 * 获得存储目录可用空间大小
	 * 
	 * @return MB
	 */
	@TargetApi(18)
	@SuppressLint("NewApi")
	public static long GetStorage() {
		long availableSpare = 0;//默认
		if (isMounted) {
			//创建对应的路径  
			File folder = new File(mountedPathString);
	           // The directory is recreated if it has been removed since initialization, because
	           // StatFs needs an existing path.
	           if (!folder.exists()) {
		    		boolean createDirSucc = folder.mkdirs();
		    		if (!createDirSucc) {
		    			Log.d("Unity", "dir not exists");
		    			return availableSpare;
		    		}
	           }
	    
			StatFs sf = new StatFs(mountedPathString);
			long availableBlocks;
			long blockSize;
			// The long getters exist from API 18 onward. On older versions the int results are
			// stored in long variables before multiplying, so the product is still computed in
			// long.
			if(Build.VERSION.SDK_INT >= 18)
			{
				blockSize = sf.getBlockSizeLong();//块串的大小 
				availableBlocks = sf.getAvailableBlocksLong();//可用块串的数量 
				availableSpare = (availableBlocks * blockSize);//计算出可用内存 
				Log.d("Unity", String.valueOf(availableSpare));
			}
			else
			{
				blockSize = sf.getBlockSize();//块串的大小 
				availableBlocks = sf.getAvailableBlocks();//可用块串的数量 
				availableSpare = (availableBlocks * blockSize);//计算出可用内存 
			}
			// Converts bytes to whole megabytes, truncating: 5,000,000,000 / 1024 / 1024 = 4768.
			availableSpare = availableSpare / 1024 / 1024;
		}
		return availableSpare;
	}
}
