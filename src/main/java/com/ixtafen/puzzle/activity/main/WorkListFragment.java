/*
 * Shows a two-column staggered grid of saved puzzle records, filtered by the "type" argument:
 * records with state 0 for "continue", records with state 1 otherwise. Records appear in the
 * reverse of the order GameConfigDao.findAll returns them. The list reloads on resume and after a
 * record is deleted, with reloads throttled to one per second. Tapping a row opens
 * PuzzleOpenDialog when the puzzle is free, unlocked or subscribed; otherwise it offers a rewarded
 * video through AdUnlockDialog or opens the subscription screen. Thumbnails load asynchronously
 * through the shared ImageDownloader, and a URL-to-view map routes each loaded bitmap back to its
 * row.
 */
package com.ixtafen.puzzle.activity.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import app.score.ImageDao;
import app.score.GameConfigDao;
import app.model.AdCreative;
import app.model.RenderParams;
import com.ixtafen.puzzle.activity.shop.SubscribeActivity;
import com.ixtafen.puzzle.dialog.AdUnlockDialog;
import com.ixtafen.puzzle.dialog.PuzzleOpenDialog;
import com.ixtafen.puzzle.utils.AdConfig;
import com.ixtafen.puzzle.utils.DividerItemDecoration;
import app.puzzle.GameConfig;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tjbaobao.framework.base.BaseV4Fragment;
import com.tjbaobao.framework.entity.BitmapConfig;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.ImageDownloader;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WorkListFragment extends BaseV4Fragment {
    private RecyclerView recyclerView;
    private WorkAdapter adapter;
    private View emptyView;
    /**
     * Cleared and refilled by reloadWorks; the adapter and every ItemClickListener index into this
     * same list.
     */
    private ArrayList<RenderParams> works = new ArrayList<>();
    /**
     * Read in onCreateView before anything else uses it; a missing "type" argument makes the
     * equals calls throw.
     */
    private String type;
    private PuzzleOpenDialog puzzleOpenDialog;
    private AdUnlockDialog adUnlockDialog = null;
    /**
     * Set whenever an ItemClickListener is constructed, so it holds the position of the most
     * recently bound row; onRecordDeleted passes it to notifyItemRemoved.
     */
    private int clickedPosition = 0;
    private boolean waitingForAd;
    /**
     * Zero means no reload has happened yet, so the first throttledReload call always reloads.
     */
    private long lastRefreshTime = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come first because type drives the layout manager, item inflation and filtering.
        readArguments();


        View view = inflater.inflate(R.layout.work_activity_list_layout, null);
        emptyView = view.findViewById(R.id.rl_nopuzzle);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new WorkAdapter();
        recyclerView.setAdapter(adapter);
        if (type.equals("continue")) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(Tools.dpToPx(4), getColorById(R.color.app_game_black)));
        recyclerView.setOnScrollListener(new ScrollListener());

        // Built once per view; the overrides hook the video and subscribe buttons of the unlock
        // dialog into this fragment.
        adUnlockDialog = new AdUnlockDialog(context) {

            @Override
            public void onWatchVideo(String puzzleId) {
                super.onWatchVideo(puzzleId);
                // The listener is registered before the availability check, so it is replaced even
                // when no video ends up being shown.
                SDKAgent.setAdListener(new AdListener() {
                    @Override
                    public void onRewarded(AdBase adModel) {
                        super.onRewarded(adModel);
                        // Posted to the UI thread because it touches the adapter.
                        WorkListFragment.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // State 1 is the value that onClick and onBindViewHolder treat as
                                // unlocked, so the redraw shows the row's time or progress instead
                                // of the subscribe icon.
                                ImageDao.updateState(puzzleId, 1);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void onAdError(AdBase adModel, String message, Exception exception) {
                    }

                    @Override
                    public void onAdLoadSucceeded(AdBase adModel) {
                    }

                    @Override
                    public void onAdNoFound(AdBase adModel) {
                    }
                });
                // With no video ready, waitingForAd stays unchanged and nothing is shown.
                if (!AdConfig.hasVideo()) {
                    return;
                }
                waitingForAd = true;
                AdConfig.showVideo();
            }

            @Override
            public void onSubscribe() {
                super.onSubscribe();
                WorkListFragment.this.startActivity(SubscribeActivity.class);
            }
        };


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped here and rebuilt in onStart, so item clicks rely on onStart having run.
        puzzleOpenDialog = null;
    }

    @Override
    public void onResume() {
        // Reloads before delegating to the base class; repeated resumes within one second skip the
        // reload.
        throttledReload();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated on every start. After a deletion the removed row is animated out, the list is
        // rebuilt, and a full refresh follows so the grid updates even when the throttle skips the
        // reload.
        puzzleOpenDialog = new PuzzleOpenDialog(context) {
            @Override
            protected void onRecordDeleted() {
                adapter.notifyItemRemoved(clickedPosition);
                throttledReload();
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Pads single digits: 7 becomes "07", 12 stays "12".
     */
    private String twoDigits(int v) {
        if (v < 10) {
            return "0" + v;
        } else {
            return "" + v;
        }
    }

    private void readArguments() {
        type = getArguments().getString("type");
    }

    /**
     * Example: a call at 0 ms reloads, one at 500 ms returns without touching lastRefreshTime, and
     * one at 1200 ms reloads and records 1200 as the new time.
     */
    private void throttledReload() {
        if (lastRefreshTime == 0) {
            lastRefreshTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastRefreshTime < 1000) {
            return;
        } else {
            lastRefreshTime = System.currentTimeMillis();
        }
        reloadWorks(true);
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives hour 1, min (3725 - 3600) / 60 =
     * 2, sec 5, so "01:02:05". Hours above 99 print with more digits.
     */
    private String formatDuration(int s) {
        int hour = s / 60 / 60;
        int min = (s - hour * 60 * 60) / 60;
        int sec = s % 60;
        return twoDigits(hour) + ":" + twoDigits(min) + ":" + twoDigits(sec);
    }

    /**
     * Only runs when scrollTop is true; every call here passes true. A null list from the DAO
     * leaves works empty, which shows the empty view.
     */
    private void reloadWorks(boolean scrollTop) {
        if (!scrollTop) {
            return;
        }
        works.clear();
        ArrayList<RenderParams> list = GameConfigDao.findAll();
        if (list != null) {
            if (type.equals("continue")) {
                for (RenderParams saveRecord : list) {
                    if (saveRecord.getState() == 0) {
                        works.add(saveRecord);
                    }
                }
            } else {
                for (RenderParams saveRecord : list) {
                    if (saveRecord.getState() == 1) {
                        works.add(saveRecord);
                    }
                }
            }
        }

        // Reverses the filtered records after the filter, so the DAO's last record is shown first.
        Collections.reverse(works);
        // Toggles between the grid and the "no puzzle" placeholder on each reload.
        if (works.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shifts the placeholder vertically; before onCreateView has run emptyView is null and the
     * call does nothing.
     */
    public void setEmptyViewOffset(int offset) {
        if (emptyView != null) {
            emptyView.setTranslationY(offset);
        }
    }



    /**
     * Caches the child views of one grid cell so binding does not repeat the findViewById lookups.
     */
    private class WorkViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView image;
        private View tipLayout;
        private TextView timeText;
        private TextView numberText;
        private ImageView menuIcon;
        private ImageView subsIcon;
        private View indexLayout;

        public WorkViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            tipLayout = itemView.findViewById(R.id.ll_tip);
            timeText = itemView.findViewById(R.id.tv_time);
            numberText = itemView.findViewById(R.id.tv_number);
            menuIcon = itemView.findViewById(R.id.iv_menu);
            subsIcon = itemView.findViewById(R.id.iv_tip_subs);
            indexLayout = itemView.findViewById(R.id.rl_index);
            Tools.setOnclickBackground(menuIcon);
        }
    }

    /**
     * Captures the adapter position at bind time; onClick reads whatever record sits at that index
     * in works when tapped.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
            clickedPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Returns early when Tools.cantOnclik() reports true, before any lookup or dialog
            // work.
            if (Tools.cantOnclik()) {
                return;
            }
            RenderParams data = works.get(position);
            AdCreative puzzleInfo = ImageDao.findByCode(data.getImageCode());
            // Opens the dialog when the puzzle's state is 1, the user is subscribed, or its type
            // equals "free" ignoring case; && binds tighter than ||, so the null check guards only
            // the state test.
            if (puzzleInfo != null && puzzleInfo.getState() == 1 || GameConfig.isSubscribe() || puzzleInfo.getType().equalsIgnoreCase("free")) {//subs
                puzzleOpenDialog.setData(data, puzzleInfo);
                puzzleOpenDialog.showDialog();
            } else {
                // For a locked puzzle, offers the rewarded video when one is ready and otherwise
                // goes straight to the subscription screen.
                if (AdConfig.hasVideo()) {
                    adUnlockDialog.showForImage(data.getImageCode());
                } else {
                    startActivity(SubscribeActivity.class);
                }
            }
        }
    }

    private class WorkAdapter extends RecyclerView.Adapter<WorkViewHolder> {
        /**
         * Routes each finished download back to the image view last bound to that URL.
         */
        private Map<String, ImageView> viewsByUrl = new HashMap<>();
        private ImageDownloader imageDownloader = ImageDownloader.getInstance();


        public WorkAdapter() {
            // The downloader comes from getInstance and this adapter sets its listener and a
            // default size of half the screen width on each side.
            imageDownloader.setOnImageLoaderListener(new ImageLoadListener());
            imageDownloader.setDefaultImgSize(DeviceUtil.getScreenWidth() / 2, DeviceUtil.getScreenWidth() / 2);
        }

        @Override
        public int getItemCount() {
            return works.size();
        }

        @Override
        public void onViewRecycled(@NonNull WorkViewHolder holder) {
            // Clears the bitmap and the tag so a recycled cell shows no stale thumbnail before it
            // is rebound.
            holder.image.setImageBitmap(null);
            holder.image.setTag(null);
            super.onViewRecycled(holder);
        }

        @NonNull
        @Override
        public WorkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            if (type.equals("continue")) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_item_layout, null);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_item_layout, null );
            }
            return new WorkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WorkViewHolder holder, final int position) {
            // Half the screen width, matching one of the two grid columns.
            int maxWidth ;
            if (type.equals("continue")) {
                maxWidth = DeviceUtil.getScreenWidth() / 2;
            } else {
                maxWidth = DeviceUtil.getScreenWidth() / 2;
            }

            RenderParams data = works.get(position);
            AdCreative puzzleInfo = ImageDao.findByCode(data.getImageCode());
            // Prefers the record's own index image path and falls back to the puzzle's image path.
            String url = data.getIndexPath();
            if (url == null) {
                url = puzzleInfo.getPath();
            }

            // The tag carries the index layout so ImageLoadListener can reveal and resize it along
            // with the image.
            holder.image.setTag(holder.indexLayout);
            holder.image.setImageBitmap(null);
            // The map is keyed by URL, so two rows with the same image path share one entry, and
            // only the last bound view gets the loaded bitmap. Entries pointing at this view are
            // dropped on rebind, and none is removed on recycle.
            viewsByUrl.values().removeAll(Collections.singleton(holder.image));
            viewsByUrl.put(url, holder.image);
            imageDownloader.remove(url);

            // Sizes the cell from the image's stored dimensions before the bitmap arrives, so the
            // staggered grid does not jump when it loads.
            BitmapConfig bitmapConfig = ImageUtil.getBitmapConfig(url);
            imageDownloader.load(url, holder.image);
            holder.itemView.setOnClickListener(new ItemClickListener(position));
            if (bitmapConfig != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                params.width = maxWidth;
                // Keeps the aspect ratio with integer division: width 540 and an 800x1200 image
                // give height 540 * 1200 / 800 = 810.
                params.height = params.width * bitmapConfig.getHeight() / bitmapConfig.getWidth();
                Tools.printLog("layoutParams.width=" + params.width + ",layoutParams.height=" + params.height);

                if (holder.indexLayout != null) {
                    holder.indexLayout.setLayoutParams(params);
                }
                holder.image.setLayoutParams(params);
            }

            // The same unlock test as onClick, with "free" compared case-sensitively here.
            if (puzzleInfo.getType().equals("free") || puzzleInfo.getState() == 1 || GameConfig.isSubscribe()) {
                // Finished records (state 1) show elapsed time; others show rounded progress on a
                // different background.
                if (data.getState() == 1) {
                    holder.timeText.setText(formatDuration(data.getGameTime()));
                    holder.timeText.setBackgroundResource(R.drawable.my_work_item_tv_bg);
                } else {
                    // Rounds half up to a whole percent: a progress of 0.456 becomes 45.6 and then
                    // 46, shown as "46%".
                    float f = new BigDecimal(data.getGameProgress() * 100).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                    holder.timeText.setText((int) f + "%");
                    holder.timeText.setBackgroundResource(R.drawable.my_work_item_completed_bg);
                }
                // Shows the record's puzzle size next to the time or progress.
                holder.numberText.setText("" + data.getPuzzleSize());
                holder.tipLayout.setVisibility(View.VISIBLE);
                holder.subsIcon.setVisibility(View.INVISIBLE);
            } else {
                // Locked puzzles hide the time and size and show only the subscribe icon.
                holder.tipLayout.setVisibility(View.INVISIBLE);
                holder.subsIcon.setVisibility(View.VISIBLE);
            }
            // Stays hidden until the bitmap arrives and onSuccess makes it visible.
            holder.indexLayout.setVisibility(View.INVISIBLE);
        }

        /**
         * Ignores results whose URL has no mapped view; otherwise it sets the bitmap, fades in
         * image and index layout with one shared animation, and resizes both from the real bitmap
         * dimensions.
         */
        private class ImageLoadListener implements ImageDownloader.OnImageLoaderListener {
            @Override
            public void onSuccess(String url, String loadUrl, Bitmap bitmap) {
                ImageView view = viewsByUrl.get(url);
                if (view != null) {
                    view.setImageBitmap(bitmap);
                    AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.app_item_show_anim);
                    view.setAnimation(animationSet);
                    view.startAnimation(animationSet);
                    View indexLayout = (View) view.getTag();
                    if (indexLayout != null) {
                        indexLayout.setVisibility(View.VISIBLE);
                        indexLayout.setAnimation(animationSet);
                        indexLayout.startAnimation(animationSet);
                    }
                    // Recomputes the height from the loaded bitmap, which corrects the cell when
                    // no stored config was found at bind time.
                    int maxWidth = DeviceUtil.getScreenWidth() / 2;
                    BitmapConfig bitmapConfig = ImageUtil.getBitmapConfig(bitmap);
                    if (bitmapConfig != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.width = maxWidth;
                        layoutParams.height = layoutParams.width * bitmapConfig.getHeight() / bitmapConfig.getWidth();
                        if (indexLayout != null) {
                            indexLayout.setLayoutParams(layoutParams);
                        }
                        view.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onFail(String url2) {

            }
        }
    }

    /**
     * Both overrides only call the base implementations, so scrolling adds no behavior of its own.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

}
