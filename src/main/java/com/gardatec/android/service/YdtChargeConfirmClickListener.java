/*
 * Guards the charge submit on RechargeYdtActivity in three steps. It refuses while input is
 * locked, makes sure certificate users have a certificate ID, and then validates password and
 * amount before starting request 0.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.InputChecker;
import com.gardatec.android.view.MyKeyboard;

final class YdtChargeConfirmClickListener
    implements OnClickListener
{

    YdtChargeConfirmClickListener(RechargeYdtActivity rechargeydtactivity, MyKeyboard mykeyboard)
    {
        activity = rechargeydtactivity;
        keyboard = mykeyboard;
    }

    @Override
    public final void onClick(View view)
    {
        if(activity.inputLocked)
        {
            Toast.makeText(activity, R.string.input_locked, Toast.LENGTH_LONG).show();
        } else
        {
            Cl_Login cl_login = activity.session.getLogin();
            // This branch applies only to logins with is_certuser "1" and a null currentCertID.
            // Because of short-circuit evaluation, ensureCertId runs only in that case, and a
            // false result hides the keyboard and shows a retry dialog instead of submitting.
            if("1".equals(cl_login.is_certuser) && cl_login.currentCertID == null && !CommonUtils.ensureCertId(activity, activity.callingPid))
            {
                keyboard.setVisibility(View.GONE);
                CommonUtils.showRetryDialog(activity, activity.callingPid);
            } else
            {
                // Both validators run every time, but the password error is reported first, so an
                // amount error shows only once the password passes. A positive result is a string
                // resource ID.
                int amountError = InputChecker.validateAmount(activity.amountInput.getText().toString());
                int passwordError = InputChecker.validatePassword(activity.passwordInput.getText().toString());
                if(passwordError > 0)
                    Toast.makeText(activity, activity.getResources().getString(passwordError), Toast.LENGTH_LONG).show();
                else
                if(amountError > 0)
                    Toast.makeText(activity, activity.getResources().getString(amountError), Toast.LENGTH_LONG).show();
                else
                    activity.startRequest(0, R.string.progress_submitting);
            }
        }
    }

    final RechargeYdtActivity activity;
    private final MyKeyboard keyboard;
}
