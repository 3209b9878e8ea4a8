/*
 * Registration step where the user picks an age on a looping wheel. The ages run from the
 * configured minimum up to one below the configured maximum. The chosen age goes into the shared
 * RegisterBean both when the wheel settles on an item and once at setup, so the bean has an age
 * even if the wheel is never touched. The step never blocks going on, and it shows no prompt text
 * of its own.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.ViewUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

@Layout(layout = "fragment_register_age")
public class AgeFragment extends SignFragment {

    @BindView private WheelView mWheelView;
    @BindView protected TextView tvPrompt;
    protected RegisterBean registerBean;

    private int minAge;
    private int maxAge;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();
        minAge = ViewUtils.getInteger(R.integer.app_default_min_age);
        maxAge = ViewUtils.getInteger(R.integer.app_default_max_age);
        initWithPick();
    }

    private void initWithPick() {
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext())); // 文本数据源
        mWheelView.setWheelSize(5); // 显示行数
        mWheelView.setWheelData(createArrays());
        mWheelView.setSkin(WheelView.Skin.Holo); // 皮肤
        mWheelView.setLoop(true);
        mWheelView.setWheelClickable(true);

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String value) {
                // The wheel index is an offset from minAge. With minAge 18, position 2 stores 20.
                registerBean.setAge(minAge + position);
                onAgeSetted(minAge + position);
            }
        });

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = ViewUtils.getColor(R.color.color_register_wheel);
        style.selectedTextColor = ViewUtils.getColor(R.color.colorAccent);
        style.holoBorderColor = ViewUtils.getColor(R.color.colorAccent);
        mWheelView.setStyle(style);

        int defaultAge;
        // Any positive age already in the bean counts as an earlier choice and is restored;
        // otherwise the configured default age is used.
        if (registerBean.age > 0)
            defaultAge = registerBean.age;
        else
            defaultAge = ViewUtils.getInteger(R.integer.app_default_age);
        // Turns the age back into a wheel index. This assumes the age lies within minAge to maxAge
        // - 1.
        mWheelView.setSelection(defaultAge - minAge);
        // Written explicitly because setting the selection is not relied on to fire the item
        // listener.
        registerBean.setAge(defaultAge);
    }

    private ArrayList<String> createArrays() {
        ArrayList<String> ages = new ArrayList<>();
        // With minAge 18 and maxAge 80 this makes 62 entries, "18" to "79", so maxAge itself is
        // never offered.
        int count = maxAge - minAge;
        for (int i = 0; i < count; i++) {
            ages.add((minAge + i) + "");
        }
        return ages;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void displayPrompt(String tips) {

    }

    /**
     * Hook for subclasses; the base step only hides the prompt.
     */
    protected void onAgeSetted(int age) {
        tvPrompt.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean canContinue() {
        return true;
    }

}
