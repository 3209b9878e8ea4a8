package com.ixrovio.library.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its page weakly, so pending messages do not keep a closed page
 * in memory. Subclasses read the page through {@link #ref}.
 */
public abstract class UIHandler<T> extends Handler {

    protected WeakReference<T> ref;

    public UIHandler(T target) {
        super(Looper.getMainLooper());
        ref = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
