/*
 * Drives the message screen the way a device reaches it: a data-only push goes into the messaging
 * service, the notification it posts is read back from the shadowed NotificationManager, and the
 * activity is built from that notification's saved content intent. Before each test the backend is
 * reset, an app session is signed in, and the image loader's provider is started. The two tests
 * cover the two payload kinds, a deleted-story notice and an announcement, and check the texts
 * each shows and where its back arrow and image lead.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.service.TellMessageService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The message screen, opened by tapping a deleted-story or announcement notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreenJobTest {

    @Before
    public void setUp() {
        // Reset comes before the sign-in, so the session created next is the one this test runs
        // with.
        Backend.reset();
        Backend.loginApp("message", "Jo");
        // the device starts the image loader's provider with the app, as its merged manifest says
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** FCM hands the service the push (the device's part); the user taps its notification. */
    static TellMessageActivity openPush(Map<String, String> data) {
        // Building the service through Robolectric runs its create step before onMessageReceived,
        // and the RemoteMessage carries only the data map passed in, as a data push would.
        Robolectric.buildService(TellMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("tell").setData(data).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric gives each test a fresh application, so the only posted notification is the
        // one just sent and get(0) is it; the saved intent is the one its PendingIntent would
        // deliver on a tap.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // setup() runs create, start and resume, so the views are filled before any assertion
        // reads them.
        return Robolectric.buildActivity(TellMessageActivity.class, open).setup().get();
    }

    @Test
    public void deletedStoryNoticeShowsItsTitleMessageDateAndTheStory() {
        // Map.of throws on duplicate keys and null values, so each payload field here appears
        // exactly once.
        TellMessageActivity screen = openPush(Map.of("notification_type", "deleted", "title", "Story removed",
                "message", "It broke the rules", "post", "A story that broke the rules", "date_time", "2024-05-01 10:30:00"));
        // The toolbar title follows notification_type: this deleted notice shows "Notification",
        // while the announcement test expects "Announcement".
        assertEquals("Notification", StartUpJobTest.text(screen, R.id.toolbarTitleTextView));
        assertEquals("Story removed", StartUpJobTest.text(screen, R.id.deletedTitleTextView));
        assertEquals("It broke the rules", StartUpJobTest.text(screen, R.id.deletedDescriptionTextView));
        // The payload's date-time is expected back as day, short month name, year and
        // hours:minutes, with the seconds dropped.
        assertEquals("01 May 2024 10:30", StartUpJobTest.text(screen, R.id.deletedPlaceAndTimeTextView));
        assertEquals("A story that broke the rules", StartUpJobTest.text(screen, R.id.deletedStoryTextView));
        // Tapping the toolbar's back arrow must finish the screen.
        screen.findViewById(R.id.toolbarBackImageView).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the image is decoded for real
    public void announcementShowsItsImageTitleAndMessageAndATapOpensItsLink() {
        // The payload carries both a plain title and message and the announcement's own title and
        // message; the assertions below expect the announcement ones on screen.
        TellMessageActivity screen = openPush(Map.of("notification_type", "announcement", "title", "News",
                "message", "Read this", "id", "9", "announcement_title", "New tiles", "announcement_message",
                "Six of them", "url_image", "https://backend.example/banners/1.png", "url_click",
                "https://backend.example/about", "date_time", "2024-05-01 10:30:00"));
        assertEquals("Announcement", StartUpJobTest.text(screen, R.id.toolbarTitleTextView));
        assertEquals("New tiles", StartUpJobTest.text(screen, R.id.announcementTitleTextView));
        assertEquals("Six of them", StartUpJobTest.text(screen, R.id.announcementDescriptionTextView));
        View image = screen.findViewById(R.id.announcementImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // the image loader hands its results over in batches, after a short delay
        Backend.await(() -> {
            // Settling on every pass lets the loader's delayed hand-over reach the view before the
            // drawable is checked again.
            Ui.settle();
            return ((ImageView) image).getDrawable() != null;
        });
        // A tap on the loaded image starts a VIEW intent for url_click, which Robolectric records
        // on the application instead of opening a browser.
        image.performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://backend.example/about", link.getDataString());
    }
}
