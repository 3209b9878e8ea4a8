/*
 * Stand-in for the app's backend (REST server): accounts and own profile — sign-up, sign-in,
 * tokens, profile reads and updates, notices, settings, rating, feedback, push and IM tokens,
 * message permission and the (always refused) purchase check. Not part of the app.
 */
package standin.backend;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer.ApiError;
import standin.backend.BackendServer.Req;
import standin.backend.Store.User;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;

/**
 * Account and own-profile endpoints.
 */
class AccountApi {
    /** Keys the app may not set through app/profile/update or register. */
    private static final List<String> PROTECTED = Arrays.asList("id", "gold", "status", "token", "password",
            "old_password", "random_str", "email", "client", "create_at", "login_time", "verify_list",
            "photo_list", "photos_cnt", "is_android_sign_with_gold");

    private final BackendServer mServer;
    private final Store mStore;

    AccountApi(BackendServer server) {
        mServer = server;
        mStore = server.store;
    }

    void register() {
        mServer.route("app/profile/validate_email", false, this::validateEmail);
        mServer.route("app/profile/register", false, this::registerUser);
        mServer.route("app/profile/login", false, this::login);
        mServer.route("app/profile/forgot_password", false, this::forgotPassword);
        mServer.route("app/profile/get_system_settings", false, this::systemSettings);
        mServer.route("app/profile/logout", true, this::logout);
        mServer.route("app/profile/update_email", true, this::updateEmail);
        mServer.route("app/profile/remove", true, this::remove);
        mServer.route("app/profile/update", true, this::update);
        mServer.route("app/profile/{id}/get_basic", true, r -> ok(profile(r, false)));
        mServer.route("app/profile/{id}/get_details", true, r -> ok(profile(r, true)));
        mServer.route("app/profile/get_notice", true, r -> ok(notice(r.user)));
        mServer.route("app/profile/read_notice", true, this::readNotice);
        // Bitmask of allowed rate prompt types (1 safe: rate dialog, 2 risk: free tips on Likes me / Visitors): both until rated.
        mServer.route("app/profile/can_rate", true, r -> ok(r.user.rated ? 0 : 3));
        mServer.route("app/profile/do_rate", true, this::doRate);
        mServer.route("app/profile/add_visible", true, this::addVisible);
        mServer.route("app/profile/feedback", true, this::postFeedback);
        mServer.route("app/feedback/{id}", true, this::getFeedback);
        mServer.route("app/push/refresh_token", false, this::refreshPushToken);
        mServer.route("app/message/get_im_token", true, this::imToken);
        mServer.route("app/message/can_message", true, this::canMessage);
        mServer.route("app/message/get_unread_msg", true, this::unreadMsg);
        mServer.route("app/payment/verify_subscription", true, this::verifySubscription);
    }

    // ---- sign-up / sign-in -----------------------------------------------------------------

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    private void checkNewEmail(String email, User self) throws ApiError {
        if (email.isEmpty()) throw error("Please enter your email.");
        if (!validEmail(email)) throw error("The email address is invalid.");
        User other = mStore.userByEmail(email);
        if (other != null && other != self) throw error("This email has already been registered.");
    }

    private Object validateEmail(Req r) throws ApiError {
        checkNewEmail(r.param("email").trim(), null);
        return ok(null);
    }

    /** The app sends and keeps the password as Base64 text; that text is compared as it is. */
    private static boolean passwordMatches(User u, String sent) {
        return !sent.isEmpty() && sent.equals(u.password);
    }

    private Object registerUser(Req r) throws ApiError {
        String email = r.param("email").trim();
        checkNewEmail(email, null);
        String password = r.param("password");
        if (password.isEmpty()) throw error("Please enter a password.");
        if (r.param("name").isEmpty()) throw error("Please enter a nickname.");
        User u = new User();
        u.id = mStore.nextId.incrementAndGet();
        u.email = email;
        u.password = password;
        u.randomStr = r.param("random_str");
        u.createAt = mStore.now();
        u.loginTime = u.createAt;
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!PROTECTED.contains(e.getKey())) u.fields.put(e.getKey(), e.getValue());
        }
        fillAge(u);
        mStore.users.put(u.id, u);
        return signedIn(u);
    }

    /** Sets "age" from "birthday" (yyyy-MM-dd) when the birthday is known. */
    private static void fillAge(User u) {
        try {
            LocalDate birthday = LocalDate.parse(u.field("birthday").trim());
            u.fields.put("age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
        } catch (RuntimeException ignored) {
            // no or unreadable birthday: keep the age that was sent
        }
    }

    /** A new token for u and the LoginResBean answer carrying it. */
    private Map<String, Object> signedIn(User u) {
        String token = mStore.newToken();
        mStore.tokens.put(token, u.id);
        Map<String, Object> profile = mStore.profileJson(u, u, mServer.getBaseUrl());
        profile.put("token", token);
        return ok(profile, "config_default_android_gold", 0);
    }

    private Object login(Req r) throws ApiError {
        String email = r.param("email").trim();
        if (email.isEmpty()) throw error("Please enter your email.");
        User u = mStore.userByEmail(email);
        if (u == null || !passwordMatches(u, r.param("password"))) {
            throw error("The email or password is incorrect.");
        }
        u.loginTime = mStore.now();
        return signedIn(u);
    }

    private Object forgotPassword(Req r) throws ApiError {
        String email = r.param("email").trim();
        if (!validEmail(email)) throw error("The email address is invalid.");
        User u = mStore.userByEmail(email);
        if (u == null) throw error("No account uses this email.");
        u.forgotPasswordRequests++;
        return ok(null);
    }

    private Object logout(Req r) {
        mStore.tokens.remove(r.token);
        return ok(null);
    }

    private Object updateEmail(Req r) throws ApiError {
        String password = r.param("password");
        if (!password.isEmpty() && !passwordMatches(r.user, password)) throw error("The password is incorrect.");
        String email = r.param("email").trim();
        checkNewEmail(email, r.user);
        r.user.email = email;
        return ok(null);
    }

    /** Removes my account; the app sends its stored password text. All my tokens end. */
    private Object remove(Req r) throws ApiError {
        if (!passwordMatches(r.user, r.param("password"))) throw error("The password is incorrect.");
        r.user.status = 4;
        r.user.removeReason = r.param("reason");
        mStore.tokens.values().removeIf(id -> id == r.user.id);
        return ok(null);
    }

    /** Stores every key sent (password via old_password + password); gold and ids can't be set. */
    private Object update(Req r) throws ApiError {
        if (r.params.containsKey("password")) {
            if (!passwordMatches(r.user, r.param("old_password"))) throw error("The old password is incorrect.");
            if (r.param("password").isEmpty()) throw error("Please enter a password.");
            r.user.password = r.param("password");
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!PROTECTED.contains(e.getKey())) r.user.fields.put(e.getKey(), e.getValue());
        }
        if (r.params.containsKey("birthday")) fillAge(r.user);
        return ok(null);
    }

    // ---- profiles --------------------------------------------------------------------------

    /**
     * Another user's profile seen by me. Reading another user's details records a visit, unless
     * either blocked the other (then only the block flags tell the app).
     */
    private Map<String, Object> profile(Req r, boolean details) throws ApiError {
        User target = mServer.target(r.pathVars.get("id"));
        User me = r.user;
        if (details && target.id != me.id && !mStore.blockedEitherWay(me.id, target.id)) {
            Store.Visit v = mStore.visits.computeIfAbsent(target.id, k -> new LinkedHashMap<>())
                    .remove(me.id);
            if (v == null) v = new Store.Visit();
            v.count++;
            v.lastAt = mStore.now();
            mStore.visits.get(target.id).put(me.id, v);
        }
        if (target.id == me.id) me.loginTime = mStore.now();
        return mStore.profileJson(target, me, mServer.getBaseUrl());
    }

    /** Counts for the badges: "new" ones since the matching list was last read. */
    Map<String, Object> notice(User me) {
        long id = me.id;
        int newVisitors = 0, totalVisitors = 0, newLikes = 0, totalLikes = 0, newMatches = 0;
        Map<Long, Store.Visit> visits = mStore.visits.get(id);
        if (visits != null) {
            for (Map.Entry<Long, Store.Visit> e : visits.entrySet()) {
                if (!mStore.visibleTo(mStore.user(e.getKey()), me)) continue;
                totalVisitors++;
                if (e.getValue().lastAt > readAt(me, "viewed_me")) newVisitors++;
            }
        }
        for (User u : mStore.users.values()) {
            if (!mStore.visibleTo(u, me) || !mStore.likes(u.id, id)) continue;
            long at = mStore.likeTime(u.id, id);
            if (mStore.likes(id, u.id)) {
                long matchedAt = Math.max(at, mStore.likeTime(id, u.id));
                if (matchedAt > readAt(me, "matched")) newMatches++;
            } else if (!mStore.disliked(id, u.id)) {
                totalLikes++;
                if (at > readAt(me, "like_me")) newLikes++;
            }
        }
        int newComments = 0, newMomentLikes = 0;
        for (Store.MomentNotice n : mStore.momentNotices) {
            if (n.ownerId != id || n.createAt <= readAt(me, "moments_notice")) continue;
            if (!mStore.moments.containsKey(n.momentId)) continue;
            if (n.type == 2) newComments++; else newMomentLikes++;
        }
        int newAccess = 0, totalAccess = 0;
        for (Store.AccessRequest a : mStore.accessRequests) {
            if (a.toId != id || !mStore.visibleTo(mStore.user(a.fromId), me)) continue;
            totalAccess++;
            if (a.createAt > readAt(me, "private_access")) newAccess++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("new_visitors", newVisitors);
        m.put("total_visitors", totalVisitors);
        m.put("new_likes", newLikes);
        m.put("total_likes", totalLikes);
        m.put("new_matches", newMatches);
        m.put("new_moments_comments", newComments);
        m.put("new_moments_likes", newMomentLikes);
        m.put("new_private_access", newAccess);
        m.put("total_private_access", totalAccess);
        m.put("photo_verify_status", me.verifyStatus);
        return m;
    }

    static long readAt(User u, String kind) {
        Long t = u.readAt.get(kind);
        return t == null ? 0 : t;
    }

    /** Marks the notices I got outside the lists (winks) as read; get_unread_msg counts later ones. */
    private Object readNotice(Req r) {
        r.user.readAt.put("winks", mStore.now());
        return ok(null);
    }

    private Object systemSettings(Req r) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("version", "1");
        s.put("server_time", String.valueOf(mStore.now()));
        int active = 0;
        for (User u : mStore.users.values()) if (!u.removed()) active++;
        s.put("total_profiles", String.valueOf(active));
        return ok(s);
    }

    private Object doRate(Req r) {
        r.user.rated = true;
        return ok(null);
    }

    /** After rating, unlocks visible rows of a list ("like_me" or "viewed_me"). */
    private Object addVisible(Req r) throws ApiError {
        String type = r.param("type");
        if (!"like_me".equals(type) && !"viewed_me".equals(type)) throw error("Unknown list type.");
        r.user.visibleUnlocks.merge(type, 1, Integer::sum);
        return ok(null);
    }

    private Object postFeedback(Req r) throws ApiError {
        String content = r.param("content").trim();
        if (content.isEmpty() && r.param("images").isEmpty()) throw error("Please write your feedback.");
        Store.Feedback f = new Store.Feedback();
        f.id = String.valueOf(mStore.nextId.incrementAndGet());
        f.fromId = r.user.id;
        f.content = content;
        f.images = r.param("images");
        f.createAt = mStore.now();
        mStore.feedbacks.put(f.id, f);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", f.id);
        return ok(res);
    }

    private Object getFeedback(Req r) throws ApiError {
        Store.Feedback f = mStore.feedbacks.get(r.pathVars.get("id"));
        if (f == null || f.fromId != r.user.id) throw error("This feedback is not available.");
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", f.id);
        res.put("content", f.content);
        res.put("images", f.images);
        res.put("reply", f.reply);
        res.put("create_at", f.createAt);
        return ok(res);
    }

    /**
     * Keeps the device's push token for the signed-in user. The app may call this before anyone
     * signed in (no Access-Token): then there is no one to keep it for.
     */
    private Object refreshPushToken(Req r) throws ApiError {
        if (r.user == null && r.token == null) throw error("Sign in to receive notifications.");
        if (r.user == null) throw new ApiError(BackendServer.CODE_NOT_LOGGED_IN, "Please sign in again.");
        String token = r.param("token");
        if (token.isEmpty()) throw error("No push token.");
        r.user.pushToken = token;
        return ok(null);
    }

    /** My IM token, made once per account. */
    private Object imToken(Req r) {
        if (r.user.imToken == null) r.user.imToken = "im_" + r.user.id + "_" + mStore.newToken();
        return ok(r.user.imToken);
    }

    /**
     * Whether I may message profile_id: errorCode 1 = yes; otherwise MessageErrorCode bits:
     * 64 I blocked them, 32 they blocked me, 2|4 I am not gold and we are not matched.
     */
    private Object canMessage(Req r) throws ApiError {
        User target = mServer.target(r.param("profile_id"));
        User me = r.user;
        int code;
        if (mStore.blocks(me.id, target.id)) {
            code = 64;
        } else if (mStore.blocks(target.id, me.id)) {
            code = 32;
        } else if (me.gold > 0 || mStore.matched(me.id, target.id)) {
            code = 1;
        } else {
            code = 2 | 4;
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("canMessage", code == 1 ? 1 : 0);
        res.put("errorCode", code);
        res.put("profile", mStore.profileJson(target, me, mServer.getBaseUrl()));
        return ok(res);
    }

    /** Winks sent to me since read_notice (the chat messages themselves live in the IM service). */
    private Object unreadMsg(Req r) {
        int n = 0;
        long readAt = readAt(r.user, "winks");
        for (Store.Wink w : mStore.winks) {
            if (w.toId == r.user.id && w.createAt > readAt && mStore.visibleTo(mStore.user(w.fromId), r.user)) n++;
        }
        return ok(n);
    }

    /** Purchases can't be verified with Google Play here: always refused, nobody becomes gold. */
    private Object verifySubscription(Req r) throws ApiError {
        mStore.refusedPurchases.add(r.user.id + ":" + r.param("purchase_data"));
        throw error("The purchase could not be verified.");
    }
}
