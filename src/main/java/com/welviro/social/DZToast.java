/*
 * Keeps one Toast on screen longer than the system allows by showing it again every 3000 ms from a
 * Handler loop, and ends the loop after an optional delay. The Handler binds to the thread that
 * builds the object, so that thread needs a Looper.
 */
package com.welviro.social;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

public class DZToast {
	
	/**
	 * 始终显示，不自动结束
	 */
	public final static int LENGTH_MAX = -1;	
	
	private final static int MSG_TIMEUP = 1000;				// 时间到了，结束Toast显示
	private final static int MSG_SHOW_UNTIL_CANCEL = 1001;	// 一直显示，直到被取消
	
	private Toast mToast = null;
	private Context mContext = null;
	
	private boolean mCanceled = true;
	
	private Handler mHandler = null;
	
	public DZToast(Context context) {
		mContext = context;
		mHandler = new DZToastHandler();
		
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.BOTTOM, 0, 0);
	}
	
	public Toast getToast() {
		return mToast;
	}
	
	/**
	 * 显示消息
	 * @param duration 显示时长(ms); LENGTH_MAX为一直显示
	 */
	public void show(int duration) {
		// Only an idle toast starts the loop again; a call while it is showing only resets the
		// timeout, so show(5000) followed a second later by show(2000) ends at three seconds.
		if (mCanceled) {
			mToast.setDuration(Toast.LENGTH_LONG);
			
			mCanceled = false;
			mHandler.removeMessages(MSG_SHOW_UNTIL_CANCEL);
			mHandler.sendEmptyMessage(MSG_SHOW_UNTIL_CANCEL);
		}
		
		// LENGTH_MAX, zero or any negative value schedules no timeout.
		if (duration > 0) {  // 在指定的时长后取消显示
			mHandler.removeMessages(MSG_TIMEUP);
			mHandler.sendEmptyMessageDelayed(MSG_TIMEUP, duration);
		}

	}
	
	/**
	 * 是否正在显示Toast
	 */
	public boolean isShowing() {
		return !mCanceled;
	}
	
	
	private void doShowUntilCancel() {
		if (!mCanceled) {
			mToast.show();
			
			// 每隔3000ms重新显示一次, 使Toast保持显示
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_UNTIL_CANCEL, 3000);
		}
	}
	
	private void doTimeUp() {
		mToast.cancel();
		// Setting this makes the pending re-show message do nothing, which ends the loop.
		mCanceled = true;
	}
	
	
	private class DZToastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TIMEUP:
				doTimeUp();
				break;
			case MSG_SHOW_UNTIL_CANCEL:
				doShowUntilCancel();
				break;
			}
			
			super.handleMessage(msg);
		}
		
	}
}
