/*
 * Runs the sign-in screen, which works in either password mode or SMS-code mode. Input is checked
 * locally first. A password login or a code request then goes through a slider verification
 * activity, and its result comes back in onActivityResult. Server replies go to handleLoginResult,
 * which may first log into the NetEase IM SDK, and then saveLoginInfo stores the profile in the
 * UserLogin singleton, sets a JPush alias and closes the screen. validateInput fills accountNumber
 * and password, and the later asynchronous callbacks read them, so validation must run before any
 * request. While the screen is alive it marks itself open in UserLogin and watches NIM for other
 * online clients.
 */
package com.midavia.ehospital.user.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SpanUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.midavia.ehospital.common.callback.InputCallbacks.ConfirmCallback;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.callback.UserInfoCallbacks.SaveCallback;
import com.midavia.ehospital.common.core.InputTextWatcher;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.common.ui.BaseActivity;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.InputValidator;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.event.UniMPEvent;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.AgreementServiceResponse;
import com.midavia.ehospital.data.model.me.UserInfo;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.midavia.ehospital.user.ui.activity.me.UserAgreementActivity;
import com.midavia.ehospital.user.ui.activity.other.SliderVerificationActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.ruffian.library.widget.RTextView;

import app.im.plus.base.context.AppContext;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录界面
 */
@Route(path = "/login/LoginActivity")
public class LoginActivity extends BaseActivity {

  @BindView(R.id.login_iv_agreement_select_btn)
  ImageView mIvAgreementSelectBtn;
  @BindView(R.id.tv_agreement_select)
  TextView tvAgreementSelect;
  @BindView(R.id.login_btn_back)
  TextView mBtnBack;//返回
  @BindView(R.id.login_et_account_number)
  EditText EtAccountNumber;//账号
  @BindView(R.id.login_et_password)//密码
  EditText EtPassword;
  @BindView(R.id.login_type_switch)
  RadioGroup mLoginTypeSwitch;//登录类型切换开关
  @BindView(R.id.login_btn_forget_password)
  Button mBtnForgetPsw;//忘记密码
  @BindView(R.id.login_btn_login)
  RTextView BtnLogin;//登录
  @BindView(R.id.login_changePwd_state)
  CheckBox mChangePwdState;//密码状态切换
  /**
   * Marked for ARouter injection under the key AccountNumber. initFromIntent copies a non-empty
   * value into the account box, and validateInput then overwrites it with the trimmed box text,
   * which the requests and saveLoginInfo use.
   */
  @Autowired(name = "AccountNumber")
  public String accountNumber;
  /**
   * Created once in setupListeners as a 60 s timer that ticks every second, and set back to null
   * by cancelCountDown.
   */
  private CodeCountDownTimer codeTimer;
  /**
   * Set only in the password-mode branch of validateInput, and sent later by loginWithPassword.
   */
  private String password;
  /**
   * When non-empty, a successful save sends the token to the uni mini program instead of setting
   * an activity result.
   */
  private String startFromPath;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    // Must come after setContentView, because binding looks up the views by id in the inflated
    // layout.
    ButterKnife.bind(this);
    startFromPath = getIntent().getStringExtra("start_from_path");
    //标识登录界面是否打开
    UserLogin.get().setOpenLogin(true);
    // Registers the NIM observer and creates the timer; onDestroy undoes both.
    setupListeners();
    initFromIntent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes what onCreate set up: the open flag, the running countdown and the NIM other-clients
    // registration. Cancelling the countdown stops later ticks from touching views of a destroyed
    // screen.
    UserLogin.get().setOpenLogin(false);
    cancelCountDown();
    NIMClient.getService(AuthServiceObserver.class).observeOtherClients(otherClientsObserver, false);
  }

  /**
   * 是否为验证码模式
   */
  private boolean isVerificationMode = false;
  //同意协议状态
  private boolean agreementChecked = false;

  /**
   * 验证输入
   */
  private boolean validateInput() {
    // The trimmed text replaces any injected value, so every later request uses what is currently
    // in the box.
    accountNumber = EtAccountNumber.getText().toString().trim();
    if (TextUtils.isEmpty(accountNumber)) {
      TipDialog.show(this, "请输入手机号", TipDialog.TYPE.WARNING);
      EtAccountNumber.requestFocus();
      return false;
    }

    //验证码模式
    if (mLoginTypeSwitch.getCheckedRadioButtonId() == R.id.login_type_switch_verification_btn) {
      // In code mode only the phone format and the agreement are checked here. The code itself is
      // checked in loginWithCode, so this branch also serves the get-code button while the box is
      // still empty.
      try {
        InputValidator.checkPhone(accountNumber, "请输入正确手机号");
        InputValidator.checkTrue(agreementChecked, "请先同意隐私政策和服务协议");
      } catch (SystemException e) {
        TipDialog.show(this, e.getMessage(), TipDialog.TYPE.WARNING);
        return false;
      }
      return true;
    }

    //密码模式
    password = EtPassword.getText().toString().trim();
    // The first check that throws decides the message. For example, a short password is reported
    // by the length check before the letters-and-digits rule is reached.
    try {
      InputValidator.checkPhone(accountNumber, "请输入正确手机号");
      InputValidator.checkNotEmpty(password, "请输入登录密码！");
      InputValidator.checkMinLength(password, 6, "密码长度必须大于6位");
      InputValidator.checkMaxLength(password, 16, "密码长度不能超过16位");
      InputValidator.checkLettersAndDigits(password, "密码必须同时包含数字和字母");
      InputValidator.checkValidChars(password, "密码包含非法字符，请重新输入");
      InputValidator.checkTrue(agreementChecked, "请先同意隐私政策和服务协议");
    } catch (SystemException e) {
      TipDialog.show(this, e.getMessage(), TipDialog.TYPE.WARNING);
      // Focus moves to the password box for every failure in this block, including a bad phone
      // number.
      EtPassword.requestFocus();
      return false;
    }

    return true;
  }

  /**
   * 定时验证码  60s
   */
  private class CodeCountDownTimer extends CountDownTimer {
    /**
     * Counts down on mBtnForgetPsw, which acts as the get-code button in code mode, and keeps it
     * unclickable until the countdown finishes.
     */
    public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      mBtnForgetPsw.setClickable(false);
      mBtnForgetPsw.setTextColor(Color.parseColor("#B6B6B6"));
      // Integer division truncates, so 59999 ms remaining shows as 59 seconds.
      mBtnForgetPsw.setText(String.format("%s秒后重新获取", millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
      mBtnForgetPsw.setText("获取验证码");
      mBtnForgetPsw.setClickable(true);
      // Restores the label, clickability and colour that onTick changed.
      mBtnForgetPsw.setTextColor(getActivity().getResources().getColor(R.color.text_blue_to_light_gray));
    }
  }


  /**
   * 取消验证码定时器
   */
  private void cancelCountDown() {
    // The null check lets this run repeatedly, for example from onDestroy after an earlier cancel.
    if (codeTimer != null) {
      codeTimer.cancel();
      codeTimer = null;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or empty results are ignored, so the user simply stays on the form.
    if (resultCode == Activity.RESULT_OK && data != null) {
      //滑块验证
      if (requestCode == 110) {
        // Tag matches the value openSliderVerification put on the request intent. It decides
        // whether the verification token is used to request an SMS code or to log in with the
        // password; any other tag is ignored.
        CodeJSResponse codeResponse = (CodeJSResponse) data.getSerializableExtra("CodeJSResponse");
        String Tag = data.getStringExtra("Tag");

        if ("ShortMsg".equals(Tag)) {
          //短信验证码
          requestVerificationCode(codeResponse);
        } else if ("Login".equals(Tag)) {
          //密码登录
          loginWithPassword(codeResponse);
        }

      } else if (requestCode == 111) {//注册成功返回
        // Result of request 111, which is used by both the register and the retrieve-password
        // screens. Each field is pre-filled only if a value came back, and the cursor is placed at
        // its end.
        String nAccountNumber = data.getStringExtra("phone");
        String Password = data.getStringExtra("password");

        if (!TextUtils.isEmpty(nAccountNumber)) {
          EtAccountNumber.setText(nAccountNumber);
          EtAccountNumber.setSelection(nAccountNumber.length());
        }

        if (!TextUtils.isEmpty(Password)) {
          EtPassword.setText(Password);
          EtPassword.setSelection(Password.length());
        }

      }
    }
  }

  /**
   * 发送短信
   *
   * @param jsSdkResponse 验证信息
   */
  private void requestVerificationCode(CodeJSResponse jsSdkResponse) {
    TipDialog.showWait(this, "加载中...");

    // accountNumber is the value validateInput stored before the slider opened.
    ApiClient.getInstance().sendSmsCode(6, accountNumber, jsSdkResponse, getRequestTag(),
        new ResultCallback<BaseResult>() {
          @Override
          public void onSuccess(BaseResult result) {
            TipDialog.dismiss();
            // A non-200 reply shows the server message and leaves the button free, without
            // starting the countdown.
            if (result.getCode() != 200) {
              MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
              return;
            }
            // The countdown starts only after the server has accepted the request.
            codeTimer.start();
            CommonUtils.showToast(getApplicationContext(), "检验码已发送，注意查收");
          }

          @Override
          public void onError(SystemException e) {
            CommonUtils.showToast(getApplicationContext(), e.getMessage());
            TipDialog.dismiss();
          }
        });
  }

  /**
   * 打开滑动解锁
   */
  private void openSliderVerification() {
    // Validation runs before the slider, so an invalid form never reaches verification. The
    // current mode decides which Tag is echoed back.
    if (!validateInput()) return;
    Intent intent = new Intent(this, SliderVerificationActivity.class);
    if (mLoginTypeSwitch.getCheckedRadioButtonId() == R.id.login_type_switch_verification_btn) {
      intent.putExtra("Tag", "ShortMsg");
    } else {
      intent.putExtra("Tag", "Login");
    }

    // Request code 110 routes the slider result to the Tag branch in onActivityResult.
    startActivityForResult(intent, 110);
  }


  /**
   * 从上页面初始化
   */
  private void initFromIntent() {
    if (!UserLogin.get().getLoginState()) {
      // When no one is logged in, the JPush alias is removed using the alias number that
      // saveLoginInfo stored earlier.
      JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
    }
    // When true, a successful save opens HomeActivity instead of returning a result.
    loginFromOther = getIntent().getBooleanExtra("login_from", false);

    if (!TextUtils.isEmpty(accountNumber)) {
      EtAccountNumber.setText(accountNumber);
      EtAccountNumber.setSelection(accountNumber.length());
    }
  }

  private boolean loginFromOther;

  private void setupListeners() {
    // Switching modes clears the box and swaps its hint, input type and masking.
    // isVerificationMode then stops the show-password toggle from reacting in code mode.
    mLoginTypeSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.login_type_switch_verification_btn://验证码
            mBtnForgetPsw.setText("获取验证码");
            // Codes are entered as digits and shown unmasked.
            EtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            EtPassword.setText("");
            EtPassword.setHint("请输入验证码");
            EtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            isVerificationMode = true;
            break;
          case R.id.login_type_switch_account_btn://密码
            mBtnForgetPsw.setText("忘记密码?");
            EtPassword.setHint("请输入密码");
            EtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            EtPassword.setText("");
            EtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            isVerificationMode = false;
            break;
        }
      }
    });

    mChangePwdState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {//显示密码
          EtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {//隐藏密码
          EtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        EtPassword.setSelection(EtPassword.getText().length());//光标放在输入框的后面
      }
    });

    // In password mode the show-password toggle is visible only while the box has text; onChanged
    // leaves it untouched in code mode, and onReset always hides it.
    EtPassword.addTextChangedListener(new InputTextWatcher(new ConfirmCallback<CharSequence>() {
      @Override
      public void onChanged(CharSequence data) {
        if (!isVerificationMode) {
          if (TextUtils.isEmpty(EtPassword.getText().toString())) {
            mChangePwdState.setVisibility(View.INVISIBLE);
          } else {
            mChangePwdState.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onReset(CharSequence data) {
        mChangePwdState.setVisibility(View.INVISIBLE);
      }
    }));
    //添加定时发送
    codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
    //注册用户登录监听
    NIMClient.getService(AuthServiceObserver.class).observeOtherClients(otherClientsObserver, true);


    // Builds the agreement sentence from clickable spans. The first span toggles the same state as
    // the image button, and the other two open the service agreement and the privacy policy by
    // key.
    SpanUtils.with(tvAgreementSelect).append("我已阅读并同意")
        .setClickSpan(getActivity().getResources().getColor(R.color.color_33), false, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The icon's selected state and agreementChecked must flip together, because the icon
            // shows the state and validateInput reads the flag.
            mIvAgreementSelectBtn.setSelected(!mIvAgreementSelectBtn.isSelected());
            agreementChecked = !agreementChecked;
          }
        }).append("《服务协议》")
        .setClickSpan(getActivity().getResources().getColor(R.color.app_theme), false, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openAgreement("u_service_agreement");
          }
        }).append("和").setForegroundColor(getActivity().getResources().getColor(R.color.color_33))
        .append("《隐私政策》")
        .setClickSpan(getActivity().getResources().getColor(R.color.app_theme), false, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openAgreement("u_privacy_policy");
          }
        }).create();
  }

  /**
   * 打开服务协议和隐私政策
   *
   * @param serviceKey 协议标识
   */
  private void openAgreement(String serviceKey) {
    TipDialog.showWait(this, "加载中...");
    ApiClient.getInstance().getAgreement(serviceKey, getRequestTag(), new ResultCallback<BaseResult<AgreementServiceResponse>>() {
      @Override
      public void onSuccess(BaseResult<AgreementServiceResponse> result) {
        TipDialog.dismiss();
        // A 200 reply with no data means nothing is configured for that key; otherwise the
        // document's name and text go to UserAgreementActivity.
        if (result.getCode() == 200) {
          if (result.getData() == null) {
            MessageDialog.show(getActivity(), "", "暂未配置", "知道了", null);
            return;
          }
          UserAgreementActivity.startActivity(getActivity(),result.getData().getServiceName(),result.getData().getServiceAgreement());
        } else {
          MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
        }
      }

      @Override
      public void onError(SystemException e) {
        TipDialog.dismiss();
        CommonUtils.showToast(getApplicationContext(), e.getMessage());
      }
    });
  }

  /**
   * Written by the kick callback once the NIM request completes.
   */
  boolean otherClientKicked = false;

  /** 踢掉其他端登录 */
  private boolean kickOtherClient(OnlineClient client) {
    RequestCallback<Void> callback = new RequestCallback<Void>() {
      @Override
      public void onSuccess(Void param) {
        otherClientKicked = true;
      }

      @Override
      public void onFailed(int code) {
        otherClientKicked = false;
      }

      @Override
      public void onException(Throwable exception) {
        otherClientKicked = false;
      }
    };

    AuthService service = NIMClient.getService(AuthService.class);
    // Asks NIM to sign out the given client, and the callback records the outcome in
    // otherClientKicked. The only caller ignores the return value.
    service.kickOtherClient(client).setCallback(callback);
    return otherClientKicked;
  }


  /** 用户已登录的观察者 */
  Observer<List<OnlineClient>> otherClientsObserver = new Observer<List<OnlineClient>>() {

    @Override
    public void onEvent(List<OnlineClient> onlineClients) {
      // size == 0,离线
      if (onlineClients == null || onlineClients.size() == 0) {
        return;
      }
      // Only the first listed client is examined, and it is kicked only when its type is 1 or 2.
      OnlineClient client = onlineClients.get(0);
      int clientType = client.getClientType();
      // 仅踢掉类型为1、2的其他端
      if (clientType == 1 || clientType == 2) {
        kickOtherClient(client);
      }
    }
  };

  /**
   * 保存登录信息
   *
   * @param userInfo 用户信息
   */
  private void saveLoginInfo(UserInfo userInfo, String token) {
    //设置随机极光别名
    int randomNum = (int) (Math.random() * 10 + 1);
    // (int)(Math.random() * 10 + 1) falls in 1..10; for example, 0.37 gives 4.7, which becomes 4.
    // The number is stored so that initFromIntent can later delete the alias with it, and it is
    // also passed to setAlias.
    UserLogin.get().setJPushAliasNum(randomNum);
    UserLogin.get().setUserName(userInfo.getName())
        .setNickName(userInfo.getNickName())
        .setPhone(userInfo.getPhone())
        .setPhoneTm(userInfo.getPhoneTm())
        .setUserId(userInfo.getId())
        .setYxToken(userInfo.getYxToken())
        .setHospitalId(userInfo.getHospitalId())
        .setHospitalName(userInfo.getHospitalName())
        .setToken(token)
        .setHeadUrl(userInfo.getIcon())
        .setBirthday(userInfo.getBirthday())
        .setSex(userInfo.getSex())
        .setAccountNumber(accountNumber);

    // The alias is the user id, registered under the random number.
    JPushInterface.setAlias(getApplicationContext(), randomNum, userInfo.getId());
    // The save is asynchronous, and the screen closes only after it succeeds. On success the
    // target is chosen in order: home if loginFromOther is set, otherwise the mini program event
    // if startFromPath is set, otherwise RESULT_OK to the caller.
    UserLogin.get().saveInfo(new SaveCallback() {
      @Override
      public void onSuccess() {
        if (loginFromOther) {
          CommonUtils.startActivity(getActivity(), HomeActivity.class);
          loginFromOther = false;
        } else {
          if (!TextUtils.isEmpty(startFromPath)) {
            JSONObject event = new JSONObject();
            try {
              event.put("search_token", token);
              DCUniMPSDK.getInstance().sendUniMPEvent("GlobalEvent", event);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            setResult(Activity.RESULT_OK);
          }
        }

        // Every successful path posts this event and broadcasts a refresh before finishing,
        // whichever target was chosen.
        EventBus.getDefault().post(LogoutEvent.create());
        //广播通知uniapp刷新
        BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast("com.midavia.ehospital.user.app.uniapp",
          UniMPEvent.getNewInstance("onRefreshEvent", null));
        finish();
      }

      @Override
      public void onError(Throwable e) {
        // After a failed save the partly filled UserLogin is cleared, so no half session remains
        // and the user stays on the screen.
        UserLogin.get().clear();
        TipDialog.dismiss();
        CommonUtils.showToast(getApplicationContext(), e.getMessage());
      }
    });
  }

  @OnClick({
      R.id.login_btn_register,//注册
      R.id.login_btn_forget_password,//忘记密码
      R.id.login_btn_login,//登录
      R.id.login_btn_back,//返回App界面
      R.id.login_iv_agreement_select_btn//同意隐私协议以及政策
  })
  public void onViewClicked(View view) {
    int id = view.getId();
    Intent intent = new Intent();
    if (id == R.id.login_btn_back) {
      onBackPressed();
    } else if (id == R.id.login_btn_register) {
      intent.setClass(getActivity(), RegisterActivity.class);
      // Request code 111 lets a completed registration pre-fill the phone and the password.
      startActivityForResult(intent, 111);
    } else if (id == R.id.login_iv_agreement_select_btn) {
      mIvAgreementSelectBtn.setSelected(!mIvAgreementSelectBtn.isSelected());
      agreementChecked = !agreementChecked;
    } else if (id == R.id.login_btn_forget_password) {
      // The same button means get-code in code mode, which goes through the slider with Tag
      // ShortMsg, and forgot-password in password mode.
      if (mLoginTypeSwitch.getCheckedRadioButtonId() == R.id.login_type_switch_verification_btn) {
        openSliderVerification();
      } else {//忘记密码
        intent.setClass(getActivity(), RetrievePswActivity.class);
        startActivityForResult(intent, 111);
      }

    } else if (id == R.id.login_btn_login) {
      //验证码登录
      if (mLoginTypeSwitch.getCheckedRadioButtonId() == R.id.login_type_switch_verification_btn) {
        // A code login calls the server directly. A password login first passes through the slider
        // and continues in onActivityResult with Tag Login.
        loginWithCode();
      } else {//密码登录
        openSliderVerification();
      }
    }
  }

  /**
   * 验证码登录
   */
  private void loginWithCode() {
    // validateInput does not look at the code box in code mode, so emptiness is checked here.
    if (!validateInput()) return;
    String code = EtPassword.getText().toString().trim();
    if (TextUtils.isEmpty(code)) {
      TipDialog.show(this, "请输入验证码", TipDialog.TYPE.WARNING);
      EtPassword.requestFocus();
      return;
    }
    TipDialog.showWait(this, "登录中...");

    // The token comes from the result envelope, not from the UserInfo data.
    ApiClient.getInstance().loginByCode(accountNumber, code, 6, getRequestTag(), new ResultCallback<BaseResult<UserInfo>>() {
      @Override
      public void onSuccess(BaseResult<UserInfo> result) {
        // A non-200 reply shows the server message, and nothing is saved.
        if (result.getCode() != 200) {
          TipDialog.dismiss();
          MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
          return;
        }
        UserInfo userInfo = result.getData();
        handleLoginResult(userInfo, result.getToken());
      }

      @Override
      public void onError(SystemException e) {
        LogUtils.error(tag, e);
        TipDialog.dismiss();
        TipDialog.show(getActivity(), "登录失败", TipDialog.TYPE.ERROR);
      }
    });
  }

  /**
   * 密码登录
   *
   * @param jsSdkResponse 验证信息
   */
  private void loginWithPassword(CodeJSResponse jsSdkResponse) {
    TipDialog.showWait(this, "登录中...");
    // Sends the values that validateInput stored before the slider opened, so edits made while the
    // slider was showing are not sent.
    ApiClient.getInstance().loginByPassword(accountNumber, password, jsSdkResponse, getRequestTag(), new ResultCallback<BaseResult<UserInfo>>() {
      @Override
      public void onSuccess(BaseResult<UserInfo> result) {
        if (result.getCode() != 200) {
          TipDialog.dismiss();
          MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
          return;
        }
        UserInfo userInfo = result.getData();
        handleLoginResult(userInfo, result.getToken());
      }

      @Override
      public void onError(SystemException e) {
        LogUtils.error(tag, e);
        TipDialog.dismiss();
        TipDialog.show(getActivity(), "登录失败", TipDialog.TYPE.ERROR);
      }
    });
  }

  Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
    @Override
    public void onEvent(StatusCode statusCode) {
      // Logs the numeric value of each online-status code it receives.
      LogUtils.info(tag, "云信在线状态监听：" + statusCode.getValue());
    }
  };


  public void handleLoginResult(UserInfo userInfo, String token) {
    // If the account needs no IM login, the profile is saved at once. Otherwise the IM login must
    // succeed before anything is saved.
    if (!userInfo.isNeedYxLoginFlag()) {
      saveLoginInfo(userInfo, token);
      return;
    }
    ChatLauncher.login(new LoginInfo(userInfo.getId(), userInfo.getYxToken()), new RequestCallback<LoginInfo>() {
      @Override
      public void onSuccess(LoginInfo param) {
        TipDialog.dismiss();
        LogUtils.info(tag, "云信登录成功");
        TipDialog.show(getActivity(), "登录成功", TipDialog.TYPE.SUCCESS);
        // The IM account id is set in both places before the session is saved.
        AppContext.setAccount(userInfo.getId());
        com.hykd.hospital.chat.cache.ChatUserCache.setAccount(userInfo.getId());
        saveLoginInfo(userInfo, token);
      }

      @Override
      public void onFailed(int code) {
        // If the IM login fails, nothing is saved, so the user stays on the screen and can retry.
        TipDialog.dismiss();
        LogUtils.info(tag, "云信登录失败：" + code);
        CommonUtils.showToast(getApplicationContext(), "云信登录失败：" + code);
      }

      @Override
      public void onException(Throwable exception) {
        TipDialog.dismiss();
        LogUtils.info(tag, exception.getMessage());
      }
    });
  }
}
