package id.dorvetor.tell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import id.dorvetor.tell.ui.activity.TellSplashScreenActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does, with Robolectric as its host: TellBaseApplication, then
 * TellSplashScreenActivity, letting the flow run against the backend stand-in. Prints each screen it
 * reaches and saves a screenshot of the last one to target/start.png. Run it with
 * {@code mvn -B test -Dtest=AppStart} (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(TellSplashScreenActivity.class, launcher).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // the flow has settled when no screen has opened for 5 s
        long settled = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("Screen: " + screen.getClass().getSimpleName());
                settled = System.currentTimeMillis() + 5000;
            }
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + screen.getClass().getSimpleName() + ": target/start.png");
    }
}
