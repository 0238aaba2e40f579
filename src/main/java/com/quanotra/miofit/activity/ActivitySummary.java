/*
 * Reads and writes an activity-summary FIT file made of activity, session and lap messages. A
 * constructor given an existing regular file registers listeners on the inherited broadcaster and
 * decodes at once, and each listener fills the shared ActivitySummaryData as messages arrive. The
 * parameter flags decide which message kinds get a listener. encode writes the parent's part
 * first, then the activity message, then each session's laps followed by that session.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.SessionMesg;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.File;

public class ActivitySummary extends FitFile {
    ActivitySummaryParameter parameter;
    protected ActivitySummaryData activitySummaryData;

    ActivityListener activityListener;
    SessionListener  sessionListener;
    LapListener      lapListener;

    public ActivitySummary()
    {
        this(null, null);
    }

    public ActivitySummary(File file)
    {
        this(file, null);
    }

    public ActivitySummary(File file, ActivitySummaryParameter parameter)
    {
        super(file);
        // The parameter is copied, so later changes to the caller's object have no effect; null
        // gives all three flags true.
        this.parameter = (parameter == null) ? new ActivitySummaryParameter() : new ActivitySummaryParameter(parameter);

        // The data must exist before decoding because the listeners write into it. With no file,
        // or a path that is not an existing regular file, the object keeps these defaults.
        initData();
        if (file != null && file.exists() && file.isFile()) {
            setupListener();
            decode();
        }
    }

    private void initData()
    {
        activitySummaryData = new ActivitySummaryData();
    }

    @Override
    protected void setupListener()
    {
        // Listeners from the parent are added first; each true flag then adds one listener bound
        // to this object.
        super.setupListener();

        if (parameter.activity) {
            activityListener = new ActivityListener(this);
            mesgBroadcaster.addListener(activityListener);
        }

        if (parameter.session) {
            sessionListener = new SessionListener(this);
            mesgBroadcaster.addListener(sessionListener);
        }

        if (parameter.lap) {
            lapListener = new LapListener(this);
            mesgBroadcaster.addListener(lapListener);
        }
    }

    @Override
    public void encode(File file)
    {
        FileEncoder encode;
        try {
            encode = new FileEncoder(file);

            // The parent writes its part from activitySummaryData, which is also this file's
            // FileIdData.
            super.encode(encode, activitySummaryData);

            // write activity message
            ActivityMesg activityMesg = activitySummaryData.toActivityMessage();
            encode.write(activityMesg);

            // write lap messages, each session after its laps
            for (SessionData session : activitySummaryData.sessionList) {
                // This order fits ActivitySummaryData.addSession, which gives a session the laps
                // added before it.
                for (LapData lap : session.lapList) {
                    LapMesg lapMesg = lap.toLapMesg();
                    encode.write(lapMesg);
                }

                SessionMesg sessionMesg = session.toSessionMesg();
                encode.write(sessionMesg);
            }

            if (encode == null) {
                return;
            }
        } catch (FitRuntimeException e) {
            System.err.println("Error opening file" + file.toString());
            return;
        }

        try {
            encode.close();
        } catch (FitRuntimeException e) {
            System.err.println("Error closing encode.");
        }
    }

    public ActivitySummaryData getActivitySummaryData()
    {
        return activitySummaryData;
    }

    public void setActivitySummaryData(ActivitySummaryData activitySummaryData)
    {
        this.activitySummaryData = activitySummaryData;
    }

    @Override
    public FileIdData getFileIdData()
    {
        // The summary data extends FileIdData, so the same object serves as the file-id part.
        return activitySummaryData;
    }

    @Override
    public void setFileIdData(FileIdData fileIdData)
    {
        activitySummaryData.setFileIdData(fileIdData);
    }

    public static class ActivitySummaryParameter {
        public boolean activity;
        public boolean session;
        public boolean lap;

        ActivitySummaryParameter()
        {
            activity = true;
            session = true;
            lap = true;
        }

        ActivitySummaryParameter(ActivitySummaryParameter parameter)
        {
            activity = parameter.activity;
            session = parameter.session;
            lap = parameter.lap;
        }
    }
}
