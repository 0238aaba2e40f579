/*
 * Builds two runs in fit format, saves them in the ACT folder under the data root, and uploads
 * each through the app's server client. It then checks that Vo2MaxActivity draws its four-week
 * view from the server's statistics. The test waits for both upload callbacks before building the
 * screen, and waits again for the server's reply, because the average shows "--" until the
 * statistics arrive. Finally it opens the year view to see the same clearing and refilling.
 */
package com.quanotra.mih.Controllers.Others.Vo2Max;

import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.quanotra.mih.Controllers.Others.SignedInHelper;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.activity.Activity;
import com.quanotra.miofit.activity.LapData;
import com.quanotra.miofit.activity.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Vo2MaxActivityTest {

    /** miofit's data constructors are package-private; the band's files are what normally make them. */
    private static <T> T make(Class<T> type) throws Exception {
        // getDeclaredConstructor finds the no-argument constructor whatever its access, and
        // setAccessible lets this package call it.
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** A run with the band's VO2max estimate, saved where the sync keeps runs and uploaded by the app. */
    private static void uploadRun(String name, long start, float vo2, short level, AtomicInteger done) throws Exception {
        SessionData session = make(SessionData.class);
        session.startTime = new Date(start);
        // Each run lasts 30 minutes: the end timestamp is 1,800,000 ms after the start, and the
        // timer time is 1800 s.
        session.timestamp = new Date(start + 1800000L);
        session.totalTimerTime = 1800;
        session.totalDistance = 5000;
        session.maxVo2 = vo2;
        session.fitLevel = level;
        Activity run = new Activity();
        run.addLap(make(LapData.class)); // a session takes the laps added before it
        run.addSession(session);
        File dir = new File(CommonDefine.getDataFileRootPath(), "ACT");
        dir.mkdirs();
        run.encode(new File(dir, name));
        // The callback counts every upload that finished, whatever its result, so the test only
        // knows that both replied.
        MyParameters.getInstance().getMiHServer().uploadOneActivity(name, result -> done.incrementAndGet());
    }

    @Test
    public void historyComesFromTheServerStatistics() throws Exception {
        SignedInHelper.setUp();
        long now = System.currentTimeMillis();
        AtomicInteger uploaded = new AtomicInteger();
        // 3 × 86,400,000 ms puts the first run three days back.
        uploadRun("RUN1.fit", now - 3 * 86400000L, 48f, (short) 6, uploaded);
        // today's run starts 1.5 h ago, or at midnight when that is later
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // Clamping to midnight keeps the run on today's bar even shortly after midnight.
        uploadRun("RUN2.fit", Math.max(now - 3600000L - 1800000L, midnight.getTimeInMillis()), 42f, (short) 4, uploaded);
        // The screen is built only after both uploads replied, so the server's statistics include
        // both runs.
        assertTrue(SignedInHelper.waitFor(() -> uploaded.get() == 2));

        Vo2MaxActivity vo2 = Robolectric.buildActivity(Vo2MaxActivity.class).setup().get();
        TextView average = vo2.findViewById(R.id.vo2_max_4weeks_total_avg_value);
        assertTrue(SignedInHelper.waitFor(() -> !average.getText().toString().equals("--")));
        // 45 is the mean of 48 and 42.
        assertEquals("45", average.getText().toString());
        // The four-week maximum is the better of the two runs.
        assertEquals("48", ((TextView) vo2.findViewById(R.id.vo2_max_4weeks_max_vo2)).getText().toString());
        // one bar a day of the 28: the runs stand on their days, 3 days ago and today
        Field chartData = Chart.class.getDeclaredField("mData");
        chartData.setAccessible(true);
        List<BarEntry> bars = ((BarData) chartData.get(vo2.findViewById(R.id.vo2_max_BarChart).findViewById(R.id.barChart)))
                .getDataSets().get(0).getYVals();
        // The 28 bars run from oldest to newest with today at index 27, so three days ago is 27 −
        // 3 = 24.
        assertEquals(48f, bars.get(24).getVal(), 0f);
        assertEquals(42f, bars.get(27).getVal(), 0f);
        // the current value is today's run, not the period's best
        assertEquals("42", ((TextView) vo2.findViewById(R.id.vo2_max_current_value_text_view)).getText().toString());
        // Today's run was saved with fit level 4, and the comment expected is OTHER_VO2_L4.
        assertEquals(vo2.getString(R.string.OTHER_VO2_L4),
                ((TextView) vo2.findViewById(R.id.vo2_max_current_comment_text_view)).getText().toString());

        // the year's months, drawn as a YearChart
        vo2.findViewById(R.id.max_vo2_year_text_view).performClick();
        // Switching to the year clears the average to "--" at once, and the next line waits until
        // the server's reply fills it again.
        assertEquals("--", average.getText().toString());
        assertTrue(SignedInHelper.waitFor(() -> !average.getText().toString().equals("--")));
    }
}
