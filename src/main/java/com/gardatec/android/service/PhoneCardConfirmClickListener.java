/*
 * Checks that a card number and card password were entered, then fills the confirmation views with
 * the selected card type's name, the amount, the fee from the card's rate and the net amount
 * received. It then hides the input layout and shows the confirm layout. The five TextViews are
 * supplied by the activity when the listener is created.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Card;

final class PhoneCardConfirmClickListener implements OnClickListener
{

    PhoneCardConfirmClickListener(RechargePhoneCardActivity rechargephonecardactivity, TextView cardNameTextView, TextView amountTextView, TextView feeTextView, TextView receiveTextView, TextView tipTextView)
    {
        activity = rechargephonecardactivity;
        cardNameView = cardNameTextView;
        amountView = amountTextView;
        feeView = feeTextView;
        receiveView = receiveTextView;
        tipView = tipTextView;
    }

    @Override
    public final void onClick(View view)
    {
        // The number is checked before the password, so only the first missing field is reported.
        if("".equals(activity.cardNumberInput.getText().toString()))
        {
            Toast.makeText(activity.context, R.string.card_number_empty, Toast.LENGTH_LONG).show();
        } else
        if("".equals(activity.cardPasswordInput.getText().toString()))
        {
            Toast.makeText(activity.context, R.string.card_password_empty, Toast.LENGTH_LONG).show();
        } else
        {
            cardNameView.setText(((Card)activity.cardConfig.cards.get(activity.cardTypeSelector.getSelectedIndex())).name);
            String amountText = activity.amountInput.getText().toString();
            // amountInput must hold decimal integer text, because it goes through parseInt before
            // being widened to float.
            float amount = Integer.parseInt(amountText);
            // rate is treated as a percentage. For amount 100 and rate "5", fee = 100 * 5 / 100 =
            // 5.0, and the received value is 95.0.
            float fee = (amount * (float)Integer.parseInt(((Card)activity.cardConfig.cards.get(activity.cardTypeSelector.getSelectedIndex())).rate)) / 100F;
            amountView.setText(amountText);
            // Float.toString always prints a decimal part, so a fee of 5 displays as "5.0".
            feeView.setText(Float.toString(fee));
            receiveView.setText(Float.toString(amount - fee));
            // The tip is built from the prefix resource, then the raw amount text, then the suffix
            // resource.
            tipView.setText((new StringBuilder(String.valueOf(activity.getResources().getString(R.string.card_amount_tip_prefix)))).append(amountText).append(activity.getResources().getString(R.string.card_amount_tip_suffix)).toString());
            activity.inputLayout.setVisibility(View.GONE);
            activity.confirmLayout.setVisibility(View.VISIBLE);
        }
    }

    final RechargePhoneCardActivity activity;
    private final TextView amountView;
    private final TextView cardNameView;
    private final TextView feeView;
    private final TextView receiveView;
    private final TextView tipView;
}
