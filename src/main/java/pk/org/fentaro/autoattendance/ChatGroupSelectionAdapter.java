/*
 * Shows course titles as chat group rows in a RecyclerView, with a button on each row that reports
 * its position through OnChatGroupClickListener. It displays the caller's list directly and keeps
 * a copy taken at construction as the unfiltered source. searchChatGroup rebuilds the displayed
 * list from that copy and tells the caller whether anything matched.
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

public class ChatGroupSelectionAdapter extends RecyclerView.Adapter<ChatGroupSelectionAdapter.ChatGroupSelectionViewHolder>{

    List<CourseModel> courseModelList;
    /**
     * Snapshot of the full list taken once in the constructor; every search filters from it, so an
     * earlier filter never narrows a later search.
     */
    List<CourseModel> courseModelListBackup;
    OnChatGroupClickListener onChatGroupClickListener;

    public ChatGroupSelectionAdapter(List<CourseModel> courseModelList) {
        this.courseModelList = courseModelList;
        courseModelListBackup = new ArrayList<>(courseModelList);
    }

    @NonNull
    @Override
    public ChatGroupSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatGroupSelectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_chat_group_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatGroupSelectionViewHolder holder, int position) {
        holder.textViewChatGroupSelection.setText(courseModelList.get(position).getCourseTitle());
    }

    @Override
    public int getItemCount() {
        return courseModelList.size();
    }

    /**
     * A null or empty query restores every course; otherwise titles containing the lower-cased,
     * trimmed query are kept, e.g. "  Math" becomes "math" and matches "Applied Mathematics".
     * Returns whether any row remains.
     */
    public boolean searchChatGroup(String query){

        List<CourseModel> chatGroupSearchResultList = new ArrayList<>();
        if (query == null || query.length() == 0){
            chatGroupSearchResultList.addAll(courseModelListBackup);
        }else{
            String filter = query.toLowerCase().trim();
            for (CourseModel courseModel : courseModelListBackup) {
                if (courseModel.getCourseTitle().toLowerCase().contains(filter)){
                    chatGroupSearchResultList.add(courseModel);
                }
            }
        }
        // Clears and refills the same list object instead of replacing it, so the activity holding
        // that reference sees the filtered rows.
        courseModelList.clear();
        courseModelList.addAll(chatGroupSearchResultList);
        notifyDataSetChanged();

        return chatGroupSearchResultList.size() !=0;
    }

    public class ChatGroupSelectionViewHolder extends RecyclerView.ViewHolder{

        TextView textViewChatGroupSelection;
        Button buttonChatGroupSelection;
        public ChatGroupSelectionViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewChatGroupSelection = itemView.findViewById(R.id.row_view_chat_group_selection_text_view);
            buttonChatGroupSelection = itemView.findViewById(R.id.row_view_chat_group_selection_button);

            buttonChatGroupSelection.setOnClickListener(view -> {
                // A row clicked while the list is rebuilt has NO_POSITION (-1) and is ignored.
                if (onChatGroupClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                    onChatGroupClickListener.onChatGroupClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Set by the hosting screen; receives the adapter position of the row whose button was
     * clicked.
     */
    public interface OnChatGroupClickListener{
        void onChatGroupClick(int chatGroupAdapterPosition);
    }
}
