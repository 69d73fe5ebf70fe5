package com.caltenix.cum.liuchixiang.others.drop;

import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Drags one badge at a time. The badge follows the finger; let go far enough from its place it is
 * dismissed: it stays hidden and, when the current id is a conversation, its unread count is
 * cleared. Otherwise it springs back.
 */
public class DropManager {
    /** How far (in badge sizes, at least 48dp) the badge must be pulled to be dismissed. */
    private static final int DISMISS_SIZES = 3;
    private static final DropManager INSTANCE = new DropManager();

    private Object currentId;
    private View fakeView;
    private float startX, startY;
    private float lastX, lastY;

    private DropManager() {
    }

    public static DropManager getInstance() {
        return INSTANCE;
    }

    /** What the dragged badge stands for: a RecentContact, or a Context for a badge of its own. */
    public void setCurrentId(Object currentId) {
        this.currentId = currentId;
    }

    /** Starts dragging fakeView from where it sits (text is the count it shows). */
    public void down(View fakeView, CharSequence text) {
        this.fakeView = fakeView;
        int[] location = new int[2];
        fakeView.getLocationOnScreen(location);
        startX = lastX = location[0] + fakeView.getWidth() / 2f;
        startY = lastY = location[1] + fakeView.getHeight() / 2f;
    }

    public void move(float x, float y) {
        if (fakeView == null) {
            return;
        }
        lastX = x;
        lastY = y;
        fakeView.setTranslationX(x - startX);
        fakeView.setTranslationY(y - startY);
    }

    public void up() {
        if (fakeView == null) {
            return;
        }
        fakeView.setTranslationX(0);
        fakeView.setTranslationY(0);
        float size = Math.max(Math.max(fakeView.getWidth(), fakeView.getHeight()),
                16 * fakeView.getResources().getDisplayMetrics().density);
        if (Math.hypot(lastX - startX, lastY - startY) >= DISMISS_SIZES * size) {
            fakeView.setVisibility(View.GONE);
            if (currentId instanceof RecentContact) {
                RecentContact contact = (RecentContact) currentId;
                NIMClient.getService(MsgService.class).clearUnreadCount(contact.getContactId(), contact.getSessionType());
            }
        }
        fakeView = null;
        currentId = null;
    }
}
