/*
 * Shows a fullscreen game-over dialog with three buttons and an optional title. The factory stores
 * the three click listeners and setTitle stores the text. onCreateView attaches both to the
 * inflated layout, so they must be set before the view is created to take effect.
 */
package net.tk.batchuhot.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.tk.doannghesi.R;

public class GameOverDialog extends FullscreenDialogFragment {
	private String title;

	private TextView titleView;
	private View.OnClickListener playAgainListener;
	private View.OnClickListener practiceListener;
	private View.OnClickListener nextListener;
	public static GameOverDialog newInstance(View.OnClickListener playAgainListener, View.OnClickListener practiceListener, View.OnClickListener nextListener) {
		GameOverDialog gameOverDialog = new GameOverDialog();
		gameOverDialog.setPlayAgainListener(playAgainListener);
		gameOverDialog.setPracticeListener(practiceListener);
		gameOverDialog.setNextListener(nextListener);
		return gameOverDialog;
	}

	public void setPlayAgainListener(View.OnClickListener playAgainListener) {
		this.playAgainListener = playAgainListener;
	}

	public void setPracticeListener(View.OnClickListener practiceListener) {
		this.practiceListener = practiceListener;
	}

	public void setNextListener(View.OnClickListener nextListener) {
		this.nextListener = nextListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_fragment_gameover, container, false);
		// Listeners are passed as stored; a null one leaves that button with no click handler.
		rootView.findViewById(R.id.btnChoiLai).setOnClickListener(playAgainListener);
		rootView.findViewById(R.id.btnLuyenTap).setOnClickListener(practiceListener);
		rootView.findViewById(R.id.btnNext).setOnClickListener(nextListener);
		titleView = ((TextView) rootView.findViewById(R.id.textTitle));
		// A null or empty title keeps the text that comes from the layout.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		return rootView;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
