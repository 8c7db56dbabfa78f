package com.eldanex.commerce.sdk.room.im;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A system notice of the message tab. The list comes from the server; the local row (keyed by msgId
 * and userId) keeps whether this user has read or deleted it.
 */
public class Message extends SugarRecord implements Serializable {
    private String msgId;
    private String userId;
    private String msgTitle;
    private String msgContent;
    /** yyyy-MM-dd HH:mm:ss */
    private String sendTime;
    private boolean readed;
    private boolean deleted;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** The same notice: equal message ids. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Message && msgId != null && msgId.equals(((Message) o).msgId);
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }
}
