/*
 * Offers two notification choices that exclude each other: receive all, or only from followed
 * users. Tapping a row turns its text normalBlue and selects its image, and turns the other row's
 * text black and deselects its image. The choice exists only in view state: the code shown neither
 * saves it nor sends it. Resume reports to StatService and refreshes the token, as the other
 * settings screens do.
 */
package com.caltenix.cum.liuchixiang.activity.SettingGroup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;

public class NotifySettingActivity extends AppCompatActivity {
    /**
     * Each row has a text and an image. initView assigns them, and click then uses them.
     */
    private TextView textAll,textFollow;
    private ImageView imgAll,imgFollow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        initView();
    }

    public void initView(){
        textAll= findViewById(R.id.textAll);
        textFollow= findViewById(R.id.textFollow);
        imgAll= findViewById(R.id.imgAll);
        // The follow image is looked up by the id imgMyFollow, not imgFollow.
        imgFollow= findViewById(R.id.imgMyFollow);
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.myFinish:
                finish();
                break;
            case R.id.reRecevi:
                textAll.setTextColor(getResources().getColor(R.color.normalBlue));
                textFollow.setTextColor(getResources().getColor(R.color.black));
                // Both images are set on each tap, so after any tap exactly one row is selected.
                imgAll.setSelected(true);
                imgFollow.setSelected(false);
                break;
            case R.id.reMyFollowRecevie:
                textFollow.setTextColor(getResources().getColor(R.color.normalBlue));
                textAll.setTextColor(getResources().getColor(R.color.black));
                imgFollow.setSelected(true);
                imgAll.setSelected(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        BaseActivity.refreshToken(NotifySettingActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
