/*
 * Caches decoded bitmaps in one process-wide LruCache. Each key is a file path or a resource id,
 * with an optional target width. On a miss, LruCache.get calls create, which decodes through
 * getBitmap and may downsample. sizeOf charges each bitmap in KiB against a budget taken from the
 * application's memory cache size, and least recently used entries are evicted once that budget is
 * exceeded.
 */
package com.ixdelor.ismartandroid2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.evsabex.ismartandroid2.iSmartApplication;

/**
 * @Description: LRUCache 算法来管理图片的缓存
 * 
 */

public class LruCacheManager {
	private final static String TAG = "LruCacheManager";
	private static volatile LruCacheManager mInatance;
	private LruCache<String, Bitmap> mLruCache;
	private int mTotalSize = (int) Runtime.getRuntime().totalMemory();
	private Context mContext;

	private LruCacheManager(Context ctx) {
		mContext = ctx;
		GLog.i(TAG, "totalMemory:" + mTotalSize + "b");
		// The totalMemory value above is only logged; this value replaces it as the cache budget.
		mTotalSize = iSmartApplication.getApp().getMemoryCacheSize();
		GLog.i(TAG, "totalMemory:" + mTotalSize + "b");
		
		// Capacity is in KiB, the unit that sizeOf returns for each entry, not in bitmaps.
		mLruCache = new LruCache<String, Bitmap>(mTotalSize / 1024) {
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {

				super.entryRemoved(evicted, key, oldValue, newValue);
				// An evicted bitmap is not recycled: a view may still show it, and it is freed
				// once nothing holds it.
				if (evicted && oldValue != null) {
					GLog.i(TAG, "evict img, resid:" + key
							+ " oldValueModel:" + oldValue.toString());
					mLruCache.remove(key);
				}
			}

			@Override
			protected Bitmap create(String key) {
				// 键格式为 "路径或资源ID[,目标宽度]"
				String[] kes = key.split(",");
				String path = kes[0];
				GLog.i(TAG, "create img, resid:" + path);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only pass reads the source width so the real decode can shrink by the
				// integer ratio: an image 800 pixels wide with target 200 gets inSampleSize 4.
				if (kes.length == 2) {
					int width = Integer.parseInt(kes[1]);
					opts.inJustDecodeBounds = true;
					getBitmap(path, opts);
					int outWidth = opts.outWidth;
					opts.inSampleSize = outWidth / width;
					GLog.i(TAG, "outWidth:" + outWidth + " width:" + width
							+ "sample size:" + outWidth / width);
				}
				opts.inDither = false;
				opts.inPreferredConfig = null;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inJustDecodeBounds = false;
				// A failed decode returns null, which LruCache does not store, so get returns null
				// for this key.
				Bitmap bitmap = getBitmap(path, opts);
				if (bitmap == null) {
					GLog.i(TAG, "create bitmap failed");
				} else {
					GLog.i(TAG, "create img, bitmapID:" + bitmap.toString());
				}
				return bitmap;
			}

			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 根据SDK版本获取Bitmap的大小
				if (Build.VERSION.SDK_INT >= 12) {
					// 12之后
					GLog.i(TAG, " value.getByteCount():" + value.getByteCount());
					// Example: a 100×100 ARGB_8888 bitmap is 40000 bytes and counts as 39 KiB
					// after integer division.
					return value.getByteCount() / 1024;
				} else {
					// 12之前
					return value.getRowBytes() * value.getHeight() / 1024;
				}
			}
		};
	}

	/**
	 * Only the context passed on the first call is kept; contexts passed on later calls are
	 * ignored.
	 */
	public static LruCacheManager getInstance(Context ctx) {
		if (mInatance == null) {
			synchronized (LruCacheManager.class) {
				if (mInatance == null) {
					mInatance = new LruCacheManager(ctx);
				}
			}
		}
		return mInatance;
	}

	public Bitmap get(String key) {
		Bitmap bm = mLruCache.get(key);
		// A recycled bitmap can't be drawn, so its entry is dropped and the second get misses and
		// decodes it again through create.
		if (bm != null && bm.isRecycled()) {
			GLog.v(TAG, "删除对该bitmap的引用，重新生成bitmap");
			mLruCache.remove(key);
			bm = mLruCache.get(key);
		}
		return bm;
	}

	/**
	 * 删除缓存
	 * 
	 * @param keyString
	 */
	public void remove(String keyString) {
		mLruCache.remove(keyString);
	}

	private Bitmap getBitmap(String path, BitmapFactory.Options opts) {
		Bitmap bt;
		// Paths starting with "/" are read as files; anything else must parse as an integer
		// resource id, or parseInt throws NumberFormatException.
		if (path.startsWith("/")) {
			bt = BitmapFactory.decodeFile(path, opts);
		} else {
			int resId = Integer.parseInt(path);
			bt = BitmapFactory.decodeResource(mContext.getResources(), resId,
					opts);
		}
		return bt;
	}
}
