/*
 * Maps contacts aliases to descriptor strings for activities in com.ixrovio.dating.contacts and
 * fragments in its .fragment subpackage. The constructor fills the map once, and getRoute looks up
 * an alias. It returns null for an unknown alias, and an empty string only for a null or empty
 * map.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingContacts implements IRoute {
    private HashMap routeMap = new HashMap<String, String>();
    public MappingContacts() {
        routeMap.put("LikesMeFragment", "{%type%: %fragment%,%nameAlias%: %LikesMeFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %LikesMeFragment%}");
        routeMap.put("MatchedFragment", "{%type%: %fragment%,%nameAlias%: %MatchedFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %MatchedFragment%}");
        routeMap.put("MyLikesFragment", "{%type%: %fragment%,%nameAlias%: %MyLikesFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %MyLikesFragment%}");
        routeMap.put("ContactsLikesActivity", "{%type%: %activity%,%nameAlias%: %ContactsLikesActivity%,%packageName%: %com.ixrovio.dating.contacts%,%simpleName%: %ContactsLikesActivity%}");
        routeMap.put("ViewedMeFragment", "{%type%: %fragment%,%nameAlias%: %ViewedMeFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %ViewedMeFragment%}");
        // ViewedMeActivity and ViewedMeFragment above are two distinct aliases with different
        // types and packages.
        routeMap.put("ViewedMeActivity", "{%type%: %activity%,%nameAlias%: %ViewedMeActivity%,%packageName%: %com.ixrovio.dating.contacts%,%simpleName%: %ViewedMeActivity%}");
        // ContactsMatchActivity also appears in MappingSwipe with a different descriptor, a
        // fragment in com.ixrovio.dating.swipe.dialog. Each table answers only from its own
        // entries.
        routeMap.put("ContactsMatchActivity", "{%type%: %activity%,%nameAlias%: %ContactsMatchActivity%,%packageName%: %com.ixrovio.dating.contacts%,%simpleName%: %ContactsMatchActivity%}");
    }

    @Override
    public String getRoute(String routeName) {
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        // For ContactsMatchActivity this returns the activity descriptor in
        // com.ixrovio.dating.contacts, never the swipe dialog one.
        return (String) routeMap.get(routeName);
    }
}
