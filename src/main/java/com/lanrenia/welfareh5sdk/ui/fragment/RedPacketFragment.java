/*
 * Shows a red packet popup whose picture is the game's loading image, scaled to a fixed share of
 * the screen. initData flags the host BaseFragmentActivity to intercept touches. initView records
 * in shared preferences that the popup was shown, sends a minTask request and routes clicks on
 * both the picture and the close view to the same handler. It then loads the image through Fresco
 * and resizes the view once the final image or the fallback is known. Any click closes the host
 * activity and then reports agreement to the policy listener.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lanrenia.welfareh5sdk.R;
import com.lanrenia.welfareh5sdk.data.MinTaskBean;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.BaseFragmentActivity;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;
import com.lanrenia.welfareh5sdk.utils.Util;

public class RedPacketFragment extends BaseFragment implements View.OnClickListener {
    private SimpleDraweeView red_packet_bg;
    private final int countDown = 5;
    private int hour = 0;
    private int minute = 5;
    private int second = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Resizes the view to 75% of the screen's short side while keeping the width/height ratio
     * passed in. In portrait the width is fixed, for example a 1080x1920 screen and a 960x970
     * image give width 810 and height 970/960*810 = 818. The ratio is computed in float so that
     * 970/960 is not truncated to 1. The cast requires the view's parent to be a LinearLayout.
     */
    private void adjustSdv(SimpleDraweeView sdv, int width, int height) {
        LinearLayout.LayoutParams linkParams = (LinearLayout.LayoutParams) sdv.getLayoutParams();
        Display display = CacheHelper.getCache().getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point outP = new Point();
        display.getSize(outP);
        if (Util.isPortrait(CacheHelper.getCache().getCurrentActivity())) {
            float sdvWidth = outP.x * 0.75f;
            linkParams.width = (int) sdvWidth;
            linkParams.height = (int) ((float) height / width * sdvWidth);
            sdv.setLayoutParams(linkParams);
        } else {
            float sdvHeight = outP.y * 0.75f;
            // Landscape mirrors the portrait case: a 1920x1080 screen gives height 810 and, for a
            // 960x970 image, width 960/970*810 = 801.
            linkParams.width = (int) ((float) width / height * sdvHeight);
            linkParams.height = (int) sdvHeight;
            sdv.setLayoutParams(linkParams);
        }
    }

    public static BaseFragment createFragment() {
        return new RedPacketFragment();
    }

    @Override
    protected String getLayoutId() {
        return "sdk7477_dialog_red_packet";
    }

    @Override
    protected void initData() {
        // Only a BaseFragmentActivity host has the isInterceptDown flag, so other hosts are left
        // unchanged.
        if (requireActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) requireActivity();
            activity.isInterceptDown = true;
        }
    }

    @Override
    protected void initView() {
        // The flag is written as soon as the view is built, before the image has loaded or the
        // user has clicked.
        SPUtil.save(requireContext(), "SP_IS_SHOW_RED_PACKET", true);
        controller.minTask(requireContext(), new WelfareController.ResultCallback<MinTaskBean>() {
            @Override
            public void onFailed(int errorCode, String message) {
            }

            @Override
            public void onSuccess(MinTaskBean result) {
            }
        });
        red_packet_bg = findViewById(RUtil.id("red_packet_bg"));
        // Looks the background view up again only to attach the listener. Both this view and the
        // close view end in the same onClick.
        findViewById(RUtil.id("red_packet_bg")).setOnClickListener(this);
        findViewById(RUtil.id("red_packet_close")).setOnClickListener(this);
        // Posts the image load through the activity's UI thread, where Fresco controllers and
        // layout params are set.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadLoginLoadingImg();
            }
        });
    }

    private void loadLoginLoadingImg() {
        String game_login_loading_img = CacheHelper.getCache().getAppInfo().getGame_login_loading_img();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // On failure the bundled drawable is set as the view's background, not as
                        // the drawee image. The view is then sized to a fixed 960x970 ratio
                        // because there is no decoded image size to use.
                        red_packet_bg.setBackgroundResource(R.drawable.sdk7477_bg_red_packet);
                        adjustSdv(red_packet_bg, 960, 970);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Sizing waits for the final decoded image so that its real dimensions set
                        // the aspect ratio. A null ImageInfo leaves the layout unchanged.
                        if (imageInfo != null)
                            adjustSdv(red_packet_bg, imageInfo.getWidth(), imageInfo.getHeight());
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onRelease(String id) {
                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                    }
                }).setUri(Uri.parse(game_login_loading_img)).build();
        red_packet_bg.setController(controller);
    }

    private String getTimeText(int time) {
        if (String.valueOf(time).length() == 1) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    @Override
    public void onClick(View v) {
        // The host is finished before onAgree is called, whichever of the two views was tapped.
        requireActivity().finish();
        YXNotifier.getInstance().getPolicyListener().onAgree();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
