/*
 * Stateless static helpers for range strings, JSON object merging, display metrics and a debug log
 * line; no call keeps state for the next.
 */
package com.alipay.android.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{

    /**
     * "a-b" gives {a, b}, both inclusive; a single number "a" gives {a, a}. Anything else throws.
     */
    public static int[] parseRange(String range)
    {
        // The dash search starts at index 1, so a leading minus is read as a sign. For example,
        // "-3" gives {-3, -3} and "-3-5" gives {-3, 5}.
        int dash = range.indexOf('-', 1);
        if(dash < 0)
        {
            int index = Integer.parseInt(range.trim());
            return new int[] {index, index};
        }
        // Each side is trimmed, so " 2 - 7" gives {2, 7}. The order is not checked, so "7-2" gives
        // {7, 2}.
        return new int[] {Integer.parseInt(range.substring(0, dash).trim()), Integer.parseInt(range.substring(dash + 1).trim())};
    }

    /**
     * Puts every key of source into target (a null one starts empty), overwriting, and returns
     * it.
     */
    public static JSONObject merge(JSONObject target, JSONObject source)
    {
        if(target == null)
            target = new JSONObject();
        try
        {
            // source must be non-null. If a get fails partway, the keys copied so far stay in
            // target, and target is still returned.
            for(Iterator iterator = source.keys(); iterator.hasNext();)
            {
                String key = (String)iterator.next();
                target.put(key, source.get(key));
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return target;
    }

    public static DisplayMetrics getDisplayMetrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Notes in the log that the cashier of pid came to the front.
     */
    public static void onActivityStart(int pid)
    {
        Log.d("Cashier", "cashier started for pid " + pid);
    }
}
