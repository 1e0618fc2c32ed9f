package com.lornelor.model.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Node;

/**
 * 连接提供者接口
 *
 */
public interface ConnectionProvider {

	/**
	 * 是否池化
	 * 
	 */
	boolean isPooled();

	/**
	 * 获取数据库连接对象
	 *
	 *
	 * @return 数据库连接对象
	 *
	 */
	Connection getConnection() throws SQLException;

	/**
	 * 获取数据库连接对象
	 *
	 *
	 * @param lTimeout 超时时间
	 *
	 * @return 数据库连接对象
	 *
	 * @throws SQLException 获取连接异常时抛出
	 */
	Connection getConnection(long lTimeout) throws SQLException;

	/**
	 * 连接池启动
	 *
	 */
	void start();

	/**
	 * 重启
	 */
	void restart();

	/**
	 * 销毁连接池
	 */
	void destroy();

	/**
	 * 加载属性
	 *
	 *
	 * @param strName 属性名称
	 * @param objGlobalConfig 全局配置
	 * @param objProviderConfig 提供者配置
	 */
	void loadProperties(String strName, Node objGlobalConfig, Node objProviderConfig);

	/**
	 * 设置加密密钥
	 *
	 *
	 * @param strKey 加密密钥
	 */
	void setKey(String strKey);

	/**
	 * 获取服务器连接URL
	 *
	 *
	 * @return 服务器连接URL
	 */
	String getServerURL();

	/**
	 * 获取最大连接寿命毫秒数
	 *
	 *
	 * @return 最大连接寿命毫秒数
	 */
	long getMaxAge();

	/**
	 *  设置长整数
	 *
	 * @param objStmt PreparedStatement 接口
	 * @param nIndex 索引
	 * @param lTime 长整数
	 *
	 * @throws SQLException 操作异常时抛出
	 */
	void setTimeLong(PreparedStatement objStmt, int nIndex, long lTime) throws SQLException;

	/**
	 * 获取长整数
	 *
	 *
	 * @param objRs ResultSet 结果集接口
	 * @param nIndex 索引
	 *
	 * @return 长整数
	 *
	 * @throws SQLException 操作异常时抛出
	 */
	long getTimeLong(ResultSet objRs, int nIndex) throws SQLException;

	/**
	 * 获取长整数
	 *
	 *
	 * @param objRs ResultSet 结果集接口
	 * @param strColumn 列名
	 *
	 * @return 长整数
	 *
	 * @throws SQLException 操作异常时抛出
	 */
	long getTimeLong(ResultSet objRs, String strColumn) throws SQLException;
}
