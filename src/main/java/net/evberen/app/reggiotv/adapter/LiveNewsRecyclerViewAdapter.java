/*
 * Shows one page of news items as cards in a RecyclerView, with one card per element of the page's
 * data list and no footer row. onCreateViewHolder inflates the card layout and gives each
 * NewsViewHolder the shared click listener, which the holder wires to the title, summary, image
 * and date views. onBindViewHolder then fills those views for a position from the list taken out
 * of the PaginationResponse at construction. Image height is one sixth of the screen height, taken
 * from the DisplayMetrics passed to the constructor.
 */
package net.evberen.app.reggiotv.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.common.RecyclerViewClickListener;
import net.evberen.app.reggiotv.entity.News;
import net.evberen.app.reggiotv.response.PaginationResponse;

public class LiveNewsRecyclerViewAdapter extends RecyclerView.Adapter<LiveNewsRecyclerViewAdapter.NewsViewHolder> {

    RecyclerViewClickListener viewClickListener;
    PaginationResponse<News> pagination;
    List<News> news;
    DisplayMetrics displayMetrics;

    public LiveNewsRecyclerViewAdapter(
            RecyclerViewClickListener viewClickListener,
            PaginationResponse<News> pagination,
            DisplayMetrics displayMetrics)
    {
        this.viewClickListener = viewClickListener;
        this.pagination = pagination;
        // The list is read from pagination.data once, so getItemCount and onBindViewHolder see
        // this same list object; assigning a new list to pagination.data later would not reach
        // this field.
        this.news = pagination.data;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layoutId = R.layout.live_news_card_view;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new NewsViewHolder(view, viewClickListener);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position)
    {
        final News news = this.news.get(position);

        holder.title.setText(news.getTitle());
        holder.createdAt.setText(news.getPublishAt());

        // categoryName e colore sfondo
        String categoryName = news.getCategoryName();

        // Names longer than 14 characters keep their first 11 and gain three dots, so the shown
        // text is at most 14 characters: a 20-character name becomes 11 + 3 = 14, while a name of
        // exactly 14 stays whole.
        if(categoryName.length() > 14) {
            categoryName = categoryName.substring(0, 11) + "...";
        }

        holder.categoryName.setText(categoryName);

        // The label's background must be a GradientDrawable for this cast. Its fill is replaced
        // with the item's category color, which Color.parseColor reads from a string such as
        // "#RRGGBB" and rejects with an exception if it cannot parse it.
        GradientDrawable bgShape = (GradientDrawable)holder.categoryName.getBackground();
        bgShape.setColor(Color.parseColor(news.getCategoryColor()));


        // contentShort
        String contentShort = Html.fromHtml(news.getContentShort()).toString();

        // The summary's HTML was reduced to plain text just above, so this counts visible
        // characters. It keeps at most 90 and adds "..." only when something was cut: a
        // 120-character summary becomes 90 + 3 = 93, while one of exactly 90 stays as it is.
        contentShort = contentShort.substring(0, contentShort.length() >= 90 ? 90 : contentShort.length()) + (contentShort.length() <= 90 ? "" : "...");

        // Text and link handling are set only when the full content is non-empty; otherwise the
        // view is emptied, so that a recycled view shows no text of another item.
        if(news.getContent() != null && news.getContent().length() > 0)
        {
            // From API 24 the flags overload of fromHtml is used with compact mode; older versions
            // fall back to the single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.contentShort.setText(Html.fromHtml(contentShort,Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.contentShort.setText(Html.fromHtml(contentShort));
            }

            // LinkMovementMethod lets taps on link spans inside the text open them instead of
            // being ignored.
            holder.contentShort.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.contentShort.setText("");
        }
        // Web addresses in the text just set become links.
        Linkify.addLinks(holder.contentShort, Linkify.WEB_URLS);

        // immagine
        try {
            // Integer division: on a 1920-pixel-high screen the image box is 320 pixels high and
            // as wide as the screen, and centerCrop fills that box and trims whatever overflows.
            int height = (displayMetrics.heightPixels / 6);

            Picasso.get()
                .load(news.getImageUrl())
                .resize(displayMetrics.widthPixels, height)
                .centerCrop()
                .into(holder.image);
        }
        catch (Exception e)
        {
            // Exceptions thrown while building or starting the Picasso request are only logged at
            // debug level, so the rest of the binding is kept.
            Log.d("#### PICASSO ERR", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // One row per news item; an empty list shows no rows at all.
        return news.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holds the views of one card, looked up once per inflated view, so rebinding a recycled card
     * only changes their contents.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView title, createdAt, categoryName, contentShort;
        ImageView image;
        private final RecyclerViewClickListener mListener;

        NewsViewHolder(View itemView, RecyclerViewClickListener listener)
        {
            super(itemView);

            cardView = itemView.findViewById(R.id.liveNewsCardView);
            title = itemView.findViewById(R.id.liveNewsTitle);
            createdAt = itemView.findViewById(R.id.liveNewsCreatedAt);
            image = itemView.findViewById(R.id.liveNewsImage);
            categoryName = itemView.findViewById(R.id.liveNewsCategoryName);
            contentShort = itemView.findViewById(R.id.liveNewsContentShort);

            mListener = listener;

            // Title, summary, image and date all report to the same listener with the holder's
            // current adapter position, which equals the index into the news list because this
            // adapter adds no extra rows. The card and the category label get no handler.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick(view, getAdapterPosition());
                }
            });

            contentShort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick(view, getAdapterPosition());
                }
            });

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick(view, getAdapterPosition());
                }
            });

            createdAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }
}
