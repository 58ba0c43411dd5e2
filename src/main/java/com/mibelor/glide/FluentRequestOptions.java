/*
 * Gives each Glide RequestOptions setter a renamed method that returns FluentRequestOptions, so a
 * chain keeps the subclass type and can go on to the methods declared here. Each method passes its
 * arguments unchanged to the matching superclass call and casts the result back. The cast succeeds
 * only while that call returns an object whose runtime class is FluentRequestOptions, such as this
 * instance itself. No state is added beyond what the superclass holds.
 */
package com.mibelor.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 为了保证所有对RequestOptions的操作都得到返回值和链式调用
 */
public final class FluentRequestOptions extends RequestOptions implements Cloneable {


    /**
     * Glide accepts multipliers from 0 to 1. For example, 0.5 on a 400 by 300 target decodes at
     * about 200 by 150, and the superclass rejects values outside that range.
     */
    public FluentRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (FluentRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public FluentRequestOptions withUnlimitedSourcePool(boolean isUnlimitedSourceGeneratorsPoolSet) {
        return (FluentRequestOptions) super.useUnlimitedSourceGeneratorsPool(isUnlimitedSourceGeneratorsPoolSet);
    }

    public FluentRequestOptions withAnimationPool(boolean useAnimationPool) {
        return (FluentRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * When true, a load that misses both the memory and disk caches fails instead of fetching from
     * the source.
     */
    public FluentRequestOptions withCacheOnlyRetrieval(boolean isCacheOnly) {
        return (FluentRequestOptions) super.onlyRetrieveFromCache(isCacheOnly);
    }

    public FluentRequestOptions withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (FluentRequestOptions) super.diskCacheStrategy(strategy);
    }

    public FluentRequestOptions withPriority(Priority priority) {
        return (FluentRequestOptions) super.priority(priority);
    }

    public FluentRequestOptions withPlaceholderDrawable(Drawable drawable) {
        return (FluentRequestOptions) super.placeholder(drawable);
    }

    public FluentRequestOptions withPlaceholderResId(int placeholderResId) {
        return (FluentRequestOptions) super.placeholder(placeholderResId);
    }

    /**
     * The fallback is shown when the model is null, whereas the error image is shown when a load
     * fails.
     */
    public FluentRequestOptions withFallbackDrawable(Drawable drawable) {
        return (FluentRequestOptions) super.fallback(drawable);
    }

    public FluentRequestOptions withFallbackResId(int fallbackResId) {
        return (FluentRequestOptions) super.fallback(fallbackResId);
    }

    public FluentRequestOptions withErrorDrawable(Drawable drawable) {
        return (FluentRequestOptions) super.error(drawable);
    }

    public FluentRequestOptions withErrorResId(int errorResId) {
        return (FluentRequestOptions) super.error(errorResId);
    }

    public FluentRequestOptions withTheme(Resources.Theme theme) {
        return (FluentRequestOptions) super.theme(theme);
    }

    public FluentRequestOptions withSkipMemoryCache(boolean skipMemoryCache) {
        return (FluentRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Width and height are in pixels and replace the size Glide would otherwise take from the
     * target view.
     */
    public FluentRequestOptions withOverrideSize(int width, int height) {
        return (FluentRequestOptions) super.override(width, height);
    }

    /**
     * Square override: 200 gives a 200 by 200 request, the same as withOverrideSize(200, 200).
     */
    public FluentRequestOptions withOverrideDimension(int size) {
        return (FluentRequestOptions) super.override(size);
    }

    public FluentRequestOptions withSignature(Key signature) {
        return (FluentRequestOptions) super.signature(signature);
    }

    @Override
    public FluentRequestOptions clone() {
        return (FluentRequestOptions) super.clone();
    }

    /**
     * The type parameter T ties the value's type to the option's type, so a mismatched value fails
     * at compile time.
     */
    public <T> FluentRequestOptions withOption(Option<T> option, T value) {
        return (FluentRequestOptions) super.set(option, value);
    }

    public FluentRequestOptions withDecodeType(Class<?> clazz) {
        return (FluentRequestOptions) super.decode(clazz);
    }

    public FluentRequestOptions withEncodeFormat(Bitmap.CompressFormat format) {
        return (FluentRequestOptions) super.encodeFormat(format);
    }

    /**
     * Quality follows Bitmap.compress, from 0 to 100, and has an effect only with lossy formats
     * chosen through withEncodeFormat.
     */
    public FluentRequestOptions withEncodeQuality(int quality) {
        return (FluentRequestOptions) super.encodeQuality(quality);
    }

    /**
     * The value is a frame time in microseconds, used when taking a still from a video; the
     * annotation requires 0 or more.
     */
    public FluentRequestOptions withFrame(@IntRange(from = 0L) long value) {
        return (FluentRequestOptions) super.frame(value);
    }

    public FluentRequestOptions withDecodeFormat(DecodeFormat decodeFormat) {
        return (FluentRequestOptions) super.format(decodeFormat);
    }

    public FluentRequestOptions withoutHardwareConfig() {
        return (FluentRequestOptions) super.disallowHardwareConfig();
    }

    public FluentRequestOptions withDownsample(DownsampleStrategy strategy) {
        return (FluentRequestOptions) super.downsample(strategy);
    }

    public FluentRequestOptions withTimeoutValue(int value) {
        return (FluentRequestOptions) super.timeout(value);
    }

    /**
     * Optional variants apply only to resource types that have a matching transformation and leave
     * the others as they are. The non-optional forms below fail the load for a type they cannot
     * transform.
     */
    public FluentRequestOptions withOptionalCenterCrop() {
        return (FluentRequestOptions) super.optionalCenterCrop();
    }

    public FluentRequestOptions withCenterCrop() {
        return (FluentRequestOptions) super.centerCrop();
    }

    public FluentRequestOptions withOptionalFitCenter() {
        return (FluentRequestOptions) super.optionalFitCenter();
    }

    public FluentRequestOptions withFitCenter() {
        return (FluentRequestOptions) super.fitCenter();
    }

    public FluentRequestOptions withOptionalCenterInside() {
        return (FluentRequestOptions) super.optionalCenterInside();
    }

    public FluentRequestOptions withCenterInside() {
        return (FluentRequestOptions) super.centerInside();
    }

    public FluentRequestOptions withOptionalCircleCrop() {
        return (FluentRequestOptions) super.optionalCircleCrop();
    }

    public FluentRequestOptions withCircleCrop() {
        return (FluentRequestOptions) super.circleCrop();
    }

    public FluentRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (FluentRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    public final FluentRequestOptions withTransformations(@NonNull Transformation<Bitmap>... transformation) {
        return (FluentRequestOptions) super.transform(transformation);
    }

    @Deprecated
    @SafeVarargs
    public final FluentRequestOptions withTransformationsDeprecated(@NonNull Transformation<Bitmap>... transformations) {
        return (FluentRequestOptions) super.transforms(transformations);
    }

    public FluentRequestOptions withOptionalTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (FluentRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * Unlike the Bitmap-only forms above, resourceClass chooses which decoded type the
     * transformation applies to.
     */
    @NonNull
    public <T> FluentRequestOptions withOptionalTypedTransformation(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (FluentRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    public <T> FluentRequestOptions withTypedTransformation(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (FluentRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * Clears transformations set earlier on this object, including those added by centerCrop and
     * similar calls.
     */
    public FluentRequestOptions withoutTransformation() {
        return (FluentRequestOptions) super.dontTransform();
    }

    public FluentRequestOptions withoutAnimation() {
        return (FluentRequestOptions) super.dontAnimate();
    }

    /**
     * Copies in only the settings that were explicitly set on requestOptions; these override this
     * object's values, and all other settings stay as they are.
     */
    public FluentRequestOptions withOptions(@NonNull BaseRequestOptions<?> requestOptions) {
        return (FluentRequestOptions) super.apply(requestOptions);
    }

    /**
     * After locking, any further change to this same object throws IllegalStateException unless
     * auto-clone is enabled; use clone to get a copy that can be modified.
     */
    public FluentRequestOptions asLocked() {
        return (FluentRequestOptions) super.lock();
    }

    /**
     * Locks the options but makes each later with-call work on a fresh clone. That call's result
     * is then a different object from this one, so a chain must keep using the returned value.
     */
    public FluentRequestOptions withAutoClone() {
        return (FluentRequestOptions) super.autoClone();
    }

}
