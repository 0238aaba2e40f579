/*
 * Plain holder for one row; value starts as the integer 0, so callers read it through Number
 * methods rather than a cast.
 */
package com.quanotra.mih.Models.Data;

/**
 * One ranked user on a leaderboard page.
 */
public class LeaderboardItem {
    public int    rank;
    public long   customersId;
    public String firstName;
    public String lastName;
    public String downloadPhotoUrl;
    /**
     * Steps or calories as a whole number, distance (m) as a fraction.
     */
    public Number value = 0;
    public int    isPublic;
}
