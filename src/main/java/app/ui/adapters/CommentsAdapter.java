/*
 * Binds a list of comments to rows showing the text, the author, a formatted date and, when
 * present, the rate. The list is kept as passed, so later changes to it show only after the caller
 * notifies the adapter.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shop.client.core.ui.format.DateFormatter;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Comment;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    public Context context;
    public List<Comment> comments;

    public CommentsAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.comments_vertical_list_item_layout, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.commentContent.setText(comment.comment_content);
        holder.authorName.setText(comment.comment_author);
        holder.dateText.setText(DateFormatter.format(comment.comment_date));
        // Both branches set visibility because holders are recycled, so a row that showed a rate
        // must hide it again; rate must not be null, since equals is called on it.
        if (!comment.rate.equals("")) {
            holder.rateText.setText(comment.rate);
            holder.rateText.setVisibility(View.VISIBLE);
        } else {
            holder.rateText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView commentContent;
        public TextView authorName;
        public TextView dateText;
        public TextView rateText;

        /**
         * Looks up the row's views once per inflated layout so each bind only sets text.
         */
        public CommentViewHolder(View v) {
            super(v);
            TextView title = v.findViewById(R.id.cm_title);
            commentContent = v.findViewById(R.id.cm_desc);
            authorName = v.findViewById(R.id.comment_author_tv);
            dateText = v.findViewById(R.id.comment_date_tv);
            rateText = v.findViewById(R.id.comment_rate_tv);
        }
    }

}
