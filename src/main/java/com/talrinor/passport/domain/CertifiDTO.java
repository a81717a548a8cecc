/*
 * Carries the outcome of one remote login check as a single success flag, set by the facade and
 * read by the caller.
 */
package com.talrinor.passport.domain;

import java.io.Serializable;

/**
 * 远程登录验证结果
 *
 */
public class CertifiDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean isSucc;

	public boolean isSucc()
	{
		return isSucc;
	}

	public void setSucc(boolean isSucc)
	{
		this.isSucc = isSucc;
	}

	@Override
	public String toString()
	{
		return "CertifiDTO [isSucc=" + isSucc + "]";
	}

}
