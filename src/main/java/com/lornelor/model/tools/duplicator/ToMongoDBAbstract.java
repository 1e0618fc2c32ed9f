/*
 * Runs a series of copy tasks, each described by a "duplicate" element of an XML configuration,
 * into a MongoDB collection. Subclasses read the source themselves in procData. process registers
 * a JMX bean, can take ".lock" file locks, calls duplicate, may wait, and then exits the JVM.
 * duplicate loads each task's settings into shared fields and FieldSetting objects, resets the
 * progress counters, and calls taskStart, procData and taskFinish in that order. Subclasses open
 * the target with openMongoDB, write each record through saveData, and call countTotal or skip;
 * these feed the counters that the JMX bean reports.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.mongodb.MongoDBManager;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;
import com.lornelor.util.management.JMException;
import com.lornelor.util.management.MBeanServerFactory;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.security.AccessControlException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ToMongoDBAbstract {
	private static final Logger	log			= LoggerFactory.getLogger("com.lornelor.model.util.DuplicatorAbstract");
	/**
	 * Milliseconds to wait before the forced exit in process, taken from a numeric argument; 0
	 * means the program exits without waiting.
	 */
	private long				m_lQuitWait	= 0;

	/**
	 * A read-only JMX view of the run and task counters, plus stop, which asks the task loop to
	 * end.
	 */
	public interface DuplicatorMXBean {
		int getCountSkip ();
		String getRunTime ();
		String getStartTime ();
		int getTaskCountSkip ();
		int getTaskCurrent ();
		String getTaskFrom ();
		String getTaskID ();
		String getTaskIDAddPrefix();
		String getTaskIDField ();
		int getTaskNum ();
		int getTaskProcNum ();
		String getTaskRunTime ();
		String getTaskStartTime ();
		String getTaskTo ();
		long getTaskTotal ();
		int getTotal ();
		boolean isTaskClean ();
		boolean isTaskGenID ();
		boolean isTaskReplace ();
		void stop ();
	}

	/**
	 * This is an inner class, so each getter reads the enclosing instance's fields at the moment
	 * it is called.
	 */
	protected class GeneralDuplicatorMBean implements DuplicatorMXBean {
		public int getCountSkip () {
			return m_nCountSkip;
		}

		/**
		 * While m_lAllTaskEndTime is still 0 the run is in progress, so the current clock stands
		 * in for the end time.
		 */
		public String getRunTime () {
			return StringUtils.timeToStr ((m_lAllTaskEndTime == 0 ? System.currentTimeMillis () : m_lAllTaskEndTime)
					- m_lAllTaskStartTime);
		}

		public String getStartTime () {
			return StringUtils.timeFormat (m_lAllTaskStartTime, "yyyy-MM-dd HH:mm:ss.S");
		}

		public int getTaskCountSkip () {
			return m_nTaskCountSkip;
		}

		/**
		 * Reports a 1-based task number, or 0 when the loop index is outside 0..m_nTaskNum-1.
		 * After the loop ends, m_nTaskCurrent equals m_nTaskNum, so 0 is shown.
		 */
		public int getTaskCurrent () {
			return (m_nTaskCurrent >= 0 && m_nTaskCurrent < m_nTaskNum ? m_nTaskCurrent + 1 : 0);
		}

		public String getTaskFrom () {
			return m_strTaskFrom;
		}

		public String getTaskID () {
			return m_strTaskID;
		}

		public String getTaskIDAddPrefix() {
			return m_strTaskIDAddPrefix;
		}

		public String getTaskIDField () {
			return m_strTaskIDField;
		}

		public int getTaskNum () {
			return m_nTaskNum;
		}

		public int getTaskProcNum () {
			return m_nTaskProcNum;
		}

		/**
		 * Measured from the current task's start, but it uses the all-task end marker, so it keeps
		 * counting until process records the end of the run.
		 */
		public String getTaskRunTime () {
			return StringUtils.timeToStr ((m_lAllTaskEndTime == 0 ? System.currentTimeMillis () : m_lAllTaskEndTime)
					- m_lTaskStartTime);
		}

		public String getTaskStartTime () {
			return StringUtils.timeFormat (m_lTaskStartTime, "yyyy-MM-dd HH:mm:ss.S");
		}

		public String getTaskTo () {
			return m_strTaskTo;
		}

		public long getTaskTotal () {
			return m_nTaskTotal;
		}

		public int getTotal () {
			return m_nTotal;
		}

		public boolean isTaskClean () {
			return m_bTaskClean;
		}

		public boolean isTaskGenID () {
			return m_bTaskGenID;
		}

		public boolean isTaskReplace () {
			return m_bTaskReplace;
		}

		/**
		 * Only sets the flag. duplicate checks it before starting each task, and subclasses can
		 * poll it through isStop. Nothing here interrupts a procData call that is already running.
		 */
		public void stop () {
			m_bStop = true;
			log.info ("停止处理");
		}
	}

	/**
	 * The outcome of procData. If nothing was processed, duplicate logs the message as a warning;
	 * otherwise it compares the source and target totals.
	 */
	public class TaskResult {
		private boolean	m_bDoProc;
		private long	m_nTotalSource;
		private int		m_nTotalTarget;
		private String	m_strMessage;

		/**
		 * 结果
		 * @param bDoProc 是否处理了，没有处理则是跳过
		 * @param srcTotal 源端数量
		 * @param nTotalTarget 目标端数量
		 * @param strMessage 消息
		 */
		public TaskResult (boolean bDoProc, long srcTotal, int nTotalTarget, String strMessage) {
			m_bDoProc = bDoProc;
			m_nTotalSource = srcTotal;
			m_nTotalTarget = nTotalTarget;
			m_strMessage = strMessage;
		}

		public final boolean isDoProc () {
			return m_bDoProc;
		}

		public final long getTotalSource () {
			return m_nTotalSource;
		}

		public final int getTotalTarget () {
			return m_nTotalTarget;
		}

		public final String getMessage () {
			return m_strMessage;
		}
	}

	private boolean			m_bStop;
	private String			m_strTaskFrom;
	private String			m_strTaskTo;
	private String			m_strTaskID;
	private boolean			m_bTaskClean;
	private boolean			m_bTaskGenID;
	private boolean			m_bTaskReplace;
	/**
	 * The collection name inside the provider named by m_strTaskTo.
	 */
	private String			m_strTaskToCollection;
	private String			m_strTaskIDField;
	/**
	 * This is null when IDs are generated or the prefix is blank. When set, count and remove act
	 * only on _id values that start with it.
	 */
	private String			m_strTaskIDAddPrefix;
	/**
	 * The current task's target, set by openMongoDB. It must be opened before saveData, count() or
	 * checkMongoDB use it.
	 */
	private transient MongoCollection<Document> m_collection;

	// 统计信息
	private int				m_nTotal;
	private int				m_nTaskNum;
	private int				m_nTaskCurrent;
	/**
	 * The expected number of source records for the task, set by subclasses through setTaskTotal.
	 * A value of 0 means unknown and changes which progress line countTotal logs.
	 */
	private long				m_nTaskTotal;
	private long			m_lAllTaskStartTime;
	private long			m_lAllTaskEndTime;
	private int				m_nCountSkip;
	private int				m_nTaskProcNum;
	private int				m_nTaskCountSkip;

	/**
	 * Milliseconds spent between writes (read side) and in writes, added up by saveData and
	 * countTotal, which take turns.
	 */
	protected long			m_lTotalRead;
	protected long			m_lTotalWrite;
	private long			m_lTaskStartTime;
	/**
	 * Start of the window covered by the next progress line. Only countTotal updates it.
	 */
	protected long			m_lProcStartTime;
	protected long			m_lReadStartTime;
	protected long			m_lWriteStartTime;

	/**
	 * Type codes used by the configuration's type and newType settings. getValue converts a raw
	 * value to the matching Java type.
	 */
	protected enum DataType {
		TYPE_STRING ("str"), TYPE_INT ("int"), TYPE_LONG ("long"), TYPE_FLOAT ("float"), TYPE_DATE ("date"), TYPE_BINARY (
				"bin"), TYPE_PATH ("path");

		/**
		 * Keyed by lower-case code and filled once from every constant.
		 */
		private static final Map<String, DataType>	g_mapLookup;

		static {
			g_mapLookup = new HashMap<String, DataType> ();
			final Iterator<DataType> iter = EnumSet.allOf (DataType.class)
					.iterator ();
			while (iter.hasNext ()) {
				final DataType s = iter.next ();
				g_mapLookup.put (s.getCode (), s);
			}
		}

		/**
		 * A null or empty code falls back to "str" (TYPE_STRING). An unknown code gives null.
		 * Matching ignores case, so "INT" yields TYPE_INT.
		 */
		public static DataType get (final String strCode) {
			return g_mapLookup.get (strCode == null || strCode.length () <= 0 ? "str" : strCode
					.toLowerCase ());
		}

		/**
		 * Used only when the argument's static type is not String. There is no default here, and a
		 * null argument throws NullPointerException.
		 */
		public static DataType get (final Object objCode) {
			return g_mapLookup.get (objCode.toString ().toLowerCase ());
		}

		private String	m_strCode;

		DataType (final String strCode) {
			m_strCode = strCode.toLowerCase ();
		}

		public String getCode () {
			return m_strCode;
		}

		@SuppressWarnings("deprecation")
		public Object getValue (final Object objValue) {
			// Null input gives null for every type.
			if (objValue == null) {
				return null;
			}

			switch (this) {
				// An Integer passes through. Values accepted by Util.isNumber go through
				// Util.toInteger with -1 as the fallback. An empty string gives null. Anything
				// else goes to Integer.parseInt, which throws NumberFormatException for text like
				// "abc".
				case TYPE_INT :
					if (objValue instanceof Integer) {
						return objValue;
					} else if (Util.isNumber (objValue)) {
						return Util.toInteger (objValue, -1);
					} else if (objValue.toString ().length () == 0) {
						return null;
					}
					return Integer.parseInt (objValue.toString ());
				case TYPE_LONG :
					if (objValue instanceof Long) {
						return (Long) objValue;
					} else if (Util.isNumber (objValue)) {
						return Util.toLong (objValue, -1);
					} else if (objValue.toString ().length () == 0) {
						return null;
					}
					return Long.parseLong (objValue.toString ());
				// A Double is narrowed to float, and text accepted by Util.isFloat is parsed.
				// Anything failing these checks gives null instead of throwing.
				case TYPE_FLOAT :
					if (objValue instanceof Float) {
						return (Float) objValue;
					} else if (objValue instanceof Double) {
                        return ((Double) objValue).floatValue ();
                    } else if (Util.isFloat (objValue)) {
						return Float.parseFloat (objValue.toString ());
					}
					return null;
				case TYPE_DATE :
					if (objValue instanceof Date) {
						return (Date) objValue;
					}

                    // A Long counts as epoch milliseconds, and "now" or "%now%" in any case means
                    // the current time. Other text is parsed as a long, so "1000" becomes new
                    // Date(1000). Text that is not a number falls through to StringUtils.toDate.
                    try {
                        final long lDate;
                        if (objValue instanceof Long) {
                            lDate = ((Long) objValue).longValue ();
                        } else {
                            final String strVal;
                            if ((strVal = objValue.toString ()).equalsIgnoreCase ("now")
                                    || strVal.equalsIgnoreCase ("%now%")) {
                                lDate = System.currentTimeMillis ();
                            } else {
                                lDate = Long.parseLong (strVal);
                            }
                        }

                        // -1 means no date and maps to null.
                        if (lDate == -1) {
                            return null;
                        } else {
                            return new Date (lDate);
                        }
                    } catch (final NumberFormatException e) {
                        final String strVal = objValue.toString ();
                        return StringUtils.toDate (strVal);
                    }

				case TYPE_BINARY :
					return objValue;
				case TYPE_PATH :
					// 会替换为日期的路径 %yyyyMMddHH%
					final String strVal;
					// Only the first %...% pair is replaced, using its content as a
					// SimpleDateFormat pattern on the current time. So "logs/%yyyy%/a" becomes
					// "logs/", then the four-digit year, then "/a". Separators are then switched
					// to the platform's own.
					if ((strVal = objValue.toString ()).indexOf ('%') >= 0) {
						final int nStart = strVal.indexOf ('%');
						final int nEnd = strVal.indexOf ('%', nStart + 1);
						// A lone % with no closing partner leaves the string as it is, with no
						// separator change.
						if (nEnd > 0) {
							final StringBuffer sbufData = new StringBuffer (strVal.length () + 10);
							sbufData.append (strVal.substring (0, nStart));
							sbufData.append (new SimpleDateFormat (strVal
									.substring (nStart + 1, nEnd)).format (new Date ()));
							sbufData.append (strVal.substring (nEnd + 1));
							return sbufData.toString ()
									.replace (File.separatorChar == '\\' ? '/' : '\\', File.separatorChar);
						}
					}
					return strVal;
				default :
					final String strVal2 = (objValue instanceof String
							? (String)objValue
							: objValue.toString ());
					// The text "null", in any case, maps to null.
					if ("null".equalsIgnoreCase (strVal2)) {
						return null;
					}
					return strVal2;
			}
		}
	}

	/**
	 * One "field" element. It either maps an existing source column (name, keep, type) or, with
	 * new="true", defines an extra column that has no source name. Either kind may carry a new
	 * name, a new type, a default value and a value mapping table.
	 */
	protected class FieldSetting {
		private String					m_strName;
		private boolean					m_bKeep;
		private boolean					m_bNew;
		private DataType				m_objType;
		private String					m_strNewName;
		private String					m_strNote;
		private Map<String, Object>		m_mapValue;
		private DataType				m_objNewType;
		private Object					m_objDefValue;

		public FieldSetting (final Node objNode) {
			// New fields never get a name or type and are never kept. For other fields, keep is
			// true unless it is explicitly false.
			m_bNew = Util.isTrue (XMLProperties.getAttributeValue (objNode, "new"));
			if (!m_bNew) {
				m_strName = XMLProperties.getAttributeValue (objNode, "name");
				m_bKeep = !Util.isFalse (XMLProperties.getAttributeValue (objNode, "keep"));
				m_objType = DataType.get (XMLProperties.getAttributeValue (objNode, "type"));
			} else {
				m_bKeep = false;
			}

			m_strNewName = XMLProperties.getText (objNode, "newName", false);
			if (m_strNewName != null) {
				// A blank newName is stored as null, so callers only need to test for null.
				if ((m_strNewName = m_strNewName.trim ()).length () == 0) {
					m_strNewName = null;
				}
			}
			m_strNote = XMLProperties.getText (objNode, "note", true);
			String strVal = XMLProperties.getText (objNode, "newType", false);
			m_objNewType = (strVal != null ? DataType.get (strVal) : null);

			strVal = XMLProperties.getText (objNode, "defaultValue", false);
			// The default value is converted with newType when one is set, so it matches other
			// converted values.
			m_objDefValue = (m_objNewType != null
					? m_objNewType.getValue (strVal)
					: strVal);

			m_mapValue = new HashMap<String, Object> ();
			final NodeList lstNode;
			final int nLen = (lstNode = XMLProperties.getChildNodes (objNode, "value"))
					.getLength ();

			// Each "value" child maps val to newVal, with newVal converted by newType. If val
			// repeats, the later entry replaces the earlier one.
			for (int n = 0; n < nLen; n++) {
				final Node objValNode = lstNode.item (n);
				strVal = XMLProperties.getText (objValNode, "newVal", false);
				m_mapValue.put (
						XMLProperties.getText (objValNode, "val", true),
						(m_objNewType != null
								? m_objNewType.getValue (strVal)
								: strVal));
			}
		}

		/**
		 * 转换值，使用新类型或使用值映射表
		 */
		public Object convertValue (final Object objVal) {
			// Null input gives the default value. The map lookup uses toString and wins over type
			// conversion. For example, with val "1" mapped to "Y", both Integer 1 and "1" become
			// "Y".
			if (objVal == null) {
				return m_objDefValue;
			}

			final Object objMapVal = m_mapValue.get (objVal.toString ());
			return (objMapVal != null ? objMapVal
					: (m_objNewType != null
							? m_objNewType.getValue (objVal)
							: objVal));
		}
		
		/**
		 * @return the m_strName
		 */
		public final String getName () {
			return m_strName;
		}

		/**
		 * @return the m_bKeep
		 */
		public final boolean isKeep () {
			return m_bKeep;
		}

		/**
		 * @return the m_bNew
		 */
		public final boolean isNew () {
			return m_bNew;
		}

		/**
		 * @return the m_objType
		 */
		public final DataType getType () {
			return m_objType;
		}

		/**
		 * @return the m_strNewName
		 */
		public final String getNewName () {
			return m_strNewName;
		}

		/**
		 * 获取转换值的变量名，替换%% 做为变量名，现只支持字符串
		 */
		public String[] getValVarNames (final Object objVal) {
			// Returns the names between successive % pairs, and only when newType is TYPE_STRING.
			// "%a%-%b%" gives ["a","b"]. After a pair, the search restarts past the closing %, so
			// "%a%b%" gives only ["a"].
			if (objVal != null && m_objNewType == DataType.TYPE_STRING) {
				final String strVal = objVal.toString ();
				int nIndexStart;
				final StringBuffer sbufData = new StringBuffer (strVal.length () + 20);

				int nIndexEnd;
				nIndexStart = strVal.indexOf ('%');
				StringList lstName = new StringList ();
				while (nIndexStart >= 0) {
					// 最后一个了
					if ((nIndexEnd = strVal.indexOf ('%', nIndexStart + 1)) < 0) {
						break;
					}

					lstName.add (strVal.substring (nIndexStart + 1, nIndexEnd));

					nIndexStart = strVal.indexOf ('%', nIndexEnd + 1);
				}

				return lstName.toStringArray ();
			}

			return new String[0];
		}

		/**
		 * 将值中的%变量%依次替换为给定的变量值，现只支持字符串
		 */
		public Object convertValue (final Object objVal, final String[] arrayVarVal) {
			// The value is returned unchanged unless newType is TYPE_STRING.
			if (objVal == null || m_objNewType != DataType.TYPE_STRING) {
				return objVal;
			}

			final String strVal = objVal.toString ();
			int nIndexStart = strVal.indexOf ('%');
			if (nIndexStart >= 0) {
				int nVarIndex = 0;
				int nIndexEnd;
				final StringBuffer sbufData = new StringBuffer (strVal.length () + 20);
				int nIndexLast = 0;
				while (nIndexStart >= 0) {
					// 最后一个了
					if ((nIndexEnd = strVal.indexOf ('%', nIndexStart + 1)) < 0) {
						break;
					}

					sbufData.append (strVal.substring (nIndexLast, nIndexStart));
					// Placeholders take array entries in order. A null entry, or running out of
					// entries, drops the placeholder text. "%a%-%b%" with ["x"] gives "x-".
					if (nVarIndex < arrayVarVal.length) {
						if (arrayVarVal[nVarIndex] != null) {
							sbufData.append (arrayVarVal[nVarIndex]);
						}
						nVarIndex++;
					}
					nIndexLast = nIndexEnd + 1;
					nIndexStart = strVal.indexOf ('%', nIndexEnd + 1);
				}
				// The tail, including any unpaired %, is copied as it is.
				sbufData.append (strVal.substring (nIndexLast));

				return sbufData.toString ();
			}

			return objVal;
		}
	}

	/**
	 * Implemented by subclasses to read the source strTaskFrom and write through saveData. It is
	 * called once per task that has a from value, with a 1-based task number. mapField is keyed by
	 * source column name, and new fields arrive in configuration order.
	 */
	protected abstract TaskResult procData (final int nTaskNum, final String strTaskID,
			final Node objNode, final String strTaskFrom,
			final Map<String, FieldSetting> mapField, List<FieldSetting> m_lstNewField)
					throws Exception;

	/**
	 * duplicate calls this before each task's taskStart. It clears the per-task counters and lines
	 * up the read and write timers with the task start. m_nTotal and m_nCountSkip span all tasks
	 * and are not cleared.
	 */
	protected void resetProgress () {
		m_nTaskProcNum = 0;
		m_nTaskCountSkip = 0;
		m_nTaskTotal = 0;

		m_lTotalRead = 0;
		m_lTotalWrite = 0;
		m_lTaskStartTime = System.currentTimeMillis ();
		m_lWriteStartTime = m_lTaskStartTime;
		m_lReadStartTime = m_lTaskStartTime;
	}

	/**
	 * 累计处理数
	 */
	protected void countTotal () {
		// Call once after each record is written. Time since saveData started the write is added
		// as write time, and the read timer restarts. Every 1000th record of the task logs a
		// percentage and an estimated finish. For example, with 2000 of 10000 done, 0 skipped and
		// 60000 ms elapsed, the estimate is 8000*60000/2000 = 240000 ms from now.
		m_nTotal++;
		m_nTaskProcNum++;
		m_lReadStartTime = System.currentTimeMillis ();
		m_lTotalWrite += m_lReadStartTime - m_lWriteStartTime;
		// When the task total is unknown, a shorter line is also logged on every 1000th record
		// counted across all tasks.
		if (m_nTaskProcNum % 1000 == 0 || (m_nTaskTotal == 0 && m_nTotal % 1000 == 0)) {
			final long lCurTime = System.currentTimeMillis ();
			final long lProcTime = lCurTime - m_lProcStartTime;
			m_lProcStartTime = lCurTime;
			if (m_nTaskProcNum % 1000 == 0) {
				log.info(
						"完成：{}/{}	{}%	总{}ms平均读{}ms平均写{}ms/条 {}",
						StringUtils.numberToStr (m_nTaskProcNum), StringUtils.numberToStr (m_nTaskTotal),
						StringUtils.numberToStr ((double) m_nTaskProcNum * 100 / (double) m_nTaskTotal, 2),
						StringUtils.numberToStr ((double) lProcTime / 1000d, 2),
						StringUtils.numberToStr ((double) m_lTotalRead / (double) m_nTaskProcNum, 2),
						StringUtils.numberToStr ((double) m_lTotalWrite / (double) m_nTaskProcNum, 2),
						StringUtils.timeFormat (lCurTime + ((m_nTaskTotal - m_nTaskProcNum - m_nTaskCountSkip)
								* (lCurTime - m_lTaskStartTime) / m_nTaskProcNum), "MM-dd HH:mm"));
			} else {
				log.info(
						"完成：{}	总{}ms平均读{}ms平均写{}ms/条",
						StringUtils.numberToStr (m_nTotal),
						StringUtils.numberToStr ((double) lProcTime / 1000d, 2),
						StringUtils.numberToStr ((double) m_lTotalRead / (double) m_nTaskProcNum, 2),
						StringUtils.numberToStr ((double) m_lTotalWrite / (double) m_nTaskProcNum, 2));
			}
		}
	}

	/**
	 * 执行转移
	 * @param strXMLConfig 设置的XML配置文件路径
	 */
	public int duplicate (final String strXMLConfig) {
		// Returns 1 only when the configuration cannot be loaded, and 0 otherwise, even if tasks
		// fail.
		final XMLProperties objConfig = new XMLProperties (strXMLConfig);
		if (!objConfig.isLoad ()) {
			log.error("不能加载配置文件：" + strXMLConfig);
			return 1;
		}
		final NodeList lstNode = objConfig.getElements ("duplicate");
		m_nTotal = 0;
		m_bStop = false;
		m_nTaskNum = lstNode.getLength ();
		log.info("共有{}个复制任务", m_nTaskNum);

		// The loop index is a field so the JMX bean can show the running task. A stop request ends
		// the loop before the next task starts.
		for (m_nTaskCurrent = 0; !m_bStop && m_nTaskCurrent < m_nTaskNum; m_nTaskCurrent++) {
			final Node objNode = lstNode.item (m_nTaskCurrent);
			final Map<String, FieldSetting> mapField = new HashMap<String, FieldSetting> ();
			final List<FieldSetting> lstNewField = new ArrayList<FieldSetting> ();
			TaskResult objResult = null;
			
			m_strTaskFrom = XMLProperties.getText (objNode, "from", false);
			m_strTaskTo = XMLProperties.getText (objNode, "to", false);
			m_strTaskID = XMLProperties.getAttributeValue (objNode, "id");
			m_strTaskIDField = XMLProperties.getText (objNode, "idField", true);
			m_bTaskClean = Util.isTrue (XMLProperties.getText (objNode, "clean", false));
			// IDs are generated when genID is true or idField is missing or blank. Because of
			// short-circuiting, idField is stored trimmed only when genID is not true.
			m_bTaskGenID = Util.isTrue (XMLProperties.getText (objNode, "genID", false))
					|| m_strTaskIDField == null
					|| (m_strTaskIDField = m_strTaskIDField.trim ()).length () == 0;
			// replace is true unless it is explicitly false.
			m_bTaskReplace = !Util.isFalse (XMLProperties.getText (objNode, "replace", false));
			m_strTaskToCollection = XMLProperties.getText (objNode, "toCollection", false);

			// The prefix comes from the addprefix attribute of the idField child. It is dropped
			// when IDs are generated or when it is blank.
			m_strTaskIDAddPrefix = XMLProperties.getAttributeValue (XMLProperties.getChildNode (objNode, "idField"), "addprefix");
			if (m_bTaskGenID || (m_strTaskIDAddPrefix != null
					&& (m_strTaskIDAddPrefix = m_strTaskIDAddPrefix.trim ()).length () == 0)) {
				m_strTaskIDAddPrefix = null;
			}
			
			// A task without from is skipped with a warning, and no hooks are called for it.
			if (m_strTaskFrom == null) {
				log.warn("第" + (m_nTaskCurrent + 1) + "个设置" + m_strTaskID
						+ "不正确！");
			} else {
				final NodeList lstFieldNode;
				final int nFieldLen = (lstFieldNode = XMLProperties
						.getChildNodes (objNode, "field")).getLength ();
				for (int nField = 0; nField < nFieldLen; nField++) {
					final FieldSetting objSetting = new FieldSetting (
							lstFieldNode.item (nField));
					if (objSetting.isNew ()) {
						lstNewField.add (objSetting);
					} else {
						// Fields are keyed by source name, so a repeated name replaces the earlier
						// setting.
						mapField.put (objSetting.m_strName, objSetting);
					}
				}
				resetProgress ();
				try {
					taskStart (objNode);
					objResult = procData (m_nTaskCurrent + 1, m_strTaskID, objNode, m_strTaskFrom, mapField,
							lstNewField);
					if (!objResult.isDoProc ()) {
						log.warn(objResult.getMessage ());
					} else {
						// Appends a verdict: equal totals, or "fewer" or "more" followed by the
						// difference. For example, source 100 and target 97 logs fewer by 3.
						log.info("复制"
								+ StringUtils.numberToStr (objResult
										.getTotalSource ())
								+ "条数据完成，耗时："
								+ StringUtils.timeToStr (System
										.currentTimeMillis () - m_lTaskStartTime)
								+ " 从："
								+ m_strTaskFrom
								+ " 到："
								+ m_strTaskTo
								+ objResult.getMessage ()
								+ (objResult.getTotalTarget () == objResult
										.getTotalSource ()
										? "总数一致"
										: objResult.getTotalTarget () < objResult
										.getTotalSource ()
										? "数据少"
												+ (objResult
														.getTotalSource () - objResult
														.getTotalTarget ())
														: "数据多"
														+ (objResult.getTotalTarget () - objResult
																.getTotalSource ())));
					}
				} catch (final RuntimeException e) {
					// A RuntimeException leaves the loop after the finally block has run
					// taskFinish. process then logs it and exits with -1.
					throw e;
				} catch (final Exception e) {
					log.error("复制数据异常：" + e, e);
				} finally {
					// taskFinish gets a null result when procData threw. Its own exceptions are
					// only logged, so later tasks still run.
					try {
						taskFinish (objNode, objResult);
					} catch (final Exception e) {
						log.error("任务结束时发生异常", e);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Includes the subclass's simple name, so each subclass registers under its own JMX name.
	 */
	private final String	m_strMBeanName	= "com.lornelor:type=Duplicator,name="
			+ this.getClass ().getSimpleName ();

	protected DuplicatorMXBean getMBean() {
		return new GeneralDuplicatorMBean ();
	}

	protected long count () {
		return count(m_collection, m_strTaskIDAddPrefix);
	}

	/**
	 * Without a prefix the whole collection is counted. Pattern.quote makes regex characters in
	 * the prefix match literally.
	 */
	protected long count (MongoCollection<Document> collection, String addPrefix) {
		if (addPrefix != null) {
			// The prefix is matched literally, and at least one
			// character must follow it, so an _id equal to the prefix alone is not counted.
			Pattern objPattern = Pattern.compile('^' + Pattern.quote (addPrefix) + ".+$");
			return collection.count(new Document("_id", objPattern));
		}
		return collection.count();
	}

	protected MongoCollection<Document> getDB () {
		return m_collection;
	}

	protected void openMongoDB (boolean isCheckClean) {
		// Uses the current task's provider, collection and prefix. Cleaning happens only when the
		// caller asks for it and the task has clean set.
		m_collection = openMongoDB(m_strTaskTo, m_strTaskToCollection, m_strTaskIDAddPrefix, isCheckClean ? m_bTaskClean : false);
	}

	final protected MongoCollection<Document> openMongoDB (String providerName, String collectionName, String taskIDAddPrefix, boolean isClean) {
		// Looks up the provider through MongoDBManager. With isClean, matching documents (all of
		// them, or those with the prefix) are removed before the collection is returned. A null
		// collection is returned without cleaning.
		MongoCollection<Document> collection = MongoDBManager.getDB (providerName, MongoDBObjectMgr.DEFAULT_DB_CLASS)
				.getCollection(collectionName);
		if (isClean && collection != null) {
			remove (collection, taskIDAddPrefix);
		}
		return collection;
	}

	/**
	 * Needs m_collection to be opened first.
	 */
	final protected void checkMongoDB () {
		if (m_bTaskClean) {
			// 清空不执行其它代码
			remove (m_collection, m_strTaskIDAddPrefix);
		}
	}

	protected boolean remove (MongoCollection<Document> collection, String strAddPrefix) {
		DeleteResult objResult = null;
		// Without a prefix every document in the collection is deleted. With a prefix, only _id
		// values starting with it literally, followed by at least one character, are deleted.
		if (strAddPrefix == null) {
			objResult = collection.deleteMany(new Document());
		} else {
			Pattern objPattern = Pattern.compile('^' + Pattern.quote (strAddPrefix) + ".+$");
			objResult = collection.deleteMany(new Document("_id", objPattern));
		}
		// True whenever deleteMany returned a result, even if nothing was deleted.
		return (objResult != null);
	}

	protected void process (final String[] arrayArg) throws IOException {
		FileOutputStream objLockFileStream = null;
		FileLock objLock = null;
		try {
			// Any bean already registered under this name is replaced. JMX failures are logged and
			// the run continues.
			if (MBeanServerFactory.getMBeanServer().isRegistered(m_strMBeanName)) {
				MBeanServerFactory.getMBeanServer().unregisterMBean(m_strMBeanName);
				log.info("multiple instances for same host, jmx numbers might be off");
			}
			MBeanServerFactory.getMBeanServer().registerMBean(getMBean(), m_strMBeanName);
		} catch (JMException e) {
			log.info("JMX registration error: " + e + "\nContinuing...");
		} catch (AccessControlException e) {
			log.info("JMX registration error: " + e + "\nContinuing...");
		}

		m_lAllTaskStartTime = System.currentTimeMillis ();
		m_lAllTaskEndTime = 0;
		m_nCountSkip = 0;
		try {
			// 检查锁定控制文件
			for (int n = 1; n < arrayArg.length; n++) {
				if (!arrayArg[n].endsWith (".lock")) {
					continue;
				}
				objLockFileStream = new FileOutputStream (arrayArg[n]);
				objLock = objLockFileStream.getChannel().tryLock ();
				if (objLock == null) {
					return;
				}
			}

			// The first argument is the configuration path. If it is missing or empty, no tasks
			// run.
			if (arrayArg.length > 0 && arrayArg[0] != null && arrayArg[0].length () > 0) {
				duplicate (arrayArg[0]);
			} else {
				log.info("没有指定复制配置文件。");
			}

			m_lAllTaskEndTime = System.currentTimeMillis ();
			if (arrayArg.length > 1) {
				// Each later argument that parses as a long overwrites the wait, so the last
				// numeric one wins. Lock file names fail to parse and are ignored. With
				// "conf.xml", "run.lock", "5000" the wait is 5000 ms.
				for (int n = 1; n < arrayArg.length; n++) {
					try {
						m_lQuitWait = Long.parseLong (arrayArg[n]);
					} catch (final Exception e) {
						// 忽略处理异常
					}
				}
				if (m_lQuitWait > 0) {
					System.out.println ("按回车退出...");
					// Whichever comes first ends the run: the timer thread calling System.exit
					// after m_lQuitWait ms, or Enter being pressed, which lets the normal cleanup
					// and exit run.
					new Thread () {
						public void run() {
							try {
								Thread.sleep (m_lQuitWait);
							} catch (InterruptedException e) {}
							System.exit (0);
						}
					}.start ();
					System.in.read ();
				}
			}
		} catch (final VirtualMachineError e) {
			// System.exit does not return, so the finally block below is not reached on these
			// error paths.
			log.error("虚拟机异常。运行时间："
					+ StringUtils.timeToStr (System.currentTimeMillis () - m_lAllTaskStartTime), e);
			System.exit (-1);
		} catch (final Throwable e) {
			log.error("运行异常。运行时间："
					+ StringUtils.timeToStr (System.currentTimeMillis () - m_lAllTaskStartTime), e);
			System.exit (-1);
		} finally {
			log.info("处理完成，运行时间："
					+ StringUtils.timeToStr (m_lAllTaskEndTime - m_lAllTaskStartTime));

			// The lock is released before its stream is closed, and then the JMX bean is
			// unregistered.
			if (objLock != null) {
				objLock.release();
			}
			if (objLockFileStream != null) {
				objLockFileStream.close();
			}
			try {
				// 确认卸载
				if (MBeanServerFactory.getMBeanServer().isRegistered(m_strMBeanName)) {
					MBeanServerFactory.getMBeanServer().unregisterMBean(m_strMBeanName);
				}
			} catch (JMException e) {
				log.info("jmx de-registration error, continuing", e);
			}
		}
		// After a normal run the JVM exits with 0, so this method never returns to its caller
		// except through the early lock return.
		System.exit (0);
	}

	protected boolean isIDField (final String strColName) {
		// Compares with the configured idField, ignoring case. It is false when no idField is set.
		return (m_strTaskIDField != null
				&& m_strTaskIDField.equalsIgnoreCase (strColName));
	}

	/**
	 * @return the m_bTaskClean
	 */
	final protected boolean isTaskClean () {
		return m_bTaskClean;
	}

	/**
	 * @param bClean
	 *            the m_bTaskClean to set
	 */
	final protected void setTaskClean (final boolean bClean) {
		this.m_bTaskClean = bClean;
	}

	/**
	 * @return the m_bTaskGenID
	 */
	final protected boolean isTaskGenID () {
		return m_bTaskGenID;
	}

	/**
	 * @param bGenID
	 *            the m_bTaskGenID to set
	 */
	final protected void setTaskGenID (final boolean bGenID) {
		this.m_bTaskGenID = bGenID;
	}

	/**
	 * @return the m_bTaskReplace
	 */
	final protected boolean isTaskReplace () {
		return m_bTaskReplace;
	}

	/**
	 * @param bReplace
	 *            the m_bTaskReplace to set
	 */
	final protected void setTaskReplace (final boolean bReplace) {
		this.m_bTaskReplace = bReplace;
	}

	/**
	 * @return the m_bStop
	 */
	final protected boolean isStop () {
		return m_bStop;
	}

	/**
	 * @return the m_strTaskIDField
	 */
	final protected String getTaskIDField () {
		return m_strTaskIDField;
	}

	final protected String getTaskIDAddPrefix () {
		return m_strTaskIDAddPrefix;
	}

	final protected String getTaskFrom () {
		return m_strTaskFrom;
	}

	/**
	 * @return the m_strTaskTo
	 */
	final protected String getTaskTo () {
		return m_strTaskTo;
	}

	/**
	 * @param strTo
	 *            the m_strTaskTo to set
	 */
	final protected void setTaskTo (String strTo) {
		// A null or blank value is ignored and the previous target is kept; any other value is
		// stored trimmed.
		if (strTo != null && (strTo = strTo.trim ()).length () > 0) {
			m_strTaskTo = strTo;
		}
	}

	/**
	 * @return the m_strTaskToCollection
	 */
	final protected String getTaskToCollection () {
		return m_strTaskToCollection;
	}

	/**
	 * @param strToCollection
	 *            the m_strTaskToCollection to set
	 */
	final protected void setTaskToCollection (String strToCollection) {
		// Same rule as setTaskTo: a blank name keeps the previous collection.
		if (strToCollection != null && (strToCollection = strToCollection.trim ()).length () > 0
				) {
			m_strTaskToCollection = strToCollection;
		}
	}

	protected boolean saveData (final Document data) throws Exception {
		UpdateResult result = null;
		final List<String> lstRemove = new ArrayList<String> ();
		Map<String, Map<String, Object>> mapAdd = new HashMap<String, Map<String, Object>> ();
		// Keys with a dot after the first character are grouped into nested maps. "addr.city" and
		// "addr.zip" become "addr" holding {city, zip}. Only the first dot splits, so "a.b.c"
		// becomes "a" holding {"b.c"}. A key starting with a dot is left alone.
		for (String strKey : data.keySet()) {
			int nIndex;
			if ((nIndex = strKey.indexOf('.')) > 0) {
				String strFieldName = strKey.substring(0, nIndex);
				Map<String, Object> mapField = mapAdd.get(strFieldName);
				if (mapField == null) {
					mapField = new HashMap<String, Object> ();
					mapAdd.put(strFieldName, mapField);
				}
				mapField.put(strKey.substring(nIndex + 1), data.get(strKey));
				lstRemove.add(strKey);
			}
		}

		// Keys are gathered first and removed afterwards so the key set is not changed while it is
		// being iterated. A nested map replaces any existing top-level key with the same name.
		for (final String strKey : lstRemove) {
			data.remove(strKey);
		}
		for (String strKey : mapAdd.keySet()) {
			data.put(strKey, mapAdd.get(strKey));
		}
		
		// Time since the read timer started counts as read time. The write timer starts here, and
		// countTotal closes it.
		m_lWriteStartTime = System.currentTimeMillis ();
		m_lTotalRead += m_lWriteStartTime - m_lReadStartTime;
		if (m_bTaskGenID) {
			// The generated UUID string replaces any _id that came from the source.
			data.put("_id",  UUID.randomUUID().toString());
		}
		// With clean set, records are inserted directly. With genID or replace, they are upserted
		// by _id. Otherwise an existing _id counts as a skip, the method returns false, and
		// taskData is not called.
		if (m_bTaskClean) {
			// 数据已清空
			m_collection.insertOne(data);
		} else if (m_bTaskGenID || m_bTaskReplace) {
			result = m_collection.replaceOne(new Document("_id", data.get("_id")), data, new ReplaceOptions().upsert(true));
		} else {
			if (m_collection.count(new Document("_id", data.get("_id"))) > 0) {
				skip();
				return false;
			}
			m_collection.insertOne(data);
		}
		if (!m_bTaskClean && (m_bTaskGenID || m_bTaskReplace) && result == null) { // 数据更新成功都会返回不为null
			log.info("更新ID为：{}的数据失败：{}", data.get("_id"), (result != null ? result : ""));
		}

		// taskData runs after each successful write. A true return means the record was inserted
		// or replaced.
		taskData(data);
		return true;
	}

	protected long getTaskTotal () {
		return m_nTaskTotal;
	}

	/**
	 * Subclasses should set this before counting records, so countTotal can report a percentage
	 * and an estimated finish.
	 */
	protected void setTaskTotal (long total) {
		m_nTaskTotal = total;
	}

	/**
	 * Counts a skip for the task and for the whole run. The task count lowers the remaining total
	 * used in countTotal's estimate.
	 */
	protected void skip () {
		m_nTaskCountSkip++;
		m_nCountSkip++;
	}

	// 子类可根据业务需要实现
	protected void taskStart (final Node objNode) throws Exception {
	}

	// 子类可根据业务需要实现
	protected void taskData (Document data) throws Exception {
	}

	/**
	 * Called in duplicate's finally block for each task that has a from value, with a null result
	 * if procData threw.
	 */
	protected void taskFinish (final Node objNode, final TaskResult objResult)
			throws Exception {
	}
}
