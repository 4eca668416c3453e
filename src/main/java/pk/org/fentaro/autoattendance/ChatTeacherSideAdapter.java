/*
 * Shows a chat thread in a RecyclerView, one row per ChatTeacherSideModel: a send layout when
 * isMe() is true, otherwise a receive layout with the sender's name and message. getItemViewType
 * hands back the position itself, so onCreateViewHolder reads the model at that index to choose
 * the layout. onBindViewHolder then fills in whichever holder class it gets.
 */
package pk.org.fentaro.autoattendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ChatTeacherSideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is kept as given, not copied; its size is the item count and its indices double as
     * view types.
     */
    List<ChatTeacherSideModel> chatTeacherSideModelList;

    public ChatTeacherSideAdapter(List<ChatTeacherSideModel> chatTeacherSideModelList) {this.chatTeacherSideModelList = chatTeacherSideModelList;}

    public static class ChatTeacherSideSendViewHolder extends RecyclerView.ViewHolder{
        TextView textViewChatSender;

        public ChatTeacherSideSendViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewChatSender = itemView.findViewById(R.id.chat_sender_text_view);
        }
    }

    public static class ChatTeacherSideReceiveViewHolder extends RecyclerView.ViewHolder{
        TextView textViewChatSenderName, textViewChatReceivedMessage;

        public ChatTeacherSideReceiveViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewChatSenderName = itemView.findViewById(R.id.chat_receiver_name_text_view);
            textViewChatReceivedMessage = itemView.findViewById(R.id.chat_receiver_text_view);
        }
    }




    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the item's position here (see getItemViewType), so viewType 3 looks up the
        // fourth message and its isMe() picks the layout.
        if (chatTeacherSideModelList.get(viewType).isMe()){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_chat_send, parent, false);
            return new ChatTeacherSideSendViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_chat_receive, parent, false);
            return new ChatTeacherSideReceiveViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, fixed at creation from isMe(), decides which fields are filled; a
        // send row shows only the message, without a name.
        if (holder instanceof ChatTeacherSideReceiveViewHolder){
            ((ChatTeacherSideReceiveViewHolder) holder).textViewChatSenderName.setText(chatTeacherSideModelList.get(position).getName());
            ((ChatTeacherSideReceiveViewHolder) holder).textViewChatReceivedMessage.setText(chatTeacherSideModelList.get(position).getMessage());
        }else if (holder instanceof ChatTeacherSideSendViewHolder){
            ((ChatTeacherSideSendViewHolder) holder).textViewChatSender.setText(chatTeacherSideModelList.get(position).getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only ever
        // reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return chatTeacherSideModelList.size();
    }


}
