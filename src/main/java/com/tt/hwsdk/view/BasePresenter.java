/*
 * Marker interface with no methods, for presenter types to share.
 */
package com.tt.hwsdk.view;

public interface BasePresenter {
}
