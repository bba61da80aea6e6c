/*
 * Lets the user pick images, scales each one to the screen width and stacks them in a vertical
 * LinearLayout inside a scroll view, then renders that content to a picture. onCreate opens the
 * picker, and onActivityResult decodes each returned image through createImageThumbnail and
 * changeBitmapSize, adds a MoveImageView tagged with its index, and seeds that index's vertical
 * offset in mFocusYList. While the static isClick toggle is on, onTouch feeds events to a
 * MoveGestureDetector, whose MoveListener shifts the touched image's offset and then shrinks and
 * scrolls that view when the drag ends. bmp_images, group_list and mFocusYList are all indexed by
 * the view tag. Very large encodings or an overly tall stack are shown as a language-specific
 * placeholder instead.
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
import com.tallavel.stitchpicture.utils.MoveImageView;
import com.tallavel.stitchpicture.utils.MoveScrollView;
import com.tallavel.stitchpicture.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScrollViewToPictureActivity extends GHBaseActivity implements View.OnTouchListener, View.OnClickListener {
    /** Request code for picking images */
    private static final int REQUEST_CODE = 10010;

    /**
     * Container whose whole content ContentToPictureUtils renders when testBtn is pressed;
     * measuring it unconstrained gives the full stacked height.
     */
    private MoveScrollView mScrollView;
    /**
     * Receives touch events from onTouch and reports drags to MoveListener.
     */
    private MoveGestureDetector mMoveDetector;
    /**
     * One matrix shared by every MATRIX-scaled image view; onTouch resets and translates it before
     * applying it to the touched view.
     */
    private Matrix mMatrix = new Matrix();
    private float mScaleFactor = 0.5f;
    private int mImageWidth;
    private int mImageHeight;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    /**
     * Vertical offset per image, indexed by view tag; it starts at a quarter of the display height
     * and accumulates drag deltas in MoveListener.onMove.
     */
    private List<Float> mFocusYList = new ArrayList<Float>();
    private float mFocusY = 0.f;
    private int screenWidth;
    private int screenHeight;
    private Button testBtn;
    private Button testScrollViewBtn;

    /** 点击返回按钮，告诉滑动控件，图片是否可以滑动 */
    public static boolean isClick = false;
    /**
     * Last view reached by onMove, read in onMoveEnd to resize and scroll it.
     */
    private MoveImageView movedImageView;
    private Map<Integer, Integer> map = new TreeMap<>();
    /**
     * Image views in tag order, so MoveListener can find a view by touchedIndex; onPause clears it
     * and onResume rebuilds it from the layout.
     */
    private List<MoveImageView> group_list = new ArrayList<>();

    /**
     * Running sum of vertical drag deltas across all images; only logged.
     */
    private float yy = 0;
    /**
     * Tag of the view last passed to onTouch, used by MoveListener to choose the offset and view
     * to change.
     */
    private int touchedIndex;

    /**
     * Scaled bitmaps in tag order; they are recycled on save and on destroy, and
     * releaseImageViewResource uses this list to tell decoded pictures from placeholders.
     */
    private List<Bitmap> bmp_images = new ArrayList<>();

    private int imageWidth;

    private int imageHeight;

    private ViewGroup bannerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scroll_view_to_picture);

        //获取屏幕大小
        Display display = getWindowManager().getDefaultDisplay();
        mFocusX = display.getWidth() / 4.0f;
        mFocusY = display.getHeight() / 4.0f;

        mScrollView = findViewById(R.id.scrollview_sv);
        mScrollView.setBackgroundColor(getResources().getColor(android.R.color.black));

        //获取屏幕的宽和高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 设置主要触摸手势监听
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());

        testBtn = findViewById(R.id.testBtn);
        testBtn.setOnClickListener(this);

        testScrollViewBtn = findViewById(R.id.testScrollViewBtn);
        testScrollViewBtn.setOnClickListener(this);

        // Opens the picker straight away; onActivityResult either builds the picture stack or
        // finishes if nothing was picked.
        openImagePicker();
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached for later calls.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.banner_view_container);
        }
        return bannerViewContainer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as cancelling the picker, closes this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    String path = "";
                    // The picker returns the chosen images as a list of Uris under the "result"
                    // extra.
                    ArrayList<Uri> images = data.getParcelableArrayListExtra("result");
                    Log.e("images", "onActivityResult:" + images);
                    LinearLayout linearLayout = findViewById(R.id.frame_layout);
                    //添加视图
                    for (int i = 0; i < images.size(); i++) {
                        final MoveImageView imageView = new MoveImageView(this);
                        path = "";
                        // A Uri with an authority is resolved to a file path through the "_data"
                        // column; otherwise its path is used as is, and an empty cursor leaves the
                        // path "" so decoding falls back to the placeholder.
                        if (!TextUtils.isEmpty(images.get(i).getAuthority())) {
                            Cursor cursor = getContentResolver().query(images.get(i), null, null, null, null);
                            if (cursor != null) {
                                // getColumnIndexOrThrow throws if the provider has no "_data"
                                // column.
                                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                                if (cursor.moveToFirst()) {
                                    path = cursor.getString(columnIndex);
                                }

                                cursor.close();
                            }
                        } else {
                            path = images.get(i).getPath();
                        }
                        // The sampled decode keeps memory bounded before scaling to screen width;
                        // bmp_images.get(i) below reads back this bitmap while the list started
                        // empty.
                        bmp_images.add(changeBitmapSize(createImageThumbnail(path)));
                        imageHeight = bmp_images.get(i).getHeight();
                        imageWidth = bmp_images.get(i).getWidth();
                        //获取屏幕大小
                        Display display = getWindowManager().getDefaultDisplay();
                        //初始化
                        mFocusYList.add((float) display.getHeight() / 4);
                        imageView.setImageBitmap(bmp_images.get(i));

                        // The bitmap is encoded to JPEG at quality 100 only to measure its size.
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        bmp_images.get(i).compress(Bitmap.CompressFormat.JPEG, 100, os);
                        // 根据sdk版本判断图片大小 >20版本大小为5m 否则为3m
                        int memorySize = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? 5120 : 3072;
                        // The size in KB is compared with 5120 above API 20 and 3072 otherwise;
                        // for example, a 6000 KB encoding exceeds both, so the view shows a
                        // centered placeholder at least a screen in size instead of the picture.
                        if (os.toByteArray().length / 1024 > memorySize) {
                            os.reset();
                            imageView.setMinimumWidth(screenWidth);
                            imageView.setMinimumHeight(screenHeight);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setBackgroundColor(getResources().getColor(R.color.white));
                            if (SystemUtil.getSystemLanguage().equals("zh")){
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.zhong));
                            }else {
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ying));
                            }
                        } else {
                            // Normal case: MATRIX scaling lets onTouch move the picture by
                            // translating the shared matrix.
                            imageView.setImageMatrix(mMatrix);
                            imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        }
                        //触摸效果
                        imageView.setOnTouchListener(this);
                        // The tag is the index into mFocusYList, bmp_images and group_list.
                        imageView.setTag(i);
                        linearLayout.addView(imageView);
                        //将图片加入集合
                        group_list.add(imageView);
                    }

                    //图片过长时只显示默认图片
                    mScrollView.measure(0, 0);
                    Log.e("mScrollView", "onActivityResult: " + mScrollView.getMeasuredHeight());
                    // measure(0, 0) is UNSPECIFIED, so this is the full stacked height; with a
                    // 2000 px screen, content over 30000 px replaces every image view with one
                    // placeholder.
                    if (mScrollView.getMeasuredHeight() > screenHeight * 15) {
                        linearLayout.removeAllViews();
                        MoveImageView imageView = new MoveImageView(this);
                        imageView.setMinimumWidth(screenWidth);
                        imageView.setMinimumHeight(screenHeight);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setBackgroundColor(getResources().getColor(R.color.white));
                        if (SystemUtil.getSystemLanguage().equals("zh")){
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.zhong));
                        }else {
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ying));
                        }

                        linearLayout.addView(imageView);
                    }
                    break;
            }
        } else {
            finish();
        }
    }

    //    打开图片选择
    public void openImagePicker() {
        // Starts the multi-image picker with "action-original" set to true; the result comes back
        // to onActivityResult under REQUEST_CODE.
        Intent intent = new Intent(this, ImageMainActivity.class);
        intent.putExtra("action-original", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    //    改变图片大小
    private Bitmap changeBitmapSize(Bitmap bitmap) {

        // Scales the bitmap so its width equals screenWidth and the height keeps the aspect ratio;
        // for example, 1000x1500 on a 1080 px screen gives a factor of 1.08 and 1080x1620.
        // Filtering is on, and the input bitmap is not recycled here.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.e("width", "width:" + width);
        Log.e("height", "height:" + height);
        int newWidth = screenWidth;
        float temp = (float) newWidth / width;
        int newHeight = (int) (height * temp);
        Log.e("height", "changeBitmapSize: " + newHeight);
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        newWidth = newBitmap.getWidth();
        newHeight = newBitmap.getHeight();
        Log.e("newWidth", "newWidth" + newWidth);
        Log.e("newHeight", "newHeight" + newHeight);
        return newBitmap;
    }

    /**
     * 根据指定的图像路径获取按采样率缩小的位图，
     * 解码失败时返回默认图片
     *
     * @param imagePath 图像的路径
     */
    public Bitmap createImageThumbnail(String imagePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only the dimensions; the second decodes with a sample size that keeps
        // the result near 4,000,000 pixels or fewer.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        opts.inSampleSize = computeSampleSize(opts, -1, 4000 * 1000);
        opts.inJustDecodeBounds = false;
        try {
            // Decode exceptions are ignored, so any failure leaves bitmap null and the
            // language-specific placeholder is used instead.
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
        } catch (Exception e) {
        }
        if (bitmap == null) {
            if (SystemUtil.getSystemLanguage().equals("zh")){
                bitmap =BitmapFactory.decodeResource(getResources(),R.drawable.zhong);
            }else {
                bitmap =BitmapFactory.decodeResource(getResources(),R.drawable.ying);
            }
        }
        return bitmap;
    }

    /**
     * Rounds the initial size up to a power of two when it is 8 or less, and otherwise up to a
     * multiple of 8; for example, 3 becomes 4, 9 becomes 16 and 17 becomes 24.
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

    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Smallest factor that brings the pixel count under the limit; for example, 4000x3000
        // against 4,000,000 gives ceil(sqrt(3)) = 2, and with no side limit upperBound is 128, so
        // 2 is returned.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the side limit would allow less shrinking than the pixel limit needs, lowerBound
        // wins; with both limits at -1 the image is decoded at full size.
        if (upperBound >= lowerBound) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            } else if (minSideLength != -1) {
                return upperBound;
            }
        }
        return lowerBound;
    }
    //制作长图
    @RequiresApi(api= Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.testBtn:
                //制作长图
                ContentToPictureUtils.scrollviewContent2Png(this, mScrollView);
                //回收Bitmap对象
                for (ImageView imageView : group_list) {
                    releaseImageViewResource(imageView);
                }

                // Recycles the bitmaps not already released through their views; recycle is
                // skipped for ones already recycled.
                for (int i = 0; i < bmp_images.size(); i++) {
                    if (bmp_images.get(i) != null && !bmp_images.get(i).isRecycled()) {
                        bmp_images.get(i).recycle();
                    }
                }
                //回收内存
                bmp_images.clear();
                mScrollView.removeAllViews();
                System.gc();
                Toast.makeText(this, getString(R.string.sved_to_album), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.testScrollViewBtn:
                // Flips isClick; while it is true, onTouch sends image touches to the move
                // detector, and the button's background and text switch between two resource pairs
                // to show the state.
                if (!isClick) {
                    testScrollViewBtn.setBackground(getResources().getDrawable(R.drawable.button_state_enabled));
                    testScrollViewBtn.setText(getString(R.string.slip));
                    isClick = true;
                } else {
                    isClick = false;
                    testScrollViewBtn.setBackground(getResources().getDrawable(R.drawable.button_state_pressed));
                    testScrollViewBtn.setText(getString(R.string.not_slip));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("-----", "onPause: ");
        //快速切换的时候将数据清空
        group_list.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pictures still shown go back into group_list in tag order, so dragging works again.
        LinearLayout linearLayout = findViewById(R.id.frame_layout);
        // Starting at the current size adds nothing when the list already covers every child, and
        // after onPause has cleared it, every child is re-added in order.
        for (int i = group_list.size(); i < linearLayout.getChildCount(); i++) {
            group_list.add((MoveImageView) linearLayout.getChildAt(i));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When dragging is off, or the view is not an image, false lets the scroll view handle the
        // touch.
        if((view instanceof MoveImageView) && isClick) {
            // Exceptions from the detector are swallowed so that the matrix update below still
            // runs.
            try {
                //移动
                mMoveDetector.onTouchEvent(event);
            }catch (Exception e){

            }

            // Set after the detector has run, so listener callbacks during this same call still
            // see the index from the previous event.
            touchedIndex = (int) view.getTag();
            float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
            float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;
            mMatrix.reset();
            // mImageWidth and mImageHeight are never assigned in this class, so both center values
            // are 0 and the translation is just (0, offset); an offset of 500 draws the picture
            // 500 px lower.
            mMatrix.postTranslate(0 - scaledImageCenterX, mFocusYList.get((int) view.getTag()) - scaledImageCenterY);
            ((ImageView) view).setImageMatrix(mMatrix);

            Log.e("-----------", "onTouch: " + view.getTag());
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Recycles the decoded bitmaps and resets the static isClick so the next instance starts
        // with dragging off.
        super.onDestroy();
        //释放内存

        for (int i = 0; i < bmp_images.size(); i++) {
            if (bmp_images.get(i) != null && !bmp_images.get(i).isRecycled()) {
                bmp_images.get(i).recycle();
            }
        }
        bmp_images.clear();

        isClick = false;
        mScrollView.removeAllViews();
        finish();
        Log.e("removeAllViews", "onDestroy: 删除所有");
    }
    /**
     * 回收ImageView中的Bitmap对象
     *
     * @param imageView
     */
    public void releaseImageViewResource(ImageView imageView) {
        // Only bitmaps held in bmp_images are recycled, because placeholder bitmaps come from the
        // shared resource cache.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A placeholder's bitmap comes from the shared resource cache, so only decoded
                // pictures are recycled.
                if (bitmap != null && !bitmap.isRecycled() && bmp_images.contains(bitmap)) {
                    bitmap.recycle();
                    Log.e("000", "releaseImageViewResource: 000000000000000000000000000");
                }
            }
        }
    }

    /**
     * 移动监听
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return super.onMoveBegin(detector);
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Only the vertical part of the focus movement is used, so images move up and down
            // only.
            PointF d = detector.getFocusDelta();
            Log.e("---------", "onMove:onTouch" + touchedIndex);

            // Adds the delta to the touched image's stored offset, which onTouch reads to
            // translate it.
            mFocusYList.set(touchedIndex, mFocusYList.get(touchedIndex) + d.y);
            Log.e("d.y", "onMove:====" + d.y);

            yy += d.y;
            Log.e("yy", "onMoveyyyy:====" + yy);
            movedImageView = group_list.get(touchedIndex);

            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
            //调整被移动图片的高度和滚动位置
            if (movedImageView != null) {
                String TAG = "tag";
                // The cast holds because every image view is a child of the LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) movedImageView.getLayoutParams();
                Log.e(TAG, "onClick:" + params.height);
                Log.e(TAG, "onMoveEnd:" + movedImageView.getHeight());

                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                // An unspecified measure gives the view's full content height before it is
                // cropped.
                movedImageView.measure(w, h);
                // The view is shortened by the size of the offset; for example, a measured 1620 px
                // with an offset of 500 or -500 becomes 1120 px.
                params.height = (int) (movedImageView.getMeasuredHeight() - Math.abs(mFocusYList.get(touchedIndex)));
                movedImageView.setLayoutParams(params);

                Log.e(TAG, "mFocusY: " + mFocusYList.get(touchedIndex));

                // A negative offset shows the view from its top; otherwise it is scrolled by the
                // rounded offset plus one, so 499.6 scrolls to 501.
                if (mFocusYList.get(touchedIndex) < 0) {
                    movedImageView.scrollTo(0, 0);
                } else {
                    movedImageView.scrollTo(0, Math.round(mFocusYList.get(touchedIndex)) + 1);
                }
            }
        }
    }
}
