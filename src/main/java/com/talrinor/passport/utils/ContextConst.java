/*
 * Collects string constants shared by the passport utilities, including a fixed JSON body for a
 * not-logged-in error.
 */
package com.talrinor.passport.utils;

public class ContextConst {	
	//Cookie名称
	public static final String COOKIE_NAME = "cookieName";
	
	/**登录URL**/
	public static final String LOGIN_URL = "loginUrl";
	
	/***不需要登录的URL**/
	public static final String UN_LOGIN_PATHS = "unLoginPaths";
	
	
	public static final String CHARSET_NAME = "charsetName";

	/**
	 * Quotes are escaped, giving the text {"error":"NotLogin"}.
	 */
	public static final String AJAX_NOT_LOGIN_MESSAGE="{\"error\":\"NotLogin\"}";
	
	public static final String PIN = "pin";
	/**用于验证的密钥**/
	public static final String AUTHENTICATION_KEY = "authenticationKey";

}
