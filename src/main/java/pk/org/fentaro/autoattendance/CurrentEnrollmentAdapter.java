/*
 * Binds the course list to RecyclerView rows that show the title, the attendance count and a
 * student count read from the database. Each row is a SwipeLayout whose edit or delete button
 * becomes clickable only while the swipe that reveals it is open. Row, edit and delete taps go to
 * three listeners that the activity sets. searchCourse filters the displayed list in place from a
 * static backup copy, which the activity also uses to turn filtered positions into positions in
 * the full list.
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

import java.util.ArrayList;
import java.util.List;

public class CurrentEnrollmentAdapter extends RecyclerView.Adapter<CurrentEnrollmentAdapter.CurrentEnrollmentViewHolder> {

    /**
     * The same List object the activity holds, so the clear and addAll in searchCourse change what
     * the activity indexes by position.
     */
    List<CourseModel> courseModelList;
    OnCurrentEnrollmentsClickListener onCurrentEnrollmentsClickListener;
    OnCurrentEnrollmentsClickListener onCurrentEnrollmentsEditClickListener;
    OnCurrentEnrollmentsClickListener onCurrentEnrollmentsDeleteClickListener;
    //Full copy of the courses, used as the source for searching.
    public static List<CourseModel> courseModelListBackup;
    /**
     * Set in onCreateViewHolder, so it is null until the first holder exists; onBindViewHolder
     * relies on it.
     */
    Context context;


    public CurrentEnrollmentAdapter(List<CourseModel> courseModelList) {
        this.courseModelList = courseModelList;
        // A copy, so clearing courseModelList during a search leaves the backup whole; being
        // static, each new adapter replaces the backup seen everywhere.
        courseModelListBackup = new ArrayList<>(courseModelList);
    }


    /**
     * Click handlers are wired once per holder, and positions are read at click time with
     * getAdapterPosition, so they follow rows that have moved.
     */
    public class CurrentEnrollmentViewHolder extends RecyclerView.ViewHolder { //Child class

        TextView textViewCurrentEnrollmentCourseTitle, textViewCurrentEnrollmentTotalStudent, textViewCurrentEnrollmentTotalAttendance;
        LinearLayout linearLayout;
        SwipeLayout swipeLayout;
        ImageButton imageButtonEdit, imageButtonDelete;
        CardView cardView;

        public CurrentEnrollmentViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewCurrentEnrollmentCourseTitle = itemView.findViewById(R.id.row_view_course_enrollment_title_text_view);
            textViewCurrentEnrollmentTotalStudent = itemView.findViewById(R.id.row_current_enrollment_total_students);
            textViewCurrentEnrollmentTotalAttendance = itemView.findViewById(R.id.row_current_enrollment_total_attendance);
            swipeLayout = itemView.findViewById(R.id.row_view_current_enrollment_swipe_layout);
            cardView = itemView.findViewById(R.id.card_view_current_enrollment);
            linearLayout = itemView.findViewById(R.id.my_linear_layout);
            imageButtonEdit = itemView.findViewById(R.id.image_button_edit);
            imageButtonDelete = itemView.findViewById(R.id.image_button_delete);


            cardView.setBackgroundResource(R.drawable.swipe_layout_card_background);

            linearLayout.setOnClickListener(view -> {
                // A row clicked while the list is rebuilt has NO_POSITION (-1) and is ignored, here
                // and by the buttons.
                if (onCurrentEnrollmentsClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onCurrentEnrollmentsClickListener.onCurrentEnrollmentClick(getAdapterPosition());
                }
            });

            // The buttons start unclickable (set in onBindViewHolder) and become clickable only
            // through the swipe listener below.
            imageButtonEdit.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onCurrentEnrollmentsEditClickListener.onCurrentEnrollmentClick(getAdapterPosition());
            });

            imageButtonDelete.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onCurrentEnrollmentsDeleteClickListener.onCurrentEnrollmentClick(getAdapterPosition());
            });

            swipeLayout.setOnActionsListener(new SwipeLayout.SwipeActionsListener() {
                @Override
                public void onOpen(int direction, boolean isContinuous) {
                    //Only the button revealed by the swipe becomes clickable.
                    if (direction == 1){
                        imageButtonDelete.setClickable(true);
                    }else if (direction == 2) {
                        imageButtonEdit.setClickable(true);
                    }
                }

                @Override
                public void onClose() {
                    // Closing resets both buttons, so a button revealed once can't be tapped after
                    // the row closes.
                    imageButtonDelete.setClickable(false);
                    imageButtonEdit.setClickable(false);
                }
            });

        }
    }

    @NonNull
    @Override
    public CurrentEnrollmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_current_enrollments, parent, false);
        return new CurrentEnrollmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrentEnrollmentViewHolder holder, int position) {
        holder.textViewCurrentEnrollmentCourseTitle.setText(courseModelList.get(position).getCourseTitle());
        // The counter comes first, followed by the resource suffix, e.g. 12 gives "12" plus the
        // suffix text.
        String totalAttendanceText = String.valueOf(courseModelList.get(position).getCourseAttendanceCounter())
                .concat(context.getResources().getString(R.string.current_enrollment_adapter_total_attendance_text));
        holder.textViewCurrentEnrollmentTotalAttendance.setText(totalAttendanceText);
        // Student count is found by fetching the course's whole student table and taking its size,
        // on every bind.
        String totalStudentText = String.valueOf(CentralDatabase.getInstance(context)
                .fetchStudent(courseModelList.get(position).getDynamicStudentTableTitle()).size())
                .concat(context.getResources().getString(R.string.current_enrollment_adapter_total_student_text));
        holder.textViewCurrentEnrollmentTotalStudent.setText(totalStudentText);
        // A recycled holder may have been left clickable by an open swipe on an earlier row, so
        // both buttons are reset.
        holder.imageButtonDelete.setClickable(false);
        holder.imageButtonEdit.setClickable(false);
    }

    @Override
    public int getItemCount() {return courseModelList.size();} //Returns how many rows are in the list.

    /**
     * Rebuilds the displayed list from the backup and reports whether anything matched.
     */
    public boolean searchCourse (String searchText) { //Returns whether any course matches.
        List<CourseModel> searchedList = new ArrayList<>();
        // A null or empty query restores every course.
        if (searchText == null || searchText.length() == 0) {
            searchedList.addAll(courseModelListBackup);
        } else {
            // Trimming happens only here, so "  " becomes "", which every title contains, and all
            // courses come back.
            String filterPattern = searchText.toLowerCase().trim(); //For convert search in lowercase and remove extra spaces

            for (CourseModel item : courseModelListBackup) {
                // Case-insensitive substring match, e.g. "ds" matches both "DS Lab" and "Advanced
                // DS".
                if (item.getCourseTitle().toLowerCase().contains(filterPattern)) {
                    searchedList.add(item);
                }
            }
        }
        // The contents are replaced in place rather than the field reassigned, because the
        // activity shares this list reference.
        courseModelList.clear(); //Unwanted data removed for search options work.
        courseModelList.addAll(searchedList);
        notifyDataSetChanged();


        // False only when nothing matched; with an empty backup, even an empty query returns
        // false.
        return searchedList.size() != 0;
    }

    /**
     * One callback type serves row, edit and delete taps; the position is in the currently
     * displayed, possibly filtered, list.
     */
    interface OnCurrentEnrollmentsClickListener {
        void onCurrentEnrollmentClick(int position);
    }

}
