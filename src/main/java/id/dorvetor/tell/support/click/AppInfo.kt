/*
 * Reads facts about the installed app and device: entries from the application meta-data bundle,
 * the installed versionCode and the Android ID. getPatternHash and getCheckKey both fetch the
 * meta-data bundle and return an empty string when the package lookup fails.
 */
package id.dorvetor.tell.support.click

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import id.dorvetor.tell.model2.TellPageState
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppInfo {

    /**
     * Returns lowercase hex with two characters per digest byte, so a 32-byte digest gives 64
     * characters. It is empty when the bundle is missing or the named algorithm is unavailable.
     */
    fun getPatternHash(context: Context): String {
        // hex digest of the "pattern" meta-data value, using the algorithm named in "format"
        val hexString = StringBuilder()
        try {
            val ai = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData
            if (bundle != null) {
                var _key = bundle.getString("pattern")
                // the build variant is fixed at compile time
                if ("production".equals("development", true)) _key =
                    bundle.getString("pattern_development")
                else if ("production".equals("beta", true)) _key =
                    bundle.getString("pattern_beta")
                val md = MessageDigest.getInstance(bundle.getString("format"))
                md.update(_key!!.toByteArray())
                val digest = md.digest()
                for (b in digest) {
                    // Negative bytes print as their unsigned value, for example -1 as "ff", and
                    // %02x pads small ones, so 10 becomes "0a".
                    val hex = String.format("%02x", b)
                    hexString.append(hex)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return hexString.toString()
    }

    /**
     * True when model.position is at most the installed versionCode, for example position 40 with
     * versionCode 42.
     */
    fun isVersionSupported(activity: Activity, model: TellPageState): Boolean {
        val pInfo = activity.packageManager
                .getPackageInfo(activity.packageName, 0)
        val currentVersion: Int = pInfo.versionCode
        return model.position <= currentVersion
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getCheckKey(context: Context): String {
        try {
            val ai = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData
            // The constant comparison is always true, so the entry read is "check_key"; a missing
            // entry falls through to the empty string.
            val key = bundle.getString(
                if ("production".equals(
                        "production",
                        true
                    )
                ) "check_key" else "check_key_beta"
            )
            if (key != null) return key
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }
}
