package com.eldanex.commerce.messages;

import android.app.Activity;
import android.content.Intent;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** L1: WeChat's answers and requests reach the app's subscribers through WXEntryActivity. */
public class WeChatEntryTest extends AppTestBase {
	private final List<Object> mEvents = new ArrayList<Object>();

	@Subscribe
	public void onReq(BaseReq req) {
		mEvents.add(req);
	}

	@Subscribe
	public void onResp(BaseResp resp) {
		mEvents.add(resp);
	}

	@After
	public void unregister() {
		EventBusManager.getInstance().unregister(this);
	}

	@Test
	public void answerAndRequestPassedOn() throws Exception {
		EventBusManager.getInstance().register(this);
		// WeChat answers a sign-in with a code.
		Activity entry = host.launch(WXEntryActivity.class, new Intent().putExtra("wechat.resp.type", SendAuth.TYPE)
				.putExtra("wechat.resp.code", "code-1"), 0);
		assertTrue("no screen of its own", entry.isFinishing());
		assertEquals(1, mEvents.size());
		assertEquals("code-1", ((SendAuth.Resp) mEvents.get(0)).code);
		assertEquals(BaseResp.ErrCode.ERR_OK, ((SendAuth.Resp) mEvents.get(0)).errCode);

		// WeChat shows one of the app's messages: the request is passed on and its app data shown.
		host.launch(WXEntryActivity.class, new Intent().putExtra("wechat.message", "show").putExtra("wechat.extInfo", "room=5100002"), 0);
		assertEquals(2, mEvents.size());
		assertTrue(mEvents.get(1) instanceof BaseReq);
		assertEquals("room=5100002", ShadowToast.getTextOfLatestToast());

		// WeChat asks the app for a message: the app starts from its launcher (and, signed out, reaches the login).
		host.launch(WXEntryActivity.class, new Intent().putExtra("wechat.message", "get"), 0);
		assertNotNull(host.runUntil(LoginActivity.class, 10000));
	}
}
