package com.cyvatix.heartrate.item;

import java.util.List;

/**
 * One day of the history list: a header row (this model, with the day as title) followed by the
 * day's records. Positions count the header as 0, so record i sits at position i + 1.
 */
public class RecordDataModel {
    private String title;
    private List<Record> mList;

    public RecordDataModel(String title, List<Record> list) {
        this.title = title;
        this.mList = list;
    }

    public String getTitle() {
        return title;
    }

    public List<Record> getmList() {
        return mList;
    }

    /** Rows this day takes in the list: the header plus one per record. */
    public int size() {
        // A day with no records still takes one row, its header.
        return mList.size() + 1;
    }

    /** Position 0 is the header (this model); later positions are the records. */
    public Object getItem(int position) {
        if (position == 0) {
            return this;
        }
        // For example, position 3 is record index 2.
        return mList.get(position - 1);
    }

    /** Removes the record at a position counted as in {@link #getItem(int)}. */
    public void deleteItem(int position) {
        // position must be at least 1, because 0 is the header.
        mList.remove(position - 1);
    }

    /** Rounded mean of the day's rates (whole numbers, as ResultActivity saves them). */
    public int calculateAvarage() {
        // Kept in a long so that summing many rates cannot overflow an int.
        long sum = 0;
        for (Record record : mList) {
            // A num that is not a whole number throws NumberFormatException.
            sum += Integer.parseInt(record.getNum());
        }
        // For example, 70 and 71 give 141 / 2 = 70.5, which rounds to 71. An empty day gives 0
        // instead of dividing by zero.
        return mList.isEmpty() ? 0 : (int) Math.round((double) sum / mList.size());
    }
}
