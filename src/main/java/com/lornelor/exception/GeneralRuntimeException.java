/*
 * A runtime exception that may carry an enum error code alongside the usual message and cause. All
 * constructors lead into the two that call super. When only a code is given, the code's name
 * becomes the message, so ERR_CONFIG alone gives the message "ERR_CONFIG".
 */
package com.lornelor.exception;

/**
 * 通用的运行时异常，可以带一个枚举类型的错误代码。
 */
public class GeneralRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	// 错误代码，可以为空
	private final Enum<?> m_errorCode;

	public GeneralRuntimeException(String message) {
		this(message, null, null);
	}

	public GeneralRuntimeException(Enum<?> errorCode) {
		this(null, null, errorCode);
	}

	public GeneralRuntimeException(String message, Enum<?> errorCode) {
		this(message, null, errorCode);
	}

	public GeneralRuntimeException(Throwable cause) {
		this(cause, null);
	}

	public GeneralRuntimeException(Throwable cause, Enum<?> errorCode) {
		// This path takes its message from RuntimeException(Throwable), which uses the cause's
		// toString; the code's name is never used as the message here.
		super(cause);
		m_errorCode = errorCode;
	}

	public GeneralRuntimeException(String message, Throwable cause) {
		this(message, cause, null);
	}

	public GeneralRuntimeException(String message, Throwable cause, Enum<?> errorCode) {
		super((message == null && errorCode != null) ? errorCode.name() : message, cause);
		m_errorCode = errorCode;
	}

	/**
	 * @return 错误代码，没有时为null
	 */
	public Enum<?> getErrorCode() {
		return m_errorCode;
	}
}
