package zenmezo.apps.guruji24.webApi;

import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class RetrofitClient {

    /**
     * Every endpoint through one interface: the path is resolved against Constants.BASE_URL and
     * the reply comes back as its raw text.
     */
    interface ApiService {
        @GET
        Call<String> get(@Url String path, @HeaderMap Map<String, String> headers);

        @POST
        Call<String> post(@Url String path, @HeaderMap Map<String, String> headers, @Body Object body);
    }

    /**
     * The base URL the cached service was built with, compared on every getService call.
     */
    private static String serviceBaseUrl;
    private static ApiService service;

    /**
     * Built again only when Constants.BASE_URL has changed; callbacks run on the main thread,
     * since the callers touch views.
     */
    static synchronized ApiService getService() {
        // Tests and the start runner change BASE_URL at run time, so the cache follows the current
        // value.
        if (service == null || !Constants.BASE_URL.equals(serviceBaseUrl)) {
            serviceBaseUrl = Constants.BASE_URL;
            // Scalars comes first because Retrofit uses the first converter that takes a type:
            // String replies stay raw text and other bodies fall to Gson. baseUrl must end in "/"
            // or Retrofit throws.
            service = new Retrofit.Builder()
                    .baseUrl(serviceBaseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * Authorization header with the saved "Bearer ..." token, empty before sign-in.
     */
    public static HashMap<String, String> makeHeaderValue(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        // The stored value is sent whole, so it must already carry the "Bearer " prefix.
        headers.put("Authorization", (String) MySharedPreference.getPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_TOKEN, ""));
        return headers;
    }
}
