/*
 * Fetches the quick-phrase list once from CommunitySource on an IO thread and caches it in
 * cachedPhrases. It then publishes up to six of those phrases, chosen at random, to randomPhrases
 * for observers. Later calls reuse the cached list instead of fetching again. Every result is
 * delivered with postValue because the work runs off the main thread.
 */
package com.galtenor.kxqp.im.vm;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.QuickPhrase;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class QuickPhraseViewModel extends AndroidViewModel {

    /**
     * Full fetched list. Null means no successful fetch yet, so loadRandomPhrases goes to the
     * network.
     */
    private final MutableLiveData<List<QuickPhrase>> cachedPhrases = new MutableLiveData<>();
    private final MutableLiveData<List<QuickPhrase>> randomPhrases = new MutableLiveData<>();
    private final Random random = new Random();

    public QuickPhraseViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<QuickPhrase>> getRandomPhrases() {
        return randomPhrases;
    }

    public void loadRandomPhrases() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<QuickPhrase> value = cachedPhrases.getValue();
                if (value == null) {
                    ResponseData data = CommunitySource.fetchQuickPhrase(getApplication());
                    // A null response or any code other than 1 returns without posting anything.
                    // The cache stays null, so the next call retries the fetch.
                    if (data == null || data.code != 1) {
                        return;
                    }
                    // A null payload is cached as an empty list. Later calls then skip the fetch
                    // and stop at the empty check below.
                    value = data.data == null ? Collections.emptyList() : ((ListResult) data.data).list;
                    cachedPhrases.postValue(value);
                }
                if (value == null || value.isEmpty()) {
                    return;
                }
                int size = value.size();
                // With six or fewer phrases the whole list is published in its original order.
                if (size <= 6) {
                    randomPhrases.postValue(value);
                    return;
                }
                // The HashSet keeps the indexes distinct, so duplicate draws don't count. For size
                // 10, the draws 3, 7, 3 leave two entries. The loop ends because size is at least
                // 7 here.
                Set<Integer> pickedIndexes = new HashSet<>();
                while (pickedIndexes.size() < 6) {
                    Log.e("Ant", "run: random");
                    pickedIndexes.add(random.nextInt(size));
                }
                List<QuickPhrase> newValue = new ArrayList<>(6);
                // The output follows HashSet iteration order, not the order the indexes were
                // drawn.
                for (Integer pickedIndex : pickedIndexes) {
                    if (pickedIndex == null || pickedIndex < 0 || pickedIndex >= size) {
                        continue;
                    }
                    newValue.add(value.get(pickedIndex));
                }
                randomPhrases.postValue(newValue);
            }
        });
    }
}
