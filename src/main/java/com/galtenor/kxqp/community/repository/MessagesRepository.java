package com.galtenor.kxqp.community.repository;

import android.app.Application;

/**
 * Community messages of one kind (0 likes, 1 replies): a {@link CommunityMessageRepository} whose
 * message type is fixed when it is made.
 */
public class MessagesRepository extends CommunityMessageRepository {

    public MessagesRepository(Application application, int messageType) {
        super(application);
        setMessageType(messageType);
    }
}
