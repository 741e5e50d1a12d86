package com.garnelix.harmonyhub.common;

import static com.garnelix.harmonyhub.common.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * The hub connected from the app's start: the token that the sign-in got for a hub that asks
 * for one, once expired, is refreshed with the refresh token on the next request, at the hub's
 * auth base that the app took from discovery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class TokenRefreshJobTest {
    private CloudStandIn cloud;
    /**
     * Each test assigns this itself, because one test needs a hub that asks for a token; closeAll
     * skips it while it is null.
     */
    private HubStandIn hubStandIn;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void tearDown() throws Exception {
        com.garnelix.lip.account.AccountManager.getInstance().signOut();
        CloudTestSupport.closeAll(hubStandIn, cloud);
    }

    /** The hub as the app knows it once the start has connected to it. */
    private static HubInfo hubOf(Activity screen) {
        // The cast needs the configured application to be a Session; any other application class
        // throws ClassCastException here.
        return ((Session) screen.getApplication()).getActiveHub().getHubInfo();
    }

    /**
     * A negative count gives a past time: -1 marks the token as due for refresh, while 30 puts the
     * refresh half an hour away.
     */
    private static Calendar minutesFromNow(int minutes) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, minutes);
        return when;
    }

    /** The receiver's outcome: the success payload, or "failure CODE". */
    private static TokenManager.ITokenReceiver<Object> into(final AtomicReference<Object> outcome) {
        return new TokenManager.ITokenReceiver<Object>() {
            @Override
            public void onSuccess(Object object) {
                // A null payload is recorded as "kept", so "no refresh needed" is a non-null value
                // that asserts and waitFor can see.
                outcome.set(object == null ? "kept" : object);
            }

            @Override
            public void onFailure(int responseCode, String response) {
                // For example, response code 11 is recorded as "failure 11".
                outcome.set("failure " + responseCode);
            }
        };
    }

    @Test
    public void expiredHubTokenIsRefreshed() throws Exception {
        hubStandIn = CloudTestSupport.startHubNeedingToken();
        HubInfo hub = hubOf(CloudTestSupport.signInFromTheStart("owner@example.com", "owner-2468"));
        String old = hub.getAuthToken();
        assertNotNull(old);
        assertEquals("hub-secret-19340001", hub.getHubSecret());
        // The cloud now refuses the old token, and the refresh date one minute back makes
        // TokenManager treat it as due.
        cloud.expire(old);
        hub.setTokenRefreshDate(minutesFromNow(-1));

        AtomicReference<Object> outcome = new AtomicReference<>();
        TokenManager.getInstance().refreshAccessToken(hub, into(outcome));

        waitFor("refresh", () -> outcome.get() != null);
        assertTrue(outcome.get() instanceof String && ((String) outcome.get()).contains("access_token"));
        // The refresh must replace the token and move the refresh date into the future.
        assertNotEquals(old, hub.getAuthToken());
        assertTrue(hub.getTokenRefreshDate().after(Calendar.getInstance()));
    }

    @Test
    public void tokenStillValidIsKeptAndRejectedRefreshTokenFails() throws Exception {
        hubStandIn = HubStandIn.start();
        HubInfo hub = hubOf(CloudTestSupport.connectFromTheStart());
        hub.setAuthToken("current-token");
        hub.setRefreshToken("unknown-refresh-token");
        hub.setTokenRefreshDate(minutesFromNow(30));
        AtomicReference<Object> outcome = new AtomicReference<>();
        TokenManager.getInstance().refreshAccessToken(hub, into(outcome));
        // A token not yet due is answered synchronously, with no wait and no token request to the
        // cloud.
        assertEquals("kept", outcome.get());
        assertFalse(cloud.requests.contains("POST /oauth2/token"));

        hub.setTokenRefreshDate(minutesFromNow(-1));
        // Cleared so that waitFor waits for this second answer rather than ending at the earlier
        // "kept".
        outcome.set(null);
        TokenManager.getInstance().refreshAccessToken(hub, into(outcome));
        waitFor("refusal", () -> outcome.get() != null);
        assertEquals("failure 11", outcome.get());
        // A refused refresh leaves the current token in place.
        assertEquals("current-token", hub.getAuthToken());
    }

    /**
     * A hub token refreshed at the cloud (expires_in 7200 s, logitech_refresh_in 3600 s) is due
     * for its next refresh after the cloud's refresh time, an hour, not only once it expires.
     */
    @Test
    public void refreshedHubTokenIsDueAgainAfterTheRefreshTime() throws Exception {
        hubStandIn = HubStandIn.start();
        HubInfo hub = hubOf(CloudTestSupport.connectFromTheStart());
        hub.setRefreshToken("hub-refresh-19340001");
        hub.setTokenRefreshDate(minutesFromNow(-1));
        AtomicReference<Object> outcome = new AtomicReference<>();
        TokenManager.getInstance().refreshAccessToken(hub, into(outcome));

        waitFor("refresh", () -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof String && ((String) outcome.get()).contains("access_token"));
        // The window of 55 to 65 minutes brackets the cloud's 3600 s refresh time and excludes the
        // 7200 s expiry, leaving margin for the test's own running time.
        assertTrue(hub.getTokenRefreshDate().after(minutesFromNow(55)));
        assertTrue(hub.getTokenRefreshDate().before(minutesFromNow(65)));
    }
}
