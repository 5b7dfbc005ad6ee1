/*
 * Submits the recharge by starting request 1 on RechargePhoneCardActivity with the card-submit
 * progress message, without checking any input of its own.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

import com.welviro.guess_cy.R;

final class PhoneCardSubmitClickListener implements OnClickListener
{

    PhoneCardSubmitClickListener(RechargePhoneCardActivity rechargephonecardactivity)
    {
        activity = rechargephonecardactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startRequest(1, R.string.progress_card_submit);
    }

    final RechargePhoneCardActivity activity;
}
