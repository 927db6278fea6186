/*
 * Static helpers that ask the platform whether runtime permissions are granted and that request
 * them from an Activity. Each single check compares ContextCompat's answer with
 * PERMISSION_GRANTED; the multi-permission check and the storage and settings shortcuts are built
 * on that one method.
 */
package com.prinodex.whatsappstatussaver.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    public static boolean checkPermission(@NonNull final Context context,
                                          @NonNull final String permission) {

        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Return {@code true} if all permissions are granted.
     *
     * @param context     The context.
     * @param permissions The permissions.
     * @return {@code true}, {@code false}
     */
    public static boolean checkPermissions(@NonNull final Context context,
                                           @NonNull final String... permissions) {
        // Stops at the first permission that is not granted; an empty list skips the loop and
        // yields true.
        for (String perm : permissions) {
            if (!checkPermission(context, perm)) return false;
        }
        return true;
    }

    public static boolean isReadStorageGranted(Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    public static boolean isWriteStorageGranted(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isWriteSettingsInfoGranted(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_SETTINGS);
    }


    public static void requestPermissions(@NonNull final Object receiver,
                                          final int callbackId,
                                          @NonNull final String... permissions) {

        // A receiver that is not an Activity is ignored, so no request is made; otherwise the
        // answer arrives later in that Activity's onRequestPermissionsResult, tagged with
        // callbackId.
        if (receiver instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) receiver, permissions,
                    callbackId);
        }

    }

}
