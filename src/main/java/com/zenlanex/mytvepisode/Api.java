/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation. Each method
 * returns an unexecuted Call that the caller must execute or enqueue. Paths are relative, so they
 * resolve against the base URL set when the Retrofit instance is built.
 */
package com.zenlanex.mytvepisode;

import com.zenlanex.mytvepisode.model.CachedShow;
import com.zenlanex.mytvepisode.model.Cast;
import com.zenlanex.mytvepisode.model.CastCredit;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.model.ShowInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {
    @GET("shows/{id}")
    Call<Show> getShowById(@Path("id") int id);

    // show with its next and previous episodes embedded
    @GET("shows/{id}?embed[]=nextepisode&embed[]=previousepisode")
    Call<Show> getEmbeddedShowById(@Path("id") int id);

    @GET("episodes/{id}")
    Call<Episode> getEpisodeById(@Path("id") int id);

    @GET("shows/{id}/episodes")
    Call<List<Episode>> getEpisodesByShowId(@Path("id") int id, @Query("specials") int specials);

    /**
     * Returns a single Show for the query, while search/shows below returns a list of ShowInfo.
     */
    @GET("singlesearch/shows")
    Call<Show> getSingleShow(@Query("q") String showName);

    @GET("search/shows")
    Call<List<ShowInfo>> getShows(@Query("q") String showName);

    @GET("shows")
    Call<List<CachedShow>> getShowByPage(@Query("page") int page);

    @GET("shows/{id}/cast")
    Call<List<Cast>> getCastByShowId(@Path("id") int showId);

    /**
     * The embed query asks for each credit's show to come back inside the same response.
     */
    @GET("people/{id}/castcredits?embed=show")
    Call<List<CastCredit>> getCastCredits(@Path("id") int personId);
}
