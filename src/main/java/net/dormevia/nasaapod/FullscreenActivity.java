/*
 * Shows the Picture from the "picture" extra full screen, and adds pinch zoom through
 * PhotoViewAttacher once Picasso has loaded the image. Like DetailActivity, it reads the Picture
 * from the Intent on first creation and from the saved state afterwards. The wallpaper button
 * copies the displayed bitmap to the system wallpaper.
 */
package net.dormevia.nasaapod;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.dormevia.nasaapod.models.Picture;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullscreenActivity extends AppCompatActivity {

    private FrameLayout frameLayout;

    private Picture mPicture;

    private View mControlsView;
    private View mContentView;

    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mPicture = (Picture) getIntent().getSerializableExtra("picture");
        } else {
            mPicture = (Picture) savedInstanceState.getSerializable("picture");
        }

        setContentView(R.layout.activity_fullscreen);

        ActionBar actionBar = getSupportActionBar();

        // The theme may provide no action bar, so the title and up arrow are set only when one
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mPicture.title);
        }

        frameLayout = (FrameLayout) findViewById(R.id.framelayout);

        mControlsView = findViewById(R.id.fullscreen_content_controls);
        // The controls container is hidden from the start.
        mControlsView.setVisibility(View.GONE);

        // This has the same view id as pictureImageView below, so wallpaper() reads the bitmap
        // that Picasso loads into that view.
        mContentView = findViewById(R.id.picture_imageview);

        findViewById(R.id.wallpaper_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallpaper();
            }
        });

        final ImageView pictureImageView = (ImageView) findViewById(R.id.picture_imageview);

        Picasso.with(this).load(mPicture.url).into(pictureImageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // The attacher is created only after a successful load, so it wraps the real
                // image; if the load fails, the view stays without zoom.
                mAttacher = new PhotoViewAttacher(pictureImageView);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        if (item.getItemId() == android.R.id.home) {
            // Up goes to the parent activity declared for this one, not simply back to the
            // previous screen.
            NavUtils.navigateUpFromSameTask(this);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the key that onCreate reads back after recreation.
        outState.putSerializable("picture", mPicture);
    }

    private void wallpaper() {
        final WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

        try {

            // Any failure, such as no loaded bitmap yet (a null or non-bitmap drawable), is caught
            // and reported with the error Snackbar.
            BitmapDrawable drawable = (BitmapDrawable) ((ImageView) mContentView).getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            myWallpaperManager.setBitmap(bitmap);

            Snackbar.make(frameLayout, R.string.wallpaper_changed, Snackbar.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Snackbar.make(frameLayout, R.string.wallpaper_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the attacher before the Activity is torn down.
        mAttacher = null;
        super.onDestroy();
    }
}
