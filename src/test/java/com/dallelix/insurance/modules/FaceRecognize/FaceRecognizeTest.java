/*
 * Drives the web page's face-photo, face-compare and standard-photo bridge calls end to end under
 * Robolectric. Each test calls a method on the page object from BridgeDeviceTestBase and steps
 * through every screen that starts, camera, photo confirm or recognizing, with next() and back().
 * It then reads what reached the page's JavaScript callback through called() or awaitCall(). The
 * shadow camera hands back the bytes in DeviceCamera.picture, and the stub server answers
 * comparisons and standard-photo downloads. Standard photos are files named by image id plus .jpg
 * in memberDir(), which tests either write themselves or let the app fill.
 */
package com.dallelix.insurance.modules.FaceRecognize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Base64;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.FaceRecognize.activity.RecognizeCameraXActivity;
import com.dallelix.insurance.modules.appmain.jsonbean.TakeCompareJSResult;
import com.dallelix.insurance.modules.appmain.jsonbean.TencentResult;
import com.dallelix.insurance.webview.ZAWebView;
import com.dallelix.insurance.webview.BridgeDeviceTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J44 and J50: the face photo screens; J51: takeFaceCompare against the face channel and Tencent
 * Cloud; J52 and J53: the standard photo it compares with, kept in the member's folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {BridgeDeviceTestBase.DeviceCamera.class, BridgeDeviceTestBase.DeviceGeocoder.class})
public class FaceRecognizeTest extends BridgeDeviceTestBase {
    // A 120 by 160 JPEG from the base class helper. Later tests check a width of 120 or a height
    // of 160 on returned images to show they carry this picture.
    private final byte[] face = jpeg(120, 160, 10, false);

    @Before
    public void device() {
        // this device has its front camera first
        Camera.CameraInfo front = new Camera.CameraInfo(), back = new Camera.CameraInfo();
        // Camera id 0 faces front and id 1 faces back. The face screen opening id 0 first
        // therefore shows it picks the front camera, and the switch button moves it to id 1.
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // Every photo the shadow camera takes returns these bytes until a test replaces them.
        DeviceCamera.picture = face;
        locate();
    }

    @Test
    public void faceRecognizeHandsThePageTheConfirmedPhoto() throws Exception {
        page.faceRecognize("onFace", "张三");
        Screen camera = next(activity);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((TextView) camera.activity.findViewById(R.id.tips)).getText().toString().startsWith("请客户张三正脸"));
        // Switching cameras must reopen on id 1, the back camera.
        camera.activity.findViewById(R.id.iv_changeCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.activity.findViewById(R.id.iv_takephoto).performClick();
        Screen result = next(camera.activity);
        result.activity.findViewById(R.id.iv_photo_confirm).performClick();
        // Closing the result screen and then the camera screen passes each result back to the
        // screen that started it. The callback is checked only after both have closed.
        result.back();
        camera.back();
        assertTrue(called("onFace").startsWith("data:image/jpg;base64,"));
        // The callback value is a data URI. decode() turns it back into a bitmap, and its width of
        // 120 shows it is the taken picture.
        assertEquals(120, decode(called("onFace")).getWidth());
    }

    @Test
    public void takeUserImagKeepsThePhotoInTheMembersFolder() throws Exception {
        // The argument plays no part in the checks. The reply goes to the fixed callback
        // _takeUserImag_.
        page.takeUserImag("ignored");
        takeFacePhoto(activity, true);
        ZAWebView.TakeUserImagData data = new Gson().fromJson(called("_takeUserImag_"), ZAWebView.TakeUserImagData.class);
        assertEquals("1", data.getStatus());
        assertEquals(160, decode(data.getImageBase64()).getHeight());
        // The file name in the reply, plus .jpg, must exist in the member's folder.
        assertTrue(new File(memberDir(), data.getFileName() + ".jpg").isFile());
    }

    @Test
    public void cameraXScreenTakesThePhotoThroughItsFragment() throws Exception {
        // This screen is built directly with an empty intent rather than opened from the page. Its
        // answer is therefore read from the activity's own result code and result intent.
        Activity camera = Robolectric.buildActivity(RecognizeCameraXActivity.class, new Intent()).setup().get();
        // Runs pending main-thread work before the shutter is tapped.
        idle();
        camera.findViewById(R.id.iv_takephoto).performClick();
        Screen result = next(camera);
        result.activity.findViewById(R.id.iv_photo_confirm).performClick();
        result.back();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The file at the returned path must hold exactly the camera's bytes.
        assertArrayEquals(face, Files.readAllBytes(new File(shadowOf(camera).getResultIntent().getStringExtra("path")).toPath()));
    }

    @Test
    public void cancelledCameraLeavesThePageUnanswered() throws Exception {
        page.takeFaceCompare("{\"javascript\":\"onCompared\",\"params\":{\"hasFaceLive\":\"1\"}}");
        // Passing false cancels instead of confirming. No recognizing screen starts and the
        // callback is never run.
        takeFacePhoto(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(called("onCompared"));
    }

    // Runs takeFaceCompare with params, a fragment of JSON members. For example, "hasFaceLive":"1"
    // becomes {"javascript":"onCompared","params":{"hasFaceLive":"1"}}. It then confirms a photo,
    // waits for the recognizing screen to finish its server round trip, closes that screen and
    // parses the callback value.
    private TakeCompareJSResult compare(String params) throws Exception {
        page.takeFaceCompare("{\"javascript\":\"onCompared\",\"params\":{" + params + "}}");
        takeFacePhoto(activity, true);
        Screen recognizing = next(activity);
        // The recognizing screen finishes itself once the answer arrives. waitFor gives it at most
        // 15 s.
        TestServer.waitFor(() -> recognizing.activity.isFinishing());
        recognizing.back();
        return new Gson().fromJson(called("onCompared"), TakeCompareJSResult.class);
    }

    @Test
    public void liveFaceMatchingTheStandardPhotoPasses() throws Exception {
        // The standard photo S1 uses the same bytes as the live picture, so the comparison should
        // reach the 80 threshold asked for below.
        write(new File(memberDir(), "S1.jpg"), face);
        TakeCompareJSResult result = compare("\"hasFaceLive\":\"1\",\"hasFaceCompare\":\"1\",\"standardImageId\":\"S1\","
                + "\"faceLiveScore\":\"60\",\"faceCompareScore\":\"80\"");
        assertEquals("0", result.getResultCode());
        assertEquals("上海市黄浦区中山东一路1号", result.getGPSData().getAddress());
        TencentResult tencent = result.getTencentResult();
        assertTrue(Float.parseFloat(tencent.getFaceLiveResult().getScore()) >= 60);
        assertTrue(Float.parseFloat(tencent.getFaceCompareResult().getScore()) >= 80);
        // The sign is checked only for its shape: 32 lowercase hex characters.
        assertTrue(tencent.getSign().matches("[0-9a-f]{32}"));
    }

    @Test
    public void livenessAloneEndsWithItsOwnSuccess() throws Exception {
        // Only liveness is asked for, so the result has no compare part and the message is the
        // success text.
        TakeCompareJSResult result = compare("\"hasFaceLive\":\"1\",\"faceLiveScore\":\"60\"");
        assertEquals("成功", result.getResultMsg());
        assertNull(result.getTencentResult().getFaceCompareResult());
    }

    @Test
    public void compareScoreUnderTheThresholdFails() throws Exception {
        // The standard photo is the helper's other variant, which differs from the live picture.
        // The score then falls under 80 and the message is the low-score text.
        write(new File(memberDir(), "S2.jpg"), jpeg(120, 160, 10, true));
        TakeCompareJSResult result = compare("\"hasFaceCompare\":\"1\",\"standardImageId\":\"S2\",\"faceCompareScore\":\"80\"");
        assertEquals("分值不够", result.getResultMsg());
        assertTrue(Float.parseFloat(result.getTencentResult().getFaceCompareResult().getScore()) < 80);
        // A failed comparison still returns the taken photo as a data URI.
        assertTrue(result.getTencentResult().getImageBase64().startsWith("data:image/jpg;base64,"));
    }

    @Test
    public void pictureTencentCannotReadScoresZero() throws Exception {
        // An empty picture does not raise an error. The reply carries a live score of 0.000000,
        // with six decimals, and so ends as the low-score message.
        DeviceCamera.picture = new byte[0];
        TakeCompareJSResult result = compare("\"hasFaceLive\":\"1\",\"faceLiveScore\":\"60\"");
        assertEquals("分值不够", result.getResultMsg());
        assertEquals("0.000000", result.getTencentResult().getFaceLiveResult().getScore());
    }

    @Test
    public void compareWithoutStandardPhotoFails() throws Exception {
        // No photo for the id NONE is kept in the member's folder or put on the server, so the
        // reply is code -1 with the no-standard-photo message.
        TakeCompareJSResult result = compare("\"hasFaceCompare\":\"1\",\"standardImageId\":\"NONE\"");
        assertEquals("-1", result.getResultCode());
        assertEquals("暂无标准照,无法比对，请先生成标准照", result.getResultMsg());
    }

    /** getStandardImageInfo (fn "onInfo") or saveStandardPhoto for the image id, as the page calls them. */
    private JsonObject standard(String fn, String id, String more) throws Exception {
        // more must be extra JSON members; they are appended after standardImageId inside params.
        String json = "{\"javascript\":\"" + fn + "\",\"params\":{\"standardImageId\":\"" + id + "\"," + more + "}}";
        // Names starting with onInfo, such as onInfoR, select getStandardImageInfo. Any other name
        // selects saveStandardPhoto.
        if (fn.startsWith("onInfo")) {
            page.getStandardImageInfo(json);
        } else {
            page.saveStandardPhoto(json);
        }
        idle();
        // awaitCall waits for the callback with this exact name. Giving each call its own name
        // keeps one answer from being read as another's.
        return new Gson().fromJson(awaitCall(fn), JsonObject.class);
    }

    @Test
    public void standardImageInfoDownloadsThePhotoThenFindsItKept() throws Exception {
        // Including memberId keeps the ids of different tests apart.
        String id = "P" + memberId;
        server.putStandardPhoto(id, face);
        JsonObject info = standard("onInfo", id, "\"isNeedImage\":\"1\"");
        assertEquals("已下载", info.get("resultMsg").getAsString());
        // The first request downloads the photo from the server. It reports resultMsg 已下载 and
        // returns the bytes unchanged, as Base64 without line breaks.
        assertEquals(Base64.encodeToString(face, Base64.NO_WRAP), info.get("imageBase64").getAsString());
        // The server copy is emptied, so the second answer can only come from the kept file:
        // status 1, no resultMsg, and an image 160 pixels high.
        server.putStandardPhoto(id, new byte[0]);
        info = standard("onInfo", id, "\"isNeedImage\":\"1\"");
        assertEquals("1", info.get("status").getAsString());
        assertFalse(info.has("resultMsg"));
        assertEquals(160, decode(info.get("imageBase64").getAsString()).getHeight());

        // a second photo in the same page: its own image, one answer, and the first photo kept
        byte[] other = jpeg(120, 160, 10, true);
        server.putStandardPhoto("R" + memberId, other);
        // The script count is taken before the second photo, so the check after it can tell that
        // exactly one new script ran.
        int before = scripts().size();
        info = standard("onInfoR", "R" + memberId, "\"isNeedImage\":\"1\"");
        assertEquals(Base64.encodeToString(other, Base64.NO_WRAP), info.get("imageBase64").getAsString());
        assertEquals(1, scripts().size() - before);
        // Reading a pixel from the first id's file checks that it still holds the first picture,
        // not the second.
        assertTrue(Color.red(BitmapFactory.decodeFile(new File(memberDir(), id + ".jpg").getPath()).getPixel(5, 15)) > 128);
    }

    @Test
    public void saveStandardPhotoKeepsUpdatesAndDeletesIt() throws Exception {
        String id = "Q" + memberId;
        server.putStandardPhoto(id, face);
        assertEquals("已下载", standard("onSaved", id, "\"operationFlag\":\"I\"").get("resultMsg").getAsString());
        File kept = new File(memberDir(), id + ".jpg");
        // An unrelated photo in the same folder. The update removes it but keeps the current id's
        // file.
        File old = write(new File(memberDir(), "OLD.jpg"), face);
        assertEquals("0", standard("onUpdated", id, "\"operationFlag\":\"U\"").get("resultCode").getAsString());
        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertEquals("0", standard("onDeleted", id, "\"operationFlag\":\"D\"").get("resultCode").getAsString());
        assertFalse(kept.exists());
        // A second delete finds no file and answers with the not-found message.
        JsonObject missing = standard("onMissing", id, "\"operationFlag\":\"D\"");
        assertEquals("标准照不存在", missing.get("resultMsg").getAsString());
    }
}
