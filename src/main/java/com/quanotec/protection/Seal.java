/*
 * Holds two startup guards. open turns a hex string into text with AES-256-GCM, using a key built
 * by XOR-ing two fixed 32-byte values. check compares the SHA-256 of the app's single signing
 * certificate with a fixed digest. Both methods report any failure as a SecurityException, so
 * callers must catch it or the app stops.
 */
package com.quanotec.protection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-GCM decryption of sealed strings and a signing-certificate check. */
public final class Seal {
    private static final String MASK = "9391d3ed9ddfee68c50ed447f7229ecf69cbdab865aa81a055fc408750ea3912";
    private static final String SIGNING_CERT_SHA256 = "3cdff24361a0cf6e7340937989aeee913d9e61eba0e939fb17c4aa5869f10bc0";

    /**
     * Reads two hex digits per byte. With an odd length, the last digit is ignored, and a non-hex
     * pair throws NumberFormatException.
     */
    private static byte[] bytes(String hex) {
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++)
            value[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return value;
    }

    private static byte[] key() {
        byte[] mask = bytes(MASK);
        byte[] server = bytes("2f233c98329e75c5842418364c542f903d500ec13eb9e0f171eac7f5b10ba88e");
        // Each byte of the first constant is XOR-ed with the matching byte of the second, giving
        // 32 bytes, which is an AES-256 key.
        for (int i = 0; i < mask.length; i++) mask[i] ^= server[i];
        return mask;
    }

    public static String open(String encrypted) {
        try {
            // Expected layout: a 12-byte GCM nonce, then ciphertext ending in the 16-byte tag (128
            // bits below).
            byte[] package64 = bytes(encrypted);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"),
                new GCMParameterSpec(128, Arrays.copyOfRange(package64, 0, 12)));
            return new String(cipher.doFinal(Arrays.copyOfRange(package64, 12, package64.length)),
                StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Bad hex, a too-short input or a tag mismatch all end here as the same exception.
            throw new SecurityException("App integrity check failed", exception);
        }
    }

    public static void check(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Exactly one signer is required; none or several fail the check.
            if (info.signatures == null || info.signatures.length != 1) throw new SecurityException();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] signature = digest.digest(info.signatures[0].toByteArray());
            // MessageDigest.isEqual compares the two digests byte by byte in full before
            // answering.
            if (!MessageDigest.isEqual(signature, bytes(SIGNING_CERT_SHA256))) throw new SecurityException();
        } catch (Exception exception) {
            throw new SecurityException("Please install the official TopTv V2 app", exception);
        }
    }
}
