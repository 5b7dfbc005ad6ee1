/*
 * When run, searches the view tree under R.id.appCount for the first shown, empty EditText and
 * gives it focus. If there is none, nothing changes.
 */
package com.alipay.android.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welviro.guess_cy.R;

/**
 * Runs once a new screen is laid out: its first empty input takes the focus.
 */
class DelayedLoadTask implements Runnable
{

    private final Cashier cashier;

    DelayedLoadTask(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void run()
    {
        // If findViewById returns null, firstEmptyInput returns null, so no focus is requested.
        View view = firstEmptyInput((ViewGroup)cashier.findViewById(R.id.appCount));
        if(view != null)
            view.requestFocus();
    }

    /**
     * The search is depth-first in child order, so a nested group's empty input wins over later
     * siblings. For example, children [group{empty edit}, empty edit] yield the nested edit.
     */
    private static View firstEmptyInput(ViewGroup viewgroup)
    {
        for(int i = 0; viewgroup != null && i < viewgroup.getChildCount(); i++)
        {
            View view = viewgroup.getChildAt(i);
            if(view instanceof EditText && view.isShown() && ((EditText)view).getText().length() == 0)
                return view;
            if(view instanceof ViewGroup && (view = firstEmptyInput((ViewGroup)view)) != null)
                return view;
        }
        return null;
    }
}
