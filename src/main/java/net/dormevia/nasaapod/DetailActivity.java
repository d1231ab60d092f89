package net.dormevia.nasaapod;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import net.dormevia.nasaapod.models.Picture;

public class DetailActivity extends AppCompatActivity {

    private CoordinatorLayout coordinatorLayout;
    /**
     * Set at the start of onCreate, before any view is filled; every handler below reads it and
     * assumes it is non-null.
     */
    private Picture mPicture;
    /**
     * Assigned near the end of onCreate; the floating button, the Picasso callback and wallpaper()
     * all read it after that point.
     */
    private ImageView pictureImageView;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The view event is logged only on first creation, so a rotation or other recreation
        // restores the Picture without logging a second view.
        if (savedInstanceState == null) {
            mPicture = (Picture) getIntent().getSerializableExtra("picture");

            Bundle bundle = new Bundle();
            bundle.putString("picture_title", mPicture.title);
            bundle.putString("picture_date", mPicture.date);
            mFirebaseAnalytics.logEvent("view_picture", bundle);
        } else {
            mPicture = (Picture) savedInstanceState.getSerializable("picture");
        }

        setContentView(R.layout.activity_detail);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar title; the picture's title is shown in tvTitle instead.
        getSupportActionBar().setTitle("");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(DetailActivity.this, FullscreenActivity.class);
                it.putExtra("picture", mPicture);

                // pictureImageView is passed as the shared element under the transition name
                // "picture", so the image can animate into a view on the next screen that uses the
                // same name.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(DetailActivity.this, pictureImageView, "picture");

                startActivity(it, options.toBundle());
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.title_linearlayout);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSubtitle = (TextView) findViewById(R.id.tvSubtitle);
        DocumentView tvExplanation = (DocumentView) findViewById(R.id.tvExplanation);

        tvTitle.setText(mPicture.title);

        if (mPicture.copyright == null)
            tvSubtitle.setVisibility(View.GONE);
        else {
            tvSubtitle.setText(mPicture.copyright);
            tvSubtitle.setVisibility(View.VISIBLE);
        }

        tvExplanation.setText(mPicture.explanation);

        pictureImageView = (ImageView) findViewById(R.id.picture_imageview);

        Picasso.with(this).load(mPicture.url).into(pictureImageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

                // Runs only after Picasso has placed the image, so the drawable read here is the
                // loaded picture; the cast expects a bitmap-backed drawable.
                BitmapDrawable drawable = (BitmapDrawable) pictureImageView.getDrawable();
                Bitmap bitmap = drawable.getBitmap();

                Palette.Builder pb = new Palette.Builder(bitmap);
                pb.generate(new Palette.PaletteAsyncListener() {

                    @Override
                    public void onGenerated(Palette palette) {
                    }
                });

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_detail, menu);

        MenuItem menuItem = menu.findItem(R.id.action_share);

        // The share item's provider comes from the menu resource; the listener below logs a share
        // event each time the user picks a target.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

                Bundle bundle = new Bundle();
                bundle.putString("picture_title", mPicture.title);
                bundle.putString("picture_date", mPicture.date);
                mFirebaseAnalytics.logEvent("view_share", bundle);

                return true;
            }
        });

        if (mShareActionProvider != null) {
            // Builds the page name from the date. A value in YYYY-MM-DD form loses its first two
            // characters and its hyphens, giving YYMMDD. The date must have at least ten
            // characters, or substring throws.
            String _date = mPicture.date.substring(2, 10).replace("-", "");
            String url = "http://apod.nasa.gov/apod/ap" + _date + ".html";

            // A plain-text ACTION_SEND that carries the title as both title and subject and the
            // page link as the text; it is set once, when the menu is created.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TITLE, mPicture.title);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mPicture.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            shareIntent.setType("text/plain");

            mShareActionProvider.setShareIntent(shareIntent);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // The wallpaper item and the toolbar's up arrow consume the event here; any other item
        // goes to the superclass.
        if (item.getItemId() == R.id.action_set_wallpaper) {
            wallpaper();
            ret = true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to whichever screen launched this one.
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same "picture" key that onCreate reads when savedInstanceState is non-null.
        outState.putSerializable("picture", mPicture);
    }

    private void wallpaper() {
        final WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

        try {

            // If the image has not loaded, the drawable is null or not a BitmapDrawable. The
            // resulting exception lands in the catch, as does any failure from setBitmap. The user
            // then sees the error Snackbar, and no wallpaper event is logged.
            BitmapDrawable drawable = (BitmapDrawable) pictureImageView.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            myWallpaperManager.setBitmap(bitmap);

            Snackbar.make(coordinatorLayout, R.string.wallpaper_changed, Snackbar.LENGTH_SHORT).show();

            Bundle bundle = new Bundle();
            bundle.putString("picture_title", mPicture.title);
            bundle.putString("picture_date", mPicture.date);
            mFirebaseAnalytics.logEvent("wallpaper_picture", bundle);

        } catch (Exception ex) {
            Snackbar.make(coordinatorLayout, R.string.wallpaper_error, Snackbar.LENGTH_SHORT).show();
        }
    }
}
