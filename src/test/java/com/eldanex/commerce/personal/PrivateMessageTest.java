package com.eldanex.commerce.personal;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.room.im.MSGDAO;
import com.eldanex.commerce.sdk.room.im.NowChatList;
import com.eldanex.commerce.ui.home.ChatActivity;
import com.eldanex.commerce.ui.home.ChatSelectActivity;
import com.eldanex.commerce.ui.home.LivePageActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.widget.TabBarLayout;

import org.junit.Test;

/** G10: the private message centre from the Mine page, and a conversation. */
public class PrivateMessageTest extends PersonalTestBase {
	private static final int ROOM = 5100002;

	@Test
	public void messagesKeptOfflineAndReceivedInARoomShowInTheCentreAndAConversationTakesAReply() throws Exception {
		// 10001 watches 小红's live (portal-anchors.json: 328 watching), where 管理员 writes to him privately
		MainActivity2 main = signIn("10001", "pass10001");
		until("the live list", 10000, () -> shows("328"));
		clickText("328");
		LivePageActivity room = screen(LivePageActivity.class);
		until("10001 in the room", 15000, () -> shows("小明 进入房间"));
		RoomPeer manager = new RoomPeer(10003, ROOM);
		until("管理员 seen in the room", 10000, () -> LiveRoomManager.getInstance().getUser(10003) != null);
		manager.send(CasWriteData.message(ROOM, 10003, 10001, true, "下播后一起聊聊"));
		until("the private message kept", 10000, () -> {
			NowChatList chat = MSGDAO.findNowChatListItem(10001, 10003);
			return chat != null && "下播后一起聊聊".equals(chat.msg.content);
		});
		manager.close();
		room.onBackPressed();

		screen(MainActivity2.class);
		click(((TabBarLayout) main.findViewById(R.id.tabGroup)).getChildAt(3));
		click(main, R.id.privatemessage_layout);
		screen(ChatSelectActivity.class);
		// im-offline.json: from 小红, whose room greeted 10001 (he follows nobody), and from 管理员, whose last word is now the room's
		until("the conversations", 10000, () -> shows("您好，欢迎来观看我的直播~~") && shows("下播后一起聊聊"));

		clickText("下播后一起聊聊");
		ChatActivity chat = screen(ChatActivity.class);
		until("the conversation with 管理员", 10000, () -> shows("欢迎来到直播间，请文明发言") && shows("下播后一起聊聊"));
		type(chat, R.id.input, "好的");
		click(chat, R.id.send);
		until("the reply in the conversation", 10000, () -> shows("好的"));
		chat.onBackPressed();
		screen(ChatSelectActivity.class);
		until("the reply as 管理员's last word", 10000, () -> shows("好的") && !shows("下播后一起聊聊"));
	}

	@Test
	public void aPrivateLineToSomeoneWhoLeftTheRoomReachesThemOnTheirNextStartUnderFollowed() throws Exception {
		// 管理员 (users.json: follows 小红) leaves 小红's room, then she writes to him privately
		RoomPeer receiver = new RoomPeer(10003, ROOM);
		RoomPeer anchor = new RoomPeer(10002, ROOM);
		receiver.leave();
		anchor.await(1006);
		anchor.send(CasWriteData.message(ROOM, 10002, 10003, true, "明天同一时间开播"));
		anchor.await(1007);
		anchor.close();

		MainActivity2 main = signIn("10003", "pass10003");
		click(((TabBarLayout) main.findViewById(R.id.tabGroup)).getChildAt(3));
		click(main, R.id.privatemessage_layout);
		ChatSelectActivity chats = screen(ChatSelectActivity.class);
		click(chats, R.id.guanzhu);
		ViewPager pager = (ViewPager) chats.findViewById(R.id.view_pager);
		// the page holding the line's row is the one the pager has on screen
		until("the line on the 已关注 page", 10000, () -> {
			View page = itemWithText(pager, "明天同一时间开播");
			return page != null && page.getLeft() == pager.getScrollX();
		});
	}
}
