/*
 * Stand-in for the app's backend (REST server): relations between users — likes, matches,
 * visitors, blocks, reports, winks — and the lists built from them: contacts lists, the browse
 * list and the swipe deck. Not part of the app.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.backend.BackendServer.ApiError;
import standin.backend.BackendServer.Req;
import standin.backend.Store.User;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;
import static standin.backend.BackendServer.page;

/**
 * Likes, matches, visitors, blocks, reports, winks, browse and swipe endpoints.
 */
class ContactsApi {
    /** Rows of a locked list that one rating (add_visible) unlocks. */
    private static final int VISIBLE_PER_UNLOCK = 3;

    private final BackendServer mServer;
    private final Store mStore;

    ContactsApi(BackendServer server) {
        mServer = server;
        mStore = server.store;
    }

    void register() {
        mServer.route("app/profile/like", true, this::like);
        mServer.route("app/profile/unlike", true, this::unlike);
        mServer.route("app/swipe/unmatch", true, this::unmatch);
        mServer.route("app/profile/block", true, this::block);
        mServer.route("app/profile/unblock", true, this::unblock);
        mServer.route("app/profile/report", true, this::report);
        mServer.route("app/wink/do", true, this::wink);
        mServer.route("app/contacts/get_like_me_list", true, this::likeMeList);
        mServer.route("app/contacts/get_my_likes_list", true, this::myLikesList);
        mServer.route("app/contacts/get_matched_list", true, this::matchedList);
        mServer.route("app/contacts/get_visitor_list", true, this::visitorList);
        mServer.route("app/contacts/delete_visitor", true, this::deleteVisitor);
        mServer.route("app/contacts/get_blocked_list", true, this::blockedList);
        mServer.route("app/swipe/get_info", true, this::swipeInfo);
        mServer.route("app/swipe/get_list", true, this::swipeList);
        mServer.route("app/swipe/dislike", true, this::dislike);
        mServer.route("app/browse/get_list", true, this::browseList);
    }

    private String base() {
        return mServer.getBaseUrl();
    }

    /** The other user named by the request, who must be neither me nor blocked either way. */
    private User other(Req r, String key) throws ApiError {
        User u = mServer.target(r.param(key));
        if (u.id == r.user.id) throw error("This is your own profile.");
        return u;
    }

    // ---- actions ---------------------------------------------------------------------------

    /** Likes a user; a like both ways is a match (is_matched 1). */
    private Object like(Req r) throws ApiError {
        User u = other(r, "liked_id");
        if (mStore.blockedEitherWay(r.user.id, u.id)) throw error("This user is not available.");
        mStore.likes.computeIfAbsent(r.user.id, k -> new LinkedHashMap<>()).putIfAbsent(u.id, mStore.now());
        Map<Long, Long> theirs = mStore.likes.get(u.id);
        Set<Long> skipped = mStore.dislikes.get(r.user.id);
        if (skipped != null) skipped.remove(u.id);
        return ok(null, "is_matched", theirs != null && theirs.containsKey(r.user.id) ? 1 : 0);
    }

    /**
     * Takes back my like; with is_like_me=1 the user is instead removed from my likes-me list
     * (their like stays, but is no longer shown to me).
     */
    private Object unlike(Req r) throws ApiError {
        User u = other(r, "liked_id");
        if ("1".equals(r.param("is_like_me"))) {
            mStore.dislike(r.user.id, u.id);
        }
        Map<Long, Long> mine = mStore.likes.get(r.user.id);
        if (mine != null) mine.remove(u.id);
        return ok(null);
    }

    /** Ends a match: my like goes and the user no longer shows in my likes-me list. */
    private Object unmatch(Req r) throws ApiError {
        User u = other(r, "matched_id");
        if (!mStore.matched(r.user.id, u.id)) throw error("You are not matched with this user.");
        mStore.likes.get(r.user.id).remove(u.id);
        mStore.dislike(r.user.id, u.id);
        return ok(null);
    }

    private Object block(Req r) throws ApiError {
        User u = other(r, "blocked_id");
        mStore.blocks.computeIfAbsent(r.user.id, k -> new LinkedHashMap<>()).putIfAbsent(u.id, mStore.now());
        return ok(null);
    }

    private Object unblock(Req r) throws ApiError {
        User u = other(r, "blocked_id");
        Map<Long, Long> mine = mStore.blocks.get(r.user.id);
        if (mine == null || mine.remove(u.id) == null) throw error("This user is not blocked.");
        return ok(null);
    }

    private Object report(Req r) throws ApiError {
        User u = other(r, "report_id");
        String reason = r.param("reason");
        if (reason.isEmpty()) throw error("Please choose a reason.");
        Store.Report rep = new Store.Report();
        rep.fromId = r.user.id;
        rep.toId = u.id;
        rep.reason = reason;
        rep.createAt = mStore.now();
        mStore.reports.add(rep);
        return ok(null);
    }

    private Object wink(Req r) throws ApiError {
        User u = other(r, "to_id");
        if (mStore.blockedEitherWay(r.user.id, u.id)) throw error("This user is not available.");
        Store.Wink w = new Store.Wink();
        w.fromId = r.user.id;
        w.toId = u.id;
        w.key = r.param("content");
        if (w.key.isEmpty()) throw error("Please choose a wink.");
        w.createAt = mStore.now();
        mStore.winks.add(w);
        return ok(null);
    }

    private Object deleteVisitor(Req r) throws ApiError {
        User u = other(r, "profile_id");
        Map<Long, Store.Visit> visits = mStore.visits.get(r.user.id);
        if (visits == null || visits.remove(u.id) == null) throw error("This visitor is not in your list.");
        return ok(null);
    }

    // ---- contacts lists --------------------------------------------------------------------

    /** A users' list answer with the rating unlock fields of LikesResBean/VisitorResBean. */
    private Map<String, Object> unlockable(List<Map<String, Object>> rows, int total, User me, String type) {
        int unlocks = me.visibleUnlocks.getOrDefault(type, 0);
        return ok(rows, "is_rate", unlocks > 0 ? 1 : 0,
                "total_visible_cnt", Math.min(total, unlocks * VISIBLE_PER_UNLOCK));
    }

    /** Users who like me, not matched and not removed from the list by me; newest like first. */
    private Object likeMeList(Req r) {
        User me = r.user;
        List<User> all = new ArrayList<>();
        for (User u : mStore.users.values()) {
            if (mStore.visibleTo(u, me) && mStore.likes(u.id, me.id) && !mStore.likes(me.id, u.id)
                    && !mStore.disliked(me.id, u.id)) all.add(u);
        }
        all.sort(Comparator.comparingLong((User u) -> mStore.likeTime(u.id, me.id)).reversed());
        me.readAt.put("like_me", mStore.now());
        return unlockable(profiles(page(all, r), me), all.size(), me, "like_me");
    }

    /** Users I like who have not liked me back; newest first. */
    private Object myLikesList(Req r) {
        User me = r.user;
        List<User> all = new ArrayList<>();
        for (User u : mStore.users.values()) {
            if (mStore.visibleTo(u, me) && mStore.likes(me.id, u.id) && !mStore.likes(u.id, me.id)) all.add(u);
        }
        all.sort(Comparator.comparingLong((User u) -> mStore.likeTime(me.id, u.id)).reversed());
        return unlockable(profiles(page(all, r), me), all.size(), me, "my_likes");
    }

    /** Mutual likes; latest match first. */
    private Object matchedList(Req r) {
        User me = r.user;
        List<User> all = new ArrayList<>();
        for (User u : mStore.users.values()) {
            if (mStore.visibleTo(u, me) && mStore.matched(me.id, u.id)) all.add(u);
        }
        all.sort(Comparator.comparingLong((User u) ->
                Math.max(mStore.likeTime(me.id, u.id), mStore.likeTime(u.id, me.id))).reversed());
        me.readAt.put("matched", mStore.now());
        return unlockable(profiles(page(all, r), me), all.size(), me, "matched");
    }

    /** Users who viewed my profile details; latest visit first, with visit count and time. */
    private Object visitorList(Req r) {
        User me = r.user;
        List<Map.Entry<Long, Store.Visit>> all = new ArrayList<>();
        Map<Long, Store.Visit> visits = mStore.visits.get(me.id);
        if (visits != null) {
            for (Map.Entry<Long, Store.Visit> e : visits.entrySet()) {
                if (mStore.visibleTo(mStore.user(e.getKey()), me)) all.add(e);
            }
        }
        all.sort(Comparator.comparingLong((Map.Entry<Long, Store.Visit> e) -> e.getValue().lastAt).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Long, Store.Visit> e : page(all, r)) {
            Map<String, Object> row = mStore.profileJson(mStore.user(e.getKey()), me, base());
            row.put("visited_count", e.getValue().count);
            row.put("visited_at", e.getValue().lastAt);
            rows.add(row);
        }
        me.readAt.put("viewed_me", mStore.now());
        return unlockable(rows, all.size(), me, "viewed_me");
    }

    /** Users I blocked; latest block first. */
    private Object blockedList(Req r) {
        User me = r.user;
        List<Map.Entry<Long, Long>> all = new ArrayList<>();
        Map<Long, Long> mine = mStore.blocks.get(me.id);
        if (mine != null) {
            for (Map.Entry<Long, Long> e : mine.entrySet()) {
                if (mStore.user(e.getKey()) != null) all.add(e);
            }
        }
        all.sort(Comparator.comparingLong((Map.Entry<Long, Long> e) -> e.getValue()).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Long, Long> e : page(all, r)) {
            Map<String, Object> row = mStore.profileJson(mStore.user(e.getKey()), me, base());
            row.put("blocked_at", e.getValue());
            rows.add(row);
        }
        return ok(rows);
    }

    private List<Map<String, Object>> profiles(List<User> users, User viewer) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users) rows.add(mStore.profileJson(u, viewer, base()));
        return rows;
    }

    // ---- browse and swipe ------------------------------------------------------------------

    /** A filter value sent with the request, else the one stored in my profile. */
    private static String filter(Req r, User me, String key) {
        String v = r.param(key);
        return v.isEmpty() ? me.field(key) : v;
    }

    private static long toLong(String s, long def) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True when a bitmask filter is unset (<= 0) or shares a bit with the value. */
    private static boolean bitsMatch(long filter, long value) {
        return filter <= 0 || value <= 0 || (filter & value) != 0;
    }

    private static boolean isSet(String v) {
        return !v.isEmpty() && !"-1".equals(v) && !"0".equals(v);
    }

    /**
     * Whether u passes my filters: match gender, age range and region from my profile (or the
     * request), and from the request sexuality, role, body type, height range and a distance
     * around the GPS point sent.
     */
    private boolean passes(User u, User me, Req r) {
        if (!bitsMatch(toLong(filter(r, me, "filter_gender"), 0), u.fieldLong("gender", 0))) return false;
        long age = u.fieldLong("age", -1);
        long minAge = toLong(filter(r, me, "filter_min_age"), -1);
        long maxAge = toLong(filter(r, me, "filter_max_age"), -1);
        if (age > 0 && minAge > 0 && age < minAge) return false;
        if (age > 0 && maxAge > 0 && age > maxAge) return false;
        String country = filter(r, me, "filter_country");
        String state = filter(r, me, "filter_state");
        String city = filter(r, me, "filter_city");
        if (isSet(country) && !country.equalsIgnoreCase(u.field("country_geo_name_id"))) return false;
        if (isSet(state) && !state.equalsIgnoreCase(u.field("state_geo_name_id"))) return false;
        if (isSet(city) && !city.equals(u.field("city_geo_name_id"))) return false;
        if (!bitsMatch(toLong(r.param("sexuality"), 0), u.fieldLong("sexuality", 0))) return false;
        if (!bitsMatch(toLong(r.param("role"), 0), u.fieldLong("role", 0))) return false;
        if (!bitsMatch(toLong(r.param("body_type"), 0), u.fieldLong("body_type", 0))) return false;
        long height = toLong(u.field("height"), -1);
        long minH = toLong(r.param("min_height"), -1);
        long maxH = toLong(r.param("max_height"), -1);
        if (height > 0 && minH > 0 && height < minH) return false;
        if (height > 0 && maxH > 0 && height > maxH) return false;
        long miles = toLong(r.param("distance"), -1);
        if (miles > 0) {
            double d = distanceFrom(r, me, u);
            if (Double.isNaN(d) || d > miles) return false;
        }
        return true;
    }

    /** Miles from the GPS point sent (or my stored location) to u. */
    private static double distanceFrom(Req r, User me, User u) {
        double lat = toDouble(r.param("latitude"), me.fieldDouble("latitude"));
        double lon = toDouble(r.param("longitude"), me.fieldDouble("longitude"));
        return Store.distanceMiles(lat, lon, u.fieldDouble("latitude"), u.fieldDouble("longitude"));
    }

    private static double toDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The browse list: users passing my filters, sorted by sort_by — "create_at" (newest
     * sign-up, default), "login_time" (latest active) or "distance" (nearest first, users
     * without a location last).
     */
    private Object browseList(Req r) {
        User me = r.user;
        List<User> all = new ArrayList<>();
        String sort = r.param("sort_by");
        for (User u : mStore.users.values()) {
            if (mStore.visibleTo(u, me) && passes(u, me, r)) all.add(u);
        }
        if ("distance".equals(sort)) {
            // users without a known location come last
            all.sort(Comparator.comparingDouble(u -> {
                double d = distanceFrom(r, me, u);
                return Double.isNaN(d) ? Double.MAX_VALUE : d;
            }));
        } else if ("login_time".equals(sort)) {
            all.sort(Comparator.comparingLong((User u) -> u.loginTime).reversed());
        } else {
            all.sort(Comparator.comparingLong((User u) -> u.createAt).reversed());
        }
        List<Map<String, Object>> rows = profiles(page(all, r), me);
        for (Map<String, Object> row : rows) {
            double d = distanceFrom(r, me, mStore.user(((Number) row.get("id")).longValue()));
            if (!Double.isNaN(d)) row.put("distance", Math.round(d * 10) / 10.0);
        }
        return ok(rows, "total_cnt", all.size());
    }

    /** Swipe candidates: users passing my filters that I have neither liked nor skipped. */
    private List<User> swipeCandidates(Req r) {
        User me = r.user;
        List<User> all = new ArrayList<>();
        for (User u : mStore.users.values()) {
            if (mStore.visibleTo(u, me) && !mStore.likes(me.id, u.id) && !mStore.disliked(me.id, u.id)
                    && passes(u, me, r)) all.add(u);
        }
        all.sort(Comparator.comparingLong((User u) -> u.loginTime).reversed());
        return all;
    }

    private Object swipeInfo(Req r) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("is_gold", r.user.gold);
        res.put("total_profile", swipeCandidates(r).size());
        return ok(res);
    }

    /** The next cards (page_size, default 20); swiped cards drop out, so no paging is needed. */
    private Object swipeList(Req r) {
        List<User> all = swipeCandidates(r);
        int size = r.intParam(20, "page_size");
        if (size <= 0) size = 20;
        return ok(profiles(all.subList(0, Math.min(size, all.size())), r.user));
    }

    private Object dislike(Req r) throws ApiError {
        User u = other(r, "profile_id");
        mStore.dislike(r.user.id, u.id);
        return ok(null);
    }
}
