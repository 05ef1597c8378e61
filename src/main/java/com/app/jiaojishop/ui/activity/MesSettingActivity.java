/*
 * Screen with two switches that mirror the boolean settings "longRemind" and "isVibrate", kept
 * through SpUtils. Each switch starts from its stored value, and false is used when nothing is
 * stored. Every toggle writes the new state at once, so there is no save step and leaving the
 * screen keeps the changes. The back icon only finishes the screen.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.view.ShSwitchView;

public class MesSettingActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.switch_remind)
    ShSwitchView switchRemind;
    @BindView(R.id.switch_vibrate)
    ShSwitchView switchVibrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_setting);
        ButterKnife.bind(this);
        tvTitle.setText("新消息通知");
        // Initial states are read before the listeners are attached.
        switchRemind.setOn(SpUtils.getBoolean("longRemind", false));
        switchVibrate.setOn(SpUtils.getBoolean("isVibrate", false));
        switchRemind.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Stores exactly the switch's new state, so on writes true and off writes false.
                if(isOn){
                    SpUtils.putBoolean("longRemind",true);
                }else{
                    SpUtils.putBoolean("longRemind",false);

                }
            }
        });
        switchVibrate.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if(isOn){
                    SpUtils.putBoolean("isVibrate",true);
                }else{
                    SpUtils.putBoolean("isVibrate",false);

                }
            }
        });
    }

    /**
     * Closes the screen; the settings were already saved when each switch changed.
     */
    @OnClick(R.id.iv_back)
    public void onClick() {
        this.finish();

    }
}
