package com.galtenor.kxqp.gs.data;

import android.content.Context;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

/**
 * Changes the friend relation with another user through the community server's friend-update
 * request (CommunitySource.changeFriendState), for the IM side's add, delete and block commands
 * (OuterDateProvider). Each call blocks; null when the server gives no relation back.
 */
public class FriendRepository {
    /** The update request's type values. */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_DELETE = 2;
    public static final int TYPE_BLOCK = 3;

    private static volatile FriendRepository instance;

    private FriendRepository() {
    }

    public static FriendRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (FriendRepository.class) {
                if (instance == null) {
                    instance = new FriendRepository();
                }
            }
        }
        return instance;
    }

    public FriendSate addFriend(Context context, String uid) {
        return update(context, uid, TYPE_ADD);
    }

    public FriendSate delFriend(Context context, String uid) {
        return update(context, uid, TYPE_DELETE);
    }

    public FriendSate block(Context context, String uid) {
        return update(context, uid, TYPE_BLOCK);
    }

    private FriendSate update(Context context, String uid, int type) {
        ResponseData<FriendSate> result = CommunitySource.changeFriendState(context, uid, type);
        return result == null ? null : result.data;
    }
}
