/*
 * Like-message view model: its createRepository hook installs a MessagesRepository built with 0,
 * while the reply-message variant passes 1.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.repository.MessagesRepository;

public class CommunityLikeMsgViewModel extends CommunityMessageViewModel {

    public CommunityLikeMsgViewModel(Application application) {
        super(application);
    }

    @Override
    void createRepository() {
        messageRepository = new MessagesRepository(getApplication(), 0);
    }
}
