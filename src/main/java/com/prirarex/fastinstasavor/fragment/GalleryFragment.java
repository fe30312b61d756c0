/*
 * Shows downloaded items in a three-column grid and manages the shared-element return from
 * AlbumPreviewActivity. Views are found in onViewCreated, while onActivityCreated builds the
 * MediaGridAdapter, layout and spacing, and subscribes the adapter to an item list from
 * ItemViewModel backed by the Item box. A grid tap launches the album preview at the tapped
 * position. On return, onReenter keeps the result extras, scrolls to the last viewed item and
 * postpones the enter transition until the next draw. onSharedElementsReady then points the shared
 * element at that item's thumbnail and clears the extras.
 */
package com.prirarex.fastinstasavor.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.Application;
import com.prirarex.fastinstasavor.activity.AlbumPreviewActivity;
import com.prirarex.fastinstasavor.activity.MainActivity;
import com.prirarex.fastinstasavor.adapter.MediaGridAdapter;
import com.prirarex.fastinstasavor.download.Logger;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.ItemViewModel;
import com.prirarex.fastinstasavor.widget.GridSpacingItemDecoration;
import com.prirarex.fastinstasavor.widget.RecyclerViewEx;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;
import java.util.Map;

public class GalleryFragment extends Fragment
        implements MediaGridAdapter.OnMediaItemClickListener,
        MainActivity.ActivityReenterListener,
        MainActivity.SharedElementListener {

    private RecyclerViewEx gridView;

    private MediaGridAdapter adapter;

    /**
     * Extras from the album preview result, kept between onReenter and onSharedElementsReady and
     * cleared after one use.
     */
    private Bundle transitionArgs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the views are looked up here; the adapter and data observer are set up later in
        // onActivityCreated().
        super.onViewCreated(view, savedInstanceState);
        // Setup the RecyclerView
        gridView = (RecyclerViewEx) view.findViewById(R.id.recyclerview);
        View emptyView = view.findViewById(R.id.gallery_empty);
        gridView.setEmptyView(emptyView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives the grid itself, and this fragment as its click listener, so taps
        // reach onMediaItemClick.
        adapter = new MediaGridAdapter(getContext(), gridView);
        adapter.setItemClickListener(this);
        // A fixed size lets the RecyclerView skip relaying itself out when adapter contents
        // change.
        gridView.setHasFixedSize(true);
        // The column count 3 is also passed to GridSpacingItemDecoration below.
        gridView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        gridView.addItemDecoration(new GridSpacingItemDecoration(3,
                getResources().getDimensionPixelSize(R.dimen.media_grid_spacing), false));
        gridView.setAdapter(adapter);
        // Get the Box reference of Item.class from ObjectBox
        BoxStore boxStore = Application.getBoxStore();
        Box<Item> itemBox = boxStore.boxFor(Item.class);

        // setup view model here
        ItemViewModel viewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
        // Item list changes from the box are pushed to the adapter for as long as this fragment's
        // view is active.
        viewModel.getItems(itemBox).observe(getViewLifecycleOwner(), new Observer<List<Item>>() {
            @Override
            public void onChanged(List<Item> items) {
                Logger.verbose("onChanged, items size: %d", items == null ? 0 : items.size());
                adapter.submitList(items);
            }
        });
    }

    @Override
    public void onMediaItemClick(View view, Item item, int position) {
        // Only the tapped position is put in the intent; no items are attached, unlike the feed
        // preview.
        Intent intent = new Intent(getActivity(), AlbumPreviewActivity.class);
        intent.putExtra("extra_start_position", position);
        ActivityOptionsCompat options = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(),
                            view, ViewCompat.getTransitionName(view));
        }
        // Below Lollipop the options stay null and the activity starts without a transition
        // bundle.
        startActivity(intent, options != null ? options.toBundle() : null);
    }

    @Override
    public void onReenter(int resultCode, Intent data) {
        // Extras are copied only when present, so a result without them leaves the previous value.
        if (data.getExtras() != null) {
            transitionArgs = new Bundle(data.getExtras());
        }

        if (transitionArgs != null) {
            final int start = transitionArgs.getInt("extra_start_position");
            final int last = transitionArgs.getInt("extra_return_position");
            if (start != last) {
                // Scroll to the position of the item to which the user returned
                gridView.scrollToPosition(last);
            }

            // Holds the enter transition until the grid has laid out after scrolling, so the
            // returning thumbnail view exists.
            ActivityCompat.postponeEnterTransition(getActivity());

            // Start the delayed post transition on the first layout pass.
            gridView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed on the first call so the transition starts exactly once.
                            gridView.getViewTreeObserver().removeOnPreDrawListener(this);
                            ActivityCompat.startPostponedEnterTransition(getActivity());
                            return true;
                        }
                    });
        }
    }

    @Override
    public void onSharedElementsReady(List<String> names, Map<String, View> sharedElements) {
        // No reenter data means the default shared element mapping is used.
        if (transitionArgs == null) {
            return;
        }
        final int start = transitionArgs.getInt("extra_start_position");
        final int last = transitionArgs.getInt("extra_return_position");
        if (start != last) {
            // The grid was scrolled to this position in onReenter; if the holder is still not
            // bound, the default mapping is kept.
            RecyclerView.ViewHolder holder = gridView.findViewHolderForAdapterPosition(last);
            if (holder == null || holder.itemView == null) {
                return;
            }

            // Map the first shared element name to the child ImageView.
            String newTransitionName = getString(R.string.transition_grid_id,
                    gridView.getAdapter().getItemId(last));
            // The name is formatted from transition_grid_id, the same string PreviewItemFragment
            // uses for images opened from the grid.
            names.clear();
            names.add(newTransitionName);
            sharedElements.clear();
            // Only the thumbnail inside the cell becomes the shared element, not the whole cell.
            View view = holder.itemView.findViewById(R.id.media_thumbnail);
            sharedElements.put(newTransitionName, view);
        }
        // Cleared so a later transition does not reuse these positions.
        transitionArgs = null;
    }

}
