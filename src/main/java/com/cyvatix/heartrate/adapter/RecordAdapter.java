/*
 * Flattens a list of record sections into one ListView. Each section counts as one header row
 * followed by its record rows. Each row position is mapped to a section and an offset by walking
 * the sections and adding up their sizes; getCount, getItem, getItemViewType and deleteItem all
 * use this walk. Record rows can be expanded one at a time to draw a heart-rate curve, their note
 * can be edited and is saved to the database when focus leaves, and they can be swiped open to be
 * deleted. The shared currentItem field tracks the expanded row, and notifyDataSetChanged redraws
 * the list after each change.
 */
package com.cyvatix.heartrate.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.data.Heart;
import com.cyvatix.heartrate.data.HeartDaoUtil;
import com.cyvatix.heartrate.item.Record;
import com.cyvatix.heartrate.item.RecordDataModel;
import com.cyvatix.heartrate.view.CurView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    /**
     * Sections in display order; each section's size() includes its header row, going by how
     * getCount and getItemViewType count positions.
     */
    public List<RecordDataModel> mList;
    private static final int TYPE_HEADER = 0; //标题部分
    private static final int TYPE_ITEM = 1; //子项部分
    private LayoutInflater inflater;
    /**
     * Caps the number of curve points drawn for one record and is also the capacity passed to the
     * curve view.
     */
    private final int maxPointsNum = 150;
    /**
     * Flat position of the expanded record row; -1 means no row is expanded.
     */
    private int currentItem = -1;
    /**
     * Called after a record has been deleted, if it has been set.
     */
    public RecordAdapterInterface adapterInterface;

    public interface RecordAdapterInterface {
        void callBack();
    }

    public RecordAdapter(Context context, List<RecordDataModel> list) {
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mList != null) {
            for (RecordDataModel itemDataModel : mList) {
                count += itemDataModel.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int startPosition = 0;
        for (RecordDataModel itemDataModel : mList) {
            int subItemCount = itemDataModel.size();
            if (position - startPosition < subItemCount) {
                return itemDataModel.getItem(position - startPosition);
            } else {
                startPosition += itemDataModel.size();
            }
        }
        // Reached only for a position at or past getCount.
        return null;
    }

    private void deleteItem(int position) {
        // Uses the same section walk as getItem, then removes the row from its section.
        int startPosition = 0;
        for (RecordDataModel itemDataModel : mList) {
            int subItemCount = itemDataModel.size();
            if (position - startPosition >= subItemCount) {
                startPosition += itemDataModel.size();
            } else {
                itemDataModel.deleteItem(position - startPosition);
                // A section whose own list becomes empty is removed, so it leaves no header
                // behind.
                if (itemDataModel.getmList().size() == 0) {
                    mList.remove(itemDataModel);
                }
                // Stops right after the removal, so iteration does not continue over the list that
                // was just changed.
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int startPosition = 0;
        for (RecordDataModel itemDataModel : mList) {
            int subItemCount = itemDataModel.size();
            if (position - startPosition == 0) {
                return TYPE_HEADER;
            } else {
                startPosition += subItemCount;
            }
        }
        return TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can't be clicked or selected.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which is what keeps headers
        // disabled.
        return false;
    }

    private class ViewHolder {
        TextView title;
        TextView avarage;
        ImageView icon;
        TextView tv1, tv2, tv3;
        EditText editText;
        ImageView heartPancel, heartLineIcon;
        TextView textView;
        CurView heartLine;
        LinearLayout accord, layout2;
        SwipeMenuLayout mSwipeMenuLayout;
        Button btnDelete;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView recycles views by type, and there are two types here, so a reused convertView
        // always carries the holder built for its own layout.
        int itemViewType = getItemViewType(position);
        ViewHolder holder;
        View v;
        switch (itemViewType) {
            case TYPE_HEADER:
                if (convertView == null) {
                    holder = new ViewHolder();
                    v = inflater.inflate(R.layout.header, parent, false);
                    holder.title = v.findViewById(R.id.date);
                    holder.avarage = v.findViewById(R.id.record_item_average);
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (ViewHolder) convertView.getTag();
                }
                // At a header position, the cast expects the section's offset-0 item to be the
                // section model itself.
                RecordDataModel dataModel = (RecordDataModel) getItem(position);
                holder.title.setText(dataModel.getTitle());
                holder.avarage.setText(dataModel.calculateAvarage() + " bpm");
                break;
            case TYPE_ITEM:
                if (convertView == null) {
                    holder = new ViewHolder();
                    v = inflater.inflate(R.layout.record_item, parent, false);
                    holder.icon = v.findViewById(R.id.record_item_icon);
                    holder.tv1 = v.findViewById(R.id.record_item_title);
                    holder.tv2 = v.findViewById(R.id.record_item_time);
                    holder.tv3 = v.findViewById(R.id.record_item_num);
                    holder.heartPancel = v.findViewById(R.id.record_item_pan);
                    holder.textView = v.findViewById(R.id.record_item_text_view);
                    holder.heartLineIcon = v.findViewById(R.id.record_item_line_icon);
                    holder.heartLine = v.findViewById(R.id.record_item_curview);
                    holder.editText = v.findViewById(R.id.record_item_text);
                    holder.accord = v.findViewById(R.id.record_accord);
                    holder.layout2 = v.findViewById(R.id.record_item_layout);
                    holder.btnDelete = v.findViewById(R.id.record_item_btn_delete);
                    holder.mSwipeMenuLayout = v.findViewById(R.id.record_accord_swipe_menu_layout);
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (ViewHolder) convertView.getTag();
                }
                Record data = (Record) getItem(position);
                holder.icon.setImageResource(data.getIcon());
                holder.tv1.setText(data.getTitle());
                holder.tv2.setText(data.getTime());
                holder.tv3.setText(data.getNum());
                // The note is shown with a "//" prefix; an empty note leaves just "//", and the
                // next check hides the panel icon and the note text.
                holder.textView.setText("//" + data.getText());
                if (holder.textView.getText().equals("//")) {
                    holder.heartPancel.setVisibility(View.INVISIBLE);
                    holder.textView.setVisibility(View.GONE);
                } else {
                    holder.heartPancel.setVisibility(View.VISIBLE);
                    holder.textView.setVisibility(View.VISIBLE);
                }
                ViewHolder viewHolder = holder;
                holder.editText.setText(data.getText());
                // A new listener is set on every bind, so a recycled row saves its note to the
                // position it shows now.
                holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            viewHolder.textView.setVisibility(View.GONE);
                        } else {
                            // Losing focus saves the edited text to the database through upData.
                            upData(position, String.valueOf(viewHolder.editText.getText()));
                        }
                    }
                });
                // Only the expanded row builds its curve; every other row hides the layout that
                // holds it.
                if (currentItem == position) {
                    holder.layout2.setVisibility(View.VISIBLE);
                    // The curve is drawn only after layout, so the curve view's size is known by
                    // the time it is scaled.
                    holder.heartLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once, so each bind draws at most once.
                            viewHolder.heartLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            //在onGlobalLayout方法内部获取到view的高度
                            int height = viewHolder.heartLine.getMeasuredHeight();
                            List<String> stringList = convertToEntityProperty(data.getLine());
                            drawLine(stringList, viewHolder);
                        }
                    });
                } else {
                    holder.layout2.setVisibility(View.GONE);
                }
                holder.accord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing focus first saves any note being edited before the list is
                        // redrawn.
                        viewHolder.editText.clearFocus();
                        if (position == currentItem) {
                            currentItem = -1;
                        } else {
                            currentItem = position;
                        }
                        notifyDataSetChanged();
                    }
                });
                // The database row is deleted first; the in-memory list changes only if that
                // delete reports success.
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Record itemRecord = (Record) getItem(position);
                        Heart heart = new Heart();
                        heart.setId(itemRecord.getId());
                        // The entity is identified only by id for the delete.
                        Boolean ans = HeartDaoUtil.getInstance().deleteHeart(heart);
                        if(ans){
                            //删除当前这个item "左右滑动布局"
                            deleteItem(position);
                            notifyDataSetChanged();
                            //快速关闭菜单
                            viewHolder.mSwipeMenuLayout.quickClose();
                            if (adapterInterface != null) {
                                adapterInterface.callBack();
                            }
                        }
                    }
                });
                break;
            default:
                v = convertView;
                break;
        }
        return v;
    }

    /**
     * Parses dateString with the given pattern and returns epoch milliseconds. If parsing fails,
     * the current time is returned instead.
     */
    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Builds a full entity from the record row, with id, curve, rate, time and state, and replaces
     * the stored row. The time is parsed back at minute precision. The in-memory text changes only
     * after the update succeeds.
     */
    private void upData(int position, String text) {
        Record itemRecord = (Record) getItem(position);
        Heart heart = new Heart();
        heart.setId(itemRecord.getId());
        heart.setLine(itemRecord.getLine());
        heart.setRate(itemRecord.getNum());
        heart.setTime(getStringToDate(itemRecord.getTime(), "yyyy-MM-dd HH:mm"));
        int state = 0;
        // Maps the title's string resource to a stored state: normal 0, resting 1, walking 2, and
        // any other title 3.
        switch (itemRecord.getTitle()) {
            case R.string.normal:
                state = 0;
                break;
            case R.string.resting:
                state = 1;
                break;
            case R.string.walking:
                state = 2;
                break;
            default:
                state = 3;
                break;
        }
        heart.setState(state);
        heart.setText(text);
        Boolean ans = HeartDaoUtil.getInstance().updateHeart(heart);
        if(ans){
            itemRecord.setText(text);
            Log.i("EDITTEXT", "已更新一条数据");
        }
    }

    //数据库中保存的字符串转化成实体数组

    public List<String> convertToEntityProperty(String databaseValue) {
        // Values are joined with "##" in storage, e.g. "72##75##0" gives ["72", "75", "0"].
        // String.split drops trailing empty strings, and a null value gives null.
        if (databaseValue != null) {
            return Arrays.asList(databaseValue.split("##"));
        } else {
            return null;
        }
    }

    /**
     * Scales the first maxPointsNum values into the range 0 to the curve view's height and passes
     * them to it.
     */
    private void drawLine(List<String> stringList, ViewHolder holder) {

        // Ends up as the smaller of the list size and maxPointsNum, e.g. 200 values give 150.
        int size = 0;
        for (int i = 0; i < stringList.size(); i++) {
            if (i < maxPointsNum) {
                size++;
            }
        }
        double yList[] = new double[size];
        double lines[] = new double[size];
        for (int i = 0; i < size; i++) {
            yList[i] = Double.parseDouble(stringList.get(i));
        }
        int downY = 0;
        int upY = holder.heartLine.getmHeight();
        // These sentinels are replaced by the first non-zero value.
        double max = -10000000;
        double min = 10000000;
        for (int i = 0; i < size; i++) {
            // Zero values count as gaps: they don't affect min or max.
            if (yList[i] != 0.0) {
                if (max < yList[i]) {
                    max = yList[i];
                }
                if (min > yList[i]) {
                    min = yList[i];
                }
            }
        }
        // With a single distinct non-zero value, the division below would be by zero, so every
        // point goes to mid-height instead.
        if (min != max) {
            for (int i = 0; i < size; i++) {
                if (yList[i] == 0.0) {
                    lines[i] = (upY + downY) / 2.0;
                } else {
                    // Linear scaling: max maps to upY and min to downY. With height 100, min 60
                    // and max 80, a value of 70 gives 100 - 100 * 10 / 20 = 50.
                    lines[i] = upY - (upY - downY) * (max - yList[i]) / (max - min);
                }
            }
        } else {
            // When every value is zero, min and max keep their sentinels, so it is the zero branch
            // above, not this one, that puts every point at mid-height.
            for (int i = 0; i < size; i++) {
                lines[i] = (upY + downY) / 2.0;
            }
        }
        // The view is set up for the full maxPointsNum capacity, then given the scaled points and
        // how many of them are filled.
        holder.heartLine.InitConfig(maxPointsNum);
        holder.heartLine.fire(lines, size);
    }
}
