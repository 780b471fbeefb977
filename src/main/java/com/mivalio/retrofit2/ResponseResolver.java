/*
 * Base callback for Retrofit calls: subclasses supply success and failure, and this class decides
 * which one runs. onResponse dismisses the loader, then routes an HTTP error or empty body, a
 * non-BaseModel body, or a BaseModel by its status. onFailure turns the thrown error into a
 * message. Every failure path goes through fireError, which calls failure first and only then,
 * when showError is set and the activity is not finishing, either ends the session on the
 * session-expired status or shows a dialog.
 */
package com.mivalio.retrofit2;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivalio.R;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Codes;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.models.BaseModel;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the loader while the call runs (showLoading) and turns the answer into success or
 * failure. A BaseModel answer succeeds only with status 200; other bodies succeed when present.
 * With showError a failure is also shown to the user, and an expired session (101) ends it.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final Activity activity;
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.showError = showError;
        // The loader opens when the resolver is built, before the call is enqueued, and each
        // callback dismisses it only when showLoading is set.
        if (showLoading)
            ProgressDialog.show(activity);
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (showLoading)
            ProgressDialog.dismiss();
        T body = response.body();
        // A non-2xx answer and a 2xx answer with no body both take the error path.
        if (!response.isSuccessful() || body == null) {
            fireError(errorOf(response));
        } else if (!(body instanceof BaseModel)) {
            success(body);
        } else {
            BaseModel baseModel = (BaseModel) body;
            if (baseModel.getStatus() == Codes.StatusCode.ACTION_COMPLETE.getStatusCode())
                success(body);
            else
                fireError(errorOf(baseModel));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        if (showLoading)
            ProgressDialog.dismiss();
        // SocketTimeoutException is itself an IOException, so it must be tested first or a timeout
        // would show the no-internet message.
        int message;
        if (throwable instanceof SocketTimeoutException)
            message = R.string.socket_timeout_connection;
        else if (throwable instanceof JsonParseException)
            message = R.string.parse_problem;
        else if (throwable instanceof IOException)
            message = R.string.no_internet_try_again;
        else
            message = R.string.something_went_wrong;
        // Every thrown failure gets the no-connection status and no data, even a parse problem.
        fireError(new APIError(Codes.StatusCode.NO_CONNECTION.getStatusCode(), activity.getString(message), null));
    }

    private APIError errorOf(BaseModel baseModel) {
        // A null server message falls back to the generic text, so the dialog never shows null.
        String message = baseModel.getMessage() == null ? activity.getString(R.string.something_went_wrong) : baseModel.getMessage();
        // data is turned back into JSON text so each failure handler can parse it into the type it
        // expects; null stays null.
        return new APIError(baseModel.getStatus(), message, baseModel.data == null ? null : new Gson().toJson(baseModel.data));
    }

    /** An HTTP error whose body may still be the backend's usual JSON. */
    private APIError errorOf(Response<T> response) {
        // For a 2xx answer with an empty body, Retrofit's errorBody is null, so this throws, the
        // catch takes it, and the result is the answer's own code with the generic message.
        try {
            BaseModel baseModel = new Gson().fromJson(response.errorBody().string(), BaseModel.class);
            // A zero status is taken to mean the error body was not the usual JSON, so the HTTP
            // code is used instead.
            if (baseModel != null && baseModel.getStatus() != 0)
                return errorOf(baseModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback keeps the HTTP status, for example 500, alongside the generic message.
        return new APIError(response.code(), activity.getString(R.string.something_went_wrong), null);
    }

    private void fireError(APIError error) {
        // failure always runs first, so subclasses see every error even when nothing is shown to
        // the user.
        failure(error);
        // Nothing is shown once the activity is finishing, since its window is going away.
        if (!showError || activity.isFinishing())
            return;
        // The session-expired status ends the session through AppManager instead of showing the
        // message.
        if (error.getStatusCode() == Codes.StatusCode.SESSION_EXPIRED.getStatusCode())
            AppManager.getInstance().invalidateSession(activity, true);
        else
            new AlertDialog.Builder(activity).message(error.getMessage()).build().show();
    }
}
