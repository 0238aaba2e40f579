/*
 * Reads and writes a FIT goals file made of file-id data followed by goal messages. The
 * constructor creates an empty GoalsData; only for an existing regular file does it register the
 * goal listener and decode, and the listener appends each decoded goal to that data. encode writes
 * the file-id part through the superclass, then one goal message per list entry in list order.
 */
package com.quanotra.miofit.goals;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.File;

// FIT goals file: a list of goal messages.
public class Goals extends FitFile {
	
	GoalsData goalsData;
	private void initData() {
		goalsData = new GoalsData();
	}

	GoalsListener goalsListener;
	@Override
	protected void setupListener() {
		super.setupListener();

		// Registered only when a file is decoded, since the listener appends to goalsData, which
		// must already exist.
		goalsListener = new GoalsListener(this);
		mesgBroadcaster.addListener(goalsListener);
	}

	public Goals() {
		this(null);
	}
	
	public Goals(File fitFile) {
		super(fitFile);
		
		// Runs before decode so the listener has a list to append to.
		initData();
		
		if ((null != fitFile) && (fitFile.exists()) && (fitFile.isFile())) {
			setupListener();

			// --> Decode now.
			decode();
		}
	}

	// Encode data to file
	public void encode(File fitFile) {
		FileEncoder encode;
		try {
			encode = new FileEncoder(fitFile);

			// --> Encode now
			super.encode(encode, goalsData);

			// Goals are written in list order, after the file-id data written by the superclass.
			for (GoalRawData dataRow : goalsData.dataList) {
				encode.write(dataRow.toGoalMesg());
			}
		} catch (FitRuntimeException e) {
			System.err.println("Error opening file" + fitFile.toString());
		    return;
		}
		
		// Close the FIT Encode
		try {
			encode.close();
		} catch (FitRuntimeException e) {
			System.err.println("Error closing encode.");
		}
	}
	
	// File ID data
	public GoalsData getGoalsData() {
			return goalsData;
	}
	public void setGoalsData(GoalsData goalsData) {
		this.goalsData = goalsData;
	}
	public FileIdData getFileIdData() {
		// GoalsData extends FileIdData, so the same object also serves as the file-id data.
		return goalsData;
	}
	public void setFileIdData(FileIdData fileIdData) {
		goalsData.setFileIdData(fileIdData);
	}
	
}
