/*
 * Bound service whose Entry.pay blocks a caller thread until the payment pages hand back a result.
 * pay registers the caller's pid in the static maps, starts StartActivity in a new task and waits
 * on a per-call lock until results holds an entry for that pid. The finally block then drops the
 * lock, result and order parameters, and releases the payment data while keeping the login.
 */
package com.gardatec.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gardatec.android.util.PendingPayment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付插件的服务。调用方绑定后在自己的线程（不是主线程）调用 {@link Entry#pay}：为调用方的
 * pid 登记支付（登录保留到切换帐号）、订单参数和锁，打开起始页，等到某个页面用 CommonUtils.returnToService* 交回
 * 结果（JSON：statusCode、info、result，可有 callback_url），把它返回。
 */
public class TenpayService extends Service {

	/**
	 * 各调用方（pid）正在进行的支付
	 */
	public static final Map<String, PendingPayment> pendingPayments = Collections.synchronizedMap(new HashMap<String, PendingPayment>());

	/**
	 * 各调用方的订单参数（order_type "1" 为合并订单、token_id、order_id、title 等）
	 */
	public static final Map<String, Map<String, String>> orderParams = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	/**
	 * Per-pid monitor that the waiting pay call sleeps on.
	 */
	public static final Map<String, Object> locks = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * Per-pid result JSON; the presence of a key is what ends the wait in pay.
	 */
	public static final Map<String, String> results = Collections.synchronizedMap(new HashMap<String, String>());

	@Override
	public IBinder onBind(Intent intent) {
		return new Entry();
	}

	/**
	 * 本进程内的调用入口
	 */
	public final class Entry extends Binder {

		/**
		 * 用订单参数支付 money（元），阻塞到支付结束，返回结果
		 */
		public String pay(Map<String, String> params, String money) throws InterruptedException {
			String pid = Integer.toString(Binder.getCallingPid());
			// 调用方的登录保留到切换帐号，每次支付沿用
			pendingPayments.putIfAbsent(pid, new PendingPayment());
			PendingPayment pending = pendingPayments.get(pid);
			pending.setOrderId(params.get("order_id"));
			pending.setTitle(params.get("title"));
			orderParams.put(pid, new HashMap<String, String>(params));
			// Drops any result left from an earlier payment, so the loop below doesn't return it
			// at once.
			results.remove(pid);
			Object lock = new Object();
			locks.put(pid, lock);
			try {
				// The activity is started while this thread holds the monitor. Any notify must
				// also hold it, and that only becomes possible once wait() releases it, so a
				// result can't be signalled before this thread is waiting.
				synchronized (lock) {
					startActivity(startIntent(TenpayService.this, pid).putExtra("money", money)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// The map is re-checked after every wakeup, so a spurious wakeup doesn't end
					// the wait.
					while (!results.containsKey(pid)) {
						lock.wait();
					}
				}
				return results.get(pid);
			} finally {
				locks.remove(pid);
				results.remove(pid);
				orderParams.remove(pid);
				pending.release();
			}
		}

	}

	/**
	 * 打开调用方支付起始页的 Intent
	 */
	public static Intent startIntent(Context context, String pid) {
		return new Intent(context, StartActivity.class).putExtra("CallingPid", pid);
	}

}
