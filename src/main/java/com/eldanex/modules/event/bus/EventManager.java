package com.eldanex.modules.event.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The event bus as the home pages reach it: the same bus BusProvider hands out.
 */
public class EventManager {
	private static final EventManager INSTANCE = new EventManager();

	public static EventManager getInstance() {
		return INSTANCE;
	}

	public EventBus getBus() {
		return BusProvider.getInstance().getBus();
	}
}
