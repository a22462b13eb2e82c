/*
 * Asks the server for one product's properties and turns the answer's options, option prices,
 * colour and price into objects for the listener. ServerTask runs the request and calls onAnswer
 * on the main thread. A failed request yields an empty JSON object, so getJSONArray throws and the
 * user sees a toast instead of a callback.
 */
package com.solrovia.studiog.network;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.studiog.entity.ColorItem;
import com.solrovia.studiog.entity.OptionInfo;
import com.solrovia.studiog.entity.OptionPriceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPropertiesTask extends ServerTask {

	public interface OnGetPropertieslistener {
		void onResponse(ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> optionPrices, ColorItem colorItem, double price);
	}

	private final OnGetPropertieslistener mListener;

	public GetPropertiesTask(Context context, long productId, boolean showProgress, OnGetPropertieslistener listener) {
		// The product id goes in the query string; the null body makes ServerTask send no request
		// body.
		super(context, "GetProperties?productID=" + productId, null, showProgress);
		mListener = listener;
	}

	@Override
	protected void onAnswer(JSONObject answer) {
		ArrayList<OptionInfo> options = new ArrayList<>();
		ArrayList<OptionPriceInfo> optionPrices = new ArrayList<>();
		try {
			JSONArray jsonOptions = answer.getJSONArray("options");
			// Each element must be a JSON object, or getJSONObject throws and nothing reaches the
			// listener.
			for (int i = 0; i < jsonOptions.length(); i++) {
				options.add(new OptionInfo(jsonOptions.getJSONObject(i)));
			}
			JSONArray jsonOptionPrices = answer.getJSONArray("optionPrices");
			for (int i = 0; i < jsonOptionPrices.length(); i++) {
				optionPrices.add(new OptionPriceInfo(jsonOptionPrices.getJSONObject(i)));
			}
			// The listener runs only when options, optionPrices, color and price are all present;
			// a missing one ends in the toast.
			mListener.onResponse(options, optionPrices, new ColorItem(answer.getJSONObject("color")), answer.getDouble("price"));
		} catch (JSONException e) {
			Toast.makeText(mContext, "The product's properties could not be loaded", Toast.LENGTH_SHORT).show();
		}
	}
}
