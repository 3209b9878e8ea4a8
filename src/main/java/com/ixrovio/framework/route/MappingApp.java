/*
 * Lookup table from a route name to a text descriptor of the class that implements it. The table
 * is filled once in the constructor and read through getRoute. Each descriptor is a JSON-like
 * object written with percent signs where double quotes would be, and gives type, nameAlias,
 * packageName and simpleName. Callers such as UpgradeLayout ask for a name like PaymentActivity,
 * and parsing the descriptor is left to whoever calls getRoute.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

/**
 * Maps route names to descriptors of their implementation classes.
 */
public final class MappingApp implements IRoute {

    /**
     * Raw HashMap, so values come back as Object and getRoute casts them to String. The keys are
     * the route names callers pass.
     */
    private HashMap routeMap = new HashMap<String, String>();

    public MappingApp() {
        // In every entry the key equals nameAlias, while simpleName is the class actually named;
        // here that is the key plus an App suffix.
        routeMap.put("LikesMeFragment", "{%type%: %fragment%,%nameAlias%: %LikesMeFragment%,%packageName%: %app.garvatix.bdsmdating.contacts.fragment%,%simpleName%: %LikesMeFragmentApp%}");
        routeMap.put("MatchedFragment", "{%type%: %fragment%,%nameAlias%: %MatchedFragment%,%packageName%: %app.garvatix.bdsmdating.contacts.fragment%,%simpleName%: %MatchedFragmentApp%}");
        routeMap.put("MyLikesFragment", "{%type%: %fragment%,%nameAlias%: %MyLikesFragment%,%packageName%: %app.garvatix.bdsmdating.contacts.fragment%,%simpleName%: %MyLikesFragmentApp%}");
        // The only entry with type class rather than fragment or activity. It names
        // PhotoCardItemApp rather than the PhotoCardItem in this module.
        routeMap.put("PhotoCardItem", "{%type%: %class%,%nameAlias%: %PhotoCardItem%,%packageName%: %app.garvatix.bdsmdating.swipe.widget%,%simpleName%: %PhotoCardItemApp%}");
        // simpleName need not follow the key: this route resolves to DetailsFragment.
        routeMap.put("RegisterDetailsFragment", "{%type%: %fragment%,%nameAlias%: %RegisterDetailsFragment%,%packageName%: %app.garvatix.bdsmdating.basic.sign.fragment%,%simpleName%: %DetailsFragment%}");
        routeMap.put("DeleteAccountActivity", "{%type%: %activity%,%nameAlias%: %DeleteAccountActivity%,%packageName%: %app.garvatix.bdsmdating.basic.settings%,%simpleName%: %DeleteAccountActivityApp%}");
        // Target of the click handler in UpgradeLayout.
        routeMap.put("PaymentActivity", "{%type%: %activity%,%nameAlias%: %PaymentActivity%,%packageName%: %app.garvatix.bdsmdating.payment%,%simpleName%: %PaymentActivityApp%}");
        routeMap.put("FilterActivity", "{%type%: %activity%,%nameAlias%: %FilterActivity%,%packageName%: %app.garvatix.bdsmdating.browse%,%simpleName%: %FilterActivityApp%}");
        routeMap.put("MainActivity", "{%type%: %activity%,%nameAlias%: %MainActivity%,%packageName%: %app.garvatix.bdsmdating.basic.main%,%simpleName%: %MainActivityApp%}");
        routeMap.put("ViewedMeFragment", "{%type%: %fragment%,%nameAlias%: %ViewedMeFragment%,%packageName%: %app.garvatix.bdsmdating.contacts.fragment%,%simpleName%: %ViewedMeFragmentApp%}");
        routeMap.put("ProfilesFragment", "{%type%: %fragment%,%nameAlias%: %ProfilesFragment%,%packageName%: %app.garvatix.bdsmdating.basic.profile.fragment%,%simpleName%: %ProfilesFragmentApp%}");
        routeMap.put("BrowseFragment", "{%type%: %fragment%,%nameAlias%: %BrowseFragment%,%packageName%: %app.garvatix.bdsmdating.browse.fragment%,%simpleName%: %BrowseFragmentApp%}");
        routeMap.put("SwipeFragment", "{%type%: %fragment%,%nameAlias%: %SwipeFragment%,%packageName%: %app.garvatix.bdsmdating.swipe.fragment%,%simpleName%: %SwipeFragmentApp%}");
        routeMap.put("SignInActivity", "{%type%: %activity%,%nameAlias%: %SignInActivity%,%packageName%: %app.garvatix.bdsmdating.basic.sign%,%simpleName%: %SignInActivityApp%}");
        routeMap.put("MomentsFragment", "{%type%: %fragment%,%nameAlias%: %MomentsFragment%,%packageName%: %app.garvatix.bdsmdating.moment.fragment%,%simpleName%: %MomentsFragmentApp%}");
        routeMap.put("MomentDetailsActivity", "{%type%: %activity%,%nameAlias%: %MomentDetailsActivity%,%packageName%: %app.garvatix.bdsmdating.moment%,%simpleName%: %MomentDetailsActivityApp%}");
        routeMap.put("EditProfilesActivity", "{%type%: %activity%,%nameAlias%: %EditProfilesActivity%,%packageName%: %app.garvatix.bdsmdating.basic.profile%,%simpleName%: %EditProfilesActivityApp%}");
        routeMap.put("SignUpActivity", "{%type%: %activity%,%nameAlias%: %SignUpActivity%,%packageName%: %app.garvatix.bdsmdating.basic.sign%,%simpleName%: %SignUpActivityApp%}");
        routeMap.put("UserProfilesActivity", "{%type%: %activity%,%nameAlias%: %UserProfilesActivity%,%packageName%: %app.garvatix.bdsmdating.basic.profile%,%simpleName%: %UserProfilesActivityApp%}");
        // Some entries keep the key itself as simpleName, with no App suffix.
        routeMap.put("AccountFragment", "{%type%: %fragment%,%nameAlias%: %AccountFragment%,%packageName%: %app.garvatix.bdsmdating.basic.sign.fragment%,%simpleName%: %AccountFragment%}");
        routeMap.put("ContactsFragment", "{%type%: %fragment%,%nameAlias%: %ContactsFragment%,%packageName%: %app.garvatix.bdsmdating.contacts.fragment%,%simpleName%: %ContactsFragment%}");
        routeMap.put("MomentsFiltersActivity", "{%type%: %activity%,%nameAlias%: %MomentsFiltersActivity%,%packageName%: %app.garvatix.bdsmdating.moment%,%simpleName%: %MomentsFiltersActivity%}");
        routeMap.put("SignPhotoActivity", "{%type%: %activity%,%nameAlias%: %SignPhotoActivity%,%packageName%: %app.garvatix.bdsmdating.basic.sign%,%simpleName%: %SignPhotoActivityApp%}");
    }

    @Override
    public String getRoute(String key) {
        // An empty map yields an empty string, but a key missing from a non-empty map yields null
        // from get, so callers see two different "not found" results.
        if (routeMap == null || routeMap.isEmpty()) return "";
        // Example: getRoute("PaymentActivity") returns the descriptor whose simpleName is
        // PaymentActivityApp.
        return (String) routeMap.get(key);
    }
}
