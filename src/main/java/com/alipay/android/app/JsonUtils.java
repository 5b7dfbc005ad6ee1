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
    public static int[] parseRange(String s)
    {
        int i = s.indexOf('-', 1);
        if(i < 0)
        {
            int j = Integer.parseInt(s.trim());
            return new int[] {j, j};
        }
        return new int[] {Integer.parseInt(s.substring(0, i).trim()), Integer.parseInt(s.substring(i + 1).trim())};
    }

    /**
     * Puts every key of jsonobject1 into jsonobject (a null one starts empty), overwriting, and
     * returns it.
     */
    public static JSONObject merge(JSONObject jsonobject, JSONObject jsonobject1)
    {
        if(jsonobject == null)
            jsonobject = new JSONObject();
        try
        {
            for(Iterator iterator = jsonobject1.keys(); iterator.hasNext();)
            {
                String s = (String)iterator.next();
                jsonobject.put(s, jsonobject1.get(s));
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return jsonobject;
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
