/*
 * Stand-in for FirebaseUI's com.firebase.ui.database.FirebaseRecyclerAdapter: a RecyclerView adapter
 * over the children of a query (new-SDK stand-in Query, served by the legacy client), kept in query order.
 */
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import java.util.ArrayList;
import java.util.List;

/**
 * Mirrors each child event of the wrapped legacy query into a snapshot list, placing a child just
 * after the sibling key the event names, or first when none is named. getItem maps a snapshot to T
 * through the legacy client. Each view comes from the one layout, wrapped by the holder class's
 * View constructor. The empty onCancelled drops query errors.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Class<T> mModelClass;
    private final int mModelLayout;
    private final Class<VH> mViewHolderClass;
    private final com.firebase.client.Query query;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final ChildEventListener listener = new ChildEventListener() {
        @Override public void onChildAdded(DataSnapshot s, String previous) {
            int i = indexAfter(previous);
            snapshots.add(i, s);
            notifyItemInserted(i);
        }
        @Override public void onChildChanged(DataSnapshot s, String previous) {
            int i = indexOf(s.getKey());
            snapshots.set(i, s);
            notifyItemChanged(i);
        }
        @Override public void onChildRemoved(DataSnapshot s) {
            int i = indexOf(s.getKey());
            snapshots.remove(i);
            notifyItemRemoved(i);
        }
        @Override public void onChildMoved(DataSnapshot s, String previous) {
            int from = indexOf(s.getKey());
            snapshots.remove(from);
            int to = indexAfter(previous);
            snapshots.add(to, s);
            notifyItemMoved(from, to);
        }
        @Override public void onCancelled(FirebaseError error) {}
    };

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query query) {
        mModelClass = modelClass;
        mModelLayout = modelLayout;
        mViewHolderClass = viewHolderClass;
        this.query = query.getLegacyQuery();
        this.query.addChildEventListener(listener);
    }

    /** Stops listening to the query. */
    public void cleanup() { query.removeEventListener(listener); }

    /**
     * A RecyclerView that swaps in this adapter may still hold the old adapter's item count; items
     * inserted before its next layout would then break its predictive layout, so start from a full change.
     */
    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) { notifyDataSetChanged(); }

    @Override public int getItemCount() { return snapshots.size(); }

    public T getItem(int position) { return snapshots.get(position).getValue(mModelClass); }

    public DatabaseReference getRef(int position) {
        return FirebaseDatabase.getInstance().getReference().child(snapshots.get(position).getRef().getPath().toString());
    }

    @Override public int getItemViewType(int position) { return mModelLayout; }

    @Override public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mModelLayout, parent, false);
        try {
            return mViewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override public void onBindViewHolder(VH holder, int position) { populateViewHolder(holder, getItem(position), position); }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) if (snapshots.get(i).getKey().equals(key)) return i;
        throw new IllegalArgumentException("unknown key " + key);
    }

    private int indexAfter(String previous) { return previous == null ? 0 : indexOf(previous) + 1; }
}
