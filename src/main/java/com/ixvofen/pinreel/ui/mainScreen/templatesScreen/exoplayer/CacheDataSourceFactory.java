/*
 * Builds ExoPlayer data source factories that read media through one disk cache shared by the
 * whole process. On a cache miss, bytes come from the upstream default source, which can serve
 * network or local uris, and are written back into the cache as they are read. getDownloadCache
 * creates the SimpleCache on first use, in a "media" folder under the app cache directory, with
 * least-recently-used eviction. Every factory built afterwards reuses that same cache.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class CacheDataSourceFactory {
    private String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    //video cache size(200 MB)
    private static final int MAX_VIDEO_CACHE_SIZE_IN_BYTES =  200 * 1024 * 1024;
    /**
     * Static so that every factory and player shares one instance; the library does not allow two
     * SimpleCache instances on the same folder.
     */
    private static Cache globalVideoCache = null;

    /**
     * Reads go to the cache through FileDataSource, misses go to the HTTP-capable default source,
     * and fetched data is written back through a CacheDataSink on the same cache.
     */
    public static DataSource.Factory buildCacheDataSourceFactory(Context context) {
        Cache cache = getDownloadCache(context);
        CacheDataSink.Factory cacheWriteDataSinkFactory = new CacheDataSink.Factory()
                .setCache(cache);
        DefaultDataSource.Factory defaultDataSourceFactory = new DefaultDataSource.Factory(context,new DefaultHttpDataSource.Factory());
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setCacheWriteDataSinkFactory(cacheWriteDataSinkFactory)
                .setCacheReadDataSourceFactory(new FileDataSource.Factory())
                .setUpstreamDataSourceFactory(defaultDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }


    /**
     * Initializes and returns instance of SimpleCache
     */
    private static Cache getDownloadCache(Context context) {
        // Only the first call builds the cache, using that call's context; later calls return the
        // same instance whatever context they pass.
        if(globalVideoCache == null) {
            //create video cache folder
            File downloadContentDirectory = new File(context.getCacheDir(), "media");
            //init cache evictor
            LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(MAX_VIDEO_CACHE_SIZE_IN_BYTES);
            globalVideoCache = new SimpleCache(downloadContentDirectory, cacheEvictor, new StandaloneDatabaseProvider(context));
        }
        return  globalVideoCache;
    }

}
