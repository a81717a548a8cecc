/*
 * Serializable holder of a user's login state on the client side. It pairs local and remote pins
 * and tenant ids with the login data, a creation time, persistence and success flags, and a remote
 * URL. It is a plain bean, and toString prints every field.
 */
package com.talrinor.passport.domain;

import java.io.Serializable;

/**
 * 当前登录用户的客户端信息
 *
 */
public class UserClientInfo implements Serializable
{
	private static final long serialVersionUID = 225570863576744002L;

	private String oauth;

	private String localPin;

	private String remotePin;

	private String localTenantId;

	private String remoteTenantId;

	/**
	 * Zero until set; the unit is whatever the caller stores.
	 */
	private long createTime;

	private boolean persistant;

	/**
	 * Bean tools see this as property succ, since its accessors are isSucc and setSucc.
	 */
	private boolean isSucc;

	private String remoteHttpUrl;
	
	public boolean isSucc()
	{
		return isSucc;
	}

	public void setSucc(boolean isSucc)
	{
		this.isSucc = isSucc;
	}

	public String getOauth()
	{
		return oauth;
	}

	public String getLocalPin()
	{
		return localPin;
	}

	public String getRemotePin()
	{
		return remotePin;
	}

	public String getLocalTenantId()
	{
		return localTenantId;
	}

	public String getRemoteTenantId()
	{
		return remoteTenantId;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public boolean isPersistant()
	{
		return persistant;
	}

	public void setOauth(String oauth)
	{
		this.oauth = oauth;
	}

	public void setLocalPin(String localPin)
	{
		this.localPin = localPin;
	}

	public void setRemotePin(String remotePin)
	{
		this.remotePin = remotePin;
	}

	public void setLocalTenantId(String localTenantId)
	{
		this.localTenantId = localTenantId;
	}

	public void setRemoteTenantId(String remoteTenantId)
	{
		this.remoteTenantId = remoteTenantId;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public void setPersistant(boolean persistant)
	{
		this.persistant = persistant;
	}

	public String getRemoteHttpUrl() {
		return remoteHttpUrl;
	}

	public void setRemoteHttpUrl(String remoteHttpUrl) {
		this.remoteHttpUrl = remoteHttpUrl;
	}
	
	@Override
	public String toString() 
	{
		// Includes oauth and the remote URL in full, so the text carries the login data as is.
		return "UserClientInfo [oauth=" + oauth + 
				", localPin=" + localPin + 
				", remotePin=" + remotePin + 
				", localTenantId=" + localTenantId + 
				", remoteTenantId=" + remoteTenantId + 
				", createTime=" + createTime + 
				", persistant=" + persistant + 
				", isSucc=" + isSucc + 
				", remoteHttpUrl=" + remoteHttpUrl + "]";
	}

}
