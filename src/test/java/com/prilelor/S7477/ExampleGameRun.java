/*
 * Starts the example game activity under Robolectric with the server from TestSupport.server(),
 * then waits for the SDK screen it launches. It builds that screen from the same intent and prints
 * which fragment it shows. It makes no assertions, so it fails only if a step throws.
 */
package com.prilelor.S7477;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ExampleGameActivity;

/** Runs the example game against the server stand-in in-process (README's start command); not a test by name. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void runExampleGame() {
        TestSupport.resetStatics();
        TestSupport.server();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Robolectric records launched activities but does not start them, so the run waits for
        // the recorded start and then builds SDKActivity from its intent.
        TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        System.out.println("screen opened: " + intent.getComponent().getClassName() + " fragment_tag="
                + intent.getStringExtra("fragment_tag") + ", showing "
                + screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName());
    }
}
