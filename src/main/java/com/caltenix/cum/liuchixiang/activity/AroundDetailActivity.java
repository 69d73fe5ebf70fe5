/*
 * Shows a detail header chosen by the "id" Intent extra, which defaults to 2 when absent. initView
 * finds the header views and gives detailsView a vertical LinearLayoutManager. initData passes the
 * id, the image view and the text views to Utils.setAroundsResources, which fills them.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MyFollowAdapter;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.ArrayList;
import java.util.List;

public class AroundDetailActivity extends AppCompatActivity {

    private TextView tagName, topName;
    private RecyclerView detailsView;
    private PullToRefreshLayout pullRefresh;
    private List<TalkFeel.DataBean> list = new ArrayList<>();
    private ImageView tagImg;
    private MyFollowAdapter mFollowAdapter = new MyFollowAdapter(list);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_detail);
        initView();
        initData();
    }

    public void initView() {
        tagName = findViewById(R.id.tagName);
        topName = findViewById(R.id.name);
        tagImg = findViewById(R.id.tagImg);
        detailsView = findViewById(R.id.detailsView);
        detailsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    public void initData() {
        // Called twice with the same id and image view: once with tagName as the second argument
        // and once with topName, so the setup runs for both labels.
        Utils.setAroundsResources(tagImg, tagName, getIntent().getIntExtra("id", 2), topName);
        Utils.setAroundsResources(tagImg, topName, getIntent().getIntExtra("id", 2), topName);
    }

    /**
     * Only the myFinish view is handled; tapping it closes the screen.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
        }
    }

}
