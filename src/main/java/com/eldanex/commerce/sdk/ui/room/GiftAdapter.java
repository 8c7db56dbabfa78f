/*
 * Shows a list of Gift objects as rows in an Android list view. getCount reports the list size.
 * getView either inflates the gift_item layout and caches its child views in a Holder stored as
 * the row's tag, or takes that Holder back from a recycled row, then fills the image, name, price
 * line and count badge from the gift at that position.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.widget.ui.GImageButton;
import com.eldanex.commerce.sdk.bean.Gift;

import java.util.List;

public class GiftAdapter extends BaseAdapter
{
    /**
     * Only the reference is stored, so later changes the caller makes to this list appear on the
     * next getCount and getView calls; it must not be null.
     */
    List<Gift> giftlist;
    LayoutInflater inflater;
    public GiftAdapter(List<Gift> giftlist, LayoutInflater inflater) {
        this.giftlist = giftlist;
        this.inflater = inflater;
    }

    @Override
    public int getCount()
    {
        return giftlist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once and cached in a new Holder.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.gift_item,null);
            holder = new Holder();
            holder.giftImage = (SimpleDraweeView) convertView.findViewById(R.id.giftImage);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            holder.packageGiftNotice = (TextView) convertView.findViewById(R.id.packageGiftNotice);
            holder.btnGiftCircleAnim = (GImageButton) convertView.findViewById(R.id.btnGiftCircleAnim);
            convertView.setTag(holder);
        }
        else
        {
            // Recycled rows always come from the branch above, so their tag is always a Holder.
            holder = (Holder) convertView.getTag();
        }

        Gift gift = giftlist.get(position);
        holder.giftImage.setImageURI(Uri.parse(gift.giftViewSrc));
        holder.txtName.setText(gift.name);
        // Type 1 gifts show their description text. Other types show the price followed by the
        // coin_name string, so a price of 10 shows 10 and then the coin name.
        if(gift.giftType == 1){
            holder.txtPrice.setText(gift.giftDesc);
        }else{
            holder.txtPrice.setText(gift.giftPrice + convertView.getContext().getString(R.string.coin_name));
        }

        // A count of 3 shows a badge reading 3. A count of zero or less sets the badge to GONE,
        // which also clears a badge left over on a recycled row.
        if(gift.giftNum > 0) {
            holder.packageGiftNotice.setVisibility(View.VISIBLE);
            holder.packageGiftNotice.setText(String.valueOf(gift.giftNum));
        } else {
            holder.packageGiftNotice.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class Holder {
        public SimpleDraweeView giftImage;
        public TextView txtName;
        public TextView txtPrice;
        public TextView packageGiftNotice;
        public GImageButton btnGiftCircleAnim;
    }
    
}
