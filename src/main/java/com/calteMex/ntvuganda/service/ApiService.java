/*
 * Declares the Retrofit calls resolved against the base URL the Retrofit instance is built with:
 * getData requests "stories-data" with a timestamp query, and searchChannelVideos sends each
 * search parameter as its own query string.
 */
package com.calteMex.ntvuganda.service;

import com.calteMex.ntvuganda.model.DataModelIn;
import com.calteMex.ntvuganda.model.models.NewsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("stories-data")
    Call<NewsResponse> getData(@Query("timestamp") long timestamp);

    @GET("search?")
    Call<DataModelIn> searchChannelVideos(@Query("pageToken") String pageToken, @Query("key") String key,
                                          @Query("channelId") String channelId, @Query("part") String part,
                                          @Query("order") String order, @Query("maxResults") String maxResults);
}
