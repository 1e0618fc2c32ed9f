/*
 * Copies files into MongoDB GridFS through DFile, driven by an XML configuration; main passes the
 * first command-line argument to convert and exits with its return code. convert walks every
 * convert element. The localFile provider goes to convertLocalFile, which imports whole
 * directories. Any other provider is treated as a database connection. For each configured table,
 * the rows that still hold a file path are read, each file is uploaded, and its GridFS id is
 * written back, either into a new column or as a new property row. All the tables of one provider
 * share one transactional connection, and the counts of converted, missing and failed files build
 * up over the whole run.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.database.ConnectionManager;
import com.lornelor.util.FileOperation;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>DFS 转换器 本类负责把文件转换到MongoDB的GridFS中：</b><br>
 * 1.将数据库某表字段（或属性）所引用的文件转换成文件对象，并把文件ID写回表中；<br>
 * 2.将本地文件目录下的文件转换成文件对象；<br>
 * <br>
 * <i>此类作为可执行类，可以通过命令行执行转换。</i><br>
 * 
 * 转换日志输出到com.lornelor.b2c.util.mongodb.fs.DFSConverter日志记录器中。<br>
 * <br>
 * 使用方式：<br>
 * 
 * java com.lornelor.model.mongodb.DFSConverter 配置文件路径及文件名称<br>
 * <br>
 * <b>XMLProperties定义:</b><br>
 * convert元素：<br>
 * attribute：<br>
 * providerName：数据库连接名称，本地文件转换时固定为：localFile；<br>
 * convert.table子元素：定义转换表的信息；<br>
 * convert.dir子元素：定义本地文件转换的设定。<br>
 * 
 * convert.table元素：<br>
 * attribute：<br>
 * id=配置项的编号。<br>
 * element：<br>
 * fsProvider：MongoDB连接名称；<br>
 * db：要用来存储转换数据的MongoDB数据库名称；<br>
 * bucket：存储文件所放置于哪个桶中；<br>
 * cacheDIR：存储文件的缓存目录；<br>
 * chunkSize：存储文件数据时的分片大小；<br>
 * owner：拥有文件的发表者；<br>
 * name：要转换字段的表名称；<br>
 * name.prop：是否为属性表；<br>
 * idField：表的ID字段；<br>
 * name.propName：属性表的属性名字段；<br>
 * name.propValue：属性表的属性值字段；<br>
 * field：要转换的表数据字段的名称；属性表时为属性名；<br>
 * newField：保存GridFS文件ID的表数据字段的名称；属性表时为新属性名；<br>
 * filePath：文件所在的目录。<br>
 * 
 * convert.dir元素：<br>
 * attribute：<br>
 * id=配置项的编号。<br>
 * element：<br>
 * fsProvider、db、bucket、cacheDIR、chunkSize、owner：同convert.table；<br>
 * filePath：文件所在的目录；<br>
 * dbFolderName：导入后的目录名称；<br>
 * withEmpty：是否处理空目录；<br>
 * parameter.key：扩展参数，name属性为参数名；<br>
 * exclude：排除名称列表；<br>
 * include：包含名称列表。<br>
 */
public class DFSConverter
{
	// LOG
	private static Logger			log						= LoggerFactory.getLogger("com.lornelor.b2c.util.mongodb.fs.DFSConverter");

	/**
	 * <b>转换数据。</b>
	 * 
	 * @param strXMLConfig 转换定义的XML配置文件及路径。
	 * @return 0：正常转换执行完毕；非 0：转换进行中出现中断错误：<br>
	 *         1，无法加载配置文件；<br>
	 *         2，表的转换设定中没有配置fsProvider或db。
	 */
	public int convert(String strXMLConfig)
	{
		// Returns code 1 before any work starts when the configuration file cannot be loaded.
		XMLProperties objConfig = new XMLProperties(strXMLConfig);
		if (!objConfig.isLoad())
		{
			log.error("不能加载配置文件：" + strXMLConfig);
			return 1;
		}
		// Each providerName attribute is either a database connection name or the fixed word
		// localFile.
		List<String> lstProvider = objConfig.getAllAttribute("convert", "providerName");
		int nCountTotal = 0;
		int nCountFileNotExist = 0;
		int nCountFail = 0;
		long lStartTime = System.currentTimeMillis();
		for (int n = 0; n < lstProvider.size(); n++)
		{
			// These are reset for each provider, so an error in one provider's tables does not
			// stop the providers that come after it.
			boolean bAbortTransaction = false;
			Connection objCon = null;
			Statement objStmtSrc = null;
			PreparedStatement objPstmtDest = null;
			Statement objStmtDest = null;
			ResultSet objRs = null;
			ResultSet objRsDest = null;
			String strProviderName = lstProvider.get(n);
			StringBuffer sbufSQL = null;
			if ("localFile".equals(strProviderName))
			{
				// The directory import adds to the same success counter that the table conversions
				// use.
				nCountTotal += convertLocalFile(objConfig);
				continue;
			}
			List<String> lstTableID = objConfig.getAllAttribute("convert@providerName=" + lstProvider.get(n) + ".table", "id");
			try
			{
				// One transactional connection serves every table of this provider, so a caught
				// exception ends the work on all of this provider's tables that are not done yet.
				objCon = ConnectionManager.getTransactionConnection(strProviderName);
				for (int i = 0; i < lstTableID.size(); i++)
				{
					String strFSProvider = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".fsProvider",
							false);
					String strFSDB = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".db", false);
					String strFSBucket = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".bucket", false);
					String strCacheDIR = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".cacheDIR",
							false);
					// -1 is the value used when chunkSize is not configured, and it is passed to
					// DFile as given.
					int nChunkSize = objConfig
							.getPropertyInt("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".chunkSize", -1);
					String strOwner = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".owner", false);
					String strTableName = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".name", false);
					boolean bIsProp = objConfig.getAttributeBoolean("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i)
							+ ".name.prop", false);
					String strFieldID = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".idField", false);
					String strFieldPropName = objConfig.getAttribute("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i)
							+ ".name.propName", false);
					String strFieldPropValue = objConfig.getAttribute("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i)
							+ ".name.propValue", false);
					String strOrigName = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".field", false);
					String strNewName = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".newField",
							false);
					String strFilePath = objConfig.getProperty("convert@providerName=" + lstProvider.get(n) + ".table@id=" + lstTableID.get(i) + ".filePath",
							false);
					// Returning here leaves the try block, so the finally block still closes the
					// connection, but the summary log at the end of convert is skipped.
					if (strFSProvider == null)
					{
						log.warn("没有配置MongoDB连接名称：fsProvider");
						return 2;
					}
					if (strFSDB == null)
					{
						log.warn("没有配置MongoDB库名：db");
						return 2;
					}
					DFile objMgr = new DFile(strFSProvider, strFSDB, strOwner, strFSBucket, strCacheDIR, nChunkSize);
					if (strTableName == null)
					{
						throw new ConvertException("数据库连接：" + lstProvider.get(n) + "的表" + lstTableID.get(i) + "没有正确设置表名：name");
					}
					// A property table needs the property-name, property-value and ID columns. A
					// plain table needs the ID column, the source column and the target column.
					if (bIsProp && (strFieldPropName == null || strFieldPropName.length() == 0 || strFieldPropValue == null || strFieldPropValue.length() == 0
							|| strFieldID == null || strFieldID.length() == 0))
					{
						throw new ConvertException("数据库连接：" + lstProvider.get(n) + "的表" + lstTableID.get(i) + "没有正确设置属性名字段：" + strFieldPropName
								+ " 及属性值字段：" + strFieldPropValue + " 及ID字段：" + strFieldID);
					}
					if (!bIsProp && (strFieldID == null || strFieldID.length() == 0 || strOrigName == null || strOrigName.length() == 0 || strNewName == null
							|| strNewName.length() == 0))
					{
						throw new ConvertException("数据库连接：" + lstProvider.get(n) + "的表" + lstTableID.get(i) + "没有正确设置原始字段：" + strOrigName + " 及新字段："
								+ strNewName + " 及ID字段：" + strFieldID);
					}
					// In property mode the test above does not look at field or newField, so these
					// checks cover that case.
					if (strOrigName == null)
					{
						throw new ConvertException("数据库连接：" + lstProvider.get(n) + "的表" + lstTableID.get(i) + "没有正确设置原始数据字段名：field");
					}
					if (strNewName == null)
					{
						throw new ConvertException("数据库连接：" + lstProvider.get(n) + "的表" + lstTableID.get(i) + "没有正确设置新数据字段名：newField");
					}
					if (strFilePath == null)
					{
						throw new ConvertException("数据库连接：" + lstProvider.get(n) + "的表" + lstTableID.get(i) + "没有正确设置文件所在目录：filePath");
					}
					// Adding the separator lets each stored relative path be joined directly onto
					// the directory.
					if (!strFilePath.endsWith(File.separator))
					{
						strFilePath += File.separator;
					}
					log.info("开始转换数据库：" + strProviderName + " 表：" + strTableName + (!bIsProp ? " 字段：" + strOrigName + " 保存到字段：" + strNewName : " 属性："
							+ strOrigName + " 保存到新属性：" + strNewName) + " 目录：" + strFilePath);
					sbufSQL = new StringBuffer();
					// 如果是属性表，为了防止重复执行，先要查已经处理过、未处理或未处理完的属性名。
					if (bIsProp)
					{
						// In property mode, each converted file adds a new row under the newField
						// property name: the GridFS id goes into parameter 1 as the value and the
						// row ID into parameter 2.
						sbufSQL.append("INSERT INTO ").append(strTableName).append(" (").append(strFieldPropName).append(',').append(strFieldPropValue)
								.append(',').append(strFieldID).append(") values ('").append(strNewName).append("',?,?)");
						objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
						// This selects rows holding the old property whose ID has no non-empty new
						// property yet. LEN is the length function of the SQL dialect the target
						// database uses.
						sbufSQL.delete(0, sbufSQL.length()).append("SELECT ").append(strFieldID).append(',').append(strFieldPropValue).append(" FROM ")
								.append(strTableName).append(" WHERE ").append(strFieldPropName).append("='").append(strOrigName).append('\'').append(" AND NOT ")
								.append(strFieldID).append(" IN (SELECT ").append(strFieldID).append(" FROM ").append(strTableName).append(" WHERE ")
								.append(strFieldPropName).append("='").append(strNewName).append("' AND LEN(").append(strFieldPropValue).append(")>0)");
					}
					else
					{
						// The WHERE clause also matches the original path, so a row whose source
						// value has changed since it was read is left untouched.
						sbufSQL.append("UPDATE ").append(strTableName).append(" SET ").append(strNewName).append("=? WHERE ").append(strFieldID)
								.append("=? AND ").append(strOrigName).append("=?");
						objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
						// This selects rows with a non-empty source value and a null or empty
						// target, so rows that were already converted are skipped when the run is
						// repeated.
						sbufSQL.delete(0, sbufSQL.length()).append("SELECT ").append(strFieldID).append(',').append(strOrigName).append(" FROM ")
								.append(strTableName).append(" WHERE LEN(").append(strOrigName).append(")>0 AND (").append(strNewName).append(" IS NULL OR LEN(")
								.append(strNewName).append(")=0)");
					}
					objStmtSrc = objCon.createStatement();
					String strPath;
					String strID;
					String strCurFilePath;
					objRs = objStmtSrc.executeQuery(sbufSQL.toString());
					while (objRs.next())
					{
						strID = objRs.getString(1);
						strPath = objRs.getString(2);
						// Blank or null paths are skipped without being counted. The path is
						// trimmed only to find the file; the untrimmed value is kept for the
						// UPDATE match.
						if (strPath == null || (strCurFilePath = strPath.trim()).length() == 0)
						{
							continue;
						}
						File objFile = new File(strFilePath + strCurFilePath);
						if (!objFile.exists())
						{
							nCountFileNotExist++;
							continue;
						}
						Map<String, Object> mapParam = new HashMap<String, Object>();
						// The upload date is taken from the file's last-modified time, not from
						// the time of import.
						mapParam.put("uploadDate", new Date(objFile.lastModified()));
						DFile objFSFile = objMgr.createFile(objFile, objFile.getName(), strCurFilePath, mapParam);
						// A failed upload is logged with DFile's error message and counted, and
						// the loop goes on with the next row.
						if (objFSFile == null)
						{
							log.info("上传文件：" + objFile.getAbsolutePath() + " 失败：" + objMgr.getErrorMessage());
							nCountFail++;
							continue;
						}
						objPstmtDest.clearParameters();
						objPstmtDest.setString(1, objFSFile.getId().toString());
						objPstmtDest.setString(2, strID);
						if (!bIsProp)
							objPstmtDest.setString(3, strPath);
						int nUpdate = objPstmtDest.executeUpdate();
						// Zero affected rows is only traced, and the file still counts as
						// converted below.
						if (nUpdate <= 0)
						{
							if (log.isTraceEnabled())
								log.trace("没有可更新数据");
						}
						nCountTotal++;
					}
					// The statements are closed after each table because the next table reassigns
					// these variables.
					ConnectionManager.close(null, objStmtSrc, objRs);
					ConnectionManager.close(null, objPstmtDest, null);
				}
			}
			catch (SQLException eSQL)
			{
				// Any SQL failure marks the transaction as aborted. The SQL that was built most
				// recently is logged with it to help find the failing statement.
				bAbortTransaction = true;
				log.error("数据库处理异常" + (sbufSQL != null ? (':' + sbufSQL.toString()) : "。"), eSQL);
			}
			catch (ConvertException eConvert)
			{
				bAbortTransaction = true;
				log.warn("转换失败：" + eConvert.getMessage());
			}
			finally
			{
				ConnectionManager.close(null, objPstmtDest, objRsDest);
				ConnectionManager.close(null, objStmtDest, null);
				// The abort flag is true only after a caught SQLException or ConvertException, and
				// it goes to the close call together with the connection.
				ConnectionManager.close(strProviderName, objCon, objStmtSrc, objRs, bAbortTransaction);
			}
		}
		// The elapsed time is formatted by StringUtils.timeToStr from the milliseconds since
		// lStartTime.
		log.info("已完成" + strXMLConfig + "的处理！不存在的文件总数：" + nCountFileNotExist + "成功转换文件总数：" + nCountTotal + "转换失败的文件总数：" + nCountFail + "总耗时："
				+ StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));
		return 0;
	}

	/**
	 * <b>转换本地文件系统中目录内的文件到MongoDB的GridFS中。</b>
	 * 
	 * @param objConfig 转换定义的XML配置XMLProperties对象。
	 * @return 转换文件的总个数；没有配置fsProvider或db时返回2。
	 */
	public int convertLocalFile(XMLProperties objConfig)
	{
		int nCount = 0;
		// Each dir element under the localFile provider is imported independently, with its own
		// DFile settings.
		List<String> lstID = objConfig.getAllAttribute("convert@providerName=localFile.dir", "id");
		for (int n = 0; n < lstID.size(); n++)
		{
			String strFSProvider = objConfig.getProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".fsProvider", false);
			String strFSDB = objConfig.getProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".db", false);
			String strFSBucket = objConfig.getProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".bucket", false);
			String strCacheDIR = objConfig.getProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".cacheDIR", false);
			int nChunkSize = objConfig.getPropertyInt("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".chunkSize", -1);
			String strOwner = objConfig.getProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".owner", false);
			boolean bWithEmpty = objConfig.getAttributeBoolean("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".withEmpty", false);
			String strDBFolderName = objConfig.getProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".dbFolderName", false);
			String strFilePath = objConfig.getProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".filePath", false);
			// Returning here skips any dir elements that have not been processed yet.
			if (strFSProvider == null)
			{
				log.warn("没有配置MongoDB连接名称：fsProvider");
				return 2;
			}
			if (strFSDB == null)
			{
				log.warn("没有配置MongoDB库名：db");
				return 2;
			}
			DFile objMgr = new DFile(strFSProvider, strFSDB, strOwner, strFSBucket, strCacheDIR, nChunkSize);
			Map<String, Object> mapParam;
			// Each parameter.key element adds one entry keyed by its name attribute. Keys with no
			// value are left out, and no keys at all gives a null map.
			StringList lstParameter = objConfig.getAllAttribute("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".parameter.key", "name");
			if (lstParameter.size() > 0)
			{
				mapParam = new HashMap<String, Object>();
				String strKey;
				String strVal;
				for (int i = 0; i < lstParameter.size(); i++)
				{
					strKey = "convert@providerName=localFile.dir@id=" + lstID.get(n) + ".parameter.key@name=" + lstParameter.getString(i);
					strVal = objConfig.getProperty(strKey, false);
					if (strVal != null)
						mapParam.put(lstParameter.getString(i), strVal);
				}
			}
			else
				mapParam = null;
			final FileFilter objFilter;
			StringList lstExclude = objConfig.getAllProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".exclude");
			StringList lstInclude = objConfig.getAllProperty("convert@providerName=localFile.dir@id=" + lstID.get(n) + ".include");
			// An empty include or exclude list is passed as null, and when both are empty no
			// filter is used.
			if (lstExclude.size() > 0 || lstInclude.size() > 0)
				objFilter = FileOperation.getIncludeExcludeFileFilter(lstInclude.size() > 0 ? lstInclude : null, lstExclude.size() > 0 ? lstExclude : null);
			else
				objFilter = null;

			// importDIR returns how many files it imported, and these counts are summed over all
			// dir elements.
			nCount += objMgr.importDIR(strFilePath, strDBFolderName, mapParam, objFilter, bWithEmpty);
		}
		return nCount;
	}

	/**
	 * Carries configuration errors to convert's catch block, which logs the message and aborts the
	 * provider's transaction.
	 */
	private class ConvertException extends Exception
	{
		private static final long	serialVersionUID	= 1L;

		public ConvertException(String strMsg)
		{
			super(strMsg);
		}
	};

	/**
	 * <b>作为Java程序时的主执行入口。</b>
	 * 
	 * @param args 第一个字符串为转换配置文件的文件路径及文件名称；<br>
	 *            <br>
	 *            使用方式为： java com.lornelor.model.mongodb.DFSConverter 配置文件路径及文件名称
	 */
	public static void main(String[] args)
	{
		// With no usable argument the program only logs a message and ends without converting
		// anything.
		if (args.length > 0 && args[0] != null && args[0].length() > 0)
		{
			System.exit(new DFSConverter().convert(args[0]));
		}
		else
		{
			log.info("没有指定转换配置文件。");
		}
	}
}
