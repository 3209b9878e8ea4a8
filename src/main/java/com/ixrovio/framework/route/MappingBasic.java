/*
 * Builds a fixed table from route alias to a text descriptor of an activity or fragment screen,
 * and answers lookups through IRoute.getRoute. The constructor fills the map once from string
 * literals, and nothing else shown writes to it, so lookups see only those entries. Callers pass
 * an alias and get back the whole descriptor string, which they have to parse themselves to reach
 * the type, package and simple name. An unknown alias comes back as null, not as an empty string.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingBasic implements IRoute {
    /**
     * Raw HashMap, so get returns Object and getRoute has to cast; the generic arguments on the
     * right-hand side affect only construction. Because put replaces the value on an equal key, a
     * second entry under an existing alias would silently drop the first.
     */
    private HashMap routeMap = new HashMap<String, String>();
    /**
     * Runs once per instance and builds the whole table, so each new MappingBasic holds its own
     * set of entries. The order of the puts does not matter, since HashMap keeps no order and
     * lookups match the exact key.
     */
    public MappingBasic() {
        // In every descriptor the map key equals nameAlias. Field names and values are wrapped in
        // '%' marks in a fixed order: type, nameAlias, packageName, simpleName. Package and simple
        // name are kept apart; joined with a dot here they give
        // com.ixrovio.dating.basic.sign.fragment.RegisterDetailsFragment.
        routeMap.put("RegisterDetailsFragment", "{%type%: %fragment%,%nameAlias%: %RegisterDetailsFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %RegisterDetailsFragment%}");
        // Activities here sit in basic.settings, basic.sign, basic.main, basic.profiles or
        // basic.splash. Fragments sit in a .fragment subpackage of sign, profiles or settings. The
        // type field states which kind each entry is.
        routeMap.put("DeleteAccountActivity", "{%type%: %activity%,%nameAlias%: %DeleteAccountActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %DeleteAccountActivity%}");
        routeMap.put("NicknameFragment", "{%type%: %fragment%,%nameAlias%: %NicknameFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %NicknameFragment%}");
        routeMap.put("MainActivity", "{%type%: %activity%,%nameAlias%: %MainActivity%,%packageName%: %com.ixrovio.dating.basic.main%,%simpleName%: %MainActivity%}");
        routeMap.put("AccountSettingsActivity", "{%type%: %activity%,%nameAlias%: %AccountSettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %AccountSettingsActivity%}");
        routeMap.put("PasswordFragment", "{%type%: %fragment%,%nameAlias%: %PasswordFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %PasswordFragment%}");
        routeMap.put("ProfilesFragment", "{%type%: %fragment%,%nameAlias%: %ProfilesFragment%,%packageName%: %com.ixrovio.dating.basic.profiles.fragment%,%simpleName%: %ProfilesFragment%}");
        routeMap.put("WebViewActivity", "{%type%: %activity%,%nameAlias%: %WebViewActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %WebViewActivity%}");
        routeMap.put("RoleFragment", "{%type%: %fragment%,%nameAlias%: %RoleFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %RoleFragment%}");
        // SettingsFragment and SettingsActivity further down are separate keys with separate
        // descriptors, one in basic.settings.fragment and one in basic.settings. A lookup must use
        // the exact alias, because HashMap matching is whole-string and case-sensitive.
        routeMap.put("SettingsFragment", "{%type%: %fragment%,%nameAlias%: %SettingsFragment%,%packageName%: %com.ixrovio.dating.basic.settings.fragment%,%simpleName%: %SettingsFragment%}");
        routeMap.put("EmailSettingsActivity", "{%type%: %activity%,%nameAlias%: %EmailSettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %EmailSettingsActivity%}");
        routeMap.put("EditProfileOthersActivity", "{%type%: %activity%,%nameAlias%: %EditProfileOthersActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %EditProfileOthersActivity%}");
        routeMap.put("AgeFragment", "{%type%: %fragment%,%nameAlias%: %AgeFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %AgeFragment%}");
        routeMap.put("PhotoVerifyActivity", "{%type%: %activity%,%nameAlias%: %PhotoVerifyActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %PhotoVerifyActivity%}");
        routeMap.put("SignUpActivity", "{%type%: %activity%,%nameAlias%: %SignUpActivity%,%packageName%: %com.ixrovio.dating.basic.sign%,%simpleName%: %SignUpActivity%}");
        routeMap.put("SexualityFragment", "{%type%: %fragment%,%nameAlias%: %SexualityFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %SexualityFragment%}");
        routeMap.put("GenderFragment", "{%type%: %fragment%,%nameAlias%: %GenderFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %GenderFragment%}");
        routeMap.put("SignPhotoActivity", "{%type%: %activity%,%nameAlias%: %SignPhotoActivity%,%packageName%: %com.ixrovio.dating.basic.sign%,%simpleName%: %SignPhotoActivity%}");
        routeMap.put("TeamsActivity", "{%type%: %activity%,%nameAlias%: %TeamsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %TeamsActivity%}");
        routeMap.put("LocationFragment", "{%type%: %fragment%,%nameAlias%: %LocationFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %LocationFragment%}");
        routeMap.put("PasswordSettingsActivity", "{%type%: %activity%,%nameAlias%: %PasswordSettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %PasswordSettingsActivity%}");
        routeMap.put("FeedbackActivity", "{%type%: %activity%,%nameAlias%: %FeedbackActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %FeedbackActivity%}");
        routeMap.put("ForgotPasswordActivity", "{%type%: %activity%,%nameAlias%: %ForgotPasswordActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %ForgotPasswordActivity%}");
        routeMap.put("PhotoAlbumsActivity", "{%type%: %activity%,%nameAlias%: %PhotoAlbumsActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %PhotoAlbumsActivity%}");
        routeMap.put("SignInActivity", "{%type%: %activity%,%nameAlias%: %SignInActivity%,%packageName%: %com.ixrovio.dating.basic.sign%,%simpleName%: %SignInActivity%}");
        routeMap.put("PrivatePhotoAccessActivity", "{%type%: %activity%,%nameAlias%: %PrivatePhotoAccessActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %PrivatePhotoAccessActivity%}");
        routeMap.put("SplashActivity", "{%type%: %activity%,%nameAlias%: %SplashActivity%,%packageName%: %com.ixrovio.dating.basic.splash%,%simpleName%: %SplashActivity%}");
        routeMap.put("MyRequestedAccessFragment", "{%type%: %fragment%,%nameAlias%: %MyRequestedAccessFragment%,%packageName%: %com.ixrovio.dating.basic.profiles.fragment%,%simpleName%: %MyRequestedAccessFragment%}");
        routeMap.put("EditProfilesActivity", "{%type%: %activity%,%nameAlias%: %EditProfilesActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %EditProfilesActivity%}");
        routeMap.put("EmailFragment", "{%type%: %fragment%,%nameAlias%: %EmailFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %EmailFragment%}");
        routeMap.put("UserProfilesActivity", "{%type%: %activity%,%nameAlias%: %UserProfilesActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %UserProfilesActivity%}");
        routeMap.put("FeedbackDetailsActivity", "{%type%: %activity%,%nameAlias%: %FeedbackDetailsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %FeedbackDetailsActivity%}");
        routeMap.put("RequestMyAccessFragment", "{%type%: %fragment%,%nameAlias%: %RequestMyAccessFragment%,%packageName%: %com.ixrovio.dating.basic.profiles.fragment%,%simpleName%: %RequestMyAccessFragment%}");
        routeMap.put("BlockUsersActivity", "{%type%: %activity%,%nameAlias%: %BlockUsersActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %BlockUsersActivity%}");
        routeMap.put("SettingsActivity", "{%type%: %activity%,%nameAlias%: %SettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %SettingsActivity%}");
    }

    /**
     * The same body appears in every Mapping table in this package, so a caller gets the same miss
     * behaviour from any of them.
     */
    @Override
    public String getRoute(String routeName) {
        // An empty string comes back only when the map is null or has no entries. A missing key is
        // a separate case and falls through to the get below.
        if (routeMap == null || routeMap.isEmpty()) {
            return "";
        }
        // HashMap.get yields null for an alias with no entry, so callers have to treat both null
        // and the empty string as a miss. For example, getRoute("MainActivity") returns the
        // descriptor whose packageName is com.ixrovio.dating.basic.main. getRoute("mainactivity")
        // returns null because of case, and getRoute("ChatActivity") returns null because that
        // alias is held by MappingMessage. The cast cannot fail on these entries, since every
        // value put here is a String literal.
        return (String) routeMap.get(routeName);
    }
}
