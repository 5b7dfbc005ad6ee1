/*
 * Unregisters its Cashier from AlixService.cashiers with the two-argument remove, so a newer
 * Cashier registered for the same pid stays.
 */
package com.alipay.android.app;

/**
 * After a finished cashier released its resources, it no longer takes screens for its pid.
 */
class CleanupTask implements Runnable
{

    private final Cashier cashier;

    CleanupTask(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void run()
    {
        if(cashier.callingPid != null)
            AlixService.cashiers.remove(cashier.callingPid, cashier);
    }
}
