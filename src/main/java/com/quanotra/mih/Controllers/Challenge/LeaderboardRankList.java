/*
 * Carries one batch of rank rows and whether they centre on the user.
 */
package com.quanotra.mih.Controllers.Challenge;

import java.util.List;

public class LeaderboardRankList
{
    public List<LeaderboardRankListItem> list;
    public boolean isUserRankList;
    public int UserRank;
}
