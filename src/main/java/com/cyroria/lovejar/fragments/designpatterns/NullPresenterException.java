package com.cyroria.lovejar.fragments.designpatterns;

/**
 * Unchecked, so onCreateView can throw it without declaring it. Example message: "Presenter for
 * FilesharingFragment is null".
 */
public class NullPresenterException extends RuntimeException {

    /**
     * Constructs a new {@code NullPresenterException} for a view whose presenter is missing.
     * @param name the simple class name of the view
     */
    public NullPresenterException(final String name) {
        super("Presenter for " + name + " is null");
    }

}
