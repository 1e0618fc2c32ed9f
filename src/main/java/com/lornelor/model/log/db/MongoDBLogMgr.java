/*
 * A LogMgr subclass that touches no storage: each operation returns a fixed value whatever its
 * arguments.
 */
package com.lornelor.model.log.db;

import com.lornelor.model.log.LogData;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.user.UserMgr;

import java.util.LinkedList;

public class MongoDBLogMgr extends LogMgr {

    private static final long serialVersionUID = 1L;

    public MongoDBLogMgr(String strProviderName) {
        super(strProviderName);
    }
    
    public MongoDBLogMgr(String strProviderName, UserMgr objUserMgr) {
        super(strProviderName, objUserMgr);
    }

    @Override
    public int delLogData(long lRZH, int nActionID, int nResult, long lCZSJFrom, long lCZSJTo, long lUser,
            String strSID, String strNote, String strAddress, String strClient, String strPageInfo) {
        // Reports zero deleted rows for any filter, rather than the -1 failure value.
        return 0;
    }

    @Override
    public LogData[] getLogData(long lRZH, int nActionID, int nResult, long lCZSJFrom, long lCZSJTo, long[] arrayUserID,
            String strSID, String strNote, String strAddress, String strClient, String strPageInfo, int nOrderBy,
            boolean bSortDESC, long lFromPage, long lRange, long[] arrayTotalPage, long[] arrayTotal) {
        // Callers get null here, not an empty array.
        return null;
    }

    @Override
    protected boolean writeLogToDB(LinkedList listLogData) throws Exception {
        // Leaves the list untouched and reports failure for every batch, including an empty one.
        return false;
    }

}
