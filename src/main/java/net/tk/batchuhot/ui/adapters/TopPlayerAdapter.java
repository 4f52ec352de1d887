/*
 * Shows a ranking of UserInfo entries, binding each row fully in getView from the entry alone:
 * rank from position, full name, level, VIP badge and avatar. The first three positions get a
 * crown image, a name color and a bordered avatar, and the rest get a plain style. Nothing is
 * loaded beyond the avatar image, which ImageLoader fetches by URL.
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

import java.util.ArrayList;

import net.tk.batchuhot.ui.controls.CircleImageView;
import net.tk.batchuhot.ui.model.UserInfo;
import net.tk.doannghesi.R;

public class TopPlayerAdapter extends BaseListAdapter<UserInfo> {
    private Context context;

    public TopPlayerAdapter(Context context, ArrayList<UserInfo> userInfos) {
        super(context, userInfos);
        this.context = context;
    }

    private static class TopPlayerViewHolder {
        TextView rankView;
        TextView nameView;
        TextView levelView;
        ImageView avatarView;
        ImageView crownView;
        ImageView vipView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo userInfo = getItem(position);
        TopPlayerViewHolder viewHolder;
        // New rows are inflated from item_top_player and their views looked up once and kept in
        // the tag; recycled rows reuse that holder.
        if (convertView == null) {
            viewHolder = new TopPlayerViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_top_player,
                    parent, false);
            viewHolder.rankView = (TextView) convertView.findViewById(R.id.textCoun);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.levelView = (TextView) convertView.findViewById(R.id.textLevel);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.crownView = (ImageView) convertView.findViewById(R.id.thienton);
            viewHolder.vipView = (ImageView) convertView.findViewById(R.id.vip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopPlayerViewHolder) convertView.getTag();
        }

        // Rank is position plus one, so position 0 shows 1 and gets the first crown below.
        viewHolder.rankView.setText((position + 1) + "");
        viewHolder.nameView.setText(userInfo.getFullname());
        // The level number is turned into text by string concatenation, because setText with a
        // bare int would look up a resource id.
        viewHolder.levelView.setText(userInfo.getLevel() + "");
        // Both visibility states are set because a recycled row may still show the previous
        // player's badge.
        if (userInfo.getVip())
            viewHolder.vipView.setVisibility(View.VISIBLE);
        else
            viewHolder.vipView.setVisibility(View.GONE);
        // Each branch sets crown visibility, name color, border width and border color, so no
        // style leaks from a row's earlier position; the avatar casts assume ivAvatar in
        // item_top_player is a CircleImageView.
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
        // The avatar is loaded without display options, unlike the reward icons, so it uses
        // ImageLoader's default configuration.
        ImageLoader.getInstance().displayImage(userInfo.getAvatarurl(), viewHolder.avatarView);
        return convertView;
    }
}
