/*
 * Adds no fields or methods to ShowDialogTask; all behaviour is inherited.
 */
package com.alipay.android.app;

/**
 * The leave question, shown like ShowDialogTask.
 */
class ShowBackDialogTask extends ShowDialogTask
{

    ShowBackDialogTask(Cashier cashier, AlertDialogBuilder builder)
    {
        super(cashier, builder);
    }
}
