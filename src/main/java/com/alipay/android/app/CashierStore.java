/*
 * Keeps per-pid payment state in static maps, guarded by the class lock and shared between the
 * payment thread and the screens. values maps a pid to its own key-value map, created on the first
 * put. protocolStacks maps a pid to a Stack of ProtocolInfo built up by pushProtocol.
 */
package com.alipay.android.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Stack;

/**
 * Process-wide state of each payment, keyed by the caller's pid: the server's values
 * (CurRequestRespType, AlixPayExit, error, startActivityType), the reply for the server
 * (RetforCashier), and the screens behind the current one (protocolStacks).
 */
public class CashierStore
{

    private static CashierStore instance;
    private static final HashMap values = new HashMap();
    /**
     * Public so AlixService.pay can drop a pid's stack when a payment starts.
     */
    public static final HashMap protocolStacks = new HashMap();

    /**
     * The store is one for the process; the context is not kept.
     */
    public static synchronized CashierStore getInstance(Context context)
    {
        if(instance == null)
            instance = new CashierStore();
        return instance;
    }

    public static synchronized String getValue(Integer pid, String key)
    {
        HashMap map = (HashMap)values.get(pid);
        // An unknown pid or key gives null, the same as a stored null.
        return map == null ? null : (String)map.get(key);
    }

    public static synchronized void putValue(Integer pid, String key, String value)
    {
        HashMap map = (HashMap)values.get(pid);
        if(map == null)
        {
            map = new HashMap();
            values.put(pid, map);
        }
        map.put(key, value);
    }

    public static synchronized void pushProtocol(Integer pid, ProtocolInfo protocolinfo)
    {
        Stack stack = (Stack)protocolStacks.get(pid);
        if(stack == null)
        {
            stack = new Stack();
            protocolStacks.put(pid, stack);
        }
        stack.push(protocolinfo);
    }
}
