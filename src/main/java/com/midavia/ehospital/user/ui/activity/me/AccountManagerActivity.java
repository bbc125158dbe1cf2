/*
 * Shows the signed-in user's profile from the cached UserLogin and lets each field be edited.
 * Birthday and sex are changed on this screen through ApiClient.updateProfile. The avatar is
 * changed by picking an image and sending it to uploadHeadImage. Nickname and phone are edited on
 * other screens, and their results are read back in onActivityResult by request code. Each
 * accepted server change updates the view and UserLogin, then calls saveLoginInfo so the cache
 * matches what is shown. A non-200 result code shows the server message as a toast and leaves both
 * view and cache unchanged.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.callback.ImagePickCallback;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.utils.DigitPadder;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.model.GenderOption;
import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.utils.ImagePicker;
import com.midavia.ehospital.data.utils.PhoneMasker;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.ruffian.library.widget.RImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class AccountManagerActivity extends HyBaseActivity {

    @BindView(R.id.user_profile_layout)
    RelativeLayout mUserProfileLayout;
    @BindView(R.id.user_nickname_layout)
    RelativeLayout mUserNicknameLayout;
    @BindView(R.id.user_account_layout)
    RelativeLayout mUserAccountLayout;
    @BindView(R.id.user_phone_layout)
    RelativeLayout mUserPhoneLayout;
    @BindView(R.id.user_sex_layout)
    RelativeLayout mUserSexLayout;
    @BindView(R.id.user_birthday_layout)
    RelativeLayout mUserBirthdayLayout;
    @BindView(R.id.user_profile)
    RImageView mUserProfile;
    @BindView(R.id.user_nickname)
    TextView mUserNickname;
    @BindView(R.id.user_account)
    TextView mUserAccount;
    @BindView(R.id.user_phone)
    TextView mUserPhone;
    @BindView(R.id.user_sex)
    TextView mUserSex;
    @BindView(R.id.user_birthday)
    TextView mUserBirthday;

    /**
     * Taken once in onCreate and used to fill the views and the nickname extra; later saves call
     * UserLogin.get() again instead of using this field.
     */
    private UserLogin userLogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        // Binding must come after setContentView and before any bound view is used; the bound
        // fields are null until then.
        ButterKnife.bind(this);

        userLogin = UserLogin.get();

        mUserNickname.setText(userLogin.getNickName());
        mUserAccount.setText(userLogin.getUserName());
        mUserPhone.setText(userLogin.getPhoneTm());
        mUserSex.setText(userLogin.getSex());
        mUserBirthday.setText(userLogin.getBirthday());

        // The boy drawable is used only when the cached sex equals "男"; any other value, including
        // null or empty, gets the girl drawable. Both the error and the placeholder image follow
        // the same rule.
        int errorImage = "男".equals(userLogin.getSex()) ? R.drawable.ic_user_photo_boy : R.drawable.ic_user_photo_girl;
        int defaultImage = "男".equals(userLogin.getSex()) ? R.drawable.ic_user_photo_boy : R.drawable.ic_user_photo_girl;

        // Glide shows the placeholder while loading and the error drawable if the head URL is
        // missing or fails to load, then crops the result to a circle.
        Glide.with(this).load(userLogin.getHeadUrl()).error(errorImage).placeholder(defaultImage)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserProfile);

        // sexOptions is created by its field initializer, which runs before onCreate, so adding
        // here cannot hit null; the two labels match those offered in showSexPicker.
        sexOptions.add(new GenderOption("男"));
        sexOptions.add(new GenderOption("女"));
    }

    /**
     * ButterKnife routes clicks on these ids here. The avatar click is bound to the image itself
     * rather than its row. The account row is not listed, so tapping it does nothing.
     */
    @OnClick({R.id.account_manager_back, R.id.user_profile, R.id.user_nickname_layout, R.id.user_phone_layout,
            R.id.user_sex_layout, R.id.user_birthday_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.account_manager_back: //返回
                finish();
                break;
            case R.id.user_profile: //头像
                uploadProfileImage();
                break;
            case R.id.user_nickname_layout: //昵称
                Bundle mBundle = new Bundle();
                // The current nickname is passed under "user_nickname", the same key
                // ChangeNicknameActivity reads to prefill its input and uses to return the result.
                mBundle.putSerializable("user_nickname", userLogin.getNickName());
                // Request code 10001 is matched in onActivityResult to show the edited nickname.
                CommonUtils.startActivityForResult(this, ChangeNicknameActivity.class, mBundle, 10001);
                break;
            case R.id.user_phone_layout: //手机号
                // Request code 10002 is matched in onActivityResult to show the new phone number
                // through PhoneMasker.
                CommonUtils.startActivityForResult(this, ChangePhoneActivity.class, 10002);
                break;
            case R.id.user_sex_layout: //性别
                showSexPicker();
                break;
            case R.id.user_birthday_layout: //生日
                // Below Android N this branch is skipped, so tapping the birthday row does nothing
                // on those devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Calendar mCalendar = Calendar.getInstance();
                    int mYear = mCalendar.get(Calendar.YEAR);
                    int mMonth = mCalendar.get(Calendar.MONTH);
                    int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            // The picker reports months starting from 0, so month + 1 is needed.
                            // For example, picking 5 March 1990 arrives as (1990, 2, 5). The month
                            // becomes 3, then the month and the day are each passed through
                            // DigitPadder.pad with width 2 and joined with hyphens after the year.
                            String mBirthday = year + "-" + DigitPadder.pad(String.valueOf(month + 1), 2) + "-" + DigitPadder.pad(String.valueOf(dayOfMonth), 2);
                            updateBirthday(mBirthday);
                        }
                    }, mYear, mMonth, mDay);

                    DatePicker mDatePicker = mDatePickerDialog.getDatePicker();
                    long mNow = new Date().getTime();
                    // Capping the picker at the current time stops a future birthday from being
                    // chosen.
                    mDatePicker.setMaxDate(mNow);
                    mDatePickerDialog.show();
                }
                break;
        }
    }

    /**
     * Sends the birthday as the first updateProfile argument and leaves the sex and nickname
     * arguments empty; showSexPicker and ChangeNicknameActivity fill only their own argument in
     * the same way. The view and the cache change only on code 200, so a rejected or failed
     * request leaves the old birthday showing.
     */
    private void updateBirthday(String birthday) {
        TipDialog.showWait(getActivity(), "");
        ApiClient.getInstance().updateProfile(birthday, "", "", getRequestTag(), new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result.getCode() == 200) {
                    mUserBirthday.setText(birthday);
                    UserLogin.get().setBirthday(birthday).saveLoginInfo();
                } else {
                    CommonUtils.showToast(getApplicationContext(), result.getMsg());
                }
            }

            @Override
            public void onError(SystemException error) {
                CommonUtils.showToast(getApplicationContext(), error.getMessage());
                // TipDialog.dismiss is called here on error and again in onFinish, pairing with the
                // TipDialog.showWait call made before the request.
                TipDialog.dismiss();
            }

            @Override
            public void onFinish() {
                TipDialog.dismiss();
            }
        });
    }

    /**
     * Filled with two GenderOption entries in onCreate.
     */
    private List<GenderOption> sexOptions = new ArrayList<>();

    /**
     * Offers the two sex labels in a dialog. The chosen label text is sent as the second
     * updateProfile argument; the index is not used. On code 200 that label becomes both the
     * displayed and the cached sex.
     */
    private void showSexPicker() {
        BottomMenu.build(getActivity()).setAlign(BaseDialog.ALIGN.DEFAULT).setTitle("选择性别")
                .setMenuTextList(new String[]{"男", "女"}).setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                TipDialog.showWait(getActivity(), "");
                ApiClient.getInstance().updateProfile("", text, "", getRequestTag(), new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result.getCode() == 200) {
                            mUserSex.setText(text);
                            UserLogin.get().setSex(text).saveLoginInfo();
                        } else {
                            CommonUtils.showToast(getApplicationContext(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(SystemException error) {
                        CommonUtils.showToast(getApplicationContext(), error.getMessage());
                        TipDialog.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        TipDialog.dismiss();
                    }
                });
            }
        }).setCancelable(true).setShowCancelButton(false).show();
    }

    /**
     * Lets the user pick an image, then uploads it as a multipart form field named "file" with
     * media type image/jpg and the file's own name. If the pick fails, only a toast is shown and
     * no request is sent.
     */
    private void uploadProfileImage() {
        ImagePicker.with(this).pick(new ImagePickCallback<FileData>() {
            @Override
            public void onSuccess(FileData data) {
                TipDialog.showWait(getActivity(), "");
                File imgFile = data.getFile();
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpg"), imgFile);
                MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("file", imgFile.getName(), imageBody);
                ApiClient.getInstance().uploadHeadImage(multipartBody, getRequestTag(), new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result.getCode() == 200) { //上传成功重新加载本地用户信息
                            // On code 200 the response data is cast to String and used as the new
                            // head URL. The same value is stored in UserLogin and loaded into the
                            // avatar. A LogoutEvent is posted after the image load starts.
                            UserLogin.get().setHeadUrl((String) result.getData()).saveLoginInfo();
                            Glide
                                    .with(getActivity())
                                    .load((String) result.getData())
                                    .error(getResources().getDrawable(R.drawable.ic_default_gril_head))
                                    .placeholder(getResources().getDrawable(R.drawable.ic_default_gril_head))
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                    .into(mUserProfile);
                            EventBus.getDefault().post(LogoutEvent.create());
                        } else {
                            CommonUtils.showToast(getApplicationContext(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(SystemException error) {
                        CommonUtils.showToast(getApplicationContext(), error.getMessage());
                        TipDialog.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        TipDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                CommonUtils.showToast(getApplicationContext(), error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Only RESULT_OK results are handled; any other result leaves the screen as it is. For 10001
     * the returned nickname is shown as is, because ChangeNicknameActivity has already cached it.
     * For 10002 the phone extra is passed through PhoneMasker.mask before it is shown. A
     * LogoutEvent is posted for every OK result, including request codes other than these two.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10001) {
                String nickname = data.getStringExtra("user_nickname");
                mUserNickname.setText(nickname);
            } else if (requestCode == 10002) {
                String phone = data.getStringExtra("user_phone");
                mUserPhone.setText(PhoneMasker.mask(phone));
            }
            EventBus.getDefault().post(LogoutEvent.create());
        }
    }
}
