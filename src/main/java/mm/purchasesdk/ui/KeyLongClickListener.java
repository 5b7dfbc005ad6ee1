/*
 * Long-pressing the delete key (tag 1) injects a clear key press on a background thread, the same
 * way a tap injects delete; other tags inject nothing.
 */
package mm.purchasesdk.ui;

import android.app.Instrumentation;
import android.view.View;

class KeyLongClickListener implements android.view.View.OnLongClickListener {

	final NumericKeyboard keyboard;

	public boolean onLongClick(View view) {
		Integer tag = (Integer) view.getTag();
		if (tag == 1) {
			final int keyCode = keyboard.getKeyCode("clear");
			(new Thread(new Runnable() {
				public void run() {
					(new Instrumentation()).sendKeyDownUpSync(keyCode);
				}
			})).start();
		}
		// Returning true consumes the long press, so the delete key's click listener does not also
		// send a delete.
		return true;
	}

	KeyLongClickListener(NumericKeyboard numerickeyboard) {
		keyboard = numerickeyboard;
	}
}
