package com.ixrovio.library.rxbus;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's event bus: an RxBus {@link Bus} that may be used from any thread and remembers who is
 * registered, so {@link #isRegistered(Object)} can be asked and double (un)registration is a no-op.
 */
public class BusProvider extends Bus {

    private static volatile BusProvider mInstance;

    private final Set<Object> mRegistered = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    public static BusProvider getInstance() {
        if (mInstance == null) {
            synchronized (BusProvider.class) {
                if (mInstance == null) {
                    mInstance = new BusProvider();
                }
            }
        }
        return mInstance;
    }

    private BusProvider() {
        super(ThreadEnforcer.ANY);
    }

    /**
     * Registers the @Subscribe methods of object; does nothing when it is already registered.
     */
    @Override
    public void register(Object object) {
        if (object == null || !mRegistered.add(object)) {
            return;
        }
        super.register(object);
    }

    /**
     * Unregisters object; does nothing when it is not registered.
     */
    @Override
    public void unregister(Object object) {
        if (object == null || !mRegistered.remove(object)) {
            return;
        }
        super.unregister(object);
    }

    /**
     * @return whether object is registered on the bus
     */
    public boolean isRegistered(Object object) {
        return object != null && mRegistered.contains(object);
    }
}
