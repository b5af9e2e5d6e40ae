/*
 * Shows the user's shared items in one list, with three row layouts: media files, links and notes.
 * getItemViewType picks the layout from substrings of each item's file type, and
 * onCreateViewHolder inflates the matching row. onBindViewHolder tells rows apart by holder class
 * and fills them. It also sets click actions that open the item's file or link in another app, or
 * open a note dialog. The list given to the constructor is kept as it is and read for every
 * position.
 */
package com.cyroria.lovejar.fragments.mysharedmemos;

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

public class MySharedMemosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Media> mMediaList;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; -1 marks
     * a type that matches none of them.
     */
    private final int ViewTypeMedia = 1;
    private final int ViewTypeLink = 2;
    private final int ViewTypeNote = 3;

    // Initialize the dataset of the Adapter
    MySharedMemosAdapter(Context mContext, List<Media> allMemos) {
        this.mContext = mContext;
        this.mMediaList = allMemos;

    }

    @Override
    public int getItemViewType(int position) {

        // Media wins over the later checks: a type such as image/png matches here, so only types
        // without video, audio or image reach the link and note tests.
        if (mMediaList.get(position).getMediaFileType().contains("video") || mMediaList.get(position).getMediaFileType().contains("audio") || mMediaList.get(position).getMediaFileType().contains("image")) {
            return ViewTypeMedia;
        } else if (mMediaList.get(position).getMediaFileType().contains("link")) {
            return ViewTypeLink;
        } else if (mMediaList.get(position).getMediaFileType().contains("note")) {
            return ViewTypeNote;
        } else {
            // A type that matches nothing gets -1, which falls to the default branch in
            // onCreateViewHolder.
            return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ViewTypeMedia:
                view = LayoutInflater.from(mContext).inflate(R.layout.mysharedmemos_row_media_item, parent, false);
                return new MediaViewHolder(view);
            case ViewTypeLink:
                view = LayoutInflater.from(mContext).inflate(R.layout.mysharedmemos_row_link_item, parent, false);
                return new LinkViewHolder(view);
            case ViewTypeNote:
                view = LayoutInflater.from(mContext).inflate(R.layout.mysharedmemos_row_media_note, parent, false);
                return new NoteViewHolder(view);
            default:
                // This empty LinearLayout holder matches none of the instanceof checks in
                // onBindViewHolder, so such rows stay blank.
                return new RecyclerView.ViewHolder(new LinearLayout(mContext)) {
                };
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MediaViewHolder) {
            Media media = mMediaList.get(position);

            if (!media.getMediaFileType().contains("audio")) {
                // The thumbnail path replaces every "media" in the file name with "thumb", then
                // swaps the extension for .png; a name like media/clip.mp4 becomes thumb/clip.png
                // after the media base address.
                String thumbImagePath = RetrofitClient.mediaUrl("https://media.server.example/") + media.getMediaFileName().replace("media", "thumb");
                String thumbImg = thumbImagePath.substring(0, thumbImagePath.lastIndexOf('.')) + ".png";
                Picasso.get().load(thumbImg).into(((MediaViewHolder) holder).thumbImageView);
            } else {
                ((MediaViewHolder) holder).thumbImageView.setImageResource(R.drawable.audio_thumbnail);
            }
            ((MediaViewHolder) holder).fileSizeTV.setText(StringUtil.getReadableSize(media.getMediaFileSize()));

            if (media.getMediaFileNote(mContext) != null) {
                ((MediaViewHolder) holder).messsageTV.setText(media.getMediaFileNote(mContext));
            }
            if (media.getMediaFileType().contains("video")) {
                ((MediaViewHolder) holder).playButton.setVisibility(View.VISIBLE);
            }
            ((MediaViewHolder) holder).addedDateTV.setText(media.getMediaUploadedDate());

            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file type doubles as the MIME type, so the system can pick an app that is
                // able to show the file.
                intent.setDataAndType(Uri.parse(RetrofitClient.mediaUrl("https://media.server.example/") + media.getMediaFileName()), media.getMediaFileType());
                mContext.startActivity(intent);
            });
        } else if (holder instanceof LinkViewHolder) {
            Media media = mMediaList.get(position);

            // A one-element array lets the anonymous listener below write to it.
            final boolean[] previewable = {false};

            // A link that does not parse as a URL leaves the preview without data, but the note
            // and date are still filled in below.
            try {
                ((LinkViewHolder) holder).linkPreview.setData((new URL(media.getMediaLink())).toString());
            } catch (MalformedURLException e) {
            }

            ((LinkViewHolder) holder).linkPreview.setListener(new Preview.PreviewListener() {
                @Override
                public void onDataReady(Preview preview) {
                    previewable[0] = true;
                    ((LinkViewHolder) holder).linkPreview.setMessage(preview.getLink());
                }
            });
            ((LinkViewHolder) holder).linkPreview.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(media.getMediaLink()));
                mContext.startActivity(i);
            });

            ((LinkViewHolder) holder).messsageTV.setText(media.getMediaFileNote(mContext));
            ((LinkViewHolder) holder).addedDateTV.setText(media.getMediaUploadedDate());
        } else if (holder instanceof NoteViewHolder) {
            Media media = mMediaList.get(position);
            ((NoteViewHolder) holder).linedEditText.setText(media.getMediaFileNote(mContext));
            // The stored color is converted to an int and used unchanged both as the row
            // background and as the dialog's color.
            int color = Integer.valueOf(media.getMediaColor());
            ((NoteViewHolder) holder).linedEditText.setBackgroundColor(color);
            ((NoteViewHolder) holder).linedEditText.setOnClickListener(view -> new NoteDialog(mContext, media.getMediaFileNote(mContext), color).show());
            ((NoteViewHolder) holder).addedDateTV.setText(media.getMediaUploadedDate());
            // A tap on the note text or anywhere else on the row opens the same dialog with the
            // full note.
            holder.itemView.setOnClickListener(view -> new NoteDialog(mContext, media.getMediaFileNote(mContext), color).show());
        }

    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * Holds the views of a media row; the play button is made visible only for video items.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImageView;
        TextView fileSizeTV;
        TextView messsageTV;
        TextView addedDateTV;
        ImageView playButton;

        MediaViewHolder(View mediaView) {
            super(mediaView);
            thumbImageView = mediaView.findViewById(R.id.thumbnail);
            playButton = mediaView.findViewById(R.id.play_button);
            fileSizeTV = mediaView.findViewById(R.id.filesize);
            messsageTV = mediaView.findViewById(R.id.message);
            addedDateTV = mediaView.findViewById(R.id.added_date);

        }
    }

    class LinkViewHolder extends RecyclerView.ViewHolder {
        TextView messsageTV;
        TextView addedDateTV;
        Preview linkPreview;

        LinkViewHolder(View linkView) {
            super(linkView);

            messsageTV = linkView.findViewById(R.id.message);
            addedDateTV = linkView.findViewById(R.id.added_date);
            linkPreview = linkView.findViewById(R.id.preview);
        }
    }


    class NoteViewHolder extends RecyclerView.ViewHolder {
        LinedEditText linedEditText;
        TextView addedDateTV;

        NoteViewHolder(View view) {
            super(view);

            linedEditText = view.findViewById(R.id.note_content);
            addedDateTV = view.findViewById(R.id.added_date);
        }
    }
}
