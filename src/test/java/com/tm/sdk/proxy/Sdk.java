/*
 * Test helper that makes the Robolectric application look like an installed app and then starts
 * the SDK by setting an Activity's content view through ActivityInstrumentation. Its stop method
 * undoes the static state that ProxyFacade and Proxy keep between tests, so it has to follow every
 * start. The await method polls a probe while running the main looper, so that work posted there
 * can finish. The tunnel and implementation methods read the state that start leaves behind.
 */
package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.tm.sdk.instrumentation.ActivityInstrumentation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/** Test helper: starts the SDK the way an app does, and undoes it. */
public final class Sdk {
    private Sdk() {
    }

    /** Gives the test app what an installed app has, then starts the SDK through an Activity. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // This is the package manager's own record, so the signatures and versionName set here are
        // what later package lookups return.
        PackageInfo installed = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {new Signature("0123456789abcdef")};
        installed.versionName = "1.0";
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Setting the content view is what starts the SDK here, and the assertion then checks that
        // MaaAgentImpl was chosen as the backend.
        ActivityInstrumentation.setContentView(activity, android.R.layout.simple_list_item_1);
        assertEquals(MaaAgentImpl.class, implementation().getClass());
        return activity;
    }

    /** Stops the tunnel and forgets the start, so the next test starts afresh. */
    public static void stop() throws Exception {
        ProxyFacade.stopTunnel();
        ProxyFacade.setImplementation(null);
        // The private static flag is cleared through reflection; if it is renamed,
        // getDeclaredField throws NoSuchFieldException and every tearDown fails.
        Field started = Proxy.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        // Runs the tasks that stop queued on the main looper, so they do not run during the next
        // test.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the probe gives a value, for at most 15 s; null when none came. */
    public static <T> T await(java.util.concurrent.Callable<T> probe) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        T value;
        // The probe runs before the time check, so it is always called at least once, and the last
        // value returned may still be null.
        while ((value = probe.call()) == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // With 100 ms pauses, the 15 s deadline gives about 150 rounds in which background
            // threads can progress.
            Thread.sleep(100);
        }
        return value;
    }

    public static HttpHandler tunnel() {
        return ProxyFacade.getProxyService().getHttpHandler();
    }

    static ProxyBackend implementation() throws RuntimeException {
        try {
            Field field = ProxyFacade.class.getDeclaredField("implementation");
            field.setAccessible(true);
            return (ProxyBackend) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
