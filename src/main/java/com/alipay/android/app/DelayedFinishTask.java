/*
 * A Runnable that calls finish on the cashier it was built with, whenever a handler or caller runs
 * it.
 */
package com.alipay.android.app;

/**
 * Finishes the cashier once the result has been reported.
 */
class DelayedFinishTask implements Runnable
{

    private final Cashier cashier;

    DelayedFinishTask(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void run()
    {
        cashier.finish();
    }
}
