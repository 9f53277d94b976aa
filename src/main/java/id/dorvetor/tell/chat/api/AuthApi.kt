package id.dorvetor.tell.chat.api

import android.app.Activity
import id.dorvetor.tell.callback.FailureCallback
import id.dorvetor.tell.callback.MapCallback
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.state.TellState
import org.json.JSONObject

/**
 * Session calls of the auth service. Each one posts with the SecretKey header, as the login does,
 * and answers onMessage(title) on result_code 200, else onError(4006, title).
 */
class AuthApi {
    companion object {
        // Checks that the stored token's session is alive.
        fun checkLogin(patternHash: String, activity: Activity, listener: MessageCallback) {
            post("https://rest-auth.service.example/v1/auth/session", JSONObject(), patternHash, listener)
        }

        // Checks the app's key; also the second step of the login.
        fun checkLoginWithKey(patternHash: String, checkKey: String, listener: MessageCallback) {
            post("https://rest-auth.service.example/v1/auth/key", JSONObject().put("check_key", checkKey), patternHash, listener)
        }

        fun logout(patternHash: String, second: String, listener: MessageCallback) {
            post("https://rest-auth.service.example/v1/auth/logout", JSONObject(), patternHash, listener)
        }

        fun updateFcmId(patternHash: String, fcmId: String, listener: MessageCallback) {
            post("https://rest-auth.service.example/v1/auth/fcm", JSONObject().put("fcm_id", fcmId), patternHash, listener)
        }

        private fun post(url: String, body: JSONObject, patternHash: String, listener: MessageCallback) {
            TellApiClient.helper.sendPostRequest(url, body, object : FailureCallback {
                override fun onResponse(tellState: TellState) {
                    if (tellState.status == 200) {
                        listener.onMessage(tellState.title)
                    } else {
                        listener.onError(4006, tellState.title)
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    listener.onError(errorCode, errorMessage)
                }
            }, MapCallback { headers -> headers["SecretKey"] = patternHash })
        }
    }
}
