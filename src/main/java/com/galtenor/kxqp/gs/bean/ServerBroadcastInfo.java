/*
 * Converts push-service items into broadcast items and merges server-returned broadcasts with
 * locally stored ones into one display list. getNewPushSeverInfo indexes the stored list by msgId
 * and drops server items the user has closed, a map it reads from and writes back through GSUtil.
 * It then refreshes subscription state on duplicates and prunes expired entries. It returns plain
 * messages followed by subscription messages, each group newest first. BroadcastItem carries one
 * message and supplies the type and time-window checks the merge relies on, plus Parcelable
 * support and a hash-derived id for locally templated messages.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.spush.PushItem;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 与服务端broadcast接口通信需要的javabean类
 */
public class ServerBroadcastInfo {

    //消息列表
    public List<BroadcastItem> broadcastList;

    //兼容旧版本的接口
    @Deprecated
    public SubscribeItem mProgramInfo;

    /**
     * Returns null for a null list. Otherwise each PushItem becomes one BroadcastItem holding its
     * content as title, its actionUrl as link and its title as subscribeTitle, with the source
     * kept in pushItem. msgType and jumpType stay at 0, so the results count as non-subscription
     * messages that jump to detail. An empty list yields an info whose broadcastList is empty.
     */
    public static ServerBroadcastInfo pushItemsToServerBroadcastInfo(List<PushItem> pushItems){
        if (pushItems == null){
            return null;
        }
        ServerBroadcastInfo info = new ServerBroadcastInfo();
        List<BroadcastItem> broadcastItems = new ArrayList<>();
        //转换数据类型模型
        for (PushItem pushItem:pushItems) {
            BroadcastItem item = new BroadcastItem();
            item.title = pushItem.content;
            //消息的跳转：直接跳转
            item.link = pushItem.actionUrl;
            item.subscribeTitle = pushItem.title;
            item.pushItem = pushItem;
            broadcastItems.add(item);
        }
        info.broadcastList = broadcastItems;
        return info;
    }

    /**
     * 获取最新的推送消息，新消息有两部分，一是服务器返回的新消息，二是本地保存的消息
     *
     * @param pushList              服务器返回的消息
     * @param localBannerBeanList   本地消息
     */
    public static List<ServerBroadcastInfo.BroadcastItem> getNewPushSeverInfo(List<ServerBroadcastInfo.BroadcastItem> pushList,
                                                                              List<ServerBroadcastInfo.BroadcastItem> localBannerBeanList,
                                                                              Context context) {
        List<ServerBroadcastInfo.BroadcastItem> allList = new ArrayList<>();
        //普通通知
        List<ServerBroadcastInfo.BroadcastItem> lsNormalPush = new ArrayList<>();
        //订阅类通知
        List<ServerBroadcastInfo.BroadcastItem> lsSubscribePush = new ArrayList<>();
        //新的通知列表
        List<ServerBroadcastInfo.BroadcastItem> newPush = new ArrayList<>();
        //服务器返回的消息id
        List<Integer> completePushMsgIdList = new ArrayList<>();
        //key为msgID,value为BroadcastItem的map，用来判断本地消息是否和服务器的消息是同一个，过滤重复数据
        HashMap<Integer, ServerBroadcastInfo.BroadcastItem> msgBroadcastItem = new HashMap<>();
        // Map of msgIds the user has closed, keyed the same way as msgBroadcastItem; it is saved
        // back through GSUtil after the pass over the server list.
        HashMap<Integer, ServerBroadcastInfo.BroadcastItem> savedMsgs = GSUtil.getCloseServerMsgs(context);
        if (localBannerBeanList != null) {
            //移除本地类型的消息，其余按msgId记录
            Iterator<BroadcastItem> iterator = localBannerBeanList.iterator();
            while (iterator.hasNext()) {
                BroadcastItem item = iterator.next();
                // Items of MSG_TYPE_LOCAL are removed from the caller's list itself, not just
                // skipped. The rest are indexed by msgId, and a later item with the same msgId
                // replaces an earlier one in the map while both stay in newPush.
                if (item.isLocalMsg()){
                    iterator.remove();
                    continue;
                }
                msgBroadcastItem.put(item.msgId, item);
            }
            //把本地保存的数据当做"服务器返回消息"的一部分
            newPush.addAll(localBannerBeanList);
        }
        //加入服务器返回的消息
        if (pushList != null) {
            Iterator<BroadcastItem> iterator = pushList.iterator();
            while (iterator.hasNext()){
                BroadcastItem item = iterator.next();
                //过滤掉用户已关闭的消息
                if (savedMsgs.get(item.msgId) != null){
                    // Removing through the iterator also deletes closed messages from the caller's
                    // pushList, so the caller sees that list shrink.
                    iterator.remove();
                    continue;
                }
                completePushMsgIdList.add(item.msgId);
                // A msgId absent from the stored list is new. It is added only if its subscription
                // window (when it is a subscription) and its local end time both still hold.
                // Example: msgType 1 with endTime 0 and localEndTime 0 is added, while msgType 1
                // with an endTime already passed is dropped.
                if (msgBroadcastItem.get(item.msgId) == null){
                    //没有重复情况下
                    //订阅消息是有时间限制的
                    if (item.isSubscribeMsg() && !item.isSubscribeLegalTime()){
                        continue;
                    }
                    if (!item.isLocalMsgLegalTime()){
                        continue;
                    }
                    newPush.add(item);
                } else {
                    //有重复情况下
                    ServerBroadcastInfo.BroadcastItem existsItem = msgBroadcastItem.get(item.msgId);
                    //关联的订阅类消息，有可能由未订阅变成已订阅、取消订阅
                    if (item.isSubscribeMsg()){
                        if (existsItem.isSubscribe != item.isSubscribe) {
                            existsItem.isSubscribe = item.isSubscribe;
                        }
                        //订阅的消息
                        if (!item.isSubscribeLegalTime()&&newPush.size()>0){
                            //不在展示时间段内，移除该"新消息"列表的重复消息
                            Iterator<BroadcastItem> newPushIt = newPush.iterator();
                            while (newPushIt.hasNext()){
                                BroadcastItem tempItem = newPushIt.next();
                                if (tempItem.msgId == item.msgId){
                                    newPushIt.remove();
                                }
                            }
                        }
                    }
                    //超出本地消息截止时间
                    if (!item.isLocalMsgLegalTime()&&newPush.size()>0){
                        //去除"新消息"列表中重复的非订阅消息
                        Iterator<BroadcastItem> newPushIt = newPush.iterator();
                        while (newPushIt.hasNext()){
                            BroadcastItem tempItem = newPushIt.next();
                            if (!tempItem.isSubscribeMsg() && tempItem.msgId == item.msgId){
                                newPushIt.remove();
                            }
                        }
                    }
                }
            }
        }
        //从已关闭的消息中移除本次服务器返回的消息id
        for (int i = 0; i < completePushMsgIdList.size(); i++) {
            if (savedMsgs.containsKey(completePushMsgIdList.get(i))) {
                savedMsgs.remove(completePushMsgIdList.get(i));
            }
        }
        // Persists the closed-message map so the next call filters against the same set.
        GSUtil.saveCloseServerMsgs(context, savedMsgs);
        // Splitting by isSubscribeMsg puts all plain messages before all subscription messages in
        // the returned list.
        for (int i = 0; i < newPush.size(); i++) {
            ServerBroadcastInfo.BroadcastItem item = newPush.get(i);
            if (!item.isSubscribeMsg()) {
                lsNormalPush.add(item);
            } else {
                lsSubscribePush.add(item);
            }
        }
        //按接收时间降序排列
        Collections.sort(lsNormalPush, new Comparator<BroadcastItem>() {
            @Override
            public int compare(BroadcastItem o1, BroadcastItem o2) {
                return o2.receiveTime.compareTo(o1.receiveTime);
            }
        });
        Collections.sort(lsSubscribePush, new Comparator<BroadcastItem>() {
            @Override
            public int compare(BroadcastItem o1, BroadcastItem o2) {
                return o2.receiveTime.compareTo(o1.receiveTime);
            }
        });
        allList.addAll(lsNormalPush);
        allList.addAll(lsSubscribePush);
        return allList;
    }

    /**
     * Payload of the deprecated mProgramInfo field; toString prints appid under the label appId.
     */
    public static class SubscribeItem {
        public String appid;
        public String deeplink;
        public String qrcode;
        public String title;
        public String desc;

        @Override
        public String toString() {
            return "SubscribeItem{" +
                    "appId='" + appid + '\'' +
                    ", deeplink='" + deeplink + '\'' +
                    ", qrcode='" + qrcode + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }

    /**
     * One broadcast message, whether received from the server, stored locally or converted from a
     * PushItem. The merge keys these items on msgId and decides by msgType, endTime and
     * localEndTime.
     */
    public static class BroadcastItem implements Parcelable {
        public String title;
        public String link;
        //服务器下发匹配的包名列表
        public String matchPkgs;
        //推送服务器的原始消息
        public PushItem pushItem;
        //收到通知的时间
        public Long receiveTime = 0L;

        public String desc;

        //消息id
        public int msgId;
        //消息跳转，0:直接跳转详情，1:跳转url
        public int jumpType;
        //消息类型，1-订阅消息
        public int msgType;

        //订阅消息的卡片标题
        public String subscribeTitle;

        //订阅消息用户是否已经订阅
        public int isSubscribe;

        //订阅消息截止时间
        public long endTime;

        //本地消息的截止时间
        public long localEndTime;

        //服务器时间
        public long ctime;

        //本地消息的模板标题
        public String detailTitle;

        //本地消息的模板内容
        public String detailContent;

        //本地消息类型
        public static int MSG_TYPE_LOCAL = 3;

        private WXconfig subscribeWxConfig;

        /**
         * 进行曝露处理，确保能展示到用户时一定时长
         */
        private long exposureTime;

        /**
         * Sets the exposure deadline to now plus 604800000 ms (7 × 24 × 3600 × 1000), but only
         * while it is still 0, so repeated calls keep the first deadline. attachLocalExposureTime
         * overwrites it unconditionally.
         */
        public void createExposureTimeIfAbsent() {
            if (exposureTime == 0) {
                //7天
                exposureTime = TimeUtil.currentTimeMillis()  + 604800000L;
            }
        }

        public void attachLocalExposureTime(long exposure) {
            exposureTime = exposure ;
        }

        public long getExposureTime() {
            return exposureTime;
        }

        /**
         * Only the value 1 counts as subscribed; 0 or any other value reads as not subscribed.
         */
        public boolean hadSubscribed() {
            return isSubscribe == 1;
        }

        /**
         * msgType 1 marks a subscription message; the merge uses this to choose the time checks
         * and the output group.
         */
        public boolean isSubscribeMsg() {
            return msgType == 1;
        }

        /**
         * jumpType 1 selects a URL and 0 selects detail; any other value makes both canJumpUrl and
         * canJumpDetail false.
         */
        public boolean canJumpUrl() {
            return jumpType == 1;
        }

        public boolean canJumpDetail() {
            return jumpType == 0;
        }

        /**
         * True only when neither title nor subscribeTitle is empty as judged by
         * StringUtils.isEmpty.
         */
        public boolean isFullMsg() {
            return !StringUtils.isEmpty(title) && !StringUtils.isEmpty(subscribeTitle);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getMatchPkgs() {
            return matchPkgs;
        }

        public void setMatchPkgs(String matchPkgs) {
            this.matchPkgs = matchPkgs;
        }

        public PushItem getPushItem() {
            return pushItem;
        }

        public void setPushItem(PushItem pushItem) {
            this.pushItem = pushItem;
        }

        public Long getReceiveTime() {
            return receiveTime;
        }

        public void setReceiveTime(Long receiveTime) {
            this.receiveTime = receiveTime;
        }

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public String getSubscribeTitle() {
            return subscribeTitle;
        }

        public void setSubscribeTitle(String subscribeTitle) {
            this.subscribeTitle = subscribeTitle;
        }

        public WXconfig getSubscribeWxConfig() {
            return subscribeWxConfig;
        }

        public void setSubscribeWxConfig(WXconfig subscribeWxConfig) {
            this.subscribeWxConfig = subscribeWxConfig;
        }

        public int getIsSubscribe() {
            return isSubscribe;
        }

        public void setIsSubscribe(int isSubscribe) {
            this.isSubscribe = isSubscribe;
        }

        public BroadcastItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, and changing one side
         * without the other misaligns every later field. pushItem, desc, subscribeWxConfig and
         * exposureTime are not carried, so they come back at their defaults.
         */
        protected BroadcastItem(Parcel in) {
            this.title = in.readString();
            this.link = in.readString();
            this.matchPkgs = in.readString();

            // A flag byte of 0 means receiveTime was null and no long follows.
            byte tmpReceiveTime = in.readByte();
            if (tmpReceiveTime == 0) {
                this.receiveTime = null;
            } else {
                this.receiveTime = in.readLong();
            }
            this.msgId = in.readInt();
            this.jumpType = in.readInt();
            this.msgType = in.readInt();

            this.subscribeTitle = in.readString();
            this.isSubscribe = in.readInt();

            this.endTime = in.readLong();
            this.localEndTime = in.readLong();
            this.ctime = in.readLong();

            this.detailTitle = in.readString();
            this.detailContent = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.link);
            dest.writeString(this.matchPkgs);

            // A presence byte goes before receiveTime so that a null Long survives the round trip.
            if (this.receiveTime == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(this.receiveTime);
            }
            dest.writeInt(this.msgId);
            dest.writeInt(this.jumpType);
            dest.writeInt(this.msgType);

            dest.writeString(this.subscribeTitle);
            dest.writeInt(this.isSubscribe);

            dest.writeLong(this.endTime);
            dest.writeLong(this.localEndTime);
            dest.writeLong(this.ctime);

            dest.writeString(this.detailTitle);
            dest.writeString(this.detailContent);
        }

        /**
         * Lets Android rebuild items, and arrays of them, from a Parcel.
         */
        public static final Parcelable.Creator<ServerBroadcastInfo.BroadcastItem> CREATOR = new Parcelable.Creator<ServerBroadcastInfo.BroadcastItem>() {
            @Override
            public ServerBroadcastInfo.BroadcastItem createFromParcel(Parcel source) {
                return new ServerBroadcastInfo.BroadcastItem(source);
            }

            @Override
            public ServerBroadcastInfo.BroadcastItem[] newArray(int size) {
                return new ServerBroadcastInfo.BroadcastItem[size];
            }
        };

        /**
         * msgType 3 marks local messages, which the merge removes from the stored list.
         */
        public boolean isLocalMsg() {
            return msgType == MSG_TYPE_LOCAL;
        }

        /**
         * 获取本地相关的消息id：以消息的模板title做SHA-256哈希，再取模使其落在int范围内
         */
        public void generateLocalMsgId() {
            String input = detailTitle;
            // A null template title maps every such message to Integer.MAX_VALUE.
            if (input == null){
                msgId = Integer.MAX_VALUE;
                return;
            }
            try {
                //> 1 使用SHA-256算法进行哈希计算
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] hashBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));

                //> 2 转换为BigInteger再转换为long
                BigInteger bigInt = new BigInteger(1, hashBytes); // 1表示正数
                // The low 64 bits of the positive digest value are read as a signed long, so
                // longValue may be negative.
                long longValue = bigInt.longValue(); // 数字很大时只保留低64位

                //> 3 取模
                long retrunvalue = Math.abs(longValue % 1_000_000_000L);
                if (retrunvalue<Integer.MIN_VALUE||retrunvalue>Integer.MAX_VALUE){
                    msgId = Integer.MAX_VALUE;
                } else {
                    msgId = (int) retrunvalue;
                }
            } catch (NoSuchAlgorithmException e) {
                // msgId is set to Integer.MAX_VALUE before the failure is rethrown as an unchecked
                // exception.
                msgId = Integer.MAX_VALUE;
                throw new RuntimeException("SHA-256 algorithm not found", e);
            }
        }

        /**
         * Concatenates title and msgId: title "Hi" with msgId 42 gives "Hi42", and a null title
         * gives "null42".
         */
        public String mapKey(){
            return title + msgId;
        }

        /**
         * 订阅消息显示的时间在展示时间内
         */
        public boolean isSubscribeLegalTime(){
            // endTime 0 means no limit, a positive endTime is valid until the current time reaches
            // it, and a negative endTime is never valid. Example: endTime 1000 gives true at 999
            // and false at 1000.
            long currentTimeMillis = DateUtils.currentMillis();
            return endTime == 0 ? true :
                    (endTime > 0 && currentTimeMillis < endTime) ? true : false;
        }

        /**
         * 本地消息在截止时间内，没有截止时间时视为有效
         */
        public boolean isLocalMsgLegalTime(){
            // Applies the same rule as isSubscribeLegalTime to localEndTime, so for example a
            // localEndTime of -1 always fails.
            long currentTimeMillis = DateUtils.currentMillis();
            return localEndTime == 0 ? true :
                    (localEndTime > 0 && currentTimeMillis < localEndTime) ? true : false;
        }

        @Override
        public String toString() {
            return "BroadcastItem{" +
                    "title='" + title + '\'' +
                    ", link='" + link + '\'' +
                    ", matchPkgs='" + matchPkgs + '\'' +
                    ", pushItem=" + pushItem +
                    ", receiveTime=" + receiveTime +
                    ", msgId=" + msgId +
                    ", msgType=" + msgType +
                    ", subscribeTitle='" + subscribeTitle + '\'' +
                    ", isSubscribe=" + isSubscribe +
                    ", endTime=" + endTime +
                    ", localEndTime=" + localEndTime +
                    ", serverTime=" + ctime +
                    ", detailTitle=" + detailTitle +
                    ", detailContent=" + detailContent +
                    ", jumpType=" + jumpType +
                    ", subscribeWxConfig='" + subscribeWxConfig + '\'' +
                    '}';
        }
    }
}
