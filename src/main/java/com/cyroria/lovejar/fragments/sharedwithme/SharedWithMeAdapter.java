/*
 * Binds a list of shared items to three row layouts chosen from each item's file type: media files
 * with a thumbnail, links with a preview, and colored notes. getItemViewType picks the type with
 * substring checks on the type string, and onCreateViewHolder inflates the matching holder.
 * onBindViewHolder then fills the holder and attaches click handlers that open the media or link
 * in another app or show the note in a dialog. The list is held by reference, not copied, and its
 * order is the display order.
 */
package com.cyroria.lovejar.fragments.sharedwithme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.customes.LinedEditText;
import com.cyroria.lovejar.dialogs.NoteDialog;
import com.cyroria.lovejar.net.Media;
import com.cyroria.lovejar.net.RetrofitClient;
import com.cyroria.lovejar.util.StringUtil;
import com.freesoulapps.preview.android.Preview;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SharedWithMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<Media> mMediaList;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. They only
     * need to differ from each other and from -1.
     */
    private final int ViewTypeMedia = 1;
    private final int ViewTypeLink = 2;
    private final int ViewTypeNote = 3;

    public SharedWithMeAdapter(Context mContext, List<Media> mMediaList){
        this.mContext = mContext;
        this.mMediaList = mMediaList;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int ViewType) {
        RecyclerView.ViewHolder holder=null;
        switch (ViewType){
            case ViewTypeMedia: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.mysharedmemos_row_media_item, viewGroup, false);
                holder = new SharedWithMeAdapter.MediaViewHolder(view);
                break;
            }
            case ViewTypeLink: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.mysharedmemos_row_link_item, viewGroup, false);
                holder =  new SharedWithMeAdapter.LinkViewHolder(view);
                break;
            }
            case ViewTypeNote: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.mysharedmemos_row_media_note, viewGroup, false);
                holder =  new SharedWithMeAdapter.NoteViewHolder(view);
                break;
            }
            // Reached for type -1, a file type containing none of the known words. The row is an
            // empty LinearLayout, and onBindViewHolder leaves it blank because it matches none of
            // the holder classes.
            default:{
                View view = new LinearLayout(mContext);
                holder = new RecyclerView.ViewHolder(view){};

            }

        }

        return holder;
    }
    //to get view type for each media item
    @Override
    public int getItemViewType(int position) {
        // Checks run in order, so a type containing both "image" and "note" counts as media. For
        // example, "video/mp4" gives 1, "link" gives 2, "note" gives 3, and anything else stays
        // -1.
        int viewType =-1;

        if(mMediaList.get(position).getMediaFileType().contains("video") || mMediaList.get(position).getMediaFileType().contains("audio") ||mMediaList.get(position).getMediaFileType().contains("image")){
            viewType = ViewTypeMedia;
        }else if(mMediaList.get(position).getMediaFileType().contains("link")){
            viewType = ViewTypeLink;
        }else if(mMediaList.get(position).getMediaFileType().contains("note")){
            viewType = ViewTypeNote;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SharedWithMeAdapter.MediaViewHolder){
            Media media = mMediaList.get(position);

            //if is audio, load audio thumbnail
            if(!media.getMediaFileType().contains("audio")){
                //Covert thumb url to png file name instead media file name
                String thumbneil  = RetrofitClient.mediaUrl("https://files.example/") + media.getMediaFileName().replace("media","thumb");
                // Builds the thumbnail path: every "media" in the file name becomes "thumb", and
                // the part after the last dot becomes png. For example, "media/clip.mp4" becomes
                // "thumb/clip.png", appended to the base URL. The name is expected to contain a
                // dot.
                int index = thumbneil.lastIndexOf('.');
                thumbneil = thumbneil.substring(0,index) + ".png";

                // Picasso loads the image asynchronously into the holder's image view.
                Picasso.get().load(thumbneil).into(((SharedWithMeAdapter.MediaViewHolder)holder).thumbImageView);

            }else
                ((SharedWithMeAdapter.MediaViewHolder)holder).thumbImageView.setImageResource(R.drawable.audio_thumbnail);


            ((SharedWithMeAdapter.MediaViewHolder) holder).fileSizeTV.setText(StringUtil.getReadableSize(media.getMediaFileSize()));

            if(media.getMediaFileNote(mContext)!=null)
                ((SharedWithMeAdapter.MediaViewHolder) holder).messsageTV.setText(media.getMediaFileNote(mContext));

            if(media.getMediaFileType().contains("video"))
                ((SharedWithMeAdapter.MediaViewHolder) holder).playButton.setVisibility(View.VISIBLE);

            ((SharedWithMeAdapter.MediaViewHolder) holder).addedDateTV.setText(media.getMediaUploadedDate());

            //to open media on click
            holder.itemView.setOnClickListener(v->{

                // Opens the full media file with the item's stored MIME type, so the system offers
                // a viewer app matching that type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(RetrofitClient.mediaUrl("https://files.example/")+media.getMediaFileName()), media.getMediaFileType());
                mContext.startActivity(intent);

            });

        }else if(holder instanceof SharedWithMeAdapter.LinkViewHolder){
            Media media  =mMediaList.get(position);
            final boolean[] previewLoaded = {false};

            //get link to display
            try {
                ((SharedWithMeAdapter.LinkViewHolder)holder).linkPreview.setData(new URL(media.getMediaLink()).toString());
            } catch (MalformedURLException e) {
            }

            ((SharedWithMeAdapter.LinkViewHolder) holder).linkPreview.setListener(preview->{
                previewLoaded[0] =true;
                ((SharedWithMeAdapter.LinkViewHolder) holder).linkPreview.setMessage(preview.getLink());
            });

            //go to link on click
            ((SharedWithMeAdapter.LinkViewHolder) holder).linkPreview.setOnClickListener((v->{
                // Opens the raw link string with any app that handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(media.getMediaLink()));
                mContext.startActivity(intent);
            }));


            ((SharedWithMeAdapter.LinkViewHolder) holder).messsageTV.setText(media.getMediaFileNote(mContext));
            ((SharedWithMeAdapter.LinkViewHolder) holder).addedDateTV.setText(media.getMediaUploadedDate());

        }else if(holder instanceof  SharedWithMeAdapter.NoteViewHolder){
            // Note rows use the item's stored color as the background. That color string must hold
            // a decimal integer, since it is parsed with Integer.valueOf. The same full-note
            // dialog opens from either the note field or the whole row.
            Media media  =mMediaList.get(position);
            //get note
           ((SharedWithMeAdapter.NoteViewHolder) holder).linedEditText.setText(media.getMediaFileNote(mContext));


            // get color
            int color = Integer.valueOf(media.getMediaColor());
             ((SharedWithMeAdapter.NoteViewHolder) holder).linedEditText.setBackgroundColor(color);

            // show dialof with full size note on click
            ((SharedWithMeAdapter.NoteViewHolder) holder).linedEditText.setOnClickListener((v)->{
                // The dialog receives the note and color captured for this position when it was
                // bound.
                NoteDialog dialog = new NoteDialog(mContext, media.getMediaFileNote(mContext),color);
                dialog.show();
            });

            ((SharedWithMeAdapter.NoteViewHolder) holder).addedDateTV.setText(media.getMediaUploadedDate());

            // show dialof with full size note on click
            holder.itemView.setOnClickListener((v)->{
                NoteDialog dialog = new NoteDialog(mContext, media.getMediaFileNote(mContext),color);
                dialog.show();
            });

        }

    }


    @Override
    public int getItemCount() {
        // The count comes straight from the held list, so it includes rows of every type,
        // including the empty -1 rows.
        return mMediaList.size();
    }

    /**
     * Holder for image, video and audio rows. Views are looked up once here, so binding does not
     * search the layout again.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder{

        ImageView thumbImageView,playButton;
        TextView fileSizeTV,messsageTV,addedDateTV;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumbImageView = itemView.findViewById(R.id.thumbnail);
            messsageTV = itemView.findViewById(R.id.message);
            playButton = itemView.findViewById(R.id.play_button);
            fileSizeTV=itemView.findViewById(R.id.filesize);
            addedDateTV = itemView.findViewById(R.id.added_date);
        }
    }

    /**
     * Holder for link rows, wrapping the preview widget plus the message and date texts.
     */
    class LinkViewHolder extends RecyclerView.ViewHolder{
        Preview linkPreview;
        TextView messsageTV,addedDateTV;
        LinkViewHolder(View itemView) {
            super(itemView);
            messsageTV = itemView.findViewById(R.id.message);
            addedDateTV = itemView.findViewById(R.id.added_date);
            linkPreview = itemView.findViewById(R.id.preview);
        }
    }

    /**
     * Holder for note rows; the note is shown in a LinedEditText rather than a plain text view.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder{
        LinedEditText linedEditText;
        TextView addedDateTV;
        NoteViewHolder(View itemView) {
            super(itemView);
            linedEditText = itemView.findViewById(R.id.note_content);
            addedDateTV = itemView.findViewById(R.id.added_date);

        }
    }

}
