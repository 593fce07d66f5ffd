/*
 * Launch smoke test: it starts TestSupport's server, resolves the launcher activity from the
 * packaged manifest, checks it is Login with its three input controls, and writes a PNG of the
 * drawn window. It prints the server address and the screenshot path so a run from the command
 * line shows both.
 */
package hfy.duanxin.guaji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the stand-in server, then the app as Android launches it (HfyApplication, then the
 * manifest's launcher activity), pointed at the server; it saves a screenshot of the first screen.
 * The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensLoginWithItsFields() throws Exception {
        System.out.println("[start] stand-in server at " + TestSupport.server().baseUrl());
        TestSupport.providers();
        // getLaunchIntentForPackage reads the MAIN/LAUNCHER entry of the manifest, so changing the
        // launcher there fails the assertion below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("hfy.duanxin.guaji");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(Login.class, launcher);
        // Built with the launch intent itself, as Android would deliver it.
        Login login = Robolectric.buildActivity(launcher.asSubclass(Login.class), launch).setup().get();
        assertNotNull(login.findViewById(R.id.et_username));
        assertNotNull(login.findViewById(R.id.et_password));
        assertNotNull(login.findViewById(R.id.btn_login));

        View root = login.getWindow().getDecorView();
        // NATIVE graphics mode gives the decor view real size and pixels; the bitmap matches the
        // window's laid-out width and height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory the tests run in; PNG is lossless, so the
        // quality argument of 100 is ignored.
        File out = new File("target/start-screen.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("[start] first screen saved to " + out.getAbsolutePath());
    }
}
