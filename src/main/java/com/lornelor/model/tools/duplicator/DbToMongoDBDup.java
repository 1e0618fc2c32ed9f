/*
 * Copies every row of one relational table into a MongoDB collection, one document per row, with
 * the row's ID column as the document `_id` unless IDs are generated. The task setting node gives
 * the table, an optional starting ID (`idFrom`) and `skipBySize`, and the source connection comes
 * from `ConnectionManager` by the `strFrom` name. Rows are read through a scrollable result set
 * ordered by the task ID field. Each column value is converted by `getRsData` and renamed or
 * rewritten through the `FieldSetting` map. The task flags (replace, genID, clean, ID prefix) from
 * the base class decide whether each row is inserted, replaces an existing document or is skipped.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.database.ConnectionManager;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;
import com.mongodb.client.FindIterable;
import com.mongodb.client.result.UpdateResult;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class DbToMongoDBDup extends ToMongoDBAbstract
{
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.model.util.DbToMongoDB");
	public static void main(String[] arrayArg) throws IOException
	{
		new DbToMongoDBDup().process(arrayArg);
	}
	/**
	 * Fills the variables named by the converted value from string columns of the current row,
	 * then lets the setting produce the final value. For example, two variable names mean two
	 * `getString` calls in the same order.
	 */
	private final Object convertValue(FieldSetting objSetting, ResultSet objRs, Object objVal) throws SQLException
	{
		String[] arrayVarName = objSetting.getValVarNames(objVal);
		String[] arrayVal = new String[arrayVarName.length];
		for (int n = 0, nLen = arrayVal.length; n < nLen; n++)
		{
			arrayVal[n] = objRs.getString(arrayVarName[n]);
		}
		return objSetting.convertValue(objVal, arrayVal);
	}
	/**
	 * Maps a column to a Java value by its `java.sql.Types` code; unlisted types, and a `CLOB`
	 * whose `getClob` returns null, fall through to `getString`.
	 */
	private final Object getRsData(ResultSet objRs, int nIndex, int nType)
			throws SQLException, IOException
	{
		// An SQL NULL yields null for every type, so primitive getters never turn NULL into 0 or
		// false.
		if (objRs.getObject(nIndex) == null)
		{
			return null;
		}
		switch (nType)
		{
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.valueOf(objRs.getDouble(nIndex));
		case Types.INTEGER:
			return Integer.valueOf(objRs.getInt(nIndex));
		case Types.BIGINT:
			return Long.valueOf(objRs.getLong(nIndex));
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.valueOf(objRs.getBoolean(nIndex));
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.BLOB:
			// Binary data is read one byte at a time into a list and then copied into an array of
			// the same size; a null stream yields an empty array.
			List<Byte> lstBytes = new ArrayList<Byte>();
			InputStream objInputStream = null;
			byte[] arrayTmp = new byte[1];
			objInputStream = objRs.getBinaryStream(nIndex);
			if (objInputStream != null)
			{
				while (objInputStream.read(arrayTmp) != -1)
				{
					lstBytes.add(Byte.valueOf(arrayTmp[0]));
				}
				objInputStream.close();
			}
			byte[] arrayContents = new byte[lstBytes.size()];
			for (int n = 0; n < lstBytes.size(); n++)
			{
				arrayContents[n] = lstBytes.get(n);
			}
			return arrayContents;
		case Types.DATE:
			// Dates are read as text and parsed by `StringUtils.toDate`, not through `getDate`.
			return StringUtils.toDate(objRs.getString(nIndex));
		case Types.LONGVARCHAR:
			try
			{
				return objRs.getString(nIndex);
			}
			catch (SQLException eSQL)
			{
				// The error is logged only when the SQLState is not `HY000`; in both cases it is
				// rethrown, so the row's own catch in `procData` records it.
				if (!"HY000".equals(eSQL.getSQLState()))
					log.error("获取TEXT数据异常:" + eSQL.getSQLState() + "Code" + eSQL.getErrorCode() + eSQL.getMessage(), eSQL);
				throw eSQL;
			}
		case Types.CHAR:
			String strVal = objRs.getString(nIndex);
			// A `CHAR` column becomes a `Character` holding only its first character; an empty
			// string is returned unchanged.
			return strVal != null && strVal.length() > 0 ? Character.valueOf(strVal.charAt(0)) : strVal;
		case Types.CLOB:
			Clob objClob = objRs.getClob(nIndex);
			if (objClob != null)
			{
				// The whole CLOB is read; JDBC positions start at 1 and the length is cut to int.
				return objClob.getSubString(1, (int) objClob.length());
			}
			break;
		default:
			break;
		}
		return objRs.getString(nIndex);
	}
	/**
	 * Returns a failed `TaskResult` for a missing target collection, a stop request or equal row
	 * counts under `skipBySize`. The connection, statement and result set are closed in `finally`
	 * on every path.
	 */
	@Override
	protected TaskResult procData(int nIndex, String strTaskID, Node objNode,
			String strFrom, Map<String, FieldSetting> mapField, List<FieldSetting> lstNewField)
			throws Exception
	{
		Connection objCon = null;
		Statement objStmt = null;
		ResultSet objRs = null;
		String strTable = XMLProperties.getText(objNode, "table", true);
		int nTotal = -1;
		boolean bSkipBySize = Util.isTrue(XMLProperties.getText(objNode, "skipBySize", true));
		long nTargetTotal = 0;
		String strID = null;
		String strIDFrom = XMLProperties.getText(objNode, "idFrom", true);
		// Stays -1 when `idFrom` is missing or not numeric; the skip logic then compares IDs as
		// strings.
		long lIDFrom = -1;
		try
		{
			lIDFrom = Long.parseLong(strIDFrom);
		}
		catch (NumberFormatException e)
		{
		}
		long lID = 0;
		int nCur;
		if (getTaskToCollection() == null)
		{
			return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "的toCollection设置不正确！");
		}
		log.info("第{}个任务准备查询表：{}", nIndex, strTable);
		try
		{
			objCon = ConnectionManager.getConnection(strFrom);
			// A scrollable cursor is required because the row count is taken by jumping to the
			// last row.
			objStmt = objCon.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			objStmt.setFetchSize(2000);
			if (isStop())
			{
				return new TaskResult(false, 0, 0, "停止处理！");
			}
			long lStartTime = System.currentTimeMillis();
			objRs = objStmt.executeQuery("SELECT * from "
					+ strTable
					+ (getTaskIDField() != null ? " ORDER BY " + getTaskIDField() : ""));
			if (isStop())
			{
				return new TaskResult(false, 0, 0, "停止处理！");
			}
			objRs.last();
			// For example, 500 rows leave the cursor on row 500, so `nTotal` is 500; an empty
			// table gives 0.
			nTotal = objRs.getRow();
			setTaskTotal(nTotal);
			if (nTotal > 0)
			{
				int nPageNum = 1;
				// Moves back before the first row so the `next()` loop starts at row 1.
				objRs.absolute(0);
				ResultSetMetaData objMetaData = objRs.getMetaData();
				int nTotalColumn = objMetaData.getColumnCount();
				Map<String, Integer> mapColumnNameAndType = new HashMap<String, Integer>(nTotalColumn);
				StringList lstColumnName = new StringList(nTotalColumn);
				int nColType;
				String strColName;
				for (int nCol = 0; nCol < nTotalColumn; nCol++)
				{
					strColName = objMetaData.getColumnName(nCol + 1);
					nColType = objMetaData.getColumnType(nCol + 1);
					lstColumnName.add(strColName);
					mapColumnNameAndType.put(strColName, Integer.valueOf(nColType));
				}
				if (isStop())
				{
					return new TaskResult(false, nTotal, 0, "停止处理！");
				}
				Document objData;
				openMongoDB(false);
				if (bSkipBySize)
				{
					// With `skipBySize`, the copy is skipped only when the target document count
					// equals the source row count exactly.
					nTargetTotal = count();
					if (nTotal == nTargetTotal)
					{
						return new TaskResult(false, nTotal, (int) nTargetTotal, "库：" + strFrom + " 到库：" + getTaskTo() + " 的表"
								+ strTable + " 的数据量均为：" + StringUtils.numberToStr(nTotal) + " 跳过不处理！");
					}
				}
				log.info("从：" + strFrom + " 到：" + getTaskTo()
						+ " 的表" + strTable + "数据共有：" + StringUtils.numberToStr(nTotal)
						+ " 查询耗时：" + StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));
				if (isStop())
				{
					return new TaskResult(false, nTotal, 0, "停止处理！");
				}
				checkMongoDB();
				lStartTime = System.currentTimeMillis();
				m_lProcStartTime = lStartTime;
				m_lReadStartTime = lStartTime;
				nCur = 0;
				FindIterable<Document> cur;
				while (!isStop() && objRs.next())
				{
					lID = -1;
					// Rows whose ID sorts before `idFrom` are skipped but still counted in `nCur`;
					// clean mode copies every row. With a numeric `idFrom` of 100, IDs 1 to 99 are
					// skipped; if the ID column cannot be read as a number, it falls back to a
					// case-insensitive string comparison.
					if (strIDFrom != null && !isTaskClean())
					{
						strID = "";
						if (lIDFrom > 0)
						{
							try
							{
								lID = objRs.getLong(getTaskIDField());
								if (lID < lIDFrom)
								{
									skip();
									nCur++;
									continue;
								}
							}
							catch (Exception e)
							{
								strID = objRs.getString(getTaskIDField());
								try
								{
									lID = Long.parseLong(strID);
									if (lID < lIDFrom)
									{
										skip();
										nCur++;
										continue;
									}
								}
								catch (NumberFormatException e2)
								{
								}
							}
						}
						else
						{
							strID = objRs.getString(getTaskIDField());
						}
						if (lID == -1 && strID.compareToIgnoreCase(strIDFrom) < 0)
						{
							skip();
							nCur++;
							continue;
						}
					}
					// Tries again to get a numeric ID so that numeric IDs become numeric `_id`
					// values.
					if (lID == -1)
					{
						try
						{
							lID = Long.parseLong(objRs.getString(getTaskIDField()));
						}
						catch (NumberFormatException nfe)
						{
						}
					}
					m_lWriteStartTime = System.currentTimeMillis();
					m_lTotalRead += (m_lWriteStartTime - m_lReadStartTime);
					Object objID;
					Object objVal;
					try
					{
						// Insert-only mode: the `_id` is always a string (prefix plus column text,
						// or the numeric ID as text), and rows whose `_id` already exists are
						// skipped.
						if (!isTaskReplace() && !isTaskGenID() && !isTaskClean())
						{
							strID = getTaskIDAddPrefix() == null ? (lID > 0 ? String.valueOf(lID) : objRs
									.getString(getTaskIDField())) : getTaskIDAddPrefix()
									+ objRs.getString(getTaskIDField());
							if (getDB().count(new Document("_id", strID)) > 0)
							{
								skip();
								nCur++;
								continue;
							}
							objData = new Document("_id", strID);
							objID = null;
						}
						else
						{
							// Looks up an existing document by `_id`, using the numeric ID when it
							// is positive, else the column text or the prefixed text. Clean mode
							// skips the lookup, so every row becomes a new document.
							cur = !isTaskClean() ? getTaskIDAddPrefix() == null ? getDB().find(
									new Document("_id", lID > 0 ? lID : objRs.getString(getTaskIDField())))
									: getDB().find(
											new Document("_id",
													getTaskIDAddPrefix()
															+ objRs.getString(getTaskIDField()))) : null;
							if (cur != null && (objData = cur.first()) != null)
							{
								if (!isTaskGenID())
								{
									// The existing document is reused as the base, so stored
									// fields that the row does not overwrite are kept when it is
									// replaced.
									objID = objData.get("_id");
								}
								else
								{
									objID = null;
									// With genID the found document gets a fresh random `_id` and
									// is inserted as a new copy, because `objID` stays null.
									objData.put("_id", UUID.randomUUID().toString());
								}
							}
							else
							{
								objID = null;
								objData = getTaskIDAddPrefix() == null ? new Document("_id",
										!isTaskGenID() ? (lID > 0 ? lID : objRs.getString(getTaskIDField()))
												: UUID.randomUUID().toString()) : new Document("_id",
										getTaskIDAddPrefix() + objRs.getString(getTaskIDField()));
							}
							// Without the replace flag, a row whose document already exists is
							// skipped.
							if (!isTaskReplace() && objID != null)
							{
								skip();
								nCur++;
								continue;
							}
						}
						for (int nCol = 0; nCol < nTotalColumn; nCol++)
						{
							strColName = lstColumnName.getString(nCol);
							objVal = getRsData(objRs, nCol + 1,
									mapColumnNameAndType.get(strColName).intValue());
							// The ID column is never copied as a field because it is the `_id`;
							// with genID it is kept under `_orig_id`.
							if (isIDField(strColName))
							{
								if (isTaskGenID())
								{
									objData.put("_orig_id", objVal);
								}
							}
							else
							{
								FieldSetting objSetting = mapField.get(strColName);
								if (objSetting != null)
								{
									if (objSetting.getNewName() != null)
									{
										// A new object from `convertValue` marks a template whose
										// variables are filled from the row; the check is by
										// reference. Columns with a setting but no new name are
										// dropped.
										Object objNewVal = objSetting.convertValue(objVal);
										if (objNewVal != objVal)
										{
											objNewVal = convertValue(objSetting, objRs, objNewVal);
										}
										objData.put(objSetting.getNewName(), objNewVal);
									}
								}
								else
								{
									objData.put(strColName, objVal);
								}
							}
						}
						// Added fields come from settings that produce a value from null; a null
						// result adds nothing.
						for (FieldSetting objSetting : lstNewField)
						{
							objVal = objSetting.convertValue(null);
							if (objVal != null)
							{
								objData.put(objSetting.getNewName(), convertValue(objSetting, objRs, objVal));
							}
						}
						if (objID != null)
						{
							UpdateResult res = getDB().replaceOne(new Document("_id", objID), objData);
							// A replace that modifies nothing is logged as a warning, not treated
							// as an error.
							if (res == null || res.getModifiedCount() == 0)
							{
								log.warn("复制第" + (nCur) + "个数据，ID为：" + objRs.getString(getTaskIDField()) + "的数据失败：" + res);
							}
						}
						else
						{
							getDB().insertOne(objData);
						}
					}
					catch (Exception e)
					{
						// A failure on one row is logged and the loop goes on with the next row.
						log.error("复制第" + (nCur) + "个数据，ID为：" + objRs.getString(getTaskIDField()) + "的数据异常：" + e, e);
					}
					countTotal();
					nCur++;
				}
				// The target total is recounted from the collection, so it includes documents that
				// were there before the run.
				return new TaskResult(true, nTotal, (int) count(), " 的表" + strTable + "数据，");
			}
			return new TaskResult(false, nTotal, nTotal, " 表" + strTable + "没有数据。");
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			ConnectionManager.close(objCon, objStmt, objRs);
		}
	}
}
