package mm.purchasesdk.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mm.purchasesdk.common.Global;

public class LoadingView {

	private View progressView;

	public LoadingView() {
		progressView = createProgressView();
	}

	public View getView() {
		return progressView;
	}

	/**
	 * The layout fills its parent (-1); the ProgressBar keeps its own size (-2), and the rule on
	 * its params places it.
	 */
	private View createProgressView() {
		RelativeLayout relativeLayout = new RelativeLayout(Global.getContext());
		RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(-1, -1);
		relativeLayout.setLayoutParams(rootLp);
		ProgressBar progressBar = new ProgressBar(Global.getContext());
		android.widget.RelativeLayout.LayoutParams progressLp = new android.widget.RelativeLayout.LayoutParams(-2, -2);
		progressLp.addRule(13);
		progressBar.setLayoutParams(progressLp);
		relativeLayout.addView(progressBar);
		return relativeLayout;
	}
}
