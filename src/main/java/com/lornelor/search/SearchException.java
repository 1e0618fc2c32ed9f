/*
 * Search error type whose constructors pass the message, cause and error code straight to
 * GeneralRuntimeException; ErrorCode lists this package's codes.
 */
package com.lornelor.search;

import com.lornelor.exception.GeneralRuntimeException;

public class SearchException extends GeneralRuntimeException {

	private static final long serialVersionUID = 1L;

	public static enum ErrorCode {
		ERR_CONFIG,
		/**
		 * Criteria.validateType throws with this code on an illegal token order.
		 */
		ERR_INVALID_SEARCH_EXPRESSION,
		ERR_DATA_NO_ID,
	}
	
	/**
	 * Criteria.addRightParenthese uses this form for an unmatched ")", with a fixed message only.
	 */
	public SearchException() {
		super("search excepton found!");
	}
	
	public SearchException(Enum<?> errorCode) {
		super(errorCode);
	}
	
	public SearchException(String message) {
		super(message);
	}
	
	public SearchException(String message, Enum<?> errorCode) {
		super(message, errorCode);
	}

	public SearchException(Throwable cause) {
		super(cause);
	}
	
	public SearchException(Throwable cause, Enum<?> errorCode) {
		super(cause, errorCode);
	}
	
	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SearchException(String message, Throwable cause, Enum<?> errorCode) {
		super(message, cause, errorCode);
	}
	
}
