package com.ixrovio.library.selector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.R;
import com.ixrovio.library.selector.annotation.BindByName;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One list of choices (key -> shown value) for a profile field, read from the assets file its
 * {@link BindByName} names. The file has one "key=value" per line, in display order; blank lines
 * and lines starting with '#' are skipped. Keys are numbers; keys of fields that may hold several
 * choices are powers of two, and such a field stores the sum of the picked keys (a bitmask).
 */
public abstract class SelectorBase {

    /** The key (or key sum) currently chosen, read by {@link #getData()}. */
    public String selected;

    private final List<Map.Entry<String, String>> mDataList = new ArrayList<>();

    /** Loads the data file; the SelectorManager calls it once, with the Context from its init. */
    public void init(Context context) {
        Objects.requireNonNull(context, "SelectorManager.init(Context) must run before a selector is used");
        BindByName bind = getClass().getAnnotation(BindByName.class);
        String prefix = "m_" + bind.dataPath().replace(".mustache", "") + "_";
        mDataList.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(bind.dataPath()), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int sep = line.indexOf('=');
                if (line.trim().isEmpty() || line.startsWith("#") || sep < 0) {
                    continue;
                }
                String key = line.substring(0, sep).trim();
                String value = line.substring(sep + 1).trim();
                if (bind.isMultiLanguage()) {
                    int resId = context.getResources().getIdentifier(prefix + key, "string", context.getPackageName());
                    if (resId != 0) {
                        value = context.getString(resId);
                    }
                }
                mDataList.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read selector data " + bind.dataPath(), e);
        }
    }

    /** All entries in file order (a copy). */
    public List<Map.Entry<String, String>> getCacheDataList() {
        return new ArrayList<>(mDataList);
    }

    /** The value of {@link #selected}. */
    public String getData() {
        return getData(selected);
    }

    /** The value(s) of {@link #selected}, read as {@link #getData(String, int)} does. */
    public String getData(int mutiKeyType) {
        return getData(selected, mutiKeyType);
    }

    /** The value of one key, "" for an empty or unknown key. */
    public String getData(String key) {
        for (Map.Entry<String, String> entry : mDataList) {
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * The values of several keys joined by ", ": with MUTI_KEY_TYPE_SUM (1) {@code key} is a sum
     * of keys, with MUTI_KEY_TYPE_OTHER (2) a comma-separated list of keys. "" when none is known.
     */
    public String getData(String key, int mutiKeyType) {
        if (mutiKeyType == SelectorManager.MUTI_KEY_TYPE_SUM) {
            return getMustacheData(TextUtils.isEmpty(key) ? null : Integer.valueOf(key.trim()), ", ", "");
        }
        List<String> values = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            for (String one : key.split(",")) {
                String value = getData(one.trim());
                if (!value.isEmpty()) {
                    values.add(value);
                }
            }
        }
        return TextUtils.join(", ", values);
    }

    /**
     * The values of the entries whose keys make up the sum {@code key}, in list order, joined by
     * {@code sep}; {@code defaultValue} when key is null or none matches.
     */
    public String getMustacheData(Integer key, String sep, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : mDataList) {
            if (isContains(key, Integer.parseInt(entry.getKey()))) {
                values.add(entry.getValue());
            }
        }
        return values.isEmpty() ? defaultValue : TextUtils.join(sep, values);
    }

    /** The entries whose keys make up the sum {@code keys} (empty for an empty text). */
    public Set<Map.Entry<String, String>> getDataSetByKeys(String keys) {
        Set<Map.Entry<String, String>> set = new LinkedHashSet<>();
        if (TextUtils.isEmpty(keys)) {
            return set;
        }
        int total = Integer.parseInt(keys.trim());
        for (Map.Entry<String, String> entry : mDataList) {
            if (isContains(total, Integer.parseInt(entry.getKey()))) {
                set.add(entry);
            }
        }
        return set;
    }

    /**
     * The keys that make up the sum {@code total}, comma-separated, in list order (type
     * MUTI_KEY_TYPE_SUM); with any other type {@code total} is already such a list and is
     * returned as it is.
     */
    public String getKeysByTotal(String total, int type) {
        if (type != SelectorManager.MUTI_KEY_TYPE_SUM || TextUtils.isEmpty(total)) {
            return total == null ? "" : total;
        }
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> entry : getDataSetByKeys(total)) {
            keys.add(entry.getKey());
        }
        return TextUtils.join(",", keys);
    }

    /** Whether the bitmask {@code total} holds all bits of {@code key} (key > 0). */
    public static boolean isContains(int total, int key) {
        return key > 0 && (total & key) == key;
    }

    /**
     * Shows a dialog listing this selector's values, {@link #selected} pre-chosen. With
     * {@code multiSelect} several values can be ticked and confirmed; otherwise a tap picks one.
     * "No preference" calls {@link OnDataPickedListener#clear()}, leaving calls
     * {@link OnDataPickedListener#back()}.
     */
    public void showDataPickDialog(FragmentManager fm, int titleRes, boolean multiSelect,
                                   OnDataPickedListener listener) {
        DataPickDialog dialog = new DataPickDialog();
        dialog.mSelector = this;
        dialog.mTitleRes = titleRes;
        dialog.mMultiSelect = multiSelect;
        dialog.mListener = listener;
        dialog.show(fm, DataPickDialog.TAG);
    }

    /** The dialog of {@link #showDataPickDialog}; not restored after the process is recreated. */
    public static class DataPickDialog extends DialogFragment {
        static final String TAG = "DataPickDialog";

        private SelectorBase mSelector;
        private int mTitleRes;
        private boolean mMultiSelect;
        private OnDataPickedListener mListener;
        private boolean mAnswered;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mSelector == null) {
                // recreated by the system without its selector and listener
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mSelector == null) {
                return super.onCreateDialog(savedInstanceState);
            }
            final List<Map.Entry<String, String>> list = mSelector.getCacheDataList();
            String[] values = new String[list.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = list.get(i).getValue();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(mTitleRes)
                    .setNeutralButton(R.string.label_no_preference, (dialog, which) -> {
                        mAnswered = true;
                        mListener.clear();
                    })
                    .setNegativeButton(R.string.label_cancel, null);
            if (mMultiSelect) {
                final boolean[] checked = new boolean[list.size()];
                int total = TextUtils.isEmpty(mSelector.selected) ? 0 : Integer.parseInt(mSelector.selected.trim());
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = isContains(total, Integer.parseInt(list.get(i).getKey()));
                }
                builder.setMultiChoiceItems(values, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                        .setPositiveButton(R.string.label_done, (dialog, which) -> {
                            Set<Map.Entry<String, String>> picked = new LinkedHashSet<>();
                            List<String> pickedValues = new ArrayList<>();
                            int sum = 0;
                            int last = -1;
                            for (int i = 0; i < checked.length; i++) {
                                if (checked[i]) {
                                    picked.add(list.get(i));
                                    pickedValues.add(list.get(i).getValue());
                                    sum += Integer.parseInt(list.get(i).getKey());
                                    last = i;
                                }
                            }
                            if (picked.isEmpty()) {
                                return;
                            }
                            mAnswered = true;
                            mListener.onDataPicked(picked, sum + "", TextUtils.join(", ", pickedValues), last);
                        });
            } else {
                int current = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getKey().equals(mSelector.selected)) {
                        current = i;
                    }
                }
                builder.setSingleChoiceItems(values, current, (dialog, which) -> {
                    Map.Entry<String, String> entry = list.get(which);
                    mAnswered = true;
                    mListener.onDataPicked(Collections.singleton(entry), entry.getKey(), entry.getValue(), which);
                    dismiss();
                });
            }
            return builder.create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            if (!mAnswered && mListener != null) {
                mListener.back();
            }
        }
    }
}
