/*
 * Runs the app's splash screen in Robolectric against local server replacements, follows the
 * activity it launches, prints the texts that screen shows and saves a picture of it as a PNG. The
 * test builds the splash screen first. It then polls until the splash has asked to start another
 * activity and builds that activity from the same intent. It makes that activity visible before
 * reading or drawing its views.
 */
package lk.ezsoft.simsdirectorapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lk.ezsoft.simsdirectorapp.UI.SplashActivity;

/**
 * The start command (README): both server replacements on loopback, the server settings set as
 * in Settings, then SplashActivity in Robolectric. Prints the screen it opens and writes
 * target/start-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServers.use();
        System.out.println("accounts server on 127.0.0.1:" + LocalServers.accounts.port()
                + ", trade server on 127.0.0.1:" + LocalServers.trade.port());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash hands off asynchronously, so the queue is only peeked while polling.
        // getNextStartedActivity below then takes the intent off it.
        LocalServers.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class named in the intent's component is loaded by reflection and narrowed to
        // Activity. The intent itself is passed on, so the next screen gets the extras the splash
        // set. visible() attaches the window, so views can report themselves as shown.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();

        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());

        // The decor view is measured and laid out at exactly 480 by 800, the same size as the
        // bitmap, so the drawing does not depend on any earlier layout pass.
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // FileOutputStream throws if the target directory does not exist. The quality argument has
        // no effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Prints each shown text, or a field's hint where it is empty. */
    private static void print(View view) {
        // A view that is not VISIBLE returns at once, so its whole subtree is skipped, including
        // children that are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean empty = text.getText().length() == 0;
            // An empty text falls back to its hint in brackets, or to "" when there is no hint.
            // For example, an empty field with hint "Amount" prints "[Amount]".
            String shown = empty ? text.getHint() == null ? "" : "[" + text.getHint() + "]" : text.getText().toString();
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Children are visited depth first in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
