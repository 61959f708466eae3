/*
 * Retrofit interface for news: one page of the whole list, one page filtered by category id, or
 * one item by its string id in the path. page and limit become query parameters, so page 2 with
 * limit 10 requests news?page=2&limit=10.
 */
package net.evberen.app.reggiotv.service;

import net.evberen.app.reggiotv.entity.News;
import net.evberen.app.reggiotv.response.PaginationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NewsService {

    @GET("news")
    Call<PaginationResponse<News>> listNews(@Query("page") int page, @Query("limit") int limit);

    @GET("news")
    Call<PaginationResponse<News>> listNewsByCategory(@Query("category") int categoryId, @Query("page") int page, @Query("limit") int limit);

    @GET("news/{id}")
    Call<News> getNews(@Path("id") String id);
}
