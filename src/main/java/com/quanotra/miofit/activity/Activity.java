/*
 * Loads a FIT activity file into an ActivityData tree and writes it back out. The constructor
 * copies the options and creates empty data. Only for an existing regular file does it register
 * one listener per enabled message kind on the inherited broadcaster and decode. Listeners reach
 * the data through getActivityData and the add methods. encode walks the same data and writes the
 * messages in a fixed order.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.quanotra.miofit.HeartRateZoneListener;
import com.quanotra.miofit.SportListener;
import com.quanotra.miofit.messagecommon.FileCreatorListener;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FileIdListener;
import com.quanotra.miofit.messagecommon.SoftwareListener;
import com.quanotra.miofit.messagecommon.TimestampCorrelationListener;

import java.io.File;

public class Activity extends ActivitySummary {

	ActivityData activityData;

	ActivityListener activityListener;
	DeviceInfoListener deviceInfoListener;
	HeartRateZoneListener heartRateZoneListener;
	HrvListener hrvListener;
	LapListener lapListener;
	LengthListener lengthListener;
	RecordListener recordListener;
	SessionListener sessionListener;
	SportListener sportListener;
	ZoneTargetListener zoneTargetListener;

	/**
	 * A private copy of the caller's options, taken in the constructor; setupListener reads it to
	 * decide which message kinds are decoded.
	 */
	ActivityParameter parameter;

	/**
	 * Adds per-message flags to the summary options. By default records, device info, HRV, zone
	 * targets, sport and heart-rate zones are decoded, while lengths and events are not.
	 */
	public static class ActivityParameter extends ActivitySummaryParameter {
		public boolean length;
		public boolean record;
		public boolean event;
		public boolean deviceInfo;
		public boolean hrv;
		public boolean zoneTarget;
		public boolean sport;
		public boolean heartRateZone;

		ActivityParameter() {
			length = false;
			record = true;
			event = false;
			deviceInfo = true;
			hrv = true;
			zoneTarget = true;
			sport = true;
			heartRateZone = true;
		}

		/**
		 * Copies the inherited flags through the super constructor and then each flag here, so
		 * later changes to the source object do not reach an Activity.
		 */
		ActivityParameter(ActivityParameter parameter) {
			super(parameter);
			length = parameter.length;
			record = parameter.record;
			event = parameter.event;
			deviceInfo = parameter.deviceInfo;
			hrv = parameter.hrv;
			zoneTarget = parameter.zoneTarget;
			sport = parameter.sport;
			heartRateZone = parameter.heartRateZone;
		}
	}

	public Activity() {
		this(null, null);
	}

	public Activity(File f) {
		this(f, null);
	}

	/**
	 * A null parameter means the defaults. The data is created before decoding so that listeners
	 * have somewhere to write. With no file, a missing path or a directory, the object stays empty
	 * and can be filled through the add and set methods.
	 */
	public Activity(File f, ActivityParameter param) {
		file = f;
		parameter = param == null ? new ActivityParameter() : new ActivityParameter(param);

		initData();

		if (f != null && f.exists() && f.isFile()) {
			setupListener();
			decode();
		}
	}

	private void initData() {
		activityData = new ActivityData();
	}

	/**
	 * initDecode runs before any listener is added. The four common listeners are always
	 * registered; each of the others is registered only when its flag is set.
	 */
	@Override
	protected void setupListener() {
		initDecode();

		// Common
		fileIdListener = new FileIdListener(this);
		mesgBroadcaster.addListener(fileIdListener);
		fileCreatorListener= new FileCreatorListener(this);
		mesgBroadcaster.addListener(fileCreatorListener);
		timestampCorrelationListener = new TimestampCorrelationListener(this);
		mesgBroadcaster.addListener(timestampCorrelationListener);
		softwareListener = new SoftwareListener(this);
		mesgBroadcaster.addListener(softwareListener);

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
		if (parameter.length) { // swimming
			lengthListener = new LengthListener(this);
			mesgBroadcaster.addListener(lengthListener);
		}
		if (parameter.record) {
			recordListener = new RecordListener(this);
			mesgBroadcaster.addListener(recordListener);
		}
		// The event flag is accepted but registers nothing, so setting it changes no output.
		if (parameter.event) {
			// Events are not decoded
		}
		if (parameter.deviceInfo) {
			deviceInfoListener = new DeviceInfoListener(this);
			mesgBroadcaster.addListener(deviceInfoListener);
		}
		if (parameter.hrv) { // Heart Rate Variability
			hrvListener = new HrvListener(this);
			mesgBroadcaster.addListener(hrvListener);
		}
		if (parameter.zoneTarget) {
			zoneTargetListener = new ZoneTargetListener(this);
			mesgBroadcaster.addListener(zoneTargetListener);
		}
		if (parameter.sport) {
			sportListener = new SportListener(this);
			mesgBroadcaster.addListener(sportListener);
		}
		if (parameter.heartRateZone) {
			heartRateZoneListener = new HeartRateZoneListener(this);
			mesgBroadcaster.addListener(heartRateZoneListener);
		}
	}

	/**
	 * The encoder and data first go to the inherited encode overload. Next comes the activity
	 * message, then each session's laps followed by the session itself, then all records, the
	 * device info, the HRV messages, the zone targets and each heart-rate zone. A
	 * FitRuntimeException while opening or writing is reported on standard error and ends the
	 * method; a failure while closing is reported with its own message.
	 */
	@Override
	public void encode(File outFile) {
		FileEncoder encode;
		try {
			encode = new FileEncoder(outFile);
			encode(encode, activityData);
			// Write the activity message
			encode.write(activityData.toActivityMessage());

			// Write Session
			for (SessionData sessionData: activityData.sessionList) {

				// Write Lap
				for (LapData lapData: sessionData.lapList) {
					encode.write(lapData.toLapMesg());
				}

				encode.write(sessionData.toSessionMesg());
			}

			// Write record
			for (RecordData recordData: activityData.recordList) {
				encode.write(recordData.toRecordMesg());
			}

			encode.write(activityData.toDeviceInfoMesg());

			encode.write(activityData.toHrvMesgList());
			encode.write(activityData.toZonesTargetMesg());
			for (HrZoneData hrZoneData: activityData.hrZoneDataList) {
				encode.write(hrZoneData.toHrZoneMesg());
			}

			if (encode != null) {
				try {
					encode.close();
				} catch (FitRuntimeException e) {
					System.err.println("Error closing encode.");
				}
			}
		} catch (FitRuntimeException e) {
			System.err.println("Error opening file" + outFile.toString());
		}
	}

	public ActivityData getActivityData() {
		return activityData;
	}

	/**
	 * Records go straight into the final list, whereas lengths and laps pass through
	 * ActivityData's temp-list methods.
	 */
	public void addRecord(RecordData recordData) {
		activityData.recordList.add(recordData);
	}

	public void addLength(LengthData lengthInfo) {
		activityData.addLengthToTempList(lengthInfo);
	}

	public void addLap(LapData lapData) {
		activityData.addLapToTempList(lapData);
	}

	public void addSession(SessionData sessionData) {
		activityData.addSession(sessionData);
	}

	public void setActivityData(ActivityData activityData) {
		this.activityData = activityData;
	}

	/**
	 * ActivityData is itself a FileIdData, so the same object is returned rather than a separate
	 * one.
	 */
	@Override
	public FileIdData getFileIdData() {
		return activityData;
	}

	@Override
	public void setFileIdData(FileIdData fileIdData) {
		activityData.setFileIdData(fileIdData);
	}
}
