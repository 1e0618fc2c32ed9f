package com.lornelor.model.message;

import com.lornelor.model.FindProperty;

import java.util.LinkedList;

/**
 * The message service provider interface
 * This is the interface that must be implemented to create a new storage provider.
 */
public interface MessageMgr
{
    /**
     * To get the error message when operation failed
     */
    public String getErrorMessage();

    /**
     * Create a new message
     * @param sendUserId The id of sender
     * @param receiverUserId The id of recevier
     * @param strTitle the title of this message
     * @param strContent the content of this message
     * @return the reference of this message or null to indicate failed
     */
    public Message createMessage(long sendUserId, long receiverUserId,
                                 String strTitle, String strContent);
    /**
     * Create a new message
     * @param userId The id of user
     * @param strTitle the title of this message
     * @param beginTime the begin time of this message, set -1 to use current time
     * @param endTime the end time of this message, set -1 to not set
     * @param messageType the type of this message, set -1 will be broadcast message, only receiver has this priv can get this message, see FixedValue
     * @param strContent the content of this message
     * @param downLevelCnt the message can transfer (pass) max number or not, 0 - repeat, >0 - transfer max number
     * @return the reference of this message or null to indicate failed
     */
    public Message createMessage(long userId, String strTitle,
                                 long beginTime, long endTime, int messageType,
                                 String strContent, long downLevelCnt);
    /**
     * Retrieve a message by message id
     * @param messageId The id of message
     * @return the message object or null to indicate failed
     */
    public Message getMessage(long messageId);

    /**
     * To delete a message
     * @param messageId the id of a message to delete
     * @return true to indicate successful or othrwise to indicate failed
     */
    public boolean deleteMessage(long messageId);

    /**
     * To delete messages by sender user id
     * @param senderId the id of a user, used as the sender
     * @return true to indicate successful or othrwise to indicate failed
     */
    public boolean deleteByUser(long senderId);

    /**
     * To get the number fo messages
     * @return the number of all messages
     */
    public long getMessageCount();

    /**
     * To get the number fo messages
     * @param senderId the id of a user, used as the searching fater
     * @return the count of messages
     */
    public long getMessageCount(long senderId);

    /**
     * To get all message ids
     * @return the id list
     */
    public long[] messageIDs();

    /**
     * To get all messages by sender user id
     * @param senderId the id of a user, used as the searching fater
     * @return the id list
     */
    public long[] messageIDs(long senderId);

    /**
     * To get messages by sender and read user
     * @param senderId the id of sender
     * @param receiverId the read/receiver user id, zero will use this.user.id
     * @return the array of message ids
     */
    public long[] messageIDs(long senderId, long receiverId);

    /**
     * To get messages by sender ids, sender read and deleted
     * @param sendUserIds the id list of senders, can be null
     * @param receiverUserIds the id list of receivers, can be null
     * @param strTitle the title like string, can be null
     * @param messageType the type of message
     * @param status the status of message
     * @param downLevelCnt the transfer count limitation of message
     * @param sendTimeBegin the begin time to searching, zero will not check
     * @param sendTimeEnd the end time to searching, zero will not check
     * @param endTimeBegin the begin time of endtime searching, zero will not check
     * @param endTimeEnd the end time of endtime searching, zero will not check
     * @param senderRead the sender read or not
     * @param receiverRead the receiver read or not
     * @param onlyDeleted true to ignore deleted or false to include deleted messages
     * @param propName the property name to serach
     * @param cmpType the Comparision Type of searching
     * @param minPropVal the min message property value to ommit
     * @param maxPropVal the max message property value to ommit
     * @param findType the find type value,
     *              can be combination of FIND_TITLE, FIND_CONTENT and FIND_PROPNAME
     * @return the message id array
     */
    public long[] messageIDs(long sendUserIds[],
                             long receiverUserIds[],
                             String strTitle,
                             int messageType,
                             int status,
                             int downLevelCnt,
                             long sendTimeBegin,
                             long sendTimeEnd,
                             long endTimeBegin,
                             long endTimeEnd,
                             boolean senderRead,
                             boolean receiverRead,
                             boolean onlyDeleted,
                             String propName,
                             FindProperty.CompareType cmpType,
                             long minPropVal,
                             long maxPropVal,
                             LinkedList orImages,
                             FindProperty.FindType findType);

    /**
     * To get all message objects
     * @return the message array
     */
    public Message[] messages();

    /**
     * To get all message objects
     * @param strOrder the order by option
     * @param desc order desc or not
     * @return the message array
     */
    public Message[] messages(String strOrder, boolean desc);

    /**
     * To get all messages by user id
     * @param userId the id of a user, used as the searching fater
     * @return the message array
     */
    public Message[] messages(long userId);

    /**
     * To get messages by send and read user
     * @param senderId the id of sender
     * @param receiverId the read/receiver user id, zero will use this.user.id
     * @return the array of messages
     */
    public Message[] messages(long senderId, long receiverId);

    /**
     * To get all messages by sender user id
     * @param userId the id of a user, used as the searching fater
     * @param strOrder the MessageComparator.SORT_XXXX value for order by
     * @param descOrder asc or dec order
     * @return the message array
     */
    public Message[] messages(long userId, String strOrder, boolean descOrder);

    /**
     * To get messages by sender ids
     * @param sendUserIds the id list of senders, can be null
     * @param receiverUserIds the id list of receivers, can be null
     * @param strTitle the title like string, can be null
     * @param messageType the type of message
     * @param status the status of message
     * @param downLevelCnt the transfer count limitation of message
     * @param sendTimeBegin the begin time to searching, zero will not check
     * @param sendTimeEnd the end time to searching, zero will not check
     * @param endTimeBegin the begin time of endtime searching, zero will not check
     * @param endTimeEnd the end time of endtime searching, zero will not check
     * @param senderRead the sender read or not
     * @param receiverRead the receive read or not
     * @param onlyDeleted true to ignore deleted or false to include deleted messages
     * @param propName the property name to serach
     * @param cmpType the Comparision Type of searching
     * @param minPropVal the min message property value to ommit
     * @param maxPropVal the max message property value to ommit
     * @param iPageIndex the page index to retrieve
     * @param iPageSize the max page size
     * @param strOrderBy the order by option(SORT_XXX) and desc cause
     * @param bOrderType the order type
     * @param excludeIds the user ids to exclude searching, can not be null, array length zero will be ignore
     * @param findType the find type value, can be combination of FIND_TITLE, FIND_CONTENT and FIND_PROPNAME
     * @return the message array
     */
    public Message[] messages(long sendUserIds[],
                              long receiverUserIds[],
                              String strTitle,
                              int messageType,
                              int status,
                              int downLevelCnt,
                              long sendTimeBegin,
                              long sendTimeEnd,
                              long endTimeBegin,
                              long endTimeEnd,
                              boolean senderRead,
                              boolean receiverRead,
                              boolean onlyDeleted,
                              String propName,
                              FindProperty.CompareType cmpType,
                              long minPropVal,
                              long maxPropVal,
                              LinkedList orImages,
                              int iPageIndex,
                              int iPageSize,
                              String strOrderBy,boolean bOrderType,
                              long excludeIds[],
                              FindProperty.FindType findType);

    /**
     * To get instant messages that of the begin and end time is
     * expired or in current time of a user
     * @param userId the id of a user, used as the searching fater
     * @return the array of messages
     */
    public Message[] getInstantMessages(long userId);    

    /**
     * Get the provider name
     * @return the unique text name of message provider
     */
    public String getProviderName();
}
