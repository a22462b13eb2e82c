/*
 * Runs one HTTP request to WZApplication.serverUrl plus a path off the main thread and hands the
 * parsed JSON object to the subclass's onAnswer on the main thread. A progress dialog, if asked
 * for, is shown in onPreExecute and dismissed before onAnswer. A body, when given, is posted as
 * UTF-8 JSON.
 */
package com.solrovia.studiog.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrovia.studiog.WZApplication;
import com.solrovia.studiog.utils.MyLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the studio's server. The answer is its JSON object, or an empty one when the
 * request fails.
 */
abstract class ServerTask extends AsyncTask<Void, Void, JSONObject> {

	protected final Context mContext;
	private final String mPath;
	private final String mBody;
	private final boolean mShowProgress;
	private ProgressDialog mProgressDialog;

	ServerTask(Context context, String path, String body, boolean showProgress) {
		mContext = context;
		mPath = path;
		mBody = body;
		mShowProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgress) {
			mProgressDialog = ProgressDialog.show(mContext, null, "Loading...");
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			// serverUrl is read when the task runs, so changing it affects only later requests.
			HttpURLConnection connection = (HttpURLConnection) new URL(WZApplication.serverUrl + mPath).openConnection();
			if (mBody != null) {
				// With output enabled HttpURLConnection sends a POST instead of its default GET.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(mBody.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The \A delimiter makes next() return the whole stream as one token.
				return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			}
			// Any status other than 200 falls through to the empty object, with the code logged.
			MyLog.d("%s answered %d", mPath, connection.getResponseCode());
		} catch (IOException | JSONException e) {
			MyLog.d("%s failed: %s", mPath, e);
		}
		// Subclasses never get null: an empty object marks each failure.
		return new JSONObject();
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		// The dialog is null when showProgress was false.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		onAnswer(answer);
	}

	protected abstract void onAnswer(JSONObject answer);
}
