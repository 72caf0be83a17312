/*
 * Handles a finished Retrofit reply as soon as it is constructed. A 2xx reply with a body goes to
 * onSuccess or onError according to Result.isOk, and any other reply goes to the callback's
 * onFailure with a NetworkErrorException. The default onError logs the error id and, for a fatal
 * error, shows its message and logs out any user who is not a guest.
 */
package tm.alashow.ctkm.rest;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Response;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Result;

import app.util.AppUtils;

public class ResponseHandler {
  private Call<Result> call;
  private Response<Result> response;
  protected Summon<Result> callback;
  private Context mContext;

  public ResponseHandler() {
  }

  public ResponseHandler(Context mContext, Summon<Result> callback, Call<Result> call, Response<Result> response) {
    this.mContext = mContext;
    this.callback = callback;
    this.call = call;
    this.response = response;

    // The hooks run inside this constructor, so a subclass's own field initializers have not run
    // yet when onSuccess or onError is called.
    if (ApiHelper.isSuccess(response)) {
      Result result = response.body();
      if (result.isOk())
        onSuccess(result);
      else
        onError(result);
      // The last connection time is recorded for any parsed reply, including one whose status is
      // not ok.
      Hoard.updateLastConnection();
    } else {
      callback.onFailure(call, new NetworkErrorException());
    }
  }

  public void onSuccess(Result retrofitResponse) {

  }

  public void onError(Result retrofitResponse) {
    if (retrofitResponse.hasError()) {
      Logger.e("Failed with error: %s", retrofitResponse.getError().getId());
      if (retrofitResponse.getError().isFatal()) {
        AppUtils.showToastResource(mContext, retrofitResponse.getError().getMessage());
        if (!Hoard.isGuest())
          Hoard.logout(mContext);
      }
    } else {
      Logger.e("Request failed but without error object.");
    }
  }
}
