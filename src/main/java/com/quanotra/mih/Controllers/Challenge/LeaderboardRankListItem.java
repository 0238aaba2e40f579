/*
 * One leaderboard display row; distance values arrive already converted for display.
 */
package com.quanotra.mih.Controllers.Challenge;

public class LeaderboardRankListItem
{
    public long customerId;
    public int rank;
    public String userName;
    public double value;
    public String downloadPhotoUrl;
}
