/*
 * Plain holder for one server calendar period; each flag says whether that kind of record falls in
 * it.
 */
package com.quanotra.mih.Models.Data;

import java.sql.Timestamp;

/**
 * One calendar period from the server and which kinds of data it holds.
 */
public class CalendarData {
    public Timestamp startTimestamp;
    public Timestamp endTimestamp;
    public boolean   hasFitness;
    public boolean   hasRunning;
    public boolean   hasWeight;
    public boolean   hasSleep;
}
