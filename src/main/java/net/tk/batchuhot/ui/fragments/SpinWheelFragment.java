/*
 * Runs a prize wheel: each tap of the spin button uses one stored spin, turns the wheel to a
 * random angle and, when the animation ends, maps the wheel's resting angle to a section that pays
 * coins, one diamond or nothing. Coin, diamond, spin and reveal-limit counts live in SessionPrefs
 * and are mirrored in fields. Every counter is shown one higher than its stored value, and each
 * check in onClick tests the stored, zero-based value. On activity creation a web time request
 * compares today's UTC day with the stored one and refills spins on a new day. Diamonds and coins
 * can buy coins, a higher reveal limit or VIP, and VIP is also written to Firebase.
 */
package net.tk.batchuhot.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.spin.rotate.BaseAnimator;
import com.spin.rotate.RotateAnimator;
import com.spin.rotate.RotateListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.util.date.DateUtils;
import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.c.sound.SoundPlayer;
import net.tk.doannghesi.R;

public class SpinWheelFragment extends BaseFragment implements View.OnClickListener {
	private ButtonRectangle spinButton;

	/**
	 * Points for each wheel section, indexed like the gaps in sectionBounds; section 1 pays a
	 * diamond instead of its entry here.
	 */
	int[] pointsPerSection = { 10, 100, 5, 20, 30, 5 };
	/**
	 * Angles in degrees: section i covers (sectionBounds[i], sectionBounds[i+1]], and angles at or
	 * below 27 or above 333 pay nothing.
	 */
	int[] sectionBounds = { 27, 99, 117, 189, 243, 279, 333 };
	private ImageView wheelImage;
	private RotateAnimator wheelAnimator;
	private TextView resultText, spinTimeText, totalSpinText;
	private final int rotationLimit = 60 * 2 * 60;
	/**
	 * 6840 is 19 full turns, so every spin turns at least that far before the random 0 to 359
	 * degree offset decides the result.
	 */
	private final int baseRotation = 6840;
	private final int spinDuration = 5000;
	/**
	 * Daily spin allowance as the zero-based value SessionPrefs stores; bindViews raises it to 15
	 * for VIP before the time callback may refill spins to it.
	 */
	private int maxSpins = 9;
	private PointsListener pointsListener;
	private int soundId;
	private SoundPlayer soundPlayer;

	private TextView coinText;
	private TextView diamondText;
	private LinearLayout scratchExchangeLayout;

	private int coins;
	private int diamonds;
	private boolean isVip;
	/**
	 * Rotation of the spin in progress, read by onAnimationEnd, so it must not change mid-spin;
	 * the spin button stays disabled until then.
	 */
	private int targetRotation;
	private Handler handler = new Handler();

	public static SpinWheelFragment newInstance(PointsListener listener) {
		SpinWheelFragment instance = new SpinWheelFragment();
		instance.setListener(listener);
		return instance;
	}

	public void setListener(PointsListener pointsListener) {
		this.pointsListener = pointsListener;
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.backgroundMusic.play();
	}

	private void loadServerTime() {
		Ion.with(activity).load("http://www.timeapi.org/utc/now").asString().setCallback(new FutureCallback<String>() {

			@Override
			public void onCompleted(Exception e, String result) {
				Logger.debug("Response:" + result);
				if (!TextUtils.isEmpty(result)) {
					Date date = DateUtils.parse(result, "yyyy-MM-dd'T'HH:mm:ssZ");
					if (date != null) {
						// Whole days since the epoch in UTC, so two times on the same UTC day give
						// the same number and only a change of day triggers a refill.
						long day = TimeUnit.MILLISECONDS.toDays(date.getTime());
						// A stored day of -1 means none recorded yet, so the first run only saves
						// the day without refilling.
						if (SessionPrefs.getDay() != -1 && day != SessionPrefs.getDay()) {
							SessionPrefs.setSpin(maxSpins);
							refreshSpinsText();
						}
						SessionPrefs.setDay(day);

					} else {
						activity.showToast(activity.getResources().getString(R.string.post_loi), true);
					}
					activity.hideLoadingDialog();
				} else {
					// No answer (no network or a failed request): the error is shown and the
					// loading closed, as for an answer that is no time.
					activity.showToast(activity.getResources().getString(R.string.post_loi), true);
					activity.hideLoadingDialog();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The framework calls onCreateView first, so views and maxSpins are set when the time
		// callback uses them; that callback hides this loading dialog on every path.
		super.onActivityCreated(savedInstanceState);
		activity.showLoadingDialog();
		loadServerTime();
	}

	@Override
	public void showConfirmDialog(String message, DialogInterface.OnClickListener ok) {
		// Not cancelable and with one button, so the dialog closes only through the given
		// callback.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", ok).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_vongxoay, container, false);
		// A new player is made for each view and released in onDestroyView.
		soundPlayer = new SoundPlayer(1, activity);
		soundId = soundPlayer.load(activity, R.raw.song2, 1);
		bindViews();
		refreshCounters();

		spinButton.setOnClickListener(this);
		rootView.findViewById(R.id.back).setOnClickListener(this);
		spinTimeText.setText("Mỗi ngày đều có 10 spins");
		return rootView;
	}

	private void bindViews() {
		diamondText = (TextView) rootView.findViewById(R.id.kc);
		coinText = (TextView) rootView.findViewById(R.id.coin);
		spinButton = (ButtonRectangle) rootView.findViewById(R.id.btnSpin);
		wheelImage = (ImageView) rootView.findViewById(R.id.imgWheel);
		resultText = (TextView) rootView.findViewById(R.id.text_tra_loi_dung_or_sai);
		spinTimeText = (TextView) rootView.findViewById(R.id.textTimeSpin);
		totalSpinText = (TextView) rootView.findViewById(R.id.textTotalSpin);

		scratchExchangeLayout = (LinearLayout) rootView.findViewById(R.id.llDoiCao);
		// The scratch exchange row is hidden once the reveal limit reaches 50; exchanges below add
		// 5 or 10 to it.
		if (SessionPrefs.getRevealPercentLimit() >= 50) {
			scratchExchangeLayout.setVisibility(android.view.View.GONE);
		}
		isVip = SessionPrefs.isVip();
		// isVip is read only here, so buying VIP in onClick leaves these rows shown and maxSpins
		// unchanged until the view is recreated.
		if (isVip) {
			maxSpins = 15;
			rootView.findViewById(R.id.llDoiVip).setVisibility(android.view.View.GONE);
			rootView.findViewById(R.id.llMuaVip).setVisibility(android.view.View.GONE);
		}

		rootView.findViewById(R.id.btnKcDoiCoin).setOnClickListener(this);
		rootView.findViewById(R.id.btnKcDoiCao).setOnClickListener(this);
		rootView.findViewById(R.id.btnKcDoiVip).setOnClickListener(this);
		rootView.findViewById(R.id.btnMuaVip).setOnClickListener(this);

		wheelAnimator =
				new RotateAnimator(wheelImage)
						.setDuration(spinDuration)
						.setRepeatCount(0)
						.setInterpolator(new AccelerateDecelerateInterpolator());

		wheelAnimator.setListener(new RotateListener() {
			@Override
			public void onAnimationEnd(BaseAnimator animator) {
				soundPlayer.pause(soundId);
				spinButton.setEnabled(true);

				// E.g. currentAngle 0 and targetRotation 6900 give (6900 - 360) % 360 = 60, inside
				// (27, 99], so section 0 pays 10. With targetRotation at least 6840 the sum stays
				// positive and the result falls in 0 to 359.
				currentAngle = (currentAngle + targetRotation - 360) % 360;
				// The empty gap still reports 0 to the listener, so it hears of every spin.
				if (currentAngle <= sectionBounds[0] || currentAngle > sectionBounds[sectionBounds.length - 1]) {
					showWonPoints(0);
					if (pointsListener != null) {
						pointsListener.onPointsWon(0);
					}
				} else {
					// Reached only for angles in (27, 333], so a match occurs at index 0 to 5 and
					// the break ends the loop before index + 1 passes the array.
					for (int index = 0; index < sectionBounds.length; index++) {
						if (sectionBounds[index] < currentAngle && currentAngle <= sectionBounds[index + 1]) {
							int won = 0;
							// Section 1 adds one diamond and does not notify pointsListener.
							if (index != 1) {
								won = pointsPerSection[index];
								if (pointsListener != null) {
									pointsListener.onPointsWon(won);
								}
								showWonPoints(won);
								// Field and SessionPrefs change together so later exchanges in
								// onClick see the new balance.
								coins += pointsPerSection[index];
								SessionPrefs.setCoin(coins);
								coinText.setText("" + (coins + 1));
							} else {
								resultText.setVisibility(android.view.View.VISIBLE);
								resultText.setText("Bạn vừa quay được 1 viên Kim cương.");
								resultText.setTextColor(activity.getResources().getColor(R.color.main_color));
								diamonds++;
								SessionPrefs.setDiamonds(diamonds);
								diamondText.setText("" + (diamonds + 1));
								activity.showToast("Oh, Bạn thật may mắn", false);
							}
							break;
						}
					}
				}
			}
		});
	}

	private int currentAngle = 0;

	private void refreshCounters() {
		diamonds = SessionPrefs.getDiamonds();
		diamondText.setText("" + (diamonds + 1));
		coins = SessionPrefs.getCoin();
		coinText.setText("" + (coins + 1));
		refreshSpinsText();
	}

	private void refreshSpinsText() {
		// E.g. stored 9 with maxSpins 9 shows 10/10; the last allowed spin starts at stored 0,
		// shown as 1/10.
		totalSpinText.setText((SessionPrefs.getSpin() + 1) + "/" + (maxSpins + 1));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		soundPlayer.release();
	}

	private void showWonPoints(int won) {
		resultText.setVisibility(android.view.View.VISIBLE);
		resultText.setText(resources.getString(R.string.ban_quay_duoc).replace("#", "" + won));
		resultText.setTextColor(activity.getResources().getColor(R.color.main_color));
	}

	private void playSound(int id) {
		if (SessionPrefs.isSound()) {
			soundPlayer.playSound(id);
		}
	}

	private int randomSpinAngle() {
		// Returns 6840 to 7199, so the remainder mod 360 is uniform over 0 to 359.
		return new Random().nextInt(360) + baseRotation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				activity.popFragment();
				break;
			case R.id.btnSpin:

				int currentSpin = SessionPrefs.getSpin();
				// True only when the stored count is below 0, that is, the day's spins are used
				// up.
				if ((currentSpin - 1) < -1) {
					activity.showToast(resources.getString(R.string.het_luot_quay), true);
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Check for rating
							int displayCount = SessionPrefs.getDisplayCount();
							boolean ratingAuto = SessionPrefs.isFirstRating();
							// && binds tighter than ||, so the offer shows at display count 300,
							// or at 301 only past question 15, and only if not yet rated.
							if (!ratingAuto && (displayCount ==300  ||   displayCount == 301 && SessionPrefs.getCurrentNumberQuestion() > 15)) {
								showConfirmDialog(resources.getString(R.string.frg_vongxoay_text_rating), new DialogInterface.OnClickListener() {


									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// The rated flag and 5 bonus spins are saved before
											// opening the store, so they stay even when the catch
											// falls back to the web page.
											SessionPrefs.setFirstRating(true);
											SessionPrefs.setSpin(SessionPrefs.getSpin() + 5);
											refreshSpinsText();
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));

										} catch (Exception e) {
											// Reached when the market link can't be opened, as
											// when startActivity finds no app for it.
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
										}

										Logger.debug("Package name: https://play.google.com/store/apps/details?id=" + activity.getPackageName());
									}
								});
							}
						}
					}, 2000);
				} else {
					currentSpin--;
					SessionPrefs.setSpin(currentSpin);
					refreshSpinsText();
					resultText.setVisibility(android.view.View.INVISIBLE);
					// Blocks a second spin from replacing targetRotation before onAnimationEnd
					// reads it.
					spinButton.setEnabled(false);
					playSound(soundId);

					targetRotation = randomSpinAngle();

					wheelAnimator.setTargetRotation(targetRotation);
					wheelAnimator.start();
				}
				break;
			case R.id.btnKcDoiCoin:
				// Stored 0 or more means at least one shown diamond, traded for 100 coins.
				if (diamonds >  -1) {
					coins += 100;
					diamonds--;
					coinText.setText("" + (coins + 1));
					diamondText.setText("" + (diamonds + 1));
					SessionPrefs.setCoin(coins);
					SessionPrefs.setDiamonds(diamonds);
					activity.showToast("Đổi thành công", false);
				} else {
					activity.showToast("Bạn đã hết kim cương", true);
				}
				break;
			case R.id.btnKcDoiCao:
				// Stored 2 equals 3 shown diamonds, the price of 5 more reveal percent.
				if (diamonds >= 2) {
					diamonds -= 3;
					int revealPercentLimit = SessionPrefs.getRevealPercentLimit();
					diamondText.setText("" + (diamonds + 1));
					SessionPrefs.setDiamonds(diamonds);
					SessionPrefs.setRevealPercentLimit(revealPercentLimit + 5);
					activity.showToast("Đổi thành công", false);
				} else {
					activity.showToast("Bạn không đủ kim cương", true);
				}
				break;
			case R.id.btnKcDoiVip:
				// Stored 9 equals the 10 shown diamonds VIP costs.
				if (diamonds >= 9) {
					diamonds -= 10;
					int revealPercentLimit = SessionPrefs.getRevealPercentLimit();
					SessionPrefs.setVip(true);
					SessionPrefs.setDiamonds(diamonds);
					SessionPrefs.setRevealPercentLimit(revealPercentLimit + 10);
					diamondText.setText("" + (diamonds + 1));
					activity.showToast("Đổi thành công", false);
					saveVipStatus();
				} else {
					activity.showToast("Bạn không đủ kim cương", true);
				}
				break;
			case R.id.btnMuaVip:
				// Stored 1999 equals the 2000 shown coins VIP costs.
				if (coins >= 1999) {
					coins -= 2000;
					SessionPrefs.setVip(true);
					SessionPrefs.setCoin(coins);
					coinText.setText("" + (coins + 1));
					// Raises the reveal percent limit
					SessionPrefs.setRevealPercentLimit(SessionPrefs.getRevealPercentLimit() + 10);
					activity.showToast("Đổi thành công", false);
					saveVipStatus();
				} else {
					activity.showToast("Bạn không đủ coins", true);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Marks this device VIP under users/<ANDROID_ID>; updateChildren changes only the vip key of
	 * that node.
	 */
	private void saveVipStatus() {
		String current = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		DatabaseReference database = FirebaseDatabase.getInstance().getReference();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("vip", true);
		database.child("users").child(current).updateChildren(map);
	}

	/**
	 * Told the points of each coin or empty result; not called for a diamond.
	 */
	public interface PointsListener {
		void onPointsWon(int point);
	}

}
