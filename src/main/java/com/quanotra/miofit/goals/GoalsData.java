/*
 * Holds the file-id data of a goals file along with its goals, which start as an empty list.
 */
package com.quanotra.miofit.goals;

import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FileIdData;

import java.util.ArrayList;
import java.util.List;

public class GoalsData extends FileIdData {

	GoalsData() {
		super(FileType.GOALS);
		
		dataList = new ArrayList<GoalRawData>();  
	}
	
	public List<GoalRawData> dataList;
}
