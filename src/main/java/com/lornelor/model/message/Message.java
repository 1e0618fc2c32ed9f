/*
 * Declares the contract for one message between a sender user and a receiver user, covering ids,
 * title, content, type, forward count, send and end times, read flags for each side, a named
 * property map and actions recorded per user.
 */
package com.lornelor.model.message;

import com.lornelor.model.BaseObject;

import java.util.Map;

/**
 * 消息接口
 */
public interface Message extends BaseObject
{
    /**
     * Status codes are the ints 0, 1 and 2, matching the status filter of the manager's message
     * search.
     */
    public static final int STATUS_NORMAL  = 0;
    public static final int STATUS_DISABLED  = 1;
    public static final int STATUS_WORKED   = 2;

    public long getID();
    public long getUserID();
    public long getReceiverUserID();
    public String getTitle();
    public String getContent();
    public int getMessageType();
    public int getDownLevelCnt();

    public void setTitle(String strTitle);
    public void setMessageType(int type);
    public void setDownLevelCnt(int cnt);
    /**
     * setReceiverRead and setSenderRead pick the side by method, while setRead picks it by user
     * id.
     */
    public void setReceiverRead(boolean isRead);
    public void setSenderRead(boolean isRead);
    public void setRead(long userid, boolean isRead);

    public long getSendTime();
    public String getSendTimeStr();
    public String getSendTimeStr(String strFormat);
    public long getEndTime();
    public String getEndTimeStr();
    public String getEndTimeStr(String strFormat);
    public boolean saveCopyOrNot(boolean saveCopy);
    public boolean senderRead();
    public boolean isSenderRead();
    public boolean receiverRead();
    public boolean isReceiverRead();
    public boolean isRead(long userid);

    /**
     * getProp(String) returns a single value as Object, while getProp() returns the whole raw Map.
     */
    public Object getProp(String strName);
    public Map getProp();

    public boolean setProp(String strName, String strValue);
    public boolean setProp(String strName, String[] strValues);
    public boolean deleteProp();
    public boolean deleteProp(String strName);
    public boolean addProp(String strName, Object objValue);

    /**
     * Action codes go in the action argument of doAction and getActionNote; ACTION_DELETE shares
     * the value 1 with STATUS_DISABLED, so the two sets must not be mixed.
     */
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_READ = 2;
    public boolean isDelete(long userid);
    public boolean delete(long userid);
    public boolean delete(long userId, String note);
    public String getActionNote(long userId, int action);
    public void doAction(long userid, int action, String note);
}
