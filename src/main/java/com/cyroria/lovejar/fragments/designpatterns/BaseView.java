/*
 * Lets code reach a view's presenter, fragment, context and activity without depending on the
 * concrete fragment class.
 */
package com.cyroria.lovejar.fragments.designpatterns;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface BaseView<T extends BasePresenter> {

    T getPresenter();

    void setPresenter(T presenter);

    @NonNull
    Fragment getFragment();

    @Nullable
    Context getCurrentContext();

    Activity getCurrentAcivity();

}
