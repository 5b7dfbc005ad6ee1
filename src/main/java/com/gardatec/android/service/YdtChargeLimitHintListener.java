/*
 * When the bank selection changes and input is not locked, sets the amount field's hint to the
 * prefix text, then the selected bank's charge_oncelimit formatted by CommonUtils.formatFenAsYuan,
 * then the suffix text.
 */
package com.gardatec.android.service;

import android.content.res.Resources;
import android.widget.EditText;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Bank;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.view.ChoiceListener;

final class YdtChargeLimitHintListener
    implements ChoiceListener
{

    YdtChargeLimitHintListener(RechargeYdtActivity rechargeydtactivity)
    {
        activity = rechargeydtactivity;
    }

    @Override
    public final void onSelectionChanged()
    {
        if(!activity.inputLocked)
        {
            EditText edittext = activity.amountInput;
            // The limit comes from the bank at bankSelector's selected index, so that index must
            // be within bankConfig.banks.
            StringBuilder stringbuilder = (new StringBuilder(String.valueOf(activity.getResources().getString(R.string.charge_limit_prefix)))).append(CommonUtils.formatFenAsYuan(((Bank)activity.bankConfig.banks.get(activity.bankSelector.getSelectedIndex())).charge_oncelimit));
            Resources resources = activity.getResources();
            int i = R.string.charge_limit_suffix;
            edittext.setHint(stringbuilder.append(resources.getString(i)).toString());
        }
    }

    final RechargeYdtActivity activity;
}
