/*
 * Checks the launch carousel: it has four page dots, its pages advance on their own timer with the
 * dots following, and its log-in and sign-up buttons each start their own screen, with nothing
 * else started.
 */
package com.renbedex.app.start;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.login.LoginActivity;
import com.renbedex.app.user_interface.signup.SignUpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void pagesMoveOnTheTimerAndTheButtonsLeadOn() throws Exception {
        Activity carousel = user.launch();
        ViewPager pager = carousel.findViewById(R.id.carouselActivity_viewPager);
        TabLayout dots = carousel.findViewById(R.id.carouselActivity_tabDots);
        assertEquals(4, dots.getTabCount());
        int first = pager.getCurrentItem();
        // The first page must be 0 or 1, so that two timed steps still fit within the four pages,
        // 0 to 3.
        assertTrue(first < 2);

        Support.waitFor("the next page", () -> pager.getCurrentItem() == first + 1);
        Support.waitFor("the page after", () -> pager.getCurrentItem() == first + 2);
        assertEquals(first + 2, dots.getSelectedTabPosition());

        user.tap(carousel, R.id.carouselActivity_LoginButton);
        assertEquals(LoginActivity.class, user.follow(carousel).getClass());
        user.tap(carousel, R.id.carouselActivity_SignupButton);
        assertEquals(SignUpActivity.class, user.follow(carousel).getClass());
        // Once both started screens have been followed, no further start may remain queued.
        assertNull(shadowOf(carousel).getNextStartedActivity());
    }
}
