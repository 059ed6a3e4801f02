/*
 * Caches serialized objects keyed by URL string at two levels: in memory through CacheBase, and on
 * disk as Java-serialized files named by the key's MD5 hex under a cache root. loadData tries
 * memory first, then disk, and copies a disk hit into memory. saveData writes to both levels. Disk
 * errors are swallowed, so callers only ever see null or the object. One shared instance is used,
 * and getInstance can re-point it at a new root.
 */
package com.android.util.http.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 基于二级缓存的网络数据加载和缓存
 */
public class HttpDataCache extends CacheBase<String, Object> {

	private static final String TAG = HttpDataCache.class.getSimpleName();

	/**
	 * Used as CacheBase's maxSize only when the instance is first created.
	 */
	private static int MAX_CACHE_SIZE = 30;

	/**
	 * 604,800,000 ms, which still fits in an int.
	 */
	private static final int ONE_WEEK_IN_MILLIS = 1000 * 60 * 60 * 24 * 7;

	private static CacheBase.DiskCachePolicy policy = new CacheBase.DiskCachePolicy() {

		@Override
		public boolean eject(File cachePath) {
			// A missing file has lastModified 0, so it also counts as older than a week.
			if (System.currentTimeMillis() - cachePath.lastModified() > ONE_WEEK_IN_MILLIS)
				return true;
			return false;
		}
	};

	private static HttpDataCache instance;

	/**
	 * The first call creates the instance; later calls keep the in-memory entries and only swap
	 * the disk root.
	 */
	public static HttpDataCache getInstance(File cacheRoot) {
		if (instance != null) {
			instance.setCacheRoot(cacheRoot);
		} else {
			instance = new HttpDataCache(cacheRoot, policy, MAX_CACHE_SIZE);
		}

		return instance;

	}

	/**
	 * Clears the cache through removeAll and drops the instance, so the next getInstance builds a
	 * new one.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.removeAll();
			instance = null;
		}
	}

	private HttpDataCache(File cacheRoot,
			CacheBase.DiskCachePolicy diskCachePolicy, int maxSize) {
		super(cacheRoot, diskCachePolicy, maxSize);
	}

	/**
	 * Hashes s's bytes in the platform default charset and appends each digest byte as unpadded
	 * hex, e.g. 0x0A gives "a" and 0xFF gives "ff".
	 */
	protected static synchronized String md5(String s) throws Exception {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());

		} catch (NoSuchAlgorithmException e) {
			throw e;
		}

		byte[] m = messageDigest.digest();

		int m_size = m.length;

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < m_size; i++) {
			sb.append(Integer.toHexString(m[i] & 0xFF));
		}
		return sb.toString();
	}

	public static File buildCachedPath(File cacheRoot, String url)
			throws Exception {
		return new File(cacheRoot, md5(url));
	}

	@Override
	public int getStatus(String key) {

		int status = super.getStatus(key);

		// not in memory: report it as cached if the file is on disk
		if (status == 3 && getCacheRoot() != null) {
			try {
				// If building the path fails, the status from CacheBase is returned unchanged.
				File cachedFile = buildCachedPath(key);
				if (cachedFile.exists()) {
					status = 2;
				}
			} catch (Throwable e) {
			}

		}

		return status;
	}

	public File buildCachedPath(String key) throws Exception {

		return getCacheRoot() == null ? null : buildCachedPath(getCacheRoot(),
				key);
	}

	/**
	 * Returns null when the key is in neither memory nor a readable disk file, or when there is no
	 * cache root.
	 */
	public Object loadData(String key) {

		Object obj = get(key);

		if (obj == null && getCacheRoot() != null) {
			try {
				File cachedFile = buildCachedPath(key);

				if (cachedFile.exists()) {
					obj = loadDataFromFile(cachedFile);

					if (obj != null) {
						put(key, obj);
					}
				}
			} catch (Throwable e) {

			}
		}

		return obj;
	}

	/**
	 * A null object is ignored. The memory entry is stored even if the disk write then fails.
	 */
	public void saveData(String key, Object obj) {
		if (obj != null) {
			put(key, obj);
			if (getCacheRoot() != null) {
				try {
					File cachedFile = buildCachedPath(key);

					saveDataToFile(obj, cachedFile);

				} catch (Throwable e) {

				}
			}
		}
	}

	/**
	 * writeObject needs a Serializable object; on failure the error is dropped and the stream is
	 * still closed.
	 */
	private void saveDataToFile(Object obj, File cachedFile) {
		if (getCacheRoot() != null && obj != null) {

			ObjectOutputStream objStream = null;

			try {
				objStream = new ObjectOutputStream(new FileOutputStream(
						cachedFile));
				objStream.writeObject(obj);

			} catch (Exception e) {
			} finally {
				if (objStream != null) {

					try {
						objStream.close();
					} catch (Exception e2) {
					}

				}
			}
		}

	}

	private Object loadDataFromFile(File cachedFile) {
		ObjectInputStream reader = null;
		FileInputStream fileStream = null;
		try {

			fileStream = new FileInputStream(cachedFile);
			reader = new ObjectInputStream(fileStream);

			return reader.readObject();

		} catch (Exception e) {
		} finally {
			// Closing the ObjectInputStream also closes the file stream, so the file stream is
			// closed directly only when the object stream could not be created.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			} else if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception e2) {
				}
			}
		}

		return null;

	}
}
