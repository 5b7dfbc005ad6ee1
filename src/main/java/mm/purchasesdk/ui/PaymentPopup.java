/*
 * Builds the confirm dialog in code: text rows filled from AuthManager, a code field that only
 * NumericKeyboard fills, and a row of confirm and cancel buttons. Confirm hands the typed code to
 * the request handler and cancel reports 403 to the reply handler, and both dismiss the dialog.
 * The same dialog can be refilled with new auth data through updateAuthData.
 */
package mm.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mm.purchasesdk.PurchaseNotifier;
import mm.purchasesdk.auth.AuthManager;

/**
 * 付费确认框：商品、价格、服务器给的验证码，以及在 NumericKeyboard 上输入验证码的输入框。
 * 确认：输入的验证码放在 Bundle（CheckCode）中，以 what=2、arg1=1 交给任务线程下单；
 * 取消：以 403 结束本次订购。
 */
public class PaymentPopup extends Dialog {

	private final Handler requestHandler;
	private final Handler replyHandler;
	private final PurchaseNotifier notifier;
	private final TextView itemView;
	private final TextView priceView;
	private final TextView codeView;
	private final EditText codeEntry;

	public PaymentPopup(Context context, Handler requestHandler, Handler replyHandler,
			PurchaseNotifier notifier, AuthManager authData) {
		super(context);
		this.requestHandler = requestHandler;
		this.replyHandler = replyHandler;
		this.notifier = notifier;
		// Must run before NumericKeyboard is built, which takes its layout choice from
		// ResourceUtil.landscape.
		ResourceUtil.init(context);
		setTitle("确认付费");
		// Not cancelable, so the dialog only closes through confirm or cancel, and one of the
		// handlers always gets a message.
		setCancelable(false);

		final LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(20, 20, 20, 20);
		itemView = new TextView(context);
		priceView = new TextView(context);
		codeView = new TextView(context);
		codeEntry = new EditText(context);
		// 只用自带的数字键盘输入
		codeEntry.setInputType(InputType.TYPE_NULL);
		codeEntry.setHint("输入验证码");
		root.addView(itemView);
		root.addView(priceView);
		root.addView(codeView);
		root.addView(codeEntry);

		final LinearLayout buttons = new LinearLayout(context);
		Button confirm = new Button(context);
		confirm.setText("确认");
		Button cancel = new Button(context);
		cancel.setText("取消");
		buttons.addView(confirm);
		buttons.addView(cancel);
		root.addView(buttons);

		// 键盘弹出时按钮行让位，隐藏键盘时恢复
		final NumericKeyboard keyboard = new NumericKeyboard(buttons, !ResourceUtil.landscape);
		codeEntry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codeEntry.requestFocus();
				// Buttons are hidden before the keyboard is shown into the root layout; the
				// keyboard holds the buttons row for its later restore.
				buttons.setVisibility(View.GONE);
				keyboard.showKeyboard(root);
			}
		});
		codeEntry.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// CLEAR wipes the whole entry at once; every other key goes to default handling.
				if (keyCode == KeyEvent.KEYCODE_CLEAR) {
					codeEntry.setText("");
					return true;
				}
				return false;
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("CheckCode", codeEntry.getText().toString());
				// Sets what=2, arg1=1, arg2=0 and obj=notifier; the typed code travels in the data
				// Bundle, not in obj.
				Message msg = requestHandler.obtainMessage(2, 1, 0, notifier);
				msg.setData(bundle);
				msg.sendToTarget();
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Extras are set to null so the listener gets the cancel code with no report left
				// over from earlier use of the notifier.
				notifier.setCode(403);
				notifier.setExtras(null);
				// what=5 is the same finish message ResultDialog sends when it closes.
				replyHandler.obtainMessage(5, notifier).sendToTarget();
			}
		});
		setContentView(root);
		// Runs inside the constructor, so authData must be non-null when the dialog is built.
		setAuthData(authData);
	}

	/** 换上新的鉴权数据（下次显示用） */
	public void setAuthData(AuthManager authData) {
		// Values are shown as given; price 2 shows as "价格：2元", and a null field shows as "null".
		itemView.setText("商品：" + authData.itemName);
		priceView.setText("价格：" + authData.price + "元");
		codeView.setText("验证码：" + authData.checkCode);
	}

	/** 鉴权数据更新：刷新显示并清空已输入的验证码 */
	public void updateAuthData(AuthManager authData) {
		setAuthData(authData);
		// Clearing the entry keeps a code typed for the old auth data from being confirmed against
		// the new one.
		codeEntry.setText("");
	}
}
