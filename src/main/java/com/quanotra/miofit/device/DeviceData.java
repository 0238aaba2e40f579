package com.quanotra.miofit.device;

import com.garmin.fit.CapabilitiesMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.SoftwareMesg;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.Software;

import java.util.ArrayList;
import java.util.List;

// Data of a FIT device file: software list and capabilities.
public class DeviceData extends FileIdData {
	
	public DeviceData() {
		super(FileType.DEVICE);
		
		softwareList = new ArrayList<Software>();
		
		// Default sports list has a single entry with FIT sport value 2.
		sports = new short[] { 2 };
		
		workoutSupported = true;
		
		connectivitySupported = true;
	}
	
	public short[] sports;  // FIT sport values
	public boolean workoutSupported;
	public boolean connectivitySupported;
	
	public void fromMessage(CapabilitiesMesg mesg) {
		
		int numSports = mesg.getNumSports();
		
		sports = new short[numSports];
		for (int index=0; index<numSports; index++) {
			sports[index] = mesg.getSports(index);
		}

		// A flag is true only when the field equals 1, so any other value reads as false. These
		// fields are uint32z, where 0 is the invalid value, so a false written as 0 reads back null.
		workoutSupported = Long.valueOf(1).equals(mesg.getWorkoutsSupported());
		
		connectivitySupported = Long.valueOf(1).equals(mesg.getConnectivitySupported());
	}
	
	public List<Mesg> toSoftwareMesgList() {
		List<Mesg> mesgList = new ArrayList<Mesg>();
		
		for (Software software: softwareList) {
			SoftwareMesg mesg = software.toSoftwareMesg();
			mesgList.add(mesg);
		}
		
		return mesgList;
	}
	
	public CapabilitiesMesg toCapabilitiesMesg() {
		CapabilitiesMesg mesg = new CapabilitiesMesg();

		// Sports are written in array order at matching indexes.
		for (int index = 0; index<sports.length; index++) {
			mesg.setSports(index, sports[index]);
		}
		 
		// Flags are written as 1 for true and 0 for false, matching how fromMessage reads them.
		mesg.setWorkoutsSupported(workoutSupported? (long)1 : (long)0);
		mesg.setConnectivitySupported(connectivitySupported? (long)1 : (long)0);
		
		return mesg;
	}
}
