/*
 * Retrofit interface that fetches, with GET categories, every category as a Gson-parsed list of
 * Category.
 */
package net.evberen.app.reggiotv.service;

import java.util.List;

import net.evberen.app.reggiotv.entity.Category;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CategoryService {

    @GET("categories")
    Call<List<Category>> listCategories();
}
