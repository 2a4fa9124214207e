/*
 * Drives the analytics service against the StatService class under stubs, which logs each start
 * and report line under the StatService tag, and checks the collected log text. options() hands
 * back the live options object, so a test can change it and call start again to see the new values
 * reach StatConfig. StatService keeps its report queue and pending timers in static fields, which
 * is why the send test empties the queue first.
 */
package com.tencent.tac.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.tacdemo.DemoActivity;
import com.tencent.tac.TACApplication;

import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** Runs in the example app, which has already configured and started analytics. */
@RunWith(RobolectricTestRunner.class)
public class TACAnalyticsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TACAnalyticsService service = TACAnalyticsService.getInstance();

    private static String log() {
        StringBuilder out = new StringBuilder();
        // Joins every message logged under the tag, one per line, so contains can match a fragment
        // of any single line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    private TACAnalyticsOptions options() {
        // sub is generic, and here its result is inferred as TACAnalyticsOptions; edits to it are
        // seen by the next start call.
        return TACApplication.options().sub("analytics");
    }

    private static Properties properties(String key, String value) {
        Properties properties = new Properties();
        properties.setProperty(key, value);
        return properties;
    }

    @Test
    public void startUsesTheConfiguredAppKey() {
        // The key and channel come from the configuration that DemoApplication loaded.
        // StatService.startStatService logs them with the current StatConfig values.
        assertTrue(log().contains("start appKey=RELEASE-APP-KEY version=3.3.0 channel=demo-store"));
    }

    @Test
    public void startRefusesAnEmptyAppKey() {
        options().appKey = "";
        // StatService throws MtaSDkException on an empty key, and the expected message shows the
        // service rethrowing it as IllegalStateException with its own prefix.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> service.start(app));
        assertEquals("start mta service failed by : appKey is empty", e.getMessage());
    }

    @Test
    public void loggingSwitchSetsTheDebugFlag() {
        // The spaces around the pair keep the match to the debug field alone.
        assertTrue(log().contains(" debug=false "));
        TACApplication.options().setLoggingEnable(true);
        service.start(app);
        assertTrue(log().contains(" debug=true "));
    }

    @Test
    public void loggableTacTagTurnsLoggingOn() {
        // No setter is called, so the assertion needs isEnableLogging to follow whether the tac
        // tag is loggable at DEBUG, which ShadowLog.setLoggable controls.
        ShadowLog.setLoggable("tac", android.util.Log.DEBUG);
        assertTrue(TACApplication.options().isEnableLogging());
    }

    @Test
    public void tunedOptionsAreAppliedAtStart() {
        // Several options land in differently named StatConfig fields: multiProcess in
        // concurrentProcess, setWifiInstantSendEnabled in smartReporting, minBatchReportCount in
        // maxBatchReportCount, and sendPeriodMillis in minutes.
        options().sessionTimeoutMillis(60_000).setChannel("beta").multiProcess(false)
                .setWifiInstantSendEnabled(true).minBatchReportCount(5).sendPeriodMillis(90_000)
                .strategy(TACAnalyticsStrategy.INSTANT);
        service.start(app);
        // 90_000 ms is 1.5 minutes, and the expected sendPeriodMinutes=1 shows that the fraction
        // is dropped.
        assertTrue(log().contains("channel=beta debug=false sessionTimeoutMillis=60000 concurrentProcess=false"
                + " smartReporting=true strategy=INSTANT maxBatchReportCount=5 sendPeriodMinutes=1 "));
    }

    @Test
    public void activityResumeAndPauseAreReportedAsAPageView() {
        // setup runs the activity to resumed, so the lifecycle callbacks that StatService
        // registered call trackBeginPage. pause calls trackEndPage, which adds the elapsed time to
        // the line, so only the prefix is checked.
        Robolectric.buildActivity(DemoActivity.class).setup().pause();
        assertTrue(log().contains("report page com.example.tacdemo.DemoActivity"));
    }

    @Test
    public void userIdReachesTheServices() {
        TACApplication.setUserId("u1");
        assertEquals("u1", TACApplication.getCurrentUserId());
        // StatConfig.customUserId is written only by setCustomUserId, and every report line ends
        // with user= and that field. So user=u1 proves the id from setUserId reached that setter
        // through a registered service.
        service.exchangeNewSession(app);
        assertTrue(log().contains("report session new user=u1"));
    }

    @Test
    public void manualPageViewReportsTheTimeBetween() {
        service.trackPageAppear(app, "Home");
        // advanceBy moves SystemClock.elapsedRealtime, which begin and end in StatService read, so
        // the page reports 1500ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        service.trackPageDisappear(app, "Home");
        // Never has no pending begin, so end logs a warning and reports nothing.
        service.trackPageDisappear(app, "Never");
        assertTrue(log().contains("report page Home 1500ms"));
        assertTrue(log().contains("end without begin: page Never"));
        assertFalse(log().contains("report page Never"));
    }

    @Test
    public void customEventPropertiesWinOverParams() {
        // A Properties payload goes to trackCustomKVEvent and prints as {item=book}. String params
        // go to trackCustomEvent and print through Arrays.toString as [mail, web].
        service.trackEvent(app, new TACAnalyticsEvent("buy", properties("item", "book")));
        service.trackEvent(app, new TACAnalyticsEvent("share", "mail", "web"));
        assertTrue(log().contains("report event buy {item=book}"));
        assertTrue(log().contains("report event share [mail, web]"));
    }

    @Test
    public void eventCallsRefuseNullEventOrContext() {
        // The varargs constructor gives this event an empty params array. Each call below must
        // reject its null context or null event with IllegalArgumentException.
        TACAnalyticsEvent event = new TACAnalyticsEvent("e");
        assertThrows(IllegalArgumentException.class, () -> service.trackEvent(null, event));
        assertThrows(IllegalArgumentException.class, () -> service.trackEventDurationBegin(app, null));
        assertThrows(IllegalArgumentException.class, () -> service.trackEventDurationEnd(null, event));
        assertThrows(IllegalArgumentException.class, () -> service.trackEventDuration(app, null, 1));
    }

    @Test
    public void durationEventReportsTheTimeBetween() {
        TACAnalyticsEvent event = new TACAnalyticsEvent("play", "level1");
        // Begin and end are matched by the key "event play", so the end reports the params
        // followed by the 2000 ms between the two calls.
        service.trackEventDurationBegin(app, event);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        service.trackEventDurationEnd(app, event);
        assertTrue(log().contains("report event play [level1] 2000ms"));
    }

    @Test
    public void timedEventIsReportedInWholeSeconds() {
        // StatService takes whole seconds here, and 2_500 ms arrives as 2s, so the remainder is
        // dropped.
        service.trackEventDuration(app, new TACAnalyticsEvent("load", properties("page", "home")), 2_500);
        assertTrue(log().contains("report event load {page=home} 2s"));
    }

    @Test
    public void sendEventsSendsTheOldestReports() {
        // commitEvents stops once the queue is empty. Integer.MAX_VALUE therefore clears the
        // reports left by app start and earlier calls, and only a, b and c are queued after it.
        service.sendEvents(app, Integer.MAX_VALUE);
        for (String id : new String[]{"a", "b", "c"}) {
            service.trackEvent(app, new TACAnalyticsEvent(id));
        }
        // Reports leave the queue from the front, so sending 2 logs a and b and keeps c. Events
        // with no params print [], which is Arrays.toString of an empty array.
        service.sendEvents(app, 2);
        String log = log();
        assertTrue(log.contains("sent event a []") && log.contains("sent event b []"));
        assertFalse(log.contains("sent event c"));
    }

    @Test
    public void packageLevelCallsReportAndKeepData() {
        // The request name becomes the monitor's name, which reportAppMonitorStat writes into the
        // line.
        service.trackNetworkMetrics(app, new TACNetworkMetrics("GET /list"));
        assertTrue(log().contains("report monitor GET /list"));

        // The properties reach reportCustomProperty as a JSON object, and it stores each key in
        // StatConfig.customProperties. getCustomProperty reads that map and falls back to the
        // given default, here none, for a missing key such as vip.
        service.setUserProperties(app, properties("level", "7"));
        assertEquals("7", service.getCustomProperty(app, "level"));
        assertEquals("7", service.getCustomProperty(app, "level", "none"));
        assertEquals("none", service.getCustomProperty(app, "vip", "none"));

        // flushDataToDB replaces the reports table with the current queue. The trailing % in the
        // pattern covers the user= suffix of the line.
        service.flushData(app);
        SQLiteDatabase db = app.openOrCreateDatabase("stat.db", 0, null);
        try (Cursor rows = db.rawQuery("SELECT line FROM reports WHERE line LIKE ?", new String[]{"property user {\"level\":\"7\"}%"})) {
            assertTrue(rows.moveToFirst());
        }
        db.close();
    }
}
