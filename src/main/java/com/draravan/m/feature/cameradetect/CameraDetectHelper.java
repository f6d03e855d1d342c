/*
 * Opens the system still-image camera app, after checking that the device has a camera and that
 * some app handles the intent.
 */
package com.draravan.m.feature.cameradetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

/**
 * 摄像头检测: opens the phone's camera, through which the lights of a hidden camera can be spotted.
 */
public class CameraDetectHelper {

    /**
     * Does nothing when the device has no camera or no camera app.
     */
    public static void open(Context context) {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return;
        }
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // Without this check, startActivity would throw when no app handles the intent.
        if (intent.resolveActivity(pm) == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
