/*
 * Stand-in for LeakCanary's RefWatcher (see LeakCanary): it has no members that this app calls.
 */
package com.squareup.leakcanary;

public final class RefWatcher {
}
