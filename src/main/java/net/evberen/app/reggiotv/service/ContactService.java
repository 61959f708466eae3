/*
 * Retrofit interface that POSTs the contact form as a JSON body to contact, expecting no response
 * body.
 */
package net.evberen.app.reggiotv.service;

import net.evberen.app.reggiotv.entity.ContactFormData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ContactService {

    @POST("contact")
    Call<Void> sendMessage(@Body ContactFormData formData);
}
