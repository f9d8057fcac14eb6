/*
 * Checks PluginBase's helpers under Robolectric: the map from setParam with its Base64 JSON
 * receipt, string and preference lookups, and the pay function list.
 */
package com.mellerel.forgoogle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginBaseTest {

    @Test
    public void payParamsAndStrings() throws Exception {
        Map<String, String> param = PluginBase.getInstance().setParam("{\"orderId\":\"GPA.1\"}", "c2ln", "u1", "s1",
                "c1", "4.99", "d1", "r1", "gems", "o1", "0", "conf1", "sdk1", "gems_500", "t1");
        // Decoding the receipt back to JSON checks that data and sign carry the first two
        // arguments unchanged.
        JSONObject receipt = new JSONObject(new String(Base64.decode(param.get("receipt"), Base64.NO_WRAP), "UTF-8"));
        assertEquals("{\"orderId\":\"GPA.1\"}", receipt.getString("data"));
        assertEquals("c2ln", receipt.getString("sign"));
        // These three values are fixed and do not come from the arguments.
        assertEquals("1.0|0|custom_data", param.get("version") + "|" + param.get("is_sandbox") + "|" + param.get("custom_data"));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Payment successful", PluginBase.getString(context, "pay_success"));
        // Missing keys give "" from both lookups, not null.
        assertEquals("", PluginBase.getString(context, "no_such_key"));
        // commit writes synchronously, so the read below sees the value.
        context.getSharedPreferences("yz_grarcade_normal", Context.MODE_PRIVATE).edit().putString("opid", "77").commit();
        assertEquals("77", PluginBase.getSpString(context, "opid"));
        assertEquals("", PluginBase.getSpString(context, "no_such_key"));
        assertEquals(7, PluginBase.getPayFuncList().length());
    }
}
