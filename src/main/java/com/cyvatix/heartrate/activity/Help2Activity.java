/*
 * Shows a three-page swipeable help guide: the pages are inflated once into a list that a
 * PagerAdapter hands to the ViewPager, a page-change listener lights the matching one of three dot
 * indicators, and the close button ends the activity. All view lookup, page building and wiring
 * happen in initData, which onCreate calls after setContentView so the lookups find the layout's
 * views.
 */
package com.cyvatix.heartrate.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;

import java.util.ArrayList;
import java.util.List;

public class Help2Activity extends BaseActivity implements  View.OnClickListener {

    private ViewPager viewPager;
    private View view1,view2,view3;
    private ImageView dot_one,dot_two,dot_three;
    /**
     * Holds the pages in display order; its size is the page count and its index is the pager
     * position, so it must stay in step with the three dots handled in onPageSelected.
     */
    private List<View> viewList; //view数组
    private  Button mBtmBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        initUI();
        initData();
        initEvent();
    }


    private void initUI() {
    }
    private void initData(){

        viewPager=findViewById(R.id.viewpager);
        dot_one = findViewById(R.id.dot_one);
        dot_two = findViewById(R.id.dot_two);
        dot_three = findViewById(R.id.dot_three);
        mBtmBack = findViewById(R.id.help_close);
        mBtmBack.setOnClickListener(this);

        viewList= new ArrayList<View>();

        view1 = View.inflate(this,R.layout.layout1, null);
        view2 = View.inflate(this,R.layout.layout2, null);
        // The third page uses layout4; the order of the adds below, not the resource name, decides
        // which dot marks each page.
        view3 = View.inflate(this,R.layout.layout4, null);

        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("MainActivity", String.valueOf(position));
                // Each branch lights the selected dot with dot1 and dims the other two with dot; a
                // position outside 0 to 2 leaves the dots as they were.
                if(position==0){ //如果滑动到了第0个,设置第0个点亮,第1,2个暗
                    dot_one.setImageResource(R.drawable.dot1);
                    dot_two.setImageResource(R.drawable.dot);
                    dot_three.setImageResource(R.drawable.dot);
                }
                if(position==1){
                    dot_one.setImageResource(R.drawable.dot);
                    dot_two.setImageResource(R.drawable.dot1);
                    dot_three.setImageResource(R.drawable.dot);
                }
                if(position==2){//如果滑动到了第2个,设置第2个点亮,第0,1个暗
                    dot_one.setImageResource(R.drawable.dot);
                    dot_two.setImageResource(R.drawable.dot);
                    dot_three.setImageResource(R.drawable.dot1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        PagerAdapter pagerAdapter=new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view==object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches the view; it stays in viewList and is reattached unchanged if the
                // pager comes back to that position.
                container.removeView(viewList.get(position));
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.help_close) {
            // Closing the help screen returns to whatever activity started it.
            finish();
        }
    }

    private void initEvent() {

    }
}
