/*
 * Sends a login request and stores the session it returns. login builds a JSON body from a
 * TellTextConfig plus the stored device id, and posts it through the shared TellApiClient helper
 * with two callbacks: LoginHeaderCallback adds a header taken from the same config, and
 * LoginResponseCallback reads the reply. On status 200 the reply's token, the name sent in the
 * body and, if present, the reply's id are written to AppPreferences before the listener gets the
 * reply title; other outcomes reach the listener as error codes.
 */
package id.dorvetor.tell.chat.api;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.MapCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.model2.TellTextConfig;
import id.dorvetor.tell.state.TellState;

public final class LoginApi extends TellApiClient {

    /**
     * Single helper instance, created when the class loads; callers reach login through it.
     */
    public static final LoginApiHelper Companion = new LoginApiHelper(null);

    protected LoginApi() {
        super(null);
    }

    public static final class LoginApiHelper {
        private LoginApiHelper() {
        }

        /**
         * The marker argument is ignored and construction is delegated to the private constructor.
         */
        public LoginApiHelper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Body fields come from the config getters: google_id from button text, name from
         * subtitle, email from image URL and fcm_id from button URL. device_id is read from
         * preferences at call time and device_type is fixed to "Android". Any exception from put
         * is rethrown unchanged through sneakyThrow.
         */
        private final JSONObject toLoginJson(TellTextConfig tellTextConfig) {
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject();
                jSONObject.put("google_id", tellTextConfig.getButtonText());
                jSONObject.put("name", tellTextConfig.getSubtitle());
                jSONObject.put("email", tellTextConfig.getImageUrl());
                jSONObject.put("fcm_id", tellTextConfig.getButtonUrl());
                jSONObject.put("device_id", AppPreferences.accessor.getDeviceId());
                jSONObject.put("device_type", "Android");
                return jSONObject;
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        /**
         * Both arguments must be non-null or checkNotNullParameter throws before any request is
         * sent. The subtitle is handed to the response callback so the name saved on success is
         * the same one that went into the body.
         */
        public final void login(TellTextConfig tellTextConfig, MessageCallback messageCallback) {
            Intrinsics.checkNotNullParameter(tellTextConfig, "loginModel");
            Intrinsics.checkNotNullParameter(messageCallback, "listener");
            TellApiClient.helper.sendPostRequest("https://rest-auth.service.example/v1/login", toLoginJson(tellTextConfig), new LoginResponseCallback(messageCallback, tellTextConfig.getSubtitle()), new LoginHeaderCallback(tellTextConfig));
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static final class LoginResponseCallback implements FailureCallback {
            final MessageCallback listener;
            // The name sent in the login body, kept with the token once the login succeeds.
            final String name;

            LoginResponseCallback(MessageCallback messageCallback, String name) {
                this.listener = messageCallback;
                this.name = name;
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                this.listener.onError(code, message);
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onResponse(TellState tellState) {
                Intrinsics.checkNotNullParameter(tellState, "model");
                // Any status other than 200 goes to the listener as error 4006 with the reply
                // title, and nothing is stored.
                if (tellState.getStatus() == 200) {
                    try {
                        JSONObject jSONObject = new JSONObject(tellState.getMessage());
                        AppPreferences.Accessor preferences = AppPreferences.accessor;
                        // getString throws JSONException when "token" is absent, which lands in
                        // the catch below and reports 4008; at that point nothing has been stored
                        // yet.
                        String token = jSONObject.getString("token");
                        Intrinsics.checkNotNullExpressionValue(token, "jsonObject.getString(TellConstant.KEY_TOKEN)");
                        preferences.setUserToken(token);
                        // The stored name is the subtitle captured at request time, not a value
                        // from the reply.
                        preferences.setUserName(name);
                        // The id key is optional; when it is missing, the previously stored user
                        // id is left as it is.
                        if (jSONObject.has("id")) {
                            AppPreferences.Accessor accessor = AppPreferences.accessor;
                            String userId = jSONObject.getString("id");
                            Intrinsics.checkNotNullExpressionValue(userId, "jsonObject.getString(TellConstant.KEY_ID)");
                            accessor.setIdUser(userId);
                        }
                        // The listener is called only after token, name and id have been written,
                        // so it can read them from AppPreferences.
                        this.listener.onMessage(tellState.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply message that is not valid JSON also ends here.
                        this.listener.onError(4008, "Something failed");
                    }
                } else {
                    this.listener.onError(4006, tellState.getTitle());
                }
            }
        }

        public static final class LoginHeaderCallback implements MapCallback {
            final TellTextConfig loginModel;

            LoginHeaderCallback(TellTextConfig tellTextConfig) {
                this.loginModel = tellTextConfig;
            }

            @Override // id.dorvetor.tell.callback.MapCallback
            public void onResult(HashMap<String, String> hashMap) {
                Intrinsics.checkNotNullParameter(hashMap, "hashMap");
                // Puts the config's header text under "SecretKey" into the map the client passes
                // in, replacing any existing entry with that key.
                hashMap.put("SecretKey", this.loginModel.getHeaderText());
            }
        }
    }
}
