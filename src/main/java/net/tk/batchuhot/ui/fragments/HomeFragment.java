/*
 * Builds the home screen. initViews looks up the views and sets the music and sound icons from
 * stored preferences, onCreateView wires every clickable view to the single onClick switch, and
 * updateArtistButton decides whether the artist entry is visible. onResume restarts the activity's
 * background music, and onActivityCreated may show an update prompt based on the stored version
 * code. onClick opens other screens through activity.addFragment, checks
 * activity.isNetworkConnected before the ones that need a connection, and toggles music and sound
 * across preference, icon and player.
 */
package net.tk.batchuhot.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gc.materialdesign.views.ButtonRectangle;

import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.ui.fragments.thuthach.FindSamePicFragment;
import net.tk.batchuhot.ui.fragments.thuthach.MemoriesFragment;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.BoomDotFragment;
import net.tk.batchuhot.ui.fragments.thuthach.diffrencecolor.DiffColorFragment;
import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.QuickMovingFragment;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.TrollerTapFragment;
import net.tk.batchuhot.util.DialogHelper;
import net.tk.doannghesi.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private ButtonRectangle topScoreButton;
    private ButtonRectangle playDayButton;
    private ButtonRectangle artistButton;
    private ButtonRectangle exitButton;
    private ImageView spinImage;
    private ImageView newBadge;
    private ImageView musicButton;
    private ImageView soundButton;
    /**
     * In-memory copies of the music and sound preferences, loaded in initViews and flipped
     * together with SessionPrefs in onClick, so each tap inverts the current state.
     */
    private boolean soundOn, musicOn;
    private View rootLayout;

    @Override
    public void onResume() {
        super.onResume();
        // BackgroundMusic.play starts only when the music preference is on, so coming back to this
        // screen with music off stays silent.
        activity.backgroundMusic.play();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Logger.debug("FrgHome - onCreateView");

        rootView = inflater.inflate(R.layout.frg_home, container, false);

        // Must run before the listener and visibility code below, which all use the fields it
        // assigns.
        initViews();

        if (SessionPrefs.isNewQcs()) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }

        musicButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        playDayButton.setOnClickListener(this);
        artistButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        topScoreButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_vongxoay).setOnClickListener(this);
        rootView.findViewById(R.id.btnTopScore).setOnClickListener(this);
        rootView.findViewById(R.id.btnMuaCoins).setOnClickListener(this);

        updateArtistButton();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        activity.setCallback(new MainActivity.Callback() {
        });

        // Ask the user to update when a version other than 23 is stored.
        if (SessionPrefs.getVersionCode() != 0 && SessionPrefs.getVersionCode() != 23) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(resources.getString(R.string.dialog_update_app));
            // With cancel disabled and only a positive button, back presses and outside taps don't
            // close the prompt; Yes is the one way out.
            builder.setCancelable(false);

            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // The market: scheme opens the store app; if no activity handles it,
                            // startActivity throws and the catch opens the same listing on the web
                            // instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Runs once per onCreateView, so the visibility reflects the preferences as they are when the
     * view is built and stays fixed until the view is recreated.
     */
    private void updateArtistButton() {
        if (SessionPrefs.isBinhChon()) {
            artistButton.setVisibility(View.VISIBLE);
        }
        // The button is also shown when the display count is exactly 300, or 301 with more than 15
        // current questions. Any other count hides it, unless the vote flag showed it.
        int displayCount = SessionPrefs.getDisplayCount();
        // Worked case: a count of 301 with 15 current questions and the flag off ends in GONE,
        // while 16 questions gives VISIBLE; a count of 300 shows the button whatever the question
        // count.
        if (displayCount == 300 || (displayCount == 301 && SessionPrefs.getCurrentNumberQuestion() > 15)) {
            artistButton.setVisibility(View.VISIBLE);
        } else if (!SessionPrefs.isBinhChon()) {
            artistButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("FrgHome - Onstart");
    }

    private void initViews() {
        topScoreButton = (ButtonRectangle) rootView.findViewById(R.id.btnTopScore);
        playDayButton = (ButtonRectangle) rootView.findViewById(R.id.btnChoiNgay);
        artistButton = (ButtonRectangle) rootView.findViewById(R.id.btnNgheSi);
        exitButton = (ButtonRectangle) rootView.findViewById(R.id.btnExit);
        spinImage = (ImageView) rootView.findViewById(R.id.iv_vongxoay);
        newBadge = (ImageView) rootView.findViewById(R.id.imgNew);
        musicButton = (ImageView) rootView.findViewById(R.id.imgMusic);
        soundButton = (ImageView) rootView.findViewById(R.id.imgSound);
        musicOn = SessionPrefs.isMusic();
        soundOn = SessionPrefs.isSound();
        if (musicOn) {
            musicButton.setImageResource(R.drawable.music_on);
        } else {
            musicButton.setImageResource(R.drawable.music_off);
        }
        if (soundOn) {
            soundButton.setImageResource(R.drawable.speaker_on);
        } else {
            soundButton.setImageResource(R.drawable.speaker_off);
        }

        rootLayout = rootView.findViewById(R.id.rootView);

        // The spinning icon marks a spin not yet taken; onClick swaps it back to the still icon
        // and clears the flag once the wheel is opened.
        if (SessionPrefs.isFirstSpinNow()) {
            spinImage.setImageResource(R.drawable.icon_vongxoay_spin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_vongxoay:
                // Without a connection nothing changes: the flag and the icon stay as they are and
                // only a toast appears.
                if (activity.isNetworkConnected()) {
                    spinImage.setImageResource(R.drawable.icon_vongxoay);
                    SessionPrefs.setFirstSpinNow(false);
                    activity.addFragment(
                            SpinWheelFragment.newInstance(
                                    new SpinWheelFragment.PointsListener() {
                                        @Override
                                        public void onPointsWon(int points) {

                                        }
                                    }),
                            true);
                } else {
                    activity.showToast(resources.getString(R.string.khong_co_ket_noi_internet), true);
                }
                break;

            case R.id.btnChoiNgay:
                // Values 1 to 6 each pick one challenge fragment; any other stored value,
                // including 0 or a negative number, opens MainFragment.
                int thuThach = SessionPrefs.getThuThach();
                if (thuThach == 3) {
                    activity.addFragment(new BoomDotFragment(), true);
                } else if (thuThach == 4) {
                    activity.addFragment(new DiffColorFragment(), true);
                } else if (thuThach == 2) {
                    activity.addFragment(new MemoriesFragment(), true);
                } else if (thuThach == 5) {
                    activity.addFragment(new QuickMovingFragment(), true);
                } else if (thuThach == 1) {
                    activity.addFragment(new FindSamePicFragment(), true);
                } else if (thuThach == 6) {
                    activity.addFragment(new TrollerTapFragment(), true);
                } else {
                    activity.addFragment(new MainFragment(), true);
                }
                break;
            // These three entries, like the spin wheel, need a connection and show a toast instead
            // of opening when offline.
            case R.id.btnMuaCoins:
                if (activity.isNetworkConnected()) {
                    activity.addFragment(new PurchaseFragment(), true);
                } else {
                    activity.showToast("Kiểm tra kết nối mạng", true);
                }
                break;
            case R.id.btnTopScore:
                if (activity.isNetworkConnected()) {
                    activity.addFragment(new TopPlayerFragment(), true);
                } else {
                    activity.showToast("Kiểm tra kết nối mạng", true);
                }
                break;
            case R.id.btnNgheSi:
                if (activity.isNetworkConnected()) {
                    activity.addFragment(new ArtistFragment(), true);
                } else {
                    activity.showToast("Kiểm tra kết nối mạng", true);
                }
                break;

            case R.id.btnExit:
                DialogHelper.showExitDialog(activity);
                break;
            case R.id.imgMusic:
                // Each tap writes the new state to SessionPrefs before touching the player, so
                // play(), which rereads the preference, starts only after it has been set to true.
                if (musicOn) {
                    musicOn = false;
                    SessionPrefs.setMusic(false);
                    musicButton.setImageResource(R.drawable.music_off);
                    activity.backgroundMusic.pause();
                }
                else {
                    musicOn = true;
                    SessionPrefs.setMusic(true);
                    musicButton.setImageResource(R.drawable.music_on);
                    activity.backgroundMusic.play();
                }

                break;
            // The sound toggle only stores the preference and swaps the icon; no player is touched
            // here.
            case R.id.imgSound:
                if (soundOn) {
                    soundOn = false;
                    SessionPrefs.setSound(false);
                    soundButton.setImageResource(R.drawable.speaker_off);
                }
                else {
                    soundOn = true;
                    SessionPrefs.setSound(true);
                    soundButton.setImageResource(R.drawable.speaker_on);
                }
                break;
        }

    }

}
