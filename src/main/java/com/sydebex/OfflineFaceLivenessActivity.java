/*
 * Reads a name and id number from the extras, launches the camera capture once, and saves the
 * returned thumbnail as a JPEG in the cache. It then asks APIService.verify to check that file. A
 * score goes to RNModule.ResultCallback before the screen finishes; any failure shows a toast and
 * finishes without calling ResultCallback. No token is requested here, so verify uses whatever
 * token APIService holds.
 */
package com.sydebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sydebex.exception.FaceException;
import com.sydebex.module.RNModule;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Face check for the person in the extras "username" and "idnumber": a face photo from the camera
 * app, checked by the face service, whose score goes to RNModule.ResultCallback.
 */
public class OfflineFaceLivenessActivity extends Activity {
    private String username;
    private String idnumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getIntent().getStringExtra("username");
        idnumber = getIntent().getStringExtra("idnumber");
        // On a recreated screen the capture is not launched again; its result still arrives in
        // onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RNModule.REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes leave the screen open.
        if (requestCode != RNModule.REQUEST_CODE_CAMERA) {
            return;
        }
        // ACTION_IMAGE_CAPTURE with no output URI returns a small bitmap in the "data" extra. A
        // cancel, or a missing intent or extra, leaves photo null.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (photo == null) {
            fail("未拍摄人脸照片");
            return;
        }
        // The name is fixed, so each check overwrites the previous photo.
        File file = new File(getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            fail(e.toString());
            return;
        }
        APIService.getInstance().verify(file, username, idnumber, new OnResultListener<Double>() {
            @Override
            public void onResult(Double score) {
                // finish comes only after the score has been handed over.
                RNModule.ResultCallback(score);
                finish();
            }

            @Override
            public void onError(FaceException error) {
                // The FaceException message, such as the service's error_msg, becomes the toast
                // text.
                fail(error.getMessage());
            }
        });
    }

    private void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
