/*
 * Exposes methods to the payment page's JavaScript under the name "swl350". These calls arrive on
 * a WebView thread rather than the UI thread, so UI work is posted to the main thread. Success and
 * close both finish the activity and show_toast posts a toast. googlePay reads nested JSON, stores
 * the callback URL in ApiUrls.fallbackUrl, finishes the activity and starts the purchase through
 * GooglePayUtil.
 */
package com.tt.hwsdk.view.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.network.ApiUrls;
import com.tt.hwsdk.sdk.ChituPayParams;
import com.tt.hwsdk.utils.LogUtil;
import com.tt.hwsdk.utils.ToastUtil;
import com.tt.hwsdk.utils.google.GooglePayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayJsBridge {
	Activity activity;

	public PayJsBridge(Activity activity, WebView webview) {
		this.activity = activity;

		// The object becomes visible to pages loaded after this call, which holds here because
		// PayFragment creates the bridge before the payment POST.
		webview.addJavascriptInterface(this, "swl350");
	}

	// pay_successs--------支付成功回调
	@JavascriptInterface
	public void pay_successs() {
		// Ignores the call when no activity was given; otherwise finishing is posted to the UI
		// thread.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	// close_pay---------关闭支付界面
	@JavascriptInterface
	public void close_pay(String data) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	// show_toast--------显示Toast消息
	@JavascriptInterface
	public void show_toast(final String message) {
		try {
			// A handler on the main looper is needed because interface calls do not run on the UI
			// thread; errors while showing the toast are swallowed.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						ToastUtil.show(GBGA.getInstance().getContext(), message);
					} catch (Exception e) {
						// toast failures are ignored
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void pay(String payParams) {
		try {
			ChituPayParams params = new ChituPayParams();
			JSONObject jsonObject = new JSONObject(payParams);
			params.setSid(jsonObject.optString("_sid"));
			// The same "_sid" value fills both sid and server id. A missing role_level becomes -1,
			// while a non-numeric one throws NumberFormatException, which this JSONException catch
			// does not handle.
			params.setServerId(jsonObject.optString("_sid"));
			params.setRoleName(jsonObject.optString("role_name"));
			params.setRoleLevel(Integer.parseInt(jsonObject.optString("role_level", "-1")));
			params.setProductName(jsonObject.optString("product_name"));
			params.setExtension(jsonObject.optString("extra"));
			params.setPrice(jsonObject.optString("amount"));
			params.setRoleId(jsonObject.optString("role_id"));
			LogUtil.i("payParams = " + payParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void googlePay(String payParams) {
		LogUtil.i("googlePay============:" + payParams);
		try {
			ChituPayParams pay = new ChituPayParams();
			JSONObject jsonObject = new JSONObject(payParams);
			// "val" holds a JSON string inside the outer object and is parsed a second time; if it
			// is missing, optString yields "" and the parse throws a JSONException that is caught.
			JSONObject json = new JSONObject(jsonObject.optString("val"));
			pay.setOrderID(json.optString("order_id"));
			pay.setGoogleID(json.optString("product_id"));
			pay.setPrice(json.optString("amount"));
			ApiUrls.fallbackUrl = json.optString("callback");
			// The payment activity is finished before the purchase flow starts.
			activity.finish();
			GooglePayUtil.getInstance().googlePay(pay.getGoogleID(),pay.getOrderID(),pay.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
