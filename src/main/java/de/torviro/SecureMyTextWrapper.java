/*
 * Exposes a SecureMyText instance to B4A. Initialize builds it from the app context and a key, and
 * the other methods forward to it. The iteration count is set on that same instance, so set it
 * before encrypting or decrypting.
 */
package de.torviro;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import rage.aes.secureencryptanddecrypt.SecureMyText;

@BA.Author("Sample Developer (wrapper)")
@BA.ShortName("SecureMyText")
@BA.Version(1.00f)
public class SecureMyTextWrapper extends AbsObjectWrapper<SecureMyText> {
	private BA ba;
	private String eventName;
	
	public void Initialize(final BA ba, String eventName, String key) {
		this.eventName = eventName.toLowerCase(BA.cul);
		this.ba = ba;
		// The key is fixed here, so text encrypted by one initialized wrapper can only be read
		// back by an instance built with the same key.
		setObject(new SecureMyText(ba.context, key));
	}
	
	public void setIterationCount(int count) {
		getObject().setIterationCount(count);
	}
	public String encrypt(String plainText) {
		return getObject().encrypt(plainText);
	}
	public String EncryptToFinalTransferText(String plainText){
		return getObject().EncryptToFinalTransferText(plainText);
	}
	public String decrypt(String encryptedText) {
		return getObject().decrypt(encryptedText);
	}
}
