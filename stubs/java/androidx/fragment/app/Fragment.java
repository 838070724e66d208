/*
 * Stand-in for androidx.fragment's Fragment, which is served only with a dozen AARs and their
 * generated R: the framework's android.app.Fragment, hosted with getFragmentManager().
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
