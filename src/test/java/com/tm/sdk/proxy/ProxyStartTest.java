package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.tm.sdk.instrumentation.ActivityInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ProxyStartTest {

    @Test
    public void startInstallsTheBackendAndListens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("0123456789abcdef")};
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityInstrumentation.setContentView(activity, android.R.layout.simple_list_item_1);
        System.out.println("addr " + Proxy.getAddress().getHost() + ":" + Proxy.getAddress().getPort());
        assertTrue(ProxyFacade.isRunning());
        assertEquals(0, Proxy.start(activity, "x"));
    }
}
