/*
 * Checks, without a server, three rules that requests depend on: the phone and password checks in
 * StringUtils, the JSON envelope the view model extension wraps around a bean in encrypted and
 * plain form, and the GCJ-02 to BD-09 conversion. envelope() serializes an OkHttp body into an
 * okio Buffer and parses it back, so each test asserts on the JSON exactly as it would be sent.
 */
package com.dallelix.insurance.modulebase;

import androidx.lifecycle.ViewModel;

import com.dallelix.insurance.encryption.SM4Util;
import com.dallelix.insurance.modules.appmain.jsonbean.MapCordinatesVo;
import com.dallelix.insurance.modules.usercenter.jsonbean.SmsCaptchaRequestBean;
import com.dallelix.insurance.util.CoordinatesConvertUtil;
import com.dallelix.insurance.util.StringUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minofen.appbasemodule.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules that requests rest on: input checks, the request envelope, the location conversion. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    /**
     * Writes the body into memory and reads it back as UTF-8. The body must be a JSON object, or
     * getAsJsonObject throws.
     */
    private static JsonObject envelope(okhttp3.RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return JsonParser.parseString(buffer.readUtf8()).getAsJsonObject();
    }

    @Test
    public void phoneAndPasswordRules() {
        assertTrue(StringUtils.judgePhoneNums("13812345678"));
        // This number has the same eleven-digit length as the accepted one, so its rejection comes
        // from its leading digits and not from its length.
        assertFalse(StringUtils.judgePhoneNums("12812345678"));
        assertFalse(StringUtils.judgePhoneNums("1381234567"));
        assertEquals("", StringUtils.checkPassWord("abc123"));
        // Six characters mixing letters and digits pass with an empty message. Five characters,
        // letters only and digits only each return a non-empty message.
        assertNotEquals("", StringUtils.checkPassWord("abc12"));
        assertNotEquals("", StringUtils.checkPassWord("abcdefg"));
        assertNotEquals("", StringUtils.checkPassWord("1234567"));
    }

    @Test
    public void encryptedEnvelopeDecodesToTheBean() throws Exception {
        SmsCaptchaRequestBean bean = new SmsCaptchaRequestBean("13812345678", "1");
        ViewModel model = new ViewModel() { };
        JsonObject sent = envelope(ViewModelExtKt.getEncryRequestBody(model, bean));
        // The cipher text sits under request.data. The plain phone must not appear in it, and
        // decoding it with the same key must give back the bean's Gson JSON exactly.
        String cipher = sent.getAsJsonObject("request").get("data").getAsString();
        assertFalse(cipher.contains("13812345678"));
        assertEquals(GsonUtil.gson.toJson(bean), new SM4Util().decode(cipher, "YOUR_SM4_KEY_HEX"));
        assertTrue(sent.getAsJsonObject("headers").has("jpushAppKey"));

        // The plain variant uses the same envelope, but request.data is the bean's JSON string
        // itself.
        JsonObject plain = envelope(ViewModelExtKt.getNomalRequestBody(model, bean));
        assertEquals(GsonUtil.gson.toJson(bean), plain.getAsJsonObject("request").get("data").getAsString());
    }

    @Test
    public void gaodeToBaiduKnownPoint() {
        // Tiananmen: GCJ-02 (39.90923, 116.397428) is about BD-09 (39.915, 116.404)
        MapCordinatesVo bd = CoordinatesConvertUtil.INSTANCE.bd_encrypt(
                new MapCordinatesVo(new BigDecimal("39.90923"), new BigDecimal("116.397428")));
        // A tolerance of 0.001 degrees absorbs the rounding of the expected values to three
        // places.
        assertEquals(39.915, bd.getLat().doubleValue(), 0.001);
        assertEquals(116.404, bd.getLon().doubleValue(), 0.001);
    }
}
