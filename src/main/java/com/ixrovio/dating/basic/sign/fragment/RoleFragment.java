/*
 * Lets the user pick one or more roles from a tag flow layout and stores the sum of the chosen
 * entries' keys as the RegisterBean role. The "Unsure" tag cannot be combined with the others. The
 * adapter's onSelected records whether the tag just clicked was Unsure, and the set listener
 * relies on that flag from the same click to decide which side of the conflict to keep.
 * canContinue accepts only a positive role.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Layout(layout = "fragment_register_role")
public class RoleFragment extends SignFragment{

    @BindView
    private TextView tvPrompt;
    @BindView
    private TagFlowLayout flRole;

    @BindRes
    private int itemFlowLayout;

    protected LayoutInflater mLayoutInflater;

    protected RegisterBean registerBean;

    private List<Map.Entry<String, String>> roleDataList;
    private SelectorManager.MustacheRole mustacheRole;
    private TagAdapter<Map.Entry<String, String>> mTagAdapter;

    /**
     * A position in roleDataList, not a key, since the sum loop uses it as a list index.
     */
    private int index4unsure = 0;  // index of the "Unsure" option
    /**
     * Positions actually kept after the Unsure rule is applied; the role value is summed from this
     * set.
     */
    private Set<Integer> selectedRole = new HashSet<>();
    private boolean isUnsureClick = false;  // whether the "Unsure" option is clicked

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RInject.getInstance().inject(this);
        this.registerBean = RegisterBean.getInstance();

        mLayoutInflater = LayoutInflater.from(mContext);

        mustacheRole = SelectorManager.getInstance().getRole();
        roleDataList = mustacheRole.getCacheDataList();
        index4unsure = mustacheRole.findKey4Unsure();


        mTagAdapter = new TagAdapter<Map.Entry<String, String>>(roleDataList) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flRole, false);
                tv.setText(entry.getValue());
                return tv;
            }

            @Override
            public void onSelected(int pos, View view) {
                // Set on every tag selection and read by the set listener to tell which tag caused
                // the change.
                isUnsureClick = (pos == index4unsure);
            }
        };
        flRole.setAdapter(mTagAdapter); //初始化的数据
        flRole.setOnSelectListener(new CustomSelectListener(mustacheRole));
    }

    @Override
    public boolean canContinue() {
        // Zero means that nothing is selected, because the role is a sum of keys.
        if (registerBean.getRole() <= 0) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_role));
            return false;
        }
        return true;
    }

    @Override
    public void displayPrompt(String content) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(content);
    }


    class CustomSelectListener implements TagFlowLayout.OnSelectListener {

        private SelectorBase mSelector;

        public CustomSelectListener(SelectorBase selector) {
            this.mSelector = selector;
        }

        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            tvPrompt.setVisibility(View.INVISIBLE);

            // "Unsure" cannot be combined with any other role
            if (selectPosSet.contains(index4unsure)) {
                // When Unsure was just clicked, all other roles are dropped and the adapter is
                // told to show only Unsure.
                if (isUnsureClick) {
                    selectedRole.clear();
                    selectedRole.add(index4unsure);
                    mTagAdapter.setSelectedList(selectedRole);
                } else {
                    selectedRole.clear();
                    selectPosSet.remove(index4unsure);
                    selectedRole.addAll(selectPosSet);
                    mTagAdapter.setSelectedList(selectedRole);
                }
            } else {
                selectedRole.clear();
                selectedRole.addAll(selectPosSet);
            }

            // The sum runs over selectedRole rather than the raw set, so the removed tags do not
            // count.
            int value = 0;
            for (int key : selectedRole) {
                value += Integer.parseInt(roleDataList.get(key).getKey());
            }

            if (mSelector instanceof SelectorManager.MustacheRole) {
                registerBean.setRole(value);
            }
        }

    }
}
