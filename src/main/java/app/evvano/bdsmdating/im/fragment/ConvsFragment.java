/*
 * Hosts RongIM's conversation list inside this fragment. It installs PrivateMsgDataProcessor in
 * the global list config, then puts a ConversationListFragment with an empty-state layout into
 * mPageLayout. It logs in to IM on every resume, and it keeps a bus registration that is removed
 * on detach or destroy.
 */
package app.evvano.bdsmdating.im.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.evvano.bdsmdating.im.IMService;
import app.evvano.bdsmdating.im.R;
import app.evvano.bdsmdating.im.processor.PrivateMsgDataProcessor;
import app.evvano.bdsmdating.im.widget.ConvsListEmptyLayout;

import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.BusProvider;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversationlist.ConversationListFragment;

@Layout(layout = "fragment_conversion")
public class ConvsFragment extends BaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //配置不聚合的会话类型并获取实例
        RongConfigCenter.conversationListConfig().setDataProcessor(new PrivateMsgDataProcessor());

        //融云SDK会话列表
        ConversationListFragment fragment = new ConversationListFragment();
        // Shown by the list fragment when it has no conversations.
        fragment.setEmptyView(new ConvsListEmptyLayout(getContext()));//设置空布局

        // The child manager ties the list fragment's lifecycle to this fragment rather than to the
        // activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mPageLayout, fragment);
        // Allows the commit even if the host's state is already saved, where a plain commit would
        // throw; the transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        // onViewCreated can run again when the view is recreated, and this check prevents a second
        // registration.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }

    }


    @Override
    protected void onHiddenChanged() {
        isVisible();
    }


    @Override
    public void onResume() {
        // Runs on every return to the screen, so a dropped IM connection is retried here.
        super.onResume();
        //判断IM是否登录
        IMService.getInstance().loginInIM();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both onDetach and onDestroy unregister. The isRegistered check turns whichever runs
        // second into a no-op.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

}
