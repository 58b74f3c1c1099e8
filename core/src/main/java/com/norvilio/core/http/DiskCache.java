package com.norvilio.core.http;

import com.norvilio.core.io.Sha1Hash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Content-addressed disk cache for remote assets. A URL maps to a SHA-1 filename under a two-hex-
 * character shard directory, so no single directory holds every entry. This is a <b>cache</b>:
 * writes go through a temp file + rename, so a torn write is never read, and {@link #prune} evicts
 * entries older than a cutoff by file mtime — reads do not touch mtime, so age = time since last
 * write.
 */
public final class DiskCache {

    private final File root;

    /**
     * @param root the cache root directory; not created until the first write
     */
    public DiskCache(File root) {
        this.root = root;
    }

    /**
     * The cache file a URL maps to (it need not exist yet).
     */
    public File fileFor(String url) {
        // The first two hex characters name the shard directory, e.g. a hash starting "3f" lands
        // in root/3f/.
        String hex = Sha1Hash.hex(url);
        return new File(new File(root, hex.substring(0, 2)), hex);
    }

    /**
     * The cached bytes for {@code url}, or {@code null} if it wasn't cached (or the read failed).
     */
    public byte[] read(String url) {
        File f = fileFor(url);
        // A missing file or shard directory gives null, the same as an unreadable one, so callers
        // see a single "absent" case.
        if (!f.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null; // unreadable ≈ absent
        }
    }

    /**
     * Stores {@code body} as the cached value for {@code url} via a temp file and a move, so a
     * concurrent {@link #read} sees the old file or the complete new one, never a partial write.
     * Best-effort: a failed write just means the next call re-fetches; it never throws.
     */
    public void write(String url, byte[] body) {
        File f = fileFor(url);
        File dir = f.getParentFile();
        // A failed mkdirs is not checked here; createTempFile then throws and the catch below
        // swallows it.
        if (dir != null) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        File tmp = null;
        try {
            // The temp file sits in the same shard directory so the move stays on one file system,
            // where a rename can be atomic. Leftover temp files are walked by prune like entries.
            tmp = File.createTempFile(f.getName() + "-", ".tmp", dir);
            Files.write(tmp.toPath(), body);
            try {
                // An atomic move means readers see either the whole old file or the whole new one.
                Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicUnsupported) {
                // atomic move not possible here — fall back to a plain replace
                Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // best-effort: a missing cache entry is recoverable (re-fetch); swallow
            if (tmp != null) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
        }
    }

    /**
     * Age of the cached entry for {@code url} — {@code nowMillis - mtime}, the signal
     * TTL-freshness is judged by — or {@link Long#MAX_VALUE} when there's no entry (never fresh).
     *
     * @param nowMillis the current time in milliseconds
     */
    public long ageMillis(String url, long nowMillis) {
        File f = fileFor(url);
        if (!f.isFile()) {
            return Long.MAX_VALUE;
        }
        long mtime = f.lastModified();
        // lastModified returns 0 when the time can't be read, which is treated as "no entry". The
        // clamp makes an mtime ahead of the clock read as age 0 (fresh), e.g. now 1000, mtime 1500
        // gives 0.
        return mtime <= 0 ? Long.MAX_VALUE : Math.max(0L, nowMillis - mtime);
    }

    /**
     * Whether {@code url} has a cached entry. Does not judge freshness.
     */
    public boolean has(String url) {
        return fileFor(url).isFile();
    }

    /**
     * Deletes every entry in the shard directories whose mtime is older than
     * {@code nowMillis - maxAgeMillis}. Entries with an unknown mtime are kept. A full walk is disk
     * I/O proportional to cache size.
     *
     * @return how many entries were removed
     */
    public int prune(long maxAgeMillis, long nowMillis) {
        // listFiles gives null when root is missing or not a directory, so there is nothing to
        // prune.
        File[] shards = root.listFiles();
        if (shards == null) {
            return 0;
        }
        int removed = 0;
        for (File shard : shards) {
            // Plain files directly under root return null here and are skipped.
            File[] entries = shard.listFiles();
            if (entries == null) {
                continue;
            }
            for (File entry : entries) {
                long mtime = entry.lastModified();
                // Strictly older is removed: with now 5000 and maxAge 1000, mtime 4000 is kept and
                // 3999 is deleted. Only successful deletes are counted.
                if (mtime > 0 && nowMillis - mtime > maxAgeMillis && entry.delete()) {
                    removed++;
                }
            }
        }
        return removed;
    }
}
