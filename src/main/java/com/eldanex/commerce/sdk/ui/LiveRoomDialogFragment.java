/*
 * Builds the dialog from the type and message kept in the arguments bundle and decides in
 * onCreateDialog whether dismissal finishes the host. An explicit setOnDismiss2Finish call wins
 * over the type default, which finishes for every type except the normal tip and forbid-chat ones.
 * onDismiss finishes the activity at most once by clearing the flag first.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LiveDialogFragment;
import android.text.Html;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;

/**
 * The room dialogs of LiveViewBuilder (whose host is any FragmentActivity, e.g. LivePageActivity):
 * a message with one OK button. A tip (type 1) only closes; the other types (kicked, refused...)
 * end the room, so their dismissal finishes the host unless setOnDismiss2Finish(false) was called.
 */
public class LiveRoomDialogFragment extends LiveDialogFragment {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_MSG = "msg";

    private boolean dismiss2Finish;
    /**
     * Records that the caller chose, so onCreateDialog keeps that choice instead of deriving one
     * from the type.
     */
    private boolean dismiss2FinishSet;

    public static LiveRoomDialogFragment newInstance(int type, String msg) {
        LiveRoomDialogFragment fragment = new LiveRoomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putString(EXTRA_MSG, msg);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismiss2Finish(boolean dismiss2finish) {
        this.dismiss2Finish = dismiss2finish;
        this.dismiss2FinishSet = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt(EXTRA_TYPE);
        String msg = getArguments().getString(EXTRA_MSG);
        if (!dismiss2FinishSet) {
            // DIALOG_NORMAL_TIP or DIALOG_FORBIT_CHAT gives false, so closing only closes; any
            // other type gives true.
            dismiss2Finish = type != RoomDialogFragment.DIALOG_NORMAL_TIP && type != RoomDialogFragment.DIALOG_FORBIT_CHAT;
        }
        GAlertDialog.Builder builder = new GAlertDialog.Builder(getActivity());
        builder.setPositiveButton(getActivity().getString(R.string.btn_ok));
        // A null message shows empty text; full-width exclamation marks are removed before the
        // text is read as HTML.
        builder.setMessage(Html.fromHtml(msg == null ? "" : msg.replace("！", "")));
        builder.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only dismisses; finishing is left to onDismiss, so it applies however the
                // dialog goes away.
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (dismiss2Finish && activity != null) {
            // Cleared first so a second dismissal does not call finish again.
            dismiss2Finish = false;
            activity.finish();
        }
    }
}
