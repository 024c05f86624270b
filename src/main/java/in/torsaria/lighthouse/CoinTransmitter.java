/*
 * Entry point through which an app drives coin transmission. init sets up the shared CoinnClient
 * with the application context and then creates the single CoinTransmitter, which getInstance()
 * hands out from then on. Most calls run only when CoinnManager.isCoinEnabled() is true, and they
 * forward either to CoinnClient for server work (registration, location, orders) or to
 * CoinnManager for local transmit state. Transmission starts only when cash on delivery is known
 * to have started, either from the stored flag or because the server reports at least one order.
 */
package in.torsaria.lighthouse;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import in.torsaria.lighthouse.coinnUtils.CoinnManager;
import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.CoinnClient;
import in.torsaria.lighthouse.network.response.CreateDeviceResponse;
import in.torsaria.lighthouse.network.sdk.CoinnCallback;
import in.torsaria.lighthouse.network.sdk.CoinnEnvironment;
import in.torsaria.lighthouse.network.sdk.CoinnError;

public class CoinTransmitter {

    /**
     * Holds the application context once construction ends, and is also used for the Toast shown
     * from the server callback.
     */
    private Context mContext;

    private static final String TAG = "CoinDelivery";

    /**
     * Set once by init and null until then.
     */
    private static CoinTransmitter instance;

    private CoinnClient client;

    private CoinnManager mCoinManager;

    /**
     * Double-checked creation: the outer null check skips locking after the first creation, and
     * the inner check stops two threads that both saw null from each building an instance. Only
     * init calls this.
     */
    private static CoinTransmitter getInstance(Context context) {
        if (instance == null) {
            synchronized (CoinTransmitter.class) {
                if (instance == null) {
                    instance = new CoinTransmitter(context);
                    CoinLogger.debug(TAG, "Coinn instance created");
                }
            }
        }

        return instance;
    }

    /**
     * This method will return instance of CoinnTransmitter,
     * or null if the SDK has not been initialized
     *
     * @return CoinnTransmitter
     */
    public static CoinTransmitter getInstance() {
        // Returns null when init has not run yet, so callers must check the result.
        if (instance == null)
            new NullPointerException("Coinn SDK is not initialized, Please call Coinn.init() from application");

        return instance;
    }

    private CoinTransmitter(Context context) {
        this.mContext = context;
        // CoinnClient.getInstance() is read here, which is why init sets up CoinnClient before
        // creating this instance.
        this.client = CoinnClient.getInstance();

        // Setting Application Context
        mContext = context.getApplicationContext();
        // CoinnManager is fetched with the application context assigned just above, not with the
        // raw constructor argument.
        mCoinManager = CoinnManager.getInstance(mContext);
    }


    /**
     * This method will enable or disabled
     * coinn logger (log)
     *
     * @param enable
     */
    public void enableLog(boolean enable) {
        if (enable)
            CoinLogger.enableLogs();
        else
            CoinLogger.disableLogs();

    }

    /**
     * This method will initialized coinn sdk,,, here you can set the Coinn Environment
     * <br>if No environment set then it will use default <code>CoinnEnvironment.PRODUCTION</code>
     *
     * @param context
     * @param clientID
     * @param clientSecret
     * @param environment
     */
    public static void init(@NonNull Context context, @NonNull String clientID, @NonNull String clientSecret,
                            @NonNull CoinnEnvironment environment) {
        // The application context is taken first so that CoinnClient and the singleton are given
        // it rather than a passed-in Activity.
        Context applicationContext = context.getApplicationContext();
        // Must come before getInstance, because the constructor reads the client this call sets
        // up.
        CoinnClient.init(applicationContext, clientID, clientSecret, environment);

        // Creating Coinn Instance
        getInstance(applicationContext);
    }


    /**
     * This method will initialized coinn sdk,,, by default it will work on coinn production environment
     * <code>CoinnEnvironment.PRODUCTION</code>
     *
     * @param context
     * @param clientID
     * @param clientSecret
     */
    public static void init(@NonNull Context context, @NonNull String clientID, @NonNull String clientSecret) {
        init(context, clientID, clientSecret, CoinnEnvironment.PRODUCTION);
    }

    /**
     * This method will Bind Logged in user with coinn at delivery,,,
     * it will register the device at coinn
     *
     * @param mobileNo
     * @param name
     * @param emailId
     * @param storeNumber
     */
    public void bindWithCoin(Activity activity, @NonNull String mobileNo, String name, String emailId,
                             @NonNull String storeNumber) {
        registerAtCoinn(activity, mobileNo, name, emailId, storeNumber);
    }


    private synchronized void registerAtCoinn(Activity activity, @NonNull String mobileNo, String name, String emailId,
                                              @NonNull String storeNumber) {

        // Below API 16 registration is skipped, with only the debug log from isJellybean. Both
        // numbers must be non-empty: an empty storeNumber, for example, logs an error and nothing
        // is sent. name and emailId may be null or empty.
        if (isJellybean()) {
            if (!TextUtils.isEmpty(mobileNo) && !TextUtils.isEmpty(storeNumber))
                client.registerAtCoinn(activity, mobileNo, name, emailId, storeNumber);
            else {
                CoinLogger.error(TAG, "device and store mobile number can not be Null/Empty");
            }
        }
    }

    public synchronized void updateLocation(double lattitude, double longitude) {

        // When coin is disabled the location is dropped without any log.
        if (mCoinManager.isCoinEnabled())
            client.updateLocation(lattitude, longitude);

    }

    public synchronized void startCashOnDelevry(boolean isStart) {

        // With coin disabled the flag is left unchanged.
        if (mCoinManager.isCoinEnabled()) {
            CoinLogger.debug(TAG,"startCashOnDelevry  isStart : "+ isStart);
            mCoinManager.cashOnDelevryStarted(isStart);
        }
    }

    public synchronized void startCoinTransmission() {

        if (mCoinManager.isCoinEnabled()) {
            CoinLogger.debug(TAG, "startTransmitCoinn");
            // Fast path: if the stored flag says cash on delivery has started, transmission begins
            // without asking the server.
            if (mCoinManager.isCashOnDelevryStarted())
                mCoinManager.startTransmittingCoinn();
            else
                client.isOrderCreated(new CoinnCallback<CreateDeviceResponse>() {
                    @Override
                    public void success(CreateDeviceResponse response) {
                        // At least one order counts as cash on delivery started, so the flag is
                        // stored true for the next call's fast path. A null response, null set or
                        // empty set stores false instead. The callback runs after this
                        // synchronized method has returned, so the lock does not cover it.
                        if (response != null && response.getOrder_set() != null && response.getOrder_set().size() > 0) {
                            mCoinManager.startTransmittingCoinn();
                            mCoinManager.cashOnDelevryStarted(true);
                        } else {
                            mCoinManager.cashOnDelevryStarted(false);
                            CoinLogger.debug(TAG, "can not start Transmitting Coinn,, waiting for cash on delevry,, call startCashOnDelevry() as true");
                            Toast.makeText(mContext, "Coin can't be transmitted,, waiting for cash on delevry", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void error(CoinnError error) {
                        // On error the flag keeps its value and nothing is transmitted.
                        CoinLogger.error(TAG, error.getMessage());
                    }
                });

        }
    }


    public synchronized void stopCoinTransmission() {

        if (mCoinManager.isCoinEnabled()) {
            // Transmission stops at once, before the server answers. The reply only decides
            // whether the flag is cleared.
            mCoinManager.stopTransmittingCoinn();
            // check the pending orders, else updates cash on delevry is started or not
            client.isOrderCreated(new CoinnCallback<CreateDeviceResponse>() {
                @Override
                public void success(CreateDeviceResponse response) {
                    // Only a non-null, empty order set clears the flag. A null response, a null
                    // set or an error leaves it as it was. For example, one pending order keeps it
                    // true, so the next start takes the fast path.
                    if (response != null && response.getOrder_set() != null && response.getOrder_set().size() < 1) {
                        mCoinManager.cashOnDelevryStarted(false);
                    }
                }

                @Override
                public void error(CoinnError error) {
                    CoinLogger.error(TAG, error.getMessage());
                }
            });
        }
    }

    public synchronized void createOrder(String customerNumber, String billNumber, double paymentAmount,
                                         String deliveryBoyNumber, String vendorName, String merchantName, String address, double latitude, double longitude) {

        // With coin disabled the order is not sent and nothing is logged.
        if (mCoinManager.isCoinEnabled())
            client.createOrder(customerNumber, billNumber, paymentAmount, deliveryBoyNumber, vendorName, merchantName, address, latitude, longitude);

    }


    /* This method will check whether the device is Jelly Bean (API 16) or above */
    public boolean isJellybean() {
        // Returns true for API 16 and above, and logs the version in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            CoinLogger.debug(TAG, "Mobile buid version is : " + Build.VERSION.SDK_INT);
        } else {
            CoinLogger.debug(TAG, "Coin would not support for version : " + Build.VERSION.SDK_INT);
            return false;
        }
        return true;
    }

}
