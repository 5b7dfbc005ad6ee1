/*
 * Turns taps on NumericKeyboard keys into actions chosen by each key's integer tag. Digit keys
 * (tag 0) and the delete key (tag 1) become key codes through getKeyCode and are injected as key
 * presses, while the hide key (tag 2) closes the popup.
 */
package mm.purchasesdk.ui;

import android.app.Instrumentation;
import android.view.View;
import android.widget.Button;

class KeyClickListener implements View.OnClickListener {

	final NumericKeyboard keyboard;

	public void onClick(View view) {
		Integer tag = (Integer) view.getTag();
		if (tag == 0 || tag == 1) {
			String text = "delete";
			if (tag == 0)
				text = String.valueOf(((Button) view).getText());
			final int keyCode = keyboard.getKeyCode(text);
			// key events are injected off the UI thread
			(new Thread(new Runnable() {
				// sendKeyDownUpSync blocks until the event is handled and may not be called from
				// the main thread.
				public void run() {
					(new Instrumentation()).sendKeyDownUpSync(keyCode);
				}
			})).start();
		} else if (tag == 2) {
			
			// Hiding also makes hostView visible again and scrolls anchorView back to its top-left
			// corner.
			keyboard.popupWind.dismiss();
			keyboard.hostView.setVisibility(View.VISIBLE);
			keyboard.anchorView.scrollTo(0, 0);
			
		}
	}

	KeyClickListener(NumericKeyboard numerickeyboard) {
		keyboard = numerickeyboard;
	}
}
