/*
 * Hosts a two-page tab screen: a pager that the user cannot swipe holds two child fragments, two
 * text tabs switch pages and restyle themselves, a draggable message badge is wired to a shared
 * drop manager, and a publish button opens a chooser dialog. The pages and the adapter are built
 * in onCreate, before onCreateView attaches the adapter to the pager and wires the clicks. Tapping
 * publish checks a stored user token, sending the user to login when it is empty and otherwise
 * showing a full-width dialog over a blurred screenshot of the activity. Touch events passed in
 * from outside reach only the first page's fragment, and only while that page is showing.
 */
package com.caltenix.cum.liuchixiang.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MyPushActActivityFirst;
import com.caltenix.cum.liuchixiang.activity.PushActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.adapter.MainViewPagerAdapter;
import com.caltenix.cum.liuchixiang.fragment.TalkGroup.MyFollowFragment;
import com.caltenix.cum.liuchixiang.fragment.TalkGroup.TalkSonFragment;
import com.caltenix.cum.liuchixiang.others.ChatRecyclerView;
import com.caltenix.cum.liuchixiang.others.MyTouchListener;
import com.caltenix.cum.liuchixiang.others.NoMoveViewPager;
import com.caltenix.cum.liuchixiang.others.ScreenShot;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.drop.DropFake;
import com.caltenix.cum.liuchixiang.others.drop.DropManager;
import com.caltenix.cum.liuchixiang.presents.TalkPres;
import com.caltenix.cum.liuchixiang.view.TalkView;

import java.util.ArrayList;
import java.util.List;

public class TalkFragment extends BaseFragment implements TalkView,ChatRecyclerView.RemoveListener,MyTouchListener {
    private View contentView;
    private NoMoveViewPager noMove;
    private DropFake messNum;
    /**
     * Page order is fixed: index 0 is the TalkSonFragment and index 1 is the MyFollowFragment,
     * which the tab clicks and the cast in onTouchEvent depend on.
     */
    private List<Fragment> list = new ArrayList<>();
    private MainViewPagerAdapter mAdapter;
    private TextView neighbor,follow;
    private TalkPres mPres;
    private ImageView pushAdd,addressBook;
    /**
     * Kept so a second tap while the dialog is showing returns it instead of opening another one.
     */
    private Dialog loadingDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list.add(TalkSonFragment.newInstance());
        list.add(MyFollowFragment.newInstance());
        mAdapter = new MainViewPagerAdapter(getChildFragmentManager(),list);
        mPres = new TalkPres(this);
    }

    public static TalkFragment newInstance() {
        Bundle args = new Bundle();
        TalkFragment fragment = new TalkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frg_talk,null);
        // Runs right after inflation because it looks up views in contentView, and the tab
        // handlers wired later use the pushAdd and addressBook it sets.
        initView();
        noMove = contentView.findViewById(R.id.noMove);
        noMove.setAdapter(mAdapter);




        // The badge starts hidden, and both tab handlers hide it again, so nothing shown here ever
        // makes it visible.
        messNum = contentView.findViewById(R.id.messNum);
        messNum.setVisibility(View.GONE);
        // Forwards the drag gesture to the shared DropManager. On down it registers the current
        // context and hands over the badge with its text, on move it passes raw screen
        // coordinates, and on up it ends the drag.
        messNum.setTouchListener(new DropFake.ITouchListener() {
            @Override
            public void onDown() {
                DropManager.getInstance().setCurrentId(getContext());
                DropManager.getInstance().down(messNum, messNum.getText());
            }

            @Override
            public void onMove(float rawX, float rawY) {
                DropManager.getInstance().move(rawX, rawY);
            }

            @Override
            public void onUp() {
                DropManager.getInstance().up();
            }
        });

        initTextSwitch();
        return contentView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        pushAdd = contentView.findViewById(R.id.pushAdd);
        addressBook = contentView.findViewById(R.id.addressBook);
    }

    /**
     * Called last in onCreateView because the handlers use noMove, messNum, pushAdd and
     * addressBook, which must already be found. The selected tab is drawn black at size 18 and the
     * other in the content colour at size 16.
     */
    public void initTextSwitch(){
        neighbor = contentView.findViewById(R.id.neighbor);
        follow = contentView.findViewById(R.id.follow);
        neighbor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMove.setCurrentItem(0);
                neighbor.setTextColor(getContext().getResources().getColor(R.color.black));
                follow.setTextColor(getContext().getResources().getColor(R.color.content));
                addressBook.setVisibility(View.GONE);
                pushAdd.setVisibility(View.GONE);
                messNum.setVisibility(View.GONE);
                neighbor.setTextSize(18);
                follow.setTextSize(16);
            }
        });

        // Choosing the second page is the only way pushAdd becomes visible. The address book icon
        // stays hidden on both pages.
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMove.setCurrentItem(1);
                neighbor.setTextColor(getContext().getResources().getColor(R.color.content));
                follow.setTextColor(getContext().getResources().getColor(R.color.black));
                addressBook.setVisibility(View.GONE);
                pushAdd.setVisibility(View.VISIBLE);
                messNum.setVisibility(View.GONE);
                neighbor.setTextSize(16);
                follow.setTextSize(18);
            }
        });

        pushAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty stored token counts as logged out, so the login screen opens
                // instead of the dialog.
                if(TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))){
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else{
                    createPushDialog(getContext());
                }
            }
        });


    }

    /**
     * If the previous dialog is still showing, it is returned as is. Otherwise a new dialog and
     * view are built on each call, and the field points at the newest one.
     */
    public Dialog createPushDialog(Context context) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        }

        loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_push, null);

        final RelativeLayout actLin = v.findViewById(R.id.actLin);
        final RelativeLayout fellLin = v.findViewById(R.id.fellLin);
        RelativeLayout cancel = v.findViewById(R.id.cancel);
        RelativeLayout cancel2 = v.findViewById(R.id.cancel2);
        RelativeLayout secondBg = v.findViewById(R.id.secondBg);

        // The screenshot is taken before show(), so it captures the screen under the dialog. It is
        // blurred with radius 10 to serve as the cancel area's background.
        Bitmap map = ScreenShot.takeScreenShot(getActivity());
        cancel.setBackground(new BitmapDrawable(rsBlur(getContext(),map,10)));
        // Lays a translucent colour over the second background so the dialog content stands out.
        secondBg.setBackgroundColor(getResources().getColor(R.color.alpha40));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // Each choice opens its own screen and then dismisses the dialog, so returning to this
        // fragment does not show the chooser again.
        fellLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PushActivity.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        });

        actLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyPushActActivityFirst.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        });


        // The dialog can be closed with back or by tapping outside, in addition to the two cancel
        // areas.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(v);

        // Window attributes are set after setContentView: full width, wrapped height, centred,
        // with the pop animation style.
        Window window = loadingDialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }
    /**
     * Blurs the bitmap in place: the result is copied back into source, and that same object is
     * returned. The U8_4 element assumes four bytes per pixel, as in ARGB_8888. The intrinsic
     * accepts radii above 0 and up to 25, and the caller's 10 is in range.
     */
    private Bitmap rsBlur(Context context, Bitmap source, int radius) {

        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, source);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setInput(input);
        // Set the blur radius
        scriptIntrinsicBlur.setRadius(radius);
        // Run the blur into the output allocation
        scriptIntrinsicBlur.forEach(output);
        // Copy the output back into the source bitmap
        output.copyTo(source);
        // Frees the RenderScript context, which is created again on every call.
        rs.destroy();

        return source;
    }
    @Override
    public Context getMyContext() {
        return getContext();
    }

    @Override
    public void removeItem(ChatRecyclerView.RemoveDirection direction, int position) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if(noMove != null){
            if(noMove.getCurrentItem() == 0){
                TalkSonFragment talkSonFragment = (TalkSonFragment) mAdapter.getFragment(0);
                if(talkSonFragment != null){
                    talkSonFragment.onTouchEvent(event);
                }

            }
        }
    }


}
