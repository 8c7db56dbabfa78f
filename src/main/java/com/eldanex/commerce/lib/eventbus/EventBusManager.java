package com.eldanex.commerce.lib.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus. HTTP replies, room packets and screen events all travel on it as
 * objects of their own class.
 */
public class EventBusManager {
	private static final EventBusManager INSTANCE = new EventBusManager();

	public EventBus mEventBus;

	private EventBusManager() {
	}

	public static EventBusManager getInstance() {
		return INSTANCE;
	}

	/** Sets up the bus for this run of the application; called once from Application.onCreate. */
	public void registerDefault() {
		mEventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
	}

	private EventBus bus() {
		if (mEventBus == null) {
			registerDefault();
		}
		return mEventBus;
	}

	public void register(Object subscriber) {
		if (!bus().isRegistered(subscriber)) {
			bus().register(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		if (bus().isRegistered(subscriber)) {
			bus().unregister(subscriber);
		}
	}

	public void post(Object event) {
		bus().post(event);
	}
}
