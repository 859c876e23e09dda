package com.yd.saas.hm.adx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AXAdUtilTest {

    @Test
    public void packageStringOfOnlyBlankEntriesIsEmpty() {
        // Empty and whitespace-only entries are dropped and the rest are joined with "$", so ["a",
        // "", "b"] gives "a$b".
        assertEquals("", AXAdUtil.getPackageString(new ArrayList<>(Arrays.asList("", " "))));
        assertEquals("a$b", AXAdUtil.getPackageString(new ArrayList<>(Arrays.asList("a", "", "b"))));
    }

    @Test
    public void dealUrlKeepsAUrlWithoutQuery() {
        // A URL without a query still gets a trailing "?", and only the first query parameter is
        // kept.
        assertEquals("http://h/space/1?", AXAdUtil.dealUrl("http://h/space/1"));
        assertEquals("http://h/space/1?appid=9", AXAdUtil.dealUrl("http://h/space/1?appid=9&x=2"));
    }

    @Test
    public void openingAnAppThatIsNotInstalledStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AXAdUtil.openApp(app, "com.not.installed");
        // Nothing is started when the package cannot be resolved.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
