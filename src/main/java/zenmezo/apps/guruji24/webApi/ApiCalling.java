package zenmezo.apps.guruji24.webApi;

import zenmezo.apps.guruji24.R;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCalling {

    public interface ApiSuccessInterface {
        /**
         * Any HTTP reply: its status code, status text and body (the error body for a non-2xx).
         */
        void onSuccess(int statusCode, String message, String response);

        /**
         * No HTTP reply: the connection or the request failed.
         */
        void onFailure(Throwable error);
    }

    /**
     * Sends a GET (without the body) or a POST with the body as JSON; with showProgress a progress
     * dialog shows until the reply.
     */
    public static void makeApiCall(Context context, String path, String method, HashMap<String, String> headers, Object body, boolean showProgress, ApiSuccessInterface callback) {
        // With showProgress the context must be one that can show a dialog; without it, nothing is
        // shown.
        ProgressDialog progressDialog = showProgress ? ProgressDialog.show(context, "", context.getString(R.string.please_wait)) : null;

        RetrofitClient.ApiService service = RetrofitClient.getService();
        // Any method but GET, null included, becomes a POST that carries the body.
        Call<String> call = "GET".equalsIgnoreCase(method) ? service.get(path, headers) : service.post(path, headers, body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before the callback runs, so the dialog closes even if the callback
                // throws.
                dismiss(progressDialog);
                String text;
                try {
                    // A 4xx or 5xx reply goes to onSuccess with its error text; the error body can
                    // be read only once.
                    text = response.isSuccessful() ? response.body() : response.errorBody().string();
                } catch (IOException e) {
                    // An unreadable body counts as no reply, and onSuccess is not called.
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(response.code(), response.message(), text);
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                dismiss(progressDialog);
                callback.onFailure(error);
            }
        });
    }

    /**
     * progressDialog is null when no progress was asked for; isShowing skips a dialog that is
     * already gone.
     */
    private static void dismiss(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
