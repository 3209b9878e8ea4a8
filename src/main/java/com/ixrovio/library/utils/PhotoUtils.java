/*
 * Sends a local image file to the upload endpoint: the file is read fully into memory,
 * Base64-encoded into a parameter map together with the upload type, and posted asynchronously
 * through a lazily created Retrofit service. The caller learns the outcome only through the
 * listener, and the local file can be removed once the request ends, whether it succeeded or
 * failed. The object is a process-wide singleton, and the service it holds is built on the first
 * upload and reused after that.
 */
package com.ixrovio.library.utils;

import android.text.TextUtils;

import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.http.ApiService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.PostPhotoRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Uploads photos to the backend (POST app/photo/upload_photo, the image as Base64 in "photo").
 */
public class PhotoUtils {

    private static PhotoUtils mInstance;

    private ApiService mApiService;

    /**
     * Double-checked creation: the unlocked test skips the lock after the first call, and the
     * second test inside the lock stops two threads from each building an instance.
     */
    public static PhotoUtils getInstance() {
        if (mInstance == null) {
            synchronized (PhotoUtils.class) {
                if (mInstance == null) {
                    mInstance = new PhotoUtils();
                }
            }
        }
        return mInstance;
    }

    private PhotoUtils() {
    }

    /**
     * Synchronized so that concurrent first uploads build a single service.
     */
    private synchronized ApiService api() {
        if (mApiService == null) {
            mApiService = RestClient.createHttpService(ApiService.class, RestClient.builder);
        }
        return mApiService;
    }

    /**
     * Uploads a photo file.
     *
     * @param uploadType 1 main photo, 2 moment image, 3 public, 6 private
     * @param listener   told the stored photo, or the failure (may be null)
     * @param deleteFile delete the local file once the upload ended
     */
    public void uploadPhoto2Server(int uploadType, final File file, final UploadPhotoListener listener, final boolean deleteFile) {
        // The whole file is held in memory, and Base64 makes it about a third larger, so memory
        // use grows with image size.
        byte[] data = readFile(file);
        // A missing, unreadable or empty file fails at once: no request is sent, and the file is
        // not deleted even when deleteFile is set.
        if (data == null || data.length == 0) {
            if (listener != null) {
                listener.onPhotoUploadFailed();
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", uploadType);
        params.put("photo", Base64.encode(data));
        // enqueue returns immediately; the result arrives later in onSuccess or onError below.
        api().uploadPhoto(params).enqueue(new OKHttpCallBack<PostPhotoRes>() {
            @Override
            public void onSuccess(Call<PostPhotoRes> call, PostPhotoRes res) {
                if (deleteFile) {
                    file.delete();
                }
                if (listener == null) {
                    return;
                }
                // A success reply that carries no stored photo still counts as a failure for the
                // listener.
                if (res.getRes() != null) {
                    listener.onPhotoUploadSuccessful(res.getRes());
                } else {
                    listener.onPhotoUploadFailed();
                }
            }

            @Override
            public void onError(BaseRes res) {
                if (deleteFile) {
                    file.delete();
                }
                // The server message is shown as a toast unless it is empty or the code is the
                // session-invalid one; the listener, when set, hears of the failure either way.
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
                if (listener != null) {
                    listener.onPhotoUploadFailed();
                }
            }
        });
    }

    private static byte[] readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at open time, and the cast assumes that
            // length fits in an int.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than requested, so it loops; on an early end of file it
            // stops and the unread tail of the buffer stays zero.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
