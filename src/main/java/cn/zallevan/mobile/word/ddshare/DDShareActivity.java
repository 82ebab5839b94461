/*
 * Receives callbacks from the share SDK. onCreate builds the share API, then hands it the
 * launching intent with this activity as handler, so the SDK reports back through onReq or onResp.
 */
package cn.zallevan.mobile.word.ddshare;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public class DDShareActivity extends Activity implements IDDAPIEventHandler {
	public IDDShareApi shareApi;

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		int errCode = resp.mErrCode;
		//授权结果
		if (resp.getType() == 100 && resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
		}
		// Finishes whatever the response type or error code, so the activity closes after the
		// first response.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			shareApi = DDShareApiFactory.createDDShareApi(this, "YOUR_DINGTALK_APP_ID", false);
			/*这个是传递intent，将正确的intent传给shareApi对象，最后一个参数是回调接口*/
			shareApi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			// A failure creating the API or handling the intent is only printed. finish is reached
			// only from onResp, so the activity then stays open.
			e.printStackTrace();
		}
	}
}
