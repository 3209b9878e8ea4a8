package app.garvatix.bdsmdating.contacts.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrovio.library.app.BaseFragment;

import java.util.List;

/**
 * Pager over the contact list pages. Page i is the i-th fragment of the given list; pages have no
 * titles because the tab labels are separate views.
 */
public class ContactsPageAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> mPageList;

    public ContactsPageAdapter(@NonNull FragmentManager fm, List<BaseFragment> pageList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPageList = pageList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mPageList.get(position);
    }

    @Override
    public int getCount() {
        return mPageList == null ? 0 : mPageList.size();
    }
}
