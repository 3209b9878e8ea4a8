/*
 * Maps swipe aliases to descriptors for a fragment, a widget class, and a dialog class typed as
 * fragment, returning them by exact alias through getRoute.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingSwipe implements IRoute {
    private HashMap routeMap = new HashMap<String, String>();
    public MappingSwipe() {
        routeMap.put("SwipeFragment", "{%type%: %fragment%,%nameAlias%: %SwipeFragment%,%packageName%: %com.ixrovio.dating.swipe.fragment%,%simpleName%: %SwipeFragment%}");
        routeMap.put("PhotoCardItem", "{%type%: %class%,%nameAlias%: %PhotoCardItem%,%packageName%: %com.ixrovio.dating.swipe.widget%,%simpleName%: %PhotoCardItem%}");
        // Despite the Activity alias, this entry has type fragment and simpleName
        // ContactsMatchDialog, which resolves to
        // com.ixrovio.dating.swipe.dialog.ContactsMatchDialog.
        routeMap.put("ContactsMatchActivity", "{%type%: %fragment%,%nameAlias%: %ContactsMatchActivity%,%packageName%: %com.ixrovio.dating.swipe.dialog%,%simpleName%: %ContactsMatchDialog%}");
    }

    @Override
    public String getRoute(String routeName) {
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        return (String) routeMap.get(routeName);
    }
}
