package com.solrovia.studiog.activity;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.solrovia.studiog.WZApplication;
import com.solrovia.studiog.view.TopNavigationBar;

/** The cart screen that adding a product ends on; the cart's contents are not part of this project. */
public class UserCartActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopNavigationBar topNavigationBar = new TopNavigationBar(this, null);
		topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);
		setContentView(topNavigationBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
