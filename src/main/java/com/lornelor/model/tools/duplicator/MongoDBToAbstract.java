/*
 * Copies the documents of one MongoDB collection into a target chosen by the subclass through
 * `initTo`, which returns a `ToInterface`. For each document it calls `newData`, then `addField`
 * once per kept field (renamed, converted or prefixed per the `FieldSetting` map) and once per
 * added field, then `saveData`. It calls `finish` once after the cursor is closed. The source
 * collection name and the last `_id` read are kept in fields and exposed through the management
 * bean while the copy runs.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.PropertyDataType;
import com.lornelor.model.mongodb.MongoDBManager;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.util.StringList;
import com.lornelor.util.XMLProperties;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public abstract class MongoDBToAbstract extends DuplicatorAbstract
{
	private static final Logger log = LoggerFactory.getLogger(MongoDBToAbstract.class);
	protected class MongoDBToMBean extends GeneralDuplicatorMBean implements MongoDBToMXBean
	{
		protected MongoDBToMBean()
		{
			super();
		}
		@Override
		public String getTaskFromCollection()
		{
			return m_strTaskFromCollection;
		}
		@Override
		public String getCurrentId()
		{
			// Gives the `_id` of the document being processed, as text, or null before the first
			// one.
			return m_lastId != null ? m_lastId.toString() : null;
		}
	}
	public interface MongoDBToMXBean extends DuplicatorMXBean
	{
		String getTaskFromCollection();
		String getCurrentId();
	}
	private String m_strTaskFromCollection;
	private Object m_lastId;
	protected abstract ToInterface initTo(Node objSettingNode) throws Exception;
	@Override
	protected DuplicatorMXBean getMBean()
	{
		return new MongoDBToMBean();
	}
	/**
	 * Fills template variables from fields of the source document; a missing or null field leaves
	 * its slot null.
	 */
	private final Object convertValue(FieldSetting objSetting, Document objData, Object objVal)
	{
		String[] arrayVarName = objSetting.getValVarNames(objVal);
		String[] arrayVal = new String[arrayVarName.length];
		for (int n = 0, nLen = arrayVal.length; n < nLen; n++)
		{
			Object objCurVal = objData.get(arrayVarName[n]);
			if (objCurVal != null)
			{
				arrayVal[n] = String.valueOf(objCurVal);
			}
		}
		return objSetting.convertValue(objVal, arrayVal);
	}
	@Override
	protected TaskResult procData(int nIndex, String strTaskID, Node objSettingNode,
			String strFrom, Map<String, FieldSetting> mapField, List<FieldSetting> lstNewField)
			throws Exception
	{
		int conditionCount = 0;
		FindIterable<Document> cursor;
		long total;
		// ID generation is turned off, so the source `_id` always goes to the target.
		setTaskGenID(false);
		m_strTaskFromCollection = XMLProperties.getText(objSettingNode, "fromCollection", false);
		if (m_strTaskFromCollection == null
				|| (m_strTaskFromCollection = m_strTaskFromCollection.trim()).length() == 0)
		{
			return new TaskResult(false, 0, 0, m_lastId, "第" + nIndex + "个设置" + strTaskID
					+ "的fromCollection设置不正确！");
		}
		ToInterface toProcessor = initTo(objSettingNode);
		if (toProcessor == null)
		{
			return new TaskResult(false, 0, 0, m_lastId, "第" + nIndex + "个设置" + strTaskID
					+ "设置不正确！");
		}
		MongoCollection<Document> fromCollection = MongoDBManager.getDB(getTaskFrom(),
				MongoDBObjectMgr.DEFAULT_DB_CLASS).getCollection(m_strTaskFromCollection);
		Document condition = null;
		if (getTaskIdFrom() >= 0)
		{
			// A non-negative starting ID limits the copy to documents with `_id` strictly greater
			// than it; for example, `idFrom` 10 starts from 11. The `$and` form would apply only
			// if a condition were already set.
			Document curCondition = new Document("_id", new Document("$gt", getTaskIdFrom()));
			condition = conditionCount == 0 ? curCondition : new Document("$and", new Document[]
			{ condition, curCondition });
			conditionCount++;
		}
		if (conditionCount > 0)
		{
			cursor = fromCollection.find(condition);
			// The total is counted with the same filter as the cursor, so progress matches the
			// documents actually read.
			total = fromCollection.count(condition);
		}
		else
		{
			cursor = fromCollection.find();
			total = fromCollection.count();
		}
		setTaskTotal(total);
		Document objData;
		StringList lstColName;
		String strColName;
		PropertyDataType newType;
		MongoCursor<Document> iter = cursor.iterator();
		Object objVal;
		Object objNewVal;
		boolean bChange;
		FieldSetting objSetting;
		try
		{
			while (iter.hasNext() && !isStop())
			{
				objData = iter.next();
				bChange = false;
				lstColName = new StringList(objData.keySet());
				// Recorded before the fields are processed, so a stopped or failed run reports the
				// last document reached.
				m_lastId = objData.get("_id");
				toProcessor.newData();
				for (int n = 0, nLen = lstColName.size(); n < nLen; n++)
				{
					strColName = lstColName.getString(n);
					boolean isID = strColName.equals(getTaskIDField());
					newType = null;
					// A setting with a new name converts and renames the field; without one, the
					// field is dropped unless the setting marks it to keep.
					if ((objSetting = mapField.get(strColName)) != null)
					{
						newType = objSetting.getNewType();
						if (objSetting.getNewName() != null)
						{
							objVal = objData.get(strColName);
							objNewVal = objSetting.convertValue(objVal);
							if (objNewVal != objVal)
							{
								objNewVal = convertValue(objSetting, objData, objNewVal);
							}
							strColName = objSetting.getNewName();
						}
						else
						{
							if (!objSetting.isKeep())
							{
								continue;
							}
							objNewVal = objData.get(strColName);
						}
						bChange = true;
					}
					else
					{
						objNewVal = objData.get(strColName);
					}
					// The ID field gets the task prefix in its text form, so a prefixed ID is
					// always a string.
					if (isID && getTaskIDAddPrefix() != null)
					{
						objNewVal = getTaskIDAddPrefix() + objNewVal.toString();
					}
					// The type comes from the setting when it is known; otherwise it is inferred
					// from the value.
					if (newType == null || newType == PropertyDataType.TYPE_UNKNOWN)
					{
						newType = PropertyDataType.get(objNewVal);
					}
					toProcessor.addField(strColName, objNewVal, newType, isID);
				}
				for (FieldSetting objNewSetting : lstNewField)
				{
					objVal = objNewSetting.convertValue(null);
					if (objVal != null)
					{
						toProcessor.addField(objNewSetting.getNewName(), convertValue(objNewSetting, objData, objVal), objNewSetting.getNewType(), false);
						bChange = true;
					}
				}
				m_lWriteStartTime = System.currentTimeMillis();
				m_lTotalRead += (m_lWriteStartTime - m_lReadStartTime);
				toProcessor.saveData();
				countTotal();
			}
		}
		finally
		{
			iter.close();
		}
		// `finish` runs only when the loop ends normally; an exception skips it after the cursor
		// is closed.
		toProcessor.finish();
		return new TaskResult(true, getTaskTotal(), toProcessor.getTargetTotal(), m_lastId, " 的"
				+ m_strTaskFromCollection + "数据到" + toProcessor.getName() + "，");
	}
}
