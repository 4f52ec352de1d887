/*
 * Shows a leaderboard that switches between top players by level and the user's Facebook friends.
 * The global list comes from one Firebase query on users ordered by level, read once per load
 * through a shared listener and cached in levelPlayers. The friend list is built from friend IDs
 * stored in SessionPrefs, each looked up by fbid and appended to friendPlayers. The switch swaps
 * the adapter between the two caches and loads a list only when its cache is empty, and a Facebook
 * login reloads whichever list the switch selects.
 */
package net.tk.batchuhot.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.tk.batchuhot.facebook.FacebookManager;
import net.tk.batchuhot.facebook.FacebookSession;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.adapters.TopPlayerAdapter;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.ui.model.UserInfo;
import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.c.log.ToastHelper;
import net.tk.doannghesi.R;

import org.json.JSONArray;

public class TopPlayerFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	private Switch onOffSwitch;
	private TopPlayerAdapter playerAdapter;
	private TextView loginFbText;
	private ValueEventListener playersListener;
	private final int playerLimit = 500;
	/**
	 * Ascending by level keeping the last 500, i.e. the 500 highest levels, lowest first;
	 * onDataChange reverses them.
	 */
	Query levelQuery = FirebaseDatabase.getInstance().getReference().child("users").orderByChild("level").limitToLast(playerLimit);
	private ArrayList<UserInfo> levelPlayers;
	private ArrayList<UserInfo> friendPlayers = new ArrayList<UserInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_top_player, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		onOffSwitch = (Switch) rootView.findViewById(R.id.on_off_switch);
		loginFbText = (TextView) rootView.findViewById(R.id.tvLoginFB);
		playerAdapter = new TopPlayerAdapter(activity, new ArrayList<UserInfo>());
		listView.setAdapter(playerAdapter);

		rootView.findViewById(R.id.back).setOnClickListener(this);
		rootView.findViewById(R.id.fb).setOnClickListener(this);
		if(SessionPrefs.isLoggedFb()){
			rootView.findViewById(R.id.fb).setVisibility(View.GONE);
		}
		
		// Shared by every loadPlayers call; each answer replaces levelPlayers with a new list.
		playersListener = new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Logger.debug("There are " + dataSnapshot.getChildrenCount() + " players");
				levelPlayers = new ArrayList<UserInfo>();
				for (DataSnapshot playerSnapshot : dataSnapshot.getChildren()) {
					UserInfo player = playerSnapshot.getValue(UserInfo.class);
					levelPlayers.add(player);
				}
				// E.g. levels arriving as 3, 5, 9 are shown 9, 5, 3.
				Collections.reverse(levelPlayers);

				playerAdapter.clear();
				playerAdapter.addAll(levelPlayers);
				activity.hideLoadingDialog();
			}

			@Override
			public void onCancelled(DatabaseError firebaseError) {

			}
		};
		loadPlayers();
		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				playerAdapter.clear();
				// Checked shows the global ranking, unchecked the friends.
				if(isChecked){
					loginFbText.setVisibility(View.GONE);
					if(levelPlayers != null && levelPlayers.size() > 0){
						playerAdapter.addAll(levelPlayers);
					} else {
						loadPlayers();
					}
					
				} else {
					loginFbText.setVisibility(View.VISIBLE);
					if(friendPlayers != null && friendPlayers.size() > 0) {
						playerAdapter.addAll(friendPlayers);
					} else {
						loadFriends();
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		levelQuery.removeEventListener(playersListener);
	}

	/**
	 * Load top players.
	 */
	private void loadPlayers() {
		if(SessionPrefs.isLoggedFb()){
			loginFbText.setVisibility(View.GONE);
		}
		activity.showLoadingDialog();
		levelQuery.addListenerForSingleValueEvent(playersListener);
	}

	private void loadFriends() {
		loginFbText.setVisibility(View.VISIBLE);
		loginFbText.setText("");
		// Requests a fresh friend list when a token exists but parses the one already stored; any
		// exception from that request starts a login instead.
		if (SessionPrefs.isLoggedFb()) {
			String fbFriendsList = SessionPrefs.getFriendList();
			try {
				if (activity.getFacebookManager().getAccessToken() != null) {
					activity.getFacebookManager().requestFriendList(activity.getFacebookManager().getAccessToken());
				}
			} catch (Exception e) {
				loginFacebook();
			}
			try {
				// The stored list must be a JSON array of objects with an id; a parse failure
				// shows the error toast.
				JSONArray array = new JSONArray(fbFriendsList);
				activity.showLoadingDialog();

				// Add current User, also when the friend list is empty.
				FacebookSession fbSession =(FacebookSession) SessionPrefs.getFbUserObject();
				if(fbSession != null) {
					loadFriend(fbSession.getUserId());
				}
				// One query per friend; each answer updates the list alone, so friends appear as
				// their queries return.
				for (int i = 0; i < array.length(); i++) {
					String userId = array.getJSONObject(i).getString("id");
					loadFriend(userId);
				}
			} catch (Exception e) {
				activity.showToast(resources.getString(R.string.post_loi), true);
			}
		} else {
			loginFbText.setText("Login Facebook để xem bạn bè nhé!");
		}
	}

	private void loadFriend(String fbUserId) {
		FirebaseDatabase.getInstance().getReference().child("users").orderByChild("fbid").equalTo(fbUserId).addListenerForSingleValueEvent(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Logger.debug("ZZZ There are " + dataSnapshot.getChildrenCount() + " players");

				// The first answer to return closes the loading dialog.
				activity.hideLoadingDialog();
				for (DataSnapshot playerSnapshot : dataSnapshot.getChildren()) {
					UserInfo user = playerSnapshot.getValue(UserInfo.class);
					// friendPlayers isn't cleared here, so it grows with each answer and is
					// re-sorted by level each time.
					friendPlayers.add(user);
				}

				Collections.sort(friendPlayers, new LevelComparator());
				playerAdapter.clear();
				playerAdapter.addAll(friendPlayers);
				// While no friend is found the hint stays visible with an invite message.
				if (friendPlayers.size() > 0) {
					loginFbText.setVisibility(View.GONE);
				} else {
					loginFbText.setText("Rủ thêm bạn bè chơi để xem ai giỏi hơn nhé");
				}
			}

			@Override
			public void onCancelled(DatabaseError firebaseError) {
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
			new AlertDialog.Builder(activity)
			.setTitle("Facebook")
			.setMessage("Đăng nhập Facebook để xem xếp hạng.")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					loginFacebook();
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
			
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
			
			break;

		default:
			break;
		}

	}
	
	private void loginFacebook() {
		activity.getFacebookManager().login(new FacebookManager.LoginCallback() {

			@Override
			public void onLoginResult(FacebookSession session) {
				if (session != null) {
					SessionPrefs.setFbUserObject(session);
					saveUserToDatabase();
					rootView.findViewById(R.id.fb).setVisibility(View.GONE);
					SessionPrefs.setLoggedFb(true);
					// Reloads the list the switch selects, now that the user is logged in.
					if(onOffSwitch.isChecked()){
						loginFbText.setVisibility(android.view.View.GONE);
						loadPlayers();
					} else {
						loginFbText.setVisibility(android.view.View.VISIBLE);
						loadFriends();
					}
					ToastHelper.showToast(activity, "Success Logged Facebook");
				} else {
					activity.showToast("Can't login Facebook", true);
				}

			}
		});
	}

	/**
	 * Sorts by level descending: levels 3 and 7 give 7 - 3 = 4, so the level-7 user comes first.
	 */
	public class LevelComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareLevel((UserInfo) o1, (UserInfo) o2);
		}

		public int compareLevel(UserInfo o1, UserInfo o2) {
			return o2.getLevel() - o1.getLevel();
		}

	}
}
