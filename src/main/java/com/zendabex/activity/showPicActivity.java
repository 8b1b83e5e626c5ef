/*
 * Displays one photo full screen with pinch zoom and lets the user ask for it to be removed. The
 * image comes either from a local path in the pic_filepath extra, decoded into a bitmap that this
 * activity recycles in onDestroy, or from a URL in the pictrue_url extra that loads
 * asynchronously. A PhotoViewAttacher is attached once the bitmap is on the ImageView. Confirming
 * deletion removes nothing here. It returns RESULT_OK with the received position so the caller can
 * drop that item.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewCallback;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.BitmapUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class showPicActivity extends MBaseActivity implements View.OnClickListener {

    /**
     * Incoming extra with the photo's index in the caller's list; it is read into position and
     * sent back under index.
     */
    public static final String pic_position_key = "pic_position";
    private ImageView back;
    private TextView title;
    private ImageView pic;
    private TextView delect;

    private String url;
    private int position;

    /**
     * Set only on the local-file path, so onDestroy recycles only bitmaps this activity decoded
     * itself.
     */
    private Bitmap imageBitmap;

    private AlertDialog dialog;
    private PhotoViewAttacher mAttacher;

    public static final String pic_filepath = "pic_filepath";
    public static final String pic_url_key = "pictrue_url";

    /**
     * Result extra key that carries the position back; it differs from pic_position_key, so
     * callers must read the "position" key.
     */
    public static final String index = "position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_pic);
        initView();
        addListener();
        initData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_return_iv);
        title = (TextView) findViewById(R.id.complain_title_tv);
        delect = (TextView) findViewById(R.id.delect_tv);
        pic = (ImageView) findViewById(R.id.iv_photo);
    }

    private void addListener() {
        back.setOnClickListener(this);
        delect.setOnClickListener(this);
    }

    /*初始化数据，显示图片*/
    private void initData() {
        // Becomes -1 when the caller passed no position, and that -1 is returned unchanged on
        // delete.
        position = getIntent().getIntExtra(pic_position_key, -1);
        if (getIntent().hasExtra(pic_filepath)) {
            // 直接展示图片
            imageBitmap = BitmapUtil.getImg(getIntent().getStringExtra(pic_filepath));
            pic.setImageBitmap(imageBitmap);
            // The attacher is created after the bitmap is set so zoom works on the loaded image.
            mAttacher= new PhotoViewAttacher(pic);
        } else {

            url = getIntent().getStringExtra(pic_url_key);
            UrlImageViewHelper.setUrlDrawable(pic, url, R.drawable.default_image_failure, new UrlImageViewCallback() {

                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean loadedFromCache) {
                    // Zoom is attached only once a bitmap arrives; a failed load leaves the view
                    // without an attacher.
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        mAttacher= new PhotoViewAttacher(pic);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return_iv:
                finish();
                break;
            case R.id.delect_tv:
                initDialog();
                break;
            default:
                break;
        }
    }

    /*初始化对话框*/
    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除照片");
        builder.setMessage("确定要删除这张照片?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.putExtra(index, position);
                // RESULT_OK plus the index tells the caller which photo to remove; backing out or
                // cancelling sets no result.
                setResult(RESULT_OK, i);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a bitmap decoded from a local file is recycled; images loaded from a URL are not
        // touched here.
        if (imageBitmap != null) {
            imageBitmap.recycle();
        }
    }
}
