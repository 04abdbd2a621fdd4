package com.ks.myutils.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests a set of runtime permissions through an activity or a fragment and reports the outcome
 * to a PermissionCallback. The host must pass its onRequestPermissionsResult on to this helper.
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        /**
         * None granted and at least one permission will not be asked again (denied for good or
         * blocked by policy); only the app's settings page can grant it now.
         */
        void onPermissionDeniedBySystem();

        void onIndividualPermissionGranted(String[] grantedPermission);
    }

    public static class Builder {
        private final PermissionCallback callback;
        private final String[] permissions;
        private final int requestCode;
        private Activity activity;
        private Fragment fragment;

        public Builder(PermissionCallback callback, String[] permissions, int requestCode) {
            this.callback = callback;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Requests then go through the fragment, so the result arrives in the fragment's
         * onRequestPermissionsResult.
         */
        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public PermissionUtils build() {
            return new PermissionUtils(this);
        }
    }

    private final PermissionCallback callback;
    private final String[] permissions;
    private final int requestCode;
    private final Activity activity;
    private final Fragment fragment;

    private PermissionUtils(Builder builder) {
        callback = builder.callback;
        permissions = builder.permissions;
        requestCode = builder.requestCode;
        activity = builder.activity;
        fragment = builder.fragment;
    }

    /**
     * Calls onPermissionGranted at once when every permission is already held; otherwise asks the
     * user and the answer comes through onRequestPermissionsResult.
     */
    public void request() {
        Context context = fragment != null ? fragment.getContext() : activity;
        if (context == null) {
            return;
        }
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callback.onPermissionGranted();
        } else if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Ignores other request codes. An empty result (request interrupted) counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) {
            return;
        }
        int count = Math.min(permissions.length, grantResults.length);
        List<String> granted = new ArrayList<String>();
        boolean deniedForGood = false;
        for (int i = 0; i < count; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!shouldShowRationale(permissions[i])) {
                deniedForGood = true;
            }
        }
        if (count == 0) {
            callback.onPermissionDenied();
        } else if (granted.size() == count) {
            callback.onPermissionGranted();
        } else if (!granted.isEmpty()) {
            callback.onIndividualPermissionGranted(granted.toArray(new String[0]));
        } else if (deniedForGood) {
            callback.onPermissionDeniedBySystem();
        } else {
            callback.onPermissionDenied();
        }
    }

    private boolean shouldShowRationale(String permission) {
        if (fragment != null) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        }
        return activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions.
     */
    public static void openAppDetailsActivity(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugUtils.log(e);
        }
    }
}
