/*
 * Callback interface; resultStatus carries the raw status string alongside the boolean.
 */
package com.alipay.android.app;

/**
 * Told once when a payment ends: success is true only for resultStatus "9000".
 */
public interface PayCallback
{

    void onResult(boolean success, String resultStatus);
}
