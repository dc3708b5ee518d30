/*
 * Drives the buy and consume menu items of a launched MainActivity and checks what each billing
 * answer leaves behind: log lines, the fullVersion preference, started activities and the menu and
 * list state. Each test picks its answer through BillingClient.setTestAnswer before App.launch,
 * and the helpers read the last log line for a tag, check demo or full state, and take the restart
 * intent.
 */
package com.lorberia.talkingtimerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The upgrade from demo to full through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * setTestAnswer is called on the class rather than on an instance, so the unpaid answer is put
     * back after every test; demoBuyGetsTheUnpaidAnswerAndStaysDemo sets none and expects this
     * one.
     */
    @After
    public void unpaidAgain() {
        BillingClient.setTestAnswer(BillingClient.BillingResponse.BILLING_UNAVAILABLE);
    }

    /** The last message logged under a tag. */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Null when nothing was logged under the tag, else the message of the newest entry.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    static void assertDemo(MainActivity a, boolean demo) {
        // Runs the main-looper tasks already due, so menu and list changes posted by the activity
        // are in place before they are read.
        App.idle(0);
        Menu menu = a.toolbar.getMenu();
        // Demo shows buy, hides consume and keeps standard position 7 and category position 2 off;
        // with demo false each of the four checks flips.
        assertEquals(demo, menu.findItem(R.id.buy) != null);
        assertEquals(!demo, menu.findItem(R.id.consume) != null);
        assertEquals(!demo, a.adapterStd.isEnabled(7));
        assertEquals(!demo, a.adapterCat.isEnabled(2));
    }

    /** The launch intent that the purchase restarts the app with; the started activities are taken last first. */
    static Intent restart(MainActivity a) {
        // In paidPurchaseStoresFullRestartsAndOpensTheSite the site intent is taken before this
        // one, since it was started later.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return intent;
    }

    @Test
    public void demoBuyGetsTheUnpaidAnswerAndStaysDemo() {
        MainActivity a = App.launch();
        shadowOf(a).clickMenuItem(R.id.buy);
        assertEquals("launchBillingFlow full_version inapp", lastLog("BillingClient"));
        // The Billing tag logs the response code as a number, so it is compared through
        // String.valueOf.
        assertEquals(String.valueOf(BillingClient.BillingResponse.BILLING_UNAVAILABLE), lastLog("Billing"));
        assertFalse(App.prefs().getBoolean("fullVersion", false));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertDemo(a, true);
    }

    @Test
    public void paidPurchaseStoresFullRestartsAndOpensTheSite() {
        BillingClient.setTestAnswer(BillingClient.BillingResponse.OK);
        MainActivity a = App.launch();
        shadowOf(a).clickMenuItem(R.id.buy);
        assertTrue(App.prefs().getBoolean("fullVersion", false));
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://timermaker.example/talking-timer-plus", site.getDataString());
        // A fresh activity built from the restart intent must come up full now that the preference
        // is stored.
        MainActivity full = Robolectric.buildActivity(MainActivity.class, restart(a)).setup().get();
        assertDemo(full, false);
    }

    @Test
    public void alreadyOwnedSaysSoStoresFullAndRestarts() {
        BillingClient.setTestAnswer(BillingClient.BillingResponse.ITEM_ALREADY_OWNED);
        MainActivity a = App.launch();
        shadowOf(a).clickMenuItem(R.id.buy);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Looks like you've already unlocked the Full version"));
        assertTrue(App.prefs().getBoolean("fullVersion", false));
        // Already owned restarts like a purchase but opens no site: after the restart intent
        // nothing else was started.
        restart(a);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fullMenuConsumeSendsTheTestPurchaseToken() {
        App.prefs().edit().putBoolean("fullVersion", true).apply();
        MainActivity a = App.launch();
        assertDemo(a, false);
        shadowOf(a).clickMenuItem(R.id.consume);
        assertEquals("consumeAsync inapp:com.lorberia.talkingtimerplus:android.test.purchased", lastLog("BillingClient"));
    }

    @Test
    public void reminderUpgradeLeadsIntoTheSameFlow() {
        // Twelve earlier uses make this start the thirteenth, which brings up the reminder as in
        // the thirteenth-start test of MainActivityTest.
        App.prefs().edit().putInt("TimesUsed", 12).apply();
        MainActivity a = App.launch();
        App.tap(a.b1min);
        a.bStart.performClick();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(reminder);
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the dialog button run before the log is read; the unpaid answer
        // put back by @After keeps fullVersion false.
        App.idle(0);
        assertEquals("launchBillingFlow full_version inapp", lastLog("BillingClient"));
        assertFalse(App.prefs().getBoolean("fullVersion", false));
    }
}
