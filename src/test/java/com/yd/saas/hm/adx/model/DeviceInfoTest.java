package com.yd.saas.hm.adx.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void theAppStoreVersionCodeAndNameStayApart() {
        Context context = RuntimeEnvironment.getApplication();
        // The HUAWEI manufacturer selects this app store package.
        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.huawei.appmarket";
        store.versionName = "13.1.0";
        store.setLongVersionCode(130100);
        shadowOf(context.getPackageManager()).installPackage(store);
        DeviceInfo info = DeviceInfo.getInstance();
        // The long version code comes back as a string, separate from the version name.
        assertEquals("130100", info.getAppStoreVersionCode(context));
        assertEquals("13.1.0", info.getAppStoreVersion(context));
    }
}
