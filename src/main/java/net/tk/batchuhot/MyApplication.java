/*
 * Sets up the whole process. onCreate publishes the instance through a static accessor, configures
 * the shared image loader, logs a hash of each signing certificate, and on first launch stores a
 * start time and an initial spin countdown. The preference helpers reach their Context only
 * through that static instance, so it is assigned before anything reads or writes preferences.
 */
package net.tk.batchuhot;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Base64;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.c.log.Logger;
import net.tk.doannghesi.R;

public class MyApplication extends Application {

    /**
     * Assigned once in onCreate. It is null before that, so getInstance() returns null to anything
     * that runs earlier.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the SessionPrefs calls below, because every SessionPrefs method
        // opens its SharedPreferences through getInstance().
        instance = this;
        initImageLoader(instance);
        printKeyHashes();
        {
            // This block runs only while PREFS_FIRST_GET_TIME is false, which is its default, and
            // then sets the flag. The start time and countdown are therefore written once per
            // install, unless the preferences are cleared.
            if (!SessionPrefs.isFirstGetTime()) {
                SessionPrefs.setFirstGetTime(true);
                SessionPrefs.setFirstTime(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                // Calendar.HOUR is the 12-hour field, so h is 0 to 11. At h 9, min 15 the first
                // branch gives ((18-9)*3600 + 45*60)*1000 = 35,100,000 ms. At h 3, min 30 the
                // second branch gives ((6-3)*3600 + 30*60)*1000 = 12,600,000 ms. The largest
                // possible result, 43,200,000, still fits in an int.
                int h = calendar.get(Calendar.HOUR);
                int min = calendar.get(Calendar.MINUTE);
                int timeCountDown = 0;
                if (h >= 7) {
                    timeCountDown = ((18 - h) * 60 * 60 + (60 - min) * 60) * 1000;
                } else {
                    timeCountDown = ((6 - h) * 60 * 60 + (60 - min) * 60) * 1000;
                }
                SessionPrefs.setTimeSpinCountDown(timeCountDown);
                Logger.debug("h:" + h + " -Min:" + min);
            }
        }
    }

    /**
     * Logs the Base64 of a SHA-1 digest for each signing certificate. A missing package or digest
     * algorithm is caught and ignored, so in that case nothing is logged.
     */
    private void printKeyHashes() {
        try {
            PackageInfo info;
            Logger.debug("package name: " + getPackageName());
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.debug("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Every image request shows the default avatar while loading, for an empty URI and on failure.
     * Each image is cached both in memory and on disk. Disk files go into the app's storage cache
     * directory under MD5-derived names, and queued tasks run newest first (LIFO) on up to ten
     * threads.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_avatar_default)
                .showImageForEmptyUri(R.drawable.ic_avatar_default)
                .showImageOnFail(R.drawable.ic_avatar_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 100, null)
                .threadPoolSize(10)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(options)
                .build();
        // ImageLoader is a process-wide singleton, and display calls fail until it has been
        // initialised, so this runs from onCreate.
        ImageLoader.getInstance().init(config);
    }
}
