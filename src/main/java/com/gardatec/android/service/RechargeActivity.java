/*
 * Shows a list of recharge options and waits for one of them to report success. onCreate takes the
 * caller id and amount from the intent, reads the labels from the charge_order array, and gives
 * the list a RechargeMenuAdapter and a RechargeItemClickListener. When request code 0, 1 or 2
 * comes back with RESULT_OK, this activity passes RESULT_OK to its own caller and closes.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.guess_cy.R;

public class RechargeActivity extends BaseActivity{
	String callingPid;
	String money;
	
	/**
	 * Icon resources in a fixed order; the matching labels are loaded into menuItems in onCreate.
	 */
	int[] menuIcons = {R.drawable.dz_icon_tenpay,R.drawable.dz_icon_alipay,R.drawable.dz_icon_mmb};
	String[] menuItems;
	
	private ListView listView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			callingPid = intent.getStringExtra("CallingPid");
			money = intent.getStringExtra("money");
		}
		
		// Labels are read before the layout is set, so they depend only on resources.
		menuItems = this.getResources().getStringArray(R.array.charge_order);
		
		setContentView(R.layout.dz_item_charge);
		
		((TextView)(this.findViewById(R.id.appName))).setText(R.string.charge_title);
		
		listView = (ListView)this.findViewById(R.id.view_line);
		
        listView.setAdapter(new RechargeMenuAdapter(this,this));
        
        listView.setOnItemClickListener(new RechargeItemClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitOnBack with the caller id.
		return exitOnBack(keyCode, event, callingPid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// All three request codes are handled the same way: success closes this menu with
		// RESULT_OK, while a cancelled or other result leaves the menu shown.
		switch(requestCode) {
		case 0:
			if(resultCode==RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		case 1:
			if(resultCode==RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		case 2:
			if(resultCode==RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		default:
			break;
		}
	}
}
