// Stand-in for org.zakariya.stickyheaders' SectioningAdapter: a RecyclerView adapter that flattens sections (optional header + items).
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    private int rows(int section) {
        // No section footers here; the library also counts a footer row where
        // doesSectionHaveFooter is true.
        return (doesSectionHaveHeader(section) ? 1 : 0) + getNumberOfItemsInSection(section);
    }

    private int sectionStart(int section) {
        int start = 0;
        for (int s = 0; s < section; s++) start += rows(s);
        return start;
    }

    /** The section that the row at adapterPosition belongs to, or -1. */
    public int getSectionForAdapterPosition(int adapterPosition) {
        int start = 0;
        for (int s = 0; s < getNumberOfSections(); s++) {
            start += rows(s);
            if (adapterPosition < start) return s;
        }
        return -1;
    }

    /** The adapter position of the section's header, or RecyclerView.NO_POSITION if it has none. */
    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        return doesSectionHaveHeader(sectionIndex) ? sectionStart(sectionIndex) : RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return sectionStart(getNumberOfSections());
    }

    @Override
    public int getItemViewType(int position) {
        int s = getSectionForAdapterPosition(position);
        return doesSectionHaveHeader(s) && position == sectionStart(s) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // User view types are always 0 here; the library gets them from getSectionHeaderUserType
        // and getSectionItemUserType.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int s = getSectionForAdapterPosition(position);
        int offset = position - sectionStart(s);
        if (doesSectionHaveHeader(s)) {
            if (offset == 0) {
                onBindHeaderViewHolder((HeaderViewHolder) holder, s, 0);
                return;
            }
            offset--;
        }
        onBindItemViewHolder((ItemViewHolder) holder, s, offset, 0);
    }
}
