package com.velroro.dubaidesignweek.ui.base;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * Holds at most one view; getView() returns null before attachView and after detachView.
 */
public class BasePresenter<V extends BaseView> {

    private V view;

    public void attachView(V view)
    {
        this.view = view;
    }

    public void detachView()
    {
        view = null;
    }

    protected final V getView()
    {
        return view;
    }

    /**
     * A reply of the given type with success=false and the message as its one error, for a request
     * that got no usable answer.
     */
    public static <T> T failedReply(String message, Class<T> type) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(message);
        reply.add("errors", errors);
        return new Gson().fromJson(reply, type);
    }

    /**
     * The reply of an answer with an error status, whose body() is null: its error body when that
     * holds a list of errors, else a failedReply with the status line.
     */
    public static <T> T errorReply(Response<?> response, Class<T> type) {
        try {
            JsonObject reply = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
            if (reply.get("errors") instanceof JsonArray && reply.getAsJsonArray("errors").size() > 0) {
                return new Gson().fromJson(reply, type);
            }
        } catch (Exception e) {
            // no readable error list: the status line stands for it
        }
        return failedReply(response.code() + " " + response.message(), type);
    }

    /** The message of a failed request, or the failure's own name when it carries none. */
    public static String messageOf(Throwable th) {
        return th.getMessage() != null ? th.getMessage() : th.toString();
    }
}
