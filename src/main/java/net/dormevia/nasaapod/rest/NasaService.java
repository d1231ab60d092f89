/*
 * Declares Retrofit calls to the apod endpoint, each returning an RxJava Observable that emits a
 * Picture.
 */
package net.dormevia.nasaapod.rest;

import net.dormevia.nasaapod.models.Picture;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface NasaService {



    // Initialize the URL string
    String NASA_BASE_URL = "https://api.nasa.gov/planetary/";
    String API_KEY = "YOUR_API_KEY";

    @GET("apod")
    Observable<Picture> getLatestPicture(@Query("api_key") String apiKey);

    /**
     * Same endpoint as above, with an extra date query parameter sent alongside the key.
     */
    @GET("apod")
    Observable<Picture> getPicture(@Query("api_key") String apiKey,
                                   @Query("date")String date);

}
