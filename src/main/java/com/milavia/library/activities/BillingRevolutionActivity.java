/*
 * Shows a payment signup page in a WebView and reports a successful payment back to the caller.
 * onCreate reads the price extra, appends it to the fixed signup URL and loads that URL. The
 * WebView client shows a wait dialog when each page starts and dismisses it when the page
 * finishes. When a finished page's URL contains "paymentsuccess", the activity sets RESULT_OK with
 * a true boolean under Result and closes. The Cancel toolbar item closes the activity without
 * setting a result.
 */
package com.milavia.library.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.library.R;

public class BillingRevolutionActivity extends StandardActivity {

	public static final String TAG = "BillingRevolutionActivity";

	public static final String Result = "retult";
	public static final String Price = "price";

	WebView _billingWebView;
	double _price;

	/**
	 * The URL ends in "currencies=USD|" so that onCreate can append the price and a closing bar;
	 * for example, a price of 9.99 gives "USD|9.99|".
	 */
	String _url = "https://sandbox.billingrevolution.com/signup/customer/?bid=1212&upc=14807&productname=Sample%20Product&"
			+ "productdescription=Sample%20Description&merchanttransactionid=123&defaultcurrency=USD&currencies=USD|";

	private class InsideWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showDialog(getContext().getString(R.string.please_wait));

			if (url.contains("paymentsuccess")) {

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			if (url.contains("paymentsuccess")) {
				dismissDialog();

				Intent resultIntent = new Intent();
				resultIntent.putExtra(Result, true);
				setResult(RESULT_OK, resultIntent);
				finish();
			}

			dismissDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	@Override
	public boolean isValidActivity() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.title_ask));
		setStandardActivityContent(R.layout.standard_billing_revolution_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the extra is absent, or there are no extras at all, _price stays 0.0, so the URL
			// ends in "0.0|".
			_price = bundle.getDouble(Price);
		}

		// The price is appended to the currency list of the signup URL
		_url += String.valueOf(_price) + "|";

		_billingWebView = (WebView) findViewById(R.id.standard_billint_revolution_webview);
		_billingWebView.setWebViewClient(new InsideWebViewClient());
		_billingWebView.getSettings().setJavaScriptEnabled(true);
		_billingWebView.setBackgroundColor(Color.BLACK);
		_billingWebView.requestFocus(View.FOCUS_DOWN);
		// Requests focus on press and release so the WebView holds focus after a touch, and
		// returning false still passes the event to the WebView's own handling.
		_billingWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		_billingWebView.loadUrl(_url);
		
		// Cancel finishes without calling setResult, so the caller receives the default canceled
		// result.
		addToolBarItemLeft(Integer.valueOf(1), getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean showAd() {
		return false;
	}
}
