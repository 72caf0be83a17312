package tm.alashow.ctkm.rest.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tm.alashow.ctkm.data.Hoard;

import app.util.AppUtils;

/**
 * Sends the token that register stored (Hoard.getAuthToken) as the raw value of the Authorization
 * header of every request. Until there is a token, as for register itself, requests go out
 * unchanged.
 */
public class AuthorizationInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String authToken = Hoard.getAuthToken();
        if (AppUtils.isNotEmpty(authToken)) {
            request = request.newBuilder()
                    .header("Authorization", authToken)
                    .build();
        }
        return chain.proceed(request);
    }
}
