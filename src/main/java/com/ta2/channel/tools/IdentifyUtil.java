/*
 * Finds Android resources and views by resource name instead of generated R ids, in whatever
 * package the given context belongs to. Every accessor goes through getResourceId, which asks
 * Resources.getIdentifier for the name and type in the context's package. The typed view getters
 * then search either the activity's content or a given root view, getString and getDrawable load
 * by type, and getRaw reads a raw resource as UTF-8 text.
 */
package com.ta2.channel.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class IdentifyUtil {
    public static View getView(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static int getResourceId(Context activity, String identity, String type) {
        // getIdentifier returns 0 when no resource matches the name and type, so this method never
        // throws for an unknown name.
        return activity.getResources().getIdentifier(identity, type, activity.getPackageName());
    }

    public static int getResourceId(Context activity, String identity) {
        // Defaults the type to "id", so this overload suits view lookups, not strings or
        // drawables.
        return IdentifyUtil.getResourceId(activity, identity, "id");
    }

    public static String getString(Context activity, String identity) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return activity.getString(IdentifyUtil.getResourceId(activity, identity, "string"));
    }

    public static Button getButton(Activity activity, String identity) {
        // findViewById is generic here, so the found view is cast to the declared return type; a
        // view of another class causes a ClassCastException.
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static EditText getEditText(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static TextView getTextView(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }
    public static TextView getTextView(Context activity,View rootView, String identity) {
        // Searches under rootView instead of the activity's content, so it also reaches views in a
        // separately inflated layout.
        return rootView.findViewById(getResourceId(activity,identity));
    }
    public static ImageView getImageView(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }
    public static ImageView getImageView(Context activity,View rootView, String identity) {
        return rootView.findViewById(getResourceId(activity,identity));
    }

    public static ListView getListView(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static LinearLayout getLinearLayout(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static FrameLayout getFrameLayout(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static WebView getWebView(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static ProgressBar getProgressBar(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static RelativeLayout getRelativeLayout(Activity activity, String identity) {
        return activity.findViewById(getResourceId(activity, identity));
    }

    public static Drawable getDrawable(Context activity, String identity) {
        // An unknown drawable name gives id 0, for which Resources throws NotFoundException.
        return activity.getResources().getDrawable(getResourceId(activity, identity, "drawable"));
    }

    public static String getRaw(Activity activity, String identity) {
        int resourceId = getResourceId(activity, identity,"raw");
        String str = "";
        try {
            InputStream in = activity.getResources().openRawResource(resourceId);
            // The buffer is sized by available() and filled by a single read call.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            str = EncodingUtils.getString(buffer, "UTF-8");
            // The parsed object is discarded: parsing only checks that the text is JSON. A parse
            // error is printed and the decoded text is still returned, while a failure to open the
            // resource leaves "".
            new JSONObject(str);//将整个json文本str初始化成json对象
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
