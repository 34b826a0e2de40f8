/*
 * Declares license verification started with a public key and salt, whose outcome is tied to a
 * callback id.
 */
package com.lanlerel.platformlib.interfaces;

public interface LicenseCheckInterface
{
	/**
	 * Carries one license response: signed data, signature, package name, nonce and response code.
	 */
	static class LicenseInfo
	{
		public String m_SignedData;
		public String m_Signature;
		public String m_PackageName;
		public long m_Nonce;
		public int m_ResponseCode;
	}

	public void verifyGameLicense(String publicKey, long salt, int callbackId);
}
