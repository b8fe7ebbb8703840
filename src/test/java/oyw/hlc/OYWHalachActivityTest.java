/*
 * Drives OYWHalachActivity under Robolectric through the JavaScript bridge the page sees as
 * "Android". The tests check toasts, finishing, scheduling and cancelling alarms, the notification
 * a fired alarm posts, and the one-shot reminder run when that notification is tapped. start
 * builds the activity and fetches its WebView and bridge. Most tests first run the launcher test
 * so that these fields are set before use.
 */
package oyw.hlc;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OYWHalachActivityTest {
    static final String PAGE = "file:///android_asset/index.html";
    OYWHalachActivity activity;
    WebView view;
    JavaScriptInterface page;

    /**
     * setup() runs the full create, start and resume lifecycle, and the bridge object is then read
     * back from the WebView shadow. page stays null if nothing was bound under "Android".
     */
    void start(Intent intent) {
        activity = Robolectric.buildActivity(OYWHalachActivity.class, intent).setup().get();
        view = (WebView) shadowOf(activity).getContentView();
        page = (JavaScriptInterface) shadowOf(view).getJavascriptInterface("Android");
    }

    /**
     * The shadow hands out each scheduled alarm once: in cancelNotificationsRemovesOnlyThatId the
     * second call returns null after the only remaining alarm has been taken.
     */
    ScheduledAlarm nextAlarm() {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    /**
     * Sends the alarm intent as a broadcast and idles the main looper so the receiver runs. It
     * then reads notification id 1, which every alarm here is expected to post under.
     */
    Notification notified(Intent alarm) {
        activity.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void launcherStartsThePageWithTheInterface() {
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("oyw.hlc"));
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertNotNull(page);
    }

    @Test
    public void showToastAndExit() {
        launcherStartsThePageWithTheInterface();
        page.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        page.JSExit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setNotificationAlarmsAtTheNextTimeOnceOrDaily() {
        launcherStartsThePageWithTheInterface();
        // Two minutes ahead with seconds zeroed gives an exact future minute. The later 1000 ms
        // tolerance absorbs the leftover milliseconds.
        Calendar at = Calendar.getInstance();
        at.add(MINUTE, 2);
        at.set(SECOND, 0);
        page.setNotification("T", "X", "f()", at.get(HOUR_OF_DAY), at.get(MINUTE), 0, 1);
        ScheduledAlarm once = nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
        assertEquals(at.getTimeInMillis(), once.getTriggerAtMs(), 1000);
        assertEquals(0, once.getIntervalMs());
        Intent i = shadowOf(once.operation).getSavedIntent();
        // Expected intent: the action is the prefix plus id 1, the load extra gains a javascript:
        // prefix, and repeating carries flag 0. A value of -1 would mean that extra is missing.
        assertEquals("oyw.hlc.id1 T X javascript:f() 0", i.getAction() + " " + i.getStringExtra("oyw.hlc.title") + " "
                + i.getStringExtra("oyw.hlc.text") + " " + i.getStringExtra("oyw.hlc.load") + " " + i.getIntExtra("oyw.hlc.repeating", -1));

        // Moving four minutes back puts the time two minutes in the past, so the next occurrence
        // is the same time tomorrow. Repeating flag 1 should give a daily interval.
        at.add(MINUTE, -4);
        page.setNotification("T", "X", "f()", at.get(HOUR_OF_DAY), at.get(MINUTE), 1, 2);
        at.add(DAY_OF_MONTH, 1);
        ScheduledAlarm daily = nextAlarm();
        assertEquals(at.getTimeInMillis(), daily.getTriggerAtMs(), 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
    }

    @Test
    public void setOneNotificationAlarmsAtThatDate() {
        launcherStartsThePageWithTheInterface();
        // Month 1 must match Calendar.JANUARY, which is zero, so the bridge takes months starting
        // from one.
        page.setOneNotification("T", "X", "f()", 2030, 1, 15, 8, 30, 3);
        Calendar at = Calendar.getInstance();
        at.set(2030, JANUARY, 15, 8, 30, 0);
        assertEquals(at.getTimeInMillis(), nextAlarm().getTriggerAtMs(), 1000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Setting Alarm->"));
    }

    @Test
    public void cancelNotificationsRemovesOnlyThatId() {
        launcherStartsThePageWithTheInterface();
        page.setNotification("A", "a", "f()", 8, 0, 1, 1);
        page.setNotification("B", "b", "g()", 9, 0, 1, 2);
        // Cancelling id 1 must leave id 2's alarm as the only one still scheduled.
        page.cancelNotifications(1);
        assertEquals("oyw.hlc.id2", shadowOf(nextAlarm().operation).getSavedIntent().getAction());
        assertNull(nextAlarm());
    }

    @Test
    public void firedAlarmNotifiesAndItsTapRunsTheReminderOnce() {
        launcherStartsThePageWithTheInterface();
        page.setNotification("T", "X", "f()", 8, 0, 0, 1);
        Notification n = notified(shadowOf(nextAlarm().operation).getSavedIntent());
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("X", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OYWHalachActivity.class.getName(), tap.getComponent().getClassName());

        // The tapped intent carries the load extra. The first finished load must run it, and a
        // later reload must leave the page URL as the last one loaded.
        start(tap);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, PAGE);
        assertEquals("javascript:f()", shadowOf(view).getLastLoadedUrl());
        view.loadUrl(PAGE);
        shadowOf(view).getWebViewClient().onPageFinished(view, PAGE);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void alarmWithoutExtrasNotifiesWithTheDefaultTitle() {
        launcherStartsThePageWithTheInterface();
        Notification n = notified(new Intent(activity, TimeAlarm.class));
        // An alarm intent with no extras still posts a notification, titled with this fixed
        // default.
        assertEquals("\u00e5\u00e1\u00ec\u00eb\u00fa\u00ea \u00e1\u00e3\u00f8\u00ea", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The alarm's load extra must reach the tap intent unchanged, without gaining the
        // javascript: prefix.
        Intent alarm = new Intent(activity, TimeAlarm.class).putExtra("oyw.hlc.load", "g");
        assertEquals("g", shadowOf(notified(alarm).contentIntent).getSavedIntent().getStringExtra("oyw.hlc.load"));
    }
}
