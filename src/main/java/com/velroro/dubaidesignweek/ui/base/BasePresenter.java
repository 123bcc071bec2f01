package com.velroro.dubaidesignweek.ui.base;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
    protected static <T> T failedReply(String message, Class<T> type) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(message);
        reply.add("errors", errors);
        return new Gson().fromJson(reply, type);
    }
}
