package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Button;

import alretor.andsmb.R;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

/**
 * The schedule list of the connection editor (ConnectionSettings.syncScheduleValues by position).
 * A daily or weekly schedule then asks for the hour of the run (scheduleDays labels); the choice is
 * shown on the schedule button.
 */
public final class SyncScheduleAdapter extends ArrayAdapter<String> implements DialogInterface.OnClickListener {
    public int selectedSchedule = -1;
    public int selectedInterval = -1;
    public String selectedIntervalLabel = null;
    public AlertDialog dialog = null;
    public Button button = null;
    public SMBSettingsActivity activity = null;
    public String[] schedules = null;
    public String[] scheduleDays = null;
    private int pendingSchedule = -1;

    /**
     * @param activity the editor
     * @param layout row layout
     * @param textViewId text view of the row
     * @param schedules schedule labels
     */
    public SyncScheduleAdapter(SMBSettingsActivity activity, int layout, int textViewId, String[] schedules) {
        super(activity, layout, textViewId, schedules);
        this.activity = activity;
        this.schedules = schedules;
    }

    /**
     * @param hours hours from ConnectionSettings.getSyncSchedules, or null
     * @return their labels, or null when the schedule has no hour
     */
    public final String[] getIntervalLabels(int[] hours) {
        if (hours == null || scheduleDays == null) {
            return null;
        }
        String[] labels = new String[hours.length];
        for (int i = 0; i < hours.length; i++) {
            labels[i] = hours[i] < scheduleDays.length ? scheduleDays[hours[i]] : String.valueOf(hours[i]);
        }
        return labels;
    }

    /**
     * Shows the selected schedule (and hour) on the schedule button.
     * @param position schedule position
     */
    public final void refreshSelection(int position) {
        if (button != null && schedules != null && position >= 0 && position < schedules.length) {
            String text = schedules[position];
            if (selectedIntervalLabel != null) {
                text += " " + selectedIntervalLabel;
            }
            button.setText(text);
        }
    }

    /**
     * A schedule was chosen in the list: ask for the hour when it has one, otherwise keep it.
     * @param which schedule position
     */
    public final void select(int which) {
        String[] labels = getIntervalLabels(ConnectionSettings.getSyncSchedules(ConnectionSettings.syncScheduleValues.get(which)));
        if (labels != null) {
            pendingSchedule = which;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.sync_settings_schedule_prompt);
            builder.setSingleChoiceItems(labels, selectedInterval, this);
            builder.show();
        } else {
            selectedSchedule = which;
            selectedInterval = -1;
            selectedIntervalLabel = null;
            refreshSelection(which);
        }
    }

    /** The hour of a daily or weekly schedule was chosen. */
    @Override
    public final void onClick(DialogInterface hourDialog, int which) {
        hourDialog.dismiss();
        String[] labels = getIntervalLabels(ConnectionSettings.getSyncSchedules(ConnectionSettings.syncScheduleValues.get(pendingSchedule)));
        selectedSchedule = pendingSchedule;
        selectedInterval = which;
        selectedIntervalLabel = labels != null && which >= 0 && which < labels.length ? labels[which] : null;
        refreshSelection(selectedSchedule);
    }
}
