/*
 * Shows review texts that carry HTML markup, one per row. Each text is rendered through
 * Html.fromHtml, so tags such as bold or line breaks display as styled text rather than raw
 * markup.
 */
package app.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder>{
    public Context context;
    public List<String> reviews;

    public ReviewAdapter(Context context , List<String> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    public void bindReview(ReviewViewHolder holder, int position) {
        String review = reviews.get(position);
        // From API 24 the overload that takes a mode is used, and compact mode separates block
        // elements with single line breaks. Older versions only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.reviewText.setText(Html.fromHtml(
                    review,
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.reviewText.setText(Html.fromHtml(review));
        }
    }

    public ReviewViewHolder createViewHolder(ViewGroup parent) {
        // The parent supplies layout parameters, and false leaves attaching the row to
        // RecyclerView.
        return new ReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.review_list_item_layout , parent , false));
    }
    
    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        bindReview(holder , position);
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {

        public TextView reviewText;

        public ReviewViewHolder(View itemView) {
            super(itemView);

            reviewText = itemView.findViewById(R.id.review_tv);
        }
    }
}
