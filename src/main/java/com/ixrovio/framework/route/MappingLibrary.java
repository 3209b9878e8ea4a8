/*
 * A single-entry table that maps the alias ReportDialog to a fragment-typed descriptor in
 * com.ixrovio.library.dialog. getRoute returns it for that exact alias and null for any other.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingLibrary implements IRoute {
    private HashMap routeMap = new HashMap<String, String>();
    public MappingLibrary() {
        routeMap.put("ReportDialog", "{%type%: %fragment%,%nameAlias%: %ReportDialog%,%packageName%: %com.ixrovio.library.dialog%,%simpleName%: %ReportDialog%}");
    }

    @Override
    public String getRoute(String routeName) {
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        return (String) routeMap.get(routeName);
    }
}
