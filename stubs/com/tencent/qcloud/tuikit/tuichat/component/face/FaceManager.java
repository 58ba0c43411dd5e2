/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the face catalogue of the face panel. It is the app's own emoji catalogue
 * (com.galtenor.kxqp.emoji.EmojiManager), so chat and comments offer the same faces.
 */
package com.tencent.qcloud.tuikit.tuichat.component.face;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galtenor.kxqp.emoji.EmojiCategory;
import com.galtenor.kxqp.emoji.EmojiManager;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;

public class FaceManager {
    private static final int DEFAULT_COLUMNS = 7;
    private static final int ROWS = 3;

    /**
     * One group per emoji category of the app (the recent-emoji category is left out), in the
     * catalogue's order. The first is the emoji group (id 0); the others are custom groups.
     */
    public static List<FaceGroup> getFaceGroupList() {
        List<FaceGroup> groups = new ArrayList<>();
        for (EmojiCategory category : new ArrayList<>(EmojiManager.categories)) {
            if (category.isHistory()) {
                continue;
            }
            int id = groups.size();
            int columns = category.getColumns() > 0 ? category.getColumns() : DEFAULT_COLUMNS;
            FaceGroup group = new FaceGroup(id, category.getCover(), columns, ROWS);
            List<com.galtenor.kxqp.emoji.Emoji> emojis = category.getValue();
            if (emojis != null) {
                for (com.galtenor.kxqp.emoji.Emoji emoji : emojis) {
                    ChatFace face = id == 0 ? new Emoji() : new CustomFace();
                    face.setFaceKey(emoji.getKey());
                    face.setFaceUrl(emoji.getValue());
                    group.getFaces().add(face);
                }
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * Shows the face: its own picture if it has one, else the catalogue's cached picture, else
     * the picture loaded from its address.
     */
    public static void loadFace(ChatFace face, ImageView imageView) {
        if (face instanceof Emoji && ((Emoji) face).getIcon() != null) {
            imageView.setImageBitmap(((Emoji) face).getIcon());
            return;
        }
        Drawable cached = face.getFaceKey() == null ? null : EmojiManager.INSTANCE.getDrawable(face.getFaceKey());
        if (cached != null) {
            imageView.setImageDrawable(cached);
        } else {
            GlideEngine.loadImage(imageView, face.getFaceUrl());
        }
    }
}
