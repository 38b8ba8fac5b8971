/*
 * Sets up the Universal Image Loader singleton with a disk cache folder, and builds display
 * options around a placeholder drawable.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoaderUtil {

    /**
     * Must run before ImageLoader displays anything. The library keeps its first configuration and
     * ignores any later init call.
     */
    public static void initImageLoader(Context context, String cachePath) {
        // Uses the application context so the configuration does not hold on to an activity. The
        // disk cache under cachePath has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .diskCache(new UnlimitedDiskCache(new File(cachePath)))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Cached in memory and on disk, showing the given drawable while loading, for no URI and on failure.
     */
    public static DisplayImageOptions getImageOption(int defaultDrawable) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
