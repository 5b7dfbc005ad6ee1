/*
 * Builds the reply from the cashier's current payCheckData. It removes ALIXSCREEN and ALIXDIALOG,
 * merges the tag's JSON over the rest, stores the result under RetforCashier for callingPid, and
 * finishes with true.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * A dialog button with action "Submit": replies to the current payload with the button's code
 * and id/value (the tag), then shows the loading dialog and wakes the service.
 */
class SubmitClickListener implements DialogInterface.OnClickListener
{

    private final Cashier cashier;
    private final String tag;

    SubmitClickListener(Cashier cashier, String tag)
    {
        this.cashier = cashier;
        this.tag = tag;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        reply(cashier, tag);
    }

    /**
     * The reply is the payload without its screen and dialog, with the tag's keys on top.
     */
    static void reply(Cashier cashier, String tag)
    {
        try
        {
            // payCheckData and tag must be JSON object text; if either fails to parse, nothing is
            // stored.
            JSONObject jsonobject = new JSONObject(cashier.payCheckData);
            jsonobject.remove("ALIXSCREEN");
            jsonobject.remove("ALIXDIALOG");
            // merge overwrites, so payload {"a":"1","ALIXSCREEN":"s"} with tag {"code":"x"} stores
            // {"a":"1","code":"x"}.
            JsonUtils.merge(jsonobject, new JSONObject(tag));
            CashierStore.putValue(cashier.callingPid, "RetforCashier", jsonobject.toString());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // This sits outside the try, so the cashier finishes even when no reply was stored.
        Cashier.finishWithResult(cashier, true);
    }
}
