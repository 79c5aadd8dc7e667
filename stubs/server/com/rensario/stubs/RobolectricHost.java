// Stand-in for the Android device that hosts the app: it starts the launcher screen, SplashActivity,
// under Robolectric against the fleet server stand-in, draws its window to target/splash.png and
// prints the texts that the screen shows.
package com.rensario.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.rensario.RensaRio.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * main runs the Launch test and exits with 0 only if it passes; the test points the proxy
 * properties at a fleet server on a free port before building the activity, and stops that server
 * even on failure.
 */
public class RobolectricHost {

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void showSplash() throws Exception {
            FleetServer server = new FleetServer(new File("stubs/fleet-data.txt"), new File("target/ftp")).start(0);
            System.setProperty("http.proxyHost", FleetServer.HOST);
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            try {
                SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
                View window = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(bitmap));
                File png = new File("target/splash.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("SplashActivity is showing; its window is drawn to " + png.getAbsolutePath());
                printTexts(window);
            } finally {
                server.stop();
            }
        }

        private static void printTexts(View view) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                TextView text = (TextView) view;
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                        + (text.getText().length() == 0 ? "(hint: " + text.getHint() + ")" : ""));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
