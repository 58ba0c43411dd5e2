/*
 * Loads pages of community messages for one message type and reads the unread counts. Unlike the
 * PageRepository classes, it keeps its own Application and advances page itself. loadMessages
 * resets page on refresh and increments it only after a usable response. loadUnreadCount is static
 * and shares no state.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityMsgInfo;
import com.galtenor.kxqp.community.model.entity.CommunityMsgResult;
import com.galtenor.kxqp.community.model.entity.CommunityUnreadResult;
import com.galtenor.kxqp.community.repository.paging.PagedRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

public class CommunityMessageRepository extends PagedRepository {
    private final Application application;

    public CommunityMessageRepository(Application application) {
        // Defaults to 10 messages per page.
        this(application, 10);
    }

    public CommunityMessageRepository(Application application, int pageSize) {
        super(pageSize);
        this.application = application;
    }

    /**
     * Set from a tab index and sent as the message type. It is 0 until set.
     */
    private int messageType;

    public void setMessageType(int tabIndex) {
        this.messageType = tabIndex;
    }

    public List<CommunityMsgInfo> loadMessages(boolean isOnRefresh) {
        if(isOnRefresh) {
            //在触发刷新时重置page
            resetPage();
        }
        try {
            ResponseData<CommunityMsgResult> data = CommunitySource.fetchMessageInfo(this.application, this.messageType, this.page, this.pageSize);
            if(data == null || data.code != 1) {
                return null;
            }
            if(data.data == null || data.data.list == null) {
                return Collections.emptyList();
            }
            // Only a successful response with a list moves page on. Null, failed, empty-payload or
            // throwing calls leave page unchanged, so the next call asks for the same page again.
            // For example, page 0 loads, page becomes 1, and the next call fetches page 1.
            this.page++; //请求完成后才叠加页码
            return data.data.list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static CommunityUnreadResult loadUnreadCount(Context context) {

        try {
            ResponseData<CommunityUnreadResult> data = CommunitySource.fetchUnreadInfo(context);
            if(data == null || data.code != 1) {
                return null;
            }
            // May be null when a successful response carries no payload.
            return data.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
