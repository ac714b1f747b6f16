/*
 * Shows a list of leaders, each row with a name, a picture loaded by Picasso and a follow button,
 * and keeps the button labels in step with a list of followed leader ids. getView binds a row from
 * its map, labels the button from list_id, and wires two listeners. The button posts a follow or
 * unfollow request through getdata or deletedata. The name saves the row's values to default
 * preferences and swaps in LeaderInfoFragment. Network replies update list_id, and failures call
 * notifyDataSetChanged so visible rows are labelled from list_id again.
 */
package com.midatec.techbharat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.R;
import com.midatec.techbharat.fragments.LeaderInfoFragment;
import com.midatec.techbharat.webhandler.WebServiceURI;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *      Adapter to display Leader List
 */
public class ListViewAdapter extends BaseAdapter{


    Activity activity;
    int i=0;
    /**
     * Each map is read by the keys Id, Leader_Name, img_uri and Info.
     */
    public ArrayList<HashMap<String, String>> list;
    /**
     * Ids of leaders the user follows; getView labels a row UNFOLLOW when its Id is here, and the
     * request callbacks add or remove ids.
     */
    List<String>list_id;
    List<String> btnTxt;
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int count ;

    /**
     * Starts with an empty followed list, so every row is first labelled FOLLOW.
     */
    public ListViewAdapter(AppCompatActivity applicationContext, ArrayList<HashMap<String, String>> leaderList) {
        activity = applicationContext;
        list = leaderList;
        context = applicationContext;
        list_id=new ArrayList<>();
        btnTxt = new ArrayList<>();
        for(int i = 0 ; i< count ;i++)
        {
            btnTxt.add("UNFOLLOW");
        }
    }


    /**
     * Keeps the caller's list of followed ids itself, so ids added or removed by the callbacks
     * change that same list.
     */
    public ListViewAdapter(AppCompatActivity applicationContext, ArrayList<HashMap<String, String>> leaderList, List<String> list_id) {

        activity = applicationContext;
        list = leaderList;
        context = applicationContext;
        this.list_id=list_id;
        btnTxt = new ArrayList<>();

        for(int i = 0 ; i< count ;i++)
        {
            btnTxt.add("FOLLOW");
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The preferences and editor are assigned here and then used by the click listeners and by
        // getdata and deletedata, so those depend on getView having run at least once.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
        final ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A new row view is inflated only when there is none to recycle; its child views are
        // looked up once and kept in a ViewHolder tag.
        if (view==null)
        {
    //........Contain Elements of LEADER LIST
            view = inflater.inflate(R.layout.leader_list, null);
            holder = new ViewHolder();
            holder.tv1 = (TextView) view.findViewById(R.id.btntext);
            holder.iv = (ImageView) view.findViewById(R.id.ivld1);
            holder.btn1 = (Button) view.findViewById(R.id.btnfollow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String, String> map = list.get(i);
    //......Assign Leader Name
        holder.tv1.setText(map.get("Leader_Name"));

        // Tags carry the row's values into the listeners: the button holds the leader Id, the
        // picture holds the info text and the name holds img_uri.
        holder.btn1.setTag(map.get("Id"));

    //......Assign Profile Image
        String uri = "";
        // Concatenating onto an empty string turns a missing img_uri into the text null rather
        // than a null reference.
        uri = uri+map.get("img_uri");

        String info = "";
        info = info+(map.get("Info"));

    //......Assign Leader Info
        holder.iv.setTag(info);

        holder.tv1.setTag(map.get("img_uri"));

        Picasso.with(activity).load(uri).resize(120,120).into(holder.iv);


        String leaderId =map.get("Id").toString();

        // The label is reset before the search because a recycled view keeps the previous row's
        // text; for example, with list_id holding 3 and 7, a row with Id 7 ends as UNFOLLOW and a
        // row with Id 5 stays FOLLOW.
        holder.btn1.setText("FOLLOW");
        for(int j=0;j<list_id.size();j++)
        {
           String ls = list_id.get(j);

            if(leaderId.equals(ls))
            {
                holder.btn1.setText("UNFOLLOW");
            }
        }

    //........Follow/Unfollow button
        holder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


//.............CHECK WHETHER USER CHOOSE UNFOLLOW OR FOLLOW, if IT IS FOLLOW THEN CALL FOLLOW API else UNFOLLOW
                if(holder.btn1.getText().toString().equals("FOLLOW"))
                {
                    // The label flips at once, before the request finishes, so the row shows the
                    // new state while the post is still pending.
                    String followId = (String) holder.btn1.getTag();
                    getdata(followId);
                    holder.btn1.setText("UNFOLLOW");
                }
                else
                {
                    String unfollowId = (String) holder.btn1.getTag();
                    deletedata(unfollowId);
                    holder.btn1.setText("FOLLOW");
                }

            }
        });

    //......ON LEADER NAME CLICK NAVIGATE TO LEADERINFOFRAGMENT

        holder.tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String leaderid  = (String) holder.tv1.getTag();
                String ifo = holder.tv1.getText().toString();
                // This first putString is saved by the commit on the next line, which commits all
                // edits made so far through the same editor.
                editor.putString("leaderid",leaderid);
                editor.putString("leadername",holder.tv1.getText().toString()).commit();
                editor.putString("leaderinfo",holder.iv.getTag().toString()).commit();
                ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.content_view, new LeaderInfoFragment()).commit();
            }
        });

        return view;
    }

    /*UNFOLLOW API*/
    public void deletedata(final String unfollowId) {

        // An absent login_id sends an empty user id.
        String userid = preferences.getString("login_id","");
        final String leaderid= ""+unfollowId;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("leaderid", leaderid);

        // A reply drops the id from the followed ids; a failure labels the rows from them again.
        client.post(WebServiceURI.urldeletefolloer, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // List.remove drops only the first matching id, and it runs before the reply is
                // parsed, so a reply without success still updates the list.
                list_id.remove(leaderid);
                try {
                    String msg=response.getString("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(activity, "Could not connect", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                // A failure with a JSON body goes through the same toast and rebind as one with a
                // text body.
                onFailure(statusCode, headers, (String) null, t);
            }
        });
    }

    /*FOLLOW API*/
    public void getdata(String followId) {

        String userid = preferences.getString("login_id","");
        final String leaderid= ""+followId;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("leaderid", leaderid);

        // A reply adds the id to the followed ids; a failure labels the rows from them again.
        client.post(WebServiceURI.urlinserfollowr, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The id is added before the reply is read, so the button stays UNFOLLOW after a
                // later notifyDataSetChanged even if the reply lacks success.
                list_id.add(leaderid);
                try {
                    String msg = response.getString("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(activity, "Could not connect", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                onFailure(statusCode, headers, (String) null, t);
            }
        });

    }

    /**
     * Holds the three views of an inflated row so that recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder
    {
        TextView tv1;
        Button btn1;

        public ImageView getIv() {
            return iv;
        }

        public void setIv(ImageView iv) {
            this.iv = iv;
        }

        ImageView iv;

        public TextView getTv1() {
            return tv1;
        }

        public void setTv1(TextView tv1) {
            this.tv1 = tv1;
        }
    }
}
