/*
 * Gives a payment plugin a lazily created shared instance, a fixed list of supported entry points
 * and error logging. It also assembles the parameter map for a purchase, packing the purchase data
 * and signature into a Base64 receipt. Two static readers fetch localized text and values from a
 * private preferences file and return empty text when nothing is found.
 */
package com.mellerel.forgoogle;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mellerel.framework.util.StringUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.mellerel.framework.util.MelleRelStatLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBase {

    private static PluginBase _instance = null;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static PluginBase getInstance() {
        if (_instance == null) {
            _instance = new PluginBase();
        }
        return _instance;
    }

    /**
     * Parses a fixed JSON object whose keys are method names, each mapped to 1. If parsing fails,
     * it returns an empty object instead of null.
     */
    public static JSONObject getPayFuncList() {
        //母包支持的方法列表
        String msg = "{\"init\":1,\"callOtherFunction\":1,\"onPauseGame\":1,\"onResumeGame\":1,\"onActivityResult\":1,\"onDestroy\":1,\"onEnterGame\":1}";

        JSONObject payFunclist = new JSONObject();
        try {
            payFunclist = new JSONObject(msg);
            MelleRelLog.e("getPayFuncList", "母包解析payFunclist 成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payFunclist;
    }



    /**
     * Records an ERROR statistic under GoogleErrorPayLog; setParam uses it to report its failures.
     */
    public void setlog(String stateDesc,String statedetail) {
        MelleRelStatLog.log(MelleRelStatLog.StatType.ERROR, "GoogleErrorPayLog" ,stateDesc ,statedetail);
    }


    public Map<String, String> setParam(
            String googlepay_purchaseData,
            String googlepay_dataSignature ,
            String userid,
            String server_id,
            String channel_id,
            String amount,
            String device_id,
            String role_id,
            String product_name,
            String orderid,
            String is_lose,
            String osdk_conf_id,
            String payment_sdk_id,
            String productId ,
            String transactionid) {


        // The receipt is computed before any put, so if building it throws, an empty map is
        // returned.
        Map<String, String> loginParam = new HashMap<>();
        try {
            JSONObject receiptJson = new JSONObject();
            receiptJson.put("data", googlepay_purchaseData);
            receiptJson.put("sign", googlepay_dataSignature);
            // The receipt is the Base64 of {"data":purchaseData,"sign":signature}, so both values
            // travel in a single field.
            String receipt = StringUtil.toBase64fromString(receiptJson.toString());
            MelleRelLog.d(Constants.TAG , "receipt  to loginParam ");


            loginParam.put("is_lose", is_lose);
            loginParam.put("order_id", orderid);
            loginParam.put("user_id", userid);
            loginParam.put("osdk_conf_id",osdk_conf_id);
            loginParam.put("payment_sdk_id",payment_sdk_id);
            loginParam.put("server_id", server_id);
            loginParam.put("channel_id", channel_id);
            loginParam.put("amount", amount);
            loginParam.put("device_id", device_id);
            // version, is_sandbox and custom_data are fixed values and are not taken from the
            // arguments.
            loginParam.put("version", "1.0");
            loginParam.put("product_id", productId);
            loginParam.put("product_name", product_name);
            loginParam.put("game_role_id",role_id);
            loginParam.put("transaction_id",transactionid);
            loginParam.put("is_sandbox" ,"0");
            loginParam.put("custom_data" ,"custom_data");
            loginParam.put("receipt" ,receipt);
        } catch (Exception e) {
            // The logged detail is the stack text followed by ",-10202".
            setlog("error", StringUtil.getStackMsg(e) + "," + -10202);
        }
        return loginParam;
    }
    public static String getString(Context context, String key){
        String val = LanguageReader.getInstance().getString(context, key);
        // TextUtils.isEmpty covers null too, so callers never receive null.
        if(TextUtils.isEmpty(val)){
            val = "";
        }
        return val;
    }

    public static String getSpString(Context context, String key) {
        // Reads the private yz_grarcade_normal preferences file, and a missing key gives "".
        SharedPreferences sp = context.getSharedPreferences("yz_grarcade_normal", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
