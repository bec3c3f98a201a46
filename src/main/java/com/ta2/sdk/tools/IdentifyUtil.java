/*
 * Resolves resources and views by their string names at run time through Resources.getIdentifier
 * in the app's own package, so code can reach layout items without the generated R class. Every
 * typed helper builds on getResourceId.
 */
package com.ta2.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class IdentifyUtil {
    
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers get 0 here
	 * rather than an exception.
	 */
	public static int getResourceId(Context context, String resName, String type){
		return context.getResources().getIdentifier(resName, type, context.getPackageName()); 
	}
	
	public static int getResourceId(Context context, String idName){
		return getResourceId(context, idName, "id");
	}
	
	/**
	 * An unknown key gives id 0, and getString then throws Resources.NotFoundException.
	 */
	public static String getString(Context context, String strKey){
		return context.getString(getResourceId(context, strKey, "string"));
	}
	
	/**
	 * findViewById returns null when the id is 0 or not in the current layout, and the cast throws
	 * ClassCastException if the view is another type.
	 */
	public static Button getButton(Activity context, String btnId){
		return (Button)context.findViewById(getResourceId(context, btnId)); 
	}
	
	public static View getView(Activity context, String viewId){
		return context.findViewById(getResourceId(context, viewId));
	}
	
	public static EditText getEditText(Activity context, String editId){
		return (EditText)context.findViewById(getResourceId(context, editId));
	}
	
	public static TextView getTextView(Activity context, String tvId){
		return (TextView)context.findViewById(getResourceId(context, tvId));
	}
	
	public static Drawable getDrawable(Context context, String drawableId){
		return context.getResources().getDrawable(getResourceId(context, drawableId, "drawable"));
	}	
}
