package com.eldanex.commerce.live;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.ui.RoomLoadingView;
import com.eldanex.commerce.ui.home.LivePageActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Signs in, opens a live from the home's live list and reads what the room's windows show. */
public abstract class LiveTestBase extends AppTestBase {
	protected static final int LIVE_ROOM = 5100002;
	protected static final long ANCHOR = 10002;

	/** From the launcher as this user, the live list tab, a tap on the anchor's entry: the live plays. */
	protected LivePageActivity enterLive(String account, String password, final String anchorName) throws Exception {
		signIn(account, password);
		clickText("直播");
		until("the live list names " + anchorName, 15000, new Callable<Boolean>() {
			public Boolean call() {
				return find(host.top().getWindow().getDecorView(), "tv_name", anchorName) != null;
			}
		});
		click(find(host.top().getWindow().getDecorView(), "tv_name", anchorName));
		final LivePageActivity live = host.runUntil(LivePageActivity.class, 15000);
		assertNotNull("the live screen", live);
		until("playback of " + anchorName, 15000, new Callable<Boolean>() {
			public Boolean call() {
				return shows(anchorName) && first(live.getWindow().getDecorView(), RoomLoadingView.class) == null;
			}
		});
		return live;
	}

	/** Waits for the anchor's follow button, taps it and waits for the room's "followed" line. */
	protected void followAnchor(final LivePageActivity live, String anchorName) throws Exception {
		until("the follow button", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return live.findViewById(R.id.li_btn_follow).isShown();
			}
		});
		click(live, R.id.li_btn_follow);
		untilShown("关注了" + anchorName);
	}

	/** Clicks the view, or the nearest clickable one around it (a list row around its text). */
	@Override
	protected void click(View view) throws Exception {
		assertNotNull("a view to click", view);
		while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		super.click(view);
	}

	/** Clicks the shown text, in the top window that shows it (screen, dialog, pop-up). */
	protected void clickText(String text) throws Exception {
		View view = null;
		for (View root : windows()) {
			View found = find(root, null, text);
			view = found != null ? found : view;
		}
		assertNotNull("a view showing " + text, view);
		click(view);
	}

	/** The back key on the dialog shown on top. */
	protected void backOnDialog() throws Exception {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.getWindow().getDecorView().isShown()) {
				shown.add(dialog);
			}
		}
		assertFalse("a dialog on top", shown.isEmpty());
		shown.get(shown.size() - 1).onBackPressed();
		host.run(0);
	}

	/** The top screen's window, the shown dialogs' windows and a shown pop-up menu, top last. */
	protected List<View> windows() {
		List<View> roots = new ArrayList<View>();
		roots.add(host.top().getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// a dialog of a screen underneath stays "showing" but is not shown
			if (dialog.isShowing() && dialog.getWindow().getDecorView().isShown()) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView());
		}
		return roots;
	}

	/** A shown view with this id name (any when null) whose text is this text (any when null). */
	protected static View find(View root, String idName, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		boolean idMatches = idName == null || (root.getId() > 0 && idName.equals(entryName(root)));
		boolean textMatches = text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString()));
		if (idMatches && textMatches && (text != null || idName != null)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), idName, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String entryName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A shown view of the live screen or its dialogs with this id name. */
	protected View shown(String idName) {
		View found = null;
		for (View root : windows()) {
			View v = find(root, idName, null);
			found = v != null ? v : found;
		}
		return found;
	}

	/** Whether the text shows in the top screen or a shown dialog (as part of a text view's text). */
	protected boolean showsAnywhere(String text) {
		for (View root : windows()) {
			if (contains(root, text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (contains(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected void untilShown(final String text) throws Exception {
		until(text + " shown", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return showsAnywhere(text);
			}
		});
	}

	/** The next packet of this type the other client receives (after its type), the app running meanwhile. */
	protected ByteBuffer receive(final RoomPeer peer, final int type) throws Exception {
		final ByteBuffer[] got = new ByteBuffer[1];
		until("packet " + type + " at the other client", 15000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				got[0] = peer.poll(type);
				return got[0] != null;
			}
		});
		return got[0];
	}

	/**
	 * Records the views put into this group from now on. Robolectric runs an animation to its end within
	 * one turn of the looper, so a view that only crosses the screen (a fly line, a gift show) is read here.
	 */
	protected static List<View> recordAdded(ViewGroup group) {
		final List<View> added = new ArrayList<View>();
		group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				added.add(child);
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return added;
	}
}
