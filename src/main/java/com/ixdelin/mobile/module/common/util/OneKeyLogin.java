package com.ixdelin.mobile.module.common.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.ixdelin.mobile.module.common.AppSession;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.InitResult;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OneKeyLogin {
    private static volatile OneKeyLogin instance;
    private Context context;
    private PhoneNumberAuthHelper authHelper;
    private InitResult authResult;
    private ProgressDialog progressDialog;
    private boolean shouldShowFailToast;
    private boolean usePasswordLogin;
    private boolean needLoginRedirect;
    private LoginErrorListener errorListener;

    private OneKeyLogin() {
    }

    public interface LoginErrorListener {
        void onFailed(String code);
    }

    public static OneKeyLogin getInstance(Context context) {
        if (instance == null) {
            synchronized (OneKeyLogin.class) {
                if (instance == null) {
                    instance = new OneKeyLogin();
                }
            }
        }

        if (instance.context != context) {
            instance.context = context;
        }

        instance.errorListener = null;
        return instance;
    }

    public OneKeyLogin setErrorListener(LoginErrorListener listener) {
        this.errorListener = listener;
        return instance;
    }

    public void startOneKeyLogin(boolean needLoginRedirect, boolean usePasswordLogin) {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            shouldShowFailToast = false;
            this.needLoginRedirect = needLoginRedirect;
            this.usePasswordLogin = usePasswordLogin;

            authHelper = PhoneNumberAuthHelper.getInstance(context, new TokenResultListener() {
                @Override
                public void onTokenSuccess(String ret) {
                    TokenRet tokenRet = JSON.parseObject(ret, TokenRet.class);
                    if (tokenRet != null) {
                        ToastUtils.log("token.code=====" + tokenRet.getCode());
                        if (tokenRet.getCode().equals("8000")) {
                            String token = tokenRet.getToken();
                            ApiClient.getInstance().loginByAliToken(token, new ApiCallbacks.ApiCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody responseBody) {
                                    try {
                                        JSONObject data = new JSONObject(new String(responseBody.bytes()));
                                        AccountManager.getInstance().saveLoginInfo(context, data);
                                        AppSession.getInstance().onLogin();
                                        EventBus.getDefault().post(new AMEvent.Logined());
                                        if (OneKeyLogin.this.needLoginRedirect) {
                                            LoginRouter.gotoLogin(context);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.showToast(context, R.string.activity_ali_phone_failed);
                                    } finally {
                                        dismissProgress();
                                        authHelper.quitAuthActivity();
                                    }
                                }

                                @Override
                                public void onFail(Throwable throwable) {
                                    ToastUtils.showToast(context, R.string.activity_ali_phone_failed);
                                    dismissProgress();
                                    authHelper.quitAuthActivity();
                                }
                            });
                        } else {
                            if (tokenRet.getCode().equals("6000")) {
                                shouldShowFailToast = true;
                            }
                            dismissProgress();
                        }
                    } else {
                        dismissProgress();
                    }
                }

                @Override
                public void onTokenFailed(String ret) {
                    TokenRet tokenRet;
                    try {
                        tokenRet = JSON.parseObject(ret, TokenRet.class);
                        ToastUtils.log("token.code=====" + tokenRet.getCode());
                    } catch (Exception e) {
                        tokenRet = new TokenRet();
                    }

                    if (!("-72931".equals(tokenRet.getCode()))) {
                        if (OneKeyLogin.this.needLoginRedirect) {
                            LoginRouter.gotoLogin(context);
                        } else if (OneKeyLogin.this.usePasswordLogin) {
                            LoginRouter.gotoLoginWithSource(context);
                        } else if (errorListener != null) {
                            errorListener.onFailed(tokenRet != null ? tokenRet.getCode() : "");
                        }
                    }

                    if ("-8001".equals(tokenRet.getCode()) && shouldShowFailToast) {
                        ToastUtils.showToast(context, R.string.activity_ali_phone_failed);
                    }

                    authHelper.quitAuthActivity();
                    dismissProgress();
                }
            });
            authHelper.setDebugMode(true);

            //请求权限
            new RxPermissions(activity)
                    .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                authResult = authHelper.checkAuthEnvEnable();
                                requestLoginToken();
                            } else {
                                //权限被拒绝
                                ToastUtils.showToast(context, R.string.activity_ali_phone_get_permission);
                            }
                        }
                    });
        }
    }

    public void requestLoginToken() {
        String switchText;

        if (!context.getResources().getBoolean(R.bool.sms_captcha_login)) {
            switchText = context.getString(R.string.activity_ali_phone_other_login_whit_password);
        } else if (!context.getResources().getBoolean(R.bool.account_password_login)) {
            switchText = context.getString(R.string.activity_ali_phone_other_login_whit_phone);
        } else {
            switchText = context.getString(R.string.activity_ali_phone_other_login);
        }

        authHelper.setAuthUIConfig((new AuthUIConfig.Builder())
                .setStatusBarColor(context.getResources().getColor(R.color.color_primary))
                .setNavColor(context.getResources().getColor(R.color.color_primary))
                .setNavText(context.getString(R.string.fragment_login_title))
                .setNavTextColor(context.getResources().getColor(R.color.navigation_bar_fc))
                .setNavReturnImgPath("ic_system_back")
                .setSloganHidden(true)
                .setLogoHidden(true)
                .setLogBtnText(context.getString(R.string.activity_ali_phone_log_btn_txt))
                .setLogBtnBackgroundPath("btn_bg")
                .setSwitchAccText(switchText)
                .setSwitchAccTextColor(context.getResources().getColor(R.color.text_color_high_light))
                .setAppPrivacyOne(context.getString(R.string.fragment_login_register_title),
                        String.format(ShareConfig.baseUrl.replace("maxh5", "spa/richtext/user/register"), context.getString(R.string.app_id)))
                .setAppPrivacyTwo(context.getString(R.string.activity_about_privacy),
                        String.format(ShareConfig.baseUrl.replace("maxh5", "spa/richtext/user/privacy"), context.getString(R.string.app_id)))
                .setAppPrivacyColor(context.getResources().getColor(R.color.normal_hint_color),
                        context.getResources().getColor(R.color.text_color_high_light))
                .create()
        );

        showProgress(context.getString(R.string.activity_ali_phone_get_progress_content));
        authHelper.getLoginToken(5000);
    }

    private void showProgress(String message) {
        progressDialog = new ProgressDialog(context);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
