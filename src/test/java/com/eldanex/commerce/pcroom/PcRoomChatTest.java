/*
 * Tests chat in a PC room: lines the user sends, lines arriving from a RoomPeer joined as another
 * user, and a private line while public chat is closed. Results are read through chatLine as the
 * room's rendered script text, which awaitChat polls until it contains every given part. Private
 * lines are addressed by picking a viewer in the audience list and then checking the private box.
 */
package com.eldanex.commerce.pcroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.Room;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** E2: public and private chat in a PC room, with faces. */
public class PcRoomChatTest extends PcRoomTestBase {

	private void awaitChat(final RoomActivity room, final String... parts) throws Exception {
		// Polls up to 10000 ms; a null line never matches, and the same line must contain every
		// part.
		until("a chat line with " + java.util.Arrays.toString(parts), 10000, new Callable<Boolean>() {
			public Boolean call() {
				String line = chatLine(room);
				for (String part : parts) {
					if (line == null || !line.contains(part)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Picks the viewer from the audience list as the recipient and checks the private box. */
	private void writePrivatelyTo(RoomActivity room, String name) throws Exception {
		// The audience tab is found by its label, which includes the count of 5.
		clickText("观众(5)");
		clickText(name);
		View row = shown(name);
		// Climbs from the name's text view to the list's direct child, so the send icon found is
		// the one in this viewer's row.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		click(row.findViewById(R.id.sendMsgImage));
		// Checks the private box, check_pillow_talk.
		click(room, R.id.check_pillow_talk);
	}

	@Test
	public void publicAndPrivateMessagesWithAFaceAreShownAndAPrivateOneArrives() throws Exception {
		roomTab("10001", "pass10001");
		RoomActivity room = enter("音乐之声");
		awaitText("观众(5)", 10000);

		click(room, R.id.iv_send_message);
		type(room, R.id.txtMsg, "大家好");
		click(room, R.id.btnSendMsg);
		// A public line carries is_private:0 in the rendered call.
		awaitChat(room, "showMessage(", "msg:'大家好'", "is_private:0");

		// to 阿杰 alone, from the audience list, with a face from the face panel
		writePrivatelyTo(room, "阿杰");
		type(room, R.id.txtMsg, "晚上好");
		click(room, R.id.btnFace);
		host.run(300);
		AdapterView<?> faces = (AdapterView<?>) ((ViewGroup) room.findViewById(R.id.faceViewPager)).getChildAt(0);
		// Tapping the first face adds its code to the typed text, so the text grows past the typed
		// words.
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		String text = ((EditText) room.findViewById(R.id.txtMsg)).getText().toString();
		assertTrue(text, text.contains("晚上好") && text.length() > "晚上好".length());
		click(room, R.id.btnSendMsg);
		// The whole text, face included, must appear, with is_private:1.
		awaitChat(room, "showMessage(", "toName:'阿杰'", "msg:'" + text + "'", "is_private:1");

		RoomPeer rich = new RoomPeer(10008, 6000001);
		// A peer joined as 10008 in room 6000001 sends a private line to 10001.
		rich.send(CasWriteData.message(6000001, 10008, 10001, true, "你好呀"));
		awaitChat(room, "fromName:'土豪哥'", "msg:'你好呀'");
		rich.close();
	}

	@Test
	public void aPublicLineFromAnotherUserShows() throws Exception {
		roomTab("10001", "pass10001");
		RoomActivity room = enter("音乐之声");
		awaitText("观众(5)", 10000);
		RoomPeer rich = new RoomPeer(10008, 6000001);
		// Recipient 0 with the flag false makes a public line, shown as addressed to everyone.
		rich.send(CasWriteData.message(6000001, 10008, 0, false, "大家晚上好"));
		awaitChat(room, "fromName:'土豪哥'", "toName:'大家'", "msg:'大家晚上好'");
		rich.close();
	}

	@Test
	public void aPrivateLineGoesWhilePublicChatIsClosed() throws Exception {
		roomTab("10001", "pass10001");
		RoomActivity room = enter("音乐之声");
		awaitText("观众(5)", 10000);
		// Sets the public-chat-closed bit in the room state directly, keeping the other bits.
		LiveRoomManager.getInstance().room.m_lRoomState |= Room.ROOM_STATE_PUBLIC_CHAT_CLOSED;
		// to 阿杰 alone with the private box checked: sent privately, no "public chat closed" dialog
		writePrivatelyTo(room, "阿杰");
		type(room, R.id.txtMsg, "晚上好");
		click(room, R.id.btnSendMsg);
		// shown returns null when the dialog's text is nowhere on screen.
		assertNull("no public chat closed dialog", shown(room.getString(R.string.tips_public_chat_be_closed)));
		awaitChat(room, "showMessage(", "toName:'阿杰'", "msg:'晚上好'", "is_private:1");
	}
}
