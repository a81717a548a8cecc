/*
 * Stand-in for the remote login server, which can't be had here. It serves one tenant and holds
 * its accounts (local pin to oauth token); a ticket is confirmed only when its remote tenant is
 * that tenant and its oauth is the token held for its pin.
 */
package com.talrinor.passport.stubs;

import com.talrinor.passport.checkLogin.RemoteLoginFacade;
import com.talrinor.passport.domain.CertifiDTO;
import com.talrinor.passport.domain.UserClientInfo;

import java.util.Map;

public class RemoteLoginStandIn implements RemoteLoginFacade
{
    private final String tenantId;

    private final Map<String, String> tokens;

    public RemoteLoginStandIn(String tenantId, Map<String, String> tokens)
    {
        this.tenantId = tenantId;
        this.tokens = tokens;
    }

    @Override
    public CertifiDTO remoteLogin(UserClientInfo info)
    {
        CertifiDTO certifi = new CertifiDTO();
        String token = tokens.get(info.getLocalPin());
        certifi.setSucc(tenantId.equals(info.getRemoteTenantId()) && token != null && token.equals(info.getOauth()));
        return certifi;
    }
}
