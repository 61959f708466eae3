/*
 * Receives each new Firebase messaging token, logs it, and sends it to the backend. The Retrofit
 * DeviceService call is built by ApiServiceBuilder and wrapped in a TokenForm. It runs
 * asynchronously via enqueue, and its outcome is only logged, so a failed registration is not
 * retried here.
 */
package net.evberen.app.reggiotv.fcm;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

import net.evberen.app.reggiotv.entity.TokenForm;
import net.evberen.app.reggiotv.http.ApiServiceBuilder;
import net.evberen.app.reggiotv.service.DeviceService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFirebaseInstanceIDService  extends FirebaseMessagingService {

    // register the new token with the backend
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("#### onNewToken", token);
        super.onNewToken(token);

        DeviceService service = new ApiServiceBuilder().create(DeviceService.class);
        service.register(new TokenForm(token)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Logs only whether the status was successful; a reply with an error status still
                // arrives here rather than in onFailure.
                Log.d("#### FCM REGISTERED", "" + response.isSuccessful());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("#### FCM ERROR", t.getMessage());
            }
        });
    }
}
