package com.caltenix.cum.liuchixiang.activity.ValidateInfoAct;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;

import java.util.Timer;
import java.util.TimerTask;

//前往线上物业管理界面
public class TurnToManageActivity extends AppCompatActivity {

    private TextView secondT;
    /**
     * i holds the seconds left. The timer thread decrements it and the handler resets it.
     */
    private int i=3;
    private Timer timerSet;
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_to_manage);
        secondT = findViewById(R.id.secondT);
        timerSet();
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.homeManageT:
                turnTo();
                break;
            case R.id.myFinish:
                finish();
                break;
        }
    }

    /**
     * Both the button and the countdown call this. Cancelling the timer stops further ticks, and
     * flag makes sure the manager home starts only once. Nothing starts once the user has closed
     * or left this screen.
     */
    public void turnTo(){
        if (timerSet != null){
            timerSet.cancel();
            timerSet = null;
        }
        if (!flag && !isFinishing()){
            startActivity(new Intent(TurnToManageActivity.this, ValidateManagerHomeActivity.class));
            flag = true;
            finish();
        }
    }

    public void timerSet(){
        // handle用于处理倒计时状态的更新

        @SuppressLint("HandlerLeak") final Handler handler = new Handler(){
            @SuppressLint("SetTextI18n")
            @Override
            public void handleMessage(Message msg) {
                // The handler is created on the main thread, so the text update runs there. what 0
                // means the countdown is over.
                if (msg.what == 0){
                    i=3;
                    turnTo();
                }else {
                    secondT.setText(msg.what + "秒后自动前往 ");
                }
            }
        };

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = i;
                i--;
                handler.sendMessage(message); //将Message对象发送出去
            }
        };
        // The first tick is immediate, then one every 1024 ms. The text shows 3, 2 and 1, and the
        // 0 tick at about 3072 ms opens the manager home.
        if (timerSet == null){
            timerSet = new Timer();
            timerSet.schedule(task, 0, 1024);
        }
    }

    /**
     * The countdown belongs to this screen: once it is gone (back, close or rotation) the timer
     * stops, and flag keeps a tick already queued from opening the manager home.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = true;
        if (timerSet != null){
            timerSet.cancel();
            timerSet = null;
        }
    }
}
