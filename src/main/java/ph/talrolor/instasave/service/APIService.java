/*
 * Retrofit endpoints relative to the client's base URL: a GET update check by package name, and a
 * form POST that sends a token with the device's id and info.
 */
package ph.talrolor.instasave.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIService {
    @GET("updatecheck")
    Call<FirebaseModel> updateCheck(@Query("package") String packageName);

    @FormUrlEncoded
    @POST("insertid")
    Call<MasterTemplateDataModel> insertId(@Field("token") String token, @Field("android_id") String androidId,
                                           @Field("device_info") String deviceInfo);
}
