/*
 * Shows a list of comments, binding each row to the comment's text, author and formatted date. Row
 * clicks go to an optional listener as the whole comment object. The constructor keeps the
 * caller's list by reference, so later edits to that list appear only after the caller notifies
 * the adapter.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Comment;

import app.shop.client.core.ui.format.DateFormatter;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    public Context context;
    public List<Comment> comments;
    /**
     * Stays null until setOnCommentClickListener is called, and clicks do nothing while it is
     * null.
     */
    public CommentClickListener clickListener;

    public void setOnCommentClickListener(CommentClickListener listener) {
        this.clickListener = listener;
    }

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.comments_horizontal_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // The row's final comment is captured here so that the click lambda below reports the
        // comment this row was bound with.
        final Comment comment = comments.get(position);

        holder.contentText.setText(comment.comment_content);
        holder.authorText.setText(comment.comment_author);
        holder.dateText.setText(DateFormatter.format(comment.comment_date));

        // Every row reports its comment, with no position passed on.
        holder.parentLayout.setOnClickListener(v -> onCommentClicked(comment, v));
    }

    /**
     * The listener field is read when the click happens, not when the row is bound, so a listener
     * set after binding still receives clicks from rows already on screen.
     */
    private void onCommentClicked(Comment comment, View v) {
        if (clickListener != null) {
            clickListener.onCommentClick(comment);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list each time, so it tracks any changes the caller
        // makes to that list.
        return comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout parentLayout;
        public TextView contentText, authorText, dateText;

        public CommentViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent_lyt);
            TextView titleText = itemView.findViewById(R.id.cm_title);
            contentText = itemView.findViewById(R.id.cm_desc);
            authorText = itemView.findViewById(R.id.comment_author_tv);
            dateText = itemView.findViewById(R.id.cm_date);
        }
    }

    /**
     * The callback gets only the comment. A receiver that needs an index has to look the comment
     * up itself.
     */
    public interface CommentClickListener {
        void onCommentClick(Comment comment);
    }
}
