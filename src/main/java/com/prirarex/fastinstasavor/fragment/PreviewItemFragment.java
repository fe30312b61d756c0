/*
 * Displays one saved item, loading its image with Glide into a zoomable PhotoView and offering a
 * play button for videos. newInstance stores the item and whether the preview came from the grid
 * in the arguments, and onViewCreated reads them back. The image view gets a grid or card
 * transition name, matching the names the source screens build on return. The image load restarts
 * the host's postponed enter transition whether it succeeds or fails. resetZoom clears any zoom
 * left on the image.
 */
package com.prirarex.fastinstasavor.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.insgot.ins.R;
import com.prirarex.fastinstasavor.GlideApp;
import com.prirarex.fastinstasavor.model.Item;

import java.io.File;

public class PreviewItemFragment extends Fragment {

    /**
     * fromGrid selects which transition name family the image view gets: transition_grid_id or
     * transition_card_id.
     */
    public static PreviewItemFragment newInstance(Item item, boolean fromGrid) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_item", item);
        args.putBoolean("args_from_grid", fromGrid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        final Item item = arguments.getParcelable("args_item");
        // Without an item the view stays unfilled and no postponed transition is started from
        // here.
        if (item == null) {
            return;
        }
        boolean fromGrid = arguments.getBoolean("args_from_grid");
        // video play button
        View playButton = view.findViewById(R.id.video_play_button);
        if (item.isVideo) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = item.getDownloadFile();
                    // Uses the downloaded file through the provider when it exists, otherwise the
                    // remote video URL.
                    Uri dataUri = file.isFile() ? FileProvider
                            .getUriForFile(getContext(), "com.insgot.ins.provider", file)
                            : Uri.parse(item.videoUrl);
                    intent.setDataAndType(dataUri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // When no app can play video, a toast is shown instead of letting the
                    // exception escape.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), R.string.error_no_video_activity, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            playButton.setVisibility(View.GONE);
        }
        // image view
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        // set transition name
        if (fromGrid) {
            // Both names are formatted with item.id so they match the shared element names the
            // feed and gallery fragments put in place on return.
            ViewCompat.setTransitionName(imageView, getString(R.string.transition_grid_id, item.id));
        } else {
            ViewCompat.setTransitionName(imageView, getString(R.string.transition_card_id, item.id));
        }
        // The item's stored width and height become the Glide override size, so the image is
        // decoded at those pixel dimensions rather than at the view's size.
        Point point = new Point(item.width, item.height);
        // request image
        GlideApp.with(this)
                .load(getImageSource(item))
                .listener(new RequestListener<Drawable>() {
                    // Both outcomes restart the postponed enter transition so a failed load does
                    // not leave it waiting. getActivity() is null-checked because the load may
                    // finish after detach, and returning false lets Glide continue with its normal
                    // handling.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.supportStartPostponedEnterTransition();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.supportStartPostponedEnterTransition();
                        }
                        return false;
                    }
                })
                .override(point.x, point.y)
                .priority(Priority.HIGH)
                .fitCenter()
                .into(imageView);
    }

    /**
     * Non-video items already on disk load from the local file; videos and items not yet
     * downloaded use displayUrl.
     */
    private static Object getImageSource(Item item) {
        if (!item.isVideo && item.isFileDownloaded()) {
            return item.getDownloadFile();
        }
        return item.displayUrl;
    }

    /**
     * Setting the support matrix to identity undoes any pinch zoom or pan; nothing happens once
     * the view is gone.
     */
    public void resetZoom() {
        if (getView() != null) {
            ((PhotoView) getView().findViewById(R.id.image_view)).setSuppMatrix(new Matrix());
        }
    }

}
