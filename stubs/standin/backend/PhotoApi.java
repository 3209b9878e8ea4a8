/*
 * Stand-in for the app's backend (REST server): photos — upload (stored in memory and served back
 * from this server), list, main photo, delete — private photo access requests and photo
 * verification. Not part of the app.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer.ApiError;
import standin.backend.BackendServer.Part;
import standin.backend.BackendServer.Req;
import standin.backend.Store.AccessRequest;
import standin.backend.Store.Photo;
import standin.backend.Store.User;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;
import static standin.backend.BackendServer.page;

/**
 * Photo, private access and verification endpoints. Images are served at
 * {@code <base>app/photo/file/<storage key>}.
 */
class PhotoApi {
    private final BackendServer mServer;
    private final Store mStore;

    PhotoApi(BackendServer server) {
        mServer = server;
        mStore = server.store;
    }

    void register() {
        mServer.route("app/photo/get_photos", true, this::getPhotos);
        mServer.route("app/photo/upload_photo", true, this::upload);
        mServer.route("app/photo/delete_photo", true, this::delete);
        mServer.route("app/photo/set_main_photo", true, this::setMain);
        mServer.route("app/photo/request_private_photo", true, this::requestPrivate);
        mServer.route("app/photo/get_request_my_access_list", true, this::requestsToMe);
        mServer.route("app/photo/get_my_requested_access_list", true, this::myRequests);
        mServer.route("app/photo/share_private_photo", true, this::share);
        mServer.route("app/photo/delete_access_request", true, this::deleteRequest);
        mServer.route("app/photo/can_verify", true, this::canVerify);
        mServer.route("app/photo/face_compare", true, this::faceCompare);
    }

    private String base() {
        return mServer.getBaseUrl();
    }

    /** Photos of profile_id (default me): main, public and private (private ones marked by access). */
    private Object getPhotos(Req r) throws ApiError {
        User owner = r.param("profile_id").isEmpty() ? r.user : mServer.target(r.param("profile_id"));
        if (owner.id != r.user.id && mStore.blockedEitherWay(owner.id, r.user.id)) {
            throw error("This user is not available.");
        }
        boolean access = mStore.hasPrivateAccess(r.user.id, owner.id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Photo p : mStore.photosOf(owner.id, "1", "3", "6")) {
            list.add(mStore.photoJson(p, base(), access || !"6".equals(p.type) ? 11 : 0));
        }
        return ok(list);
    }

    /** Stores a new photo of the given bytes for owner. */
    Photo store(User owner, String type, byte[] data, String contentType) {
        Photo p = new Photo();
        p.id = String.valueOf(mStore.nextId.incrementAndGet());
        p.ownerId = owner.id;
        p.type = type;
        p.storageKey = owner.id + "_" + mStore.newToken() + (contentType.contains("png") ? ".png" : ".jpg");
        p.contentType = contentType;
        p.data = data;
        p.createAt = mStore.now();
        mStore.photos.put(p.id, p);
        return p;
    }

    private static String sniff(byte[] data, String declared) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        // the app's multipart parts are labelled "application/otcet-stream"
        return declared == null || !declared.startsWith("image/") ? "image/jpeg" : declared;
    }

    /**
     * Uploads one photo, sent as Base64 in "photo". The "type" is 1 main, 2 moment image,
     * 3 public or 6 private. A new main photo turns the previous main photo public.
     */
    private Object upload(Req r) throws ApiError {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(r.param("photo"));
        } catch (IllegalArgumentException e) {
            throw error("The image could not be read.");
        }
        if (data.length == 0) throw error("No image was sent.");
        String type = r.param("type");
        if (!type.equals("1") && !type.equals("2") && !type.equals("3") && !type.equals("6")) {
            throw error("Unknown photo type.");
        }
        if (type.equals("1")) demoteMain(r.user);
        Photo p = store(r.user, type, data, sniff(data, null));
        if (type.equals("1")) r.user.fields.put("main_photo", mStore.imageUrl(p, base()));
        return ok(mStore.photoJson(p, base(), 11));
    }

    private void demoteMain(User u) {
        for (Photo old : mStore.photosOf(u.id, "1")) old.type = "3";
    }

    /** One of my album photos named by storage key (delete) or image URL (set main). */
    private Photo myPhoto(Req r) throws ApiError {
        String key = r.param("storage_key", "main_photo");
        for (Photo p : mStore.photosOf(r.user.id, "1", "3", "6")) {
            if (key.equals(p.storageKey) || key.equals(mStore.imageUrl(p, base()))) return p;
        }
        throw error("This photo is not available.");
    }

    private Object delete(Req r) throws ApiError {
        Photo p = myPhoto(r);
        mStore.photos.remove(p.id);
        if ("1".equals(p.type)) r.user.fields.remove("main_photo");
        return ok(null);
    }

    private Object setMain(Req r) throws ApiError {
        Photo p = myPhoto(r);
        if (!"1".equals(p.type)) {
            demoteMain(r.user);
            p.type = "1";
        }
        r.user.fields.put("main_photo", mStore.imageUrl(p, base()));
        return ok(mStore.photoJson(p, base(), 11));
    }

    // ---- private access --------------------------------------------------------------------

    /** Asks profile_id for access to their private photos (status 10 until they share). */
    private Object requestPrivate(Req r) throws ApiError {
        User owner = mServer.target(r.param("profile_id"));
        if (owner.id == r.user.id) throw error("This is your own profile.");
        if (mStore.blockedEitherWay(owner.id, r.user.id)) throw error("This user is not available.");
        if (mStore.accessRequest(r.user.id, owner.id) != null) throw error("You have already asked for access.");
        AccessRequest a = new AccessRequest();
        a.fromId = r.user.id;
        a.toId = owner.id;
        a.status = 10;
        a.createAt = mStore.now();
        mStore.accessRequests.add(a);
        return ok(null);
    }

    private List<Map<String, Object>> rows(List<AccessRequest> list, User me, boolean toMe) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (AccessRequest a : list) {
            Map<String, Object> row = mStore.profileJson(mStore.user(toMe ? a.fromId : a.toId), me, base());
            row.put("from_id", a.fromId);
            row.put("access_status", a.status);
            row.put("request_at", a.createAt);
            rows.add(row);
        }
        return rows;
    }

    /** Requests for my private photos, newest first. */
    private Object requestsToMe(Req r) {
        List<AccessRequest> all = new ArrayList<>();
        for (AccessRequest a : mStore.accessRequests) {
            if (a.toId == r.user.id && mStore.visibleTo(mStore.user(a.fromId), r.user)) all.add(a);
        }
        all.sort(Comparator.comparingLong((AccessRequest a) -> a.createAt).reversed());
        r.user.readAt.put("private_access", mStore.now());
        return ok(rows(page(all, r), r.user, true));
    }

    /** My requests for others' private photos, newest first. */
    private Object myRequests(Req r) {
        List<AccessRequest> all = new ArrayList<>();
        for (AccessRequest a : mStore.accessRequests) {
            if (a.fromId == r.user.id && mStore.visibleTo(mStore.user(a.toId), r.user)) all.add(a);
        }
        all.sort(Comparator.comparingLong((AccessRequest a) -> a.createAt).reversed());
        return ok(rows(page(all, r), r.user, false));
    }

    /** Grants from_id access to my private photos (also without a request). */
    private Object share(Req r) throws ApiError {
        User to = mServer.target(r.param("from_id"));
        if (to.id == r.user.id) throw error("This is your own profile.");
        AccessRequest a = mStore.accessRequest(to.id, r.user.id);
        if (a == null) {
            a = new AccessRequest();
            a.fromId = to.id;
            a.toId = r.user.id;
            a.createAt = mStore.now();
            mStore.accessRequests.add(a);
        }
        a.status = 11;
        return ok(null);
    }

    /** Removes from_id's request (and any access it gave). */
    private Object deleteRequest(Req r) throws ApiError {
        AccessRequest a = mStore.accessRequest(r.longParam(-1, "from_id"), r.user.id);
        if (a == null) throw error("This request is not available.");
        mStore.accessRequests.remove(a);
        return ok(null);
    }

    // ---- verification ----------------------------------------------------------------------

    private Object canVerify(Req r) {
        Photo main = mStore.mainPhoto(r.user.id);
        int status = r.user.verifyStatus;
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("can_verify", main != null && status != 12 && status != 1 ? 1 : 0);
        res.put("verify_status", status);
        res.put("main_photo", main == null ? null : mStore.imageUrl(main, base()));
        return ok(res);
    }

    /**
     * Takes the two "files" parts (main photo, selfie), keeps the selfie and leaves the
     * verification pending (12) for review.
     */
    private Object faceCompare(Req r) throws ApiError {
        if (mStore.mainPhoto(r.user.id) == null) throw error("Please upload a main photo first.");
        if (r.user.verifyStatus == 12 || r.user.verifyStatus == 1) throw error("Your photo verification is already under way.");
        if (r.files.size() < 2) throw error("Two photos are needed.");
        Part selfie = r.files.get(1);
        if (selfie.data.length == 0) throw error("The photo is empty.");
        store(r.user, "7", selfie.data, sniff(selfie.data, selfie.contentType));
        r.user.verifyStatus = 12;
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("verify_status", 12);
        return ok(res);
    }
}
