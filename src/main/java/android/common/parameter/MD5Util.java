package android.common.parameter;

import android.common.MD5;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes (the request checkSum).
     */
    public static String getEncryptedStr(String text) {
        return MD5.calculateMD5(text);
    }
}
