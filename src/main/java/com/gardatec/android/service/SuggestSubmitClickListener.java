/*
 * Checks the suggestion form in order (subject, content, then the optional phone) and shows a
 * short toast for the first problem found. Request 0 starts only when all three checks pass.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.welviro.guess_cy.R;

final class SuggestSubmitClickListener
    implements OnClickListener
{

    SuggestSubmitClickListener(SuggestActivity suggestactivity)
    {
        activity = suggestactivity;
    }

    @Override
    public final void onClick(View view)
    {
        String subject = activity.subjectInput.getText().toString().trim();
        if(subject == null || subject.length() == 0)
        {
            Toast.makeText(activity.context, R.string.suggest_subject_empty, Toast.LENGTH_SHORT).show();
        } else
        {
            // Content is read only after the subject passes, so an empty subject hides any content
            // problem.
            String content = activity.contentInput.getText().toString().trim();
            if(content == null || content.length() == 0)
            {
                Toast.makeText(activity.context, R.string.suggest_content_empty, Toast.LENGTH_SHORT).show();
            } else
            {
                String phone = activity.phoneInput.getText().toString().trim();
                // The phone is optional: an empty value passes, otherwise it needs at least 11
                // characters. For example "12345" is rejected, while any 11 or more characters
                // pass, with no upper limit or digit check.
                if(phone.length() != 0 && phone.length() < 11)
                    Toast.makeText(activity.context, R.string.suggest_phone_invalid, Toast.LENGTH_SHORT).show();
                else
                    activity.startRequest(0, R.string.progress_suggest);
            }
        }
    }

    final SuggestActivity activity;
}
