package com.eldanex.commerce.messages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.MessageDetailActivity;
import com.eldanex.commerce.ui.home.SystemMessageActivity;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** I1: the system notices from the home's message icon: pages, an item's detail, read and deleted marks kept. */
public class SystemNoticesTest extends AppTestBase {

	@Test
	public void noticesPagedReadAndDeletedKept() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		click(main, R.id.iv_msg);
		SystemMessageActivity notices = host.runUntil(SystemMessageActivity.class, 5000);
		assertNotNull("the notices screen", notices);
		final RecyclerView list = (RecyclerView) notices.findViewById(R.id.rcl_message);
		until("the first page", 10000, () -> list.getAdapter().getItemCount() == 20);
		assertTrue(shows("直播规范"));
		assertTrue(shows("01月22日 18:34"));

		// Scrolling to the last row asks for the next page, which is appended.
		list.scrollToPosition(19);
		until("the second page", 10000, () -> list.getAdapter().getItemCount() == 22);

		// The newest notice opens its detail and is marked read.
		list.scrollToPosition(0);
		host.run(100);
		click(row(list, 0));
		MessageDetailActivity detail = host.runUntil(MessageDetailActivity.class, 5000);
		assertNotNull("the notice's detail", detail);
		assertTrue(shows("直播内容须遵守平台规范，违规将被封禁。"));
		detail.finish();
		assertTrue(host.runUntil(SystemMessageActivity.class, 5000) == notices);
		// Back on the list, it starts again from page 1.
		until("page 1 again", 10000, () -> list.getAdapter().getItemCount() == 20);

		// The second notice is deleted with a long press and the dialog's confirm.
		row(list, 1).performLongClick();
		GAlertDialog dialog = (GAlertDialog) ShadowDialog.getLatestDialog();
		dialog.getPositiveBtn().performClick();
		host.run(100);
		assertEquals(19, list.getAdapter().getItemCount());

		// Opened again, the list comes from the server with the marks kept on this device.
		notices.finish();
		host.runUntil(MainActivity2.class, 5000);
		click(main, R.id.iv_msg);
		notices = host.runUntil(SystemMessageActivity.class, 5000);
		final RecyclerView again = (RecyclerView) notices.findViewById(R.id.rcl_message);
		until("the first page again", 10000, () -> again.getAdapter().getItemCount() == 19);
		assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.iv_msg_unread).getVisibility());
		assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.iv_msg_unread).getVisibility());
		assertEquals("维护公告", ((TextView) row(again, 1).findViewById(R.id.tv_msg_type)).getText().toString());
	}

	private static View row(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item_rootview);
	}
}
