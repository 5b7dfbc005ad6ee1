/*
 * Same run behaviour as DelayedFinishTask: finishing its cashier; nothing of its own is added.
 */
package com.alipay.android.app;

/**
 * Finishes the cashier once the cancel has been reported.
 */
class DelayedCancelFinishTask extends DelayedFinishTask
{

    DelayedCancelFinishTask(Cashier cashier)
    {
        super(cashier);
    }
}
