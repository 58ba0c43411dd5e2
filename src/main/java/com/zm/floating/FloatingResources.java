/*
 * Static helpers that forward every resource lookup to ResourcesHelper, by numeric id or by
 * resource name. Floating views load strings, layouts, drawables and view ids through this one
 * place.
 */
package com.zm.floating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tuicore.floating.ResourcesHelper;

public class FloatingResources {

    public static String getString(Context context,int strId){
        return ResourcesHelper.getString(context,strId);
    }

    public static String getString(Context context,String strName){
        return ResourcesHelper.getString(context,strName);
    }

    /**
     * The inflated layout is attached to parent only when a parent is given, so a null parent
     * yields a detached view.
     */
    public static View getLayout(Context context, String layoutName, ViewGroup parent){
        return getLayout(context,layoutName,parent,parent!=null);
    }

    public static View getLayout(Context context, String layoutName, ViewGroup parent, boolean addToParent){
       return ResourcesHelper.getLayout(context,layoutName,parent,addToParent);
    }

    public static Drawable getDrawable(Context context, int resId){
       return ResourcesHelper.getDrawable(context,resId);
    }

    public static int getViewId(Context context, String viewName){
        return ResourcesHelper.getViewId(context,viewName);
    }

}
