/*
 * Carries an authorization ticket made of tenant id, user pin, login data and its signature. The
 * two string forms print blank fields as null for logging, one of them leaving out the signature,
 * and the hash combines all four fields.
 */
package com.talrinor.passport.domain;

import com.alibaba.dubbo.common.utils.StringUtils;

import java.io.Serializable;

/**
 * <p/>
 * “授权票”接收请求数据JavaBean
 *
 */
public class AuthTicket implements Serializable
{


    /**
     * Fixed so that serialized tickets stay readable across builds of this class.
     */
    private static final long serialVersionUID = 4972934568113654143L;

    /**
     * 租户识别码
     */
    protected String tenantId;

    protected String userpin;
    /**
     * 认证登录信息
     */
    protected String oauth;

    /**
     * 认证信息签名
     */
    protected String sign;

    public String getTenantId()
    {
        return tenantId;
    }

    public void setTenantId(String tenantId)
    {
        this.tenantId = tenantId;
    }

    public String getUserpin()
    {
        return userpin;
    }

    public void setUserpin(String userpin)
    {
        this.userpin = userpin;
    }

    public String getOauth()
    {
        return oauth;
    }

    public void setOauth(String oauth)
    {
        this.oauth = oauth;
    }

    public String getSign()
    {
        return sign;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    @Override
    public String toString()
    {
        // Each field is written as name=value followed by a comma, and blank ones as null; with
        // only oauth "abc" set this gives oauth=abc,sign=null,userpin=null,tenantId=null,
        String result = "";
        if (StringUtils.isBlank(oauth))
        {
            result += "oauth=null,";
        }
        else
        {
            result += "oauth=" + oauth + ",";
        }
        if (StringUtils.isBlank(sign))
        {
            result += "sign=null,";
        }
        else
        {
            result += "sign=" + sign + ",";
        }
        if (StringUtils.isBlank(userpin))
        {
            result += "userpin=null,";
        }
        else
        {
            result += "userpin=" + userpin + ",";
        }
        if (StringUtils.isBlank(tenantId))
        {
            result += "tenantId=null,";
        }
        else
        {
            result += "tenantId=" + tenantId + ",";
        }

        return result;
    }

    /**
     * Same format as toString but without the sign entry, so the signature is kept out of the
     * text.
     */
    public String toStringNoSign()
    {
        String result = "";
        if (StringUtils.isBlank(oauth))
        {
            result += "oauth=null,";
        }
        else
        {
            result += "oauth=" + oauth + ",";
        }
        if (StringUtils.isBlank(userpin))
        {
            result += "userpin=null,";
        }
        else
        {
            result += "userpin=" + userpin + ",";
        }
        if (StringUtils.isBlank(tenantId))
        {
            result += "tenantId=null,";
        }
        else
        {
            result += "tenantId=" + tenantId + ",";
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Folds oauth, sign, userpin and tenantId in that order with multiplier 31, and null
        // fields add 0; reordering these lines changes the hash values.
        int result = 0;
        result = 31 * result + (oauth != null ? oauth.hashCode() : 0);
        result = 31 * result + (sign != null ? sign.hashCode() : 0);
        result = 31 * result + (userpin != null ? userpin.hashCode() : 0);
        result = 31 * result + (tenantId != null ? tenantId.hashCode() : 0);
        return result;
    }
}
