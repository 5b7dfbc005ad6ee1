/*
 * Shows the outcome of a purchase, with a title and reason taken from the status code and the
 * order id from the report when it has one. Closing is the only way out; it stores code and report
 * on the notifier and posts the finish message to the reply handler.
 */
package mm.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseNotifier;

/** 订购结果框：关闭时把结果交给 notifier，并以 what=5 结束订购（onBillingFinish） */
public class ResultDialog extends Dialog {

	public ResultDialog(Context context, final PurchaseNotifier notifier, Handler requestHandler,
			final Handler replyHandler, final int code, final HashMap report) {
		super(context);
		// Title and body both come from PurchaseCode, so the same code always shows the same text.
		setTitle(PurchaseCode.getDescription(code));
		setCancelable(false);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(20, 20, 20, 20);
		TextView text = new TextView(context);
		// report is a raw HashMap and OrderId is cast, so a non-String value there throws
		// ClassCastException while the dialog is built.
		String orderId = report == null ? null : (String) report.get("OrderId");
		// With order id "123" the body is the reason, then a line "订单号：123"; without an id only
		// the reason shows.
		text.setText(PurchaseCode.getReason(code) + (orderId == null ? "" : "\n订单号：" + orderId));
		root.addView(text);
		Button close = new Button(context);
		close.setText("确定");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Code and report reach the notifier only on close, just before the finish message
				// is posted.
				notifier.setCode(code);
				notifier.setExtras(report);
				replyHandler.obtainMessage(5, notifier).sendToTarget();
			}
		});
		root.addView(close);
		setContentView(root);
	}
}
