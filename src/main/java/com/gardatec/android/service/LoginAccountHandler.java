/*
 * Applies account-list actions to LoginActivity. Message -1 fills in the chosen account and, if
 * its saved value decrypts with the expected prefix, also fills the password and checks
 * remember-password. Message -2 removes an account from accountList and from accountPrefs,
 * clearing the form if it was showing that account. Other codes are ignored.
 */
package com.gardatec.android.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welviro.guess_cy.R;

import tencent.com.cftutils.DesDecUtil;

final class LoginAccountHandler extends Handler
{

    LoginAccountHandler(LoginActivity loginactivity)
    {
        activity = loginactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case -1: 
            String account = (String)message.obj;
            if(account != null)
            {
                activity.accountInput.setText(account);
                activity.accountInput.requestFocus();
                // The cursor is placed after the last character so that typing continues at the
                // end of the account text.
                activity.accountInput.setSelection(account.length());
                activity.rememberAccountBox.setChecked(true);
                activity.rememberAccount = true;
                String encrypted = (String)activity.savedPasswords.get(account);
                // With no stored value, or an empty one, only the account is filled and the
                // password fields are left unchanged.
                if(encrypted != null && encrypted.length() != 0)
                {
                    String decrypted = (new DesDecUtil()).decDesWithStringKey(activity.desKey, encrypted);
                    // stored value carries a "TENPAY" prefix before the password
                    if(decrypted != null && decrypted.startsWith("TENPAY"))
                    {
                        // Drops the six-character prefix, so a decrypted value made of the prefix
                        // followed by "abc" fills "abc". A null result or a value without the
                        // prefix leaves the password untouched.
                        String password = decrypted.substring(6);
                        activity.passwordInput.setText(password);
                        activity.rememberPasswordBox.setChecked(true);
                        activity.rememberPassword = true;
                    }
                }
            }
            break;

        default:
            break;

        case -2: 
            if(activity.accountList.size() > 0)
            {
                Toast.makeText(activity.context, R.string.account_deleted, Toast.LENGTH_SHORT).show();
                String removedAccount = (String)message.obj;
                // removeElementAt needs a valid index, so the account passed in message.obj must
                // be present in accountList.
                int index = activity.accountList.indexOf(removedAccount);
                activity.accountList.removeElementAt(index);
                SharedPreferences.Editor editor = activity.accountPrefs.edit();
                editor.remove(removedAccount);
                // commit writes the preference change synchronously before the form is reset.
                editor.commit();
                // The field is trimmed before comparing, so an input of "abc " still matches a
                // removed account "abc" and clears the form.
                if(activity.accountInput.getText().toString().trim().equals(removedAccount))
                {
                    activity.accountInput.setText("");
                    activity.passwordInput.setText("");
                    activity.rememberAccountBox.setChecked(false);
                    activity.rememberPasswordBox.setChecked(false);
                    activity.rememberAccount = false;
                    activity.rememberPassword = false;
                }
            }
            break;
        }
    }

    final LoginActivity activity;
}
