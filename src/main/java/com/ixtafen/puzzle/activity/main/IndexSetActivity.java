/*
 * initData builds the two work lists before initView adds both to one container and detaches the
 * finished one. After that, every tab switch is a detach and attach of the same two fragments
 * through showTab. shownFragment follows the attached list, so onResume reloads only that one. A
 * gallery pick runs from pickImage through ResourcesGetTools, then a background copy and rotation,
 * then ImportActivity under request 1001, whose result starts the game. afterInit asks for privacy
 * consent when ActivityProvider requires it and the SDK has none.
 */
package com.ixtafen.puzzle.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.activity.PrivacyPolicyActivity;
import com.ixtafen.puzzle.activity.TermActivity;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.puzzle.activity.base.AppActivity;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.ResourcesGetTools;
import com.tjbaobao.framework.utils.RxJavaUtil;

import java.io.InputStream;
import java.util.UUID;

import app.puzzle.AppPaths;
import app.sdk.ActivityProvider;
import app.works.WorkListFragment;
import callback.PrivacyCallback;

/**
 * Home: the puzzles in progress and the finished ones, one tab each, and a left menu with the
 * policy pages, and the import of a picture from the gallery. Only the shown list is attached, since the lists share one image downloader and
 * its listener. Game screens set needRefresh when they close, so the shown list is reloaded.
 */
public class IndexSetActivity extends AppActivity {
    /**
     * The flag is static, so it is read by whichever instance resumes next. It is cleared before
     * the reload so that one closed game gives exactly one reload.
     */
    public static boolean needRefresh = false;

    private WorkListFragment continueFragment;
    private WorkListFragment finishedFragment;
    private WorkListFragment shownFragment;
    private View leftMenu;
    private ResourcesGetTools resourcesGetTools;

    @Override
    protected void initData() {
        // Both lists must exist here, because initView adds them to the fragment manager right
        // away.
        continueFragment = newWorkList("continue");
        finishedFragment = newWorkList("finished");
    }

    /**
     * The type travels in the fragment's arguments, which the fragment manager keeps across a
     * recreation.
     */
    private static WorkListFragment newWorkList(String type) {
        WorkListFragment fragment = new WorkListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.index_set_activity_layout);
        leftMenu = findViewById(R.id.ll_left_menu);
        findViewById(R.id.tv_left_menu).setOnClickListener(this);
        findViewById(R.id.tv_tab_continue).setOnClickListener(this);
        findViewById(R.id.tv_tab_finished).setOnClickListener(this);
        findViewById(R.id.tv_policy).setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);
        findViewById(R.id.tv_import).setOnClickListener(this);
        // Both lists go into the same container, and the finished one is then detached. It stays
        // in the manager but has no view, so only the continue list shows. commitNow applies this
        // before shownFragment is set.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_works, continueFragment)
                .add(R.id.fl_works, finishedFragment)
                .detach(finishedFragment)
                .commitNow();
        // The continue tab starts as the shown tab, matching the selected state set on the next
        // line.
        shownFragment = continueFragment;
        findViewById(R.id.tv_tab_continue).setSelected(true);
    }

    @Override
    protected void afterInit() {
        // Where consent is required, the SDK holds this screen's start, and with it the launch flow
        // that asks for consent: the SDK asks here, and its accept replays the held start; a refusal
        // closes the home.
        if (ActivityProvider.isPrivacyRequired() && !IxtafenSdk.isAgreePrivacy()) {
            IxtafenSdk.showPrivacyDialog(this, new PrivacyCallback() {
                @Override
                public void onAccept() {
                }

                @Override
                public void onDisagree() {
                    finish();
                }

                @Override
                public void onBackPressed() {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means a refresh requested while this transaction is pending
        // still causes a later reload.
        if (needRefresh) {
            needRefresh = false;
            // Detaching and reattaching in one transaction destroys and recreates the fragment's
            // view, so its list loads again. The hidden list gets a new view anyway when showTab
            // attaches it.
            getSupportFragmentManager().beginTransaction().detach(shownFragment).attach(shownFragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_left_menu) {
            // The button toggles the menu: a visible menu is hidden, and a gone one is shown.
            leftMenu.setVisibility(leftMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_tab_continue) {
            showTab(continueFragment, finishedFragment);
        } else if (id == R.id.tv_tab_finished) {
            showTab(finishedFragment, continueFragment);
        } else if (id == R.id.tv_policy) {
            // The menu is closed before leaving, so it is not open when the user comes back.
            leftMenu.setVisibility(View.GONE);
            startActivity(PrivacyPolicyActivity.class);
        } else if (id == R.id.tv_terms) {
            leftMenu.setVisibility(View.GONE);
            startActivity(TermActivity.class);
        } else if (id == R.id.tv_import) {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImportActivity hands the game's intent up with result code 1 once the puzzle is made.
        if (requestCode == 1001 && resultCode == 1) {
            // data is the game's intent handed up by ImportActivity, so the game opens on top of
            // home.
            startActivity(data);
        } else if (resourcesGetTools != null) {
            // Every other result goes to ResourcesGetTools, which passes a gallery pick on to the
            // listener in pickImage; this includes request 1001 with any other result code. Before
            // the first pick the tool is null and such results are dropped.
            resourcesGetTools.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Copies the picked picture to a temp file, upright, and opens the crop step with it. */
    private void pickImage() {
        // The tool is made once and kept, so onActivityResult can route later gallery results to
        // the same listener.
        if (resourcesGetTools == null) {
            resourcesGetTools = new ResourcesGetTools(this);
            resourcesGetTools.setOnResourcesGetListener(new ResourcesGetTools.OnResourcesGetListener() {
                @Override
                public void onSuccess(int requestCode, InputStream inputStream, Intent data) {
                    RxJavaUtil.runOnIOToUI(new RxJavaUtil.RxTask<String>() {
                        @Override
                        public String onIOThreadBack() {
                            // The random name gives each import its own file, so an earlier temp
                            // image is never overwritten.
                            String path = AppPaths.getTempImagePath() + UUID.randomUUID() + ".png";
                            // When the copy fails, null is returned, and onUIThread then opens
                            // nothing.
                            if (!FileUtil.copyFile(inputStream, path)) {
                                return null;
                            }
                            int angle = ImageUtil.readPictureDegree(path);
                            // Only a picture with a rotation tag is decoded again. It is scaled to
                            // the screen size first, then turned by the angle, then saved over the
                            // same path, so the crop step gets it upright.
                            if (angle != 0) {
                                ImageUtil.saveBitmap(ImageUtil.rotateBitmap(ImageUtil.compressImage(path,
                                        DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight()), angle), path);
                            }
                            return path;
                        }

                        @Override
                        public void onUIThread(String path) {
                            if (path != null) {
                                // Request code 1001 makes onActivityResult treat the result as the
                                // finished import.
                                startActivityForResult(new Intent(IndexSetActivity.this, ImportActivity.class)
                                        .putExtra("imgPath", path), 1001);
                            }
                        }
                    });
                }
            });
        }
        // Each tap opens the gallery again; the listener is set only on the first tap.
        resourcesGetTools.getImgByGallery();
    }

    private void showTab(Fragment shown, Fragment hidden) {
        // The cast holds because showTab is only called with the two work-list fragments.
        shownFragment = (WorkListFragment) shown;
        // commitNow applies the switch at once, so a refresh in onResume acts on the list that is
        // shown now.
        getSupportFragmentManager().beginTransaction().detach(hidden).attach(shown).commitNow();
        // Each tab's selected state follows which fragment is shown, so exactly one tab is
        // selected.
        findViewById(R.id.tv_tab_continue).setSelected(shown == continueFragment);
        findViewById(R.id.tv_tab_finished).setSelected(shown == finishedFragment);
    }
}
