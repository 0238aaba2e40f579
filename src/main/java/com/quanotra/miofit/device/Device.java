/*
 * Reads and writes a FIT device file that holds file-id data, software entries and one
 * capabilities message. The constructor copies the parameter and creates default DeviceData. Only
 * when given an existing regular file does it register listeners and decode, so decoded values
 * replace the defaults. encode writes the file-id part through the superclass, then the software
 * messages, then the capabilities message.
 */
package com.quanotra.miofit.device;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.File;

public class Device extends FitFile implements DeviceInterface {

	public class DeviceParameter {
		/**
		 * Defaults to true, so capabilities messages are decoded unless a caller turns this off.
		 */
		public boolean capabilities = true;
		
		DeviceParameter() {
		}
		
		DeviceParameter(DeviceParameter parameter) {
			this.capabilities = parameter.capabilities;
		}
	}

	private CapabilitiesListener capabilitiesListener;
	private DeviceParameter parameter;
	
	protected DeviceData deviceData;
	private void initData() {
		deviceData = new DeviceData();
	}

	// Listener
	@Override
	protected void setupListener() {
		super.setupListener();
		
		// When the flag is false, capabilities messages are not listened for and the default
		// sports and flags stay in place.
		if (parameter.capabilities) {
			capabilitiesListener = new CapabilitiesListener(this);
			mesgBroadcaster.addListener(capabilitiesListener);
		}
		
	}

	public Device() {
		this(null, null);
	}
	public Device(File fitFile) {
		this(fitFile, null);
	}
	public Device(File fitFile, DeviceParameter parameter) {
		super(fitFile);
		// A copy is stored, so later changes to the caller's parameter object do not reach this
		// device.
		this.parameter = (null==parameter) ? new DeviceParameter() : new DeviceParameter(parameter);
		
		// Must run before decode, because the capabilities listener reads and updates deviceData
		// while decoding.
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
			super.encode(encode, deviceData);

			// Software messages go first, one per list entry, followed by a single capabilities
			// message.
			encode.write(deviceData.toSoftwareMesgList());
			encode.write(deviceData.toCapabilitiesMesg());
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
	public DeviceData getDeviceData() {
		return deviceData;
	}
	public void setDeviceData(DeviceData deviceData) {
		this.deviceData = deviceData;
	}
	public FileIdData getFileIdData() {
		// DeviceData extends FileIdData, so the device data object also serves as the file-id
		// data.
		return deviceData;
	}
	public void setFileIdData(FileIdData fileIdData) {
		deviceData.setFileIdData(fileIdData);
	}
}
