/*
 * Plain holder for one challenge row: leaderboard type, icon and name resources.
 */
package com.quanotra.mih.Controllers.Challenge;

import com.quanotra.mih.Models.Data.LeaderboardType;

public class ChallengeTypeListItem {
    public LeaderboardType typeId;
    public int iconResId;
    public int NameStringId;
}
