/*
 * Shows saved posts as a vertical list and drives the shared-element transitions to and from the
 * post preview screen. onViewCreated builds a PostFeedAdapter over the Post and Item boxes and
 * feeds it paged post lists from a PostPagedViewModel. Tapping an item either hands a video to an
 * external player or opens PostPreviewActivity with all of the post's items. When that activity
 * returns, onReenter stores its extras in transitionArgs and postpones the enter transition.
 * onSharedElementsReady then reads and clears them to retarget the shared element at the page the
 * user ended on.
 */
package com.prirarex.fastinstasavor.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.paging.PagedList;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.Application;
import com.prirarex.fastinstasavor.adapter.MediaPagerAdapter;
import com.prirarex.fastinstasavor.adapter.PostFeedAdapter;
import com.prirarex.fastinstasavor.activity.MainActivity;
import com.prirarex.fastinstasavor.activity.PostPreviewActivity;
import com.prirarex.fastinstasavor.download.Logger;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.model.PostPagedViewModel;
import com.prirarex.fastinstasavor.widget.RecyclerViewEx;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedFragment extends Fragment
        implements MediaPagerAdapter.OnImageClickListener,
        MainActivity.ActivityReenterListener,
        MainActivity.SharedElementListener {

    private RecyclerViewEx feedList;

    private PostFeedAdapter adapter;

    /**
     * Copy of the extras returned by the preview activity. It is set in onReenter and cleared at
     * the end of onSharedElementsReady, so each return remaps shared elements once.
     */
    private Bundle transitionArgs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        feedList = (RecyclerViewEx) view.findViewById(R.id.rv_feed_list);
        View emptyView = view.findViewById(R.id.feed_empty);
        feedList.setEmptyView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        feedList.setLayoutManager(layoutManager);
        BoxStore boxStore = Application.getBoxStore();
        Box<Post> postBox = boxStore.boxFor(Post.class);
        Box<Item> itemBox = boxStore.boxFor(Item.class);
        // The fragment passes itself as the image click listener, so item taps land in
        // onImageClick; the cast requires the host to be MainActivity.
        adapter = new PostFeedAdapter((MainActivity) getActivity(), postBox, itemBox, this);
        PostPagedViewModel viewModel = ViewModelProviders.of(this).get(PostPagedViewModel.class);
        // The observer is tied to this fragment's view lifecycle, so page lists only reach the
        // adapter while it is active.
        viewModel.getPagedPosts(postBox).observe(getViewLifecycleOwner(), new Observer<PagedList<Post>>() {
            @Override
            public void onChanged(PagedList<Post> posts) {
                Logger.verbose("onChanged, post size: %d", posts == null ? 0 : posts.size());
                adapter.submitList(posts);
            }
        });
        feedList.setAdapter(adapter);
    }

    @Override
    public void onImageClick(View v, int feedPosition, Post post, int position) {
        // position indexes into the post's items, while feedPosition is the adapter position of
        // the post card, which is sent along so the card can be found again on return.
        Item item = post.items.get(position);
        if (item.isVideo) {
            File file = item.getDownloadFile();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A content URI for the downloaded file is used when it exists on disk, otherwise the
            // remote video URL; the read-permission flag lets the external player open the content
            // URI.
            Uri dataUri = file.isFile() ? FileProvider
                    .getUriForFile(getContext(), "com.insgot.ins.provider", file)
                    : Uri.parse(item.videoUrl);
            intent.setDataAndType(dataUri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            // preview image
            ArrayList<Item> items = new ArrayList<>(post.items.size());
            items.addAll(post.items);
            Intent intent = new Intent();
            // onReenter later reads extra_start_position, extra_feed_position and
            // extra_return_position from the extras returned by the preview.
            intent.putParcelableArrayListExtra("extra_items", items);
            intent.putExtra("extra_start_position", position);
            intent.putExtra("extra_feed_position", feedPosition);
            intent.setClass(getContext(), PostPreviewActivity.class);
            // Scene transitions exist only from Lollipop on; the clicked view's transition name
            // identifies the shared element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v,
                        ViewCompat.getTransitionName(v));
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onReenter(int resultCode, Intent data) {
        // When the returned intent has no extras, transitionArgs keeps whatever value it already
        // had.
        if (data.getExtras() != null) {
            transitionArgs = new Bundle(data.getExtras());
        }

        if (transitionArgs != null) {
            final int start = transitionArgs.getInt("extra_start_position");
            final int last = transitionArgs.getInt("extra_return_position");
            int feedPosition = transitionArgs.getInt("extra_feed_position");
            // If the user paged to another item in the preview, the card's pager is moved to that
            // page so the return animation lands on the visible image. If the card is off screen,
            // no holder is found and nothing moves.
            if (start != last) {
                PostFeedAdapter.PostViewHolder holder =
                        (PostFeedAdapter.PostViewHolder) feedList.findViewHolderForAdapterPosition(feedPosition);
                if (holder != null) {
                    holder.setPage(last);
                }
            }
            // Holds the enter transition until the list has laid out, so the shared element view
            // exists when the animation starts.
            ActivityCompat.postponeEnterTransition(getActivity());

            // Start the delayed post transition on the first layout pass.
            feedList.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so the transition is started only
                            // once, on the next draw.
                            feedList.getViewTreeObserver().removeOnPreDrawListener(this);
                            ActivityCompat.startPostponedEnterTransition(getActivity());
                            return true;
                        }
                    });
        }
    }

    @Override
    public void onSharedElementsReady(List<String> names, Map<String, View> sharedElements) {
        // Without reenter data there is nothing to remap and the default mapping stays.
        if (transitionArgs == null) {
            return;
        }
        final int start = transitionArgs.getInt("extra_start_position");
        final int last = transitionArgs.getInt("extra_return_position");
        int cardPosition = transitionArgs.getInt("extra_feed_position");
        if (start != last) {
            PostFeedAdapter.PostViewHolder holder =
                    (PostFeedAdapter.PostViewHolder) feedList.findViewHolderForAdapterPosition(cardPosition);
            if (holder == null) {
                return;
            }
            // Example: returning with start 0 and last 2 replaces the mapping with the card
            // transition name of item 2 in that post and with its page view.
            Item item = holder.getPost().items.get(last);
            String newTransitionName = getString(R.string.transition_card_id, item.id);
            names.clear();
            names.add(newTransitionName);
            sharedElements.clear();
            sharedElements.put(newTransitionName, holder.getPageView(last));
        }
        // Cleared so a later transition without reenter data does not reuse stale positions.
        transitionArgs = null;
    }

}
