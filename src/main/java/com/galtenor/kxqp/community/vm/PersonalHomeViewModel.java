/*
 * Holds the data behind a user's home page: profile, friend state, tags and game cards. Each is
 * fetched on the I/O pool and posted to its own LiveData. Follow and message actions update friend
 * state and always end with an operation-done signal. Tags come in two forms: the full list, read
 * back through getTags, and a display list trimmed to two rows by layoutTags. That trimming uses
 * widths that initTagLayout must set first; with a zero width, almost no tags fit.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.FollowStateHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.listerner.ResultListener2;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.community.model.entity.GamePlayedTimeBean;
import com.galtenor.kxqp.community.model.entity.GamePlayedTimeBeanWrapper;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.MasterGamerCardWrapper;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.IMHelper;
import com.tencent.qcloud.tuikit.tuicontact.util.ContactUtils;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页基础信息ViewModel
 */
public class PersonalHomeViewModel extends AndroidViewModel {
    private final MutableLiveData<UserInfo> userInfoLive = new MutableLiveData<>();
    private final MutableLiveData<FriendSate> friendStateLive = new MutableLiveData<>();
    private final MutableLiveData<List<UserTag>> tagsLive = new MutableLiveData<>(); // 展示用（可能被截断）
    private final MutableLiveData<List<UserTag>> allTagsLive = new MutableLiveData<>(); // 全量标签
    private final MutableLiveData<List<MasterGamerCardWrapper.MasterGamerCard>> masterCardsLive = new MutableLiveData<>();
    /**
     * Posted true at the end of every follow or message action, on success and on failure alike.
     */
    private final ZmLiveData<Boolean> operationDoneLive = new ZmLiveData<>();
    /**
     * 重置信号 LiveData
     */
    private final ZmLiveData<Object> resetSignalLive = new ZmLiveData<>();

    /**
     * Tag layout metrics in pixels. All are zero until initTagLayout runs.
     */
    private int containerWidth;
    private int tagPaddingHorizontal;
    private int tagSpacing;
    private float tagCharWidth;

    public PersonalHomeViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<UserInfo> getUserInfoLive() {
        return userInfoLive;
    }

    public MutableLiveData<FriendSate> getFriendStateLive() {
        return friendStateLive;
    }

    public MutableLiveData<List<UserTag>> getTagsLive() {
        return tagsLive;
    }

    public MutableLiveData<List<MasterGamerCardWrapper.MasterGamerCard>> getMasterCardsLive() {
        return masterCardsLive;
    }

    public ZmLiveData<Boolean> getOperationDone() {
        return operationDoneLive;
    }

    public ZmLiveData<Object> getResetSignal() {
        return resetSignalLive;
    }

    /**
     * Returns the full, untrimmed tag list, or null if loadUserTags has not posted one or the load
     * failed.
     */
    public ArrayList<UserTag> getTags() {
        List<UserTag> list = allTagsLive.getValue();
        return (ArrayList<UserTag>) list;
    }

    public void initTagLayout(int containerWidth) {
        this.containerWidth = containerWidth;
        // Fixed horizontal padding of each tag, converted from 20dp.
        this.tagPaddingHorizontal = DisplayUtils.dpToPx(20.0F);
        this.tagSpacing = 0;
        Paint textPaint = new Paint();
        textPaint.setTextSize(DisplayUtils.spToPx(11.0F));
        // Average width of one character at 11sp, measured from a fixed 14-character sample.
        // layoutTags multiplies it by a tag's name length to estimate the tag's width.
        this.tagCharWidth = textPaint.measureText("英雄联盟啊英雄联盟啊英雄联盟") / 14;
    }

    /**
     * 加载用户基础信息
     */
    public void loadUserInfo(final int userId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<UserInfo> responseData = CommunitySource.fetchUserInfo(getApplication(), String.valueOf(userId));
                // No response, or any code other than 1, posts null, so observers must handle a
                // missing profile.
                if (responseData != null && responseData.code == 1) {
                    userInfoLive.postValue(responseData.data);
                } else {
                    userInfoLive.postValue(null);
                }
            }
        });
    }

    /**
     * 加载 MasterGamer 卡片
     */
    public void fetchMasterGamerCards(final int userId, boolean canModify) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApi api = ApiManager2.create(ServerApi.class);
                    Response response = (Response) api.getMasterGamerCard(userId).toTask().execute();
                    Log.d("PersonalHomeViewModel", "response=" + response);
                    if (response != null && response.getCode() == 1) {
                        List<MasterGamerCardWrapper.MasterGamerCard> cards = response.getData() != null ? ((MasterGamerCardWrapper) response.getData()).getCards() : null;
                        // When the server returns no cards, a second request checks play time for
                        // one fixed package name. A single "add" card, constructed with 0, is
                        // offered instead only when that package shows positive play time and
                        // canModify is true.
                        if (cards == null || cards.isEmpty()) {
                            Response checkPlayDnfResponse = (Response) ApiManager2.create(ServerApi.class).getGamePlayedTime("com.nexon.mdnf").toTask().execute();
                            Log.d("PersonalHomeViewModel", "checkPlayDnfResponse=" + checkPlayDnfResponse);

                            if (checkPlayDnfResponse != null && checkPlayDnfResponse.getCode() == 1 && checkPlayDnfResponse.getData() != null && ((GamePlayedTimeBeanWrapper) checkPlayDnfResponse.getData()).getList() != null) {
                                boolean playedDnf = false;
                                for (GamePlayedTimeBean gamePlayedTimeBean : ((GamePlayedTimeBeanWrapper) checkPlayDnfResponse.getData()).getList()) {
                                    if ("com.nexon.mdnf".equals(gamePlayedTimeBean.getPackageName()) && gamePlayedTimeBean.getPlayTime() > 0) {
                                        playedDnf = true;
                                        break;
                                    }
                                }
                                Log.d("PersonalHomeViewModel", "playedDnf=" + playedDnf);
                                // If the game was not played or canModify is false, the null or
                                // empty card list is posted unchanged.
                                if (playedDnf) {
                                    if (canModify) {
                                        cards = new ArrayList<>();
                                        MasterGamerCardWrapper.MasterGamerCard card = new MasterGamerCardWrapper.MasterGamerCard(0);
                                        card.setAddCard(true);
                                        cards.add(card);
                                    }
                                }
                            }
                        }
                        masterCardsLive.postValue(cards);
                    } else {
                        // A code other than 1 clears the cards. An exception posts nothing and
                        // leaves the previous cards in place.
                        masterCardsLive.postValue(null);
                    }
                } catch (Exception e) {
                    Log.e("fetchMasterGamerStatus", "ex=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 加载好友关系状态
     */
    public void loadFriendState(final int userId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Application application = getApplication();
                CircleMsgRepository repository = CircleMsgRepository.getInstance(application);
                // Friend state comes from the application-wide CircleMsgRepository instance and is
                // queried off the main thread.
                FriendSate friendSate = repository.queryFriendStateById(application, userId);
                friendStateLive.postValue(friendSate);
            }
        });
    }

    public void addFriend(final String targetId) {
        FollowStateHelper.follow(targetId, new ResultListener2() {
            @Override
            public void onResult(int code) {
                // friendStateLive changes only when the helper reports that the result should be
                // shown. The done signal is posted either way.
                if (FollowStateHelper.showFollowResultToast(getApplication(), code)) {
                    FriendSate friendSate = new FriendSate(code);
                    friendStateLive.postValue(friendSate);
                }
                operationDoneLive.postValue(true);
            }
        });
    }

    public void sendMessage(final String targetId) {
        FriendSate value = friendStateLive.getValue();
        // With no known state, or status 0, sending a message first goes through a follow request.
        // Otherwise only an IM login is needed before opening the chat.
        if (value == null || value.status == 0) {
            FollowStateHelper.follow(targetId, new ResultListener2() {
                @Override
                public void onResult(int code) {
                    // For code 6011, a toast is shown and the chat is not opened.
                    if (code == 6011) {
                        ToastUtil.show(getApplication(), "对方账号异常，不能发消息~");
                    } else {
                        startChat(targetId);

                        // Every other code opens the chat. Codes -1, 30515 and 30525 leave the
                        // friend state unchanged.
                        if (code != -1 && code != 30515
                                && code != 30525) {
                            friendStateLive.postValue(new FriendSate(code));
                        }
                    }
                    operationDoneLive.postValue(true);
                }
            });
        } else {
            IMHelper.login(getApplication(), new TUICallback() {
                @Override
                public void onSuccess() {
                    startChat(targetId);
                    operationDoneLive.postValue(true);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtil.show(getApplication(), "操作失败，请重试~");
                    operationDoneLive.postValue(true);
                }
            });
        }
    }

    private void startChat(String targetId) {
        // The chat title falls back to targetId when the profile is not loaded or has no nickname.
        UserInfo value = userInfoLive.getValue();
        String remark = value == null || TextUtils.isEmpty(value.getNickname()) ? targetId : value.getNickname();
        ContactUtils.startChatActivity(targetId, 1, remark, "");
    }

    /**
     * 加载用户标签
     */
    public void loadUserTags(final int userId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<ListResult<UserTag>> responseData = CommunitySource.fetchUserTagsForLook(getApplication(), String.valueOf(userId));
                // canModify is true when userId matches the stored current user. That puts the
                // "+add" tag at the end of the display list.
                boolean canModify = !UserPreferenceHelper.isDifferentUser(getApplication(), userId);
                if (responseData != null && responseData.data != null) {
                    List<UserTag> layoutTags = layoutTags(responseData.data.list, canModify);
                    tagsLive.postValue(layoutTags);
                    allTagsLive.postValue(responseData.data.list);
                } else {
                    // On failure, the display list still goes through layoutTags, so the owner
                    // still sees the add tag while the full list is cleared.
                    List<UserTag> layoutTags = layoutTags(null, canModify);
                    tagsLive.postValue(layoutTags);
                    allTagsLive.postValue(null);
                }
            }
        });
    }

    private List<UserTag> layoutTags(List<UserTag> list, boolean canModify) {
        // Empty input returns just the add tag for the owner. For anyone else, it returns the
        // input unchanged, whether null or empty.
        if (list == null || list.isEmpty()) {
            if (canModify) {
                list = new ArrayList<>();
                list.add(UserTag.newAdd("+添加标签"));
            }
            return list;
        }

        List<UserTag> layoutTags = new ArrayList<>();
        float currentWidth = 0;
        // For the owner, room for the add tag (padding, spacing and five characters) is
        // subtracted. spareWidth then stays fixed, so the reserve applies to both rows.
        float spareWidth = containerWidth - (canModify ? (currentWidth + tagPaddingHorizontal + tagSpacing + tagCharWidth * 5) : 0);
        // status 1 means the first row is being filled and 2 means the second; there is never a
        // third row.
        int status = 1;
        //isFirst为true表示当前行还没有标签，不需要加左边的间距
        boolean isFirst = true;
        for (UserTag lable : list) {
            int nameLen = lable.name.length();
            float tagWidth = tagPaddingHorizontal + tagCharWidth * nameLen + (isFirst ? 0 : tagSpacing);
            float temTotalWidth = currentWidth + tagWidth;

            // Example: spareWidth 230, padding 20, character width 10, spacing 0, and
            // four-character names give 60 per tag. Three tags fit (180), and the fourth (240)
            // opens row two.
            if (temTotalWidth <= spareWidth) {
                currentWidth += tagWidth;
                isFirst = false;
                layoutTags.add(lable);
                continue;
            }

            // On row two, a tag that does not fit ends the layout with a "more" marker. The last
            // tag is dropped first if the marker (padding, spacing and three characters) would
            // overflow. Continuing the example, row two holds three tags at 180, and 180 + 50 =
            // 230 is not over 230. So all six tags stay and the marker follows them.
            if (status != 1) {
                float moreWidth = tagPaddingHorizontal + tagSpacing + tagCharWidth * 3;
                if (currentWidth + moreWidth > spareWidth) {
                    layoutTags.remove(layoutTags.size() - 1);
                }
                layoutTags.add(UserTag.newMore("···"));
                break;
            }
            // Moving to row two. A single tag wider than a whole row ends the layout at once with
            // the marker.
            status = 2;
            //放不下时换行，检查该标签能否放进新的一行
            if (tagWidth > spareWidth) {
                layoutTags.add(UserTag.newMore("···"));
                break;
            }
            // 作为新一行的第一个标签
            currentWidth = tagWidth;
            isFirst = true;
            layoutTags.add(lable);
        }
        // Added after any "more" marker, so when present it is always the last item.
        if (canModify) {
            layoutTags.add(UserTag.newAdd("+添加标签"));
        }
        return layoutTags;
    }

    /**
     * 触发重置信号
     */
    public void triggerReset() {
        // The signal carries no payload; only the emission matters to observers.
        resetSignalLive.setValue(null);
    }
}
