package com.lanrenia.welfareh5sdk.utils.permission;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissonReject(String[] permissons);

    /**
     * isPerpenientReject: the user chose "don't ask again", so only the settings can grant it.
     */
    void shouldShowRational(String[] permissions, boolean isPerpenientReject);
}
