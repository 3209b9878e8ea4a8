/*
 * Registration step that shows the gender options in a grid through GenderListAdapter in
 * single-choice mode. The adapter reports each click as a numeric string, which is parsed and
 * stored as the gender in the shared RegisterBean. canContinue lets the user go on only when the
 * stored gender is positive. Otherwise it shows a prompt asking for a gender.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.adapter.GenderListAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;

@Layout(layout = "fragment_register_gender")
public class GenderFragment extends SignFragment implements GenderListAdapter.OnItemClickListener {

    @BindView protected GridView gvGender;
    @BindView protected TextView tvPrompt;
    protected RegisterBean registerBean;

    protected GenderListAdapter genderAdapter;
    protected String selectedGender = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();
        makeGenderAdapter();
    }

    protected void makeGenderAdapter() {
        // Seeded with selectedGender, which is "" when the view is first created, so no gender
        // from the bean is marked at this point.
        Set<String> selectedGenders = new HashSet<>();
        selectedGenders.add(selectedGender);
        genderAdapter = new GenderListAdapter(mContext, selectedGenders, false);
        genderAdapter.setListener(this);
        gvGender.setAdapter(genderAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means no gender chosen yet
        selectedGender = registerBean.getGender() != -1 ? "" + registerBean.getGender() : "";
        // Only the no-gender case resets the adapter to a set holding just "". A stored gender of
        // 2 gives "2", and the adapter keeps its current set.
        if (TextUtils.isEmpty(selectedGender)) {
            Set<String> selectedGenders = new HashSet<>();
            selectedGenders.add(selectedGender);
            genderAdapter.setSelectedSet(selectedGenders);
            genderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(String genders) {
        tvPrompt.setVisibility(View.INVISIBLE);
        this.selectedGender = genders;
        // Deselecting every option reports "0", which is stored as 0; canContinue treats it as unset.
        registerBean.setGender(Integer.parseInt(selectedGender));
        onGenderSetted(selectedGender);
    }

    @Override
    public void displayPrompt(String tips) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(tips);
    }

    @Override
    public boolean canContinue() {
        // -1 marks a gender that was never chosen, 0 a deselected one.
        if (registerBean.getGender() <= 0) {
            // The prompt is filled in with the gender label.
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_gender));
            return false;
        }
        return true;
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void onGenderSetted(String genders) {

    }

}
