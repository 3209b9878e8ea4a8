/*
 * Finds a selector on SelectorManager by reflection, lists its cached entries by value and
 * preselects the current key. On save it hands back the selector name and the picked key. In role
 * mode the list is multi-choice, keys are read as numbers whose sum is the value, and a click
 * handler keeps the Unsure key apart from the others. The arguments carry every input that
 * onViewCreated needs to rebuild the list; the listener is set separately.
 */
package com.ixrovio.dating.basic.profiles.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the options of one selector, found by its simple class name, and returns the picked key
 * together with that same name. Role is multi-choice: the keys are summed, and "Unsure" cannot be
 * combined with another role.
 */
public class FieldPickDialog extends DialogFragment {
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_SELECTOR = "arg_selector";
    private static final String ARG_CHECKED = "arg_checked";
    private static final String ARG_IS_ROLE = "arg_is_role";

    @BindView
    private TextView tvTitle;
    @BindView
    private ListView mListView;

    private String selectorName;
    private boolean isRole;
    /**
     * Starts empty, so a missing selector or a null cache gives an empty list rather than null.
     * Otherwise it is replaced by the selector's own cached list.
     */
    private List<Map.Entry<String, String>> dataList = new ArrayList<>();
    private OnFieldPickedListener mListener;

    public interface OnFieldPickedListener {
        void onFieldPicked(String fieldName, String checkedValue);
    }

    public static FieldPickDialog newInstance(String title, String selectorName, String checkedValue, boolean isRole) {
        FieldPickDialog dialog = new FieldPickDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SELECTOR, selectorName);
        args.putString(ARG_CHECKED, checkedValue);
        args.putBoolean(ARG_IS_ROLE, isRole);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnFieldPickedListener listener) {
        mListener = listener;
    }

    /**
     * Returns the SelectorManager selector whose class has this simple name, or null.
     */
    public static SelectorBase findSelector(String simpleName) {
        SelectorManager manager = SelectorManager.getInstance();
        // Scans the public no-argument methods of SelectorManager, inherited ones included, whose
        // declared return type is a SelectorBase with the wanted simple name. The first call that
        // succeeds wins.
        for (Method method : SelectorManager.class.getMethods()) {
            if (method.getParameterTypes().length != 0
                    || !SelectorBase.class.isAssignableFrom(method.getReturnType())
                    || !method.getReturnType().getSimpleName().equals(simpleName)) {
                continue;
            }
            try {
                return (SelectorBase) method.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_field_pick, container, false);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, the title and list stay unset and the list is empty.
        if (args == null) {
            return;
        }
        selectorName = args.getString(ARG_SELECTOR);
        isRole = args.getBoolean(ARG_IS_ROLE);
        String checked = args.getString(ARG_CHECKED);
        tvTitle.setText(args.getString(ARG_TITLE));

        SelectorBase selector = findSelector(selectorName);
        // A missing selector or a null cache keeps the empty list.
        if (selector != null && selector.getCacheDataList() != null) {
            dataList = selector.getCacheDataList();
        }
        List<String> labels = new ArrayList<>();
        // Labels follow dataList order, so a list position indexes the same entry in dataList.
        for (Map.Entry<String, String> entry : dataList) {
            labels.add(entry.getValue());
        }
        mListView.setChoiceMode(isRole ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(view.getContext(), isRole
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, labels));

        // Preselect the current value: a single key, or for role every key contained in the sum.
        long total = isRole && !TextUtils.isEmpty(checked) && TextUtils.isDigitsOnly(checked) ? Long.parseLong(checked) : 0;
        // For example, a stored sum of 5 checks keys 1 and 4 but not 2. This matches the sum only
        // when the role keys are distinct powers of two.
        for (int i = 0; i < dataList.size(); i++) {
            String key = dataList.get(i).getKey();
            if (isRole) {
                if (TextUtils.isDigitsOnly(key) && (total & Long.parseLong(key)) != 0) {
                    mListView.setItemChecked(i, true);
                }
            } else if (key.equals(checked)) {
                // Outside role mode only the entry whose key equals the checked string is checked;
                // a null checked value matches none.
                mListView.setItemChecked(i, true);
            }
        }

        // Single-choice mode needs no click listener, because ListView unchecks the previous row
        // itself.
        if (isRole) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    keepUnsureExclusive(position);
                }
            });
        }
    }

    /**
     * Checking "Unsure" unchecks every other role; checking another role unchecks "Unsure".
     */
    private void keepUnsureExclusive(int clicked) {
        // Unchecking a row never affects the others.
        if (!mListView.isItemChecked(clicked)) {
            return;
        }
        boolean clickedUnsure = SelectorManager.MustacheRole.KEY_UNSURE.equals(dataList.get(clicked).getKey());
        for (int i = 0; i < dataList.size(); i++) {
            if (i == clicked) {
                continue;
            }
            boolean isUnsure = SelectorManager.MustacheRole.KEY_UNSURE.equals(dataList.get(i).getKey());
            // If the clicked row is Unsure, every other row clears. Otherwise only the Unsure row
            // clears, so checking a second role keeps the first one checked.
            if (clickedUnsure || isUnsure) {
                mListView.setItemChecked(i, false);
            }
        }
    }

    @OnClick(ids = {"btnCancel", "btnSave"})
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave && mListener != null) {
            String value = pickedValue();
            // An empty value, meaning nothing was picked or the sum is zero, is not reported, but
            // the dialog still closes.
            if (!TextUtils.isEmpty(value)) {
                mListener.onFieldPicked(selectorName, value);
            }
        }
        dismissAllowingStateLoss();
    }

    private String pickedValue() {
        if (!isRole) {
            int pos = mListView.getCheckedItemPosition();
            // getCheckedItemPosition returns -1 when nothing is checked, which gives an empty
            // string.
            return pos >= 0 && pos < dataList.size() ? dataList.get(pos).getKey() : "";
        }
        long sum = 0;
        // Positions that were never checked read as false.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < dataList.size(); i++) {
            // For example, checked keys 1 and 4 give "5"; keys that are not digits are left out.
            if (checked.get(i) && TextUtils.isDigitsOnly(dataList.get(i).getKey())) {
                sum += Long.parseLong(dataList.get(i).getKey());
            }
        }
        return sum > 0 ? String.valueOf(sum) : "";
    }
}
