/*
 * Exercises the merchant's product catalogue: adding, renaming and deleting categories, publishing
 * a product into one, and deleting a product. It also checks that a user browsing the business
 * sees the outcome. Small helpers read category and product names out of the screens' private
 * adapters by reflection, so assertions compare name lists instead of views. Both tests go through
 * openCategories, which waits for a seeded category so that indexes taken from cats() match the
 * list. Server state is checked alongside the UI, and userDetail reopens the app as a user to see
 * what the directory shows.
 */
package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sytanex.android.data.adapter.CompanyProductCatAdapter;
import com.sytanex.android.data.adapter.ConvenientShowProductAdapter;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.data.object.ConvenientShowCatObject;
import com.sytanex.android.data.object.ConvenientShowProductObject;
import com.sytanex.android.ui.activity.ConvenientListActivity;
import com.sytanex.android.ui.activity.ConvenientShowActivity;
import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.Server;

public class CompanyProductTest extends MerchantTestBase {
	/**
	 * Returns the category names in adapter order, so indexOf on the result gives the list
	 * position used for menus and clicks.
	 */
	private static List<String> cats(CompanyProductAddActivity a) {
		List<String> out = new ArrayList<String>();
		CompanyProductCatAdapter ad = ReflectionHelpers.getField(a, "mCompanyProductCatAdapter");
		for (ConvenientShowCatObject c : ad.mConvenientShowCatObject) out.add(c.sName);
		return out;
	}

	/**
	 * Takes any Activity because both the merchant's product manager and the user's business
	 * detail hold an adapter field of this name.
	 */
	private static List<String> products(Activity a) {
		List<String> out = new ArrayList<String>();
		ConvenientShowProductAdapter ad = ReflectionHelpers.getField(a, "mConvenientShowProductAdapter");
		for (ConvenientShowProductObject p : ad.mConvenientShowProductObject) out.add(p.sName);
		return out;
	}

	private static CompanyProductAddActivity openCategories() {
		CompanyHomeActivity h = home();
		h.findViewById(R.id.company_home_add_product).performClick();
		CompanyProductAddActivity a = launch(nextStarted());
		// Waits for a seeded category name, so callers never index into an empty or partly loaded
		// list.
		idleUntil(() -> cats(a).contains("饮料零食"), 10000);
		return a;
	}

	private static void addCat(CompanyProductAddActivity a, String name) {
		((EditText) a.findViewById(R.id.company_add_product_cat_name)).setText(name);
		// The toast is reset first so that the wait below ends on the reply to this add, not on an
		// earlier toast.
		ShadowToast.reset();
		a.findViewById(R.id.company_add_product_cat_btn).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
	}

	/** The business detail a user opens from the directory, once its products show. */
	private static ConvenientShowActivity userDetail() {
		appStarted();
		chooseCommunity();
		ConvenientListActivity tab = launch(ConvenientListActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.common_list_view_show);
		// More than three rows is taken as the directory having loaded far enough to contain the
		// business searched for below.
		idleUntil(() -> list.getAdapter().getCount() > 3, 10000);
		int pos = 0;
		while (!"阳光便利店".equals(((ConvenientListObject) list.getItemAtPosition(pos)).sTitle)) pos++;
		list.performItemClick(null, pos, pos);
		ConvenientShowActivity d = launch(nextStarted());
		GridView grid = (GridView) d.findViewById(R.id.convenient_show_product_gridview);
		// Returns only once the grid has products, so callers can read products(d) without
		// waiting.
		idleUntil(() -> grid.getAdapter().getCount() > 0, 10000);
		return d;
	}

	@Test
	public void categoryAndProductAddedShowOnTheBusinessDetail() throws Exception {
		CompanyProductAddActivity a = openCategories();
		addCat(a, "生鲜水果");
		idleUntil(() -> cats(a).contains("生鲜水果"), 10000);
		// Menu.FIRST on the new category's row starts the rename screen for a result.
		contextMenu(a, cats(a).indexOf("生鲜水果"), android.view.Menu.FIRST);
		ShadowActivity.IntentForResult rename = shadowOf(a).getNextStartedActivityForResult();
		CompanyProductUpdateActivity u = launch(rename.intent);
		((EditText) u.findViewById(R.id.company_product_update_cat_name)).setText("新鲜水果");
		u.findViewById(R.id.company_product_update_cat_btn).performClick();
		idleUntil(u::isFinishing, 10000);
		// The update screen's result is handed back to the add screen by hand, which then reloads
		// its list with the new name.
		shadowOf(a).receiveResult(rename.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		idleUntil(() -> cats(a).contains("新鲜水果") && !cats(a).contains("生鲜水果"), 10000);

		((ListView) a.findViewById(R.id.common_list_view_show)).performItemClick(null, cats(a).indexOf("新鲜水果"), 0);
		CompanyProductPublishActivity p = launch(nextStarted());
		((EditText) p.findViewById(R.id.company_product_publish_name)).setText("红富士苹果");
		((EditText) p.findViewById(R.id.company_product_publish_content_info)).setText("烟台产，每斤6元");
		p.findViewById(R.id.company_product_publish_img_add_btn).performClick();
		pickPhoto(p, Color.RED);
		p.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(p::isFinishing, 10000);
		// After publishing, the product manager is started next, and the new product must appear
		// there.
		CompanyProductManageActivity m = launch(nextStarted());
		idleUntil(() -> products(m).contains("红富士苹果"), 10000);
		// The product's aid points at the renamed category row, proving it was filed under the
		// category chosen after the rename.
		assertEquals("新鲜水果", Server.state().byId("inform_cat", Server.state().find("goods", "name", "红富士苹果").get("aid")).get("name"));

		ConvenientShowActivity d = userDetail();
		assertTrue(products(d).toString(), products(d).contains("红富士苹果"));
		// The category bar must have one more child than business 1 has category rows, so a new
		// category adds a view there.
		assertEquals(Server.state().all("inform_cat", "bid", "1").size() + 1, ((android.widget.LinearLayout) d.findViewById(R.id.convenient_cat)).getChildCount());
	}

	@Test
	public void duplicateCategoryRefusedAndDeletesLeaveTheLists() {
		CompanyProductAddActivity a = openCategories();
		// Counting business 1's categories first lets the duplicate attempt be shown to add no
		// row.
		int before = Server.state().all("inform_cat", "bid", "1").size();
		addCat(a, "饮料零食");
		// The duplicate name is refused with the message that the category name already exists.
		assertEquals("分类名称已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Server.state().all("inform_cat", "bid", "1").size());

		// Menu.FIRST + 1 deletes the chosen category; the wait checks that only that one left the
		// list.
		contextMenu(a, cats(a).indexOf("粮油副食"), android.view.Menu.FIRST + 1);
		idleUntil(() -> cats(a).contains("饮料零食") && !cats(a).contains("粮油副食"), 10000);
		assertNull(Server.state().find("inform_cat", "name", "粮油副食"));

		CompanyHomeActivity h = home();
		h.findViewById(R.id.company_home_edit_product).performClick();
		CompanyProductManageActivity m = launch(nextStarted());
		idleUntil(() -> products(m).contains("矿泉水整箱"), 10000);
		// Item 2 of the product menu deletes the product; the wait needs both the row gone and a
		// toast shown.
		contextMenu(m, products(m).indexOf("矿泉水整箱"), 2);
		idleUntil(() -> !products(m).contains("矿泉水整箱") && ShadowToast.getTextOfLatestToast() != null, 10000);
		assertNull(Server.state().find("goods", "name", "矿泉水整箱"));

		// The user side is reloaded from scratch to show that the deleted product is gone for
		// browsers too.
		assertFalse(products(userDetail()).contains("矿泉水整箱"));
	}
}
