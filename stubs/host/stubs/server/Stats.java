// Stands in for the app's server (part of the server replacement): statistics, leaderboard and
// calendar answers, computed from the FIT files the accounts uploaded.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Stats {

    /** What one uploaded file holds (FitReader fills it); times in seconds, distances in metres. */
    static final class Facts {
        boolean hasData;
        long time;
        long steps;
        long goalSteps;
        long activeTime;
        int calories;
        int activeCalories;
        double distance;
        double duration;
        double maxVo2;
        int fitLevel;
        String subject = "";
        long goBed;
        long wakeup;
        int toss;
        int quality;
        int deep;
        int light;
        int awake;
        List<double[]> weights = new ArrayList<>();
        String firstName;
        String lastName;
        boolean isPublic = true;
    }

    private static final Comparator<MiHServerStandIn.Rec> BY_TIME = new Comparator<MiHServerStandIn.Rec>() {
        @Override
        public int compare(MiHServerStandIn.Rec a, MiHServerStandIn.Rec b) {
            return Long.compare(a.facts.time, b.facts.time);
        }
    };

    private Stats() {
    }

    private static Calendar day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Periods as the app's own cache builds them, each {start s, end s}, ending on the given day. */
    static List<long[]> periods(String type, String date) throws ParseException {
        List<long[]> list = new ArrayList<>();
        Calendar c;
        if (date == null || date.isEmpty()) {
            c = day(System.currentTimeMillis());
        } else if (date.length() == 4) {
            c = day(new SimpleDateFormat("yyyy", Locale.US).parse(date).getTime());
        } else {
            c = day(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime());
        }
        String t = type.toLowerCase(Locale.US);
        if (t.equals("yearly") || t.equals("monthly")) {
            // yearly: the year's months; monthly: the month's days
            int field = t.equals("yearly") ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
            if (t.equals("yearly")) {
                c.set(Calendar.MONTH, Calendar.JANUARY);
            }
            c.set(Calendar.DAY_OF_MONTH, 1);
            int unit = t.equals("yearly") ? Calendar.YEAR : Calendar.MONTH;
            int current = c.get(unit);
            while (c.get(unit) == current) {
                long s = c.getTimeInMillis() / 1000;
                c.add(field, 1);
                list.add(new long[]{s, c.getTimeInMillis() / 1000 - 1});
            }
            return list;
        }
        int count = t.equals("7days") ? 7 : t.equals("4weeks") ? 4 : t.equals("daily") ? 1 : 0;
        int span = t.equals("4weeks") ? 7 : 1;
        for (int i = 0; i < count; i++) {
            Calendar e = (Calendar) c.clone();
            e.add(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.DAY_OF_MONTH, 1 - span);
            list.add(0, new long[]{c.getTimeInMillis() / 1000, e.getTimeInMillis() / 1000 - 1});
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return list;
    }

    private static boolean in(long t, long[] p) {
        return t >= p[0] && t <= p[1];
    }

    /** The latest-updated record of the type per day of its data time. */
    static List<MiHServerStandIn.Rec> perDay(List<MiHServerStandIn.Rec> recs, String type) {
        Map<Long, MiHServerStandIn.Rec> days = new HashMap<>();
        for (MiHServerStandIn.Rec r : recs) {
            if (r.type.equals(type) && r.facts.hasData) {
                long d = day(r.facts.time * 1000).getTimeInMillis();
                MiHServerStandIn.Rec o = days.get(d);
                if (o == null || r.updated >= o.updated) {
                    days.put(d, r);
                }
            }
        }
        List<MiHServerStandIn.Rec> list = new ArrayList<>(days.values());
        Collections.sort(list, BY_TIME);
        return list;
    }

    private static List<MiHServerStandIn.Rec> within(List<MiHServerStandIn.Rec> recs, long[] p) {
        List<MiHServerStandIn.Rec> l = new ArrayList<>();
        for (MiHServerStandIn.Rec r : recs) {
            if (in(r.facts.time, p)) {
                l.add(r);
            }
        }
        return l;
    }

    private static List<double[]> weights(List<MiHServerStandIn.Rec> recs, long[] p) {
        List<double[]> l = new ArrayList<>();
        for (MiHServerStandIn.Rec r : recs) {
            if (r.type.equals("weight")) {
                for (double[] w : r.facts.weights) {
                    if (in((long) w[0], p)) {
                        l.add(w);
                    }
                }
            }
        }
        return l;
    }

    private static JSONObject v(Object value) throws JSONException {
        return new JSONObject().put("value", value);
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** The answer to <Statistic>category/type/date for one account's records. */
    static JSONObject statistic(List<MiHServerStandIn.Rec> recs, String category, String type, String date)
            throws JSONException, ParseException {
        List<long[]> ps = periods(type, date);
        if (ps.isEmpty()) {
            return null;
        }
        boolean daily = type.equalsIgnoreCase("daily");
        List<MiHServerStandIn.Rec> mons = perDay(recs, "monitoring_b");
        List<MiHServerStandIn.Rec> acts = sorted(recs, "activity");
        List<MiHServerStandIn.Rec> slps = perDay(recs, "sleep");
        JSONArray data = new JSONArray();
        JSONArray raw = new JSONArray();
        long[] all = {ps.get(0)[0], ps.get(ps.size() - 1)[1]};
        JSONObject sum = new JSONObject().put("startTimestamp", all[0]).put("endTimestamp", all[1]);
        int total = 0;
        if (category.equals("fitness")) {
            long steps = 0, goals = 0, cal = 0, act = 0, actCal = 0;
            double dist = 0;
            for (long[] p : ps) {
                List<MiHServerStandIn.Rec> l = within(mons, p);
                JSONObject o = item(p, l.size());
                long s = 0, c = 0;
                double d = 0;
                for (MiHServerStandIn.Rec r : l) {
                    s += r.facts.steps;
                    c += r.facts.calories;
                    d += r.facts.distance;
                    goals += r.facts.goalSteps;
                    act += r.facts.activeTime;
                    actCal += r.facts.activeCalories;
                    if (daily) {
                        o.put("fit_file", new JSONArray().put(MiHServerStandIn.entry(r)));
                    }
                }
                if (!l.isEmpty() && !daily) {
                    o.put("total_steps", v(s)).put("total_calories", v(c)).put("total_distance", v(round(d)));
                }
                steps += s;
                cal += c;
                dist += d;
                total += l.size();
                if (!daily || !l.isEmpty()) {
                    data.put(o);
                }
            }
            if (total > 0) {
                double rate = goals > 0 ? round(steps * 100.0 / goals) : 0;
                sum.put("total_steps", v(steps)).put("total_calories", v(cal)).put("total_distance", v(round(dist)))
                        .put("achievement_rate_steps", v(rate));
                if (daily) {
                    sum.put("total_active_time", v(act)).put("total_active_calories", v(actCal));
                } else {
                    sum.put("avg_steps", v(steps / total)).put("avg_calories", v(round((double) cal / total)))
                            .put("avg_distance", v(round(dist / total)));
                }
            }
        } else if (category.equals("running")) {
            double dist = 0, dur = 0;
            long cal = 0;
            for (long[] p : ps) {
                List<MiHServerStandIn.Rec> l = within(acts, p);
                double d = 0, t = 0;
                for (MiHServerStandIn.Rec r : l) {
                    d += r.facts.distance;
                    t += r.facts.duration;
                    cal += r.facts.calories;
                    if (daily) {
                        JSONObject o = item(p, 1).put("time", r.facts.time)
                                .put("distance", v(round(r.facts.distance))).put("duration", v(round(r.facts.duration)))
                                .put("urls", MiHServerStandIn.urls(r))
                                .put("fit_file", new JSONArray().put(MiHServerStandIn.entry(r)));
                        String title = r.title != null ? r.title : r.facts.subject;
                        if (title != null && !title.isEmpty()) {
                            o.put("custom_title", title);
                        }
                        data.put(o);
                    }
                }
                if (!daily) {
                    JSONObject o = item(p, l.size());
                    if (!l.isEmpty()) {
                        o.put("total_distance", v(round(d))).put("total_duration", v(round(t)))
                                .put("avgSpeed", v(t > 0 ? round(d / t) : 0));
                    }
                    data.put(o);
                }
                dist += d;
                dur += t;
                total += l.size();
            }
            if (total > 0) {
                sum.put("total_distance", v(round(dist)));
                if (daily) {
                    sum.put("total_duration", v(round(dur))).put("total_calories", v(cal));
                }
            }
        } else if (category.equals("sleep")) {
            long toss = 0, quality = 0, deep = 0, light = 0, best = 0;
            int bestQuality = -1;
            MiHServerStandIn.Rec last = null;
            for (long[] p : ps) {
                List<MiHServerStandIn.Rec> l = within(slps, p);
                JSONObject o = item(p, l.size());
                long dp = 0, lt = 0, aw = 0;
                for (MiHServerStandIn.Rec r : l) {
                    Facts f = r.facts;
                    dp += f.deep;
                    lt += f.light;
                    aw += f.awake;
                    toss += f.toss;
                    quality += f.quality;
                    if (f.quality > bestQuality) {
                        bestQuality = f.quality;
                        best = f.wakeup;
                    }
                    last = r;
                    if (daily) {
                        o.put("wakeup_time", f.wakeup).put("fit_file", new JSONArray().put(MiHServerStandIn.entry(r)));
                    }
                }
                if (!l.isEmpty() && !daily) {
                    o.put("total_sleep_awake_time", v(aw)).put("total_sleep_time", v(dp + lt))
                            .put("deep_sleep_in_total", v(dp)).put("light_sleep_in_total", v(lt));
                }
                deep += dp;
                light += lt;
                total += l.size();
                if (!daily || !l.isEmpty()) {
                    data.put(o);
                }
            }
            if (total > 0 && daily) {
                Facts f = last.facts;
                sum.put("total_toss_turn_number", v(f.toss)).put("quality", v(f.quality))
                        .put("total_sleep_duration", v(f.deep + f.light)).put("wakeup_time", v(f.wakeup))
                        .put("go_bed_time", v(f.goBed)).put("deep_sleep_in_total", v(f.deep))
                        .put("light_sleep_in_total", v(f.light));
            } else if (total > 0) {
                sum.put("avg_toss_turn_number", v(round((double) toss / total))).put("avg_quality", v(round((double) quality / total)))
                        .put("avg_sleep_duration", v(round((double) (deep + light) / total))).put("bestDay", v(best))
                        .put("deep_sleep_in_total", v(deep)).put("light_sleep_in_total", v(light));
            }
        } else if (category.equals("weight")) {
            double kg = 0;
            for (long[] p : ps) {
                List<double[]> l = weights(recs, p);
                JSONObject o = item(p, l.size());
                double k = 0, b = 0;
                for (double[] w : l) {
                    k += w[1];
                    b += w[2];
                }
                if (!l.isEmpty()) {
                    o.put("avg_weight", v(round(k / l.size()))).put("avg_bmi", v(round(b / l.size())));
                }
                kg += k;
                total += l.size();
                data.put(o);
            }
            if (total > 0) {
                sum.put("avg_weight", v(round(kg / total)));
            }
        } else if (category.equals("vo2")) {
            double all2 = 0;
            for (long[] p : ps) {
                int n = 0, max = 0, level = 0;
                long tot = 0;
                for (MiHServerStandIn.Rec r : within(acts, p)) {
                    if (r.facts.maxVo2 > 0) {
                        int vo2 = (int) Math.round(r.facts.maxVo2);
                        n++;
                        tot += vo2;
                        if (vo2 >= max) {
                            max = vo2;
                            level = r.facts.fitLevel;
                        }
                    }
                }
                JSONObject o = item(p, n);
                if (n > 0) {
                    o.put("max_vo2", max).put("total_max_vo2", tot).put("avg_max_vo2", tot / n).put("fit_level", level);
                }
                data.put(o);
                all2 += tot;
                total += n;
            }
            if (total > 0) {
                sum.put("avg_max_vo2", round(all2 / total));
            }
            // data_list: one entry a day of the span, the day's highest (-1 on a day without a run's value)
            Calendar c = day(all[0] * 1000);
            while (c.getTimeInMillis() / 1000 <= all[1]) {
                long s = c.getTimeInMillis() / 1000;
                c.add(Calendar.DAY_OF_MONTH, 1);
                long[] p = {s, c.getTimeInMillis() / 1000 - 1};
                JSONObject o = new JSONObject().put("endTimestamp", p[1]).put("max_vo2", -1).put("fit_level", -1);
                for (MiHServerStandIn.Rec r : within(acts, p)) {
                    int vo2 = (int) Math.round(r.facts.maxVo2);
                    if (r.facts.maxVo2 > 0 && vo2 >= o.getInt("max_vo2")) {
                        o.put("max_vo2", vo2).put("fit_level", r.facts.fitLevel);
                    }
                }
                raw.put(o);
            }
        } else {
            return null;
        }
        sum.put("total_item", total);
        JSONObject msg = new JSONObject().put("category", category).put("type", type).put("summary", sum).put("data", data);
        if (category.equals("vo2")) {
            msg.put("data_list", raw);
        }
        return msg;
    }

    private static List<MiHServerStandIn.Rec> sorted(List<MiHServerStandIn.Rec> recs, String type) {
        List<MiHServerStandIn.Rec> l = new ArrayList<>();
        for (MiHServerStandIn.Rec r : recs) {
            if (r.type.equals(type) && r.facts.hasData) {
                l.add(r);
            }
        }
        Collections.sort(l, BY_TIME);
        return l;
    }

    private static JSONObject item(long[] p, int n) throws JSONException {
        return new JSONObject().put("itemCount", n).put("startTimestamp", p[0]).put("endTimestamp", p[1]);
    }

    /** The week {start s, end s}, Monday to Sunday, of a date (yyyy-MM-dd), of an ISO year and week, or of today. */
    static long[] week(String date, int year, int weekNo) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        if (date != null) {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } else if (year > 0 && weekNo > 0) {
            c.clear();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.WEEK_OF_YEAR, weekNo);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        Calendar d = day(c.getTimeInMillis());
        while (d.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            d.add(Calendar.DAY_OF_MONTH, -1);
        }
        long s = d.getTimeInMillis() / 1000;
        d.add(Calendar.DAY_OF_MONTH, 7);
        return new long[]{s, d.getTimeInMillis() / 1000 - 1};
    }

    /** A member's week total of steps, calories or distance, from the monitoring files. */
    static double weekValue(List<MiHServerStandIn.Rec> recs, String type, long[] week) {
        double total = 0;
        for (MiHServerStandIn.Rec r : within(perDay(recs, "monitoring_b"), week)) {
            total += type.equals("steps") ? r.facts.steps : type.equals("calories") ? r.facts.calories : r.facts.distance;
        }
        return total;
    }

    /**
     * Ranks the members (accounts with monitoring data in the week, and the asking account) by
     * value, highest first, ties sharing a rank; the list holds up to max rows from index start.
     */
    static JSONObject leaderboard(List<Object[]> members, long me, String type, long[] week, int start, int max)
            throws JSONException {
        // a member row: {Long id, Double value, String first, String last, String photoUrl, Integer isPublic}
        Collections.sort(members, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                int c = Double.compare((Double) b[1], (Double) a[1]);
                return c != 0 ? c : Long.compare((Long) a[0], (Long) b[0]);
            }
        });
        int myRank = 0;
        int behind = 0;
        JSONArray list = new JSONArray();
        for (int i = 0, rank = 0; i < members.size(); i++) {
            Object[] m = members.get(i);
            if (i == 0 || !m[1].equals(members.get(i - 1)[1])) {
                rank = i + 1;
            }
            if ((Long) m[0] == me) {
                myRank = rank;
                for (Object[] o : members) {
                    if ((Double) o[1] < (Double) m[1]) {
                        behind++;
                    }
                }
            }
            if (i >= start && list.length() < max) {
                double value = (Double) m[1];
                list.put(new JSONObject().put("RC", rank).put("customers_id", m[0])
                        .put("customers_firstname", m[2]).put("customers_lastname", m[3])
                        .put("uphotos_thumb_url", m[4]).put("is_public", m[5])
                        .put("value", type.equals("distance") ? (Object) round(value) : (Object) Math.round(value)));
            }
        }
        double pct = members.size() > 1 ? round(behind * 100.0 / (members.size() - 1)) : 0;
        JSONObject summary = new JSONObject().put("myRank", myRank).put("type", type).put("percentage", pct)
                .put("total", members.size()).put("startTimestamp", week[0]).put("endTimestamp", week[1]);
        return new JSONObject().put("summary", summary).put("list", list);
    }

    /** Each day of a month, local midnight to midnight as the statistics count days, and which data it has. */
    static JSONObject calendar(List<MiHServerStandIn.Rec> recs, int year, int month) throws JSONException, ParseException {
        List<MiHServerStandIn.Rec> mons = perDay(recs, "monitoring_b"), acts = sorted(recs, "activity"), slps = perDay(recs, "sleep");
        JSONArray data = new JSONArray();
        for (long[] p : periods("monthly", String.format(Locale.US, "%04d-%02d-01", year, month))) {
            data.put(new JSONObject().put("startTimestamp", p[0]).put("endTimestamp", p[1])
                    .put("hasFitness", !within(mons, p).isEmpty()).put("hasRunning", !within(acts, p).isEmpty())
                    .put("hasWeight", !weights(recs, p).isEmpty()).put("hasSleep", !within(slps, p).isEmpty()));
        }
        return new JSONObject().put("year", year).put("month", month).put("data", data);
    }

    static String dayString(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(sec * 1000));
    }
}
