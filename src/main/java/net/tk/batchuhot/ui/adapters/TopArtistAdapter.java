/*
 * Shows a ranking of UserVote entries, drawing each row in two stages. getView sets the rank,
 * crown and colors at once from the position. loadUserProfile then reads the voter's record under
 * the Firebase users node and fills in the name, vote count, VIP badge and avatar when the record
 * arrives. The holder remembers which vote it was last bound to, so a late reply for a row that
 * has since been reused is dropped. A vote whose user record is missing is removed from the list.
 */
package net.tk.batchuhot.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import net.tk.batchuhot.ui.controls.CircleImageView;
import net.tk.batchuhot.ui.model.UserInfo;
import net.tk.batchuhot.ui.model.UserVote;
import net.tk.batchuhot.c.log.Logger;
import net.tk.doannghesi.R;

public class TopArtistAdapter extends BaseListAdapter<UserVote> {
    private Context context;

    public TopArtistAdapter(Context context, ArrayList<UserVote> userVotes) {
        super(context, userVotes);
        this.context = context;
    }

    private static class TopArtistViewHolder {
        TextView rankView;
        TextView nameView;
        TextView likesView;
        ImageView avatarView;
        ImageView crownView;
        ImageView vipView;
        /**
         * The vote this row was last asked to show; the Firebase callback compares it by reference
         * to tell whether the row has since been rebound.
         */
        UserVote userVote;
    }

    /**
     * Does nothing for a null vote. Otherwise it marks the holder with this vote before starting
     * the read, so any earlier pending read for the same holder sees a different vote and stops.
     */
    private void loadUserProfile(final UserVote userVote, final TopArtistViewHolder holder) {
        if (userVote != null) {
            holder.userVote = userVote;
            final com.google.firebase.database.Query userProfileRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(userVote.getUserid());
            // The listener is removed at the end of each branch, which makes this a single read
            // per bind even though addValueEventListener would keep reporting changes.
            userProfileRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);
                    // A row recycled by the list shows another voter by now, whose own load fills it.
                    if (userInfo != null && holder.userVote != userVote) {
                        userProfileRef.removeEventListener(this);
                    } else if (userInfo != null) {
                        Logger.debug("Username:" + userInfo.getUsername() + " Name:" + userInfo.getFullname()
                        + " Level:" + userInfo.getLevel() + "FBID:" + userInfo.getFbid());
                        // The vote count shown comes from the captured vote, not from the profile.
                        holder.nameView.setText(userInfo.getFullname());
                        holder.likesView.setText(userVote.getLike() + "");
                        // VIP visibility is set in both cases because the holder may still carry
                        // the badge state of a previous voter.
                        if (userInfo.getVip())
                            holder.vipView.setVisibility(View.VISIBLE);
                        else
                            holder.vipView.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(userInfo.getAvatarurl(), holder.avatarView);
                        userProfileRef.removeEventListener(this);
                    } else {
                        // A voter with no users record is dropped; remove edits the backing list
                        // and notifies, which redraws the list and moves every later voter up one
                        // rank, so a voter at rank 5 then shows as 4.
                        remove(userVote);
                        notifyDataSetChanged();
                        userProfileRef.removeEventListener(this);
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopArtistViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TopArtistViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_top_player_nghesi,
                    parent, false);
            viewHolder.rankView = (TextView) convertView.findViewById(R.id.textCoun);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.likesView = (TextView) convertView.findViewById(R.id.textLevel);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.crownView = (ImageView) convertView.findViewById(R.id.thienton);
            viewHolder.vipView = (ImageView) convertView.findViewById(R.id.vip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopArtistViewHolder) convertView.getTag();
        }

        // The rank is the list position plus one, so it follows the order in which the list was
        // filled.
        UserVote userVote = getItem(position);
        viewHolder.rankView.setText((position + 1) + "");
        // The profile load is only started here; the name, count, VIP badge and avatar are filled
        // in later by its callback.
        loadUserProfile(userVote, viewHolder);
        // The first three positions get a crown drawable, a name color and a border of width 2,
        // while the others hide the crown and use width 0; every branch sets all of these because
        // rows are recycled.
        if (position == 0) {
            viewHolder.crownView.setVisibility(View.VISIBLE);
            viewHolder.crownView.setImageResource(R.drawable.thienton);
            viewHolder.nameView.setTextColor(Color.parseColor("#990000"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(2);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#990000"));
        } else if (position == 1) {
            viewHolder.crownView.setVisibility(View.VISIBLE);
            viewHolder.crownView.setImageResource(R.drawable.nhikiem);
            viewHolder.nameView.setTextColor(Color.parseColor("#84007A"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(2);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#84007A"));

        } else if (position == 2) {
            viewHolder.crownView.setVisibility(View.VISIBLE);
            viewHolder.crownView.setImageResource(R.drawable.tamtinh);
            viewHolder.nameView.setTextColor(Color.parseColor("#182265"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(2);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#182265"));
        }
        else{
            viewHolder.crownView.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(Color.parseColor("#333333"));
            ((CircleImageView) viewHolder.avatarView).setBorderWidth(0);
            ((CircleImageView) viewHolder.avatarView).setBorderColor(Color.parseColor("#333333"));
        }
        return convertView;
    }
}
