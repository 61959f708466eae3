/*
 * Shows one page of news as cards followed by one pagination row with previous and next buttons
 * and a page label. getItemCount reports the news count plus one, and getItemViewType marks the
 * last position as type 2 (pagination) and every other position as type 1 (news card).
 * onCreateViewHolder picks the layout and holder class from that type, and onBindViewHolder fills
 * a holder after checking its class. The news list and the paging state both come from the
 * PaginationResponse given to the constructor. Card images are a quarter of the screen height.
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
import android.widget.Button;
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

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The first listener receives taps on a card's title or image; the other two receive taps on
     * the pagination row's previous and next buttons. Each gets the tapped row's adapter position.
     */
    RecyclerViewClickListener viewClickListener, pagingPreviousClickListener, pagingNextClickListener;
    PaginationResponse<News> pagination;
    List<News> news;
    DisplayMetrics displayMetrics;
    /**
     * Overwritten on every onCreateViewHolder call and read only there.
     */
    int layoutId;

    public NewsRecyclerViewAdapter(
            RecyclerViewClickListener viewClickListener,
            RecyclerViewClickListener pagingPreviousClickListener,
            RecyclerViewClickListener pagingNextClickListener,
            PaginationResponse<News> pagination,
            DisplayMetrics displayMetrics)
    {
        this.viewClickListener = viewClickListener;
        this.pagingPreviousClickListener = pagingPreviousClickListener;
        this.pagingNextClickListener = pagingNextClickListener;
        this.pagination = pagination;
        this.news = pagination.data;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Because getItemCount adds one for the footer, the last position is news.size(): with 10
        // news items, positions 0 to 9 are type 1 and position 10 is type 2. With an empty list,
        // position 0 is the footer.
        int lastPosition = getItemCount() - 1;

        if(position == lastPosition)
            return 2;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any type other than 1 gets the pagination layout and holder.
        layoutId = viewType == 1 ? R.layout.news_card_view : R.layout.pagination;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return viewType == 1
            ? new NewsRecyclerViewAdapter.NewsViewHolder(view, viewClickListener)
            : new NewsRecyclerViewAdapter.PaginationViewHolder(view, pagingPreviousClickListener, pagingNextClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof NewsViewHolder)
        {
            NewsViewHolder newsHolder = (NewsViewHolder) holder;
            // Position is a direct index into news, because cards fill positions 0 to news.size()
            // - 1 and only the position after them is the footer.
            final News news = this.news.get(position);

            newsHolder.title.setText(news.getTitle());

            // categoryName e colore sfondo
            String categoryName = news.getCategoryName();

            // Names over 14 characters become their first 11 plus "...", 14 characters in all; a
            // 14-character name stays whole.
            if(categoryName.length() > 14) {
                categoryName = categoryName.substring(0, 11) + "...";
            }

            newsHolder.categoryName.setText(categoryName);

            // The cast requires a GradientDrawable background. parseColor needs a color string
            // such as "#RRGGBB" and throws on anything it cannot parse.
            GradientDrawable bgShape = (GradientDrawable) newsHolder.categoryName.getBackground();
            bgShape.setColor(Color.parseColor(news.getCategoryColor()));


            newsHolder.createdAt.setText(news.getPublishAt());

            String contentShort = Html.fromHtml(news.getContentShort()).toString();
            // Counts the plain-text characters left after fromHtml stripped the tags, keeps at
            // most 90 and appends "..." only if the text was longer, so 100 characters become 93.
            // The result is then set as plain text, without a second HTML pass.
            contentShort = contentShort.substring(0, contentShort.length() >= 90 ? 90 : contentShort.length()) + (contentShort.length() <= 90 ? "" : "...");

            // When content is null or empty, the text view is emptied, so that a recycled card shows
            // no text of another item.
            if(news.getContent() != null && news.getContent().length() > 0)
            {
                newsHolder.contentShort.setText(contentShort);
                newsHolder.contentShort.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                newsHolder.contentShort.setText("");
            }
            // Web addresses in the text just set become links.
            Linkify.addLinks(newsHolder.contentShort, Linkify.WEB_URLS);

            // immagine
            try {
                // A quarter of the screen height by integer division, e.g. 1920 / 4 = 480 pixels,
                // at full screen width; centerCrop trims the overflow.
                int height = (displayMetrics.heightPixels / 4);

                Picasso.get()
                    .load(news.getImageUrl())
                    .resize(displayMetrics.widthPixels, height)
                    .centerCrop()
                    .into(newsHolder.image);
            }
            catch (Exception e)
            {
                // A failure while building the request is only logged, and the card keeps the text
                // already bound.
                Log.d("#### PICASSO ERR", e.getMessage());
            }
        }
        else if(holder instanceof PaginationViewHolder)
        {
            PaginationViewHolder paginationHolder = (PaginationViewHolder) holder;

            // Previous shows only after the first page, and next only when the response reports
            // more pages. INVISIBLE rather than GONE keeps each button's space so the row does not
            // shift. The label shows only when count exceeds 1, as "page / totalPages", e.g. "2 /
            // 5".
            paginationHolder.btnPrevious.setVisibility(this.pagination.page > 1 ? View.VISIBLE : View.INVISIBLE);
            paginationHolder.btnNext.setVisibility(this.pagination.hasMorePages ? View.VISIBLE : View.INVISIBLE);
            paginationHolder.txtPage.setVisibility(this.pagination.count > 1 ? View.VISIBLE : View.INVISIBLE);

            paginationHolder.txtPage.setText(this.pagination.page + " / " + pagination.totalPages);
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the pagination row, which is present even when the page holds no news.
        return news.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holder of the pagination row; both buttons pass their listener the row's adapter position,
     * which is the last position.
     */
    public static class PaginationViewHolder extends RecyclerView.ViewHolder {

        Button btnPrevious, btnNext;
        TextView txtPage;
        RecyclerViewClickListener previousListener, nextListener;

        public PaginationViewHolder(View itemView, RecyclerViewClickListener previousListener, RecyclerViewClickListener nextListener)
        {
            super(itemView);

            btnPrevious = itemView.findViewById(R.id.btnPrevious);
            btnNext = itemView.findViewById(R.id.btnNext);
            txtPage = itemView.findViewById(R.id.txtPage);

            this.previousListener = previousListener;
            this.nextListener = nextListener;

            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaginationViewHolder.this.previousListener.onClick(view, getAdapterPosition());
                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaginationViewHolder.this.nextListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Holder of one news card, whose views are looked up once per inflated view. Only the title
     * and the image forward taps to the listener, with the adapter position that indexes the news
     * list.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView title, createdAt, categoryName, contentShort;
        ImageView image;
        private final RecyclerViewClickListener mListener;

        NewsViewHolder(View itemView, RecyclerViewClickListener listener)
        {
            super(itemView);

            cardView = itemView.findViewById(R.id.newsCardView);
            title = itemView.findViewById(R.id.newsTitle);
            categoryName = itemView.findViewById(R.id.newsCategoryName);
            createdAt = itemView.findViewById(R.id.newsCreatedAt);
            contentShort = itemView.findViewById(R.id.newsContentShort);
            image = itemView.findViewById(R.id.newsImage);

            mListener = listener;

            title.setOnClickListener(new View.OnClickListener() {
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
        }
    }
}
