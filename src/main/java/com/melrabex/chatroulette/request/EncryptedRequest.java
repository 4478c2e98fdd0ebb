/*
 * Base for requests that send their query string as one "ed" value, made by RC4-encrypting it,
 * Base64-encoding the bytes and URL-encoding the text. The RC4 key comes from RSA-decrypting a
 * Base64 string with a fixed modulus and exponent 65537. loadKey fills a static key from a
 * response's "ed" field, and that key is shared by all instances. encryptParams yields "" until
 * loadKey has succeeded, while encryptWithDefaultKey repeats the RSA step on every call and never
 * touches the static key.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.util.Base64Codec;

/**
 * Request whose parameters are RC4-encrypted and Base64-encoded.<br>
 * The RC4 key is either the session key sent by the server (field "ed")
 * or a default key, both RSA-decrypted with a built-in public key.
 */
public abstract class EncryptedRequest extends JsonRequest {
	
	private final Context context;

	protected EncryptedRequest(Context context) {
		super(false,false);
		this.context = context;
	}
	/**
	 * Static, so one loadKey call serves every later encryptParams call across all request types;
	 * "" means no key is loaded.
	 */
	private static String key = "";

	/**
	 * ISO-8859-1 maps each char 0-255 to one byte and back, so the key, the input and the
	 * ciphertext survive the String round trip unchanged.
	 */
	private static String rc4Encrypt(String code, String skey) throws UnsupportedEncodingException, 
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		
		byte[] key = skey.getBytes("iso-8859-1");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key, "RC4"));
		// A new cipher per call restarts the RC4 keystream for each message.
		byte[] ret = cipher.update(code.getBytes("iso-8859-1"));
		return new String(ret,"iso-8859-1");
		
	}
	public static String getKey() {
		return key;
	}
	
	/**
	 * Encrypts with the session key; returns "" if no key is loaded or on error.
	 */
	public static String encryptParams(String params) {
		
		try {
			// Checked before encrypting, so callers get "" rather than an exception when loadKey
			// has not run or has failed.
			if(key==null || key.length() ==0)return "";
			final String data = rc4Encrypt(params,key);
			return URLEncoder.encode(Base64Codec.encode(data.getBytes("iso-8859-1")), "UTF-8");
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Encrypts with the built-in default key; returns "" on error.
	 */
	public static String encryptWithDefaultKey(String params) {
		try {
			String keyStr = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==";
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(
					new BigInteger("4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"),
					new BigInteger("65537"));
			PublicKey publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, publicKey);

			try {
				byte[] keyData = keyStr.getBytes("iso-8859-1");
				// The decrypted bytes become the RC4 key through the platform default charset, and
				// rc4Encrypt then turns that key back into bytes as ISO-8859-1.
				keyStr = new String(cipher.doFinal(Base64Codec.decode(
						keyData.length, keyData)));
			} catch (UnsupportedEncodingException e) {
				byte[] keyData = keyStr.getBytes();
				keyStr = new String(cipher.doFinal(Base64Codec.decode(
						keyData.length, keyData)));
			}
			
			final String data = rc4Encrypt(params, keyStr);
			return URLEncoder.encode(Base64Codec.encode(data.getBytes("iso-8859-1")), "UTF-8");
			
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Reads the encrypted session key from the response; clears it if absent or on error.
	 */
	public final void loadKey() {
		try {
			// Any exception, from reading the field through to RSA decryption, clears the key in
			// the catch, so a failed load never leaves the previous key in place.
			String strKey = response.getString("ed");
			if (strKey == null || strKey.length() == 0) {
				key = "";
				return;
			}
			final String strPubKey = 
					"4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547";
			final String strPubKeyExp = "65537";
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(
					new BigInteger(strPubKey), new BigInteger(strPubKeyExp));
			PublicKey publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			try {
				byte[] keyData = strKey.getBytes("iso-8859-1");
				key = new String(cipher.doFinal(Base64Codec.decode(
						keyData.length, keyData)));
			} catch (UnsupportedEncodingException e) {
				byte[] keyData = strKey.getBytes();
				key = new String(cipher.doFinal(Base64Codec.decode(
						keyData.length, keyData)));
			}

		} catch (Exception e) {
			e.printStackTrace();
			key = "";
		}
	}
}
