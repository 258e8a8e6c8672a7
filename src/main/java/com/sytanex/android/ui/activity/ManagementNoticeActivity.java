/*
 * Shows a monthly property-fee reminder for the configured community, built from the community
 * name and the current month, with a tappable contact phone number read from mACache. initHeader
 * has to run before the text is built, since it assigns date. When today's day of month equals the
 * cached start or end day, opening the screen stores a "have" entry under a PushMsg_Start or
 * PushMsg_End key for the community, kept for one day. Tapping the phone number dials it through
 * CommonUtil.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.Calendar;
import java.util.Date;

public class ManagementNoticeActivity extends BaseActivity
{
    /**
     * Assigned in initHeader to the current time and read in initContent for the month number.
     */
    private Date date;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_management_notice);
        
        initContent();
    }

    private void initContent()
    {
        // Runs first because it assigns date, which the title and content below use.
        initHeader();
        
        TextView mTitle = (TextView)findViewById(R.id.management_notice_title);
        // getMonth is zero-based, so a value of 0 prints as 1月.
        mTitle.setText(ManageData.mConfigObject.sCommunity + (date.getMonth()+1) + "月物业缴费提醒  ");
        
        TextView mContent = (TextView)findViewById(R.id.management_notice_content);
        String strContent = "";
        strContent += "尊敬的" + ManageData.mConfigObject.sCommunity + "小区业主\n\n";
        strContent += "    感谢广大业主一直以来对我物业服务中心工作的支持和配合！\n";
        strContent += "    本月("+(date.getMonth()+1)+"月)物业费从本月1号开始收取，请各位业主百忙之中抽出一点宝贵的时间到物业收费处缴纳物业费。\n\n";
        strContent += "     如果您已经缴纳请忽略此条信息。\n";
        mContent.setText(strContent);
        
        TextView mPhoneStr = (TextView)findViewById(R.id.management_notice_end_tow);
        TextView mPhone = (TextView)findViewById(R.id.management_notice_end_three);
        mPhoneStr.setText("物业服务中心联系电话：");
        // The number is cached per community under "start_end_phone" plus the community id.
        mPhone.setText(mACache.getAsString("start_end_phone" + ManageData.mConfigObject.sCommunityId));
        mPhone.setOnClickListener(onClick);
        
    }
    
    private void initHeader()
    {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        TextView mTitleTxt = (TextView) findViewById(R.id.common_top_title);
        mTitleTxt.setText("缴费提醒");
        
        String startTime  = mACache.getAsString("start_time" + ManageData.mConfigObject.sCommunityId);
        String endTime  = mACache.getAsString("end_time" + ManageData.mConfigObject.sCommunityId);
        
        date = new Date();
        Calendar cd = Calendar.getInstance();  
        // The cached start day is converted to an integer and compared with today's day of month,
        // for example 5 against "5"; 60*60*24 is 86400 seconds, one day, as the save time.
        if(cd.get(Calendar.DATE) == Common.objectToInteger(startTime)){
            String key_start = "PushMsg_Start" + ManageData.mConfigObject.sCommunityId;
            mACache.put(key_start, "have", 60*60*24);
        }
        if(cd.get(Calendar.DATE) == Common.objectToInteger(endTime)){
            String key_start = "PushMsg_End" + ManageData.mConfigObject.sCommunityId;
            mACache.put(key_start, "have", 60*60*24);
        }
       
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
       
    }

    private View.OnClickListener onClick = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {
                            case R.id.common_top_back_btn:
                            {
                                // Opens SytanexActivity first unless SytanexActivity.mStartMain is
                                // set, then closes this screen.
                                if (!SytanexActivity.mStartMain)
                                {
                                    Intent intent = new Intent(ManagementNoticeActivity.this, SytanexActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                                break;
                            }
                            case R.id.management_notice_end_three:
                            {
                                // v is the tapped phone view itself, so this lookup returns v; its
                                // text is handed to the dialer helper.
                                TextView phoneView = (TextView)v.findViewById(R.id.management_notice_end_three);
        	                    String phone = phoneView.getText().toString();
        	                    CommonUtil.startPhoneDial(mContext, phone);
        	                    break;
                            }
                        }
                    }
                };
}
