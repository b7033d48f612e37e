/*
 * Base EventListener whose onCancel is final and does nothing.
 */
package com.dalvomex.social;

public abstract class SimpleEventListener implements EventListener {
	
	@Override
    public final void onCancel() {
	}
}
