/*
 * Runnable that pairs a cashier with a prepared AlertDialogBuilder, so showing the dialog can be
 * deferred to a later run.
 */
package com.alipay.android.app;

/**
 * Shows a built dialog from the handler, unless the cashier is finishing.
 */
class ShowDialogTask implements Runnable
{

    private final Cashier cashier;
    private final AlertDialogBuilder builder;

    ShowDialogTask(Cashier cashier, AlertDialogBuilder builder)
    {
        this.cashier = cashier;
        this.builder = builder;
    }

    @Override
    public void run()
    {
        // A dialog shown on a finishing activity would attach to a window that is going away, so
        // this check skips it.
        if(!cashier.isFinishing())
            builder.show();
    }
}
