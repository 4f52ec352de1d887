/*
 * Shows a list of artists read from the Firebase "NgheSi" node, ordered by their like child.
 * onCreateView builds the list with an empty adapter and registers listener on the query. Each
 * data change then rebuilds the whole list, and onDestroyView detaches the listener. The back
 * button pops the fragment.
 */
package net.tk.batchuhot.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.adapters.ArtistAdapter;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.ui.model.ArtistEntry;
import net.tk.batchuhot.ui.model.ArtistRecord;
import net.tk.doannghesi.R;

public class ArtistFragment extends BaseFragment implements View.OnClickListener{

    private ListView listView;
    private ArtistAdapter adapter;
    /**
     * Created once per fragment instance; the listener must be removed from this same query
     * object, because listeners are registered per query.
     */
    Query artistQuery = FirebaseDatabase.getInstance().getReference().child("NgheSi").orderByChild("like");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_nghesi, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new ArtistAdapter(activity, new ArrayList<ArtistEntry>());
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        loadArtists();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops later updates from touching the adapter and activity once the view
        // is gone; the listener is added again on the next onCreateView.
        artistQuery.removeEventListener(listener);
    }

    private void loadArtists() {
        activity.loadColors();
        artistQuery.addValueEventListener(listener);
    }

    private ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Logger.debug("There are " + dataSnapshot.getChildrenCount() + " artists");
            ArrayList<ArtistEntry> arrayList = new ArrayList<ArtistEntry>();
            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {

                ArtistRecord post = childSnapshot.getValue(ArtistRecord.class);

                arrayList.add(new ArtistEntry(post, childSnapshot.getKey()));

            }
            // Firebase delivers children in ascending order of like, so reversing puts the
            // most-liked artist first; the adapter is then cleared and refilled with the full
            // list.
            Collections.reverse(arrayList);
            adapter.clear();
            adapter.addAll(arrayList);
            // The hint toast shows only once: the flag is set before the toast, so later data
            // changes skip it.
            if (!SessionPrefs.isFirstNghesi()) {
                SessionPrefs.setFirstNghesi(true);
                activity.showToast("Click avatar xem người like", false);
            }
            activity.initState();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            activity.showToast(resources.getString(R.string.post_loi), true);
        }
    };


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                activity.popFragment();
                break;
        }

    }
}
