/*
 * Passes every message to the base broadcaster first, then, for the two sleep numbers, builds a
 * typed wrapper and hands it to each registered listener of that kind. Listeners are kept in
 * registration order in plain lists.
 */
package com.garmin.fit;

import java.util.ArrayList;
import java.util.List;

/**
 * The served broadcaster, plus the maker's sleep_info (65533) and sleep_data (65534) messages
 * handed to their listeners.
 */
public class MioMesgBroadcaster extends MesgBroadcaster {
    private final List<SleepInfoMesgListener> sleepInfoMesgListeners = new ArrayList<>();
    private final List<SleepDataMesgListener> sleepDataMesgListeners = new ArrayList<>();

    static {
        // The maker's fields must be in the profile before the decoder meets them.
        MioProfile.addFields();
    }

    public MioMesgBroadcaster(Decode decode) {
        super(decode);
    }

    public void addListener(SleepInfoMesgListener listener) {
        sleepInfoMesgListeners.add(listener);
    }

    public void addListener(SleepDataMesgListener listener) {
        sleepDataMesgListeners.add(listener);
    }

    @Override
    public void onMesg(Mesg mesg) {
        // The base class still sees sleep messages, so its own listeners receive them as well.
        super.onMesg(mesg);
        // Any other message number ends after the base call.
        if (mesg.getNum() == 65533) {
            for (SleepInfoMesgListener listener : sleepInfoMesgListeners) {
                listener.onMesg(new SleepInfoMesg(mesg));
            }
        } else if (mesg.getNum() == 65534) {
            for (SleepDataMesgListener listener : sleepDataMesgListeners) {
                listener.onMesg(new SleepDataMesg(mesg));
            }
        }
    }
}
