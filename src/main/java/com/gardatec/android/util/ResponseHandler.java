/*
 * Handler that turns a NetController's finished request into callbacks. A what of -1 shows the
 * bundled "msg" as a toast. Mode 1 delivers the response text, or its decryption, via onResponse.
 * Any other mode reports onError(mode). Progress is dismissed on every path.
 */
package com.gardatec.android.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.service.TenpayService;

import tencent.com.cftutils.DesDecUtil;

/**
 * 消息响应处理器，接收请求结果，并做一定处理后通过监听器通知调用方
 * 
 */
final class ResponseHandler extends Handler {

	/**
	 * 本处理器绑定的请求控制器
	 */
	final NetController controller;

	/**
	 * 构造器，绑定请求控制器
	 * 
	 * @param controller
	 */
	ResponseHandler(NetController controller) {

		this.controller = controller;

	}

	/**
	 * 处理接收到的消息
	 */
	@Override
	public final void handleMessage(Message msg) {

		// 显示消息中携带的提示
		if (msg.what == -1) {

			controller.callback.dismissProgress();

			Toast.makeText(controller.context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();

			return;

		/* 发送类型为正常 有加密或没加密 */
		} else if (controller.mode == 1) {

			switch (msg.what) {
			
				// Codes 1, 2 and 4 share one handling; 3 and unknown codes only dismiss progress.
				// A null responseData delivers nothing.
				case 1:
		
				case 2:
					
				case 4:
					
					if(controller.responseData == null) {
						break;
					}
					
					String responseData = new String(controller.responseData);
					
					/**
					 * 响应内容是html的处理
					 */
					if(responseData.toLowerCase().indexOf("<html") >= 0) {
						
						controller.callback.dismissProgress();
	
						Toast.makeText(controller.context, R.string.network_html_response, Toast.LENGTH_LONG).show();
											
						controller.callback.onError(-1);
						
						return;
	
					}
					
					/* 响应数据需要解密处理 */
					if (controller.decryptFlag > 0) {

						DesDecUtil desdecutil = new DesDecUtil();

						PendingPayment pending = TenpayService.pendingPayments.get(controller.pid);

						if (pending != null && pending.getLogin() != null && pending.getLogin().trans_seq != null) {

							// The key argument is the login's trans_seq parsed as an int when one
							// exists, else 0; a non-numeric trans_seq throws
							// NumberFormatException.
							desdecutil.decryptDes(Integer.parseInt(pending.getLogin().trans_seq), responseData.trim());

						} else {

							desdecutil.decryptDes(0, responseData.trim());

						}

						String decryptResult = desdecutil.getDecRes();

						if (decryptResult == null) {

							controller.callback.dismissProgress();

							Toast.makeText(controller.context, R.string.response_invalid, Toast.LENGTH_LONG).show();

							return;
						}

						// If the first result does not start with "<?xml", decryption is redone
						// with 0, and that second result is delivered whatever it starts with.
						if (!decryptResult.toLowerCase().trim().startsWith("<?xml")) {

							desdecutil.decryptDes(0, responseData.trim());

							decryptResult = desdecutil.getDecRes();

							if (decryptResult == null) {

								controller.callback.dismissProgress();

								Toast.makeText(controller.context, R.string.response_invalid, Toast.LENGTH_LONG).show();

								return;
							}

						}

						controller.callback.onResponse(controller.tag, decryptResult);

					} else {

						controller.callback.onResponse(controller.tag, responseData);
					}
				break;
				
				case 3:
				break;
	
			}
			
			controller.callback.dismissProgress();

			return;
		} else {

			controller.callback.dismissProgress();

			controller.callback.onError(controller.mode);

			return;

		}

	}

}
