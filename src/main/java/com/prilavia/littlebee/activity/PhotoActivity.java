/*
 * Full-screen viewer that pages through photo URLs passed in the intent, starting at pageIndex.
 * showPhotos inflates one page per URL, loads the image with Glide, and wires a save icon, an OK
 * button that closes the screen, and a re-upload button. currentIndex follows the selected page,
 * and re-upload passes it to the JS callback registered under PhotoActivity before closing.
 * uploadTag decides whether the page counter or the re-upload button is shown.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.ViewPagerAdapter;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.util.StatusBarUtil;
import com.prilavia.littlebee.view.DelayOnClickListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import weex.bridge.CallbackRegistry;

public class PhotoActivity extends FragmentActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Starting page from the intent, default 0.
     */
    private int pageIndex;
    private ArrayList<String> photoUrls;
    /**
     * Page now on screen; it starts at pageIndex and is updated in onPageSelected.
     */
    private int currentIndex;
    private TextView pageCounter;
    //为0时隐藏重新上传按钮
    private int uploadTag;

    /**
     * uploadTag 0 hides re-upload and shows the counter, and any other value hides the counter;
     * pageIndex is the first page shown.
     */
    public static Intent newIntent(Context context, ArrayList<String> photos,int uploadTag,int pageIndex) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putStringArrayListExtra("photos", photos);
        intent.putExtra("uploadTag",uploadTag);
        intent.putExtra("pageIndex",pageIndex);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_layout);
        viewPager= (ViewPager) findViewById(R.id.viewPager);
        pageCounter= (TextView) findViewById(R.id.tv_total);
        // The extras are read before showPhotos, which depends on uploadTag and pageIndex.
        photoUrls = getIntent().getStringArrayListExtra("photos");
        uploadTag=getIntent().getIntExtra("uploadTag",0);
        pageIndex= getIntent().getIntExtra("pageIndex",0);
        currentIndex=pageIndex;
        showPhotos(photoUrls);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }
    public void showPhotos(final List<String> photos){
        // With no URLs the pager gets no adapter and stays empty.
        if (photos==null||photos.size()==0){
            return;
        }
        List<View> views=new ArrayList<>();
        for (final String url : photos){
            View view= LayoutInflater.from(PhotoActivity.this).inflate(R.layout.photo_item_layout,null);
            PhotoView photoView= (PhotoView) view.findViewById(R.id.photoView);
            TextView reUploadTextView= (TextView) view.findViewById(R.id.tv_reupload);
            ImageView imageView= (ImageView) view.findViewById(R.id.iv_download);
            TextView btnOk= (TextView) view.findViewById(R.id.tv_ok);
            // The counter view is shared by all pages, so every pass sets it the same way; only
            // reUploadTextView belongs to this page.
            if (uploadTag==0){
                reUploadTextView.setVisibility(View.GONE);
                pageCounter.setVisibility(View.VISIBLE);
            }else {
                pageCounter.setVisibility(View.GONE);
            }
            imageView.setOnClickListener(new DelayOnClickListener() {
                @Override
                public void onDelayClick(View v) {
                    // Saves the URL captured for this page.
                    ImageSaver.saveImage(PhotoActivity.this, url);
                }
            });
            Glide.with(this).load(url).into(photoView);
            reUploadTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // currentIndex is read at click time, so the callback gets the page currently
                    // on screen.
                    JSCallback jsCallback= CallbackRegistry.getInstance().getCallback("PhotoActivity");
                    if (jsCallback!=null){
                        jsCallback.invoke(currentIndex);
                    }
                    finish();
                }
            });
           btnOk.setOnClickListener(new View.OnClickListener() {
               @Override
               @Instrumented
               public void onClick(View v) {
                   VdsAgent.onClick(this, v);
                   finish();
               }
           });
            views.add(view);
        }
        pagerAdapter=new ViewPagerAdapter(views, this);
        viewPager.setAdapter(pagerAdapter);
        // Jumps to the starting page before the listener is added.
        viewPager.setCurrentItem(pageIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int size=photos.size();
                currentIndex=position;
                // The counter is one-based: position 2 of 5 photos shows 3/5.
                String total=(currentIndex+1)+"/"+size;
                pageCounter.setText(total);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
