/*
 * Checks and requests three Android runtime permissions, audio recording, external storage write
 * and camera, for an Activity and optionally through a Fragment. Below API 23, where permissions
 * are granted at install time, each check returns true; otherwise it asks ContextCompat. Each
 * request either shows a long Toast, when the system says a rationale should be shown, or asks the
 * system for the permission. In the Toast case no request is made, so the caller gets no result
 * callback.
 */
package dravotix.stickerapp.other;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class MarshMallowPermission {

    /**
     * Always required: permission checks, rationale queries and Toasts use it even when a fragment
     * is set.
     */
    Activity activity;
    /**
     * Null unless the two-argument constructor is used; when set, requests go through it, so the
     * result arrives in the fragment's own permission callback rather than the activity's.
     */
    Fragment fragment;
    /**
     * Default codes that come back with the permission result; overloads that take a requestCode
     * use that value instead.
     */
    public static final int RECORD_PERMISSION_REQUEST_CODE = 1;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    public MarshMallowPermission(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public boolean checkPermissionForRecord() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            // Any value other than PERMISSION_GRANTED counts as not granted.
            result = result1 == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    public boolean checkPermissionForExternalStorage() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            result = result1 == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    public boolean checkPermissionForCamera() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            result = result1 == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    public void requestPermissionForRecord() {
        // Once the user has denied the permission before, a Toast is shown instead of the system
        // dialog, and no request is made in that branch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(activity, "Microphone permission needed for recording. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            if (fragment != null) {
                fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST_CODE);
            }
        }
    }

    public void requestPermissionForExternalStorage() {
        requestPermissionForExternalStorage(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * requestCode is unboxed to int, so it must not be null.
     */
    public void requestPermissionForExternalStorage(Integer requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            if (fragment != null) {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    public void requestPermissionForCamera() {
        requestPermissionForCamera(CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * As with the storage overload, requestCode is unboxed to int, so it must not be null.
     */
    public void requestPermissionForCamera(Integer requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(activity, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            if (fragment != null) {
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            }
        }
    }

}
