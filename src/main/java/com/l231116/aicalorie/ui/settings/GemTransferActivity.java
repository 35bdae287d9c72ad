/*
 * Shows the user's gem sync code and lets them enter an older code to move gems onto this install.
 * init wires the buttons, shows the stored code, registers for RefreshGemEvent and asks the server
 * for the gem count, after which the event handler redisplays the newly stored code. Confirming
 * sends the entered code through HttpUtils.inheritGemNum and reports the result with a toast.
 */
package com.l231116.aicalorie.ui.settings;

import android.widget.EditText;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.GemTransferCallback;
import com.l231116.aicalorie.event.RefreshGemEvent;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.activity_gem_transfer)
public class GemTransferActivity extends BaseActivity {

    private EditText mEditGemSyncID;
    private TextView mTvGemSyncID;

    @Override
    protected void init() {
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());
        findViewById(R.id.mBtnConfirm).setOnClickListener(v -> gemTransfer());
        mEditGemSyncID = findViewById(R.id.mEditGemSyncID);
        mTvGemSyncID = findViewById(R.id.mTvGemSyncID);
        mTvGemSyncID.setText(SubsUtil.getGemCode());
        // The code is kept only after a gem count was fetched (Recipes tab, purchase), so fetch it.
        EventBus.getDefault().register(this);
        HttpUtils.getGemNum();
    }

    /**
     * Posting defers the read to a later main-loop message, so it sees the newly stored code
     * rather than the previous one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerRefreshGemEvent(RefreshGemEvent event) {
        // Posted just before getGemNum stores the code, in the same main-thread task.
        mTvGemSyncID.post(() -> mTvGemSyncID.setText(SubsUtil.getGemCode()));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in init so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void gemTransfer() {
        String inputGemID = mEditGemSyncID.getText().toString();
        // An empty entry never reaches the server; the user gets the hint text instead.
        if (StringUtil.isEmpty(inputGemID)) {
            T.alwaysShow(getString(R.string.EntryOldGemSyncIDHint));
            return;
        }
        showLoading();
        HttpUtils.inheritGemNum(inputGemID, new GemTransferCallback() {
            @Override
            public void success() {
                // The reply can arrive after the user has left; this guard skips the dialog and
                // toast work then.
                if (isFinishing()) return;
                hideLoading();
                T.alwaysShow(getString(R.string.GemsSuccessfullyTransferred));
                finish();
            }

            @Override
            public void fail() {
                // On failure the screen stays open so the user can retry; the same finishing guard
                // applies.
                if (isFinishing()) return;
                hideLoading();
                T.alwaysShow(getString(R.string.GemTransferFailed));
            }
        });
    }
}
