/*
 * Posts a product as the JSON request body to SaveProductInCart and passes the answer's success
 * flag to the listener.
 */
package com.solrovia.studiog.network;

import android.content.Context;

import org.json.JSONObject;

public class SaveProductInCartTask extends ServerTask {

	public interface OnSaveProductInCartListner {
		void OnSaveProductInCart(boolean success);
	}

	private final OnSaveProductInCartListner mListener;

	public SaveProductInCartTask(Context context, JSONObject product, boolean showProgress, OnSaveProductInCartListner listener) {
		super(context, "SaveProductInCart", product.toString(), showProgress);
		mListener = listener;
	}

	@Override
	protected void onAnswer(JSONObject answer) {
		// A failed request gives an empty answer without the key, so optBoolean reports false.
		mListener.OnSaveProductInCart(answer.optBoolean("success"));
	}
}
