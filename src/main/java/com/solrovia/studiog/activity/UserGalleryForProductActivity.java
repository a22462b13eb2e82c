/*
 * Lets a logged-in user pick images from their own gallery for a product, within a minimum and
 * maximum count, and add that product to the cart. onCreate reads the product settings from the
 * intent or saved state, and onResume flattens the user's image groups into a grid of two columns.
 * The adapter's checkbox listeners keep the shared checkedPositions set and the "selected" label
 * in step. onAddToCart checks the count, then either sends a single image to
 * ImageCroppingActivity, whose result arrives in onActivityResult, or goes straight to addToCart.
 * addToCart runs GetPropertiesTask first and only then builds and saves the cart request in its
 * callback.
 */
package com.solrovia.studiog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovia.studiog.R;
import com.solrovia.studiog.WZApplication;
import com.solrovia.studiog.entity.ColorItem;
import com.solrovia.studiog.entity.OptionInfo;
import com.solrovia.studiog.entity.OptionPriceInfo;
import com.solrovia.studiog.network.GetPropertiesTask;
import com.solrovia.studiog.network.SaveProductInCartTask;
import com.solrovia.studiog.utils.MyLog;
import com.solrovia.studiog.utils.Pair;
import com.solrovia.studiog.view.TopNavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGalleryForProductActivity extends BaseActivity {

	/**
	 * Each key serves both as an intent extra and as a key in the saved-state bundle.
	 */
	public static final String EXTRA_PRODUCT_ID = UserGalleryForProductActivity.class.getName() + ".EXTRA_PRODUCT_ID";
	public static final String EXTRA_MIN_VAL = UserGalleryForProductActivity.class.getName() + ".EXTRA_MIN_VAL";
	public static final String EXTRA_MAX_VAL = UserGalleryForProductActivity.class.getName() + ".EXTRA_MAX_VAL";
	public static final String EXTRA_JSON_OPTIONS = UserGalleryForProductActivity.class.getName() + ".EXTRA_JSON_OPTIONS";
	public static final String EXTRA_NEED_CROPPING = UserGalleryForProductActivity.class.getName() + ".EXTRA_NEED_CROPPING";
	public static final String EXTRA_CROPPING_PROPERTIES = UserGalleryForProductActivity.class.getName() + ".EXTRA_CROPPING_PROPERTIES";
	public static final String EXTRA_TOTAL_PRICE = UserGalleryForProductActivity.class.getName() + ".EXTRA_TOTAL_PRICE";

	/**
	 * Matched in onActivityResult to pick out the result of the cropping screen.
	 */
	private static final int REQUEST_CROPPING_IMAGE = 1;

	//UI references
	private RecyclerView mProductsRecyclerView;
	/**
	 * Flat list of (group index, file index) pairs, where the list index is the adapter position;
	 * for example, groups with 2 and 1 files give (0,0), (0,1), (1,0).
	 */
	private List<Pair<Integer, Integer>> listImages;
	@NonNull
	private Set<Integer> checkedPositions = new HashSet<>();
	private Spinner spinnerFolder;
	private Button btnSelectAll;
	TopNavigationBar topNavigationBar;
	//Used data
	private long mProductId;
	private int mMinValue;
	/**
	 * A value of 0 is replaced in refreshGallery by the total number of images.
	 */
	private int mMaxValue;
	private String mOptions;
	private boolean mNeedCropping;
	private int mCroppingProperties;
	private TextView textSelectDescription;
	private TextView textSelectedValue;

	/**
	 * Start price, sent as the total unless the cropping screen returns a final price.
	 */
	private double mTotalPrice;

	/**
	 * Plain text used in toasts; the HTML form below feeds the description label.
	 */
	private String mSelectedDescription;
	private String mSelectedDescriptionHtmlFormat;
	/**
	 * Format with one %s that receives the current count of checked images.
	 */
	private String mSelectedText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and, in initLayout, the icon sides are mirrored by language.
		if (WZApplication.photographerInfo.isEnglishVersion()) {
			setContentView(R.layout.activity_gallery_for_product);
		} else {
			setContentView(R.layout.activity_gallery_for_product_rtl);
		}

		// Without a logged-in user the gallery cannot be read, so setup stops here.
		if (WZApplication.userInfo == null || !WZApplication.userInfo.isLogined()) {
			startOver();
			return;
		}

		// On recreation the bundle written in onSaveInstanceState takes the place of the intent
		// extras.
		if (savedInstanceState == null) {
			mProductId = getIntent().getLongExtra(EXTRA_PRODUCT_ID, -1);
			mMinValue = getIntent().getIntExtra(EXTRA_MIN_VAL, 0);
			mMaxValue = getIntent().getIntExtra(EXTRA_MAX_VAL, 0);
			mOptions = getIntent().getStringExtra(EXTRA_JSON_OPTIONS);
			mTotalPrice = getIntent().getDoubleExtra(EXTRA_TOTAL_PRICE, 0);
		} else {
			mProductId = savedInstanceState.getLong(EXTRA_PRODUCT_ID);
			mMinValue = savedInstanceState.getInt(EXTRA_MIN_VAL);
			mMaxValue = savedInstanceState.getInt(EXTRA_MAX_VAL);
			mOptions = savedInstanceState.getString(EXTRA_JSON_OPTIONS);
			mTotalPrice = savedInstanceState.getDouble(EXTRA_TOTAL_PRICE, 0);
		}
		// Cropping settings are not saved, so they are always read again from the launch intent.
		mNeedCropping = getIntent().getBooleanExtra(EXTRA_NEED_CROPPING, false);
		mCroppingProperties = getIntent().getIntExtra(EXTRA_CROPPING_PROPERTIES, 0);

		if (mProductId == -1) {
			finish();
		}

		// String.format with an int argument fills %s with its decimal text, for example "0".
		mSelectedText = "<b>" + WZApplication.photographerInfo.txtSelected + ":</b> %s";

		topNavigationBar = findViewById(R.id.top_nav_bar);
		textSelectDescription = findViewById(R.id.text_select_description);
		textSelectedValue = findViewById(R.id.text_selected_value);
		mProductsRecyclerView = findViewById(R.id.folder_grid);
		btnSelectAll = findViewById(R.id.button_select_all);
		btnSelectAll.setText(WZApplication.photographerInfo.txtAll);
		// Does nothing until onResume has set an adapter.
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecyclerView.Adapter adapter = mProductsRecyclerView.getAdapter();
				if (adapter != null) {
					((GalleryRecyclerViewAdapter) adapter).selectAll();
				}
			}
		});

		spinnerFolder = findViewById(R.id.spinner_folder);
		((Button) findViewById(R.id.btn_add_cart)).setText(WZApplication.photographerInfo.txtAddToCart);

		mProductsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

		initLayout();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_PRODUCT_ID, mProductId);
		outState.putInt(EXTRA_MIN_VAL, mMinValue);
		outState.putInt(EXTRA_MAX_VAL, mMaxValue);
		outState.putString(EXTRA_JSON_OPTIONS, mOptions);
		outState.putDouble(EXTRA_TOTAL_PRICE, mTotalPrice);
	}

	/**
	 * Runs on every resume, so the list and adapter are rebuilt each time, including after
	 * returning from cropping.
	 */
	private void refreshGallery() {
		listImages = new ArrayList<>();
		for (int i = 0; i < WZApplication.userInfo.images.size(); i++) {
			for (int j = 0; j < WZApplication.userInfo.images.get(i).files.size(); j++) {
				listImages.add(Pair.create(i, j));
			}
		}

		// With 5 images and no maximum in the intent, mMaxValue becomes 5; onSaveInstanceState
		// then stores that 5.
		if (mMaxValue == 0) {
			mMaxValue = listImages.size();
		}
		// Replaces each {min} and {max} placeholder with the bounds, and in the HTML version wraps
		// them in bold tags.
		mSelectedDescription = WZApplication.photographerInfo.txtselectUpFrom
				.replace("{min}", "" + mMinValue)
				.replace("{max}", "" + mMaxValue);

		mSelectedDescriptionHtmlFormat = WZApplication.photographerInfo.txtselectUpFrom
				.replace("{min}", "<b>" + mMinValue + "</b>")
				.replace("{max}", "<b>" + mMaxValue + "</b>");
		textSelectDescription.setText(Html.fromHtml(mSelectedDescriptionHtmlFormat));
		textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, 0)));

		mProductsRecyclerView.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), listImages));
	}

	/**
	 * Only the first spinner entry exists, so the spinner shows a fixed prompt.
	 */
	public void initLayout() {
		topNavigationBar = findViewById(R.id.top_nav_bar);
		if (WZApplication.photographerInfo.isEnglishVersion()) {
			topNavigationBar.setLeftImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
			topNavigationBar.setRightImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
		} else {
			topNavigationBar.setLeftImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
			topNavigationBar.setRightImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
		}
		topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
				new String[]{"Select folder..."});
		spinnerFolder.setAdapter(adapter);

		onTopLeftClick(null);
	}

	@Override
	public void onTopRightClick(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		application.handleScreenTrackingAnalytics("UserGalleryForProductActivity");
		// Calls refreshGallery here and not in onCreate, so the grid is rebuilt after any pause.
		refreshGallery();
	}

	//Adapter
	private class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final List<Pair<Integer, Integer>> listImages;
		private final Context mContext;

		public GalleryRecyclerViewAdapter(Context mContext, List<Pair<Integer, Integer>> listImages) {
			this.mContext = mContext;
			this.listImages = listImages;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_gallery, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((ViewHolder) holder).bind(listImages.get(position));
		}

		@Override
		public int getItemCount() {
			if (listImages == null) {
				return 0;
			}
			return listImages.size();
		}

		/**
		 * Refuses with a toast when there are more images than the maximum allows. Otherwise it
		 * toggles: if every position is checked it clears them all, else it checks all, and
		 * notifyDataSetChanged rebinds the tiles so their checkboxes follow. With a maximum of 10
		 * and 4 images all checked, a tap clears all 4.
		 */
		public void selectAll(){
			if(listImages.size() > mMaxValue){
				Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
			} else {
				if (checkedPositions.size() == listImages.size()) {
					checkedPositions.clear();
				} else {
					for (int i = 0, size = listImages.size(); i < size; i++) {
						checkedPositions.add(i);
					}
				}

				notifyDataSetChanged();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		//ViewHolder
		class ViewHolder extends RecyclerView.ViewHolder {

			private final ImageView ivImage;
			private final CheckBox checked;
			private final View layoutContainer;

			public ViewHolder(View itemView) {
				super(itemView);
				ivImage = itemView.findViewById(R.id.image_view);
				checked = itemView.findViewById(R.id.checkbox);
				layoutContainer = itemView.findViewById(R.id.layout_container);


				// Tapping the image toggles the checkbox, but adding is blocked once the maximum
				// is reached; with a maximum of 3 and 3 checked, tapping an unchecked tile only
				// shows the toast.
				ivImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!checked.isChecked() && checkedPositions.size() >= mMaxValue) {
							Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
						} else {
							checked.setChecked(!checked.isChecked());
						}
					}
				});

				// CompoundButton toggles its state, which runs onCheckedChanged, before calling
				// onClick, so the new position is already in the set here. With a maximum of 3 and
				// a fourth check, the size is 4 > 3, and unchecking removes it again.
				checked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checked.isChecked() && checkedPositions.size() > mMaxValue) {

							Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
							checked.setChecked(false);
						}
					}
				});

				// Single place where the set, the green border and the count label are updated;
				// each change to the checked state, including those made in bind, goes through it.
				checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checkedPositions.add(getAdapterPosition());
							layoutContainer.setBackgroundResource(R.drawable.green_border_rectangle_selected_images);
						} else {
							checkedPositions.remove(getAdapterPosition());
							layoutContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						}
						textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, checkedPositions.size())));
					}
				});
			}


			/**
			 * Resolves the file path for the pair, loads it with Picasso over a transparent
			 * placeholder, and restores the checked state from checkedPositions. A recycled holder
			 * therefore shows the state of its new position, not its old one.
			 */
			public void bind(Pair<Integer, Integer> pair) {

				String image = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
				int index = image.lastIndexOf(".");
				String imageThumb = image.substring(0, index) + image.substring(index);
				MyLog.d("Image = %s", imageThumb);
				itemView.setTag(pair);

				Picasso.with(mContext)
						.load(imageThumb)
						.placeholder(android.R.color.transparent)
						.into(ivImage);

				// setChecked only fires onCheckedChanged when the state changes, and that re-adds
				// or re-removes the same position, leaving the set unchanged.
				if (checkedPositions.contains(getAdapterPosition())) {
					checked.setChecked(true);
				} else {
					checked.setChecked(false);
				}
			}
		}
	}

	/**
	 * The count must lie in [mMinValue, mMaxValue]; with a minimum of 2, a maximum of 5 and 1
	 * image checked, only the toast is shown.
	 */
	public void onAddToCart(View view) {

		int selectedImages = checkedPositions.size();
		if (selectedImages < mMinValue || selectedImages > mMaxValue) {
			Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
			return;
		}
		// Cropping applies only to a single image; several images go to the cart without crop
		// data.
		if (mNeedCropping && selectedImages == 1) {
			String selectedImage = "";
			// With exactly one element, the first value from the HashSet's iterator is the checked
			// position.
			if (checkedPositions.iterator().hasNext()) {
				int position = checkedPositions.iterator().next();
				Pair<Integer, Integer> pair = listImages.get(position);
				selectedImage = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
			}
			Intent intent = new Intent(this, ImageCroppingActivity.class);
			intent.putExtra("image", selectedImage);
			intent.putExtra("croppingProperty", mCroppingProperties);
			intent.putExtra("productId", mProductId);
			intent.putExtra("positionProduct", 0);
			intent.putExtra("startPrice", mTotalPrice);
			startActivityForResult(intent, REQUEST_CROPPING_IMAGE);
		} else {
			addToCart(null, mTotalPrice);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so the user stays on this screen with the
		// selection kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CROPPING_IMAGE:
					int w = data.getIntExtra("width", 0);
					int h = data.getIntExtra("height", 0);
					int fX = data.getIntExtra("fromX", 0);
					int fY = data.getIntExtra("fromY", 0);

					// Price computed by the cropping screen, which is sent in place of
					// mTotalPrice.
					double finalPrice = data.getDoubleExtra("finalPrice", 0);

					// Crop rectangle in the cropping screen's coordinates; missing extras default
					// to 0.
					JSONObject croppingInfo = new JSONObject();
					try {
						croppingInfo.put("x", fX);
						croppingInfo.put("y", fY);
						croppingInfo.put("width", w);
						croppingInfo.put("height", h);
					} catch (JSONException e) {

						e.printStackTrace();
					}
					addToCart(croppingInfo, finalPrice);
					break;
			}
		}
	}

	/**
	 * Chains two tasks: the cart request is built only after GetPropertiesTask responds, then
	 * SaveProductInCartTask sends it.
	 */
	private void addToCart(final JSONObject croppingData, final double finalPrice) {
		// The count is taken now, while the set itself is read later inside the callback.
		final int selectedImages = checkedPositions.size();
		GetPropertiesTask gpt = new GetPropertiesTask(getActivity(), mProductId, true, new GetPropertiesTask.OnGetPropertieslistener() {
			@Override
			public void onResponse(final ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> optionPrices, ColorItem colorItem, double price) {

				JSONObject jsonPost = new JSONObject();

				try {
					jsonPost.put("uguid", WZApplication.userInfo.GUID);
					// Locale.US keeps the id in ASCII digits whatever the device locale is.
					jsonPost.put("productID", String.format(Locale.US, "%d", mProductId));
					jsonPost.put("count", 1);
					jsonPost.put("totalPrice", finalPrice);

					jsonPost.put("variant", "{}");

					// If mOptions is not valid JSON, the JSONException skips every later field,
					// and the partly filled object is still sent.
					if (mOptions != null) {
						jsonPost.put("options", new JSONObject(mOptions));
					}
					// A single image goes under "picture". Several go under "pictures" in HashSet
					// iteration order, which may differ from grid order.
					if (selectedImages == 1) {
						if (checkedPositions.iterator().hasNext()) {
							int position = checkedPositions.iterator().next();
							Pair<Integer, Integer> pair = listImages.get(position);
							jsonPost.put("picture", WZApplication.userInfo.images.get(pair.first).files.get(pair.second));
						}
					} else {
						JSONArray jsonArray = new JSONArray();
						for (Integer position : checkedPositions) {
							Pair<Integer, Integer> pair = listImages.get(position);
							jsonArray.put(WZApplication.userInfo.images.get(pair.first).files.get(pair.second));
						}
						jsonPost.put("pictures", "{" + jsonArray.toString() + "}");
					}
					if (croppingData != null) {
						jsonPost.put("croppingData", croppingData);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}


				SaveProductInCartTask saveProductInCartTask = new SaveProductInCartTask(getActivity(), jsonPost, true,
						new SaveProductInCartTask.OnSaveProductInCartListner() {
							@Override
							public void OnSaveProductInCart(boolean success) {
								// On failure the screen stays open with the selection kept, so the
								// user can try again.
								if (!success) {
									Toast.makeText(getActivity(), "The product could not be added to the cart", Toast.LENGTH_SHORT).show();
									return;
								}
								// Analytics logs mTotalPrice even when a cropped final price was sent.
								application.handleEventTrackingAnalytics("UserProduct",
										"Add Product To Cart",
										String.format(Locale.US, "ProductID: %s Price:%.2f", "" + mProductId, mTotalPrice));
								// Closes this screen before opening the cart, so Back from the
								// cart does not return to the gallery.
								finish();
								Intent intent = new Intent(getActivity(), UserCartActivity.class);
								startActivity(intent);
							}
						});
				saveProductInCartTask.execute();
			}
		});

		gpt.execute();
	}
}
