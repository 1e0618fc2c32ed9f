/*
 * Pairs an SQL text with an execution count and a summed time, both public mutable fields starting
 * at zero.
 */
package com.lornelor.model.database;

/**
 * 操作项记录实体类。
 *
 */
public class ProfiledConnectionEntry
{
    /**
     * 操作内容。
     */
    public String sql;

    /**
     * 操作次数。
     */
    public int count;

    /**
     * 操作累积时间。
     */
    public int totalTime;

    public ProfiledConnectionEntry(String strSql)
    {
        // The text is stored as given, with no null check.
        sql = strSql;
        count = 0;
        totalTime = 0;
    }
}
