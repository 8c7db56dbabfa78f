/*
 * Sends from the live's message panel: an empty or blank line is refused with a toast, a chat line
 * shows back in the room, and a barrage is caught as a FlyItemLayout added to runnerLayout.
 */
package com.eldanex.commerce.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.ui.FlyItemLayout;
import com.eldanex.commerce.sdk.ui.LiveViewBuilder;
import com.eldanex.commerce.ui.home.LivePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** D4: chat lines and barrages go out to the room and come back; an empty line is refused. */
public class LiveChatTest extends LiveTestBase {

	@Test
	public void aChatLineAndABarrageComeBackAnEmptyLineIsRefused() throws Exception {
		final LivePageActivity live = enterLive("10001", "pass10001", "小红");
		click(live.findViewById(LiveViewBuilder.BOTTOM_BAR_MESSAGE));
		final EditText input = (EditText) live.findViewById(R.id.et_input_message_panel);

		// An empty field and a field of spaces give different toasts.
		click(live, R.id.btn_send_message_panel);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		input.setText("   ");
		click(live, R.id.btn_send_message_panel);
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());

		input.setText("大家好");
		click(live, R.id.btn_send_message_panel);
		untilShown("大家好");

		final List<View> flown = recordAdded((ViewGroup) live.findViewById(R.id.runnerLayout));
		// sends less than a second apart are held back
		click(live, R.id.tb_messagePanel_fly_msg);
		input.setText("弹幕来了");
		click(live, R.id.btn_send_message_panel);
		// Each poll clicks send again, because a send less than a second after the last is held
		// back. The field empties once the barrage is taken.
		until("the barrage is taken", 3000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				click(live, R.id.btn_send_message_panel);
				return input.getText().length() == 0;
			}
		});
		until("the barrage flies", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The barrage counts only when the first view added is a FlyItemLayout holding a
				// fly_msg view with the sent text.
				return !flown.isEmpty() && flown.get(0) instanceof FlyItemLayout && find(flown.get(0), "fly_msg", "弹幕来了") != null;
			}
		});
	}
}
