package com.zalbefen.hkhd.query;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtWebUploader;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.weixun.utils.ImageUtils;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.main.HKHDApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUploadActivity extends CvActivity {

    private static final String TAG = "ImageUploadActivity";

    /**
     * Routes URL commands from the tag UI built in onCreate to doExecUrlEx; its boolean tells the
     * helper whether the URL was handled here.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity activity, View view, String url) {
            return doExecUrlEx(view, url);
        }
    };

    private GridView gridView;
    /**
     * Bitmaps shown in the grid, one per path in HKHDApp.img_list in the same order, followed by
     * the add tile as the last element.
     */
    private List<Bitmap> list;
    private ImageUploadAdapter mAdapter;

    /**
     * Absolute path the next captured or picked image is written to; set in showSelectDialog and
     * read when the result returns.
     */
    private String portraitFn;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so the target path is still known if the activity is recreated
        // while the camera or gallery is open.
        outState.putString("portraitFn", portraitFn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            portraitFn = savedInstanceState.getString("portraitFn");
        }
        setContentView(R.layout.act_image_upload);

        HKHDApp.attachSessionId = TypeUtil.genCtGuid();

        CtActEnvHelper.createCtTagUI(this, null, urlEvt);

        initView();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);

        list = new ArrayList<>();

        // The shared path list can already hold entries when the screen opens; each is decoded in
        // order so bitmap index i matches path index i.
        if (HKHDApp.img_list.size() > 0) {
            for (int i = 0; i < HKHDApp.img_list.size(); i++) {
                list.add(BitmapFactory.decodeFile(HKHDApp.img_list.get(i)));
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.add_org);
        // The add tile goes last; the click handler below and the adapter's hidden delete button
        // both treat the last position as this tile.
        list.add(bitmap);

        mAdapter = new ImageUploadAdapter(this, list);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile opens the chooser; with two images the list holds three
                // entries and only position 2 reacts.
                if (position == list.size() - 1) {
                    showSelectDialog();
                }
            }
        });

    }

    /**
     * Item 0 starts the camera and item 1 the gallery; each branch picks an unused temp file name
     * and stores it in portraitFn before starting the activity for result.
     */
    public void showSelectDialog() {
        final String[] items = {"拍照", "相册"};

        AlertDialog.Builder alertBuilder = UserApp.createAlertDlgBuilder(this);
        alertBuilder.setTitle("选择获取图片方式");
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        portraitFn = TypeUtil.getUnusedFileName(UserApp.getAppTempFilePath() + "/cap2_photo.jpg");
                        // The camera gets a content URI from FileProvider with authority package
                        // name plus ".fileProvider", which must match a provider declared for the
                        // app or getUriForFile throws.
                        capIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ImageUploadActivity.this, getPackageName() + ".fileProvider", new File(portraitFn)));
                        startActivityForResult(capIntent, PHOTO_REQUEST_TAKEPHOTO);

                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        portraitFn = TypeUtil.getUnusedFileName(UserApp.getAppTempFilePath() + "/cap1_photo.jpg");
                        // The picked image comes back as data.getData(); portraitFn is only the
                        // path where onActivityResult writes it as JPEG.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(portraitFn)));
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                        break;
                }
            }
        });

        UserApp.showDialog(alertBuilder.create());
    }

    private boolean doExecUrlEx(View view, String url) {

        if (url.startsWith("cmd://query/")) {

            if (HKHDApp.img_list.size() > 0) {
                for (int i = 0; i < HKHDApp.img_list.size(); i++) {

                    doUploadFileEx(HKHDApp.img_list.get(i));

                }
            } else {
                Toast.makeText(this, "暂无图片上传", Toast.LENGTH_SHORT).show();
            }


            return true;
        }


        return false;
    }


    private static final int PHOTO_REQUEST_GALLERY = 10001;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 10002;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // A cancelled or failed request leaves both lists unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // The photo is added only if the camera actually wrote the file.
                File portraitFile = new File(portraitFn);
                if (portraitFile.exists()) {
                    Log.e(TAG, "onActivityResult: " + portraitFn);
                    ImageUtils.saveBitmapToJpeg(ImageUtils.getImage(portraitFn), portraitFn);
                    // Inserting at size - 1 places the image just before the add tile; with [img,
                    // add] the new bitmap lands at index 1, giving [img, new, add].
                    list.add(list.size() - 1, ImageUtils.getImage(portraitFn));
                    HKHDApp.img_list.add(portraitFn);
                    // The grid is rebound with a new adapter over the same list, so the added
                    // bitmap is shown.
                    mAdapter = new ImageUploadAdapter(this, list);
                    gridView.setAdapter(mAdapter);
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    // The picked content URI is decoded and written as JPEG to portraitFn, so both
                    // branches store a local file path in the shared list.
                    ImageUtils.saveBitmapToJpeg(ImageUtils.getImage(this.getContentResolver(),
                            data.getData()), portraitFn);
                    list.add(list.size() - 1, ImageUtils.getImage(portraitFn));
                    HKHDApp.img_list.add(portraitFn);
                    mAdapter = new ImageUploadAdapter(this, list);
                    gridView.setAdapter(mAdapter);
                }
                break;
        }

    }

    /**
     * Successful uploads so far, compared with the size of the shared path list to decide when to
     * close.
     */
    public int uploadCount = 0;

    /*
     * 上传文件（可以是文件路径或者是与之对应的URI）
     * */
    public void doUploadFileEx(Object fileOrUri) {
        CtWebUploader theUploader = new CtWebUploader();
        CtDataLoader.OnCtDataEvent dataEvt = new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataCanceled() {
                UserApp.showToast("上传文件操作中止");
            }

            @Override
            public void onDataError(String errMsg) {
                UserApp.showToast("上传文件出错：" + errMsg);
            }

            @Override
            public void onDataLoaded(CtDataLoader theLoader) {
                uploadCount += 1;

                // With three paths, the third success closes the screen; a failed file is not
                // counted, so the screen then stays open.
                if (HKHDApp.img_list.size() == uploadCount) {
                    finish();
                }

                Log.e(TAG, "onDataLoaded: " + uploadCount);

            }

            @Override
            public void afterFetchData() {
            }
        };
        // Every file from this screen is sent with the same attachSessionId set in onCreate.
        String url = UserApp.getBaServerUrl() + "attachManager.nx?action=upload&command=init_upload&sessionId=" + HKHDApp.attachSessionId + "&useInAjax=1";

        if (fileOrUri instanceof String) {
            theUploader.init(this, dataEvt, url, null, (String) fileOrUri);
        } else if (fileOrUri instanceof Uri) {
            theUploader.initUri(this, dataEvt, url, null, (Uri) fileOrUri);
        }
    }

}
