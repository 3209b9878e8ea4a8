package com.ixrovio.library.utils;

import com.ixrovio.library.app.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A random id of this installation, made once and kept in a file of the app.
 */
public class RandomCacheUtils {

    private static final String FILE_NAME = "app_random_id";

    private RandomCacheUtils() {
    }

    /**
     * @return the id kept in the file, made and stored on first call
     */
    public static synchronized String getCachedId() {
        File file = new File(BaseApp.getInstance().getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int read = in.read(data);
                if (read > 0) {
                    String id = new String(data, 0, read, StandardCharsets.UTF_8).trim();
                    if (!id.isEmpty()) {
                        return id;
                    }
                }
            } catch (IOException ignored) {
                // make a new one
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the id is still returned, only not kept
        }
        return id;
    }
}
