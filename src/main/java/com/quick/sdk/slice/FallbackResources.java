package com.quick.sdk.slice;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The resources of a plug-in APK. A lookup the plug-in can't answer falls back to the host's
 * resources, so plug-in code that refers to shared host resources still finds them.
 */
public class FallbackResources extends Resources {
    private final String packageName;
    private final AssetManager pluginAssets;
    private final Resources fallback;

    @SuppressWarnings("deprecation")
    public FallbackResources(String packageName, AssetManager pluginAssets, Resources fallback) {
        this(packageName, pluginAssets, fallback, fallback.getConfiguration());
    }

    @SuppressWarnings("deprecation")
    private FallbackResources(String packageName, AssetManager pluginAssets, Resources fallback,
            Configuration configuration) {
        super(pluginAssets, fallback.getDisplayMetrics(), configuration);
        this.packageName = packageName;
        this.pluginAssets = pluginAssets;
        this.fallback = fallback;
    }

    /** The same resources under another configuration. */
    public FallbackResources withConfiguration(Configuration overrideConfiguration) {
        Configuration configuration = new Configuration(getConfiguration());
        if (overrideConfiguration != null) {
            configuration.updateFrom(overrideConfiguration);
        }
        return new FallbackResources(packageName, pluginAssets, fallback, configuration);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            return super.getText(id);
        } catch (NotFoundException e) {
            return fallback.getText(id);
        }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        try {
            return super.getString(id);
        } catch (NotFoundException e) {
            return fallback.getString(id);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        try {
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            return fallback.getDrawable(id, theme);
        }
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        try {
            return super.getColor(id, theme);
        } catch (NotFoundException e) {
            return fallback.getColor(id, theme);
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int id = super.getIdentifier(name, defType, defPackage != null ? defPackage : packageName);
        return id != 0 ? id : fallback.getIdentifier(name, defType, defPackage);
    }
}
