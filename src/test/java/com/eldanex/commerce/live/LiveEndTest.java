/*
 * Tests how a show ends and a horn from another anchor. In the first test the anchor's own peer
 * leaves, and the end view must show a nonzero duration. Its follow button must reflect and toggle
 * the follow made during the live, and it must lead back home. In the second test anchor 10005
 * reads its own media details from the packets it receives. It sends a horn with them into 小红's
 * room, and tapping the horn and confirming must open 阿杰's live on the next pager page.
 */
package com.eldanex.commerce.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.lib.widget.PageLiveView;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.ui.FlyItemLayout;
import com.eldanex.commerce.sdk.ui.RoomFinishedView;
import com.eldanex.commerce.sdk.ui.RoomLoadingView;
import com.eldanex.commerce.ui.home.LivePageActivity;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** D3, D7, D12: the end of a show, following and unfollowing there; the "transmit" to another anchor's live. */
public class LiveEndTest extends LiveTestBase {

	@Test
	public void whenTheAnchorLeavesTheShowEndsAndOffersFollowing() throws Exception {
		// The peer joins as the anchor, so its leaving ends the show.
		RoomPeer anchor = new RoomPeer(ANCHOR, LIVE_ROOM, true);
		final LivePageActivity live = enterLive("10001", "pass10001", "小红");
		followAnchor(live, "小红");

		anchor.leave();
		until("the end of the show", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return first(live.getWindow().getDecorView(), RoomFinishedView.class) != null;
			}
		});
		View end = first(live.getWindow().getDecorView(), RoomFinishedView.class);
		// The end view must show a real show length, not zero.
		assertNotEquals("直播时长00:00:00", ((TextView) end.findViewById(R.id.tv_live_time)).getText().toString());
		// The follow made during the live carries over: the button reads followed, one tap
		// unfollows, and another follows again.
		untilShown("已关注");
		click(find(end, "btn_follow_anchor", "已关注"));
		untilShown("关注主播");
		click(find(end, "btn_follow_anchor", "关注主播"));
		untilShown("已关注");
		click(end.findViewById(R.id.btn_go_home));
		assertNotNull("back home", host.runUntil(MainActivity2.class, 10000));
	}

	@Test
	public void aHornFromAnotherAnchorTransmitsToTheirLive() throws Exception {
		// Anchor 10005 reads its own packets 1057 and 1171, taking each field in order. It keeps
		// the mic index, media server ip and port, and the audio and video values, and skips the
		// rest.
		RoomPeer other = new RoomPeer(10005, 5100005, true);
		ByteBuffer cms = receive(other, 1057);
		cms.readInt();
		cms.readByte();
		short micIndex = cms.readShort();
		String cmsIp = ByteBuffer.readGB2312String(cms);
		int cmsPort = cms.readShort();
		ByteBuffer mics = receive(other, 1171);
		mics.readShort();
		mics.readShort();
		mics.readInt();
		mics.readLong();
		mics.readShort();
		mics.readLong();
		ByteBuffer.readGB2312String(mics);
		int audio = mics.readInt();
		int video = mics.readInt();

		final LivePageActivity live = enterLive("10001", "pass10001", "小红");
		final List<View> flown = recordAdded((ViewGroup) live.findViewById(R.id.runnerLayout));
		// The horn carries those media details so that a tap can transmit to 10005's live.
		other.send(CasWriteData.sendBugle(5100005, 10005, "来我的直播间听歌", (byte) 1, (byte) 0, (byte) 84, (byte) 1, 10005, "阿杰", "",
				cmsIp, cmsPort, micIndex, audio, video));
		// A horn may wait longer before flying, so this waits up to 25 s.
		until("the horn flies by", 25000, new Callable<Boolean>() {
			public Boolean call() {
				return !flown.isEmpty();
			}
		});
		FlyItemLayout horn = (FlyItemLayout) flown.get(0);
		assertNotNull(find(horn, "fly_msg", "来我的直播间听歌"));
		click(horn);
		untilShown("是否传送到阿杰的直播间？");
		clickText("立即传送");
		until("阿杰's live plays", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return shows("阿杰") && first(live.getWindow().getDecorView(), RoomLoadingView.class) == null;
			}
		});
		// The transmitted live is the pager's page 1, next to 小红's page 0.
		assertEquals(1, ((PageLiveView) live.findViewById(R.id.live_pager)).getCurrentIndex());
		other.leave();
	}
}
