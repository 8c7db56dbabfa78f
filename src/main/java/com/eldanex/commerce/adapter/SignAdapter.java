/*
 * Drives a sign-in reward list of daily cells. Each cell shows a gift image, an amount, a day
 * label and a background chosen by its draw state. Only a cell whose state is 0 can be tapped. A
 * tap records the cell index and sends a sign-in request, and the adapter, registered on the event
 * bus at construction, receives the SignInResolve result on the main thread. On success the
 * recorded cell becomes state 1, the list refreshes, events are posted and today's date is saved
 * for the current user.
 */
package com.eldanex.commerce.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.DotShowEvent;
import com.eldanex.commerce.bean.Sign;
import com.eldanex.commerce.bean.SignEvent;
import com.eldanex.commerce.bean.SignInResolve;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.widget.FrescoImgLoadLintener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View
        .OnClickListener {

    private Context mCtx;
    private List<Sign> mData;
    private static final String Tag = "SignAdapter";
    private HomeRequest homeRequest;
    /**
     * Index of the last claimed cell. The asynchronous sign-in result is applied to this index, so
     * a later tap before the result arrives moves the update to the newer cell.
     */
    private int clickItemIndex;
    /**
     * Suffixes used to switch a gift image URL between its png and gif forms.
     */
    private static final String GIFT_IMG_TYPE_PNG = "_7.png";
    private static final String GIFT_IMG_TYPE_GIF = "_9.gif";


    /**
     * Registers with the event bus here so onEventSignIn receives sign-in results.
     */
    public SignAdapter(List<Sign> datas, Context ctx) {
        mData = datas;
        mCtx = ctx;
        homeRequest = new HomeRequest();
        EventBusManager.getInstance().register(this);
    }

    /**
     * 由礼物图片地址得到对应的gif地址，png换成gif，gif原样返回，其他返回null
     */
    private String getGifUrl(String imgUrl) {
        String giftUrl = null;
        LogUtils.e(Tag, "imgUrl:" + imgUrl);
        if (imgUrl != null) {
            if (imgUrl.endsWith(GIFT_IMG_TYPE_PNG)) {
                // For example "x_7.png" becomes "x_9.gif". String.replace swaps every occurrence
                // of "_7.png" in the URL, not only the ending.
                giftUrl = imgUrl.replace(GIFT_IMG_TYPE_PNG, GIFT_IMG_TYPE_GIF);
            } else if (imgUrl.endsWith(GIFT_IMG_TYPE_GIF)) {
                giftUrl = imgUrl;
            }
        }
        return giftUrl;
    }

    /**
     * Gives day labels for positions 0 to 6. Any other position returns null, which bindData shows
     * as empty text.
     */
    private String getDayDescStr(int postion) {
        String retulVue = null;
        switch (postion) {
            case 0:
                retulVue = "第一天";
                break;
            case 1:
                retulVue = "第二天";
                break;
            case 2:
                retulVue = "第三天";
                break;
            case 3:
                retulVue = "第四天";
                break;
            case 4:
                retulVue = "第五天";
                break;
            case 5:
                retulVue = "第六天";
                break;
            case 6:
                retulVue = "第七天";
                break;
            default:

                break;
        }
        return retulVue;
    }

    /**
     * State 0 gets the claimable background, states 1 and 2 the signed one, and state 3 or any
     * unknown value the unsigned one.
     */
    private int getResId(int drawState) {
        int resId;
        switch (drawState) {
            case 0:
                resId = R.drawable.sign_item_bg_singing;
                break;
            case 1:
            case 2:
                resId = R.drawable.sign_item_bg_signed;
                break;
            case 3:
                resId = R.drawable.sign_item_bg_unsign;
                break;
            default:
                resId = R.drawable.sign_item_bg_unsign;
                break;
        }
        return resId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sign, parent,
                false);
        RecyclerView.ViewHolder holder = new SingItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SingItemHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    @Override
    public void onClick(View v) {
        // The tag is the int position that bindData set on the cell root, so the click maps back
        // to its Sign.
        int postion = (int) v.getTag();
        Sign sign = mData.get(postion);
        if (sign.getDrawState() == 0) {//只有能领的才能点
            clickItemIndex = postion;
            // Ids are trimmed before sending, so these getters must not return null.
            homeRequest.SignIn(sign.getGoodsId().trim(), sign.getBaseGoodsId().trim(), sign.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSignIn(SignInResolve resolve) {
        LogUtils.e(Tag,"==========>onEventSignIn:");
        if (resolve.isSuccess()) {
            // The tapped cell is marked as state 1, which also makes it no longer clickable.
            mData.get(clickItemIndex).setDrawState(1);
            notifyDataSetChanged();
            // Status 200 shows the server's reason text. Any other status on success refreshes the
            // indicator dots with the coin and goods flags, then shows the gift-success message.
            if (resolve.getStatus() == 200) {
                ToastUtils.showToast(mCtx, resolve.getReason());
            } else {
                //获取礼物成功，刷新小点
                LogUtils.e(Tag,"==========>onEventSignIn post event:"+resolve.iscoin()+":"+resolve.isgoods());
                EventBusManager.getInstance().post(new DotShowEvent(resolve.iscoin(), resolve
                        .isgoods()));
                ToastUtils.showToast(mCtx, R.string.sign_get_gift_success);
            }
            // The date is saved and SignEvent(4) is posted only on success. A failed result shows
            // a toast and changes nothing.
            cacheLatestSignDate();
            EventBusManager.getInstance().post(new SignEvent(4));
        } else {
            ToastUtils.showToast(mCtx, R.string.sign_get_gift_failed);
        }
    }

    private class SingItemHolder extends RecyclerView.ViewHolder {
        private TextView tvDayDesc, tvGifDesc;
        public SimpleDraweeView sdvGift;
        public boolean noGifRes;
        private ImageView ivItemBg, ivSignState;
        private View rootView;

        public SingItemHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            rootView = itemView.findViewById(R.id.rl_gif_container);
            rootView.setOnClickListener(SignAdapter.this);
            ivItemBg = (ImageView) itemView.findViewById(R.id.iv_item_bg);
            ivSignState = (ImageView) itemView.findViewById(R.id.iv_sign_state);
            sdvGift = (SimpleDraweeView) itemView.findViewById(R.id.sdv_gift_icon);
            tvGifDesc = (TextView) itemView.findViewById(R.id.tv_gift_desc);
            tvDayDesc = (TextView) itemView.findViewById(R.id.tv_day_des);

        }

        /**
         * Claimable cells (state 0) get white text and the rest use the color_666666 resource. The
         * sign-state icon stays INVISIBLE rather than GONE, so the layout keeps the same space.
         */
        public void bindData(int postion) {
            Sign data = mData.get(postion);
            sdvGift.setImageURI(data.getImgUrl());
            int resId = getResId(data.getDrawState());
            ivItemBg.setImageResource(resId);
            ivSignState.setVisibility(data.isSigned() ? View.VISIBLE : View.INVISIBLE);
            tvGifDesc.setTextColor(data.getDrawState() ==
                    0 ? mCtx.getResources().getColor(R.color.white) :
                    mCtx.getResources().getColor(R.color.color_666666));
            tvGifDesc.setText("+" + data.getDrawNum());
            String dayDesc = getDayDescStr(postion);
            tvDayDesc.setText(dayDesc == null ? "" : dayDesc);
            // The position is stored here so that SignAdapter.onClick can find the matching Sign.
            rootView.setTag(postion);
        }
    }

    /**
     * 保存最后一次签到日期
     */
    private void cacheLatestSignDate() {
        // The date uses the device's default time zone and is saved as yyyy-MM-dd under the
        // current user id in the "sign" preferences.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String latestSingDate = sdf.format(date);
        PreferencesUtils.putSharePref(mCtx, "sign", "" + UserManager.getUserID(), latestSingDate);
    }

    /**
     * On a failed image load, shows the given URL in the holder's gift view and sets noGifRes.
     */
    private class ImgLoadListener extends FrescoImgLoadLintener {
        private String mUrl;
        private SingItemHolder mHolder;

        public ImgLoadListener(SingItemHolder hoder, String url) {
            this.mHolder = hoder;
            this.mUrl = url;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            LogUtils.e(Tag, "========>onFailure");
            reloadPng();
        }

        private void reloadPng() {
            mHolder.sdvGift.setImageURI(Uri.parse(mUrl));
            mHolder.noGifRes = true;
        }
    }
}
