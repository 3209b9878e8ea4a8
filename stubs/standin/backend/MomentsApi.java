/*
 * Stand-in for the app's backend (REST server): moments — publish, list with filters, read,
 * like, comment, delete — and the notices they give their authors. Not part of the app.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer.ApiError;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Moment;
import standin.backend.Store.MomentNotice;
import standin.backend.Store.User;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;
import static standin.backend.BackendServer.page;

/**
 * Moments endpoints; {id} is a moment id.
 */
class MomentsApi {
    private final BackendServer mServer;
    private final Store mStore;

    MomentsApi(BackendServer server) {
        mServer = server;
        mStore = server.store;
    }

    void register() {
        mServer.route("app/moments/post", true, this::post);
        mServer.route("app/moments/list", true, this::list);
        mServer.route("app/moments/get_notice_list", true, this::notices);
        mServer.route("app/moments/{id}/get", true, r -> ok(json(r)));
        mServer.route("app/moments/{id}/delete", true, this::delete);
        mServer.route("app/moments/{id}/vote", true, this::vote);
        mServer.route("app/moments/{id}/revoke_vote", true, this::revoke);
        mServer.route("app/moments/{id}/votes", true, this::votes);
        mServer.route("app/moments/{id}/comment", true, this::comment);
        mServer.route("app/moments/{id}/comments", true, this::comments);
    }

    private Map<String, Object> json(Moment m, User viewer) {
        return mStore.momentJson(m, viewer, mServer.getBaseUrl());
    }

    private Map<String, Object> json(Req r) throws ApiError {
        return json(moment(r), r.user);
    }

    /** The moment {id}, which must exist and whose author must not be blocked either way. */
    private Moment moment(Req r) throws ApiError {
        Moment m = mStore.moments.get(r.pathVars.get("id"));
        if (m == null || mStore.user(m.ownerId) == null
                || mStore.blockedEitherWay(m.ownerId, r.user.id)) {
            throw error("This moment is not available.");
        }
        return m;
    }

    /** Publishes a moment of text and/or my photos ("images": comma-separated photo ids). */
    private Object post(Req r) throws ApiError {
        Moment m = new Moment();
        m.content = r.param("content").trim();
        for (String id : r.param("images").split(",")) {
            if (id.trim().isEmpty()) continue;
            Store.Photo p = mStore.photos.get(id.trim());
            if (p == null || p.ownerId != r.user.id) throw error("The photo is not available.");
            m.photoIds.add(p.id);
        }
        if (m.content.isEmpty() && m.photoIds.isEmpty()) throw error("Please write something or add a photo.");
        m.id = String.valueOf(mStore.nextId.incrementAndGet());
        m.ownerId = r.user.id;
        m.topic = r.param("topic");
        m.tag = r.param("tag");
        m.createAt = mStore.now();
        mStore.moments.put(m.id, m);
        return ok(json(m, r.user));
    }

    /**
     * Moments, newest first: of profile_id only, or of everyone whose gender is in filter_gender;
     * "query" liked / commented keeps those I liked / commented; topic and tag narrow further.
     */
    private Object list(Req r) {
        User me = r.user;
        long profileId = r.longParam(-1, "profile_id");
        long gender = r.longParam(0, "filter_gender");
        String query = r.param("query");
        List<Moment> all = new ArrayList<>();
        for (Moment m : mStore.moments.values()) {
            User owner = mStore.user(m.ownerId);
            if (owner == null || mStore.blockedEitherWay(owner.id, me.id)) continue;
            if (profileId > 0) {
                if (owner.id != profileId) continue;
            } else if (gender > 0 && owner.id != me.id && (gender & owner.fieldLong("gender", 0)) == 0) {
                continue;
            }
            if ("liked".equals(query) && !m.votes.containsKey(me.id)) continue;
            if ("commented".equals(query) && !commentedBy(m, me.id)) continue;
            if (!r.param("topic").isEmpty() && !r.param("topic").equals(m.topic)) continue;
            if (!r.param("tag").isEmpty() && !r.param("tag").equals(m.tag)) continue;
            all.add(m);
        }
        Collections.reverse(all);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Moment m : page(all, r)) rows.add(json(m, me));
        return ok(rows, "totalCnt", all.size());
    }

    private static boolean commentedBy(Moment m, long userId) {
        for (Store.Comment c : m.comments) if (c.fromId == userId) return true;
        return false;
    }

    private Object delete(Req r) throws ApiError {
        Moment m = moment(r);
        if (m.ownerId != r.user.id) throw error("Only the author can delete this moment.");
        mStore.moments.remove(m.id);
        mStore.momentNotices.removeIf(n -> n.momentId.equals(m.id));
        return ok(null);
    }

    private void notify(Moment m, User from, int type, String comments) {
        if (m.ownerId == from.id) return;
        MomentNotice n = new MomentNotice();
        n.id = String.valueOf(mStore.nextId.incrementAndGet());
        n.ownerId = m.ownerId;
        n.fromId = from.id;
        n.momentId = m.id;
        n.type = type;
        n.comments = comments;
        n.createAt = mStore.now();
        mStore.momentNotices.add(n);
    }

    private Object vote(Req r) throws ApiError {
        Moment m = moment(r);
        if (m.votes.containsKey(r.user.id)) throw error("You already like this moment.");
        m.votes.put(r.user.id, mStore.now());
        notify(m, r.user, 1, "");
        return ok(json(m, r.user));
    }

    private Object revoke(Req r) throws ApiError {
        Moment m = moment(r);
        if (m.votes.remove(r.user.id) == null) throw error("You don't like this moment.");
        mStore.momentNotices.removeIf(n -> n.type == 1 && n.momentId.equals(m.id) && n.fromId == r.user.id);
        return ok(json(m, r.user));
    }

    private Object comment(Req r) throws ApiError {
        Moment m = moment(r);
        String text = r.param("comments").trim();
        if (text.isEmpty()) throw error("Please write a comment.");
        Store.Comment c = new Store.Comment();
        c.id = String.valueOf(mStore.nextId.incrementAndGet());
        c.fromId = r.user.id;
        c.text = text;
        c.createAt = mStore.now();
        m.comments.add(c);
        notify(m, r.user, 2, text);
        return ok(json(m, r.user));
    }

    private Map<String, Object> oper(String id, User from, String comments, long at, User viewer) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("comments", comments);
        row.put("create_at", at);
        row.put("profile", mStore.profileJson(from, viewer, mServer.getBaseUrl()));
        return row;
    }

    /** Who liked the moment, latest first. */
    private Object votes(Req r) throws ApiError {
        Moment m = moment(r);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map.Entry<Long, Long> e : m.votes.entrySet()) {
            User u = mStore.user(e.getKey());
            if (u != null) all.add(0, oper(m.id + "_" + u.id, u, "", e.getValue(), r.user));
        }
        return ok(page(all, r), "total_cnt", all.size());
    }

    /** The moment's comments, latest first. */
    private Object comments(Req r) throws ApiError {
        Moment m = moment(r);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Store.Comment c : m.comments) {
            User u = mStore.user(c.fromId);
            if (u != null) all.add(0, oper(c.id, u, c.text, c.createAt, r.user));
        }
        return ok(page(all, r), "total_cnt", all.size());
    }

    /** Likes and comments on my moments, newest first; reading them clears the badge counts. */
    private Object notices(Req r) {
        User me = r.user;
        List<MomentNotice> all = new ArrayList<>();
        for (MomentNotice n : mStore.momentNotices) {
            if (n.ownerId == me.id && mStore.moments.containsKey(n.momentId)
                    && mStore.visibleTo(mStore.user(n.fromId), me)) all.add(n);
        }
        Collections.reverse(all);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (MomentNotice n : page(all, r)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", n.id);
            row.put("type", n.type);
            row.put("comments", n.comments);
            row.put("create_at", n.createAt);
            row.put("profile", mStore.profileJson(mStore.user(n.fromId), me, mServer.getBaseUrl()));
            row.put("moment", json(mStore.moments.get(n.momentId), me));
            rows.add(row);
        }
        me.readAt.put("moments_notice", mStore.now());
        return ok(rows);
    }
}
