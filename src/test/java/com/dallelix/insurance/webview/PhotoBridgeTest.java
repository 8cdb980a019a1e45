/*
 * Robolectric tests of the page's photo calls: camera capture with crop, multi-pick from the
 * gallery, upload of a picked photo, saving to the album, and bank-card and ID-card OCR. The
 * photos helper stages JPEGs in the public pictures folder with rising modification times, and
 * pick drives the picker screen that the page's call opened. Camera results are played by hand
 * through the capture screen's shadow. Each test then waits for the named callback and parses its
 * JSON. Native graphics mode makes Robolectric decode real bitmaps, so widths read back match the
 * pixels written.
 */
package com.dallelix.insurance.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.util.MD5Tool;
import com.dallelix.insurance.webview.ZAWebView.ImageUploadResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42 and J43: photos for the page from the camera or the gallery, upload, the album, and OCR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBridgeTest extends BridgeDeviceTestBase {
    /**
     * The public pictures folder, shared by the staged photos and the album test.
     */
    private final File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    /** Photos in the gallery of the given widths, the last one newest. */
    private void photos(int... widths) throws Exception {
        // An hour ahead keeps the staged photos newer than anything already in the gallery, and
        // the timestamp in each name keeps the files of one run apart.
        long now = System.currentTimeMillis() + 3600_000;
        for (int i = 0; i < widths.length; i++) {
            // Each photo is one second newer than the one before: widths 100, 110, 120 get now,
            // now+1000 and now+2000, so the 120-wide photo is newest.
            write(new File(gallery, "bridge2/p" + now + i + ".jpg"), jpeg(widths[i], 90, 10, false))
                    .setLastModified(now + i * 1000);
        }
    }

    /** In the gallery screen the user ticks the newest count photos and confirms. */
    private void pick(int count) throws Exception {
        Screen picker = next(activity);
        // The list is the first child of the first child of the content view; a change to the
        // picker's layout breaks this lookup.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < count; i++) {
            // Positions 0 to count-1 are the top rows, which hold the newest photos.
            shadowOf(list).performItemClick(i);
        }
        click(picker.activity.getWindow().getDecorView(), "确定");
        // Closing the picker hands control back to the activity that holds the page.
        picker.back();
    }

    @Test
    public void takeUserImageHandsThePageTheCroppedCameraPhoto() throws Exception {
        // Camera only, with crop to 80 by 60.
        page.takeUserImage("{\"onlyCamera\":\"Y\",\"isCut\":\"Y\",\"width\":80,\"height\":60}");
        Screen capture = next(activity);
        // the system camera writes its photo where the picker's capture screen asked
        Intent camera = shadowOf(capture.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = capture.activity.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // The photo written is 160 wide, so an 80-wide answer shows the image was resized.
            out.write(jpeg(160, 240, 20, false));
        }
        // Delivering RESULT_OK is what makes the capture screen go on to read the file.
        shadowOf(capture.activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        capture.back();
        ImageUploadResult result = new Gson().fromJson(awaitCall("_takeUserImage_"), ImageUploadResult.class);
        Bitmap image = decode(result.getBase64());
        assertEquals(80, image.getWidth());
        assertEquals(60, image.getHeight());
        assertTrue(new File(result.getPath()).isFile());
    }

    @Test
    public void takeUserImageMultipleHandsThePageThePickedPhotos() throws Exception {
        photos(100, 110, 120);
        page.takeUserImageMultiple(2);
        pick(2);
        String fn = "_takeUserImageMultiple_";
        // Each result object has one path member, so splitting on "path" gives count+1 pieces; 3
        // pieces means both photos are in the answer.
        TestServer.waitFor(() -> called(fn) != null && called(fn).split("path").length == 3);
        // The callback runs once with the whole list, not once per photo.
        assertEquals(1, scripts().stream().filter(js -> js.startsWith(fn + "(")).count());
        List<ImageUploadResult> results = new Gson().fromJson(called(fn), new TypeToken<List<ImageUploadResult>>() { }.getType());
        // Newest first: 120, then 110; the 100-wide photo was not ticked.
        assertEquals(120, decode(results.get(0).getBase64()).getWidth());
        assertEquals(110, decode(results.get(1).getBase64()).getWidth());
    }

    @Test
    public void takeUploadedUserImageUploadsThePickedPhoto() throws Exception {
        photos(130);
        // The callback name comes from the parameter's callback member.
        page.takeUploadedUserImage("{\"filetype\":\"1\",\"relaid\":\"R1\",\"relatable\":\"policy\",\"reqsource\":\"app\","
                + "\"imglist\":\"[]\",\"operate\":\"add\",\"callback\":\"onUploaded\"}");
        pick(1);
        // The callback receives the server's code and message as one JSON string.
        assertEquals("{\"code\":\"1\",\"message\":\"上传成功\"}", awaitCall("onUploaded"));
    }

    @Test
    public void savePictureToAlbumWritesTheImageToTheGallery() throws Exception {
        byte[] jpeg = jpeg(50, 40, 5, false);
        // The page passes the image as a data URL with a base64 JPEG body.
        page.savePictureToAlbum("data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP));
        // Saving reports through a toast, so the test waits for that text before looking in the
        // folder.
        TestServer.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The IMG_ prefix leaves out the bridge2 folder that the photos helper fills.
        File[] saved = gallery.listFiles((dir, name) -> name.startsWith("IMG_"));
        assertEquals(1, saved.length);
        assertEquals(50, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    private JsonObject ocr(boolean bankCard, String files) throws Exception {
        // The files fragment is spliced into the request between leformid and callback.
        String param = "{\"businesssys\":\"jyb\",\"relaid\":\"R1\",\"relatable\":\"policy\",\"imgType\":\"1\",\"leformid\":\"F1\","
                + files + ",\"callback\":\"onOcr\"}";
        if (bankCard) {
            page.ocrBankCard(param);
        } else {
            page.ocrIdCard(param);
        }
        // Running the main looper lets the bridge's posted work start before the test waits for
        // onOcr.
        idle();
        return new Gson().fromJson(awaitCall("onOcr"), JsonObject.class);
    }

    @Test
    public void ocrBankCardAnswersWithTheServersMapData() throws Exception {
        byte[] card = jpeg(86, 54, 6, false);
        File file = write(new File(activity.getCacheDir(), "card.jpg"), card);
        // imgList is JSON inside a JSON string, hence the escaped quotes; it maps the field to a
        // file name, while fileBankCard carries the full path.
        JsonObject result = ocr(true, "\"imgList\":\"{\\\"fileBankCard\\\":\\\"card.jpg\\\"}\",\"fileBankCard\":\"" + file + "\"");
        assertEquals("1", result.get("code").getAsString());
        // The MD5 of the exact bytes sent, matched in mapData under key 1, shows the card image
        // reached the server unchanged.
        assertEquals(MD5Tool.byte2hex(MessageDigest.getInstance("MD5").digest(card)),
                result.getAsJsonObject("mapData").getAsJsonObject("1").get("imageMd5").getAsString());
    }

    @Test
    public void refusedOcrAnswersCodeMinusOneAndTheMessage() throws Exception {
        // An empty file stands for both sides, which brings a refusal.
        File front = write(new File(activity.getCacheDir(), "front.jpg"), new byte[0]);
        JsonObject result = ocr(false, "\"imgList\":\"{}\",\"fileFront\":\"" + front + "\",\"fileBack\":\"" + front + "\"");
        assertEquals("-1", result.get("code").getAsString());
        assertEquals("未收到证件图片", result.get("message").getAsString());
    }
}
