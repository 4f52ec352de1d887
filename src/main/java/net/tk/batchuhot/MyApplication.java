package net.tk.batchuhot;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Base64;

import com.e.a.a.a.b.c;
import com.e.a.b.a.j;
import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.e.a.c.d;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.c.log.Logger;
import net.tk.doannghesi.R;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything below. SessionPrefs reaches preferences through getInstance(),
        // which is null until this assignment.
        instance = this;
        initImageLoader(instance);
        printKeyHashes();
        {
            // The flag defaults to false, so this block runs once per install until app data is
            // cleared. The flag is committed before the time values.
            if (!SessionPrefs.isFirstGetTime()) {
                SessionPrefs.setFirstGetTime(true);
                SessionPrefs.setFirstTime(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                // Calendar.HOUR gives 0 to 11.
                int h = calendar.get(Calendar.HOUR);
                int min = calendar.get(Calendar.MINUTE);
                int timeCountDown = 0;
                // Example h=8, min=15 gives (10*3600 + 45*60)*1000 = 38,700,000 ms. Example h=3,
                // min=30 gives (3*3600 + 30*60)*1000 = 12,600,000 ms.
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
     * Logs the Base64 SHA-1 digest of each signing certificate. Lookup or digest failures are
     * ignored, since this only writes to the log.
     */
    private void printKeyHashes() {
        try {
            PackageInfo info;
            Logger.debug("package name: " + getPackageName());
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.debug("KeyHash:" + android.util.Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    private void initImageLoader(Context context) {
        // The same avatar drawable is passed to three builder calls.
        c_2 options = new c_2.a_2()
                .a(R.drawable.ic_avatar_default)
                .b(R.drawable.ic_avatar_default)
                .c(R.drawable.ic_avatar_default)
                .a(true)
                .b(true)
                .a(new com.e.a.b.c.b())
                .a();

        File cacheDir = d.a(context);
        e_2 config = new e_2.a_2(context)
                .a(480, 800)
                .a(480, 800, Bitmap.CompressFormat.PNG, 100, null)
                .a(10)
                .b(4)
                .a()
                .a(new com.e.a.a.a.a.c(cacheDir))
                .a(new c())
                .a(j.LIFO)
                .a(new com.e.a.a.b.a.b(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(13)
                .e(50 * 1024 * 1024)
                .f(100)
                .a(new com.e.a.b.d.a_2(context))
                .a(options)
                .b();
        // Runs last, once options are built into config.
        d_2.a().a(config);
    }
}
