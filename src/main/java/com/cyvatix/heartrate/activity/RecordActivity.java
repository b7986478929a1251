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
    private RecordAdapter mAdapter;
    private final List<RecordDataModel> mList = new ArrayList<>();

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
        mAdapter = new RecordAdapter(this, mList);
        // After a row is deleted the list is rebuilt from the database, so it shows what is stored.
        mAdapter.adapterInterface = new RecordAdapter.RecordAdapterInterface() {
            @Override
            public void callBack() {
                loadRecords();
                mAdapter.notifyDataSetChanged();
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Fills mList with one model per day ("yyyy-MM-dd"), days and records newest first as the
     * query returns them.
     */
    private void loadRecords() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, List<Record>> days = new LinkedHashMap<>();
        for (Heart heart : HeartDaoUtil.getInstance().queryAllHeart()) {
            Date date = new Date(heart.getTime() == null ? 0 : heart.getTime());
            String day = dayFormat.format(date);
            List<Record> records = days.get(day);
            if (records == null) {
                records = new ArrayList<>();
                days.put(day, records);
            }
            String text = heart.getText() == null ? "" : heart.getText();
            records.add(new Record(heart.getId(), stateIcon(heart.getState()), stateTitle(heart.getState()),
                    timeFormat.format(date), heart.getRate(), text, heart.getLine()));
        }
        mList.clear();
        for (Map.Entry<String, List<Record>> entry : days.entrySet()) {
            mList.add(new RecordDataModel(entry.getKey(), entry.getValue()));
        }
    }

    // States follow ResultActivity's pages: 0 normal, 1 resting, 2 walking, anything else sport.
    private static int stateTitle(int state) {
        switch (state) {
            case 0:
                return R.string.normal;
            case 1:
                return R.string.resting;
            case 2:
                return R.string.walking;
            default:
                return R.string.exercise;
        }
    }

    private static int stateIcon(int state) {
        switch (state) {
            case 0:
                return R.drawable.radiobutton_bg;
            case 1:
                return R.drawable.radiobutton_bg2;
            case 2:
                return R.drawable.radiobutton_bg3;
            default:
                return R.drawable.radiobutton_bg4;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_back) {
            finish();
        }
    }
}
