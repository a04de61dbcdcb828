package com.callerix.cloudclassroom_xjgb.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The study-sync digest: MD5 of the UTF-8 bytes of its input, as upper-case hex.
 */
public class DigestUtil {

	public static String digest(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return HexUtil.encode(md.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
