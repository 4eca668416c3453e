/*
 * Shows a list of DialogModel entries as one text row each and passes a tapped row's position to
 * onDialogItemClickListener, which the owner assigns to the field directly; the adapter reads the
 * list but never changes it.
 */
package pk.org.fentaro.autoattendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.DialogViewHolder>
{
    List<DialogModel> dialogModelList;
    /**
     * Has no setter; it must be assigned before the first row is tapped, since each row's click
     * handler calls it.
     */
    DialogAdapter.OnDialogItemClickListener onDialogItemClickListener;

    public DialogAdapter(List<DialogModel> dialogModelList)
    {
        this.dialogModelList = dialogModelList;
    }

    public interface OnDialogItemClickListener {
        void onDialogItemClick(int position);
    }

    public class DialogViewHolder extends RecyclerView.ViewHolder
    {
        TextView textViewDialogRecyclerView;
        public DialogViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewDialogRecyclerView = itemView.findViewById(R.id.row_view_dialog_recycler_view_text_view);
            // getAdapterPosition gives the row's current index in the list, not the position it
            // was first bound at.
            itemView.setOnClickListener(v -> onDialogItemClickListener.onDialogItemClick(getAdapterPosition()));
        }
    }

    @NonNull
    @Override
    public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_dialog_recycler_view, null);
        return new DialogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DialogViewHolder holder, final int position)
    {
        // The label is the name followed by the id in spaced brackets, e.g. name Hall and id 7
        // give "Hall ( 7 )".
        holder.textViewDialogRecyclerView.setText(dialogModelList.get(position).getAdvertiserName().concat(" ( "+dialogModelList.get(position).getAdvertiserId()+" )"));
    }

    @Override
    public int getItemCount() {
        return dialogModelList.size();
    }
}
