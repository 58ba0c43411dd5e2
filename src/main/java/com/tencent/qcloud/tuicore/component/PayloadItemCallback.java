/*
 * Subclasses decide item and content equality. Every changed item then reports the same non-null
 * payload object, so the adapter's payload-aware bind receives a non-empty payload list.
 */
package com.tencent.qcloud.tuicore.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

public abstract class PayloadItemCallback<T> extends DiffUtil.ItemCallback<T> {
    private final Object payload = new Object();

    @Nullable
    @Override
    public Object getChangePayload(@NonNull T oldItem, @NonNull T newItem) {
        return payload;
    }
}
