/*
 * Shows each student as a row with id, name and a checkbox bound from the row's AttendanceModel.
 * The adapter shares its list with the owning activity and does not change it. A real tick or
 * untick is passed as position and new state to onItemCheckedChangeListener, leaving the model
 * change to the receiver.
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

public class ManualAttendanceAdapter extends RecyclerView.Adapter<ManualAttendanceAdapter.ManualAttendanceViewHolder>
{
    List<AttendanceModel> attendanceModelList;
    /**
     * Taken from the parent in onCreateViewHolder, which always runs before a holder is bound, and
     * used to read the id label prefix.
     */
    Context context;
    /**
     * Set by the owner after construction; while it is null, ticks are not reported.
     */
    AttendanceAdapter.OnItemCheckedChangeListener onItemCheckedChangeListener;

    public ManualAttendanceAdapter(List<AttendanceModel> attendanceModelList) {
        this.attendanceModelList = attendanceModelList;
    }

    public class ManualAttendanceViewHolder extends RecyclerView.ViewHolder
    {
        CheckBox manualAttendanceCheckBox;
        TextView manualAttendanceTextViewAttendanceStudentId, manualAttendanceTextViewAttendanceStudentName;

        public ManualAttendanceViewHolder(@NonNull View itemView)
        {
            super(itemView);
            manualAttendanceCheckBox= itemView.findViewById(R.id.manual_attendance_check_box);
            manualAttendanceTextViewAttendanceStudentId =itemView.findViewById(R.id.row_view_manual_attendance_student_id_text_view);
            manualAttendanceTextViewAttendanceStudentName =itemView.findViewById(R.id.row_view_manual_attendance_student_name_text_view);

            // Fires when a tick or untick changes the box from its row's state; binding sets the box
            // from that state, so the receiver's count stays in step with ticks and unticks.
            manualAttendanceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(onItemCheckedChangeListener != null && attendanceModelList.get(getAdapterPosition()).isCheckBoxState() != isChecked)
                    onItemCheckedChangeListener.onItemChanged(getAdapterPosition(), isChecked);
            });
        }
    }

    @NonNull
    @Override
    public ManualAttendanceAdapter.ManualAttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        context = parent.getContext();
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // RecyclerView attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.row_view_manual_attendance, parent,false);
        return new ManualAttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ManualAttendanceAdapter.ManualAttendanceViewHolder holder, final int position) {
        // The id line is the string resource followed by the raw id.
        holder.manualAttendanceTextViewAttendanceStudentId.setText(context.getResources().
                getString(R.string.student_enrollment_adapter_id_text).concat(attendanceModelList.get(position).getStudentId()));
        holder.manualAttendanceTextViewAttendanceStudentName.setText(attendanceModelList.get(position).getStudentName());
        // Rebinding a recycled holder to another row sets its box to that row's state, so a tick
        // never carries over to a different student.
        holder.manualAttendanceCheckBox.setChecked(attendanceModelList.get(position).isCheckBoxState());
    }

    @Override
    public int getItemCount() {
        return attendanceModelList.size();
    }
}
