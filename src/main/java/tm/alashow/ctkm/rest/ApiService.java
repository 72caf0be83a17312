/*
 * Builds Retrofit clients for ApiClient on demand. One ObjectMapper and two converter factories
 * are created once. Each client call then builds a fresh Retrofit with the server URL Hoard
 * currently holds and a new OkHttpClient from the shared builder, which adds
 * AuthorizationInterceptor and basic logging.
 */
package tm.alashow.ctkm.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.rest.interceptors.AuthorizationInterceptor;

public abstract class ApiService {
  public static final ObjectMapper mapper;
  /**
   * Interceptors run in the order they are added, so the logger sees each request after
   * AuthorizationInterceptor has handled it.
   */
  private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(1, TimeUnit.MINUTES)
      .writeTimeout(1, TimeUnit.MINUTES)
      .addInterceptor(new AuthorizationInterceptor())
      .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
  private static Converter.Factory JACKSON_CONVERTER;
  private static Converter.Factory SCALARS_CONVERTER;

  static {
    // With auto-detection off for all accessors, Jackson reads and writes only members marked
    // @JsonProperty; unannotated fields and getters are ignored.
    mapper = new ObjectMapper()
        .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);

    JACKSON_CONVERTER = JacksonConverterFactory.create(mapper);
    SCALARS_CONVERTER = ScalarsConverterFactory.create();
  }

  public static ApiClient getClient() {
    return createService(ApiClient.class, JACKSON_CONVERTER);
  }

  public static ApiClient getClient(Converter.Factory converterFactory) {
    return createService(ApiClient.class, converterFactory);
  }

  public static <S> S createService(Class<S> serviceClass, Converter.Factory converterFactory) {
    // Because each call makes a new Retrofit, a server URL changed in Hoard reaches the next
    // client created, while clients already made keep the old URL.
    Retrofit retrofit = getBuilder().addConverterFactory(converterFactory).build();
    return retrofit.create(serviceClass);
  }

  public static Retrofit.Builder getBuilder() {
    return new Retrofit.Builder()
        .baseUrl(Hoard.getServerUrl())
        .client(getHttpClient());
  }

  /**
   * Suits calls whose reply is a plain value, such as epoch's Long, rather than a Result.
   */
  public static ApiClient getClientScalars() {
    return createService(ApiClient.class, SCALARS_CONVERTER);
  }

  public static OkHttpClient getHttpClient() {
    // Each build makes a new client; clients from this one builder share its settings and
    // interceptor instances.
    return httpClient.build();
  }
}
