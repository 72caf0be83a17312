package tm.alashow.ctkm;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import paymentserver.PaymentServer;
import tm.alashow.ctkm.rest.ApiService;

/**
 * The application under Robolectric (the tests and the start command), which uses it in App's place:
 * it starts the payment-server stand-in on 127.0.0.1 before App's own start, and routes the outside
 * names that the app calls (the update check and the server time) to it. onTerminate stops it.
 */
public class TestApp extends App {
    private static final Set<String> OUTSIDE_HOSTS = Set.of("updates.appvendor.example", "terminal.example");
    /** The stand-in of the current test */
    public static PaymentServer server;

    private static final Interceptor ROUTE_TO_SERVER = chain -> {
        Request request = chain.request();
        if (OUTSIDE_HOSTS.contains(request.url().host())) {
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme("http").host("127.0.0.1").port(server.getPort()).build()).build();
        }
        return chain.proceed(request);
    };

    @Override
    public void onCreate() {
        try {
            server = PaymentServer.start(0);
            Field field = ApiService.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            OkHttpClient.Builder builder = (OkHttpClient.Builder) field.get(null);
            // the builder is static: it keeps the interceptor from an earlier test
            if (!builder.interceptors().contains(ROUTE_TO_SERVER)) {
                builder.addInterceptor(ROUTE_TO_SERVER);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        server.stop();
        super.onTerminate();
    }
}
