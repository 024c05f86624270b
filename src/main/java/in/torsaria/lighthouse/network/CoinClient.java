/*
 * Wraps a Retrofit API in a process-wide singleton, and init must run before the other calls. init
 * stores the credentials and environment, and it builds the OAuth header and the Retrofit client
 * only when both credentials are non-empty. registerAtCoinn is the main entry point: it reads
 * DEVICE_ID from CoinPrefrence and looks the device up by phone or by id. It then either creates a
 * device (registerCoinn), patches it (registerCoinnPatch), or passes the server's record through
 * loadDeviceInfo to CoinManager. The carrier fields and isStore that registerAtCoinn sets are
 * shared state, read later by loadDeviceInfo, registerCoinWithWifi and setStoreType. Every request
 * is enqueued asynchronously, and its result goes through sendResponse or a sendError overload,
 * both of which accept a null callback.
 */
package in.torsaria.lighthouse.network;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import in.torsaria.lighthouse.Utils.CoinManager;
import in.torsaria.lighthouse.Utils.CoinPrefrence;
import in.torsaria.lighthouse.Utils.DeviceConfig;
import in.torsaria.lighthouse.Utils.PermissionHelper;
import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.request.CreateDeviceRequest;
import in.torsaria.lighthouse.network.request.CreateOrderRequest;
import in.torsaria.lighthouse.network.request.DeliveryLocation;
import in.torsaria.lighthouse.network.response.CreateDeviceResponse;
import in.torsaria.lighthouse.network.response.CreateOrderResponse;
import in.torsaria.lighthouse.network.response.GetDevicesResponce;
import in.torsaria.lighthouse.network.response.GetOrderResponse;
import in.torsaria.lighthouse.network.response.LocationUpdateResponse;
import in.torsaria.lighthouse.network.sdk.CoinCallManager;
import in.torsaria.lighthouse.network.sdk.CoinCallback;
import in.torsaria.lighthouse.network.sdk.CoinEnvironment;
import in.torsaria.lighthouse.network.sdk.CoinError;
import in.torsaria.lighthouse.network.sdk.CoinnAPI;
import in.torsaria.lighthouse.network.sdk.ErrorUtils;
import in.torsaria.lighthouse.network.sdk.RetroFitClientCoinn;
import in.torsaria.lighthouse.services.LocateMe;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoinClient {
    private static final String TAG = "CoinnClient";
    /**
     * Stays null until init first runs, because only the private getInstance(Context) assigns it.
     */
    private static CoinClient instance;
    private Context mContext;
    private CoinPrefrence mPref;
    /**
     * Set to true at the end of the first init whether or not validate passed. With an empty
     * secret, that first call creates no header or client, and a later init with good credentials
     * is skipped.
     */
    private boolean initialized = false;
    private CoinEnvironment environment;
    private String clientID;
    private String clientSecret;
    private CoinnAPI retrofitClient;
    /**
     * Built by init only when validate passes, in the form "OAuth <clientID>:<clientSecret>". The
     * lookup, order and location requests send it, while registerCoinn and registerCoinnPatch
     * rebuild the same string from the fields.
     */
    private static String clientOuthHeader;
    private DeviceConfig deviceConfig;
    /**
     * registerAtCoinn sets these three carrier fields, with the phone first passed through
     * mCoinManager.getPhone. setStoreType may fill carrier_phone from
     * mCoinManager.getCarrierNumber when it is null.
     */
    private String carrier_phone;
    private String carrier_name;
    private String carrier_email;
    private CoinManager mCoinManager;
    /**
     * The caller's store flag from registerAtCoinn. The register and patch methods invert it into
     * the beacon-transmitter flag of the device request.
     */
    private boolean isStore;
    private CoinCallManager callManager;


    /**
     * Double-checked creation. The context matters only on the first call; later calls return the
     * existing instance and ignore their argument.
     */
    private static CoinClient getInstance(Context context) {
        if (instance == null) {
            synchronized (CoinClient.class) {
                if (instance == null) {
                    instance = new CoinClient(context);
                    CoinLogger.debug(TAG, "CoinClient instance created");
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if init has not yet been called.
     */
    public static CoinClient getInstance() {
        return instance;
    }

    private CoinClient(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no reference to an Activity.
        mContext = context.getApplicationContext();
        mPref = CoinPrefrence.getInstance(mContext);
        callManager = CoinCallManager.getInstance(context);
        deviceConfig = DeviceConfig.getInstance(context);
        mCoinManager = CoinManager.getInstance(mContext);
    }

    public void enableLog(boolean isLogEnable) {
        if (isLogEnable) {
            CoinLogger.enableLogs();
        } else {
            CoinLogger.disableLogs();
        }
    }

    /**
     * Only the first call has any effect, because initialized guards the whole body.
     */
    public static void init(@NonNull Context context, @NonNull String clientID, @NonNull String clientSecret, @NonNull CoinEnvironment environment) {
        getInstance(context);
        if (!instance.initialized) {
            instance.environment = environment;
            CoinLogger.debug(TAG,"Init()"+ "clientID :"+clientID+"CoinnEnvironment :"+environment.getBaseUrl());
            instance.clientID = clientID;
            instance.clientSecret = clientSecret;
            if (!CoinLogger.isEnableLogs()) {
                CoinLogger.disableLogs();
            }
            if (instance.validate()) {
                // The static header is written only after validate succeeds, so with empty
                // credentials the header and retrofitClient both stay unset.
                clientOuthHeader = "OAuth " + clientID + ":" + clientSecret;
                instance.initRetrofitClient();
            }
            instance.initialized = true;
        }

    }

    /**
     * Falls back to SANDBOX when environment is null. The client is then fetched from
     * RetroFitClientCoinn after that class has been initialised with the environment.
     */
    private void initRetrofitClient() {
        if(environment == null){
            environment= CoinEnvironment.SANDBOX;
        }
        RetroFitClientCoinn.initRetroFitClient(environment);
        retrofitClient = RetroFitClientCoinn.getCoinnRetroFitClient();
        CoinLogger.debug(TAG,"initRetrofitClient()"+"CoinnEnvironment :"+environment.getBaseUrl());
    }

    /**
     * TextUtils.isEmpty treats null as empty, so this returns false before init has stored the
     * credentials. Most request methods call it first and return without calling their callback
     * when it fails.
     */
    private synchronized  boolean validate() {
        if (!TextUtils.isEmpty(clientID) && !TextUtils.isEmpty(clientSecret)) {
            CoinLogger.sdkDebug(TAG,"validate()"+ "clientID :"+clientID);
            return true;
        } else {
            CoinLogger.sdkDebug(TAG, "Please make sure ClientID and ClientSecret exists, clientID :"+clientID);
            return false;
        }


    }


    public String getClientID() {
        return clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }


    /**
     * A null callback makes delivery a no-op, which registerCoinnPatch and updateLocation rely on.
     */
    private <T> void sendResponse(CoinCallback callback, T response) {
        if (callback != null) {
            callback.success(response);
        }
    }

    /**
     * A 401 status is rewritten to UNAUTHORISED_ERROR before delivery. This change happens even
     * when the callback is null.
     */
    private void sendError(CoinCallback callback, CoinError error) {
        if (error.getStatusCode() == 401) {
            error.setErrorType(CoinError.Error.UNAUTHORISED_ERROR);
        }
        if (callback != null) {
            callback.error(error);
        }
    }

    /**
     * For HTTP responses that were not successful: ErrorUtils parses the body into a CoinError,
     * the error is delivered, and then its status and message are logged.
     */
    private void sendError(CoinCallback callback, Response response) {
        CoinError error = ErrorUtils.parseError(response);
        sendError(callback, error);
        CoinLogger.debug(TAG,error.getStatusCode() + error.getMessage());
    }

    /**
     * For transport failures: an IOException becomes a NETWORK_ERROR with a fixed message. Any
     * other Throwable keeps only a message that includes the call's executed and canceled flags,
     * and no error type is set here.
     */
    private void sendError(CoinCallback callback, Call call, Throwable t) {
        CoinLogger.debug(TAG,"Error : " + t.getMessage() + " , isExecuted " + call.isExecuted() + " , isCanceled " + call.isCanceled());
        CoinError error = new CoinError();
        if (t instanceof IOException) {
            error.setError(CoinError.Error.NETWORK_ERROR.toString());
            error.setErrorType(CoinError.Error.NETWORK_ERROR);
            error.setMessage("Network Connection Error");
        } else {
            error.setMessage("Error : " + t.getMessage() + " , isExecuted " + call.isExecuted() + " , isCanceled " + call.isCanceled());
        }
        sendError(callback, error);
    }


    /**
     * There are three routes. With no stored DEVICE_ID, the device is looked up by phone. With a
     * stored id but a different phone, the id is cleared and the method calls itself once more,
     * which then takes the phone route. Otherwise the device is looked up by id. Each route
     * reports true to the callback when it finds an existing device, or, on the phone route, after
     * a create request succeeds.
     */
    public synchronized void registerAtCoinn(@NonNull String phoneNo, String name, String emailId, boolean isStore, final CoinCallback<Boolean> callback) {
        carrier_phone = mCoinManager.getPhone(phoneNo);
        carrier_name = name;
        carrier_email = emailId;
        this.isStore = isStore;
        // A value of -1 means no device id has been stored.
        int deviceId = this.mPref.getInt("DEVICE_ID", -1);
        if (deviceId == -1) {
            CoinLogger.debug(TAG,"Device Id not found serching by Phone number : " + carrier_phone);
            isCoinnMember(carrier_phone, new CoinCallback<GetDevicesResponce>() {
                @Override
                public void success(GetDevicesResponce response) {
                    // A null body ends the flow here, and the callback is never called.
                    if (response != null) {
                        List<CreateDeviceResponse> devices = response.getObjects();
                        // When several devices match the phone, only the first one is used.
                        if (devices.size() > 0) {
                            CoinLogger.debug(TAG,"User has already registered");
                            CreateDeviceResponse createDeviceResponse = devices.get(0);
                            if (createDeviceResponse != null) {
                                // The caller is told true before loadDeviceInfo runs. If the first
                                // entry is null, nothing is reported.
                                sendResponse(callback, true);
                                loadDeviceInfo(createDeviceResponse);
                            }
                            CoinLogger.debug(TAG,String.valueOf(createDeviceResponse));
                        }else{
                            // A new registration happens only when READ_PHONE_STATE is granted.
                            // Otherwise the callback gets a PERMISSION_NOT_GRANTED error.
                            if (PermissionHelper.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
                                // A handset that does not transmit over Wi-Fi registers with no
                                // MAC, which is the beacon path. A Wi-Fi transmit handset needs a
                                // MAC. When the MAC is null or empty or the phone is empty,
                                // nothing is sent and the callback is never called.
                                if (!deviceConfig.isWifiTransmitDevice()) {
                                    registerCoinn(carrier_phone, name, emailId, null, CoinClient.this.isStore, callback);
                                } else {
                                    String mac = deviceConfig.getDeviceMacAddress();
                                    CoinLogger.debug(TAG,"macAddress : " + mac);
                                    if (!TextUtils.isEmpty(mac)) {
                                        // Transmit mode is switched off before the Wi-Fi
                                        // registration is sent.
                                        mCoinManager.setTransmitMode(false);
                                        if (!TextUtils.isEmpty(carrier_phone)) {
                                            registerCoinn(carrier_phone, CoinClient.this.carrier_name, CoinClient.this.carrier_email, mac, CoinClient.this.isStore, callback);
                                        }
                                    }
                                }
                            } else {
                                CoinLogger.error(TAG,"Failed to bind with coin, Phone permission is not granted");
                                CoinError coinError = new CoinError("Failed to bind with coin, Phone permission is not granted", "PERMISSION_NOT_GRANTED");
                                sendError(callback, coinError);
                            }
                        }
                    }
                }

                @Override
                public void error(CoinError error) {
                    sendError(callback, error);
                }
            });
        } else {
            // The phone is compared case-insensitively with CoinManager's stored number. On a
            // mismatch, DEVICE_ID is set to -1 before the recursive call, so that call takes the
            // phone-lookup route instead of looping.
            if(!carrier_phone.equalsIgnoreCase(mCoinManager.getCarrierNumber())){
                CoinLogger.error(TAG,"Phone number has changed");
                mPref.put("DEVICE_ID", -1);
                mPref.commit();
                registerAtCoinn(carrier_phone, carrier_name, carrier_email, this.isStore, callback);
            }else{
                // Looks the device up by its stored id. A null body means the callback is never
                // called.
                isCoinnMember(deviceId, new CoinCallback<CreateDeviceResponse>() {
                    @Override
                    public void success(CreateDeviceResponse s) {
                        CoinLogger.error(TAG,"Success to bind with coin");
                        if(s!=null){
                            sendResponse(callback,true);
                            loadDeviceInfo(s);
                        }
                    }

                    @Override
                    public void error(CoinError error) {
                        CoinLogger.error(TAG,"Failed to bind with coin, Error : " + error.getMessage());
                        sendError(callback, error);
                    }
                });
            }



        }

    }

    /**
     * Passes the record to mCoinManager.initDeviceResponce and starts LocateMe, then branches. If
     * the handset details changed, the device is patched, and a Wi-Fi record needs a non-empty
     * MAC. If the details are unchanged and the "is_coin_registerd" key exists, the stored Wi-Fi
     * or beacon info is loaded. If the key is absent, the device is reconciled as a reinstall.
     */
    private void loadDeviceInfo(CreateDeviceResponse createDeviceResponse) {
        mCoinManager.initDeviceResponce(createDeviceResponse);
        startCoinService();
        // CoinManager compares the current carrier name, email, phone and store flag with what it
        // holds.
        if(mCoinManager.isHandsetDetailsChanged(carrier_name,carrier_email,carrier_phone,isStore)){
            CoinLogger.debug(TAG,"User details changed");

            // When the server record is a Wi-Fi adapter, the patch carries this device's MAC. An
            // empty MAC or an empty phone means no patch is sent.
            if(createDeviceResponse.is_wifi_adapter()) {
                String macAddress = deviceConfig.getDeviceMacAddress();
                CoinLogger.debug(TAG, "macAddress : " + macAddress);
                if (!TextUtils.isEmpty(macAddress)) {
                    mCoinManager.setTransmitMode(false);
                    if (!TextUtils.isEmpty(carrier_phone)) {
                        registerCoinnPatch(carrier_phone, carrier_name, carrier_email, macAddress, isStore);
                    }
                }
            }else{
                registerCoinnPatch(carrier_phone, carrier_name, carrier_email, null, isStore);
            }
        } else {
            // This tests only whether the preference key exists, not its value.
            if (mPref.contains("is_coin_registerd")) {
                CoinLogger.debug(TAG,"User is already available");
                if (createDeviceResponse.is_wifi_adapter()) {
                    CoinLogger.debug(TAG,"is_wifi_adapter true");
                    // For a Wi-Fi record on a BLE transmitter, registerCoinWithWifi patches the
                    // record with the MAC instead of loading the Wi-Fi info.
                    if (mCoinManager.isBleTransmitterDevice()) {
                        CoinLogger.debug(TAG,"isBleTransmitterDevice true");
                        registerCoinWithWifi();
                    } else {
                        CoinLogger.debug(TAG,"isBleTransmitterDevice false");
                        mCoinManager.initWifiInfo(createDeviceResponse);
                    }
                } else {
                    CoinLogger.debug(TAG,"is_wifi_adapter false, loading beacon info");
                    mCoinManager.initBeaconsInfo(createDeviceResponse);
                }
            } else {
                // The reinstall table works as follows. A Wi-Fi device with a Wi-Fi record loads
                // the Wi-Fi info and turns transmit off. A Wi-Fi device with a beacon record is
                // patched with its MAC. A non-Wi-Fi device with a Wi-Fi record is patched with a
                // null MAC as a beacon. A non-Wi-Fi device with a beacon record loads the beacon
                // info, starts testing and turns transmit on.
                CoinLogger.debug(TAG,"User is reinstall as same Credentials, checking new devices");
                mCoinManager.setCoinRegistered(true);
                if (deviceConfig.isWifiTransmitDevice()) {
                    CoinLogger.debug(TAG,"isWifiTransmitDevice : true");
                    if (createDeviceResponse.is_wifi_adapter()) {
                        CoinLogger.debug(TAG,"is_wifi_adapter : true");
                        mCoinManager.initWifiInfo(createDeviceResponse);
                        mCoinManager.setTransmitMode(false);
                    } else {
                        CoinLogger.debug(TAG,"is_wifi_adapter : false , request for patch");
                        registerCoinWithWifi();
                    }
                } else {
                    if (createDeviceResponse.is_wifi_adapter()) {
                        CoinLogger.debug(TAG,"isWifiTransmitDevice false, is_wifi_adapter : true , request for patch as beacon ");
                        registerCoinnPatch(carrier_phone, carrier_name, carrier_email, null, isStore);
                    } else {
                        CoinLogger.debug(TAG,"isWifiTransmitDevice false, is_wifi_adapter : false , Load ble info");
                        mCoinManager.initBeaconsInfo(createDeviceResponse);
                        mCoinManager.startCoinnForTesting();
                        mCoinManager.setTransmitMode(true);
                    }
                }

            }
        }
    }



    /**
     * Depends on carrier_phone having been set. If registerAtCoinn has not run, the phone is null
     * and nothing is sent. The patch itself still needs a stored DEVICE_ID.
     */
    public void registerCoinWithWifi() {
        String mac = deviceConfig.getDeviceMacAddress();
        CoinLogger.debug(TAG,"macAddress : " + mac);
        if (!TextUtils.isEmpty(mac)) {
            mCoinManager.setTransmitMode(false);
            if (!TextUtils.isEmpty(carrier_phone)) {
                registerCoinnPatch(carrier_phone, carrier_name, carrier_email, mac, isStore);
            }
        }

    }

    /**
     * Runs the phone lookup only when validate passes. If it fails, the callback is never called.
     * A successful response passes its body to the callback, and that body may be null.
     */
    private void isCoinnMember(String carrier_phone, CoinCallback<GetDevicesResponce> callback) {
        if (validate()) {

            CoinLogger.debug(TAG,"deviceId  not found searching by Phone number : " + carrier_phone);
            Call<GetDevicesResponce> responceCall = retrofitClient.isDeviceCreated(clientOuthHeader, carrier_phone);
            responceCall.enqueue(new Callback<GetDevicesResponce>() {
                @Override
                public void onResponse(Call<GetDevicesResponce> call, Response<GetDevicesResponce> response) {
                    if(response.isSuccessful()){
                        sendResponse(callback,response.body());
                    }else{
                        sendError(callback,response);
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
     * Uses the retrofitClient and clientOuthHeader that init prepared, and forwards the body or
     * the error to the callback.
     */
    private void isCoinnMember(int deviceId, CoinCallback<CreateDeviceResponse> callback) {
        CoinLogger.debug(TAG,"deviceId is found searching by Device Id  : " + deviceId);
        Call<CreateDeviceResponse> responceCall = retrofitClient.getDeviceInfo(clientOuthHeader, deviceId);
        responceCall.enqueue(new Callback<CreateDeviceResponse>() {
            @Override
            public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {
                if(response.isSuccessful()){
                    sendResponse(callback,response.body());
                }else{
                    sendError(callback,response);
                }
            }

            @Override
            public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {
                sendError(callback,call,t);
            }
        });

    }

    /**
     * Patches the stored device and has no caller callback, so its errors reach sendError with
     * null and are only logged. For example, isStore true builds a request whose
     * beacon-transmitter flag is false.
     */
    private synchronized void registerCoinnPatch(@NonNull String phoneNo, String name, String emailId, final String macAddress, boolean isStore) {
        if (!validate()) return;
        String outhToken = "OAuth " + clientID + ":" + clientSecret;
        final boolean isBeaconTreanmitter = !isStore;
        CreateDeviceRequest deviceRequest = callManager.initCreateDeviceRequest(name, phoneNo, emailId, deviceConfig, macAddress, isBeaconTreanmitter);
        // The request is built before this check, and with no stored id the method returns without
        // sending anything.
        final int deviceId = mPref.getInt("DEVICE_ID", -1);
        if (deviceId == -1) return;
        Call<CreateDeviceResponse> responceCall = retrofitClient.getPatchDeviceResponse(outhToken, deviceId, deviceRequest);
        responceCall.enqueue(new Callback<CreateDeviceResponse>() {
            @Override
            public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {
                if (response.isSuccessful()) {
                    // A successful patch marks the device registered and passes the body to
                    // initWifiInfo.
                    mCoinManager.setCoinRegistered(true);
                    CoinLogger.debug(TAG,response.body().toString());
                    mCoinManager.initWifiInfo(response.body());
                    // An empty MAC means a beacon registration: beacon info is loaded, transmit is
                    // turned on and testing starts. With a MAC, the Wi-Fi info is used and
                    // transmit is turned off.
                    if (TextUtils.isEmpty(macAddress)) {
                        mCoinManager.initBeaconsInfo(response.body());
                        mCoinManager.setTransmitMode(true);
                        mCoinManager.startCoinnForTesting();
                    } else {
                        mCoinManager.initWifiInfo(response.body());
                        mCoinManager.setTransmitMode(false);
                    }

                } else {
                    // A failed patch marks the device as not registered. A transport failure below
                    // is only logged and leaves the registered flag unchanged.
                    mCoinManager.setCoinRegistered(false);
                    sendError(null, response);
                }
            }

            @Override
            public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {
                CoinLogger.debug(TAG,t.getMessage());
            }
        });
    }

    /**
     * Creates a new device. On success it reports true to the callback first, then starts
     * LocateMe, marks the device registered, and loads either beacon or Wi-Fi info depending on
     * whether a MAC was supplied.
     */
    private synchronized void registerCoinn(@NonNull String phoneNo, String name, String emailId, final String macAddress, boolean isStore, final CoinCallback<Boolean> callback) {
        if (!validate()) return;
        String outhToken = "OAuth " + clientID + ":" + clientSecret;

        final boolean isBeaconTreanmitter = !isStore;
        CreateDeviceRequest deviceRequest = callManager.initCreateDeviceRequest(name, phoneNo, emailId, deviceConfig, macAddress, isBeaconTreanmitter);
        Call<CreateDeviceResponse> responceCall = retrofitClient.getCreateDeviceResponse(outhToken, deviceRequest);
        responceCall.enqueue(new Callback<CreateDeviceResponse>() {
            @Override
            public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {
                if (response.isSuccessful()) {
                    sendResponse(callback, true);
                    startCoinService();
                    mCoinManager.setCoinRegistered(true);
                    CoinLogger.debug(TAG,response.body().toString());
                    // A store message is shown as a Toast only when the response has a store and
                    // its message is non-empty.
                    if (response.body().getStore() != null) {
                        if (!TextUtils.isEmpty(response.body().getStore().getMessage())) {
                            Toast.makeText(mContext, response.body().getStore().getMessage(), Toast.LENGTH_SHORT).show();
                            CoinLogger.debug(TAG,response.body().getStore().getMessage());
                        }
                    }
                    if (TextUtils.isEmpty(macAddress)) {
                        mCoinManager.initBeaconsInfo(response.body());
                        mCoinManager.startCoinnForTesting();
                        mCoinManager.setTransmitMode(true);
                    } else {
                        mCoinManager.initWifiInfo(response.body());
                        mCoinManager.setTransmitMode(false);
                    }
                } else {
                    // A rejected create marks the device as not registered and forwards the parsed
                    // error to the caller.
                    mCoinManager.setCoinRegistered(false);
                    sendError(callback, response);
                }
            }

            @Override
            public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {
                CoinLogger.debug(TAG,t.getMessage());
                sendError(callback,call,t);
            }
        });

    }

    /**
     * Queries using CoinManager's stored carrier number rather than the carrier_phone field, so it
     * works without registerAtCoinn having run in this process. It returns silently, without
     * calling the callback, when validate fails.
     */
    public synchronized void isOrderCreated(final CoinCallback<CreateDeviceResponse> callback) {
        if (!validate()) return;
        final String carrier_phone = mCoinManager.getCarrierNumber();
        Call<CreateDeviceResponse> responceCall = retrofitClient.isOrderCreated(clientOuthHeader, carrier_phone, 1);
        responceCall.enqueue(new Callback<CreateDeviceResponse>() {
            @Override
            public void onResponse(Call<CreateDeviceResponse> call, Response<CreateDeviceResponse> response) {
                if (response.isSuccessful()) {
                    sendResponse(callback, response.body());
                } else {
                    sendError(callback, response);
                }
            }

            @Override
            public void onFailure(Call<CreateDeviceResponse> call, Throwable t) {
                sendError(callback, call, t);
            }
        });
    }

    /**
     * On success, order mode is enabled before the caller is told. A transport failure shows a
     * Toast and reaches the callback as an error.
     */
    public synchronized void createOrder(String customerNumber, String billNumber, double paymentAmount,
                                         String deliveryBoyNumber, String vendorName, String merchantName, String address, double latitude, double longitude,
                                         final CoinCallback<CreateOrderResponse> callback) {

        if (!validate()) return;

        // CoinCallManager assembles the order request from the arguments as given.
        CreateOrderRequest orderRequest = callManager.initOrderRequest(customerNumber, billNumber, paymentAmount, deliveryBoyNumber, vendorName, merchantName, address, latitude, longitude);

        Call<CreateOrderResponse> responceCall = retrofitClient.createOrderResponse(clientOuthHeader, orderRequest);

        responceCall.enqueue(new Callback<CreateOrderResponse>() {
            @Override
            public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {
                if (response.isSuccessful()) {
                    // Order mode is enabled before the callback sees the response.
                    mCoinManager.setOrderEnableMode(true);
                    sendResponse(callback, response.body());
                } else {
                    sendError(callback, response);
                }
            }

            @Override
            public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                CoinLogger.debug(TAG,t.getMessage());
                // The Toast shows the Throwable's message, and the error is then also delivered to
                // the callback.
                Toast.makeText(mContext, "Order failed : " + t.getMessage(), Toast.LENGTH_LONG).show();
                sendError(callback, call, t);
            }
        });


    }

    /**
     * Needs both valid credentials and a stored DEVICE_ID. If either is missing, it returns
     * without calling the callback.
     */
    public void getOrderDetails(final CoinCallback<GetOrderResponse> callback) {

        if (!validate()) return;
        int deviceID = mPref.getInt("DEVICE_ID", -1);
        if (deviceID == -1) return;
        Call<GetOrderResponse> responceCall = retrofitClient.getOrder(clientOuthHeader, deviceID);

        responceCall.enqueue(new Callback<GetOrderResponse>() {
            @Override
            public void onResponse(Call<GetOrderResponse> call, Response<GetOrderResponse> response) {

                if (response.isSuccessful()) {
                    sendResponse(callback, response.body());
                } else {
                    sendError(callback, response);
                }
            }

            @Override
            public void onFailure(Call<GetOrderResponse> call, Throwable t) {
                sendError(callback, call, t);
            }
        });

    }

    public String getCarrier_email() {
        return carrier_email;
    }

    public String getCarrier_phone() {
        return carrier_phone;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public boolean isStore() {
        return isStore;
    }

    /**
     * Acts only when the new flag differs from the store type held by CoinManager. The patch then
     * sends the current carrier fields, and the name and email may be null if registerAtCoinn has
     * not run. A Wi-Fi transmit device also needs a non-empty MAC, or nothing is sent.
     */
    public void setStoreType(boolean isStore) {
        CoinLogger.debug(TAG,"isStore : " + isStore);
        if(isStore != mCoinManager.isStoreType()){
            CoinLogger.debug(TAG,"Store is changed to,  isStore " + isStore);
            // Falls back to the stored carrier number, so a store change can be sent without a
            // fresh registerAtCoinn.
            if(carrier_phone == null){
                carrier_phone = mCoinManager.getCarrierNumber();
            }
            if(!TextUtils.isEmpty(carrier_phone)){
                CoinLogger.debug(TAG,"Store is changed to,  carrier_phone : " + carrier_phone);

                if (!deviceConfig.isWifiTransmitDevice()) {
                    registerCoinnPatch(carrier_phone, carrier_name, carrier_email, null, isStore);
                } else {
                    String mac = deviceConfig.getDeviceMacAddress();
                    CoinLogger.debug(TAG,"macAddress : " + mac);
                    if (!TextUtils.isEmpty(mac)) {
                        mCoinManager.setTransmitMode(false);
                        if (!TextUtils.isEmpty(carrier_phone)) {
                            registerCoinnPatch(carrier_phone, carrier_name, carrier_email, mac, isStore);
                        }
                    }
                }
            }
        }else{
            CoinLogger.debug(TAG,"Store Type is not changed,   new changeType " + isStore + " , old Type " + mCoinManager.isStoreType());
        }

    }

    /**
     * Starts LocateMe through the application context. It is called from loadDeviceInfo and after
     * a successful create.
     */
    private void startCoinService() {
        CoinLogger.debug(TAG,"startCoinService()");
        Intent lighthourService = new Intent(mContext,LocateMe.class);
        mContext.startService(lighthourService);
    }

    /**
     * Sends this device's location using its stored DEVICE_ID and returns silently when the id is
     * -1. The isStore argument goes into the location request, separate from the isStore field.
     */
    public  synchronized void  updateLocation(double latitude, double longitude, boolean isStore) {
        if (!validate()) return;
        DeliveryLocation deliveryLocation = null;
        deliveryLocation = callManager.initLastLocation(latitude,longitude,isStore);

        int deviceId = mPref.getInt("DEVICE_ID",-1);
        if(deviceId ==-1)return;

         Call<LocationUpdateResponse> locationUpdateResponceCall = retrofitClient.updateLocation(clientOuthHeader, deviceId, deliveryLocation);
         locationUpdateResponceCall.enqueue(new Callback<LocationUpdateResponse>() {
             @Override
             public void onResponse(Call<LocationUpdateResponse> call, Response<LocationUpdateResponse> response) {
                 if(response.isSuccessful()){
                        // A successful body is passed to CoinManager. Failures use a null
                        // callback, so they are only logged.
                        mCoinManager.locationUpdateResponce(response.body());
                 }else{
                     sendError(null, response);
                 }
             }

             @Override
             public void onFailure(Call<LocationUpdateResponse> call, Throwable t) {
                 CoinLogger.debug(TAG,"LocationUpdateResponse, : response  "+t.getMessage());
                 sendError(null,call,t);
             }
         });
    }

}
