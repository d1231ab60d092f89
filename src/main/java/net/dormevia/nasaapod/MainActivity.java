/*
 * Hosts the picture list fragment and opens DetailActivity for whichever Picture the fragment
 * reports as selected, passing it under the "picture" extra. The collapsing app bar switches to
 * the short app name once it is mostly collapsed. The overflow menu opens an about dialog. The
 * fragment instance survives recreation through the fragment manager's saved-state key.
 */
package net.dormevia.nasaapod;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import net.dormevia.nasaapod.fragments.PictureFragmentList;
import net.dormevia.nasaapod.models.Picture;

public class MainActivity extends AppCompatActivity
        implements PictureFragmentList.OnPictureSelectedListener {

    private PictureFragmentList mPictureFragmentList;

    /**
     * Set once the short title has been applied and never reset, so the switch happens at most
     * once per Activity instance.
     */
    private boolean titleChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        final CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (!titleChanged) {
                    // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                    // collapses. For example, a 600 px layout with a 112 px minimum height
                    // switches when 600 + offset drops below 224, which is once the offset is
                    // below -376.
                    if (toolbarLayout.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(toolbarLayout)) {
                        titleChanged = true;
                        toolbarLayout.setTitle(getString(R.string.app_short_name));
                    }
                }
            }
        });

        getSupportActionBar().setTitle(R.string.hello);

        // On first creation the fragment is made and added. After recreation the fragment manager
        // has already restored it, so it is only looked up by the key written in
        // onSaveInstanceState, which avoids adding a second copy.
        if (savedInstanceState == null) {
            mPictureFragmentList = PictureFragmentList.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mPictureFragmentList).commit();
        } else {
            mPictureFragmentList = (PictureFragmentList) getSupportFragmentManager().getFragment(savedInstanceState, "pictureFragmentList");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        if (item.getItemId() == R.id.action_about) {
            about();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one getFragment uses in onCreate.
        getSupportFragmentManager().putFragment(outState, "pictureFragmentList", mPictureFragmentList);
    }

    @Override
    public void onPictureSelectedListener(Picture picture) {
        Intent intent = new Intent(this, DetailActivity.class);
        // Uses the "picture" key that DetailActivity reads from its Intent.
        intent.putExtra("picture", picture);
        startActivity(intent);
    }

    /**
     * Shows a simple dialog with the app name and a credits message; the OK button just closes it.
     */
    private void about() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Developed by:\n\nAlex Sample\ndeveloper@mail.example");
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
