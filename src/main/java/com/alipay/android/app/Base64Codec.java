/*
 * Decodes Base64 text into bytes with the platform Base64 class and DEFAULT flags; malformed input
 * throws IllegalArgumentException.
 */
package com.alipay.android.app;

import android.util.Base64;

public class Base64Codec
{

    public static byte[] decode(String s)
    {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
