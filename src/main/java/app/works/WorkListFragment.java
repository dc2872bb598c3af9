/*
 * Fragment that lists stored puzzle records in a two-column staggered grid, filtered by its "type"
 * argument. onCreateView reads the argument and builds the list, the adapter and the ad dialog.
 * onStart builds the start dialog, and onResume reloads the list through a one-second throttle.
 * Tapping a row opens the start dialog if the image is unlocked, and otherwise offers a rewarded
 * video or the subscription screen. Covers load through the shared ImageDownloader, whose callback
 * finds the target view through the adapter's URL-to-view map and resizes it to the bitmap's
 * aspect ratio.
 */
package app.works;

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

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.puzzle.activity.shop.SubscribeActivity;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tjbaobao.framework.base.BaseV4Fragment;
import com.tjbaobao.framework.entity.BitmapConfig;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.ImageDownloader;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import app.dialog.ContinueAdDialog;
import app.dialog.PuzzleStartDialog;
import app.model.AdCreative;
import app.model.RenderParams;
import app.puzzle.AdHelper;
import app.puzzle.GameConfig;
import app.puzzle.GridSpacingDecoration;
import app.score.GameConfigDao;
import app.score.ImageDao;
import callback.AdCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WorkListFragment extends BaseV4Fragment {
    private RecyclerView recyclerView;
    private WorkAdapter adapter;
    /**
     * Rows currently shown, in reverse of findAll order; positions here are adapter positions and
     * the indexes captured by ItemClickListener.
     */
    private ArrayList<RenderParams> items=new ArrayList<>();
    private View emptyView;
    private PuzzleStartDialog startDialog;
    /**
     * Set from the "type" argument in onCreateView; only "continue" is compared, and the value is
     * null until onCreateView runs.
     */
    private String subType;
    /**
     * Built in onCreateView and shown for locked rows when AdHelper reports a video.
     */
    private ContinueAdDialog dialog=null;
    private boolean adWatched =false;
    /**
     * Position of the last clicked row; the start dialog's onDeleted passes it to
     * notifyItemRemoved.
     */
    private int selectIndex =0;


    /**
     * Formats a count of seconds as HH:MM:SS by prepending seconds, then minutes, then hours. For
     * example, 3725 gives 1 hour, (3725-3600)/60 = 2 minutes and 3725%60 = 5 seconds, so
     * "01:02:05". Hours are not wrapped at 24, and values of 100 or more print with more digits.
     */
    private String formatDuration(int duration) {
        // 计算小时、分钟和秒
        int hours = duration/ 60 / 60;               // 秒 ÷ 60 ÷ 60
        int minutes = (duration- hours * 60 * 60) / 60; // 剩余秒数 ÷ 60
        int seconds = duration% 60;                 // 剩余秒数对 60 取模
        // 构建结果字符串
        StringBuilder result = new StringBuilder();
        // 添加秒
        result.insert(0, twoDigit(seconds));
        result.insert(0, ":");
        // 添加分钟
        result.insert(0, twoDigit(minutes));
        result.insert(0, ":");
        // 添加小时
        result.insert(0, twoDigit(hours));
        return result.toString();
    }

    /**
     * Left-pads values below 10 with one zero, so 7 becomes "07" and 12 stays "12".
     */
    private String twoDigit(int value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return value + "";
        }
    }

    /**
     * Time in milliseconds of the last accepted refresh; 0 means none has happened yet.
     */
    private long lastRefreshTime=0;

    /**
     * Allows at most one reload per second. The first call always reloads; a later call within
     * 1000 ms of the last accepted one returns without touching the list. For example, a reload at
     * t=5000 blocks further reloads until t=6000, including those from onDeleted.
     */
    private void refreshData() {
        if(lastRefreshTime==0){
            lastRefreshTime=System.currentTimeMillis();
        }else{
            if(System.currentTimeMillis()-lastRefreshTime<1000){
                return;
            }
            lastRefreshTime=System.currentTimeMillis();
        }
        loadItems(true);
    }

    /**
     * When reload is false this does nothing. On reload it rebuilds the list from every stored
     * record, keeping those with state 0 for the "continue" type and state 1 otherwise.
     */
    private void loadItems(boolean reload) {
        if (reload) {
            items.clear();
            // A null result from findAll leaves the list empty, so the empty view is shown.
            ArrayList<RenderParams> allItem = GameConfigDao.findAll();
            if (allItem != null) {
                if (subType.equals("continue")) {
                    for (RenderParams item : allItem) {
                        if (item.getState() == 0) {
                            items.add(item);
                        }
                    }
                } else {
                    for (RenderParams item : allItem) {
                        if (item.getState() == 1) {
                            items.add(item);
                        }
                    }
                }
            }
            // Reversed so the records findAll returns last appear first in the grid.
            Collections.reverse(items);
            if(items.size()==0){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * readArguments must run first, because subType is used below and by every adapter callback.
     * onResume later fills the list.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        // Inflated without a parent, so no root layout params are applied to the returned view.
        View view=inflater.inflate(R.layout.work_activity_list_layout,null);
        emptyView=view.findViewById(R.id.rl_nopuzzle);
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter=new WorkAdapter();
        recyclerView.setAdapter(adapter);
        // Both branches build the same two-column vertical staggered grid.
        if(subType.equals("continue")){
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }else{
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
        // Adds 4 dp of spacing between cells, drawn in the app's game-black colour.
        recyclerView.addItemDecoration(new GridSpacingDecoration(Tools.dpToPx(4),getColorById(R.color.app_game_black)));
        recyclerView.setOnScrollListener(new WorkScrollListener());
        // The string passed back to onContinue is used as the ImageDao key for the image. When the
        // video callback reports showEnd, that image's state is set to 1, which the unlock checks
        // accept, and the grid rebinds so the lock tip disappears.
        dialog = new ContinueAdDialog(context) {
            @Override
            public void onSubscribeClick() {
                super.onSubscribeClick();
                WorkListFragment.this.startActivity(SubscribeActivity.class);
            }
            @Override
            public void onContinue(String path) {
                super.onContinue(path);
                if(IxtafenAd.showVideo(hostActivity, "", new AdCallback<AdInfo>() {
                    @Override
                    public void onResult(AdInfo result, boolean showEnd) {
                        if(showEnd){
                            // Posted to the UI thread because the ad library's callback thread is
                            // not assumed; the adapter must be notified on the main thread.
                            WorkListFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageDao.updateState(path,1);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }})){
                    adWatched =true;
                }
            }
        };
        return view;
    }

    /**
     * Drops the start dialog; onStart builds a fresh one on each start anyway.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        startDialog = null;
    }

    /**
     * Reloads before calling super.onResume, subject to refreshData's one-second throttle.
     */
    @Override
    public void onResume() {
        refreshData();
        super.onResume();
    }

    /**
     * A new start dialog is built on every start, and row clicks use it, so clicks depend on
     * onStart having run.
     */
    @Override
    public void onStart() {
        super.onStart();
        startDialog = new PuzzleStartDialog(context) {
            // After a delete, signals a removal at the clicked position, reloads the list unless
            // the throttle blocks it, and then rebinds the whole grid from whatever the list now
            // holds.
            @Override
            protected void onDeleted() {
                adapter.notifyItemRemoved(selectIndex);
                refreshData();
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * getArguments() must be non-null; if there is no "type" entry, subType stays null and later
     * equals calls throw a NullPointerException.
     */
    private void readArguments() {
        subType = getArguments().getString("type");
    }

    /**
     * Each bound row gets its own listener. A click records its position as selectIndex.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int index;
        public ItemClickListener(int index) {
            this.index=index;
        }

        @Override
        public void onClick(View v) {
            if(Tools.cantOnclik()){
                return;
            }
            selectIndex =index;
            // The index was captured at bind time, so it must still be valid in items when the row
            // is clicked.
            RenderParams item= items.get(index);
            final AdCreative dao= ImageDao.findByCode(item.getImageCode());
            // An item with a stored image record opens if it is marked unlocked (state 1), the user
            // subscribes, or its type is "free".
            if(dao!=null&&(dao.getState()==1||GameConfig.isSubscribe()||dao.getType().equalsIgnoreCase("free"))){
                startDialog.bindPuzzle(item,dao);
                startDialog.showDeleteButton();
            }else{
                if(AdHelper.hasVideo()){
                    dialog.showFor(item.getImageCode());
                }else{
                    startActivity(SubscribeActivity.class);
                }
            }
        }
    }

    /**
     * Caches a row's views from the item layout and gives the menu icon a clickable background.
     */
    private class WorkViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView coverImg;
        private View tipLayout;
        private TextView timeText;
        private TextView numText;
        private ImageView mlayout;
        private ImageView tipSubsImg;
        private View indexView;

        public WorkViewHolder(View itemView) {
            super(itemView);
            coverImg=(RoundedImageView)itemView.findViewById(R.id.iv_image);
            tipLayout=itemView.findViewById(R.id.ll_tip);
            timeText=(TextView)itemView.findViewById(R.id.tv_time);
            numText=(TextView)itemView.findViewById(R.id.tv_number);
            mlayout=(ImageView) itemView.findViewById(R.id.iv_menu);
            tipSubsImg=(ImageView)itemView.findViewById(R.id.iv_tip_subs);
            indexView = itemView.findViewById(R.id.rl_index);
            Tools.setOnclickBackground(mlayout);
        }
    }

    /**
     * Binds rows from items and loads their covers through the ImageDownloader singleton, which
     * reports results to ImageLoadCallback.
     */
    private class WorkAdapter extends RecyclerView.Adapter<WorkViewHolder> {
        /**
         * Maps a cover URL to the ImageView that should receive its bitmap. Binding removes a view
         * before re-adding it, so each view sits under at most one URL.
         */
        private Map<String,ImageView> imageViews=new HashMap<>();

        private ImageDownloader downloader=ImageDownloader.getInstance();

        /**
         * Registers the load callback on the shared downloader and sets a square default size of
         * half the screen width.
         */
        public WorkAdapter() {
            downloader.setOnImageLoaderListener(new ImageLoadCallback());
            downloader.setDefaultImgSize(DeviceUtil.getScreenWidth()/2,DeviceUtil.getScreenWidth()/2);
        }

        @Override
        public WorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if(subType.equals("continue")){
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_item_layout,null);
            }else{
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_item_layout,null);
            }
            return new WorkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final WorkViewHolder holder, final int position) {
            // Both branches use half the screen width, matching one column of the two-column grid.
            int imgWidth =0;
            if(subType.equals("continue")){
                imgWidth=DeviceUtil.getScreenWidth()/2;
            }else{
                imgWidth=DeviceUtil.getScreenWidth()/2;
            }
            RenderParams item= items.get(position);
            AdCreative creative = ImageDao.findByCode(item.getImageCode());
            String imgUrl=item.getIndexPath();
            // Falls back to the image's path when there is no index path and a stored image record
            // exists for the row's code.
            if(imgUrl==null&&creative!=null){
                imgUrl=creative.getPath();
            }
            // The cover's tag carries the index view, so ImageLoadCallback can reveal it once the
            // bitmap arrives.
            holder.coverImg.setTag(holder.indexView);
            // Clears the old image and unlinks this recycled view from any earlier URL, so a
            // download for the row it showed before no longer finds it in the map.
            holder.coverImg.setImageBitmap(null);
            imageViews.values().remove(holder.coverImg);
            BitmapConfig bitmapConfig=null;
            if(imgUrl!=null){
                imageViews.put(imgUrl,holder.coverImg);
                downloader.remove(imgUrl);
                bitmapConfig= ImageUtil.getBitmapConfig(imgUrl);
                downloader.load(imgUrl, holder.coverImg);
            }
            // A new listener is made on each bind, capturing this position.
            holder.itemView.setOnClickListener(new ItemClickListener(position));

            // Pre-sizes the cover to the image's aspect ratio, using integer maths with the
            // multiplication done first. With a 1080-pixel screen, imgWidth is 540, and a 600x800
            // image gives a height of 540*800/600 = 720. The index view shares the same params
            // object.
            if(bitmapConfig!=null){
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) holder.coverImg.getLayoutParams();
                layoutParams.width=imgWidth;
                layoutParams.height=imgWidth*bitmapConfig.getHeight()/bitmapConfig.getWidth();
                Tools.printLog("layoutParams.width="+layoutParams.width+",layoutParams.height="+layoutParams.height);
                if(holder.indexView!=null){
                    holder.indexView.setLayoutParams(layoutParams);
                }
                holder.coverImg.setLayoutParams(layoutParams);
            }

            // Same unlock rule as ItemClickListener: unlocked rows show time or progress plus the
            // piece count, while locked rows show only the subscription tip.
            if(creative!=null&&(creative.getType().equals("free")||creative.getState()==1||GameConfig.isSubscribe())){
                if(item.getState()==1){
                    // State 1 rows show elapsed time; getGameTime is a number of seconds.
                    holder.timeText.setText(formatDuration(item.getGameTime()));
                    holder.timeText.setBackgroundResource(R.drawable.my_work_item_tv_bg);
                }else{
                    // Turns the progress fraction into a percent rounded half-up; for example,
                    // 0.125 gives 12.5, which rounds to 13 and shows as "13%".
                    BigDecimal bd=new BigDecimal(item.getGameProgress()*100);
                    bd=bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                    float pErcent=bd.floatValue();
                    holder.timeText.setText((int)pErcent+"%");
                    holder.timeText.setBackgroundResource(R.drawable.my_work_item_completed_bg);
                }
                holder.numText.setText(""+item.getPuzzleSize());
                holder.tipLayout.setVisibility(View.VISIBLE);
                holder.tipSubsImg.setVisibility(View.INVISIBLE);
            }else{
                holder.tipLayout.setVisibility(View.INVISIBLE);
                holder.tipSubsImg.setVisibility(View.VISIBLE);
            }
            // The index view stays hidden until ImageLoadCallback shows it together with the
            // cover's animation.
            holder.indexView.setVisibility(View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clearing the tag detaches the index view from this holder, so a later callback has no
         * index view to reveal; the imageViews entry remains until the holder is rebound.
         */
        @Override
        public void onViewRecycled(@NonNull WorkViewHolder holder) {
            holder.coverImg.setImageBitmap(null);
            holder.coverImg.setTag(null);
            super.onViewRecycled(holder);
        }





        /**
         * Finds the target view by matching the remarks string against the URLs that bind stored;
         * failures are ignored, so the cover stays blank.
         */
        private class ImageLoadCallback implements ImageDownloader.OnImageLoaderListener{
            @Override
            public void onFail(String remarks) {

            }

            @Override
            public void onSuccess(String remarks, String resultTag, Bitmap bitmap) {
                // A missing entry means no bound view is waiting for this URL, so the bitmap is
                // not shown.
                final ImageView v=imageViews.get(remarks);
                if(v!=null){
                    v.setImageBitmap(bitmap);

                    // A single animation instance drives both the cover and its index view, so the
                    // two play together.
                    AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(context,R.anim.app_item_show_anim);
                    v.setAnimation(set);
                    v.startAnimation(set);

                    final View indexView= (View) v.getTag();
                    if(indexView!=null){
                        indexView.setVisibility(View.VISIBLE);
                        indexView.setAnimation(set);
                        indexView.startAnimation(set);
                    }

                    // Resizes from the real bitmap with the same formula as bind, which also
                    // covers rows where bind found no config. For example, a 540-wide cell and a
                    // 300x450 bitmap give 540*450/300 = 810.
                    int imgWidth =DeviceUtil.getScreenWidth()/2;
                    BitmapConfig bitmapConfig= ImageUtil.getBitmapConfig(bitmap);
                    if(bitmapConfig!=null){
                        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.width=imgWidth;
                        layoutParams.height=imgWidth*bitmapConfig.getHeight()/bitmapConfig.getWidth();
                        if(indexView!=null){
                            indexView.setLayoutParams(layoutParams);
                        }
                        v.setLayoutParams(layoutParams);
                    }

                }
            }
        }
    }

    /**
     * Both overrides only call through to the base class.
     */
    private class WorkScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Moves only the empty-state view, and does nothing before onCreateView has set emptyView.
     */
    public void setContentTranslationY(int translationY) {
        if(emptyView!=null){
            emptyView.setTranslationY(translationY);
        }
    }
}
