// Stand-in for the RongCloud IMKit SDK: holds the unread-count observer type (RongIM tells the observers).
package io.rong.imkit.manager;

public class UnReadMessageManager {

    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }
}
