/*
 * Binds a list of attendance rows to views showing a labelled student ID, the name and a check
 * box. The list is held by reference, so rows the caller adds to it show up once the adapter is
 * notified or replaced. Box changes go to onItemCheckedChangeListener with the row position, and
 * the caller sets that listener after creating the adapter.
 */
package pk.org.fentaro.autoattendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {
    List<AttendanceModel> attendanceModelList;
    Context context;
    /**
     * Set by the caller after construction; while it is null, box changes are not reported.
     */
    OnItemCheckedChangeListener onItemCheckedChangeListener;

    public AttendanceAdapter(List<AttendanceModel> attendanceModelList) {
        this.attendanceModelList = attendanceModelList;
    }

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept from the parent so onBindViewHolder can read string resources.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.row_view_attendance, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendanceViewHolder holder, int position) {
        // The ID is shown after the label string from resources, e.g. the label followed by
        // "AB12".
        holder.textViewAttendanceStudentId.setText(context.getResources().getString(R.string.student_enrollment_adapter_id_text).concat(attendanceModelList.get(position).getStudentId()));
        holder.textViewAttendanceStudentName.setText(attendanceModelList.get(position).getStudentName());
        holder.checkBox.setChecked(attendanceModelList.get(position).isCheckBoxState());
    }

    @Override
    public int getItemCount() {
        return attendanceModelList.size();
    }

    public class AttendanceViewHolder extends RecyclerView.ViewHolder {
        TextView textViewAttendanceStudentId;
        TextView textViewAttendanceStudentName;
        CheckBox checkBox;

        public AttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_box);
            textViewAttendanceStudentId = itemView.findViewById(R.id.row_view_auto_attendance_student_id_text_view);
            textViewAttendanceStudentName = itemView.findViewById(R.id.row_view_auto_attendance_student_name_text_view);
            // Binding sets the box from its row; only a change from the row's state is passed on
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The position is read when the box changes, so a recycled holder reports the row
                // it currently shows.
                if (onItemCheckedChangeListener != null && attendanceModelList.get(getAdapterPosition()).isCheckBoxState() != isChecked)
                    onItemCheckedChangeListener.onItemChanged(getAdapterPosition(), isChecked);
            });
        }
    }

    interface OnItemCheckedChangeListener {
        void onItemChanged(int position, boolean isChecked);
    }
}
