/*
 * Holds three int counters for ordinary, activity and notice messages, each starting at 0 and read
 * or written only through its own getter and setter. Unlike most models here, it does not
 * implement Serializable, so it cannot be passed where a Serializable is required.
 */
package com.prilavia.littlebee.model;

public class MsgCountModel {
    /**
     * noticeMsgCount
     * activityMsgCountunreadordinarymessage(未读普通消息)
     * -
     * 已读普通消息数
     * unreadactivitymessage(未读活动消息)
     * -
     * 已读活动消息数
     * unreadeventmessage(未读通知消息)
     * -
     * 已读通知消息数
     * uptodateactivity(此活动信息的最新活动 ：true）
     *
     */

    private int ordinaryMsgCount;
    private int activityMsgCount;
     private int noticeMsgCount;

    public int getActivityMsgCount() {
        return activityMsgCount;
    }

    public void setActivityMsgCount(int activityMsgCount) {
        this.activityMsgCount = activityMsgCount;
    }

    public int getNoticeMsgCount() {
        return noticeMsgCount;
    }

    public void setNoticeMsgCount(int noticeMsgCount) {
        this.noticeMsgCount = noticeMsgCount;
    }

    public int getOrdinaryMsgCount() {
        return ordinaryMsgCount;
    }

    public void setOrdinaryMsgCount(int ordinaryMsgCount) {
        this.ordinaryMsgCount = ordinaryMsgCount;
    }
}
