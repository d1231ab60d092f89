/*
 * Launches the app as a user would see it and holds the waiting helpers that AppTest imports.
 * start() builds MainActivity, waits with waitForList, prints each row's date and title and any
 * toast, then draws the window into a PNG. Both helpers advance the paused main looper with idle()
 * while sleeping briefly for the IO threads that fetch the pictures.
 */
package net.dormevia.nasaapod;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Robolectric, as the host, starts the app as the launcher does, prints the list's rows and saves
 * the screen to target/start.png. Kept out of the test run; the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = waitForList(activity);
        for (int row = 0; row < list.getChildCount(); row++) {
            View item = list.getChildAt(row);
            System.out.println(((TextView) item.findViewById(R.id.row_date)).getText() + "  "
                    + ((TextView) item.findViewById(R.id.row_title)).getText());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup(), so its width and height are real; NATIVE
        // graphics mode makes drawing produce actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the target folder must already exist under the working
        // directory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
    }

    /** Runs the main looper until the list's rows stop changing and show their images, or a toast shows. */
    static RecyclerView waitForList(MainActivity activity) throws InterruptedException {
        // The fragment's RecyclerView is the only child it puts in the container.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Stops after five rounds in a row that show the same, nonzero row count with every image
        // loaded, after a toast, or after 100 rounds; counts 0, 3, 6, 6, 6, 6, 6, 6 end it at the
        // last round. The list is returned either way, and callers check it.
        for (int round = 0, stable = 0, rows = -1; round < 100 && stable < 5 && ShadowToast.getLatestToast() == null; round++) {
            idle();
            boolean shown = list.getChildCount() > 0 && list.getChildCount() == rows;
            for (int row = 0; row < list.getChildCount(); row++) {
                shown &= ((ImageView) list.getChildAt(row).findViewById(R.id.row_imageview)).getDrawable() != null;
            }
            stable = shown ? stable + 1 : 0;
            rows = list.getChildCount();
        }
        return list;
    }

    /** Lets 200 ms pass on the main looper, and some real time for the network. */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The requests run on IO threads the paused looper does not drive, so real time has to
        // pass too.
        Thread.sleep(100);
    }
}
