package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

/**
 * Route table for the payment module.
 */
public final class MappingPayment implements IRoute {
    private HashMap routeMap = new HashMap<String, String>();
    public MappingPayment() {
        // Type class: a plain class created by RouteM, checked by ChatActivity on resume.
        routeMap.put("PaymentManagerImp", "{%type%: %class%,%nameAlias%: %PaymentManagerImp%,%packageName%: %com.ixrovio.dating.payment.manager%,%simpleName%: %PaymentManagerImp%}");
    }

    @Override
    public String getRoute(String routeName) {
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        return (String) routeMap.get(routeName);
    }
}
