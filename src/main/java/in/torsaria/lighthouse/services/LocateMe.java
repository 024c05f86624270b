/*
 * Runs a sticky background service that reports the device's position to a server through
 * CoinnClient. Store-type devices take a timer path: every five minutes, while the app is in the
 * background, they send a 0.0/0.0 ping, and at the configured end hour they set an alarm for the
 * start hour and stop. Other devices build and connect a GoogleApiClient and request fused
 * location updates once it is connected. Each fix is saved for logging, and it is sent only when
 * the app is in the background and the service has run for more than ten seconds. The alarm goes
 * to StartServiceReceiver, which starts this service again.
 */
package in.torsaria.lighthouse.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import in.torsaria.lighthouse.coinnUtils.CoinnManager;
import in.torsaria.lighthouse.coinnUtils.PermissionHelper;
import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.CoinnClient;
import in.torsaria.lighthouse.receiver.StartServiceReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocateMe extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LocateMe";

    /**
     * Smallest displacement in metres for the location request, so a fix less than 50 m from the
     * last delivered one is not reported.
     */
    private static final int MIN_DISTANCE = 50;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest locationRequest;
    /**
     * Set once per service instance in onCreate; onLocationChanged sends nothing during the first
     * 10 seconds after this time.
     */
    private long startLocationTime;
    /**
     * 60000 ms, used as the fastest update interval.
     */
    private static final int ONE_MINUTES = 1000*60;
    /**
     * 300000 ms, used both as the status ping delay and as the nominal location interval.
     */
    private static final int FIVE_MINUTES = 1000*60*5;

    private CoinnManager manager;
    /**
     * Created lazily on the first status run. With no looper argument it binds to the calling
     * thread's looper, which is the main thread here because onStartCommand runs there.
     */
    private Handler handler;

    public LocateMe() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoinLogger.debug(TAG, "onCreate() : ");
        manager = CoinnManager.getInstance(this);

        startLocationTime = Calendar.getInstance().getTimeInMillis();
        CoinLogger.debug(TAG," time : "+startLocationTime);
    }

    /**
     * Registers this service for both connection callbacks, so connect() later ends in onConnected
     * or onConnectionFailed. Each call replaces any earlier client.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CoinLogger.debug(TAG, "onStartCommand() ");
        if(manager.isStoreType()){
            CoinLogger.debug(TAG,"Store Type true, It is a static device");
            startUpdateStatus();
        }
        else{
            CoinLogger.debug(TAG,"Store Type false, It is a moving device like delivery boy device");
            // Without coarse location permission the moving-device path does nothing, and the
            // service stays running idle.
            if(PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
                startlocation();
            }
            else{
                CoinLogger.debug(TAG,"Location permission is not granted");
            }

        }

        // If the system kills the process, it recreates the service and calls onStartCommand
        // again, which restarts whichever path applies.
        return START_STICKY;
    }

    private void startUpdateStatus() {
        if(handler == null){
            handler = new Handler();
        }
        // The runnable posts itself again only when the background check passes. The five-minute
        // chain therefore ends the first time the app is found in the foreground and resumes only
        // on a new start command. Each start command posts a further chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(manager.isApplicationBroughtToBackground(LocateMe.this)){
                    updateStatus();
                    startUpdateStatus();
                }
            }
        },FIVE_MINUTES);
    }

    private void updateStatus() {
        // At the configured end hour the service stops and schedules its own restart. Otherwise
        // store devices send fixed 0.0/0.0 coordinates as their status ping.
        if(isStopTime()){
            stopThisService();
        }else {
            CoinnClient.getInstance().updateLocation(0.0d, 0.0d);
        }
    }

    private void startlocation() {
        CoinLogger.debug(TAG,"startlocation()");

        buildGoogleApiClient();
        // Connecting is asynchronous; updates are requested only later, in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A status run still posted would read the manager nulled below.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        locationRequest = null;
        mGoogleApiClient = null;
        manager = null;
        handler = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        CoinLogger.debug(TAG,"onLocationChanged() ,, latttitude" + location.getLatitude()+" longitude :"+location.getLongitude());
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Stored before the checks below, so the saved position changes even when nothing is sent.
        setLatlang(latitude,longitude);

        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();


        if (manager.isApplicationBroughtToBackground(this)) {
            // Example: if the service was created at T, a fix at T+4 s is stored but not sent,
            // while a fix at T+12 s is sent.
            if (startLocationTime + 10000 < currentTimeInMillis) {
                CoinLogger.debug(TAG,"LatLangSend : "+ currentTimeInMillis);
                CoinnClient.getInstance().updateLocation(latitude, longitude);
            }else{
                CoinLogger.debug(TAG, "time is above");
            }
        }else{
            CoinLogger.debug(TAG, "isApplicationBroughtToBackground false ");
        }
    }

    private void setLatlang(double lat,double longi){
        // Saves only while logging is enabled. Values are strings under "lat" and "longi", and
        // commit writes them synchronously.
        if(CoinLogger.isEnableLogs()) {
            final SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            final SharedPreferences.Editor edit = pref.edit();

            edit.putString("lat",Double.toString(lat));
            edit.putString("longi",Double.toString(longi));
            edit.commit();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        CoinLogger.debug(TAG,"_onConnected");
        startLocationUpdate();
    }

    private void startLocationUpdate() {
        CoinLogger.debug(TAG,"_startLocationUpdate() ");
        // Requests balanced power accuracy: nominally every five minutes, at most once a minute,
        // and only after moving 50 m.
        locationRequest = LocationRequest.create();
        locationRequest.setSmallestDisplacement(MIN_DISTANCE);
        locationRequest.setInterval(FIVE_MINUTES);
        locationRequest.setFastestInterval(ONE_MINUTES);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // If permission is missing at this point, no update is requested and nothing is logged.
        if(PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
        if( mGoogleApiClient != null && locationRequest != null){
            try{
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
            }catch (Exception ex){
                CoinLogger.error(TAG,ex.getMessage());
            }
        }else{
            CoinLogger.debug(TAG,"mGoogleApiClient/locationRequest  is null ");
        }

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        CoinLogger.debug(TAG,"GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        CoinLogger.debug(TAG,"onConnectionFailed");
        // The service ends with no alarm set on this path, and an explicit stop is not undone by
        // START_STICKY, so only a later start brings it back.
        stopSelf();
    }

    private boolean isStopTime(){
        // A null end time means the service never stops on schedule.
        String endTime = manager.getEndServiceTime();
        if(endTime != null){
            Calendar cal = Calendar.getInstance();
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            CoinLogger.debug(TAG,currentHour+" , current time hours");

            SimpleDateFormat sdf = new SimpleDateFormat("HH");

            int endHour = -1;
            try {

                // Only a leading hour is read, so "21" gives endHour 21 and every status run from
                // 21:00 to 21:59 triggers a stop. A parse failure leaves endHour at -1, which
                // never matches.
                Date date = sdf.parse(endTime);
                String time = sdf.format(date);
                endHour =  Integer.parseInt(time);

            } catch (Exception ex) {
                CoinLogger.error(TAG,ex.getMessage());
            }

            CoinLogger.debug(TAG,"current time hours : "+currentHour+" , endHour : "+endHour);

            if(endHour == -1){
                // do nothing
            }
            else if(endHour == currentHour){
                return true;
            }
            return false;
        }else{
            return false;
        }
    }

    private void stopThisService(){
        // With no start time, the service stops without setting an alarm and stays down until
        // something starts it again.
        String startTime = manager.getStartServiceTime();
        CoinLogger.debug(TAG,"stopService() , startTime : "+startTime);
        if(startTime != null ) {
            Calendar cal = Calendar.getInstance();
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            CoinLogger.debug(TAG, currentHour + " , current time hours");

            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int totalHoursDifference = 0;

            try {

                Date date = sdf.parse(startTime);
                String time = sdf.format(date);
                int startHour = Integer.parseInt(time);
                CoinLogger.debug(TAG,"start Hours : "+time);

                // Counts the hours until the next start hour. Example with start 9: current 22
                // gives (24-22)+9 = 11, current 6 gives 9-6 = 3, and current 9 gives 0.
                if(currentHour > startHour){
                    int beforeNight = 24 - currentHour;
                    CoinLogger.debug(TAG,"beforeNight : "+beforeNight);
                    totalHoursDifference = beforeNight + startHour;
                    CoinLogger.debug(TAG,totalHoursDifference+" : totalHours Difference");
                }
                else{
                    totalHoursDifference = startHour - currentHour;
                    CoinLogger.debug(TAG,totalHoursDifference+" : totalHours Difference");
                }

            } catch (Exception ex) {
                CoinLogger.error(TAG,ex.getMessage());
            }

            // The offset is added to the current time, so the alarm keeps the current minutes:
            // 22:17 plus 11 hours is 09:17. If parsing failed, the offset stays 0 and the alarm
            // fires at once.
            int hourMs = totalHoursDifference * 1000 * 60 * 60;
            cal.add(Calendar.MILLISECOND,hourMs);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(getBaseContext(), StartServiceReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so a new
            // alarm replaces any earlier one set here.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(LocateMe.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            CoinLogger.debug(TAG,"Setup the alarm");
            // RTC_WAKEUP wakes the device at that wall-clock time, and the receiver then starts
            // this service again.
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
        // Runs whether or not an alarm was set.
        stopSelf();
    }
}
