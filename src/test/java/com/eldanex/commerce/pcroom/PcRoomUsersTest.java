/*
 * Drives a PC room's audience list and the room's own buttons. A site manager kicks one user and
 * silences another, then favours, unfavours, reports and follows the room; a plain viewer's kick
 * is refused; a follow still shows after re-entering. Each user action goes through onUser, which
 * finds the user in the list's adapter, scrolls to that user and clicks a button in their row.
 */
package com.eldanex.commerce.pcroom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** E4: the audience list of a PC room: managing users, the room's detail, report, favourite, follow. */
public class PcRoomUsersTest extends PcRoomTestBase {

	/** Scrolls the audience list to the user of that name, opens the row and clicks one of its buttons. */
	private void onUser(final String name, int button) throws Exception {
		// Read from the top screen, so the audience panel must already be open (the tests click
		// the audience count first).
		final ListView list = (ListView) host.top().findViewById(R.id.onlineUserListView);
		until("the audience list has " + name, 10000, () -> {
			for (int i = 0; i < list.getCount(); i++) {
				// Items that are not RoomUser objects are skipped, and the match is on the exact
				// name.
				if (list.getItemAtPosition(i) instanceof RoomUser && name.equals(((RoomUser) list.getItemAtPosition(i)).name)) {
					// Scrolls the row into view so its text can be found among the shown views;
					// returning true ends the wait.
					list.setSelection(i);
					return true;
				}
			}
			return false;
		});
		// Gives the list time to lay out the row it scrolled to before its text is looked up.
		host.run(100);
		clickText(name);
		View row = shown(name);
		// Climbs to the list's direct child, so the button id is searched in that user's row and
		// never in another row.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		click(row.findViewById(button));
	}

	@Test
	public void theSiteManagerKicksAndSilencesAndTheRoomIsReportedFavouredAndFollowed() throws Exception {
		roomTab("10003", "pass10003");
		RoomActivity room = enter("音乐之声");
		clickText("观众(5)");
		awaitText("ID:6000001", 10000);
		assertNotNull("the room's detail", shown("音乐之声"));

		onUser("土豪哥", R.id.throwOutImage);
		awaitText("踢出房间成功", 10000);
		clickText("确定");
		// The count drops from 5 to 4 once the kicked user has left.
		awaitText("观众(4)", 5000);
		assertNull(shown("土豪哥"));

		onUser("小雨", R.id.disableSpeakImage);
		awaitText("禁止文本聊天成功", 10000);
		clickText("确定");

		TextView favourite = (TextView) room.findViewById(R.id.btnFavorite);
		click(favourite);
		until("favoured", 5000, () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消关注", favourite.getText().toString());
		click(favourite);
		until("no longer favoured", 5000, () -> "关注".equals(favourite.getText().toString()));

		click(room, R.id.btnReport);
		clickText("色情");
		assertEquals("感谢您的举报，我们会尽快处理", ShadowToast.getTextOfLatestToast());

		click(room, R.id.btn_follow);
		awaitText("已关注", 5000);
		click(room, R.id.follow_Cancel);
		awaitText("关注房间", 5000);
	}

	@Test
	public void aViewerMayNotPutAnyoneOut() throws Exception {
		roomTab("10001", "pass10001");
		enter("音乐之声");
		clickText("观众(5)");
		onUser("土豪哥", R.id.throwOutImage);
		awaitText("您无此房间管理权限", 5000);
		// Waits a further second so that a late removal would show; the count must still read 5.
		host.run(1000);
		assertNotNull(shown("观众(5)"));
	}

	@Test
	public void aFollowedRoomShowsFollowedOnReentry() throws Exception {
		roomTab("10001", "pass10001");
		RoomActivity room = enter("音乐之声");
		click(room, R.id.btn_follow);
		awaitText("已关注", 5000);
		// A second room screen is created on re-entry, and it must show the follow state set on
		// the first visit, on both buttons.
		click(room, R.id.btnBack);
		host.runUntil(MainActivity2.class, 5000);
		room = enter("音乐之声");
		awaitText("已关注", 5000);
		assertEquals("取消关注", ((TextView) room.findViewById(R.id.btnFavorite)).getText().toString());
	}
}
