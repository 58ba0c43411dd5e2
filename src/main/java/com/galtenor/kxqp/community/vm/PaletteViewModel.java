/*
 * Publishes one display color for an image URL through colorLive. An empty URL or a failed load
 * publishes the caller's default color at once. Otherwise the image is fetched as a bitmap and its
 * palette is computed on a background pool. The resulting color, darkened when it is too bright,
 * is then posted back. Observers see only the latest value, so for overlapping loads the one that
 * finishes last decides the color.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.palette.graphics.Palette;

import com.mibelor.glide.callback.ResourceCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class PaletteViewModel extends AndroidViewModel {
    private final MutableLiveData<Integer> colorLive = new MutableLiveData<>();

    public PaletteViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getColorLive() {
        return colorLive;
    }

    public void loadPaletteColor(String url) {
        loadPaletteColorWithDefault(url, Color.BLACK);
    }

    public void loadPaletteColorWithDefault(String url, int defaultColor) {
        // Empty here means null or "". setValue delivers synchronously, so this path expects a
        // main-thread caller.
        if (TextUtils.isEmpty(url)) {
            colorLive.setValue(defaultColor);
            return;
        }

        ImageLoader.with(getApplication())
                .asBitmap()
                .load(url)
                .into(new ResourceCallback() {
                    @Override
                    public void onResourceReady(Object o) {
                        // The load was requested through asBitmap(), which is what makes this cast
                        // hold.
                        Bitmap bitmap = (Bitmap) o;
                        onBitmapReady(bitmap);
                    }

                    public void onBitmapReady(Bitmap resource) {
                        generatePalette(resource, defaultColor);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        colorLive.setValue(defaultColor);
                    }
                });
    }

    /**
     * 在后台线程提取图片主色，亮度过高时加深
     */
    public void generatePalette(Bitmap bitmap, int defaultColor) {
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                Palette palette = Palette.from(bitmap).generate();
                int dominantColor = palette.getDominantColor(Color.WHITE);

                // White is also the fallback passed above, so two cases fall back here: no
                // dominant swatch, or a dominant swatch that is really white. Both try the dark
                // muted color and then defaultColor.
                if (dominantColor == Color.WHITE) {
                    dominantColor = palette.getDarkMutedColor(defaultColor);
                }
                {
                    double v = ColorUtils.calculateLuminance(dominantColor);
                    // Luminance runs from 0 to 1. Above 0.5, each channel is scaled by 0.75, so
                    // (200, 220, 240) becomes (150, 165, 180).
                    if (v > 0.5) {
                        dominantColor = darkenColor(dominantColor, 0.75f);
                    }
                }
                // This runs on a pool thread, so it must use postValue.
                colorLive.postValue(dominantColor);
            }
        });
    }

    /**
     * 颜色加深，倍数因子
     *
     * @param factor 加深因子
     */
    public static int darkenColor(int color, float factor) {
        // floor truncates, so a factor below 1 never raises a channel. Color.rgb returns a fully
        // opaque color, so any alpha in the input is dropped.
        int r = (int) Math.floor(Color.red(color) * factor);
        int g = (int) Math.floor(Color.green(color) * factor);
        int b = (int) Math.floor(Color.blue(color) * factor);

        return Color.rgb(r, g, b);
    }
}
