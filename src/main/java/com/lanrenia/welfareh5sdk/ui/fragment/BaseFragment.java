/*
 * Base for the SDK pages. A subclass names its layout, which is inflated and kept as the content
 * view, and initData then initView run once the view exists. Subclasses also get a
 * WelfareController, view lookups by resource name, toasts that are skipped when detached, and a
 * way to push another page onto the host activity's stack.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.BaseFragmentActivity;
import com.lanrenia.welfareh5sdk.utils.RUtil;

/**
 * 页面基类：按名字加载布局，然后依次 initData、initView
 */
public abstract class BaseFragment extends Fragment {
    protected WelfareController controller = new WelfareController();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreateView; the find helpers depend on it and fail before then.
     */
    private View contentView;

    protected abstract String getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(RUtil.layout(getLayoutId()), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs first so that initView can use what it read from the arguments.
        initData();
        initView();
    }

    protected <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    protected <T extends View> T findViewByIdStr(String name) {
        return findViewById(RUtil.id(name));
    }

    protected int getViewId(String name) {
        return RUtil.id(name);
    }

    protected void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The host must be a BaseFragmentActivity; the new page replaces this one and gets its own
     * back-stack entry.
     */
    protected void loadOtherFragment(String tag, Fragment fragment) {
        ((BaseFragmentActivity) requireActivity()).loadFragment(tag, fragment);
    }

    /**
     * 返回键先交给当前页面；返回 true 表示已处理，否则退回上一页
     */
    public boolean onActivityBackPressed() {
        // Default false, so the activity pops this page.
        return false;
    }

    protected void runOnUiThread(Runnable runnable) {
        // Always posted, even from the main thread, so the runnable runs later rather than inline.
        mainHandler.post(runnable);
    }

    protected View getContentView() {
        return contentView;
    }
}
