package com.galtenor.kxqp.gs.discover.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.UploadWrap;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.widget.CircleTransform;

/**
 * Saves what EditInfoFragment edits: a newly picked avatar is uploaded to the CDN first (upload token, then the
 * image, as BackgroundUploadPresenter does), then name, signature, avatar URL, sex and birthday go to the
 * community API's user/info/update. On success the fragment stores and broadcasts the new info; on failure it
 * closes its loading dialog and the server's message is shown.
 */
public class EditInfoPresenter {

    private EditInfoFragment fragment;
    private final Context context;

    public EditInfoPresenter(EditInfoFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context.getApplicationContext();
    }

    /** Shows the picked photo in the avatar view, cropped to a circle as the loaded avatar is. */
    public void showAvatar(ImageView avatarView, Bitmap bitmap) {
        if (avatarView == null || bitmap == null) {
            return;
        }
        Glide.with(avatarView).load(bitmap).transform(new CircleTransform(context)).into(avatarView);
    }

    /**
     * @param avatar the newly picked photo, or null to keep the current avatar
     * @param sex    "1" or "2", or null to leave the sex as it was
     */
    public void saveUserInfo(final String name, final String signature, final Bitmap avatar, final String sex,
                             final String birthday) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String iconUrl;
                if (avatar != null) {
                    iconUrl = uploadAvatar(avatar);
                    if (TextUtils.isEmpty(iconUrl)) {
                        notifyFailed(null);
                        return;
                    }
                } else {
                    iconUrl = UserInfoHelper.getInstance().getAvatarUrl(context);
                }
                // user/info/update's fields in order: header, nickname, signature, background, sex, birthday.
                ResponseData<Object> data = CommunitySource.updateUserInfo(context, iconUrl, name, signature, null,
                        NumberUtil.parseInt(sex), birthday);
                if (data != null && data.code == 1) {
                    notifySaved(name, signature, iconUrl, sex, birthday);
                } else {
                    notifyFailed(data == null ? null : data.msg);
                }
            }
        });
    }

    private String uploadAvatar(Bitmap bitmap) {
        AppDataManager appDataManager = AppDataManager.getInstance(context);
        ResponseData<UploadWrap> token = appDataManager.getUploadToken();
        if (token == null || token.code != 0 || token.data == null) {
            return null;
        }
        UploadWrap uploadWrap = token.data;
        ResponseData<CDNData> uploaded = appDataManager.uploadImage(uploadWrap.token, uploadWrap.upload, bitmap);
        if (uploaded == null || uploaded.code != 0 || uploaded.data == null) {
            return null;
        }
        return uploadWrap.domain + uploaded.data.key;
    }

    private void notifySaved(final String name, final String signature, final String iconUrl, final String sex,
                             final String birthday) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                EditInfoFragment view = fragment;
                if (view != null && view.getActivity() != null) {
                    view.dismissLoading();
                    view.saveUserInfo(name, signature, iconUrl, sex, birthday);
                }
            }
        });
    }

    private void notifyFailed(final String msg) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                EditInfoFragment view = fragment;
                if (view != null) {
                    view.dismissLoading();
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(context, msg);
                }
            }
        });
    }

    public void destroy() {
        fragment = null;
    }
}
