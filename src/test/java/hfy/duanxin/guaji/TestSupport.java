package hfy.duanxin.guaji;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import android_stub_providers.CallLogStubProvider;
import android_stub_providers.ContactsStubProvider;
import guajiapi.GuaJiServer;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.UserUtils;

/** Shared by the tests: the in-process backend stand-in, the contact stand-ins, and waiting for replies. */
final class TestSupport {
    static final String PASSWORD = "secret1";
    private static GuaJiServer server;
    private static int nextUser = 0;

    private TestSupport() {
    }

    /**
     * The stand-in server, started once per Robolectric sandbox; the guaji.api setting points the app's
     * OkGo client at it. The setting is JVM-wide and sandboxes differ by test class, so each call sets it.
     */
    static synchronized GuaJiServer server() {
        if (server == null) {
            try {
                server = GuaJiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(HfyApplication.API_BASE_PROPERTY, server.baseUrl());
        return server;
    }

    /** Points the app at a loopback port that nothing listens on, so its requests fail as with no network; server() points it back. */
    static void networkDown() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty(HfyApplication.API_BASE_PROPERTY, "http://localhost:" + free.getLocalPort());
        }
    }

    /** Registers the contacts and call-log stand-ins, which Robolectric lacks. */
    static void providers() {
        Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(CallLogStubProvider.class, "call_log");
    }

    /** Runs the main looper until the condition holds; the stand-in's replies arrive from OkHttp's threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new phone number each call, so tests do not share users on the one server. */
    static synchronized String newMobile() {
        return String.format("1380000%04d", ++nextUser);
    }

    /** A registered user, logged in through the app's own UserUtils.login, as Login does. */
    static String loggedInUser(Activity activity) {
        String mobile = newMobile();
        server().addUser(mobile, PASSWORD);
        new UserUtils(activity).login(mobile, PASSWORD);
        waitFor(() -> !HfyApplication.userInfo.getToken().isEmpty());
        return mobile;
    }

    /** Text of the latest CustomDialog's message view, or null when none is shown. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView msg = d.findViewById(R.id.alterMsg);
        return msg == null ? null : msg.getText().toString();
    }

    /** Waits for a shown dialog whose message contains the text. */
    static void waitForDialog(String text) {
        waitFor(() -> dialogText() != null && dialogText().contains(text));
    }

    /** Presses a button of the latest dialog (btn_submit confirms, btn_cancel declines). */
    static void pressDialog(int buttonId) {
        View b = ShadowDialog.getLatestDialog().findViewById(buttonId);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
