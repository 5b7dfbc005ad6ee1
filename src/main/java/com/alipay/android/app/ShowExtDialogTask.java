/*
 * Adds no fields or methods to ShowDialogTask; all behaviour is inherited.
 */
package com.alipay.android.app;

/**
 * An ALIXDIALOGEXT dialog, shown like ShowDialogTask.
 */
class ShowExtDialogTask extends ShowDialogTask
{

    ShowExtDialogTask(Cashier cashier, AlertDialogBuilder builder)
    {
        super(cashier, builder);
    }
}
