/*
 * Shows artists as a ranked list and lets the player spend coins to vote for one. Each row shows
 * its list position as rank, the artist's name and like count, and an avatar loaded through
 * DialogHelper, and the first three rows get their own colors. Tapping the avatar opens
 * ArtistVotersFragment for that artist. Tapping the row leads to voteArtist, through a
 * confirmation that is shown only until the first accepted vote. A vote checks coins, network and
 * install age, then raises the artist's count in the Firebase NgheSi node and the device's own
 * count under artists_users, and deducts 100 coins.
 */
package net.tk.batchuhot.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.controls.CircleImageView;
import net.tk.batchuhot.ui.fragments.ArtistVotersFragment;
import net.tk.batchuhot.ui.model.ArtistEntry;
import net.tk.batchuhot.ui.model.UserVote;
import net.tk.batchuhot.util.DialogHelper;
import net.tk.doannghesi.R;

public class ArtistAdapter extends BaseListAdapter<ArtistEntry> {
    /**
     * Set once the player accepts the confirmation dialog; after that every row tap on this
     * adapter votes straight away. It belongs to this adapter instance and is not saved.
     */
    private boolean confirmedOnce;
    private Context context;

    public ArtistAdapter(Context context, ArrayList<ArtistEntry> artists) {
        super(context, artists);
        this.context = context;
    }

    private static class ArtistViewHolder {
        TextView rankView;
        TextView nameView;
        TextView likesView;
        ImageView avatarView;
        View rootView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArtistViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ArtistViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_nghe_si, parent, false);
            viewHolder.rankView = (TextView) convertView.findViewById(R.id.textCoun);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.likesView = (TextView) convertView.findViewById(R.id.textLevel);
            viewHolder.rootView = convertView.findViewById(R.id.rootViewItem);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ArtistViewHolder) convertView.getTag();
        }
        // The listeners below capture this entry and replace any listeners set when the row showed
        // another artist.
        final ArtistEntry artist = getItem(position);
        viewHolder.rankView.setText((position + 1) + "");
        viewHolder.nameView.setText(artist.getArtist().getName());
        viewHolder.likesView.setText(artist.getArtist().getLike() + "");
        // Every branch sets both the name color and the avatar border, so a recycled row never
        // keeps the styling of its previous position; the casts assume ivAvatar in item_nghe_si is
        // a CircleImageView.
        if (position == 0) {
            viewHolder.nameView.setTextColor(Color.parseColor("#990000"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(2);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#990000"));
        } else if (position == 1) {
            viewHolder.nameView.setTextColor(Color.parseColor("#84007A"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(2);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#84007A"));

        } else if (position == 2) {
            viewHolder.nameView.setTextColor(Color.parseColor("#182265"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(2);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#182265"));
        } else {
            viewHolder.nameView.setTextColor(Color.parseColor("#333333"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(0);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#333333"));
        }
        // The avatar bitmap is loaded and scaled through DialogHelper with 200 and 138 on every
        // bind; the adapter keeps no cache of it.
        Bitmap bit = DialogHelper.loadBitmap(this.context, artist.getArtist().getImg_name());
        Bitmap bitScaled = DialogHelper.scaleBitmap(bit, 200, 138);
        viewHolder.avatarView.setImageBitmap(bitScaled);
        // The avatar tap casts context to MainActivity, so the adapter must be built with that
        // activity.
        viewHolder.avatarView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).addFragment(ArtistVotersFragment.newInstance(artist), true);
                    }
                });
        viewHolder.rootView
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // confirmedOnce becomes true only in the Yes handler; choosing No leaves
                        // it false, so the next tap asks again.
                        if (!confirmedOnce) {

                            showConfirmDialog(
                                    String.format(
                                            context.getResources().getString(R.string.nghesi_adapter_vote_artist),
                                            artist.getArtist().getName()),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            confirmedOnce = true;
                                            voteArtist(artist);
                                        }
                                    });
                        } else {
                            voteArtist(artist);
                        }
                    }
                });
        return convertView;
    }

    /**
     * Checks run in order, and the first one that fails shows a toast and stops: fewer than 100
     * coins, then no network, then the install-age rule. For the last, with a first time T and the
     * clock at T plus one hour, T + 86,400,000 − now is 82,800,000, which is still positive, so
     * the vote is refused. The int product 86,400,000 is widened to long when the long time is
     * subtracted.
     */
    private void voteArtist(final ArtistEntry artist) {
        if (SessionPrefs.getCoin() < 100) {
            ((MainActivity) context).showToast(
                    context.getResources().getString(R.string.frg_vongxoay_khongducoins), true);
        } else if (!((MainActivity) context).isNetworkConnected())
            ((MainActivity) context).showToast(
                    context.getResources().getString(R.string.khong_co_ket_noi_internet), true);
        // Voting opens one day after the first launch
        else if (SessionPrefs.getFirstTime()
                + (1000 * 60 * 60 * 24 - System.currentTimeMillis()) > 0) {
            ((MainActivity) context).showToast("Bạn mới cài game, sau 1 ngày mới được bình chọn", true);
        }
        else {
            // The local like count is raised at once, so this entry shows the new count the next
            // time the row is drawn, apart from the server write.
            artist.getArtist().setLike(artist.getArtist().getLike() + 1);
            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            // The server's count is read fresh and raised by one, so other players' votes since
            // the list was loaded are kept.
            mDatabase.child("NgheSi").child(artist.getKey()).child("like").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing like node reads as null and is treated as 0, so the first vote
                    // writes 1; a stored 41 becomes 42.
                    Integer like = dataSnapshot.getValue(Integer.class);
                    Map<String, Object> postValues = new HashMap<>();
                    postValues.put("like", (like == null ? 0 : like) + 1);
                    // updateChildren touches only the like key and leaves the other fields of the
                    // artist node as they are.
                    mDatabase.child("NgheSi").child(artist.getKey()).updateChildren(postValues);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            ((MainActivity) context).showToast("Thành công", false);
            // The 100 coins are deducted right after the read is requested, without waiting for
            // it; 250 coins become 150, and a balance of exactly 100 is allowed and ends at 0.
            SessionPrefs.setCoin(SessionPrefs.getCoin() - 100);
            recordUserVote(artist);
        }
    }

    /**
     * Keeps a per-device vote count under artists_users, keyed by artist key and then ANDROID_ID:
     * an existing entry has its like raised by one, and a missing one is created by saveUserVote
     * with like 1.
     */
    private void recordUserVote(final ArtistEntry artist) {
        final String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Query artistRatingRef = FirebaseDatabase.getInstance().getReference().child("artists_users").child(artist.getKey()).child(androidId);
        artistRatingRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserVote like = dataSnapshot.getValue(UserVote.class);
                if (like == null) {
                    saveUserVote(artist, androidId);
                } else {
                    Map<String, Object> postValues = new HashMap<>();
                    postValues.put("like", like.getLike() + 1);
                    FirebaseDatabase.getInstance().getReference().child("artists_users").child(artist.getKey()).child(androidId).updateChildren(postValues);
                }
                // Removing the listener inside its first callback turns this persistent listener
                // into a one-time read.
                artistRatingRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Writes a whole UserVote object, so setValue replaces anything already stored at that path.
     */
    private void saveUserVote(ArtistEntry artist, String androidId) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        UserVote userVote = new UserVote();
        userVote.setUserid(androidId);
        userVote.setLike(1);
        mDatabase.child("artists_users").child(artist.getKey()).child(androidId).setValue(userVote);
    }

    /**
     * Shows a Yes/No dialog in which only Yes runs onOkListener, while No just lets the dialog
     * close.
     */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener onOkListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", onOkListener)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .show();
    }
}
