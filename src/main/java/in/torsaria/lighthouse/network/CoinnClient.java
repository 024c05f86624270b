/*
 * Acts as a process-wide singleton in front of a Retrofit API interface, and init must run before
 * anything else. init creates the instance, stores the credentials, and builds the OAuth header
 * and Retrofit client when both credentials are non-empty. The public methods check validate, then
 * enqueue asynchronous calls whose results update CoinnManager and read the saved DEVICE_ID
 * preference. registerAtCoinn drives registration: it looks up devices by phone, then creates one,
 * patches one, or loads stored beacon or wifi data. Failures become CoinnError through the
 * sendError overloads, which map HTTP 401 to an unauthorised error.
 */
package in.torsaria.lighthouse.network;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import in.torsaria.lighthouse.coinnUtils.CoinnManager;
import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;
import in.torsaria.lighthouse.coinnUtils.DeviceConfig;
import in.torsaria.lighthouse.coinnUtils.PermissionHelper;
import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.request.CreateDeviceRequest;
import in.torsaria.lighthouse.network.request.CreateOrderRequest;
import in.torsaria.lighthouse.network.request.DeliveryLocation;
import in.torsaria.lighthouse.network.response.CreateDeviceResponse;
import in.torsaria.lighthouse.network.response.CreateOrderResponse;
import in.torsaria.lighthouse.network.response.GetDevicesResponce;
import in.torsaria.lighthouse.network.sdk.CoinCallManager;
import in.torsaria.lighthouse.network.sdk.CoinnAPI;
import in.torsaria.lighthouse.network.sdk.CoinnCallback;
import in.torsaria.lighthouse.network.sdk.CoinnEnvironment;
import in.torsaria.lighthouse.network.sdk.CoinnError;
import in.torsaria.lighthouse.network.sdk.ErrorUtils;
import in.torsaria.lighthouse.network.sdk.RetroFitClientCoinn;
import in.torsaria.lighthouse.services.LocateMe;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Coinn Client main class.
 */
public class CoinnClient {

    private static final String TAG = "CoinnClient";
    /**
     * Stays null until init runs, so the public getInstance() returns null before init.
     */
    private static CoinnClient instance;
    private Context mContext;
    private CoinCallManager callManager;

    /**
     * init sets this once even when validate fails, so a later init returns early and cannot
     * replace the credentials or the environment.
     */
    private boolean initialized = false;

    /**
     * The carrier fields are filled by registerAtCoinn and read again by the lookup callback and
     * by registerCoinWithWifi, so they hold the values from the most recent registration call.
     */
    private String clientID, clientSecret, carrier_name,carrier_email,carrier_phone,store_number;
    // header to hit api
    private static String clientOuthHeader;
    private CoinnEnvironment environment;
    private CoinnAPI retrofitClient;
    private CoinnPrefrence mPref;
    private CoinnManager mCoinManager;
    private DeviceConfig deviceConfig;
    /**
     * Setup CoinnClient instance.
     *
     * @exemple getInstance(context)
     */
    private static CoinnClient getInstance(Context context) {
        // Double-checked creation: the outer test skips locking once an instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (CoinnClient.class) {
                if (instance == null) {
                    instance = new CoinnClient(context);
                    CoinLogger.debug(TAG, "Coinn instance created");
                }
            }
        }

        return instance;
    }

    /**
     * Return the CoinnClient instance.
     *
     * @exemple getInstance()
     */
    public static CoinnClient getInstance() {
        return instance;
    }

    private CoinnClient(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // by this long-lived singleton.
        mContext = context.getApplicationContext();
        mPref = CoinnPrefrence.getInstance(mContext);
        callManager = CoinCallManager.getInstance(context);
        deviceConfig = DeviceConfig.getInstance(context);
        mCoinManager = CoinnManager.getInstance(mContext);
    }

    //enables or disables sdk logs
    public void enableLog(boolean enable) {
        if (enable) {
            CoinLogger.enableLogs();
        } else {
            CoinLogger.disableLogs();
        }
    }

    /**
     * This method should be called in order for coinn client to function
     *
     * @param clientID CliendID recieved from coinn
     * @param clientSecret ClientSecret recieved from coinn
     * @return Nothing
     */
    public static void init(@NonNull Context context, @NonNull String clientID, @NonNull String clientSecret , @NonNull CoinnEnvironment environment) {
        // Creates the instance on the first call; the initialized flag set below makes every later
        // init return without touching any field.
        getInstance(context);
        if(!instance.initialized){
            instance.environment = environment;
            CoinLogger.debug(TAG, "Init()"+"clientID :" + clientID+"clientSecret :"+"****"+"CoinnEnvironment :"+environment.getBaseUrl());
            instance.clientID = clientID;
            instance.clientSecret = clientSecret;

            if(!CoinLogger.isEnableLogs()){
                CoinLogger.disableLogs();
            }
            // If either credential is empty, no header or Retrofit client is built, yet
            // initialized still becomes true. Later network requests are then skipped by their
            // validate checks.
            if (instance.validate()) {
                // build oauth header
                clientOuthHeader = "OAuth" + " " + clientID + ":" + clientSecret;
                instance.initRetrofitClient();
            }
            instance.initialized = true;
        }

    }

    private void initRetrofitClient(){
        //set by default sandbox url
        if(environment ==null){
            environment = CoinnEnvironment.SANDBOX;
        }
        // Sets up Retrofit for the chosen environment's base URL, then caches the API interface in
        // retrofitClient for all later requests.
        RetroFitClientCoinn.initRetroFitClient(environment);
        retrofitClient = RetroFitClientCoinn.getCoinnRetroFitClient();
        CoinLogger.debug(TAG, "initRetrofitClient()"+"CoinnEnvironment :"+environment.getBaseUrl());
    }

    /**
     * Guard for the network methods: it returns true only when both clientID and clientSecret are
     * non-null and non-empty. The failure log shows the secret only when it is empty.
     */
    private synchronized boolean validate() {
        if (!TextUtils.isEmpty(clientID) && !TextUtils.isEmpty(clientSecret)) {
            CoinLogger.sdkDebug(TAG, "validate()"+"clientID :" + clientID+"clientSecret :"+"****");
            return true;
        }
        CoinLogger.sdkDebug(TAG, "Please make sure ClientID and ClientSecret exists, clientID :" + clientID + ", clientSecret :" + (TextUtils.isEmpty(clientSecret) ? clientSecret : "****"));
        return false;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Success path; a null callback silently drops the result.
     */
    private <T> void sendResponse(CoinnCallback callback, T t) {
        if (callback != null)
            callback.success(t);
    }

    private void sendError(CoinnCallback callback, CoinnError error) {
        // The other two overloads both end here, so every error they build gets the 401 to
        // UNAUTHORISED_ERROR mapping. With a null callback nothing is delivered.
        if (error.getStatusCode() ==  HttpURLConnection.HTTP_UNAUTHORIZED){
            error.setErrorType(CoinnError.Error.UNAUTHORISED_ERROR);
        }
        if (callback != null){
            callback.error(error);
        }
    }

    private void sendError(CoinnCallback callback, Response response) {
        // ErrorUtils builds the CoinnError from the unsuccessful response; the log line runs after
        // the error has been delivered.
        CoinnError error = ErrorUtils.parseError(response);
        sendError(callback, error);
        CoinLogger.debug(TAG, error.getStatusCode() + error.getMessage());
    }

    private void sendError(CoinnCallback callback, Call call, Throwable t) {

        CoinLogger.debug(TAG, "Error : " + t.getMessage() + " , isExecuted " + call.isExecuted() + " , isCanceled " + call.isCanceled());

        CoinnError error = new CoinnError();
        // An IOException from Retrofit's onFailure is reported as NETWORK_ERROR with a fixed
        // message. Any other throwable keeps the default error type, and its message records
        // whether the call was executed or cancelled.
        if (t instanceof IOException) {
            error.setError(CoinnError.Error.NETWORK_ERROR.toString());
            error.setErrorType(CoinnError.Error.NETWORK_ERROR);
            error.setMessage("Network Connection Error");
        } else {
            error.setMessage("Error : " + t.getMessage() + " , isExecuted " + call.isExecuted() + " , isCanceled " + call.isCanceled());
        }
        sendError(callback, error);
    }


    /**
     * Sends the coordinates for the device saved under DEVICE_ID, or 0 if none has been saved yet.
     * Only a successful response is passed to CoinnManager; HTTP errors and transport failures are
     * ignored.
     */
    public synchronized void updateLocation(final double lattitude, final double longitude) {
        if (validate()) {
            DeliveryLocation mDeliveryLocation = callManager.initLastLocation(lattitude, longitude);
            int deviceId = mPref.getInt("DEVICE_ID", 0);
            Call<CreateDeviceResponse> call = retrofitClient.updateLocation(clientOuthHeader, deviceId, mDeliveryLocation);
            call.enqueue(new Callback<CreateDeviceResponse>() {
                @Override
                public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {
                    if (response.isSuccessful()) {
                        mCoinManager.locationUpdateResponce(response.body());
                    }
                }

                @Override
                public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Entry point of registration. It stores the carrier details and the activity, then asks the
     * server whether a device exists for the normalised phone number. The callback then chooses
     * between creating a device, patching it, or loading stored beacon or wifi data.
     */
    public synchronized void registerAtCoinn(Activity activity, @NonNull final String mobileNo, final String name, final String emailId, @NonNull final String storeNumber) {

        // The getPhone result is used for the lookup and all later requests, while name, email and
        // store number are kept as given.
        carrier_phone = mCoinManager.getPhone( mobileNo);
        carrier_name = name;
        carrier_email = emailId;
        store_number = storeNumber;
        mCoinManager.setActivity(activity);

        isCoinnMember( carrier_phone,  new CoinnCallback<GetDevicesResponce>() {
            @Override
            public void success(GetDevicesResponce devicesResponse) {
                // A null body ends the flow with nothing done.
                if(devicesResponse !=null){

                    List<CreateDeviceResponse> responses = devicesResponse.getObjects();

                    // When the server returns more than one device, only the first is used.
                    if(responses.size() > 0){
                        CoinLogger.debug(TAG,"User has already registered");
                        //set device Id
                        CreateDeviceResponse deviceResponse = responses.get(0);

                        if(deviceResponse !=null){

                            // Saves the device id and starts the background service before any of
                            // the branches below, so each branch under this check runs with the
                            // service already requested.
                            mCoinManager.initDeviceResponce(deviceResponse.getId());
                            startCoinService();

                            // If the name, email, phone or store number changed, the server record
                            // is patched. A wifi-adapter record is patched with this handset's
                            // MAC, and only when both the MAC and the phone are non-empty. Any
                            // other record is patched with a null MAC, so it is handled as a
                            // beacon.
                            if(mCoinManager.isHandsetDetailsChanged(carrier_name, carrier_email, carrier_phone, store_number)){
                                CoinLogger.debug(TAG,"User details changed");
                                if(deviceResponse.is_wifi_adapter()){
                                    String macAddress = deviceConfig.getDeviceMacAddress();
                                    CoinLogger.debug(TAG,"macAddress : "+ macAddress);
                                    if(!TextUtils.isEmpty(macAddress)){
                                        mCoinManager.setTransmitMode(false);
                                        if(!TextUtils.isEmpty(carrier_phone)){
                                            registerCoinnPatch(carrier_phone, carrier_name, carrier_email, macAddress, store_number);
                                        }
                                    }
                                }else{
                                    registerCoinnPatch(carrier_phone, carrier_name, carrier_email, null, store_number);
                                }
                            }else{
                                // details unchanged: use the local registration flag if present
                                if(mPref.contains("is_coin_registerd")){
                                    CoinLogger.debug(TAG,"User is already available");
                                    //checking wifi transmitter for testing devices which registered at coinn as beacon
                                    if(deviceResponse.is_wifi_adapter()){
                                        CoinLogger.debug(TAG,"is_wifi_adapter true");
                                        // The server marks the record as a wifi adapter. A
                                        // BLE-transmitter handset is patched with its MAC; any
                                        // other handset just loads the stored wifi data.
                                        if(mCoinManager.isBleTransmitterDevice()){
                                            CoinLogger.debug(TAG,"isBleTransmitterDevice true");
                                            registerCoinWithWifi();
                                        }else{
                                            CoinLogger.debug(TAG,"isBleTransmitterDevice false");
                                            mCoinManager.initWifiInfo(deviceResponse);
                                        }
                                    }else{
                                        CoinLogger.debug(TAG,"is_wifi_adapter false, loading beacon info");
                                        mCoinManager.initBeaconsInfo(deviceResponse);
                                    }
                                }else{
                                    // registered on the server with the same credentials, but not locally
                                    CoinLogger.debug(TAG,"User is reinstall as same Credentials");
                                    // The local flag is restored first. Then the handset type and
                                    // the server record type decide: matching types load the
                                    // stored wifi or beacon data, and mismatched types send a
                                    // patch.
                                    mCoinManager.setCoinRegistered(true);
                                    if(deviceConfig.isWifiTransmitDevice()){
                                        CoinLogger.debug(TAG,"isWifiTransmitDevice : true");
                                        if(deviceResponse.is_wifi_adapter()){
                                            CoinLogger.debug(TAG,"is_wifi_adapter : true");
                                            mCoinManager.initWifiInfo(deviceResponse);
                                            mCoinManager.setTransmitMode(false);
                                        }else{

                                            CoinLogger.debug(TAG,"is_wifi_adapter : false , request for patch");
                                            registerCoinWithWifi();
                                        }
                                    }else{
                                        if(deviceResponse.is_wifi_adapter()){
                                            CoinLogger.debug(TAG,"isWifiTransmitDevice false, is_wifi_adapter : true , request for patch as beacon ");
                                            registerCoinnPatch(carrier_phone, carrier_name, carrier_email, null, storeNumber);
                                        }else{
                                            CoinLogger.debug(TAG,"isWifiTransmitDevice false, is_wifi_adapter : false , Load ble info");
                                            mCoinManager.initBeaconsInfo(deviceResponse);
                                            mCoinManager.startCoinnForTesting();
                                            mCoinManager.setTransmitMode(true);
                                        }
                                    }
                                }

                            }
                        }else{
                            //device is null , either it may be wifi or beacon device
                            registerCoinWithWifi();
                        }
                        CoinLogger.debug(TAG,String.valueOf(deviceResponse));
                    }
                    else{

                        // not registered yet: create the device
                        if (PermissionHelper.hasPermission(mContext,
                                Manifest.permission.READ_PHONE_STATE)) {
                            // Creating a device needs READ_PHONE_STATE; without it only an error
                            // log and a toast result. A handset that is not a wifi transmitter
                            // registers as a beacon with a null MAC. A wifi transmitter needs a
                            // non-empty MAC and phone, or nothing is sent.
                            if(!deviceConfig.isWifiTransmitDevice()){
                                registerCoinn(carrier_phone, name, emailId, null, storeNumber);
                            }else{
                                String macAddress = deviceConfig.getDeviceMacAddress();
                                CoinLogger.debug(TAG,"macAddress : "+ macAddress);

                                if(!TextUtils.isEmpty(macAddress)){
                                    mCoinManager.setTransmitMode(false);
                                    if(!TextUtils.isEmpty(carrier_phone)){
                                        registerCoinn(carrier_phone, carrier_name, carrier_email, macAddress, storeNumber);
                                    }
                                }
                            }
                        }else{
                            String msg = "Failed to bind with coin, Phone permission is not granted";
                            CoinLogger.error(TAG, msg);
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }

            @Override
            public void error(CoinnError error) {
                // Lookup failures pass through sendError with a null callback, so only the 401
                // relabelling runs and nothing is delivered.
                sendError(null, error);
            }
        });
    }

    /**
     * Patches the existing device with this handset's MAC, using the carrier fields stored by
     * registerAtCoinn. It does nothing if the MAC or the stored phone is empty.
     */
    public void registerCoinWithWifi(){
        String macAddress = deviceConfig.getDeviceMacAddress();
        CoinLogger.debug(TAG,"macAddress : "+ macAddress);

        if(!TextUtils.isEmpty(macAddress)){
            mCoinManager.setTransmitMode(false);
            if(!TextUtils.isEmpty(carrier_phone)){
                registerCoinnPatch(carrier_phone, carrier_name, carrier_email, macAddress, store_number);
            }
        }
    }


    /**
     * Looks up devices by phone number and delivers the result or the error to the callback. If
     * validate fails, no request is made and the callback is never called.
     */
    private void isCoinnMember(String mobileNo , final CoinnCallback<GetDevicesResponce> callback){

        if(validate()) {
            Call<GetDevicesResponce> getDevicesResponceCall = retrofitClient.isDeviceCreated(clientOuthHeader, mobileNo);
            getDevicesResponceCall.enqueue(new Callback<GetDevicesResponce>() {
                @Override
                public void onResponse(Call<GetDevicesResponce> call, Response<GetDevicesResponce> response) {
                    if (response.isSuccessful()) {
                        sendResponse(callback, response.body());
                    }else{
                        sendError(callback, response);
                    }
                }

                @Override
                public void onFailure(Call<GetDevicesResponce> call, Throwable t) {
                    sendError(callback,call,t);
                }

            });
        }
    }

    /**
     * Queries using the carrier number stored in CoinnManager, passing the literal 1 as the third
     * argument. As with the lookup, the callback is not called when validate fails.
     */
    public synchronized void isOrderCreated( final CoinnCallback<CreateDeviceResponse> callback){

        if(validate()) {

            final String mobileNo = mCoinManager.getCarrierNumber();

            Call<CreateDeviceResponse> isOrderCreatedCall = retrofitClient.isOrderCreated(clientOuthHeader, mobileNo ,1);

            isOrderCreatedCall.enqueue(new Callback<CreateDeviceResponse>() {
                @Override
                public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {
                    if (response.isSuccessful()) {
                        sendResponse(callback, response.body());
                    }else{
                        sendError(callback, response);
                    }
                }

                @Override
                public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {
                    sendError(callback,call,t);
                }

            });
        }
    }

    /**
     * Updates the device saved under DEVICE_ID, or 0 if none is saved, instead of creating one.
     * The OAuth header is rebuilt here from the current credentials rather than read from
     * clientOuthHeader.
     */
    private synchronized void registerCoinnPatch(@NonNull final String mobileNo, final String name, final String emailId, final String macAddress, @NonNull final String storeNumber) {
        if (validate()) {
            String header = "OAuth" + " " + clientID + ":" + clientSecret;

            final CreateDeviceRequest mCreateDeviceRequest = callManager.initCreateDeviceRequest(name, mobileNo, emailId, deviceConfig, macAddress, storeNumber);
            int deviceId = mPref.getInt("DEVICE_ID", 0);

            Call<CreateDeviceResponse> mCreateDeviceResponseCall = retrofitClient.getPatchDeviceResponse(header, deviceId, mCreateDeviceRequest);

            mCreateDeviceResponseCall.enqueue(new Callback<CreateDeviceResponse>() {
                @Override
                public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {

                    if (response.isSuccessful()) {
                        // On success the carrier number and the registered flag are saved. An
                        // empty MAC means beacon mode: beacon data is loaded, transmit mode is
                        // turned on and testing starts. Otherwise the wifi data is loaded and
                        // transmit mode is turned off.
                        mCoinManager.setCarrierNumber(mobileNo);
                        mCoinManager.setCoinRegistered(true);
                        CoinLogger.debug(TAG,response.body().toString());
                        mCoinManager.initWifiInfo(response.body());
                        if(TextUtils.isEmpty(macAddress)){
                            mCoinManager.initBeaconsInfo(response.body());
                            mCoinManager.setTransmitMode(true);
                            mCoinManager.startCoinnForTesting();
                        }else{
                            mCoinManager.initWifiInfo(response.body());
                            mCoinManager.setTransmitMode(false);
                        }
                    }else{
                        // A rejected patch clears the registered flag and goes to sendError
                        // without a callback. A transport failure is only logged and leaves the
                        // flag unchanged.
                        mCoinManager.setCoinRegistered(false);
                        sendError(null,response);
                    }
                }
                @Override
                public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {
                    CoinLogger.debug(TAG,t.getMessage());
                }
            });
        }
    }
    /**
     * Creates a new device record. Unlike the patch path, a success also starts the background
     * service before the beacon or wifi setup runs.
     */
    private synchronized void registerCoinn(@NonNull final String mobileNo, final String name, final String emailId, final String macAddress, @NonNull final String storeNumber) {
        if (validate()) {

            String header = "OAuth" + " " + clientID + ":" + clientSecret;

            final CreateDeviceRequest mCreateDeviceRequest = callManager.initCreateDeviceRequest(name, mobileNo, emailId, deviceConfig, macAddress, storeNumber);

            Call<CreateDeviceResponse> mCreateDeviceResponseCall = retrofitClient.getCreateDeviceResponse(header, mCreateDeviceRequest);

            mCreateDeviceResponseCall.enqueue(new Callback<CreateDeviceResponse>() {
                @Override
                public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {

                    if (response.isSuccessful()) {
                        mCoinManager.setCarrierNumber(mobileNo);
                        mCoinManager.setCoinRegistered(true);
                        startCoinService();
                        CoinLogger.debug(TAG,response.body().toString());
                        if(TextUtils.isEmpty(macAddress)){
                            mCoinManager.initBeaconsInfo(response.body());
                            mCoinManager.startCoinnForTesting();
                            mCoinManager.setTransmitMode(true);
                        }else{
                            mCoinManager.initWifiInfo(response.body());
                            mCoinManager.setTransmitMode(false);
                        }
                    }else{
                        // A rejected create clears the registered flag; a transport failure below
                        // is only logged.
                        mCoinManager.setCoinRegistered(false);
                        sendError(null,response);
                    }
                }

                @Override
                public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {
                    CoinLogger.debug(TAG,t.getMessage());
                }
            });
        }
    }

    /**
     * Builds the order through CoinCallManager. Success turns on cash-on-delivery tracking and
     * shows a toast. An HTTP error goes to sendError with no callback, and a transport failure
     * shows a toast that includes the throwable's message.
     */
    public synchronized void createOrder(String customerNumber, String billNumber, double paymentAmount, String deliveryBoyNumber, String vendorName, String merchantName, String address, double latitude, double longitude) {
        if (validate()) {
            final CreateOrderRequest mCreateOrderRequest = callManager.initOrderRequest(customerNumber, billNumber, paymentAmount, deliveryBoyNumber, vendorName, merchantName, address, latitude, longitude);

            Call<CreateOrderResponse> createOrderCall = retrofitClient.getOrderResponse( clientOuthHeader, mCreateOrderRequest);
            createOrderCall.enqueue(new Callback<CreateOrderResponse>() {
                @Override
                public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {
                    if (response.isSuccessful()) {
                        startCashOnDelevry(true);
                        Toast.makeText(mContext,"Order success..",Toast.LENGTH_LONG).show();
                    }else{
                        // error
                        sendError(null,response);
                    }
                }

                @Override
                public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                    CoinLogger.debug(TAG,t.getMessage());
                    Toast.makeText(mContext,"Order failed : "+t.getMessage(),Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    /**
     * Starts LocateMe, which tracks the handset in the background; a running service gets
     * another start command.
     */
    private void startCoinService() {
        mContext.startService(new Intent(mContext, LocateMe.class));
    }

    /**
     * Passes the flag straight to CoinnManager; createOrder calls this with true after a
     * successful order.
     */
    public synchronized void startCashOnDelevry(boolean isStart) {
        CoinLogger.debug(TAG, "startCashOnDelevry  isStart : " + isStart);
        mCoinManager.cashOnDelevryStarted(isStart);
    }

    /**
     * This getter and the three below return the values stored by the last registerAtCoinn call,
     * or null before any call; getCarrier_phone returns the normalised number.
     */
    public String getCarrier_email() {
        return carrier_email;
    }

    public String getCarrier_phone() {
        return carrier_phone;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public String getStore_number() {
        return store_number;
    }

}
