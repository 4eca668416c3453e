/*
 * Binds the enrolled students to list rows showing id, name and attendance count with a
 * percentage, and filters them by name. It holds the caller's list object and rewrites it in place
 * when searching, after a static unfiltered copy is made at construction. The activity reads and
 * updates that copy when it deletes or checks for an empty course. Each row sits in a swipe layout
 * whose edit and delete buttons become clickable only while swiped open. Row, id, edit and delete
 * clicks forward the adapter position to listener fields the activity assigns.
 */
package pk.org.fentaro.autoattendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zerobranch.layout.SwipeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StudentEnrollmentAdapter extends RecyclerView.Adapter<StudentEnrollmentAdapter.StudentEnrollmentViewHolder> {

    List<StudentEnrollmentModel> studentEnrollmentModelList;
    /**
     * Static, so each new adapter overwrites it; the most recently constructed adapter's rows are
     * the ones search, delete and the empty checks use.
     */
    public static List<StudentEnrollmentModel> studentEnrollmentModelListBackup;

    /**
     * Fired only by the id text and only when set; the id text has no other click handling.
     */
    OnStudentEnrollmentsClickListener onStudentEnrollmentsClickListener;
    /**
     * Called without a null check by the delete and edit buttons, so both must be assigned before
     * a row can be swiped open.
     */
    OnStudentEnrollmentsClickListener onStudentEnrollmentsDeleteClickListener;
    OnStudentEnrollmentsClickListener onStudentEnrollmentsEditClickListener;
    OnStudentEnrollmentRowClickListener studentEnrollmentRowClickListener;

    /**
     * Captured when a view holder is created; onBindViewHolder relies on it and always runs after
     * at least one creation.
     */
    Context context;

    public void setStudentEnrollmentRowClickListener(OnStudentEnrollmentRowClickListener studentEnrollmentRowClickListener) {
        this.studentEnrollmentRowClickListener = studentEnrollmentRowClickListener;
    }

    public StudentEnrollmentAdapter(List<StudentEnrollmentModel> studentEnrollmentModelList) {
        this.studentEnrollmentModelList = studentEnrollmentModelList;
        studentEnrollmentModelListBackup = new ArrayList<>(this.studentEnrollmentModelList);
    }

    @NonNull
    @Override
    public StudentEnrollmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_student_enrollment, parent, false);
        context = parent.getContext();
        return new StudentEnrollmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StudentEnrollmentViewHolder holder, int position) {
        holder.textViewStudentId.setText(context.getResources().getString(R.string.student_enrollment_adapter_id_text).concat(studentEnrollmentModelList.get(position).getStudentId()));
        holder.textViewStudentName.setText(studentEnrollmentModelList.get(position).getStudentName());
        int studentAttendanceCounter = studentEnrollmentModelList.get(position).getStudentAttendanceCounter();
        // The course's total comes from the course list at the index held in
        // CurrentEnrollments.currentCoursePosition, fetched again on each bind.
        float courseAttendanceCounter = CentralDatabase.getInstance(context).fetchCourse().get(CurrentEnrollments.currentCoursePosition).getCourseAttendanceCounter();
        // Rebinding leaves both buttons unclickable until the swipe listener opens them again.
        holder.imageButtonDelete.setClickable(false);
        holder.imageButtonEdit.setClickable(false);
        float value;
        // A course total of zero shows 0% instead of dividing by zero.
        if (courseAttendanceCounter == 0) {
            value = 0;
        } else {
            // Float division. For 7 of 9 sessions this gives 77.777…, which is formatted below as
            // 77.8.
            value = (studentAttendanceCounter / courseAttendanceCounter) * 100;
        }
        // One fraction digit at most, and no trailing zero, so 100.0 prints as 100. The format
        // follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        holder.textViewAttendancePercentage.setText(String.valueOf(studentAttendanceCounter).concat(context.getResources().getString(R.string.current_enrollment_adapter_total_attendance_text)).
                concat(" (" + decimalFormat.format(value).concat(context.getResources().getString(R.string.student_enrollment_adapter_percentage_symbol)) + ")"));
    }

    @Override
    public int getItemCount() {
        return studentEnrollmentModelList.size();
    }

    /**
     * Matches the trimmed, lower-cased query anywhere in the lower-cased name. For example, "Ali"
     * matches both "ALI Khan" and "Khalid". A query of only spaces trims to empty, which every
     * name contains. Returns whether any row is shown.
     */
    public boolean searchStudent(String query) {
        List<StudentEnrollmentModel> searchedList = new ArrayList<>();

        if (query == null || query.length() == 0) {
            searchedList.addAll(studentEnrollmentModelListBackup);
        } else {
            String filterPattern = query.toLowerCase().trim();
            for (StudentEnrollmentModel studentEnrollmentModel : studentEnrollmentModelListBackup) {
                if (studentEnrollmentModel.getStudentName().toLowerCase().contains(filterPattern)) {
                    searchedList.add(studentEnrollmentModel);
                }
            }
        }
        // Cleared and refilled rather than replaced, so the activity's reference sees the filtered
        // rows.
        studentEnrollmentModelList.clear();
        studentEnrollmentModelList.addAll(searchedList);
        notifyDataSetChanged();
        return searchedList.size() != 0;
    }

    public class StudentEnrollmentViewHolder extends RecyclerView.ViewHolder {

        TextView textViewStudentId, textViewStudentName, textViewAttendancePercentage;
        ImageButton imageButtonEdit, imageButtonDelete;
        SwipeLayout swipeLayout;
        CardView cardView;
        LinearLayout linearLayout;

        public StudentEnrollmentViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewStudentId = itemView.findViewById(R.id.row_view_student_enrollment_id_text_view);
            textViewStudentName = itemView.findViewById(R.id.row_view_student_enrollment_name_text_view);
            textViewAttendancePercentage = itemView.findViewById(R.id.row_view_student_enrollment_percentage_text_view);
            imageButtonEdit = itemView.findViewById(R.id.image_button_edit);
            imageButtonDelete = itemView.findViewById(R.id.image_button_delete);
            swipeLayout = itemView.findViewById(R.id.row_view_student_enrollment_swipe_layout);
            cardView = itemView.findViewById(R.id.card_view_student_enrollment);
            linearLayout = itemView.findViewById(R.id.row_view_student_enrollment_linear_layout);
            cardView.setBackgroundResource(R.drawable.swipe_layout_card_background);

            textViewStudentId.setOnClickListener(v -> {
                // A row clicked while the list is rebuilt has NO_POSITION (-1) and is ignored, here
                // and by the buttons and the row below.
                if (onStudentEnrollmentsClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onStudentEnrollmentsClickListener.onStudentEnrollmentClick(getAdapterPosition());
                }
            });
            imageButtonEdit.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onStudentEnrollmentsEditClickListener.onStudentEnrollmentClick(getAdapterPosition());
            });

            imageButtonDelete.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onStudentEnrollmentsDeleteClickListener.onStudentEnrollmentClick(getAdapterPosition());
            });
            swipeLayout.setOnActionsListener(new SwipeLayout.SwipeActionsListener() {
                @Override
                public void onOpen(int direction, boolean isContinuous) {
                    // A direction of 1 enables delete and 2 enables edit; onClose disables both
                    // again.
                    switch (direction) {
                        case 1:
                            imageButtonDelete.setClickable(true);
                            break;
                        case 2:
                            imageButtonEdit.setClickable(true);
                            break;
                    }
                }

                @Override
                public void onClose() {
                    imageButtonDelete.setClickable(false);
                    imageButtonEdit.setClickable(false);
                }
            });

            // Clicks anywhere on the row body go to the row listener with the clicked view and
            // position.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (studentEnrollmentRowClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        studentEnrollmentRowClickListener.onStudentEnrollmentItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Shared by the id, edit and delete callbacks, which receive only the adapter position.
     */
    interface OnStudentEnrollmentsClickListener {
        void onStudentEnrollmentClick(int position);
    }

    public interface OnStudentEnrollmentRowClickListener {
        void onStudentEnrollmentItemClick(View v, int position);
    }
}
