/*
 * Holds the two browse-screen descriptors, an activity in com.ixrovio.dating.browse and a fragment
 * in its .fragment subpackage. getRoute returns them by exact alias, with the same empty-map and
 * null-on-miss behaviour as the other tables.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingBrowse implements IRoute {
    private HashMap routeMap = new HashMap<String, String>();
    public MappingBrowse() {
        routeMap.put("FilterActivity", "{%type%: %activity%,%nameAlias%: %FilterActivity%,%packageName%: %com.ixrovio.dating.browse%,%simpleName%: %FilterActivity%}");
        routeMap.put("BrowseFragment", "{%type%: %fragment%,%nameAlias%: %BrowseFragment%,%packageName%: %com.ixrovio.dating.browse.fragment%,%simpleName%: %BrowseFragment%}");
    }

    @Override
    public String getRoute(String routeName) {
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        return (String) routeMap.get(routeName);
    }
}
