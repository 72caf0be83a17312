/*
 * Base Retrofit callback with hooks. onStart runs when the object is created, a 2xx reply with a
 * body reaches onSuccess(body), and anything else reaches onFail unless the call was cancelled.
 * onFinish runs once on either path.
 */
package tm.alashow.ctkm.rest;

import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tm.alashow.ctkm.data.Notifications;

public class Summon<T> implements Callback<T> {
  public Summon() {
    onStart();
  }

  public void onStart() {

  }

  public void onSuccess(T body) {

  }

  public void onSuccess(Call<T> call, Response<T> response) {
    onSuccess(response.body());
  }

  public void onFail(Call<T> call, Throwable t) {
    Logger.e(t, "Failed");
    Notifications.showErrorNotification();
  }

  public void onFinish() {

  }

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    if (ApiHelper.isSuccess(response)) {
      onSuccess(call, response);
      onFinish();
    } else {
      onFailure(call, new Throwable("Response status code is not 200 or body is null"));
    }

  }

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    // A cancelled call skips onFail and its error notification but still reaches onFinish.
    if (!call.isCanceled())
      onFail(call, t);
    onFinish();
  }
}
