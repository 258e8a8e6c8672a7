/*
 * Lets a business edit one of its existing lottery or red-packet offers, with title, price or
 * discount, count, drop distance, end time, pictures and description. On start it fetches the
 * business score and, when a "lotteryId" extra is present, loads the price-to-distance band list
 * and then the offer details into the form. Background runnables report back through
 * IRefreshUIContainer callbacks with a status code in msg.what. Price edits rebuild the distance
 * popup from the band list, so that list must arrive before the details fill the price. Picked
 * pictures pass through crop and filter screens into the static CompanyLotteryRunnable.mThumbList.
 * Submitting validates the form and starts an "edit" request.
 */
package com.sytanex.android.ui.activity.company;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.data.object.CompanyLotteryDistancePriceObject;
import com.sytanex.android.data.object.CompanyLotteryObject;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.company.CompanyInfoRunnable;
import com.sytanex.android.ui.runnable.company.CompanyLotteryDistancePriceRunnable;
import com.sytanex.android.ui.runnable.company.CompanyLotteryRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * 编辑彩票、红包界面
 */
public class CompanyLotteryUpdateActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Chooses the target of the image picker and filter flow: false routes the result to the cover
     * slot and "thumb.jpg", true to the next free normal slot and "thumb<count>.jpg".
     */
    private boolean                                typeFlag                       = false;                                                          // true 添加普通图片，false 添加封面图片
    /**
     * Also set true when the loaded offer already has a first thumbnail; the submit check refuses
     * to continue while this is false.
     */
    private boolean                                mChangLogo                     = false;                                                          // 是否上传图片
    /**
     * Set when the loaded offer has a cover or a new cover was picked; validation requires it
     * before the normal-picture check.
     */
    private boolean                                mChangLogo2                    = false;                                                          // 是否上传封面图片
    /**
     * Once a cover has been picked, the next cover replaces index 0 of the thumb list instead of
     * inserting a new entry; the flag is also passed to the edit request.
     */
    private boolean                                isUpLoadLogo                   = false;                                                          // 是否上传LOGO
    private ImageView                              mPicSrc1f, mPicSrc1, mPicSrc2, mPicSrc3, mPicSrc4;
    private CustomProgressDialog                   mCustomProgressDialog;                                                                           // 进度条
    private CustomProgressDialog                   mCustomImageDialog;
    /**
     * Static, so it outlives one activity instance, and fillData resets it to 1. It is the 1-based
     * number of the next normal picture added here: it goes into the file name and, plus
     * IMG_COUNT, picks the slot; e.g. with 2 server images the first new picture gets count 1 and
     * lands in slot 3.
     */
    private static int                             count                          = 1;                                                              // 图片编号
    /**
     * Number of normal pictures already on the server, taken from the loaded offer's thumbnail
     * array; stays 0 when the first entry is empty.
     */
    public static int                              IMG_COUNT                      = 0;                                                              // 已有图片数
    private ImageButton                            mAddPic;                                                                                        // 添加一般图片
    private ImageButton                            mAddPicf;                                                                                       // 添加封面图片
    private TextView                               mPicTishi;                                                                                      // 图片数提示
    private EditText                               mTitle;                                                                                         // 彩票标题
    private EditText                               mPrice;                                                                                         // 彩票金额
    private TextView                               mPerce1;                                                                                        // 彩票金额标签
    private TextView                               mPerce2;                                                                                        // 彩票金额标签
    private EditText                               mNumber;                                                                                        // 彩票份数
    private TextView                               mDistanceView;                                                                                  // 投放距离
    private TextView                               mEndTime;                                                                                       // 截止时间
    private EditText                               mTime;                                                                                          // 截止时间
    private EditText                               mAddress;                                                                                       // 收奖地址
    private TextView                               mLotteryChance;                                                                                 // 中奖几率
    private EditText                               mDiscript;                                                                                      // 描述
    private LinearLayout                           mDiscriptll;                                                                                    // 描述添加布局
    private String                                 mType                          = "1";                                                            // 类型 1、2、3
    private RadioGroup                             mRadioGroup;
    private RadioButton                            mRadioButton1, mRadioButton2;                                                                    // 选择相应单选框
    private CheckBox                               mCheckBox;                                                                                      // 是否推送
    private TextView                               mSorce;                                                                                         // 积分数
    private LinearLayout                           mTitlell;                                                                                       // 标题布局
    /**
     * Holds only the number in metres, without the unit, e.g. "600"; it is reset to "0" whenever
     * the price text really changes.
     */
    private String                                 mDistanceStr                   = "0";                                                            // 投放距离
    /**
     * Attempt counter for the business-info request; starts at 1 and allows five attempts before
     * the screen gives up.
     */
    private int                                    mRunnCount                     = 1;                                                              // 循环执行次数
    private int                                    mRunnCount2                    = 1;                                                              // 循环执行次数
    private Calendar                               mCalendar                      = null;
    private String                                 mId                            = null;                                                           // 操作Id
    /**
     * Set while an edit request is in flight so repeated taps on publish don't start a second
     * thread; the callback clears it.
     */
    private boolean                                mCompanyLotteryRunnableLock;                                                                     // 修改锁
    private CompanyInfoRunnable                    mCompanyInfoRunnable;
    private CompanyInfoObject                      userBusinessesObject;                                                                            // 商家信息
    private CompanyLotteryDistancePriceRunnable    mLotteryDistancePriceRunnable;
    private List<CompanyLotteryDistancePriceObject> mCompanyLotteryDistancePriceObject;
    /**
     * Same guard for the details request; cleared in its callback whatever the outcome.
     */
    private boolean                                mCompanyLotteryInfoRunnableLock  = false;
    private CompanyLotteryRunnable                 mCompanyLotteryRunnable;                                                                         // 修改
    private CompanyLotteryRunnable                 mCompanyLotteryInfoRunnable;                                                                     // 彩票详情
    private String                                 mSorceStr;                                                                                      // 积分
    /**
     * Cached odds labels; built once and reused each time the odds popup opens.
     */
    private String[]                               list;
    private CustomPopMune                          popMenu, popMenu2;
    private String                                 mCity                          = "";                                                             // 发出城市
    /**
     * True only after a valid price of at least 1 produced a distance list; the distance view
     * ignores taps otherwise.
     */
    protected boolean                              canUsePopMune                  = false;                                                          // 金额是否通过
    /**
     * Builds up the end time: the date picker writes the date part, then the time picker appends
     * the time part.
     */
    private String                                 TimerText                      = "";
    private static final int                       DATE_DIALOG_END                = 1;
    private static final int                       DATE_TIME_DIALOG               = 2;
    /**
     * Guards the time append so the time part is added at most once after each date choice.
     */
    private boolean                                TimerSet                       = false;
    /**
     * Trimmed copies of title, count and price made by checkNullString and sent by the edit
     * request; an empty count or price becomes "0".
     */
    private String                                 str_title                      = "";
    private String                                 str_number                     = "";
    private String                                 str_price                      = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_lottery_edit);
        fillData();
        // The distance view gets its listener here because initContent registers every other
        // listener except this one.
        mDistanceView.setOnClickListener(onClick);
    }

    private void fillData()
    {
        // A static setting on the dialog class, so it is applied before either dialog is created.
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
        mCustomImageDialog = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);
        mCustomProgressDialog.show();
        mSorceStr = "0";
        // Resetting the statics and clearing the shared thumb list keeps picture numbers and paths
        // left by an earlier instance of this screen out of the next upload.
        count = 1;
        IMG_COUNT = 0;
        CommonUtil.listClear(CompanyLotteryRunnable.mThumbList);
        // Starts network work before the views are looked up. The business-info result writes into
        // mSorce, which initContent assigns right after this call.
        startCompanyInfoRunnable();
        initTitle();
        initContent();
        initCamera(this, mCustomImageDialog);
    }

    /**
     * 初始化内容
     */
    private void initContent()
    {
        mRadioGroup = (RadioGroup) findViewById(R.id.company_lottery_edit_radio_group);
        mRadioButton1 = (RadioButton) findViewById(R.id.company_lottery_edit_radio_button1);
        mRadioButton2 = (RadioButton) findViewById(R.id.company_lottery_edit_radio_button2);
        mTitlell = (LinearLayout) findViewById(R.id.company_lottery_edit_titlell);
        mTitle = (EditText) findViewById(R.id.company_lottery_edit_title);
        mPrice = (EditText) findViewById(R.id.company_lottey_edit_one_price);
        mPerce2 = (TextView) findViewById(R.id.company_lottey_edit_pricetv2);
        mPerce1 = (TextView) findViewById(R.id.company_lottey_edit_pricetv1);
        mNumber = (EditText) findViewById(R.id.company_lottey_edit_num);
        mDistanceView = (TextView) findViewById(R.id.company_lottey_edit_destance_view);
        mEndTime = (TextView) findViewById(R.id.company_lottey_edit_end_time);
        mTime = (EditText) findViewById(R.id.company_lottey_edit_time);
        mAddress = (EditText) findViewById(R.id.company_lottey_edit_address);
        mAddPic = (ImageButton) findViewById(R.id.company_lottery_edit_add_pic);
        mAddPicf = (ImageButton) findViewById(R.id.company_lottery_edit_add_picf);
        mLotteryChance = (TextView) findViewById(R.id.company_lottey_edit_win);
        mPicTishi = (TextView) findViewById(R.id.company_lottery_edit_add_tishi);
        mPicSrc1 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src1);
        mPicSrc1f = (ImageView) findViewById(R.id.company_lottery_edit_pic_src1f);
        mPicSrc2 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src2);
        mPicSrc3 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src3);
        mPicSrc4 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src4);
        mDiscript = (EditText) findViewById(R.id.company_lottery_edit_add_discript);
        mDiscriptll = (LinearLayout) findViewById(R.id.company_lottery_edit_add_discriptll);
        mCheckBox = (CheckBox) findViewById(R.id.company_lottery_edit_post_old_user);
        mSorce = (TextView) findViewById(R.id.company_lottery_edit_score);
        mSorce.setText(mSorceStr);
        mRadioGroup.setOnCheckedChangeListener(this);
        mDiscriptll.setOnClickListener(onClick);
        mLotteryChance.setOnClickListener(onClick);
        mAddPic.setOnClickListener(onClick);
        mAddPicf.setOnClickListener(onClick);
        mEndTime.setOnClickListener(onClick);
        // The price watcher both drives the distance list and fires on programmatic setText, which
        // the details fill relies on.
        mPrice.addTextChangedListener(onTextWatcher);
    }

    /**
     * 获取商家信息
     */
    private void startCompanyInfoRunnable()
    {
        // The same runnable instance is reused for retries; each attempt only refreshes its fields
        // and runs it on a new thread.
        mCustomProgressDialog.show();
        if (mCompanyInfoRunnable == null)
        {
            mCompanyInfoRunnable = new CompanyInfoRunnable(new IRefreshUIContainer()
            {
                @Override
                public void refreshUI(Message msg)
                {
                    switch (msg.what)
                    {
                        // The score shown becomes "0" when the server value is empty. Success
                        // leaves the progress dialog up for the details request to hide.
                        case 1:
                            userBusinessesObject = (CompanyInfoObject) msg.obj;
                            mSorceStr = userBusinessesObject.sPop_score;
                            mSorce.setText(CommonUtil.strIsNull(mSorceStr) ? "0" : mSorceStr);
                            break;
                        // Status 0, 14 and any other failure all take the same path. They retry
                        // while the counter is below 5, giving five attempts in total: counter 1
                        // to 5. After the fifth failure the screen closes with the server message.
                        case 0:
                        case 14:
                            if (mRunnCount < 5)
                            {
                                mRunnCount++;
                                startCompanyInfoRunnable();
                            }
                            else
                            {
                                finish();
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                mCustomProgressDialog.hide();
                            }
                            break;
                        default:
                            if (mRunnCount < 5)
                            {
                                mRunnCount++;
                                startCompanyInfoRunnable();
                            }
                            else
                            {
                                finish();
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                mCustomProgressDialog.hide();
                            }
                            break;
                    }
                }
            });
        }
        mCompanyInfoRunnable.mOperation = "info";
        mCompanyInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
        new Thread(mCompanyInfoRunnable).start();
    }

    /**
     * 初始化标题
     */
    private void initTitle()
    {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mTopTitle.setText(getString(R.string.Company_Lottery_Edit_Top_Title));
        Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
        mPostBtn.setOnClickListener(onClick);
        mPostBtn.setBackgroundResource(R.drawable.publishbtn);
        mPostBtn.setText(getString(R.string.Company_Lottery_Edit_Top_Button));
        mPostBtn.setVisibility(View.VISIBLE);
        // The id names the offer being edited; only a non-empty id starts the load chain of band
        // list, then details.
        mId = getIntent().getStringExtra("lotteryId").toString();
        if (mId != null && !mId.equals(""))
        {
            startLotteryDistancePriceRunnable();
        }
    }

    /**
     * details
     */
    private void startCompanyLotteryInfoRunnable()
    {
        // Repeated calls while a load is pending are dropped instead of queued.
        if (!mCompanyLotteryInfoRunnableLock)
        {
            mCompanyLotteryInfoRunnableLock = true;
            mCustomProgressDialog.show();
            if (mCompanyLotteryInfoRunnable == null)
            {
                mCompanyLotteryInfoRunnable = new CompanyLotteryRunnable(new IRefreshUIContainer()
                {
                    @Override
                    public void refreshUI(Message msg)
                    {
                        switch (msg.what)
                        {
                            case 1:
                                CompanyLotteryObject item = (CompanyLotteryObject) msg.obj;
                                mTitle.setText(item.sTitle);
                                // Setting the price fires the watcher, which clears the distance
                                // view and resets mDistanceStr to "0". The distance is therefore
                                // written on the next lines, after the price, so it survives.
                                mPrice.setText(item.sPrice);
                                mNumber.setText(item.sNum);
                                mDistanceView.setText(new StringBuilder().append(item.sDistance).append(" 米").toString());
                                mDistanceStr = item.sDistance;
                                mEndTime.setText(item.sEndTime);
                                mTime.setText(item.sEndTime);
                                mAddress.setText(item.sAddress);
                                mCity = item.sCity;
                                mLotteryChance.setText(item.sOdds);
                                // An existing server cover counts as present for validation even
                                // though no new cover was picked.
                                if (!CommonUtil.isNull(item.sCover))
                                {
                                    mChangLogo2 = true;
                                }
                                ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mPicSrc1f, item.sCover, -1);
                                // Only the first thumbnail entry is checked; if it is non-empty
                                // the whole array length is taken as the existing count that
                                // offsets new picture slots.
                                IMG_COUNT = 0;
                                if (!CommonUtil.isNull(item.sThumb[0]))
                                {
                                    mChangLogo = true;
                                    IMG_COUNT = item.sThumb.length;
                                }
                                // Shows the server thumbnails before the new ones: with IMG_COUNT
                                // 3, slots 3, 2 and 1 are filled from entries 2, 1 and 0.
                                setImageView(item);
                                mDiscript.setText(item.sInfo);
                                if (item.sSend.equals("1"))
                                    mCheckBox.setChecked(true);
                                // Clearing first makes the group report a change. The listener
                                // fires for the clear, setting type 2, and again for the check, so
                                // labels and title visibility end up matching the loaded type.
                                if (item.sType.equals("2"))
                                {
                                    mRadioGroup.clearCheck();
                                    mRadioGroup.check(R.id.company_lottery_edit_radio_button2);
                                    mType = item.sType;
                                }
                                else if (item.sType.equals("3"))
                                {
                                    mRadioGroup.clearCheck();
                                    mRadioGroup.check(R.id.company_lottery_edit_radio_button3);
                                    mType = item.sType;
                                    // For type 3 the price box holds the discount instead. That
                                    // setText fires the watcher again and wipes the distance,
                                    // which is why the distance is set a second time right after.
                                    mPrice.setText(item.sDiscount);
                                    mDistanceView.setText(new StringBuilder().append(item.sDistance).append(" 米").toString());
                                    mDistanceStr = item.sDistance;
                                }
                                // Locks the first two type buttons after loading so the offer's
                                // type can't be switched while editing.
                                mRadioButton1.setClickable(false);
                                mRadioButton2.setClickable(false);
                                break;
                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        // Runs on both success and failure so the dialog closes and a later load
                        // can pass the lock.
                        mCustomProgressDialog.hide();
                        mCompanyLotteryInfoRunnableLock = false;
                    }

                    private void setImageView(CompanyLotteryObject item)
                    {
                        // 从已有的图片数往下依次显示
                        switch (IMG_COUNT)
                        {
                            // The cases fall through on purpose: entering at IMG_COUNT fills that
                            // slot and every lower one. Only a full set of four hides the add
                            // button and hint. A count outside 1 to 4 matches no case and shows
                            // nothing.
                            case 4:
                                mApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mPicSrc4, item.sThumb[3], -1);
                                mPicTishi.setVisibility(View.GONE);
                                mAddPic.setVisibility(View.GONE);
                            case 3:
                                mApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mPicSrc3, item.sThumb[2], -1);
                            case 2:
                                mApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mPicSrc2, item.sThumb[1], -1);
                            case 1:
                                mApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mPicSrc1, item.sThumb[0], -1);
                        }
                    }
                });
            }
            mCompanyLotteryInfoRunnable.mOperation = "oneinfo";
            mCompanyLotteryInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mCompanyLotteryInfoRunnable.mId = mId;
            new Thread(mCompanyLotteryInfoRunnable).start();
        }
    }

    /**
     * 修改彩票
     */
    private void startCompanyLotteryRunnable()
    {
        // On success the screen returns RESULT_OK and closes. An image upload failure closes it
        // with the message. Any other failure only shows the message and clears the lock, so the
        // user can fix the form and publish again.
        if (!mCompanyLotteryRunnableLock)
        {
            mCompanyLotteryRunnableLock = true;
            if (mCompanyLotteryRunnable == null)
            {
                mCompanyLotteryRunnable = new CompanyLotteryRunnable(new IRefreshUIContainer()
                {
                    @Override
                    public void refreshUI(Message msg)
                    {
                        switch (msg.what)
                        {
                            case 1:
                                mApplicationUtil.ToastShow(mContext, "2131231211");
                                Intent data = new Intent();
                                setResult(RESULT_OK, data);
                                finish();
                                break;
                            case BaseRunnable.IMAGE_UPLOAD_FAIL:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                finish();
                                break;
                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        mCustomProgressDialog.hide();
                        mCompanyLotteryRunnableLock = false;
                    }
                });
            }
            mCustomProgressDialog.show();
            mCompanyLotteryRunnable.mOperation = "edit";
            mCompanyLotteryRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mCompanyLotteryRunnable.mId = mId;
            // Type 2 has no title field of its own; its title is the price followed by a fixed
            // suffix, e.g. price "20" gives "20" plus the suffix.
            mCompanyLotteryRunnable.mTitle = "2".equals(mType) ? new StringBuilder().append(str_price)
                    .append("元代金券").toString() : str_title;
            mCompanyLotteryRunnable.mType = mType;
            // Exactly one of price and discount is sent: type 3 sends the entered number as
            // discount with a null price, and types 1 and 2 send it as price with a null discount.
            mCompanyLotteryRunnable.mPrice = null;
            mCompanyLotteryRunnable.mDiscount = str_price;
            if (!"3".equals(mType))
            {
                mCompanyLotteryRunnable.mPrice = str_price;
                mCompanyLotteryRunnable.mDiscount = null;
            }
            mCompanyLotteryRunnable.isUpLoadLogo = isUpLoadLogo;
            mCompanyLotteryRunnable.mNum = str_number;
            mCompanyLotteryRunnable.mDistance = String.valueOf(mDistanceStr);
            mCompanyLotteryRunnable.mChance = mLotteryChance.getText().toString();
            mCompanyLotteryRunnable.mEndTime = mEndTime.getText().toString();
            mCompanyLotteryRunnable.mAddress = mAddress.getText().toString();
            mCompanyLotteryRunnable.mInfo = mDiscript.getText().toString();
            // City fallback order: the city of the loaded offer, then the GPS city if non-empty,
            // then the configured city.
            if (!mCity.equals(""))
            {
                mCompanyLotteryRunnable.mCity = mCity;
            }
            else if (ManageData.mConfigObject.gpsCity != null && !ManageData.mConfigObject.gpsCity.equals(""))
            {
                mCompanyLotteryRunnable.mCity = ManageData.mConfigObject.gpsCity;
            }
            else
            {
                mCompanyLotteryRunnable.mCity = ManageData.mConfigObject.sCity;
            }
            // The push flag goes out as "1" or "0"; validation already required a score of at
            // least 1 when it is checked.
            if (mCheckBox.isChecked())
            {
                mCompanyLotteryRunnable.mSend = "1";
            }
            else
            {
                mCompanyLotteryRunnable.mSend = "0";
            }
            new Thread(mCompanyLotteryRunnable).start();
        }
    }

    /**
     * 中奖率设置
     */
    private void shhowLotteryChance()
    {
        // Builds the nine odds labels 10% to 90%: i = 0 gives "1" plus "0%", i = 8 gives "90%".
        if (list == null || list.length != 9)
        {
            list = new String[9];
            for (int i = 0; i < list.length; i++)
            {
                list[i] = new StringBuilder().append(i + 1).append("0%").toString();
            }
        }
        // A new popup is created on every tap; the chosen label is copied to the odds view and
        // sent as the chance field.
        popMenu2 = new CustomPopMune(mContext, R.layout.adapter_convenient_distancelist_chose, R.layout.custom_popmenu_item);
        popMenu2.addItems(list);
        popMenu2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String name = ((Adapter) parent.getAdapter()).getItem(position).toString();
                mLotteryChance.setText(name);
                popMenu2.dismiss();
            }
        });
        popMenu2.showAsDropDown(mLotteryChance);
    }

    /**
     * 判空
     */
    private void checkNullString()
    {
        // Checks run in a fixed order and only the first failing one shows a toast, sometimes
        // focusing its field; only a form passing every check reaches the edit request.
        str_title = mTitle.getText().toString().trim();
        str_number = mNumber.getText().toString().trim();
        str_price = mPrice.getText().toString().trim();
        str_title = CommonUtil.isNull(str_title) ? "" : str_title;
        str_number = CommonUtil.isNull(str_number) ? "0" : str_number;
        str_price = CommonUtil.isNull(str_price) ? "0" : str_price;
        // Type 2 skips the title check because its title is built from the price on submit.
        if (!"2".equals(mType) && str_title.length() < 1)
        {
            mApplicationUtil.ToastShow(mContext, "2131231199");
            mTitle.requestFocus();
        }
        else if ("3".equals(mType) && !CommonUtil.isNumber(str_price))
        {
            mApplicationUtil.ToastShow(mContext, "优惠只能是1~100之间的数字！");
            mPrice.requestFocus();
        }
        else if ("3".equals(mType) && (CommonUtil.strToDouble(str_price, 0.0) > 100 || CommonUtil.strToDouble(str_price, 0.0) < 1))
        {
            mApplicationUtil.ToastShow(mContext, "优惠只能是1~100之间的数字！");
            mPrice.requestFocus();
        }
        else if (!"3".equals(mType) && !CommonUtil.checkMoney(str_price))
        {
            mApplicationUtil.ToastShow(mContext, "请输入正确的金额！");
            mPrice.requestFocus();
        }
        else if (Double.parseDouble(str_price) < 1)
        {
            mApplicationUtil.ToastShow(mContext, "2131231201");
            mPrice.requestFocus();
        }
        else if (Double.parseDouble(str_price) > 49999)
        {
            mApplicationUtil.ToastShow(mContext, "金额只能小于5万元！");
            mPrice.requestFocus();
        }
        else if (Common.objectToInteger(str_number, 0) < 1)
        {
            mApplicationUtil.ToastShow(mContext, "2131231202");
            mNumber.requestFocus();
        }
        else if (Common.objectToInteger(mDistanceStr) < 1)
        {
            mApplicationUtil.ToastShow(mContext, "2131231203");
        }
        else if (mEndTime.getText().length() < 1)
        {
            mApplicationUtil.ToastShow(mContext, "2131231204");
        }
        else if (!mChangLogo2)
        {
            mApplicationUtil.ToastShow(mContext, "封面图片是必须的！");
        }
        else if (!mChangLogo)
        {
            mApplicationUtil.ToastShow(mContext, "2131231206");
        }
        else if (mDiscript.getText().length() < 1)
        {
            mApplicationUtil.ToastShow(mContext, "2131231207");
            mDiscript.requestFocus();
        }
        else if (mCheckBox.isChecked() && Common.objectToInteger(mSorceStr) < 1)
        {
            mApplicationUtil.ToastShow(mContext, "您需要消耗的积分不足！");
        }
        else
        {
            startCompanyLotteryRunnable();
        }
    }

    /**
     * set image
     */
    private void setImageView(Bitmap image)
    {
        // The cover always replaces the single cover image. A normal picture goes to slot count +
        // IMG_COUNT, e.g. count 2 with IMG_COUNT 1 goes to slot 3. Slot 4 also hides the add
        // button and hint.
        if (!typeFlag)
        {
            ImgGetUtil.setBitmapImageView(image, mPicSrc1f);
        }
        else if (image != null && count <= 4)
        {
            ImageView imgv = null;
            int countNum = count + IMG_COUNT;
            try
            {
                switch (countNum)
                {
                    case 4:
                        imgv = mPicSrc4;
                        mAddPic.setVisibility(View.GONE);
                        mPicTishi.setVisibility(View.GONE);
                        break;
                    case 3:
                        imgv = mPicSrc3;
                        break;
                    case 2:
                        imgv = mPicSrc2;
                        break;
                    case 1:
                        imgv = mPicSrc1;
                        break;
                }
                ImgGetUtil.setBitmapImageView(image, imgv);
            }
            catch (OutOfMemoryError e)
            {
                // Running out of memory while decoding or showing a picture is caught so the
                // screen stays open; that picture just isn't shown.
                System.gc();
                e.printStackTrace();
            }
        }
    }

    /**
     * 抽取OnClickListener接口
     */
    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.common_top_back_btn:
                    finish();
                    break;
                case R.id.common_top_post_btn:
                    checkNullString();
                    break;
                case R.id.company_lottey_edit_win:
                    shhowLotteryChance();
                    break;
                case R.id.company_lottey_edit_end_time:
                    // The date dialog chains into the time dialog, so one tap sets both parts of
                    // the end time.
                    showDialog(DATE_DIALOG_END);
                    break;
                // The flag must be set before the picker opens because onActivityResult reads it
                // when the result returns.
                case R.id.company_lottery_edit_add_picf:
                    typeFlag = false;
                    mCustomImageDialog.show();
                    break;
                case R.id.company_lottery_edit_add_pic:
                    typeFlag = true;
                    mCustomImageDialog.show();
                    break;
                // 监听描述编辑框事件
                case R.id.company_lottery_edit_add_discriptll:
                    mDiscript.requestFocus();
                    // Tapping anywhere in the description row focuses the text box and toggles the
                    // soft keyboard for the focused window.
                    mInputMethodManager.toggleSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.company_lottey_edit_destance_view:
                    // The popup exists only after a valid price produced a distance list.
                    if (canUsePopMune)
                    {
                        popMenu.showAsDropDown(v);
                    }
                    break;
            }
        }
    };
    /**
     * 根据金额设置投放距离
     */
    TextWatcher onTextWatcher = new TextWatcher()
    {
        // Kept inside the watcher so each text change can be compared with the text just before
        // it.
        String beforePrice = "0";
        String changePrice = "0";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            beforePrice = mPrice.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            canUsePopMune = false;
            changePrice = mPrice.getText().toString();
            // Setting the same text again changes nothing. A real change clears the chosen
            // distance, since the allowed distances depend on the price.
            if (!beforePrice.equals(changePrice))
            {
                mDistanceView.setText("");
                mDistanceStr = "0";
                // Empty text, invalid money or an amount below 1 leave the popup disabled with no
                // distance; e.g. "0.5" returns here.
                if ("".equals(changePrice) || !CommonUtil.checkMoney(changePrice))
                {
                    return;
                }
                Double afterPrice = Double.valueOf(changePrice);
                if (afterPrice < 1)
                {
                    return;
                }
                canUsePopMune = true;
                setAbout(afterPrice);
            }
        }
    };
    /**
     * 根据金额计算投放距离列表
     * 
     * @param afterPrice
     */
    private void setAbout(Double afterPrice)
    {
        // Looks up the band where min <= price < max and offers multiples of its step up to its
        // total distance. If the price is above a band's max, the last band's values are used.
        // Later bands overwrite earlier matches.
        List<CompanyLotteryDistancePriceObject> data = mCompanyLotteryDistancePriceObject;
        int count = 0;
        int oneDistance = 0;
        int num = data.size();
        for (int i = 0; i < num; i++)
        {
            int min = Integer.parseInt(data.get(i).sMin);
            int max = Integer.parseInt(data.get(i).sMax);

            if (min <= afterPrice && afterPrice < max)
            {
                int allDistance = Integer.parseInt(data.get(i).sDistance);
                oneDistance = Integer.parseInt(data.get(i).sDiff);

                // Integer division leaves out any partial step: total 1000 with step 300 gives 3
                // entries of 300, 600 and 900 metres.
                count = allDistance / oneDistance;
            }
            else if (afterPrice > max)
            {
                int allDistance = Integer.parseInt(data.get(num - 1).sDistance);
                oneDistance = Integer.parseInt(data.get(num - 1).sDiff);
                count = allDistance / oneDistance;
            }
        }
        // When no band yields a step, count stays 0 and no new popup is built.
        if (count >= 1)
        {
            String[] list = new String[count];
            for (int i = 0; i < count; i++)
            {
                // Entries are cumulative: step 200 with count 5 gives 200, 400, 600, 800 and 1000,
                // each followed by the metre suffix.
                list[i] = new StringBuilder().append(String.valueOf((i + 1) * oneDistance)).append("米").toString();
            }
            createShowPop(list);
        }
    }
    /**
     * 创建投放距离列表
     * 
     * @param catlist
     */
    private void createShowPop(String[] catlist)
    {
        // Only builds the popup; it opens later when the distance view is tapped.
        popMenu = new CustomPopMune(mContext, R.layout.adapter_convenient_catlist_chose, R.layout.custom_popmenu_item);
        popMenu.addItems(catlist);
        popMenu.setOnItemClickListener(popmenuItemClickListener);
    }
    /**
     * 投放价格和距离的比
     */
    private void startLotteryDistancePriceRunnable()
    {
        if (mLotteryDistancePriceRunnable == null)
        {
            mLotteryDistancePriceRunnable = new CompanyLotteryDistancePriceRunnable(new IRefreshUIContainer()
            {
                @Override
                public void refreshUI(Message msg)
                {
                    switch (msg.what)
                    {
                        case 1:
                            // The details load starts only after the bands arrive, so the price
                            // setText during the fill already has bands for setAbout.
                            mCompanyLotteryDistancePriceObject = (List<CompanyLotteryDistancePriceObject>) msg.obj;
                            startCompanyLotteryInfoRunnable();
                            break;
                        case 0:
                            // Same five-attempt retry as the business-info request, with its own
                            // counter.
                            if (mRunnCount2 < 5)
                            {
                                mRunnCount2++;
                                startLotteryDistancePriceRunnable();
                            }
                            else
                            {
                                finish();
                                mApplicationUtil.ToastShow(mContext, String.valueOf(Common.objectToInteger(msg.obj.toString())));
                                mCustomProgressDialog.hide();
                            }
                            break;
                        default:
                            if (mRunnCount2 < 5)
                            {
                                mRunnCount2++;
                                startLotteryDistancePriceRunnable();
                            }
                            else
                            {
                                finish();
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                mCustomProgressDialog.hide();
                            }
                            break;
                    }
                }
            });
        }
        mLotteryDistancePriceRunnable.mOperation = "list";
        new Thread(mLotteryDistancePriceRunnable).start();
    }

    /**
     * 投放距离选择
     */
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            String name = ((Adapter) parent.getAdapter()).getItem(position).toString();
            mDistanceView.setText(name);
            // Stripping the unit leaves the plain number the validation and the edit request read,
            // e.g. "600米" becomes "600".
            mDistanceStr = name.replace("米", "");
            popMenu.dismiss();
        }
    };
    /**
     * 相机返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // Cover pictures are cropped to 800 by 600; for normal pictures the sizes stay 0 and
            // are passed on unchanged.
            int hight = 0;
            int wight = 0;
            // 指定裁剪的大小
            if (!typeFlag)
            {
                wight = 800;
                hight = 600;
            }
            switch (requestCode)
            {
                // Requests 2 and 3 both send the chosen picture to the crop screen with request 4:
                // 2 takes the picked content Uri, 3 the camera file named by mTempName under the
                // image folder.
                case 2:
                    CommonUtil.startPhotoZoom(this, 4, data.getData(), wight, hight);
                    break;
                case 3:
                    File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
                    CommonUtil.startPhotoZoom(this, 4, Uri.fromFile(temp), wight, hight);
                    break;
                case 4:
                    // Only continues when the crop produced a result. The filter screen then
                    // writes the image to its final path, so each normal picture keeps its own
                    // numbered file.
                    if (CommonUtil.mTempImageUri != null)
                    {
                        Intent imaintent = new Intent(mContext, ArtFilterActivity.class);
                        imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
                        String imgPath = Constants.SDCARD_IMG_PATH + "thumb" + count + ".jpg";
                        if (!typeFlag)
                        {
                            imgPath = Constants.SDCARD_IMG_PATH + "thumb.jpg";
                        }
                        imaintent.putExtra("imagUrl", imgPath);
                        startActivityForResult(imaintent, R.id.Image_Helper);
                    }
                    break;
                case R.id.Image_Helper:
                    if (data != null)
                    {
                        String imagUrl = data.getStringExtra("imagUrl");
                        ImageObject imgobj = new ImageObject();
                        imgobj.Path = imagUrl;
                        imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);
                        setImageView(imgobj.ImgBitmap);
                        // Normal pictures are appended to the shared list and advance count. A
                        // cover is inserted at index 0 the first time and replaces index 0
                        // afterwards, so the cover stays at the head of the list.
                        if (typeFlag)
                        {
                            CompanyLotteryRunnable.mThumbList.add(imgobj.Path);
                            count++;
                            mChangLogo = true;
                        }
                        else
                        {
                            if (isUpLoadLogo)
                                CompanyLotteryRunnable.mThumbList.set(0, imgobj.Path);
                            else
                                CompanyLotteryRunnable.mThumbList.add(0, imgobj.Path);
                            mChangLogo2 = true;
                            isUpLoadLogo = true;
                        }
                        mCustomImageDialog.hide();
                        ImgGetUtil.addPostImageObject(imgobj);
                    }
                    break;
            }
            // Reached only for RESULT_OK; cancelled results never reach the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the kept post image objects and dismisses both dialogs so they don't outlive
        // the window.
        ImgGetUtil.delPostImageObject();
        mCustomProgressDialog.dismiss();
        mCustomImageDialog.dismiss();
        super.onDestroy();
    }

    /*
     * return the change of this redio button of this groups
     * 
     * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup,
     * int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedid)
    {
        // Type 2 is the default, so any id other than buttons 1 and 3, including the -1 from
        // clearCheck, hides the title row. Type 3 switches the label to the discount text and
        // shows a percent sign.
        int visbMode = View.GONE;
        String mPerce1Str = "价    值";
        String mPerce2Str = "";
        mType = "2";
        if (checkedid == R.id.company_lottery_edit_radio_button1)
        {
            mType = "1";
            visbMode = View.VISIBLE;
        }
        else if (checkedid == R.id.company_lottery_edit_radio_button3)
        {
            mPerce1Str = "优    惠";
            mPerce2Str = "%";
            mType = "3";
            visbMode = View.VISIBLE;
        }
        mPerce1.setText(mPerce1Str);
        mPerce2.setText(mPerce2Str);
        mTitlell.setVisibility(visbMode);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        // showDialog keeps each dialog after its first creation, so this runs once per id and the
        // initial date and time come from when that dialog was first built.
        mCalendar = Calendar.getInstance();
        switch (id)
        {
            case DATE_DIALOG_END:
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        TimerSet = false;
                        // Calendar months are zero-based, so 1 is added; day and month are not
                        // zero-padded, e.g. month index 0, day 5 gives "-1-5".
                        TimerText = new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-")
                                .append(dayOfMonth).toString();
                        mEndTime.setText(TimerText);
                        showDialog(DATE_TIME_DIALOG);
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case DATE_TIME_DIALOG:
                // The time dialog is only built when no time has been appended yet.
                if (!TimerSet)
                {
                    dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
                    {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                        {
                            if (!TimerSet)
                            {
                                // Appends hour and minute without zero-padding plus ":00" seconds;
                                // e.g. hour 9, minute 5 gives " 9:5:00". The flag then blocks a
                                // second append until a new date is chosen.
                                TimerText = new StringBuilder().append(TimerText).append(" ").append(hourOfDay)
                                        .append(":").append(minute).append(":00").toString();
                                mEndTime.setText(TimerText);
                                TimerSet = true;
                            }
                        }
                    }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
                }
                break;
        }
        return dialog;
    }
}
