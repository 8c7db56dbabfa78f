/*
 * Tests entering PC rooms from the room list. It covers a password room, then a room whose mics
 * play in the big slot and thumbnails and swap on tap, plus a private mic; a mobile network must
 * open no room. video() takes child 0 of a slot's container as its VideoView, and playing() counts
 * one as showing once its state view is detached.
 */
package com.eldanex.commerce.pcroom;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.sdk.ui.room.VideoView;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** E1: entering PC rooms from the room list and watching their mics. */
public class PcRoomEnterTest extends PcRoomTestBase {

	private static VideoView video(RoomActivity room, int slot) {
		// An empty slot has no child 0 and gives null.
		return (VideoView) ((ViewGroup) room.findViewById(slot)).getChildAt(0);
	}

	/** The mic's picture shows: the player reported its first frame and the loading mask is gone. */
	private static boolean playing(VideoView video) {
		// Null counts as not playing, which is how a free mic is checked.
		return video != null && video.getStateView().getParent() == null;
	}

	private void awaitPlaying(final RoomActivity room, final int slot) throws Exception {
		// The slot's resource entry name labels the wait in its timeout message.
		until("a picture in slot " + room.getResources().getResourceEntryName(slot), 10000, new Callable<Boolean>() {
			public Boolean call() {
				return playing(video(room, slot));
			}
		});
	}

	@Test
	public void passwordRoomThenMicsPlayTheBigVideoSwitchesAndAPrivateMicIsWatched() throws Exception {
		roomTab("10001", "pass10001");
		RoomActivity locked = enter("午夜电台");
		awaitText("请输入房间密码", 10000);
		typeInDialog("请输入房间密码", "1234");
		clickText("确定");
		awaitText("密码错误，请重新输入房间密码", 10000);
		// A wrong password brings a new prompt, and the audience still shows as empty.
		assertNotNull("not in the room yet", shown("暂时没有观众"));
		typeInDialog("密码错误，请重新输入房间密码", "8888");
		clickText("确定");
		// The right password enters the room, whose audience shows 1.
		awaitText("观众(1)", 10000);
		click(locked, R.id.btnBack);
		host.runUntil(MainActivity2.class, 5000);

		// 音乐之声: 阿杰 on mic 0, 小雨 on mic 1, mic 2 free, 大伟 on a private mic
		RoomActivity room = enter("音乐之声");
		awaitPlaying(room, R.id.ll_videoview_big);
		awaitPlaying(room, R.id.ll_videoview_bottom_left);
		// Mic 0 starts in the big slot and mic 1 in the bottom left.
		assertEquals(0, video(room, R.id.ll_videoview_big).getPlayIndex());
		assertTrue("mic 2 has nobody", !playing(video(room, R.id.ll_videoview_bottom_right)));

		VideoView mic1 = video(room, R.id.ll_videoview_bottom_left);
		assertEquals(1, mic1.getPlayIndex());
		click(mic1);
		host.run(800);
		// A tap swaps the thumbnail with the big video by moving the same VideoView, so mic 0 ends
		// up bottom left.
		assertSame("the tapped mic is the big video", mic1, video(room, R.id.ll_videoview_big));
		assertEquals(0, video(room, R.id.ll_videoview_bottom_left).getPlayIndex());
		// The anchor name follows the big video.
		assertEquals("小雨", ((android.widget.TextView) room.findViewById(R.id.txtAnchorName)).getText().toString());

		clickText("私麦");
		awaitText("大伟", 5000);
		ListView privateMics = (ListView) room.findViewById(R.id.hlv_private_mic_listview);
		assertEquals(1, privateMics.getCount());
		// Clicks position 0 with id 0, the single private mic.
		privateMics.performItemClick(privateMics.getChildAt(0), 0, 0);
		host.run(0);
		until("the private mic in the big video", 10000, new Callable<Boolean>() {
			public Boolean call() {
				VideoView big = video(room, R.id.ll_videoview_big);
				// The big slot must hold a VideoView other than the swapped mic 1, with its
				// private close icon visible, and playing.
				return big != mic1 && big.findViewById(R.id.iv_close_private).getVisibility() == View.VISIBLE && playing(big);
			}
		});
		// The thumbnail row is hidden with GONE while a private mic fills the big slot.
		assertEquals("the thumbnails make way", View.GONE, room.findViewById(R.id.ll_videoview_bottom_left).getVisibility());
	}

	@Test
	public void onAMobileNetworkTheRoomListOpensNoRoom() throws Exception {
		roomTab("10001", "pass10001");
		// The reported connection is switched to mobile before the tap.
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		clickText("音乐之声");
		assertEquals("请打开网络或WiFi", ShadowToast.getTextOfLatestToast());
		host.run(500);
		// After 500 ms no room has opened and the home is still on top.
		assertTrue(host.top() instanceof MainActivity2);
	}
}
