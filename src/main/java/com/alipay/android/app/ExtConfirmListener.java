/*
 * Click handler that turns the ext object's code into a one-key JSON tag. It passes that tag to
 * SubmitClickListener.reply, which stores the reply and finishes the cashier.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * OK on an ALIXDIALOGEXT dialog: a dialog with a "code" sends that code as the reply to the
 * current screen; one without only closes.
 */
class ExtConfirmListener implements DialogInterface.OnClickListener
{

    private final Cashier cashier;
    private final JSONObject ext;

    ExtConfirmListener(Cashier cashier, JSONObject ext)
    {
        this.cashier = cashier;
        this.ext = ext;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // A null ext, or a missing or empty code, returns before reply, so the cashier is not
        // finished here.
        if(ext == null || ext.optString("code", "").length() == 0)
            return;
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("code", ext.optString("code"));
            SubmitClickListener.reply(cashier, jsonobject.toString());
        }
        catch(Exception exception)
        {
            // A JSON failure is only printed, and no reply is sent.
            exception.printStackTrace();
        }
    }
}
