/*
 * Prepares device-layer access in two stages. First it confirms the provider package is installed
 * and resolves its service to exactly one component. It then starts that service and polls the
 * system registry until it appears, and asks it over binder whether this library's API level and
 * version are accepted. After that check passes, the implementation is loaded from a dex file on
 * the device, and its proxy yields the device object. Failures either throw an exception with a
 * short code message or end the process.
 */
package com.pax.neptunelite.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.pax.dal.IDAL;
import com.pax.dal.proxy.IDALProxy;
import com.pax.neptunelite.serviceinterface.LiteApiLevel;
import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

class Utils {
    private static final String DALPROXY_CLASS_NAME = "com.pax.dal.impl.DALProxy";
    private static final String SERVICE_ACTION = "com.pax.neptunelite.provider.NeptuneLiteProvider";

    public static void checkNeptuneLiteService(Context context) throws Exception {
        boolean isInstalled = neptuneInstalled(context);
        if (!isInstalled) {
            throw new Exception("PLS INSTALL NEPTUNE");
        }
        // Null here means zero or more than one service answers the action, which is reported as
        // an outdated provider rather than a missing one.
        Intent explicitIntent = getExplicitIntent(context, new Intent(SERVICE_ACTION));
        if (explicitIntent == null) {
            throw new Exception("PLS UPDATE NEPTUNE");
        }
        int count = 0;
        // Start the service and poll until it registers, giving up after 15 attempts
        while (true) {
            // The registry is looked up under the same action string, so the service must publish
            // itself under that name. Each miss restarts it and waits 200 ms; after 15 misses,
            // roughly three seconds, the process exits.
            IBinder binder = ServiceManager.getService(SERVICE_ACTION);
            if (binder == null) {
                context.startService(explicitIntent);
                SystemClock.sleep(200L);
                count++;
                if (count >= 15) {
                    Toast.makeText(context, "Need update your Android OS!", Toast.LENGTH_SHORT).show();
                    System.exit(0);
                }
            } else {
                try {
                    NeptuneLiteProvider provider = NeptuneLiteProvider.Stub.asInterface(binder);
                    int level = LiteApiLevel.getLevel();
                    // A rejected level or version waits five seconds and then exits the process. A
                    // RemoteException is logged and rethrown to the caller.
                    boolean ok = provider.checkLevel(level, LiteApiLevel.getVer());
                    if (!ok) {
                        SystemClock.sleep(5000L);
                        System.exit(0);
                        return;
                    }
                    return;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    public static IDAL loadDalDex(Context context) throws Exception {
        try {
            File dexOutputDir = context.getDir("dex", Context.MODE_PRIVATE);
            // Optimized output goes to the app's private dex directory. The app's own class loader
            // is the parent, so the loaded class and this code see the same IDALProxy type needed
            // for the cast below.
            DexClassLoader cl = new DexClassLoader("/data/resource/public/PaxDALImpl.dex", dexOutputDir.getAbsolutePath(), null, context.getClassLoader());
            Class<?> libProviderClazz = cl.loadClass(DALPROXY_CLASS_NAME);
            Constructor<?> c = libProviderClazz.getConstructor(Context.class);
            IDALProxy dalProxy = (IDALProxy) c.newInstance(context);
            return dalProxy.getDal();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("LOAD DAL ERR");
        }
    }

    private static boolean neptuneInstalled(Context ctx) {
        boolean installed = false;
        try {
            PackageInfo neptuneInfo = ctx.getPackageManager().getPackageInfo("com.pax.ipp.neptune", 0);
            if (neptuneInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        return installed;
    }

    private static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = null;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> riList = pm.queryIntentServices(implicitIntent, 0);
        if (riList != null && riList.size() == 1) {
            ResolveInfo serviceInfo = riList.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String serviceName = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, serviceName);
            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }
}
