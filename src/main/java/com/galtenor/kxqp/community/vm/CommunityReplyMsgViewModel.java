/*
 * Reply-message variant of CommunityMessageViewModel: its createRepository hook installs a
 * MessagesRepository built with 1, where the like-message model passes 0.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.repository.MessagesRepository;

/**
 * 回复消息
 */
public class CommunityReplyMsgViewModel extends CommunityMessageViewModel {

    public CommunityReplyMsgViewModel(Application application) {
        super(application);
    }

    @Override
    void createRepository() {
        messageRepository = new MessagesRepository(getApplication(), 1);
    }
}
