package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.InitResult;

/**
 * Stand-in for the Aliyun one-key login SDK (a carrier sign-in service this project cannot have): the
 * device never qualifies and every token request fails (code 600011), so callers fall back to their own
 * login. The answer arrives on the main thread, as the SDK's does.
 */
public class PhoneNumberAuthHelper {
    public static final String CODE_TOKEN_FAILED = "600011";

    private final TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setDebugMode(boolean debug) {
    }

    public InitResult checkAuthEnvEnable() {
        return new InitResult();
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    /**
     * timeout is ignored and success never comes; the SDK can return a token.
     */
    public void getLoginToken(int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("{\"code\":\"" + CODE_TOKEN_FAILED + "\",\"msg\":\"no carrier login here\"}");
            }
        });
    }

    public void quitAuthActivity() {
    }
}
