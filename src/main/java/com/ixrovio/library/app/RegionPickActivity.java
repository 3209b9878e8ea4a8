package com.ixrovio.library.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.sortedrecycleview.TitleDecoration;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a region step by step: a country, then one of its states (or "All states"), then one of
 * its cities (or "All cities"). The lists are sorted by name, grouped by first letter. The pick
 * is posted as {@link OnRegionPickedEvent} and the page closes; back goes up one step. A city
 * can be picked only when {@link #canPickCity()} allows it. The intent extra
 * "extra_location_bean" (LocationBean) is the region chosen before.
 */
@Layout(layout = "activity_region_picker")
public class RegionPickActivity extends PluginManagerActivity {

    private static final int LEVEL_COUNTRY = 0;
    private static final int LEVEL_STATE = 1;
    private static final int LEVEL_CITY = 2;

    @BindView
    protected TextView tvCurrentRegion;
    @BindView
    protected RecyclerView rvRegionList;

    /** The region chosen before, from the intent; may be null. */
    protected LocationBean mLocationBean;

    private final List<RegionItem> mItems = new ArrayList<>();
    private final RegionAdapter mAdapter = new RegionAdapter();
    private int mLevel = LEVEL_COUNTRY;
    private CountryBean mCountry;
    private StateBean mState;

    @Override
    protected void getExtraData() {
        onExtraDataGot(getIntent());
    }

    /**
     * Reads the extras; the base reads "extra_location_bean".
     */
    protected void onExtraDataGot(Intent intent) {
        if (intent != null && intent.getSerializableExtra("extra_location_bean") instanceof LocationBean) {
            mLocationBean = (LocationBean) intent.getSerializableExtra("extra_location_bean");
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_region);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        rvRegionList.setLayoutManager(new LinearLayoutManager(this));
        rvRegionList.addItemDecoration(new TitleDecoration(initTitleDecoration(), position -> mItems.get(position).title));
        rvRegionList.setAdapter(mAdapter);
        initContentView();
        showCountries();
    }

    /**
     * Sets up the rest of the page; the base shows the region chosen before above the list.
     */
    protected void initContentView() {
        if (mLocationBean == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        appendPart(sb, mLocationBean.getCityName());
        appendPart(sb, mLocationBean.getStateName());
        appendPart(sb, mLocationBean.getCountryName());
        if (sb.length() > 0) {
            tvCurrentRegion.setText(sb);
            tvCurrentRegion.setVisibility(View.VISIBLE);
        }
    }

    private static void appendPart(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
    }

    /**
     * @return the look of the letter group titles of the list
     */
    protected TitleDecoration.TitleAttributes initTitleDecoration() {
        return new TitleDecoration.TitleAttributes(mContext);
    }

    /**
     * Asked when a city is tapped; false refuses the city (the page stays open).
     */
    protected boolean canPickCity() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The city database is installed in the background at app start; retry if it was not ready.
        if (mLevel == LEVEL_COUNTRY && mItems.isEmpty()) {
            showCountries();
        }
    }

    private void showCountries() {
        mLevel = LEVEL_COUNTRY;
        mCountry = null;
        mState = null;
        mItems.clear();
        for (CountryBean country : GlobalCityRepository.getInstance().getCountries()) {
            mItems.add(new RegionItem(country.getName(), country));
        }
        refresh();
    }

    private void showStates() {
        List<StateBean> states = GlobalCityRepository.getInstance().getStatesByCountry(String.valueOf(mCountry.getId()));
        if (states.isEmpty()) {
            onPicked(null);
            return;
        }
        mLevel = LEVEL_STATE;
        mState = null;
        mItems.clear();
        mItems.add(new RegionItem(ViewUtils.getString(R.string.label_all_states), null));
        for (StateBean state : states) {
            mItems.add(new RegionItem(state.getName(), state));
        }
        refresh();
    }

    private void showCities() {
        List<CityBean> cities = GlobalCityRepository.getInstance()
                .getCitiesByState(String.valueOf(mCountry.getId()), String.valueOf(mState.getId()));
        if (cities.isEmpty()) {
            onPicked(null);
            return;
        }
        mLevel = LEVEL_CITY;
        mItems.clear();
        mItems.add(new RegionItem(ViewUtils.getString(R.string.label_all_cities), null));
        for (CityBean city : cities) {
            mItems.add(new RegionItem(city.getName(), city));
        }
        refresh();
    }

    private void refresh() {
        mAdapter.notifyDataSetChanged();
        rvRegionList.scrollToPosition(0);
    }

    private void onItemClick(RegionItem item) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (item.data instanceof CountryBean) {
            mCountry = (CountryBean) item.data;
            showStates();
        } else if (item.data instanceof StateBean) {
            mState = (StateBean) item.data;
            showCities();
        } else if (item.data instanceof CityBean) {
            if (canPickCity()) {
                onPicked((CityBean) item.data);
            }
        } else {
            // "All states" / "All cities": the region chosen so far
            onPicked(null);
        }
    }

    /**
     * Posts the picked country, state (if any) and city (if any), and closes the page.
     */
    private void onPicked(CityBean city) {
        LocationBean location = new LocationBean();
        location.setCountryCode(String.valueOf(mCountry.getId()));
        location.setCountryName(mCountry.getName());
        if (mState != null) {
            location.setRegionCode(String.valueOf(mState.getId()));
            location.setStateName(mState.getName());
        }
        location.setCityId(city == null ? -1 : city.getId());
        if (city != null) {
            location.setCityName(city.getName());
        }
        BusProvider.getInstance().post(new OnRegionPickedEvent(location));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mLevel == LEVEL_CITY) {
            showStates();
        } else if (mLevel == LEVEL_STATE) {
            showCountries();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One row: its text, its group title (first letter; none for the "All ..." rows) and the
     * country, state or city it stands for (null for "All ...").
     */
    private static class RegionItem {
        final String name;
        final String title;
        final Object data;

        RegionItem(String name, Object data) {
            this.name = name == null ? "" : name;
            this.data = data;
            this.title = data == null || this.name.isEmpty() ? "" : this.name.substring(0, 1).toUpperCase(Locale.US);
        }
    }

    private class RegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtils.dip2px(48)));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            int padding = ViewUtils.dip2px(16);
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final RegionItem item = mItems.get(position);
            ((TextView) holder.itemView).setText(item.name);
            holder.itemView.setOnClickListener(v -> onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
