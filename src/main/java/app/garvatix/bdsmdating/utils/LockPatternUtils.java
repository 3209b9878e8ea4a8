package app.garvatix.bdsmdating.utils;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import app.garvatix.bdsmdating.view.LockPatternView;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.route.RouteM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utilities for the lock pattern and its settings.
 */
public class LockPatternUtils {
    public static final int MIN_PATTERN_REGISTER_FAIL = 4;

    private final static String TAG = "LockPatternUtils";
    private static final String LOCK_PATTERN_FILE = "gesture.key";

    /**
     * The number of incorrect attempts before which we fall back on an
     * alternative
     * method of verifying the user, and resetting their lock pattern.
     */
    public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

    /**
     * How long the user has to confirm their lock pattern.
     */
    public static final long FAILED_ATTEMPT_TIMEOUT_MS = 30000L;

    /**
     * The minimum number of dots in a valid pattern.
     */
    public static final int MIN_LOCK_PATTERN_SIZE = 4;

    /**
     * Cache of whether the .key file exists. File operations are very
     * expensive, so we keep track of its
     * existence here and fail safe when checking it.
     */
    private static final AtomicBoolean sHaveNonZeroPatternFile = new
            AtomicBoolean(false);

    private File sLockPatternFilename;

    private String mFileName = null;

    public LockPatternUtils(Context context) {
        if(BaseApp.getInstance().getMyProfile() == null) {
            return;
        }
        init(context, BaseApp.getInstance().getMyProfile().getName());
    }

    public LockPatternUtils(Context context, String userName) {
        init(context, userName);

    }

    public void init(Context context, String userName) {
        String dataSystemDirectory = context.getFilesDir()
                .getAbsolutePath();

        mFileName = userName + "_" + LOCK_PATTERN_FILE;
        sLockPatternFilename = new File(
                dataSystemDirectory, mFileName);
        sHaveNonZeroPatternFile.set(sLockPatternFilename.exists());
    }

    public boolean savedPatternExists() {
        return sHaveNonZeroPatternFile.get();
    }

    public void clearLock() {
        saveLockPattern(null);
    }

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();

        final byte[] bytes = string.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            result.add(LockPatternView.Cell.of(b / 3, b % 3));
        }
        return result;
    }

    /**
     * Serialize a pattern.
     *
     * @param pattern The pattern to serialize.
     * @return The pattern as a string, or an empty string if none.
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(res);
    }


    /**
     * Save a lock pattern.
     *
     * @param pattern The new pattern to save.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        // Compute the hash
        final byte[] hash = patternToHash(pattern);
        try {
            // Write the hash to file
            if (pattern == null) {
                if (sLockPatternFilename.exists()) {
                    if (sLockPatternFilename.delete()) {
                        sHaveNonZeroPatternFile.set(false);
                    }
                } else {
                    sHaveNonZeroPatternFile.set(false);
                }
                return;
            }
            RandomAccessFile raf = new RandomAccessFile(
                    sLockPatternFilename, "rwd");
            // Truncate the file if pattern is null, to clear the lock
            if (pattern == null) {
                raf.setLength(0);
            } else {
                raf.write(hash, 0, hash.length);
            }
            raf.close();
            sHaveNonZeroPatternFile.set(true);
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "Unable to save lock pattern to "
                    + sLockPatternFilename);
        } catch (IOException ioe) {
            Log.e(TAG, "Unable to save lock pattern to "
                    + sLockPatternFilename);
        }
    }

    /*
     * Generate a SHA-1 hash for the given pattern, or the raw bytes if
     * SHA-1 is unavailable.
     *
     * @param pattern the gesture pattern.
     *
     * @return the hash of the pattern in a byte array.
     */
    private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(res);
        } catch (NoSuchAlgorithmException nsa) {
            return res;
        }
    }

    /**
     * Check to see if a pattern matches the saved pattern.
     *
     * @param pattern The pattern to check.
     * @return Whether the pattern matches the saved one.
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        try {
            // Read all the bytes from the file
            RandomAccessFile raf = new RandomAccessFile(
                    sLockPatternFilename, "r");
            final byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            if (got <= 0) {
                return false;
            }

            // Compare the hash from the file with the entered pattern's hash
            return Arrays.equals(stored, patternToHash(pattern));

        } catch (FileNotFoundException fnfe) {
            return false;
        } catch (IOException ioe) {
            return false;
        }
    }
    
    public static void clearLocalCache(boolean clearPattern, String userName) {
        IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (messageManager != null) {
            messageManager.disconnectServer();
            messageManager.clearCurrentUser();
        }
        ExitApplication.getInstance().exit();
        FilterBean.getInstance().clear();
        BaseApp.getInstance().clearMyProfiles();

        // clear register count
        ACache aCache = ACache.get(BaseApp.getInstance());
        aCache.remove("REGISTER_COUNT_CACHE");

        if (clearPattern) {
            LockPatternUtils lockPatternUtils = new LockPatternUtils(BaseApp.getInstance(), userName);
            lockPatternUtils.clearLock();
        }
    }

    private class LockPatternFileObserver extends FileObserver {
        public LockPatternFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            Log.d(TAG, "file path" + path);
            if(mFileName.equals(path)) {
                Log.d(TAG, "lock pattern file changed");
                sHaveNonZeroPatternFile.set(sLockPatternFilename.length() > 0);
            }
        }
    }
}
