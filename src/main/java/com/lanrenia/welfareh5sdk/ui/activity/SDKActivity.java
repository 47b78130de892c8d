/*
 * Resolves the page class by reflection, trying each package prefix in turn. It then gives the
 * intent extras to pages that have no arguments yet and pushes the page onto the inherited stack.
 */
package com.lanrenia.welfareh5sdk.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 打开 fragment_tag 指定的页面（类的简单名），intent 的 extras 作为页面参数。
 * 有 createFragment(String...) 工厂的页面用它建，参数依次取 extras 的 title、url。
 */
public class SDKActivity extends BaseFragmentActivity {
    private static final String[] PACKAGES = {"ui.fragment.", "ui.fragment.phone.", "ui.fragment.pwd."};
    private static final String[] FACTORY_KEYS = {"title", "url"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the stack itself; building the page again
        // would push a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        String tag = getIntent().getStringExtra("fragment_tag");
        Fragment fragment = createFragment(tag);
        if (fragment.getArguments() == null) {
            fragment.setArguments(getIntent().getExtras());
        }
        loadFragment(tag, fragment);
    }

    private Fragment createFragment(String tag) {
        for (String pkg : PACKAGES) {
            try {
                // For example, tag "PhoneLoginFragment" is tried under ui.fragment., then
                // ui.fragment.phone., then ui.fragment.pwd.; the first class found wins.
                Class<?> cls = Class.forName("com.lanrenia.welfareh5sdk." + pkg + tag);
                for (Method method : cls.getMethods()) {
                    // Only public methods are seen; the first static createFragment with at most
                    // two String parameters is used, including one with no parameters.
                    if (method.getName().equals("createFragment") && Modifier.isStatic(method.getModifiers()) && takesTitleUrl(method)) {
                        Object[] args = new Object[method.getParameterTypes().length];
                        for (int i = 0; i < args.length; i++) {
                            // Index 0 takes the title extra and index 1 the url extra; a missing
                            // extra becomes null.
                            args[i] = getIntent().getStringExtra(FACTORY_KEYS[i]);
                        }
                        return (Fragment) method.invoke(null, args);
                    }
                }
                // Otherwise a public no-argument constructor is required.
                return (Fragment) cls.getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                // Any other reflective failure, such as a missing constructor or a factory that
                // throws, is fatal for this tag.
                throw new IllegalStateException(tag, e);
            }
        }
        throw new IllegalArgumentException("no fragment " + tag);
    }

    private static boolean takesTitleUrl(Method method) {
        Class<?>[] types = method.getParameterTypes();
        for (Class<?> type : types) {
            if (type != String.class) {
                return false;
            }
        }
        return types.length <= FACTORY_KEYS.length;
    }
}
