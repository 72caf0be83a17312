/*
 * Declares the server calls that Retrofit turns into HTTP requests. JSON bodies use RequestBody or
 * CheckUpdate, register posts a form, and every call except epoch replies with a Result.
 * checkUpdate and epoch give absolute URLs, which Retrofit uses instead of the base URL set in
 * ApiService.
 */
package tm.alashow.ctkm.rest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import tm.alashow.ctkm.model.CheckUpdate;
import tm.alashow.ctkm.model.RequestBody;
import tm.alashow.ctkm.model.Result;

public interface ApiClient {
  @POST("stats")
  Call<Result> stats(@Body RequestBody req);

  @POST("payment")
  Call<Result> payment(@Body RequestBody req);

  @FormUrlEncoded
  @POST("register")
  Call<Result> register(@Field("username") String username, @Field("password") String password);

  @GET("balance")
  Call<Result> balance();

  @GET("v2/providers")
  Call<Result> providers();

  @POST("state")
  Call<Result> states(@Body RequestBody requestBody);

  @POST("collections")
  Call<Result> collections(@Body RequestBody requestBody);

  @POST("https://updates.appvendor.example/check")
  Call<Result> checkUpdate(@Body CheckUpdate checkUpdate);

  /**
   * A bare Long reply needs a scalars converter, such as the one getClientScalars installs.
   */
  @GET("https://terminal.example/api/epoch")
  Call<Long> epoch();
}
