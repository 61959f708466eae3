/*
 * Retrofit interface for videos: one page of the whole list, one page filtered by channel id, or
 * one item by its string id in the path. page and limit become query parameters, so page 2 with
 * limit 10 requests videos?page=2&limit=10.
 */
package net.evberen.app.reggiotv.service;

import net.evberen.app.reggiotv.entity.Video;
import net.evberen.app.reggiotv.response.PaginationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VideoService {

    @GET("videos")
    Call<PaginationResponse<Video>> listVideos(@Query("page") int page, @Query("limit") int limit);

    @GET("videos")
    Call<PaginationResponse<Video>> listVideoByChannel(@Query("channel") int channelId, @Query("page") int page, @Query("limit") int limit);

    @GET("videos/{id}")
    Call<Video> getVideo(@Path("id") String id);
}
