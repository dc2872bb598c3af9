/*
 * Shows a five-day login reward list whose rows come from the stored login streak. Today's row can
 * be claimed once, through a rewarded video, then an interstitial, then directly. Showing the
 * dialog starts a one-second timer that refreshes the list when a video becomes available. Message
 * 1 is what onHandleMessage answers by refreshing the list. Grants are reported to onRewardClaimed
 * only when the dialog is dismissed.
 */
package app.dialog;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.base.BaseAdapter;
import com.tjbaobao.framework.utils.FontManager;

import app.puzzle.AdHelper;
import app.puzzle.AppPaths;
import app.puzzle.GameConfig;
import app.reward.RewardItem;
import callback.InterstitialCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeBackDialog extends BaseDialog {
    private TextView tipText;
    private RewardAdapter adapter;
    private ListView listView;
    private ArrayList<RewardItem> items = new ArrayList<>();
    private Timer timer;
    /**
     * Set when a grant happens, cleared on each show, and checked on dismiss to decide whether
     * onRewardClaimed runs.
     */
    private boolean pendingReward = false;
    /**
     * Holds the coin count of the granted item, not a day number, and is what onRewardClaimed
     * receives.
     */
    private int rewardDay = 0;
    private Ticker ticker;

    public WelcomeBackDialog(Context context) {
        super(context, R.layout.game_help_window_layout);
    }

    private void loadRewards() {
        // Five fixed items whose list index is the streak day: index 0 gives 80 coins, up to index
        // 4 with 600.
        items.clear();

        RewardItem item1 = new RewardItem();
        item1.setCoins(80);

        RewardItem item2 = new RewardItem();
        item2.setCoins(120);

        RewardItem item3 = new RewardItem();
        item3.setCoins(180);

        RewardItem item4 = new RewardItem();
        item4.setCoins(300);

        RewardItem item5 = new RewardItem();
        item5.setCoins(600);

        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);

        // The adapter was built on this same list object, so clearing and refilling it here is
        // visible to the adapter without rebuilding it.
        adapter.notifyDataSetChanged();
    }

    private void startTimer() {
        // Stopping first ensures only one timer runs. The ticker then fires immediately and every
        // 1000 ms.
        stopTimer();
        timer = new Timer();
        ticker =new Ticker();
        timer.schedule(ticker, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
    }

    @Override
    public void onDismissed() {
        // The callback runs before the timer stops, and only when a grant happened since the last
        // show.
        if (pendingReward) {
            onRewardClaimed(rewardDay);
        }
        stopTimer();
        super.onDismissed();
    }

    @Override
    public void onCancelClick() {
        super.onCancelClick();
        stopTimer();
    }


    @Override
    public void onContentCreated(View v) {
        // The list is created fresh before the adapter wraps it. loadRewards then fills this exact
        // instance, so reassigning items afterwards would detach it from the adapter.
        items = new ArrayList<>();
        listView = v.findViewById(com.ixtafen.lib.sdk.R.id.listView);
        adapter = new RewardAdapter(context, items, R.layout.main_wlecomback_window_item_layout);
        listView.setAdapter(adapter);
        // Row clicks are ignored. Claims go through the listeners set on each row's claim layouts
        // in getView.
        listView.setOnItemClickListener(new EmptyItemClickListener());
        listView.setClickable(false);
        setTitle("Welcome back");
        tipText = v.findViewById(R.id.tv_tip);
        tipText.setText("Come back every day for better reward.");
        tipText.setVisibility(View.VISIBLE);
        FontManager.changeFont(contentView.findViewById(R.id.tv_buy), AppPaths.boldTypeface);
        loadRewards();
    }


    @Override
    public void onHandleMessage(Message msg, int where, Object obj) {
        super.onHandleMessage(msg, where, obj);
        // Both the ticker and every grant send message 1, so the rows are rebuilt with the current
        // streak and claim state.
        if (msg.what == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void show() {
        // Resets the grant flag so a reward from an earlier showing is not reported again on this
        // dismiss.
        pendingReward = false;
        startTimer();
        super.show();
    }

    public void onRewardClaimed(int day) {

    }

    private class RewardAdapter extends BaseAdapter {

        private RewardAdapter(Context context, ArrayList<?> arrayList, int resId) {
            super(context, arrayList, resId);
        }

        /**
         * Re-read on every getView, so rows follow the stored streak even after it changes while
         * the dialog is open.
         */
        int today = GameConfig.getLoginStreak();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            today = GameConfig.getLoginStreak();
            if (convertView == null) {
                holder = new ViewHolder();
                // Views are inflated once per recycled row, and the holder stores the lookups. The
                // regular typeface is applied, then replaced by bold on the same views.
                convertView = LayoutInflater.from(context).inflate(resId, null);
                FontManager.changeFonts((ViewGroup) convertView, AppPaths.regularTypeface);
                holder.coinIcon = convertView.findViewById(R.id.iv_coin);
                holder.coinText = convertView.findViewById(R.id.tv_coin);
                holder.stateText = convertView.findViewById(R.id.tv_state1);
                holder.state2Layout = convertView.findViewById(R.id.ll_state2);
                holder.state3Layout = convertView.findViewById(R.id.ll_state3);
                holder.animationView = convertView.findViewById(com.ixtafen.lib.sdk.R.id.animation_view);
                holder.itemLayout = convertView.findViewById(R.id.ll_item);
                holder.contentLayout = convertView.findViewById(R.id.ll_content);
                holder.playIcon = convertView.findViewById(R.id.iv_play);
                FontManager.changeFonts((ViewGroup) convertView, AppPaths.boldTypeface);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RewardItem item = (RewardItem) arrayList.get(position);
            if (item != null) {
                // New listeners are attached on every bind because recycled views may now show a
                // different item.
                holder.state2Layout.setOnClickListener(new ClaimClickListener(item));
                holder.state3Layout.setOnClickListener(new ClaimClickListener(item));
                holder.coinText.setText("+" + item.getCoins());
                int itemState;
                // With a streak of 2, rows 0 and 1 show as past days, row 2 is today, row 3 says
                // Tomorrow, and row 4 shows Day 5. With a streak of 5 or more, all five rows are
                // past.
                if (position < today) {
                    holder.coinIcon.setImageResource(R.drawable.coin_l);
                    holder.stateText.setText("Day " + (position + 1));
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.state2Layout.setVisibility(View.GONE);
                    holder.state3Layout.setVisibility(View.GONE);
                    holder.coinText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_game_black));
                    holder.stateText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_game_black));
                    holder.coinIcon.setAlpha(255);
                } else if (position == today) {
                    holder.coinText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_white));
                    holder.stateText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_white));
                    // State 2 is the only state a claim click accepts. It is set only here, for
                    // today's row while the daily coins are not yet taken.
                    if (!GameConfig.isDailyCoins()) {
                        holder.coinIcon.setImageResource(R.drawable.coin_no);
                        holder.stateText.setVisibility(View.GONE);
                        holder.state2Layout.setVisibility(View.VISIBLE);
                        holder.state3Layout.setVisibility(View.GONE);
                        itemState = 2;
                        item.setState(itemState);


                        // The play icon tells the user a video is available for this claim.
                        if (AdHelper.hasVideo()) {
                            holder.playIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.playIcon.setVisibility(View.GONE);
                        }

                    } else {
                        // State 3 marks today as claimed and plays the done animation, so further
                        // clicks on this row are ignored.
                        holder.coinIcon.setImageResource(R.drawable.coin_l);
                        holder.stateText.setVisibility(View.GONE);
                        holder.state2Layout.setVisibility(View.GONE);
                        holder.state3Layout.setVisibility(View.VISIBLE);
                        holder.animationView.setImageAssetsFolder("anim/images");
                        holder.animationView.setAnimation("anim/done.json");
                        holder.animationView.setSpeed(1.4f);
                        holder.animationView.playAnimation();
                        itemState = 3;
                        item.setState(itemState);
                    }
                    holder.coinIcon.setAlpha(255);
                } else if (position == today + 1) {
                    holder.coinText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_game_gray_g));
                    holder.stateText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_game_gray_g));
                    holder.stateText.setText("Tomorrow");
                    holder.coinIcon.setImageResource(R.drawable.coin_no);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.state2Layout.setVisibility(View.GONE);
                    holder.state3Layout.setVisibility(View.GONE);
                    holder.coinIcon.setAlpha(125);
                } else if (position > today + 1) {
                    holder.coinText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_game_gray_g));
                    holder.stateText.setTextColor(WelcomeBackDialog.this.getColor2(R.color.app_game_gray_g));
                    holder.coinIcon.setImageResource(R.drawable.coin_no);
                    holder.coinIcon.setAlpha(125);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.state2Layout.setVisibility(View.GONE);
                    holder.state3Layout.setVisibility(View.GONE);
                    holder.stateText.setText("Day " + (position + 1));
                }
                if (position == today) {
                    holder.contentLayout.setBackgroundResource(R.drawable.main_welcomback_window_item_bg_on_shape);
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.main_welcomback_window_item_bg_shape);
                }
            }
            // The row view is prepared above, but the view actually returned is whatever the base
            // adapter's getView gives back.
            return super.getView(position, convertView, parent);
        }

        private class ViewHolder {
            private ImageView coinIcon;
            private ImageView playIcon;
            private TextView coinText;
            private TextView stateText;
            private LinearLayout state2Layout;
            private LinearLayout state3Layout;
            private LottieAnimationView animationView;
            private LinearLayout itemLayout;
            private LinearLayout contentLayout;
        }

        private class ClaimClickListener implements View.OnClickListener {
            private boolean claimed = false;
            private RewardItem reward;

            public ClaimClickListener(RewardItem item) {
                reward = item;
            }

            /**
             * Called from the video callback and grants only when it reports success.
             */
            private void claimReward(boolean success) {
                if (success) {
                    GameConfig.resetDailyState();
                    GameConfig.setDailyCoins(true);
                    reward.setState(3);
                    GameConfig.addCoins(reward.getCoins());
                    WelcomeBackDialog.this.sendMessage(1,null);
                    // The grant is recorded so the dismiss handler reports it. The value given is
                    // the item's coin count.
                    pendingReward = true;
                    rewardDay = reward.getCoins();
                }
            }

            // Rewarded video first, then an interstitial, otherwise the reward is granted directly.
            private boolean claimOrShowAd() {
                if (AdHelper.hasVideo()) {
                    AdHelper.showVideo(this::claimReward);
                } else if (IxtafenAd.hasInterstitial(context)) {
                    // The interstitial is required by the scene settings, and its callback grants
                    // the same reward as a successful video.
                    IxtafenAd.showInterstitial(context, new SceneInfo.Builder().setMustBe(true).build(), new InterstitialCallback<AdInfo>() {
                        @Override
                        public void onResult(AdInfo adInfo) {
                            GameConfig.resetDailyState();
                            GameConfig.setDailyCoins(true);
                            reward.setState(3);
                            GameConfig.addCoins(reward.getCoins());
                            WelcomeBackDialog.this.sendMessage(1,null);
                            pendingReward = true;
                            rewardDay = reward.getCoins();
                        }
                    });
                } else {
                    // With no ad available, the reward is granted at once, using the same steps as
                    // the ad paths.
                    GameConfig.resetDailyState();
                    GameConfig.setDailyCoins(true);
                    reward.setState(3);
                    GameConfig.addCoins(reward.getCoins());
                    WelcomeBackDialog.this.sendMessage(1,null);
                    pendingReward = true;
                    rewardDay = reward.getCoins();
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                // Only today's unclaimed row has state 2. Past, future and already-claimed rows do
                // nothing when tapped.
                if (reward.getState() == 2) {
                    claimOrShowAd();
                }
            }
        }
    }

    private class EmptyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    // Refreshes the list once a video becomes available while today's reward is unclaimed.
    private class Ticker extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer's thread and posts message 1 instead of touching views. It stops
            // itself after the first refresh, so the list is updated at most once per showing.
            if (AdHelper.hasVideo() && !GameConfig.isDailyCoins()) {
                sendMessage(1, null);
                stopTimer();
            }
        }
    }
}
