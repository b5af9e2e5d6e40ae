package com.cyroria.lovejar.fragments.designpatterns;

/**
 * Lifecycle hooks forwarded by BaseFragment; all default to no-ops, so a presenter overrides only
 * the ones it needs.
 */
public interface BasePresenter {

    default void onFragmentStart() {
        // Empty implementation. Override if you need a behaviour on fragmentStart.
    }

    default void onFragmentResume() {
        // Empty implementation. Override if you need a behaviour on fragmentResume.
    }

    default void onFragmentPause() {
        // Empty implementation. Override if you need a behaviour on fragmentPause.
    }

    default void onFragmentStop() {
        // Empty implementation. Override if you need a behaviour on fragmentStop.
    }
}
