/*
 * Defines a remote login call that turns a user's client information into a CertifiDTO result.
 */
package com.talrinor.passport.checkLogin;

import com.talrinor.passport.domain.CertifiDTO;
import com.talrinor.passport.domain.UserClientInfo;

public interface RemoteLoginFacade
{
    /**
     * 远程登录接口
     */
	CertifiDTO remoteLogin(UserClientInfo info);
}
