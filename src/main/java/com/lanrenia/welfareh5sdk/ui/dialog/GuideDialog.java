/*
 * Shows a non-cancelable guide dialog whose picture is loaded through Fresco from a URL in the
 * cached app info. onCreate first records in shared preferences that the guide was shown, then
 * wires the image and the close button to dismiss the dialog, and then runs loadGameLeadImg on the
 * current activity's UI thread. When the final image arrives, its pixel size goes to adjustSdv,
 * which resizes the view to fit the screen while keeping the aspect ratio. If loading fails, a
 * bundled drawable is shown and sized with a fixed 960 by 970 ratio.
 */
package com.lanrenia.welfareh5sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lanrenia.welfareh5sdk.R;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.utils.LogUtils;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;
import com.lanrenia.welfareh5sdk.utils.Util;

public class GuideDialog extends Dialog {
    SimpleDraweeView jumpGuidence;
    ImageView closeBtn;
    public GuideDialog(@NonNull Context context) {
        super(context,RUtil.style("SDK7477_Dialog"));
    }

    /**
     * Makes the view 75% of the screen width in portrait, or 75% of the screen height in
     * landscape, and derives the other side from the image's aspect ratio. For example, a portrait
     * screen 1080 pixels wide with a 960×970 image gives a width of 810 and a height of
     * (970/960)×810 = 818 after truncation. The layout params are cast to
     * LinearLayout.LayoutParams, so the view's parent must be a LinearLayout.
     */
    private void adjustSdv(SimpleDraweeView sdv_pic, int actualWidth, int actualHeight){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sdv_pic.getLayoutParams();
        Display display = CacheHelper.getCache().getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        if (Util.isPortrait(CacheHelper.getCache().getCurrentActivity())) {
            LogUtils.i("Portrait竖屏");
            float sdvWidth = outSize.x * 0.75f;
            layoutParams.width = (int) sdvWidth;
            // The float cast on actualWidth avoids integer division, which would otherwise cut the
            // ratio down to a whole number such as 0 or 1.
            layoutParams.height = (int) ((actualHeight / (float) actualWidth) * sdvWidth);
            sdv_pic.setLayoutParams(layoutParams);
        } else {
            LogUtils.i("Portrait横屏");
            float sdvHeight = outSize.y * 0.75f;
            layoutParams.width = (int) ((actualWidth / (float) actualHeight) * sdvHeight);
            layoutParams.height = (int) sdvHeight;
            sdv_pic.setLayoutParams(layoutParams);
        }
    }

    private void loadGameLeadImg(){
        final String game_lead_img = CacheHelper.getCache().getAppInfo().getGame_lead_img();

        // Auto-play starts an animated image as soon as it is set.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) { }
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        // imageInfo can be null, and in that case the view keeps the size its
                        // layout gave it.
                        if (imageInfo!=null){
                            adjustSdv(jumpGuidence,imageInfo.getWidth(),imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) { }
                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) { }
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        //加载失败则加载默认UI
                        jumpGuidence.setBackgroundResource(R.drawable.sdk7477_bg_guide_page);
                        // These values are passed as the image size, so only their ratio matters,
                        // because adjustSdv rescales the view to the screen.
                        adjustSdv(jumpGuidence,960,970);
                    }
                    @Override
                    public void onRelease(String id) { }
                })
                .setUri(Uri.parse(game_lead_img))
                .build();
        CacheHelper.getCache().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Setting the controller starts the request, and the listener above then resizes the view
        // from the loaded or fallback size.
        jumpGuidence.setController(controller);
    }

    protected <T extends View> T findViewByIdStr(String str) {
        return findViewById(RUtil.id(str));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtil.layout("sdk7477_dialog_guide_page"));
        // With cancel disabled, the back key does not close the dialog, so only the image or the
        // close button can dismiss it.
        setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The window spans the full width and takes its height from the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The flag is saved as soon as the dialog is created, before the user has seen or closed
        // it.
        SPUtil.save(getContext(), "IS_SHOWED_GUIDE_PAGE", true);
        jumpGuidence = findViewByIdStr("jump_guidence_iv");
        // Tapping the image dismisses the dialog, just like the close button does.
        jumpGuidence.setOnClickListener((View view) -> {
            CacheHelper.getCache().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            dismiss();
        });
        closeBtn = findViewByIdStr("btn_close");
        closeBtn.setOnClickListener((View view) -> {
           dismiss();
        });
        LogUtils.i("============loadGameLeadImg11111=======");
        // Activity.runOnUiThread runs the action at once when it is already on that thread and
        // posts it otherwise. jumpGuidence is assigned before this point so that loadGameLeadImg
        // can set its controller.
        CacheHelper.getCache().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadGameLeadImg();
            }
        });
    }
}
