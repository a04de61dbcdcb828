/*
 * Stores a single string under the key "info" in the default shared preferences, encrypted with
 * DesCipher. getInfo returns the stored ciphertext unchanged, so callers pass it to decrypt to
 * recover the text. The encrypt and decrypt wrappers ignore their seed argument and only forward
 * to DesCipher.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressWarnings("deprecation")
public class PrefsStore {

    // seed 不参与加密
    public static String encrypt(String seed, String cleartext)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return DesCipher.encrypt(cleartext);
    }

    public static void saveInfo(Context ctx, String data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences.Editor ed = getPrefs(ctx).edit();
        // Each save overwrites the previous value, because only one key is used.
        ed.putString("info",
                encrypt("SALT_PLACEHOLDER", data));
        // commit writes synchronously and blocks the calling thread; its success flag is not
        // checked.
        ed.commit();
    }

    public static String getInfo(Context ctx) {
        // Returns null when nothing has been saved yet. Otherwise the value is still encrypted.
        return getPrefs(ctx).getString("info", null);
    }

    public static SharedPreferences getPrefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    // seed 不参与解密
    public static String decrypt(String seed, String encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, IOException {
        return DesCipher.decrypt(encrypted);
    }

}
