/*
 * Loads the user's prize records and submits contact details for one prize, each on an IO thread.
 * Records reach recordsLiveData with datetimes cut to their date part. Null there means the load
 * failed, and an empty list means there are no records. During a submit, messageLiveData holds a
 * waiting text that is cleared to null afterwards. successLiveData fires when a submit succeeds,
 * and the contact is then written into the matching loaded record.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.PrizeRecord;
import com.galtenor.kxqp.community.model.entity.PrizeRecordResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.Collections;
import java.util.List;

public class PrizesRecordViewModel extends AndroidViewModel {

    private final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    private final ZmLiveData<Boolean> successLiveData = new ZmLiveData<>();
    private final MutableLiveData<List<PrizeRecord>> recordsLiveData = new MutableLiveData<>();

    public PrizesRecordViewModel(Application application) {
        super(application);
    }

    public LiveData<String> getMessage() {
        return messageLiveData;
    }

    public LiveData<Boolean> getSuccess() {
        return successLiveData;
    }

    public LiveData<List<PrizeRecord>> getRecords() {
        return recordsLiveData;
    }

    /**
     * Only code 1 counts as success, and a missing body then becomes an empty list for observers.
     * Datetimes of at least 10 characters keep their first 10, while shorter or empty ones stay as
     * they are. Any exception thrown while fetching or reading the response posts null, the same
     * as a non-1 code.
     */
    public void loadRecords() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<PrizeRecordResult> response = CommunitySource.fetchPrizesRecord(getApplication());
                    if (response.code == 1) {
                        /**
                         * 只保留时间中的日期部分（前10位）。
                         */
                        if (response.data == null) {
                            recordsLiveData.postValue(Collections.emptyList());
                        } else {
                            for (PrizeRecord record : response.data.list) {
                                if (!TextUtils.isEmpty(record.datetime) && record.datetime.length() >= 10) {
                                    record.datetime = record.datetime.substring(0, 10);
                                }
                            }
                        }
                        recordsLiveData.postValue(response.data == null ? Collections.emptyList() : response.data.list);
                    } else {
                        recordsLiveData.postValue(null);
                    }
                } catch (Exception ignored) {
                    recordsLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * On code 1 it fires success and updates the loaded record. Otherwise it toasts the server
     * message, or a fallback text when that message is empty. An exception shows only the fallback
     * toast. The waiting text is cleared in every case.
     */
    public void submitContactInfo(PrizeRecord.ContactInfo info, int publicId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                messageLiveData.postValue(ResourceUtil2.getString(getApplication(), "account_please_wait_a_moment"));
                try {
                    ResponseData<Object> response = CommunitySource.addPrizeContact(getApplication(), info, publicId);
                    if (response.code == 1) {
                        successLiveData.postValue(true);
                        updateRecordContact(publicId, info);
                    } else {
                        String msg = TextUtils.isEmpty(response.msg) ? "提交失败" : response.msg;
                        ToastUtil.showToast(getApplication(), msg);
                    }
                } catch (Exception ignored) {
                    ToastUtil.showToast(getApplication(), "提交失败");
                } finally {
                    messageLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Changes the first record with this id in place, marking userInformation as 1. Reposting the
     * same list object is what makes observers see the change.
     */
    private void updateRecordContact(int recordId, PrizeRecord.ContactInfo contactInfo) {
        List<PrizeRecord> list = recordsLiveData.getValue();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (PrizeRecord e : list) {
            if (e.id == recordId) {
                e.userInformation = 1;
                e.contactInfo = contactInfo;
                /**
                 * 主动触发dataObserver。
                 */
                recordsLiveData.postValue(list);
                break;
            }
        }
    }
}
