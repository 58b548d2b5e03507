/*
 * Stores and checks an unlock pattern as a digest file kept separately for each user.
 * saveLockPattern turns the cell list into one byte per cell, hashes the bytes with SHA-1 and
 * overwrites the file. checkPattern hashes a candidate the same way and compares it byte for byte
 * with what the file holds. Both methods find the file through getPatternFile, so the user id
 * current at call time decides which file is written or read.
 */
package com.neusoft.snap.security.screenlock.view;

import android.content.Context;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.security.screenlock.pattern.PhysicalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 保存与校验手势密码：图案按格子序号转为字节后取 SHA-1，按当前用户存于安全配置目录。
 */
public class LockPatternUtils {

    /**
     * File name inside the user's directory; save and check must both use it or no check can
     * match.
     */
    private static final String LOCK_PATTERN_FILE = "gesture.key";
    private final Context mContext;

    public LockPatternUtils(Context context) {
        mContext = context;
    }

    /**
     * Resolved again on every call, so a user switch between save and check points each call at
     * that user's own file.
     */
    private File getPatternFile() {
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        // The user id is appended to the cache path as it stands; any separator has to come from
        // the path itself.
        File dir = new File(PhysicalStorage.getUserSecurityInfoCachePath() + userId);
        if (!dir.exists()) {
            // The directory is created here because FileOutputStream in saveLockPattern does not
            // create missing parent directories.
            dir.mkdirs();
        }
        return new File(dir, LOCK_PATTERN_FILE);
    }

    private static byte[] patternToHash(List<ScreenLockPatternView.Cell> pattern) {
        byte[] res = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            ScreenLockPatternView.Cell cell = pattern.get(i);
            // Cells map to 0..8, e.g. row 1, column 2 gives 1 * 3 + 2 = 5; order is kept, so the
            // same cells in another order hash differently.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(res);
        } catch (NoSuchAlgorithmException e) {
            // Without SHA-1 the raw index bytes are returned; save and check both pass through
            // here, so they still agree with each other.
            return res;
        }
    }

    public void saveLockPattern(List<ScreenLockPatternView.Cell> pattern) {
        // A null pattern writes an empty file, since only null gets the empty array here.
        byte[] hash = pattern == null ? new byte[0] : patternToHash(pattern);
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates, so each save replaces the previous pattern.
            out = new FileOutputStream(getPatternFile());
            out.write(hash);
        } catch (IOException e) {
            // Write failures are only logged; the caller gets no signal that the pattern was not
            // saved.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean checkPattern(List<ScreenLockPatternView.Cell> pattern) {
        File file = getPatternFile();
        // No stored file means no pattern can pass, and a null candidate is rejected without
        // reading.
        if (pattern == null || !file.exists()) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Buffer sized from the file length; the loop repeats because read may return fewer
            // bytes than asked and stops at end of stream.
            byte[] stored = new byte[(int) file.length()];
            int read = 0;
            while (read < stored.length) {
                int n = in.read(stored, read, stored.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Arrays.equals also compares lengths, so a file of a different size never matches.
            return Arrays.equals(stored, patternToHash(pattern));
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
