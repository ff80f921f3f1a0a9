/*
 * Hooks for one NetRequest post: start, success with the response, failure message and finish,
 * plus getParams, which supplies the request parameters.
 */
package com.selsara.merchant.net;

import java.util.Map;

public interface Callback {

	void onPreExecute();

	void onSuccess(BaseResponse response);

	void onFailed(String msg);

	void onFinished();

	Map<String, String> getParams();
}
