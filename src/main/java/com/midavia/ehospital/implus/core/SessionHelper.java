/*
 * Sets up the app's IM chat screens on top of the NIM SDK and ChatLauncher. Setup registers the
 * custom attachment parser, the message view holders, the session listener, the forward and revoke
 * filters and the revoke observer, and installs the default P2P, team and recent-contact
 * customizations; it runs either through the constructor reached by get() or through init().
 * startP2PSession picks one of two customizations: the shared plain one, or, for patientType 2, a
 * consult customization rebuilt on each call. The consult customization fetches consult details in
 * the background and offers bottom buttons that broadcast the shared chat model. Static state
 * (mUserChatInfoModel, detailsDesInfo, popupMenu, menuItemList and the lazily built
 * customizations) is shared by every session opened here.
 */
package com.midavia.ehospital.implus.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.im.plus.base.context.AppContext;
import app.im.plus.base.popup.ConsultDetailPopupWindow;

import com.blankj.utilcode.util.ActivityUtils;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.data.UserConfig;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.chat.ConsultDetailsInfo;
import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.midavia.ehospital.hospital_im_plus.R;
import com.midavia.ehospital.im.api.model.recent.RecentCustomization;
import com.midavia.ehospital.im.api.model.session.SessionCustomization;
import com.midavia.ehospital.im.api.model.session.SessionEventListener;
import com.midavia.ehospital.im.api.model.session.SessionViewType;
import com.midavia.ehospital.im.api.wrapper.NimMessageRevokeObserver;
import com.midavia.ehospital.im.business.session.actions.BaseAction;
import com.midavia.ehospital.im.business.session.actions.ImageAction;
import com.midavia.ehospital.im.business.session.helper.SessionCacheHelper;
import com.midavia.ehospital.im.business.session.helper.SessionNotificationHelper;
import com.midavia.ehospital.im.business.session.module.MessageForwardFilter;
import com.midavia.ehospital.im.business.session.module.MessageRevokeFilter;
import com.midavia.ehospital.im.business.session.module.MultiRetweetCreator;
import com.midavia.ehospital.im.common.ui.popupmenu.ChatPopupMenu;
import com.midavia.ehospital.im.common.ui.popupmenu.MoreMenuItem;
import com.midavia.ehospital.im.common.util.sys.TimeFormatUtil;
import com.midavia.ehospital.im.core.ui.dialog.AlertDialogBuilder;
import com.midavia.ehospital.im.core.ui.dialog.ConfirmDialog;
import com.midavia.ehospital.im.impl.customization.DefaultRecentCustomization;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.im.kit.callback.MultiRetweetCallback;
import com.midavia.ehospital.implus.actions.TakePhotoAction;
import com.midavia.ehospital.implus.core.extension.CustomAttachParser;
import com.midavia.ehospital.implus.core.extension.CustomAttachment;
import com.midavia.ehospital.implus.core.extension.MultiRetweetAttachment;
import com.midavia.ehospital.implus.core.extension.RTSAttachment;
import com.midavia.ehospital.implus.core.extension.SnapChatAttachment;
import com.midavia.ehospital.implus.core.extension.StickerAttachment;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderAVChat;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderDefCustom;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderFile;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderMultiRetweet;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderRTS;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderSnapChat;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderSticker;
import com.midavia.ehospital.implus.core.viewholder.MsgViewHolderTip;
import com.midavia.ehospital.implus.ui.activity.AckMsgInfoActivity;
import com.midavia.ehospital.implus.ui.activity.MessageHistoryActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话窗口的定制注册与启动。
 */
public class SessionHelper {
    /**
     * Chat model of the latest P2P session started here. Both startP2PSession and
     * getMyP2pCustomization assign it. The consult bottom buttons write doctorId, orgCode and tag
     * into this object and broadcast it, so starting another session before a button is pressed
     * changes what that button sends.
     */
    private static UserChatInfoModel mUserChatInfoModel;
    // 菜单项标识
    private static final int ACTION_HISTORY_QUERY_PERSIST_CLEAR = 0;
    /**
     * The ACTION values are the tags that getMoreMenuItems gives each MoreMenuItem and that the
     * listener's switch matches on. They must stay distinct: two equal values would send two menu
     * rows to the same case.
     */
    private static final int ACTION_HISTORY_QUERY_NOT_PERSIST_CLEAR = 1;
    private static final int ACTION_SEARCH_MESSAGE = 2;
    private static final int ACTION_CLEAR_MESSAGE_RECORD = 3;
    private static final int ACTION_CLEAR_MESSAGE_NOT_RECORD = 4;
    private static final int ACTION_CLEAR_MESSAGE = 5;
    public static final boolean USE_LOCAL_ANTISPAM = true;
    //菜单选项
    private static List<MoreMenuItem> menuItemList;
    /**
     * Reused by initPopuptWindow as long as the same context opens the menu again. It holds
     * menuItemList by reference, so the list is refilled rather than replaced.
     */
    private static ChatPopupMenu popupMenu;
    //点击时响应item
    private static ChatPopupMenu.PopupMenuListener listener = new ChatPopupMenu.PopupMenuListener() {
        @Override
        public void onMoreMenuClick(MoreMenuItem item) {
            // Session id, type and context come from the clicked item itself. That lets the one
            // shared listener act on whichever session last filled the menu list.
            final String sessionId = item.getSessionId();
            final SessionTypeEnum sessionType = item.getSessionType();
            final Context context = item.getContext();
            switch (item.getTag()) {
                case ACTION_HISTORY_QUERY_PERSIST_CLEAR:

                    // Both history entries open MessageHistoryActivity for the same session. They
                    // differ only in the flag passed: true for the first menu row, false for the
                    // second.
                    MessageHistoryActivity.start(context, sessionId, sessionType, true);
                    break;
                case ACTION_HISTORY_QUERY_NOT_PERSIST_CLEAR:
                    MessageHistoryActivity.start(context, sessionId, sessionType, false);
                    break;
                case ACTION_SEARCH_MESSAGE:

                    break;
                case ACTION_CLEAR_MESSAGE_RECORD:
                    // Both local-clear entries show the same confirmation. They call
                    // clearChattingHistory with false in this case and true in the next;
                    // cancelling clears nothing.
                    ConfirmDialog.createOkCancelDialog(context, null, "确定要清空吗？", true, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void doOkAction() {
                            NIMClient.getService(MsgService.class)
                                    .clearChattingHistory(sessionId, sessionType, false);
                            // After the SDK call, SessionCacheHelper is told that this session id
                            // was cleared. Every clear path here, local or cloud, does this.
                            SessionCacheHelper.getInstance().notifyClearMessages(sessionId);
                        }

                        @Override
                        public void doCancelAction() {
                        }
                    }).show();
                    break;
                case ACTION_CLEAR_MESSAGE_NOT_RECORD:
                    ConfirmDialog.createOkCancelDialog(context, null, "确定要清空吗？", true, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void doOkAction() {
                            NIMClient.getService(MsgService.class)
                                    .clearChattingHistory(sessionId, sessionType, true);
                            SessionCacheHelper.getInstance().notifyClearMessages(sessionId);
                        }

                        @Override
                        public void doCancelAction() {
                        }
                    }).show();
                    break;
                case ACTION_CLEAR_MESSAGE:
                    // The cloud clear dialog offers three choices. The first calls
                    // clearServerHistory with its flag false and the second with it true, both
                    // passing an empty extension string. The third only closes the dialog.
                    String tips = context.getString(R.string.cloud_message_clear_tips);
                    final AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    builder.setTitleText(tips);

                    builder.addItem("确定", () -> {
                        NIMClient.getService(MsgService.class).clearServerHistory(sessionId, sessionType,
                                false, "");
                        SessionCacheHelper.getInstance().notifyClearMessages(sessionId);
                    });

                    builder.addItem(context.getString(R.string.sure_sync), () -> {
                        NIMClient.getService(MsgService.class).clearServerHistory(sessionId, sessionType,
                                true, "");
                        SessionCacheHelper.getInstance().notifyClearMessages(sessionId);
                    });
                    builder.addItem("取消", () -> {

                    });

                    builder.show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * ****************************** 会话窗口  ***************************************
     */
    private static SessionCustomization p2pCustomization;
    private static RecentCustomization recentCustomization;
    private static SessionCustomization robotCustomization;
    private static SessionCustomization normalTeamCustomization;
    private static SessionCustomization advancedTeamCustomization;
    /**
     * Rebuilt on every patientType 2 session start by getMyP2pCustomization. The other
     * customization fields are built once and then reused.
     */
    private static SessionCustomization myP2pCustomization;
    /**
     * Cleared when a patientType 2 session starts and written only by a 200 consult-details
     * response. It is read by the description popup and the bottom buttons.
     */
    private static ConsultDetailsInfo detailsDesInfo;
    /**
     * Single instance created lazily by get(). Creating it runs the registrations in the
     * constructor.
     */
    private static SessionHelper mSessionHelper;

    private SessionHelper() {
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        // 注册各种扩展消息类型的显示ViewHolder
        registerViewHolders();
        // 注册会话窗口监听器
        setSessionListener();
        // 注册消息转发过滤器和消息撤回过滤器
        registerMsgForwardFilter();
        // Both filters are stored in ChatLauncher, so they apply to every chat screen opened
        // afterwards, not only to sessions started through this class.
        registerMsgRevokeFilter();
        // 注册自定义消息撤回通知处理
        registerMsgRevokeObserver();
        // IM会话窗口的定制初始化
        ChatLauncher.setCommonP2PSessionCustomization(getP2pCustomization());
        // Passing null makes getTeamCustomization build both team customizations and return the
        // normal one. startTeamSession later passes that same object.
        ChatLauncher.setCommonTeamSessionCustomization(getTeamCustomization(null));
        ChatLauncher.setRecentCustomization(getRecentCustomization());

    }

    /**
     * Creates the instance on the first call only; later calls return it without registering
     * anything again.
     */
    public static SessionHelper get() {
        if (mSessionHelper == null) {
            mSessionHelper = new SessionHelper();
        }
        return mSessionHelper;
    }

    // 与构造方法相同的注册和定制初始化
    public static void init() {
        // Performs the same registrations as the constructor but leaves mSessionHelper untouched.
        // A later get() therefore still constructs the instance and registers a second time.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        registerViewHolders();
        setSessionListener();
        registerMsgForwardFilter();
        registerMsgRevokeFilter();
        registerMsgRevokeObserver();
        ChatLauncher.setCommonP2PSessionCustomization(getP2pCustomization());
        ChatLauncher.setCommonTeamSessionCustomization(getTeamCustomization(null));
        ChatLauncher.setRecentCustomization(getRecentCustomization());
    }


    /**
     * The popup is created with the caller's context and reused while that context calls again.
     * menuItemList is the list the popup holds, so it is refilled in place rather than reassigned;
     * notifyData then shows the new session's items.
     */
    private static void initPopuptWindow(Context context, View view, String sessionId, SessionTypeEnum sessionType) {
        // A new popup and list are made when no popup exists yet or when the popup's content view
        // belongs to a different context, for example when another activity opens the menu.
        // Otherwise the old popup is reused with its list emptied.
        if (popupMenu == null || popupMenu.getContentView().getContext() != context) {
            menuItemList = new ArrayList<>();
            popupMenu = new ChatPopupMenu(context, menuItemList, listener);
        }
        menuItemList.clear();
        menuItemList.addAll(getMoreMenuItems(context, sessionId, sessionType));
        popupMenu.notifyData();
        popupMenu.show(view);


    }

    /**
     * Builds the six rows in a fixed order, each with its ACTION tag, the session id and type, and
     * the caller's context, which the listener later uses for dialogs. The labels are read through
     * the application context instead.
     */
    private static List<MoreMenuItem> getMoreMenuItems(Context context, String sessionId, SessionTypeEnum sessionType) {

        List<MoreMenuItem> list = new ArrayList<>();
        list.add(new MoreMenuItem(context, ACTION_HISTORY_QUERY_PERSIST_CLEAR,
                sessionId, sessionType, AppContext.getContext().getString(R.string.message_history_query_ingore)));
        list.add(new MoreMenuItem(context, ACTION_HISTORY_QUERY_NOT_PERSIST_CLEAR,
                sessionId, sessionType, AppContext.getContext().getString(R.string.message_history_query_remember)));
        list.add(new MoreMenuItem(context, ACTION_SEARCH_MESSAGE,
                sessionId, sessionType, AppContext.getContext().getString(R.string.message_search_title)));
        list.add(new MoreMenuItem(context, ACTION_CLEAR_MESSAGE_RECORD,
                sessionId, sessionType, AppContext.getContext().getString(R.string.message_clear_record)));
        list.add(new MoreMenuItem(context, ACTION_CLEAR_MESSAGE_NOT_RECORD,
                sessionId, sessionType, AppContext.getContext().getString(R.string.message_clear_not_record)));
        list.add(new MoreMenuItem(context, ACTION_CLEAR_MESSAGE,
                sessionId, sessionType, AppContext.getContext().getString(R.string.cloud_message_clear)));
        return list;
    }


    /**
     * Shows a wait dialog and requests the consult details for model.id. A response with code 200
     * stores its data in detailsDesInfo. Any other code shows the server message in a dialog and
     * leaves the field null, as getMyP2pCustomization cleared it just before.
     */
    private static void getConsultDetails(AppCompatActivity context, UserChatInfoModel model) {
        WaitDialog.show(context, "加载中...");
        //获取咨询详情
        ApiClient.getInstance().getConsultDetails(model.id,
                new ApiCallbacks.ResultCallback<BaseResult<ConsultDetailsInfo>>() {
                    @Override
                    public void onSuccess(BaseResult<ConsultDetailsInfo> result) {
                        if (result.getCode() != 200) {
                            MessageDialog.show(context, "", result.getMsg(), "知道了", null);
                            return;
                        }
                        // The buttons read this field on each click instead of copying it when
                        // they are built, so a click made after the response arrives sees the
                        // details.
                        detailsDesInfo = result.getData();
                    }

                    @Override
                    public void onError(@NonNull SystemException e) {
                        // On failure the error is logged and detailsDesInfo stays null, so the
                        // description button ignores clicks and the bottom buttons broadcast
                        // without doctorId or orgCode.
                        TipDialog.dismiss();
                        LogUtils.error("P2PMessageActivity", e);
                    }

                    @Override
                    public void onFinish() {
                        TipDialog.dismiss();
                    }
                });

    }

    /**
     * Records the model, starts the detail request and returns a consult customization built for
     * this call. Its buttons act on mUserChatInfoModel and detailsDesInfo as they are when
     * clicked.
     */
    private static SessionCustomization getMyP2pCustomization(final UserChatInfoModel model, final AppCompatActivity activity) {
        mUserChatInfoModel = model;
        // The request is asynchronous, so this method returns before detailsDesInfo is set. Until
        // a 200 response arrives, the field stays null, so no earlier consult's details show.
        detailsDesInfo = null;
        getConsultDetails(activity, model);

        // Clearing the field first means the null check below always passes. Each consult session
        // therefore gets a customization built from its own model, including the refillStatus
        // check.
        SessionHelper.myP2pCustomization = null;

        LogUtils.debug("***********.....", model.toString());

        if (SessionHelper.myP2pCustomization == null) {
            SessionHelper.myP2pCustomization = new SessionCustomization() {
                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }

                @Override
                public String getMessageDigest(IMMessage message) {
                    return getMsgDigest(message);
                }

                @Override
                public boolean isAllowSendMessage(final IMMessage message) {
                    return checkLocalAntiSpam(message);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // Handles only request code 4 with RESULT_OK. If the reason extra is missing,
                    // or is the create reason but carries an empty team id, the screen stays as it
                    // is. With a reason of "RESULT_EXTRA_REASON_CREATE" and a team id, the team
                    // chat opens and this activity finishes.
                    if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
                        String reason = data.getStringExtra("RESULT_EXTRA_REASON");
                        if (reason == null) {
                            return;
                        }

                        if (reason.equals("RESULT_EXTRA_REASON_CREATE")) {
                            String tid = data.getStringExtra("RESULET_EXTRA_DATA");
                            if (TextUtils.isEmpty(tid)) {
                                return;
                            }

                            startTeamSession(activity, tid);
                            activity.finish();
                        }
                    }
                }
            };

            // Consult chats offer picking an image, then taking a photo. The plain P2P
            // customization offers only taking a photo.
            ArrayList<BaseAction> actionList = new ArrayList<>();
            actionList.add(new ImageAction());
            actionList.add(new TakePhotoAction());

            myP2pCustomization.actions = actionList;
            myP2pCustomization.withSticker = true;

            // 定制associate button
            ArrayList<SessionCustomization.OptionsButton> associateButtons = new ArrayList<>();
            SessionCustomization.OptionsButton associateButton = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    // The details popup opens only after a 200 response has been stored; before
                    // that, clicks do nothing. While the popup is shown the button view stays
                    // selected, and dismissing the popup clears the selection.
                    if (detailsDesInfo != null) {
                        view.setSelected(true);
                        PopupWindow window = new ConsultDetailPopupWindow(context, detailsDesInfo);
                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                view.setSelected(false);
                            }
                        });
                        window.showAsDropDown(view);
                    }
                }
            };
            associateButton.iconId = R.drawable.selector_top_extand_arrow;
            associateButton.viewType = SessionViewType.SESSION_TEXT;
            associateButton.text = "病情描述";
            // Puts the arrow icon to the right of the "病情描述" label.
            associateButton.iconLocation = "right";

            associateButtons.add(associateButton);
            myP2pCustomization.buttons = associateButtons;

            // 定制底部按钮
            ArrayList<SessionCustomization.OptionsButton> outMenuButtons = new ArrayList<>();


            //立即评价
            SessionCustomization.OptionsButton evaluateButton = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {

                    // When details are loaded, the doctor id and org code are copied from them
                    // into the shared model. Tag 1 marks this as evaluation for whoever receives
                    // the bottom-operate broadcast, which carries the whole model.
                    if (detailsDesInfo != null) {
                        mUserChatInfoModel.doctorId = detailsDesInfo.getDoctorId();
                        mUserChatInfoModel.orgCode = detailsDesInfo.getOrgCode();
                    }

                    mUserChatInfoModel.tag = 1;

                    BroadcastHelper.getInstance(context)
                            .sendBroadcast("com.hykd.imagechat.bottomoperate", mUserChatInfoModel);

                    // The top activity is finished 700 ms after the broadcast is sent, not at
                    // once. ActivityUtils resolves the top activity only when the delayed task
                    // runs.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.getTopActivity().finish();
                        }
                    }, 700);


                }
            };


            evaluateButton.text = "立即评价";

            // 重新咨询
            SessionCustomization.OptionsButton reRefillButton = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {

                    if (detailsDesInfo != null) {
                        mUserChatInfoModel.doctorId = detailsDesInfo.getDoctorId();
                        mUserChatInfoModel.orgCode = detailsDesInfo.getOrgCode();
                    }

                    // Same flow as evaluation but with tag 3. The three bottom buttons differ only
                    // in this tag and, for continuing, in when the activity finishes.
                    mUserChatInfoModel.tag = 3;

                    BroadcastHelper.getInstance(context)
                            .sendBroadcast("com.hykd.imagechat.bottomoperate", mUserChatInfoModel);

                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.getTopActivity().finish();
                        }
                    }, 700);
                }
            };

            reRefillButton.text = "重新咨询";

            // 继续咨询
            SessionCustomization.OptionsButton renewButton = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {

                    if (detailsDesInfo != null) {
                        mUserChatInfoModel.doctorId = detailsDesInfo.getDoctorId();
                        mUserChatInfoModel.orgCode = detailsDesInfo.getOrgCode();
                    }

                    // Tag 2 marks continuing the consult. The activity is finished only if the pay
                    // info shows a fee, as checked below.
                    mUserChatInfoModel.tag = 2;

                    LogUtils.debug("打开支付界面=====", model.toString());
                    BroadcastHelper.getInstance(context)
                            .sendBroadcast("com.hykd.imagechat.bottomoperate", mUserChatInfoModel);

                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The top activity finishes only when extenPayInfo parses as JSON with
                            // consultFee above zero. With {"consultFee":30} it finishes, and with
                            // {"consultFee":0} it stays. A missing key makes optDouble return NaN,
                            // and 0 < NaN is false, so it stays. Text that is not JSON prints the
                            // exception and also leaves the activity open.
                            try {
                                JSONObject payInfo = new JSONObject(mUserChatInfoModel.extenPayInfo);
                                double consultFee = payInfo.optDouble("consultFee");
                                if (0 < consultFee) {
                                    ActivityUtils.getTopActivity().finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 700);


                }
            };

            renewButton.text = "继续咨询";


            // The bottom buttons depend on the logged-in user id. If it equals the literal
            // compared here, re-consulting is always shown and continuing only when refillStatus
            // is "1". Any other user gets evaluation followed by continuing.
            String currentUserId = UserConfig.getUserId();
            if ("6456081924657035264".equals(currentUserId)) {
                outMenuButtons.add(reRefillButton);
                if ("1".equals(mUserChatInfoModel.refillStatus)) {
                    outMenuButtons.add(renewButton);
                }
            } else {
                outMenuButtons.add(evaluateButton);
                outMenuButtons.add(renewButton);
            }

            // Assigning the list at the end means all three button objects exist here, but only
            // the ones added above are shown.
            myP2pCustomization.bottomActionButton = outMenuButtons;
        }
        return SessionHelper.myP2pCustomization;
    }

    /**
     * Built once and reused for every non-consult P2P session; it is also ChatLauncher's common
     * P2P customization. Its onActivityResult only defers to the base class.
     */
    private static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = new SessionCustomization() {
                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }

                @Override
                public String getMessageDigest(IMMessage message) {
                    return getMsgDigest(message);
                }

                @Override
                public boolean isAllowSendMessage(final IMMessage message) {
                    return checkLocalAntiSpam(message);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }
            };

             /*
             设置定制P2P聊天界面的更多类型的操作
             */
            ArrayList<BaseAction> actionList = new ArrayList<>();
            actionList.add(new TakePhotoAction());

            p2pCustomization.actions = actionList;


            p2pCustomization.withSticker = true;


            // 定制associate button
            ArrayList<SessionCustomization.OptionsButton> associateButtons = new ArrayList<>();
            // Empty lists for the top buttons and the bottom menu, so plain P2P chats show none of
            // the consult buttons.
            p2pCustomization.buttons = associateButtons;


            // 定制底部按钮
            ArrayList<SessionCustomization.OutMenuButton> outMenuButtons = new ArrayList<>();
            p2pCustomization.menuButtons = outMenuButtons;

        }
        return p2pCustomization;
    }

    /**
     * Builds the normal and advanced team customizations on the first call. Both open the
     * more-menu through initPopuptWindow and use the shared digest and anti-spam checks. Every
     * call returns normalTeamCustomization, whether tid is empty or not.
     */
    private static SessionCustomization getTeamCustomization(String tid) {
        if (normalTeamCustomization == null) {
            ArrayList<BaseAction> actionList = new ArrayList<>();
            SessionTeamCustomization.SessionTeamCustomListener customListener = new SessionTeamCustomization.SessionTeamCustomListener() {

                @Override
                public void onSelectedAccountsResult(ArrayList<String> selected) {

                }

                @Override
                public void onSelectedAccountFail() {

                }

                @Override
                public void initPopupWindow(Context context, View view, String sessionId, SessionTypeEnum sessionType) {
                    // The team screen's more-menu goes through the shared popup. Its session id
                    // and type end up in each MoreMenuItem, where the listener reads them.
                    SessionHelper.initPopuptWindow(context, view, sessionId, sessionType);
                }
            };
            normalTeamCustomization = new SessionTeamCustomization(customListener) {
                @Override
                public String getMessageDigest(IMMessage message) {
                    return getMsgDigest(message);
                }

                @Override
                public boolean isAllowSendMessage(final IMMessage message) {
                    return checkLocalAntiSpam(message);
                }
            };

            // Team chats get an empty action list.
            normalTeamCustomization.actions = actionList;
        }
        if (advancedTeamCustomization == null) {
            SessionTeamCustomization.SessionTeamCustomListener customListener = new SessionTeamCustomization.SessionTeamCustomListener() {

                @Override
                public void onSelectedAccountsResult(ArrayList<String> selected) {

                }

                @Override
                public void onSelectedAccountFail() {

                }

                @Override
                public void initPopupWindow(Context context, View view, String sessionId, SessionTypeEnum sessionType) {
                    SessionHelper.initPopuptWindow(context, view, sessionId, sessionType);
                }
            };
            advancedTeamCustomization = new SessionTeamCustomization(customListener) {
                @Override
                public String getMessageDigest(IMMessage message) {
                    return getMsgDigest(message);
                }

                @Override
                public boolean isAllowSendMessage(final IMMessage message) {
                    return checkLocalAntiSpam(message);
                }
            };
        }

        if (TextUtils.isEmpty(tid)) {
            return normalTeamCustomization;
        }

        return normalTeamCustomization;
    }

    private static SessionCustomization getRobotCustomization() {
        if (robotCustomization == null) {
            robotCustomization = new SessionCustomization() {
                @Override
                public String getMessageDigest(IMMessage message) {
                    return getMsgDigest(message);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }

                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return null;
                }
            };


            // 定制associate button
            ArrayList<SessionCustomization.OptionsButton> associateButtons = new ArrayList<>();
            SessionCustomization.OptionsButton associateButton = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    initPopuptWindow(context, view, sessionId, SessionTypeEnum.P2P);
                }
            };

            associateButton.iconId = R.drawable.nim_ic_messge_history;

            new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                }
            };

            associateButtons.add(associateButton);
            robotCustomization.buttons = associateButtons;
        }

        return robotCustomization;
    }

    /**
     * Built once. For audio and video call records it returns the same labels as the avchat branch
     * of getMsgDigest; other message types fall back to DefaultRecentCustomization.
     */
    private static RecentCustomization getRecentCustomization() {
        // 设置自定义消息的摘要消息，展示在最近联系列表的消息缩略栏上
        if (recentCustomization == null) {
            recentCustomization = new DefaultRecentCustomization() {
                @Override
                public String getDefaultDigest(RecentContact recent) {
                    switch (recent.getMsgType()) {
                        case avchat:
                            AVChatAttachment attachment = (AVChatAttachment) recent.getAttachment();
                            // A record counts as missed only if it came from another account. A
                            // missed call placed by the current account falls through to the plain
                            // label, for example "[视频电话]" for video.
                            if (attachment.getState() == AVChatRecordState.Missed && !recent.getFromAccount().equals(
                                    ChatLauncher.getAccount()
                            )) {
                                StringBuilder missString = new StringBuilder("[未接");
                                if (attachment.getType() == AVChatType.VIDEO) {
                                    missString.append("视频电话]");
                                } else {
                                    missString.append("音频电话]");
                                }

                                return missString.toString();
                            } else if (attachment.getState() == AVChatRecordState.Success) {
                                StringBuilder connectString = new StringBuilder();
                                if (attachment.getType() == AVChatType.VIDEO) {
                                    connectString.append("[视频电话]: ");
                                } else {
                                    connectString.append("[音频电话]: ");
                                }

                                connectString.append(TimeFormatUtil.formatDuration(attachment.getDuration()));
                                return connectString.toString();
                            } else if (attachment.getType() == AVChatType.VIDEO) {
                                return "[视频电话]";
                            } else {
                                return "[音频电话]";
                            }

                        default:
                            return super.getDefaultDigest(recent);
                    }
                }
            };
        }

        return recentCustomization;
    }

    /**
     * Maps each attachment class to the view holder that draws it and registers the tip view
     * holder. It then installs the merge-forward creator, so every setup path gets all of them
     * together.
     */
    private static void registerViewHolders() {
        ChatLauncher.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
        ChatLauncher.registerMsgItemViewHolder(AVChatAttachment.class, MsgViewHolderAVChat.class);
        ChatLauncher.registerMsgItemViewHolder(CustomAttachment.class, MsgViewHolderDefCustom.class);
        ChatLauncher.registerMsgItemViewHolder(StickerAttachment.class, MsgViewHolderSticker.class);
        ChatLauncher.registerMsgItemViewHolder(SnapChatAttachment.class, MsgViewHolderSnapChat.class);
        ChatLauncher.registerMsgItemViewHolder(RTSAttachment.class, MsgViewHolderRTS.class);
        ChatLauncher.registerMsgItemViewHolder(MultiRetweetAttachment.class, MsgViewHolderMultiRetweet.class);
        ChatLauncher.registerTipMsgViewHolder(MsgViewHolderTip.class);

        registerMultiRetweetCreator();
    }

    private static void registerMultiRetweetCreator() {
        ChatLauncher.setMultiRetweetCreator(new MultiRetweetCreator() {
            @Override
            public void create(List<IMMessage> selectedMsgs, boolean isMergeForward, MultiRetweetCallback callback) {
                // Passes the selected messages, the merge flag and the callback to
                // MessageHelper.createMultiRetweet unchanged.
                MessageHelper.createMultiRetweet(selectedMsgs, isMergeForward, callback);
            }
        });
    }

    /**
     * Of the listener's callbacks, only a click on an ack message has an effect: it opens
     * AckMsgInfoActivity for that message. The listener replaces any listener ChatLauncher held
     * before.
     */
    private static void setSessionListener() {
        SessionEventListener listener = new SessionEventListener() {

            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                if (message.getMsgType() == MsgTypeEnum.robot && message.getDirect() == MsgDirectionEnum.In && ((RobotAttachment) message.getAttachment()).isRobotSend()) {
                }
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {
            }

            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {
                AckMsgInfoActivity.start(context, message);
            }
        };

        ChatLauncher.setSessionListener(listener);
    }

    /**
     * Text and tip messages use their own content. Notifications take their text from
     * SessionNotificationHelper and return at once. The other listed types map to fixed bracketed
     * labels. Any unlisted type, custom included, gets "[自定义消息] " with a trailing space.
     */
    private static String getMsgDigest(IMMessage message) {
        String digest = "";
        switch (message.getMsgType()) {
            case text:
            case tip:
                digest = message.getContent();
                break;
            case image:
                digest = "[图片]";
                break;
            case video:
                digest = "[视频]";
                break;
            case audio:
                digest = "[语音消息]";
                break;
            case location:
                digest = "[位置]";
                break;
            case file:
                digest = "[文件]";
                break;
            case notification:
                return SessionNotificationHelper.getNotificationText(message.getSessionId(), message.getFromAccount(), (NotificationAttachment) message.getAttachment());
            case avchat:
                AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
                // Example: an incoming missed video call gives "[未接视频电话]". A successful audio call
                // gives "[音频电话]: " followed by TimeFormatUtil's formatting of its duration. Any
                // other state gives the bare video or audio label.
                if (attachment.getState() == AVChatRecordState.Missed && !message.getFromAccount().equals(ChatLauncher.getAccount())) {
                    StringBuilder missString = new StringBuilder("[未接");
                    if (attachment.getType() == AVChatType.VIDEO) {
                        missString.append("视频电话]");
                    } else {
                        missString.append("音频电话]");
                    }

                    digest = missString.toString();
                } else if (attachment.getState() == AVChatRecordState.Success) {
                    StringBuilder connectString = new StringBuilder();
                    if (attachment.getType() == AVChatType.VIDEO) {
                        connectString.append("[视频电话]: ");
                    } else {
                        connectString.append("[音频电话]: ");
                    }

                    connectString.append(TimeFormatUtil.formatDuration(attachment.getDuration()));

                    digest = connectString.toString();
                } else if (attachment.getType() == AVChatType.VIDEO) {
                    digest = "[视频电话]";
                } else {
                    digest = "[音频电话]";
                }
                break;
            case robot:
                digest = "[机器人消息]";
                break;
            default:

                digest = "[自定义消息] ";
        }

        return digest;
    }

    // 启动聊天
    public static void startP2PSession(final AppCompatActivity context
            , String account, UserChatInfoModel model) {
        // Stores the model, then delegates with a null anchor. The four-argument overload does not
        // store it, apart from getMyP2pCustomization doing so on the consult path.
        SessionHelper.mUserChatInfoModel = model;
        startP2PSession(context, account, null, model);
    }

    public static void startP2PSession(final AppCompatActivity context, String account, IMMessage anchor
            , UserChatInfoModel model) {
        LogUtils.debug("model.....", model.toString());
        // patientType 2 selects the consult customization, which also clears detailsDesInfo and
        // starts the details request. Any other value uses the shared plain P2P customization. The
        // model goes to ChatLauncher in both cases.
        if (model.patientType == 2) {
            ChatLauncher.startChatting(context, account, SessionTypeEnum.P2P, getMyP2pCustomization(model, context), anchor, model);
        } else {
            ChatLauncher.startChatting(context, account, SessionTypeEnum.P2P, getP2pCustomization(), anchor, model);
        }

    }

    public static void startTeamSession(Context context, String tid) {
        // Opens a team chat with no anchor message to scroll to.
        startTeamSession(context, tid, null);
    }

    // 启动群聊
    public static void startTeamSession(Context context, String tid, IMMessage anchor) {
        ChatLauncher.startTeamSession(context, tid, getTeamCustomization(tid), anchor);
    }

    public static void startTeamSession(Context context, String tid, Class<? extends Activity>
            backToClass, IMMessage anchor) {
        // Like the anchored team start, but through startChattingWithBack with a Team session type
        // and the activity class to return to.
        ChatLauncher.startChattingWithBack(context, tid, SessionTypeEnum.Team, getTeamCustomization(tid), backToClass, anchor);
    }

    // 检查本地反垃圾情况
    private static boolean checkLocalAntiSpam(final IMMessage message) {
        // Checks the content against the local anti-spam list, with "**" passed as the
        // replacement. A null result counts as operator 0, and unknown operators also let the
        // message through unchanged. Only operator 2 returns false and stops the send. Operator 1
        // overwrites the message content in place before sending.
        LocalAntiSpamResult result = NIMClient.getService(MsgService.class).checkLocalAntiSpam(message.getContent(), "**");
        int operator = result == null ? 0 : result.getOperator();
        switch (operator) {
            case 0:
                // 未命中反垃词，由过逻辑（正常发送）
                break;
            case 1:
                // 命中反垃规则，替换后发送
                message.setContent(result.getContent());
                break;
            case 2:
                // 命中反垃规则，不发送
                return false;
            case 3:
                // 命中反垃规则，继续发送，但标记该消息属于反垃消息
                message.setClientAntiSpam(true);
                break;
            default:
                break;
        }

        return true;
    }


    private static void registerMsgForwardFilter() {
        // Returning true keeps a message from being forwarded. That applies to custom messages
        // with a snap-chat or RTS attachment and to robot messages whose attachment says the robot
        // sent them; everything else can be forwarded. The robot check casts the attachment to
        // RobotAttachment.
        ChatLauncher.setMsgForwardFilter(new MessageForwardFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // 不支持类型
                if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() != null && (message.getAttachment() instanceof SnapChatAttachment || message.getAttachment() instanceof RTSAttachment)) {
                    return true;
                }

                // 机器人消息
                if (message.getMsgType() == MsgTypeEnum.robot && message.getAttachment() != null
                        && ((RobotAttachment) message.getAttachment()).isRobotSend()) {
                    return true;
                }

                return false;
            }
        });
    }


    private static void registerMsgRevokeFilter() {
        // Returning true blocks revoking. That applies to any message with an AVChat or RTS
        // attachment, whatever its type, and to every message in a session whose id equals the
        // current account.
        ChatLauncher.setMsgRevokeFilter(new MessageRevokeFilter() {

            @Override
            public boolean shouldIgnore(final IMMessage message) {
                // 音视频聊天
                if (message.getAttachment() != null && (message.getAttachment() instanceof AVChatAttachment || message.getAttachment() instanceof RTSAttachment)) {
                    return true;
                }

                // 与当前账号自己的会话
                if (AppContext.getAccount().equals(message.getSessionId())) {
                    return true;
                }

                return false;
            }
        });
    }

    private static void registerMsgRevokeObserver() {
        // Registers NimMessageRevokeObserver for revoke events; the true flag registers it, as in
        // NIM's observe methods. This runs on each setup path, once per call.
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(new NimMessageRevokeObserver(), true);
    }
}
