/*
 * Activity that receives WeChat Open SDK callbacks. Both onCreate and onNewIntent re-register the
 * app and pass the current intent to handleIntent, which dispatches to onReq or onResp. onReq
 * simply closes the screen. onResp keeps the code from a successful login response; for other
 * results it finishes, showing a toast for some error codes. shareUrl sends a web-page message
 * with a JPEG thumbnail to a chat session through the same api object, so register must run before
 * it.
 */
package com.caltenix.cum.liuchixiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.WX.Constants;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private String code;

	private String mobile;
	private Timer timer;
	private int i = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxgetid);
		register();
	}


	/**
	 * Creates the API object with signature checking on and registers the app id before
	 * handleIntent runs, so the SDK can route the incoming intent to this handler.
	 */
	private void register(){
		// 创建微信API实例，第三个参数为是否校验签名
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
		// 将应用注册到微信
		api.registerApp(Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}
	@Override
	public void onReq(BaseReq arg0) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {

		switch(resp.errCode){
			case BaseResp.ErrCode.ERR_OK:		// 0
				// Only an auth response stores the code and leaves the activity open; any other
				// successful response, such as a share, finishes immediately.
				if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
					code = ((SendAuth.Resp)resp).code ;
					break;
				}
				finish();
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:// -5
				Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:// -4
				Toast.makeText(this, "认证失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:// -2
				finish();
				break;
			case BaseResp.ErrCode.ERR_COMM:// -1
				finish();
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:// -3
				Toast.makeText(this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:

				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, which register then hands to
		// handleIntent; without it the old intent would be handled again.
		setIntent(intent);
		register();
	}


	public void shareUrl() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "https://app.example/api1/activist/web_floor";

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "参与楼长报名竞选";
		msg.description = "积极参加，踊跃参加";

		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_logo);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps full detail, and toByteArray copies the bytes into thumbData before
		// recycle frees the bitmap.
		thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		msg.thumbData = baos.toByteArray();
		thumb.recycle();


		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Uses the current time in milliseconds as the request's transaction string, so successive
		// shares normally get different ids.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession; // 分享给好友
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

}
