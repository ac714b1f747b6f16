/*
 * Robolectric tests for the leader screen: its five-row list in R.id.lvlist, each row's follow
 * button, the spinner and search filters, the info dialog, ListViewAdapter built directly, and a
 * request failure that arrives after the screen is destroyed. Tests reach the screen through
 * AppHost and HomeTest. They read it back through the private helpers at the bottom: list finds
 * the ListView, row builds a fresh row view from its adapter, rows joins every row's name and
 * label with pipes, and label reads the follow button's text. served turns the leaderlist.php
 * response into the map list the adapter constructor takes.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.midatec.techbharat.activities.ContentLeaderActivity;
import com.midatec.techbharat.activities.HomeActivity;
import com.midatec.techbharat.adapters.ListViewAdapter;
import com.midatec.techbharat.fragments.LeaderInfoFragment;
import com.midatec.techbharat.webhandler.WebServiceURI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The leader list, ListViewAdapter and the leader's page.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadersTest extends AppTest {

    @Before
    public void setUp() {
        // Every test starts from the same device setup and then launches with its own mobile
        // number.
        AppHost.setUpDevice("Amravati");
    }

    @Test
    public void leadersLoadOnceAndAFollowPersists() {
        // The click on R.id.hambur starts the HomeActivity that open receives through
        // AppHost.next.
        AppHost.launch("Kiran", "9822771001").findViewById(R.id.hambur).performClick();
        ContentLeaderActivity leaders = open((HomeActivity) AppHost.next());
        // Five leaders, all labelled Follow before any click, in adapter position order.
        assertEquals("Asha Verma Follow|Ravi Kulkarni Follow|Meena Iyer Follow|Farhan Sheikh Follow|Lata Deshmukh Follow", rows(leaders));

        // Following the third row changes only that row's label, checked by splitting the joined
        // string at the pipes.
        row(leaders, 2).findViewById(R.id.btnfollow).performClick();
        assertEquals("Meena Iyer Unfollow", rows(leaders).split("\\|")[2]);

        HomeTest.back(leaders);
        // On a fresh leader screen the followed leader comes first and the others keep their
        // order, so the follow outlived the old activity's adapter.
        leaders = open((HomeActivity) AppHost.next());
        assertEquals("Meena Iyer Unfollow|Asha Verma Follow|Ravi Kulkarni Follow|Farhan Sheikh Follow|Lata Deshmukh Follow", rows(leaders));
    }

    @Test
    public void aFollowSurvivesOpeningAChat() throws Exception {
        // A second user in the same location gives the near-me list a row to click below.
        AppHost.otherUser("Asha", "9822771015", "Amravati");
        AppHost.launch("Kiran", "9822771005");
        // The list fills asynchronously, so the test waits for all five rows before clicking.
        final ContentLeaderActivity leaders = HomeTest.content("1");
        AppHost.waitFor("the leaders", () -> list(leaders).getCount() == 5);
        row(leaders, 0).findViewById(R.id.btnfollow).performClick();

        final ListView near = (ListView) HomeTest.content("2").findViewById(R.id.listcontactlist);
        AppHost.waitFor("the friends near me", () -> near.getAdapter() != null);
        // Opening a chat from the near-me list and coming back must not lose the follow made just
        // before.
        shadowOf(near).performItemClick(0);
        AppHost.next();
        assertEquals("Asha Verma Unfollow", rows(HomeTest.content("1")).split("\\|")[0]);
    }

    @Test
    public void followingSearchAndInfoNarrowTheList() {
        AppHost.launch("Kiran", "9822771002");
        ContentLeaderActivity leaders = HomeTest.content("1");
        AppHost.waitFor("the leaders", () -> list(leaders).getCount() == 5);
        // Row 1 is followed once and row 3 is followed then unfollowed, so only row 1 ends up
        // followed.
        row(leaders, 1).findViewById(R.id.btnfollow).performClick();
        row(leaders, 3).findViewById(R.id.btnfollow).performClick();
        row(leaders, 3).findViewById(R.id.btnfollow).performClick();

        Spinner spinner = (Spinner) leaders.findViewById(R.id.spinner1);
        // Spinner position 1 narrows the list to followed leaders, one row here; position 0 brings
        // back all five.
        spinner.setSelection(1);
        AppHost.settle();
        assertEquals("Ravi Kulkarni Unfollow", rows(leaders));
        spinner.setSelection(0);
        AppHost.settle();
        assertEquals(5, list(leaders).getCount());

        AutoCompleteTextView search = (AutoCompleteTextView) leaders.findViewById(R.id.et1);
        // Focus is set through the Robolectric shadow before the text changes, as typing into the
        // box would leave it.
        shadowOf(leaders).setCurrentFocus(search);
        search.setText("Lat");
        AppHost.waitFor("the suggestion", () -> search.getAdapter().getCount() == 1);
        // The single suggestion's text goes into the box, and the item click listener is called
        // directly with position 0, which leaves only that leader listed.
        search.setText((String) search.getAdapter().getItem(0));
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Lata Deshmukh Follow", rows(leaders));

        // A click on a row's name opens a dialog whose R.id.tvinfo shows that leader's info text.
        row(leaders, 0).findViewById(R.id.btntext).performClick();
        assertEquals("Made-up test leader. Village head promoting solar power and farm co-ops.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvinfo)).getText().toString());
    }

    @Test
    public void listViewAdapterFollowsUnfollowsAndOpensTheLeadersPage() throws Exception {
        AppHost.launch("Kiran", "9822771003");
        ContentLeaderActivity activity = HomeTest.content("0");
        // The same leaderlist.php data the screen loads, in the shape the adapter constructor
        // takes.
        ArrayList<HashMap<String, String>> leaderList = served();
        // Leader 2 is stored as followed on the server first, matching the followed-id list given
        // to the adapter, so the unfollow click below has a record to remove.
        AppHost.post("insertfollowingdata.php", "userid", AppHost.pref("login_id"), "leaderid", "2");
        ListView listView = new ListView(activity);
        // The third argument holds the followed leader ids; a row whose Id is in it starts as
        // UNFOLLOW.
        ListViewAdapter adapter = new ListViewAdapter(activity, leaderList, new ArrayList<>(Arrays.asList("2")));
        View first = adapter.getView(0, null, listView);
        View second = adapter.getView(1, null, listView);
        assertEquals("FOLLOW", label(first));
        assertEquals("UNFOLLOW", label(second));

        // Each click flips its own row's label at once, before any server call finishes.
        first.findViewById(R.id.btnfollow).performClick();
        second.findViewById(R.id.btnfollow).performClick();
        assertEquals("UNFOLLOW", label(first));
        assertEquals("FOLLOW", label(second));
        // The server's follow records end up as a single entry pairing this user with leader 1:
        // leader 1's follow was added and leader 2's seeded follow removed.
        AppHost.waitFor("the follow and the unfollow", () -> AppHost.api.follows().equals(Arrays.asList(AppHost.pref("login_id") + "\n1")));

        // Clicking the name in an adapter-built row puts a LeaderInfoFragment for that leader into
        // R.id.content_view.
        adapter.getView(1, null, listView).findViewById(R.id.btntext).performClick();
        AppHost.settle();
        LeaderInfoFragment page = (LeaderInfoFragment) HomeTest.shown(activity, R.id.content_view);
        TabLayout tabs = (TabLayout) page.getView().findViewById(R.id.leadertabs);
        assertEquals("Wall", tabs.getTabAt(0).getText().toString());
        assertEquals("Follow", tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.leaderpager);
        // Pager page 0 shows the leader's name and info; page 1 holds the picture, which loads
        // asynchronously.
        assertEquals("Ravi Kulkarni | Made-up test leader. City mayor focused on public transport and parks.", AppHost.texts(pager.getChildAt(0)));
        final ImageView picture = (ImageView) pager.getChildAt(1).findViewById(R.id.imageleader);
        AppHost.waitFor("the leader's picture", () -> picture.getDrawable() != null);
    }

    @Test
    public void aRecycledRowShowsItsOwnLabel() throws Exception {
        AppHost.launch("Kiran", "9822771004");
        ContentLeaderActivity activity = HomeTest.content("0");
        // With leader 1 followed, a fresh row for position 0 reads UNFOLLOW.
        ListViewAdapter adapter = new ListViewAdapter(activity, served(), Arrays.asList("1"));
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals("UNFOLLOW", label(row));
        // Passing that row back as the convertView for position 1 must reset the label to FOLLOW,
        // not keep the recycled one.
        assertEquals("FOLLOW", label(adapter.getView(1, row, new ListView(activity))));
        // The two-argument constructor gets no followed ids, so the first row reads FOLLOW.
        assertEquals("FOLLOW", label(new ListViewAdapter(activity, served()).getView(0, null, new ListView(activity))));
    }

    @Test
    public void aFailureArrivingAfterTheLeadersAreLeftIsDropped() throws Exception {
        AppHost.launch("Kiran", "9822771006");
        CountDownLatch left = new CountDownLatch(1);
        // A loopback server on a free port holds each request until the latch opens, then answers
        // 500 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String served = WebServiceURI.urlGetLeaderList;
        // The static leader-list URL points at that server only inside the try and is restored in
        // finally, because the field is shared by every test.
        WebServiceURI.urlGetLeaderList = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // The activity is set up, paused, stopped and destroyed while its request is still
            // held. The late 500 therefore lands after it is gone, and the test passes if settle
            // runs that callback without throwing.
            Robolectric.buildActivity(ContentLeaderActivity.class, new Intent().putExtra("arg", "1")).setup().pause().stop().destroy();
            left.countDown();
            AppHost.settle();
        } finally {
            WebServiceURI.urlGetLeaderList = served;
            server.stop(0);
        }
    }

    private static ArrayList<HashMap<String, String>> served() throws Exception {
        // Each leader's fields are copied key by key, with the JSON field leaderinfo stored under
        // the key Info.
        JSONArray served = AppHost.post("leaderlist.php").getJSONArray("leaderlist");
        ArrayList<HashMap<String, String>> leaderList = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            JSONObject l = served.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("Id", l.getString("Id"));
            map.put("Leader_Name", l.getString("Leader_Name"));
            map.put("img_uri", l.getString("img_uri"));
            map.put("Info", l.getString("leaderinfo"));
            leaderList.add(map);
        }
        return leaderList;
    }

    private static ContentLeaderActivity open(HomeActivity home) {
        home.findViewById(R.id.tvleaders).performClick();
        final ContentLeaderActivity leaders = (ContentLeaderActivity) AppHost.next();
        // The wait needs both an adapter and five rows, so callers can read the rows at once.
        AppHost.waitFor("the leaders", () -> list(leaders).getAdapter() != null && list(leaders).getCount() == 5);
        return leaders;
    }

    private static ListView list(ContentLeaderActivity leaders) {
        return (ListView) leaders.findViewById(R.id.lvlist);
    }

    private static View row(ContentLeaderActivity leaders, int i) {
        // A new view with no convertView, so it reflects the adapter's current data rather than a
        // row on screen.
        return list(leaders).getAdapter().getView(i, null, list(leaders));
    }

    private static String rows(ContentLeaderActivity leaders) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list(leaders).getCount(); i++) {
            View row = row(leaders, i);
            // Each entry is the name from R.id.btntext, a space and the follow label. Entries are
            // joined by pipes with none before the first, e.g. "A Follow|B Unfollow".
            out.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.btntext)).getText()).append(' ').append(label(row));
        }
        return out.toString();
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.btnfollow)).getText().toString();
    }
}
