package com.yd.saas.hm.adx.util.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.yd.saas.hm.adx.util.deeplink.launch.ChooserLaunchStrategy;
import com.yd.saas.hm.adx.util.deeplink.launch.DefaultLaunchStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkLaunchStrategyTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName target = new ComponentName("com.example.shop", "com.example.shop.DeepActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // startActivity resolves implicit intents with CATEGORY_DEFAULT, so the filter needs it to
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("shop");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private static Intent deep(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void chooserStartsOnlyAResolvableDeeplink() {
        ShadowActivity shadow = shadowOf(activity);
        // The chooser strategy checks resolution first. It returns false and starts nothing for an
        // unknown scheme.
        assertFalse(new ChooserLaunchStrategy().launch(activity, deep("nosuchapp://item/1")));
        assertNull(shadow.getNextStartedActivity());

        assertTrue(new ChooserLaunchStrategy().launch(activity, deep("shop://item/1")));
        Intent started = shadow.getNextStartedActivity();
        // The started intent is a chooser, with the deeplink wrapped in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("shop://item/1", inner.getDataString());
    }

    @Test
    public void defaultStartsAResolvableDeeplinkAndLetsAMissingAppThrow() {
        // With this on, Robolectric throws ActivityNotFoundException for unresolvable intents, as
        // a device does. Without it, any intent would "start".
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(new DefaultLaunchStrategy().launch(activity, deep("shop://item/1")));
        assertEquals("shop://item/1", shadowOf(activity).getNextStartedActivity().getDataString());
        try {
            // The default strategy does not check resolution first, so the exception reaches its
            // caller.
            new DefaultLaunchStrategy().launch(activity, deep("nosuchapp://item/1"));
            throw new AssertionError("expected ActivityNotFoundException");
        } catch (ActivityNotFoundException expected) {
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
