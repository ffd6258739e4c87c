/*
 * Runs one chat room: it loads recent messages from a Firebase Realtime Database node named by the
 * db_name extra, listens for new ones, and lets the user post. onCreate defers all view and
 * database setup by 300 ms; that deferred step fetches the last 10 messages, and the fetch
 * callback messages mHandler, which then attaches a live listener on the newest entry. Sending
 * writes the message to the node, adds it to the list locally, and on the first send in this
 * screen posts a push to the room's topic through the Volley queue in MyApps. The list is shown
 * newest-first in a reversed RecyclerView whose adapter interleaves ad rows between messages.
 */
package com.dravator.indian.girls.Screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravator.indian.girls.Const;
import com.dravator.indian.girls.Lg_screen;
import com.dravator.indian.girls.MyApps;
import com.dravator.indian.girls.R;
import com.dravator.indian.girls.Savedata;
import com.dravator.indian.girls.model.Data_model;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Group_screen extends AppCompatActivity {
    /**
     * Filled from the launching Intent inside the delayed setup and empty until then; db_name also
     * names the database node and the push topic.
     */
    public String name = "", db_name = "";
    /**
     * Set after the first send, so only the first message posted in this activity instance
     * triggers a push request.
     */
    public boolean push_sent = false;

    public ImageView img_back;
    public EditText edit_text;
    public TextView txt_title, txt_send;
    public Intent intent;
    public RecyclerView my_recycleview;
    public DatabaseReference myRef;
    public FirebaseDatabase database;
    public ArrayList<Data_model> arrayList;
    public MessageAdapter messageAdapter;
    public RelativeLayout rel_loadview, line_bot, rel_ads;
    public LinearLayoutManager linearLayoutManager;
    
    public Savedata savedata;
    
    public int pagenum = 0;
    /**
     * f_time stays true until the live listener's first snapshot. It gates the initial fetch, and
     * it makes that first snapshot be skipped, because its single entry is the newest item the
     * initial fetch already added. isLoading is set when a scroll triggers another fetch.
     */
    public boolean f_time = true, isLoading = false;
    /**
     * Receives the message sent after the initial fetch and, in response, attaches live_listener.
     */
    public Handler mHandler;
    public ValueEventListener live_listener;
    /**
     * content_data holds the URL-encoded text of the message being sent; insert_data reads it from
     * this field and the push receives it as its argument.
     */
    public String date_time,content_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_screen);
        savedata = Savedata.getInstance(Group_screen.this);
        intent = getIntent();
        
        txt_send = findViewById(R.id.txt_send);
        // Setup is posted to run 300 ms later on the main thread; views such as edit_text stay
        // null until then, which is why the send handler checks for null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been finished within those 300 ms; returning here avoids
                // touching its views and starting database listeners.
                if (isDestroyed()) {
                    return;
                }
                name = intent.getStringExtra("name");
                db_name = intent.getStringExtra("db_name");

                // Publishes the open room on Const; onDestroy resets it to an empty string.
                Const.current_db = db_name;

                txt_title = findViewById(R.id.txt_title);
                txt_title.setText(name);
                database = FirebaseDatabase.getInstance();
                myRef = database.getReference(db_name);
                arrayList = new ArrayList<>();
                line_bot = findViewById(R.id.line_bot);
                my_recycleview = findViewById(R.id.my_recycleview);
                linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                // Reverse layout puts index 0 at the bottom, and every insertion in this class
                // goes to index 0, so the newest message shows at the bottom.
                linearLayoutManager.setReverseLayout(true);
                my_recycleview.setLayoutManager(linearLayoutManager);
                messageAdapter = new MessageAdapter();
                my_recycleview.setAdapter(messageAdapter);
                rel_loadview = findViewById(R.id.rel_loadview);
                edit_text = findViewById(R.id.edit_text);
                img_back = findViewById(R.id.img_back);
                img_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                
                // f_time is still true at this point, since only the live listener clears it and
                // that listener is attached after this fetch completes.
                if (f_time) {
                    get_data_from_server();
                }
            }
        }, 300);
        // Created during onCreate itself, so it already exists when the delayed fetch's callback
        // calls sendEmptyMessage on it; the message's content is ignored.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (isDestroyed()) {
                    return false;
                }
                // A limitToLast(1) listener fires once right away with the current newest entry
                // and again whenever a newer one is added; the reference is kept so onDestroy can
                // detach it.
                live_listener = myRef.limitToLast(1).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Log.d("FFFF", "" + snapshot);
                        if (!f_time) {
                            if (snapshot.exists()) {
                                for (DataSnapshot ds : snapshot.getChildren()) {
                                    Data_model data = ds.getValue(Data_model.class);
                                    // Messages carrying this user's own id are skipped because the
                                    // send handler already inserted them locally.
                                    if (!data.getUser_id().equals(savedata.getString(Const.user_id))) {
                                        arrayList.add(0, data);
                                        messageAdapter.notifyItemInserted(0);
                                        my_recycleview.scrollToPosition(0);
                                    }
                                    Log.d("FFFF", "vvv//" + data.getMsg());
                                }
                            }
                        }
                        // Clearing the flag after the first callback means only later snapshots
                        // add rows.
                        f_time = false;
                        rel_loadview.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        rel_loadview.setVisibility(View.GONE);
                        Toast.makeText(Group_screen.this, "cancle", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        });

        txt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_text == null) {
                    return;
                }
                // Sending needs a connection, a stored email id other than "vv", and non-empty
                // text; failing these checks in that order shows the no-internet screen, opens
                // Lg_screen, or shows a toast.
                if(Const.checkConnection(getApplicationContext())) {
                    String email_id = savedata.getString(Const.email_id);
                    if (!email_id.equals("vv")) {
                        if (!edit_text.getText().toString().equals("")) {
                            Data_model data_model = new Data_model();
                            data_model.setUser_id(savedata.getString(Const.user_id));
                            try{
                                // If encoding fails, the trimmed raw text is used instead;
                                // setupView decodes with a fallback to the raw value, so either
                                // form displays.
                                content_data = URLEncoder.encode(edit_text.getText().toString().trim(), "UTF-8");
                            }catch (UnsupportedEncodingException e){
                                e.printStackTrace();
                                content_data=edit_text.getText().toString().trim();
                            }
                            // insert_data overwrites this plain text with the encoded
                            // content_data, so the database and this same object, which is then
                            // added to the list, both hold the encoded form.
                            data_model.setMsg(edit_text.getText().toString().trim());
                            data_model.setUser_name(savedata.getString(Const.user_name));
                            // The time string is whatever Const.get_time returns; it is stored
                            // with the message and shown next to the sender name.
                            date_time = Const.get_time();
                            edit_text.setText("");
                            data_model.setTime(date_time);
                            data_model.setImg_path(savedata.getString(Const.img_path));
                            insert_data(data_model);
                            // JSON errors while building the push are only logged, and push_sent
                            // is set either way.
                            if (!push_sent) {
                                try {
                                    send_data_server(content_data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                push_sent = true;
                            }
                            // The local row is added without waiting for the database write, and
                            // the live listener skips own messages, so each sent message appears
                            // once.
                            try {
                                arrayList.add(0, data_model);
                                messageAdapter.notifyItemInserted(0);
                                my_recycleview.scrollToPosition(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(Group_screen.this, "empty text", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        startActivity(new Intent(Group_screen.this, Lg_screen.class));
                    }
                }
                else {
                    Const.noInternetScreen(Group_screen.this, "No Internet Found!!");
                }
            }
        });

    }

    /**
     * Fetches the 10 newest children once. Children arrive oldest first and each is inserted at
     * index 0, so for keys k1<k2<k3 the list becomes [k3, k2, k1]. Whether or not data exists, it
     * then hands off to mHandler to attach the live listener.
     */
    private void get_data_from_server() {
        myRef.limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d("FFFF", "" + snapshot);
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        Data_model data = ds.getValue(Data_model.class);
                        arrayList.add(0, data);
                        messageAdapter.notifyItemInserted(0);
                    }
                }
                mHandler.sendEmptyMessage(1);
                rel_loadview.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure the loading view is hidden but nothing is sent to mHandler, so no
                // live listener is attached.
                rel_loadview.setVisibility(View.GONE);
                Toast.makeText(Group_screen.this, "cancle", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * push() generates a unique key that sorts after earlier push keys, which is what makes
     * limitToLast return the newest messages; setValue then writes the model under that key.
     */
    private void insert_data(Data_model data_model) {
        data_model.setMsg(content_data);
        String key = myRef.push().getKey();
        myRef.child(key).setValue(data_model);
    }

    /**
     * Builds a high-priority data message addressed to "/topics/" + db_name, carrying the sender
     * name, avatar path and encoded content under mode "msg". It queues the message as a POST on
     * the MyApps Volley queue with tag "kgf"; the response and any error are only logged.
     */
    private void send_data_server(String content) throws JSONException {

        JSONObject mainobj = new JSONObject();
        mainobj.put("to", "/topics/" + db_name);
        mainobj.put("priority", "high");
        JSONObject data = new JSONObject();
        data.put("mode", "msg");
        data.put("user_name", savedata.getString(Const.user_name));
        data.put("img_path", savedata.getString(Const.img_path));
        data.put("content",content);
        mainobj.put("data", data);

        Log.d("OOOOOO", "//" + mainobj);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send", mainobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            // Volley asks for headers when it sends the request, so the JSON content type and the
            // authorization key are supplied here, separate from the body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String api_key = "key=YOUR_FCM_SERVER_KEY";
                headers.put("Content-Type", "application/json");
                headers.put("Authorization-Type", api_key);
                headers.put("Authorization", api_key);
                return headers;
            }
        };
        MyApps.getInstance().addToRequestQueue(jsonObjectRequest, "kgf");
    }

    /**
     * Adds a scroll listener that starts another fetch when all of these hold: the list has at
     * least 15 messages, isLoading is false, and the last visible position equals the last message
     * index. With reverse layout that index is the topmost row. The fetch shows line_bot, advances
     * pagenum, sets isLoading and calls get_data_from_server; exceptions in the check are logged.
     */
    private void init_recycle() {
        my_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                try {
                    if (!isLoading) {
                        if (arrayList.size() >= 15 && linearLayoutManager != null&&linearLayoutManager.findLastVisibleItemPosition() == arrayList.size() - 1) {
                            line_bot.setVisibility(View.VISIBLE);
                            add_page();
                            isLoading = true;
                            get_data_from_server();
                        }
                    }
                }catch (Exception e){
                    Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Advances the page offset by one page of 15.
     */
    private void add_page() {
        pagenum = pagenum + 15;
    }

    /**
     * Adapter over arrayList that adds an ad row at positions 5, 15, 25 and so on; each other row
     * maps back to a message by subtracting the ad rows before it.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
        public LayoutInflater inflater=getLayoutInflater();
        
        public class MyViewHolder extends RecyclerView.ViewHolder{
            public TextView textViewOtherName,textViewOtherMsg,textViewSelfName,textViewSelfMsg;
            public ImageView imageViewOther,imageViewSelf;
            public LinearLayout layoutRight,layoutLeft;
            public MyViewHolder(View itemView) {
                super(itemView);
                // Ad rows wrap a bare AdView, so their message fields stay null; onBindViewHolder
                // skips those positions, so the null fields are never read.
                if(!(itemView instanceof AdView)){
                    imageViewOther=itemView.findViewById(R.id.item_l);
                    imageViewSelf=itemView.findViewById(R.id.item_2);
                    textViewOtherName =itemView.findViewById(R.id.item_name_l);
                    textViewOtherMsg =itemView.findViewById(R.id.item_msg_l);
                    textViewSelfName =itemView.findViewById(R.id.item_name_r);
                    textViewSelfMsg =itemView.findViewById(R.id.item_msg_r);
                    layoutLeft=itemView.findViewById(R.id.item_layout_l);
                    layoutRight=itemView.findViewById(R.id.item_layout_r);
                }
            }
        }
        /**
         * Rows at position % 10 == 5 get AD_TYPE and all others get CONTENT_TYPE.
         */
        public int AD_TYPE=0,CONTENT_TYPE=1;
        /**
         * For 6 messages the count is 6 + 9/9 = 7, with the ad at position 5 and message 5 at
         * position 6. For 5 messages it is 5 + 8/9 = 5, so there is no ad row. For 15 it is 15 +
         * 18/9 = 17, with ads at 5 and 15.
         */
        @Override
        public int getItemCount() {
            // the messages, and an ad row at each position % 10 == 5 that has a message after it
            return arrayList.size() + (arrayList.size() + 3) / 9;
        }

        @Override
        public int getItemViewType(int position) {
            if (position % 10 == 5) {
                return AD_TYPE;
            } else {
                return CONTENT_TYPE;
            }
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            if(position%10!=5) {
                setupView(holder, position);
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder myViewHolder;
            if(viewType==AD_TYPE){
                // Each ad row gets a new medium-rectangle AdView that uses the banner's unit id
                // and starts loading its ad; the holder is returned while the ad is still loading.
                final AdView adView=new AdView(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        adView.setAdUnitId(getString(R.string.banner));
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                        adView.setLayoutParams(layoutParams);
                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice("38596C238831041B785737CB3F85BF89")
                                .addTestDevice("F5C4A22BCE80D152FAEE72176C836C43")
                                .build();
                        adView.loadAd(adRequest);

                    }
                });

                myViewHolder=new MyViewHolder(adView);
            }
            else{
                View view=inflater.inflate(R.layout.msg_item_layout,parent,false);
                myViewHolder=new MyViewHolder(view);

            }
            return myViewHolder;
        }

        private void setupView(MyViewHolder holder, int position) {
            // (position + 4) / 10 counts the ad positions 5, 15, ... that are smaller than
            // position. Position 6 gives 6 - 1 = 5, position 16 gives 16 - 2 = 14, and position 4
            // gives 4 - 0 = 4.
            Data_model data_model=arrayList.get(position - (position + 4) / 10);
            Log.d("DD",data_model.getUser_id()+"////"+savedata.getString(Const.user_id));
            String content="";
            try{
                // Stored messages are URL-encoded; decoding turns "+" and "%xx" sequences back
                // into text, and a malformed sequence falls back to the stored string.
                content= URLDecoder.decode(data_model.getMsg(),"UTF-8");
            }catch (Exception e){
                content=data_model.getMsg();
            }
            // Own messages, matched by stored user id, fill the right-hand layout with the time
            // before the name; other messages fill the left with the name before the time. Each
            // branch hides the other layout because holders are recycled.
            if(data_model.getUser_id().equals(savedata.getString(Const.user_id))){
                holder.textViewSelfName.setText("("+data_model.getTime()+") "+data_model.getUser_name());
                holder.textViewSelfMsg.setText(content);
                Const.load_img_round(Group_screen.this,holder.imageViewSelf,data_model.getImg_path());
                holder.layoutLeft.setVisibility(View.GONE);
                holder.layoutRight.setVisibility(View.VISIBLE);
            }
            else{
                holder.textViewOtherName.setText(data_model.getUser_name()+" ("+data_model.getTime()+")");
                holder.textViewOtherMsg.setText(content);
                Const.load_img_round(Group_screen.this,holder.imageViewOther,data_model.getImg_path());
                holder.layoutLeft.setVisibility(View.VISIBLE);
                holder.layoutRight.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the room marker set in the delayed setup and detaches the live listener through a
        // query built the same way it was attached. live_listener is null when mHandler never
        // attached it, for example if the initial fetch failed.
        Const.current_db="";
        database=null;
        if (live_listener != null) {
            myRef.limitToLast(1).removeEventListener(live_listener);
        }
        myRef=null;
        super.onDestroy();
    }
}
