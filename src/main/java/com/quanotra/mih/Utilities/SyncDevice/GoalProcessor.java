/*
 * Pushes a goals FIT file to the device as one sync step, first building a default file if none
 * exists locally. Default step and calorie targets come from the profile's activity class and a
 * basal metabolic rate worked out from weight, height, age and gender. handle gives the whole
 * task's progress share to this single file, creates a GOAL statistic and starts the base class's
 * push walk over the one file name.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.PushedFileCallback;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Type;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.goals.GoalRawData;
import com.quanotra.miofit.goals.GoalType;
import com.quanotra.miofit.goals.Goals;
import com.quanotra.miofit.goals.GoalsData;

import java.io.File;
import java.util.Date;

public class GoalProcessor extends PushProcessorBase
{
    GoalProcessor(SyncProcessorBase nextProcessor_, Context context_, BleHelper bleHelper_){
        super(nextProcessor_, context_, bleHelper_, FileType.GOALS);
        // The only name the push walk iterates over.
        fileNameSet.add("goals.fit");
    }

    /**
     * Writes goals.fit with two disabled goals chosen by activity band: below 20, below 40, below
     * 60, below 80 and the rest map to 5000, 6250, 8750, 11250 and 12500 steps and BMR multipliers
     * 1.2, 1.375, 1.55, 1.725 and 1.9. For example BMR 1500 with activity 45 gives 8750 steps and
     * 2325 calories, cut to a long. The file is then registered in the data center with value 0.
     */
    public static void createFile(){
        Log.i(GoalProcessor.class.getSimpleName(), "create new goal.fit");
        MioProfileSettingData data = MyParameters.getInstance().getProfileSettingMgr().getSettingData();
        int activity = data.activityClass;
        float height = (data.height)*100f;
        float weight = data.weight;
        int age = CommonDefine.getAge(data.birthYear);
        int gender = data.gender;

        float bmr = CommonDefine.calculateBasalMet(weight, height, age, gender);
        long step = 0;
        long calorie = 0;
        if (activity<20) {
            step = 5000;
            calorie = (long) (bmr * 1.2);
        } else if (activity<40) {
            step = 6250;
            calorie = (long) (bmr * 1.375);
        } else if (activity<60) {
            step = 8750;
            calorie = (long) (bmr * 1.55);
        } else if (activity<80) {
            step = 11250;
            calorie = (long) (bmr * 1.725);
        } else {
            step = 12500;
            calorie = (long) (bmr * 1.9);
        }

        String goal_path = CommonDefine.getDataFileRootPath() + "goals.fit";
        Goals goals = new Goals();
        GoalRawData data_cal = new GoalRawData();
        data_cal.type = GoalType.CALORIES;
        data_cal.value = calorie;
        data_cal.enable = Bool.FALSE;

        GoalRawData data_step = new GoalRawData();
        data_step.type = GoalType.STEPS;
        data_step.value = step;
        data_step.enable = Bool.FALSE;

        GoalsData goalsData = goals.getGoalsData();
        goalsData.dataList.add(data_cal);
        goalsData.dataList.add(data_step);

        File file = new File(goal_path);
        goals.encode(file);

        MyParameters.getInstance().getDataCenter().addFitFileInfo("goals.fit", 0L);
    }

    /**
     * Checks the same path createFile writes to; a directory at that path counts as missing.
     */
    private boolean isExist(){
        String path = CommonDefine.getDataFileRootPath()+"goals.fit";
        File file = new File(path);
        if(file.exists() && file.isFile())
            return true;
        return false;
    }

    /**
     * Creates the default file if needed, then pushes it, with startTime set first so the push is
     * timed. If pushGoalFile returns false, the callback is given COMMAND_FAIL with progress 0, so
     * the failure still reaches it.
     */
    @Override
    public void pushFile(String name, PushedFileCallback callback){
        if(!isExist()){
            createFile();
        }
        startTime = new Date();
        boolean result = bleHelper.pushGoalFile(callback);
        if(!result){
            callback.onPushedFile(PushProcessorBase.COMMAND_FAIL, 0);
        }
    }

    private static final String TAG = GoalProcessor.class.getSimpleName();

    @Override
    public void handle(){
        Log.i(TAG, "start GoalProcessor");
        // With one file its share is the whole taskProgress: taskProgress 20 gives 0.2 per percent
        // the push reports.
        previousProgress = 0;
        oneFileProgress = taskProgress;
        onePercentProgress = oneFileProgress / 100f;

        statistic = new Statistic(Type.GOAL);
        syncRecord.addStatistic(statistic);
        pushFile(fileNameSet.iterator());
    }
}
