/*
 * Shows an apply-to-join form for a keyword and area passed in by intent extras, with defaults
 * when they are missing. onCreate reads the extras first, then binds the views and fills the
 * header and contact name. Commit only checks that both input fields are non-empty and shows a
 * matching toast.
 */
package com.sytanex.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanex.android.data.object.LotteryBusAreaKwsObject;
import com.sytanex.android.data.object.LotteryBusinessKwsObject;
import com.sytanex.android.ui.util.CommonUtil;

/**
 *
 * 申请加入
 * 
 */
public class LotteryShaBusSeaJoinActicity extends BaseActivity {

    private LotteryBusinessKwsObject mKwsObject;
    private LotteryBusAreaKwsObject mAreaKwsObject;
    private EditText mCnotent, mTel;
    private Button mCmitBtn;
    private TextView mLinkname, mKwsTview, mAreaKwsTview;
    /**
     * Contact name from the "linkman" extra, replaced by a placeholder when missing.
     */
    private String linkman;
 

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.top_back: {
                finish();

                break;
            }

            case R.id.commit: {
                // Both the content and phone fields must hold at least one character; otherwise
                // the user is asked to fill them in.
                if (mCnotent.getText() != null && mTel.getText() != null
                        && mCnotent.getText().length() >= 1
                        && mTel.getText().length() >= 1) {
                    mApplicationUtil.ToastShow(mContext, "您的申请已提交！");

                } else {
                    mApplicationUtil.ToastShow(mContext,
                            "请认真填写上述内容！");
                }

                break;
            }

            default:
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVar must run before fillData, which reads mKwsObject and mAreaKwsObject fields and
        // would fail on null objects.
        initVar();
        setContentView(R.layout.activity_lottery_businessinfo_search_join);
        fillData();
    }

    /**
     * 初始化变量
     */
    private void initVar() {
        mKwsObject = (LotteryBusinessKwsObject) getIntent().getSerializableExtra(
                "mKwsObject");//关键字
        mAreaKwsObject = (LotteryBusAreaKwsObject) getIntent().getSerializableExtra(
                "mAreaKwsObject");//区域
        linkman = getIntent().getStringExtra("linkman");//联系人 
        // Missing extras are replaced by empty objects, so the header shows their default sName
        // values instead of crashing.
        mKwsObject = mKwsObject != null ? mKwsObject
                : new LotteryBusinessKwsObject();
        mAreaKwsObject = mAreaKwsObject != null ? mAreaKwsObject
                : new LotteryBusAreaKwsObject();
        // The placeholder is used whenever CommonUtil.isNull reports the name as missing.
        linkman = !CommonUtil.isNull(linkman) ? linkman : "虚位以待";
    }

    /**
     * 填充数据
     */
    private void fillData() {
        mLinkname = (TextView) findViewById(R.id.name);
        mCnotent = (EditText) findViewById(R.id.content);
        mTel = (EditText) findViewById(R.id.tel);
        Button mBack = (Button) findViewById(R.id.top_back);
        mBack.setOnClickListener(onClick);
        mCmitBtn = (Button) findViewById(R.id.commit);
        mCmitBtn.setOnClickListener(onClick);
        mKwsTview = (TextView) findViewById(R.id.top_kws);
        mAreaKwsTview = (TextView) findViewById(R.id.top_area);
        mKwsTview.setText( mKwsObject.sName + "相关");
        mAreaKwsTview.setText(" " +mAreaKwsObject.sName);
        mLinkname.setText(linkman);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
