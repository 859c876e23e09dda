package com.yd.saas.hm.adx.core.download;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.util.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import adserver.AdServer;

/** A download that runs to the installer is in AdClickViewTest (a tapped download ad). */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    private final AdServer server = AdServer.get();

    @Test
    public void cancelInTheConfirmDialogDropsTheTask() {
        server.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadBean bean = new DownloadBean();
        bean.url = server.url() + "creative/confirm.apk";
        bean.downloadMode = 1;
        bean.startDownloadUrlList = List.of(server.url() + "track/start");
        // With confirmation on, startDownload only shows the dialog and starts nothing yet.
        bean.showDownloadConfirm = true;
        AdDownloadManager.getInstance().startDownload(activity, bean, null);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(ResUtils.getId(activity, "lm_confirm_cancel")).performClick();
        // Run any posted work, so an empty request log means nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received("creative/confirm.apk").isEmpty());
        assertTrue(server.received("track/start").isEmpty());

        // The cancelled task no longer blocks the same URL: a second click asks again.
        AdDownloadManager.getInstance().startDownload(activity, bean, null);
        assertNotSame(first, ShadowDialog.getLatestDialog());

        // cancelled by the app while the dialog shows, then confirmed: nothing starts
        AdDownloadManager.getInstance().cancelDownload(bean.url);
        // Confirming must find the task already cancelled.
        ShadowDialog.getLatestDialog().findViewById(ResUtils.getId(activity, "lm_confirm_ok")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received("track/start").isEmpty());
    }
}
