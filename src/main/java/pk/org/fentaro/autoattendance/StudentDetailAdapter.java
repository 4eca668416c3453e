/*
 * Binds StudentDetailModel entries into student_detail_row cards, one card per entry, showing the
 * counter, attendance state and date. All three texts are red for an absence and green otherwise.
 */
package pk.org.fentaro.autoattendance;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StudentDetailAdapter extends RecyclerView.Adapter<StudentDetailAdapter.StudentDetailViewHolder> {

    /**
     * Keeps the caller's list reference, and getItemCount reads its size, so the list passed in
     * must not be null.
     */
    ArrayList<StudentDetailModel> studentDetailModelArrayList;

    public StudentDetailAdapter(ArrayList<StudentDetailModel> studentDetailModelArrayList) {
        this.studentDetailModelArrayList = studentDetailModelArrayList;
    }

    @NonNull
    @Override
    public StudentDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        view = layoutInflater.inflate(R.layout.student_detail_row, parent, false);

        return new StudentDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudentDetailViewHolder holder, int position) {

        StudentDetailModel currentStudentState = studentDetailModelArrayList.get(position);

        // Only the exact string "Absent" counts as an absence; any other value, including
        // "absent", is shown in green. equals is called on the state, so the state must not be
        // null.
        if(currentStudentState.getAttendanceState().equals("Absent")) {

            // Colours are set in both branches because holders are recycled. If only absences were
            // coloured, a reused row would keep its red text for a present entry.
            holder.tvCounter.setTextColor(Color.rgb(255, 0, 0));

            holder.tvDate.setTextColor(Color.rgb(255, 0, 0));

            holder.tvAttendanceState.setTextColor(Color.rgb(255, 0, 0));
        }

        else {

            holder.tvCounter.setTextColor(Color.rgb(74, 140, 0));

            holder.tvDate.setTextColor(Color.rgb(74, 140, 0));

            holder.tvAttendanceState.setTextColor(Color.rgb(74, 140, 0));
        }

        // The index is a String, so the text overload of setText is used rather than the one that
        // looks up a resource id.
        holder.tvCounter.setText(currentStudentState.getAutoIncrementIndex());

        holder.tvAttendanceState.setText(currentStudentState.getAttendanceState());

        holder.tvDate.setText(currentStudentState.getDate());
    }

    @Override
    public int getItemCount() {

        return studentDetailModelArrayList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    static class StudentDetailViewHolder extends RecyclerView.ViewHolder {

        TextView tvCounter, tvAttendanceState, tvDate;

        CardView cardView;

        public StudentDetailViewHolder(@NonNull View itemView) {
            super(itemView);

            tvCounter = itemView.findViewById(R.id.row_view_student_detail_tv_counter);

            tvAttendanceState = itemView.findViewById(R.id.row_view_student_detail_tv_attendance_state);

            tvDate = itemView.findViewById(R.id.row_view_student_detail_tv_date);

            cardView = itemView.findViewById(R.id.row_view_student_detail_card_view);
        }
    }
}
