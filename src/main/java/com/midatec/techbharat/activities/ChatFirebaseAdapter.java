/*
 * Binds a Firebase chat query to a RecyclerView and gives each message a layout by side and kind.
 * A message goes on the right when its sender name equals the stored srno_sender preference, and
 * it gets a picture layout when it carries a map model or a file. Rows load the sender avatar with
 * Glide, and file rows also load the photo and try to show a video frame built in the background.
 * A long press starts a selection mode that all rows share through flag and mAppList. Each later
 * click adds or removes a message, and the toolbar's Delete, Copy and Forward buttons act on the
 * collected messages and end the mode. The Load more label asks the hosting activity, picked by
 * myflag, to reload with twice the current window.
 */
package com.midatec.techbharat.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.database.DatabaseReference;
import com.midatec.techbharat.Classes.Constants;
import com.midatec.techbharat.Classes.ImagePojo;
import com.midatec.techbharat.Classes.SelectedMessagePojo;
import com.midatec.techbharat.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.himanshusoni.chatmessageview.ChatMessageView;

/**
 * The FirebaseUI base supplies getItem, getRef and getItemCount from the query and calls
 * populateViewHolder for each row. The layout passed to super is not what rows use, because
 * onCreateViewHolder inflates one layout per type.
 */
public class ChatFirebaseAdapter extends  FirebaseRecyclerAdapter<ChatModel, ChatFirebaseAdapter.MyChatViewHolder> {

    /**
     * The RIGHT types are for messages whose sender name matches srno_sender, and the _IMG types
     * use picture layouts.
     */
    private static final int RIGHT_MSG = 0;
    private static final int LEFT_MSG = 1;
    private static final int RIGHT_MSG_IMG = 2;
    private static final int LEFT_MSG_IMG = 3;
    /**
     * Refreshed from preferences by each onCreateViewHolder call, so it holds the value read for
     * the most recently created holder, whatever row is bound later.
     */
    private String imguri;
    /**
     * True while selection mode is on. A long press sets it, and it is cleared when the last
     * selected message is clicked off or when Delete, Copy or Forward runs.
     */
    Boolean flag=false;
    Boolean selectedflag=false;
    int COUNTER=0;
    /**
     * Collects the selected texts for Copy or Forward, and each of those resets it to empty
     * afterwards.
     */
    private String copymsg = "";
    private String nameUser;
    private ClickListenerChatFirebase mClickListenerChatFirebase;
    /**
     * Holds the selected messages, with one entry added per snapshot child that a selecting
     * click's lookup returns. All rows share it, and Delete, Copy and Forward clear it.
     */
    private List<SelectedMessagePojo> mAppList;
    Context ctx;
    Activity  activity;
    MyChatViewHolder viewHolder;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Toolbar textselection;
    Toolbar maintoolbar;
    ImageView delete;
    ImageView copy;
    ImageView forword;
    String url;
    TextView loadmore;
    int myflag=0;
    /**
     * Chat reference built by the latest selecting click, and Delete resolves each selected push
     * key as its child.
     */
    Firebase items;
    Bitmap bmThumbnail ;
    List<ImagePojo> imagePojos;
    /**
     * Size of the current message window. The first constructor takes it from limit.
     */
    int limit1;


    /**
     * The query keeps only the last limit children of ref. The selection toolbar, its Delete, Copy
     * and Forward icons, and the Load more label are looked up in the activity's layout, so that
     * layout must contain those ids. ctx is later cast to the host type that myflag names.
     */
    public ChatFirebaseAdapter(Activity activity, DatabaseReference ref, String nameUser, ClickListenerChatFirebase clickChatFirebase, int myflag, int limit) {
        super(ChatModel.class, R.layout.item_message_left, MyChatViewHolder.class, ref.limitToLast(limit));
        this.myflag=myflag;
        this.nameUser = nameUser;
        ctx = activity;
        this.activity=activity;
        this.mClickListenerChatFirebase = clickChatFirebase;
        mAppList=new ArrayList<SelectedMessagePojo>();
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = preferences.edit();
        textselection = (Toolbar) activity.findViewById(R.id.testselection);
        maintoolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        delete = (ImageView) textselection.findViewById(R.id.delete);
        copy = (ImageView) textselection.findViewById(R.id.copy);
        forword = (ImageView) textselection.findViewById(R.id.forword);
        loadmore= (TextView) activity.findViewById(R.id.loadmore);
        imagePojos=new ArrayList<>();
        limit1=limit;
    }

    /**
     * This form queries the whole ref with no limit, and limit1 is not set here, so it stays 0
     * until Load more takes the number of messages shown as the window to double.
     */
    public ChatFirebaseAdapter(Activity activity, DatabaseReference ref, String nameUser, ClickListenerChatFirebase clickChatFirebase,TextView loadmore,int myflag) {
        // Here the activity field stays null, and loadmore comes from the caller instead of the
        // layout.
        super(ChatModel.class, R.layout.item_message_left, MyChatViewHolder.class, ref);
        this.myflag=myflag;
        this.nameUser = nameUser;
        ctx = activity;
        this.mClickListenerChatFirebase = clickChatFirebase;
        mAppList=new ArrayList<SelectedMessagePojo>();
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = preferences.edit();
        textselection = (Toolbar) activity.findViewById(R.id.testselection);
        maintoolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        delete = (ImageView) textselection.findViewById(R.id.delete);
        copy = (ImageView) textselection.findViewById(R.id.copy);
        forword = (ImageView) textselection.findViewById(R.id.forword);
        this.loadmore=loadmore;
        imagePojos=new ArrayList<>();
    }

    @Override
    public MyChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each type inflates its own layout. Right-side types read imguri from profile_imgurl and
        // left-side types read it from receiver_img, with a default avatar address when the key is
        // missing.
        MyChatViewHolder holder;
        if (viewType == RIGHT_MSG) {
            imguri = preferences.getString("profile_imgurl", "http://images.example/webdir/userimages/bydefault.png");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);

        } else if (viewType == LEFT_MSG) {
            imguri = preferences.getString("receiver_img", "http://images.example/webdir/userimages/bydefault.png");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == RIGHT_MSG_IMG) {
            imguri = preferences.getString("profile_imgurl", "http://images.example/webdir/userimages/bydefault.png");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right_img, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else {
            imguri = preferences.getString("receiver_img", "http://images.example/webdir/userimages/bydefault.png");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left_img, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);

        }
        return holder;
    }


    /**
     * Select the layout according the type of message
     * @param position
     * @return
     */
    String image_url;
    /**
     * Besides choosing the type, this stores the avatar URL in the shared image_url field, which
     * setIvUser reads later; populateViewHolder calls this for the row it binds just before. A
     * missing srno_sender preference is compared as the literal "null".
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        ChatModel chatModel = getItem(position);
        // RecyclerView and populateViewHolder both call this, so the label's visibility follows
        // the last position asked. It is visible after position 0 and invisible after any other,
        // so binding a lower row hides it again.
        if(position==0)
        {
            loadmore.setVisibility(View.VISIBLE);
        }
        else
        {
            loadmore.setVisibility(View.INVISIBLE);
        }
        // A map model always gives a picture layout, and the sender decides the side.
        if (chatModel.getMapModel()!= null) {

            if (chatModel.getUserModel().getName().equals(preferences.getString("srno_sender", "null"))) {
                viewType = RIGHT_MSG_IMG;
                image_url = preferences.getString("user_image","http://images.example/webdir/userimages/bydefault.png");
            }
            else {
                viewType = LEFT_MSG_IMG;
                image_url =chatModel.getUserModel().getPhoto_profile();
            }
        } else if (chatModel.getFile() != null) {
            url = chatModel.getFile().getUrl_file();
            Log.w("FILE---", url);
            // A file goes right only if its type is "img" and the sender matches. For example, a
            // "video" file from this user gets LEFT_MSG_IMG and that message's own photo_profile
            // as avatar.
            if (chatModel.getFile().getType().equals("img") && chatModel.getUserModel().getName().equals(preferences.getString("srno_sender", "null"))) {
                viewType = RIGHT_MSG_IMG;
                image_url = preferences.getString("user_image","http://images.example/webdir/userimages/bydefault.png");

            } else {
                viewType = LEFT_MSG_IMG;
                image_url =chatModel.getUserModel().getPhoto_profile();

            }
        } else if (chatModel.getUserModel().getName().equals(preferences.getString("srno_sender", "null"))) {
            viewType = RIGHT_MSG;
            image_url = preferences.getString("user_image","http://images.example/webdir/userimages/bydefault.png");

        } else {
            viewType = LEFT_MSG;
            image_url =chatModel.getUserModel().getPhoto_profile();

        }
        return viewType;
    }


    /**
     * inflate the item such as image or message
     * @param viewHolder the object instance
     * @param model the object that has the information
     * @param position the position on the recyclerview
     */

    @Override
    protected void populateViewHolder(final MyChatViewHolder viewHolder, final ChatModel model, final int position) {
        model.getUserModel().getName();
        // Asking this row's type stores its own avatar URL in image_url, which setIvUser reads.
        getItemViewType(position);
        viewHolder.setIvUser(imguri);
        viewHolder.setTxtMessage(model.getMessage());
        viewHolder.setTvTimestamp(model.getTimeStamp());
        viewHolder.tvIsLocation(View.GONE);
        Log.v("popu3","AAAAA"+position);

        if (model.getFile() != null) {
            viewHolder.tvIsLocation(View.GONE);
            // The photo's URL marks the holder, so later binds of that holder to the same message
            // skip reloading it, and a bind to another message loads that one's photo.
            if(!model.getFile().getUrl_file().equals(viewHolder.ivChatPhoto.getTag(R.id.img_chat)))
            {
                viewHolder.setIvChatPhoto(model.getFile().getUrl_file());
                viewHolder.ivChatPhoto.setTag(R.id.img_chat, model.getFile().getUrl_file());
            }


            Log.v("popu3","AAAAA");
        }

// Each bind sets a new listener on the one shared label, replacing the last, so one handler is
// active at a time. The host is ChatActivity for myflag 1, OpenChatActivity for 2 and
// GroupChatActivity otherwise, and ctx must be of that type or the cast throws. For example, with
// limit1 at 20 the host is asked for 40. limit1 itself is not changed, so a second press on the
// same adapter asks for 40 again.
loadmore.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if (limit1==0) limit1=getItemCount();
        if (myflag==1)
        {
            ChatActivity chatActivity= (ChatActivity) ctx;
            chatActivity.lerMessagensFirebase(limit1+limit1);
        }
        else if (myflag==2)
        {
            OpenChatActivity openChatActivity= (OpenChatActivity) ctx;
            openChatActivity.lerMessagensFirebase(limit1+limit1);

        }
        else
        {
            GroupChatActivity groupChatActivity= (GroupChatActivity)ctx;
            groupChatActivity.lerMessagensFirebase(limit1+limit1);

        }

    }
});





        // Selection mode is entered once, until Copy, Delete or Forward ends it. Returning false
        // leaves the long press unconsumed, so the platform also delivers a click on release, and
        // that click selects the pressed message because flag is now true.
        viewHolder.contentMessageChat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (flag==false)
                {
                    selectedflag=true;
                    flag=true;
                    textselection.setVisibility(View.VISIBLE);
                    maintoolbar.setVisibility(View.GONE);

                }
                return false;
            }
        });


        viewHolder.contentMessageChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A row counts as selected when its position key in preferences holds its own
                // position. Only then is mAppList searched for it, and the entry is removed,
                // colours restored and the key dropped. If the key matches but no entry has this
                // position yet, for example before the lookup answers, the loop finds nothing and
                // the code falls through to the select branch.
                if (preferences.getInt("position_" + position, -1) == position) {


                    for(int i=0;i<mAppList.size();i++)
                    {
                        if (mAppList.get(i).getPosition()==position) {

                            mAppList.remove(i);
                            viewHolder.contentMessageChat.setBackgroundResource(R.color.transperant);
                            viewHolder.txtMessage.setBackgroundResource(R.color.messageboxcolor);
                            editor.remove("position_" + position).commit();

                            if (mAppList.size() == 0) {
                                flag = false;
                                textselection.setVisibility(View.GONE);
                                maintoolbar.setVisibility(View.VISIBLE);
                            }
                            // Returning here keeps the deselected row from being selected again by
                            // the branch below.
                            return;
                        }
                    }
                }

                // Selection looks up this row's own child under CHAT_REFERENCE, by its key, so a
                // text that appears several times is selected once. The list fills only when the
                // callback arrives.
                if (flag==true)
                {
                    // The key is committed at once, but the message joins mAppList only when the
                    // lookup below answers.
                    editor.putInt("position_" + position, position);
                    editor.commit();

                    viewHolder.contentMessageChat.setBackgroundResource(R.color.grey_transparent_50);

                    // The reference is rebuilt on each click from FIREBASE_APP plus the stored
                    // CHAT_REFERENCE, which is "00" when that preference is missing.
                    items=new Firebase(Constants.FIREBASE_APP);
                    items=items.child(preferences.getString("CHAT_REFERENCE","00"));

                    // The key comes from getAdapterPosition at click time, while the stored
                    // position is the one captured when the row was bound.
                    items.orderByKey().equalTo(getRef(viewHolder.getAdapterPosition()).getKey())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {

                                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                        // Each entry stores the text with a trailing newline. So
                                        // Copy on "hi" then "ok" yields "hi\nok\n", in the order
                                        // the lookups answered rather than list order.
                                        mAppList.add(new SelectedMessagePojo(viewHolder.txtMessage.getText().toString()+"\n",position,true,postSnapshot.getKey()));
                                    }

                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {

                                }
                            });

                }

            }
        });

    }



    /**
     * The holder is a click listener only for the chat photo, and only setIvChatPhoto registers
     * it.
     */
    public class MyChatViewHolder extends RecyclerView.ViewHolder implements   View.OnClickListener {

        public TextView txtMessage;
        public TextView tvTimestamp;
        public ImageView ivChatPhoto;
        public ChatMessageView contentMessageChat;
        public ImageView ivUser;
        public  TextView tvLocation;
        public TextView tvdownload;
        public CircularProgressView progressBar;


        public MyChatViewHolder(View itemView) {
            super(itemView);
            tvTimestamp = (TextView) itemView.findViewById(R.id.timestamp);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            tvLocation = (TextView) itemView.findViewById(R.id.tvLocation);
            ivChatPhoto = (ImageView) itemView.findViewById(R.id.img_chat);
            ivUser = (ImageView) itemView.findViewById(R.id.ivUserChat);
            tvdownload= (TextView) itemView.findViewById(R.id.tvdownload);
            progressBar= (CircularProgressView) itemView.findViewById(R.id.progress_bar);
            contentMessageChat = (ChatMessageView) itemView.findViewById(R.id.contentMessageChat);


            // Every new holder sets the listeners on the shared toolbar icons again, and each
            // replaces the previous one. So the icons run the closures of the last holder created.
            // Delete and Forward use only adapter state, but Copy also resets the colours of that
            // holder's own views.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Removing each key from the database is what takes the messages out. The
                    // FirebaseUI base then updates the list when the query reports the removal.
                    for(int i=0;i<mAppList.size();i++)
                    {

                        String key = mAppList.get(i).getPushkey();

                        items.child(key).removeValue();
                    }
                    mAppList.clear();
                    flag = false;
                    maintoolbar.setVisibility(View.VISIBLE);
                    textselection.setVisibility(View.GONE);

                }
            });

            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Texts are joined in mAppList order, which is the order the selection lookups
                    // answered.
                    for (int i=0;i<mAppList.size();i++)
                    {
                        copymsg=copymsg+mAppList.get(i).getMessage();

                    }
                    Toast.makeText(ctx,"Copied",Toast.LENGTH_LONG).show();

                    // The joined text is committed to copy_message and then read back for the
                    // clipboard, so it stays stored after the copy.
                    editor.putString("copy_message",copymsg).commit();
                    maintoolbar.setVisibility(View.VISIBLE);
                    textselection.setVisibility(View.GONE);
                    contentMessageChat.setBackgroundResource(R.color.transperant);
                    txtMessage.setBackgroundResource(R.color.messageboxcolor);

                    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("  Paste  ", "" + preferences.getString("copy_message", ""));
                    clipboard.setPrimaryClip(clip);
                    mAppList.clear();
                    copymsg = "";
                    flag = false;



                    notifyDataSetChanged();

                }
            });

            forword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i=0;i<mAppList.size();i++)
                    {
                        copymsg=copymsg+mAppList.get(i).getMessage();

                    }

                    // The joined text is committed under forword_message before
                    // ForwordMessageActivity starts.
                    editor.putString("forword_message",copymsg).commit();
                    mAppList.clear();
                    copymsg = "";
                    flag = false;
                    maintoolbar.setVisibility(View.VISIBLE);
                    textselection.setVisibility(View.GONE);
                    Intent in=new Intent(ctx,ForwordMessageActivity.class);
                    ctx.startActivity(in);
                    notifyDataSetChanged();
                }
            });


        }

        @Override
        public void onClick(View view) {
            // Uses the position at tap time. getFile() is non-null here because only
            // setIvChatPhoto, called for file messages, registers this listener.
            final int position = getAdapterPosition();
            final ChatModel chatModel = getItem(position);
            mClickListenerChatFirebase.clickImageChat(view, position, chatModel.getUserModel().getName(), chatModel.getUserModel().getPhoto_profile(), chatModel.getFile().getUrl_file());

        }

        public void setTxtMessage(String message) {
            if (txtMessage == null) return;
            txtMessage.setText(message);
            Log.v("settext2","AAAAA");
        }

        /**
         * The argument is not used. The URL comes from image_url, set for the row being bound:
         * null becomes "nullabc" and "" becomes "abc", and both fall back to the default avatar.
         * So does any URL shorter than 30 characters.
         */
        public void setIvUser(String urlPhotoUser) {

            if (ivUser == null) return;
            String abc = image_url+"abc";


            if (abc.equals("abc")||abc.equals("nullabc"))
                image_url ="http://images.example/webdir/userimages/bydefault.png";


           if (image_url.length()<30)
               image_url ="http://images.example/webdir/userimages/bydefault.png";

            // Draws the avatar as a 70 by 70 center-cropped circle.
            Glide.with(ivUser.getContext())
                    .load(image_url)
                    .centerCrop()
                    .transform(new CircleTransform(ivUser.getContext()))
                    .override(70, 70)
                    .into(ivUser);
        }




        public void setTvTimestamp(String timestamp) {
            if (tvTimestamp == null) return;
            tvTimestamp.setText(timestamp);
        }

        /**
         * The video frame is fetched in the background and shown if the holder still shows this
         * URL. If that fails, Glide's picture stays.
         */
        public void setIvChatPhoto(final String url) {

            if (ivChatPhoto == null) return;

            Glide.with(ivChatPhoto.getContext())
                    .load(url)
                    .into(ivChatPhoto);

            // Tapping the photo goes to the holder's onClick, which reports it through
            // ClickListenerChatFirebase.
            ivChatPhoto.setOnClickListener(this);

            new AsyncTask<String, String, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... urls) {
                    return ChatFirebaseAdapter.retriveVideoFrameFromVideo(urls[0]);
                }

                @Override
                protected void onPostExecute(Bitmap thumb) {
                    // populateViewHolder tags the view with this URL right after this method
                    // returns, and onPostExecute runs later on the main thread. So the tag is in
                    // place for the check unless the holder has since been bound to another file.
                    if (thumb != null && url.equals(ivChatPhoto.getTag(R.id.img_chat))) ivChatPhoto.setImageBitmap(thumb);
                }
            }.execute(url);
            new Chatting_Activity();

        }

        public void tvIsLocation(int visible) {
        }

        /**
         * Links the download label to downLoadTask for this holder.
         */
        public void download(final MyChatViewHolder viewHolder)
        {

            tvdownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    downLoadTask(viewHolder);
                }
            });
        }

    }


    /**
     * Saves aurl[0] under MidaTec/Received on external storage. It always returns null, and any
     * failure, such as a missing "?" or a null content type, is swallowed.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            try {

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                conexion.getDoInput();

                conexion = url.openConnection();
                String contentType = conexion.getContentType();
                conexion.getHeaderFields();

                URL u1= conexion.getURL();

                String lenghtOfFile = conexion.getHeaderField("Content-Length");

                String name=u1.getFile();
                // The name is taken between the first "%2F" and the first "?" of the URL's file
                // part. For example, "a%2Fb?x" gives "b". Without "%2F", indexOf gives -1, so the
                // name starts at index 2.
                String filename=name.substring(name.indexOf("%2F")+3,name.indexOf("?"));
                Log.w("Downloading Length: ", lenghtOfFile);

                // The extension is the content type after its slash, so "image/jpeg" gives "jpeg".
                String contentTypeFormat=contentType.substring(contentType.indexOf("/")+1);
                // downlod the file
                InputStream input = new BufferedInputStream(url.openStream());
                // Each folder level is made separately, parent first, because mkdir does not
                // create parents.
                File dir=new File(Environment.getExternalStorageDirectory()+"/MidaTec");

                if (!dir.exists())
                    dir.mkdir();

                File dir1=new File(dir.toString()+"/Received");
                if (!dir1.exists())
                    dir1.mkdir();

                File outFile = new File(dir1, filename+"."+contentTypeFormat);
                // A name that resolves outside Received, for example one containing "../", returns
                // before any file is opened.
                if (!outFile.getCanonicalPath().startsWith(dir1.getCanonicalPath() + File.separator)) {
                    input.close();
                    return null;
                }

                OutputStream output = new FileOutputStream(outFile);

                byte data[] = new byte[1024];

                long total = 0;

                // Copies the stream in 1024-byte chunks until read returns -1.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();

            } catch (Exception e) {



            }
            return null;
        }





        @Override
        protected void onPostExecute(String file_url) {


        }

    }

    /**
     * Swaps the download label for a spinning progress view, and nothing in this method hides the
     * spinner again.
     */
    private void downLoadTask(final MyChatViewHolder viewHolder)
    {


            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.tvdownload.setVisibility(View.GONE);
            viewHolder.progressBar.startAnimation();

    }

    /**
     * Reads the string as epoch milliseconds and formats it relative to now. A non-numeric string
     * throws NumberFormatException.
     */
    private CharSequence converteTimestamp(String mileSegundos) {
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(),
                16L);
    }
    /**
     * Any failure to open or decode the source is printed and null is returned. The retriever is
     * released in every case, since that step is in finally.
     */
    public static Bitmap retriveVideoFrameFromVideo( String videoPath)
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (mediaMetadataRetriever != null)
            {
                // release() declares IOException from API 29 on.
                try {
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }



}
