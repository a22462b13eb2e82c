/*
 * Robolectric tests for UserGalleryForProductActivity, run against a local StudioServer started
 * once on a free port. signIn resets the shared static state before each test: server URL, cart
 * lines, a fresh PhotographerInfo and a signed-in user with folders of 2 and 3 photos, 5 in all.
 * AsyncTask work runs on the calling thread, and helpers idle the main looper after starting an
 * activity or clicking, so server answers are handled before assertions.
 */
package com.solrovia.studiog.activity;

import static com.solrovia.studiog.activity.UserGalleryForProductActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrovia.studiog.R;
import com.solrovia.studiog.WZApplication;
import com.solrovia.studiog.entity.ImageInfo;
import com.solrovia.studiog.entity.PhotographerInfo;
import com.solrovia.studiog.entity.UserInfo;
import com.solrovia.studiog.utils.MyLog;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StudioServer;

@RunWith(RobolectricTestRunner.class)
public class UserGalleryForProductActivityTest {

	private static HttpServer sServer;

	@Before
	public void signIn() throws Exception {
		// The server is kept in a static field and reused, so each test run binds one port.
		if (sServer == null) {
			// Port 0 lets the system pick a free port.
			sServer = StudioServer.start(0);
		}
		// The chosen port is read back from the server.
		WZApplication.serverUrl = "http://localhost:" + sServer.getAddress().getPort() + "/";
		// Cart lines are static, so clearing them keeps one test's posts out of the next.
		StudioServer.sCartLines.clear();
		// Background work runs at once on the calling thread; results still go through the main
		// looper, hence idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A fresh object undoes changes a test made, such as the language.
		WZApplication.photographerInfo = new PhotographerInfo();
		WZApplication.userInfo = new UserInfo();
		// A non-null GUID makes isLogined true.
		WZApplication.userInfo.GUID = "user-guid";
		WZApplication.userInfo.images.add(new ImageInfo());
		WZApplication.userInfo.images.add(new ImageInfo());
		// The grid lists photos in folder order, so positions 0 to 4 are a0, a1, b0, b1, b2.
		WZApplication.userInfo.images.get(0).files.addAll(Arrays.asList("a0.jpg", "a1.jpg"));
		WZApplication.userInfo.images.get(1).files.addAll(Arrays.asList("b0.jpg", "b1.jpg", "b2.jpg"));
	}

	private static Intent intent(long productId, int min, int max) {
		return new Intent().putExtra(EXTRA_PRODUCT_ID, productId).putExtra(EXTRA_MIN_VAL, min).putExtra(EXTRA_MAX_VAL, max);
	}

	private static ActivityController<UserGalleryForProductActivity> build(Intent intent) {
		return Robolectric.buildActivity(UserGalleryForProductActivity.class, intent);
	}

	private static UserGalleryForProductActivity start(Intent intent) {
		// setup runs create through resume; idle then runs the work posted to the main looper
		// meanwhile.
		UserGalleryForProductActivity activity = build(intent).setup().get();
		idle();
		return activity;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View cell(Activity activity, int position, int id) {
		RecyclerView grid = activity.findViewById(R.id.folder_grid);
		// findViewHolderForAdapterPosition gives null for a cell not laid out, so only visible
		// positions work here.
		return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int child) {
		ViewGroup bar = activity.findViewById(R.id.top_nav_bar);
		// Children 0 and 1 are the bar's left and right images; getCreatedFromResId gives the
		// drawable's resource id.
		return shadowOf(((ImageView) bar.getChildAt(child)).getDrawable()).getCreatedFromResId();
	}

	private static CharSequence title(View bar) {
		return ((TextView) ((ViewGroup) bar).getChildAt(2)).getText();
	}

	private static boolean logged(String message) {
		// Matches whole messages written through MyLog.
		return ShadowLog.getLogsForTag(MyLog.TAG).stream().anyMatch(item -> item.msg.equals(message));
	}

	@Test
	public void opensWithGridDescriptionAndTopBar() {
		// A maximum of 0 ends up as the photo count: the description reads 1 to 5.
		UserGalleryForProductActivity activity = start(intent(7, 1, 0));

		RecyclerView grid = activity.findViewById(R.id.folder_grid);
		assertEquals(5, grid.getAdapter().getItemCount());
		assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		TextView description = activity.findViewById(R.id.text_select_description);
		// Html.toHtml exposes the bold spans around the bounds.
		assertTrue(Html.toHtml((Spanned) description.getText()).contains("Select from <b>1</b> to <b>5</b> photos"));
		assertEquals("Selected: 0", text(activity, R.id.text_selected_value));
		assertEquals("Shopping cart", title(activity.findViewById(R.id.top_nav_bar)));
		assertEquals(R.drawable.back_arrow, icon(activity, 0));
		assertEquals(R.drawable.ic_button_drawer, icon(activity, 1));
		assertEquals("All", text(activity, R.id.button_select_all));
		assertEquals("Add to cart", text(activity, R.id.btn_add_cart));
		// The folder spinner starts on its prompt entry, not on a folder.
		assertEquals("Select folder...", ((Spinner) activity.findViewById(R.id.spinner_folder)).getSelectedItem());
		// Opening the screen reports it through handleScreenTrackingAnalytics, which logs it.
		assertTrue(logged("Screen: UserGalleryForProductActivity"));
	}

	@Test
	public void otherLanguageOpensMirroredLayoutWithIconsSwapped() {
		// Any code but "en" makes isEnglishVersion false: the icons trade sides and add-to-cart
		// becomes the first child of its parent.
		WZApplication.photographerInfo.language = "he";
		UserGalleryForProductActivity activity = start(intent(7, 1, 0));

		assertEquals(R.drawable.ic_button_drawer, icon(activity, 0));
		assertEquals(R.drawable.back_arrow, icon(activity, 1));
		View addToCart = activity.findViewById(R.id.btn_add_cart);
		assertEquals(0, ((ViewGroup) addToCart.getParent()).indexOfChild(addToCart));
	}

	@Test
	public void closesWhenSignedOutOrWithoutProduct() throws Exception {
		// A null GUID, then a null userInfo, each make create finish the activity.
		WZApplication.userInfo.GUID = null;
		assertTrue(build(intent(7, 1, 0)).create().get().isFinishing());
		WZApplication.userInfo = null;
		assertTrue(build(intent(7, 1, 0)).create().get().isFinishing());
		// signIn restores the user, so the last case finishes only because the intent has no
		// extras.
		signIn();
		assertTrue(start(new Intent()).isFinishing());
	}

	@Test
	public void selectionStopsAtMaximum() {
		// With a maximum of 2, a click on a cell's image or its checkbox both toggle it.
		UserGalleryForProductActivity activity = start(intent(7, 1, 2));

		cell(activity, 0, R.id.image_view).performClick();
		cell(activity, 1, R.id.checkbox).performClick();
		// A third selection is refused with a toast naming the bounds; the checkbox try gives a
		// second one.
		cell(activity, 2, R.id.image_view).performClick();
		assertEquals("Select from 1 to 2 photos", ShadowToast.getTextOfLatestToast());
		cell(activity, 2, R.id.checkbox).performClick();
		// Both toasts are refusals and the count stays at 2.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Selected: 2", text(activity, R.id.text_selected_value));
		for (int i = 0; i < 3; i++) {
			// Only the selected cells, 0 and 1, carry the green border.
			int border = shadowOf(cell(activity, i, R.id.layout_container).getBackground()).getCreatedFromResId();
			assertEquals(i < 2, border == R.drawable.green_border_rectangle_selected_images);
		}
		// Clicking a selected photo deselects it.
		cell(activity, 0, R.id.image_view).performClick();
		assertEquals("Selected: 1", text(activity, R.id.text_selected_value));
	}

	@Test
	public void allSelectsEveryPhotoThenNoneOrIsRefusedOverMaximum() {
		UserGalleryForProductActivity activity = start(intent(7, 1, 0));
		// With no maximum, All selects all five and a second click clears them.
		click(activity, R.id.button_select_all);
		assertEquals("Selected: 5", text(activity, R.id.text_selected_value));
		assertTrue(((CheckBox) cell(activity, 1, R.id.checkbox)).isChecked());
		click(activity, R.id.button_select_all);
		assertEquals("Selected: 0", text(activity, R.id.text_selected_value));

		// With a maximum of 3, selecting all 5 is refused outright and nothing is selected.
		activity = start(intent(7, 1, 3));
		click(activity, R.id.button_select_all);
		assertEquals("Select from 1 to 3 photos", ShadowToast.getTextOfLatestToast());
		assertEquals("Selected: 0", text(activity, R.id.text_selected_value));
	}

	@Test
	public void topBarRightImageClosesAndLeftCallsBaseHook() {
		UserGalleryForProductActivity activity = start(intent(7, 1, 0));
		ViewGroup bar = activity.findViewById(R.id.top_nav_bar);
		// The left image reaches BaseActivity's empty hook, so nothing happens; the right image
		// finishes the screen.
		bar.getChildAt(0).performClick();
		assertFalse(activity.isFinishing());
		bar.getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void valuesSurviveRecreation() {
		Intent intent = intent(7, 1, 0).putExtra(EXTRA_JSON_OPTIONS, "{}").putExtra(EXTRA_TOTAL_PRICE, 25.5);
		Bundle state = new Bundle();
		// recreate rebuilds the activity from saved state, then saveInstanceState captures what
		// the new one kept.
		build(intent).setup().recreate().saveInstanceState(state);

		// The maximum of 0 comes back as 5, the photo count.
		assertEquals("7 1 5 {} 25.5", state.getLong(EXTRA_PRODUCT_ID) + " " + state.getInt(EXTRA_MIN_VAL) + " "
				+ state.getInt(EXTRA_MAX_VAL) + " " + state.getString(EXTRA_JSON_OPTIONS) + " " + state.getDouble(EXTRA_TOTAL_PRICE));
	}

	@Test
	@Config(qualifiers = "ar")
	public void addToCartPostsLineLogsEventAndOpensCart() {
		Intent intent = intent(7, 1, 5).putExtra(EXTRA_JSON_OPTIONS, "{\"size\":\"A4\"}").putExtra(EXTRA_TOTAL_PRICE, 25.5)
				.putExtra(EXTRA_NEED_CROPPING, true);
		UserGalleryForProductActivity activity = start(intent);
		cell(activity, 0, R.id.image_view).performClick();
		// Positions 0 and 2 are a0.jpg and b0.jpg.
		cell(activity, 2, R.id.image_view).performClick();

		click(activity, R.id.btn_add_cart);
		assertEquals(1, StudioServer.sCartLines.size());
		// The posted line carries productID as a string, count 1, variant "{}", options parsed
		// from the extra and pictures as a string holding the JSON array inside braces.
		assertEquals("{\"uguid\":\"user-guid\",\"productID\":\"7\",\"count\":1,\"totalPrice\":25.5,\"variant\":\"{}\","
				+ "\"options\":{\"size\":\"A4\"},\"pictures\":\"{[\\\"a0.jpg\\\",\\\"b0.jpg\\\"]}\"}", StudioServer.sCartLines.get(0));
		// The price is logged with two decimals: 25.5 gives 25.50.
		assertTrue(logged("Event: UserProduct, Add Product To Cart, ProductID: 7 Price:25.50"));
		assertTrue(activity.isFinishing());
		// Adding finishes the gallery and starts the cart screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserCartActivity.class.getName(), next.getComponent().getClassName());
		Activity cart = Robolectric.buildActivity(UserCartActivity.class, next).setup().get();
		// The cart screen's content is just the bar, whose title is child 2.
		assertEquals("Shopping cart", title(((ViewGroup) cart.findViewById(android.R.id.content)).getChildAt(0)));
	}

	@Test
	public void noPhotoOrUnknownProductPostsNothing() {
		// Product 8 gets no properties from the server, so nothing can be posted.
		UserGalleryForProductActivity activity = start(intent(8, 1, 5));
		// With nothing selected, adding is refused with the bounds toast first.
		click(activity, R.id.btn_add_cart);
		assertEquals("Select from 1 to 5 photos", ShadowToast.getTextOfLatestToast());

		cell(activity, 0, R.id.image_view).performClick();
		// With one photo selected, the failed properties request shows its toast and no line is
		// posted.
		click(activity, R.id.btn_add_cart);
		assertEquals("The product's properties could not be loaded", ShadowToast.getTextOfLatestToast());
		assertTrue(StudioServer.sCartLines.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void croppedPhotoGoesToCartWithCropAndPrice() throws Exception {
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		// A real 4×3 PNG lets Picasso load it, so the crop spans 4 by 3.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
		String address = "file://" + photo.getPath();
		WZApplication.userInfo.images.get(0).files.set(0, address);
		Intent intent = intent(7, 1, 5).putExtra(EXTRA_NEED_CROPPING, true).putExtra(EXTRA_CROPPING_PROPERTIES, 3).putExtra(EXTRA_TOTAL_PRICE, 12.0);
		UserGalleryForProductActivity activity = start(intent);
		cell(activity, 0, R.id.image_view).performClick();
		click(activity, R.id.btn_add_cart);

		Intent cropping = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageCroppingActivity.class.getName(), cropping.getComponent().getClassName());
		// The cropping intent carries the address, property 3, product 7, position 0 and start
		// price 12.0.
		assertEquals(address + " 3 7 0 12.0", cropping.getStringExtra("image") + " " + cropping.getIntExtra("croppingProperty", 0) + " "
				+ cropping.getLongExtra("productId", 0) + " " + cropping.getIntExtra("positionProduct", -1) + " " + cropping.getDoubleExtra("startPrice", 0));
		Activity crop = Robolectric.buildActivity(ImageCroppingActivity.class, cropping).setup().get();
		View button = crop.findViewById(R.id.button_crop);
		// Picasso loads off the main thread, so this waits up to 250 rounds, sleeping 20 ms and
		// advancing the looper 100 ms, until onSuccess enables the button.
		for (int i = 0; i < 250 && !button.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		button.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// receiveResult feeds the crop's result intent to the gallery as the answer to its
		// cropping request.
		shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		idle();

		// The line holds one picture and croppingData from fromX, fromY, width and height, 0, 0,
		// 4, 3; totalPrice is the final price 12.
		JSONObject line = new JSONObject(StudioServer.sCartLines.get(0));
		assertEquals(address, line.getString("picture"));
		assertEquals("{\"x\":0,\"y\":0,\"width\":4,\"height\":3}", line.getString("croppingData"));
		assertEquals(12, line.getDouble("totalPrice"), 0);
	}
}
