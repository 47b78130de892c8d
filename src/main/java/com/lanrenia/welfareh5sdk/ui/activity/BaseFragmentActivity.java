/*
 * Hosts pages in android.R.id.content as a fragment back stack. Each loaded page replaces the
 * previous one and adds an entry. A back press goes to the top page first and otherwise pops, and
 * the activity finishes when the stack empties. It can also swallow unhandled touches, and it
 * forwards permission results to PermissionUtil.
 */
package com.lanrenia.welfareh5sdk.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanrenia.welfareh5sdk.ui.fragment.BaseFragment;
import com.lanrenia.welfareh5sdk.utils.PermissionUtil;

/**
 * 页面栈：每个页面入栈，返回退一页，栈空时关闭
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * true 时点击窗口外不关闭
     */
    public boolean isInterceptDown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager manager = getSupportFragmentManager();
        // Fires after each stack change, so popping the last page closes the activity, whether a
        // back press or code did the pop.
        manager.addOnBackStackChangedListener(() -> {
            if (manager.getBackStackEntryCount() == 0) {
                finish();
            }
        });
    }

    public void loadFragment(String tag, Fragment fragment) {
        // The tag serves as both the fragment tag and the back-stack entry name.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (top instanceof BaseFragment && ((BaseFragment) top).onActivityBackPressed()) {
            return;
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInterceptDown) {
            // Consuming the event here keeps Activity's default handling, which can finish the
            // window on an outside touch, from running.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
