/*
 * Builds a full-size layout with one progress bar centered in it, using the context held by
 * Global, and hands that same view out through getView.
 */
package mm.purchasesdk.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mm.purchasesdk.common.Global;

public class LoadingView {

	private View progressView;

	public LoadingView() {
		// The view is built only once, so Global's context must be set before construction.
		progressView = createProgressView();
	}

	public View getView() {
		return progressView;
	}

	private View createProgressView() {
		RelativeLayout relativeLayout = new RelativeLayout(Global.getContext());
		RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(rootLp);
		ProgressBar progressBar = new ProgressBar(Global.getContext());
		android.widget.RelativeLayout.LayoutParams progressLp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Together with the MATCH_PARENT root, this keeps the spinner in the middle of whatever
		// area hosts the view.
		progressLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressLp);
		relativeLayout.addView(progressBar);
		return relativeLayout;
	}
}
