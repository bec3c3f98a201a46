/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core): which
 * activity request codes belong to the SDK. Its screens use the 100 codes from
 * getCallbackRequestCodeOffset() (0xface) on; login uses the first.
 */
package com.facebook;

public final class FacebookSdk {
    private static final int CALLBACK_OFFSET = 0xface;
    private static final int CALLBACK_RANGE = 100;

    private FacebookSdk() {
    }

    public static int getCallbackRequestCodeOffset() {
        return CALLBACK_OFFSET;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_OFFSET && requestCode < CALLBACK_OFFSET + CALLBACK_RANGE;
    }
}
