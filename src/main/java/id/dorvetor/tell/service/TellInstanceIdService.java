/*
 * Reacts to Firebase instance-ID token refreshes by sending the new token through AuthApi, but
 * only when AppPreferences holds a non-empty user token. The outcome comes back through a
 * MessageCallback: an error message is shown as a short Toast, and a success message is ignored.
 */
package id.dorvetor.tell.service;

import android.widget.Toast;

import kotlin.text.StringsKt;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.chat.api.AuthApi;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.support.click.AppInfo;
import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Objective: Handle FirebaseInstanceIdService to obtain token keys
 *
 **/

public final class TellInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instanceId, "FirebaseInstanceId.getInstance()");
        final String token = instanceId.getToken();
        // With a null token nothing is sent on this refresh.
        if(token != null) {
            Intrinsics.checkExpressionValueIsNotNull(token, "it");
            this.registerToken(token);
        }
    }

    private void registerToken(final String token) {
        // An empty stored user token skips the request entirely, so no error Toast can appear
        // either.
        if (!StringsKt.equals(AppPreferences.accessor.getUserToken(), "", true)) {
            // Sends the pattern hash that AppInfo derives from the application context together
            // with the new token.
            AuthApi.Companion.updateFcmId(AppInfo.INSTANCE.getPatternHash(getApplicationContext()), token, new MessageCallback() {
                @Override
                public void onError(int code, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    Toast.makeText(TellInstanceIdService.this.getApplicationContext(), (CharSequence) message, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onMessage(String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                }
            });
        }
    }
}
