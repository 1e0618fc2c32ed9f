/*
 * Runs a sequence of data-copy tasks read from an XML configuration file, and leaves the actual
 * reading and writing to a subclass through procData. process registers a JMX bean and can take a
 * non-blocking file lock named by a '.lock' argument. It then calls duplicate on the config path
 * and ends the JVM. duplicate walks the 'duplicate' elements in order until they run out or a stop
 * is requested. For each one it loads the settings into shared instance fields, builds
 * FieldSetting objects from its 'field' children, and calls taskStart, procData and taskFinish in
 * that order. Subclasses report progress through resetProgress, countTotal and skip, and the bean
 * reads the same fields to show live status and estimates.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.PropertyDataType;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;
import com.lornelor.util.management.JMException;
import com.lornelor.util.management.MBeanServerFactory;
import com.mongodb.DBObject;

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
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All task settings and counters live in instance fields that each task overwrites, so one
 * instance runs one task at a time.
 */
public abstract class DuplicatorAbstract {
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.model.util.DuplicatorAbstract");

	/**
	 * Operation named by a task's 'operate' text; the lookup lowercases the code, so 'DEL' or
	 * 'Del' both map to DELETE.
	 */
	public static enum OPERATION {
		ADD("add"), DELETE("del");

		/**
		 * Filled once by the static block below from each constant's code.
		 */
		private static final Map<String, OPERATION> g_mapLookup = new HashMap<String, OPERATION>();

		static {
			for (OPERATION s : EnumSet.allOf(OPERATION.class)) {
				g_mapLookup.put(s.m_code, s);
			}
		}

		private String m_code;

		/**
		 * Returns null for a null or unknown code, and duplicate then falls back to ADD.
		 */
		public static OPERATION get(String code) {
			return (code != null) ? g_mapLookup.get(code.toLowerCase()) : null;
		}

		OPERATION(String code) {
			this.m_code = code;
		}
	}

	/**
	 * Management view of the run; process registers whatever getMBean returns, under a name built
	 * from the concrete class's simple name.
	 */
	public interface DuplicatorMXBean {
		int getCountSkip();

		String getRunTime();

		String getStartTime();

		String getTaskConditionColName();

		String getTaskConditionMatch();

		String getTaskConditionValue();

		int getTaskCountSkip();

		int getTaskCurrent();

		String getTaskFilterColName();

		String getTaskFilterMatch();

		String getTaskFilterValue();

		String getTaskFinishTime();

		String getTaskFrom();

		String getTaskID();

		String getTaskIDAddPrefix();

		String getTaskIDField();

		long getTaskIdFrom();

		int getTaskNum();

		OPERATION getTaskOperation();

		int getTaskProcNum();

		String getTaskRunTime();

		int getTaskSpeed();

		String getTaskStartTime();

		String getTaskTo();

		long getTaskTotal();

		int getTotal();

		boolean isTaskClean();

		boolean isTaskGenID();

		boolean isTaskReplace();

		boolean isTaskSaveConfig();

		boolean isTaskSkipBySize();

		// 用来停止当前任务
		public void stop();
	}

	/**
	 * An inner, non-static class, so each getter reads the enclosing duplicator's fields directly
	 * and returns their current values rather than a snapshot.
	 */
	protected class GeneralDuplicatorMBean implements DuplicatorMXBean {
		public int getCountSkip() {
			return m_nCountSkip;
		}

		/**
		 * An end time of 0 means the run is still going, so the duration is measured up to now;
		 * e.g. a start 300000 ms ago passes 300000 to timeToStr.
		 */
		public String getRunTime() {
			return StringUtils.timeToStr(((m_lAllTaskEndTime == 0) ? System.currentTimeMillis() : m_lAllTaskEndTime)
					- m_lAllTaskStartTime);
		}

		public String getStartTime() {
			return StringUtils.timeFormat(m_lAllTaskStartTime, "yyyy-MM-dd HH:mm:ss.S");
		}

		public String getTaskConditionColName() {
			return m_taskConditionColName;
		}

		public String getTaskConditionMatch() {
			return m_taskConditionMatch;
		}

		public String getTaskConditionValue() {
			return m_taskConditionValue;
		}

		public int getTaskCountSkip() {
			return m_nTaskCountSkip;
		}

		/**
		 * Turns the zero-based loop index into a one-based task number, and reports 0 before any
		 * task is loaded (task count 0) or once the index has passed the last task.
		 */
		public int getTaskCurrent() {
			return (m_nTaskCurrent >= 0 && m_nTaskCurrent < m_nTaskNum) ? (m_nTaskCurrent + 1) : 0;
		}

		public String getTaskFilterColName() {
			return m_taskFilterColName;
		}

		public String getTaskFilterMatch() {
			return m_taskFilterMatch;
		}

		public String getTaskFilterValue() {
			return m_taskFilterValue;
		}

		/**
		 * Returns null until the first record is counted, which also keeps the division below off
		 * zero. While running, it extrapolates linearly from the time spent per record; e.g. 200
		 * of 1000 done after 60 s gives now + 60000*800/200 ms = now + 240 s. Once the run has
		 * ended it returns the recorded end time instead.
		 */
		public String getTaskFinishTime() {
			if (m_nTaskProcNum == 0) {
				return null;
			}

			long endTime;
			if (m_lAllTaskEndTime == 0) {
				endTime = System.currentTimeMillis()
						+ (System.currentTimeMillis() - m_lTaskStartTime)
								* (getTaskTotal() - m_nTaskProcNum)
								/ m_nTaskProcNum;
			} else {
				endTime = m_lAllTaskEndTime;
			}

			return StringUtils.timeFormat(endTime, "yyyy-MM-dd HH:mm:ss.S");
		}

		public String getTaskFrom() {
			return m_strTaskFrom;
		}

		public String getTaskID() {
			return m_strTaskID;
		}

		public String getTaskIDAddPrefix() {
			return m_strTaskIDAddPrefix;
		}

		public String getTaskIDField() {
			return m_strTaskIDField;
		}

		public long getTaskIdFrom() {
			return m_taskIdFrom;
		}

		public int getTaskNum() {
			return m_nTaskNum;
		}

		public OPERATION getTaskOperation() {
			return m_taskOperation;
		}

		public int getTaskProcNum() {
			return m_nTaskProcNum;
		}

		/**
		 * Measured from the current task's start, which resetProgress sets, not from the start of
		 * the whole run.
		 */
		public String getTaskRunTime() {
			return StringUtils.timeToStr(((m_lAllTaskEndTime == 0) ? System.currentTimeMillis() : m_lAllTaskEndTime)
					- m_lTaskStartTime);
		}

		/**
		 * Records per minute; e.g. 500 records in 30000 ms gives 500*60000/30000 = 1000.
		 */
		public int getTaskSpeed() {
			long runTime = ((m_lAllTaskEndTime == 0) ? System.currentTimeMillis() : m_lAllTaskEndTime)
					- m_lTaskStartTime;
			// The long cast makes the product long, so it does not overflow int once a task passes
			// about 35791 records.
			return (int) (m_nTaskProcNum * (long) 60000 / runTime);
		}

		public String getTaskStartTime() {
			return StringUtils.timeFormat(m_lTaskStartTime, "yyyy-MM-dd HH:mm:ss.S");
		}

		public String getTaskTo() {
			return m_strTaskTo;
		}

		public long getTaskTotal() {
			return m_nTaskTotal;
		}

		public int getTotal() {
			return m_nTotal;
		}

		public boolean isTaskClean() {
			return m_bTaskClean;
		}

		public boolean isTaskGenID() {
			return m_bTaskGenID;
		}

		public boolean isTaskReplace() {
			return m_bTaskReplace;
		}

		public boolean isTaskSaveConfig() {
			return m_bTaskSaveConfig;
		}

		public boolean isTaskSkipBySize() {
			return m_bTaskSkipBySize;
		}

		/**
		 * Only sets the flag. duplicate checks it before each task and subclasses can poll isStop,
		 * so the task that is running goes on until it checks.
		 */
		public void stop() {
			m_bStop = true;
			log.info("停止处理");
		}
	}

	/**
	 * One 'field' element of a task. With new='true' it is a field that exists only in the target;
	 * otherwise it describes a source field by its name, keep and type attributes. It holds the
	 * rename, the target type, a default for null values and a value-mapping table.
	 */
	protected class FieldSetting {
		// 原字段
		private String m_strName;
		private boolean m_bKeep;
		private boolean m_bNew;
		private PropertyDataType m_objType;

		// 新字段
		private String m_strNewName;
		private String m_strNote;
		private Map<String, Object> m_mapValue;
		private PropertyDataType m_objNewType;
		private Object m_objDefValue;

		public FieldSetting(Node objNode) {
			m_bNew = Util.isTrue(XMLProperties.getAttributeValue(objNode, "new"));

			// New fields have no source name or type and are never kept. For source fields, keep
			// stays on unless the attribute reads as false.
			if (!m_bNew) {
				m_strName = XMLProperties.getAttributeValue(objNode, "name");
				m_bKeep = !Util.isFalse(XMLProperties.getAttributeValue(objNode, "keep"));
				m_objType = PropertyDataType.get(XMLProperties.getAttributeValue(objNode, "type"));
			} else {
				m_bKeep = false;
			}

			m_strNewName = XMLProperties.getText(objNode, "newName", false);

			// A blank newName is stored as null, so callers only need to test for null.
			if (m_strNewName != null) {
				m_strNewName = m_strNewName.trim();
				if (m_strNewName.length() == 0) {
					m_strNewName = null;
				}
			}

			m_strNote = XMLProperties.getText(objNode, "note", true);

			// newType drives all conversion; without it, the default and the mapped values stay as
			// raw strings.
			String strVal = XMLProperties.getText(objNode, "newType", false);
			m_objNewType = (strVal != null) ? PropertyDataType.get(strVal) : null;

			strVal = XMLProperties.getText(objNode, "defaultValue", false);
			// The default is converted once here, so convertValue can return it as is.
			m_objDefValue = (m_objNewType != null) ? getValue(m_objNewType, strVal) : strVal;

			// Each 'value' child maps a source text (val) to a replacement (newVal) that is
			// already converted to the target type. If two children share the same val, the later
			// one overwrites the earlier.
			m_mapValue = new HashMap<>();
			NodeList lstNode = XMLProperties.getChildNodes(objNode, "value");
			int nLen = lstNode.getLength();
			for (int n = 0; n < nLen; n++) {
				Node objValNode = lstNode.item(n);

				strVal = XMLProperties.getText(objValNode, "newVal", false);
				m_mapValue.put(XMLProperties.getText(objValNode, "val", true),
						(m_objNewType != null) ? getValue(m_objNewType, strVal) : strVal);
			}
		}

		/**
		 * Null input becomes the default. Otherwise the value's string form is looked up first, so
		 * a mapping wins over type conversion; e.g. with '1'->'yes', both Integer 1 and "1" become
		 * 'yes'. A mapping whose replacement is null cannot be told apart from no mapping, so such
		 * a value is converted normally.
		 */
		public Object convertValue(Object objVal) {
			if (objVal == null) {
				return m_objDefValue;
			}

			Object objMapVal = m_mapValue.get(objVal.toString());

			return (objMapVal != null) ? objMapVal
					: ((m_objNewType != null) ? getValue(m_objNewType, objVal) : objVal);
		}

		public final String getName() {
			return m_strName;
		}

		public final boolean isKeep() {
			return m_bKeep;
		}

		public final boolean isNew() {
			return m_bNew;
		}

		public final PropertyDataType getType() {
			return m_objType;
		}

		public final String getNewName() {
			return m_strNewName;
		}

		public final PropertyDataType getNewType() {
			// Falls back to the source type when no newType is set or when it is TYPE_UNKNOWN.
			return (m_objNewType != null && m_objNewType != PropertyDataType.TYPE_UNKNOWN) ? m_objNewType : m_objType;
		}

		/**
		 * Works only for string targets. It collects the names between pairs of percent signs, in
		 * order, and pairs with convertValue(Object, String[]), which fills them in the same
		 * order. E.g. 'a%x%b%y%' gives [x, y], and '%a%%b%' gives [a, b] because scanning resumes
		 * after each closing '%'. An unpaired trailing '%' is ignored.
		 */
		public String[] getValVarNames(Object objVal) {
			if (objVal != null && m_objNewType == PropertyDataType.TYPE_STRING) {
				String strVal = objVal.toString();
				StringList lstName = new StringList();

				int nIndexStart = strVal.indexOf('%');
				int nIndexEnd;
				while (nIndexStart >= 0) {
					nIndexEnd = strVal.indexOf('%', nIndexStart + 1);
					if (nIndexEnd < 0) {
						break;
					}
					
					lstName.add(strVal.substring(nIndexStart + 1, nIndexEnd));

					nIndexStart = strVal.indexOf('%', nIndexEnd + 1);
				}

				return lstName.toStringArray();
			}

			return new String[0];
		}

		@SuppressWarnings("incomplete-switch")
		public Object getValue(PropertyDataType type, Object objValue) {
			if (objValue == null) {
				return null;
			}

			switch (type) {
			case TYPE_BINARY:
				return objValue;
			// A date accepts a Date, a Long of epoch milliseconds, 'now' or '%now%' for the
			// current time, or a numeric string. The value -1 means no date and gives null. Text
			// that is not a number lands in the NumberFormatException handler and is parsed by
			// StringUtils.toDate.
			case TYPE_DATE:
				if (objValue instanceof Date) {
					return (Date) objValue;
				} else {
					try {
						long lDate;

						if (objValue instanceof Long) {
							lDate = ((Long) objValue).longValue();
						} else {
							String strVal = objValue.toString();

							if (strVal.equalsIgnoreCase("now") || strVal.equalsIgnoreCase("%now%")) {
								lDate = System.currentTimeMillis();
							} else {
								lDate = Long.parseLong(strVal);
							}
						}

						if (lDate == -1) {
							return null;
						} else {
							return new Date(lDate);
						}
					} catch (NumberFormatException e) {
						String strVal = objValue.toString();

						return (Date) StringUtils.toDate(strVal);
					}
				}
			// This type yields Float values in every branch: Float passes through, Double is
			// turned into a float, text is parsed when Util.isFloat accepts it, and anything else
			// gives null.
			case TYPE_DOUBLE:
				if (objValue instanceof Float) {
					return (Float) objValue;
				} else if (objValue instanceof Double) {
					return (Float) ((Double) objValue).floatValue();
				} else if (Util.isFloat(objValue)) {
					return Float.parseFloat(objValue.toString());
				} else {
					return null;
				}
			// An Integer passes through. Values Util.isNumber accepts go through toInteger with -1
			// as the fallback. Empty text gives null, and other text goes to Integer.parseInt,
			// which throws on non-numeric input.
			case TYPE_INT:
				if (objValue instanceof Integer) {
					return objValue;
				} else if (Util.isNumber(objValue)) {
					return Util.toInteger(objValue, -1);
				} else {
					return (objValue.toString().length() == 0) ? null : Integer.parseInt(objValue.toString());
				}
			// Same order of cases as TYPE_INT, producing Long values.
			case TYPE_LONG:
				if (objValue instanceof Long) {
					return (Long) objValue;
				} else if (Util.isNumber(objValue)) {
					return Util.toLong(objValue, -1);
				} else {
					return (objValue.toString().length() == 0) ? null : Long.parseLong(objValue.toString());
				}
			// Replaces only the first %...% pair with the current time formatted by that
			// SimpleDateFormat pattern, then turns the other platform's separator into the local
			// one. E.g. on a '/' system, 'logs\\%yyyy%\\a' becomes 'logs/<year>/a'. Text without a
			// complete pair is returned unchanged, separators included.
			case TYPE_PATH: {
				String strVal = objValue.toString();
				if (strVal.indexOf('%') >= 0) {
					int nStart = strVal.indexOf('%');
					int nEnd = strVal.indexOf('%', nStart + 1);
					if (nEnd > 0) {
						StringBuffer sbufData = new StringBuffer(strVal.length() + 10);
						sbufData.append(strVal.substring(0, nStart));
						sbufData.append(new SimpleDateFormat(strVal.substring(nStart + 1, nEnd)).format(new Date()));
						sbufData.append(strVal.substring(nEnd + 1));
						return sbufData.toString().replace((File.separatorChar == '\\') ? '/' : '\\',
								File.separatorChar);
					}
				}

				return strVal;
			}
			// For strings and any other type, the text 'null' in any letter case becomes a real
			// null.
			default: {
				String strVal = (objValue instanceof String) ? (String) objValue : objValue.toString();
				if ("null".equalsIgnoreCase(strVal)) {
					strVal = null;
				}

				return strVal;
			}
			}
		}

		/**
		 * For string targets, fills each %name% with the arrayVarVal entries in order. A null
		 * entry removes its placeholder, and placeholders past the array's end are dropped. An
		 * unpaired '%' and the text after it are kept. E.g. 'id-%a%-%b%' with ['7', null] gives
		 * 'id-7-'. arrayVarVal is read once a pair is found, so it must not be null then. Other
		 * targets, or text without '%', come back unchanged.
		 */
		public Object convertValue(Object objVal, String[] arrayVarVal) {
			if (objVal != null && m_objNewType == PropertyDataType.TYPE_STRING) {
				String strVal = objVal.toString();

				int nIndexStart = strVal.indexOf('%');
				if (nIndexStart >= 0) {
					int nIndexEnd;
					int nIndexLast = 0;

					int nVarIndex = 0;
					StringBuffer sbufData = new StringBuffer(strVal.length() + 20);
					while (nIndexStart >= 0) {
						nIndexEnd = strVal.indexOf('%', nIndexStart + 1);
						if (nIndexEnd < 0) {
							break;
						}

						// 变量前的普通文本
						sbufData.append(strVal.substring(nIndexLast, nIndexStart));
						
						if (nVarIndex < arrayVarVal.length) {
							if (arrayVarVal[nVarIndex] != null) {
								sbufData.append(arrayVarVal[nVarIndex]);
							}
							nVarIndex++;
						}
						
						// Moving past the closing '%' keeps the placeholder itself from being
						// copied.
						nIndexLast = nIndexEnd + 1;
						nIndexStart = strVal.indexOf('%', nIndexEnd + 1);
					}
					sbufData.append(strVal.substring(nIndexLast));

					objVal = sbufData.toString();
				}
			}

			return objVal;
		}
	}

	/**
	 * What procData returns. duplicate compares the source and target counts in its summary, may
	 * write the current id back to idFrom, and logs the message as a warning when nothing was
	 * processed or appends it to the summary otherwise.
	 */
	protected class TaskResult {
		private boolean m_bDoProc;
		private long m_nTotalSource;
		private int m_nTotalTarget;
		private Object m_currentId;
		private String m_strMessage;

		public TaskResult(boolean bDoProc, long srcTotal, int nTotalTarget, Object currentId, String strMessage) {
			m_bDoProc = bDoProc;
			m_nTotalSource = srcTotal;
			m_nTotalTarget = nTotalTarget;
			m_currentId = currentId;
			m_strMessage = strMessage;
		}

		public final boolean isDoProc() {
			return m_bDoProc;
		}

		public final long getTotalSource() {
			return m_nTotalSource;
		}

		public final int getTotalTarget() {
			return m_nTotalTarget;
		}

		public final Object getCurrentId() {
			return m_currentId;
		}

		public final String getMessage() {
			return m_strMessage;
		}
	}

	/**
	 * Milliseconds process waits before exiting, taken from a numeric argument; 0 means exit at
	 * once.
	 */
	private long m_lQuitWait = 0;
	// 基本属性
	// 停止程序运行标志
	private boolean m_bStop;

	// 设置属性
	private String m_strTaskFrom;
	private String m_strTaskTo;
	private String m_strTaskID;
	private boolean m_bTaskClean;
	private String m_taskConditionColName;
	private String m_taskConditionMatch;
	private String m_taskConditionValue;
	private String m_taskFilterColName;
	private String m_taskFilterMatch;
	private String m_taskFilterValue;

	private OPERATION m_taskOperation;
	private boolean m_bTaskGenID;
	private boolean m_bTaskReplace;
	private boolean m_bTaskSaveConfig;
	private boolean m_bTaskSkipBySize;

	private String m_strTaskIDField;
	// 字段数据处理完毕后，ID前面要加的前缀
	private String m_strTaskIDAddPrefix;
	/**
	 * -1 when idFrom is absent or not numeric, because StringUtils.toLong is given -1 as its
	 * fallback.
	 */
	private long m_taskIdFrom;

	/**
	 * Records counted over every task of one duplicate call. It is reset at the start of
	 * duplicate, unlike the per-task counters that resetProgress clears.
	 */
	private int m_nTotal;
	private int m_nTaskNum;
	private int m_nTaskCurrent;
	/**
	 * Expected record count of the current task, set through setTaskTotal. 0 means unknown, which
	 * changes when countTotal logs.
	 */
	private long m_nTaskTotal;
	// 显示程序开始和结束运行的时间
	private long m_lAllTaskStartTime;
	private long m_lAllTaskEndTime;
	// 分析处理用
	private int m_nCountSkip;
	/**
	 * Records counted in the current task; the divisor for every average and estimate.
	 */
	private int m_nTaskProcNum;
	private int m_nTaskCountSkip;
	// 性能检测用
	protected long m_lTotalRead;
	/**
	 * This class only resets m_lTotalRead; the write total grows in countTotal by the time since
	 * m_lWriteStartTime.
	 */
	protected long m_lTotalWrite;
	private long m_lTaskStartTime;
	protected long m_lProcStartTime;
	protected long m_lReadStartTime;
	protected long m_lWriteStartTime;

	/**
	 * Does the copy for one task. nTaskIndex is one-based, mapField is keyed by source field name,
	 * and lstNewField holds the new fields in config order. The result must not be null, because
	 * duplicate calls isDoProc on it at once. Checked exceptions are logged and the loop moves on
	 * to the next task. A RuntimeException leaves duplicate, and process then logs it and exits
	 * with -1.
	 */
	protected abstract TaskResult procData(int nTaskIndex, String strTaskId, Node objNode, String strTaskFrom,
			Map<String, FieldSetting> mapField, List<FieldSetting> lstNewField) throws Exception;

	/**
	 * duplicate calls this before taskStart for each task, so the per-task counters and the read
	 * and write timers all start from the same instant.
	 */
	protected void resetProgress() {
		// 重置性能检测
		m_nTaskProcNum = 0;
		m_nTaskCountSkip = 0;
		m_nTaskTotal = 0;
		m_lTotalRead = 0l;
		m_lTotalWrite = 0l;
		m_lTaskStartTime = System.currentTimeMillis();
		m_lWriteStartTime = m_lTaskStartTime;
		m_lReadStartTime = m_lTaskStartTime;
	}

	/**
	 * Called once per processed record. The time since the write timer started is added to the
	 * write total, and the read timer restarts. A line is logged at each 1000th record of the
	 * task, at the task's last expected record, or, when the total is unknown (0), at each 1000th
	 * record overall.
	 */
	protected void countTotal() {
		m_nTotal++;

		m_nTaskProcNum++;

		boolean isShowInfo = (m_nTaskProcNum % 1000 == 0);

		m_lReadStartTime = System.currentTimeMillis();
		m_lTotalWrite += (m_lReadStartTime - m_lWriteStartTime);

		if (m_nTaskProcNum == m_nTaskTotal || isShowInfo || (m_nTaskTotal == 0 && m_nTotal % 1000 == 0)) {
			long lCurTime = System.currentTimeMillis();
			long lProcTime = lCurTime - m_lProcStartTime;
			m_lProcStartTime = lCurTime;

			// Each 1000th record of the task gets the detailed line with percentage and estimated
			// finish; the shorter line covers the other cases. E.g. 2000 of 10000 done with 0
			// skips after 100 s gives now + 8000*100000/2000 ms = now + 400 s.
			if (isShowInfo) {
				log.info(
						"完成：{}/{}	{}%	总{}s平均读{}ms平均写{}ms/条 {}",
						new Object[] {
								StringUtils.numberToStr(m_nTaskProcNum),
								StringUtils.numberToStr(m_nTaskTotal),
								StringUtils.numberToStr(100d * m_nTaskProcNum
										/ m_nTaskTotal, 2),
								StringUtils.numberToStr(lProcTime / 1000d, 2),
								StringUtils.numberToStr(m_lTotalRead
										/ (double) m_nTaskProcNum, 2),
								StringUtils.numberToStr(m_lTotalWrite
										/ (double) m_nTaskProcNum, 2),
								StringUtils
										.timeFormat(
												(long) (lCurTime
														+ (m_nTaskTotal
																- m_nTaskProcNum - m_nTaskCountSkip)
														* (lCurTime - m_lTaskStartTime) / m_nTaskProcNum),
												"MM-dd HH:mm") });
			} else {
				log.info(
						"完成：{}	总{}ms平均读{}ms平均写{}ms/条 ",
						new Object[] { StringUtils.numberToStr(m_nTotal),
								StringUtils.numberToStr(lProcTime / 1000d, 2),
								StringUtils.numberToStr(m_lTotalRead
										/ (double) m_nTaskProcNum, 2),
								StringUtils.numberToStr(m_lTotalWrite
										/ (double) m_nTaskProcNum, 2) });
			}
		}
	}

	/**
	 * Returns 1 when the config cannot be loaded and 0 once the loop ends, even if tasks were
	 * skipped or failed with checked exceptions.
	 */
	public int duplicate(String strXMLConfig) {
		XMLProperties objConfig = new XMLProperties(strXMLConfig);
		if (!objConfig.isLoad()) {
			log.error("不能加载配置文件：{}", strXMLConfig);
			return 1;
		}

		Node settingItem;
		NodeList lstNode = objConfig.getElements("duplicate", true);
		m_nTotal = 0;
		m_bStop = false;
		m_nTaskNum = lstNode.getLength();
		log.info("共有{}个复制任务", m_nTaskNum);
		m_nTaskCurrent = 0;
		// The stop flag is checked only between tasks.
		while (!m_bStop && (m_nTaskCurrent < m_nTaskNum)) {
			Node objNode = lstNode.item(m_nTaskCurrent);

			NodeList lstFieldNode;
			int nFieldLen;
			FieldSetting objSetting;
			// 构造字段属性数组
			Map<String, FieldSetting> mapField = new HashMap<>();
			List<FieldSetting> lstNewField = new ArrayList<>();
			TaskResult objResult = null;

			// 获取任务属性
			m_strTaskFrom = XMLProperties.getText(objNode, "from", false);
			m_strTaskTo = XMLProperties.getText(objNode, "to", false);
			m_strTaskID = XMLProperties.getAttributeValue(objNode, "id");
			m_strTaskIDField = XMLProperties.getText(objNode, "idField", false);
			m_bTaskClean = Util.isTrue(XMLProperties.getText(objNode, "clean", false));
			// genID is forced on when idField is missing or blank. The assignment inside the
			// condition trims idField as a side effect, and only when genID is not already true;
			// e.g. idField ' uid ' without genID leaves 'uid' and genID false.
			m_bTaskGenID = Util.isTrue(XMLProperties.getText(objNode, "genID", false))
					|| m_strTaskIDField == null
					|| (m_strTaskIDField = m_strTaskIDField.trim()).length() == 0;
			m_bTaskReplace = !Util.isFalse(XMLProperties.getText(objNode, "replace", false));
			m_bTaskSaveConfig = Util.isTrue(XMLProperties.getText(objNode, "saveConfig", false));
			m_bTaskSkipBySize = Util.isTrue(XMLProperties.getText(objNode, "skipBySize", false));
			// addprefix is read as an attribute of the idField element, not as a child text.
			m_strTaskIDAddPrefix = XMLProperties.getAttributeValue(
					XMLProperties.getChildNode(objNode, "idField"), "addprefix", false);
			m_taskIdFrom = StringUtils.toLong(XMLProperties.getText(objNode, "idFrom", false), -1);
			settingItem = XMLProperties.getChildNode(objNode, "condition");
			if (settingItem != null) {
				m_taskConditionColName = XMLProperties.getAttributeValue(settingItem, "col", false);
				if (m_taskConditionColName != null) {
					m_taskConditionColName = m_taskConditionColName.trim();
					if (m_taskConditionColName.length() == 0) {
						m_taskConditionColName = null;
					}
				}
				m_taskConditionMatch = XMLProperties.getAttributeValue(settingItem, "match");
				// A missing or blank match defaults to '>' for the condition; the filter below
				// defaults to '='.
				if (m_taskConditionMatch == null
						|| (m_taskConditionMatch = m_taskConditionMatch.trim()).length() == 0) {
					m_taskConditionMatch = ">";
				}
				m_taskConditionValue = XMLProperties.getText(settingItem, false);
			}
			settingItem = XMLProperties.getChildNode(objNode, "filter");
			if (settingItem != null) {
				m_taskFilterColName = XMLProperties.getAttributeValue(settingItem, "col", false);
				if (m_taskFilterColName != null) {
					m_taskFilterColName = m_taskFilterColName.trim();
					if (m_taskFilterColName.length() == 0) {
						m_taskFilterColName = null;
					}
				}
				m_taskFilterMatch = XMLProperties.getAttributeValue(settingItem, "match");
				if (m_taskFilterMatch == null
						|| (m_taskFilterMatch = m_taskFilterMatch.trim()).length() == 0) {
					m_taskFilterMatch = "=";
				}
				m_taskFilterValue = XMLProperties.getText(settingItem, true);
			}
			m_taskOperation = OPERATION.get(XMLProperties.getText(objNode, "operate", false));
			if (m_taskOperation == null) {
				m_taskOperation = OPERATION.ADD;
			}

			// The prefix is cleared when ids are generated, and a blank prefix becomes null. The
			// trim only runs when genID is false.
			if (m_bTaskGenID
					|| (m_strTaskIDAddPrefix != null && (m_strTaskIDAddPrefix = m_strTaskIDAddPrefix
							.trim()).length() == 0)) {
				m_strTaskIDAddPrefix = null;
			}

			// A task without 'from', or a delete task without idField, is skipped with a warning;
			// none of its hooks run, not even taskFinish.
			if (m_strTaskFrom == null) {
				log.warn("第{}个设置{}不正确！", m_nTaskCurrent + 1, m_strTaskID);
			} else if (m_taskOperation == OPERATION.DELETE && m_strTaskIDField == null) {
				log.warn("第{}个设置{}没有设置idField！", m_nTaskCurrent + 1, m_strTaskID);
			} else {
				lstFieldNode = XMLProperties.getChildNodes(objNode, "field");
				nFieldLen = lstFieldNode.getLength();
				for (int nField = 0; nField < nFieldLen; nField++) {
					objSetting = new FieldSetting(lstFieldNode.item(nField));
					if (objSetting.isNew()) {
						lstNewField.add(objSetting);
					} else {
						// Source fields are keyed by name, so a repeated name keeps the last
						// FieldSetting.
						mapField.put(objSetting.m_strName, objSetting);
					}
				}

				// Counters restart before taskStart, so the time spent in the hook counts toward
				// the task.
				resetProgress();
				try {
					try {
						taskStart(objNode);

						objResult = procData(m_nTaskCurrent + 1, m_strTaskID, objNode,
								m_strTaskFrom, mapField, lstNewField);

						long timeEnd = System.currentTimeMillis();
						if (!objResult.isDoProc()) {
							log.warn(objResult.getMessage());
						} else {
							// The returned id is written back to idFrom only when it is numeric and
							// the task has no condition column, so the next run can start from it
							// (a task with one starts from its condition: an id bound would skip
							// changed rows of lower ids). The config is saved either way.
							if (m_bTaskSaveConfig) {
								if (objResult.isDoProc() && m_taskConditionColName == null
										&& objResult.getCurrentId() instanceof Number) {
									XMLProperties.setText(objConfig.getChildNode(objNode, "idFrom",
											true), objResult.getCurrentId().toString());
								}

								if (!objConfig.save()) {
									log.error("保存配置文件{}失败：{}", objConfig.getFileName(),
											objConfig.getErrorMessage());
								}
							}
							// The summary compares target to source counts; e.g. 100 source and 97
							// target rows report a shortfall of 3.
							log.info("复制{}条数据完成，耗时：{} 从：{} 到：{} {}{}", new Object[] {
									StringUtils.numberToStr(objResult.getTotalSource()),
									StringUtils.timeToStr(timeEnd - m_lTaskStartTime),
									m_strTaskFrom,
									m_strTaskTo,
									objResult.getMessage(),
									(objResult.getTotalTarget() == objResult.getTotalSource()) ? "总数一致"
											: (objResult.getTotalTarget() < objResult.getTotalSource()) ? ("数据少" + (objResult
													.getTotalSource() - objResult.getTotalTarget()))
													: ("数据多" + (objResult.getTotalTarget() - objResult
															.getTotalSource())) });
						}
					} catch (RuntimeException e) {
						// Rethrown without logging; the finally block still runs taskFinish before
						// the exception leaves duplicate.
						throw e;
					} catch (Exception e) {
						log.error("复制数据异常：{}", e.getMessage(), e);
					}
				} finally {
					try {
						// Runs for every task that got past the checks above, with objResult null
						// if taskStart or procData threw. Its own exceptions are only logged, so
						// the loop goes on.
						taskFinish(objNode, objResult);
					} catch (Exception e) {
						log.error("任务结束时发生异常", e);
					}
				}
			}
			m_nTaskCurrent++;
		}

		return 0;
	}

	/**
	 * Override point for a different bean; process registers whatever this returns.
	 */
	protected DuplicatorMXBean getMBean() {
		return new GeneralDuplicatorMBean();
	}

	/**
	 * No-op hook called after resetProgress and before procData; its exceptions are handled like
	 * those of procData.
	 */
	protected void taskStart(Node objNode) throws Exception {
	}

	protected void taskData(DBObject objData) throws Exception {
	}

	/**
	 * No-op hook run from duplicate's finally block after each task that got past the checks.
	 */
	protected void taskFinish(Node objNode, TaskResult objResult)
			throws Exception {
	}

	/**
	 * arrayArg[0] is the config path. Later arguments that end in '.lock' are locked, and numeric
	 * ones set the quit wait. The method ends the JVM with System.exit, except when a lock is
	 * already held elsewhere, in which case it returns.
	 */
	protected void process(String[] arrayArg) throws IOException {
		FileOutputStream lockFileStream = null;
		FileLock lock = null;

		String mBeanName = "com.lornelor:type=Duplicator,name=" + getClass().getSimpleName();
		try {
			// An existing bean under the same name is removed first, so that registration does not
			// fail.
			if (MBeanServerFactory.getMBeanServer().isRegistered(mBeanName)) {
				MBeanServerFactory.getMBeanServer().unregisterMBean(mBeanName);
				log.info("multiple instances for same host, jmx numbers might be off");
			}
			MBeanServerFactory.getMBeanServer().registerMBean(getMBean(), mBeanName);
		} catch (JMException e) {
			log.info("JMX registration error: {}\nContinuing...", e.getMessage());
		} catch (AccessControlException e) {
			log.info("JMX registration error: {}\nContinuing...", e.getMessage());
		}

		// Whole-run timing starts after registration; an end time of 0 tells the bean the run is
		// still going.
		m_lAllTaskStartTime = System.currentTimeMillis();
		m_lAllTaskEndTime = 0;
		m_nCountSkip = 0;

		try {
			// 检测lock文件，是否能获得lock（有其他机器上的同一个进程在运行）
			for (int n = 1; n < arrayArg.length; n++) {
				if (arrayArg[n].endsWith(".lock")) {
					lockFileStream = new FileOutputStream(arrayArg[n]);
					lock = lockFileStream.getChannel().tryLock();
					// tryLock gives null when another process holds the lock. The return still
					// passes through the finally block, which logs, closes the stream and
					// unregisters the bean.
					if (lock == null) {
						return;
					}
				}
			}

			if (arrayArg.length > 0 && arrayArg[0] != null && arrayArg[0].length() > 0) {
				duplicate(arrayArg[0]);
			} else {
				log.info("没有指定复制配置文件。");
			}

			// The end time is taken before the quit wait, so the waiting is not counted as run
			// time.
			m_lAllTaskEndTime = System.currentTimeMillis();
			if (arrayArg.length > 1) {
				for (int n = 1; n < arrayArg.length; n++) {
					try {
						// Non-numeric arguments, lock paths included, are ignored, so the last
						// numeric argument wins.
						m_lQuitWait = Long.parseLong(arrayArg[n]);
					} catch (Exception e) {
					}
				}
				if (m_lQuitWait > 0) {
					System.out.println("按回车退出...");
					// The thread exits after the wait unless Enter is pressed first; in that case
					// System.in.read returns and the method goes on to System.exit(0).
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(m_lQuitWait);
							} catch (InterruptedException e) {
							}
							System.exit(0);
						}
					}.start();
					System.in.read();
				}
			}
		} catch (VirtualMachineError e) {
			long timeEnd = System.currentTimeMillis();
			log.error("虚拟机异常。运行时间：{}", StringUtils.timeToStr(timeEnd - m_lAllTaskStartTime), e);
			// System.exit does not return, so the finally block below does not run on these two
			// failure paths.
			System.exit(-1);
		} catch (Throwable e) {
			long timeEnd = System.currentTimeMillis();
			log.error("运行异常。运行时间：{}", StringUtils.timeToStr(timeEnd - m_lAllTaskStartTime), e);
			System.exit(-1);
		} finally {
			log.info("处理完成，共处理数据：{}运行时间：{}",
					new Object[] {
							Integer.valueOf(m_nTotal),
							StringUtils.timeToStr(m_lAllTaskEndTime - m_lAllTaskStartTime) });
			if (lock != null) {
				lock.release();
			}

			if (lockFileStream != null) {
				lockFileStream.close();
			}

			try {
				if (MBeanServerFactory.getMBeanServer().isRegistered(mBeanName)) {
					MBeanServerFactory.getMBeanServer().unregisterMBean(mBeanName);
				}
			} catch (JMException e) {
				log.info("jmx de-registration error, continuing", e);
			}
		}

		// Reached after normal completion; System.exit ends the JVM even if non-daemon threads
		// remain.
		System.exit(0);
	}

	/**
	 * Case-insensitive match against the task's idField, which is already trimmed unless genID was
	 * set; false when the task has none.
	 */
	protected boolean isIDField(String strColName) {
		return m_strTaskIDField != null && m_strTaskIDField.equalsIgnoreCase(strColName);
	}

	protected final boolean isTaskClean() {
		return m_bTaskClean;
	}

	protected final void setTaskClean(boolean bClean) {
		m_bTaskClean = bClean;
	}

	protected final boolean isTaskGenID() {
		return m_bTaskGenID;
	}

	protected final void setTaskGenID(boolean bGenID) {
		m_bTaskGenID = bGenID;
	}

	protected final boolean isTaskReplace() {
		return m_bTaskReplace;
	}

	public boolean isTaskSaveConfig() {
		return m_bTaskSaveConfig;
	}

	protected final boolean isTaskSkipBySize() {
		return m_bTaskSkipBySize;
	}

	protected final void setTaskReplace(boolean bReplace) {
		m_bTaskReplace = bReplace;
	}

	protected final boolean isStop() {
		return m_bStop;
	}

	protected final String getTaskIDField() {
		return m_strTaskIDField;
	}

	protected final String getTaskIDAddPrefix() {
		return m_strTaskIDAddPrefix;
	}

	protected final long getTaskIdFrom() {
		return m_taskIdFrom;
	}

	protected final boolean getTaskClean() {
		return m_bTaskClean;
	}

	protected final String getTaskConditionColName() {
		return m_taskConditionColName;
	}

	protected final String getTaskConditionMatch() {
		return m_taskConditionMatch;
	}

	protected final String getTaskConditionValue() {
		return m_taskConditionValue;
	}

	protected final String getTaskFilterColName() {
		return m_taskFilterColName;
	}

	protected final String getTaskFilterMatch() {
		return m_taskFilterMatch;
	}

	protected final String getTaskFilterValue() {
		return m_taskFilterValue;
	}

	protected final String getTaskFrom() {
		return m_strTaskFrom;
	}

	protected OPERATION getTaskOperation() {
		return m_taskOperation;
	}

	protected final String getTaskTo() {
		return m_strTaskTo;
	}

	/**
	 * Null or blank values are ignored and keep the configured 'to'; other values are stored
	 * trimmed.
	 */
	protected final void setTaskTo(String strTo) {
		if (strTo != null) {
			strTo = strTo.trim();
			if (strTo.length() > 0) {
				m_strTaskTo = strTo;
			}
		}
	}

	protected long getTaskTotal() {
		return m_nTaskTotal;
	}

	/**
	 * With a total set, countTotal can log percentages and finish estimates, and the bean can
	 * compute its finish time.
	 */
	protected void setTaskTotal(long total) {
		m_nTaskTotal = total;
	}

	/**
	 * Counts a skipped record for both the task and the whole run; countTotal's estimate subtracts
	 * the task's skips from the records still left.
	 */
	protected void skip() {
		m_nTaskCountSkip++;
		m_nCountSkip++;
	}
}
