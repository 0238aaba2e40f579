/*
 * Groups a weight file's readings under file ID data typed FileType.WEIGHT. The constructor is
 * package-private, so only code in the weight package builds one. Readings are appended in the
 * order addWeightScaleData is called.
 */
package com.quanotra.miofit.weight;

import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FileIdData;

import java.util.ArrayList;
import java.util.List;

/**
 * File ID data of a weight file, plus its weight scale readings in decode order.
 */
public class WeightData extends FileIdData {
    public List<WeightScaleData> weightScaleDataList;

    WeightData() {
        super(FileType.WEIGHT);
        // Starts empty, so a file with no readings gives an empty list, not null.
        weightScaleDataList = new ArrayList<>();
    }

    public void addWeightScaleData(WeightScaleData weightScaleData) {
        weightScaleDataList.add(weightScaleData);
    }
}
