package com.dalvomex.social;

import com.dalvomex.im.ParrotException;

/**
 * A social call that failed: the server's error code and message, or a local cause. The social
 * managers hand it to the same DataHandler as the IM ones.
 */
public class HermsException extends ParrotException {

	public HermsException(String message) {
		super(message);
	}

	public HermsException(int code, String message) {
		super(code, message);
	}

	// keeps the code and message of a wrapped HermsException
	public HermsException(Throwable cause) {
		super(cause instanceof HermsException ? ((HermsException) cause).getCode() : UNKNOWN, String.valueOf(cause.getMessage()));
		initCause(cause);
	}
}
