/*
 * Pins three Util rules: the account and password patterns, the request signature over sorted
 * parameters, and the double-click gate, timed with Robolectric's shadow clock.
 */
package com.lanrenia.welfareh5sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenia.welfareh5sdk.TestSupport;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The format rules of the login screens, the request signature and the double-click gate. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Before
    public void setUp() {
        // The click gate keeps its state between static calls, so statics are reset first; the
        // first call in clickGoesOnOnlyHalfASecondAfterTheLastOne expects a gate that has not
        // passed anything yet.
        TestSupport.resetStatics();
    }

    @Test
    public void accountAndPasswordFormats() {
        // Accounts must be 6 to 20 letters or digits: "abc123" (6) and the 20-character one pass,
        // "abc12" (5) and the 21-character one fail, and so do an underscore and Chinese
        // characters.
        assertTrue(Util.stringFilter("abc123"));
        assertTrue(Util.stringFilter("ABCdef1234567890abcd"));
        assertFalse(Util.stringFilter("abc12"));
        assertFalse(Util.stringFilter("ABCdef1234567890abcde"));
        assertFalse(Util.stringFilter("abc_123"));
        assertFalse(Util.stringFilter("账号abc123"));
        // Passwords accept an underscore but not a hyphen, and the three-character "a_1" fails.
        assertTrue(Util.pwdFilter("abc_123"));
        assertFalse(Util.pwdFilter("abc-123"));
        assertFalse(Util.pwdFilter("a_1"));
    }

    @Test
    public void signsSortedParamsWithKey() {
        Map<String, String> params = new HashMap<>();
        // The keys go in out of order, so the signature can only match if Util sorts them itself.
        params.put("c", "3");
        params.put("a", "1");
        params.put("b", "2");
        // md5("a=1&b=2&c=3k")
        assertEquals("62d31b009d3159ae9ce119c22dfda2ae", Util.getSignString(params, "k"));
    }

    @Test
    public void clickGoesOnOnlyHalfASecondAfterTheLastOne() {
        // True means the click goes through. A second call at the same instant is refused, and so
        // is one 499 ms after the first. At 500 ms the click passes, so the refused calls do not
        // restart the count.
        assertTrue(Util.isFastDoubleClick());
        assertFalse(Util.isFastDoubleClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertFalse(Util.isFastDoubleClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(Util.isFastDoubleClick());
    }
}
