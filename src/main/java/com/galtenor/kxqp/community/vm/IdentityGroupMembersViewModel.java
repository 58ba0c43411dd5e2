/*
 * Paged view model of community members backed by a CommunityMemberRepository. loadMembersPage
 * stores a group id and page number on the repository, and setArticleStatus passes a status and
 * the current items to CommunityStatusHub.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.repository.CommunityMemberRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class IdentityGroupMembersViewModel extends PageViewModel<CommunityMember> {

    public IdentityGroupMembersViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new CommunityMemberRepository(getApplication());
    }

    /**
     * The cast requires repository to be the CommunityMemberRepository that initRepository
     * creates.
     */
    public void loadMembersPage(int groupId, int pageNum) {
        ((CommunityMemberRepository) repository).setQueryParams(groupId, pageNum);
    }

    public void setArticleStatus(@Nullable ArticleStatus articleStatus) {
        CommunityStatusHub.removeMemberFromList(articleStatus, this.items);
    }
}
