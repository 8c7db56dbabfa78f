/*
 * Checks that an entered live counts a second viewer in its audience, and that an upward swipe
 * moves the live pager to the next live. The swipe is built from raw touch events sent to the
 * activity, then the paused main looper is idled so the pager can settle before polling starts.
 */
package com.eldanex.commerce.live;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.lib.widget.PageLiveView;
import com.eldanex.commerce.sdk.ui.RoomLoadingView;
import com.eldanex.commerce.ui.home.LivePageActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** D1-D3: a live from the list plays with its anchor and audience; a swipe opens the next live. */
public class LiveWatchTest extends LiveTestBase {

	@Test
	public void aLiveFromTheListPlaysAndASwipeOpensTheNext() throws Exception {
		// A second viewer joins first, so the audience should read 2.
		final RoomPeer other = new RoomPeer(10008, LIVE_ROOM, false);
		final LivePageActivity live = enterLive("10001", "pass10001", "小红");
		until("the audience counts the other viewer", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return shows("2人");
			}
		});
		other.leave();

		swipeUp(live);
		// The next live counts as playing once its anchor's name shows and no RoomLoadingView is
		// left in the window, with up to 15000 ms allowed.
		until("the next live plays", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return shows("阿杰") && first(live.getWindow().getDecorView(), RoomLoadingView.class) == null;
			}
		});
		// Index 1 shows the swipe moved the pager exactly one page from the first live.
		assertEquals(1, ((PageLiveView) live.findViewById(com.eldanex.commerce.R.id.live_pager)).getCurrentIndex());
	}

	/** Drags a finger up over the screen, slowly, and lets the pager settle. */
	private void swipeUp(LivePageActivity live) throws Exception {
		View root = live.getWindow().getDecorView();
		// Every event shares the down time t, as one MotionEvent gesture requires; move times rise
		// by 100 ms per step.
		long t = SystemClock.uptimeMillis();
		float x = root.getWidth() / 2f;
		float y = root.getHeight() * 0.45f;
		// The finger starts at 45% of the height and travels 35% of it: on a 1000 px window, from
		// 450 up to 100 in ten 35 px steps.
		float distance = root.getHeight() * 0.35f;
		live.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			live.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x, y - distance * step / 10f, 0));
		}
		// The up event comes 100 ms after the last move, at the final point, so the gesture stays
		// slow.
		live.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - distance, 0));
		// Advances the paused main looper one second so the pager's settling and posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
