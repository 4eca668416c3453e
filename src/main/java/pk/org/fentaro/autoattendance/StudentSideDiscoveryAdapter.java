/*
 * Shows each discovered advertiser as a row with its endpoint name and a request button. A tap is
 * reported as the row's adapter position through a listener that the activity assigns after
 * building the adapter.
 */
package pk.org.fentaro.autoattendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StudentSideDiscoveryAdapter extends RecyclerView.Adapter<StudentSideDiscoveryAdapter.StudentSideDiscoveryViewHolder> {
    @NonNull
    List<StudentSideDiscoveryModel> studentSideDiscoveryModelList;
    /**
     * Assigned by the activity after construction; a request-button tap calls it directly.
     */
    OnDiscoveredTeacherClickListener onDiscoveredTeacherClickListener;

    interface OnDiscoveredTeacherClickListener {
        void onDiscoveredTeacherClick(int discoveredTeacherPosition);
    }

    public class StudentSideDiscoveryViewHolder extends RecyclerView.ViewHolder {
        Button buttonRowViewStudentSideDiscoveryRequest;
        TextView textViewStudentSideDiscoveryDiscoveredTeacherName;

        public StudentSideDiscoveryViewHolder(@NonNull View itemView) {
            super(itemView);
            buttonRowViewStudentSideDiscoveryRequest = itemView.findViewById(R.id.row_view_student_side_discovery_request_button);
            textViewStudentSideDiscoveryDiscoveredTeacherName = itemView.findViewById(R.id.student_side_discovery_discovered_teacher_name_text_view);
            // The listener field and the position are read at click time, not when the row is
            // built. A listener assigned after the rows exist is therefore still used, and the
            // position reflects the row's current place.
            buttonRowViewStudentSideDiscoveryRequest.setOnClickListener(v -> onDiscoveredTeacherClickListener.onDiscoveredTeacherClick(getAdapterPosition()));
        }
    }

    public StudentSideDiscoveryAdapter(List<StudentSideDiscoveryModel> studentSideDiscoveryModelList) {
        this.studentSideDiscoveryModelList = studentSideDiscoveryModelList;
    }

    @NonNull
    @Override
    public StudentSideDiscoveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_student_side_discovery, parent, false);
        return new StudentSideDiscoveryAdapter.StudentSideDiscoveryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudentSideDiscoveryViewHolder holder, int position) {
        // Only the name is shown; the endpoint ID stays in the model for the connection request.
        holder.textViewStudentSideDiscoveryDiscoveredTeacherName.setText(studentSideDiscoveryModelList.get(position).getDiscoveredTeacherName());
    }

    @Override
    public int getItemCount() {
        return studentSideDiscoveryModelList.size();
    }
}
