/*
 * RecyclerView adapter for the secondary dashboard readings that the user chose to show. The list
 * of items comes from a preference and is fixed when the adapter is built. Each reading's latest
 * text is cached in its own string field. updateValue stores a new value and notifies with the
 * item as a payload, so the payload bind changes only the value text. A full bind fills the title,
 * value and unit, using metric or imperial units and the saved locale.
 */
package com.solsabex.dynamo.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.dynamo.utils.DashboardItem;

import java.util.ArrayList;
import java.util.List;

public final class SubInfoAdapter extends RecyclerView.Adapter {

    /**
     * Uses the application context from DynamoApplication, so strings and resources are resolved
     * without an activity.
     */
    private Context context = DynamoApplication.getContext();

    /**
     * Cached display text for each reading, already formatted by the caller; these defaults show
     * until updateValue supplies a real value.
     */
    private String odoValue = "0";
    private String tripDistanceValue = "0.0";
    private String rangeValue = "0";
    private String rpmValue = "0";
    private String altitudeValue = "0.0";
    private String avgSpeedValue = "0.0";
    private String tripMaxSpeedValue = "0.0";
    private String tripTimeValue = "00:00";
    private String speedRecordValue = "0";
    private String rangeRecordValue = "0";

    private boolean enabled = true;

    /**
     * Fixed pixel size given to every item view, set as layout params when each holder is created.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Display order of the readings, which is also the adapter position of each one.
     */
    private ArrayList<DashboardItem> items = new ArrayList<>();

    public SubInfoAdapter(int itemWidth, int itemHeight) {
        // The shown items are stored as a ';'-separated list of item names
        for (String str : AppUtils.getStringPref(context.getString(R.string.key_sub_info))
                .split(";")) {
            // Skips the empty pieces that split produces, so for example "ODO;RPM;" or ";ODO;;RPM"
            // both give [ODO, RPM]; a name that is not a DashboardItem constant makes valueOf
            // throw IllegalArgumentException.
            if (!str.isEmpty()) {
                items.add(DashboardItem.valueOf(str));
            }
        }
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_view_sub_info_item, parent, false
        );
        // Replaces the inflated params with ConstraintLayout params of the fixed size, so every
        // cell matches the size passed to the constructor.
        view.setLayoutParams(new ConstraintLayout.LayoutParams(itemWidth, itemHeight));
        return new SubInfoViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindSubInfo((SubInfoViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(
            final RecyclerView.ViewHolder viewHolder,
            final int position, final List payloads
    ) {
        SubInfoViewHolder holder = (SubInfoViewHolder) viewHolder;
        super.onBindViewHolder(holder, position, payloads);
        // A payload means updateValue triggered this bind; only the first payload is read, and it
        // is taken as the DashboardItem whose cached value is shown.
        if (payloads.size() > 0) {
            DashboardItem item = (DashboardItem) payloads.get(0);
            String value = "";
            switch (item) {
                case ODO: {
                    value = odoValue;
                    break;
                }
                case TripDistance: {
                    value = tripDistanceValue;
                    break;
                }
                case Range: {
                    value = rangeValue;
                    break;
                }
                case RPM: {
                    value = rpmValue;
                    break;
                }
                case Altitude: {
                    value = altitudeValue;
                    break;
                }
                case AvgSpeed: {
                    value = avgSpeedValue;
                    break;
                }
                case TripMaxSpeed: {
                    value = tripMaxSpeedValue;
                    break;
                }
                case TripTime: {
                    value = tripTimeValue;
                    break;
                }
                case SpeedRecord: {
                    value = speedRecordValue;
                    break;
                }
                case RangeRecord: {
                    value = rangeRecordValue;
                    break;
                }
            }
            holder.valueView.setText(value);
            // Returns early so the title and unit, which do not change with the value, are not
            // rebuilt.
            return;
        }
        // No payload, so this is a normal bind and the whole cell is rebuilt.
        bindSubInfo(holder, position);
    }

    /**
     * Caches the new text before notifying, so whichever bind path runs reads the new value. If an
     * item appears twice in the list, indexOf gives the first position, so only that cell is
     * notified.
     */
    public final void updateValue(DashboardItem item, String value) {
        setValue(item, value);
        int position = items.indexOf(item);
        // Passing the item as the payload sends the bind to the partial overload, which updates
        // only the value text.
        notifyItemChanged(position, item);
    }

    /**
     * Full bind: builds the title, value and unit of the item at this position from its cached
     * text and the current unit setting.
     */
    private void bindSubInfo(SubInfoViewHolder holder, int position) {
        Resources resources = context.getResources();
        Configuration config = new Configuration();
        config.locale = AppUtils.applySavedLocale();
        // Applies the saved locale to the shared resources before loading any string, so the
        // titles and units match the chosen language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        final boolean metric = AppUtils.isMetricUnits();
        String title = "";
        String value = "";
        String unit = "";
        DashboardItem item = items.get(position);
        switch (item) {
            case ODO:
                title = context.getString(R.string.sub_info_odo);
                value = odoValue;
                unit = metric ? context.getString(R.string.km) : context.getString(R.string.mi);
                break;
            case TripDistance:
                title = context.getString(R.string.sub_info_trip);
                value = tripDistanceValue;
                unit = metric ? context.getString(R.string.km) : context.getString(R.string.mi);
                break;
            case Range:
                title = context.getString(R.string.sub_info_range);
                value = rangeValue;
                unit = metric ? context.getString(R.string.km) : context.getString(R.string.mi);
                break;
            // RPM has no unit, so its unit text stays empty; TripTime below is handled the same
            // way.
            case RPM:
                title = context.getString(R.string.sub_info_rpm);
                value = rpmValue;
                break;
            case Altitude:
                title = context.getString(R.string.sub_info_altitude);
                value = altitudeValue;
                unit = metric ? context.getString(R.string.m) : context.getString(R.string.ft);
                break;
            case AvgSpeed:
                title = context.getString(R.string.sub_info_avg_speed);
                value = avgSpeedValue;
                unit = metric ? context.getString(R.string.km_h) : context.getString(R.string.mi_h);
                break;
            case TripMaxSpeed:
                title = context.getString(R.string.sub_info_max_speed);
                value = tripMaxSpeedValue;
                unit = metric ? context.getString(R.string.km_h) : context.getString(R.string.mi_h);
                break;
            case TripTime:
                title = context.getString(R.string.sub_info_trip_time);
                value = tripTimeValue;
                break;
            case SpeedRecord:
                title = context.getString(R.string.sub_info_speed_record);
                value = speedRecordValue;
                unit = metric ? context.getString(R.string.km_h) : context.getString(R.string.mi_h);
                break;
            case RangeRecord:
                title = context.getString(R.string.sub_info_range_record);
                value = rangeRecordValue;
                unit = metric ? context.getString(R.string.km) : context.getString(R.string.mi);
                break;
        }
        holder.titleView.setText(title);
        holder.valueView.setText(value);
        holder.unitView.setText(unit);
    }

    /**
     * Stores the text in the field for this item; it does not notify the RecyclerView, which is
     * left to updateValue.
     */
    private void setValue(DashboardItem item, String value) {
        switch (item) {
            case ODO:
                odoValue = value;
                break;
            case TripDistance:
                tripDistanceValue = value;
                break;
            case Range:
                rangeValue = value;
                break;
            case RPM:
                rpmValue = value;
                break;
            case Altitude:
                altitudeValue = value;
                break;
            case AvgSpeed:
                avgSpeedValue = value;
                break;
            case TripMaxSpeed:
                tripMaxSpeedValue = value;
                break;
            case TripTime:
                tripTimeValue = value;
                break;
            case SpeedRecord:
                speedRecordValue = value;
                break;
            case RangeRecord:
                rangeRecordValue = value;
                break;
        }
    }

    /**
     * Caches the three text views of a cell so binds do not search the view tree again.
     */
    final class SubInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView valueView;
        private TextView unitView;

        SubInfoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.recyclerView_SubInfo_TextView_Title);
            valueView = view.findViewById(R.id.recyclerView_SubInfo_TextView_Value);
            unitView = view.findViewById(R.id.recyclerView_SubInfo_TextView_Unit);
        }
    }
}
