/*
 * Declares access to the overall VO2 max average and to raw samples for a chosen time period.
 */
package com.quanotra.mih.Models.Data.Vo2Max;

import com.quanotra.mih.Models.Data.TimePeriodType;

import java.util.List;

public interface Vo2MaxDataInterface {
    double getAverageVo2Max();
    List<Vo2MaxData.Raw> getVo2MaxRawList(TimePeriodType type);
}
