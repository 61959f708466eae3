/*
 * Retrofit interface that POSTs the device's push token as a JSON body to devices, expecting no
 * response body.
 */
package net.evberen.app.reggiotv.service;

import net.evberen.app.reggiotv.entity.TokenForm;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceService {

    @POST("devices")
    Call<Void> register(@Body TokenForm tokenForm);
}
