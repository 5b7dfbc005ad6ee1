/*
 * Turns download messages into UI updates on DownloadDialogActivity: 0 reports progress, 1 reports
 * a finished result, and 5, 6 and 3 report timeout, file error and network error. Each failure
 * replaces the progress area with a message and then posts message 4 three seconds later. Message
 * 4 decrements retryCount and either clicks the retry button again or shows the final failure.
 * Message 2 and unknown codes are ignored.
 */
package com.gardatec.android.service;

import android.os.Handler;
import android.os.Message;
import android.view.View;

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
        case 2:
        default:
            break;

        case 0:
            // arg1 carries the progress value. obj, when present, is a String that overwrites
            // downloadedFile.
            int progress = message.arg1;
            activity.updateProgress(progress);
            if(message.obj != null)
                activity.downloadedFile = (String)message.obj;
            activity.statusText.setText(R.string.download_in_progress);
            break;

        case 1:
            int result = message.arg1;
            activity.handleDownloadResult(result);
            break;

        case 5:
            activity.progressLayout.setVisibility(View.GONE);
            activity.messageText.setVisibility(View.VISIBLE);
            activity.messageText.setText(R.string.download_timeout);
            // The three-second delay keeps the error visible before the retry step in message 4
            // runs.
            activity.handler.sendEmptyMessageDelayed(4, 3000L);
            break;

        case 6:
            activity.progressLayout.setVisibility(View.GONE);
            activity.messageText.setVisibility(View.VISIBLE);
            activity.messageText.setText(R.string.download_file_error);
            activity.handler.sendEmptyMessageDelayed(4, 3000L);
            break;

        case 3:
            activity.progressLayout.setVisibility(View.GONE);
            activity.messageText.setVisibility(View.VISIBLE);
            activity.messageText.setText(R.string.download_network_error);
            activity.handler.sendEmptyMessageDelayed(4, 3000L);
            break;

        case 4:
            DownloadDialogActivity downloaddialogactivity = activity;
            // The counter is decremented before it is tested. Starting from 7, the failures that
            // leave 6 down to 1 each trigger an automatic retry, and the one that reaches 0 shows
            // the final failure.
            downloaddialogactivity.retryCount = -1 + downloaddialogactivity.retryCount;
            if(activity.retryCount > 0)
            {
                activity.statusText.setText(R.string.download_retrying);
                // performClick runs the retry button's listener, which restarts the download only
                // while canRetry is true.
                activity.retryButton.performClick();
            } else
            {
                activity.statusText.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
                activity.progressLayout.setVisibility(View.GONE);
                activity.messageText.setVisibility(View.VISIBLE);
                activity.messageText.setText(R.string.download_failed);
                // Resetting the counter to 7 gives a later retry sequence the full count again.
                activity.retryCount = 7;
            }
            break;
        }
    }

    final DownloadDialogActivity activity;
}
