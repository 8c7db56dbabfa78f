package com.eldanex.commerce.sdk.cmdHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CAS_CL_PACKAGE_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGIN_ROOM_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V4;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MESSAGE_DATA_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V6;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_RQ;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.data.Store;
import standin.room.RoomStandIn;

/**
 * The app's LiveRoomManager enters rooms at the room stand-in (getserver.do data -> CQS 4005/4023 ->
 * CAS login) and meets a second client in the room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLoginTest {
	private static final int LIVE_ROOM = 5100002;
	private final List<Object> mEvents = new CopyOnWriteArrayList<Object>();
	private RoomStandIn mServers;

	public class Events {
		@Subscribe
		public void onEvent(Object event) {
			mEvents.add(event);
		}
	}

	@Before
	public void setUp() throws Exception {
		Store.get().reset();
		mServers = RoomStandIn.start();
		Store.get().user(10001).put("meck", "meck-10001");
		CqsService servers = new CqsService();
		servers.parse(Store.get().object("room-servers.json"));
		LiveRoomManager.getInstance().cqsList = servers.list;
		LiveRoomManager.getInstance().ClientSpType = servers.ispType;
		EventBusManager.getInstance().register(new Events());
	}

	@After
	public void tearDown() {
		LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
		LiveRoomManager.getInstance().close(true, true);
	}

	private com.eldanex.commerce.sdk.bean.RoomUser viewer() {
		com.eldanex.commerce.sdk.bean.RoomUser user = new com.eldanex.commerce.sdk.bean.RoomUser();
		user.uid = 10001;
		user.name = "小明";
		user.meck = "meck-10001";
		return user;
	}

	/** Runs the main looper until the condition holds (packets arrive on the sockets' threads). */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The next event of this class the room posted (others stay). */
	private <T> T awaitEvent(final Class<T> type) throws Exception {
		final List<T> found = new ArrayList<T>();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Object event : mEvents) {
					if (type.isInstance(event)) {
						mEvents.remove(event);
						found.add(type.cast(event));
						return true;
					}
				}
				return false;
			}
		});
		return found.get(0);
	}

	@Test
	public void twoClientsInOneRoomSeeEachOtherChatGiveGiftsAndAreKicked() throws Exception {
		LiveRoomManager manager = LiveRoomManager.getInstance();
		manager.login(LIVE_ROOM, viewer());
		assertEquals(1, awaitEvent(STRU_CL_CAS_LOGIN_ROOM_RS.class).m_byLoginResult);

		RoomPeer manager10003 = new RoomPeer(10003, LIVE_ROOM);
		ByteBuffer list = manager10003.await(1226);
		list.readInt();
		assertEquals(2, list.readShort());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return LiveRoomManager.getInstance().getUser(10003) != null;
			}
		});

		manager.getRoomCmdHandler().sendMsg(-1L, "大家好", false);
		ByteBuffer message = manager10003.await(1007);
		message.readInt();
		assertEquals(10001L, message.readLong());
		assertEquals("大家好", RoomPeer.chatText(message));

		manager10003.send(CasWriteData.message(LIVE_ROOM, 10003, 0, false, "欢迎"));
		STRU_CL_CAS_MESSAGE_DATA_ID got = awaitEvent(STRU_CL_CAS_MESSAGE_DATA_ID.class);
		while (got.m_i64UserID != 10003) {
			got = awaitEvent(STRU_CL_CAS_MESSAGE_DATA_ID.class);
		}
		assertEquals("欢迎", got.txtMsg);

		// a rose (price 10 in sdk-gifts.json) to the anchor, then more roses than 10001's 50000 can pay
		manager.getRoomCmdHandler().sendGoods(10002, "小红", 2001, 1001, 3);
		STRU_CL_CAS_PRESENT_GOODS_ID_V6 gift = awaitEvent(STRU_CL_CAS_PRESENT_GOODS_ID_V6.class);
		assertEquals(10001L, gift.m_i64SenderUserID);
		assertEquals(49970, gift.m_dbSrcBalance, 0.001);
		assertEquals(LIVE_ROOM, manager10003.await(1217).readInt());
		manager.getRoomCmdHandler().sendGoods(10002, "小红", 2001, 1001, 10000);
		STRU_CL_CAS_PRESENT_GOODS_RQ refused = awaitEvent(STRU_CL_CAS_PRESENT_GOODS_RQ.class);
		assertEquals(0, refused.m_byResult);
		assertEquals(49970, Store.get().user(10001).getDouble("money"), 0.001);

		// the site manager 10003 puts 10001 out of the room
		manager10003.send(CasWriteData.managerOnUserV4(LIVE_ROOM, 10002, 10003, 10001, 23, 0, "扰乱秩序"));
		STRU_CL_CAS_MANAGER_ON_USER_ID_V4 kick = awaitEvent(STRU_CL_CAS_MANAGER_ON_USER_ID_V4.class);
		assertEquals(10001L, kick.m_i64DstUserId);
		assertEquals(0, kick.m_byResult);
		ByteBuffer left = manager10003.await(1006);
		left.readInt();
		assertEquals(10001L, left.readLong());
		manager10003.close();
	}

	@Test
	public void aLockedRoomIsNotEntered() throws Exception {
		LiveRoomManager.getInstance().login(2100001, viewer());
		assertTrue(awaitEvent(STRU_CAS_CL_PACKAGE_RQ.class).isFlag);
	}

	@Test
	public void withoutACasTheCheckAsksTheScreensToLogInAgain() throws Exception {
		LiveRoomManager.getInstance().login(5999999, viewer());
		shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertEquals("onReLogin", awaitEvent(STRU_CHECK_CAS_KEEP_LIVE_ID.class).m_describ);
	}
}
