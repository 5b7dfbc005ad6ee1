package cn.domob.offer.wall.data;

/** Stand-in for the offer wall's error (not served): a message. */
public class DomobOfferWallErrorInfo {
	private final String mMessage;

	public DomobOfferWallErrorInfo(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
