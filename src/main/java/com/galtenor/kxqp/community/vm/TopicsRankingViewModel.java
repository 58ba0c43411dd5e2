/*
 * Pages through topics for a ranking list, with all loading and state handling inherited from
 * PageViewModel and pages supplied by TopicRepository.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.repository.TopicRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class TopicsRankingViewModel extends PageViewModel<Topic> {

    public TopicsRankingViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new TopicRepository(getApplication());
    }
}
