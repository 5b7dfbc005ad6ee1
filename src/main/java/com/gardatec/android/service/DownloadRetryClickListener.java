/*
 * When the retry control is clicked while activity.canRetry is true, resets the progress UI to
 * zero and interrupts the current DownloadThread. It then starts a replacement thread with the
 * same downloadUrl, handler and savePath.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

import com.welviro.guess_cy.R;

final class DownloadRetryClickListener
    implements OnClickListener
{

    DownloadRetryClickListener(DownloadDialogActivity downloaddialogactivity)
    {
        activity = downloaddialogactivity;
    }

    @Override
    public final void onClick(View view)
    {
        if(activity.canRetry)
        {
            activity.messageText.setVisibility(View.GONE);
            activity.statusText.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressLayout.setVisibility(View.VISIBLE);
            activity.statusText.setText(R.string.download_retrying);
            activity.progressBar.setProgress(0);
            activity.percentText.setText("0%");
            activity.sizeText.setText("");
            activity.downloadThread.interrupt();
            // canRetry is cleared before the new thread starts, so further clicks, including
            // automatic ones from message 4, do nothing while it stays false.
            activity.canRetry = false;
            activity.downloadThread = new DownloadThread(activity, activity.downloadUrl, activity.handler, activity.savePath);
            activity.downloadThread.start();
        }
    }

    final DownloadDialogActivity activity;
}
