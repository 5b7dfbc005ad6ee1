/*
 * Mutable pair of strings with public fields and no validation.
 */
package com.alipay.android.app;

/**
 * One shown screen kept for back navigation: its payload and prefix.
 */
public class ProtocolInfo
{

    public String data;
    public String prefix;
}
