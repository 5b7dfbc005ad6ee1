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
            activity.messageText.setVisibility(8);
            activity.statusText.setVisibility(0);
            activity.progressBar.setVisibility(0);
            activity.progressLayout.setVisibility(0);
            activity.statusText.setText(R.string.download_retrying);
            activity.progressBar.setProgress(0);
            activity.percentText.setText("0%");
            activity.sizeText.setText("");
            activity.downloadThread.interrupt();
            activity.canRetry = false;
            activity.downloadThread = new DownloadThread(activity, activity.downloadUrl, activity.handler, activity.savePath);
            activity.downloadThread.start();
        }
    }

    final DownloadDialogActivity activity;
}
