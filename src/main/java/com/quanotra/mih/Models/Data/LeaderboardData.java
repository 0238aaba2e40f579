/*
 * Plain holder for one page; the item list starts empty, ready to add to.
 */
package com.quanotra.mih.Models.Data;

import java.util.ArrayList;

/**
 * A leaderboard page: the user's own rank and percentage and the ranked users.
 */
public class LeaderboardData {
    public LeaderboardType            type;
    public int                        rank;
    public double                     percentage;
    public ArrayList<LeaderboardItem> dataList = new ArrayList<>();
}
