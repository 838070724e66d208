/*
 * Hosts the WebView that runs the payment page. On view creation it enables JavaScript, DOM
 * storage and automatic window opening, attaches PayJsBridge, passes each navigation to the
 * presenter's handleUrl, and then asks the presenter to pay with the params from its arguments.
 * The presenter must be set through setPresenter before onCreateView, because initWebView calls it
 * directly; it answers through postData, which POSTs bytes to the WebView.
 */
package com.tt.hwsdk.view.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.tt.hwsdk.sdk.ChituPayParams;
import com.tt.hwsdk.utils.LogUtil;
import com.tt.hwsdk.utils.ResUtil;

public class PayFragment extends Fragment implements PayView {


    private WebView webView;

    private PayPresenter presenter;

    public PayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater fi = LayoutInflater.from(getActivity());
        // Inflates with a null parent, so the container's layout params are not applied to the
        // root.
        View root = fi.inflate(ResUtil.getLayoutId(getActivity(), "chitu_fragment_pay_webview"), null);
        initWebView(root);
        return root;
    }

    /**
     * Stores the params under "params", the key initWebView reads back when starting the payment.
     */
    public static PayFragment newInstance(ChituPayParams params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("params", params);
        PayFragment payFragment = new PayFragment();
        payFragment.setArguments(bundle);
        return payFragment;
    }

    private void initWebView(View root) {
        // A clickable root consumes touches so they do not reach views beneath the fragment.
        root.setClickable(true);
        webView = root.findViewById(ResUtil.getViewId(getActivity(), "webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDomStorageEnabled(true);// 设置适应Html5 的一些方法
        new PayJsBridge(getActivity(), webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.i("shouldOverrideUrlLoading = " + url);
                // The URL is consumed only when the presenter returns true; otherwise the
                // WebView's default handling applies.
                if (presenter.handleUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Runs only after the WebView is fully set up, so the POST that the presenter triggers
        // loads into a configured view with the bridge attached.
        presenter.pay(getArguments().getParcelable("params"));
    }

    @Override
    public void setPresenter(PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void postData(String url, byte[] params) {
        try {
            webView.postUrl(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
