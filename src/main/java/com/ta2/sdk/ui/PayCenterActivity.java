/*
 * Shows a payment screen for one order passed in the launching intent's extras, then hands that
 * order to PayHelper when the user taps one of two payment views. onCreate copies the extras into
 * fields before it wires the listeners, and each click handler reads those fields. Each payment
 * path closes the activity on both success and failure, and so does the close button. The activity
 * also implements the WeChat open SDK event handler and logs the error code of any response it
 * receives.
 */
package com.ta2.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ta2.sdk.PayHelper;
import com.ta2.sdk.TInf;
import com.ta2.sdk.TOrder;
import com.ta2.sdk.tools.IdentifyUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;

public class PayCenterActivity extends Activity implements IWXAPIEventHandler {
    	
	/**
	 * These defaults stay in place when the intent has no extras, which gives an empty product
	 * name and a displayed price of 0.00元.
	 */
	private String orderId = "";
	private String productName = "";
	private String productDesc = "";
	private String priceStr = "";
	private float moneyInYuan = 0;
	
	public static final int ALIPAY_PAY_FLAG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("page_paycenter", "layout", getPackageName()));

		//解析参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString("orderId");
			productName = bundle.getString("productName");
			productDesc = bundle.getString("productDesc");
			
			moneyInYuan = bundle.getFloat("moneyInYuan");
			// priceStr is Float.toString output, so 6.0f becomes "6.0" while the screen shows
			// "6.00元". Both payment calls receive this unformatted string.
			priceStr = moneyInYuan + "";
		}
		
		//显示参数
		TextView tv = IdentifyUtil.getTextView(this, "ta2_paycenter_orderinfo_desc");
		tv.setText(productName);
		// Formats the float to two decimals, e.g. 12.5f is shown as "12.50元".
		String strMoney = String.format("%.2f元", moneyInYuan);
		tv = IdentifyUtil.getTextView(this, "ta2_paycenter_orderinfo_price");
		tv.setText(strMoney);
		
		//支付宝支付
		View v = IdentifyUtil.getView(this, "tapay_ali"); 
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayHelper.getInstance().payWithAlipay(PayCenterActivity.this, orderId, productName, productDesc, priceStr, new TInf.ISDKCallback<TOrder>() {

					@Override
					public void onSuccess(TOrder oRetObj) {
						PayCenterActivity.this.finish();
					}

					@Override
					public void onFailed(int iError, String sMsg) {
						PayCenterActivity.this.finish();
					}
					
				});
			}
			
		});
		
		//微信支付
		v = IdentifyUtil.getView(this, "tapay_wechat");
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PayHelper.getInstance().payWithWechat(PayCenterActivity.this, orderId, productName, productDesc, priceStr, new TInf.ISDKCallback<TOrder>() {

					@Override
					public void onSuccess(TOrder oRetObj) {
						PayCenterActivity.this.finish();
					}

					@Override
					public void onFailed(int iError, String sMsg) {
						PayCenterActivity.this.finish();
					}

				});
			}
			
		});

		//关闭
		Button btnClose = IdentifyUtil.getButton(this, "ta2_btn_close_pay");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayCenterActivity.this.finish();
			}
			
		});
	}
	
	//为对齐sdk的支付宝传递handle消息
	private Handler aliPayHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_PAY_FLAG: {
				@SuppressWarnings("unused")
				Map<String, String> result = (Map<String, String>) msg.obj;

				break;
			}
			}
		}
	};
	
	/**
	 * Exposes aliPayHandler, a no-argument Handler created in a field initializer, so it is bound
	 * to the looper of the thread that constructed this activity.
	 */
	public Handler GetAliPayhandle(){
		return aliPayHandler;
	}
	

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("Ta2", "onPayFinish, errCode = " + resp.errCode);
		resp.getType();
	}

}
