/*
 * Runs the app's LiveRoomManager against the room server started in setUp, with viewer 10001. It
 * checks login outcomes and two packets fed straight into a RoomReadData. Every event the room
 * posts on EventBus lands in mEvents from the sockets' threads. awaitEvent pumps the main looper
 * until an event of the wanted class turns up. setUp resets the Store, starts the server, sets the
 * user's meck and loads the server list into LiveRoomManager before any login. tearDown logs out
 * and closes the shared manager so the next test starts unconnected.
 */
package com.eldanex.commerce.sdk.cmdHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CAS_CL_PACKAGE_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CAS_CL_ROOM_USERNUMBER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MESSAGE_DATA_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGIN_ROOM_RS;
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
 * The app's LiveRoomManager asking the room stand-in (getserver.do data -> CQS 4005/4023 -> CAS login)
 * for a locked room, and for a room that no CAS serves.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLoginTest {
	private static final int LIVE_ROOM = 5100002;
	/**
	 * A copy-on-write list, since events are added from socket threads while the test thread
	 * iterates and removes.
	 */
	private final List<Object> mEvents = new CopyOnWriteArrayList<Object>();

	public class Events {
		@Subscribe
		public void onEvent(Object event) {
			mEvents.add(event);
		}
	}

	@Before
	public void setUp() throws Exception {
		Store.get().reset();
		RoomStandIn.start();
		// The server's record gets the same meck that viewer() sends, so the logins below are
		// accepted.
		Store.get().user(10001).put("meck", "meck-10001");
		CqsService servers = new CqsService();
		servers.parse(Store.get().object("room-servers.json"));
		// Loads the parsed servers and the ISP type straight into the manager, which login reads
		// to pick a CQS.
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
		// Runs up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds,
		// before failing.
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
						// Removes only the first match, so a later call for the same class waits
						// for a newer event.
						mEvents.remove(event);
						found.add(type.cast(event));
						return true;
					}
				}
				return false;
			}
		});
		// The list carries the event out of the anonymous Callable. waitUntil returned normally,
		// so the list holds exactly one event.
		return found.get(0);
	}

	/** A reader of the live room's packets, as the server sends them, once the viewer is in. */
	private RoomReadData readerInTheRoom() throws Exception {
		LiveRoomManager.getInstance().login(LIVE_ROOM, viewer());
		// The room's user-number packet is taken as the sign that the viewer is in.
		awaitEvent(STRU_CAS_CL_ROOM_USERNUMBER_ID.class);
		RoomCmdHandler room = LiveRoomManager.getInstance().getRoomCmdHandler();
		// Built on the room handler's own Handler, so packets fed by the test are handled as if
		// they came off the socket.
		return new RoomReadData(room, null, room.getHandler());
	}

	@Test
	public void aLockedRoomIsNotEntered() throws Exception {
		LiveRoomManager.getInstance().login(2100001, viewer());
		// Room 2100001 is refused, and the package event comes back flagged.
		assertTrue(awaitEvent(STRU_CAS_CL_PACKAGE_RQ.class).isFlag);
	}

	@Test
	public void withoutACasTheCheckAsksTheScreensToLogInAgain() throws Exception {
		LiveRoomManager.getInstance().login(5999999, viewer());
		// Nine seconds of looper time let the keep-live check run and find no CAS.
		shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertEquals("onReLogin", awaitEvent(STRU_CHECK_CAS_KEEP_LIVE_ID.class).m_describ);
	}

	@Test
	public void aClientWhoseIspNoCqsServesStillEnters() throws Exception {
		// Uses one past the listed ISP type, so no CQS matches the client. Entry still succeeds
		// with login result 1.
		LiveRoomManager.getInstance().ClientSpType = Store.get().object("room-servers.json").getInt("isp_type") + 1;
		LiveRoomManager.getInstance().login(LIVE_ROOM, viewer());
		assertEquals(1, awaitEvent(STRU_CL_CAS_LOGIN_ROOM_RS.class).m_byLoginResult);
	}

	@Test
	public void aNameChangeOfSomeoneNotInTheRoomLeavesLaterPacketsHandled() throws Exception {
		RoomReadData reader = readerInTheRoom();
		// A 1013 name change for 10002, who is not in the room, goes first. The one for 10001 that
		// follows must still be applied.
		reader.onReceiveData(new ByteBuffer().writeShort(1013).writeInt(LIVE_ROOM).writeLong(10002).writeInt(0)
				.writeGB2312String("小红红").writeShort(0).toByteArray());
		reader.onReceiveData(new ByteBuffer().writeShort(1013).writeInt(LIVE_ROOM).writeLong(10001).writeInt(0)
				.writeGB2312String("小明明").writeShort(0).toByteArray());
		assertEquals("小明明", LiveRoomManager.getInstance().getUser(10001).name);
	}

	@Test
	public void aMessagePushedWithItsSenderReachesTheScreens() throws Exception {
		RoomReadData reader = readerInTheRoom();
		ByteBuffer packet = new ByteBuffer().writeShort(1173).writeInt(LIVE_ROOM).writeLong(10002).writeInt(0).writeLong(0)
				.writeByte(0).writeShort(0).writeShort(6).writeInt(0).writeShort(14).writeInt(0)
				.writeGB18030String("宋体").writeGB18030String("大家好");
		// Two user records follow the text: first the sender 10002 named 小红, then uid 0 with an
		// empty name.
		for (long uid : new long[] {10002, 0}) {
			packet.writeLong(uid).writeGB2312String(uid == 0 ? "" : "小红").writeShort(0).writeByte(0).writeInt(0)
					.writeLong(0).writeShort(0).writeLong(0).writeLong(0);
		}
		reader.onReceiveData(packet.toByteArray());
		STRU_CL_CAS_MESSAGE_DATA_ID_V2 message = awaitEvent(STRU_CL_CAS_MESSAGE_DATA_ID_V2.class);
		assertEquals("小红", message.sendUser.name);
		assertEquals("大家好", message.msg.txtMsg);
	}
}
