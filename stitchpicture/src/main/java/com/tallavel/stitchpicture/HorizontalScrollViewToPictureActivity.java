/*
 * Lets the user pick several pictures, lays them side by side at screen height in a horizontal
 * scroll view, and saves that row as one picture. onCreate starts the picker at once.
 * onActivityResult then decodes each returned picture with createImageThumbnail (a sampled decode)
 * and changeBitmapSize (scaling to screen height). It adds one touchable view per picture to the
 * row and keeps the bitmaps in bmp_images. While the static isClickHorizontal toggle is on,
 * onTouch and MoveListener shift a dragged picture through the shared mMatrix and narrow it when
 * the drag ends. The save button renders the scroll view, recycles the bitmaps and finishes;
 * cancelling the picker also finishes.
 */
package com.tallavel.stitchpicture;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.mark.multiimage.core.ImageMainActivity;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.tallavel.stitchpicture.utils.ContentToPictureUtils;
import com.tallavel.stitchpicture.utils.MoveHorizontalImageView;
import com.tallavel.stitchpicture.utils.MoveHorizontalScrollView;
import com.tallavel.stitchpicture.utils.MoveImageView;
import com.tallavel.stitchpicture.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//****采用ScrollView的导图Actvity
public class HorizontalScrollViewToPictureActivity extends GHBaseActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Only picker results that carry this request code are turned into picture views in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 20011;
    /**
     * Static, so it outlives a single activity instance; onDestroy sets it back to false so the
     * next instance starts with dragging off.
     */
    public static boolean isClickHorizontal = false;

    private LinearLayout linearLayout;

    /**
     * One Matrix object is passed to every small picture view when it is added, and onTouch resets
     * and reuses it for whichever view is being dragged.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * onTouch offsets the translation by half the image size multiplied by this factor.
     */
    private float mScaleFactor = .5f;
    private float mRotationDegrees = 0.f;
    /**
     * Starts at a quarter of the display width (270 on a 1080 px wide display). MoveListener
     * replaces it with the detector's focus x; onTouch translates by it and onMoveEnd narrows the
     * view by its absolute value.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Fed only from onTouch, and only while dragging mode is on.
     */
    private MoveGestureDetector myMoveDetector;
    private int mImageWidth;
    private int mImageHeight;
    private int screenWidth, screenHeight;//手机屏幕的宽和高
    private Map<Integer, Integer> map = new TreeMap<Integer, Integer>();
    /**
     * The picture view that MoveListener last saw moving; onMoveEnd resizes and scrolls it, and it
     * stays set after the drag.
     */
    private MoveHorizontalImageView movedImageView;//移动的图片
    /**
     * Picture views in the order they were added; touchedIndex, read from a view's tag, selects an
     * entry here.
     */
    private List<MoveHorizontalImageView> group_list = new ArrayList<>();
    private int touchedIndex;
    /**
     * Bitmaps decoded by this activity; they are recycled on save and in onDestroy, and
     * releaseImageViewResource only frees bitmaps found in this list.
     */
    private List<Bitmap> bmp_images = new ArrayList<>();
    private Button testBtn, testScrollViewBtn;
    private float xx = 0;
    private MoveHorizontalScrollView mScrollView;
    private int h, w;
    private ViewGroup bannerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_scroll_view_to_picture);
        // The picker starts before the views are looked up; its result reaches onActivityResult
        // only after onCreate returns, so the fields below are set by then.
        openImagePicker();
        Display display = getWindowManager().getDefaultDisplay();
        mFocusX = display.getWidth() / 4.0f;
        mFocusY = display.getHeight() / 4.0f;
        mScrollView = findViewById(R.id.horizontal_scrollview_sv);
        mScrollView.setBackgroundColor(getResources().getColor(android.R.color.black));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size sets the decoded picture height, the minimum size of placeholders and the
        // width limit on the whole row.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        myMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        testBtn = findViewById(R.id.horizontal_testBtn);
        testBtn.setOnClickListener(this);
        testScrollViewBtn = findViewById(R.id.horizontal_testScrollViewBtn);
        testScrollViewBtn.setOnClickListener(this);
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looks the container up on the first call and returns the cached view on later calls.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.banner_view_container);
        }
        return bannerViewContainer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, including a cancelled picker, closes the activity, because it
        // has nothing to show.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                String realPath = "";
                ArrayList<Uri> photos = data.getParcelableArrayListExtra("result");
                linearLayout = findViewById(R.id.horizontal_frame_layout);
                for (int i = 0; i < photos.size(); i++) {
                    MoveHorizontalImageView imageView = new MoveHorizontalImageView(this);
                    realPath = "";
                    // A Uri with an authority is resolved to a file path through the media store
                    // DATA column; one without an authority is used as a path directly. If the
                    // cursor is null or empty, realPath stays empty, the decode fails, and
                    // createImageThumbnail returns the placeholder.
                    if (!TextUtils.isEmpty(photos.get(i).getAuthority())) {
                        Cursor cursor = getContentResolver().query(photos.get(i), null, null, null, null);
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            if (cursor.moveToFirst()) {
                                realPath = cursor.getString(columnIndex);
                            }
                            cursor.close();
                        }
                    } else {
                        realPath = photos.get(i).getPath();
                    }

                    // A sampled decode keeps large photos within memory, then the result is scaled
                    // to screen height.
                    bmp_images.add(changeBitmapSize(createImageThumbnail(realPath)));
                    h = bmp_images.get(i).getHeight();
                    w = bmp_images.get(i).getWidth();
                    imageView.setImageBitmap(bmp_images.get(i));
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Compressed to JPEG at quality 100 only to measure its size. The limit is
                    // 5120 KB above KITKAT_WATCH and 2048 KB otherwise. Example: 6,000,000 bytes
                    // is 5859 KB, over both limits, so the view shows the language placeholder,
                    // centered on white, instead of the picture.
                    bmp_images.get(i).compress(Bitmap.CompressFormat.JPEG, 100, os);
                    int size ;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        size = 5120;
                    } else {
                        size = 2048;
                    }
                    Log.e("os=", "onActivityResult:" + os.toByteArray().length / 1024);
                    if (os.toByteArray().length / 1024 > size) { //超过上限(KB)
                        os.reset(); //清除os
                        imageView.setMinimumWidth(screenWidth);
                        imageView.setMinimumHeight(screenHeight);
                        //居中显示
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        //设置背景色是因为默认的图片背景是黑色的，所以才设置成白色的
                        imageView.setBackgroundColor(getResources().getColor(R.color.white));
                        //判断当前的语言 如果是中文则显示中文否则显示英文
                        if (SystemUtil.getSystemLanguage().equals("zh")) {
                            imageView.setImageResource(R.drawable.zhong);
                        } else {
                            imageView.setImageResource(R.drawable.ying);
                        }
                    } else {
                        // Pictures under the limit are drawn through the shared matrix so that
                        // onTouch can shift them later.
                        imageView.setImageMatrix(mMatrix);
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    imageView.setOnTouchListener(this);
                    // The tag is the picture's index in this batch; onTouch reads it back into
                    // touchedIndex.
                    imageView.setTag(i);
                    linearLayout.addView(imageView);
                    group_list.add(imageView);
                }

                // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the row's full
                // natural width. Above 15 screen widths (16,200 px on a 1080 px screen), all
                // picture views are removed and one placeholder is shown; their bitmaps stay in
                // bmp_images and are still recycled later.
                mScrollView.measure(0, 0);
                Log.e("mScrollView", "onActivityResult: " + mScrollView.getMeasuredWidth());
                if (mScrollView.getMeasuredWidth() > (screenWidth * 15)) {
                    linearLayout.removeAllViews();
                    MoveImageView imageView = new MoveImageView(this);
                    imageView.setMinimumWidth(screenWidth);
                    imageView.setMinimumHeight(screenHeight);
                    //居中显示
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    //设置背景色是因为默认的图片背景是黑色的，所以才设置成白色的
                    imageView.setBackgroundColor(getResources().getColor(R.color.white));
                    //判断当前的语言 如果是中文则显示中文否则显示英文
                    if (SystemUtil.getSystemLanguage().equals("zh")) {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.zhong));
                    } else {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ying));
                    }
                    linearLayout.addView(imageView);
                }

            }
        } else {
            finish();
        }
    }

    /**
     * The chosen Uris come back to onActivityResult under REQUEST_CODE in the "result" extra.
     */
    public void openImagePicker() {
        Intent intent = new Intent(HorizontalScrollViewToPictureActivity.this, ImageMainActivity.class);
        intent.putExtra("action-original", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Scales uniformly to screen height by multiplying both sides by screenHeight / height.
     * Example: a 1000x500 bitmap on a 1920 px tall screen gives newWidth 3840, and both scale
     * factors are 3.84. createBitmap with filtering builds the scaled copy.
     */
    private Bitmap changeBitmapSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.e("width", "width:" + width);
        Log.e("height", "height:" + height);
        int newHeight = screenHeight;
        int newWidth = (int) (width * ((float) screenHeight / height));
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        newWidth = newBitmap.getWidth();
        newHeight = newBitmap.getHeight();
        Log.e("newWidth", "newWidth" + newWidth);
        Log.e("newHeight", "newHeight" + newHeight);
        return newBitmap;
    }

    /**
     * Two-pass decode: first only the bounds are read, then the picture is decoded with a sample
     * size that keeps it near 4,000,000 pixels. If decoding throws or returns null, as for a
     * missing or unreadable file, a placeholder chosen by system language is decoded instead.
     */
    public Bitmap createImageThumbnail(String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        opts.inSampleSize = computeSampleSize(opts, -1, 4000000);
        opts.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception e) {

        }
        if (bitmap == null) {
            if (SystemUtil.getSystemLanguage().equals("zh")) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhong);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ying);
            }
        }
        return bitmap;
    }

    /**
     * Rounds the initial size up to a power of two when it is 8 or less, and otherwise up to a
     * multiple of 8. Examples: 3 becomes 4, 8 stays 8, 9 becomes 16, 17 becomes 24.
     */
    public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * -1 means no limit for either argument. lowerBound is the smallest factor k for which
     * width*height/k² fits within maxNumOfPixels. upperBound is the largest factor that keeps both
     * sides at least minSideLength, or 128 when there is no side limit. Example: a 4000x3000 image
     * with a maximum of 4,000,000 gives ceil(sqrt(3)) = 2, so it decodes at 2000x1500.
     */
    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * On save, the scroll view is rendered first, while every bitmap is still drawable, and only
     * then are the bitmaps freed, because a recycled bitmap cannot be drawn.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.horizontal_testBtn:

                ContentToPictureUtils.horizontalScrollViewContent2Png(this, mScrollView);

                for (ImageView image : group_list) {
                    releaseImageViewResource(image);
                }
                // Recycles whatever bmp_images still holds; the isRecycled check skips bitmaps
                // already freed by releaseImageViewResource.
                for (int j = 0; j < bmp_images.size(); j++) {
                    if (bmp_images.get(j) != null && !bmp_images.get(j).isRecycled()) {
                        bmp_images.get(j).recycle();
                    }
                }
                bmp_images.clear();
                mScrollView.removeAllViews();
                System.gc();
                Toast.makeText(this, getString(R.string.sved_to_album), Toast.LENGTH_SHORT).show();
                finish();
                break;
            // Toggles dragging mode and changes the button's background and label to show the
            // current state.
            case R.id.horizontal_testScrollViewBtn:
                if (!isClickHorizontal) {
                    testScrollViewBtn.setBackground(getResources().getDrawable(R.drawable.button_state_enabled));
                    testScrollViewBtn.setText(getString(R.string.slip));
                    isClickHorizontal = true;
                } else {
                    isClickHorizontal = false;
                    testScrollViewBtn.setBackground(getResources().getDrawable(R.drawable.button_state_pressed));
                    testScrollViewBtn.setText(getString(R.string.not_slip));
                }
                break;
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only picture views react, and only while dragging mode is on; in every other case false
        // is returned, leaving the event to normal handling.
        if (view instanceof MoveHorizontalImageView) {
            if (isClickHorizontal) {
                // The detector runs first so that onMove can update mFocusX before the matrix is
                // rebuilt from it.
                myMoveDetector.onTouchEvent(event);
                float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
                float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;
                mMatrix.reset();
                // Translation is mFocusX minus half the scaled image width horizontally, and minus
                // half the scaled height vertically.
                mMatrix.postTranslate(mFocusX - scaledImageCenterX, 0 - scaledImageCenterY);
                MoveHorizontalImageView imageView = (MoveHorizontalImageView) view;
                imageView.setImageMatrix(mMatrix);
                // Records which picture is under the finger so that MoveListener can fetch it from
                // group_list.
                touchedIndex = (int) view.getTag();
                Log.e("-----------", "onTouch: " + view.getTag());
                return true;
            }
        }
        return false;
    }

    /**
     * onMove stores the detector's focus x and remembers the touched view; onMoveEnd then narrows
     * and scrolls that view.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            Log.e("d.x", "onMove:====" + d.x);
            xx = xx + d.x;
            Log.e("xx", "onMovexxxx:====" + xx);
            // mFocusX ends as the detector's current focus x, not a running total.
            mFocusX = detector.getFocusX();
            movedImageView = group_list.get(touchedIndex);

            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
            if (movedImageView != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) movedImageView.getLayoutParams();
                Log.e("========", "onClick: " + layoutParams.weight);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                movedImageView.measure(widthMeasureSpec, heightMeasureSpec);
                layoutParams.width = movedImageView.getMeasuredWidth() - Math.abs((int) mFocusX);
                movedImageView.setLayoutParams(layoutParams);
                if (mFocusX < 0) {
                    movedImageView.scrollTo(0, 0);
                } else {
                    movedImageView.scrollTo(Math.round((mFocusX)) + 1, 0);
                }

            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int j = 0; j < bmp_images.size(); j++) {
            if (bmp_images.get(j) != null && !bmp_images.get(j).isRecycled()) {
                bmp_images.get(j).recycle();
            }
        }
        bmp_images.clear();
        isClickHorizontal = false;
        mScrollView.removeAllViews();
        finish();
        Log.e("removeAllViews", "onDestroy: 删除所有");
    }

    public void releaseImageViewResource(ImageView imageView) {
        //添加个非空判断
        if (imageView != null) {
            //释放 imageview 中图片的方法
            Drawable drawable = imageView.getDrawable();
            // Recycles the view's bitmap only when it belongs to bmp_images. The bitmap stays in
            // the list, so the later isRecycled checks skip it.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A placeholder's bitmap comes from the shared resource cache, so only decoded
                // pictures are recycled.
                if (bitmap != null && !bitmap.isRecycled() && bmp_images.contains(bitmap)) {//回收
                    bitmap.recycle();
                    Log.e("000", "releaseImageViewResource: 000000000000000000000000000");
                }
            }
        }
    }
}
