/*
 * Looks up the host app's resources by name and type at runtime. findString turns a string
 * resource name into its text.
 */
package com.ta2.sdk;

import android.content.Context;

class TResourceSupport {
    static int findResourceId(Context pActivity, String name, String type) {
        return pActivity.getResources().getIdentifier(name, type, pActivity.getPackageName());
    }

    static String findString(Context pActivity, String name) {
        int resId = findResourceId(pActivity, name, "string");
        return pActivity.getString(resId);
    }


}
