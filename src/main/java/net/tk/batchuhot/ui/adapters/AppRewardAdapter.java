/*
 * Lists reward offers as rows with a title, a description that highlights the coin amount, an icon
 * and an action label. Each row checks whether the offer's package is installed, first against a
 * list kept in SessionPrefs and then through PackageManager. A package found only by
 * PackageManager is added to that list and saved. Rows whose package is missing get a click
 * handler that passes the entry to onInstallRequested, which a subclass must supply.
 */
package net.tk.batchuhot.ui.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.controls.RoundedCornerProcessor;
import net.tk.batchuhot.ui.model.PlayerInfo;
import net.tk.doannghesi.R;

public abstract class AppRewardAdapter extends BaseListAdapter<PlayerInfo> {
    private Context context;
    /**
     * Package names already seen installed, loaded once from SessionPrefs in the constructor;
     * getView appends to it and writes it back, so it grows while the adapter lives.
     */
    private ArrayList<String> installedPackages;
    /**
     * Built once and reused for every icon: a RoundedCornerProcessor built with 10, plus memory
     * and disk caching.
     */
    private DisplayImageOptions imageOptions;

    public AppRewardAdapter(Context context, ArrayList<PlayerInfo> playerInfos) {
        super(context, playerInfos);
        this.context = context;
        installedPackages = SessionPrefs.getQcsInstalled();
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedCornerProcessor(10))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

        static class AppRewardViewHolder {
            TextView titleView;
            TextView descriptionView;
            TextView actionView;
            ImageView iconView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppRewardViewHolder viewHolder;
            final PlayerInfo entry = getItem(position);
            // A recycled row already carries its holder in its tag, so only new rows pay for
            // inflation and findViewById.
            if (convertView == null) {
                viewHolder = new AppRewardViewHolder();
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_qcs, parent, false);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.tvContent);
                viewHolder.actionView = (TextView) convertView.findViewById(R.id.tvSetting);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AppRewardViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(entry.getName());

            // Amounts of 200 or more are drawn red and lower ones blue.
            int color = (entry.getCoins() >= 200) ? Color.RED : Color.BLUE;
            String content = entry.getContent() + " đ\u1EC3 nhận ";
            Spannable spannable = new SpannableString(content + entry.getCoins() + " coins");
            // Both spans cover only the digits of the amount, which start right after content; for
            // content of length 12 and 250 coins they cover characters 12 to 15, leaving the
            // trailing text unstyled.
            spannable.setSpan(new ForegroundColorSpan(color), content.length(), content.length() + (entry.getCoins() + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.15F), content.length(), content.length() + (entry.getCoins() + "").length(), 0);
            viewHolder.descriptionView.setText(spannable);

            // The cached list is checked first, so PackageManager is queried only for packages not
            // yet recorded.
            if (installedPackages.contains(entry.getPackage_name()) || isPackageInstalled(entry.getPackage_name())) {
                viewHolder.actionView.setActivated(true);
                viewHolder.actionView.setText("Đã nhận");
                // The listener is cleared because the row may be a recycled one that last held an
                // install handler.
                viewHolder.actionView.setOnClickListener(null);

                if (!installedPackages.contains(entry.getPackage_name())) {
                    installedPackages.add(entry.getPackage_name());
                    SessionPrefs.setQcsInstalled(installedPackages);
                }
            } else {
                viewHolder.actionView.setText("Cài đặt");
                viewHolder.actionView.setActivated(false);
                viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onInstallRequested(entry);
                    }
                });
            }

            ImageLoader.getInstance().displayImage(entry.getUrl_icon(), viewHolder.iconView, imageOptions);
            return convertView;
        }

        /**
         * Returns true when getPackageInfo finds the package; an absent package is reported by a
         * thrown NameNotFoundException, which maps to false.
         */
        private boolean isPackageInstalled(String packageName) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Called from a row's action view when its package is not installed, with the entry that
         * was bound when the row was drawn.
         */
        public abstract void onInstallRequested(PlayerInfo item);
}
