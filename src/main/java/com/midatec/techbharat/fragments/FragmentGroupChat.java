/*
 * Shows the user's chat groups in a list, fetched by one asynchronous POST that sends the stored
 * "srno_sender" preference. The JSON reply fills mAppList, and the inner adapter holds that same
 * list instance, so the row click listener and the adapter index the same data by position. Each
 * row takes its icon from a local copy under MIDATEC/Group on external storage when one exists;
 * otherwise it loads the icon from its URL while a background task saves a PNG copy for later
 * binds. Tapping a row stores the group's id, name, icon and members in default shared preferences
 * and opens GroupChatActivity. Tapping an icon opens it full size, and the "new group" text opens
 * contact multi-select.
 */
package com.midatec.techbharat.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.GroupsPojo;
import com.midatec.techbharat.R;
import com.midatec.techbharat.activities.GroupChatActivity;
import com.midatec.techbharat.activities.MultiSeelectContactActivity;
import com.midatec.techbharat.webhandler.WebServiceURI;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGroupChat extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{


    /**
     * The backing list for the adapter. It is filled in the POST success callback and read by
     * position in the row click listener.
     */
    private List<GroupsPojo> mAppList;
    private AppAdapter mAdapter;

    ProgressDialog pd;
    TextView tvnewgrp;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Each getView call overwrites this with that row's icon URL, so it always holds the URL of
     * the last row bound.
     */
    String group_icon_uri;


    Bitmap bm;
    List<GroupsPojo> listitem;

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_chat, container, false);
        // These default preferences supply "srno_sender" for the request, and a row click writes
        // the chosen group's fields into them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAppList = new ArrayList<GroupsPojo>();
        mListView = (ListView) view.findViewById(R.id.listView);
        Log.v("First0000", "AAAAA");
        tvnewgrp = (TextView) view.findViewById(R.id.tvnewgrp);
        tvnewgrp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(getActivity(), MultiSeelectContactActivity.class));
            }
        });

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // If no "srno_sender" has been stored, the default empty string is posted.
        params.put("srno_sender", preferences.getString("srno_sender", ""));
        // Invoke RESTful Web Service with Http parameters
        client.post(WebServiceURI.urlGetStoredGroupinfo, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    // The list is cleared first so that a repeated response replaces the rows
                    // instead of appending duplicates.
                    mAppList.clear();
                    // If the "getgroupinfo" key is missing, JSONException jumps to the catch
                    // below, and no adapter is set.
                    JSONArray jsonArray = response.getJSONArray("getgroupinfo");

                    // An empty array only shows a toast. The adapter is still set below, over the
                    // empty list.
                    if (jsonArray.length() == 0)
                    {
                        Toast.makeText(getActivity(), "no Result Found", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {

                            // Every element must carry all nine string fields. A missing field
                            // throws and aborts the loop, which leaves the earlier rows in
                            // mAppList but sets no adapter.
                            String srno = jsonArray.getJSONObject(i).getString("srno");
                            String created_by = jsonArray.getJSONObject(i).getString("created_by");
                            String created_by_srno = jsonArray.getJSONObject(i).getString("created_by_srno");
                            String date = jsonArray.getJSONObject(i).getString("date");
                            String number_of_user = jsonArray.getJSONObject(i).getString("number_of_user");
                            String users_name = jsonArray.getJSONObject(i).getString("users_name");
                            String users_srno = jsonArray.getJSONObject(i).getString("users_srno");
                            String group_icon_uri = jsonArray.getJSONObject(i).getString("group_icon_uri");
                            String group_name = jsonArray.getJSONObject(i).getString("group_name");

                            mAppList.add(new GroupsPojo(srno, created_by, created_by_srno, date, number_of_user, users_name, users_srno, group_icon_uri, group_name));
                        }

                    }
                    // The adapter keeps a reference to mAppList, not a copy, so adapter positions
                    // and click positions refer to the same entries.
                    mAdapter = new AppAdapter(mAppList, getActivity());
                    mListView.setAdapter(mAdapter);


                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }


            // On failure nothing is shown, and the list keeps whatever adapter it had, if any.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {


                // The position maps straight to mAppList because the adapter is built on this same
                // list.
                String str = mAppList.get(position).getSrno();
                SharedPreferences.Editor editor = preferences.edit();
                // The group's srno is saved under "firebaseid". The same four values go into both
                // preferences and intent extras, under identical keys.
                editor.putString("firebaseid", str);
                editor.putString("grp_name", mAppList.get(position).getGroup_name());
                editor.putString("grp_img", mAppList.get(position).getGroup_icon_uri());
                editor.putString("grp_member", mAppList.get(position).getUsers_name());
                // commit writes synchronously, so the values are stored before the next activity
                // is started.
                editor.commit();
                Intent in = new Intent(getActivity(), GroupChatActivity.class);
                in.putExtra("firebaseid", mAppList.get(position).getSrno());
                in.putExtra("grp_name", mAppList.get(position).getGroup_name());
                in.putExtra("grp_img", mAppList.get(position).getGroup_icon_uri());
                in.putExtra("grp_member", mAppList.get(position).getUsers_name());
                startActivity(in);
            }
        });
        return view;

    }


    /**
     * Checks that file resolves, after following "..", symlinks and the like, to somewhere
     * strictly below folder. The separator is appended so that a sibling such as
     * ".../Group2/x.png" does not match the prefix ".../Group". The folder itself also fails,
     * because its path lacks the trailing separator. For example, folder ".../MIDATEC/Group" with
     * name "../a.png" resolves to ".../MIDATEC/a.png" and returns false. If either path cannot be
     * resolved, it answers false.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Each call creates a new spinner dialog, stores it in pd and shows it.
     */
    private void showProgressDialog()
    {
        pd = new ProgressDialog(getActivity());
        pd.setTitle("Please Wait.....");
        pd.setMessage("Loading data.....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

    }

    /**
     * These interface callbacks are empty; row clicks are handled by the anonymous listener set on
     * mListView in onCreateView.
     */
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
     * Shows the image at imguri in a title-less Dialog. Picasso loads the image asynchronously
     * into the dialog's imgfull view.
     */
    private void showFullImgDailog(String imguri)
    {
        LayoutInflater li = LayoutInflater.from(getActivity());

        View promptsView = li.inflate(R.layout.image_view_dailog, null);

        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to be called before setContentView, because the window refuses
        // feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(li.inflate(R.layout.image_view_dailog, null));
        alertDialogBuilder.setView(promptsView);
        // create alert dialog
        alertDialogBuilder.create();
        // findViewById on the dialog finds imgfull because setContentView above gave the dialog
        // that layout.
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
     * Adapter over a shared list of GroupsPojo. Row positions are list indices, and getItemId
     * returns the position itself.
     */
    class AppAdapter extends BaseAdapter
    {

        List<GroupsPojo> mList;
        Context context;

        public AppAdapter(List<GroupsPojo> mList, Context context)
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
        public GroupsPojo getItem(int position)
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
            // Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null)
            {

                convertView = View.inflate(getActivity(), R.layout.groups_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            }
            else
            {

                holder = (ViewHolder) convertView.getTag();

            }

            final GroupsPojo item = mList.get(position);

            holder.tvname.setText(item.getGroup_name());

            group_icon_uri = item.getGroup_icon_uri();

            // The icon value is the download URL below; its last part (after the last "/") names
            // the local copy. The local copy is only used when it lies inside the Group folder and
            // already exists.
            String icon_name = item.getGroup_icon_uri().substring(item.getGroup_icon_uri().lastIndexOf('/') + 1);
            // For example, an icon URL ending in "/icons/g1.png" gives icon_name "g1.png" and the
            // file MIDATEC/Group/g1.png. A URL without "/" makes lastIndexOf return -1, so
            // substring starts at 0 and the whole URL becomes the name.
            File path = new File(Environment.getExternalStorageDirectory() + "/MIDATEC/Group/" + icon_name);
            // Containment is checked before exists(), so a name that resolves outside the folder
            // never reaches decodeFile and falls through to the URL branch.
            if (isInsideFolder(new File(Environment.getExternalStorageDirectory() + "/MIDATEC/Group/"), path) && path.exists())
            {


                // The saved PNG is decoded synchronously while the row is being bound.
                Bitmap mBitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
                holder.ivpic.setImageBitmap(mBitmap);

            }
            else
            {
                // Picasso shows the remote icon straight away while the task below saves a copy.
                // Once the file exists, later binds of this row take the local branch.
                Picasso.with(getActivity()).load(group_icon_uri).into(holder.ivpic);


                try
                {
                    // Every bind that misses the local file starts another task. Each task deletes
                    // and rewrites any existing copy, so the last download to finish decides the
                    // file's contents.
                    new AsyncDownloadImageToSDCard().execute(group_icon_uri, icon_name);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


            }


            // The listener is replaced on each bind so that a recycled view opens the icon of its
            // current item, not the one it was first created for.
            holder.ivpic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    showFullImgDailog(item.getGroup_icon_uri());
                }
            });


            return convertView;
        }

        /**
         * Holds the icon and name views, looked up once per inflated row.
         */
        class ViewHolder
        {

            CircleImageView ivpic;
            TextView tvname;
            CheckBox checkBox;

            public ViewHolder(View view)
            {

                ivpic = (CircleImageView) view.findViewById(R.id.ivpic);
                tvname = (TextView) view.findViewById(R.id.tvname);


            }
        }


        /**
         * Downloads the image at params[0] and saves it as a PNG named params[1] in MIDATEC/Group.
         * Every path through doInBackground returns null.
         */
        class AsyncDownloadImageToSDCard extends AsyncTask<String, String, String>
        {


            @Override
            protected String doInBackground(String... params)
            {
                String gpicurl = params[0];
                String gpicname = params[1];

                try
                {
                    java.net.URL url = new java.net.URL(gpicurl);

                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();

                    connection.setRequestMethod("GET");

                    connection.setDoInput(true);

                    connection.connect();

                    InputStream input = connection.getInputStream();

                    // If the stream does not decode, mBitmap is null and no file is written.
                    Bitmap mBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    if (mBitmap == null)
                    {
                        return null;
                    }

                    File direct = new File(Environment.getExternalStorageDirectory()
                            + "/MIDATEC/Group");

                    // mkdirs creates the folder and any missing parents, which only matters on the
                    // first save.
                    if (!direct.exists())
                    {
                        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/MIDATEC/Group/");
                        wallpaperDirectory.mkdirs();
                    }

                    String image = gpicname;

                    File groupFolder = new File(Environment.getExternalStorageDirectory() + "/MIDATEC/Group/");
                    File outputFile = new File(groupFolder, image);

                    // This repeats the containment check from getView, so a name containing ".."
                    // or separators cannot write outside the folder.
                    if (!isInsideFolder(groupFolder, outputFile))
                    {
                        return null;
                    }

                    // Any existing copy is removed first, so the file holds only this download.
                    if (outputFile.exists())
                    {
                        outputFile.delete();
                    }
                    try
                    {

                        FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                        // PNG is lossless and ignores the quality argument of 100, so the saved
                        // copy keeps the decoded pixels whatever format the server sent.
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }


                }
                catch (Exception e)
                {
                }


                // Callers use the task only for its effect on the file; the result carries
                // nothing.
                return null;
            }


        }

    }


}
