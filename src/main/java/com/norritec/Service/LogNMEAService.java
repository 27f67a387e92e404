/*
 * Logs GPS NMEA sentences from a started Android service. onStartCommand reads the sentence filter
 * and interval, takes a wake lock, opens nmea.db, registers for GPS locations, NMEA messages and
 * GNSS status, starts a one-second timer and posts a notification, which is a foreground one from
 * API 26. Each NMEA message is rebroadcast as ACTION_NMEA and given a CR LF ending. If it parses
 * with a valid checksum, has status 0 and passes the filter, it is appended to whichever of two
 * buffers is active; at 50 sentences the service switches buffers and a new thread writes the full
 * one to SQLite and clears it. Location and satellite updates are rebroadcast as ACTION_GPS and
 * ACTION_STATUS. onDestroy unregisters everything, writes the active buffer, waits for the save
 * threads and closes the database before releasing the wake lock.
 */
package com.norritec.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norritec.activity.Activity_logger_tab;
import com.norritec.database.NmeaDb;
import com.norritec.database.SqlOpenHelper;
import com.norritec.data.CNMEA;
import com.norritec.data.NMEAData;
import com.norritec.misc.AppPrefs;
import com.norritec.misc.Logout;
import com.norritec.misc.NotificationHelper;
import com.norritec.misc.WakeLockHelper;
import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class LogNMEAService extends Service implements GpsStatus.Listener, GpsStatus.NmeaListener, LocationListener {
	public LogNMEAService() {
	}

	final String logTag = "nmea_service";
	/**
	 * API level 26 is where notification channels begin; onStartCommand compares the running SDK
	 * with it to choose a plain notification or a channel-based foreground one.
	 */
	final int	channelApiLevel=26;

	Context context = this;
	/**
	 * Static, so it is shared by every instance of the service; onDestroy only unregisters when it
	 * is non-null.
	 */
	static LocationManager locationManager = null;

	// period of the timer task
	final int periodMillis=1000;

	// logging interval in seconds, taken from the start intent (default 1 sec)
	int intervalSec = 0;

	// number of sentences collected before a batch save to SQLite
	final int saveBatchSize=50;
	/**
	 * Selects the buffer that receives new sentences. It flips each time the active buffer reaches
	 * saveBatchSize, so a save thread writes the full buffer while the other one keeps collecting.
	 */
	boolean useFatherBuffer=true;

	/**
	 * Holds the most recently started thread for each buffer, so onDestroy can wait for it.
	 */
	Thread fatherSaveThread;
	Thread sonSaveThread;
	ArrayList<String> fatherBuffer = new ArrayList<String>();
	ArrayList<String> sonBuffer = new ArrayList<String>();
	/**
	 * Opened in onStartCommand, used by both save threads and by flushBuffers, and closed in
	 * onDestroy.
	 */
	SqlOpenHelper 		dbHelper;
	SQLiteDatabase	database;

	// wakelock keeps the service alive
	private PowerManager.WakeLock wakeLock;

	// GPS parser
	CNMEA nmeaParser;


	// store timestamp
	long startTimeMillis;
	/**
	 * Set equal to startTimeMillis when logging starts.
	 */
	long lastStartTimeMillis;
	Timer timer = null;


	// NMEA sentence filter bitmask from the logging settings
	int logFilterByte;

	// Notification
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	private NotificationHelper notificationHelper = null;
	// bind service
	public class LocalBinder extends Binder {
	}
	public LocalBinder binder= new LocalBinder();

	@Override
	public boolean onUnbind(Intent intent) {
		Logout.logVerbose("nmea_service","");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Logout.logVerbose("nmea_service","");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logout.logVerbose("nmea_service","");
		// Returning null means the service cannot be bound and is used only through start
		// requests.
		return null;
	}

	/**
	 * Needs notificationManager to be set; onDestroy fetches it just before calling this.
	 */
	@TargetApi(26)
	public void deleteNotificationChannels()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// delete notification channel.
			notificationManager.deleteNotificationChannel("default");
			notificationManager.deleteNotificationChannel("second");
		}
	}

	@Override
	public void onDestroy() {
		Logout.logVerbose("nmea_service","");

		// Cancel notification
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		deleteNotificationChannels();

		// The listener, the NMEA listener and the GNSS callback are removed before the flush, so
		// no further sentences are added while the active buffer is written.
		if (locationManager !=null) {
			locationManager.removeUpdates(this);
			locationManager.removeNmeaListener(nmeaMessageListener);
			locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
		}
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		flushBuffers();					// flush remaining buffers

		// Wait for all save threads to finish for 1 sec
		try {
			// Each join waits at most 1000 ms, so shutdown blocks for no more than about two
			// seconds.
			if ((fatherSaveThread !=null) && (fatherSaveThread.isAlive()) )
			{
				fatherSaveThread.join(1000);
			}
			if ((sonSaveThread !=null) && (sonSaveThread.isAlive())) {
				sonSaveThread.join(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Closed only after the joins, so a save thread that ends within its wait still writes to
		// an open database.
		if (database!=null)
			database.close();
		if (dbHelper!=null)
			dbHelper.close();
		releaseWakeLock();


		super.onDestroy();
	}

	@TargetApi(26)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//------- check logging setting : Sentence
		logFilterByte = AppPrefs.getLogSentenceFilter(context);

		//------- check logging setting : Interval
		intervalSec = intent.getIntExtra("IntervalInSec", 1);
		//------- check logging setting : LogNMEA
		boolean bLogNMEA = intent.getBooleanExtra("bLogNMEA", true);

		Log.v(logTag,"Logging interval=" + intervalSec + " LogNMEA=" + ((bLogNMEA) ? "1" : "0") + ", LogSentenceFilterByte=" + String.format("0x%04X", logFilterByte));



		//------- get wakelock
		wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

		//------- initialise NMEA table
		dbHelper = new SqlOpenHelper(context, "nmea.db",null,1);
		// Creates or opens nmea.db; this handle stays open for the whole logging session.
		database = dbHelper.getWritableDatabase();

		// register for location update
		locationManager = (LocationManager)	getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null)
		{
			// A minimum distance of 0 means fixes are delivered at the interval whether the device
			// moves or not.
			locationManager.requestLocationUpdates("gps",intervalSec * 1000, 0.0f, this);
			if (bLogNMEA) {
				// A null handler delivers the callbacks on the calling thread's looper, which for
				// a service is the main thread.
				locationManager.addNmeaListener(nmeaMessageListener, null);
			}
			locationManager.registerGnssStatusCallback(gnssStatusCallback, null);
		}

		// Start timer
		timer = new Timer();
		// The first run is immediate (delay 0), then one run every periodMillis.
		timer.scheduleAtFixedRate(logTask, 0, periodMillis);

		startTimeMillis = System.currentTimeMillis();
		lastStartTimeMillis = startTimeMillis;

		//------ Notification
		if (Build.VERSION.SDK_INT < channelApiLevel)
		{
			// Below API 26 a plain notification with id 1000 is posted, and the service is not put
			// in the foreground.
			Intent notificationIntent = new Intent(this, Activity_logger_tab.class);
			PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon_nmea_notify)
					.setContentIntent(pendingIntent)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.LOGGING_PROCESS));

			Notification notification = notificationBuilder.build();
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1000, notification);
		} else {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationHelper=new NotificationHelper(context);
			// Id 1100 is the only case buildNotification handles. A null result skips
			// startForeground.
			Notification notification = this.buildNotification(1100, this.getString( R.string.app_name),this.getString(R.string.LOGGING_PROCESS) );

			if (notification != null) {
				startForeground(1000, notification);
			}
		}

		// Once killed, the system does not recreate the service unless start requests are still
		// pending.
		return START_NOT_STICKY;
	}

	// The GPS reaches the service through these two; GpsStatus.NmeaListener and GpsStatus.Listener
	// registrations deliver nothing from API 31 on.
	OnNmeaMessageListener nmeaMessageListener = new OnNmeaMessageListener() {
		@Override
		public void onNmeaMessage(String message, long timestamp) {
			onNmeaReceived(timestamp, message);
		}
	};
	GpsStatus gpsStatus;
	/**
	 * Each GnssStatus is turned into a GpsStatus with time-to-first-fix 0 and stored. It then goes
	 * through onGpsStatusChanged, so status updates take one broadcast path.
	 */
	GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			gpsStatus = GpsStatus.create(status, 0);
			onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	};

	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		//------- check logging setting : Sentence
		logFilterByte = AppPrefs.getLogSentenceFilter(context);
		long saveCount = 0;

		// send to other activity
		Intent intent = new Intent();
		intent.setAction("ACTION_NMEA");
		intent.putExtra("TIME", timestamp);
		intent.putExtra("NMEA", nmea);
		// Broadcast before any checks, so listeners also receive sentences that are too short or
		// are not logged.
		sendBroadcast(intent);

		// At least two characters are needed for the substring(len - 2) below.
		if (nmea.length() < 2)
			return;

		// Append new line to NMEA string
		int len = nmea.length();
		String last1 = nmea.substring(len - 1);
		String last2 = nmea.substring(len - 2);
		// The ending becomes CR LF in every case. For example "...*47" becomes "...*47\r\n",
		// "...\n" gets \r inserted before its last character, and "...\r" gets \n appended.
		if (last2.compareTo("\r\n") == 0) {
			//do nothing because it already has \r\n as last 2 chars
		} else if (last1.compareTo("\r") == 0) {
			//insert \n after \r
			nmea = nmea.concat("\n");
		} else if (last1.compareTo("\n") == 0) {
			//insert \r before \n
			nmea = new StringBuffer(nmea).insert(len - 1, "\r").toString();
		} else {
			nmea = nmea.concat("\r\n");
		}

		updateNmeaParser(context,nmea);

		NMEAData nd;
		boolean data_valid = false;
		// A sentence is kept only if its checksum is valid, the decoded status is 0 and
		// matchesFilter accepts it. Otherwise saveCount stays 0 and no save can start.
		if (hasNmeaData()) {
			nd = getNmeaData(context);
			if (nd.status == 0)
				data_valid = matchesFilter(nd, nmea);
		}

		if (data_valid == true) {
			if (useFatherBuffer) {
				fatherBuffer.add(nmea);
				saveCount = this.fatherBuffer.size();
			} else {
				sonBuffer.add(nmea);
				saveCount = this.sonBuffer.size();
			}
		}

		// save nmea to sqlite for every 50 sentences
		if ((saveCount >= saveBatchSize)) {
			// The flag is flipped before the thread starts. For example, the 50th accepted
			// sentence fills fatherBuffer, its 50 entries are written on a new thread, and later
			// sentences go to sonBuffer.
			if (useFatherBuffer) {
				useFatherBuffer = false;
				Runnable saveFatherRunnable = new Runnable() {
					public void run() {
						long start = System.currentTimeMillis();
						NmeaDb.insertSentences(context, database, fatherBuffer);
						long end = System.currentTimeMillis();
						Log.v(logTag, String.format("time for save nmea table (father) : %d ms", (end - start)));
						fatherBuffer.clear();
					}
				};

				fatherSaveThread = new Thread(saveFatherRunnable);
				fatherSaveThread.start();
			} else {
				useFatherBuffer = true;
				Runnable saveSonRunnable = new Runnable() {
					public void run() {
						long start = System.currentTimeMillis();
						NmeaDb.insertSentences(context, database, sonBuffer);
						long end = System.currentTimeMillis();
						Log.v(logTag, String.format("time for save  nmea table (son) : %d ms", (end - start)));
						sonBuffer.clear();
					}
				};

				sonSaveThread = new Thread(saveSonRunnable);
				sonSaveThread.start();
			}

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Bundle bundle = new Bundle();
		// Listeners read the fix from the extras under the key "Location".
		bundle.putParcelable("Location",location);

		Intent intent = new Intent();
		intent.setAction("ACTION_GPS");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onGpsStatusChanged(int event)
	{
		// Depends on gnssStatusCallback having stored gpsStatus first, because
		// buildGpsStatusBundle reads its satellites.
		GpsStatus s = gpsStatus;

		Bundle bundle = buildGpsStatusBundle(event, s);
		Intent intent = new Intent();
		intent.setAction("ACTION_STATUS");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}


	/**
	 * The arrays are sized by getMaxSatellites and filled in iteration order, so only the first
	 * svCount entries are set and the rest stay 0. Each mask sets bit prn - 1 for its satellite;
	 * for example PRN 5 used in the fix sets bit 4 (0x10) in usedInFixMask.
	 */
	public Bundle buildGpsStatusBundle(int event, GpsStatus status)
	{
		int svCount = 0;
		int mPrns[] = null, ephemerisMask=0, almanacMask=0, usedInFixMask=0;
		float mSnrs[] = null, mSvElevations[] =null, mSvAzimuths[]=null;
		Iterator<GpsSatellite> iterator = status.getSatellites().iterator();

		if (mPrns == null) {
			final int count = status.getMaxSatellites();
			mPrns = new int[count];
			mSnrs = new float[count];
			mSvElevations = new float[count];
			mSvAzimuths = new float[count];
		}

		while (iterator.hasNext()) {
			final GpsSatellite satellite = iterator.next();
			final int prn = satellite.getPrn();
			final int prnShiftWidth = (prn - 1);

			final int prns_index = svCount;
			mPrns[prns_index] = prn;
			mSnrs[prns_index] = satellite.getSnr();
			mSvElevations[prns_index] = satellite.getElevation();
			mSvAzimuths[prns_index] = satellite.getAzimuth();
			if (satellite.hasEphemeris()) {
				ephemerisMask |= (1 << prnShiftWidth);
			}
			if (satellite.hasAlmanac()) {
				almanacMask |= (1 << prnShiftWidth);
			}
			if (satellite.usedInFix()) {
				usedInFixMask |= (1 << prnShiftWidth);
			}

			svCount++;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		// Readers must use this key exactly, including its trailing space.
		bundle.putInt("getTimeToFirstFix ", status.getTimeToFirstFix());
		bundle.putInt("getMaxSatellites", status.getMaxSatellites());
		bundle.putInt("mSvCount", svCount);
		bundle.putInt("mEphemerisMask", ephemerisMask);
		bundle.putInt("mAlmanacMask", almanacMask);
		bundle.putInt("mUsedInFixMask", usedInFixMask);

		bundle.putIntArray("mPrns", mPrns);
		bundle.putFloatArray("mSnrs", mSnrs);
		bundle.putFloatArray("mSvElevations", mSvElevations);
		bundle.putFloatArray("mSvAzimuths", mSvAzimuths);

		return bundle;
	}

	/**
	 * Returns null unless notificationHelper exists and notifyID is 1100. onStartCommand checks
	 * for null before calling startForeground.
	 */
	@TargetApi(16)
	public Notification buildNotification(int notifyID, String title, String body)
	{
		Notification.Builder b = null;
		Notification n=null;

		if (notificationHelper!=null)
		{
			switch(notifyID)
			{
				case 1100:
					b = notificationHelper.createNotification(title, body);
					break;
			}
			if (b!=null)
			{
				n=b.build();
			}
		}
		return n;
	}

	/**
	 * Writes only the buffer currently receiving sentences, then empties it. The other buffer
	 * belongs to its save thread, which writes and empties it.
	 */
	public void flushBuffers() {
		long start = System.currentTimeMillis();
		long end;
		start = System.currentTimeMillis();
		if (useFatherBuffer) {
			NmeaDb.insertSentences(context, database, fatherBuffer);
		} else {
			NmeaDb.insertSentences(context, database, sonBuffer);
		}
		end = System.currentTimeMillis();
		// The size is logged before the buffer is cleared, so it shows how many sentences were
		// just written.
		Log.v(logTag, String.format("time for save DB nmea : %d ms (last size = %d)",
				(end - start), (useFatherBuffer) ? this.fatherBuffer.size() : this.sonBuffer.size()));
		if (useFatherBuffer) {
			this.fatherBuffer.clear();
		} else {
			this.sonBuffer.clear();
		}
	}

	/**
	 * The field is set to null only when the lock was actually held and released.
	 */
	public void releaseWakeLock() {
		// release wake lock
		if (wakeLock != null) {
			if (wakeLock.isHeld()==true) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	/**
	 * Each set bit in logFilterByte accepts a diff equal to that bit, e.g. 0x05 accepts diff
	 * 1 or 4. Only the six low bits are checked, and other diff values never match.
	 */
	public boolean matchesFilter(NMEAData nd, String nmea)
	{

		if ((((logFilterByte & 0x01) == 1) && (nd.diff == 1)) ||
				(((logFilterByte & 0x02) == 2) && (nd.diff == 2)) ||
				(((logFilterByte & 0x04) == 4) && (nd.diff == 4)) ||
				(((logFilterByte & 0x08) == 8) && (nd.diff == 8)) ||
				(((logFilterByte & 0x10) == 16) && (nd.diff == 16)) ||
				(((logFilterByte & 0x20) == 32) && (nd.diff == 32))) {
			return  true;
		}
		return false;
	}

	//--------------- GPS parser helper
	public void updateNmeaParser(Context context, String nmea)
	{
		// The parser is created on the first sentence and reused afterwards through setSentence,
		// so one CNMEA instance handles every sentence.
		if (nmeaParser==null)
			nmeaParser = new CNMEA(context, nmea);
		else
			nmeaParser.setSentence(context,nmea);
	}
	/**
	 * With no parser yet, this returns an NMEAData with status -1, which onNmeaReceived treats as
	 * not valid.
	 */
	public NMEAData getNmeaData(Context context)
	{
		NMEAData nd;
		if (nmeaParser!=null)
		{
			nd = nmeaParser.decode();
		}
		else
		{
			nd = new NMEAData(context);
			nd.status =-1;
		}
		return nd;
	}
	/**
	 * Reports only whether the checksum of the sentence last given to the parser is valid; it is
	 * false before any sentence arrives.
	 */
	public boolean hasNmeaData()
	{
		if (nmeaParser!=null)
		{
			return nmeaParser.isChecksumValid();
		}
		return false;
	}

	/**
	 * Each tick splits the time since start into hours, minutes and seconds. For example 3725500
	 * ms gives 3725.5 s, which is 1 h with 125.5 s left, then 2 min with 5.5 s left, giving
	 * "01:02:05" and 500 ms.
	 */
	TimerTask logTask = new TimerTask() {
		@Override
		public void run() {
			// elapsed time since start, formatted as HH:MM:ss
			long currentTime = System.currentTimeMillis();
			long elapsedMillis = currentTime - startTimeMillis;
			float elapsedSeconds = (float)elapsedMillis/1000.0f;
			long hours = (long) (elapsedSeconds / 3600.0);
			elapsedSeconds -= 3600L * hours;
			long minutes = (long) (elapsedSeconds / 60.0);
			elapsedSeconds -= 60L * minutes;
			long seconds = (long) (elapsedSeconds);
			elapsedSeconds -= seconds;
			long ms = (long)(elapsedSeconds*1000.0f);
			String duration_str = String.format("%02d:%02d:%02d",hours,minutes,seconds);
		}
	};

}
