/*
 * Builds a number pad in a popup at the bottom of the screen, with ten digit keys shuffled on each
 * build, plus a delete key and a hide key. Every key carries an integer tag (0 digit, 1 delete, 2
 * hide). The shared touch listener uses that tag to swap backgrounds, and KeyClickListener and
 * KeyLongClickListener use it to pick what to inject. Drawables are loaded once in the
 * constructor. The popup is built on the first showKeyboard and reused afterwards, so the style
 * chosen at that first build is kept. The listeners read popupWind, hostView, anchorView and
 * getKeyCode directly, which is why those are package-visible.
 */
package mm.purchasesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import lombok.SneakyThrows;
import mm.purchasesdk.common.Global;

public class NumericKeyboard {
	/**
	 * True selects the three-row layout, false the two-row layout. showKeyboard overwrites it with
	 * !ResourceUtil.landscape before building, so the constructor value only reaches buildView
	 * calls made outside showKeyboard.
	 */
	private Boolean plainStyle = true;
	/**
	 * The drawables are filled by loadDrawables; each stays null until its image has loaded.
	 */
	private Drawable backgroundDrawable;
	private Drawable buttonDrawable;
	private Drawable pressedDrawable;
	private Drawable deletePressedDrawable;
	private Drawable hidePressedDrawable;

	private Drawable deleteDrawable;
	private Drawable hideDrawable;

	/**
	 * Set by showKeyboard; the popup is shown against it, and the hide key scrolls it back to the
	 * top.
	 */
	View anchorView;
	/**
	 * The hide key sets this view back to VISIBLE.
	 */
	View hostView;

	/**
	 * Swaps each key's background on press and release according to its tag. Digit text turns
	 * white while pressed and black when released.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			Integer tag = (Integer) view.getTag();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (tag == 0) {
					view.setBackgroundDrawable(pressedDrawable);
					((Button) view).setTextColor(Color.WHITE);
				} else if (tag == 1) {
					view.setBackgroundDrawable(deletePressedDrawable);
				} else {
					view.setBackgroundDrawable(hidePressedDrawable);
				}
				// Returning false lets the button's own touch handling continue, so its click and
				// long-click listeners still fire.
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (tag == 0) {
					view.setBackgroundDrawable(buttonDrawable);
					((Button) view).setTextColor(Color.BLACK);
				} else if (tag == 1) {
					view.setBackgroundDrawable(deleteDrawable);
				} else {
					view.setBackgroundDrawable(hideDrawable);
				}
				return false;

			}

			else {
				return false;
			}

		}
	};

	/**
	 * One instance of each listener is shared by every key, and each holds this keyboard to reach
	 * its fields.
	 */
	private OnClickListener clickListener = new KeyClickListener(this);
	private OnLongClickListener longClickListener = new KeyLongClickListener(this);

	/**
	 * Null until the first showKeyboard; KeyClickListener dismisses it on the hide key.
	 */
	PopupWindow popupWind;

	public NumericKeyboard(View hostView, Boolean plainStyle) {
		this.plainStyle = plainStyle;
		this.hostView = hostView;
		try {
			// Loading stops at the first missing image, and the exception is caught here.
			// Construction still succeeds, but that drawable and every later one stay null.
			loadDrawables();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A repeated call while the popup is showing only replaces anchorView.
	 */
	public void showKeyboard(View anchor) {
		anchorView = anchor;
		plainStyle = !ResourceUtil.landscape;

		if (popupWind == null) {
			// The popup spans the full width, and its height comes from
			// ResourceUtil.keyboardHeight.
			popupWind = new PopupWindow(buildView(), LayoutParams.MATCH_PARENT, ResourceUtil.keyboardHeight);
		}

		if (!popupWind.isShowing()) {
			popupWind.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}

	public View buildView() {
		if (plainStyle) {
			return buildPlainKeyboard(Global.getContext());
		} else
			return buildImageKeyboard(Global.getContext());
	}

	/**
	 * Three rows: three digits plus delete, then four digits, then three digits plus hide.
	 */
	private View buildPlainKeyboard(Context context) {
		Button button = null;
		LinearLayout keypad = new LinearLayout(context);
		LinearLayout.LayoutParams keypadLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		keypad.setOrientation(LinearLayout.VERTICAL);
		keypad.setLayoutParams(keypadLp);
		keypad.setBackgroundDrawable(backgroundDrawable);
		keypad.setPadding(5, 5, 5, 5);
		// Holds the ten digit buttons in order 0 to 9. Buttons are drawn out of it at random until
		// it is empty.
		LinkedList list = new LinkedList();
		for (int i = 0; i < 10; i++) {
			button = new Button(context);

			button.setPadding(1, 1, 1, 1);

			button.setBackgroundDrawable(buttonDrawable);
			button.setText(String.valueOf(i));
			button.setTextSize(25);
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
			// Tag 0 tells the listeners to read the button text as a digit.
			button.setTag(0);
			list.add(button);
		}

		// digits are placed in random order
		Random random = new Random();
		LinearLayout keypadBody1 = new LinearLayout(context);
		// Zero height with weight 1 makes the three rows share the keypad height equally.
		keypadBody1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		keypadBody1.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 0; i < 3; i++) {
			// Before step i the list holds 10 - i buttons, so the random index is always valid.
			// For example, i = 0 picks from 10 and i = 9 calls nextInt(1) and takes the last one.
			// Each ordering of the digits is equally likely. The counter carries on across the
			// three loops so the bound stays right.
			button = (Button) (list.remove(random.nextInt(10 - i)));
			// Zero width with weight 1 splits the row equally; here the three digits and delete
			// get a quarter each.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			// Right margins separate a key from its neighbour; the key at the end of a row has
			// none.
			lp.rightMargin = 5;
			lp.bottomMargin = 5;
			button.setLayoutParams(lp);
			keypadBody1.addView(button);
		}

		// delete
		button = new Button(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.bottomMargin = 5;
		button.setLayoutParams(lp);
		button.setBackgroundDrawable(deleteDrawable);
		button.setTag(1);
		button.setOnTouchListener(touchListener);
		// Only the delete key has a long-click listener, which sends clear.
		button.setOnLongClickListener(longClickListener);
		button.setOnClickListener(clickListener);
		keypadBody1.addView(button);
		keypad.addView(keypadBody1);

		LinearLayout keypadBody2 = new LinearLayout(context);
		keypadBody2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		keypadBody2.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 3; i < 7; i++) {
			// Here i runs from 3 to 6, so the bound shrinks from 7 to 4 buttons left.
			button = (Button) (list.remove(random.nextInt(10 - i)));
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			// The fourth digit ends this row, so it gets no right margin.
			if (i != 6)
				lp1.rightMargin = 5;
			lp1.bottomMargin = 5;
			button.setLayoutParams(lp1);
			keypadBody2.addView(button);
		}
		keypad.addView(keypadBody2);

		LinearLayout keypadBody3 = new LinearLayout(context);
		keypadBody3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		keypadBody3.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 7; i < 10; i++) {
			// Here i runs from 7 to 9, taking the last three buttons.
			button = (Button) (list.remove(random.nextInt(10 - i)));
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			lp2.rightMargin = 5;
			lp2.bottomMargin = 5;
			button.setLayoutParams(lp2);
			keypadBody3.addView(button);
		}

		// hide
		button = new Button(context);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp2.bottomMargin = 5;
		button.setLayoutParams(lp2);
		button.setBackgroundDrawable(hideDrawable);

		button.setTag(2);
		button.setOnTouchListener(touchListener);
		button.setOnClickListener(clickListener);
		keypadBody3.addView(button);
		keypad.addView(keypadBody3);

		return keypad;
	}

	/**
	 * Two rows: five digits plus delete, then five digits plus hide. Each row therefore has six
	 * equal cells.
	 */
	private View buildImageKeyboard(Context context) {
		Button button = null;
		LinearLayout keypad = new LinearLayout(context);
		LinearLayout.LayoutParams keypadLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		keypad.setOrientation(LinearLayout.VERTICAL);
		keypad.setLayoutParams(keypadLp);
		keypad.setBackgroundDrawable(backgroundDrawable);
		keypad.setPadding(5, 5, 5, 5);

		// loadBitmap throws when the image is missing, which ends the build. On release, the touch
		// listener resets digits to buttonDrawable, which is loaded from this same path.
		Bitmap keyboard_button_bitmap = loadBitmap("mmiap/image/vertical/keyboard_button.png");
		LinkedList list = new LinkedList();
		for (int i = 0; i < 10; i++) {
			button = new Button(context);
			button.setPadding(1, 1, 1, 1);
			if (keyboard_button_bitmap != null) {
				button.setBackgroundDrawable(new BitmapDrawable(keyboard_button_bitmap));
			}
			button.setText(String.valueOf(i));
			button.setTextSize(25);
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
			button.setTag(0);
			list.add(button);
		}

		Random random = new Random();
		LinearLayout keypadBody1 = new LinearLayout(context);
		keypadBody1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		keypadBody1.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 0; i < 5; i++) {
			// Here i runs from 0 to 4, so the bound shrinks from 10 to 6.
			button = (Button) (list.remove(random.nextInt(10 - i)));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			lp.rightMargin = 5;
			lp.bottomMargin = 5;
			button.setLayoutParams(lp);
			keypadBody1.addView(button);
		}

		// delete
		button = new Button(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.bottomMargin = 5;
		button.setLayoutParams(lp);
		button.setBackgroundDrawable(deleteDrawable);
		button.setTag(1);
		button.setOnLongClickListener(longClickListener);
		button.setOnTouchListener(touchListener);
		button.setOnClickListener(clickListener);
		keypadBody1.addView(button);
		keypad.addView(keypadBody1);

		LinearLayout keypadBody2 = new LinearLayout(context);
		keypadBody2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		keypadBody2.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 5; i < 10; i++) {
			// Here i runs from 5 to 9, taking the remaining five buttons.
			button = (Button) (list.remove(random.nextInt(10 - i)));
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			lp1.rightMargin = 5;
			lp1.bottomMargin = 5;
			button.setLayoutParams(lp1);
			keypadBody2.addView(button);
		}

		// hide
		button = new Button(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp2.bottomMargin = 5;
		button.setLayoutParams(lp2);
		button.setBackgroundDrawable(hideDrawable);
		button.setTag(2);
		button.setOnTouchListener(touchListener);
		button.setOnClickListener(clickListener);
		keypadBody2.addView(button);
		keypad.addView(keypadBody2);

		return keypad;
	}

	@SneakyThrows
	private void loadDrawables() {
		if (backgroundDrawable == null) {
			Bitmap background = ResourceUtil.getBitmap(Global.getContext(),"mmiap/image/vertical/keyboard_bg.png");
			if (background == null)
				throw new Exception("error!mmiap/image/vertical/keyboard_bg.png" + "read failed!");
			backgroundDrawable = new BitmapDrawable(background);
		}
		if (buttonDrawable == null) {
			Bitmap keyboard_button = loadBitmap("mmiap/image/vertical/keyboard_button.png");
			if (keyboard_button == null)
				throw new Exception("error!mmiap/image/vertical/keyboard_button.png" + "read failed!");
			buttonDrawable = new BitmapDrawable(keyboard_button);
		}
		if (deleteDrawable == null) {
			Bitmap keyboard_delete = loadBitmap("mmiap/image/vertical/keyboard_button_delete.png");
			if (keyboard_delete == null)
				throw new Exception("error!mmiap/image/vertical/keyboard_button_delete.png" + "read failed!");
			deleteDrawable = new BitmapDrawable(keyboard_delete);
		}
		if (hideDrawable == null) {
			Bitmap keyboard_hide = loadBitmap("mmiap/image/vertical/keyboard_button_hide.png");
			if (keyboard_hide == null)
				throw new Exception("error!mmiap/image/vertical/keyboard_button_hide.png" + "read failed!");
			hideDrawable = new BitmapDrawable(keyboard_hide);
		}
		if (pressedDrawable == null) {
			Bitmap keyboard_button_press = loadBitmap("mmiap/image/vertical/keyboard_button_press.png");
			if (keyboard_button_press == null)
				throw new Exception("error!mmiap/image/vertical/keyboard_button_press.png" + "read failed!");
			pressedDrawable = new BitmapDrawable(keyboard_button_press);
		}
		if (hidePressedDrawable == null) {
			Bitmap keyboard_hide_press = loadBitmap("mmiap/image/vertical/keyboard_button_hide_press.png");
			if (keyboard_hide_press == null)
				throw new Exception("error!mmiap/image/vertical/keyboard_button_hide_press.png" + "read failed!");
			hidePressedDrawable = new BitmapDrawable(keyboard_hide_press);
		}
		if (deletePressedDrawable == null) {
			Bitmap keyboard_delete_press = loadBitmap("mmiap/image/vertical/keyboard_button_delete_press.png");
			if (keyboard_delete_press == null)
				throw new Exception("error!mmiap/image/vertical/keyboard_button_delete_press.png" + "read failed!");
			deletePressedDrawable = new BitmapDrawable(keyboard_delete_press);
		}
	}

	/**
	 * Maps key names to KeyEvent codes. It is created on the first getKeyCode call, which the
	 * listeners make on the UI thread.
	 */
	private HashMap keyCodes = null;

	/**
	 * Looks up the name in the map. For example, "7" gives KEYCODE_7 and "delete" gives
	 * KEYCODE_DEL. A name not in the map returns 0, which is KEYCODE_UNKNOWN.
	 */
	int getKeyCode(String code) {

		if (keyCodes == null) {
			keyCodes = new HashMap();
			keyCodes.put("0", KeyEvent.KEYCODE_0);
			keyCodes.put("1", KeyEvent.KEYCODE_1);
			keyCodes.put("2", KeyEvent.KEYCODE_2);
			keyCodes.put("3", KeyEvent.KEYCODE_3);
			keyCodes.put("4", KeyEvent.KEYCODE_4);
			keyCodes.put("5", KeyEvent.KEYCODE_5);
			keyCodes.put("6", KeyEvent.KEYCODE_6);
			keyCodes.put("7", KeyEvent.KEYCODE_7);
			keyCodes.put("8", KeyEvent.KEYCODE_8);
			keyCodes.put("9", KeyEvent.KEYCODE_9);
			keyCodes.put("back", KeyEvent.KEYCODE_BACK);
			keyCodes.put("clear", KeyEvent.KEYCODE_CLEAR);
			keyCodes.put("delete", KeyEvent.KEYCODE_DEL);
		}
		int codeResult = 0;
		if (keyCodes.get(code) == null)
			codeResult = 0;
		else
			codeResult = (Integer) keyCodes.get(code);
		return codeResult;
	}

	@SneakyThrows
	private Bitmap loadBitmap(String url) {

		Bitmap bitmap = ResourceUtil.getBitmap(Global.getContext(),url);
		if (bitmap == null)
			throw new Exception("error," + url + " is not exist!");
		return bitmap;
	}

}
