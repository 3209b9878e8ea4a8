/*
 * Maps message aliases to descriptors for two screens and one plain class of type class, returned
 * by alias through getRoute. Their packageName values lie outside com.ixrovio.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingMessage implements IRoute {
    private HashMap routeMap = new HashMap<String, String>();
    public MappingMessage() {
        // Alias and simpleName differ here: the key ConversionFragment resolves to simpleName
        // ConvsFragment. The class name comes from packageName plus simpleName, not from the
        // alias.
        routeMap.put("ConversionFragment", "{%type%: %fragment%,%nameAlias%: %ConversionFragment%,%packageName%: %app.evvano.bdsmdating.im.fragment%,%simpleName%: %ConvsFragment%}");
        routeMap.put("ChatActivity", "{%type%: %activity%,%nameAlias%: %ChatActivity%,%packageName%: %app.evvano.bdsmdating.im%,%simpleName%: %ChatActivity%}");
        routeMap.put("MessageManagerImp", "{%type%: %class%,%nameAlias%: %MessageManagerImp%,%packageName%: %app.evvano.bdsmdating.im.manager%,%simpleName%: %MessageManagerImp%}");
    }

    @Override
    public String getRoute(String routeName) {
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        return (String) routeMap.get(routeName);
    }
}
