/*
 * Backs a tag-editing screen. requestData loads the label library and the user's current tags in
 * parallel, marks the user's choices as selected inside the library lists, and publishes four
 * LiveData streams. The UI then edits those streams through addTag, removeTag, toggleHonorTag and
 * updateImpressionIndex, and saveTags serializes their current values and sends them back. addTag,
 * removeTag and toggleHonorTag never edit a published list in place; each builds a new list and
 * sets it, so observers get a fresh instance. The edit methods use setValue, while saveTags and
 * requestData publish with postValue.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.UserImpressionLabel;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.model.entity.UserTagLibrary;
import com.galtenor.kxqp.community.model.entity.UserTags;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EditUserTagsViewModel extends LoadStateViewModel<Object> {

    /**
     * The user's chosen labels in display order. saveTags sends the id of every non-null entry
     * without looking at its selected flag, and addTag caps the list at 100.
     */
    private final MutableLiveData<List<UserTag>> tagList = new MutableLiveData<>();
    /**
     * Two impression option lists plus the index chosen in each. requestData publishes null when
     * either library list is missing or empty, and updateImpressionIndex then does nothing.
     */
    private final MutableLiveData<UserImpressionLabel> impressionLabel = new MutableLiveData<>();
    /**
     * Library groups whose tags carry selected=true for the user's current labels; only
     * requestData sets this.
     */
    private final MutableLiveData<List<UserTagLibrary.Label>> labelLibrary = new MutableLiveData<>();
    /**
     * Honor tags with per-tag selected flags. Only selected ones are saved, and toggleHonorTag
     * flips them.
     */
    private final MutableLiveData<List<UserTag>> honorTags = new MutableLiveData<>();
    /**
     * Set by removeTagAndNotify with the tag it was given, including when no entry with that id
     * was in tagList.
     */
    private final ZmLiveData<UserTag> removedTag = new ZmLiveData<>();
    /**
     * Set only by addTag, to the list length after the add.
     */
    private final ZmLiveData<Integer> tagCount = new ZmLiveData<>();
    /**
     * Posted true or false after each saveTags request, matching the toast shown.
     */
    private final ZmLiveData<Boolean> saveResult = new ZmLiveData<>();
    /**
     * Posted with null by resetSaveEvent, so the emission itself is the signal.
     */
    private final ZmLiveData<Object> resetEvent = new ZmLiveData<>();


    public EditUserTagsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<UserTag>> getTagList() {
        return tagList;
    }

    public MutableLiveData<UserImpressionLabel> getImpressionLabel() {
        return impressionLabel;
    }

    public MutableLiveData<List<UserTagLibrary.Label>> getLabelLibrary() {
        return labelLibrary;
    }

    public MutableLiveData<List<UserTag>> getHonorTags() {
        return honorTags;
    }

    public ZmLiveData<UserTag> getRemovedTag() {
        return removedTag;
    }

    public ZmLiveData<Integer> getTagCount() {
        return tagCount;
    }

    public ZmLiveData<Boolean> getSaveResult() {
        return saveResult;
    }

    public ZmLiveData<Object> getResetEvent() {
        return resetEvent;
    }

    /**
     * Reads the three LiveData values on an io thread, so it sends whatever was last set before
     * the task runs. Impressions come from the label's getFirst and getSecond, and become empty
     * strings when no label is loaded.
     */
    public void saveTags() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // 1. impression
                String impression1;
                String impression2;
                UserImpressionLabel data = impressionLabel.getValue();
                if (data != null) {
                    impression1 = data.getFirst();
                    impression2 = data.getSecond();
                } else {
                    impression1 = "";
                    impression2 = "";
                }

                // 2. labelIds
                String labelIds;
                List<UserTag> selectedTags = tagList.getValue();
                if (selectedTags == null || selectedTags.isEmpty()) {
                    labelIds = "";
                } else {
                    // Label ids are joined in list order: entries with ids 3 and 7 give "3,7".
                    StringBuilder stringBuilder = new StringBuilder();
                    int size = selectedTags.size();
                    for (int i = 0; i < size; i++) {
                        UserTag userTag = selectedTags.get(i);
                        if (userTag != null) {
                            stringBuilder.append(userTag.id);
                            if (i < size - 1) {
                                stringBuilder.append(",");
                            }
                        }
                    }
                    labelIds = stringBuilder.toString();
                }

                // 3. honorIds
                String honorIds;
                List<UserTag> selectedHonor = honorTags.getValue();
                if (selectedHonor == null || selectedHonor.isEmpty()) {
                    honorIds = "";
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    int size = selectedHonor.size();
                    for (int i = 0; i < size; i++) {
                        UserTag userTag = selectedHonor.get(i);
                        // Only selected honor tags count, and a comma goes before every id after
                        // the first. For example, [2 selected, 4 not, 5 selected] gives "2,5".
                        if (userTag != null && userTag.selected) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append(userTag.id);
                        }
                    }
                    honorIds = stringBuilder.toString();
                }

                ResponseData<Object> saved = CommunitySource.updateUserTags(
                        getApplication(), impression1, impression2, labelIds, honorIds);
                // Success is response code 1; a null response or any other code is reported as
                // failure.
                if (saved != null && saved.code == 1) {
                    ToastUtil.showToast(getApplication(), "保存成功~");
                    saveResult.postValue(true);
                } else {
                    ToastUtil.showToast(getApplication(), "保存失败~");
                    saveResult.postValue(false);
                }
            }
        });
    }

    /**
     * Maps the two chosen tags to their positions, by id, in the first and second option lists,
     * using -1 where an id is not found. If either tag is null, both indices are still overwritten
     * with -1 on the shared object.
     */
    public void updateImpressionIndex(@Nullable UserTag firstTag, @Nullable UserTag secondTag) {
        UserImpressionLabel impressionLabel = this.impressionLabel.getValue();
        // There is nothing to map against unless both option lists exist and are non-empty.
        if (impressionLabel == null
                || impressionLabel.first == null || impressionLabel.first.isEmpty()
                || impressionLabel.second == null ||impressionLabel.second.isEmpty()) {
            return;
        }
        int firstIndex = -1;
        int secondIndex = -1;
        if (firstTag != null && secondTag != null) {
            for (int i = 0, size = impressionLabel.first.size(); i < size; i++) {
                UserTag userTag = impressionLabel.first.get(i);
                if (userTag != null && userTag.id == firstTag.id) {
                    firstIndex = i;
                    break;
                }
            }
            for (int i = 0, size = impressionLabel.second.size(); i < size; i++) {
                UserTag userTag = impressionLabel.second.get(i);
                if (userTag != null && userTag.id == secondTag.id) {
                    secondIndex = i;
                    break;
                }
            }
        }
        impressionLabel.firstIndex = firstIndex;
        impressionLabel.secondIndex = secondIndex;
        // 只有两个标签都给出时才通知观察者
        if (firstTag != null && secondTag != null) {
            // Sets the same mutated instance again so observers re-read the indices.
            this.impressionLabel.setValue(impressionLabel);
        }
    }

    /**
     * Returns false for a null tag, or when 100 tags are already held. With 99 tags an add
     * succeeds and gives 100; at 100 the toast is shown instead. No check is made for an id
     * already in the list.
     */
    public boolean addTag(@Nullable UserTag tag) {
        if (tag == null) {
            return false;
        }
        List<UserTag> data = tagList.getValue();
        if (data != null && data.size() >= 100) {
            ToastUtil.showToast(getApplication(), "抱歉，标签最多允许设置100个~");
            return false;
        }
        // A new list is built so the LiveData value changes identity instead of being edited in
        // place.
        List<UserTag> list = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            list.addAll(data);
        }
        // 标记并加入列表的是副本，原标签保持不变
        UserTag added = AppRepository.copyParcelable(tag);
        added.selected = true;
        list.add(added);
        tagList.setValue(list);
        tagCount.setValue(list.size());
        return true;
    }

    /**
     * Removes only the first entry whose id matches tag, working on a copy. A null tag, an empty
     * list or no match leaves tagList untouched and publishes nothing.
     */
    public void removeTag(@Nullable UserTag tag) {
        if (tag == null) {
            return;
        }
        List<UserTag> data = tagList.getValue();
        if (data == null || data.isEmpty()) {
            return;
        }
        int targetIndex = -1;
        for (int i = 0, size = data.size(); i < size; i++) {
            UserTag value = data.get(i);
            if (value != null && value.id == tag.id) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex == -1) {
            return;
        }
        List<UserTag> list = new ArrayList<>(data);
        list.remove(targetIndex);
        tagList.setValue(list);
    }

    /**
     * Sets removedTag after the list update, even when tag is null or was not found.
     */
    public void removeTagAndNotify(@Nullable UserTag tag) {
        removeTag(tag);
        removedTag.setValue(tag);
    }

    /**
     * Uses position as a hint: if it is in range and holds a tag with data's id, that slot is used
     * directly. Otherwise the list is scanned for the first matching id; for example, position 9
     * in a list of 4 falls back to the scan. The stored tag is copied, and its selected flag is
     * set to the inverse of data.selected (the argument's flag, not the stored one). The copy is
     * then placed into a new list.
     */
    public void toggleHonorTag(int position, @Nullable UserTag data) {
        if (data == null) {
            return;
        }
        List<UserTag> tags = honorTags.getValue();
        if (tags == null || tags.isEmpty()) {
            return;
        }
        int size = tags.size();
        int targetIndex = (position < 0 || position >= size) ? -1 : position;
        UserTag temp = (targetIndex == -1) ? null : tags.get(targetIndex);
        if (temp == null || data.id != temp.id) {
            targetIndex = -1;
        }
        // 如果已经不是原来对应的位置，干脆全部遍历
        if (targetIndex == -1) {
            for (int i = 0; i < size; i++) {
                temp = tags.get(i);
                if (temp != null && data.id == temp.id) {
                    targetIndex = i;
                    break;
                }
            }
        }
        if (targetIndex == -1) {
            return;
        }
        List<UserTag> list = new ArrayList<>(tags);
        UserTag value = AppRepository.copyParcelable(tags.get(targetIndex));
        value.selected = !data.selected;
        list.set(targetIndex, value);
        honorTags.setValue(list);
    }

    public void resetSaveEvent() {
        resetEvent.postValue(null);
    }

    /**
     * Runs the library request and the user-tag request on two io threads and waits for both. Each
     * worker counts down in finally, so await returns even if a request throws. Returns null only
     * when both requests fail. If one fails, its part stays null, the other is still published,
     * and the method reports code 1.
     */
    @Override
    protected ResponseData<Object> requestData() {
        CountDownLatch countDownLatch = new CountDownLatch(2);
        // One flag per worker: index 0 is the library, index 1 the user tags. The latch's
        // countDown and await order these writes before the reads below.
        boolean[] failed = new boolean[]{false, false};
        LoadResult2 loadResult = new LoadResult2();
        Runnable loadLabelLibrary = new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<UserTagLibrary> response = CommunitySource.fetchUserLabelLibrary(getApplication());
                    if (response != null && response.code == 1) {
                        loadResult.library = response.data;
                    } else {
                        failed[0] = true;
                    }
                } finally {
                    countDownLatch.countDown();
                }
            }
        };
        Runnable loadSelected = new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<UserTags> response = CommunitySource.fetchUserTags(getApplication(), String.valueOf(UserPreferenceHelper.getUserId(getApplication())));
                    if (response != null && response.code == 1) {
                        loadResult.tags = response.data;
                    } else {
                        failed[1] = true;
                    }
                } finally {
                    countDownLatch.countDown();
                }
            }
        };
        ThreadPool.io(loadLabelLibrary);
        ThreadPool.io(loadSelected);
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (failed[0] && failed[1]) {
            return null;
        }
        UserImpressionLabel impressionLabel = null;
        List<UserTagLibrary.Label> labelList = null;
        List<UserTag> honorList = null;
        // The impression lists are only used as a pair; if either is null or empty,
        // impressionLabel stays null.
        if (loadResult.library != null) {
            if (loadResult.library.impression1 != null && !loadResult.library.impression1.isEmpty()
                    && loadResult.library.impression2 != null && !loadResult.library.impression2.isEmpty()) {
                impressionLabel = new UserImpressionLabel();
                impressionLabel.first = loadResult.library.impression1;
                impressionLabel.second = loadResult.library.impression2;
            }
            labelList = loadResult.library.labels;
            honorList = loadResult.library.honorList;
        }
        if (loadResult.tags != null) {
            // Selection marks are written directly onto the library's own tag objects, which are
            // the ones published below.
            if (impressionLabel != null) {
                UserTag impression1Tag = loadResult.tags.impression1;
                UserTag impression2Tag = loadResult.tags.impression2;
                // A user impression tag whose id is 0 is skipped.
                if (impression1Tag != null && impression1Tag.id != 0) {
                    for (int i = 0, size = impressionLabel.first.size(); i < size; i++) {
                        UserTag value = impressionLabel.first.get(i);
                        if (value != null && value.id == impression1Tag.id) {
                            value.selected = true;
                            impressionLabel.firstIndex = i;
                            break;
                        }
                    }
                }
                if (impression2Tag != null && impression2Tag.id != 0) {
                    for (int i = 0, size = impressionLabel.second.size(); i < size; i++) {
                        UserTag value = impressionLabel.second.get(i);
                        if (value != null && value.id == impression2Tag.id) {
                            value.selected = true;
                            impressionLabel.secondIndex = i;
                            break;
                        }
                    }
                }
            }
            if (labelList != null && !labelList.isEmpty()
                    && loadResult.tags.labels != null && !loadResult.tags.labels.isEmpty()) {
                // For each user label, the groups are searched in order and the labeled continue
                // stops at the first matching tag. An id present in two groups is therefore marked
                // only in the first.
                outerFor:
                for (UserTag tagTap: loadResult.tags.labels) {
                    if (tagTap == null) {
                        continue;
                    }
                    for (UserTagLibrary.Label label : labelList) {
                        if (label == null || label.list == null) {
                            continue;
                        }
                        for (UserTag tag : label.list) {
                            if (tag != null && tag.id == tagTap.id) {
                                tag.selected = true;
                                continue outerFor;
                            }
                        }
                    }
                }
            }
            if (honorList != null && !honorList.isEmpty()
                    && loadResult.tags.honorList != null && !loadResult.tags.honorList.isEmpty()) {
                // Honor matching likewise marks only the first library entry with each id.
                for (UserTag tagTap : loadResult.tags.honorList) {
                    if (tagTap == null) {
                        continue;
                    }
                    for (UserTag tag : honorList) {
                        if (tag != null && tag.id == tagTap.id) {
                            tag.selected = true;
                            break;
                        }
                    }
                }
            }
        }
        this.impressionLabel.postValue(impressionLabel);
        // tagList receives the user's own label objects, not the matching library entries.
        this.tagList.postValue(loadResult.tags != null ? loadResult.tags.labels : null);
        this.labelLibrary.postValue(labelList);
        this.honorTags.postValue(honorList);
        // The response carries code 1 and a non-null object even after one of the two requests has
        // failed.
        ResponseData<Object> response = new ResponseData<>();
        response.code = 1;
        response.data = new Object();
        return response;
    }

    /**
     * Holds the two worker results. Each field is written by one worker before its countDown and
     * read only after await.
     */
    private static class LoadResult2 {
        public UserTagLibrary library;
        public UserTags tags;
    }
}
