/*
 * Retrofit interface that fetches, with GET channels, every channel as a Gson-parsed list of
 * Channel.
 */
package net.evberen.app.reggiotv.service;

import java.util.List;

import net.evberen.app.reggiotv.entity.Channel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ChannelService {

    @GET("channels")
    Call<List<Channel>> listChannels();
}
