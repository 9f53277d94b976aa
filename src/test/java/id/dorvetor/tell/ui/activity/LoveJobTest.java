/*
 * Checks the Love screen's total of likes on the signed-in user's stories, with the data built on
 * the test backend. The app user posts two stories that get three likes from two other accounts,
 * and a third account posts a story that must not count. A second test swaps in a stored token the
 * backend refuses and expects its message as a toast.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Likes received: the total count of likes on one's stories. */
@RunWith(RobolectricTestRunner.class)
public class LoveJobTest {
    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Logs in as googleId, using it as the display name too, and likes storyId with that account's
     * token. Each call is a fresh login.
     */
    static void like(String googleId, String storyId) {
        Backend.call("https://backend.example/v1/likes", "{\"post_id\":\"" + storyId + "\"}",
                Backend.login(googleId, googleId).optString("token"));
    }

    @Test
    public void theLikesOnOnesStoriesAddUp() {
        String me = Backend.loginApp("teller", "Teller").optString("token");
        String first = Backend.postStory(me, "The first story I told here");
        String second = Backend.postStory(me, "The second story I told here");
        // The first story gets 2 likes and the second 1, so the expected total is 3; fan1's likes
        // on two different stories both count.
        like("fan1", first);
        like("fan2", first);
        like("fan1", second);
        // A story by another account is added, so the count must cover only the user's own
        // stories.
        Backend.postStory(Backend.login("other", "Other").optString("token"), "A story that is not mine");

        TellLoveActivity love = Robolectric.buildActivity(TellLoveActivity.class).setup().get();
        TextView count = love.findViewById(R.id.loveCountTextView);
        // await polls the text until it reads 3.
        Backend.await(() -> "3".equals(count.getText().toString()));
        assertEquals(love.getString(R.string.love),
                ((TextView) love.findViewById(R.id.toolbarTitleTextView)).getText().toString());

        love.findViewById(R.id.toolbarBackImageView).performClick();
        assertTrue(love.isFinishing());
    }

    @Test
    public void aRefusedRequestShowsItsMessage() {
        Backend.loginApp("teller", "Teller");
        // Overwrites the stored token with one the backend refuses.
        AppPreferences.accessor.setUserToken("ended");

        Robolectric.buildActivity(TellLoveActivity.class).setup();
        // Passes once the refusal message is the latest toast.
        Backend.await(() -> "Your session has ended, please log in again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
