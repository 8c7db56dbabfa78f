package com.eldanex.commerce.http;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.bean.InitBean;
import com.eldanex.commerce.bean.LoginResolve;
import com.eldanex.commerce.lib.eventbus.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A request through HomeRequest reaches the stand-in and comes back as its bean, on the EventBus. */
public class HomeRequestTest extends AppTestBase {
	private final List<Object> mEvents = new ArrayList<Object>();

	@Subscribe
	public void onInit(InitBean bean) {
		mEvents.add(bean);
	}

	@Subscribe
	public void onLogin(LoginResolve bean) {
		mEvents.add(bean);
	}

	@After
	public void unregister() {
		EventBusManager.getInstance().unregister(this);
	}

	@Test
	public void replyArrivesAsItsBean() throws Exception {
		EventBusManager.getInstance().register(this);
		new HomeRequest().requestInitialize();
		until("init.do's reply", 10000, () -> !mEvents.isEmpty());
		InitBean init = (InitBean) mEvents.get(0);
		assertTrue(init.isSuccess());
		assertFalse("nobody is signed in", init.is_login);
		assertEquals(4, init.liveCategoryList.size());
		assertEquals("http://order.live.example/pay/heepay/order.do", new JSONObject(init.pay_url).getString("p1"));
	}

	@Test
	public void refusalReachesTheCaller() throws Exception {
		EventBusManager.getInstance().register(this);
		new HomeRequest().accountLogin("10001", "wrong");
		until("login.do's reply", 10000, () -> !mEvents.isEmpty());
		LoginResolve login = (LoginResolve) mEvents.get(0);
		assertFalse(login.isSuccess());
		assertEquals("账号或密码错误", login.getMessage());
	}
}
