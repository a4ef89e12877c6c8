// Stand-in for SuperSLIM (no registry serves it): lays sections out as a plain vertical list.
package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager: headers and items follow one another, whatever their section
 * settings. Its children get GridSLM.LayoutParams, so GridSLM.LayoutParams.from returns them as
 * they are.
 */
public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridSLM.LayoutParams(c, attrs);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /** Section settings of a child. They are kept but have no effect on the layout. */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        private static final int HEADER_INLINE = 0x01;
        private static final int HEADER_OVERLAY = 0x08;

        public int headerDisplay;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;
        private int sectionManager;
        private int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /** Copies the size, and the section settings when other has them. */
        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            copySectionSettings(other);
        }

        /** Copies the size and margins, and the section settings when other has them. */
        public LayoutParams(ViewGroup.MarginLayoutParams other) {
            super(other);
            copySectionSettings(other);
        }

        private void copySectionSettings(ViewGroup.LayoutParams other) {
            if (other instanceof LayoutParams) {
                LayoutParams source = (LayoutParams) other;
                headerDisplay = source.headerDisplay;
                headerStartMarginIsAuto = source.headerStartMarginIsAuto;
                headerEndMarginIsAuto = source.headerEndMarginIsAuto;
                sectionManager = source.sectionManager;
                firstPosition = source.firstPosition;
            }
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        /** LinearSLM.ID or GridSLM.ID. */
        public void setSlm(int id) {
            sectionManager = id;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
