/*
 * Covers the Settings screen reached from the Mine page. The push switch must change both the push
 * SDK's state and push_open in the server's record. The mobile-data switch gates going live while
 * isWifi reports false. The file also covers logging out, and a save refused because of the
 * server-side meck_expire value. The toggle helper always returns to the main screen, so each test
 * keeps working from the same MainActivity2 until the app destroys it on the way to the login
 * screen.
 */
package com.eldanex.commerce.personal;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.ui.CreateRoomActivity;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.personal.PersonalInfoEditActivity;
import com.eldanex.commerce.ui.personal.PersonalInfoModifyActivity;
import com.eldanex.commerce.ui.personal.SettingActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** G9 and A7: the settings' switches, logging out, and being sent out when the session has expired. */
public class SettingsTest extends PersonalTestBase {

	/** Opens Settings from the Mine page, taps the switch and leaves. */
	private void toggle(MainActivity2 main, int id) throws Exception {
		click(main, R.id.layout_personal_setting);
		SettingActivity settings = screen(SettingActivity.class);
		click(settings, id);
		// Leaving Settings matters because the next toggle reopens it, so the switch is drawn
		// again from what was stored.
		settings.onBackPressed();
		screen(MainActivity2.class);
	}

	/**
	 * opt returns null while push_open is unset. Callers compare with Boolean.FALSE or
	 * Boolean.TRUE, so a missing key counts as neither.
	 */
	private static Object pushOnServer() {
		return Store.get().user(10001).opt("push_open");
	}

	@Test
	public void thePushSwitchTurnsGeTuiAndTheServersSettingOffAndOnAgain() throws Exception {
		final MainActivity2 main = openMine("10001", "pass10001");
		assertTrue(PushManager.getInstance().isPushTurnedOn(main));
		toggle(main, R.id.ib_notive);
		assertFalse(PushManager.getInstance().isPushTurnedOn(main));
		until("the server's push setting off", 10000, () -> Boolean.FALSE.equals(pushOnServer()));
		// the switch, opened again, starts from what was stored
		toggle(main, R.id.ib_notive);
		assertTrue(PushManager.getInstance().isPushTurnedOn(main));
		until("the server's push setting on", 10000, () -> Boolean.TRUE.equals(pushOnServer()));
	}

	@Test
	public void onMobileDataGoingLiveWaitsForTheMobileDataSwitch() throws Exception {
		final MainActivity2 main = openMine("10002", "pass10002");
		// Without wifi, the create-room tap below is refused until the mobile-data switch is on.
		assertFalse(PreferencesUtils.isWifi(main));
		click(main, R.id.sdv_main_create_room);
		until("the refusal", 10000, () -> "请打开网络或WiFi".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal no new screen opened.
		assertSame(main, host.top());

		// shown on before it was ever set, the first tap stores it off, the next one on
		toggle(main, R.id.network_flow);
		toggle(main, R.id.network_flow);
		click(main, R.id.sdv_main_create_room);
		screen(CreateRoomActivity.class);
	}

	@Test
	public void loggingOutClearsTheUserAndReturnsToTheLoginScreen() throws Exception {
		MainActivity2 main = openMine("10001", "pass10001");
		click(main, R.id.layout_personal_setting);
		click(screen(SettingActivity.class), R.id.btn_setting_exit);
		// Logging out waits on a confirm dialog, and only 确定 goes on.
		clickText(dialog(), "确定");
		screen(LoginActivity.class);
		assertFalse(UserManager.isLogin());
		assertTrue(main.isDestroyed());
	}

	@Test
	public void whenTheServerEndsTheSessionTheNextSaveSendsTheUserToTheLoginScreen() throws Exception {
		MainActivity2 main = openMine("10001", "pass10001");
		click(main, R.id.layout_personal_head);
		click(screen(PersonalInfoModifyActivity.class), R.id.layout_personal_info_modify_name);
		PersonalInfoEditActivity edit = screen(PersonalInfoEditActivity.class);
		// Set after the edit screen is open, so only the save below meets the changed value.
		Store.get().user(10001).put("meck_expire", 0);
		type(edit, R.id.et_personal_info_edit, "明明");
		click(edit, R.id.right_btn);
		screen(LoginActivity.class);
		assertFalse(UserManager.isLogin());
		// The refused save left the name unchanged on the server.
		assertEquals("小明", Store.get().user(10001).getString("guagua_name"));
		assertTrue(main.isDestroyed());
	}
}
