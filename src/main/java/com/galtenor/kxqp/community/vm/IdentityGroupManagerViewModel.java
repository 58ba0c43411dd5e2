/*
 * Loads every identity group of the configured type as a plain list for LoadStateViewModel. Group
 * edits are forwarded to CommunityStatusHub together with the loaded data. groupType is 0 until
 * setGroupType is called, and requestData reads it when the request is made.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.List;

public class IdentityGroupManagerViewModel extends LoadStateViewModel<List<CommunityRoleGroup>> {

    private int groupType;

    public void setGroupType(int type) {
        this.groupType = type;
    }

    public IdentityGroupManagerViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected ResponseData<List<CommunityRoleGroup>> requestData() {
        // Unwraps ListResult into its list while keeping code and msg. A null response stays null,
        // and a null payload gives a response with null data.
        ResponseData<ListResult<CommunityRoleGroup>> origin = CommunitySource.fetchCommunityIdentityGroupsAll(
                getApplication(), this.groupType);
        if (origin != null) {
            ResponseData<List<CommunityRoleGroup>> copy = new ResponseData<>();
            copy.code = origin.code;
            copy.msg = origin.msg;
            copy.data = origin.data != null ? origin.data.list: null;
            return copy;
        }
        return null;
    }

    /**
     * Edits are delegated to CommunityStatusHub with the shared this.data, so any change to the
     * loaded list happens inside that helper.
     */
    public void applyGroup(@Nullable CommunityRoleGroup data) {
        CommunityStatusHub.addRoleGroup(data, this.data , loadState);

    }

    public void removeGroup(@Nullable CommunityRoleGroup data) {
        CommunityStatusHub.renameRoleGroup(data, this.data);
    }

    public void updateGroup(@Nullable CommunityRoleGroup group) {
        CommunityStatusHub.removeRoleGroup(group, this.data, loadState);
    }
}
