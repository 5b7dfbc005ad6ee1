package com.gardatec.android.service;

import android.os.Handler;
import android.os.Message;

import com.welviro.guess_cy.R;

final class DownloadProgressHandler extends Handler
{

    DownloadProgressHandler(DownloadDialogActivity downloaddialogactivity)
    {
        activity = downloaddialogactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 2: // '\002'
        default:
            break;

        case 0: // '\0'
            int progress = message.arg1;
            activity.updateProgress(progress);
            if(message.obj != null)
                activity.downloadedFile = (String)message.obj;
            activity.statusText.setText(R.string.download_in_progress);
            break;

        case 1: // '\001'
            int result = message.arg1;
            activity.handleDownloadResult(result);
            break;

        case 5: // '\005'
            activity.progressLayout.setVisibility(8);
            activity.messageText.setVisibility(0);
            activity.messageText.setText(R.string.download_timeout);
            activity.handler.sendEmptyMessageDelayed(4, 3000L);
            break;

        case 6: // '\006'
            activity.progressLayout.setVisibility(8);
            activity.messageText.setVisibility(0);
            activity.messageText.setText(R.string.download_file_error);
            activity.handler.sendEmptyMessageDelayed(4, 3000L);
            break;

        case 3: // '\003'
            activity.progressLayout.setVisibility(8);
            activity.messageText.setVisibility(0);
            activity.messageText.setText(R.string.download_network_error);
            activity.handler.sendEmptyMessageDelayed(4, 3000L);
            break;

        case 4: // '\004'
            DownloadDialogActivity downloaddialogactivity = activity;
            downloaddialogactivity.retryCount = -1 + downloaddialogactivity.retryCount;
            if(activity.retryCount > 0)
            {
                activity.statusText.setText(R.string.download_retrying);
                activity.retryButton.performClick();
            } else
            {
                activity.statusText.setVisibility(8);
                activity.progressBar.setVisibility(8);
                activity.progressLayout.setVisibility(8);
                activity.messageText.setVisibility(0);
                activity.messageText.setText(R.string.download_failed);
                activity.retryCount = 7;
            }
            break;
        }
    }

    final DownloadDialogActivity activity;
}
