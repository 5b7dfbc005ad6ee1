/*
 * Validates the short code in GetCertActivity's verifyInput before applying for a certificate. On
 * failure it shows the returned message as a long toast; otherwise it starts request 1 with an
 * applying-certificate progress message.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.util.InputChecker;

final class GetCertSubmitClickListener
    implements OnClickListener
{

    GetCertSubmitClickListener(GetCertActivity getcertactivity)
    {
        activity = getcertactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // A positive return is an error string resource ID; zero or below means valid.
        int error = InputChecker.validateShortCode(activity.verifyInput.getText().toString());
        if(error > 0)
            Toast.makeText(activity.context, error, Toast.LENGTH_LONG).show();
        else
            activity.startRequest(1, R.string.progress_applying_cert);
    }

    final GetCertActivity activity;
}
