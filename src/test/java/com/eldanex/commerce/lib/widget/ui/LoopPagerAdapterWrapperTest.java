package com.eldanex.commerce.lib.widget.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The loop pager's index mapping: n real pages behind n + 2 pager positions. */
public class LoopPagerAdapterWrapperTest {

    private static class Pages extends PagerAdapter {
        final int count;
        final List<Integer> asked = new ArrayList<Integer>();

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            asked.add(position);
            return position;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return false;
        }
    }

    @Test
    public void copiesAtBothEndsShowTheOtherEndsRealPage() {
        Pages pages = new Pages(3);
        LoopPagerAdapterWrapper wrapper = new LoopPagerAdapterWrapper(pages);
        assertEquals(5, wrapper.getCount());
        for (int position = 0; position < 5; position++) {
            wrapper.instantiateItem(null, position);
        }
        int[] real = {2, 0, 1, 2, 0};
        for (int position = 0; position < 5; position++) {
            assertEquals(position, LoopPagerAdapterWrapper.getVirtual(pages.asked.get(position)));
            assertEquals(real[position], LoopPagerAdapterWrapper.getReal(pages.asked.get(position)));
        }
    }

    @Test
    public void singlePageDoesNotLoop() {
        Pages pages = new Pages(1);
        LoopPagerAdapterWrapper wrapper = new LoopPagerAdapterWrapper(pages);
        assertEquals(1, wrapper.getCount());
        wrapper.instantiateItem(null, 0);
        assertEquals(Integer.valueOf(0), pages.asked.get(0));
    }
}
