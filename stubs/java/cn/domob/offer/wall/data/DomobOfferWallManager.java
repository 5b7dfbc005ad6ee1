package cn.domob.offer.wall.data;

import android.content.Context;

/**
 * Stand-in for an offer wall (an ad service, not served): holds a points balance that a test may
 * set (mPoints). The wall has no screen here: loadOfferWall opens it and it closes at once, then
 * checkPoints and consumePoints answer from the balance through the listeners.
 */
public class DomobOfferWallManager {
	public static int mPoints = 0;
	private int mConsumedSum = 0;
	private AddWallListener mAddWallListener = null;
	private ConsumeListener mConsumeListener = null;
	private CheckPointsListener mCheckPointsListener = null;

	public enum ConsumeStatus { SUCCEED, OUT_OF_POINTS }

	public interface AddWallListener {
		void onAddWallClose();
		void onAddWallFailed(DomobOfferWallErrorInfo errorInfo);
		void onAddWallSucess();
	}

	public interface ConsumeListener {
		/** points: spent now; consumedSum: spent by this manager in all. */
		void onConsumeSucess(int points, int consumedSum, ConsumeStatus cs);
		void onConsumeFailed(DomobOfferWallErrorInfo errorInfo);
	}

	public interface CheckPointsListener {
		void onCheckPointsSucess(int points, int lastDayPoints);
		void onCheckPointsFailed(DomobOfferWallErrorInfo errorInfo);
	}

	public DomobOfferWallManager(Context context, String publisherId) {
	}

	public void setAddWallListener(AddWallListener l) {
		mAddWallListener = l;
	}

	public void setConsumeListener(ConsumeListener l) {
		mConsumeListener = l;
	}

	public void setCheckPointsListener(CheckPointsListener l) {
		mCheckPointsListener = l;
	}

	public void loadOfferWall() {
		mAddWallListener.onAddWallSucess();
		mAddWallListener.onAddWallClose();
	}

	public void checkPoints() {
		mCheckPointsListener.onCheckPointsSucess(mPoints, 0);
	}

	public void consumePoints(int points) {
		if (points > mPoints) {
			mConsumeListener.onConsumeSucess(0, mConsumedSum, ConsumeStatus.OUT_OF_POINTS);
			return;
		}
		mPoints -= points;
		mConsumedSum += points;
		mConsumeListener.onConsumeSucess(points, mConsumedSum, ConsumeStatus.SUCCEED);
	}
}
