/*
 * Listens for broadcasts and, when Wi-Fi network state changes, stores whether Wi-Fi is connected
 * or connecting in CSSharedPreferences and tells the user with a long toast. Every action received
 * is logged, but only the network-state action changes anything.
 */
package com.drarolio.sirclepos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.drarolio.mysharedpreferences.CSSharedPreferences;

public class MyWiFiStateListener extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("TEMP", action);
        // Other actions, such as a plain Wi-Fi enable or disable broadcast, are logged and
        // otherwise ignored.
        if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(netInfo.getType()==ConnectivityManager.TYPE_WIFI){
                // The state is the broadcast's own, since ConnectivityManager may not have
                // recorded it yet.
                if(netInfo.isConnectedOrConnecting()){
                    CSSharedPreferences.setWifi(true);
                    Toast.makeText(context, R.string.WIFION, Toast.LENGTH_LONG).show();
                }
                else{
                    CSSharedPreferences.setWifi(false);
                    Toast.makeText(context, R.string.WIFIOFF, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
