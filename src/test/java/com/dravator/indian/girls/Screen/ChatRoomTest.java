/*
 * Drives Group_screen through Robolectric against the Firebase Realtime Database. Rooms are filled
 * with post(), opened by tapping a room in Group_list, and checked both in the database through
 * stored() and on screen by binding adapter rows by hand. Every test starts with the first-start
 * flag set, so the policy screen never opens. It also starts with an unstarted Volley queue, so
 * FCM push requests are only collected for queued() to read. Time moves only when idle() advances
 * the paused main looper, so each step that waits on a database callback, a click or Glide is
 * followed by an idle.
 */
package com.dravator.indian.girls.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dravator.indian.girls.Const;
import com.dravator.indian.girls.Lg_screen;
import com.dravator.indian.girls.MyApps;
import com.dravator.indian.girls.R;
import com.dravator.indian.girls.Savedata;
import com.dravator.indian.girls.model.Data_model;
import com.dravator.indian.girls.model.User_info_model;
import com.google.android.gms.ads.AdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4-7: reading a room, sending, live messages and signing in, from a room tapped in Group_list. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    private MyApps app;

    @Before
    public void setUp() {
        app = MyApps.getInstance();
        // With f_time true, Group_list skips the policy screen, which RoomListTest shows opening
        // on a first start.
        Savedata.getInstance(app).setBoolean(Const.f_time, true);
        FirebaseApp.initializeApp(app);
        // a queue that is never started: requests stay in it for the test to read
        app.mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    }

    /**
     * Writes the four Savedata keys that a sign-in stores. Without this, Savedata reads "vv" for
     * the user id and the tests expect sending to open Lg_screen instead.
     */
    private void signIn() {
        Savedata savedata = Savedata.getInstance(app);
        savedata.setString(Const.user_id, "me");
        savedata.setString(Const.email_id, "me@mail.test");
        savedata.setString(Const.user_name, "Me");
        savedata.setString(Const.img_path, "");
    }

    /** Another user's phone writing to the room. */
    private static void post(String room, String user_id, String msg) {
        Data_model data = new Data_model();
        data.setUser_id(user_id);
        data.setUser_name("user " + user_id);
        data.setMsg(msg);
        data.setTime("01 Jan 10:00 AM");
        data.setImg_path("");
        // push() gives a new key per call, so posts made in a loop never overwrite each other.
        FirebaseDatabase.getInstance().getReference(room).push().setValue(data);
    }

    private Group_screen open(int viewId) {
        Group_list list = Robolectric.buildActivity(Group_list.class).setup().get();
        list.findViewById(viewId).performClick();
        // Runs anything the click posted, such as the room opening after an interstitial, before
        // the started intent is read.
        idle(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Group_screen room = Robolectric.buildActivity(Group_screen.class, intent).setup().get();
        // Gives the room 300 ms of looper time to finish loading before the test looks at it.
        idle(300);
        return room;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Data_model> stored(String room) {
        return stored(room, Data_model.class);
    }

    private static <T> List<T> stored(String room, final Class<T> type) {
        final List<T> rows = new ArrayList<>();
        // The single-value read reports on the main looper, so rows stays empty until the idle
        // below runs.
        FirebaseDatabase.getInstance().getReference(room).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot ds : snapshot.getChildren()) {
                    rows.add(ds.getValue(type));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle(0);
        return rows;
    }

    private static View row(Group_screen room, int position) {
        Group_screen.MessageAdapter adapter = room.messageAdapter;
        // Creating and binding the holder directly gives the row for any position without laying
        // out the RecyclerView. It still honours the view type, e.g. the ad row at position 5.
        Group_screen.MessageAdapter.MyViewHolder holder = adapter.createViewHolder(room.my_recycleview, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void send(Group_screen room, String text) {
        ((EditText) room.findViewById(R.id.edit_text)).setText(text);
        room.findViewById(R.id.txt_send).performClick();
        idle(0);
    }

    private List<Request<?>> queued() {
        List<Request<?>> queued = new ArrayList<>();
        // Every add returns true, so the filter returns false and cancels nothing: this only
        // copies the current requests, which stay in the queue.
        app.mRequestQueue.cancelAll(request -> !queued.add(request));
        return queued;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readRoomShowsLastTenMessages() {
        signIn();
        // Twelve messages in all: u1 to u11, then the user's own. The room is expected to show the
        // newest ten plus one ad row, newest first, so u1 and u2 drop out.
        for (int i = 1; i <= 11; i++) {
            post("g1", "u" + i, "hi%20there%20" + i);
        }
        post("g1", "me", "mine");
        Group_screen room = open(R.id.txt_room1);

        assertEquals("Room 1", ((TextView) room.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.rel_loadview).getVisibility());
        // 11 is ten messages plus the ad at position 5: rows 1 to 4 are u11 to u8, row 6 is u7 and
        // row 10 is u3.
        assertEquals(11, room.messageAdapter.getItemCount());
        View own = row(room, 0);
        // The user's own rows put the time before the name on the right side; other users' rows
        // put it after the name on the left.
        assertEquals("(01 Jan 10:00 AM) user me", text(own, R.id.item_name_r));
        assertEquals("mine", text(own, R.id.item_msg_r));
        assertEquals(View.GONE, own.findViewById(R.id.item_layout_l).getVisibility());
        View other = row(room, 1);
        assertEquals("user u11 (01 Jan 10:00 AM)", text(other, R.id.item_name_l));
        // The stored "%20" comes back as a space, so messages are shown URL-decoded.
        assertEquals("hi there 11", text(other, R.id.item_msg_l));
        assertEquals(View.GONE, other.findViewById(R.id.item_layout_r).getVisibility());
        assertTrue(row(room, 5) instanceof AdView);
        assertEquals("hi there 7", text(row(room, 6), R.id.item_msg_l));
        assertEquals("hi there 3", text(row(room, 10), R.id.item_msg_l));

        ImageView picture = other.findViewById(R.id.item_l);
        // Glide loads off the main thread, so the looper is stepped 10 ms at a time, for up to 1
        // s, until a picture appears.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            idle(10);
        }
        Bitmap round = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // A circle crop leaves the corner fully transparent (alpha 0) and the middle opaque (alpha
        // 0xFF).
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);
    }

    @Test
    public void sendStoresShowsAndPushesOnce() throws Exception {
        signIn();
        Group_screen room = open(R.id.txt_room2);
        send(room, "hi there");

        List<Data_model> rows = stored("g2");
        assertEquals(1, rows.size());
        Data_model sent = rows.get(0);
        // The space is stored as "+" (form URL encoding), and the picture path is empty, as signIn
        // left it.
        assertEquals("hi+there me Me ", sent.getMsg() + " " + sent.getUser_id() + " " + sent.getUser_name() + " " + sent.getImg_path());
        assertNotNull(sent.getTime());
        assertEquals(1, room.messageAdapter.getItemCount());
        assertEquals("hi there", text(row(room, 0), R.id.item_msg_r));
        assertEquals("", ((EditText) room.findViewById(R.id.edit_text)).getText().toString());

        List<Request<?>> requests = queued();
        assertEquals(1, requests.size());
        assertEquals(Request.Method.POST, requests.get(0).getMethod());
        // The push is a POST to the FCM send endpoint, addressed to the room's topic with high
        // priority and carrying the still-encoded content.
        assertEquals("https://fcm.googleapis.com/fcm/send", requests.get(0).getUrl());
        JSONObject body = new JSONObject(new String(requests.get(0).getBody(), "UTF-8"));
        assertEquals("/topics/g2", body.getString("to"));
        assertEquals("high", body.getString("priority"));
        assertEquals("{\"mode\":\"msg\",\"user_name\":\"Me\",\"img_path\":\"\",\"content\":\"hi+there\"}",
                body.getJSONObject("data").toString());

        send(room, "again");
        assertEquals(2, stored("g2").size());
        // queued() cancels nothing, so the first request is still counted. A result of 1 means the
        // second send stored its message but added no push request.
        assertEquals(1, queued().size());
    }

    @Test
    public void sendRefusesEmptyTextNoNetworkAndSignedOut() {
        Group_screen room = open(R.id.txt_room3);
        send(room, "hello");
        // Nothing is signed in yet, so Savedata's "vv" default makes the test expect sending to
        // open Lg_screen.
        assertEquals(Lg_screen.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

        signIn();
        send(room, "");
        assertEquals("empty text", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Const.checkConnection returns false, and the test expects the
        // no-internet dialog instead of a send.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(room, "hello");
        assertEquals("No Internet Found!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // None of the three refused sends may reach the database or the push queue.
        assertTrue(stored("g3").isEmpty());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void othersMessagesArriveLiveAndOwnOnce() {
        signIn();
        post("g1", "me", "first");
        post("g1", "u1", "last");
        Group_screen room = open(R.id.txt_room1);
        assertEquals(2, room.messageAdapter.getItemCount());

        // Posted after the room is open, this arrives through the room's live listener and is
        // expected at the top, decoded.
        post("g1", "u2", "new%20one");
        idle(0);
        assertEquals(3, room.messageAdapter.getItemCount());
        assertEquals("new one", text(row(room, 0), R.id.item_msg_l));

        send(room, "reply");
        // The count goes from 3 to 4, not 5, so the user's own message must not be added again
        // when the listener reports it back.
        assertEquals(4, room.messageAdapter.getItemCount());
        assertEquals("reply", text(row(room, 0), R.id.item_msg_r));

        // An empty room must still listen: the first message in g3 gives it one row.
        Group_screen empty = open(R.id.txt_room3);
        post("g3", "u2", "hello");
        idle(0);
        assertEquals(1, empty.messageAdapter.getItemCount());
    }

    @Test
    public void leavingOrTappingBeforeTheRoomIsReadyLeavesNothingBehind() {
        signIn();
        post("g1", "u1", "first");
        Intent intent = new Intent(app, Group_screen.class).putExtra("name", "Room 1").putExtra("db_name", "g1");
        // The room is built from the intent alone, with the extras Group_list sends, so the tap
        // below comes before any messages arrive.
        ActivityController<Group_screen> early = Robolectric.buildActivity(Group_screen.class, intent).setup();
        early.get().findViewById(R.id.txt_send).performClick();
        early.pause().stop().destroy();
        idle(300);
        // A room destroyed before loading must leave Const.current_db at "", the value under which
        // NotificationTest expects notifications to be posted.
        assertEquals("", Const.current_db);

        final ActivityController<Group_screen> fetching = Robolectric.buildActivity(Group_screen.class, intent).setup();
        // This room is destroyed at the 300 ms mark, while its read may still be in flight.
        new Handler(Looper.getMainLooper()).postDelayed(() -> fetching.pause().stop().destroy(), 300);
        idle(300);

        ActivityController<Group_screen> left = Robolectric.buildActivity(Group_screen.class, intent).setup();
        idle(300);
        left.pause().stop().destroy();
        post("g1", "u2", "late");
        idle(0);
        // After destroy, the late post is expected not to reach this screen's adapter, which keeps
        // its one row.
        assertEquals(1, left.get().messageAdapter.getItemCount());
    }

    @Test
    public void signInStoresTheUserAndSendingWorks() {
        Group_screen room = open(R.id.txt_room2);
        send(room, "hello");
        Intent signIn = shadowOf(room).getNextStartedActivity();
        Lg_screen screen = Robolectric.buildActivity(Lg_screen.class, signIn).setup().get();

        ((EditText) screen.findViewById(R.id.edit_name)).setText("Asha");
        screen.findViewById(R.id.txt_login).performClick();
        // With a name but no e-mail, the test expects a toast, an open screen and Savedata still
        // reading the "vv" default.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("vv", Savedata.getInstance(app).getString(Const.email_id));

        ((EditText) screen.findViewById(R.id.edit_email)).setText("asha@mail.test");
        screen.findViewById(R.id.txt_login).performClick();
        assertTrue(screen.isFinishing());
        Savedata savedata = Savedata.getInstance(app);
        // The id is read back so it can be matched with the node written under "users" and with
        // the sender of the next message.
        String user_id = savedata.getString(Const.user_id);
        assertEquals("asha@mail.test", savedata.getString(Const.email_id));
        assertEquals("Asha", savedata.getString(Const.user_name));
        assertEquals("", savedata.getString(Const.img_path));
        List<User_info_model> users = stored("users", User_info_model.class);
        assertEquals(1, users.size());
        assertEquals(user_id, users.get(0).getUser_id());
        assertEquals("Asha", users.get(0).getUser_name());
        assertEquals("asha@mail.test", users.get(0).getEmail_id());

        send(room, "hello");
        assertEquals(user_id, stored("g2").get(0).getUser_id());
        // Now that the user is signed in, sending opens no screen.
        assertNull(shadowOf(room).getNextStartedActivity());
    }
}
