/*
 * Models rows of a sectioned list: each row records a section manager value and the position of
 * its section's first row, and is either a DataItem carrying a FavUpcomingShow or a SectionItem
 * carrying the formatter for that section's header.
 */
package com.zenlanex.mytvepisode.model;

import com.zenlanex.mytvepisode.formatter.BaseSectionDataFormatter;

public abstract class FavUpcomingShowListItem {
    public int sectionManager;
    public int sectionFirstPosition;

    protected FavUpcomingShowListItem(int sectionManager, int sectionFirstPosition) {
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
    }

    public static class DataItem extends FavUpcomingShowListItem {
        public FavUpcomingShow data;

        public DataItem(int sectionManager, int sectionFirstPosition, FavUpcomingShow data) {
            super(sectionManager, sectionFirstPosition);
            this.data = data;
        }
    }

    public static class SectionItem extends FavUpcomingShowListItem {
        public BaseSectionDataFormatter sectionDataFormatter;

        public SectionItem(int sectionManager, int sectionFirstPosition, BaseSectionDataFormatter sectionDataFormatter) {
            super(sectionManager, sectionFirstPosition);
            this.sectionDataFormatter = sectionDataFormatter;
        }
    }

}
