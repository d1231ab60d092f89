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

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting the app, with Robolectric in Android's place: launches MainActivity
 * as the launcher does, waits for the list, prints its rows and saves the screen to
 * target/start.png. Not part of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // The list has loaded when its rows stop changing and every row shows its image.
        int stable = 0;
        for (int i = 0, rows = -1; i < 100 && stable < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            RecyclerView list = (RecyclerView) container.getChildAt(0);
            boolean shown = list.getChildCount() > 0;
            for (int row = 0; row < list.getChildCount(); row++) {
                shown &= ((ImageView) list.getChildAt(row).findViewById(R.id.row_imageview)).getDrawable() != null;
            }
            stable = shown && rows == list.getChildCount() ? stable + 1 : 0;
            rows = list.getChildCount();
        }
        RecyclerView list = (RecyclerView) container.getChildAt(0);
        for (int row = 0; row < list.getChildCount(); row++) {
            View item = list.getChildAt(row);
            System.out.println(((TextView) item.findViewById(R.id.row_date)).getText() + "  "
                    + ((TextView) item.findViewById(R.id.row_title)).getText());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }
}
