/*
 * Encodes two goals, one with most fields left unset and one fully set, then decodes the file and
 * checks each goal's fields in order.
 */
package com.quanotra.miofit.goals;

import com.quanotra.miofit.Bool;
import com.quanotra.miofit.FileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GoalsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void goalsRoundTrip() {
        Goals goals = new Goals();
        // The steps goal sets no type, message index or start date, so its decoded type STEPS and
        // null start date come from what Goals writes for unset fields.
        GoalRawData steps = new GoalRawData();
        steps.targetValue = 10000;
        steps.recurrence = GoalRecurrence.DAILY;
        steps.enable = Bool.TRUE;
        GoalRawData calories = new GoalRawData();
        calories.messageIndex = 1;
        calories.type = GoalType.CALORIES;
        // Only the second goal has a start date, so the date is checked both present and absent.
        calories.startDate = new Date(1500000000000L);
        calories.targetValue = 2200;
        goals.getGoalsData().dataList.add(steps);
        goals.getGoalsData().dataList.add(calories);
        File file = new File(tmp.getRoot(), "goals.fit");
        goals.encode(file);

        GoalsData back = new Goals(file).getGoalsData();
        assertEquals(FileType.GOALS, back.type);
        assertEquals(2, back.dataList.size());
        assertEquals(GoalType.STEPS, back.dataList.get(0).type);
        assertEquals(10000, back.dataList.get(0).targetValue);
        assertEquals(GoalRecurrence.DAILY, back.dataList.get(0).recurrence);
        assertEquals(Bool.TRUE, back.dataList.get(0).enable);
        assertNull(back.dataList.get(0).startDate);
        assertEquals(1, back.dataList.get(1).messageIndex);
        assertEquals(GoalType.CALORIES, back.dataList.get(1).type);
        assertEquals(calories.startDate, back.dataList.get(1).startDate);
        assertEquals(2200, back.dataList.get(1).targetValue);
    }
}
