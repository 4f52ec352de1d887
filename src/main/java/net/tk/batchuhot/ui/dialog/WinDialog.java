/*
 * Shows a fullscreen win dialog with three buttons, an image, a title and a coin text. newInstance
 * stores the button listeners, and onCreateView attaches them. The title, coins and image setters
 * write straight into views that exist only after onCreateView. For that reason
 * WinListener.onAction is called at the end of onCreateView, which is the point where the caller
 * can fill those views in.
 */
package net.tk.batchuhot.ui.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.tk.doannghesi.R;

public class WinDialog extends FullscreenDialogFragment {
	private View.OnClickListener playAgainListener;
	private View.OnClickListener practiceListener;
	private View.OnClickListener nextListener;
	private ImageView winImage;
	private TextView titleView;
	private TextView coinsView;
	private WinListener winListener;
	public static WinDialog newInstance(View.OnClickListener playAgainListener, View.OnClickListener practiceListener, View.OnClickListener nextListener) {
		WinDialog winDialog = new WinDialog();
		winDialog.setPlayAgainListener(playAgainListener);
		winDialog.setPracticeListener(practiceListener);
		winDialog.setNextListener(nextListener);
		return winDialog;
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
		View rootView = inflater.inflate(R.layout.dialog_fragment_win, container, false);
		Log.d("TAG", "Dialog Fragment onCreateView");
		rootView.findViewById(R.id.btnChoiLai).setOnClickListener(playAgainListener);
		rootView.findViewById(R.id.btnLuyenTap).setOnClickListener(practiceListener);
		rootView.findViewById(R.id.btnNext).setOnClickListener(nextListener);

		winImage = (ImageView) rootView.findViewById(R.id.imgWin);
		titleView = ((TextView) rootView.findViewById(R.id.textTitle));
		coinsView = ((TextView) rootView.findViewById(R.id.textCoins));

		// Runs after the three views are found, so setTitle, setCoins and setWinImage work from
		// inside onAction.
		if(winListener != null){
			winListener.onAction();
		}

		return rootView;
	}

	public void setWinListener(WinListener winListener) {
		this.winListener = winListener;
	}

	/**
	 * Needs titleView, so it only works after onCreateView; the text is not kept for a view
	 * created later.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setCoins(String text) {
		Log.d("TAG", "Dialog Fragment setTextCoins");
		coinsView.setText(text);
	}

	public void setWinImage(int image_res) {
		this.winImage.setImageResource(image_res);
	}


	/**
	 * Called once per onCreateView, after the views are ready.
	 */
	public interface WinListener {
		public void onAction();
	}
}
