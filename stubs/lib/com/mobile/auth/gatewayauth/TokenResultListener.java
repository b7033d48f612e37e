package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun one-key login SDK's token callback; each side gets the TokenRet as JSON.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
