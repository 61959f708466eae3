/*
 * Shows one page of videos as cards followed by one pagination row with previous and next buttons
 * and a page label. getItemCount reports the video count plus one, and getItemViewType gives the
 * last position type 2 (pagination) and every other position type 1 (video card).
 * onCreateViewHolder chooses the layout and holder from the type, and onBindViewHolder fills a
 * holder after checking its class. Cards show a title, a date, a colored category label and an
 * image a quarter of the screen high, while the pagination row reads its state from the
 * PaginationResponse given to the constructor.
 */
package net.evberen.app.reggiotv.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import net.evberen.app.reggiotv.entity.Video;
import net.evberen.app.reggiotv.response.PaginationResponse;

public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The first listener receives taps on a card's title or image, and the other two receive taps
     * on the previous and next buttons, each with the tapped row's adapter position.
     */
    RecyclerViewClickListener viewClickListener, pagingPreviousClickListener, pagingNextClickListener;
    PaginationResponse<Video> pagination;
    List<Video> videos;
    DisplayMetrics displayMetrics;
    int layoutId;

    public VideoRecyclerViewAdapter(
            RecyclerViewClickListener viewClickListener,
            RecyclerViewClickListener pagingPreviousClickListener,
            RecyclerViewClickListener pagingNextClickListener,
            PaginationResponse<Video> pagination,
            DisplayMetrics displayMetrics)
    {
        this.viewClickListener = viewClickListener;
        this.pagingPreviousClickListener = pagingPreviousClickListener;
        this.pagingNextClickListener = pagingNextClickListener;
        this.pagination = pagination;
        // Taken once from pagination.data, so rows are counted and bound from this same list
        // object.
        this.videos = pagination.data;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The last position equals videos.size() because of the extra footer row: with 8 videos,
        // positions 0 to 7 are cards and position 8 is the pagination row. An empty list leaves
        // only the footer at position 0.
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
        layoutId = viewType == 1 ? R.layout.video_card_view : R.layout.pagination;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return viewType == 1
            ? new VideoRecyclerViewAdapter.VideoViewHolder(view, viewClickListener)
            : new VideoRecyclerViewAdapter.PaginationViewHolder(view, pagingPreviousClickListener, pagingNextClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof VideoViewHolder)
        {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // Position indexes the list directly, since the cards come first and only the final
            // position is the footer.
            final Video video = this.videos.get(position);

            videoHolder.title.setText(video.getTitle());
            videoHolder.createdAt.setText(video.getPublishAt());

            // categoryName e colore sfondo
            String categoryName = video.getCategoryName();

            // Names longer than 17 characters keep their first 16 and gain "...", so the shown
            // text is at most 19 characters: a 25-character name becomes 16 + 3 = 19, while a
            // 17-character name stays whole.
            if(categoryName.length() > 17) {
                categoryName = categoryName.substring(0, 16) + "...";
            }

            videoHolder.categoryName.setText(categoryName);

            // The cast requires a GradientDrawable background, and parseColor needs a color string
            // such as "#RRGGBB" and throws on anything it cannot parse.
            GradientDrawable bgShape = (GradientDrawable) videoHolder.categoryName.getBackground();
            bgShape.setColor(Color.parseColor(video.getCategoryColor()));

            // immagine
            try {
                // Integer division gives a quarter of the screen height, e.g. 2400 / 4 = 600
                // pixels, at full screen width, with centerCrop trimming the overflow.
                int height = (displayMetrics.heightPixels / 4);

                Picasso.get()
                    .load(video.getImageUrl())
                    .resize(displayMetrics.widthPixels, height)
                    .centerCrop()
                    .into(videoHolder.image);
            }
            catch (Exception e)
            {
                // Exceptions from building the request are logged at debug level only, so binding
                // of the card ends normally.
                Log.d("#### PICASSO ERR", e.getMessage());
            }
        }
        else if(holder instanceof PaginationViewHolder)
        {
            PaginationViewHolder paginationHolder = (PaginationViewHolder) holder;

            // Previous appears only past page 1, next only while more pages exist, and the label
            // only when count exceeds 1. INVISIBLE keeps the space each view takes, so the row
            // keeps its layout.
            paginationHolder.btnPrevious.setVisibility(this.pagination.page > 1 ? View.VISIBLE : View.INVISIBLE);
            paginationHolder.btnNext.setVisibility(this.pagination.hasMorePages ? View.VISIBLE : View.INVISIBLE);
            paginationHolder.txtPage.setVisibility(this.pagination.count > 1 ? View.VISIBLE : View.INVISIBLE);

            // Shown as "page / totalPages", e.g. page 3 of 7 gives "3 / 7".
            paginationHolder.txtPage.setText(this.pagination.page + " / " + pagination.totalPages);
        }
    }

    @Override
    public int getItemCount() {
        // One row per video plus the pagination footer, so this is never below 1.
        return this.videos.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holder of the pagination row; both buttons pass their listener the row's adapter position.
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
     * Holder of one video card, with views looked up once per inflated view. Only the title and
     * the image send taps to the listener, together with the adapter position that indexes the
     * videos list.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView title, categoryName, createdAt;
        ImageView image;
        private final RecyclerViewClickListener mListener;

        VideoViewHolder(View itemView, RecyclerViewClickListener listener)
        {
            super(itemView);

            cardView = itemView.findViewById(R.id.videoCardView);
            title = itemView.findViewById(R.id.videoTitle);
            image = itemView.findViewById(R.id.videoImage);
            createdAt = itemView.findViewById(R.id.videoCreatedAt);
            categoryName = itemView.findViewById(R.id.videoCategoryName);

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
