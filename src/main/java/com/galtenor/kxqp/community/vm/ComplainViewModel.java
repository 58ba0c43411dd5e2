/*
 * Backs a report dialog: it loads the list of report reasons and submits one chosen reason for an
 * item. Both operations run on an I/O thread and bracket their work with toastMessage, posting a
 * progress text first and null at the end so the view can show and hide a loading indicator.
 * loadReasons always ends with a list whose last entry is the local other-reason string.
 * submitComplaint sends only the reason, and reports the outcome through reasonResult tagged with
 * the item's id, type and pkgName.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.ReasonResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>举报弹窗</p>
 */
public class ComplainViewModel extends AndroidViewModel {

    /**
     * <p>举报对应的包名</p>
     */
    public String pkgName;

    /**
     * Non-null while a request is running and null once it ends.
     */
    private final MutableLiveData<String> toastMessage = new MutableLiveData<>();

    private final MutableLiveData<List<String>> reasons = new MutableLiveData<>();

    /**
     * Carries the outcome of submitComplaint as a ReasonResult value configured with id, type and
     * pkgName.
     */
    private final ZmLiveData<ReasonResult> reasonResult = new ZmLiveData<>();

    public ComplainViewModel(Application application) {
        super(application);
    }

    public LiveData<String> getToastMessage() {
        return toastMessage;
    }

    public LiveData<List<String>> getReasons() {
        return reasons;
    }

    public LiveData<ReasonResult> getReasonResult() {
        return reasonResult;
    }

    public void loadReasons() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                toastMessage.postValue(ResourceUtil2.getString(getApplication(), "vip_loading"));
                List<String> reasonTextList = null;
                // Read before the request so the fallback entry is available even if the fetch
                // throws.
                String otherReason = getApplication().getString(R.string.complain_other_reason);
                try {
                    ResponseData<ListResult<String>> data =
                            CommunitySource.fetchComplainReasons(getApplication(), 1);
                    if (data != null && data.data != null) {
                        reasonTextList = data.data.list;
                    } else {
                        ToastUtil.show(getApplication(),
                                ResourceUtil2.getString(getApplication(), "server_busy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A null response, a null list or an exception leaves the list empty, so
                    // observers get at least the other-reason entry. For example, a server list of
                    // two reasons becomes three items.
                    if (reasonTextList == null) {
                        reasonTextList = new ArrayList<>();
                    }
                    reasonTextList.add(otherReason);
                    reasons.postValue(reasonTextList);
                    // Cleared in finally so the progress indicator goes away on every path.
                    toastMessage.postValue(null);
                }
            }
        });
    }

    /**
     * <p>发送举报</p>
     * @param id 举报对象的ID
     * @param type 举报对象的类型
     * @param reason 举报原因
     */
    public void submitComplaint(final int id, final int type, final String reason) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                toastMessage.postValue(ResourceUtil2.getString(getApplication(), "comment_submitting"));
                try {
                    // The four trailing empty strings fill the content, image, contact and device
                    // parameters that ComplainsViewModel supplies.
                    ResponseData<?> data = CommunitySource.sendComplainReason(getApplication(),
                            id, type, reason, "", "", "", "");
                    boolean success = data != null && data.code == 1;
                    // A null response produces only a busy toast and no reasonResult, so result
                    // observers are not notified in that case.
                    if (data != null) {
                        if (data.code == 1) {
                            reasonResult.postValue(ReasonResult.SUCCESS.setIdAndType(id, type).setPkgName(pkgName));
                        } else {
                            reasonResult.postValue(ReasonResult.FAILURE
                                    .setReason(data.msg).setContent(reason).setIdAndType(id, type).setPkgName(pkgName));
                        }
                        ToastUtil.show(getApplication(),
                                ResourceUtil2.getString(getApplication(), success
                                        ? "comment_complaint_success" : "comment_complaint_failed"));
                    } else {
                        ToastUtil.show(getApplication(),
                                ResourceUtil2.getString(getApplication(), "server_busy"));
                    }
                } catch (Exception e) {
                    // A thrown error is reported with its message as the reason, and no toast is
                    // shown.
                    reasonResult.postValue(ReasonResult.FAILURE
                            .setReason(e.getMessage()).setContent(reason).setIdAndType(id, type).setPkgName(pkgName));
                } finally {
                    toastMessage.postValue(null);
                }
            }
        });
    }
}
