/*
 * Runs one payment per calling process as a loop between a server and the Cashier screen. pay
 * resets the pid's state and starts a daemon thread. exchange posts the order and stores each
 * answer's state in CashierStore. It then shows the answer and waits on the pid's lock object
 * until Cashier.notifyCalled turns false, and posts back the stored reply. The static maps keyed
 * by pid are the state shared with Cashier; a new pay for the same pid replaces the lock, which
 * makes an older loop stop. end hands the result to a showing Cashier or straight to the callback
 * on the main thread.
 */
package com.alipay.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The cashier's pay entry. pay() sends the order to the cashier's server and shows each screen
 * it answers in Cashier, waits on the caller's lock until the screen hands back a reply
 * (RetforCashier), sends that to the server, and goes on until the payment ends. The result
 * reaches the PayCallback once: resultStatus "9000" is paid, "6001" is a cancel.
 *
 * The server's address is a setting: the system property {@link #SERVER_SETTING}, a base URL
 * such as http://127.0.0.1:8080; the order goes to {base}/order, replies to {base}/submit.
 */
public class AlixService
{

    /**
     * Read on every post, so a change applies from the next request.
     */
    public static final String SERVER_SETTING = "cashier.server";
    /** resultStatus when the server can't be reached or answers something unreadable. */
    static final String STATUS_FAILED = "4000";

    /** The caller's PayCallback, by pid. */
    public static final Map<Integer, PayCallback> callbacks = new ConcurrentHashMap<Integer, PayCallback>();
    /** The object the service waits on and the showing Cashier notifies, by pid. */
    public static final Map<Integer, Integer> locks = new ConcurrentHashMap<Integer, Integer>();
    /** The showing Cashier, by pid. */
    public static final Map<Integer, Cashier> cashiers = new ConcurrentHashMap<Integer, Cashier>();

    /**
     * Starts paying order (the order string the server takes) for the calling process and
     * returns at once; callback is told the end on the main thread.
     */
    public static void pay(Context context, final String order, PayCallback callback)
    {
        final Integer pid = Integer.valueOf(Process.myPid());
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        callbacks.put(pid, callback);
        // an Integer of its own to wait on, not the cached instance others may hold
        locks.put(pid, new Integer(pid.intValue()));
        // Starting anew drops the previous screen and back stack for the pid, so show opens a
        // fresh Cashier instead of reusing one.
        cashiers.remove(pid);
        CashierStore.protocolStacks.remove(pid);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                exchange(appContext, pid, order);
            }
        }, "cashier-" + pid);
        // Daemon, so a loop left waiting doesn't keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void exchange(Context context, Integer pid, String order)
    {
        // Taken once. Comparing the map's current entry with this object later is how the loop
        // sees that a newer pay replaced it.
        Integer lock = locks.get(pid);
        try
        {
            JSONObject jsonobject = post("/order", order);
            while(true)
            {
                keepState(pid, jsonobject);
                // Decided from this answer before showing it: its AlixPayExit flag, or a response
                // type starting with 0900.
                boolean finished = "true".equalsIgnoreCase(jsonobject.optString("AlixPayExit")) || jsonobject.optString("CurRequestRespType").startsWith("0900");
                if(!jsonobject.has("ALIXSCREEN") && !jsonobject.has("ALIXDIALOG") && !jsonobject.has("ALIXDIALOGEXT"))
                {
                    // nothing to show: the payment ends with the server's status
                    CashierStore.putValue(pid, "AlixPayExit", "true");
                    end(pid);
                    return;
                }
                // show runs while the lock is held, so a notify from the screen can't come before
                // this thread is waiting.
                synchronized(lock)
                {
                    // Clearing the reply first means a null after waking shows that the screen
                    // gave none.
                    CashierStore.putValue(pid, "RetforCashier", null);
                    // Set before showing. The wait below lasts until it turns false or the lock
                    // entry changes, and re-checking both after each wake-up absorbs spurious
                    // wake-ups.
                    Cashier.notifyCalled = true;
                    show(context, pid, jsonobject);
                    // an end screen reports the result itself when its button is pressed
                    if(finished)
                        return;
                    while(Cashier.notifyCalled && locks.get(pid) == lock)
                        lock.wait();
                }
                // a later pay() for this pid took over
                if(locks.get(pid) != lock)
                    return;
                String s = CashierStore.getValue(pid, "RetforCashier");
                if(s == null)
                {
                    // woken without a reply: exit, back confirmed, left, or a link followed
                    endWith(pid, "6001");
                    return;
                }
                // Each reply goes to /submit and its answer runs the loop again. A payment is
                // therefore the order, then one submit per answered screen, until an answer ends
                // it.
                jsonobject = post("/submit", s);
            }
        }
        catch(Exception exception)
        {
            // Any failure in the network, the JSON or the wait ends the payment with 4000.
            exception.printStackTrace();
            endWith(pid, STATUS_FAILED);
        }
    }

    /**
     * Keeps the server's state of this payment where the Cashier reads it.
     */
    private static void keepState(Integer pid, JSONObject jsonobject) throws Exception
    {
        // Overwritten on each answer. error is kept as JSON text holding only resultStatus, e.g.
        // {"resultStatus":"9000"}, the form parseStatus reads back.
        CashierStore.putValue(pid, "CurRequestRespType", jsonobject.optString("CurRequestRespType"));
        CashierStore.putValue(pid, "AlixPayExit", jsonobject.optString("AlixPayExit", "false"));
        CashierStore.putValue(pid, "error", new JSONObject().put("resultStatus", jsonobject.optString("resultStatus")).toString());
    }

    /**
     * The first screen starts the Cashier; later ones go to the showing one.
     */
    private static void show(Context context, Integer pid, final JSONObject jsonobject)
    {
        final Bundle bundle = new Bundle();
        bundle.putInt("CallingPid", pid.intValue());
        bundle.putString("payCheckData", jsonobject.toString());
        bundle.putString("prefix", jsonobject.optString("prefix"));
        final Cashier cashier = cashiers.get(pid);
        // With no registered Cashier, a new activity is started from a non-Activity context, hence
        // NEW_TASK; the bundle carries the whole answer as payCheckData.
        if(cashier == null)
        {
            CashierStore.putValue(pid, "startActivityType", "startActivityTypeMSPSelf");
            Intent intent = new Intent(context, Cashier.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else
        if(jsonobject.has("ALIXDIALOGEXT") && !jsonobject.has("ALIXSCREEN") && !jsonobject.has("ALIXDIALOG"))
            cashier.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    cashier.showExtDialog(jsonobject);
                }
            });
        else
            cashier.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    cashier.initFromBundle(bundle);
                }
            });
    }

    private static void endWith(Integer pid, String status)
    {
        CashierStore.putValue(pid, "AlixPayExit", "true");
        // Built by concatenation; the statuses passed here are the fixed codes 6001 and 4000,
        // which need no escaping.
        CashierStore.putValue(pid, "error", "{\"resultStatus\":\"" + status + "\"}");
        end(pid);
    }

    /**
     * The showing Cashier reports the stored result and finishes; without one the callback is
     * told here.
     */
    private static void end(Integer pid)
    {
        final Cashier cashier = cashiers.get(pid);
        // With a Cashier showing, reporting is left to Cashier.finishWithResult, and this method
        // calls no callback.
        if(cashier != null)
        {
            cashier.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Cashier.finishWithResult(cashier, false);
                }
            });
            return;
        }
        final PayCallback paycallback = callbacks.get(pid);
        // A missing or unreadable error value parses as 4000.
        final String status = parseStatus(CashierStore.getValue(pid, "error"));
        if(paycallback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    // Success is exactly status 9000; 6001 and 4000 both arrive as false with
                    // their code.
                    paycallback.onResult("9000".equals(status), status);
                }
            });
    }

    private static String parseStatus(String s)
    {
        try
        {
            return new JSONObject(s).getString("resultStatus");
        }
        catch(Exception exception)
        {
            return STATUS_FAILED;
        }
    }

    private static JSONObject post(String path, String body) throws Exception
    {
        // The body is POSTed as UTF-8 text with a 15-second connect and 30-second read timeout. An
        // error status makes getInputStream throw, which exchange turns into 4000.
        HttpURLConnection httpurlconnection = (HttpURLConnection)new URL(System.getProperty(SERVER_SETTING) + path).openConnection();
        httpurlconnection.setConnectTimeout(15000);
        httpurlconnection.setReadTimeout(30000);
        httpurlconnection.setDoOutput(true);
        httpurlconnection.setRequestMethod("POST");
        httpurlconnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        OutputStream outputstream = httpurlconnection.getOutputStream();
        outputstream.write(body.getBytes("UTF-8"));
        outputstream.close();
        InputStream inputstream = httpurlconnection.getInputStream();
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        for(int count; (count = inputstream.read(buffer)) > 0;)
            bytearrayoutputstream.write(buffer, 0, count);
        inputstream.close();
        httpurlconnection.disconnect();
        // The whole answer must be one JSON object, or this throws.
        return new JSONObject(bytearrayoutputstream.toString("UTF-8"));
    }
}
