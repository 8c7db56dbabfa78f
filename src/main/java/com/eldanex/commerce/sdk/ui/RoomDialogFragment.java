/*
 * Builds the room's alert dialog from a type code and a message stored in the fragment arguments,
 * choosing the buttons by type and, for some types, ending the host RoomBaseActivity. onCreate
 * keeps the activity in roomActivity, and onCreateDialog picks the buttons and may set
 * dismiss2Finish. The button listeners and onDismiss then finish that activity. roomActivity is
 * set to null after each finish, so any later handler finds it null and does nothing.
 * setOnDismiss2Finish(false) sets keepActivity, which stops onDismiss from finishing even when a
 * type has set dismiss2Finish.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LiveDialogFragment;
import android.text.Html;
import android.widget.EditText;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.ui.GButton;
import com.eldanex.commerce.sdk.LiveSDKManager;

/**
 * 房间的各种弹出对话框 该对话框都会有一个确定，有的会有一个取消
 */
public class RoomDialogFragment extends LiveDialogFragment {

    /**
     * Argument keys; the type and message travel in the arguments Bundle, so they are available
     * again when the fragment is recreated.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_MSG = "msg";

    public static final int DIALOG_LIVE_ERROR = 10002;// 退房
    public static final int DIALOG_UNSUPPORT_ROOM = 10001;// 退房

    public static final int DIALOG_NORMAL_TIP = 1;// 普通提示框，只有一个确定按钮
    public static final int DIALOG_BE_STRIKED_OUT_ROOM = 4;// 被踢出房间
    public static final int DIALOG_FORBIT_CHAT = 5;//禁言
    public static final int DIALOG_FORBIT_IP = 6;//禁言IP

    public static final int DIALOG_FORBID_ENTER_ROOM = 9;// 禁止用户进入房间
    public static final int DIALOG_FORBID_ENTER_ROOM_GUEST = 10;// 禁止游客进入房间

    public static final int DIALOG_3G_PROMT_SET_SAVE_FLOW = 11;// 3G下提示用户设置省流量
    public static final int DIALOG_OPEN_VIDEO_PROMT_COST_FLOW = 12;// 3G下提示用户消耗流量打开视频

    public static final int DIALOG_CONCERT_CONFIRM = 13;// 演唱会确认对话框，只有一个确定按钮
    public static final int DIALOG_CONCERT_BUY_TICKET = 14;// 演唱会继续观看需要购票.

    public final static int DIALOG_OPEN_VIDEO_IN_FLOW = 15;//流量播放提示对话框

    private Handler handler;
    private RoomBaseActivity roomActivity;
    private EditText pwdEditText;
    private boolean dismiss2Finish = false;// 对话框消失的时候是否finish掉activity
    /**
     * Set only by setOnDismiss2Finish; otherwise it stays false and dismiss2Finish alone decides
     * in onDismiss.
     */
    private boolean keepActivity;

    /**
     * For DIALOG_LIVE_ERROR and DIALOG_NORMAL_TIP, msg must not be null, because those cases call
     * toString() on it.
     */
    public static RoomDialogFragment newInstance(int type, String msg) {
        RoomDialogFragment fragment = new RoomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putString(EXTRA_MSG, msg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * false keeps the activity open even for the types that set dismiss2Finish in onCreateDialog,
     * which may run after this call.
     */
    public void setOnDismiss2Finish(boolean dismiss2finish) {
        this.dismiss2Finish = dismiss2finish;
        this.keepActivity = !dismiss2finish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // The host activity must be a RoomBaseActivity; any other host makes this cast throw
        // ClassCastException.
        roomActivity = (RoomBaseActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int type = bundle.getInt(EXTRA_TYPE);
        CharSequence msg = bundle.getString(EXTRA_MSG);
        GAlertDialog.Builder qiqiBuilder = new GAlertDialog.Builder(getActivity());
        // Types that have no case here, and the two flow types whose cases are empty, get only the
        // message with no button set by this method.
        switch (type) {
            case DIALOG_BE_STRIKED_OUT_ROOM:
            case DIALOG_FORBIT_IP: {
                // qiqiBuilder is a GAlertDialog.Builder, so the overload that takes that type is
                // chosen: an OK negative button that finishes the activity.
                setDialogNegativeButtonFinishBtn(qiqiBuilder, R.string.btn_ok);
                dismiss2Finish = true;
            }
            break;
            case DIALOG_FORBID_ENTER_ROOM:
                buildForbidEnterRoomDialog(qiqiBuilder, R.string.btn_ok);
                dismiss2Finish = true;
                break;
            case DIALOG_FORBID_ENTER_ROOM_GUEST:
                buildForbidEnterRoomDialog(qiqiBuilder, R.string.sdk_text_login);
                dismiss2Finish = true;
                break;
            case DIALOG_LIVE_ERROR:
                // This OK button has no listener here, so leaving the room depends on onDismiss
                // with dismiss2Finish set.
                qiqiBuilder.setPositiveButton(getActivity().getString(R.string.btn_ok));
                // Full-width "！" is removed before HTML parsing, so "error！" becomes "error"; the
                // parsed Spanned then goes to setMessage.
                msg = msg.toString().replace("！", "");// 去除字符串中含有的"！"
                msg = Html.fromHtml(msg.toString());
                dismiss2Finish = true;
                break;
            case DIALOG_UNSUPPORT_ROOM:
                buildForbidEnterRoomDialog(qiqiBuilder, R.string.btn_ok);
                dismiss2Finish = true;
                break;
            case DIALOG_NORMAL_TIP:
                qiqiBuilder.setPositiveButton(getActivity().getString(R.string.btn_ok));
                String msgString = msg.toString();
                // The resource strings come from the application context, and the message is
                // compared with them as exact strings.
                String msgSendFail30Second = LiveSDKManager.getInstance().getApplication().getString(R.string.sdk_msg_send_fail_30_second);
                String msgSendFast = LiveSDKManager.getInstance().getApplication().getString(R.string.sdk_msg_send_fast);

                // On an exact match the message is rebuilt as the send-fail text, a space, then
                // the matched text; any other message is shown unchanged.
                if (msgString.equals(msgSendFail30Second)) {
                    msg = LiveSDKManager.getInstance().getApplication().getString(R.string.sdk_msg_send_fail) + " " + LiveSDKManager.getInstance().getApplication().getString(R.string.sdk_msg_send_fail_30_second);
                } else if (msgString.equals(msgSendFast)) {
                    msg = LiveSDKManager.getInstance().getApplication().getString(R.string.sdk_msg_send_fail) + " " + LiveSDKManager.getInstance().getApplication().getString(R.string.sdk_msg_send_fast);
                }

                // The shown text comes from the composed message with full-width "！" removed,
                // parsed as HTML.
                msg = Html.fromHtml(msg.toString().replace("！", ""));
                break;
            case DIALOG_FORBIT_CHAT:
                // For the mute notice, OK closes only the dialog and leaves the room open.
                qiqiBuilder.setPositiveButton(getActivity().getString(R.string.btn_ok));
                break;
            case DIALOG_3G_PROMT_SET_SAVE_FLOW:
                break;
            case DIALOG_OPEN_VIDEO_PROMT_COST_FLOW:
                break;
            case DIALOG_CONCERT_CONFIRM:// 只有一个确定按钮
                // The same finish-on-OK dialog as the entry bans, but labelled with btn_confirm.
                buildForbidEnterRoomDialog(qiqiBuilder, R.string.btn_confirm);
                dismiss2Finish = true;
                break;
        }

        // msg is a String here or, for the HTML-parsed types, a Spanned.
        qiqiBuilder.setMessage(msg);
        GAlertDialog qiqiDialog = qiqiBuilder.create();
        qiqiDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Types that get only a negative button may have no positive button, hence the
                // null check; the cast expects GAlertDialog to return a GButton.
                GButton btn = (GButton) ((GAlertDialog) dialog).getPositiveBtn();
                if (btn != null) {
                    btn.setSingleLine(true);
                }
            }
        });
        return qiqiDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // keepActivity overrides dismiss2Finish; a null roomActivity means a button handler has
        // already finished the activity.
        if (dismiss2Finish && !keepActivity && roomActivity != null) {
            roomActivity.finish();
            roomActivity = null;
        }
    }

    private void setDialogNegativeButtonFinishBtn(AlertDialog.Builder builder, int btnTextResId) {
        builder.setNegativeButton(btnTextResId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (roomActivity != null) {
                    roomActivity.finish();
                    roomActivity = null;
                }
            }
        });
    }

    /**
     * Shared by the unsupported-room, both entry-ban and concert-confirm types.
     */
    private void buildForbidEnterRoomDialog(final GAlertDialog.Builder builder, int btnTextResId) {
        builder.setPositiveButton(getActivity().getString(btnTextResId));
        // A single listener for the whole dialog; it acts only on BUTTON_POSITIVE and ignores any
        // other button.
        builder.setOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (roomActivity != null) {
                            roomActivity.finish();
                            roomActivity = null;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Counterpart for the negative button; its listener acts only on BUTTON_NEGATIVE.
     */
    private void setDialogNegativeButtonFinishBtn(final GAlertDialog.Builder builder, int btnTextResId) {
        builder.setNegativeButton(getActivity().getString(btnTextResId));
        builder.setOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (roomActivity != null) {
                            roomActivity.finish();
                            roomActivity = null;
                        }
                        break;
                }
            }
        });
    }
}
