/*
 * Robolectric tests for the challenge list and the leaderboard screen, run against a local HTTP
 * server started on a fresh port before each test. The account helper creates each member on that
 * server: sign-up, activation through the link the server recorded, then authentication, then an
 * upload of an encoded monitoring file with the given totals. logIn then stores one member's token
 * the way the app's login parsing does. Each leaderboard is built after its accounts exist.
 * waitForRows idles the main looper until the list's first rank matches, and rankColumn, cell and
 * marked read rows by inflating adapter views.
 */
package com.quanotra.mih.Controllers.Challenge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.monitoring.MonitorRawData;
import com.quanotra.miofit.monitoring.Monitoring;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {
    /**
     * Set by start() for each test; call() builds every URL from it, and account() uses it to
     * strip the host prefix from activation links.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        port = MiHServerStandIn.start();
        // The rank assertions count only the accounts each test creates, so the server is reset
        // before any of them is made.
        MiHServerStandIn.reset();
    }

    @Test
    public void challengeTypeOpensTheWeeksLeaderboardAroundTheUsersRank() throws Exception {
        // seven members this week; "me" (m5) walked the sixth most
        int[] steps = {15000, 12000, 11000, 9000, 8000, 5000, 3000};
        // m0 to m6 get descending step totals, so m5 with 5000 steps ranks sixth of seven.
        for (int i = 0; i < steps.length; i++) {
            String token = account("m" + i + "@chal.test", "Member", "No" + i, steps[i], 0, 0);
            // The user is logged in only for i == 5, right after that member's account exists.
            if (i == 5) logIn("m5@chal.test", token);
        }
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        ListView types = (ListView) challenge.findViewById(R.id.challenge_type_list);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("Steps", ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.func_desc)).getText().toString());
        // Clicking row 0 ("Steps") starts the leaderboard; the started Intent is captured rather
        // than launched.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        Intent open = shadowOf(challenge).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), open.getComponent().getClassName());

        // Built from the captured Intent, so the board gets exactly the extras the challenge
        // screen put on it.
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, open).setup().get();
        // Rank 6 minus four gives a first row of rank 2; the list stops at 7 because only seven
        // members exist.
        ListView ranks = waitForRows(board, 2);
        // paged from four places above rank 6: ranks 2..7, the user's row marked
        assertEquals("2,3,4,5,6,7", rankColumn(ranks));
        // Matches the members behind the user over the other members, truncated: m6 is the only
        // one behind, 1/6 = 16.7, shown as 16.
        assertEquals("You are ahead of 16% of the members", text(board, R.id.leaderboard_ranking_percentage));
        // Row index 4 holds rank 6 because the list begins at rank 2.
        assertEquals("Member No5", cell(ranks, 4, R.id.rank_record_user_name));
        assertTrue(marked(ranks, 4));
        assertFalse(marked(ranks, 3));

        // the switch turns to the top of the board and back
        board.findViewById(R.id.leaderboard_rank_range_switch).performClick();
        ranks = waitForRows(board, 1);
        assertEquals("1,2,3,4,5,6,7", rankColumn(ranks));
        // Rank 1 is m0 with 15000 steps, shown with a thousands separator.
        assertEquals("15,000", cell(ranks, 0, R.id.rank_record_value));
        // In the top list the user's row sits at index 5 (rank 6) and carries no highlight.
        assertFalse(marked(ranks, 5));
        board.findViewById(R.id.leaderboard_rank_range_switch).performClick();
        assertEquals("2,3,4,5,6,7", rankColumn(waitForRows(board, 2)));
    }

    @Test
    public void comingBackShowsTheListAroundTheUsersRankAgain() throws Exception {
        String token = null;
        // b0 to b6 walk 9000 down to 3000 steps, so b5 with 4000 ranks sixth.
        for (int i = 0; i < 7; i++) {
            String t = account("b" + i + "@chal.test", "Member", "No" + i, 9000 - i * 1000, 0, 0);
            // Keeps only b5's token; the other iterations carry the earlier value forward.
            token = i == 5 ? t : token;
        }
        logIn("b5@chal.test", token);
        ActivityController<LeaderboardActivity> board = Robolectric.buildActivity(LeaderboardActivity.class,
                new Intent().putExtra("type", "STEPS")).setup();
        assertEquals("2,3,4,5,6,7", rankColumn(waitForRows(board.get(), 2)));
        // another member walks more while the user is on another screen
        account("b7@chal.test", "Member", "No7", 20000, 0, 0);
        // A full pause-to-resume cycle makes the board load again. b7's 20000 steps take rank 1
        // and push the user to rank 7, so the window moves to 3..8 of eight members.
        board.pause().stop().restart().start().resume();
        assertEquals("3,4,5,6,7,8", rankColumn(waitForRows(board.get(), 3)));
    }

    @Test
    public void withoutNetworkTheBoardSaysSo() throws InterruptedException {
        // A null active network makes the app's connectivity check see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class,
                new Intent().putExtra("type", "STEPS")).setup().get();
        // Polls for up to 10 s (100 × 100 ms), idling the main looper each time so posted UI
        // updates land.
        for (int i = 0; i < 100 && text(board, R.id.leaderboard_listarea_text).isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("No Internet connection", text(board, R.id.leaderboard_listarea_text));
        assertEquals(View.GONE, board.findViewById(R.id.leaderboard_ranklist).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.leaderboard_ranking).getVisibility());
    }

    @Test
    public void rankingRules() throws Exception {
        // twelve members; a top-four user pages from rank 1 and sees at most ten rows;
        // distance arrives in metres and shows in km
        String third = null, last = null;
        for (int i = 0; i < 12; i++) {
            // Distances run from 12000 m for d0 down to 1000 m for d11; steps and calories are the
            // same for everyone, so distance alone orders this board.
            String token = account("d" + i + "@chal.test", "Runner", "No" + i, 100, 50, 12000 - i * 1000);
            third = i == 2 ? token : third;
            last = token;
        }
        // d2 has 10000 m, rank 3, which is inside the top four, so its list starts at rank 1.
        logIn("d2@chal.test", third);
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class,
                new Intent().putExtra("type", "DISTANCE")).setup().get();
        ListView ranks = waitForRows(board, 1);
        // Twelve members exist, but only ten rows are shown.
        assertEquals("1,2,3,4,5,6,7,8,9,10", rankColumn(ranks));
        assertTrue(marked(ranks, 2));
        assertEquals("10.00", cell(ranks, 2, R.id.rank_record_value));
        assertEquals("km", cell(ranks, 2, R.id.rank_record_unit));
        // Nine of the other eleven members are behind: 9/11 = 81.8, truncated to 81.
        assertEquals("You are ahead of 81% of the members", text(board, R.id.leaderboard_ranking_percentage));

        // the last member is ahead of nobody: "<1", and there is no other list to switch to
        logIn("d11@chal.test", last);
        // Rebuilt so the new screen reads the account just stored by logIn.
        board = Robolectric.buildActivity(LeaderboardActivity.class, new Intent().putExtra("type", "DISTANCE")).setup().get();
        // Rank 12 minus four gives a first row of 8; only five rows remain up to the last rank.
        ranks = waitForRows(board, 8);
        assertEquals("8,9,10,11,12", rankColumn(ranks));
        assertEquals("You are ahead of <1% of the members", text(board, R.id.leaderboard_ranking_percentage));
        // The switch is INVISIBLE rather than GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, board.findViewById(R.id.leaderboard_rank_range_switch).getVisibility());
    }

    /** Waits (up to 10 s) until the list's first row has the given rank. */
    private static ListView waitForRows(LeaderboardActivity board, int firstRank) throws InterruptedException {
        // The prefix includes the comma, so "2," does not match "12,", and a list of one row never
        // matches. After 100 tries the method returns anyway and the caller's assert reports the
        // mismatch.
        ListView ranks = (ListView) board.findViewById(R.id.leaderboard_ranklist);
        for (int i = 0; i < 100 && !rankColumn(ranks).startsWith(firstRank + ","); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return ranks;
    }

    private static String rankColumn(ListView ranks) {
        StringBuilder sb = new StringBuilder();
        // The visibility check sits in the loop condition, so a hidden list reads as an empty
        // string.
        for (int i = 0; ranks.getVisibility() == View.VISIBLE && i < ranks.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(cell(ranks, i, R.id.rank_record_rank));
        }
        return sb.toString();
    }

    private static String cell(ListView ranks, int row, int id) {
        // Passing null as convertView inflates and binds a new row view on every call, so nothing
        // is reused between reads.
        return ((TextView) ranks.getAdapter().getView(row, null, ranks).findViewById(id)).getText().toString();
    }

    private static boolean marked(ListView ranks, int row) {
        // Expects each row's background to be a plain ColorDrawable; the user's row is the one
        // painted colorMihLightBlack.
        return ((ColorDrawable) ranks.getAdapter().getView(row, null, ranks).getBackground()).getColor()
                == ranks.getContext().getResources().getColor(R.color.colorMihLightBlack);
    }

    private static String text(LeaderboardActivity board, int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    /** Stores a logged-in account in the app as its login screen does (parseLoginInfo). */
    private static void logIn(String email, String token) throws Exception {
        AccountInfo info = new AccountInfo();
        info.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
        info.customEmail = email;
        // The login JSON carries only the token; the account type and email come from the
        // AccountInfo filled in above.
        new HandleJsonDataUtils().parseLoginInfo(MyParameters.getInstance(), info,
                new JSONObject().put("token", token).toString());
    }

    /**
     * Signs up, activates and logs in an account on the server replacement and uploads a
     * monitoring file of today (the app's FIT classes) with the given totals; returns its token.
     */
    private String account(String email, String first, String last, int steps, int cal, float metres) throws Exception {
        // The same form is sent to sign-up and, prefixed with loginType=1, to authentication, so
        // both see the same credentials.
        String form = "customerEmail=" + email + "&customerPassword=secret1&firstname=" + first + "&lastname=" + last;
        call("/api/signup", null, form.getBytes("UTF-8"), null);
        call(MiHServerStandIn.lastLink(email).substring(("http://127.0.0.1:" + port).length()), null, null, null);
        // The auth reply nests the token under message.token.
        String token = new JSONObject(call("/api/auth", null, ("loginType=1&" + form).getBytes("UTF-8"), null))
                .getJSONObject("message").getString("token");
        Monitoring mon = new Monitoring();
        MonitorRawData raw = new MonitorRawData();
        raw.cycles = steps / 2f; // a cycle is two steps
        raw.calories = cal;
        raw.distance = metres;
        mon.getMonitoringData().rawDataList.add(raw);
        // The monitoring data is encoded to a temporary FIT file and read back as bytes for the
        // upload body.
        File fit = File.createTempFile("MON", ".fit");
        mon.encode(fit);
        // The multipart body is built by hand: the opening boundary and part headers, the raw file
        // bytes, then the closing boundary with its trailing "--". The boundary must match the one
        // named in the Content-Type below.
        String b = "--b0undary\r\nContent-Disposition: form-data; name=\"monitor[]\"; filename=\"MON.fit\"\r\n\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(b.getBytes("UTF-8"));
        body.write(Files.readAllBytes(fit.toPath()));
        fit.delete();
        body.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
        call("/api/monitoring/upload", token, body.toByteArray(), "multipart/form-data; boundary=b0undary");
        return token;
    }

    private String call(String path, String token, byte[] body, String type) throws Exception {
        // Every request carries the ClientKey from app resources, and carries a Bearer header only
        // when a token is given.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestProperty("ClientKey", MyParameters.getInstance().getString(R.string.ClientKey));
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            // setDoOutput plus writing a body turns HttpURLConnection's default GET into a POST; a
            // request with no body stays a GET, as the activation link needs.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type != null ? type : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // The path is the assertion message, so a failure names the request that returned anything
        // but 200.
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4 KB chunks until read signals end of stream, then decodes the whole reply
            // as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toString("UTF-8");
        }
    }
}
