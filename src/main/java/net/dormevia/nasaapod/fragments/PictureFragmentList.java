/*
 * Fetches the newest Astronomy Picture of the Day and up to nine earlier days, and shows them as
 * rows whose taps go to the host activity. The request chain starts in onCreate on an IO thread
 * and appends each arriving picture, on the main thread, to mCatalog, which the shared adapter
 * reads. The view from onCreateView only attaches that adapter, so it may be built after pictures
 * have begun to arrive. onAttach must supply the listener before any tap, and onDestroy ends the
 * chain.
 */
package net.dormevia.nasaapod.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import net.dormevia.nasaapod.R;
import net.dormevia.nasaapod.models.Catalog;
import net.dormevia.nasaapod.models.Picture;
import net.dormevia.nasaapod.rest.NasaService;

import java.time.LocalDate;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The latest picture and those of the 9 days before it, newest first, for the host to open.
 */
public class PictureFragmentList extends Fragment {

    public interface OnPictureSelectedListener {
        void onPictureSelectedListener(Picture picture);
    }

    /**
     * The adapter's only data: pictures in arrival order, appended and never removed.
     */
    private final Catalog mCatalog = new Catalog();
    private OnPictureSelectedListener mListener;
    private Subscription mSubscription;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot is false
            // because RecyclerView adds the row itself.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_picture, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Picture picture = mCatalog.pictures.get(position);
            ((TextView) holder.itemView.findViewById(R.id.row_title)).setText(picture.title);
            ((TextView) holder.itemView.findViewById(R.id.row_date)).setText(picture.date);
            // Picasso loads asynchronously and cancels an earlier request into the same recycled
            // ImageView, so a reused row does not end up with an older image.
            Picasso.with(getContext()).load(picture.url).into((ImageView) holder.itemView.findViewById(R.id.row_imageview));
            holder.itemView.setOnClickListener(v -> mListener.onPictureSelectedListener(picture));
        }

        @Override
        public int getItemCount() {
            return mCatalog.pictures.size();
        }
    };

    public static PictureFragmentList newInstance() {
        return new PictureFragmentList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnPictureSelectedListener, or this cast throws
        // ClassCastException.
        mListener = (OnPictureSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The nasa.base.url system property, which the tests set, overrides NASA_BASE_URL;
        // Retrofit rejects a base URL that does not end in a slash.
        final NasaService service = new Retrofit.Builder()
                .baseUrl(System.getProperty("nasa.base.url", NasaService.NASA_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(NasaService.class);

        // Day after day, so they arrive newest first. A day without a picture (404) is skipped.
        mSubscription = service.getLatestPicture(NasaService.API_KEY)
                .concatMap(latest -> Observable.range(1, 9)
                        .concatMap(days -> service.getPicture(NasaService.API_KEY,
                                LocalDate.parse(latest.date).minusDays(days).toString())
                                .onErrorResumeNext(Observable.<Picture>empty()))
                        .startWith(latest))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(picture -> {
                    // Rows arrive in order: for a latest date of 2026-12-07, startWith emits it
                    // first, then range(1, 9) asks for 2026-12-06 down to 2026-11-28 one at a
                    // time; any failed day, not only a 404, yields nothing. Only a failed latest
                    // request or an unparsable date reaches the toast, and that ends the chain.
                    mCatalog.pictures.add(picture);
                    // The new picture is always last, so the third arrival is inserted at position
                    // 2.
                    mAdapter.notifyItemInserted(mCatalog.pictures.size() - 1);
                }, error -> Toast.makeText(getContext(), R.string.load_error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onDestroy() {
        // Stops pending requests so nothing reaches the adapter after destroy; onCreate always
        // sets mSubscription, so it is not null here.
        mSubscription.unsubscribe();
        super.onDestroy();
    }
}
