/*
 * Shows the details of a pending payment before the user confirms it. onCreate finds the
 * PendingPayment for the caller, closing at once when there is none, and checks
 * TenpayService.orderParams to see whether the order is merged. The Clpay_Gate pay info then fills
 * the screen: for a merged order, rows for each sub-order plus a total are built in code;
 * otherwise three fixed fields are filled. Fees are held in fen and shown through
 * CommonUtils.formatFenAsYuan. DetailConfirmListener handles the confirm button, and exitOnBack
 * handles the back key.
 */
package com.gardatec.android.service;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Clpay_Gate;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;

import java.util.Map;

/**
 * 支付详情页
 * 
 */
public class PayCenterDetailActivity extends BaseActivity {
	/**
	 * True only when the stored order_type is "1"; chooses the built-in-code rows over the fixed
	 * fields.
	 */
	private boolean isMergedOrder;

	/**
	 * Key for pendingPayments and orderParams, also handed to exitOnBack.
	 */
	String callingPid;

	/**
	 * 支付的金额（元），交给充值菜单
	 */
	String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dz_pay_detail);

		callingPid = getIntent().getStringExtra("CallingPid");
		money = getIntent().getStringExtra("money");
		PendingPayment pending = TenpayService.pendingPayments.get(callingPid);
		if (pending == null) {
			// Returning here matters: going on would call getPayInfo on a null pending payment.
			this.finish();
			return;
		}

		Map<String, String> params = TenpayService.orderParams.get(callingPid);
		// With no stored order parameters the order is treated as single.
		if (params != null) {
			String orderType = params.get("order_type");
			if (orderType != null && "1".equals(orderType)) {
				isMergedOrder = true;
			}
		}

		Clpay_Gate gate = pending.getPayInfo();
		LinearLayout layout0 = (LinearLayout) findViewById(R.id.layout0);
		LinearLayout mergedOrderDetail = (LinearLayout) findViewById(R.id.merged_order_detail);
		TextView descTv = (TextView) findViewById(R.id.desc);
		TextView payNameTv = (TextView) findViewById(R.id.pay_name);
		TextView totalFeeTv = (TextView) findViewById(R.id.total_fee);

		if (isMergedOrder) {
			// 多笔订单
			layout0.setVisibility(View.GONE);
			mergedOrderDetail.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// One LayoutParams instance is shared by every row added below, giving each 10 pixels
			// above and 5 below.
			lps.setMargins(0, 10, 0, 5);
			String yuan = this.getResources().getString(R.string.yuan);

			// Each sub-order adds four children (description, payee, fee, divider) and one total
			// row follows, so 2 sub-orders give 9 children.
			int orderSize = gate.mOrderInfoList.size();
			for (int i = 0; i < orderSize; i++) {
				// 描述
				LinearLayout layoutOrder = new LinearLayout(this);
				TextView descLabel = new TextView(this);
				descLabel.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				descLabel.setText(R.string.title01);
				TextView descText = new TextView(this);
				descText.setGravity(Gravity.RIGHT);
				descText.setText(gate.mOrderInfoList.get(i).desc);
				descText.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				layoutOrder
						.addView(descLabel, new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
				layoutOrder.addView(descText, new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mergedOrderDetail.addView(layoutOrder, lps);
				// 收款人
				LinearLayout layoutPayMan = new LinearLayout(this);
				TextView payeeLabel = new TextView(this);
				payeeLabel.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				payeeLabel.setText(R.string.title02);
				TextView payeeText = new TextView(this);
				payeeText.setGravity(Gravity.RIGHT);
				payeeText.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				payeeText.setText(gate.mOrderInfoList.get(i).bargainor_true_name);
				layoutPayMan.addView(payeeLabel, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutPayMan.addView(payeeText, new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mergedOrderDetail.addView(layoutPayMan, lps);
				// 金额
				LinearLayout layoutPayFee = new LinearLayout(this);
				TextView feeLabel = new TextView(this);
				feeLabel.setText(R.string.title03);
				feeLabel.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				// The amount and the currency unit get different colours through HTML font tags,
				// rendered by Html.fromHtml into a spannable text.
				String feeHtml = "<font color=\"#DC6C00\">"
						+ CommonUtils.formatFenAsYuan(gate.mOrderInfoList
								.get(i).total_fee)
						+ "</font><font color=\"#0D4C8F\">"
						+ yuan
						+ "</font>";
				TextView feeText = new TextView(this);
				feeText.setGravity(Gravity.RIGHT);
				feeText.setText(Html.fromHtml(feeHtml), BufferType.SPANNABLE);

				layoutPayFee.addView(feeLabel, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Weight 1 lets the fee text fill the rest of the row, so its right gravity pushes
				// the amount to the right edge.
				layoutPayFee
						.addView(feeText, new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1));
				mergedOrderDetail.addView(layoutPayFee, lps);

				ImageView line = new ImageView(this);
				line.setBackgroundResource(R.drawable.line);
				mergedOrderDetail.addView(line, lps);
			}
			// 总计
			LinearLayout layoutTotalFee = new LinearLayout(this);
			TextView totalLabel = new TextView(this);
			totalLabel.setText(R.string.title04);
			totalLabel.setTextColor(context.getResources().getColor(
					R.color.detail_text));
			// The total shows gate.total_fee as sent, not a sum of the sub-order fees.
			String totalHtml = "<font color=\"#DC6C00\">"
					+ CommonUtils.formatFenAsYuan(gate.total_fee)
					+ "</font><font color=\"#0D4C8F\">"
					+ yuan
					+ "</font>";
			TextView totalText = new TextView(this);
			totalText.setGravity(Gravity.RIGHT);
			totalText.setText(Html.fromHtml(totalHtml), BufferType.SPANNABLE);

			layoutTotalFee.addView(totalLabel, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layoutTotalFee.addView(totalText, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			mergedOrderDetail.addView(layoutTotalFee, lps);
		} else {
			// For a single order the built-in-code container is hidden and the three fixed text
			// views take the gate's own values.
			mergedOrderDetail.setVisibility(View.GONE);
			descTv.setText(gate.desc);
			payNameTv.setText(gate.bargainor_true_name);
			totalFeeTv.setText(CommonUtils.formatFenAsYuan(gate.total_fee));
		}

		Button detailConfirmBt = (Button) findViewById(R.id.detail_confirm);

		detailConfirmBt.setOnClickListener(new DetailConfirmListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return exitOnBack(keyCode, event, callingPid);
	}

}
