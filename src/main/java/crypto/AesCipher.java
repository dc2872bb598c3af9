/*
 * Encrypts and decrypts with AES in GCM mode using one fixed IV. It works either on raw bytes with
 * a caller's key, or on UTF-8 text carried as Base64 with the class key. Both directions go
 * through doCipher and differ only in cipher mode.
 */
package crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String key = "YOUR_AES_KEY_16B";
    /**
     * Its UTF-8 bytes are the IV for every call; decryption needs the same one that encryption
     * used.
     */
    private static final String iv = "UqAua!sUFef3omN#";

    public static byte[] encrypt(byte[] content, byte[] keyBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCipher(content, keyBytes, Cipher.ENCRYPT_MODE);
    }

    /**
     * Takes UTF-8 text, encrypts it with the class key, then encodes it as Base64 via Base64Codec;
     * the output includes the 16-byte GCM tag.
     */
    public static String encryptToBase64(String content) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] value = encrypt(content.getBytes("UTF-8"), key.getBytes("UTF-8"));
        return String.copyValueOf(Base64Codec.encode(value));
    }

    public static byte[] decrypt(byte[] data, byte[] keyBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCipher(data, keyBytes, Cipher.DECRYPT_MODE);
    }

    /**
     * Inverse of encryptToBase64; the decoder skips characters outside the Base64 alphabet before
     * decryption.
     */
    public static String decryptFromBase64(String base64Data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] data = Base64Codec.decode(base64Data.toCharArray());
        byte[] value = decrypt(data, key.getBytes("UTF-8"));
        return new String(value, "UTF-8");
    }

    private static byte[] doCipher(byte [] content, byte[] keyBytes, int encryptMode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes,"AES");
        byte [] ivBytes = iv.getBytes("UTF-8");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(encryptMode, secretKeySpec, ivParameterSpec);
        // On decrypt, a tag mismatch from altered data or a wrong key throws a subclass of
        // BadPaddingException.
        return cipher.doFinal(content);
    }
}
