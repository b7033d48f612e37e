/*
 * Sends account requests under the base URL plus "/maxsocial/socialpass": registration, username
 * and password login, SMS code request and SMS code login. Each method checks its arguments with
 * PoetUtils.assertNotNull, posts a JSONBuilder body with HeaderProvider.defaultHeaders through a
 * single PoetRestClient, and returns the raw JSONObject response. Every call blocks the calling
 * thread.
 */
package com.dalvomex.social;

import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import org.json.JSONObject;

public class SocialPassService extends Service {

	private String server;
	
	private PoetRestClient restHandler;
	
	/**
	 * baseUrl is stored unchanged and prefixed to each endpoint path.
	 */
	public SocialPassService(String baseUrl) {
		server = baseUrl;
		restHandler = new PoetRestClient();
	}
	
	/**
	 * 注册
	 */
	public JSONObject register(String username, String password) throws HermsException {
		// Same body as login, username and password exactly as given; only the path differs.
		PoetUtils.assertNotNull(username, "username");
		PoetUtils.assertNotNull(password, "password");
		String url = String.format("%s/maxsocial/socialpass/register", server);
		JSONObject json = new JSONBuilder()
				.putAlways("username", username)
				.putAlways("password",  password)
				.build();
		PoetRequest request = PoetRequest.newBuilder().url(url).post(json).headers(HeaderProvider.defaultHeaders()).build();
		return restHandler.requestJSONObject(request);
	}
	
	/**
	 * 登录接口
	 */
	public JSONObject login(String username, String password) throws HermsException {
	    // Same body as register, posted to the login path.
	    PoetUtils.assertNotNull(username, "username");
        PoetUtils.assertNotNull(password, "password");
        String url = String.format("%s/maxsocial/socialpass/login", server);
        JSONObject json = new JSONBuilder()
                .putAlways("username", username)
                .putAlways("password",  password)
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url).post(json).headers(HeaderProvider.defaultHeaders()).build();
        return restHandler.requestJSONObject(request);
	}
	
	/**
     * 获取验证码
     */
	public JSONObject getSmsCode(String phoneNumber) throws HermsException {
		// The phone number is sent under the key "mobilePhone", not "phoneNumber".
		PoetUtils.assertNotNull(phoneNumber, "phoneNumber");
		final String url = String.format("%s/maxsocial/socialpass/smsCode", server);
		final JSONObject json = new JSONBuilder()
				.putAlways("mobilePhone", phoneNumber)
				.build();
		PoetRequest request = PoetRequest.newBuilder().url(url).post(json)
				.headers(HeaderProvider.defaultHeaders()).build();
		return restHandler.requestJSONObject(request);
	}
	
	/**
     * 验证码验证登陆
     */
	public JSONObject loginByMobile(String phoneNumber, String smsCode) throws HermsException {
		// Sends the phone number as "mobilePhone" together with the code as "smsCode", both
		// required non-null.
		PoetUtils.assertNotNull(phoneNumber, "phoneNumber");
		PoetUtils.assertNotNull(smsCode, "smsCode");
		final String url = String.format("%s/maxsocial/socialpass/loginByMobile", server);
		final JSONObject json = new JSONBuilder()
				.putAlways("mobilePhone", phoneNumber)
				.putAlways("smsCode", smsCode)
				.build();
		PoetRequest request = PoetRequest.newBuilder().url(url)
				.post(json).headers(HeaderProvider.defaultHeaders()).build();
		return restHandler.requestJSONObject(request);
	}
}
