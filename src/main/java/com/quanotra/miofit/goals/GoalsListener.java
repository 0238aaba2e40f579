/*
 * Turns each decoded goal message into a GoalRawData and appends it to the goals list in decode
 * order.
 */
package com.quanotra.miofit.goals;

import com.garmin.fit.GoalMesg;
import com.garmin.fit.GoalMesgListener;

public class GoalsListener implements GoalMesgListener {

	Goals goals;
	GoalsListener(Goals goals) {
		this.goals = goals;
	}
	
	public void onMesg(GoalMesg message) {
		GoalRawData rawData = new GoalRawData(message);
		goals.getGoalsData().dataList.add(rawData);
	}
}
