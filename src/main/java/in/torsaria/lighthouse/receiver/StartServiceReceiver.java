/*
 * Starts the LocateMe service whenever any broadcast reaches this receiver, including the wake-up
 * alarm that LocateMe sets before it stops itself.
 */
package in.torsaria.lighthouse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.torsaria.lighthouse.services.LocateMe;

public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        context.startService(new Intent(context, LocateMe.class));
    }
}
