/*
 * Holds the tags of one label and toggles their selected flag. Updates never change the current
 * list or tag objects. They copy the list, replace one entry with a parcel copy of the given tag
 * with the flag set, and set the new list so observers receive a new reference. Every update uses
 * setValue, so callers must be on the main thread.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.model.entity.UserTagLibrary;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

public class UserTagsViewModel extends AndroidViewModel {

    private final MutableLiveData<List<UserTag>> tags = new MutableLiveData<>();

    public UserTagsViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<UserTag>> getTags() {
        return tags;
    }

    public void setTagsFromLabel(UserTagLibrary.Label label) {
        // A null label leaves the current list unchanged; the label's own list object is stored,
        // not a copy.
        if (label != null) {
            tags.setValue(label.list);
        }
    }

    public void selectTagAt(int position, UserTag tag) {
        if(tag == null){
            return;
        }
        List<UserTag> value = tags.getValue();
        // An empty list or out-of-range position is ignored silently.
        if (value != null && !value.isEmpty() && position >= 0 && position < value.size()) {
            // 创建新的副本以触发LiveData更新
            List<UserTag> newValue = new ArrayList<>(value);

            // 创建副本而不是修改原对象
            UserTag updatedTag = AppRepository.copyParcelable(tag);
            updatedTag.selected = true;
            newValue.set(position, updatedTag);
            tags.setValue(newValue);
        }
    }

    public void unselectTagAt(int position, UserTag tag) {
        if(tag == null){
            return;
        }
        List<UserTag> value = tags.getValue();
        if (value != null && !value.isEmpty() && position >= 0 && position < value.size()) {
            // 创建新的副本以触发LiveData更新
            List<UserTag> newValue = new ArrayList<>(value);

            // 创建副本而不是修改原对象
            UserTag updatedTag = AppRepository.copyParcelable(tag);
            updatedTag.selected = false;
            newValue.set(position, updatedTag);
            tags.setValue(newValue);
        }
    }

    public void unselectTag(UserTag tag) {
        if(tag == null){
            return;
        }
        List<UserTag> value = tags.getValue();
        if (value == null || value.isEmpty()) {
            return;
        }
        int position = -1;
        // Matches by id and takes the first hit; no match means no change.
        for (int i = 0, size = value.size(); i < size; i++) {
            UserTag userTag = value.get(i);
            if (userTag != null && userTag.id == tag.id) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            // Passes the caller's tag, so the matched slot is replaced by a copy of that tag with
            // selected false.
            unselectTagAt(position, tag);
        }
    }
}
