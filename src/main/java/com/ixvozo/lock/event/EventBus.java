package com.ixvozo.lock.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

/**
 * One Otto bus per name, so that every screen that asks for the same name shares it.
 */
public class EventBus {
    private static final HashMap<String, Bus> buses = new HashMap<String, Bus>();

    public static synchronized Bus getEventBus(String name, ThreadEnforcer enforcer) {
        Bus bus = buses.get(name);
        if (bus == null) {
            bus = new Bus(enforcer, name);
            buses.put(name, bus);
        }
        return bus;
    }
}
