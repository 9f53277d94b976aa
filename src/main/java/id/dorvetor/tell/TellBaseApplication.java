/*
 * Registers one receiver for "error_dialog" broadcasts when the app process starts, then sets up
 * the ads, API client and preference singletons with the application context. When a broadcast
 * arrives, the receiver reduces its "type" extra to one of three values and opens the bottom menu
 * activity in a new task, passing that value along.
 */
package id.dorvetor.tell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.multidex.MultiDexApplication;

import kotlin.text.StringsKt;

import id.dorvetor.tell.ads.AdsManager;
import id.dorvetor.tell.chat.api.TellApiClient;
import id.dorvetor.tell.data.analytics.ActivityPrefs;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.data.analytics.FragmentPrefs;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;
import id.dorvetor.tell.ui.activity.TellBottomMenuActivity;

public final class TellBaseApplication extends MultiDexApplication
{
    /**
     * The comparisons ignore case, so a "type" of "Server_Error" becomes "server_error". A missing
     * extra compares as null, matches neither value and becomes "unidentified_error". A null
     * intent launches nothing.
     */
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String errorType;
            final Intent menuIntent;
            if(intent != null)
            {
                menuIntent = new Intent(context, TellBottomMenuActivity.class);
                // The receiver starts the activity from the application context rather than an
                // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(StringsKt.equals(intent.getStringExtra("type"), "no_connection", true))
                {
                    errorType = "no_connection";
                }
                else
                {
                    if(StringsKt.equals(intent.getStringExtra("type"), "server_error", true))
                    {
                        errorType = "server_error";
                    } else
                    {
                        errorType = "unidentified_error";
                    }
                }
                menuIntent.putExtra("type", errorType);
                startActivity(menuIntent);
            }
        }
    };

    private final void registerErrorReceiver()
    {
        IntentFilter intentfilter;
        intentfilter = new IntentFilter("error_dialog");
        // The receiver is registered on the application, so it keeps receiving for as long as the
        // process lives.
        this.registerReceiver(errorReceiver, intentfilter);
    }

    public void onCreate()
    {
        super.onCreate();
        // The receiver is registered before the initializers run. The initializers receive the
        // application itself as their context.
        registerErrorReceiver();
        Context mContext = this;
        AdsManager.Companion.initialize(mContext);
        TellApiClient.helper.initialize(mContext);
        AppPreferences.accessor.initialize(mContext);
        ShareScreenPrefs.companion.initialize(mContext);
        ActivityPrefs.companion.initialize(mContext);
        FragmentPrefs.companion.initialize(mContext);
    }
}
