/*
 * Full-screen, untitled, partly transparent dialog holding a LoadingView. Its content is rebuilt
 * on every show, and it stays open when asked to close unless its owner activity is still the one
 * Global.getContext returns.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import mm.purchasesdk.common.Global;

public class LoadingDialog extends Dialog {

	private LinearLayout rootLayout;
	private LoadingView loadingView;
	private int windowType;

	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme);
		windowType = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// The context must be an Activity or this cast fails; the owner set here is what dismiss
		// compares against.
		setOwnerActivity((Activity) context);
		// A window feature must be requested before content is set, which is why this runs here
		// and setContentView waits until show.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// An alpha of 0.8 draws the whole window at 80% opacity.
		layoutParams.alpha = 0.8F;
		getWindow().setAttributes(layoutParams);
	}

	private View buildContent() {
		rootLayout = new LinearLayout(Global.getContext());
		android.widget.LinearLayout.LayoutParams rootLp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rootLp);
		loadingView = new LoadingView();
		rootLayout.addView(loadingView.getView());
		return rootLayout;

	}

	@Override
	public void show() {
		// Each show builds a fresh layout and LoadingView, so earlier content is discarded.
		setContentView(buildContent());
		setCancelable(false);
		super.show();
	}

	@Override
	public void dismiss() {
		// If the current global context is another activity, the call does nothing and the dialog
		// remains showing.
		if (getOwnerActivity() != Global.getContext())
			return;
		else {
			super.dismiss();
			return;
		}
	}
}
