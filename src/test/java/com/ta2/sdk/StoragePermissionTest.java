/*
 * Runs the start on a device reporting Android 9, where the start asks for write-external-storage,
 * and checks each answer. Permanent denial shows an exit dialog, and the next start explains and
 * opens the app settings. A grant calls back, and a denial that may be asked again is asked again
 * without a dialog. Answers are given by calling onRequestPermissionsResult on the activity with
 * the recorded request's code and permissions. Dialogs are read through ShadowAlertDialog.
 */
package com.ta2.sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.ta2.darkgod.gp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Device;

/** A device below Android 10, where the start asks for the storage the quick-register screenshot needs. */
public class StoragePermissionTest extends GameTest {

    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    @Before
    @Override
    public void startApp() {
        // SDK_INT is set before super.startApp, so the start's version check already sees Android
        // 9 (P).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        super.startApp();
    }

    private static CharSequence dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet, which lets await poll on it.
        return dialog == null ? null : shadowOf(dialog).getTitle();
    }

    @Test
    public void startAsksForStorageAndPermanentDenialShowsExitThenNextStartExplains() {
        Activity main = Device.current();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // denied with "don't ask again": no rationale to show
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_exit_title), dialogTitle());

        // Relaunching builds a new activity. With the denial remembered, this start shows the
        // explain dialog instead of requesting again.
        Device.launchApp();
        String explain = main.getString(R.string.permission_explain_title);
        assertTrue(Device.await(() -> explain.equals(dialogTitle()), 20000));
        Activity next = Device.current();
        assertNotSame(main, next);
        assertNull(shadowOf(next).getLastRequestedPermission());
        // The positive button starts the app details settings page. Device records it in external
        // because no app activity handles it, and the button also finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.await(() -> !Device.external.isEmpty(), 5000));
        // The newest external intent is the one the button started.
        Intent settings = Device.external.get(Device.external.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertTrue(next.isFinishing());
    }

    @Test
    public void grantCallsBackAndAnAlreadyGrantedPermissionCallsBackAtOnce() {
        Activity main = Device.current();
        int[] calls = {0};
        TPermissionSupport.Callback callback = () -> calls[0]++;
        // Asks directly on the running main activity; the callback counts how many times it is
        // called.
        TPermissionSupport.getInstance().onCreate(main, STORAGE, callback);
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, calls[0]);
        // Granted in the shadow first, so a later permission check finds it held.
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(1, calls[0]);

        // Asking once the permission is held calls back at once: the count goes to 2, and neither
        // a new request nor a dialog appears.
        TPermissionSupport.getInstance().onCreate(main, STORAGE, callback);
        assertEquals(2, calls[0]);
        assertSame(request, shadowOf(main).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void denialThatMayStillBeAskedAsksAgainWithoutDialog() {
        Activity main = Device.current();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // With the rationale flag true, the denial counts as one that may still be asked.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertNotSame(request, again);
        assertArrayEquals(STORAGE, again.requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Nothing was written to the preferences named after the package, so no denial was
        // remembered.
        assertTrue(main.getSharedPreferences(main.getPackageName(), 0).getAll().isEmpty());
    }
}
