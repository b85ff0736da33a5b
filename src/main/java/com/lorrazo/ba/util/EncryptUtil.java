/*
 * Provides Triple-DES (DESede) encryption to and from uppercase hex, MD5 digests of bytes and
 * files, random alphanumeric strings, and a self-keyed password format. encryptLoginPass builds a
 * 48-hex-char key from random text and the current time, encrypts with desEncrypt, and splices the
 * key into the hex ciphertext behind an "[ENC]" prefix. getUserPassword cuts the same pieces back
 * out and calls desDecrypt, so the two must keep the same 8/8/32 split. getEncPassBody returns the
 * body without the prefix and encrypts short plain values first.
 */
package com.lorrazo.ba.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	/**
	 * Widths of the key-hex slices that encryptLoginPass takes in turn. They sum to 31, so only
	 * the first 31 of its 48 random hex chars are used.
	 */
	private static byte[] keyPos = { 1, 3, 5, 7, 9, 2, 4 };
	/**
	 * Widths of the timestamp slices placed after each key slice. They sum to 17, the length of a
	 * yyyyMMddHHmmssSSS stamp, so 31 + 17 gives a 48-hex-char, 24-byte key.
	 */
	private static byte[] timePos = { 1, 3, 3, 3, 3, 1, 3 };
	
	private static String DES_NAME="DESede";
	
	private static String BYTES_ENCODE="UTF-8";

	/**
	 * 密码加密
	 * 
	 * @param key
	 *            byte[] 加密的key字节
	 * @param src
	 *            String 源字符串
	 */
	public static String desEncrypt(String src, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES_NAME);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, DES_NAME));
		// The plaintext is taken as UTF-8 and the ciphertext is returned as uppercase hex;
		// desDecrypt reverses both steps.
		return toHexString(cipher.doFinal(src.getBytes(BYTES_ENCODE)));
	}

	/**
	 * 密码解密
	 * 
	 * @param data
	 *            String 十六进制字符串
	 * @param key
	 *            byte[] 加密的key字节
	 */
	public static String desDecrypt(String data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES_NAME);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, DES_NAME));
		return new String(cipher.doFinal(hexStringToByte(data)), BYTES_ENCODE);
	}

	/**
	 * 获取某字节数据的MD5码
	 * 
	 * @param input
	 *            byte[] 需要MD5的字节数据
	 */
	public static String getMd5(byte[] input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(input);
			byte[] md5 = md.digest();
			return toHexString(md5);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 求文件的md5码
	 */
	public static String getFileMd5(String filename) {
		// Reads the file in 64 KB chunks. On any error the trace is printed and null is returned
		// instead of a digest.
		byte buf[] = new byte[65536];
		try {
			InputStream in = new java.io.FileInputStream(filename);
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			int readed;
			do {
			    readed = in.read(buf);
			    if (readed <= 0)
			        break;
			    messagedigest.update(buf, 0, readed);
			} while (true);			
			in.close();
			return toHexString(messagedigest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取某字节数据的十六进制的字符串
	 * 
	 * @param b
	 *            byte[] 需十六进制的字节串
	 */
	public static String toHexString(byte[] b) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xff maps negative bytes to 0–255, and single digits get a leading
			// zero, so every byte yields two chars: -1 gives "FF" and 10 gives "0A".
			String frag = Integer.toHexString(b[i] & 0xff);
			if (frag.length() == 1) {
				buf.append("0" + frag);
			} else
				buf.append(frag);
		}
		return buf.toString().toUpperCase();
	}

	/**
	 * 讲十六进制字符串转换成字节串
	 * 
	 * @param src
	 *            String 十六进制字符串
	 */
	public static byte[] hexStringToByte(String src) throws Exception {
		// Two hex chars make one byte; with an odd length the last char is ignored.
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (Integer.parseInt(src.substring(i << 1, (i << 1) + 2), 16) & 0xff);
		}
		return ret;

	}

	/**
	 * 产生随机字符串（仅字母和数字）
	 * 
	 * @param len
	 *            int 需要产生的字符串长度
	 */
	public static String getRandomString(int len) {
		Random rand = new SecureRandom();
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < len; i++) {
			int scode;
			do {
				// Draws codes 32..125 and retries until the code is a digit, an uppercase letter
				// or a lowercase letter.
				scode = Math.abs(rand.nextInt()) % 94 + 32;
			} while ((scode < 48 || scode > 57) && (scode < 65 || scode > 90) && (scode < 97 || scode > 122));
			val.append((char) scode);
		}
		return val.toString();
	}

	/**
	 * 返回加密后的字符串
	 * 
	 * @param src
	 *            源字符串
	 * @param key
	 *            加密key
	 */
	public static String encryptWithKey(String src, String key) throws Exception {
		// Only the first 24 chars are kept, since DESede takes a 24-byte key. The bytes come from
		// the platform default charset.
		if (key.length() > 24)
			key = key.substring(0, 24);
		return desEncrypt(src, key.getBytes());
	}

	/**
	 * 返回解密后的字符串
	 * 
	 * @param src
	 *            加密的字符串
	 * @param key
	 *            加密key
	 */
	public static String decryptWithKey(String src, String key) throws Exception {
		if (key.length() > 24)
			key = key.substring(0, 24);
		return desDecrypt(src, key.getBytes());
	}

	/**
	 * 使用common方式进行加密
	 * 
	 * @param pass
	 *            要加密的密码
	 */
	public static String encryptLoginPass(String pass) throws Exception {
		if (pass == null)
			return pass;
		// A value at least 48 long that already carries the prefix is treated as encrypted and
		// returned unchanged.
		if (pass.length() >= 48 && pass.startsWith("[ENC]"))
			return pass;
		// 24 random alphanumeric chars become 48 hex chars.
		String keyStr = toHexString(getRandomString(24).getBytes());
		String ctimeStr = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new java.util.Date());
		String tkeyStr = "";
		int keyIndex = 0;
		int timeIndex = 0;
		// The key starts with keyStr[0], then ctimeStr[0], then keyStr[1..4), then ctimeStr[1..4),
		// and so on for seven rounds.
		for (int i = 0; i < keyPos.length; i++) {
			tkeyStr += keyStr.substring(keyIndex, keyIndex + keyPos[i]);
			keyIndex += keyPos[i];
			tkeyStr += ctimeStr.substring(timeIndex, timeIndex + timePos[i]);
			timeIndex += timePos[i];
		}
		pass = desEncrypt(pass, hexStringToByte(tkeyStr));
		// The layout is key[0,8) + first half of the cipher hex + key[8,16) + second half +
		// key[16,48). A 16-char cipher therefore gives a 64-char body, or 69 chars with "[ENC]".
		pass = tkeyStr.substring(0, 8) + pass.substring(0, pass.length() / 2) + tkeyStr.substring(8, 16) + pass.substring(pass.length() / 2) + tkeyStr.substring(16);
		return "[ENC]" + pass;
	}

	/**
	 * 返回去掉[ENC]前缀的加密密码主体，未加密的密码先加密
	 * 
	 * @param pass
	 *            要加密的字符串
	 */
	public static String getEncPassBody(String pass) {
		if (pass == null)
			return pass;
		// Prefixed values are stripped. Unprefixed values of 48 or more chars are returned as they
		// are, as are empty strings and short values whose encryption throws.
		if (pass.startsWith("[ENC]"))
			return pass.substring(5);
		else if (pass.length() < 48) {
			try {
				if (pass.length() == 0)
					return pass;
				String rs = encryptLoginPass(pass);
				if (rs.startsWith("[ENC]"))
					rs = rs.substring(5);
				return rs;
			} catch (Exception e) {
			}
		}
		return pass;
	}

	/**
	 * 已加密密码解密后，返回原密码
	 * 
	 * @param pass
	 *            已加密的密码
	 */
	public static String getUserPassword(String pass) {
		// A value shorter than 48 cannot hold the 48 key chars, so it is returned as plain text.
		// An unprefixed value of 48 or more is treated as a body.
		if (pass == null || pass.length() < 48)
			return pass;
		if (pass.startsWith("[ENC]"))
			pass = pass.substring(5);
		// pwdLen is the cipher hex length. With a 64-char body it is 16, so the key is body[0,8) +
		// body[16,24) + body[32,64) and the cipher is body[8,16) + body[24,32).
		int pwdLen = pass.length() - 48;
		String tkeyStr = pass.substring(0, 8);
		tkeyStr += pass.substring(8 + pwdLen / 2, 16 + pwdLen / 2);
		tkeyStr += pass.substring(16 + pwdLen);
		pass = pass.substring(8, 8 + pwdLen / 2) + pass.substring(16 + pwdLen / 2, 16 + pwdLen);
		try {
			pass = desDecrypt(pass, hexStringToByte(tkeyStr));
		} catch (Exception e) {
			// Decryption failures are rethrown unchecked, keeping only the message.
			throw new CtRuntimeException(e.getMessage());
		}
		return pass;
	}

	/**
	 * Encrypts a sample password, then prints the result and its decryption as a round trip.
	 */
	public static void mainXX(String args[]) throws Exception {
		String s = encryptLoginPass("adfasdf");
		System.out.println(s);
		System.out.println(getUserPassword(s));
	}

}
