/*
 * A model-layer exception whose constructors accept only the nested ErrorCode enum. The code held
 * by the base class is therefore always an ErrorCode or null, which lets getErrorCode narrow the
 * type with a plain cast.
 */
package com.lornelor.model;

import com.lornelor.exception.GeneralRuntimeException;

/**
 * Model层的异常
 */
public class ModelException extends GeneralRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * 错误代码
	 */
	public enum ErrorCode {
		/** 没有实现 */
		ERR_NOT_IMPL,
		/** 不支持 */
		ERR_NOT_SUPPORT,
		/** 配置错误 */
		ERR_CONFIG,
		/** 连接错误 */
		ERR_CONNECT,
		/** 参数错误 */
		ERR_PARAMETER,
		/** 没有权限 */
		ERR_DENY,
		/** 没有找到 */
		ERR_NOTFOUND,
		/** 没有加载数据 */
		ERR_NOTLOAD,
		/** 创建失败 */
		ERR_CREATE,
		/** 保存失败 */
		ERR_SAVE,
		/** 删除失败 */
		ERR_DELETE,
	}

	public ModelException(ErrorCode errorCode) {
		super(errorCode);
	}

	public ModelException(String message, ErrorCode errorCode) {
		super(message, errorCode);
	}

	public ModelException(Throwable cause) {
		// The cause-only form leaves the code null, so getErrorCode returns null.
		super(cause);
	}

	public ModelException(Throwable cause, ErrorCode errorCode) {
		super(cause, errorCode);
	}

	public ModelException(String message, Throwable cause, ErrorCode errorCode) {
		super(message, cause, errorCode);
	}

	@Override
	public ErrorCode getErrorCode() {
		return (ErrorCode) super.getErrorCode();
	}
}
