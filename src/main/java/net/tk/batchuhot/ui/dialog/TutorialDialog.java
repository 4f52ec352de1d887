/*
 * Inflates the tutorial layout and wires its close button to dismiss the dialog.
 */
package net.tk.batchuhot.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.tk.doannghesi.R;

/**
 * A short how-to, shown once after the first challenge win. Like every FullscreenDialogFragment it
 * is not cancelable, so its button is the only way out.
 */
public class TutorialDialog extends FullscreenDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; attaching here would add it twice.
		View rootView = inflater.inflate(R.layout.dialog_tutorial, container, false);
		Button closeButton = (Button) rootView.findViewById(R.id.btnTutorialClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}
}
