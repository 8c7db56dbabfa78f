package com.eldanex.commerce.personal;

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
		// im-offline.json: from 小红 (followed) and from 管理员, whose last word is now the room's
		until("the conversations", 10000, () -> shows("谢谢你昨天来看我的直播~") && shows("下播后一起聊聊"));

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
}
