/*
 * Loads a community's members through LoadStateViewModel and flattens the server result into
 * adapter rows. The rows are an optional management team card, the user's own membership, and then
 * a titled run of role groups. setCommunityId and setModerator must be called before loading,
 * because requestData copies both values into the rows it builds. applyArticleStatus later patches
 * the loaded rows in place through CommunityStatusHub.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityManagerTeam;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.model.entity.CommunityMembersResult;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.Title;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.ArrayList;
import java.util.List;

public class CommunityMembersViewModel extends LoadStateViewModel<List<AdapterItem>> {

    private int communityId;
    private boolean isModerator;

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public void setModerator(boolean moderator) {
        isModerator = moderator;
    }

    public CommunityMembersViewModel(Application application) {
        super(application);
    }

    @Override
    protected ResponseData<List<AdapterItem>> requestData() {
        ResponseData<CommunityMembersResult> response = CommunitySource.fetchCommunityMembers(
                getApplication(), communityId);
        if (response == null) {
            // A null response is passed straight back as null for the base class to handle.
            return null;
        }

        // Code and msg are carried over even when data is null, so the base class sees the same
        // outcome as the raw response.
        ResponseData<List<AdapterItem>> result = new ResponseData<>();
        result.code = response.code;
        result.msg = response.msg;

        CommunityMembersResult data = response.data;
        if (data == null) {
            result.data = null;
            return result;
        }

        List<AdapterItem> members = new ArrayList<>();

        List<CommunityMember> adminList = data.adminList;
        boolean hasAdmin = adminList != null && !adminList.isEmpty();
        // 没有管理员且当前用户是版主时不显示管理团队
        if (hasAdmin || !isModerator) {
            // A non-moderator gets this row even with no admins; members is then the server's null
            // or empty list and no placeholder is added.
            CommunityManagerTeam item = new CommunityManagerTeam();
            item.id = 0;
            item.members = adminList;
            item.isModerator = isModerator;
            item.communityId = communityId;
            if (hasAdmin) {
                // 末尾追加一个id为-1的占位成员
                CommunityMember member = new CommunityMember();
                member.id = -1;
                member.communityId = communityId;
                // The placeholder goes into the server's adminList itself, because item.members
                // refers to that same list.
                item.members.add(member);
            }
            members.add(item);
        }

        CommunityMember mine = data.mine;
        // The user's own entry is shown only when isJoin is set.
        if (mine != null && mine.isJoin) {
            members.add(mine);
        }

        List<CommunityRoleGroup> identityList = data.identityList;
        if (identityList != null && !identityList.isEmpty()) {
            members.add(new Title("社区身份组"));
            for (CommunityRoleGroup group : identityList) {
                // Every group gets the moderator flag before the groups are added after the title
                // row.
                group.isModerator = isModerator;
            }
            members.addAll(identityList);
        }

        result.data = members;
        return result;
    }

    /**
     * 同步成员更新结果到UI
     */
    public void applyArticleStatus(ArticleStatus status) {
        // The update takes two steps on the rows held in the base class's data: the member's
        // identity is cleared first, then the member is removed from its group.
        CommunityStatusHub.clearMemberIdentity(status, data);
        CommunityStatusHub.removeMemberFromGroup(status, data);
    }
}
