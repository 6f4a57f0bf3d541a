/*
 * Checks and requests the runtime permissions needed to take and store photos, choosing the
 * permission sets by platform version: from API 33 image access is READ_MEDIA_IMAGES, below it the
 * external storage permissions. Camera requests use request code 1, whose result the host must
 * pass to requestPermissionsResult with a callback; when everything is already held, the callback
 * is told at once instead. Fragment-based request and rationale helpers mirror the Activity ones.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class RunSharePermissions {
    public interface PermissionCheckCallback {
        void permissionGranted();

        void permissionDenied();
    }

    private final static String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final static String[] PERMISSION_CAMERA33 = {
            Manifest.permission.CAMERA,
            android.Manifest.permission.READ_MEDIA_IMAGES
    };

    private final static String[] PERMISSION_READ_WRITE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final static String[] PERMISSION_READ_WRITE33 = {
            android.Manifest.permission.READ_MEDIA_IMAGES
    };

    /**
     * Code 1 counts as granted only when every entry is granted; code 2 looks at the first entry
     * alone. Any other code calls neither callback method.
     */
    public static void requestPermissionsResult(int requestCode,
                                                @NonNull int[] grantResults, PermissionCheckCallback callback) {
        switch (requestCode) {
            case 1: {
                boolean granted = grantResults.length > 0;
                // An empty grantResults array leaves granted false here, so a cancelled request
                // with code 1 counts as denied.
                for (int grantResult : grantResults)
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                        granted = false;

                if (granted)
                    callback.permissionGranted();
                else
                    callback.permissionDenied();
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    callback.permissionGranted();
                else
                    callback.permissionDenied();
                break;
            }
        }
    }

    public static boolean isCameraPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return checkForPermission(context, PERMISSION_CAMERA33);
        else
            return checkForPermission(context, PERMISSION_CAMERA);

    }

    /**
     * On API 33 and up only READ_MEDIA_IMAGES is checked; below it both READ and WRITE external
     * storage must be held.
     */
    public static boolean isStoragePermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return checkForPermission(context, PERMISSION_READ_WRITE33);
        else
            return checkForPermission(context, PERMISSION_READ_WRITE);
    }

    /**
     * True only if every listed permission is held, so an empty array gives true.
     */
    private static boolean checkForPermission(Context context, String[] permissions) {
        boolean granted = true;
        for (String perm: permissions) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, perm);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        return granted;
    }
    public static void requestCameraPermission(Activity activity, PermissionCheckCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestCameraPermission33(activity, callback);
        else
            requestCameraPermissionBell33(activity, callback);
    }

    /**
     * If all are already held the callback fires immediately; otherwise nothing is reported until
     * the system result reaches requestPermissionsResult. When image access is already granted,
     * only CAMERA is asked for.
     */
    private static void requestCameraPermission33(Activity activity, PermissionCheckCallback callback) {
        if (checkForPermission(activity, PERMISSION_CAMERA33)) {
            callback.permissionGranted();
        } else if (isStoragePermissionGranted(activity)){
            String[] perm = {android.Manifest.permission.CAMERA};
            requestPermission(activity, perm, 1);
        } else if(isCameraPermissionGranted(activity)) {
            String[] perm = {android.Manifest.permission.READ_MEDIA_IMAGES};
            requestPermission(activity, perm, 1);
        } else {
            requestPermission(activity, PERMISSION_CAMERA33, 1);
        }
    }

    /**
     * Same flow as the API 33 path with the WRITE_EXTERNAL_STORAGE set; here the storage check
     * also needs READ_EXTERNAL_STORAGE, so CAMERA alone is requested only when both storage
     * permissions are held.
     */
    private static void requestCameraPermissionBell33(Activity activity, PermissionCheckCallback callback) {
        if (checkForPermission(activity, PERMISSION_CAMERA)) {
            callback.permissionGranted();
        } else if (isStoragePermissionGranted(activity)){
            String[] perm = {android.Manifest.permission.CAMERA};
            requestPermission(activity, perm, 1);
        } else if(isCameraPermissionGranted(activity)) {
            String[] perm = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermission(activity, perm, 1);
        } else {
            requestPermission(activity, PERMISSION_CAMERA, 1);
        }
    }

    /**
     * Asks the system only when at least one listed permission is missing; permissions already
     * held stay in the array and are sent along with the rest.
     */
    private static void requestPermission(Activity activity, String[] permissions, int reqCode) {
        if (!checkForPermission(activity, permissions))
            ActivityCompat.requestPermissions(activity, permissions, reqCode);
    }

    /**
     * The check runs against the fragment's host activity, while the request goes through the
     * fragment.
     */
    private static void requestPermission(Fragment fragment, String[] permissions, int reqCode) {
        if (!checkForPermission(fragment.getActivity(), permissions))
            fragment.requestPermissions(permissions, reqCode);
    }

    /**
     * True as soon as any permission in the array should show a rationale.
     */
    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String perm: permissions)
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
                return true;
        return false;
    }

    private static boolean shouldShowRationale(Fragment fragment, String[] permissions) {
        for (String perm: permissions)
            if (fragment.shouldShowRequestPermissionRationale(perm))
                return true;
        return false;
    }
}
