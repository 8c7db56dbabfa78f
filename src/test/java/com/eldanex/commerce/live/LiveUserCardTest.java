/*
 * Drives the live room through a viewer's profile card. openCard taps the viewer's row in the
 * audience strip, then polls until the card shows that viewer's nickname; each test acts from the
 * card after that. Effects are checked from both ends: the report as recorded in Store, packets
 * read in field order from a RoomPeer in the same room, and text, toasts and the unread counter on
 * screen. In every test the peer is created before this client enters the room.
 */
package com.eldanex.commerce.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.lib.widget.ui.NumberDotView;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.ui.LiveViewBuilder;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.ui.home.LivePageActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * D8, D9: a viewer's card in the room: report, @, private chat; a site manager mutes and kicks from it; a
 * private line from another viewer is counted, listed and answered.
 */
public class LiveUserCardTest extends LiveTestBase {

	/** Taps the viewer's head in the audience strip and waits for the card. */
	private void openCard(final LivePageActivity live, final long uid, final String name) throws Exception {
		// Each row of the audience strip carries its RoomUser as the view tag, so rows are matched
		// on uid and not on text.
		final RecyclerView users = (RecyclerView) live.findViewById(R.id.li_listview_users);
		// A one-element array lets the anonymous Callable hand the found row back, since a
		// captured local must be final.
		final View[] head = new View[1];
		until(name + " in the audience", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// Only the strip's attached children are scanned; if the uid is on several rows,
				// the last one wins.
				for (int i = 0; i < users.getChildCount(); i++) {
					Object user = users.getChildAt(i).getTag();
					if (user instanceof RoomUser && ((RoomUser) user).uid == uid) {
						head[0] = users.getChildAt(i);
					}
				}
				return head[0] != null;
			}
		});
		click(head[0]);
		// The card counts as open only when its nickname equals the expected name, so a card still
		// showing another viewer does not pass.
		until("the card of " + name, 10000, new Callable<Boolean>() {
			public Boolean call() {
				View nick = shown("tv_user_nickname");
				// The null check covers the time before a nickname view is visible.
				return nick != null && ((TextView) nick).getText().toString().equals(name);
			}
		});
	}

	@Test
	public void reportAtAndPrivateChatFromAViewersCard() throws Exception {
		// The peer joins as 10008 before this client enters, so it is in the audience strip and
		// receives the packets read below.
		RoomPeer other = new RoomPeer(10008, LIVE_ROOM, false);
		LivePageActivity live = enterLive("10001", "pass10001", "小红");

		openCard(live, 10008, "土豪哥");
		click(shown("tv_report"));
		untilShown("确定举报吗？");
		clickText("确定");
		// The success toast is checked as soon as the report is confirmed, before the server
		// record is polled.
		assertEquals("举报成功，我们会尽快妥善处理！", ShadowToast.getTextOfLatestToast());
		until("the report reaches the server", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Store is read under its own lock, the same lock the tests use when they write to
				// it.
				synchronized (Store.get()) {
					JSONArray reports = Store.get().object("sdk-records.json").getJSONArray("reports");
					// Exactly one report must exist, naming the reported viewer and type 20000.
					return reports.length() == 1 && reports.getJSONObject(0).getString("guagua_id").equals("10008")
							&& reports.getJSONObject(0).getString("type").equals("20000");
				}
			}
		});

		openCard(live, 10008, "土豪哥");
		click(shown("tv_at"));
		EditText input = (EditText) live.findViewById(R.id.et_input_message_panel);
		// The @ action prefills the input with the mention and a full-width comma; the typed text
		// is appended after it.
		assertEquals("@土豪哥，", input.getText().toString());
		input.append("你好");
		click(live, R.id.btn_send_message_panel);
		// Waits for the peer's next command 1007 packet; the first int is skipped and the
		// following long must be the sender 10001.
		ByteBuffer line = receive(other, 1007);
		line.readInt();
		assertEquals(10001L, line.readLong());
		untilShown("@土豪哥，你好");

		openCard(live, 10008, "土豪哥");
		click(shown("tv_private_talk"));
		((EditText) shown("input")).setText("悄悄话");
		click(shown("send"));
		// A private line also arrives as command 1007: sender, a skipped int, recipient 10008,
		// then a flag byte of 1.
		ByteBuffer whisper = receive(other, 1007);
		whisper.readInt();
		assertEquals(10001L, whisper.readLong());
		whisper.readInt();
		assertEquals(10008L, whisper.readLong());
		assertEquals("private", 1, whisper.readByte());
		other.leave();
	}

	@Test
	public void aSiteManagerMutesAndKicksFromTheCard() throws Exception {
		// The peer is the target 10001, while the app signs in as 10003, the account this test
		// uses as site manager.
		RoomPeer viewer = new RoomPeer(10001, LIVE_ROOM, false);
		final LivePageActivity live = enterLive("10003", "pass10003", "小红");

		openCard(live, 10001, "小明");
		click(shown("tv_manage"));
		click(shown("tv_manage_forbid_talk"));
		clickText("确定");
		untilShown("已将小明禁言");
		// A mute and a kick both reach the target as command 1231: a skipped long, the target id,
		// then an action byte, 22 here and 23 for the kick.
		ByteBuffer muted = receive(viewer, 1231);
		muted.readLong();
		assertEquals(10001L, muted.readLong());
		assertEquals(22, muted.readByte());

		openCard(live, 10001, "小明");
		click(shown("tv_manage"));
		click(shown("tv_manage_weed_out"));
		clickText("确定");
		untilShown("已将小明踢出直播间");
		// The second text is checked at once, without polling.
		assertTrue(showsAnywhere("操作成功，该用户已被请出直播间"));
		ByteBuffer kicked = receive(viewer, 1231);
		kicked.readLong();
		assertEquals(10001L, kicked.readLong());
		assertEquals(23, kicked.readByte());
		until("the kicked viewer leaves the room", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// After the kick, the client's room manager no longer returns the user.
				return LiveRoomManager.getInstance().getRoomUser(10001) == null;
			}
		});
	}

	@Test
	public void aPrivateLineFromAnotherViewerIsCountedListedAndAnswered() throws Exception {
		RoomPeer other = new RoomPeer(10008, LIVE_ROOM, false);
		final LivePageActivity live = enterLive("10001", "pass10001", "小红");
		// The first NumberDotView in the window is the unread counter; its value is kept as a base
		// because it may not start at zero.
		final NumberDotView unread = first(live.getWindow().getDecorView(), NumberDotView.class);
		final int before = Integer.parseInt(unread.getText().toString());
		// The true flag with recipient 10001 makes this a private line; the PC room tests send a
		// public one with false and recipient 0.
		other.send(CasWriteData.message(LIVE_ROOM, 10008, 10001, true, "在吗"));
		until("one more unread line", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The text must equal exactly before + 1 (3 when it started at 2), so an extra
				// arrival would also fail the wait.
				return unread.getText().toString().equals(String.valueOf(before + 1));
			}
		});

		// The bottom bar's private chat button has an id set in code by LiveViewBuilder, not a
		// layout id.
		click(live.findViewById(LiveViewBuilder.BOTTOM_BAR_PRIVATE_CHAT));
		untilShown("在吗");
		clickText("土豪哥");
		until("the chat with 土豪哥", 10000, new Callable<Boolean>() {
			public Boolean call() {
				View title = shown("user_name");
				return title != null && ((TextView) title).getText().toString().contains("土豪哥") && showsAnywhere("在吗");
			}
		});
		other.forget();
		((EditText) shown("input")).setText("在的");
		click(shown("send"));
		// The answer reaches the peer as command 1007 with the sender 10001 after a skipped int.
		ByteBuffer answer = receive(other, 1007);
		answer.readInt();
		assertEquals(10001L, answer.readLong());
		other.leave();
	}
}
