package com.velroro.dubaidesignweek.ui.base;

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
}
