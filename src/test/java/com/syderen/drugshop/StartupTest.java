/*
 * Two smoke tests: a bare launch opens SplashActivity and shows the privacy consent within 3 s,
 * and loginAs reaches the shop as 13800000001, then prints the rendered screen.
 */
package com.syderen.drugshop;

import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.splash.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    @Test
    public void launcherStartsSplashAndShowsPrivacyConsent() {
        assertTrue(host.launch() instanceof SplashActivity);
        host.run(3000);
        assertTrue(screen(), screen().contains("《隐私政策》"));
    }

    @Test
    public void approvedCustomerLogsInToTheShop() {
        ShopMainActivity main = loginAs("13800000001");
        assertEquals("13800000001", MainApplication.getInstance().getUserInfo().getUsername());
        host.run(2000);
        // This prints and does not assert, so the test fails only if the login or the username
        // check fails.
        System.out.println("SCREEN: " + screen());
    }
}
