/*
 * Stateless helpers for the app's UI and time handling, grouped in one object with no fields, so
 * each function can be called on its own in any order. Text sizes come from the text theme read
 * through AppPreferences.accessor combined with a size name, and comment avatars get a colour and
 * an icon from lookup tables. All date text uses the pattern yyyy-MM-dd HH:mm:ss in a fixed
 * GMT+07:00 zone: parseTimestamp turns such text into epoch milliseconds, formatDate turns
 * milliseconds back into text, and formatTimestamp and formatDateString step back one second
 * between the two. The rest posts a notification on a single channel, attaches one click listener
 * to many views, checks or requests a runtime permission, counts characters other than spaces and
 * line breaks, and puts an elapsed time into English words.
 */
package id.dorvetor.tell.support.click

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import de.hdodenhof.circleimageview.CircleImageView
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.AppPreferences
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TellUtils {

    /**
     * Returns a text size in pixels, since Resources.getDimension scales the dimen by the display
     * metrics. The theme string picks one of three dimen families (small_, large_ or normal_), and
     * type picks the member after a case-insensitive match against the size-name string resources.
     * For example, theme "TEXT_THEME_LARGE" with a type equal to type_text_size_small yields
     * R.dimen.large_small_text.
     */
    fun getTextSizeDimension(context: Context, type: String): Float {
        // The stored theme is compared case-insensitively with literal names, and any other value
        // uses the normal family. The preference is read again for the second check, so one call
        // may query it twice.
        if (AppPreferences.accessor.getTextTheme().equals("text_theme_small", ignoreCase = true)) {
            when {
                type.equals(context.getString(R.string.type_text_size_very_small), ignoreCase = true) -> return context.resources.getDimension(R.dimen.small_very_small_text)
                type.equals(context.getString(R.string.type_text_size_small), ignoreCase = true) -> return context.resources.getDimension(R.dimen.small_small_text)
                type.equals(context.getString(R.string.type_text_size_normal), ignoreCase = true) -> return context.resources.getDimension(R.dimen.small_normal_text)
                type.equals(context.getString(R.string.type_text_size_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.small_large_text)
                type.equals(context.getString(R.string.type_text_size_very_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.small_very_large_text)
                type.equals(context.getString(R.string.type_text_size_x_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.small_xlarge_text)
                else -> return context.resources.getDimension(R.dimen.small_normal_text)
            }
        } else if (AppPreferences.accessor.getTextTheme().equals("text_theme_large", ignoreCase = true)) {
            when {
                type.equals(context.getString(R.string.type_text_size_very_small), ignoreCase = true) -> return context.resources.getDimension(R.dimen.large_very_small_text)
                type.equals(context.getString(R.string.type_text_size_small), ignoreCase = true) -> return context.resources.getDimension(R.dimen.large_small_text)
                type.equals(context.getString(R.string.type_text_size_normal), ignoreCase = true) -> return context.resources.getDimension(R.dimen.large_normal_text)
                type.equals(context.getString(R.string.type_text_size_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.large_large_text)
                type.equals(context.getString(R.string.type_text_size_very_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.large_very_large_text)
                type.equals(context.getString(R.string.type_text_size_x_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.large_xlarge_text)
                else -> return context.resources.getDimension(R.dimen.large_normal_text)
            }
        } else {
            // Unlike the other two families, this when has no else, so an unknown type leaves it
            // and reaches the fallback below, which returns the same normal-normal size.
            when {
                type.equals(context.getString(R.string.type_text_size_very_small), ignoreCase = true) -> return context.resources.getDimension(R.dimen.normal_very_small_text)
                type.equals(context.getString(R.string.type_text_size_small), ignoreCase = true) -> return context.resources.getDimension(R.dimen.normal_small_text)
                type.equals(context.getString(R.string.type_text_size_normal), ignoreCase = true) -> return context.resources.getDimension(R.dimen.normal_normal_text)
                type.equals(context.getString(R.string.type_text_size_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.normal_large_text)
                type.equals(context.getString(R.string.type_text_size_very_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.normal_very_large_text)
                type.equals(context.getString(R.string.type_text_size_x_large), ignoreCase = true) -> return context.resources.getDimension(R.dimen.normal_xlarge_text)
            }
        }
        // Reached only from the normal-theme branch when type matched no size name, because every
        // path in the other two branches returns.
        return context.resources.getDimension(R.dimen.normal_normal_text)
    }

    // Formats the moment one second before the given timestamp
    fun formatTimestamp(timestamp: Long): String {
        // For example, a timestamp of 1000 ms formats epoch 0, which reads 07:00:00 because of the
        // GMT+07:00 zone.
        return try {
            formatDate("yyyy-MM-dd HH:mm:ss", timestamp - 1000)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Parses date with parseTimestamp, steps back one second and formats the result with the same
     * pattern and zone, so text ending in 00:00:00 comes back as the previous day at 23:59:59.
     * Text the parser rejects raises ParseException, which is printed, and an empty string is
     * returned.
     */
    fun formatDateString(date: String): String {
        return try {
            formatDate("yyyy-MM-dd HH:mm:ss", parseTimestamp(date) - 1000)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern in the US locale and a fixed GMT+07:00
     * zone, independent of the device zone, so the output lines up with what parseTimestamp reads.
     * A new SimpleDateFormat is made per call because that class is not thread-safe and must not
     * be shared across callers.
     */
    fun formatDate(pattern: String, time: Long): String {
        @SuppressLint("SimpleDateFormat")
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT+0700")
        return format.format(Date(time))
    }

    /**
     * Builds and posts a notification that opens intent when tapped and disappears once tapped.
     * Posting again with the same notificationId replaces the earlier notification instead of
     * adding a second one.
     */
    fun showNotification(context: Context, intent: Intent, title: String, message: String, notificationId: Int, flags: Int) {
        // The request code is the current millisecond count cut to Int, so calls made at different
        // moments get distinct PendingIntents rather than reusing one already issued for an equal
        // intent. On Android 12 and later, flags must include FLAG_IMMUTABLE or FLAG_MUTABLE, or
        // getActivity throws.
        val pendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), intent, flags)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O, and there a notification posted to a channel id that
        // was never created is not shown. Creating the channel on every call is harmless, because
        // for an existing id only the name and description can be updated this way, and
        // importance, lights and vibration keep their first values.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelName: CharSequence = context.getString(R.string.app_name)
            val channelDescription = context.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel("tell_notification_id", channelName, importance)
            notificationChannel.description = channelDescription
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(context, R.color.blue)
            // Vibration is enabled with a pattern of four zero-length segments.
            val pattern = longArrayOf(0, 0, 0, 0)
            notificationChannel.vibrationPattern = pattern
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The channel id must match the one registered above. Before O, the builder's own vibrate,
        // lights, defaults and priority settings apply instead of the channel's, and
        // setDefaults(0) turns off the default sound, vibration and lights there.
        val nBuilder = NotificationCompat.Builder(context, "tell_notification_id")
            .setSmallIcon(R.drawable.tell_logo_small)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0L))
            .setLights(ContextCompat.getColor(context, R.color.blue), 100, 100)
            .setDefaults(0)
            .setPriority(5)

        val notification = nBuilder.build()
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Sets a comment's avatar colour and icon from two string keys, each compared
     * case-insensitively against fixed names. A key that matches no name leaves that view's
     * current image untouched, so a recycled view keeps whatever it showed before.
     */
    fun applyCommentStyle(context: Context, imageView: CircleImageView, iconImageView: ImageView, iconId: String, colorId: String) {
        when {
            // ImageView loads a colour resource id passed to setImageResource as a solid colour
            // drawable, which fills the circle view.
            colorId.equals("roman", ignoreCase = true) -> imageView.setImageResource(R.color.roman)
            colorId.equals("elephant", ignoreCase = true) -> imageView.setImageResource(R.color.elephant)
            colorId.equals("hint_of_yellow", ignoreCase = true) -> imageView.setImageResource(R.color.hint_of_yellow)
            colorId.equals("golden_glow", ignoreCase = true) -> imageView.setImageResource(R.color.golden_glow)
            colorId.equals("sinbad", ignoreCase = true) -> imageView.setImageResource(R.color.sinbad)
            colorId.equals("dark_salmon", ignoreCase = true) -> imageView.setImageResource(R.color.dark_salmon)
            colorId.equals("green_vogue", ignoreCase = true) -> imageView.setImageResource(R.color.green_vogue)
            colorId.equals("silver_chalice", ignoreCase = true) -> imageView.setImageResource(R.color.silver_chalice)
            colorId.equals("lavender_grey", ignoreCase = true) -> imageView.setImageResource(R.color.lavender_grey)
            colorId.equals("reef", ignoreCase = true) -> imageView.setImageResource(R.color.reef)
            colorId.equals("downy", ignoreCase = true) -> imageView.setImageResource(R.color.downy)
            colorId.equals("travertine", ignoreCase = true) -> imageView.setImageResource(R.color.travertine)
            colorId.equals("lunar_green", ignoreCase = true) -> imageView.setImageResource(R.color.lunar_green)
            colorId.equals("hemp", ignoreCase = true) -> imageView.setImageResource(R.color.hemp)
            colorId.equals("lucky_point", ignoreCase = true) -> imageView.setImageResource(R.color.lucky_point)
        }

        when {
            // Icon keys do not always follow the drawable names. Some map to ic_svg_ drawables,
            // balloon maps to ic_svg_comment_baloon and chicken to ic_svg_comment_chicken_leg, so
            // each new key needs its own branch. These keys are separate from the colour keys, so
            // elephant is valid in both.
            iconId.equals("crown", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_crown)
            iconId.equals("tent", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_tent)
            iconId.equals("bear", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_bear)
            iconId.equals("panda", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_panda)
            iconId.equals("a", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_a)
            iconId.equals("banana", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_banana)
            iconId.equals("bus", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_bus)
            iconId.equals("carrot", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_carrot)
            iconId.equals("clothes_line", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_clothes_line)
            iconId.equals("cow", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_cow)
            iconId.equals("egg", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_egg)
            iconId.equals("film", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_film)
            iconId.equals("film_yellow", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_film_yellow)
            iconId.equals("koala", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_koala)
            iconId.equals("orange", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_orange)
            iconId.equals("potato", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_potato)
            iconId.equals("strawberry", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_strawberry)
            iconId.equals("sun", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_sun)
            iconId.equals("surf", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_surf)
            iconId.equals("tomato", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_tomato)
            iconId.equals("vespa", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_vespa)
            iconId.equals("water_melon", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_watermelon)
            iconId.equals("air_balloon", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_air_balloon)
            iconId.equals("apple", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_apple)
            iconId.equals("avocado", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_avocado)
            iconId.equals("balloon", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_baloon)
            iconId.equals("bee", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_bee)
            iconId.equals("candy", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_candy)
            iconId.equals("cat", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_cat)
            iconId.equals("chicken", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_chicken_leg)
            iconId.equals("coconut", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_coconut)
            iconId.equals("dinosaur", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_dinosaur)
            iconId.equals("honey", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_honey)
            iconId.equals("kiwi", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_kiwi)
            iconId.equals("lemon", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_lemon)
            iconId.equals("mango", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_mango)
            iconId.equals("onigiri", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_onigiri)
            iconId.equals("papaya", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_papaya)
            iconId.equals("pear", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_pear)
            iconId.equals("pineapple", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_pineapple)
            iconId.equals("sandwich", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_sandwich)
            iconId.equals("tea", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_tea)
            iconId.equals("grape", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_grape)
            iconId.equals("cherry", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_cherry)
            iconId.equals("durian", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_durian)
            iconId.equals("rambutan", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_rambutan)
            iconId.equals("spider", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_spider)
            iconId.equals("horse", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_horse)
            iconId.equals("tree", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_tree)
            iconId.equals("phone", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_phone)
            iconId.equals("desktop", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_desktop)
            iconId.equals("ice_cream", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_ice_cream)
            iconId.equals("fish", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_fish)
            iconId.equals("burger", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_burger)
            iconId.equals("game_console", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_game_console)
            iconId.equals("hot_dog", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_hot_dog)
            iconId.equals("elephant", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_elephant)
            iconId.equals("rat", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_rat)
            iconId.equals("fork", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_fork)
            iconId.equals("hippopotamus", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_hippopotamus)
            iconId.equals("penguin", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_penguin)
            iconId.equals("spoon", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_spoon)
            iconId.equals("totebag", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_totebag)
            iconId.equals("bad_apple", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_bad_apple)
            iconId.equals("cotton_candy", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_svg_comment_cotton_candy)
            iconId.equals("baba", ignoreCase = true) -> iconImageView.setImageResource(R.drawable.ic_comment_baba)
        }
    }

    /**
     * Gives every view passed the same listener, so that listener has to tell the views apart by
     * the view it receives. With no views passed, nothing happens.
     */
    fun setOnClickListeners(onClickListener: View.OnClickListener, vararg views: View) {
        for (v in views) {
            v.setOnClickListener(onClickListener)
        }
    }

    /**
     * Returns true when the permission is already held. On Android M and later, if it is not held,
     * it starts the system request and returns false at once, and the answer arrives later in the
     * activity's onRequestPermissionsResult with requestCode. Before M there are no runtime
     * grants, so the result is true there.
     */
    fun checkOrRequestPermission(activity: Activity, permission: String, requestCode: Int): Boolean {
        var isGranted = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                isGranted = false
            }
        }

        return isGranted
    }

    fun countVisibleChars(string: String): Int {
        // Removes every space and line break before measuring, so a, space, b, line break, c
        // counts 3. The length is in UTF-16 units, so a character outside the basic plane counts
        // 2.
        val charsVisibleCounter = string.replace(" ", "").replace("\n", "").replace(" " + "\u200d", "")
        return charsVisibleCounter.length
    }

    /**
     * Puts the time elapsed since time (epoch milliseconds) into English words, picking the
     * largest unit under which diff falls and truncating with integer division. For example, a
     * diff of 90,000 ms gives "1 minute ago", 47 hours gives "1 day ago", and 65 days gives "2
     * months ago", with a month taken as 30 days.
     */
    fun timeAgo(time: Long): String {
        val time_ago: String
        val diff = Date().time - time

        when {
            // Covers anything under one minute; a time in the future gives a negative diff and
            // also lands here.
            diff < (60 * 1000) -> {
                time_ago = "Few seconds ago"
            }
            diff < (60 * 60 * 1000) -> {
                val ago = (Date().time - time)/(1000 * 60)
                // The singular word is used only for a count of exactly 1; the same rule holds in
                // each branch below.
                time_ago = "$ago " + if (ago.toInt() == 1) {
                    "minute ago"
                } else {
                    "minutes ago"
                }
            }
            diff < (24 * 60 * 60 * 1000) -> {
                val ago = (Date().time - time)/(1000 * 60 * 60)
                time_ago = "$ago " + if (ago.toInt() == 1) {
                    "hour ago"
                } else {
                    "hours ago"
                }
            }
            // Thirty days in milliseconds is 2,592,000,000, above Int.MAX_VALUE of 2,147,483,647,
            // so this bound and the month divisor need the L suffix, while the smaller bounds fit
            // in Int.
            diff < (30 * 24 * 60 * 60 * 1000L) -> {
                val ago = (Date().time - time)/(1000 * 60 * 60 * 24)
                time_ago = "$ago " + if (ago.toInt() == 1) {
                    "day ago"
                } else {
                    "days ago"
                }
            }
            diff > 30 * 24 * 60 * 60 * 1000L -> {
                val ago = (Date().time - time)/(1000L * 60 * 60 * 24 * 30)
                time_ago = "$ago " + if (ago.toInt() == 1) {
                    "month ago"
                } else {
                    "months ago"
                }
            }
            else -> {
                time_ago = ""
            }
        }

        return time_ago
    }

    /**
     * Reads text in the pattern yyyy-MM-dd HH:mm:ss as GMT+07:00 wall time and returns epoch
     * milliseconds, the inverse of formatDate with that pattern. Text whose start does not match
     * throws ParseException. The parser is lenient by default, so out-of-range fields roll over,
     * and characters after the matched part are ignored.
     */
    @SuppressLint("SimpleDateFormat")
    fun parseTimestamp(patternTime: String): Long {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+0700")
        return dateFormat.parse(patternTime).time
    }
}
