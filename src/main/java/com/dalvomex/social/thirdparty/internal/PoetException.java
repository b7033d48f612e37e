/*
 * Checked exception carrying an optional integer error code; the constructors that take no code
 * leave it at 0, which getErrorCode then returns.
 */
package com.dalvomex.social.thirdparty.internal;

public class PoetException extends Exception {

	private int errorCode;

	public PoetException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public PoetException(int errorCode, String message, Throwable throwable) {
		super(message, throwable);
		this.errorCode = errorCode;
	}

	public PoetException(Throwable throwable) {
		super(throwable);
	}

	public PoetException(String message) {
		super(message);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
