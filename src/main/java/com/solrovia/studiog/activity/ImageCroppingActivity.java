/*
 * Shows the photo whose address comes in the "image" extra and, once Picasso has loaded it, lets
 * the crop button return a crop of the whole bitmap from (0, 0) with the incoming start price as
 * the final price. The caller reads the extras fromX, fromY, width, height and finalPrice.
 */
package com.solrovia.studiog.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.solrovia.studiog.R;

/** Crops the photo named by the extra "image": the whole photo as loaded, at the extra "startPrice". */
public class ImageCroppingActivity extends BaseActivity {

	private ImageView mImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_cropping);
		mImageView = findViewById(R.id.image_view);
		// The crop button is enabled only after a successful load; onError leaves it as the layout
		// set it.
		Picasso.with(this).load(getIntent().getStringExtra("image")).into(mImageView, new Callback() {
			@Override
			public void onSuccess() {
				findViewById(R.id.button_crop).setEnabled(true);
			}

			@Override
			public void onError() {
			}
		});
	}

	public void onCrop(View view) {
		// The cast needs Picasso to have set a BitmapDrawable; a 4×3 photo gives width 4 and
		// height 3.
		Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
		Intent data = new Intent();
		data.putExtra("fromX", 0);
		data.putExtra("fromY", 0);
		data.putExtra("width", bitmap.getWidth());
		data.putExtra("height", bitmap.getHeight());
		// A missing startPrice gives 0.
		data.putExtra("finalPrice", getIntent().getDoubleExtra("startPrice", 0));
		setResult(RESULT_OK, data);
		finish();
	}
}
