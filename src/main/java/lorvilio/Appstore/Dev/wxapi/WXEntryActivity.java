/*
 * Receives the WeChat SDK callback after a share. onCreate hands the launching Intent to the SDK,
 * which calls back onReq or onResp. onResp maps the result code to a message and shows it, then
 * clears WXShareUtil.currentShareType. It then forwards a JSON result through ShareCallbackManager
 * and finishes the activity.
 */
package lorvilio.Appstore.Dev.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.util.ShareCallbackManager;
import com.dallelix.insurance.util.WXShareUtil;
import com.dallelix.insurance.widget.dialog.ShareDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.minofen.appbasemodule.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("wx", "wx entry activity");
        // handleIntent reads the Intent and dispatches it to this handler's onReq or onResp.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        String msg = "";
        Log.d("wx", "wx share result");
        // Cancel and success each get their own message; any other code, including other errors,
        // is reported as a failure.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "分享取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                msg = "分享成功";
                break;
            default:
                msg = "分享失败";
                break;
        }
        if (!Utils.isEmpty(msg)) {
            showResultInfo(msg);
        }
        WXShareUtil.currentShareType = "";
        // The raw errCode is forwarded beside the message, so listeners can tell apart codes that
        // share the failure text.
        invokeShareResult(baseResp.errCode, msg);
        finish();
    }

    private void invokeShareResult(int resultCode, String msg) {
        // Builds a JSON object with the keys resultCode, resultMessage and shareType. shareType is
        // read from the static ShareDialog field when the callback runs; for example, a success
        // carries ERR_OK and 分享成功.
        Map<String, Object> params = new HashMap<>();
        params.put("resultCode", resultCode);
        params.put("resultMessage", msg);
        params.put("shareType", ShareDialog.shareType);
        JSONObject json = new JSONObject(params);
        Log.d("TAG", "invokeShareResult: " + resultCode);
        Log.d("TAG", "invokeShareResult: " + msg);
        ShareCallbackManager.onShareResult(resultCode, json.toString());
    }
}
