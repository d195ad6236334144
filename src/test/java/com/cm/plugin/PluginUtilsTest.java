/*
 * Robolectric tests of PermissionUtils and StorageList, run against a fully set-up MainActivity.
 * Permissions are granted through the application's shadow, and requests are observed as the
 * activity shadow's last requested permission. The storage tests fake the external storage state,
 * the free space and the volumes. They check both the returned path and that the folder exists on
 * disk.
 */
package com.cm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.fenrorel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // The game is marked as entered before the activity is built, the state in which
        // MainActivityTest shows that a paused activity keeps running.
        PluginTool.SharedInstance().IsEnterGame = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void cameraIsCheckedAndRequestedWithCallersCode() {
        // Without the grant the check returns false and itself requests CAMERA under the caller's
        // code, 7 here.
        assertFalse(PermissionUtils.CameraPermissions(activity, 7));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        grant(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.CameraPermissions(activity, 7));
        assertTrue(PermissionUtils.IsCameraCanUse());
    }

    @Test
    public void storageRequestAsksInDialogFirst() {
        assertFalse(PermissionUtils.IsHaveStoragePermission(activity));
        // Unlike the camera check, the storage request first shows a dialog and requests nothing
        // until the dialog's positive button is pressed.
        assertFalse(PermissionUtils.RequestStoragePermission(activity, 12));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("需要打开手机存储权限！", shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, after which the request appears
        // with code 12.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils.IsHaveStoragePermission(activity));
        // Once the permission is granted, the request call returns true.
        assertTrue(PermissionUtils.RequestStoragePermission(activity, 12));
    }

    @Test
    public void verifyStorageRequestsReadAndWrite() {
        PermissionUtils.verifyStoragePermissions(activity);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // verifyStoragePermissions uses its own REQUEST_EXTERNAL_STORAGE code and asks for two
        // permissions in one request.
        assertEquals(PermissionUtils.REQUEST_EXTERNAL_STORAGE, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
    }

    @Test
    public void audioIsCheckedAndRequested() {
        assertFalse(PermissionUtils.IsHaveAudioPermission(activity));
        assertFalse(PermissionUtils.IsHaveRecordPermission(activity));
        PermissionUtils.RequestRecordPermission(activity);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));

        grant(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.IsHaveAudioPermission(activity));
        assertTrue(PermissionUtils.IsHaveRecordPermission(activity));
    }

    @Test
    public void storageFolderIsMadeAndItsFreeSpaceGivenInMegabytes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageList.InitStorageList(activity);
        String expected = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.fenrorel/files/";
        assertTrue(StorageList.IsMounted());
        assertEquals(expected, StorageList.GetSDPath());
        assertTrue(new File(expected).isDirectory());

        // With Robolectric's 4096-byte blocks, 2000 available blocks are 8,192,000 bytes, about
        // 7.8 MB; the expected 7 shows the value is rounded down to whole megabytes.
        ShadowStatFs.registerStats(expected, 4000, 2000, 2000);
        assertEquals(7, StorageList.GetStorage());
    }

    @Test
    public void unmountedStorageFallsBackToFirstVolume() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // StorageList keeps its state in static fields, so the flag is cleared to stop an earlier
        // test's mount from carrying over.
        StorageList.isMounted = false;
        StorageList.InitStorageList(activity);
        assertFalse(StorageList.IsMounted());
        // With nothing mounted, the free space reads as 0.
        assertEquals(0, StorageList.GetStorage());

        File volume = Files.createTempDirectory("volume").toFile();
        // Adding a mounted volume to the StorageManager lets InitStorageList fall back to it.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sd", volume, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        StorageList.InitStorageList(activity);
        assertTrue(StorageList.IsMounted());
        // On a fallback volume the folder is data/<package>/files directly under the volume,
        // without the Android segment of the primary path.
        assertEquals(volume.getPath() + "/data/com.fenrorel/files/", StorageList.GetSDPath());
        assertTrue(new File(StorageList.GetSDPath()).isDirectory());
    }
}
