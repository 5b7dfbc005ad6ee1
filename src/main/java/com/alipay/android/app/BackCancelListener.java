/*
 * Adds nothing to its base EmptyCancelListener; the Cashier argument is not kept.
 */
package com.alipay.android.app;

/**
 * Cancelling the leave question keeps the screen as it is.
 */
class BackCancelListener extends EmptyCancelListener
{

    BackCancelListener(Cashier cashier)
    {
    }
}
