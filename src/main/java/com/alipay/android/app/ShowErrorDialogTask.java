/*
 * Adds no fields or methods to ShowDialogTask; all behaviour is inherited.
 */
package com.alipay.android.app;

/**
 * The error dialog, shown like ShowDialogTask.
 */
class ShowErrorDialogTask extends ShowDialogTask
{

    ShowErrorDialogTask(Cashier cashier, AlertDialogBuilder builder)
    {
        super(cashier, builder);
    }
}
