/*
 * Builds the measurement history screen. onCreate loads the layout, wires the back button, then
 * reads every stored Heart through HeartDaoUtil and groups the rows into per-day RecordDataModel
 * entries in mList. The list is filled once, before the RecordAdapter is created over it.
 */
package com.cyvatix.heartrate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.adapter.RecordAdapter;
import com.cyvatix.heartrate.data.Heart;
import com.cyvatix.heartrate.data.HeartDaoUtil;
import com.cyvatix.heartrate.item.Record;
import com.cyvatix.heartrate.item.RecordDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * History screen: the saved measurements, newest first, grouped by day under a header with the
 * day's average rate.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;
    private ListView mListView;
    /**
     * Final because this same list object is passed to the RecordAdapter, and loadRecords only
     * appends to it.
     */
    private final List<RecordDataModel> mList = new ArrayList<>();

    // Indexed by state, as ResultActivity's pages: 0 normal, 1 resting, 2 walking, 3 sport; any
    // other state shows as sport.
    private static final int[] STATE_TITLES = {R.string.normal, R.string.resting, R.string.walking,
            R.string.exercise};
    /**
     * Same index as STATE_TITLES; both arrays hold four entries, so 3 is the highest index the
     * clamp in loadRecords may produce.
     */
    private static final int[] STATE_ICONS = {R.drawable.radiobutton_bg, R.drawable.radiobutton_bg2,
            R.drawable.radiobutton_bg3, R.drawable.radiobutton_bg4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initUI();
        initData();
    }

    private void initUI() {
        mBtnBack = findViewById(R.id.record_back);
        mListView = findViewById(R.id.record_list);
        mBtnBack.setOnClickListener(this);
    }

    private void initData() {
        loadRecords();
        // The adapter is created only after loadRecords, so it receives the list already filled.
        mListView.setAdapter(new RecordAdapter(this, mList));
    }

    /**
     * Fills mList with one model per day ("yyyy-MM-dd"), days and records newest first as the
     * query returns them.
     */
    private void loadRecords() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A LinkedHashMap keeps the days in the order they are first met, so the query's order
        // becomes the list's order; a plain HashMap would mix the days up.
        Map<String, List<Record>> days = new LinkedHashMap<>();
        for (Heart heart : HeartDaoUtil.getInstance().queryAllHeart()) {
            // getTime() is read as epoch milliseconds, and both formats use the device's default
            // time zone, so a record falls on the local calendar day.
            Date date = new Date(heart.getTime());
            String day = dayFormat.format(date);
            List<Record> records = days.get(day);
            if (records == null) {
                records = new ArrayList<>();
                days.put(day, records);
            }
            // States 0, 1 and 2 are kept; anything else becomes 3. For example, a stored state of
            // 5 or -1 gives index 3, which picks R.string.exercise and radiobutton_bg4 rather than
            // reading past the arrays.
            int state = heart.getState() >= 0 && heart.getState() < 3 ? heart.getState() : 3;
            records.add(new Record(heart.getId(), STATE_ICONS[state], STATE_TITLES[state],
                    timeFormat.format(date), heart.getRate(), heart.getText(), heart.getLine()));
        }
        for (Map.Entry<String, List<Record>> entry : days.entrySet()) {
            mList.add(new RecordDataModel(entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public void onClick(View v) {
        // The back button only closes this screen.
        if (v.getId() == R.id.record_back) {
            finish();
        }
    }
}
