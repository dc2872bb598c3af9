/*
 * Drives a two-step feedback page: a selection step with scene and subtype buttons, and a custom
 * step with a description, a contact field and four screenshot cards. loadFeedbackData must run
 * first; it takes the host session and its submitter from FeedbackManager, reads the cached page
 * arguments and calls bindReasons to build buttons and wire listeners. Each choice writes a
 * feedback type into the shared env.request, then opens the custom step, the finish page or a
 * dialog. Picked images are decoded on the background executor, kept in env.cache by an MD5-based
 * name, and added to env.request's file list on the main thread, which refreshScreenshots reads to
 * lay out the cards.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.CheckedButton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import feedbackui.FeedbackDialog;

final class FeedbackMainController implements View.OnClickListener {

    /**
     * View holder that every step reads its layouts and widgets from.
     */
    final FeedbackMainPage page;

    /**
     * Set by loadFeedbackData; it stays null if that method returns early.
     */
    private FeedbackPageHost session;
    private FeedbackSubmitter env;
    private FeedbackReason reason;

    /**
     * Locale list passed to resolveLocalized to pick each button's text from a descriptions map.
     */
    private List<String> locales;
    /**
     * One entry per scene button, rebuilt by bindReasons; SceneItem.onClick uses it to keep only
     * one scene checked.
     */
    private final List<SceneItem> sceneItems = new ArrayList<>();
    /**
     * The running height animation, or null; its end and cancel callbacks reset it, so a new
     * toggle cancels at most one animator.
     */
    private LayoutSwitchAnimator toggleAnimator;

    public FeedbackMainController(FeedbackMainPage page) {
        this.page = page;
    }

    /**
     * Moves the indicator to state 2 and swaps the selection layout for the custom-submit layout;
     * showReasonStep does the reverse.
     */
    private void showCustomStep() {
        page.getIndicator().setCurrentState(2);
        ViewTransitions.animateOut(page.getSelectLayout().root, (short) 3, 200, null);
        ViewTransitions.animateIn(page.getCustomSubmitLayout().root, (short) 1, 200);
    }

    /**
     * Runs on the background worker. It first tries the cache, then a file already saved under
     * this name; if either gives a bitmap, it applies it with no file, so applyScreenshot looks up
     * the existing file. Otherwise it decodes the picked Uri into a newly created feedback file
     * and applies that.
     */
    private void loadScreenshot(String imageName, Context context, FeedbackMainPage.ShotCard shotCard, int index, Uri data) {
        Bitmap imageBitmap = env.cache.get(imageName);
        try {
            if (imageBitmap == null) {
                imageBitmap = FeedbackUtils.loadBitmap(context, imageName);
            }
            if (imageBitmap != null) {
                applyScreenshot(shotCard, imageBitmap, imageName, index, null);
                return;
            }
        } catch (IOException ex) {
            // A failed load is only logged and falls through to decoding from the Uri.
            ex.printStackTrace();
        }
        try {
            File imageSaved = FeedbackUtils.getFeedbackFile(context, imageName, true);
            imageBitmap = FeedbackUtils.decodeScaledImage(context, data, imageSaved);
            if (imageBitmap != null) {
                applyScreenshot(shotCard, imageBitmap, imageName, index, imageSaved);
            }
        } catch (IOException ex) {
            // If decoding fails too, the card stays as it was.
            ex.printStackTrace();
        }
    }

    private void cacheScreenshot(Context context, FeedbackMainPage.ShotCard shotCard, int index, Uri data) {
        // A null Uri returns with nothing changed.
        if (data == null) {
            return;
        }
        // The name is derived from the Uri text, so the same image always maps to the same name.
        String imageName = FeedbackUtils.md5Hex(data.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        // An image already attached is ignored, so picking the same photo for a second card adds
        // nothing.
        for (FeedbackRequest.FileAttachment file : env.request.getFiles()) {
            if (file.name.equals(imageName)) {
                return;
            }
        }
        // Decoding is done off the main thread; the result comes back through runOnMainThread in
        // applyScreenshot.
        env.delayer.runInBackground(() -> loadScreenshot(imageName, context, shotCard, index, data));
    }

    private static void showPermissionDenied(Context context) {
        Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the main thread; after a card is filled, the next card is turned into an empty slot
     * so another image can be added.
     */
    private void showThumbnail(FeedbackMainPage.ShotCard shotCard, Bitmap imageBitmap, String imageName, FeedbackMainPage.ShotCard nextEmpty) {
        shotCard.setScreenshot(imageBitmap, v -> onThumbnailDeleted(imageName, v));
        if (nextEmpty != null) {
            nextEmpty.showEmpty();
        }
    }

    private void pickScreenshot(FeedbackMainPage.ShotCard shotCard, int index) {
        Context context = page.getContext();
        // requestImage takes two callbacks: one for the chosen Uri and one for a refused
        // permission.
        session.callback.requestImage(uri -> cacheScreenshot(context, shotCard, index, uri), () -> showPermissionDenied(context));
    }

    /**
     * Matches the cards to the attachment list by position: card i shows attachment i if it
     * exists, the card at index equal to the count becomes the empty add slot, and later cards are
     * hidden. With two files, cards 0 and 1 show images, card 2 is empty and card 3 is hidden. A
     * bitmap not found in the cache is loaded from its file on the calling thread and cached; if
     * that fails, the card is given null.
     */
    private void refreshScreenshots() {
        List<FeedbackRequest.FileAttachment> files = env.request.getFiles();
        FeedbackMainPage.CustomSubmitLayout submitLayout = page.getCustomSubmitLayout();
        // Starts at -1 because the index is incremented at the top of each pass.
        int i = -1;
        for (FeedbackMainPage.ShotCard card : submitLayout.shotCards) {
            i++;
            int count = files.size();
            if (count > i) {
                String imageName = files.get(i).name;
                Bitmap imageBitmap = env.cache.get(imageName);
                if (imageBitmap == null) {
                    try {
                        imageBitmap = FeedbackUtils.loadBitmap(page.getContext(), imageName);
                        if (imageBitmap != null) {
                            env.cache.put(imageName, imageBitmap);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                card.setScreenshot(imageBitmap, v -> onThumbnailRemoved(imageName, v));
            } else if (count == i) {
                card.showEmpty();
            } else {
                card.hide();
            }
        }
    }

    private void showReasonStep() {
        page.getIndicator().setCurrentState(1);
        ViewTransitions.animateOut(page.getCustomSubmitLayout().root, (short) 2, 200, null);
        ViewTransitions.animateIn(page.getSelectLayout().root, (short) 1, 200);
    }

    /**
     * Runs on the worker. It replaces the cache entry, picks the next card to reveal, and posts
     * both the thumbnail update and the list change to the main thread, so env.request's file list
     * is only changed there.
     */
    private void applyScreenshot(FeedbackMainPage.ShotCard shotCard, Bitmap imageBitmap, String imageName, int index, File imageSaved) {
        env.cache.remove(imageName);
        env.cache.put(imageName, imageBitmap);
        FeedbackMainPage.ShotCard nextEmpty;
        // Index 3 is the last card onClick uses, so it has no next card; index 1, for example,
        // reveals card 2.
        if (index < 3) {
            nextEmpty = page.getCustomSubmitLayout().shotCards[index + 1];
        } else {
            nextEmpty = null;
        }
        env.delayer.runOnMainThread(() -> showThumbnail(shotCard, imageBitmap, imageName, nextEmpty));
        if (imageSaved != null) {
            // A freshly decoded file is removed when the JVM exits; otherwise the existing file is
            // looked up by name without being created.
            imageSaved.deleteOnExit();
        } else {
            imageSaved = FeedbackUtils.getFeedbackFile(shotCard.image.getContext(), imageName, false);
        }
        FeedbackRequest.FileAttachment file = new FeedbackRequest.FileAttachment(imageName, imageSaved);
        env.delayer.runOnMainThread(() -> env.request.getFiles().add(file));
    }

    /**
     * Removes the first attachment with this name, then re-lays the cards so the rest shift left.
     * With two images, removing the first puts the second into card 0, makes card 1 empty and
     * hides cards 2 and 3. The bitmap stays in env.cache.
     */
    private void removeScreenshot(String imageName) {
        for (Iterator<FeedbackRequest.FileAttachment> iterator = env.request.getFiles().iterator(); iterator.hasNext(); ) {
            FeedbackRequest.FileAttachment file = iterator.next();
            if (file.name.equals(imageName)) {
                iterator.remove();
                break;
            }
        }
        refreshScreenshots();
    }

    public void toggleSceneLayout(boolean isScene) {
        // Cancelling runs the old animator's cancel callback, which hides its collapsing view,
        // before the new animator measures.
        if (toggleAnimator != null) {
            toggleAnimator.cancel();
        }
        FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
        toggleAnimator = new LayoutSwitchAnimator(isScene);
        toggleAnimator.start();
        // The subtype button may start invisible and is revealed the first time the layout
        // switches.
        if (selectLayout.subtypeButton.getVisibility() == View.INVISIBLE) {
            selectLayout.subtypeButton.setVisibility(View.VISIBLE);
        }
        if (isScene) {
            // 场景
            selectLayout.sceneIndicator.setVisibility(View.INVISIBLE);
            selectLayout.subtypeIndicator.setVisibility(View.VISIBLE);
        } else {
            // 子类型
            selectLayout.sceneIndicator.setVisibility(View.VISIBLE);
            selectLayout.subtypeIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch by view id; all of these views get this listener in bindReasons.
        if (id == R.id.feedback_scene_button) {
            // The scene list is only expanded when it is currently collapsed.
            if (page.getSelectLayout().sceneContainer.getVisibility() == View.GONE) {
                toggleSceneLayout(true);
            }
        } else if (id == R.id.feedback_subtype_button) {
            // Going back to subtypes needs the scene list open and a checked scene;
            // SceneItem.onClick keeps at most one checked, so this toggles at most once.
            if (page.getSelectLayout().sceneContainer.getVisibility() == View.VISIBLE) {
                for (SceneItem item : sceneItems) {
                    if (item.button.isChecked()) {
                        toggleSceneLayout(false);
                    }
                }
            }
        } else if (id == R.id.feedback_submit) {
            FeedbackMainPage.CustomSubmitLayout customSubmitLayout = page.getCustomSubmitLayout();
            String desc = customSubmitLayout.userInput.getText().toString();
            boolean valid = customSubmitLayout.validate();
            // An empty description is reported first, even though validate has already run; a
            // failed validate then returns without a message.
            if (desc.isEmpty()) {
                Toast.makeText(page.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!valid) {
                return;
            }
            String contact = customSubmitLayout.contact.getText().toString();
            // An empty contact is stored as null.
            env.request.setContact(contact.isEmpty() ? null : contact);
            env.request.setDesc(desc);

            session.showFinishPage();
        } else if (id == R.id.feedback_prev) {
            showReasonStep();
        } else if (id == R.id.feedback_shot_card_1) {
            // Each card's container maps to its fixed index 0 to 3.
            pickScreenshot(page.getCustomSubmitLayout().shotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            pickScreenshot(page.getCustomSubmitLayout().shotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            pickScreenshot(page.getCustomSubmitLayout().shotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            pickScreenshot(page.getCustomSubmitLayout().shotCards[3], 3);
        }
    }

    /**
     * Returns early, leaving the page unbound, when there is no session, no cached arguments or no
     * reason. The arguments are a reason, then a Boolean that opens the custom step at once, then
     * an optional Boolean that hides the indicator and the Back button. For example, {reason,
     * true, true} opens on the custom step with no way back.
     */
    public void loadFeedbackData() {
        session = FeedbackManager.getInstance().getMainPage();
        if (session == null) {
            return;
        }
        env = session.submitter;
        Object[] args = (Object[]) session.getCachedPage(FeedbackMainPage.layoutResource());
        if (args == null) {
            return;
        }
        reason = (FeedbackReason) args[0];
        if (reason == null) {
            return;
        }
        locales = session.types;
        // args[1] must be a Boolean for this unboxing cast.
        boolean finished = (boolean) args[1];
        bindReasons(finished);
        boolean contactShown = args.length > 2 && (boolean) args[2];
        if (contactShown) {
            page.getIndicator().setVisibility(View.GONE);
            page.getCustomSubmitLayout().hidePrev();
        }
    }

    /**
     * Sets the reason itself as the initial feedback type, so it stands if no scene or subtype is
     * picked. It clears both containers and rebuilds only the scene buttons; subtype buttons
     * appear after a scene is clicked. refreshScreenshots then shows any attachments already in
     * the request.
     */
    void bindReasons(boolean preferContact) {
        env.request.setFeedbackType(reason.getId(), reason.isCustomAllowed());
        FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
        LinearLayout sceneContainer = selectLayout.sceneContainer;
        LinearLayout subtypeContainer = selectLayout.subtypeContainer;
        sceneContainer.removeAllViews();
        subtypeContainer.removeAllViews();
        if (reason == null) {
            return;
        }
        // Cleared before adding, so stale items whose buttons were removed are not kept.
        sceneItems.clear();
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        for (FeedbackReason.Scene scene : reason.getScenes()) {
            sceneItems.add(new SceneItem(scene, inflater));
        }
        selectLayout.sceneButton.setOnClickListener(this);
        selectLayout.subtypeButton.setOnClickListener(this);
        page.getCustomSubmitLayout().submitButton.setOnClickListener(this);
        page.getCustomSubmitLayout().prev.setOnClickListener(this);
        for (FeedbackMainPage.ShotCard card : page.getCustomSubmitLayout().shotCards) {
            card.container.setOnClickListener(this);
        }
        refreshScreenshots();
        if (preferContact) {
            showCustomStep();
        }
    }

    /**
     * Delete callback for cards filled by refreshScreenshots.
     */
    private void onThumbnailRemoved(String imageName, View v) {
        removeScreenshot(imageName);
    }

    /**
     * Delete callback for cards filled by showThumbnail.
     */
    private void onThumbnailDeleted(String imageName, View v) {
        removeScreenshot(imageName);
    }

    /**
     * One scene button; the constructor inflates it, appends it to the scene container and sets
     * its text from the scene's descriptions.
     */
    private final class SceneItem implements View.OnClickListener {

        private final FeedbackReason.Scene scene;
        private final LayoutInflater inflater;

        private final CheckedButton button;

        SceneItem(FeedbackReason.Scene scene, LayoutInflater inflater) {
            this.scene = scene;
            this.inflater = inflater;
            // Inflated without attaching, then added, so the container supplies its layout params.
            button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().sceneContainer, false);
            page.getSelectLayout().sceneContainer.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils.resolveLocalized(locales, scene.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            boolean checked = button.isChecked();
            button.setChecked(true);
            for (SceneItem otherItem : sceneItems) {
                if (otherItem != this) {
                    otherItem.button.setChecked(false);
                }
            }
            env.request.setFeedbackType(scene.getId(), scene.isCustomizable());
            if (scene.isCustomizable()) {
                button.setChecked(false);
                showCustomStep();
                return;
            }
            LinearLayout subtypeContainer = page.getSelectLayout().subtypeContainer;
            if (!checked) {
                subtypeContainer.removeAllViews();
                for (FeedbackReason.Subtype subtype : scene.getSubtypes()) {
                    new SubtypeItem(scene, subtype, inflater);
                }
                // Posted so the new subtype buttons are in place before LayoutSwitchAnimator
                // measures the subtype container.
                subtypeContainer.post(this::collapseSubtypes);
            } else {
                toggleSceneLayout(false);
            }
        }

        private void collapseSubtypes() {
            toggleSceneLayout(false);
        }
    }

    /**
     * One subtype button; the instance lives on as the button's click listener.
     */
    private final class SubtypeItem implements View.OnClickListener {

        private final FeedbackReason.Subtype subtype;
        private final FeedbackReason.Scene scene;

        SubtypeItem(FeedbackReason.Scene scene, FeedbackReason.Subtype subtype, LayoutInflater inflater) {
            this.subtype = subtype;
            this.scene = scene;
            Button button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().subtypeContainer, false);
            page.getSelectLayout().subtypeContainer.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils.resolveLocalized(locales, subtype.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            // Writes the subtype's type, then one fixed subtype id hides the session dialog and
            // opens a FeedbackDialog; a subtype that needs input, or any subtype of the "other"
            // scene, opens the custom step; any other subtype goes straight to the finish page.
            env.request.setFeedbackType(subtype.getId(), subtype.isNeedsInput());
            if ("xd45kd8jfn661jqa".equals(subtype.getId())) {
                session.hideDialog();
                FeedbackDialog dialog = new FeedbackDialog(page.getContext(), session, env.info);
                dialog.show();
            } else if (subtype.isNeedsInput() || scene.isOtherScene()) {
                showCustomStep();
            } else {
                session.showFinishPage();
            }
        }
    }

    /**
     * Over 200 ms it grows the shown container from 0 to its measured height and shrinks the other
     * container to 0. Both are measured at the root's width with no height limit. With heights of
     * 300 and 200, progress 0.5 gives 150 and 100 px.
     */
    private final class LayoutSwitchAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private final View shownView;
        private final View hiddenView;
        private final float shownHeight;
        private final float hiddenHeight;

        public LayoutSwitchAnimator(boolean isScene) {
            FeedbackMainPage.SelectLayout sl = page.getSelectLayout();
            shownView = isScene ? sl.sceneContainer : sl.subtypeContainer;
            hiddenView = !isScene ? sl.sceneContainer : sl.subtypeContainer;
            // Made visible before measuring so it takes up space as it grows.
            shownView.setVisibility(View.VISIBLE);

            // 测量
            int widthSpec = View.MeasureSpec.makeMeasureSpec(sl.root.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            shownView.measure(widthSpec, heightSpec);
            shownHeight = shownView.getMeasuredHeight();
            hiddenView.measure(widthSpec, heightSpec);
            hiddenHeight = hiddenView.getMeasuredHeight();
            addUpdateListener(this);
            addListener(this);
            setDuration(200);
            setFloatValues(0f, 1f);
        }

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams shownParams = shownView.getLayoutParams();
            // The cast truncates, so heights move in whole pixels.
            shownParams.height = (int) (shownHeight * progress);
            shownView.setLayoutParams(shownParams);
            ViewGroup.LayoutParams hiddenParams = hiddenView.getLayoutParams();
            hiddenParams.height = (int) (hiddenHeight * (1f - progress));
            hiddenView.setLayoutParams(hiddenParams);
        }

        @Override
        public void onAnimationStart(@NonNull Animator animation) {
        }

        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            // Hides the collapsed view and restores WRAP_CONTENT so it sizes itself again when it
            // is next shown.
            toggleAnimator = null;
            hiddenView.setVisibility(View.GONE);
            ViewGroup.LayoutParams parms = hiddenView.getLayoutParams();
            parms.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            hiddenView.setLayoutParams(parms);
        }

        @Override
        public void onAnimationCancel(@NonNull Animator animation) {
            // Same cleanup as on end, so a toggle that interrupts this animation leaves a
            // consistent state for the next one.
            toggleAnimator = null;
            hiddenView.setVisibility(View.GONE);
            ViewGroup.LayoutParams parms = hiddenView.getLayoutParams();
            parms.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            hiddenView.setLayoutParams(parms);
        }

        @Override
        public void onAnimationRepeat(@NonNull Animator animation) {
        }
    }
}
