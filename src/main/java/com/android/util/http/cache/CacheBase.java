/*
 * Keeps values in a bounded, access-ordered map guarded by this object's lock, and prunes a disk
 * folder through the policy whenever a new root is set. The disk root is only stored and pruned;
 * get and put touch memory alone.
 */
package com.android.util.http.cache;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory cache of at most maxSize entries, dropping the least recently used, over a disk root
 * whose files the policy ejects when the root is set. getStatus gives 1 for a key in memory and
 * 3 for one that is not.
 */
public class CacheBase<K, V> {

	public interface DiskCachePolicy {
		/**
		 * True when the file is to be removed from the disk root.
		 */
		boolean eject(File cachePath);
	}

	private final Map<K, V> memory;
	private final DiskCachePolicy policy;
	private File cacheRoot;

	public CacheBase(File cacheRoot, DiskCachePolicy policy, final int maxSize) {
		this.policy = policy;
		// Access order true makes get refresh an entry; with maxSize 2, put a and b, get a, then
		// put c, and b is dropped.
		this.memory = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
		// Runs after policy is set, since pruning needs it.
		setCacheRoot(cacheRoot);
	}

	public synchronized V get(K key) {
		return memory.get(key);
	}

	public synchronized void put(K key, V value) {
		memory.put(key, value);
	}

	public synchronized void removeAll() {
		memory.clear();
	}

	public synchronized int getStatus(K key) {
		return memory.containsKey(key) ? 1 : 3;
	}

	public File getCacheRoot() {
		return cacheRoot;
	}

	/**
	 * Creates a new root when missing and removes the files that the policy ejects from it.
	 */
	public void setCacheRoot(File cacheRoot) {
		// A null or unchanged root is stored without creating the folder or pruning.
		if (cacheRoot == null || cacheRoot.equals(this.cacheRoot)) {
			this.cacheRoot = cacheRoot;
			return;
		}
		this.cacheRoot = cacheRoot;
		cacheRoot.mkdirs();
		// listFiles returns null when the root is not a folder.
		File[] files = cacheRoot.listFiles();
		if (files != null && policy != null) {
			for (File file : files) {
				if (policy.eject(file)) {
					file.delete();
				}
			}
		}
	}
}
