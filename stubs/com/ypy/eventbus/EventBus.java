/*
 * Stand-in for the com.ypy.eventbus repackage of EventBus 2: hands each call on to
 * de.greenrobot:eventbus 2.4.0, which has the same API (onEvent methods).
 */
package com.ypy.eventbus;

public class EventBus {
	private static final EventBus defaultInstance = new EventBus();

	private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

	public static EventBus getDefault() {
		return defaultInstance;
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
