/*
 * Shows a swipeable full-screen gallery of FileBean images passed in the intent, starting at the
 * given position. Each page inflates a zoomable PhotoView with a spinner and loads the file path
 * or URL with Glide. The scale type is chosen after loading, from the view height. Whenever the
 * pager settles on a page, setPrimaryItem updates mPosition, the title and mPicPath, so the share
 * handler always uses the visible image. The share button is set to GONE, so it stays hidden
 * unless other code shows it.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.photo.HackyViewPager;
import cn.allezo.dvrlinker.cel.basemodel.photo.PhotoView;
import cn.allezo.dvrlinker.cel.basemodel.photo.PhotoViewAttacher;
import cn.allezo.dvrlinker.cel.bean.FileBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class VeryBigImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnPhotoTapListener{

    HackyViewPager mHackyViewPager;
    /**
     * Index of the visible image; set from the intent first, then kept current by setPrimaryItem.
     */
    private int mPosition;
    List<FileBean> images;
    Button id_btn_left,id_btn_right;
    TextView id_tv_title;
    /**
     * Path of the visible image, updated on every page change.
     */
    private String mPicPath="";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_very_image;
    }

    @Override
    protected void initView() {
        initData();
        initControls();
    }
    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            mPosition = intent.getIntExtra("position", 0);
            // Cast without a check, so the "data" extra must hold a serializable list of FileBean;
            // with no intent, images stays null.
            images = (List<FileBean>) intent.getSerializableExtra("data");
        }
    }
    public void initControls() {
        id_btn_right.setVisibility(View.GONE);
        id_btn_right.setText(R.string.share);
        id_btn_right.setGravity(Gravity.RIGHT);

        MyPageAdapter adapter = new MyPageAdapter();
        mHackyViewPager.setAdapter(adapter);
        // Set after the adapter so the pager opens at the requested image instead of the first
        // one.
        mHackyViewPager.setCurrentItem(mPosition);
        //显示图片的名称
        id_tv_title.setText(images.get(mPosition).name);
        id_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Remote images (paths containing "http") keep the share button hidden, since sharing
        // builds a local file URI.
        if(images.get(mPosition).filepath.contains("http")){
            id_btn_right.setVisibility(View.GONE);
        }
        id_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path="file://"+images.get(mPosition).filepath;
                share(path);
            }
        });
    }
    private void share(String path){
        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        // The chooser is given an empty title.
        startActivity(Intent.createChooser(shareIntent,""));//这里的标题会显示到顶端导航栏(形同于选项卡的名称)
    }

    /**
     * Empty tap and page callbacks exist only to satisfy the implemented interfaces; the activity
     * is registered as the tap listener for each page.
     */
    @Override public void onOutsidePhotoTap() {
    }
    @Override public void onPhotoTap(View view, float x, float y) {
    }
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override public void onPageScrollStateChanged(int state) {}
    @Override public void onPageSelected(int position) {}


    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null or empty list yields zero pages.
            return (images == null || images.size() == 0) ? 0 : images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.viewpager_very_image, container, false);
            final PhotoView zoom_image_view = (PhotoView) view.findViewById(R.id.zoom_image_view);
            final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.loading);
            // The page's file path, local or remote, is passed to Glide as a string model.
            String imageUrl = (String) getItem(position);
            spinner.setVisibility(View.VISIBLE);//显示进度
            spinner.setClickable(false);//禁掉事件
            Glide.with(VeryBigImageActivity.this)
                    .load(imageUrl)
                    .crossFade(700)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            showToast("资源加载异常");
                            spinner.setVisibility(View.GONE);//加载完成,取消进度条
                            // Returning false lets Glide continue its own failure handling after
                            // the toast and spinner update.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);//加载完成,取消进度条
                            int height = zoom_image_view.getHeight();// 图片控件的高度
                            int winHeight = getWindowManager().getDefaultDisplay().getHeight();// 屏幕的高度
                            //当前图片的高度是大于设备高度(超出一个屏幕),如果选择 fitcenter
                            //会导致图片超出androidView 范围,然而当图片太长时,看的就会很不爽
                            if(height>winHeight){
                                zoom_image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }else{
                                zoom_image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            return false;
                        }
                    })
                    .into(zoom_image_view);
            zoom_image_view.setOnPhotoTapListener(VeryBigImageActivity.this);
            // Adds the page at index 0; the pager matches it back through isViewFromObject, which
            // compares identity.
            container.addView(view, 0);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when the data set changes, rather
            // than reusing the old views.
            return POSITION_NONE;
        }
        Object getItem(int position){
            return images.get(position).filepath;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPosition=position;
            String title=images.get(position).name;
            id_tv_title.setText(title);
            mPicPath= images.get(position).filepath;
        }
    }
}
