/*
 * Gets a picture and keeps it in a file. The "type" extra chooses a camera capture, a gallery
 * pick, or showing the saved picture. The camera result (request 1) and the gallery result
 * (request 2) both go to cropImage. The crop result (request 3) is decoded, shown, written to
 * bitmap.png in internal storage, and the activity then finishes. Permission requests 272 (camera)
 * and 273 (gallery read) resume the flow when granted. cameraUri and cropUri carry state from each
 * launch to its result callback.
 */
package com.sellanor.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.sellanor.mobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebViewActivity extends Activity
{
    protected final  boolean enabledFlag      = true;
    protected final  boolean debugFlag        = false;
    protected String         logTag           = "myApp.TAG";

    public final String appName = "MyCustomApp";

    /**
     * Set in onCreate. loadSavedBitmap and saveBitmap read it, so they work only after onCreate.
     */
    protected Context context = null;
    protected ImageView imageView = null;
    public String photoFileName = "photo.jpg";
    /**
     * Written by takePhoto and read in result case 1 to start the crop.
     */
    protected Uri    cameraUri;
    /**
     * Written by cropImage and read in result case 3.
     */
    protected Uri    cropUri;

    public void loadSavedBitmap()
    {
        String path = context.getFilesDir().getPath();
        // The internal file is handed out through the FileProvider authority. If the provider's
        // path configuration doesn't cover the files directory, getUriForFile throws, and
        // onCreate's catch prints the error. A missing file makes loadBitmap return null, so the
        // layout's picture stays.
        Bitmap bitmap = this.loadBitmap(FileProvider.getUriForFile(this, "com.sellanor.mobile.fileprovider", new File(path + "/bitmap.png")), this);
        if (bitmap != null) this.imageView.setImageBitmap(bitmap);
    }

    /**
     * 비트맵 이미지 파일로 저장하기
     */
    public void saveBitmap(Bitmap bitmap)
    {
        // Writes to files/bitmap.png, the same file loadSavedBitmap reads, and replaces any
        // earlier picture.
        String path = context.getFilesDir().getPath();
        FileOutputStream fos = null;

        try {
            File saveDirectory = new File(path);
            if ( ! saveDirectory.exists() ) saveDirectory.mkdirs();

            fos = new FileOutputStream(path + "/bitmap.png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

        // 비트맵을 파일로 저장한다. 부드럽게 처리하려면 flush 나 close 를 해주어야한다.
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap loadBitmap(Uri uri, Context context)
    {
        try
        {
            // Any failure, such as a missing file or an unreadable URI, is caught below and gives
            // null. Every caller checks for null.
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public void cropImage(Uri photoUri) {

        try {
            // No public SDK constant names this action, so it works only where some installed app
            // handles it. If no app does, startActivityForResult throws ActivityNotFoundException,
            // which the catch below prints.
            Intent intent = new Intent("com.android.camera.action.CROP");
            File croppedFileName = null;

            croppedFileName = new File(getExternalFilesDir(null).getPath() + "/image.png");

            Uri outputUri = FileProvider.getUriForFile(WebViewActivity.this, "com.sellanor.mobile.fileprovider", croppedFileName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The grant flags cover the data and the clip, not extras: the clip carries the output.
                intent.setClipData(ClipData.newRawUri("output", outputUri));
            }
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);    // 정해두면 해당 비율로만 가능함 1:1 비율로 자르기
            intent.putExtra("aspectY", 1);
            // Asks the crop app for a 300 x 300 pixel result.
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);

            // The crop writes its result to image.png in the app's external files directory (from
            // Android 10 on the app can create no file in the storage root), from N on through the
            // content URI, as a file URI can't be handed to another app there. Case 3 in
            // onActivityResult reads it back through this field.
            cropUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? outputUri : Uri.fromFile(croppedFileName);
            // The result is read from the output URI, not from a bitmap in the result's extras,
            // which keeps the returned intent small.
            intent.putExtra("return-data", false);
            intent.putExtra("output", cropUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            // Request code 3 selects the crop branch in onActivityResult.
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAlbum() {

        try {
            // The intent returned from the picker has the chosen image's URI as its data, which
            // case 2 passes to the crop.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePhoto() {

        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // 임시 이미지 파일 생성
            String path = getExternalFilesDir(null).getPath() + "/temp.jpg";
            File file = new File(path);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From Android 7.0 a file URI handed to another app throws
                // FileUriExposedException, so the camera gets a content URI.
                cameraUri = FileProvider.getUriForFile(WebViewActivity.this, "com.sellanor.mobile.fileprovider", file);
            } else {
                cameraUri = Uri.fromFile(file);
            }

            // With EXTRA_OUTPUT set, the camera writes the full image to this URI, and the
            // returned intent may carry no data. So case 1 crops from cameraUri and ignores the
            // intent.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelling any step (camera, gallery or crop) closes the whole screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {

            case 1:
                cropImage(cameraUri);
                break;

            case 2:
                if (intent != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cropImage(intent.getData());
                    } else {
                        cropImage(intent.getData());
                    }
                }
                break;

            case 3:
                cropUri.getPath();
                Bitmap bitmap = loadBitmap(cropUri, this);
                // If the crop result can't be decoded, nothing is saved and the activity stays
                // open.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                    // The picture is saved before finishing, so a later launch without a known
                    // type loads it through loadSavedBitmap.
                    this.saveBitmap(bitmap);
                    finish();

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Every step runs inside the try, so an exception anywhere is printed and the activity
            // stays open on its layout.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.img_view);

            context = this;
            imageView = findViewById(R.id.picture);
            // A re-created activity (rotation, process restore) still gets the pending camera or
            // crop result, which reads these.
            if (savedInstanceState != null) {
                cameraUri = savedInstanceState.getParcelable("cameraUri");
                cropUri = savedInstanceState.getParcelable("cropUri");
            }

            // When the "type" extra is missing this is null. The literal-first comparisons are
            // then false, so the default branch loads the saved picture.
            String type = getIntent().getStringExtra("type");

            if ("takePhoto".equals(type)) // 카메라
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 버전 6 이상 처리
                    // The camera flow starts only when both CAMERA and WRITE_EXTERNAL_STORAGE are
                    // granted. If either is missing, both are requested under code 272, and either
                    // branch below makes the same request.
                    if ( (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)      &&
                            (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)    ) {
                        takePhoto();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 272);
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 272);
                        }
                    }
                } else { takePhoto(); }

            } else if ("openAlbum".equals(type)) // 갤러리 이동
            {
                // From 13 on READ_EXTERNAL_STORAGE is never granted, and the picker needs no permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Code 273 is answered in onRequestPermissionsResult, which opens the
                        // gallery on a grant.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 273);
                    } else { openAlbum(); }
                } else { openAlbum(); }
            } else { // 디폴트 및 저장 이미지 파일 로딩
                loadSavedBitmap();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are restored in onCreate, so a re-created activity can still handle a
        // pending camera or crop result.
        outState.putParcelable("cameraUri", cameraUri);
        outState.putParcelable("cropUri", cropUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;
        }

        // Only the first result, CAMERA, is checked. An empty array, as from an interrupted
        // request, does nothing here and leaves the activity open.
        if (272 == requestCode && grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    takePhoto();
                    break;

                case PackageManager.PERMISSION_DENIED: {

                    // 네버애스큰 체크
                    boolean neverAsk = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

                    if(neverAsk) {
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 272);
                    } else {
                        Toast.makeText(this, "사진 사용 권한이 비활성화되었습니다. 권한 관리에서 수정하십시오", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            }
        }

        if (273 == requestCode) {
            // An empty result array counts as a denial here, so the toast shows and the activity
            // finishes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(this, "권한이 비활성화되었습니다. 권한 관리에서 수정하십시오", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
