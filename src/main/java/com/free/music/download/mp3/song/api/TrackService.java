/*
 * Retrofit interface for the Jamendo tracks endpoint; each call takes a client_id and pages with
 * limit and offset. getTracks lists singles and album tracks ordered by total downloads.
 * searchTracks orders matches by relevance and also requests lyrics and the mp32 download format.
 */
package com.free.music.download.mp3.song.api;

import com.free.music.download.mp3.song.model.ResultBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TrackService {

    @GET("tracks?format=json&type=single+albumtrack&order=downloads_total")
    Call<ResultBean> getTracks(@Query("client_id") String clientId, @Query("limit") int limit,
                               @Query("offset") int offset);

    @GET("tracks?format=json&type=single+albumtrack&include=lyrics&audiodlformat=mp32&order=relevance")
    Call<ResultBean> searchTracks(@Query("client_id") String clientId, @Query("limit") int limit, @Query("search") String search,
                                  @Query("offset") int offset);
}
