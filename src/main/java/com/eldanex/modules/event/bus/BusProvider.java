package com.eldanex.modules.event.bus;

import com.eldanex.commerce.lib.eventbus.EventBusManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands out the app's one event bus (EventBusManager's), on which HTTP replies arrive as events of
 * their bean class.
 */
public class BusProvider {
	private static final BusProvider INSTANCE = new BusProvider();

	public static BusProvider getInstance() {
		return INSTANCE;
	}

	public EventBus getBus() {
		EventBusManager manager = EventBusManager.getInstance();
		if (manager.mEventBus == null) {
			manager.registerDefault();
		}
		return manager.mEventBus;
	}
}
