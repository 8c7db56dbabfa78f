/*
 * The first test opens the package offered on signing in, waits for the package red dot, and
 * checks that the package list shows two gifts and that the dot is then gone. The second test
 * makes a viewer apply to become an anchor, first with empty fields and then filled in, and checks
 * the application saved in the store. It then reaches customer service and the about screen
 * through the settings screen.
 */
package com.eldanex.commerce.personal;

import android.content.Intent;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.personal.AboutUsActivity;
import com.eldanex.commerce.ui.personal.ContactCustomerActivity;
import com.eldanex.commerce.ui.personal.ParcleGiftList;
import com.eldanex.commerce.ui.personal.PersonalBecomeAnchorActivity;
import com.eldanex.commerce.ui.personal.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G7 and G8: the gift package, becoming an anchor, customer service and about. */
public class PersonalScreensTest extends PersonalTestBase {

	@Test
	public void theGiftPackageListsWhatTheSignInPackageGave() throws Exception {
		final MainActivity2 main = openMine("10001", "pass10001");
		// the package offered on signing in (portal-parcel.json): opened, it lands in the user's package
		click(dialog().findViewById(R.id.image_view));
		// The red dot shows once the opened gifts are in the package.
		until("the package's red dot", 10000, () -> main.findViewById(R.id.iv_package_red_point).getVisibility() == View.VISIBLE);
		click(main, R.id.layout_tabmain_personal_package);
		screen(ParcleGiftList.class);
		// The first and last positions of "8个" differ only when at least two shown texts read that
		// way, one for each gift.
		until("the two gifts, 8 of each", 10000, () -> host.texts().indexOf("8个") != host.texts().lastIndexOf("8个"));
		// Opening the list clears the dot.
		assertEquals(View.GONE, main.findViewById(R.id.iv_package_red_point).getVisibility());
	}

	@Test
	public void aViewerAppliesToBecomeAnAnchorAndReachesCustomerServiceAndAbout() throws Exception {
		MainActivity2 main = openMine("10001", "pass10001");
		until("the become-anchor row", 10000, () -> shows("成为主播"));
		click(main, R.id.layout_tabmain_become_anchor);
		PersonalBecomeAnchorActivity apply = screen(PersonalBecomeAnchorActivity.class);
		assertTrue(shows("你还没有申请成为主播"));
		click(apply, R.id.btn_anchor_apply);
		// With both fields empty, the button only shows this toast.
		assertEquals("请填写姓名和手机号码", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.et_anchor_name, "王小明");
		type(apply, R.id.et_anchor_phone, "13800000000");
		click(apply, R.id.btn_anchor_apply);
		until("the application under review", 10000, () -> shows("资料审核中"));
		// The store keeps the application under anchor_apply, then data, with realname and phone
		// as typed.
		JSONObject sent = Store.get().user(10001).getJSONObject("anchor_apply").getJSONObject("data");
		assertEquals("王小明", sent.getString("realname"));
		assertEquals("13800000000", sent.getString("phone"));
		apply.onBackPressed();

		click(main, R.id.layout_personal_setting);
		SettingActivity settings = screen(SettingActivity.class);
		// In settings, the row with this id opens the customer service screen.
		click(settings, R.id.layout_personal_level);
		ContactCustomerActivity service = screen(ContactCustomerActivity.class);
		click(service, R.id.layout_contact_phone);
		// Dialling goes out to another app; the check covers the action and the tel: address it
		// carries.
		Intent dial = host.otherApp(Intent.ACTION_DIAL);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		service.onBackPressed();
		// Back returns to settings, which is fetched again as the top screen before the about row
		// is clicked.
		click(screen(SettingActivity.class), R.id.about_us);
		screen(AboutUsActivity.class);
		assertTrue(shows("版本 1.0"));
	}
}
