package com.lanrenia.welfareh5sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.utils.RUtil;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/** Shared plumbing of the tests that drive SDK screens: a game activity, the SDKActivity opened from it, its views by id. */
public abstract class ScreenFixture {
    private final Random random = new Random();
    protected Activity host;
    protected SDKActivity screen;

    @Before
    public void startHost() {
        TestSupport.resetStatics();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void open(Intent intent) {
        screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    protected void open(String tag) {
        open(new Intent(host, SDKActivity.class).putExtra("fragment_tag", tag));
    }

    protected String digits() {
        return String.valueOf(10000000 + random.nextInt(89999999));
    }

    protected View v(String id) {
        return screen.findViewById(RUtil.id(id));
    }

    protected String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    protected void type(String id, String value) {
        ((TextView) v(id)).setText(value);
    }

    /** A user's pace: a second passes before each click, so the screens' double-click guard lets it through. */
    protected void click(String id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment top() {
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
