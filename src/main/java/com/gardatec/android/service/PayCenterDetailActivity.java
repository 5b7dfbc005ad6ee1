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
import com.gardatec.android.models.OrderInfo;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;

import java.util.Map;

/**
 * 支付详情页
 * 
 */
public class PayCenterDetailActivity extends BaseActivity {
	private boolean isMergedOrder;

	String callingPid;

	/**
	 * 支付的金额（元），交给充值菜单
	 */
	String money;

	/**
	 * Finishes at once when no pending payment exists for the caller. Merged orders get rows built
	 * in code, and single orders fill the fixed views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dz_pay_detail);

		callingPid = getIntent().getStringExtra("CallingPid");
		money = getIntent().getStringExtra("money");
		PendingPayment pp = (PendingPayment) TenpayService.pendingPayments.get(callingPid);
		if (pp == null) {
			this.finish();
			return;
		}

		Map params = (Map) TenpayService.orderParams.get(callingPid);
		if (params != null) {
			String orderType = (String) params.get("order_type");
			// order_type "1" marks a merged order. Missing params mean a single order.
			if (orderType != null && "1".equals(orderType)) {
				isMergedOrder = true;
			}
		}

		Clpay_Gate gate = pp.getPayInfo();
		LinearLayout layout0 = (LinearLayout) findViewById(R.id.layout0);
		LinearLayout mergedOrderDetail = (LinearLayout) findViewById(R.id.merged_order_detail);
		TextView descTv = (TextView) findViewById(R.id.desc);
		TextView payNameTv = (TextView) findViewById(R.id.pay_name);
		TextView totalFeeTv = (TextView) findViewById(R.id.total_fee);

		if (isMergedOrder) {
			// 多笔订单
			layout0.setVisibility(View.GONE);
			mergedOrderDetail.setVisibility(View.VISIBLE);
			// One LayoutParams (10 top, 5 bottom margin) is shared by every row added below.
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lps.setMargins(0, 10, 0, 5);
			String yuan = this.getResources().getString(R.string.yuan);

			// Each OrderInfo adds four children: description, payee, amount and a separator line.
			// An empty list leaves only the total row.
			int orderSize = gate.mOrderInfoList.size();
			for (int i = 0; i < orderSize; i++) {
				// 描述
				LinearLayout layoutOrder = new LinearLayout(this);
				TextView title1 = new TextView(this);
				title1.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				title1.setText(R.string.title01);
				TextView text1 = new TextView(this);
				text1.setGravity(Gravity.RIGHT);
				text1.setText(((OrderInfo) gate.mOrderInfoList.get(i)).desc);
				text1.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				layoutOrder
						.addView(title1, new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
				layoutOrder.addView(text1, new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mergedOrderDetail.addView(layoutOrder, lps);
				// 收款人
				LinearLayout layoutPayMan = new LinearLayout(this);
				TextView title2 = new TextView(this);
				title2.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				title2.setText(R.string.title02);
				TextView text2 = new TextView(this);
				text2.setGravity(Gravity.RIGHT);
				text2.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				text2.setText(((OrderInfo) gate.mOrderInfoList.get(i)).bargainor_true_name);
				layoutPayMan.addView(title2, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutPayMan.addView(text2, new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mergedOrderDetail.addView(layoutPayMan, lps);
				// 金额
				LinearLayout layoutPayFee = new LinearLayout(this);
				TextView title3 = new TextView(this);
				title3.setText(R.string.title03);
				title3.setTextColor(context.getResources().getColor(
						R.color.detail_text));
				// The amount text is HTML so the number (orange) and the currency unit (blue) get
				// separate colours. Html.fromHtml turns the font tags into spans.
				String temp3 = "<font color=\"#DC6C00\">"
						+ CommonUtils.formatFenAsYuan(((OrderInfo) gate.mOrderInfoList
								.get(i)).total_fee)
						+ "</font><font color=\"#0D4C8F\">"
						+ yuan
						+ "</font>";
				TextView text3 = new TextView(this);
				text3.setGravity(Gravity.RIGHT);
				text3.setText(Html.fromHtml(temp3), BufferType.SPANNABLE);

				layoutPayFee.addView(title3, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Weight 1 makes the amount fill the rest of the row, so its right gravity pins it
				// to the right edge.
				layoutPayFee
						.addView(text3, new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1));
				mergedOrderDetail.addView(layoutPayFee, lps);

				ImageView line = new ImageView(this);
				line.setBackgroundResource(R.drawable.line);
				mergedOrderDetail.addView(line, lps);
			}
			// 总计
			LinearLayout layoutTotalFee = new LinearLayout(this);
			TextView title4 = new TextView(this);
			title4.setText(R.string.title04);
			title4.setTextColor(context.getResources().getColor(
					R.color.detail_text));
			// The total comes from gate.total_fee as sent. It is not summed from the rows above.
			String temp4 = "<font color=\"#DC6C00\">"
					+ CommonUtils.formatFenAsYuan(gate.total_fee)
					+ "</font><font color=\"#0D4C8F\">"
					+ yuan
					+ "</font>";
			TextView text4 = new TextView(this);
			text4.setGravity(Gravity.RIGHT);
			text4.setText(Html.fromHtml(temp4), BufferType.SPANNABLE);

			layoutTotalFee.addView(title4, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layoutTotalFee.addView(text4, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			mergedOrderDetail.addView(layoutTotalFee, lps);
		} else {
			// Single order: only the merged block is hidden, and layout0 keeps its default
			// visibility.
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
