package com.lornelor.model.user.db;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 功能描述：用户信息核心类
  * 用    途：数据库
  */

public class DbCoreUser
	implements User, Serializable{

	private static Logger log = LoggerFactory.getLogger("com.lornelor.model.user.db.DbCoreUser");	//定义日志对象

	private static byte[] g_objSync = new byte[0];	//同步对象级互斥锁
	
	//在不使用默认连接池时，需要设置此属性，该属性用来在操作关联数据库时，引用不同关联数据库的应用时，动态指定连接的数据库对象。
	private String m_strProviderName = null;	//动态设置连接对象
	
	public String m_strErrorMessage = "";	//用来保存本次操作返回的错误信息

	///用户帐户
	private StringList DLM ;   ///用户登录名
	private StringList YHMM ;  ///用户登录密码
	private String m_strPassword ;  ///原始用户登录密码
	private long YHH = -1 ;
	private String YHXM ;
	private int TCBJ ;
	private int ZT;
	private long ZCSJ ;
	private Hashtable m_lstUserProp = null;		//用户所有属性列表
	private Hashtable m_lstPropText = null;		//用户所有长文本属性列表
	//信息表中没有的属性
	private long PARENT_ID = -1;			//上级ID
	private long ROOT_REF = -1;				//最高级ID
	private int CURRENT_LEVEL = 0;			//当前层次
	private boolean IS_LAST_LEVEL = true;				//是否最后层次（无下层）

	private long LAST_MODIFIED_BY;			//最后更新用户
	private Date LAST_MODIFIED_DATE;		//最后更新日期
	private String DEPT_CODE;				//所属机构单位代码
	private boolean IS_DEPT_ENTITY ;			//是否机构实体
	private long LICENSE_NUMBER;			//排序码
	private String SORT_BY;			//排序号
	private boolean IS_VISIBLE = true;		//是否显示（不显示时无法登录、查找、绑定，但可取出）
	private boolean m_bHaveIsVisible = true;	//是否可设置显示标记
	private Date INFOS_LAST_MODIFIED_DATE;		//登录信息最后更新日期

	/** 功能：新增一个用户
	  * 参数：pDownName 这里只用来获取是否使用关联数据库的标志：如果为空或“default”表示不使用关联数据库，
	  *         如果不为空则表示使用关联数据库，并在上级关联标识中增加此标识。与标识无关的内容如用户密码等信息，因为不需要唯一，所以没有记录。
	  *     pUpID 上级ID，如果小于0表示最高级，每个下级都不可以小于0
	  * 返回：是否成功
	  * 影响：将在用户信息表中增加这个人员，并在用户关联表中增加其上级信息。
	  */
	private synchronized boolean insertIntoDb(String pDownName,long pUpID ) {

		//此处没有检查登录的用户是否具有增加用户的权限，由于各应用可能不同，所以需要在调用此方法前增加此判断。

		if(DLM==null || YHMM==null){	//检查参数合法性
			m_strErrorMessage = "登录名和用户密码不能为空。";
			return false;
		}

		if(DLM.size() <= 0){
			m_strErrorMessage = "缺少登录名。";
			return false;
		}

		long lID = YHH;	//读取新的用户ID
		boolean bAbortTransaction = false;
		Connection objCon = null;
		PreparedStatement objPstmt = null;

		if(pDownName != null)
			pDownName = pDownName.trim().toUpperCase();
		else
			pDownName = "default".toUpperCase();

		synchronized(g_objSync){	//保证用户ID不冲突

			try{
				objCon = ConnectionManager.getTransactionConnection( m_strProviderName );	//打开事务

				//检查登录名重复
				//检查原有系统是否冲突
				if(DLM.size() > 0){
					StringBuffer sbufSQL = new StringBuffer();
					sbufSQL.append("SELECT DLM FROM YHSY WHERE ");

					for(int i=0; i<DLM.size(); i++){
						if(i > 0) sbufSQL.append("OR ");
						sbufSQL.append("DLM=? ");
					}
					objPstmt = objCon.prepareStatement( sbufSQL.toString() );

					for(int i=0; i<DLM.size(); i++)
						objPstmt.setString(i + 1, DLM.getString(i));

					try{
						ResultSet objRs = objPstmt.executeQuery();

						if(objRs.next()){
							m_strErrorMessage = "用户登录名：";
							do{
								m_strErrorMessage += objRs.getString(1) + "  ";
							}while(objRs.next());

							m_strErrorMessage += "已被别人占用。";
							try{
								objRs.close();
							}catch(Exception e3){ }
							return false;
						}
						try{
							objRs.close();
						}catch(Exception e3){ }

						try{
							objPstmt.close();
						}catch(Exception e){
							log.error("关闭数据对象异常：" + e.getMessage(), e);
						}
					}catch(SQLException eSQL){
						log.error("缺少 YHSY 表！请升级数据库。");
					}

					//检查当前系统是否冲突
					sbufSQL.delete(0, sbufSQL.length());
					sbufSQL.append("SELECT LOGIN_NAME FROM USERS WHERE ");

					for(int i=0; i<DLM.size(); i++){
						if(i > 0) sbufSQL.append("OR ");
						sbufSQL.append("LOGIN_NAME=? ");
					}
					objPstmt = objCon.prepareStatement( sbufSQL.toString() );

					for(int i=0; i<DLM.size(); i++)
						objPstmt.setString(i + 1, DLM.getString(i));

					ResultSet objRs = objPstmt.executeQuery();

					if(objRs.next()){
						m_strErrorMessage = "用户登录名：";
						do{
							m_strErrorMessage += objRs.getString(1) + "  ";
						}while(objRs.next());

						m_strErrorMessage += "已被别人占用。";
						try{
							objRs.close();
						}catch(Exception e3){ }
						return false;
					}

					try{
						objRs.close();
					}catch(Exception e3){ }

					try{
						objPstmt.close();
					}catch(Exception e){
						log.error("关闭数据对象异常：" + e.getMessage(), e);
					}
				}

				if(YHH <= 0){	//获取最大用户ID编号
					objPstmt = objCon.prepareStatement( "SELECT MAX(USER_ID) FROM USERS" );
					ResultSet objRs = objPstmt.executeQuery();

					if(objRs.next()){
						lID = objRs.getLong(1);
					}
					else
						lID = 0;

					lID ++;

					try{
						objRs.close();
					}catch(Exception e3){ }

					try{
						objPstmt.close();
					}catch(Exception e){	}
				}

				////更新上级关联标识表
				//检查上级是否存在。
				if(pDownName != null && pUpID >= 0){
					objPstmt = objCon.prepareStatement("SELECT * FROM USERS WHERE USER_ID=?");
					objPstmt.setLong(1, pUpID);

					ResultSet objRs = objPstmt.executeQuery();

					if(!objRs.next()){	//不存在
						m_strErrorMessage = "上级不存在。";
						objRs.close();return false;
					}
					else{
						if(pDownName.length() <= 0 || "default".equalsIgnoreCase(pDownName) || "visible".equalsIgnoreCase(pDownName)){
							PARENT_ID = pUpID;

							if(pUpID > 0){
								ROOT_REF = objRs.getLong("ROOT_REF");
							}
							else{
								ROOT_REF = lID;
							}
							CURRENT_LEVEL = objRs.getInt("CURRENT_LEVEL") + 1;	//级别等于上级加1
						}
					}

					try{
						objRs.close();
					}catch(Exception e3){ }

					try{
						objPstmt.close();
					}catch(Exception e){	}

					if(pDownName.length() <= 0 || "default".equalsIgnoreCase(pDownName) || "visible".equalsIgnoreCase(pDownName)){
						//设置上级下属标志
						objPstmt = objCon.prepareStatement("UPDATE USERS SET IS_LAST_LEVEL=? WHERE USER_ID=?");
						objPstmt.setInt(1, 0);
						objPstmt.setLong(2, pUpID);
						objPstmt.executeUpdate();
						try{objPstmt.close();}catch(Exception e){ }
					}
				}

				java.sql.Date objNowDate = new java.sql.Date(System.currentTimeMillis());

				//更新用户ID序号
				objPstmt = objCon.prepareStatement("UPDATE SEQUENCE SET SEQNUMBER=? WHERE SEQNAME='USERS'");
				objPstmt.setLong(1, lID);
				objPstmt.executeUpdate();

				try{ objPstmt.close(); }catch(Exception e){ log.error("更新用户信息库序号关闭数据对象失败。", e); }

				//增加用户记录
				TCBJ = 0;
				ZCSJ = System.currentTimeMillis();
				if(m_bHaveIsVisible)
					objPstmt = objCon.prepareStatement("INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY, IS_VISIBLE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				else
					objPstmt = objCon.prepareStatement("INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				objPstmt.setLong(1, lID);				//用户ID
				objPstmt.setLong(2, PARENT_ID);			//上级标记
				objPstmt.setLong(3, ROOT_REF);
				objPstmt.setLong(4, CURRENT_LEVEL);
				objPstmt.setBoolean(5, IS_LAST_LEVEL);			//是否最后层次
				objPstmt.setString(6, YHXM);			//用户姓名
				objPstmt.setString(7, DLM.size() > 0?DLM.getString(0):"");		//登录名
				objPstmt.setString(8, m_strPassword);	//用户密码
				objPstmt.setInt(9, ZT);					//是否有效
				objPstmt.setLong(10, LAST_MODIFIED_BY);		//最后更新用户
				objPstmt.setDate(11, objNowDate);			//最后更新日期
				objPstmt.setString(12, DEPT_CODE);			//所属机构单位代码
				objPstmt.setBoolean(13, IS_DEPT_ENTITY);		//是否机构实体
				objPstmt.setLong(14, LICENSE_NUMBER);		//排序码
				objPstmt.setString(15, SORT_BY);		//排序号
				if(m_bHaveIsVisible)
					objPstmt.setBoolean(16, IS_VISIBLE);		//是否显示
				objPstmt.executeUpdate();

				try{objPstmt.close();}catch(Exception e){ log.error("增加用户信息库关闭数据对象失败。", e); }

				//系统参数
				if(m_lstUserProp != null && m_lstUserProp.size() > 0){

					try{objPstmt.close();}catch(Exception e){ log.error("关闭数据对象异常：" + e.getMessage(), e); }

					objPstmt = objCon.prepareStatement("INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)");
					objPstmt.setLong(1, lID);
					String strPropName = null;
					String[] arrayPropValue = null;

					Enumeration enuKey = m_lstUserProp.keys();

					while(enuKey.hasMoreElements()){
						strPropName = (String)enuKey.nextElement();

						if(strPropName != null && strPropName.length() > 0){

							arrayPropValue = (String[])m_lstUserProp.get(strPropName);

							if(arrayPropValue != null){
								for(int i=0; i<arrayPropValue.length; i++){
									objPstmt.setString(2, strPropName);
									objPstmt.setString(3, arrayPropValue[i]);
									objPstmt.executeUpdate();
								}
							}
						}
					}
					try{objPstmt.close();}catch(Exception e){ log.error("增加用户附加信息库关闭数据对象失败。", e); }
				}

				//系统长文本参数
				if(m_lstPropText != null && m_lstPropText.size() > 0){

					try{objPstmt.close();}catch(Exception e){ log.error("关闭数据对象异常：" + e.getMessage(), e); }

					objPstmt = objCon.prepareStatement("INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)");
					objPstmt.setLong(1, lID);
					String strPropName = null,strPropValue = null;

					Enumeration enuKey = m_lstPropText.keys();

					while(enuKey.hasMoreElements()){
						strPropName = (String)enuKey.nextElement();

						if(strPropName != null && strPropName.length() > 0){

							strPropValue = (String)m_lstPropText.get(strPropName);

							if(strPropValue != null){
								objPstmt.setString(2, strPropName);
								objPstmt.setString(3, strPropValue);
								objPstmt.executeUpdate();
							}
						}
					}
					try{objPstmt.close();}catch(Exception e){ log.error("增加用户附加文本信息库关闭数据对象失败。", e); }
				}

				////增加关联标识
				//增加上级
				if(pDownName != null && pDownName.length() > 0 &&
						!"default".equalsIgnoreCase(pDownName) && !"visible".equalsIgnoreCase(pDownName) && pUpID >= 0){

					try{objPstmt.close();}catch(Exception e){ log.error("关闭数据对象异常：" + e.getMessage(), e); }

					objPstmt = objCon.prepareStatement("INSERT INTO YHGXK(YHH,GXM,XJYHH) VALUES(?,?,?)");
					objPstmt.setLong(1, pUpID);
					objPstmt.setString(2, pDownName);
					objPstmt.setLong(3, lID);

					objPstmt.executeUpdate();
				}

				LAST_MODIFIED_DATE = objNowDate;
				INFOS_LAST_MODIFIED_DATE = objNowDate;
			}catch(SQLException sqle){
				log.error("增加用户SQL异常。", sqle);
				bAbortTransaction = true;
				m_strErrorMessage = "发生意外：" + sqle.getMessage();

				return false;
			}catch(Exception e){
				m_strErrorMessage = "发生意外：" + e.getMessage();
				log.error("增加用户异常。", e);

				bAbortTransaction = true;
				return false;
			}finally{
				try{
					objPstmt.close();
				}catch(Exception e){
					log.error("增加用户关闭数据对象异常。", e);
				}

				ConnectionManager.closeTransactionConnection( m_strProviderName, objCon, bAbortTransaction );
			}

			YHH = lID;

			//逐级在上级中登记新增的下级
			UserMgr objMgr = new DbCoreUserMgr(m_strProviderName);
			if(pDownName != null && pUpID >= 0){
				for(User objUp = objMgr.get(new Long(pUpID)); objUp != null && objUp.getObjectId() != null; objUp = objUp.getUp(pDownName)){
					((DbCoreUser)objUp).addDownUser(pDownName, pUpID, lID);
				}

				if(pDownName.length() <= 0 || "default".equalsIgnoreCase(pDownName) || "visible".equalsIgnoreCase(pDownName)){
					//设置上级不再是最后层次
					UserMgr oUserMgr = new DbCoreUserMgr(m_strProviderName);
					User objUpUser = oUserMgr.get(new Long(pUpID));
					objUpUser.setPropBoolean("IS_LAST_LEVEL", false);
				}
			}

			return true;
		}//End synchronized
	}

}
