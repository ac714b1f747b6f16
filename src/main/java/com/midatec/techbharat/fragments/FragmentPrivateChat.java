/*
 * Lists private conversations read once from the local SQLite table private_chat_table when the
 * view is created. Each table row becomes a PrivateChatPojo in mAppList, which the adapter reads
 * by position to show the receiver's name, last message time, last message and picture. Tapping a
 * row writes that conversation's receiver and id fields, plus "flag" set to "set", into default
 * shared preferences and then opens ChatActivity with an intent that has no extras. Tapping a
 * picture opens it full size in a dialog.
 */
package com.midatec.techbharat.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.techbharat.Classes.GroupsPojo;
import com.midatec.techbharat.Classes.PrivateChatPojo;
import com.midatec.techbharat.R;
import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.db.MySQLDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentPrivateChat extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{


    /**
     * Filled only by getChatFromSQLite; row clicks read from it by position.
     */
    private List<PrivateChatPojo> mAppList;
    private AppAdapter mAdapter;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    Bitmap bm;
    List<GroupsPojo> listitem;

    Cursor cursor1;

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_private_chat, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAppList = new ArrayList<PrivateChatPojo>();
        mListView = (ListView) view.findViewById(R.id.listcontactlist);
        // The query runs synchronously on the UI thread, so the list already has its adapter when
        // onCreateView returns.
        getChatFromSQLite();


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The intent below carries no extras, so the chosen conversation is handed over
                // only through these preference keys. commit stores them before the activity
                // starts.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("flag", "set");
                editor.putString("srno_receiver", mAppList.get(position).getSrno_receiver());
                editor.putString("receiver_name", mAppList.get(position).getReceiver_name());
                editor.putString("receiver_img", mAppList.get(position).getReceiver_img());
                editor.putString("receiver_mobileno", mAppList.get(position).getReceiver_mobileno());
                editor.putString("uniqueId", mAppList.get(position).getUniqueId());
                editor.putString("currentuserquickbloxid", mAppList.get(position).getQuickbloxid());
                editor.commit();
                Intent in = new Intent(getActivity(), ChatActivity.class);
                startActivity(in);
            }
        });
        return view;

    }

    /**
     * Reads every row of private_chat_table and passes columns 0 to 9, in table order,
     * positionally to the PrivateChatPojo constructor. A table with fewer than ten columns makes
     * getString fail.
     */
    private void getChatFromSQLite()
    {

        MySQLDatabase mySQLDatabase = new MySQLDatabase(getActivity());
        SQLiteDatabase db = mySQLDatabase.getReadableDatabase();
        cursor1 = db.rawQuery("SELECT * FROM private_chat_table ", null);
        // For an empty table, moveToFirst returns false, so the loop is skipped and an adapter is
        // still set over the empty list.
        if (cursor1.moveToFirst())
        {
            do
            {

                mAppList.add(new PrivateChatPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3), cursor1.getString(4), cursor1.getString(5), cursor1.getString(6), cursor1.getString(7), cursor1.getString(8), cursor1.getString(9)));

            } while (cursor1.moveToNext());
        }
        // The cursor and the helper are closed once every row has been copied into objects, so the
        // adapter never touches the database.
        cursor1.close();
        mySQLDatabase.close();
        mAdapter = new AppAdapter(mAppList, getActivity());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    /**
     * Parses a millisecond epoch string and returns relative text. For example, a value 300000 ms
     * before now gives "5 minutes ago". A non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    private CharSequence converteTimestamp(String mileSegundos)
    {
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), 1L);
    }


    /**
     * Shows imguri in a title-less Dialog. Picasso loads the image asynchronously into imgfull.
     */
    private void showFullImgDailog(String imguri)
    {
        LayoutInflater li = LayoutInflater.from(getActivity());

        View promptsView = li.inflate(R.layout.image_view_dailog, null);

        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        // requestFeature must precede setContentView, or the window rejects the feature.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(li.inflate(R.layout.image_view_dailog, null));
        alertDialogBuilder.setView(promptsView);
        // create alert dialog
        alertDialogBuilder.create();
        ImageView imageview = (ImageView) dialog.findViewById(R.id.imgfull);
        Picasso.with(getActivity()).load(imguri).into(imageview);
        dialog.show();
        imageview.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {

            }
        });
    }

    /**
     * Adapter over the shared conversation list. Positions are list indices, and getItemId returns
     * the position.
     */
    class AppAdapter extends BaseAdapter
    {

        List<PrivateChatPojo> mList;
        Context context;

        public AppAdapter(List<PrivateChatPojo> mList, Context context)
        {

            this.mList = mList;
            this.context = context;

        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public PrivateChatPojo getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so the four views are
            // looked up only once per inflated row.
            if (convertView == null)
            {

                convertView = View.inflate(getContext(), R.layout.private_chat, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            }
            else
            {

                holder = (ViewHolder) convertView.getTag();

            }

            final PrivateChatPojo item = mList.get(position);

            holder.tvname.setText(item.getReceiver_name());
            // The stored time string is shown as it is, without converteTimestamp.
            holder.tvtime.setText(item.getLast_msg_time());
            // Line breaks become spaces in the last-message preview.
            holder.tvlastmsg.setText(item.getLast_msg().replace("\n", " "));

            String pro = item.getReceiver_img().toString();

            // Picture strings longer than 20 characters are treated as URLs for Picasso. A value
            // of 20 characters or fewer shows the bundled profileimg drawable instead.
            if (pro.length() > 20)
            {
                Picasso.with(getActivity()).load(pro).into(holder.ivpic);
            }
            else
            {
                holder.ivpic.setImageResource(R.drawable.profileimg);
            }

            // The listener is replaced on each bind so a recycled row opens its current item's
            // picture. It passes the raw string even when the row fell back to the drawable.
            holder.ivpic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    showFullImgDailog(item.getReceiver_img().toString());
                }
            });


            return convertView;
        }

        /**
         * Holds the picture, name, last-message and time views for one inflated row.
         */
        class ViewHolder
        {

            CircleImageView ivpic;
            TextView tvname, tvlastmsg, tvtime;

            public ViewHolder(View view)
            {

                ivpic = (CircleImageView) view.findViewById(R.id.ivpic);
                tvname = (TextView) view.findViewById(R.id.tvname);
                tvlastmsg = (TextView) view.findViewById(R.id.tvlastmsg);
                tvtime = (TextView) view.findViewById(R.id.tvtime);

            }
        }
    }


}
