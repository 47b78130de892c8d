/*
 * Displays a web page under a title bar inside the host activity. createFragment stores the title
 * and url in the fragment arguments, and initView reads them back. initView also stretches the
 * activity window to full size and wires the back icon to the activity's back handling. It then
 * loads the url in a RoundWebView that it builds in code and adds to the frame container.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.ui.dialog.RoundWebView;

/**
 * 网页弹窗：标题栏（返回）下显示 url 的页面
 */
public class WebPopupFragment extends BaseFragment {
    private static final String TITLE = "title";
    private static final String URL = "url";

    /**
     * Fragment arguments are kept when the fragment is re-created, so the title and url travel in
     * the Bundle instead of in fields.
     */
    public static BaseFragment createFragment(String title, String url) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        WebPopupFragment fragment = new WebPopupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutId() {
        return "sdk7477_web_popup";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        requireActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) findViewByIdStr("sdk7477_web_popup_title_tv")).setText(requireArguments().getString(TITLE));
        findViewByIdStr("sdk7477_web_popup_back_iv").setOnClickListener(v -> requireActivity().onBackPressed());
        RoundWebView webView = new RoundWebView(requireContext(), 8);
        // JavaScript and DOM storage are both enabled, so pages that script their own UI or use
        // localStorage keep working.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转留在本页
        webView.setWebViewClient(new WebViewClient());
        FrameLayout webFl = findViewByIdStr("sdk7477_web_popup_fl");
        webFl.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(requireArguments().getString(URL));
    }
}
