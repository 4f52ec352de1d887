/*
 * Shows one artist's likes, name and avatar as a header above a list of that artist's voters,
 * which is loaded once from the database. onCreateView reads the artist from the fragment
 * arguments, binds the header, attaches an empty adapter, and then starts the query that fills it.
 * The back button pops the fragment. The share button sends a snapshot of the screen through the
 * activity's FacebookManager.
 */
package net.tk.batchuhot.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import net.tk.batchuhot.ui.adapters.TopArtistAdapter;
import net.tk.batchuhot.ui.controls.CircleImageView;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.ui.model.ArtistEntry;
import net.tk.batchuhot.ui.model.UserVote;
import net.tk.batchuhot.util.DialogHelper;
import net.tk.batchuhot.c.log.Logger;
import net.tk.doannghesi.R;

/**
 * Shows one artist and the users who voted for it.
 */
public class ArtistVotersFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	private TopArtistAdapter voterAdapter;
	private RelativeLayout rootLayout;
	/**
	 * Target width in pixels for the avatar bitmap; bindArtist passes the height as the literal
	 * 138.
	 */
	private final int imageSize = 200;
	
	private CircleImageView avatarImage;
	private TextView nameText, likesText;

	private ArtistEntry artist;
	
	/**
	 * The artist must be set here before the view is created; bindArtist reads it without a null
	 * check. It is kept in the arguments too, which a fragment recreated by the system gets back.
	 */
	public static ArtistVotersFragment newInstance(ArtistEntry artist) {
		ArtistVotersFragment instance = new ArtistVotersFragment();
		instance.setArtist(artist);
		Bundle args = new Bundle();
		args.putSerializable("artist", artist);
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_top_player_nghesi, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		rootLayout =  (RelativeLayout) rootView.findViewById(R.id.rootView);
		likesText = (TextView) rootView.findViewById(R.id.textLevel);
		nameText = (TextView) rootView.findViewById(R.id.textName);
		avatarImage = (CircleImageView) rootView.findViewById(R.id.ivAvatar);
		artist = (ArtistEntry) getArguments().getSerializable("artist");
		bindArtist();
		// Attached empty before loadTopUsers starts, so the query's answer always has an adapter
		// to fill.
		voterAdapter = new TopArtistAdapter(activity, new ArrayList<UserVote>());
		listView.setAdapter(voterAdapter);

		rootView.findViewById(R.id.back).setOnClickListener(this);
		rootView.findViewById(R.id.fb).setOnClickListener(this);

		loadTopUsers();

		return rootView;
	}

	private void bindArtist() {
		// The empty-string concatenation turns the like count into text; an int passed straight to
		// setText would be taken as a string resource id.
		likesText.setText(""+artist.getArtist().getLike());
		nameText.setText(artist.getArtist().getName());
		// Avatar is scaled to 200 by 138 before display.
		avatarImage.setImageBitmap(DialogHelper.scaleBitmap(DialogHelper.loadBitmap(activity, artist.getArtist().getImg_name()), imageSize, 138));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Load top players.
	 */
	private void loadTopUsers() {
		// Built per call; the listener below removes itself from this same query object.
		final Query loadUserQuery = FirebaseDatabase.getInstance().getReference().child("artists_users").child(artist.getKey()).orderByChild("like").limitToLast(200);
		loadUserQuery.addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Logger.debug("There are " + dataSnapshot.getChildrenCount() + " players");

				ArrayList<UserVote> artistUsers = new ArrayList<UserVote >();

				for (DataSnapshot playerSnapshot : dataSnapshot.getChildren()) {
					UserVote user = playerSnapshot.getValue(UserVote.class);
					Logger.debug("ID:" + user.getUserid());
					artistUsers.add( user);
				}
				// Display order is the reverse of the snapshot's child order.
				Collections.reverse(artistUsers);

				// After the reversal the highest like count comes first: snapshot likes 3, 9, 12
				// display as 12, 9, 3. Clearing first means the adapter holds only this answer.
				voterAdapter.clear();
				voterAdapter.addAll(artistUsers);
				activity.hideLoadingDialog();

				// Removing itself after the first result makes this a one-time load.
				loadUserQuery.removeEventListener(this);
			}

			@Override
			public void onCancelled(DatabaseError firebaseError) {
				// A cancelled or refused read only shows a toast, and the list stays empty.
				activity.showToast(resources.getString(R.string.post_loi), true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.popFragment();
			break;
		case R.id.fb:
			// Captures the current layout as a bitmap so the shared image matches what is on
			// screen.
			rootLayout.setDrawingCacheEnabled(true);
			// Built from the current view tree, so the bitmap holds the header and whichever list
			// rows are laid out at that moment.
			rootLayout.buildDrawingCache();
			Bitmap bitmap = rootLayout.getDrawingCache();
			activity.getFacebookManager().shareImage(bitmap);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the field only. The arguments keep the value given to newInstance, and onCreateView
	 * reads from those.
	 */
	public void setArtist(ArtistEntry artist) {
		this.artist = artist;
	}
	
}
