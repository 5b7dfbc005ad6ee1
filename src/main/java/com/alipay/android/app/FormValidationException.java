/*
 * An unchecked exception that keeps only its message; the cashier argument is not kept.
 */
package com.alipay.android.app;

/**
 * A required field is empty; the message is shown in the validation dialog.
 */
public class FormValidationException extends RuntimeException
{

    public FormValidationException(Cashier cashier, String message)
    {
        super(message);
    }
}
