/*
 * Holds a tenant identifier string shared as a static constant.
 */
package com.talrinor.passport.constant;

/**
 * 常量
 *
 */
public class TenantConstant
{

    public static String REMOTE_WY_WALLWT = "wywallet";

}
