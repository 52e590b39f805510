/*
 * Robolectric tests of the app's update check and download, run against a local ShopServer that
 * offers one version name and a random APK. Each test serves a version, then starts MainAct, which
 * makes the first check, or runs a new UpdateManager. It then drives the app's dialogs: the offer,
 * the progress dialog, and the failure or storage alerts. Downloads are compared byte for byte
 * with the apk field at a fixed external storage path, and the signatures set on the package
 * manager shadow decide whether an install view follows.
 */
package com.welmelio.buyer148_1;

import static com.welmelio.buyer148_1.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.ui.ext.UpdateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String PKG = "com.welmelio.buyer148_1";
    /**
     * Refilled with random bytes on each serve call and compared byte for byte with the saved
     * download, so a second download in one test cannot pass on the first download's file.
     */
    private final byte[] apk = new byte[50000];
    private HttpServer server;

    /** The stand-in shop server offers version with an APK; the app's requests reach it through the proxy setting. */
    private void serve(String version) throws Exception {
        new Random().nextBytes(apk);
        Path file = Files.createTempDirectory("shop").resolve("Welmelio-" + version + ".apk");
        Files.write(file, apk);
        // Port 0 lets the system pick a free port; the chosen one is read back for the proxy
        // setting below.
        server = ShopServer.start(0, version, file);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Clearing the proxy keeps later tests in the same JVM from sending requests to a server
        // that is already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    private static void idleFor(long millis) {
        // Waits in real time: each pass runs what is queued on the main looper, then sleeps 20 ms
        // so the app's background work can post back; 1000 ms is at most about 50 passes.
        for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /** States the signatures the device reads from the installed app and from the downloaded APK. */
    private static void signatures(MainAct main, String installed, String downloaded) {
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures =
                new Signature[]{new Signature(installed)};
        PackageInfo archive = new PackageInfo();
        archive.packageName = PKG;
        archive.signatures = new Signature[]{new Signature(downloaded)};
        // Registered for the exact path savedApk returns, so the app's archive lookup of its
        // downloaded file sees the downloaded signature.
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(savedApk().getPath(), archive);
    }

    private static File savedApk() {
        return new File(Environment.getExternalStorageDirectory(), "download/Welmelio.apk");
    }

    /** Confirms the update offer and waits until the download ends; returns the install view started, if any. */
    private Intent confirmAndDownload(MainAct main) throws Exception {
        waitFor(() -> appDialog() != null);
        assertEquals("软件更新", text(appDialog(), R.id.dialogWindowTitle));
        assertEquals("检测到新版本，立即更新吗？", text(appDialog(), R.id.dialogWindowMessageContent));
        click(appDialog(), R.id.dialogWindowLeftBtn);
        ProgressDialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
        }
        final ProgressDialog shown = progress;
        waitFor(() -> !shown.isShowing());
        // The regex checks only the wording and a whole KB count, not the count's value.
        assertTrue(shadowOf(progress).getMessage().toString().matches("已下载\\d+KB"));
        assertArrayEquals(apk, Files.readAllBytes(savedApk().toPath()));
        // Null when the app started no activity, which is how the signature mismatch case asserts
        // that no install view follows.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void newVersionDownloadsAndOffersInstallOnlyWhenSignedLikeApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve("2.0.0");
        MainAct main = startMain();
        signatures(main, "0a0b", "0a0b");
        Intent install = confirmAndDownload(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + savedApk(), install.getDataString());

        server.stop(0);
        serve("2.0.1");
        // With differing signatures the download still completes and matches the served bytes, but
        // confirmAndDownload returns null.
        signatures(main, "0a0b", "0c0d");
        new UpdateManager(main).execute();
        assertNull(confirmAndDownload(main));
    }

    /** The shop server is gone when the user confirms the offer: the progress closes and the user is told. */
    private void confirmWhileServerGone() {
        waitFor(() -> appDialog() != null);
        // Stopped after the offer is shown, so the version check has succeeded and only the
        // download fails.
        server.stop(0);
        click(appDialog(), R.id.dialogWindowLeftBtn);
        waitFor(() -> appDialog() != null && !(appDialog() instanceof ProgressDialog));
        assertEquals("下载失败，请稍后重试", text(appDialog(), R.id.dialogWindowMessageContent));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        click(appDialog(), R.id.dialogWindowLeftBtn);
    }

    @Test
    public void failedDownloadClosesProgressAndTellsUser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve("2.0.0");
        MainAct main = startMain();
        confirmWhileServerGone();
        serve("2.0.0");
        new UpdateManager(main).execute();
        confirmWhileServerGone();
    }

    @Test
    public void packageVersionCheckComparesManifestVersionName() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve("1.0.0");
        MainAct main = startMain();
        // Same version name as the one served: after a second of idling there is still no offer,
        // so an equal name is not taken as an update.
        new UpdateManager(main).execute();
        idleFor(1000);
        assertNull(appDialog());

        server.stop(0);
        serve("1.1.0");
        signatures(main, "0a0b", "0a0b");
        new UpdateManager(main).execute();
        assertEquals(Intent.ACTION_VIEW, confirmAndDownload(main).getAction());
    }

    @Test
    public void sameVersionOrNoServerShowsNothing() throws Exception {
        serve("1.0.0");
        MainAct main = startMain();
        idleFor(1000);
        assertNull(appDialog());

        // With the server stopped the proxy still names its port, so the check cannot connect; the
        // app must neither show a dialog nor finish.
        server.stop(0);
        main = startMain();
        idleFor(1000);
        assertNull(appDialog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutExternalStorageConfirmAlertsAndDownloadsNothing() throws Exception {
        serve("2.0.0");
        startMain();
        waitFor(() -> appDialog() != null);
        click(appDialog(), R.id.dialogWindowLeftBtn);
        assertEquals("你的SD卡不存在或者不能写入", text(appDialog(), R.id.dialogWindowMessageContent));
        // Idles to give any download that had started time to write before checking that no file
        // exists.
        idleFor(500);
        assertFalse(savedApk().exists());
    }
}
