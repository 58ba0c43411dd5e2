package com.galtenor.kxqp.gs.ui.photo_selector_v2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.filter.Filter;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity.IncapableCause;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity.Item;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a pick: from(activity or fragment).choose(spec), the settings, then forResult(code)
 * opens the system picker (ACTION_GET_CONTENT); the activity or fragment gets the result in
 * onActivityResult and reads the paths with {@link #obtainPathResult(Intent)}, which drops the
 * items a filter rejects (showing why) and those past maxSelectable.
 */
public final class PhotoSelector {

    /** The spec of the last pick started, read back when its result arrives. */
    private static PhotoSpec lastSpec;
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;
    private PhotoSpec spec = PhotoSpec.ofImage();

    private PhotoSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PhotoSelector from(Activity activity) {
        return new PhotoSelector(activity, null);
    }

    public static PhotoSelector from(Fragment fragment) {
        return new PhotoSelector(fragment.getActivity(), fragment);
    }

    public PhotoSelector choose(PhotoSpec spec) {
        this.spec = spec;
        return this;
    }

    public PhotoSelector countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public PhotoSelector theme(int themeId) {
        spec.themeId = themeId;
        return this;
    }

    public PhotoSelector spanCount(int spanCount) {
        spec.spanCount = spanCount;
        return this;
    }

    public PhotoSelector capture(boolean enable) {
        spec.capture = enable;
        return this;
    }

    public PhotoSelector showPreview(boolean showPreview) {
        spec.showPreview = showPreview;
        return this;
    }

    public PhotoSelector singleMediaType(boolean showSingleMediaType) {
        spec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public PhotoSelector maxSelectable(int maxSelectable) {
        spec.maxSelectable = maxSelectable;
        return this;
    }

    public PhotoSelector originalEnable(boolean enable) {
        spec.originalable = enable;
        return this;
    }

    /** Largest original file in MB. */
    public PhotoSelector maxOriginalSize(int size) {
        spec.originalMaxSize = size;
        return this;
    }

    public PhotoSelector addFilter(Filter filter) {
        spec.filters.add(filter);
        return this;
    }

    public PhotoSelector imageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        if (activity == null) {
            return;
        }
        lastSpec = spec;
        appContext = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(spec.mimeTypes.length == 1 ? spec.mimeTypes[0] : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, spec.mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The file paths of the picked items that pass the filters of the last pick, at most its
     * maxSelectable; a rejected item's cause is shown as a toast.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        PhotoSpec spec = lastSpec;
        Context context = appContext;
        for (Uri uri : uris) {
            if (uri == null || (spec != null && paths.size() >= spec.maxSelectable)) {
                continue;
            }
            if (context == null) {
                paths.add("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
                continue;
            }
            if (spec != null && isRejected(context, spec, Item.valueOf(context, uri))) {
                continue;
            }
            String path = PathUtils.getPath(context, uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static boolean isRejected(Context context, PhotoSpec spec, Item item) {
        for (Filter filter : spec.filters) {
            IncapableCause cause = filter.filter(context, item);
            if (cause != null) {
                Toast.makeText(context, cause.message, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the picked files come as originals: the system picker hands over the files
     * unchanged, so this is whether the last pick allowed originals.
     */
    public static boolean obtainOriginalState(Intent data) {
        return lastSpec != null && lastSpec.originalable;
    }
}
