package com.eldanex.pingguocommerce.event.listener;

/**
 * An object a home page registers on the event bus (EventManager's) while it needs the events its
 * @Subscribe methods take.
 */
public interface EventSubscriber {
}
