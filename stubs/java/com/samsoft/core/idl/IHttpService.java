package com.samsoft.core.idl;

/**
 * Stand-in for the app framework's HTTP service interface (com.samsoft, served by no registry),
 * written from its callers. CHttpService implements it.
 */
public interface IHttpService {
	IHttpRequest createHttpRequest();

	interface IHttpRequest {
		/** A parameter sent with every request made by this object. */
		void addFixedParam(String key, String value);

		/**
		 * Requests url (POSTs body when it is not empty) off the UI thread and answers on it.
		 * flags: unused here.
		 */
		void requestUrl(String url, String body, int flags, IHttpRequestEvent event);
	}

	interface IHttpRequestEvent {
		void onHttpRequestSucc(String respContent);

		/** errorCode: the HTTP status, or -1 when no answer came. */
		void onHttpRequestFail(int errorCode);
	}
}
