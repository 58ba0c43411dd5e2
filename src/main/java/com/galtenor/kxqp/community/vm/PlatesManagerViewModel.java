/*
 * Loads a group's plates for a management screen and applies reorder, add, rename and delete edits
 * to them. The shown list lives in the base class's data LiveData. The plates field keeps separate
 * copies that are pushed to CommunityStatusHub after each add, rename, delete or successful save.
 * updatePlates marks unsaved reordering by setting saveState to true. savePlateOrder then sends
 * the ids in display order on an IO thread, with a progress message shown while it runs.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PlatesManagerViewModel extends LoadStateViewModel<List<Plate>> {
    /**
     * Used by both the fetch and the order request, so it is set before loading.
     */
    private int groupId;
    /**
     * Copies made with copyParcelables, so later edits to the displayed items do not reach it. It
     * stays null until a successful fetch or an add.
     */
    private List<Plate> plates;
    private final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saveStateLiveData = new MutableLiveData<>();

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public PlatesManagerViewModel(Application application) {
        super(application);
    }

    public LiveData<String> getMessage() {
        return messageLiveData;
    }

    public LiveData<Boolean> getSaveState() {
        return saveStateLiveData;
    }

    /**
     * Wraps the ListResult body as a plain list while keeping the server code and message. A null
     * response gives null, and a missing body gives null data. The snapshot is only taken when a
     * list arrives.
     */
    @Override
    protected ResponseData<List<Plate>> requestData() {
        ResponseData<ListResult<Plate>> response = CommunitySource.fetchCommunityPlates(getApplication(), groupId, "");
        if (response != null) {
            ResponseData<List<Plate>> result = new ResponseData<>();
            result.code = response.code;
            result.msg = response.msg;
            result.data = (response.data == null ? null : response.data.list);
            if (result.data != null) {
                plates = AppRepository.copyParcelables(result.data);
            }
            return result;
        }
        return null;
    }

    /**
     * Must run on the main thread because it uses setValue. Setting saveState to true flags that
     * the new order has not been sent yet.
     */
    public void updatePlates(List<Plate> plates) {
        data.setValue(plates);
        saveStateLiveData.setValue(true);
    }

    /**
     * Ids are sent as a Gson JSON array in display order, for example [12,5,9]. On code 1 the
     * snapshot is taken on the main thread and saveState is cleared. On a failure code or an
     * exception only a toast shows, so saveState stays true. An empty or null list sends nothing
     * and simply clears saveState. The message is cleared to null in every case.
     */
    public void savePlateOrder() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    messageLiveData.postValue("保存中...");
                    List<Plate> newPlates = data.getValue();
                    if (newPlates != null && !newPlates.isEmpty()) {
                        int size = newPlates.size();
                        List<Integer> orderIds = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            orderIds.add(newPlates.get(i).id);
                        }
                        String json = new Gson().toJson(orderIds);
                        ResponseData<?> response = CommunitySource.orderPlate(getApplication(), groupId, json);
                        if (response != null && response.code == 1) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    plates = AppRepository.copyParcelables(data.getValue());
                                    CommunityStatusHub.getInstance().setPlateList(plates);
                                }
                            });
                            saveStateLiveData.postValue(false);
                        } else {
                            ToastUtil.showToast(getApplication(), "排序保持失败~");
                        }
                    } else {
                        saveStateLiveData.postValue(false);
                    }
                } catch (Exception ignored) {
                    ToastUtil.showToast(getApplication(), "排序保持失败~");
                } finally {
                    messageLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Appends the plate to the shown list and a copy of it to the snapshot, then publishes the
     * snapshot. It must run on the main thread.
     */
    public void addPlate(Plate plate) {
        if (plate == null) return;
        appendToList(plate);
        if (plates == null) plates = new ArrayList<>();
        plates.add(AppRepository.copyParcelable(plate));
        CommunityStatusHub.getInstance().setPlateList(plates);
    }

    /**
     * The shown list gets a renamed copy, while the snapshot entry with the same id is renamed in
     * place. The hub is notified only when such an entry exists.
     */
    public void renamePlate(Plate plate) {
        if (plate == null) return;
        applyRename(plate);
        if (plates != null && !plates.isEmpty()) {
            for (Plate item : plates) {
                if (item.id == plate.id) {
                    item.name = plate.name;
                    CommunityStatusHub.getInstance().setPlateList(plates);
                    break;
                }
            }
        }
    }

    /**
     * Removal from both lists goes through List.remove, which matches by Plate.equals. The hub is
     * notified even when nothing was removed.
     */
    public void deletePlate(Plate plate) {
        if (plate == null) return;
        removeFromList(plate);
        if (plates == null) plates = new ArrayList<>();
        plates.remove(plate);
        CommunityStatusHub.getInstance().setPlateList(plates);
    }

    /**
     * Replaces the matching item with a renamed copy at the same index and leaves the original
     * object unchanged. For example, with size 5 and a match at 2, the new list is items 0 and 1,
     * then the copy, then items 3 and 4. The ++i skips the replaced slot.
     */
    private void applyRename(Plate result) {
        List<Plate> list = data.getValue();
        if (list == null || list.isEmpty()) return;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Plate plate = list.get(i);
            if (plate.id == result.id) {
                plate = AppRepository.copyParcelable(plate);
                plate.name = result.name;
                List<Plate> newList = new ArrayList<>(size);
                newList.addAll(list.subList(0, i));
                newList.add(plate);
                newList.addAll(list.subList(++i, size));
                data.setValue(newList);
                break;
            }
        }
    }

    /**
     * Sets loadState to 1 when the list goes from empty to one item.
     */
    private void appendToList(Plate update) {
        List<Plate> plates = data.getValue();
        List<Plate> values = new ArrayList<>();
        if (plates != null && !plates.isEmpty()) {
            values.addAll(plates);
        }
        values.add(update);
        data.setValue(values);
        if (values.size() == 1) {
            loadState.setValue(1);
        }
    }

    /**
     * A null or empty list is left untouched. Removing the last plate sets loadState to 6.
     */
    private void removeFromList(Plate plate) {
        List<Plate> plates = data.getValue();
        if (plates == null || plates.isEmpty()) {
            return;
        }
        List<Plate> newValues = new ArrayList<>(plates);
        newValues.remove(plate);
        data.setValue(newValues);
        if (newValues.size() == 0) {
            loadState.setValue(6);
        }
    }
}
