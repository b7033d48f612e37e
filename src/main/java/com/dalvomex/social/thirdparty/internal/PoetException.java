package com.dalvomex.social.thirdparty.internal;

public class PoetException extends Exception {

	private int errorCode;

	public PoetException(int errorCode, String s) {
		super(s);
		this.errorCode = errorCode;
	}

	public PoetException(int errorCode, String s, Throwable throwable) {
		super(s, throwable);
		this.errorCode = errorCode;
	}

	public PoetException(Throwable throwable) {
		super(throwable);
	}

	public PoetException(String s) {
		super(s);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
