/*
 * Copies the boolean extra CASH_ON_DELEVRY_KEY from each received broadcast into CoinnPrefrence
 * under the same key and commits it right away. A missing extra is stored as false.
 */
package in.torsaria.lighthouse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;

public class ServerUpdateDeleveryReceiver extends BroadcastReceiver {
    private CoinnPrefrence cPref;
    boolean isCashOndelevryStarted;

    @Override
    public void onReceive(Context context, Intent intent) {
        cPref = CoinnPrefrence.getInstance(context);
        isCashOndelevryStarted = intent.getBooleanExtra("CASH_ON_DELEVRY_KEY", false);
        cPref.put("CASH_ON_DELEVRY_KEY", isCashOndelevryStarted);
        cPref.commit();

    }
}
