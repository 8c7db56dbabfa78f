/*
 * Shows the attention page as a two-column grid RecyclerView built from a fixed list of typed
 * rows: one empty placeholder, seven attention rows, a title, then nine recommend cells. The
 * single list datalist drives three things: the adapter's view type, the span size and the item
 * spacing for each position. All three therefore index the same list in the same order. Recommend
 * rows take one column each and fill the grid in pairs, while every other type spans both columns.
 */
package com.eldanex.commerce.ui.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.page.PageModel;

import java.util.ArrayList;
import java.util.List;

public class NewAttention extends PageModel {

    private RecyclerView recycler;

    /**
     * Scales dp by screen density and rounds to the nearest pixel. For example, 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28px.
     */
    private int dipToPixels(float dip) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return (int) (dip * metrics.density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        setContentView(R.layout.new_attention);

        recycler = (RecyclerView)findViewById(R.id.recycler);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // The layout position indexes datalist directly, which holds because the adapter
                // is built on the same list. Decorations are only queried during layout, and that
                // happens after datalist is filled and the adapter is set further down.
                final int position = parent.getChildLayoutPosition(view);
                int datatype = datalist.get(position).layoutType;
                switch(datatype){

                    case TYPE_EMPTYVIEW:
                        outRect.bottom = dipToPixels(20);
                        break;

                    case TYPE_TITLEVIEW:
                        outRect.bottom = dipToPixels(10);
                        break;

                    case TYPE_RECOMMEND:
                        outRect.bottom = dipToPixels(5);

                        // Recommend cells with an even groupIndex sit in the left column and get
                        // 10dp outer left and 5dp inner right; odd ones get 5dp inner left and
                        // 10dp outer right. The two inner halves add up to a 10dp gap, matching
                        // the edges. Parity matches the column only because the recommend group
                        // starts at 0 right after a full-width row. For example, group 3 is a
                        // right cell with left 5 and right 10.
                        int normal = dipToPixels(10);
                        int index = datalist.get(position).groupIndex;
                        outRect.left = index % 2 == 0 ? normal : normal / 2;
                        outRect.right = index % 2 == 0 ? normal / 2 : normal;
                        break;

                    case TYPE_ATTENTION:
                        outRect.bottom = dipToPixels(5);
                        break;

                    default:
                        break;
                }

            }
        });

        GridLayoutManager lm = new GridLayoutManager(getApplicationContext(), 2);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int datatype = datalist.get(position).layoutType;

                // Recommend cells take 1 of the 2 spans, so two share a row, and every other type
                // fills a whole row. For example, nine recommend cells make five rows, the last
                // holding one cell.
                return datatype == TYPE_RECOMMEND ? 1 : 2;
            }
        });

        recycler.setLayoutManager(lm);

        // The lookups above read this field lazily, so assigning it before setAdapter is enough
        // for them to see the list.
        datalist = new ArrayList<ComplexObject>();

        datalist.add(new ComplexObject(TYPE_EMPTYVIEW, 0 , null));
        datalist.add(new ComplexObject(TYPE_ATTENTION, 0, null));
        datalist.add(new ComplexObject(TYPE_ATTENTION, 1, null));
        datalist.add(new ComplexObject(TYPE_ATTENTION, 2, null));
        datalist.add(new ComplexObject(TYPE_ATTENTION, 3, null));
        datalist.add(new ComplexObject(TYPE_ATTENTION, 4, null));
        datalist.add(new ComplexObject(TYPE_ATTENTION, 5, null));
        datalist.add(new ComplexObject(TYPE_ATTENTION, 6, null));
        datalist.add(new ComplexObject(TYPE_TITLEVIEW, 0, null));

        datalist.add(new ComplexObject(TYPE_RECOMMEND, 0, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 1, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 2, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 3, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 4, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 5, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 6, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 7, null));
        datalist.add(new ComplexObject(TYPE_RECOMMEND, 8, null));


        recycler.setAdapter(new ComplexAdapter(datalist));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "关注";
    }

    List<ComplexObject> datalist;

    /**
     * One grid row. layoutType picks the view type. groupIndex is the row's position within its
     * own type group and sets the recommend column. holdObject carries data and is null for every
     * row built here.
     */
    static class  ComplexObject {
        final int layoutType;
        final int groupIndex;
        final Object holdObject;
        public ComplexObject(int layoutType , int groupIndex, Object holdObject){
            this.layoutType = layoutType;
            this.groupIndex = groupIndex;
            this.holdObject = holdObject;
        }
    }


    /**
     * These values serve both as datalist layout types and as RecyclerView view types, so they
     * must stay distinct.
     */
    static final int TYPE_EMPTYVIEW = 0;
    static final int TYPE_ATTENTION = 1;
    static final int TYPE_TITLEVIEW = 2;
    static final int TYPE_RECOMMEND = 3;

    /**
     * Holds the page's list by reference, not a copy; the item count and the view type for each
     * position are read straight from it.
     */
    static class ComplexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        List<ComplexObject> datalist;

        public ComplexAdapter(List<ComplexObject> datalist){
            this.datalist = datalist;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own row layout with attachToRoot false, so the
            // RecyclerView supplies the layout params. Empty and title rows share EasyPlaceHolder,
            // which holds only the view.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder holder = null;
            View content;;
            switch (viewType){

                case  TYPE_ATTENTION:
                    content = inflater.inflate(R.layout.item_attention_ancher, parent, false);
                    holder = new AttentionHolder(content);
                    break;

                case TYPE_EMPTYVIEW:
                    content = inflater.inflate(R.layout.item_attention_empty, parent, false);
                    holder = new EasyPlaceHolder(content);
                    break;

                case TYPE_RECOMMEND:
                    content = inflater.inflate(R.layout.item_attention_follow, parent, false);
                    holder = new RecommendHolder(content);
                    break;

                case TYPE_TITLEVIEW:
                    content = inflater.inflate(R.layout.item_attention_title, parent, false);
                    holder = new EasyPlaceHolder(content);
                    break;
            }


            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        }

        @Override
        public int getItemViewType(int position) {
            return datalist.get(position).layoutType;
        }

            @Override
        public int getItemCount() {
            return datalist.size();
        }
    }


    static class AttentionHolder extends RecyclerView.ViewHolder{
        public AttentionHolder(View itemView) {
            super(itemView);
        }
    }


    static class EasyPlaceHolder extends RecyclerView.ViewHolder{
        public EasyPlaceHolder(View itemView) {
            super(itemView);
        }
    }

    static class RecommendHolder  extends RecyclerView.ViewHolder{
        public RecommendHolder(View itemView) {
            super(itemView);

        }
    }

}
