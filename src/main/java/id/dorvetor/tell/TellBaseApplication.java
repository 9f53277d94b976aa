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
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String string;
            final Intent intent2;
            if(intent != null)
            {
                intent2 = new Intent(context, TellBottomMenuActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(StringsKt.equals(intent.getStringExtra("type"), "no_connection", true))
                {
                    string = "no_connection";
                }
                else
                {
                    if(StringsKt.equals(intent.getStringExtra("type"), "server_error", true))
                    {
                        string = "server_error";
                    } else
                    {
                        string = "unidentified_error";
                    }
                }
                intent2.putExtra("type", string);
                startActivity(intent2);
            }
        }
    };

    private final void registerErrorReceiver()
    {
        IntentFilter intentfilter;
        intentfilter = new IntentFilter("error_dialog");
        this.registerReceiver((BroadcastReceiver) errorReceiver, intentfilter);
    }

    public void onCreate()
    {
        super.onCreate();
        registerErrorReceiver();
        Context mContext = (Context) this;
        AdsManager.Companion.initialize(mContext);
        TellApiClient.helper.initialize(mContext);
        AppPreferences.accessor.initialize(mContext);
        ShareScreenPrefs.companion.initialize(mContext);
        ActivityPrefs.companion.initialize(mContext);
        FragmentPrefs.companion.initialize(mContext);
    }
}
