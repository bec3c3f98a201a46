/*
 * Requests runtime permissions one at a time and tells a callback only when every requested
 * permission is granted. onCreate queues the missing permissions with their array index as request
 * code, then either asks for one or, if an earlier permanent denial was remembered in shared
 * preferences, shows a dialog pointing to the app settings. onRequestPermissionsResult drops
 * granted entries and asks for the next, and on a permanent denial stores that flag and shows an
 * exit dialog. Below Android 6, or when the app targets below it, the callback fires at once.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("RedundantIfStatement")
public class TPermissionSupport {

    /**
     * Key in the package-named preference file whose false value marks a past permanent denial;
     * nothing in this class sets it back to true.
     */
    private static final String KEY = "com.ta2.sdk.TPermissionSupport";
    private static TPermissionSupport permissionSupport = new TPermissionSupport();
    /**
     * Pending permissions mapped to their request code, which is their index in the array given to
     * onCreate; cleared on each onCreate.
     */
    private Map<String, Integer> permissionRequestCode = new HashMap<>();
    /**
     * Only the latest onCreate's callback is kept, and it is never called on denial.
     */
    private Callback permissionCallback;

    public static TPermissionSupport getInstance() {
        return permissionSupport;
    }

    /**
     * Looks up string resources by name so the dialog texts come from the host app.
     */
    private int id(Activity activity, String name) {
        return TResourceSupport.findResourceId(activity, name, "string");
    }

    /**
     * Shows a dialog whose only button finishes the activity; used after a permanent denial.
     */
    private void exit(final Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(id(activity, "permission_exit_message"))
                        .setPositiveButton(id(activity, "permission_exit_positive_button"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                activity.finish();
                            }
                        })
                        .setTitle(id(activity, "permission_exit_title"))
                        .show();
            }
        }
    }

    /**
     * Offers to finish or to open this app's system settings page; both buttons finish the
     * activity, so the permission has to be granted in settings before the next start.
     */
    private void explain(final Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(id(activity, "permission_explain_message"))
                        .setNegativeButton(id(activity, "permission_explain_negative_button"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                        .setPositiveButton(id(activity, "permission_explain_positive_button"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // NEW_TASK lets the settings page open as its own task, since the
                                // activity finishes right after.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        })
                        .setTitle(id(activity, "permission_explain_title"))
                        .show();
            }
        }
    }

    private void start(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // Requests just one permission, the first in HashMap iteration order, which need
                // not match the array order; the result handler then asks for the next.
                Iterator<Map.Entry<String, Integer>> iterator = permissionRequestCode.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    activity.requestPermissions(new String[]{entry.getKey()}, entry.getValue());
                }
            }
        }
    }

    /**
     * Null or empty results count as granted, but onRequestPermissionsResult returns before
     * calling this for those.
     */
    private boolean verify(int[] grantResults) {
        if (grantResults != null && grantResults.length != 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onCreate(Activity activity, String[] permissions, Callback callback) {
        if (activity == null) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if (callback == null) {
            return;
        }
        // Stored before the version checks so every branch below can call it.
        permissionCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                permissionRequestCode.clear();
                for (int i = 0; i < permissions.length; i++) {
                    // Only missing permissions are queued: for {CAMERA, STORAGE} with CAMERA
                    // already granted the map becomes {STORAGE=1}, and code 1 is requested.
                    if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionRequestCode.put(permissions[i], i);
                    }
                }
                if (permissionRequestCode.isEmpty()) {
                    permissionCallback.onAllPermissionGranted();
                } else {
                    SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                    // The default true means a first run asks directly; false, written after a
                    // permanent denial, skips asking and explains instead.
                    if (preferences.getBoolean(KEY, true)) {
                        start(activity);
                    } else {
                        explain(activity);
                    }
                }
            } else {
                permissionCallback.onAllPermissionGranted();
            }
        } else {
            permissionCallback.onAllPermissionGranted();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activity == null) {
            return;
        }

        // Ignores results whose code is not one still pending here.
        if (!permissionRequestCode.containsValue(requestCode)) {
            return;
        }

        if (permissions == null || permissions.length == 0) {
            return;
        }
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if (verify(grantResults)) {
                    // Granted permissions leave the queue; when it empties the callback fires,
                    // otherwise the next one is requested.
                    for (String permission : permissions) {
                        permissionRequestCode.remove(permission);
                    }
                    if (permissionRequestCode.isEmpty()) {
                        permissionCallback.onAllPermissionGranted();
                    } else {
                        start(activity);
                    }
                } else {
                    // any permission denied permanently: remember it and leave
                    for (String permission : permissions) {
                        if (!activity.shouldShowRequestPermissionRationale(permission)) {
                            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(KEY, false).apply();
                            exit(activity);
                            return;
                        }
                    }
                    // Denied but still askable: the denied permission stays queued, so it is asked
                    // for again.
                    start(activity);
                }
            }
        }
    }

    /**
     * The only event is all-granted; there is no denial counterpart.
     */
    interface Callback {
        void onAllPermissionGranted();
    }

}
