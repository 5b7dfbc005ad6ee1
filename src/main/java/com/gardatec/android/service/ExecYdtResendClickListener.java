/*
 * Click handler for the resend button on the verification code page. It starts ExecYdtActivity's
 * request 0 again with the "requesting" progress text.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

import com.welviro.guess_cy.R;

final class ExecYdtResendClickListener
    implements OnClickListener
{

    ExecYdtResendClickListener(ExecYdtActivity execydtactivity)
    {
        activity = execydtactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startRequest(0, R.string.progress_requesting);
    }

    final ExecYdtActivity activity;
}
