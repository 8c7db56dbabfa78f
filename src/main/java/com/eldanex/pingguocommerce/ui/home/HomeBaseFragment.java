/*
 * Base fragment for home pages. It offers null-tolerant show and hide helpers, event-bus register
 * and unregister helpers, and toasts that appear only while the fragment is resumed. onResume and
 * onPause toggle a flag that showToast and showNetworkError check, and onPause also dismisses any
 * ToastUtils toast. onClick and refresh are empty hooks for subclasses.
 */
package com.eldanex.pingguocommerce.ui.home;

import android.support.v4.app.Fragment;
import android.view.View;

import com.eldanex.modules.event.bus.EventManager;
import com.eldanex.modules.util.ToastUtils;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.event.listener.EventSubscriber;

public class HomeBaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * True only between onResume and onPause; toasts requested outside that window are dropped,
	 * not queued.
	 */
	private boolean resumed = false;

	protected static void hide(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	protected static void registerListener(EventSubscriber subscriber) {
		if (subscriber != null) {
			EventManager.getInstance().getBus().register(subscriber);
		}
	}

	protected static void show(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	protected static void unregisterListener(EventSubscriber subscriber) {
		if (subscriber != null) {
			EventManager.getInstance().getBus().unregister(subscriber);
		}
	}

	/**
	 * Searches the host activity's view tree, not this fragment's own view; getActivity() is null
	 * once the fragment is detached.
	 */
	protected final View findViewOf(int viewId) {
		return getActivity().findViewById(viewId);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		ToastUtils.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	protected final void showNetworkError() {
		if (resumed) {
			ToastUtils.show(getActivity(), R.string.tip_network_error);
		}
	}

	public void refresh() {
	}

	public final void showToast(String text) {
		if (resumed) {
			ToastUtils.show(getActivity(), text);
		}
	}

}
