package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.LocationBean;

/**
 * A region (country, state and maybe city) was picked in RegionPickActivity.
 */
public class OnRegionPickedEvent implements BaseEvent {
    public LocationBean locationBean;

    public OnRegionPickedEvent(LocationBean locationBean) {
        this.locationBean = locationBean;
    }
}
