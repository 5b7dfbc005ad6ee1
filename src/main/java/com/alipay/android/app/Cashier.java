/*
 * Shows server-driven payment screens and dialogs described by a JSON payload, collects what the
 * user enters, and hands the result back to a thread waiting on the caller's pid. loadScreen reads
 * "payCheckData" from a Bundle and either shows an ALIXDIALOG as an alert or builds an ALIXSCREEN
 * cell list into the appCount container via buildCells, which recurses for components and panels.
 * On submit, handleItemClick walks the views with collectFormValues, merges the form into the
 * stripped request JSON and stores it in CashierStore under "RetforCashier" for callingPid.
 * notifyResult then either reports to the PayCallback and finishes, or wakes the waiter through
 * AlixService.locks. callingPid keys every shared map, so onCreate and initFromBundle set it
 * before any screen is loaded, and each submitted screen is pushed on a per-pid stack that
 * handleBack pops.
 */
package com.alipay.android.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviro.guess_cy.R;

import java.net.URL;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for text changes only on the card number field, to regroup its digits, and for clicks on
 * submit buttons, links and checked text views, all routed through handleItemClick with
 * checkRequired false.
 */
public class Cashier extends Activity implements TextWatcher, View.OnClickListener
{

    /**
     * Maps a checkbox id to the value sent while that box is checked. collectFormValues sends ""
     * for an unchecked box, and loadScreen clears the map for each new screen.
     */
    private HashMap checkedValues = new HashMap();
    /**
     * Holds the labels of the combo box built last. Each createComboBox call replaces it, so it
     * does not hold every combo on the screen.
     */
    private String optionLabels[];
    /**
     * Replaced by each createComboBox call, and the same Vector is stored on that combo's button.
     * That keeps each combo's values after the field moves on to the next combo.
     */
    private Vector optionValues = new Vector();
    /**
     * The prefix that goes with payCheckData. Both are stored together in a ProtocolInfo so
     * handleBack and cancelProtocol can restore a screen.
     */
    String prefix = null;
    /**
     * Set by finish so that the onDestroy that follows does not call releaseResources a second
     * time.
     */
    private boolean finished;
    /**
     * Raw JSON of the screen or dialog now shown. On submit it is parsed again, stripped of
     * ALIXSCREEN and ALIXDIALOG, and merged with the form.
     */
    String payCheckData = null;
    /**
     * Index of the option a new combo box starts on. createComboBox resets it to 0, so every combo
     * opens on its first option.
     */
    int selectedIndex = 0;
    /**
     * The button whose click started the current submit. collectFormValues merges the tag of this
     * button only, so a screen with several submit buttons sends the data of the one pressed.
     */
    private Button pendingButton = null;
    /**
     * Key into CashierStore, CashierStore.protocolStacks and the AlixService maps. It stays null
     * until onCreate or initFromBundle, and onStart unboxes it, so it must be set first.
     */
    Integer callingPid = null;
    /**
     * Set after back navigation so that rebuilding an earlier screen does not show its Toast cells
     * again. A new payload from onCreate or initFromBundle clears it.
     */
    private boolean suppressToast = false;
    /**
     * 0 lets back restore the previous screen, 1 (allowBack "false") always asks before leaving,
     * and 2 (allowBack "forbidden") ignores back entirely.
     */
    private int allowBackMode = 0;
    /**
     * Message for the back confirmation dialog. It is read from the screen only when allowBackMode
     * is 1, and an empty value falls back to a string resource.
     */
    private String backText = null;
    /**
     * Non-null while a loading dialog is shown. onUserLeaveHint tests it to tell a submit in
     * progress from the user leaving.
     */
    private LoadingDialog progressDialog = null;
    /**
     * The cardNo field of the screen built last. onTextChanged reformats its text, so only this
     * field gets the TextWatcher.
     */
    private EditText cardNumberField;
    /**
     * Obtained while the activity object is constructed, passing this activity.
     */
    private CashierStore store = CashierStore.getInstance(this);
    /**
     * Single space placed between card digit groups, and stripped again before the value is sent.
     */
    private String separator = " ";
    /**
     * Read by loadScreen to decide whether the appsafe and appSize images are changed. It is
     * static, so the setting is shared by every instance.
     */
    private static boolean safeModeEnabled;
    /**
     * Label size name to text size as a decimal string, parsed when a label is built.
     */
    private static HashMap textSizes;
    /**
     * Maps an icon key to a drawable id. Dialog and label icons use "iconName_iconSize" keys, and
     * LocalImage cells use plain names such as "shield" or "card".
     */
    private static HashMap iconResources;
    /**
     * Static, so it is shared by all instances. It is true once the class loads, and notifyResult
     * and cancelPayment clear it.
     */
    static boolean notifyCalled;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it,
     * such as dialog shows and the delayed load, run on the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Set through markRestarting. While true, onDestroy skips releaseResources and then clears the
     * flag.
     */
    boolean restarting = false;
    private static Boolean defaultFlag = Boolean.valueOf(false);

    /**
     * Fills the lookup tables once per class load, before any instance is created.
     */
    static 
    {
        textSizes = new HashMap();
        textSizes.put("small", "14");
        textSizes.put("medium", "16");
        textSizes.put("large", "19");
        iconResources = new HashMap();
        iconResources.put("success_large", Integer.valueOf(R.drawable.success_large));
        iconResources.put("error_large", Integer.valueOf(R.drawable.error_large));
        iconResources.put("block_large", Integer.valueOf(R.drawable.dz_btn_close_normal));
        iconResources.put("info_large", Integer.valueOf(R.drawable.info_large));
        iconResources.put("question_large", Integer.valueOf(R.drawable.question_large));
        iconResources.put("warning_large", Integer.valueOf(R.drawable.warning_large));
        iconResources.put("waiting_large", Integer.valueOf(R.drawable.waiting_large));
        iconResources.put("newicon_large", Integer.valueOf(R.drawable.newicon_large));
        iconResources.put("success_small", Integer.valueOf(R.drawable.success_small));
        iconResources.put("error_small", Integer.valueOf(R.drawable.error_small));
        iconResources.put("block_small", Integer.valueOf(R.drawable.dz_btn_close_pressed));
        iconResources.put("info_small", Integer.valueOf(R.drawable.info_small));
        iconResources.put("question_small", Integer.valueOf(R.drawable.question_small));
        iconResources.put("warning_small", Integer.valueOf(R.drawable.warning_small));
        iconResources.put("waiting_small", Integer.valueOf(R.drawable.waiting_small));
        iconResources.put("newicon_small", Integer.valueOf(R.drawable.newicon_small));
        iconResources.put("shield", Integer.valueOf(R.drawable.shield));
        iconResources.put("card", Integer.valueOf(R.drawable.card));
        notifyCalled = true;
    }

    /**
     * Returns text with foreground colours from text_style_list. Each entry needs "color" and an
     * "index" range read by JsonUtils.parseRange whose end is inclusive, hence end + 1. Entries
     * without a color are skipped. A null style, a missing list or any failure returns text
     * unstyled.
     */
    private static SpannableString buildStyledText(JSONObject jsonobject, String text)
    {
        SpannableString spannablestring;
        try
        {
            // getJSONArray throws when the key is missing, and a null style throws a
            // NullPointerException. Both reach the catch and produce plain text.
            JSONArray jsonarray = jsonobject.getJSONArray("text_style_list");
            if(jsonarray != null && jsonarray.length() > 0)
            {
                spannablestring = new SpannableString(text);
                for(int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject entry = jsonarray.getJSONObject(i);
                    String colorName = entry.optString("color", null);
                    if(colorName != null)
                    {
                        // parseColor throws on an unknown colour name. That drops every style
                        // entry, not only this one, because the catch wraps the whole loop.
                        int color = Color.parseColor(colorName);
                        String range = entry.optString("index", "");
                        // parseRange returns a two-element array, start first and end second. For
                        // index "0,3" style ranges, characters start through end inclusive are
                        // coloured.
                        int start = JsonUtils.parseRange(range)[0];
                        int end = JsonUtils.parseRange(range)[1];
                        // A range past the end of text throws, and the whole text falls back to
                        // plain.
                        spannablestring.setSpan(new ForegroundColorSpan(color), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                return spannablestring;
            }
        }
        catch(Exception exception)
        {
        }
        spannablestring = new SpannableString(text);
        return spannablestring;
    }

    /**
     * Builds one text label. The layout comes from labelType when it is "title" or "content".
     * Otherwise it depends on where the label goes: in the root appCount list it uses
     * cashier_label_name, or the plain label for "describeLabel". In a non-empty nested row it
     * uses cashier_label_nested, and in an empty nested row the plain label. For example, the
     * first label in a component row is plain and the second is nested.
     */
    private View createLabelView(JSONObject jsonobject, LinearLayout linearlayout)
    {
        int layoutId = R.layout.cashier_label;
        String labelType = jsonobject.optString("labelType", "");
        if(labelType.equalsIgnoreCase("title"))
            layoutId = R.layout.cashier_label_title;
        else
        if(labelType.equalsIgnoreCase("content"))
            layoutId = R.layout.cashier_label_content;
        else
        if(linearlayout.getChildCount() > 0 || linearlayout == findViewById(R.id.appCount))
        {
            if(linearlayout.getChildCount() > 0 && linearlayout != findViewById(R.id.appCount))
                layoutId = R.layout.cashier_label_nested;
            else
            if(!labelType.equalsIgnoreCase("describeLabel"))
                layoutId = R.layout.cashier_label_name;
        }
        TextView textview = (TextView)LayoutInflater.from(this).inflate(layoutId, linearlayout, false);
        android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)textview.getLayoutParams();
        textview.setText(jsonobject.optString("text"));
        try
        {
            String size = jsonobject.optString("size");
            // An unknown or missing size makes textSizes.get return null, and Integer.valueOf
            // throws. The outer catch then skips the style and the icon as well, leaving only the
            // text.
            textview.setTextSize(Integer.valueOf((String)textSizes.get(size)).intValue());
            JSONObject style = jsonobject.optJSONObject("style");
            if(style != null)
                try
                {
                    // A non-null style always has non-empty text, since even "{}" is two
                    // characters. An empty style object therefore still takes the left branch by
                    // default and then tries to parse an empty colour.
                    if(style.toString().length() > 0)
                    {
                        String align = style.optString("align", "left");
                        if(align.equalsIgnoreCase("left"))
                        {
                            // A centred label keeps only a 5 px top margin and centres its text.
                            layoutparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                            textview.setLayoutParams(layoutparams);
                        } else
                        if(align.equalsIgnoreCase("center"))
                        {
                            layoutparams.leftMargin = 0;
                            layoutparams.rightMargin = 0;
                            layoutparams.bottomMargin = 0;
                            layoutparams.topMargin = 5;
                            textview.setLayoutParams(layoutparams);
                            textview.setGravity(Gravity.CENTER);
                        } else
                        if(align.equalsIgnoreCase("right"))
                        {
                            layoutparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                            textview.setLayoutParams(layoutparams);
                        }
                        // Runs after alignment, so a bad or missing colour throws into the inner
                        // catch and leaves the alignment already applied in place.
                        textview.setTextColor(Color.parseColor(style.optString("color")));
                    }
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            JSONObject labelIcon = jsonobject.optJSONObject("labelIcon");
            if(labelIcon != null)
                try
                {
                    if(labelIcon.toString().length() > 0)
                    {
                        String iconName = labelIcon.optString("iconName");
                        String iconSize = labelIcon.optString("iconSize");
                        // Builds the lookup key from name and size, for example "info" and "small"
                        // give "info_small". An unknown pair returns null and the label gets no
                        // icon.
                        Integer integer = (Integer)iconResources.get((new StringBuilder(String.valueOf(iconName))).append("_").append(iconSize).toString());
                        if(integer != null)
                        {
                            // The icon is drawn left of the text with 10 px between them.
                            textview.setCompoundDrawablePadding(10);
                            textview.setCompoundDrawablesWithIntrinsicBounds(integer.intValue(), 0, 0, 0);
                        }
                    }
                }
                catch(Exception exception2)
                {
                    exception2.printStackTrace();
                }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return textview;
    }

    /**
     * isPassword true builds a password field, which does not prefill "value". The tag keeps id,
     * name and notNull for collectFormValues.
     */
    private View createInputView(JSONObject jsonobject, LinearLayout linearlayout, boolean isPassword)
    {
        int layoutId;
        if(isPassword)
            layoutId = R.layout.cashier_password;
        else
            layoutId = R.layout.cashier_textfield;
        // Inflated with the parent but not attached. buildCells adds the returned view.
        EditText edittext = (EditText)LayoutInflater.from(this).inflate(layoutId, linearlayout, false);
        String name = jsonobject.optString("name", "");
        // The field's name is shown as a hint, and collectFormValues reuses the same name in the
        // required-field message.
        edittext.setHint(name);
        if(!isPassword)
        {
            String value = jsonobject.optString("value", "");
            edittext.setText(value);
        }
        String id = jsonobject.optString("id");
        String notNull = jsonobject.optString("notNull", "false");
        // collectFormValues reads this FieldTag back: id becomes the JSON key, and the required
        // flag makes an empty field fail.
        edittext.setTag(new FieldTag(this, id, name, notNull));
        String digital = jsonobject.optString("digital", "false");
        // Only the exact text "true", in any case, switches to a decimal number keyboard. Anything
        // else keeps the layout's input type.
        if(digital.equalsIgnoreCase("true"))
            edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return edittext;
    }

    /**
     * checkRequired is true when called through submitFromView and false from onClick, and only
     * true enforces notNull fields. A CheckedTextView does not toggle itself on click, so it is
     * toggled here and nothing else runs.
     */
    private void handleItemClick(View view, boolean checkRequired)
    {
        if(view instanceof CheckedTextView)
        {
            ((CheckedTextView)view).toggle();
            return;
        }
        // Views with other ids, such as a plain submit button whose layout gives it another id,
        // fall into default and do nothing here.
        switch(view.getId())
        {
        default:
            return;

        case R.id.downprogress: 
        case R.id.txt_downprogress: 
            try
            {
                // Hides the soft keyboard before submitting. Any failure here is ignored so the
                // submit still goes ahead.
                InputMethodManager inputmethodmanager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if(focused != null)
                    inputmethodmanager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            catch(Exception exception1) { }
            // Must be set before collectForm, because collectFormValues compares each Button with
            // pendingButton to pick whose tag to merge.
            pendingButton = (Button)view;
            JSONObject form;
            try
            {
                // A FormValidationException comes only from a required field left empty, and only
                // when checkRequired is true.
                form = collectForm(checkRequired);
            }
            catch(FormValidationException formvalidationexception)
            {
                formvalidationexception.printStackTrace();
                AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(this);
                alertdialogbuilder.setIcon(R.drawable.error_large);
                alertdialogbuilder.setTitle(R.string.cashier_input_error);
                alertdialogbuilder.setMessage(formvalidationexception.getMessage());
                alertdialogbuilder.setPositiveButton(R.string.cashier_btn_ok, null);
                alertdialogbuilder.show();
                return;
            }
            JSONObject request = null;
            try
            {
                // Screens whose response type does not start with "09" are pushed so back can
                // return to them. A null response type throws here and takes the
                // NullPointerException path below.
                if(!CashierStore.getValue(callingPid, "CurRequestRespType").startsWith("09"))
                {
                    ProtocolInfo protocolinfo = new ProtocolInfo();
                    protocolinfo.data = payCheckData;
                    protocolinfo.prefix = prefix;
                    CashierStore.pushProtocol(callingPid, protocolinfo);
                }
                // The request sent back is the current payload minus its screen and dialog parts.
                // A malformed payload leaves request null and only logs.
                request = new JSONObject(payCheckData);
                request.remove("ALIXSCREEN");
                request.remove("ALIXDIALOG");
            }
            catch(JSONException jsonexception1)
            {
                jsonexception1.printStackTrace();
            }
            catch(NullPointerException nullpointerexception1)
            {
                // Clears any loading dialog and posts a generic error dialog. The submit stops
                // without storing a reply or waking the waiter.
                nullpointerexception1.printStackTrace();
                dismissProgress();
                AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(this);
                alertdialogbuilder.setIcon(R.drawable.warning_large);
                alertdialogbuilder.setTitle(R.string.cashier_error_title);
                alertdialogbuilder.setMessage(R.string.cashier_error_msg);
                alertdialogbuilder.setNeutralListener(new NeutralClickListener(this));
                alertdialogbuilder.setOnCancelListener(new EmptyCancelListener());
                handler.post(new ShowErrorDialogTask(this, alertdialogbuilder));
                return;
            }
            // Combines the request fields with the collected form, and the combined object is what
            // the waiting side reads.
            JSONObject reply = JsonUtils.merge(request, form);
            try
            {
                // The waiting side reads the reply from "RetforCashier" under callingPid. A
                // NullPointerException here is only logged, and notifyResult still runs.
                CashierStore.putValue(callingPid, "RetforCashier", reply.toString());
            }
            catch(NullPointerException nullpointerexception)
            {
                nullpointerexception.printStackTrace();
            }
            // Shows the loading dialog and then either finishes the payment or wakes the waiting
            // thread.
            notifyResult(true);
            return;

        // Link clicks. A link's text view has id ad_container, and collectFormValues merges the
        // tag of every view with this id into the form, which is where "url" comes from.
        case R.id.ad_container: 
            try
            {
                form = collectForm(checkRequired);
            }
            catch(FormValidationException formvalidationexception1)
            {
                formvalidationexception1.printStackTrace();
                AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(this);
                alertdialogbuilder.setIcon(R.drawable.error_large);
                alertdialogbuilder.setTitle(R.string.cashier_input_error);
                alertdialogbuilder.setMessage(formvalidationexception1.getMessage());
                alertdialogbuilder.setPositiveButton(R.string.cashier_btn_ok, null);
                alertdialogbuilder.show();
                return;
            }
            if(form != null)
            {
                // An empty url parses to an empty Uri. The view intent is still sent.
                String url = form.optString("url", "");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setClassName pins the stock browser activity as the target where the device has
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException activitynotfoundexception)
                {
                    // no stock browser on this device: any app that views the url opens it
                    intent.setComponent(null);
                    startActivity(intent);
                }
            }
            // The link path also ends the screen, with a loading dialog and a wake or finish
            // exactly as after a submit.
            notifyResult(true);
            return;
        }
    }

    /**
     * Walks the view tree depth first and writes each input into jsonobject, keyed by the id in
     * its tag. checkRequired is true only on the submit path, so notNull fields are checked only
     * there. A FormValidationException from any depth is rethrown. Any other failure on a child is
     * logged and the walk moves on to the next child.
     */
    private void collectFormValues(ViewGroup viewgroup, JSONObject jsonobject, boolean checkRequired)
    {
        // Children are visited in order and nested groups are searched recursively. Where two
        // inputs share an id, the one visited later replaces the earlier value.
        for(int i = 0; i < viewgroup.getChildCount(); i++)
            try
            {
                View view = viewgroup.getChildAt(i);
                // The checks below are separate ifs. An EditText also passes the TextView check, a
                // CheckedTextView also passes the TextView check, and a CheckBox passes both the
                // Button and the checkable checks.
                if(view instanceof EditText)
                    try
                    {
                        // An EditText without a FieldTag throws ClassCastException here. The outer
                        // catch logs it and skips the rest of that child.
                        FieldTag fieldtag = (FieldTag)view.getTag();
                        String value = ((EditText)view).getText().toString();
                        // Whitespace-only input counts as empty. The field's hint name plus a
                        // suffix string becomes the dialog message.
                        if(checkRequired && fieldtag.required && value.trim().length() == 0)
                            throw new FormValidationException(this, (new StringBuilder(String.valueOf(fieldtag.name))).append(getResources().getString(R.string.field_required_suffix)).toString());
                        // the card number field holds spaces between digit groups
                        if(view.getId() == R.bool.ga_reportUncaughtExceptions)
                            value = value.replace(separator, "");
                        // The field value is stored under the id from its FieldTag. A missing id
                        // reads as "" from optString and becomes the key "".
                        jsonobject.put(fieldtag.id, value);
                    }
                    catch(JSONException jsonexception1)
                    {
                        jsonexception1.printStackTrace();
                    }
                if(view instanceof TextView)
                {
                    TextView textview = (TextView)view;
                    try
                    {
                        if(textview.getId() == R.id.ad_container)
                        {
                            String tag = (String)textview.getTag();
                            // The link tag holds code, the link's own id and value, and url. Every
                            // ad_container view on the screen merges its tag, clicked or not.
                            jsonobject = JsonUtils.merge(jsonobject, new JSONObject(tag));
                        }
                    }
                    catch(Exception exception2)
                    {
                        exception2.printStackTrace();
                    }
                }
                if(view instanceof Button)
                    try
                    {
                        Button button = (Button)view;
                        // The confirm bar button adds nothing to the form, even when it is the
                        // pending button.
                        if(button.getId() == R.id.downprogress)
                            continue;
                        // The combo button's tag is its field id, and it sends the value at the
                        // index chosen on that button, from that button's own values.
                        if(button.getId() == R.id.ll_footer)
                        {
                            try
                            {
                                // Looks up the value at the combo's chosen index. With values
                                // ["a","b"] and combo_index 1, the field id gets "b".
                                jsonobject.put((String)view.getTag(), ((Vector)view.getTag(R.id.ll_footer)).get((Integer)view.getTag(R.id.combo_index)));
                                continue;
                            }
                            catch(JSONException jsonexception)
                            {
                                jsonexception.printStackTrace();
                                continue;
                            }
                        }
                        if(pendingButton == button)
                        {
                            String tag = (String)button.getTag();
                            jsonobject = JsonUtils.merge(jsonobject, new JSONObject(tag));
                        }
                    }
                    catch(JSONException jsonexception3)
                    {
                        jsonexception3.printStackTrace();
                    }
                if(view instanceof CheckedTextView || view instanceof CheckBox)
                    try
                    {
                        String key = (String)view.getTag();
                        // The key is the id set as the tag by createCheckBox or
                        // createCheckedTextView, and checkedValues maps it to the value sent while
                        // checked.
                        jsonobject.put(key, ((Checkable)view).isChecked() ? (String)checkedValues.get(key) : "");
                    }
                    catch(JSONException jsonexception2)
                    {
                        jsonexception2.printStackTrace();
                    }
                // Recurses into nested layouts such as components, panels and link rows with the
                // same target and flag.
                if(view instanceof ViewGroup)
                    collectFormValues((ViewGroup)view, jsonobject, checkRequired);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                // Every other failure ends processing of just this child. A required-field error
                // is rethrown so the whole collection stops and submit shows the error dialog.
                if(exception instanceof FormValidationException)
                    throw (FormValidationException)exception;
            }
    }

    /**
     * Same rules as buildStyledText, but the result is set on textview. On failure or an empty
     * list the view shows text without styles.
     */
    private static void applyTextStyle(TextView textview, JSONObject jsonobject, String text)
    {
        // Sets the plain text first, so any failure below leaves the view showing unstyled text
        // instead of nothing.
        textview.setText(text);
        try
        {
            JSONArray jsonarray = jsonobject.getJSONArray("text_style_list");
            if(jsonarray != null && jsonarray.length() > 0)
            {
                SpannableString spannablestring = new SpannableString(text);
                for(int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject entry = jsonarray.getJSONObject(i);
                    String colorName = entry.optString("color", null);
                    if(colorName != null)
                    {
                        int color = Color.parseColor(colorName);
                        String range = entry.optString("index", "");
                        int start = JsonUtils.parseRange(range)[0];
                        int end = JsonUtils.parseRange(range)[1];
                        spannablestring.setSpan(new ForegroundColorSpan(color), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                textview.setText(spannablestring);
                return;
            }
        }
        catch(Exception exception1)
        {
            return;
        }
    }

    /**
     * The submit path: checkRequired true, so notNull fields are enforced.
     */
    static void submitFromView(Cashier cashier, View view)
    {
        cashier.handleItemClick(view, true);
    }

    /**
     * Opens a cancelable single-choice list. The preselected row is the index stored on the button
     * under combo_index, and ComboSelectedListener is given the adapter and the button.
     */
    static void showOptionDialog(Cashier cashier, Button button, ListAdapter listadapter)
    {
        AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(cashier);
        alertdialogbuilder.setCancelable(true);
        alertdialogbuilder.setSingleChoiceItems(listadapter, (Integer)button.getTag(R.id.combo_index), new ComboSelectedListener(cashier, listadapter, button)).show();
    }

    /**
     * Static entry used by listener classes to end the screen, with or without the loading dialog.
     */
    static void finishWithResult(Cashier cashier, boolean showLoading)
    {
        cashier.notifyResult(showLoading);
    }

    public static void checkDepositSuccessUrl(String url)
    {
        int i = url.indexOf("deposit/depositSucess.htm");
    }

    /**
     * Adds one view per cell to linearlayout, chosen by the case-insensitive "type". layout
     * "box" stretches each view to an equal weight, and anything else appends with the
     * view's own layout params. A failing cell is logged and the loop continues.
     */
    private void buildCells(JSONArray jsonarray, LinearLayout linearlayout, String layout)
    {
        for(int i = 0; i < jsonarray.length(); i++)
            try
            {
                // A missing cell object makes optJSONObject return null and throws here. The outer
                // catch logs it and moves to the next cell.
                String type = jsonarray.optJSONObject(i).optString("type");
                View view;
                if(type.equalsIgnoreCase("label"))
                    view = createLabelView(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("Textfield"))
                {
                    JSONObject jsonobject = jsonarray.optJSONObject(i);
                    // A cardNo field is built here instead of in createInputView so it can carry
                    // the TextWatcher and the special id that collectFormValues uses to strip the
                    // spaces.
                    if(jsonobject.optString("id").equalsIgnoreCase("cardNo"))
                    {
                        cardNumberField = (EditText)LayoutInflater.from(this).inflate(R.layout.cashier_textfield, linearlayout, false);
                        cardNumberField.addTextChangedListener(this);
                        String name = jsonobject.optString("name", "");
                        cardNumberField.setHint(name);
                        String value = jsonobject.optString("value", "");
                        cardNumberField.setText(value);
                        String id = jsonobject.optString("id");
                        String notNull = jsonobject.optString("notNull", "false");
                        cardNumberField.setTag(new FieldTag(this, id, name, notNull));
                        // Uses the id of a bool resource as a view id. collectFormValues compares
                        // against the same constant, so the two must stay equal.
                        cardNumberField.setId(R.bool.ga_reportUncaughtExceptions);
                        String digital = jsonobject.optString("digital", "false");
                        if(digital.equalsIgnoreCase("true"))
                            cardNumberField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        view = cardNumberField;
                    } else
                    {
                        view = createInputView(jsonobject, linearlayout, false);
                    }
                } else
                if(type.equalsIgnoreCase("Password"))
                    view = createInputView(jsonarray.optJSONObject(i), linearlayout, true);
                else
                if(type.equalsIgnoreCase("Combox"))
                    view = createComboBox(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("Submit"))
                    view = createSubmitButton(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("Checkbox"))
                    view = createCheckboxView(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("component"))
                    view = createComponent(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("Toast"))
                {
                    JSONObject jsonobject = jsonarray.optJSONObject(i);
                    // Toast cells show a toast and add no view. After back navigation
                    // suppressToast keeps them from showing again.
                    if(!suppressToast)
                    {
                        String text = jsonobject.optString("text");
                        JSONObject style = jsonobject.optJSONObject("style");
                        TextView textview = new TextView(this);
                        // Limits the toast text to 80 % of the screen width, for example 576 px on
                        // a 720 px wide screen.
                        textview.setMaxWidth((JsonUtils.getDisplayMetrics(this).widthPixels * 8) / 10);
                        textview.setText(text);
                        textview.setBackgroundResource(R.drawable.toast_bg);
                        textview.setTextColor(Color.WHITE);
                        Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
                        toast.setView(textview);
                        // Without a style, or with valign "bottom", the toast keeps its default
                        // position. "center" pushes it down from its gravity by half the screen
                        // height, and "top" uses a zero offset.
                        if(style != null && style.toString().length() > 0)
                        {
                            String valign = style.optString("valign", "bottom");
                            if(valign.equalsIgnoreCase("center"))
                                toast.setGravity(toast.getGravity(), 0, JsonUtils.getDisplayMetrics(this).heightPixels / 2);
                            else
                            if(valign.equalsIgnoreCase("top"))
                                toast.setGravity(toast.getGravity(), 0, 0);
                        }
                        toast.show();
                    }
                    view = null;
                } else
                if(type.equalsIgnoreCase("Gap"))
                    view = LayoutInflater.from(this).inflate(R.layout.cashier_gap, linearlayout, false);
                else
                if(type.equalsIgnoreCase("InnerWeb"))
                {
                    JSONObject jsonobject = jsonarray.optJSONObject(i);
                    // Web content goes into the appDesc container outside the cell list, which is
                    // made visible and focused. onConfigurationChanged refocuses it later.
                    ViewGroup viewgroup = (ViewGroup)findViewById(R.id.appDesc);
                    viewgroup.setVisibility(View.VISIBLE);
                    String url = jsonobject.optString("url");
                    String method = jsonobject.optString("method");
                    String postData = jsonobject.optString("postData");
                    viewgroup.addView(new InnerWebView(this, url, method, postData).view);
                    viewgroup.requestFocus();
                    view = null;
                } else
                if(type.equalsIgnoreCase("Img"))
                    view = createImageView(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("MutiLabelSubmit"))
                    view = createMultiLabelButton(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("Panel"))
                    view = createPanel(jsonarray.optJSONObject(i), linearlayout);
                else
                if(type.equalsIgnoreCase("LocalImage"))
                {
                    JSONObject jsonobject = jsonarray.optJSONObject(i);
                    LinearLayout imageLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.cashier_local_image, linearlayout, false);
                    ImageView imageview = (ImageView)imageLayout.findViewById(R.id.adview_tips);
                    String imageName = jsonobject.optString("imageName");
                    // imageName must be a key in iconResources. An unknown name unboxes null,
                    // throws, and the cell is skipped.
                    imageview.setImageResource(((Integer)iconResources.get(imageName)).intValue());
                    JSONObject style = jsonobject.optJSONObject("style");
                    String align;
                    // No style means centred. A style without an align value matches none of the
                    // three cases, so the image keeps its layout's gravity.
                    if(style == null || style.toString().length() <= 0)
                        align = "center";
                    else
                        align = style.optString("align");
                    android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)imageview.getLayoutParams();
                    if(align.equalsIgnoreCase("left"))
                        layoutparams.gravity = Gravity.LEFT;
                    else
                    if(align.equalsIgnoreCase("center"))
                        layoutparams.gravity = Gravity.CENTER;
                    else
                    if(align.equalsIgnoreCase("right"))
                        layoutparams.gravity = Gravity.RIGHT;
                    imageview.setLayoutParams(layoutparams);
                    view = imageLayout;
                } else
                if(type.equalsIgnoreCase("Link"))
                    view = createLinkView(jsonarray.optJSONObject(i), linearlayout);
                else
                    view = null;
                // view is null for Toast, InnerWeb and unknown types. The add below then throws
                // into this catch, so nothing is added for them.
                try
                {
                    if(layout.equalsIgnoreCase("box"))
                    {
                        // Box mode needs LinearLayout params on the view, which the inflates with
                        // this parent supply.
                        android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)view.getLayoutParams();
                        // With weight 1, every cell in a box row takes an equal share.
                        layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutparams.weight = 1.0F;
                        linearlayout.addView(view, layoutparams);
                    } else
                    {
                        linearlayout.addView(view);
                    }
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
    }

    /**
     * Shows the payload's ALIXDIALOG as a modal alert. Its first three buttons become positive,
     * neutral and negative, and any further buttons are dropped. A missing dialog object or
     * missing "buttons" array throws into the outer catch, and then no dialog is shown.
     */
    private void showAlixDialog(JSONObject jsonobject, Bundle bundle)
    {
        try
        {
            // Any loading dialog from the previous step is closed before the alert appears.
            dismissProgress();
            JSONObject dialog = jsonobject.optJSONObject("ALIXDIALOG");
            AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(this);
            JSONObject dialogIcon = dialog.optJSONObject("dialogIcon");
            if(dialogIcon != null)
                try
                {
                    if(dialogIcon.toString().length() > 0)
                    {
                        String iconName = dialogIcon.optString("iconName");
                        String iconSize = dialogIcon.optString("iconSize");
                        // Builds the same "iconName_iconSize" key as labels. An unknown pair
                        // leaves the dialog without an icon.
                        Integer integer = (Integer)iconResources.get((new StringBuilder(String.valueOf(iconName))).append("_").append(iconSize).toString());
                        if(integer != null)
                            alertdialogbuilder.setIcon(integer.intValue());
                    }
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            String title = dialog.optString("title", "");
            // An empty or missing title falls back to the generic tip title.
            if(title != null && title.length() > 0);
            else
                title = getString(R.string.dialog_title_tip);
            alertdialogbuilder.setTitle(title);
            alertdialogbuilder.setMessage(dialog.optString("text", ""));
            JSONArray jsonarray = dialog.getJSONArray("buttons");
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JSONObject buttonInfo = jsonarray.getJSONObject(i);
                String label = buttonInfo.optString("label", "");
                // Buttons without a known action use DialogButtonListener. "exit" uses
                // ExitClickListener, and "Submit" builds a tag like a submit button.
                DialogInterface.OnClickListener onclicklistener = new DialogButtonListener(this);
                String action = buttonInfo.optString("action", "");
                if(action.equalsIgnoreCase("exit"))
                    onclicklistener = new ExitClickListener(this);
                else
                if(action.equalsIgnoreCase("Submit"))
                {
                    // loadScreen does not set payCheckData and prefix for dialog payloads, so a
                    // Submit button sets them here, before it is clicked.
                    payCheckData = bundle.getString("payCheckData");
                    prefix = bundle.getString("prefix");
                    JSONObject tag = new JSONObject();
                    try
                    {
                        tag.put("code", buttonInfo.optString("code", ""));
                        // Holds the same {code, id: value} shape as a submit button's tag, passed
                        // to SubmitClickListener as a string.
                        tag.put(buttonInfo.optString("id", ""), buttonInfo.optString("value", ""));
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    onclicklistener = new SubmitClickListener(this, tag.toString());
                }
                if(i == 0)
                    alertdialogbuilder.setPositiveButton(label, onclicklistener);
                else
                if(i == 1)
                    alertdialogbuilder.setNeutralButton(label, onclicklistener);
                else
                if(i == 2)
                    alertdialogbuilder.setNegativeButton(label, onclicklistener);
            }

            alertdialogbuilder.setOnCancelListener(new EmptyCancelListener());
            // The dialog cannot be cancelled with back, so the user must choose a button.
            alertdialogbuilder.setCancelable(false);
            // Posted to the handler, so the dialog shows on the UI thread after the current work.
            handler.post(new ShowDialogTask(this, alertdialogbuilder));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * showLoading true replaces any loading dialog with a new one. When the payment is finished,
     * the result goes to the PayCallback and the activity finishes 300 ms later. Otherwise the
     * thread waiting for this pid is woken.
     */
    private void notifyResult(boolean showLoading)
    {
        if(showLoading)
        {
            dismissProgress();
            getString(R.string.cashier_processing);
            // Any earlier loading dialog is dismissed first, so at most one is tracked in
            // progressDialog.
            progressDialog = LoadingDialogFactory.show(this);
        }
        notifyCalled = false;
        if(isPaymentFinished())
        {
            try
            {
                // The "error" value is JSON with a resultStatus. Only "9000" counts as success,
                // and anything else, such as "4000", reports false with that status.
                String s = CashierStore.getValue(callingPid, "error");
                JSONObject jsonobject4 = new JSONObject(s);
                // A missing resultStatus throws into the catch, so no callback runs, but the
                // delayed finish below is still posted.
                String s2 = jsonobject4.getString("resultStatus");
                boolean flag2 = false;
                if(s2 != null)
                {
                    boolean flag3 = s2.equalsIgnoreCase("9000");
                    flag2 = false;
                    if(flag3)
                        flag2 = true;
                }
                // The callback is looked up by pid. When none is registered, nothing is reported
                // and the activity still finishes.
                PayCallback paycallback = (PayCallback)AlixService.callbacks.get(callingPid);
                if(paycallback != null)
                    paycallback.onResult(flag2, s2);
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
            (new Handler()).postDelayed(new DelayedFinishTask(this), 300L);
            return;
        } else
        {
            // The payment is still in progress, so the thread blocked on this pid's lock is woken
            // to read "RetforCashier".
            signalWaiter();
            return;
        }
    }

    /**
     * Builds a combo as a name label, added directly to linearlayout here, followed by a button
     * that buildCells adds after it. The button carries its field id as its tag, its value list
     * under ll_footer and its chosen index under combo_index. Tapping it opens the option dialog
     * through OptionClickListener.
     */
    private View createComboBox(JSONObject jsonobject, LinearLayout linearlayout)
    {
        selectedIndex = 0;
        TextView textview = (TextView)LayoutInflater.from(this).inflate(R.layout.cashier_label_name, linearlayout, false);
        textview.setText(jsonobject.optString("name", ""));
        linearlayout.addView(textview);
        Button button = (Button)LayoutInflater.from(this).inflate(R.layout.cashier_combox_button, linearlayout, false);
        try
        {
            button.setTag(jsonobject.getString("id"));
            // each combo keeps its values and its choice on its own button
            optionValues = new Vector();
            button.setTag(R.id.ll_footer, optionValues);
            button.setTag(R.id.combo_index, selectedIndex);
            ArrayAdapter arrayadapter = new ArrayAdapter(this, R.layout.cashier_combox_item, android.R.id.text1);
            JSONArray jsonarray = jsonobject.getJSONArray("options");
            optionLabels = new String[jsonarray.length()];
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JSONObject option = jsonarray.getJSONObject(i);
                optionLabels[i] = option.getString("label");
                // Each option's label goes into the adapter with its own colours, and index i in
                // the adapter matches index i in optionValues.
                arrayadapter.add(buildStyledText(option.optJSONObject("style"), optionLabels[i]));
                // optionValues is indexed like the adapter, so the chosen index maps a choice back
                // to its value.
                optionValues.add(i, option.getString("value"));
            }

            // The button first shows option 0. An empty options array throws here, so the button
            // keeps its tags but has no text and no click listener.
            JSONObject currentOption = jsonarray.getJSONObject(selectedIndex);
            JSONObject currentStyle = null;
            try
            {
                currentStyle = currentOption.optJSONObject("style");
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
            button.setText(buildStyledText(currentStyle, optionLabels[selectedIndex]));
            button.setOnClickListener(new OptionClickListener(this, button, arrayadapter));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return button;
    }

    /**
     * Starts at the root appCount list, so every input on the current screen is collected,
     * including those inside components and panels.
     */
    private JSONObject collectForm(boolean checkRequired)
    {
        JSONObject jsonobject = new JSONObject();
        collectFormValues((LinearLayout)findViewById(R.id.appCount), jsonobject, checkRequired);
        return jsonobject;
    }

    /**
     * Shows the payload from bundle: an alert when it has ALIXDIALOG, otherwise a freshly built
     * screen. Any failure that escapes, such as a missing ALIXSCREEN, is logged and ends in
     * notifyResult(false), which wakes the waiter without a loading dialog.
     */
    private void loadScreen(Bundle bundle)
    {
        allowBackMode = 0;
        try
        {
            JSONObject payload = new JSONObject(bundle.getString("payCheckData"));
            if(payload.has("ALIXDIALOG"))
            {
                showAlixDialog(payload, bundle);
            } else
            {
                // Setting the content view again drops all views of the previous screen before the
                // new one is built.
                setContentView(R.layout.dz_toast);
                optionValues.clear();
                checkedValues.clear();
                payCheckData = bundle.getString("payCheckData");
                prefix = bundle.getString("prefix");
                // optJSONObject returns null without ALIXSCREEN, and toString then throws into the
                // outermost catch.
                String screenJson = payload.optJSONObject("ALIXSCREEN").toString();
                try
                {
                    dismissProgress();
                    LinearLayout linearlayout = (LinearLayout)findViewById(R.id.appCount);
                    linearlayout.removeAllViews();
                    JSONObject screen = new JSONObject(screenJson);
                    String title = screen.optString("title");
                    TextView textview = (TextView)findViewById(R.id.appDetail);
                    textview.setText(title);
                    // dz_toast is shared with the game's toast: the screen shows its own views and hides the toast text
                    textview.setVisibility(View.VISIBLE); linearlayout.setVisibility(View.VISIBLE); findViewById(R.id.message).setVisibility(View.GONE);
                    String allowBack = screen.optString("allowBack");
                    allowBackMode = 0;
                    // Only "false" and "forbidden", in any case, change the back mode. Any other
                    // value keeps 0.
                    if(allowBack != null && allowBack.length() != 0)
                    {
                        if(allowBack.equalsIgnoreCase("false"))
                            allowBackMode = 1;
                        else
                        if(allowBack.equalsIgnoreCase("forbidden"))
                            allowBackMode = 2;
                    }
                    buildCells(screen.optJSONArray("list"), linearlayout, "flow");
                    RelativeLayout relativelayout = (RelativeLayout)findViewById(R.id.txt_downinfo);
                    // The confirm bar is made visible only when confirm.type is "confirm".
                    relativelayout.setVisibility(View.GONE);
                    JSONObject confirm = screen.optJSONObject("confirm");
                    String confirmType = null;
                    if(confirm != null)
                        confirmType = confirm.optString("type");
                    if(confirmType != null && confirmType.equalsIgnoreCase("confirm"))
                    {
                        relativelayout.setVisibility(View.VISIBLE);
                        // The confirm button has id downprogress, so its click takes the submit
                        // path in handleItemClick.
                        Button button = (Button)relativelayout.findViewById(R.id.downprogress);
                        button.requestFocus();
                        button.setText(confirm.optString("label"));
                        button.setOnClickListener(new ConfirmClickListener(this));
                    }
                    if(allowBackMode == 1)
                        backText = screen.optString("backText");
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                // In safe mode the appsafe image is made invisible, keeping its space. The appSize
                // image is shown unless back is forbidden.
                if(safeModeEnabled)
                {
                    ((ImageView)findViewById(R.id.appsafe)).setVisibility(View.INVISIBLE);
                    // The appSize image, with its back listener, is skipped only when back is
                    // forbidden.
                    if(allowBackMode != 2)
                    {
                        ImageView imageview = (ImageView)findViewById(R.id.appSize);
                        imageview.setVisibility(View.VISIBLE);
                        imageview.setOnClickListener(new BackImageClickListener(this));
                    }
                }
                // DelayedLoadTask runs 100 ms later on the UI thread, after the screen has been
                // laid out.
                handler.postDelayed(new DelayedLoadTask(this), 100L);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            notifyResult(false);
        }
    }

    public static void checkSessionInvalidUrl(String url)
    {
        int i = url.indexOf("alipay_session_invalid.htm");
    }

    private View createSubmitButton(JSONObject jsonobject, LinearLayout linearlayout)
    {
        // The default layout is used unless style.background is "img(white)" or "img(flat)". A bad
        // style only logs and keeps the default.
        int layoutId = R.layout.cashier_submit_button;
        JSONObject style = jsonobject.optJSONObject("style");
        if(style != null)
            try
            {
                if(style.toString().length() > 0)
                {
                    String background = style.optString("background");
                    if(background.equalsIgnoreCase("img(white)"))
                        layoutId = R.layout.cashier_submit_white;
                    else
                    if(background.equalsIgnoreCase("img(flat)"))
                        layoutId = R.layout.wall_app_list;
                }
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
        Button button = (Button)LayoutInflater.from(this).inflate(layoutId, linearlayout, false);
        button.setOnClickListener(this);
        String label = jsonobject.optString("label", "");
        try
        {
            if(style != null && style.toString().length() > 0)
            {
                String align = style.optString("align");
                if(align.equalsIgnoreCase("center"))
                    button.setGravity(Gravity.CENTER);
                else
                if(align.equalsIgnoreCase("right"))
                    button.setGravity(Gravity.RIGHT);
            }
            // A style with text_style_list colours ranges of the label. Otherwise the label is set
            // as plain text.
            if(style != null && style.has("text_style_list"))
                applyTextStyle(button, style, label);
            else
                button.setText(label);
            JSONObject tag = new JSONObject();
            tag.put("code", jsonobject.optString("code", ""));
            tag.put(jsonobject.optString("id", ""), jsonobject.optString("value", ""));
            // The tag is {code, id: value}. collectFormValues merges it when this button is the
            // pending one, and an empty id gives the key "".
            button.setTag(tag.toString());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return button;
    }

    /**
     * Runs on the back key and on the appSize image. Mode 2 does nothing. An empty or missing
     * stack, or mode 1, asks before leaving. Mode 0 with entries restores the last stored screen.
     */
    final void handleBack()
    {
        Stack stack = (Stack)CashierStore.protocolStacks.get(callingPid);
        if(allowBackMode != 2)
            if(stack == null || stack.empty() || allowBackMode == 1)
            {
                dismissProgress();
                AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(this);
                alertdialogbuilder.setIcon(R.drawable.warning_large);
                alertdialogbuilder.setTitle(R.string.dialog_title_tip);
                if(backText != null && backText.length() != 0)
                    alertdialogbuilder.setMessage(backText);
                else
                    alertdialogbuilder.setMessage(R.string.pay_cancel_on_exit);
                alertdialogbuilder.setPositiveButton(R.string.cashier_btn_ok, new BackConfirmListener(this));
                alertdialogbuilder.setOnCancelListener(new BackCancelListener(this));
                alertdialogbuilder.setOnCancelListener(new EmptyCancelListener());
                handler.post(new ShowBackDialogTask(this, alertdialogbuilder));
                return;
            } else
            if(allowBackMode == 0)
            {
                ProtocolInfo protocolinfo = null;
                // skip stored dialogs and go back to the last screen
                while(true)
                {
                    try
                    {
                        // Dialog entries are popped and discarded until a screen entry turns up.
                        // Popping an empty stack throws EmptyStackException into the catch.
                        protocolinfo = (ProtocolInfo)stack.pop();
                        if(protocolinfo.data.contains("ALIXDIALOG"))
                            continue;
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                        // only dialogs were stored: the now empty stack asks as above
                        handleBack();
                        return;
                    }
                    payCheckData = protocolinfo.data;
                    prefix = protocolinfo.prefix;
                    setContentView(R.layout.dz_toast);
                    // The restored screen is rebuilt without showing its Toast cells again.
                    suppressToast = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("payCheckData", payCheckData);
                    bundle.putString("prefix", prefix);
                    loadScreen(bundle);
                    return;
                }
            }
    }

    /**
     * Wraps a clickable text with id ad_container inside a row. Its tag adds url to the
     * submit-style tag, which the link path in handleItemClick opens.
     */
    private View createLinkView(JSONObject jsonobject, LinearLayout linearlayout)
    {
        LinearLayout linkLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.cashier_link, linearlayout, false);
        TextView textview = (TextView)linkLayout.findViewById(R.id.ad_container);
        textview.setOnClickListener(this);
        textview.setText(jsonobject.optString("label", ""));
        try
        {
            JSONObject tag = new JSONObject();
            tag.put("code", jsonobject.optString("code", ""));
            tag.put(jsonobject.optString("id", ""), jsonobject.optString("value", ""));
            tag.put("url", jsonobject.optString("url", ""));
            textview.setTag(tag.toString());
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return linkLayout;
    }

    /**
     * Finished means AlixPayExit is "true", or the response type starts with "0900". For example,
     * "0900..." is finished while "0901" is not. The submit path pushes a screen only when the
     * type does not start with "09".
     */
    final boolean isPaymentFinished()
    {
        boolean flag = true;
        String s = CashierStore.getValue(callingPid, "AlixPayExit");
        if(s == null || !s.equalsIgnoreCase("true"))
        {
            String s1 = CashierStore.getValue(callingPid, "CurRequestRespType");
            if(s1 == null || !s1.startsWith("0900"))
                flag = false;
        }
        return flag;
    }

    /**
     * A style with align "left" gives a CheckBox, and any other non-null style a CheckedTextView.
     * With no style the result is null, and buildCells then adds nothing.
     */
    private View createCheckboxView(JSONObject jsonobject, LinearLayout linearlayout)
    {
        View view = null;
        JSONObject style = jsonobject.optJSONObject("style");
        if(style != null)
            try
            {
                if(style.toString().length() > 0)
                {
                    String align = style.optString("align");
                    if(align != null && align.equalsIgnoreCase("left"))
                        view = createCheckBox(jsonobject, linearlayout);
                    else
                        view = createCheckedTextView(jsonobject, linearlayout);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        return view;
    }

    /**
     * Wakes one thread waiting on this pid's lock. A missing lock makes the synchronized throw a
     * NullPointerException, which is only logged.
     */
    final void signalWaiter()
    {
        try
        {
            synchronized(AlixService.locks.get(callingPid))
            {
                AlixService.locks.get(callingPid).notify();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * A null style makes optString throw, and the catch then inflates the plain layout. padding
     * "left" takes priority over a flat background.
     */
    private View createCheckedTextView(JSONObject jsonobject, LinearLayout linearlayout)
    {
        CheckedTextView checkedtextview;
        JSONObject style = jsonobject.optJSONObject("style");
        try
        {
            String background = style.optString("background");
            String padding = style.optString("padding");
            if(padding != null && padding.equalsIgnoreCase("left"))
                checkedtextview = (CheckedTextView)LayoutInflater.from(this).inflate(R.layout.cashier_checkbox_left, linearlayout, false);
            else
            if(background != null && background.equalsIgnoreCase("img(flat)"))
                checkedtextview = (CheckedTextView)LayoutInflater.from(this).inflate(R.layout.cashier_checkbox_flat, linearlayout, false);
            else
                checkedtextview = (CheckedTextView)LayoutInflater.from(this).inflate(R.layout.cashier_checkbox, linearlayout, false);
        }
        catch(Exception exception1)
        {
            checkedtextview = (CheckedTextView)LayoutInflater.from(this).inflate(R.layout.cashier_checkbox, linearlayout, false);
        }
        try
        {
            checkedtextview.setOnClickListener(this);
            String id = jsonobject.optString("id");
            checkedtextview.setTag(id);
            String value = jsonobject.optString("value", "");
            // Registers the value sent while checked, keyed by the same id used as the tag. A
            // later box with the same id replaces it.
            checkedValues.put(id, value);
            String title = jsonobject.optString("title", "");
            if(style != null && style.has("text_style_list"))
                applyTextStyle(checkedtextview, style, title);
            else
                checkedtextview.setText(title);
            try
            {
                if(style != null && style.toString().length() > 0)
                    try
                    {
                        String color = style.optString("color");
                        // optString returns "" and not null when color is absent. parseColor then
                        // throws into the catch and the layout colour stays.
                        if(color != null)
                            checkedtextview.setTextColor(Color.parseColor(color));
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
            // Only "true", in any case, starts the box checked.
            checkedtextview.setChecked(jsonobject.optString("checked", "false").equalsIgnoreCase("true"));
        }
        catch(Exception exception3)
        {
            exception3.printStackTrace();
        }
        return checkedtextview;
    }

    /**
     * Same wake as signalWaiter, but if the lock is missing the whole process exits, since nothing
     * else could take the result.
     */
    final void signalWaiterOrExit()
    {
        try
        {
            synchronized(AlixService.locks.get(callingPid))
            {
                AlixService.locks.get(callingPid).notify();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * The title is set as the hint, not the text. collectFormValues later sends the registered
     * value only while the box is checked.
     */
    private View createCheckBox(JSONObject jsonobject, LinearLayout linearlayout)
    {
        CheckBox checkbox = (CheckBox)LayoutInflater.from(this).inflate(R.layout.cashier_check_box, linearlayout, false);
        String id = jsonobject.optString("id");
        checkbox.setTag(id);
        String value = jsonobject.optString("value", "");
        checkedValues.put(id, value);
        String title = jsonobject.optString("title", "");
        checkbox.setHint(title);
        JSONObject style = jsonobject.optJSONObject("style");
        if(style != null)
            try
            {
                if(style.toString().length() > 0)
                    checkbox.setTextColor(Color.parseColor(style.optString("color")));
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
        checkbox.setChecked(jsonobject.optString("checked", "false").equalsIgnoreCase("true"));
        return checkbox;
    }

    /**
     * Called from finish, or from onDestroy when finish did not run. CleanupTask is posted so it
     * runs after the current message.
     */
    private void releaseResources()
    {
        dismissProgress();
        ResourceCleaner.getInstance(this).release();
        handler.post(new CleanupTask(this));
    }

    private View createImageView(JSONObject jsonobject, LinearLayout linearlayout)
    {
        ImageView imageview = (ImageView)LayoutInflater.from(this).inflate(R.layout.cashier_image, linearlayout, false);
        try
        {
            String data = jsonobject.optString("data");
            // Inline base64 data takes priority. Only when it is blank is the image fetched from
            // url, with a blocking read, and a failed fetch leaves the image empty.
            if(data != null && !data.trim().equals(""))
            {
                byte bytes[] = Base64Codec.decode(data);
                imageview.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else
            {
                try
                {
                    String url = jsonobject.optString("url");
                    java.io.InputStream inputstream = (new URL(url)).openConnection().getInputStream();
                    imageview.setImageBitmap(BitmapFactory.decodeStream(inputstream));
                    inputstream.close();
                }
                catch(Exception exception2)
                {
                    exception2.printStackTrace();
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        String clickUrl = jsonobject.optString("clickUrl");
        if(clickUrl != null && clickUrl.length() > 0)
            imageview.setOnClickListener(new ClickUrlListener(this, clickUrl));
        return imageview;
    }

    /**
     * Static hook for listeners. While the flag is set, the next onDestroy keeps resources.
     */
    static void markRestarting(Cashier cashier)
    {
        cashier.restarting = true;
    }

    /**
     * Builds a describe label next to a submit button. The button has id txt_downprogress, so its
     * click takes the submit path, and its tag has the same {code, id: value} shape.
     */
    private View createMultiLabelButton(JSONObject jsonobject, LinearLayout linearlayout)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.cashier_multi_label_submit, linearlayout, false);
        TextView textview = (TextView)view.findViewById(R.id.image_icon);
        textview.setText(jsonobject.optString("describeLabel", ""));
        Button button = (Button)view.findViewById(R.id.txt_downprogress);
        button.setOnClickListener(this);
        button.setText(jsonobject.optString("label", ""));
        try
        {
            JSONObject tag = new JSONObject();
            tag.put("code", jsonobject.optString("code", ""));
            tag.put(jsonobject.optString("id", ""), jsonobject.optString("value", ""));
            button.setTag(tag.toString());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return view;
    }

    /**
     * Reports a cancel with status "6001" and success false when the payment is finished, then
     * closes after 300 ms. Otherwise it wakes the waiter or, when no lock exists, exits the
     * process.
     */
    static void cancelPayment(Cashier cashier)
    {
        notifyCalled = false;
        if(cashier.isPaymentFinished())
        {
            try
            {
                boolean flag = "6001".equalsIgnoreCase("9000");
                ((PayCallback)AlixService.callbacks.get(cashier.callingPid)).onResult(flag, "6001");
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            (new Handler()).postDelayed(new DelayedCancelFinishTask(cashier), 300L);
        } else
        {
            cashier.signalWaiterOrExit();
        }
    }

    /**
     * Builds a nested row whose cells come from subScrCells, laid out with the component's own
     * layout, "flow" by default. Components can nest since buildCells calls back here.
     */
    private View createComponent(JSONObject jsonobject, LinearLayout linearlayout)
    {
        LinearLayout componentLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.cashier_component, linearlayout, false);
        JSONObject style = jsonobject.optJSONObject("style");
        if(style != null)
            try
            {
                if(style.toString().length() > 0)
                {
                    String background = style.optString("background");
                    if(background.equalsIgnoreCase("img(gray)"))
                        componentLayout.setBackgroundResource(R.drawable.gray_panel_bg);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        String layout = jsonobject.optString("layout", "flow");
        buildCells(jsonobject.optJSONArray("subScrCells"), componentLayout, layout);
        return componentLayout;
    }

    /**
     * Builds a panel with two cell lists. With expand "true" the expandScrCells list and the
     * expanded icon show. Otherwise subScrCells and the collapsed icon show. Each list's click
     * listener is given all four views so it can switch which ones are visible.
     */
    private View createPanel(JSONObject jsonobject, LinearLayout linearlayout)
    {
        RelativeLayout relativelayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.cashier_panel, linearlayout, false);
        JSONObject style = jsonobject.optJSONObject("style");
        if(style != null)
            try
            {
                if(style.toString().length() > 0)
                {
                    String background = style.optString("background");
                    if(background.equalsIgnoreCase("img(gray)"))
                        relativelayout.setBackgroundResource(R.drawable.gray_panel_bg);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        String layout = jsonobject.optString("layout", "flow");
        String expand = jsonobject.optString("expand");
        LinearLayout expandCells = (LinearLayout)relativelayout.findViewById(R.id.text_name);
        buildCells(jsonobject.optJSONArray("expandScrCells"), expandCells, layout);
        LinearLayout subCells = (LinearLayout)relativelayout.findViewById(R.id.linear_content);
        buildCells(jsonobject.optJSONArray("subScrCells"), subCells, layout);
        ImageView expandedIcon = (ImageView)relativelayout.findViewById(R.id.linear_install_credit);
        ImageView collapsedIcon = (ImageView)relativelayout.findViewById(R.id.text_install_credit);
        if(expand.equalsIgnoreCase("true"))
        {
            subCells.setVisibility(View.GONE);
            expandCells.setVisibility(View.VISIBLE);
            expandedIcon.setVisibility(View.VISIBLE);
            collapsedIcon.setVisibility(View.GONE);
        } else
        {
            subCells.setVisibility(View.VISIBLE);
            expandCells.setVisibility(View.GONE);
            expandedIcon.setVisibility(View.GONE);
            collapsedIcon.setVisibility(View.VISIBLE);
        }
        expandCells.setOnClickListener(new PanelCollapseListener(this, expandCells, expandedIcon, collapsedIcon, subCells));
        subCells.setOnClickListener(new PanelExpandListener(this, subCells, expandCells, expandedIcon, collapsedIcon));
        return relativelayout;
    }

    /**
     * Safe to call repeatedly, since the field is cleared after the first dismiss.
     */
    final void dismissProgress()
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reuses a running activity for a new payload. It registers this instance under the new pid
     * before loadScreen, which depends on callingPid.
     */
    public final void initFromBundle(Bundle bundle)
    {
        callingPid = Integer.valueOf(bundle.getInt("CallingPid"));
        AlixService.cashiers.put(callingPid, this);
        suppressToast = false;
        loadScreen(bundle);
    }

    /**
     * Shows an ALIXDIALOGEXT alert with a single OK button. DismissTask is posted first, so it
     * runs before the dialog show posted at the end. A missing ext object only loses the icon,
     * title and text, and ExtConfirmListener still receives it.
     */
    final void showExtDialog(JSONObject jsonobject)
    {
        handler.post(new DismissTask(this));
        JSONObject ext = jsonobject.optJSONObject("ALIXDIALOGEXT");
        AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(this);
        try
        {
            JSONObject dialogIcon = ext.optJSONObject("dialogIcon");
            if(dialogIcon != null && dialogIcon.toString().length() > 0)
            {
                String iconName = dialogIcon.optString("iconName");
                String iconSize = dialogIcon.optString("iconSize");
                Integer integer = (Integer)iconResources.get((new StringBuilder(String.valueOf(iconName))).append("_").append(iconSize).toString());
                if(integer != null)
                    alertdialogbuilder.setIcon(integer.intValue());
            }
            String title = ext.optString("title", "");
            if(title != null && title.length() > 0);
            else
                title = getString(R.string.dialog_title_tip);
            alertdialogbuilder.setTitle(title);
            alertdialogbuilder.setMessage(ext.optString("text", ""));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        alertdialogbuilder.setPositiveButton(R.string.cashier_btn_ok, new ExtConfirmListener(this, ext));
        alertdialogbuilder.setOnCancelListener(new ExtCancelListener(this));
        handler.post(new ShowExtDialogTask(this, alertdialogbuilder));
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    /**
     * Pops the newest stored entry and makes it current without rebuilding the screen. An empty or
     * missing stack is only logged, and the state stays as it was.
     */
    public final void cancelProtocol()
    {
        Stack stack = (Stack)CashierStore.protocolStacks.get(callingPid);
        try
        {
            ProtocolInfo protocolinfo = (ProtocolInfo)stack.pop();
            payCheckData = protocolinfo.data;
            prefix = protocolinfo.prefix;
            return;
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
    {
    }

    @Override
    public void finish()
    {
        dismissProgress();
        super.finish();
        // Set after the call to super, so the onDestroy that follows skips a second
        // releaseResources.
        finished = true;
        releaseResources();
    }

    @Override
    public void onClick(View view)
    {
        handleItemClick(view, false);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        ViewGroup viewgroup = (ViewGroup)findViewById(R.id.appDesc);
        // Refocuses the web container after a configuration change, but only while it is on
        // screen.
        if(viewgroup.isShown())
            viewgroup.requestFocus();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.dz_toast);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        suppressToast = false;
        Bundle extras = getIntent().getExtras();
        // Missing extras make getInt throw here. callingPid must be set before loadScreen and
        // before onStart unboxes it.
        callingPid = Integer.valueOf(extras.getInt("CallingPid"));
        AlixService.cashiers.put(callingPid, this);
        loadScreen(extras);
    }

    @Override
    protected void onDestroy()
    {
        // A restart keeps the resources. Otherwise resources are released once, either here or
        // earlier by finish.
        if(restarting)
        {
            super.onDestroy();
            restarting = false;
        } else
        {
            if(finished)
                finished = false;
            else
                releaseResources();
            super.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        boolean handled = false;
        // Back is always consumed and routed to handleBack, while other keys return false without
        // calling super.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBack();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
    }

    @Override
    protected void onPause()
    {
        if(restarting)
            super.onPause();
        else
            super.onPause();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // callingPid was set in onCreate, which always runs before onStart.
        JsonUtils.onActivityStart(callingPid.intValue());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int start, int before, int count)
    {
        // regroup the card number into blocks of four digits, keeping the cursor position
        if(charsequence.length() > 4)
        {
            int cursor = cardNumberField.getSelectionStart();
            int digitsBefore = cursor;
            for(int i = 0; i < cursor; i++)
                if(charsequence.toString().charAt(i) == ' ')
                    digitsBefore--;

            // New cursor is the digits before it plus one space per full group of four ahead of
            // the last digit. Typing a fifth digit into "1234" gives cursor=5, digitsBefore=5,
            // lastDigit=4, newCursor=6, which is the end of "1234 5". In "1234 5678 9" with the
            // cursor at 11, two spaces give digitsBefore=9 and newCursor=9+8/4=11. At
            // digitsBefore=0, lastDigit=-1 and -1/4 is 0 in Java, so the cursor stays at 0.
            int lastDigit = digitsBefore - 1;
            int newCursor = digitsBefore + lastDigit / 4;
            // Removes every space, because the separator is a single space used as a regex, and
            // then regroups from scratch.
            String digits = charsequence.toString().replaceAll(separator, "");
            StringBuffer stringbuffer = new StringBuffer();
            for(int i = 0; i < digits.length(); i++)
            {
                if(i != 0 && i % 4 == 0)
                    stringbuffer.append(" ");
                stringbuffer.append(digits.charAt(i));
            }

            // The listener is removed around setText, because otherwise setText would call
            // onTextChanged again and recurse.
            cardNumberField.removeTextChangedListener(this);
            cardNumberField.setText(stringbuffer.toString());
            cardNumberField.setSelection(newCursor);
            cardNumberField.addTextChangedListener(this);
            return;
        }
    }

    @Override
    public void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        String startType = CashierStore.getValue(callingPid, "startActivityType");
        // Only a session started with "startActivityTypeMSPSelf", with no loading dialog showing,
        // counts leaving the app as an answer. It stores a null reply and wakes the waiter or
        // finishes.
        if(startType != null && startType.equalsIgnoreCase("startActivityTypeMSPSelf") && progressDialog == null)
        {
            CashierStore.putValue(callingPid, "RetforCashier", null);
            notifyResult(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            // Gives focus back to the cell list whenever the window regains focus.
            ViewGroup viewgroup = (ViewGroup)findViewById(R.id.appCount);
            viewgroup.requestFocus();
        }
    }
}
