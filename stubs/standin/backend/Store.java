/*
 * Stand-in for the app's backend (REST server): the in-memory state of the stand-in server —
 * accounts, profiles, photos, likes, visits, blocks, reports, moments, private photo access,
 * winks, feedback — and the JSON views of it that the app's beans read. Not part of the app.
 */
package standin.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All state of the stand-in backend. Every access goes through the server's single lock.
 */
class Store {

    /** An account with its profile fields, kept under the snake_case keys the app sends. */
    static class User {
        long id;
        String email;
        /** As sent by the app at sign-up (Base64 of the plain password). */
        String password;
        String randomStr;
        final Map<String, String> fields = new LinkedHashMap<>();
        long createAt;
        long loginTime;
        /** StatusConstant: 1 approved, 4 removed by the user. */
        int status = 1;
        /** 1 when subscribed; never set by the server itself (purchases are refused). */
        int gold;
        String pushToken;
        String imToken;
        /** Photo verification: 0 never, 12 pending, 1 verified, 9 rejected. */
        int verifyStatus;
        boolean rated;
        /** add_visible calls per list type ("like_me", "viewed_me"). */
        final Map<String, Integer> visibleUnlocks = new HashMap<>();
        /** Last time each list / notice kind was read, for the "new" counts. */
        final Map<String, Long> readAt = new HashMap<>();
        int forgotPasswordRequests;
        String removeReason;

        boolean removed() {
            return status == 4;
        }

        String field(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }

        long fieldLong(String key, long def) {
            try {
                return Long.parseLong(field(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double fieldDouble(String key) {
            try {
                return Double.parseDouble(field(key).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    /** An uploaded photo. type: "1" main, "3" public, "6" private, "2" moment image, "7" verification selfie. */
    static class Photo {
        String id;
        long ownerId;
        String type;
        String storageKey;
        String contentType;
        byte[] data;
        long createAt;
    }

    static class Moment {
        String id;
        long ownerId;
        String content;
        String topic;
        String tag;
        List<String> photoIds = new ArrayList<>();
        long createAt;
        /** liker id -> time, in order of liking. */
        final LinkedHashMap<Long, Long> votes = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id;
        long fromId;
        String text;
        long createAt;
    }

    /** A like or a comment on someone's moment, shown in the owner's notices. */
    static class MomentNotice {
        String id;
        long ownerId;
        long fromId;
        String momentId;
        int type;
        String comments;
        long createAt;
    }

    static class Visit {
        int count;
        long lastAt;
    }

    /** A private photo access request from fromId to toId's private photos. */
    static class AccessRequest {
        long fromId;
        long toId;
        /** 10 requested, 11 granted. */
        int status;
        long createAt;
    }

    static class Report {
        long fromId;
        long toId;
        String reason;
        long createAt;
    }

    static class Wink {
        long fromId;
        long toId;
        String key;
        long createAt;
    }

    static class Feedback {
        String id;
        long fromId;
        String content;
        String images;
        String reply = "";
        long createAt;
    }

    final AtomicLong nextId = new AtomicLong(1000);
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    /** liker -> (liked -> time). */
    final Map<Long, LinkedHashMap<Long, Long>> likes = new HashMap<>();
    /** Profiles skipped on the swipe deck or removed from my likes-me list. */
    final Map<Long, Set<Long>> dislikes = new HashMap<>();
    /** blocker -> (blocked -> time). */
    final Map<Long, LinkedHashMap<Long, Long>> blocks = new HashMap<>();
    /** viewed -> (visitor -> visit). */
    final Map<Long, LinkedHashMap<Long, Visit>> visits = new HashMap<>();
    final List<Report> reports = new ArrayList<>();
    final List<Wink> winks = new ArrayList<>();
    final List<AccessRequest> accessRequests = new ArrayList<>();
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final List<MomentNotice> momentNotices = new ArrayList<>();
    final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    /** Rejected purchase verifications, kept for inspection. */
    final List<String> refusedPurchases = new ArrayList<>();

    long now() {
        return System.currentTimeMillis();
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    User user(long id) {
        User u = users.get(id);
        return u == null || u.removed() ? null : u;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) {
            if (!u.removed() && email.trim().equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    // ---- relations -------------------------------------------------------------------------

    boolean likes(long from, long to) {
        LinkedHashMap<Long, Long> m = likes.get(from);
        return m != null && m.containsKey(to);
    }

    long likeTime(long from, long to) {
        LinkedHashMap<Long, Long> m = likes.get(from);
        Long t = m == null ? null : m.get(to);
        return t == null ? 0 : t;
    }

    boolean matched(long a, long b) {
        return likes(a, b) && likes(b, a);
    }

    boolean blocks(long from, long to) {
        LinkedHashMap<Long, Long> m = blocks.get(from);
        return m != null && m.containsKey(to);
    }

    boolean blockedEitherWay(long a, long b) {
        return blocks(a, b) || blocks(b, a);
    }

    boolean disliked(long from, long to) {
        Set<Long> s = dislikes.get(from);
        return s != null && s.contains(to);
    }

    void dislike(long from, long to) {
        dislikes.computeIfAbsent(from, k -> new HashSet<>()).add(to);
    }

    AccessRequest accessRequest(long from, long to) {
        for (AccessRequest r : accessRequests) {
            if (r.fromId == from && r.toId == to) return r;
        }
        return null;
    }

    /** True when viewer may see owner's private photos (own photos or a granted request). */
    boolean hasPrivateAccess(long viewer, long owner) {
        if (viewer == owner) return true;
        AccessRequest r = accessRequest(viewer, owner);
        return r != null && r.status == 11;
    }

    List<Photo> photosOf(long ownerId, String... types) {
        List<String> wanted = Arrays.asList(types);
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (p.ownerId == ownerId && wanted.contains(p.type)) list.add(p);
        }
        return list;
    }

    Photo mainPhoto(long ownerId) {
        List<Photo> l = photosOf(ownerId, "1");
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Users that viewer may see in lists: not viewer, not removed, no block either way. */
    boolean visibleTo(User u, User viewer) {
        return u != null && !u.removed() && u.id != viewer.id && !blockedEitherWay(u.id, viewer.id);
    }

    // ---- JSON views ------------------------------------------------------------------------

    /**
     * A profile as ProfileBean reads it (snake_case JSON names): the stored fields as sent (numbers
     * as numbers, empty values left out) plus the computed ones seen from viewer.
     */
    Map<String, Object> profileJson(User u, User viewer, String baseUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : u.fields.entrySet()) {
            putValue(m, e.getKey(), e.getValue());
        }
        m.put("id", u.id);
        m.put("status", u.status);
        m.put("gold", u.gold);
        m.put("client", "Android");
        m.put("create_at", u.createAt);
        m.put("login_time", u.loginTime);
        if (!m.containsKey("push_settings")) m.put("push_settings", "1");
        Photo main = mainPhoto(u.id);
        if (main != null) m.put("main_photo", imageUrl(main, baseUrl));
        boolean access = viewer != null && hasPrivateAccess(viewer.id, u.id);
        List<Map<String, Object>> photoList = new ArrayList<>();
        for (Photo p : photosOf(u.id, "1", "3", "6")) {
            photoList.add(photoJson(p, baseUrl, access || !"6".equals(p.type) ? 11 : 0));
        }
        m.put("photo_list", photoList);
        m.put("photos_cnt", photoList.size());
        m.put("has_private_photo", photosOf(u.id, "6").isEmpty() ? 0 : 1);
        List<Map<String, Object>> verifyList = new ArrayList<>();
        if (u.verifyStatus != 0) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("verify_type", "7");
            v.put("verify_status", u.verifyStatus);
            verifyList.add(v);
        }
        m.put("verify_list", verifyList);
        if (viewer != null && viewer.id != u.id) {
            m.put("liked_by_me", likes(viewer.id, u.id) ? 1 : 0);
            m.put("liked_me", likes(u.id, viewer.id) ? 1 : 0);
            m.put("is_matched", matched(viewer.id, u.id) ? 1 : 0);
            m.put("blocked_by_me", blocks(viewer.id, u.id) ? 1 : 0);
            m.put("blocked_me", blocks(u.id, viewer.id) ? 1 : 0);
            m.put("has_my_private_photo_access", hasPrivateAccess(u.id, viewer.id) ? 1 : 0);
            AccessRequest r = accessRequest(viewer.id, u.id);
            m.put("private_photo_access_status", r == null ? 0 : r.status);
            double d = distanceMiles(viewer, u);
            if (!Double.isNaN(d)) m.put("distance", Math.round(d * 10) / 10.0);
        } else if (viewer != null) {
            m.put("email", u.email);
        }
        return m;
    }

    Map<String, Object> photoJson(Photo p, String baseUrl, int accessStatus) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("profile_id", String.valueOf(p.ownerId));
        m.put("image_url", imageUrl(p, baseUrl));
        m.put("storage_key", p.storageKey);
        m.put("type", p.type);
        m.put("is_main_photo", "1".equals(p.type) ? 1 : 0);
        m.put("private_photo_access_status", accessStatus);
        m.put("create_at", p.createAt);
        return m;
    }

    String imageUrl(Photo p, String baseUrl) {
        return baseUrl + "app/photo/file/" + p.storageKey;
    }

    Map<String, Object> momentJson(Moment mo, User viewer, String baseUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", mo.id);
        m.put("content", mo.content);
        m.put("topic", mo.topic);
        m.put("tag", mo.tag);
        m.put("create_at", mo.createAt);
        m.put("voted", mo.votes.containsKey(viewer.id) ? 1 : 0);
        m.put("total_votes", mo.votes.size());
        m.put("total_comments", mo.comments.size());
        List<Map<String, Object>> images = new ArrayList<>();
        for (String pid : mo.photoIds) {
            Photo p = photos.get(pid);
            if (p != null) images.add(photoJson(p, baseUrl, 11));
        }
        m.put("images_list", images);
        List<Long> voters = new ArrayList<>(mo.votes.keySet());
        Collections.reverse(voters);
        List<Map<String, Object>> votesList = new ArrayList<>();
        for (Long id : voters) {
            User v = user(id);
            if (v != null && votesList.size() < 10) votesList.add(profileJson(v, viewer, baseUrl));
        }
        m.put("votes_list", votesList);
        User owner = users.get(mo.ownerId);
        if (owner != null) m.put("profile", profileJson(owner, viewer, baseUrl));
        return m;
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Miles between two users' stored coordinates, NaN when either has none. */
    static double distanceMiles(User a, User b) {
        return distanceMiles(a.fieldDouble("latitude"), a.fieldDouble("longitude"),
                b.fieldDouble("latitude"), b.fieldDouble("longitude"));
    }

    static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
        if (Double.isNaN(lat1) || Double.isNaN(lon1) || Double.isNaN(lat2) || Double.isNaN(lon2)) return Double.NaN;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Puts a plain JSON number when the text is one (Gson reads it into int or String fields alike). */
    static void putValue(Map<String, Object> m, String key, String value) {
        if (value == null || value.isEmpty()) return;
        if (value.matches("-?(0|[1-9]\\d{0,15})")) {
            m.put(key, Long.parseLong(value));
        } else if (value.matches("-?(0|[1-9]\\d{0,8})\\.\\d{1,8}")) {
            m.put(key, new BigDecimal(value));
        } else {
            m.put(key, value);
        }
    }
}
