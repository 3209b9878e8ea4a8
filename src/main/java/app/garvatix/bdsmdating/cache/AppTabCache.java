/*
 * Keeps one shared int, the contacts tab value, starting at 0, in a single lazily created
 * instance.
 */
package app.garvatix.bdsmdating.cache;

public class AppTabCache {
    private int contactsTab = 0;

    private static volatile AppTabCache mInstance;

    public static AppTabCache getInstance() {
        // Double-checked locking on the volatile field creates exactly one instance.
        if (mInstance == null) {
            synchronized (AppTabCache.class) {
                if (mInstance == null) {
                    mInstance = new AppTabCache();
                }
            }
        }
        return mInstance;
    }

    public int getContactsTab() {
        return contactsTab;
    }

    public void setContactsTab(int contactsTab) {
        this.contactsTab = contactsTab;
    }
}
