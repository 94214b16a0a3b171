package com.belvitro.assistant.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the Alipay payment screen (a payment service, not rebuilt here): started with no
 * extras, it takes no payment, shows that the order has not been paid and finishes. It always
 * answers unpaid.
 */
public class ExternalPartner extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "订单未支付", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
