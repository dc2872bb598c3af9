/*
 * Main feedback page. After inflation it finds the title and indicator, wraps the custom-submit
 * and select scroll sections in holder classes, and asks its controller to load feedback data. The
 * controller is created with this page before any views exist, and every getter here throws until
 * onFinishInflate has assigned its field. CustomSubmitLayout keeps the description and contact
 * fields in step with the host's request and the manager's pendingTag, and turns required labels
 * red while they are empty. Each ShotCard moves one of four screenshot slots between an empty, a
 * screenshot and a hidden state.
 */
package com.ixtafen.feedback.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;

import java.util.Objects;

import viewholder.BaseLayoutHolder;

public class FeedbackMainPage extends RelativeLayout implements FeedbackPageView<FeedbackMainPage> {

    /**
     * Created eagerly and holding a reference to this page; it is the only field assigned during
     * construction.
     */
    private final FeedbackMainController controller = new FeedbackMainController(this);

    private TextView title;
    private FeedbackIndicator indicator;
    private SelectLayout selectLayout;
    private CustomSubmitLayout customSubmitLayout;

    public FeedbackMainPage(@NonNull Context context) {
        super(context);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @LayoutRes
    static int layoutResource() {
        return R.layout.feedback_page_main;
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        T view = findViewById(id);
        Objects.requireNonNull(view, "View is null");
        //noinspection ConstantConditions
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = findView(R.id.feedback_title);
        indicator = findView(R.id.feedback_indicator);
        // The layout preview binds only the title and indicator. The holders and the data load are
        // skipped because CustomSubmitLayout's constructor requires FeedbackManager to have a main
        // page host.
        if (!isInEditMode()) {
            // showPrev=true binds the previous button and divider; markShotCard=false leaves
            // screenshots out of validate and leaves their label without an asterisk.
            customSubmitLayout = new CustomSubmitLayout(findView(R.id.feedback_custom_layout), true, false);
            selectLayout = new SelectLayout(findView(R.id.feedback_select_layout));
            // Runs after both holders are assigned, so getSelectLayout and getCustomSubmitLayout
            // no longer throw while data is loading.
            controller.loadFeedbackData();
        }
    }

    @Override
    public void reset() {

    }

    @NonNull
    @Override
    public FeedbackMainPage getView() {
        return this;
    }

    @NonNull
    public FeedbackMainController getController() {
        return controller;
    }

    @NonNull
    public CustomSubmitLayout getCustomSubmitLayout() {
        CustomSubmitLayout customSubmitLayout = this.customSubmitLayout;
        Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
        return customSubmitLayout;
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        FeedbackIndicator indicator = this.indicator;
        Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
        return indicator;
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return layoutResource();
    }

    @NonNull
    public SelectLayout getSelectLayout() {
        SelectLayout selectLayout = this.selectLayout;
        Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
        return selectLayout;
    }

    @NonNull
    public TextView getTitle() {
        TextView title = this.title;
        Objects.requireNonNull(title, "Call must be after onFinishInflate.");
        return title;
    }

    /**
     * Holder for the scrollable description, contact and screenshot form. The constructor copies
     * the host request's description and the manager's pendingTag into the fields. Text watchers
     * then write every edit back, so later reads of that state see the latest text.
     */
    public static final class CustomSubmitLayout extends BaseLayoutHolder<NestedScrollView>
        implements View.OnFocusChangeListener {

        public final TextView userInputLabel, contactLabel;
        public final EditText userInput, contact;
        public final Button submitButton;
        public final View division;
        public final Button prev;
        public final TextView shotCardText;
        public final ShotCard[] shotCards;
        /**
         * When true, validate also requires at least one attached file, and the screenshot label
         * gets an asterisk.
         */
        public final boolean markShotCard;

        /**
         * Resolved from theme attributes, with white passed as the fallback color.
         */
        @ColorInt
        public final int primaryColor, secondaryColor;

        @SuppressLint("SetTextI18n")
        CustomSubmitLayout(@NonNull NestedScrollView view, boolean showPrev, boolean markShotCard) {
            super(view);
            userInputLabel = findChild(R.id.feedback_user_input_text);
            contactLabel = findChild(R.id.feedback_contact_input_text);
            userInput = findChild(R.id.feedback_user_input);
            contact = findChild(R.id.feedback_contact);
            submitButton = findChild(R.id.feedback_submit);
            // prev and division are null when showPrev is false; hidePrev checks prev before
            // touching either one.
            prev = showPrev ? findChild(R.id.feedback_prev) : null;
            division = showPrev ? findChild(R.id.feedback_division) : null;
            shotCardText = findChild(R.id.feedback_shot_card_text);
            this.markShotCard = markShotCard;
            // Four fixed screenshot slots, kept in the layout's order 1 to 4.
            shotCards = new ShotCard[]{
                new ShotCard(findChild(R.id.feedback_shot_card_1)),
                new ShotCard(findChild(R.id.feedback_shot_card_2)),
                new ShotCard(findChild(R.id.feedback_shot_card_3)),
                new ShotCard(findChild(R.id.feedback_shot_card_4))
            };

            primaryColor = FeedbackUtils.getThemeColor(view.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
            secondaryColor = FeedbackUtils.getThemeColor(view.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

            FeedbackManager manager = FeedbackManager.getInstance();
            // Throws if the manager has no main page host; the host's submitter request holds the
            // description being edited.
            FeedbackPageHost host = Objects.requireNonNull(manager.getMainPage());
            userInput.setText(host.submitter.request.getDesc());
            contact.setText(manager.pendingTag);
            userInput.setOnFocusChangeListener(this);
            contact.setOnFocusChangeListener(this);
            // The asterisks mark exactly the fields that validate checks.
            userInputLabel.setText(userInputLabel.getText() + "*");
            contactLabel.setText(contactLabel.getText() + "*");
            if (markShotCard) shotCardText.setText(shotCardText.getText() + "*");
            userInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    host.submitter.request.setDesc(str);
                    // The label turns red as soon as the text becomes empty. For example, deleting
                    // the last character turns it red without any validate call.
                    userInputLabel.setTextColor(str.isEmpty() ? Color.RED : primaryColor);
                }
            });
            contact.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    // The contact text is stored on the manager as pendingTag, not on the request.
                    manager.pendingTag = str;
                    contactLabel.setTextColor(str.isEmpty() ? Color.RED : primaryColor);
                }
            });
        }

        /**
         * Does nothing when the holder was built with showPrev=false. division is non-null
         * whenever prev is, because both come from the same flag.
         */
        public void hidePrev() {
            if (prev == null) return;
            prev.setVisibility(View.GONE);
            division.setVisibility(View.GONE);
        }

        /**
         * Checks every required field instead of stopping at the first failure, so all empty
         * labels turn red together. It reads the stored request and pendingTag, not the EditTexts.
         * For example, an empty description with a filled contact returns false, and only the
         * description label turns red.
         */
        public boolean validate() {
            boolean invalid = false;
            FeedbackManager manager = FeedbackManager.getInstance();
            FeedbackPageHost host = Objects.requireNonNull(manager.getMainPage());
            boolean descEmpty = TextUtils.isEmpty(host.submitter.request.getDesc());
            invalid |= descEmpty;
            userInputLabel.setTextColor(descEmpty ? Color.RED : primaryColor);
            boolean contactEmpty = TextUtils.isEmpty(manager.pendingTag);
            invalid |= contactEmpty;
            contactLabel.setTextColor(contactEmpty ? Color.RED : primaryColor);
            if (markShotCard) {
                boolean filesEmpty = host.submitter.request.getFiles().isEmpty();
                invalid |= filesEmpty;
                shotCardText.setTextColor(filesEmpty ? Color.RED : primaryColor);
            }
            return !invalid;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only EditText views are handled; any other view is ignored.
            if (!(v instanceof EditText)) return;
            EditText editText = (EditText) v;

            // A focused field uses the primary color and an unfocused one the secondary; its
            // label's red-or-primary state is recomputed on each focus change.
            editText.setTextColor(hasFocus ? primaryColor : secondaryColor);
            if (editText == userInput) {
                userInputLabel.setTextColor(editText.getText().length() == 0 ? Color.RED : primaryColor);
            } else if (editText == contact) {
                contactLabel.setTextColor(editText.getText().length() == 0 ? Color.RED : primaryColor);
            }
        }
    }

    /**
     * Plain holder for the scene and subtype pickers: their two containers, buttons and
     * indicators. It has no behavior of its own.
     */
    public static final class SelectLayout extends BaseLayoutHolder<NestedScrollView> {
        public final LinearLayout sceneContainer, subtypeContainer;
        public final View sceneButton, subtypeButton;
        public final View sceneIndicator, subtypeIndicator;

        public SelectLayout(NestedScrollView view) {
            super(view);
            sceneContainer = findChild(R.id.feedback_scene);
            subtypeContainer = findChild(R.id.feedback_subtype);
            sceneButton = findChild(R.id.feedback_scene_button);
            sceneIndicator = findChild(R.id.feedback_scene_indicator);
            subtypeIndicator = findChild(R.id.feedback_subtype_indicator);
            subtypeButton = findChild(R.id.feedback_subtype_button);
        }
    }

    /**
     * There are three states:
     * <pre>
     *
     *     [EMPTY] has no screenshot, shows a plus icon.
     *
     *     [SCREENSHOT] has screenshot, shows a crop-type screenshot and a close icon.
     *
     *     [HIDE] completely hides, with no icon or screenshots.
     * </pre>
     */
    public static final class ShotCard {

        @NonNull
        public final ViewGroup container;

        @NonNull
        public final ImageView image, closeButton;

        /**
         * Looks up the image and close button inside this slot's own container, so the same IDs
         * can repeat across the four slots.
         */
        public ShotCard(@NonNull ViewGroup container) {
            this.container = container;
            image = container.findViewById(R.id.feedback_shot_image);
            closeButton = container.findViewById(R.id.feedback_shot_close);
        }


        /**
         * Set to {@link View#INVISIBLE}, clear the click listener of {@link #closeButton}.
         */
        public void hide() {
            // INVISIBLE keeps the slot's space in the layout, unlike GONE, so the other slots do
            // not shift.
            container.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(null);
        }

        /**
         * Set to {@link View#VISIBLE}, make {@link #container} clickable and hide {@link #closeButton}.
         * Set {@link #image} to plus icon and {@code feedbackPrimaryColor} tint.
         */
        public void showEmpty() {
            container.setVisibility(View.VISIBLE);
            // While the slot is empty the whole slot is the tap target; the close button is
            // disabled and its listener removed.
            container.setClickable(true);
            closeButton.setClickable(false);
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(null);
            // CENTER shows the plus icon at its own size; setScreenshot switches to CENTER_CROP
            // and removes the tint.
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(R.drawable.feedback_add);
            ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(
                    FeedbackUtils.getThemeColor(image.getContext(), R.attr.feedbackPrimaryColor, Color.WHITE)));
        }

        /**
         * Make {@link #container} not clickable and show a clickable {@link #closeButton}.
         * Set {@link #image} to the screenshot with no tint. Ignores null or recycled bitmaps.
         */
        public void setScreenshot(@Nullable Bitmap screenshot, @NonNull View.OnClickListener onClickListener) {
            // On this early return the card keeps whatever state it had before.
            if (screenshot == null || screenshot.isRecycled()) return;
            container.setClickable(false);
            closeButton.setClickable(true);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(onClickListener);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tint has to be cleared here, or the theme tint set by showEmpty would color the
            // screenshot.
            ImageViewCompat.setImageTintList(image, null);
            image.setImageBitmap(screenshot);
        }
    }
}
