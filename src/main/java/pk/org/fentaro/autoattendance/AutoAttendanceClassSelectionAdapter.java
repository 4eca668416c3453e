/*
 * Shows course titles in a RecyclerView, filters them by title, and forwards each row's button tap
 * as an adapter position. The adapter holds the caller's list by reference, plus a snapshot copy
 * taken at construction. searchClass rebuilds the shared list from that snapshot, so positions
 * handed to the listener index the filtered contents the caller also sees. The listener field has
 * to be assigned before any row is tapped.
 */
package pk.org.fentaro.autoattendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AutoAttendanceClassSelectionAdapter extends RecyclerView.Adapter<AutoAttendanceClassSelectionAdapter.AutoAttendanceClassSelectionViewHolder> {

    // data member
    List<CourseModel> courseModelList;
    /**
     * Searches read only this copy, so courses added to the live list after construction never
     * appear in search results.
     */
    List<CourseModel> courseModelListBackup;
    OnAutoAttendanceClassSelectionClickListener onAutoAttendanceClassSelectionClickListener;


    // parameterize constructor
    public AutoAttendanceClassSelectionAdapter(List<CourseModel> courseModelList) {
        // Kept by reference rather than copied, because the activity reads the clicked course from
        // this same list object.
        this.courseModelList = courseModelList;
        this.courseModelListBackup = new ArrayList<>(courseModelList);
    }

    // inflate the layout view
    @NonNull
    @Override
    public AutoAttendanceClassSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_view_auto_attendance_class_selection,
                        parent,
                        false);

        return new AutoAttendanceClassSelectionViewHolder(view);
    }

    // to put data into widget
    @Override
    public void onBindViewHolder(@NonNull AutoAttendanceClassSelectionViewHolder holder, int position) {
        // set data into text view
        holder.textViewAutoAttendanceClassSelection.setText(courseModelList.get(position).getCourseTitle());
    }

    @Override
    public int getItemCount() {
        return courseModelList.size();
    }

    // custom filter method
    public boolean searchClass(String query) {
        List<CourseModel> filteredList = new ArrayList<>();
        // A null or empty query restores every course from the snapshot. It returns true unless
        // there are no courses at all.
        if (query == null || query.length() == 0) {
            filteredList.addAll(courseModelListBackup);
        } else {
            // Only the query is trimmed; each title is lowercased but not trimmed, and the match
            // is a substring test. A query of "  MATH" becomes "math" and matches "Applied
            // Mathematics". A whitespace-only query trims to "", which every title contains, so
            // all courses are kept.
            String filterPattern = query.toLowerCase().trim();
            for (CourseModel courseModel : courseModelListBackup) {
                if (courseModel.getCourseTitle().toLowerCase().contains(filterPattern)) {
                    filteredList.add(courseModel);
                }
            }
        }
        // The list is cleared and refilled in place instead of being reassigned, so the caller's
        // reference keeps pointing at what is displayed.
        courseModelList.clear();
        courseModelList.addAll(filteredList);
        notifyDataSetChanged();
        // A false result, meaning no title matched, is what makes the activity show its "no item
        // found" text.
        return filteredList.size() != 0;
    }

    /**
     * view holder for a single course row
     */
    public class AutoAttendanceClassSelectionViewHolder extends RecyclerView.ViewHolder {

        // data members
        TextView textViewAutoAttendanceClassSelection;
        Button buttonAutoAttendanceClassSelection;

        // parameterize constructor
        public AutoAttendanceClassSelectionViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewAutoAttendanceClassSelection = itemView.findViewById(R.id.row_view_auto_attendance_class_selection_text_view);
            // buttonAutoAttendanceClassSelection button click listener
            buttonAutoAttendanceClassSelection = itemView.findViewById(R.id.row_view_auto_attendance_class_selection_button);
            // The listener must be set before any tap, or this throws a NullPointerException; a tap
            // while the list is rebuilt has NO_POSITION and is ignored.
            buttonAutoAttendanceClassSelection.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onAutoAttendanceClassSelectionClickListener.onAutoAttendanceClassSelectionClick(getAdapterPosition());
            });
        }
    }

    // custom interface
    interface OnAutoAttendanceClassSelectionClickListener {
        // abstract method of custom interface
        void onAutoAttendanceClassSelectionClick(int position);
    }
}
