/*
 * Computes the MD5 digest of a string's UTF-8 bytes, or its platform-default bytes if UTF-8 is
 * reported unsupported, and renders it as lowercase hexadecimal.
 */
package jp.dordetia.android.visittoyama.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5ハッシュ.
 */
public class Md5 {

    /**
     * 文字列のMD5ハッシュを取得する.
     *
     * @param src 元の文字列
     * @return 32文字の16進数(小文字)
     * @throws NoSuchAlgorithmException MD5が使えない場合
     */
    public static String crypt(String src) throws NoSuchAlgorithmException {
        byte[] bytes;
        try {
            bytes = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = src.getBytes();
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two digits, high nibble first. The 0x0f mask drops sign extension,
            // so byte -91 gives "a" then "5".
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }
}
