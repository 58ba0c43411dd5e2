/*
 * Wraps one inflated item layout, keeps its own position (startX, startY) for a parent to read
 * during layout, and fills that layout's views from an item object by reflection. inflateLayout
 * has to run before setParams, because name lookups search only the inflated content view. For
 * each field marked with @IdName, the annotation's name is resolved to a view id in the app's own
 * package, and the field's String value becomes that view's text or its image source.
 */
package com.galtenor.kxqp.gs.view.freeaccount;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;

public class Carousel extends FrameLayout {
    private static final String TAG = Carousel.class.getSimpleName();
    private String packageName;
    private Resources resources;
    private Context context;
    private View contentView;
    /**
     * Position inside the parent; CarouselLayout.onLayout places this view at these coordinates
     * and its scroll ticks lower startX.
     */
    private int startX, startY;
    /**
     * Pixels subtracted from startX on each scroll tick of CarouselLayout, so 1 moves the item one
     * pixel left per tick.
     */
    public int scrollStep = 1;

    public Carousel(Context context) {
        super(context);

        initContext(context);
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initContext(context);
    }

    public Carousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.resources = context.getResources();
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void inflateLayout(int layoutId){
        // attachToRoot is false so the root keeps the layout params built from its XML attributes;
        // the view is then added by hand below.
        contentView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if(layoutParams != null){
            // The item's declared width and height move to this view, and CarouselLayout.onMeasure
            // reads the width from here as an exact size.
            setLayoutParams(layoutParams);
        }
        addView(contentView);
    }

    // Fills the child views whose id names are given by the @IdName fields of params
    public void setParams(CarouselItem params){
        Class<?> aClass = params.getClass();
        Field[] declaredFields = aClass.getDeclaredFields();
        for(Field field : declaredFields){
            // Needed to read private fields; without it field.get would throw
            // IllegalAccessException.
            field.setAccessible(true);
            IdName idName = field.getAnnotation(IdName.class);
            if(idName != null){
                String name = idName.name();
                if(!TextUtils.isEmpty(name)){
                    View view = findViewByName(name);
                    if(view != null){
                        try {
                            Object param = field.get(params);
                            // Only String values are applied, and other field types are skipped; a
                            // TextView is tested first, so a TextView subclass always gets text
                            // rather than an image.
                            if(param instanceof String){
                                String strParam = (String) param;
                                if(view instanceof TextView){
                                    ((TextView)view).setText(strParam);
                                }else if(view instanceof ImageView && context != null){
                                    try {
                                        // Glide loads the string as the image source; an exception
                                        // here is printed and the remaining fields are still
                                        // processed.
                                        Glide.with(context).load(strParam).into(((ImageView)view));
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * getIdentifier yields 0 for an unknown name; if contentView is still null, the exception is
     * caught and null is returned, so setParams skips that field.
     */
    private View findViewByName(String name){
        int id = 0;
        try {
            id = resources.getIdentifier(name, "id", packageName);
            return contentView.findViewById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
