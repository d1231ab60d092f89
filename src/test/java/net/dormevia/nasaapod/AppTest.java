/*
 * Runs the app under Robolectric against the local APOD server and checks each screen and action a
 * user reaches. Most tests build a MainActivity, wait until its list settles, tap a row and replay
 * the intent it tried to start into DetailActivity or FullscreenActivity, so every detail check
 * sees pictures the server really returned. The server starts once for the class, and
 * nasa.base.url points the list's fragment at it before any activity exists.
 */
package net.dormevia.nasaapod;

import static net.dormevia.nasaapod.StartApp.idle;
import static net.dormevia.nasaapod.StartApp.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.dormevia.nasaapod.models.Picture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The app's jobs, against the APOD stand-in server of stubs/ on port 8766. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AppTest {

    private static final String SERVER = "http://localhost:8766/planetary/";
    private static final String ORION = "Orion Rising Over a Winter Lake";

    @BeforeClass
    public static void startServer() throws Exception {
        Class.forName("ApodServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"8766"});
        // Must be set before any activity is built, because the list's fragment reads it in
        // onCreate.
        System.setProperty("nasa.base.url", SERVER);
    }

    private static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Each call builds a fresh MainActivity and waits for its list; Robolectric records the tapped
     * row's intent instead of launching it, and that recorded intent is returned.
     */
    private static Intent tapRow(int row) throws Exception {
        MainActivity main = main().get();
        waitForList(main).getChildAt(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setClassName retargets the intent, so one row-tap intent can open either DetailActivity
        // or FullscreenActivity.
        return Robolectric.buildActivity(type, intent.setClassName("net.dormevia.nasaapod", type.getName())).setup();
    }

    private static String text(Activity activity, int id) throws Exception {
        // Idling first lets pending layout and snackbar posts run before the text is read.
        idle();
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private static void waitForImage(Activity activity) throws Exception {
        // At most 50 idle rounds; if the image never loads this returns quietly and the caller's
        // next assertion fails instead.
        for (int i = 0; i < 50 && activity.<ImageView>findViewById(R.id.picture_imageview).getDrawable() == null; i++) {
            idle();
        }
    }

    private static void assertWallpaperSet(Activity activity) throws Exception {
        // The WallpaperManager shadow keeps the bitmap set for FLAG_SYSTEM, and the confirmation
        // snackbar must follow it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        idle();
        assertEquals(activity.getString(R.string.wallpaper_changed), text(activity, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void listLoadsNewestFirstSkippingTheMissingDay() throws Exception {
        RecyclerView list = waitForList(main().get());
        String dates = "";
        for (int row = 0; row < list.getChildCount(); row++) {
            dates += list.getChildAt(row).<TextView>findViewById(R.id.row_date).getText() + " ";
        }
        // The server has no picture for 2026-12-04, so its failed request drops that row while the
        // earlier days still follow in order.
        assertEquals("2026-12-07 2026-12-06 2026-12-05 2026-12-03 2026-12-02 2026-12-01 ", dates);
    }

    @Test
    public void listWithoutServerShowsFailure() throws Exception {
        // Nothing listens on 8767, so the latest-picture request fails, the fragment shows its
        // toast and waitForList returns at once.
        System.setProperty("nasa.base.url", "http://localhost:8767/planetary/");
        MainActivity main = main().get();
        waitForList(main);
        // Restored before asserting, so a failing assertion does not leave later tests pointed at
        // the dead port.
        System.setProperty("nasa.base.url", SERVER);
        assertEquals(main.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collapsingSwitchesToShortTitleOnce() throws Exception {
        MainActivity main = main().get();
        CollapsingToolbarLayout layout = main.findViewById(R.id.toolbar_layout);
        AppBarLayout bar = main.findViewById(R.id.app_bar);
        // The second argument turns off animation, so one idle is enough for the bar to settle.
        bar.setExpanded(false, false);
        idle();
        assertEquals(main.getString(R.string.app_short_name), layout.getTitle());
        bar.setExpanded(true, false);
        idle();
        // Expanding again must keep the short title rather than switch back.
        assertEquals(main.getString(R.string.app_short_name), layout.getTitle());
    }

    @Test
    public void aboutShowsAppName() {
        MainActivity main = main().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The alert title view comes from appcompat's dialog layout, hence the support library id.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
    }

    @Test
    public void tappingRowShowsItsPicture() throws Exception {
        DetailActivity detail = open(DetailActivity.class, tapRow(0)).get();
        assertEquals(ORION, text(detail, R.id.tvTitle));
        assertEquals("Mira Castell", text(detail, R.id.tvSubtitle));
        assertTrue(text(detail, R.id.tvExplanation).startsWith("Orion's belt climbs"));
        DetailActivity noCopyright = open(DetailActivity.class, tapRow(1)).get();
        assertEquals("A Comet's Twin Tails", text(noCopyright, R.id.tvTitle));
        assertEquals(View.GONE, noCopyright.findViewById(R.id.tvSubtitle).getVisibility());
    }

    @Test
    public void shareCarriesApodPageOfTheDate() throws Exception {
        DetailActivity detail = open(DetailActivity.class, tapRow(0)).get();
        idle();
        // The share provider keeps its intent in a package-private model of the support library.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, detail), ClassParameter.from(String.class, "share_history.xml"));
        Intent share = ReflectionHelpers.getField(model, "mIntent");
        // The page name is the date as yymmdd: 2026-12-07 gives ap261207.html.
        assertEquals("http://apod.nasa.gov/apod/ap261207.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailSetsWallpaperOnceImageHasLoaded() throws Exception {
        Intent intent = tapRow(0);
        // Row tapping already cached the image in Picasso's memory; invalidating it makes the
        // first wallpaper click come before the image has loaded.
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(((Picture) intent.getSerializableExtra("picture")).url);
        DetailActivity detail = open(DetailActivity.class, intent).get();
        shadowOf(detail).clickMenuItem(R.id.action_set_wallpaper);
        assertEquals(detail.getString(R.string.wallpaper_error), text(detail, android.support.design.R.id.snackbar_text));
        waitForImage(detail);
        shadowOf(detail).clickMenuItem(R.id.action_set_wallpaper);
        assertWallpaperSet(detail);
    }

    @Test
    public void fabOpensFullscreenWhoseButtonSetsWallpaper() throws Exception {
        DetailActivity detail = open(DetailActivity.class, tapRow(0)).get();
        detail.findViewById(R.id.fab).performClick();
        // The intent the fab tried to start is replayed directly into FullscreenActivity.
        FullscreenActivity fullscreen = Robolectric.buildActivity(FullscreenActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(ORION, fullscreen.getSupportActionBar().getTitle());
        waitForImage(fullscreen);
        fullscreen.findViewById(R.id.wallpaper_button).performClick();
        assertWallpaperSet(fullscreen);
    }

    @Test
    public void upGoesFromDetailToListAndFromFullscreenToDetail() throws Exception {
        Intent intent = tapRow(0);
        DetailActivity detail = open(DetailActivity.class, intent).get();
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
        FullscreenActivity fullscreen = open(FullscreenActivity.class, intent).get();
        shadowOf(fullscreen).clickMenuItem(android.R.id.home);
        // NavUtils reads the parent declared for FullscreenActivity, which must be DetailActivity.
        assertEquals(DetailActivity.class.getName(), NavUtils.getParentActivityIntent(fullscreen).getComponent().getClassName());
    }

    @Test
    public void recreatingKeepsPictureAndOneList() throws Exception {
        ActivityController<MainActivity> main = main();
        waitForList(main.get());
        // The recreated activity must again show 6 rows, and its fragment manager must hold just
        // one fragment, not a second list added on top.
        assertEquals(6, waitForList(main.recreate().get()).getChildCount());
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
        Intent intent = tapRow(0);
        assertEquals(ORION, text(open(DetailActivity.class, intent).recreate().get(), R.id.tvTitle));
        assertEquals(ORION, open(FullscreenActivity.class, intent).recreate().get().getSupportActionBar().getTitle());
    }
}
