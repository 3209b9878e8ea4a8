/*
 * Shows the sexuality options as tags and, on each click, stores the clicked entry's numeric key
 * in the RegisterBean. The value is driven by clicks rather than selection sets, so it always
 * follows the last tag clicked. canContinue rejects only negative values.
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
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;

@Layout(layout = "fragment_register_sexuality")
public class SexualityFragment extends SignFragment implements TagFlowLayout.OnTagClickListener{

    @BindView
    private TextView tvPrompt;
    @BindView
    private TagFlowLayout flSexuality;

    @BindRes
    private int itemFlowLayout;

    protected LayoutInflater mLayoutInflater;

    protected RegisterBean registerBean;
    /**
     * Kept so that a clicked position can be mapped back to its entry.
     */
    private List<Map.Entry<String, String>> sexualityDataList;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RInject.getInstance().inject(this);
        this.registerBean = RegisterBean.getInstance();
        mLayoutInflater = LayoutInflater.from(mContext);

        sexualityDataList = SelectorManager.getInstance().getSexuality().getCacheDataList();
        flSexuality.setAdapter(new TagAdapter<Map.Entry<String, String>>(sexualityDataList) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flSexuality, false);
                tv.setText(entry.getValue());
                return tv;
            }
        });
        // Clicks, not selection changes, update the bean.
        flSexuality.setOnTagClickListener(this);
    }

    @Override
    public boolean canContinue() {
        // Only a negative value counts as unset, so zero passes.
        if (registerBean.getSexuality() < 0) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_sexuality));
            return false;
        }
        return true;
    }

    @Override
    public void displayPrompt(String content) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(content);
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        Map.Entry<String, String> entry = sexualityDataList.get(position);
        // Overwrites the bean on every click; for example, a tag with key "2" sets the sexuality
        // to 2, and clicking the same tag again leaves it unchanged. A key that is not numeric
        // throws NumberFormatException.
        registerBean.setSexuality(Integer.parseInt(entry.getKey()));
        return true;
    }
}
