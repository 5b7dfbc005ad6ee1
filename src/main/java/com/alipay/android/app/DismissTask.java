/*
 * A Runnable that calls dismissProgress on its cashier, so the dismissal can be queued as a task
 * and run later.
 */
package com.alipay.android.app;

/**
 * Closes the loading dialog before a dialog from the server shows.
 */
class DismissTask implements Runnable
{

    private final Cashier cashier;

    DismissTask(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void run()
    {
        cashier.dismissProgress();
    }
}
