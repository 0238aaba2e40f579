/*
 * Session totals that add fat calories, training effect, lap indexing and fitness fields to the
 * shared base data. The session is read from and written to a Mio session message. The no-argument
 * constructor sets each number to 0, except userMaxHeartRate, which starts at 222, and gives an
 * empty lapList. The message constructor leaves lapList null, and neither path fills it.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.MioSessionMesg;
import com.garmin.fit.SessionMesg;

import java.util.ArrayList;
import java.util.List;

public class SessionData extends BaseData {
    public int totalFatCalories;
    public float totalTrainingEffect;

    public int firstLapIndex;
    public List<LapData> lapList;
    public int numLaps;
    public float avgLapTime;
    public int bestLapIndex;
    public short userMaxHeartRate;
    public short coachingAdvice;
    public short fit;                   //Field indicating his FIT
    public float maxVo2;
    public short fitLevel;
    public float trainingEffect;

    SessionData() {
        super();

        this.totalFatCalories = 0;
        this.totalTrainingEffect = 0;

        this.firstLapIndex = 0;
        this.lapList = new ArrayList<>();
        // Taken from the new, empty list, so numLaps starts at 0 and does not follow later
        // additions to lapList.
        this.numLaps = lapList.size();      //Number of laps in the sessions
        this.avgLapTime = 0;
        this.bestLapIndex = 0;
        this.userMaxHeartRate = 222;
        this.coachingAdvice = 0;
        this.fit = 0;
        this.maxVo2 = 0;
        this.fitLevel = 0;
        this.trainingEffect = 0;
    }

    /**
     * Fields the message lacks keep Java defaults, which match the no-argument values except two:
     * userMaxHeartRate is 0 instead of 222, and lapList is null instead of empty.
     */
    SessionData(MioSessionMesg sessionMesg) {
        super(sessionMesg);

        Integer totalFatCaloriesNullable = sessionMesg.getTotalFatCalories();
        if (totalFatCaloriesNullable != null) {
            this.totalFatCalories = sessionMesg.getTotalFatCalories();
        }

        Float totalTrainingEffectNullable = sessionMesg.getTotalTrainingEffect();
        if (totalTrainingEffectNullable != null) {
            this.totalTrainingEffect = sessionMesg.getTotalTrainingEffect();
        }

        Integer firstLapIndexNullable = sessionMesg.getFirstLapIndex();
        if (firstLapIndexNullable != null) {
            this.firstLapIndex = sessionMesg.getFirstLapIndex();
        }

        // numLaps comes straight from the message, not from lapList's size.
        Integer numLapsNullable = sessionMesg.getNumLaps();
        if (numLapsNullable != null) {
            this.numLaps = numLapsNullable;
        }

        Float avgLapTimeNullable = sessionMesg.getAvgLapTime();
        if (avgLapTimeNullable != null) {
            this.avgLapTime = avgLapTimeNullable;
        }

        Integer bestLapIndexNullable = sessionMesg.getBestLapIndex();
        if (bestLapIndexNullable != null) {
            this.bestLapIndex = bestLapIndexNullable;
        }

        Short userMaxHeartRateNullable = sessionMesg.getUserMaxHeartRate();
        if (userMaxHeartRateNullable != null) {
            this.userMaxHeartRate = userMaxHeartRateNullable;
        }

        Short coachingAdviceNullable = sessionMesg.getCoachingAdvice();
        if (coachingAdviceNullable != null) {
            this.coachingAdvice = coachingAdviceNullable;
        }

        Short fitNullable = sessionMesg.getFIT();
        if (fitNullable != null) {
            this.fit = fitNullable;
        }

        Float maxVo2Nullable = sessionMesg.getMaxVo2();
        if (maxVo2Nullable != null) {
            this.maxVo2 = maxVo2Nullable;
        }

        Short fitLevelNullable = sessionMesg.getFITLevel();
        if (fitLevelNullable != null) {
            this.fitLevel = fitLevelNullable;
        }

        Float trainingEffectNullable = sessionMesg.getTrainingEffect();
        if (trainingEffectNullable != null) {
            this.trainingEffect = trainingEffectNullable;
        }
    }

    @Override
    public SessionMesg toSessionMesg() {
        // The cast requires super.toSessionMesg() to return a MioSessionMesg; any other
        // SessionMesg type throws ClassCastException.
        MioSessionMesg sessionMesg = (MioSessionMesg) super.toSessionMesg();

        // Every field is written without a presence or range check, so a field the source message
        // lacked goes out as 0, or 222 for the default userMaxHeartRate.
        sessionMesg.setTotalFatCalories(this.totalFatCalories);
        sessionMesg.setTotalTrainingEffect(this.totalTrainingEffect);
        sessionMesg.setFirstLapIndex(this.firstLapIndex);
        sessionMesg.setNumLaps(this.numLaps);
        sessionMesg.setAvgLapTime(this.avgLapTime);
        sessionMesg.setBestLapIndex(this.bestLapIndex);
        sessionMesg.setUserMaxHeartRate(this.userMaxHeartRate);
        sessionMesg.setCoachingAdvice(this.coachingAdvice);
        sessionMesg.setFIT(this.fit);
        sessionMesg.setMaxVo2(this.maxVo2);
        sessionMesg.setFITLevel(this.fitLevel);
        sessionMesg.setTrainingEffect(this.trainingEffect);

        return sessionMesg;
    }
}
