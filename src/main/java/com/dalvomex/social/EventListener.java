package com.dalvomex.social;

/**
 * The outcome of a share.
 */
public interface EventListener {

	void onSuccess();

	void onError(HermsException e);

	void onCancel();
}
