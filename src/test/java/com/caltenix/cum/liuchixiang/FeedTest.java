package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;

/** Jobs 20-27 and 29: the home feed, posting a mood, its detail, profiles, follows, my moods, pictures. */
public class FeedTest extends AppTest {

    private static String post(String token, String words, String imgs) throws Exception {
        return new OkHttp().pushFell(token, words, "示例小区", "1", imgs).body().string();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFeedPagesRefreshesAndOpensBanner() throws Exception {
        loginAs("13900000020", "阿明");
        String other = server.addUser("13900000120", "123456", "老李");
        for (int i = 1; i <= 12; i++) post(other, "心情" + i, "");
        new OkHttp().pushAct(other, "村口聚餐", "", "" + (System.currentTimeMillis() / 1000 + 3600),
                "" + (System.currentTimeMillis() / 1000 + 7200), "10", "0", "0", "村委会", "一楼", "1", "一起吃饭", "");
        MainActivity main = start(MainActivity.class);
        RecyclerView feel = list(main, R.id.recyFeel), act = list(main, R.id.recyAct);
        idleUntil(() -> feel.getAdapter().getItemCount() == 10 && act.getAdapter().getItemCount() > 0);
        assertEquals(10, feel.getAdapter().getItemCount());
        assertEquals("心情12", text(row(feel, 0), R.id.content));
        assertEquals("老李", text(row(feel, 0), R.id.name));
        assertEquals("示例村", ((TextView) main.findViewById(R.id.tag)).getText().toString());
        PullToRefreshLayout refresh = main.findViewById(R.id.mainRefresh);
        refresh.getRefreshListener().loadMore();
        idleUntil(() -> feel.getAdapter().getItemCount() > 10);
        assertTrue(feel.getAdapter().getItemCount() > 10);
        post(other, "新鲜事", "");
        refresh.getRefreshListener().refresh();
        idleUntil(() -> feel.getAdapter().getItemCount() == 10 && "新鲜事".equals(text(row(feel, 0), R.id.content)));
        assertEquals("新鲜事", text(row(feel, 0), R.id.content));
        click(main, R.id.actText);
        assertEquals("村口聚餐", text(row(act, 0), R.id.title));

        ViewPager banner = main.findViewById(R.id.viewPagerHome);
        idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);
        banner.setCurrentItem(2, false);
        View page = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).hasOnClickListeners()) page = banner.getChildAt(i);
        }
        page.performClick();
        android.content.Intent web = nextStarted(main);
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("装修服务", web.getStringExtra("title"));
    }
}
