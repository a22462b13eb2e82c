package com.solrovia.studiog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.studiog.R;
import com.solrovia.studiog.WZApplication;
import com.solrovia.studiog.entity.ImageInfo;
import com.solrovia.studiog.entity.PhotographerInfo;
import com.solrovia.studiog.entity.UserInfo;
import com.solrovia.studiog.view.TopNavigationBar;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserGalleryForProductActivityTest {

	@Before
	public void signIn() {
		WZApplication.photographerInfo = new PhotographerInfo();
		WZApplication.userInfo = new UserInfo();
		WZApplication.userInfo.GUID = "user-guid";
		WZApplication.userInfo.images.add(entry("a0.jpg", "a1.jpg"));
		WZApplication.userInfo.images.add(entry("b0.jpg", "b1.jpg", "b2.jpg"));
	}

	static ImageInfo entry(String... files) {
		ImageInfo info = new ImageInfo();
		info.files.addAll(Arrays.asList(files));
		return info;
	}

	static Intent intent(long productId, int min, int max) {
		return new Intent(Intent.ACTION_VIEW)
				.putExtra(UserGalleryForProductActivity.EXTRA_PRODUCT_ID, productId)
				.putExtra(UserGalleryForProductActivity.EXTRA_MIN_VAL, min)
				.putExtra(UserGalleryForProductActivity.EXTRA_MAX_VAL, max);
	}

	static ActivityController<UserGalleryForProductActivity> start(Intent intent) {
		ActivityController<UserGalleryForProductActivity> controller =
				Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static View cell(UserGalleryForProductActivity activity, int position) {
		RecyclerView grid = activity.findViewById(R.id.folder_grid);
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(UserGalleryForProductActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int iconOf(TopNavigationBar bar, int child) {
		return shadowOf(((ImageView) bar.getChildAt(child)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensWithGridDescriptionAndTopBar() {
		UserGalleryForProductActivity activity = start(intent(7, 1, 0)).get();

		RecyclerView grid = activity.findViewById(R.id.folder_grid);
		assertEquals(5, grid.getAdapter().getItemCount());
		assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		String description = Html.toHtml((Spanned) ((TextView) activity.findViewById(R.id.text_select_description)).getText());
		assertTrue(description, description.contains("Select from <b>1</b> to <b>5</b> photos"));
		assertEquals("Selected: 0", text(activity, R.id.text_selected_value));
		TopNavigationBar bar = activity.findViewById(R.id.top_nav_bar);
		assertEquals("Shopping cart", ((TextView) bar.getChildAt(2)).getText().toString());
		assertEquals(R.drawable.back_arrow, iconOf(bar, 0));
		assertEquals(R.drawable.ic_button_drawer, iconOf(bar, 1));
		assertEquals("All", text(activity, R.id.button_select_all));
		assertEquals("Add to cart", text(activity, R.id.btn_add_cart));
		assertEquals("Select folder...", ((android.widget.Spinner) activity.findViewById(R.id.spinner_folder)).getSelectedItem());
	}

	@Test
	public void otherLanguageOpensMirroredLayoutWithIconsSwapped() {
		WZApplication.photographerInfo.language = "he";
		UserGalleryForProductActivity activity = start(intent(7, 1, 0)).get();

		TopNavigationBar bar = activity.findViewById(R.id.top_nav_bar);
		assertEquals(R.drawable.ic_button_drawer, iconOf(bar, 0));
		assertEquals(R.drawable.back_arrow, iconOf(bar, 1));
		View addToCart = activity.findViewById(R.id.btn_add_cart);
		assertEquals(0, ((android.view.ViewGroup) addToCart.getParent()).indexOfChild(addToCart));
	}

	@Test
	public void closesWhenSignedOutOrWithoutProduct() {
		WZApplication.userInfo.GUID = null;
		assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class, intent(7, 1, 0)).create().get().isFinishing());
		WZApplication.userInfo = null;
		assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class, intent(7, 1, 0)).create().get().isFinishing());
		signIn();
		assertTrue(start(new Intent()).get().isFinishing());
	}

	@Test
	public void selectionStopsAtMaximum() {
		UserGalleryForProductActivity activity = start(intent(7, 1, 2)).get();

		cell(activity, 0).findViewById(R.id.image_view).performClick();
		cell(activity, 1).findViewById(R.id.checkbox).performClick();
		cell(activity, 2).findViewById(R.id.image_view).performClick();
		assertEquals("Select from 1 to 2 photos", ShadowToast.getTextOfLatestToast());
		cell(activity, 2).findViewById(R.id.checkbox).performClick();
		assertEquals(2, ShadowToast.shownToastCount());

		assertEquals("Selected: 2", text(activity, R.id.text_selected_value));
		for (int i = 0; i < 3; i++) {
			int border = shadowOf(cell(activity, i).getBackground()).getCreatedFromResId();
			assertEquals(i < 2, border == R.drawable.green_border_rectangle_selected_images);
		}
		cell(activity, 0).findViewById(R.id.image_view).performClick();
		assertEquals("Selected: 1", text(activity, R.id.text_selected_value));
	}

	@Test
	public void allSelectsEveryPhotoThenNoneOrIsRefusedOverMaximum() {
		UserGalleryForProductActivity activity = start(intent(7, 1, 0)).get();
		activity.findViewById(R.id.button_select_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Selected: 5", text(activity, R.id.text_selected_value));
		assertTrue(((android.widget.CheckBox) cell(activity, 1).findViewById(R.id.checkbox)).isChecked());
		activity.findViewById(R.id.button_select_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Selected: 0", text(activity, R.id.text_selected_value));

		activity = start(intent(7, 1, 3)).get();
		activity.findViewById(R.id.button_select_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Select from 1 to 3 photos", ShadowToast.getTextOfLatestToast());
		assertEquals("Selected: 0", text(activity, R.id.text_selected_value));
	}

	@Test
	public void topBarRightImageClosesAndLeftCallsBaseHook() {
		UserGalleryForProductActivity activity = start(intent(7, 1, 0)).get();
		TopNavigationBar bar = activity.findViewById(R.id.top_nav_bar);
		bar.getChildAt(0).performClick();
		assertFalse(activity.isFinishing());
		bar.getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void valuesSurviveRecreation() {
		Intent intent = intent(7, 1, 0)
				.putExtra(UserGalleryForProductActivity.EXTRA_JSON_OPTIONS, "{\"size\":\"A4\"}")
				.putExtra(UserGalleryForProductActivity.EXTRA_TOTAL_PRICE, 25.5);
		ActivityController<UserGalleryForProductActivity> controller = start(intent).recreate();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);

		assertEquals(7, state.getLong(UserGalleryForProductActivity.EXTRA_PRODUCT_ID));
		assertEquals(1, state.getInt(UserGalleryForProductActivity.EXTRA_MIN_VAL));
		assertEquals(5, state.getInt(UserGalleryForProductActivity.EXTRA_MAX_VAL));
		assertEquals("{\"size\":\"A4\"}", state.getString(UserGalleryForProductActivity.EXTRA_JSON_OPTIONS));
		assertEquals(25.5, state.getDouble(UserGalleryForProductActivity.EXTRA_TOTAL_PRICE), 0);
	}
}
