/*
 * Ranking list page model that reuses PageViewModel paging and routes a community ID and a ranking
 * type into a CommunityRankingRepository. initRepository supplies that repository, and the setters
 * and getType only forward to it.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.repository.CommunityRankingRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

/**
 * <p>社区的排行榜ViewModel</p>
 */
public class CommunityRankingViewModel extends PageViewModel<SingleCommunityRanking> {

    public CommunityRankingViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        // setCommunityId, setTypeIfValid and getType cast repository to CommunityRankingRepository, so
        // they rely on this assignment.
        repository = new CommunityRankingRepository(getApplication());
    }

    /**
     * <p>设置需要更新的社区ID</p>
     */
    public void setCommunityId(int communityId) {
        ((CommunityRankingRepository) repository).setCommunityId(communityId);
    }

    /**
     * <p>设置排行榜类型</p>
     * @param type 排行榜类型，只接受1或2
     */
    public void setTypeIfValid(int type) {
        // Out-of-range types are ignored, so the repository keeps its previous type; for example,
        // setTypeIfValid(3) leaves getType() unchanged.
        if (type >= 1 && type <= 2) {
            ((CommunityRankingRepository) repository).setRankType(type);
        }
    }

    /**
     * Reads the type back from the repository, so it reflects the last accepted value rather than
     * the last one passed in.
     */
    public int getType() {
        return ((CommunityRankingRepository) repository).getType();
    }
}
