/*
 * Both public calls go through the private get helper, passing a lambda that turns the response
 * body into a model. get runs that lambda on tellState.message and hands the callback the response
 * title together with the parsed value. Errors from the transport reach the callback with their
 * own code and message. No call adds request headers.
 */
package id.dorvetor.tell.chat.api

import id.dorvetor.tell.callback.FailureCallback
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.model.AnnouncementModel
import id.dorvetor.tell.model2.TellDashboardDataModel
import id.dorvetor.tell.model2.TellPageState
import id.dorvetor.tell.state.TellState
import id.dorvetor.tell.support.click.TellUtils
import org.json.JSONObject

/**
 * The app version rules and the dashboard's headline and banners. Both answer onSuccess on
 * result_code 200, else onError(4006, title); a body that does not parse gives 4008.
 */
class DashboardApi {
    companion object {
        // position = the minimum version code, count = the prompt count, selected = maintenance.
        fun getVersion(listener: KeyValueCallback<TellPageState>) {
            get("https://backend.example/v1/version", listener) { values ->
                val state = TellPageState()
                // getInt throws when the key is missing or its value cannot be read as an int. get
                // catches that, so a single bad field fails the whole version check with 4008.
                state.position = values.getInt("min_version")
                state.count = values.getInt("prompt_count")
                // Maintenance is on only for exactly 1. A value of 0, 2 or any other number leaves
                // it off.
                state.setSelected(values.getInt("maintenance") == 1)
                state
            }
        }

        fun fetchDashboard(listener: KeyValueCallback<TellDashboardDataModel>) {
            get("https://backend.example/v1/dashboard", listener) { values ->
                val banners = ArrayList<AnnouncementModel>()
                // A missing or non-array "banner" fails the whole dashboard with 4008 instead of
                // showing no banners. An empty array gives an empty list.
                val array = values.getJSONArray("banner")
                for (i in 0 until array.length()) {
                    val item = array.getJSONObject(i)
                    val banner = AnnouncementModel()
                    // All six keys are required on every item. One banner without url_click
                    // discards every banner and the headline.
                    banner.setId(item.getString("id"))
                    banner.title = item.getString("announcement_title")
                    banner.message = item.getString("announcement_message")
                    banner.urlImage = item.getString("url_image")
                    banner.urlClick = item.getString("url_click")
                    banner.dateTime = item.getString("date_time")
                    // timeMillis is derived from the date_time text stored on the line above, so
                    // both fields describe the same moment.
                    banner.timeMillis = TellUtils.parseTimestamp(banner.dateTime)
                    banners.add(banner)
                }
                // The headline is read after the banners. If title or description is missing, this
                // throws and the banners already built are dropped.
                TellDashboardDataModel(values.getString("title"), values.getString("description"), banners)
            }
        }

        /**
         * Each caller supplies its own parse. Any exception thrown inside parse becomes 4008, not
         * only a JSON error.
         */
        private fun <T> get(url: String, listener: KeyValueCallback<T>, parse: (JSONObject) -> T) {
            // null is passed as the header callback, so no header is added, unlike AuthApi's
            // SecretKey.
            TellApiClient.helper.sendGetRequest(url, object : FailureCallback {
                override fun onResponse(tellState: TellState) {
                    if (tellState.status != 200) {
                        listener.onError(4006, tellState.title)
                        return
                    }
                    // The catch returns from onResponse, so onSuccess is never reached after a
                    // body that fails to build or parse.
                    val result = try {
                        parse(JSONObject(tellState.message))
                    } catch (e: Exception) {
                        listener.onError(4008, "Something failed")
                        return
                    }
                    // onSuccess sits outside the try, so an exception thrown by the listener
                    // itself is not turned into 4008.
                    listener.onSuccess(tellState.title, result)
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    listener.onError(errorCode, errorMessage)
                }
            }, null)
        }
    }
}
