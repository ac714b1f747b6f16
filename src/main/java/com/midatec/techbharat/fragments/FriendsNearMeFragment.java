/*
 * Shows a list of contacts that a web service returns for the city saved under "city_gps", and
 * opens a chat with the one the user picks. onCreateView sets up the toolbar and list, then
 * getNearfrnd posts the city, fills mAppList from the JSON reply and hands that same list to
 * AppAdapter. A tap on a row or on its chat icon copies that contact's fields into the default
 * shared preferences and then starts ChatActivity, so the contact reaches the chat screen through
 * preferences rather than Intent extras. A progress dialog covers the screen from the request
 * until a response callback dismisses it.
 */
package com.midatec.techbharat.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.ContactPojo;
import com.midatec.techbharat.Classes.Status;
import com.midatec.techbharat.R;
import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.GPSTracker;
import com.midatec.techbharat.webhandler.WebServiceURI;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsNearMeFragment extends Fragment {

    private ListView mListView;
    private AppAdapter mAdapter;
    View rootView;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Switch switchView;
    ProgressDialog pd;

    /**
     * Filled by the network callback and shared by reference with the adapter, so a position in
     * the click listener indexes the same entry the row shows.
     */
    private List<ContactPojo> mAppList;
    private List<ContactPojo> mAppListDB;
    List<ContactPojo> contactlist_pojo;

    /**
     * One client and one parameter set per fragment; put replaces any earlier "city_gps" value, so
     * a repeat request sends only the current city.
     */
    AsyncHttpClient client=new AsyncHttpClient();
    RequestParams params=new RequestParams();
    ArrayList<String> contactlist=new ArrayList<>();
    Status status;

    GPSTracker gpsTracker;
    String city_gps;

    /**
     * Runs on every pause: Status builds a name, which is passed with the host activity to
     * callNotification before the fragment itself pauses.
     */
    @Override
    public void onPause() {
        status=new Status();
        String nameofmyimg=status.createImgName();
        status.callNotification(nameofmyimg,getActivity());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       rootView =inflater.inflate(R.layout.fragment_friends_near_me, container, false);

        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

        Toolbar toolbar= (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // bind view
        mAppList = new ArrayList<ContactPojo>();
        mListView = (ListView)rootView.findViewById(R.id.listcontactlist);
        contactlist_pojo=new ArrayList<>();

        gpsTracker=new GPSTracker(getActivity());
        // Falls back to "Amravati" when no city has been saved yet, so the request always carries
        // some city.
        city_gps=preferences.getString("city_gps","Amravati");

        // Starts an asynchronous request; the list has no adapter and shows nothing until
        // onSuccess sets one.
        getNearfrnd();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Saves the tapped contact under the keys used for the chat screen; commit writes
                // synchronously, so every value is stored before ChatActivity is launched.
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString("flag","set");
                editor.putString("srno_receiver",mAppList.get(position).getSrno());
                editor.putString("receiver_name",mAppList.get(position).getName());
                editor.putString("receiver_img",mAppList.get(position).getImg_uri());
                editor.putString("receiver_mobileno",mAppList.get(position).getNumber());
                editor.putString("uniqueId",mAppList.get(position).getUniqueId());
                editor.putString("currentuserquickbloxid",mAppList.get(position).getQuickbloxid());

                editor.commit();

                startActivity(new Intent(getActivity(),ChatActivity.class));


            }
        });

        return rootView;
    }

    /**
     * Posts the city, then builds one ContactPojo per element of the "getcontact" array and shows
     * them. The adapter is set even when the array is empty, so the toast appears over a list with
     * zero rows.
     */
    private void getNearfrnd() {
        showprogressdialog();
        params.put("city_gps",city_gps);
        client.post(WebServiceURI.urlGetGPSContact, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    // Throws JSONException when the key is missing; the catch then skips setting
                    // the adapter, but the dismiss after the try still runs.
                    JSONArray jsonArray=response.getJSONArray("getcontact");

                    if(jsonArray.length()==0){

                        Toast.makeText(getActivity(),"No Result Found For Your City",Toast.LENGTH_SHORT).show();

                    }else{
                        // Each field is read with getString, which throws on a missing key;
                        // contacts already added stay in mAppList but the adapter line is skipped.
                        // Example: if the third element lacks "srno", two contacts are in the list
                        // and the view shows none.
                        for(int i=0;i<jsonArray.length();i++){
                            String contact_name=jsonArray.getJSONObject(i).getString("contact_name");
                            String contact_number=jsonArray.getJSONObject(i).getString("contact_number");
                            String img_uri=jsonArray.getJSONObject(i).getString("img_uri");
                            String srno=jsonArray.getJSONObject(i).getString("srno");
                            String uniqueId=jsonArray.getJSONObject(i).getString("uniqueid");
                            String quickBloxId=jsonArray.getJSONObject(i).getString("quickbloxid");

                            mAppList.add(new ContactPojo(contact_name,contact_number,img_uri,srno,uniqueId,quickBloxId));

                        }
                    }
                    // Wraps mAppList itself, not a copy, which keeps adapter positions and click
                    // positions in step.
                    mAdapter  = new AppAdapter(mAppList,getActivity());

                    mListView.setAdapter(mAdapter);



                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the dialog closes whether or not the JSON parsed.
                pd.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The dialog is not cancelable, so the two onFailure methods and onSuccess are the
                // only places that close it.
                pd.dismiss();
                Toast.makeText(getActivity(),"Network Connection Problem",Toast.LENGTH_SHORT).show();
            }

            // An answer that is not JSON (an error page, for one) comes here instead.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                pd.dismiss();
                Toast.makeText(getActivity(),"Network Connection Problem",Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Looks up the switch inside rootView, so it can only be called after onCreateView has
     * inflated the layout.
     */
    public void getids(){
        switchView=(Switch)rootView.findViewById(R.id.switch1);
    }

    /**
     * Creates a new dialog on each call and keeps it in pd for the response callbacks to dismiss.
     */
    private void showprogressdialog() {
        pd=new ProgressDialog(getActivity());
        pd.setTitle("  Please Wait.....");
        pd.setMessage("Loading Contact.....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.show();

    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; the number view
     * is hidden here once, so getView sets its text but it is never shown.
     */
    class ViewHolder {
        CircleImageView ivpic;
        TextView tvname;
        TextView tvnumber;
        Button invite;
        ImageView chat;
        ImageView call;

        public ViewHolder(View view) {
            ivpic = (CircleImageView)view.findViewById(R.id.ivpic);
            tvname = (TextView)view.findViewById(R.id.tvname);
            tvnumber  = (TextView)view.findViewById(R.id.tvnumber);
            tvnumber.setVisibility(View.GONE);

            invite=(Button)view.findViewById(R.id.btninvite);
            chat=(ImageView)view.findViewById(R.id.btnchat);
            call=(ImageView)view.findViewById(R.id.btncall);
        }
    }

    /**
     * Reads straight from the list it is given, by reference; item ids are simply the positions.
     */
    class AppAdapter extends BaseAdapter {

        List<ContactPojo> mList;
        Context context;
        public AppAdapter(List<ContactPojo> mList,Context context) {
            this.mList = mList;
            this.context=context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ContactPojo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // holder stored as the tag; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.contact_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ContactPojo item = mList.get(position);
            holder.tvnumber.setText(item.getNumber());
            holder.tvname.setText(item.getName());
            String receiver_img=item.getImg_uri().toString();

            // Only image strings longer than six characters are loaded with Picasso, and only then
            // is the chat icon made visible; shorter strings, such as an empty one of length 0,
            // get the default profile drawable.
            if(item.getImg_uri().length()>6){
                Picasso.with(getActivity()).load(receiver_img).into(holder.ivpic);
                holder.chat.setVisibility(View.VISIBLE);

            }else{
                    holder.ivpic.setImageResource(R.drawable.profileimg);
            }

            // Same preference hand-off as a row tap, but taken from the item captured for this row
            // rather than looked up by list position.
            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    String srno=item.getSrno();
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("flag","set");
                    editor.putString("srno_receiver",srno);
                    editor.putString("receiver_name",item.getName());
                    editor.putString("receiver_img",item.getImg_uri());
                    editor.putString("receiver_mobileno",item.getNumber());
                    editor.putString("uniqueId",item.getUniqueId());
                    editor.putString("currentuserquickbloxid",item.getQuickbloxid());

                    editor.commit();

                    startActivity(new Intent(getActivity(),ChatActivity.class));

                }
            });


            return convertView;
        }


    }

}
