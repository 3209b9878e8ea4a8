/*
 * Maps moments aliases to descriptors for four activities, one fragment and one plain class under
 * com.ixrovio.dating.moments. getRoute returns a descriptor by exact alias, or null for an unknown
 * alias.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingMoments implements IRoute {
    private HashMap routeMap = new HashMap<String, String>();
    public MappingMoments() {
        routeMap.put("MomentsFragment", "{%type%: %fragment%,%nameAlias%: %MomentsFragment%,%packageName%: %com.ixrovio.dating.moments.fragment%,%simpleName%: %MomentsFragment%}");
        routeMap.put("MomentDetailsActivity", "{%type%: %activity%,%nameAlias%: %MomentDetailsActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %MomentDetailsActivity%}");
        routeMap.put("NoticesActivity", "{%type%: %activity%,%nameAlias%: %NoticesActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %NoticesActivity%}");
        routeMap.put("UserPostsActivity", "{%type%: %activity%,%nameAlias%: %UserPostsActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %UserPostsActivity%}");
        // Type class marks an entry that is neither an activity nor a fragment; its package is the
        // .manager subpackage.
        routeMap.put("MomentsManagerImp", "{%type%: %class%,%nameAlias%: %MomentsManagerImp%,%packageName%: %com.ixrovio.dating.moments.manager%,%simpleName%: %MomentsManagerImp%}");
        // The alias PublishActivity maps to simpleName MomentPublishActivity, so packageName plus
        // simpleName gives com.ixrovio.dating.moments.MomentPublishActivity rather than the alias.
        routeMap.put("PublishActivity", "{%type%: %activity%,%nameAlias%: %PublishActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %MomentPublishActivity%}");
    }

    @Override
    public String getRoute(String routeName) {
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        return (String) routeMap.get(routeName);
    }
}
