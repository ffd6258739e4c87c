/*
 * Checks Group_list and Policiy by building them under Robolectric and reading the intents they
 * start. Opening a room is traced in two cases. With no interstitial loaded, the room starts at
 * once. With one loaded, the start waits until the main looper runs, and by then a new ad has been
 * loaded. Room view n is expected to open Group_screen with name "Room n" and database node "gn".
 */
package com.dravator.indian.girls.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravator.indian.girls.Const;
import com.dravator.indian.girls.MyApps;
import com.dravator.indian.girls.R;
import com.dravator.indian.girls.Savedata;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: the room list, the policy on first start, and opening a room. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
    private Group_list start() {
        return Robolectric.buildActivity(Group_list.class).setup().get();
    }

    @Test
    public void startShowsRoomsBannerAndSubscribes() {
        Group_list list = start();
        assertEquals("Room 1", ((TextView) list.findViewById(R.id.txt_room1)).getText().toString());
        assertEquals("Room 2", ((TextView) list.findViewById(R.id.txt_room2)).getText().toString());
        assertEquals("Room 3", ((TextView) list.findViewById(R.id.txt_room3)).getText().toString());
        RelativeLayout bottom = list.findViewById(R.id.rel_bottom);
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        // Each start is expected to subscribe to the "xyz" topic, read here from the messaging
        // instance's topic set.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("xyz"));
        list.findViewById(R.id.img_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void policyOpensOnFirstStartUntilAccepted() {
        Group_list list = start();
        // f_time is unset in a fresh test, so the flag reads false and the list opens the policy
        // at once.
        assertEquals(Policiy.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        Policiy policy = Robolectric.buildActivity(Policiy.class).setup().get();
        policy.findViewById(R.id.txt_submit).performClick();
        // Submitting without ticking the box shows this toast, keeps the screen open and leaves
        // the flag false.
        assertEquals("select checke box if you agree with us then click SUBMIT ", ShadowToast.getTextOfLatestToast());
        assertFalse(policy.isFinishing());
        assertFalse(Savedata.getInstance(policy).getBoolean(Const.f_time));

        policy.findViewById(R.id.txt_checked).performClick();
        policy.findViewById(R.id.txt_submit).performClick();
        assertTrue(policy.isFinishing());
        assertTrue(Savedata.getInstance(policy).getBoolean(Const.f_time));
        // A list started after acceptance finds f_time true and opens nothing.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void roomOpensAtOnceOrAfterTheInterstitial() {
        MyApps app = MyApps.getInstance();
        Savedata.getInstance(app).setBoolean(Const.f_time, true);
        // A new InterstitialAd has loaded nothing, so the first click must open the room straight
        // away.
        app.mInterstitialAd = new InterstitialAd(app);
        Group_list list = start();
        list.findViewById(R.id.txt_room1).performClick();
        assertRoom(shadowOf(list).getNextStartedActivity(), "Room 1", "g1");

        app.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        for (int room = 2; room <= 3; room++) {
            list.findViewById(room == 2 ? R.id.txt_room2 : R.id.txt_room3).performClick();
            // The click spends the loaded ad, and the room intent comes only after the looper
            // idles; by then a new ad is loaded for the next click.
            assertFalse(app.mInterstitialAd.isLoaded());
            assertNull(shadowOf(list).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertRoom(shadowOf(list).getNextStartedActivity(), "Room " + room, "g" + room);
            assertTrue(app.mInterstitialAd.isLoaded());
        }
    }

    private static void assertRoom(Intent intent, String name, String db_name) {
        assertEquals(Group_screen.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(db_name, intent.getStringExtra("db_name"));
    }
}
