/*
 * Looks up the views of the item_personal_games layout and holds them as typed fields. inflate
 * creates the layout from a LayoutInflater and passes it to bind. bind finds each required child
 * by id in a fixed order and builds the binding only when all of them are present; otherwise it
 * throws, naming the first missing one. The constructor is private, so inflate and bind are the
 * only ways to get an instance.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.search.widget.TagLabelBox;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;

public final class ItemPersonalGamesBinding implements ViewBinding {

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final DownloadProgressButton downloadButton;

    /**
     * Kept private and reached through getRootLayout and getRoot, which return the same object.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView frameImage;

    @NonNull
    public final ConstraintLayout iconContainer;

    @NonNull
    public final ImageView friendShipImage;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final View lineView;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView playTimeText;

    @NonNull
    public final TagLabelBox tagLabels;

    @NonNull
    public ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Satisfies ViewBinding by returning the root typed as a plain View.
        return getRootLayout();
    }

    private ItemPersonalGamesBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier2, @NonNull DownloadProgressButton btnDownload, @NonNull ImageView ivFrame, @NonNull ImageView ivFriendShip, @NonNull ImageView ivIcon, @NonNull TextView tvName, @NonNull TextView tvPlayGameTime, @NonNull ConstraintLayout vIcon, @NonNull View vLine, @NonNull TagLabelBox vTags) {
        this.rootLayout = rootView;
        this.barrier = barrier2;
        this.downloadButton = btnDownload;
        this.frameImage = ivFrame;
        this.friendShipImage = ivFriendShip;
        this.iconImage = ivIcon;
        this.nameText = tvName;
        this.playTimeText = tvPlayGameTime;
        this.iconContainer = vIcon;
        this.lineView = vLine;
        this.tagLabels = vTags;
    }

    @NonNull
    public static ItemPersonalGamesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets the parent supply layout parameters without
        // adding the view. The view is then added only on request, so a true flag needs a non-null
        // parent or addView throws.
        View root = inflater.inflate(R.layout.item_personal_games, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPersonalGamesBinding bind(@NonNull View rootView) {
        // Holds the field name of the first lookup that returned null; the nested checks stop at
        // that first failure.
        String missingId;
        // findViewById searches the root and all its descendants, so these views need not be
        // direct children.
        Barrier barrier2 = rootView.findViewById(R.id.barrier);
        if (barrier2 == null) {
            missingId = "barrier";
        } else {
            DownloadProgressButton btnDownload = rootView.findViewById(R.id.btn_download);
            if (btnDownload == null) {
                missingId = "btnDownload";
            } else {
                ImageView ivFrame = rootView.findViewById(R.id.iv_frame);
                if (ivFrame == null) {
                    missingId = "ivFrame";
                } else {
                    ImageView ivFriendShip = rootView.findViewById(R.id.iv_friend_ship);
                    if (ivFriendShip == null) {
                        missingId = "ivFriendShip";
                    } else {
                        ImageView ivIcon = rootView.findViewById(R.id.iv_icon);
                        if (ivIcon == null) {
                            missingId = "ivIcon";
                        } else {
                            TextView tvName = rootView.findViewById(R.id.tv_name);
                            if (tvName == null) {
                                missingId = "tvName";
                            } else {
                                TextView tvPlayGameTime = rootView.findViewById(R.id.tv_play_game_time);
                                if (tvPlayGameTime == null) {
                                    missingId = "tvPlayGameTime";
                                } else {
                                    ConstraintLayout vIcon = rootView.findViewById(R.id.v_icon);
                                    if (vIcon == null) {
                                        missingId = "vIcon";
                                    } else {
                                        View vLine = rootView.findViewById(R.id.v_line);
                                        if (vLine == null) {
                                            missingId = "vLine";
                                        } else {
                                            TagLabelBox vTags = rootView.findViewById(R.id.v_tags);
                                            if (vTags == null) {
                                                missingId = "vTags";
                                            } else {
                                                // Reached only when every lookup succeeded. The root
                                                // is cast to ConstraintLayout here, so a different
                                                // root type throws ClassCastException.
                                                return new ItemPersonalGamesBinding((ConstraintLayout) rootView, barrier2, btnDownload, ivFrame, ivFriendShip, ivIcon, tvName, tvPlayGameTime, vIcon, vLine, vTags);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, with barrier and btn_download present but iv_frame absent, the message ends
        // with "ivFrame", the field name rather than the resource id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
