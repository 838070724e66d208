/*
 * Lets a view receive the presenter of type T it works with.
 */
package com.tt.hwsdk.view;

public interface PresenterAware<T> {
    void setPresenter(T presenter);
}
