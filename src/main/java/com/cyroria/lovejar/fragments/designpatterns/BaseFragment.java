/*
 * Ties a fragment to a presenter. A subclass stores the presenter through setPresenter, and
 * onCreateView refuses to run without one. The start, resume, pause and stop callbacks are
 * forwarded to the presenter after the framework's own handling.
 */
package com.cyroria.lovejar.fragments.designpatterns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView<T> {

    /**
     * Set by subclasses through setPresenter before onCreateView; the lifecycle forwards below
     * still guard against null.
     */
    protected T presenter;

    @Override
    public T getPresenter() {
        return this.presenter;
    }

    @Override
    public final void setPresenter(T presenter) {
        this. presenter = presenter;
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Subclasses must have set the presenter before this point, for example in onCreate;
        // otherwise the view is never built and the exception names the concrete fragment class.
        if (presenter == null) {
            throw new NullPresenterException(this.getClass().getSimpleName());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Nullable
    @Override
    public Context getCurrentContext() {
        return getContext();
    }

    @Override
    public Activity getCurrentAcivity() {
        return getActivity();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwarded after super so the presenter sees the fragment already started; the same order
        // holds for resume, pause and stop.
        if (presenter != null) {
            presenter.onFragmentStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onFragmentPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onFragmentStop();
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
