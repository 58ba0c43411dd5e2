package com.galtenor.kxqp.gs.record;

import android.content.Context;

import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The user's screen captures (.jpg in the screencap folder) and recordings (.mp4 in the record
 * folder) that ScreenActivity saved, newest first.
 */
public class MediaRepository {
    private final Context context;

    public MediaRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<MediaResource> queryByType(ResourceType type) {
        String dir = type == ResourceType.VIDEO_MP4 ? PathUtil.getRecordPath(context) : PathUtil.getScreencapPath(context);
        List<MediaResource> result = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(type.getSuffix())) {
                MediaResource resource = new MediaResource();
                resource.setResourceType(type);
                resource.setName(file.getName());
                resource.setLocalPath(file.getAbsolutePath());
                resource.setThumbUrl(file.getAbsolutePath());
                result.add(resource);
            }
        }
        return result;
    }
}
