/*
 * Shows a fullscreen hint with a title, content text and one action button. newInstance stores the
 * texts and the listener, and onCreateView copies them into the inflated views. The extra
 * textFirst view is made visible only when SessionPrefs.isFirstHintGame() returns false.
 */
package net.tk.batchuhot.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.doannghesi.R;

public class HintDialog extends FullscreenDialogFragment {

	private String title;
	private String content;

	private TextView titleView;
	private TextView contentView;
	private Button actionButton;

	private View.OnClickListener actionListener;

	public static HintDialog newInstance(String title, String content, View.OnClickListener actionListener) {
		HintDialog hintDialog = new HintDialog();
		hintDialog.setTitle(title);
		hintDialog.setContent(content);
		hintDialog.setActionListener(actionListener);
		return hintDialog;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setActionListener(View.OnClickListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_fragment_hint_thu_thach, container, false);
		titleView = ((TextView) rootView.findViewById(R.id.textTitle));
		contentView = ((TextView) rootView.findViewById(R.id.textContent));
		actionButton = ((Button) rootView.findViewById(R.id.btn));
		TextView textFirst = ((TextView) rootView.findViewById(R.id.textFirst));
		// Otherwise textFirst keeps the visibility set in the layout.
		if (!SessionPrefs.isFirstHintGame()) {
			textFirst.setVisibility(View.VISIBLE);
		}
		// Content and title are set without an emptiness check, so a null value clears the text
		// from the layout.
		contentView.setText(content);
		titleView.setText(title);
		actionButton.setOnClickListener(actionListener);
		return rootView;
	}
}
