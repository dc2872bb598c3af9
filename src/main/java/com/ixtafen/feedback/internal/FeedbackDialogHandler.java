/*
 * Wires the feedback dialog's buttons, screenshot cards and help links to actions, and keeps the
 * screenshot attachments in step with the cards. A picked image goes from its URI to a hashed file
 * name, is checked against existing attachments, and is loaded on a background thread from the
 * cache, disk or source. It is then cached, shown on the main thread and added to the request's
 * file list on the main thread. The request's file list and the submitter's bitmap cache are
 * shared state, and refreshShots redraws every card from that list. Submission copies the form
 * text into the request before the submitter starts.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import feedbackui.FeedbackDialog;

public final class FeedbackDialogHandler implements View.OnClickListener {

  /**
   * Taken from the page host; its request holds contact, description and attachments, and its
   * cache holds decoded thumbnails keyed by file name.
   */
  private final FeedbackSubmitter session;
  private final FeedbackDialog dialog;
  private final FeedbackMainPage.CustomSubmitLayout mainPage;
  /**
   * One card per attachment slot, so at most four screenshots are shown.
   */
  private final FeedbackMainPage.ShotCard[] shotCards = new FeedbackMainPage.ShotCard[4];
  private final FeedbackPageHost page;
  /**
   * Set once Continue is clicked; sendInAppState reports it to the submitter.
   */
  private boolean inAppEnabled = false;

  public FeedbackDialogHandler(@NonNull FeedbackDialog dialog, @NonNull FeedbackPageHost page) {
    this.dialog = dialog;
    this.page = page;
    this.session = page.submitter;
    
    // findView throws if any of these ids is missing from the dialog, so a layout without one
    // fails here in the constructor.
    findView(R.id.feedback_continue).setOnClickListener(this);
    findView(R.id.feedback_close).setOnClickListener(this);
    findView(R.id.feedback_submit).setOnClickListener(this);
    
    shotCards[0] = new FeedbackMainPage.ShotCard(findView(R.id.feedback_shot_card_1));
    shotCards[1] = new FeedbackMainPage.ShotCard(findView(R.id.feedback_shot_card_2));
    shotCards[2] = new FeedbackMainPage.ShotCard(findView(R.id.feedback_shot_card_3));
    shotCards[3] = new FeedbackMainPage.ShotCard(findView(R.id.feedback_shot_card_4));
    // The in-app form whose text fields, validation and card row are read on submit and when cards
    // are redrawn.
    mainPage = new FeedbackMainPage.CustomSubmitLayout(findView(R.id.feedback_in_app), false, true);
    
    for (FeedbackMainPage.ShotCard shotCard : shotCards) {
      shotCard.container.setOnClickListener(this);
    }
    TextView tvQ = findView(R.id.feedback_query_order);
    // setFlags replaces every paint flag with underline only, so anti-aliasing is switched back on
    // in the next line.
    tvQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    tvQ.getPaint().setAntiAlias(true);
    tvQ.setOnClickListener(this);
    
    TextView tvQ2 = findView(R.id.feedback_query_order_2);
    tvQ2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    tvQ2.getPaint().setAntiAlias(true);
    tvQ2.setOnClickListener(this);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  private <T extends View> T findView(@IdRes int id){
    View view = dialog.findViewById(id);
    if (view == null) {
      throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
    }
    return (T) view;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.feedback_continue) {
      // Continue switches the dialog into the in-app form: hint hidden, form shown, title changed,
      // and cards redrawn from any attachments already in the request.
      page.firstLaunch = false;

      inAppEnabled = true;
      
      page.dismiss();
      
      findView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
      findView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
      TextView title = findView(R.id.feedback_title);
      title.setText(R.string.feedback_in_app);
      refreshShots();
    } else if (id == R.id.feedback_close) {
      // Close dismisses this dialog and asks the page host to show its own dialog instead.
      dialog.dismiss();
      page.showDialog();
    } else if (id == R.id.feedback_submit) {
      String desc = mainPage.userInput.getText().toString();
      // validate runs before the empty-description check, so it runs even when the description is
      // empty.
      boolean isQuestionValid = mainPage.validate();

      if (desc.isEmpty()) {
        Toast.makeText(mainPage.root.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
        return;
      }

      // Only the empty description gets a toast here; a failed validation returns with no message
      // from this method.
      if (!isQuestionValid) {
        return;
      }
      String contact = mainPage.contact.getText().toString();
      session.request.setContact(contact);
      session.request.setDesc(desc);

      // The request must already hold contact and description, so these setters run first.
      session.start(
          (Button) mainPage.root.findViewById(R.id.feedback_submit),
          (FeedbackAnimView) mainPage.root.findViewById(R.id.feedback_finish_anim),
          dialog::dismiss,
          true
      );
    } else if (id == R.id.feedback_shot_card_1) {
      pickShot(shotCards[0], 0);
    } else if (id == R.id.feedback_shot_card_2) {
      pickShot(shotCards[1], 1);
    } else if (id == R.id.feedback_shot_card_3) {
      pickShot(shotCards[2], 2);
    } else if (id == R.id.feedback_shot_card_4) {
      pickShot(shotCards[3], 3);
    } else if (id == R.id.feedback_query_order || id == R.id.feedback_query_order_2) {
      Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // Opens the help page in whatever app handles ACTION_VIEW for the link.
      startActivity(v.getContext(), intent);
    }
  }

  // Logs the call before starting the activity; a null intent is ignored
  public static void startActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  /**
   * The index is carried through so the card after this one can be shown as the next empty slot.
   */
  private void pickShot(FeedbackMainPage.ShotCard shotCard, int index){
    Context context = mainPage.root.getContext();
    page.callback.requestImage(
            (uri) -> handlePickedImage(context, shotCard, index, uri),
            () -> showPermissionDenied(context)
    );
  }

  private void handlePickedImage(Context context, FeedbackMainPage.ShotCard shotCard, int index, Uri uri){
    // A null URI means no image came back, so nothing is attached.
    if (uri == null) {
      return;
    }
    // The name is the MD5 hex of the URI string plus ".png", 32 hex characters before the
    // extension, so picking the same URI twice gives the same name and the second pick stops at
    // the loop below.
    String id = FeedbackUtils.md5Hex(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
    List<FeedbackRequest.FileAttachment> attachments = session.request.getFiles();
    for (FeedbackRequest.FileAttachment attachment : attachments){
      if (attachment.name.equals(id)) {
        return;
      }
    }
    session.delayer.runInBackground(() -> loadShotImage(id, context, shotCard, index, uri));
  }

  private void loadShotImage(String id, Context context, FeedbackMainPage.ShotCard shotCard, int index, Uri uri) {
    // Tries the cache, then a PNG saved earlier under the same name; a hit reuses that file, so
    // file is passed as null.
    Bitmap bitmap = session.cache.get(id);
    try {
      if (bitmap == null) {
        bitmap = FeedbackUtils.loadBitmap(context, id);
      }
      if (bitmap != null) {
        applyShot(shotCard, bitmap, id, index, null);
        return;
      }
    } catch (IOException e) {
      // A read failure is not fatal; control falls through to decoding from the source URI.
      e.printStackTrace();
    }

    try {
      // Passing true creates the images directory if needed; decodeScaledImage writes the full
      // decoded image there and returns a thumbnail.
      File outFile = FeedbackUtils.getFeedbackFile(context, id, true);
      bitmap = FeedbackUtils.decodeScaledImage(context, uri, outFile);
      if (bitmap != null) {
        applyShot(shotCard, bitmap, id, index, outFile);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void applyShot(FeedbackMainPage.ShotCard shotCard, Bitmap bitmap, String id, int index, File file){
    // The cache evicts by insertion order, so removing first moves this entry to the newest
    // position.
    session.cache.remove(id);
    session.cache.put(id, bitmap);
    // Card index 3 is the last card, so it has no next slot; otherwise the following card becomes
    // the empty picker slot.
    FeedbackMainPage.ShotCard nextCard = index < 3 ? mainPage.shotCards[index + 1] : null;

    session.delayer.runOnMainThread(() -> showShot(shotCard, bitmap, id, nextCard));

    if (file != null) {
      // A newly written file is marked for deletion when the VM exits; an existing one is only
      // looked up, without creating the directory.
      file.deleteOnExit();
    } else {
      file = FeedbackUtils.getFeedbackFile(shotCard.image.getContext(), id, false);
    }
    FeedbackRequest.FileAttachment attachment = new FeedbackRequest.FileAttachment(id, file);
    // Posted after showShot, so the list changes on the main thread, where removeShot and
    // refreshShots also read it.
    session.delayer.runOnMainThread(() -> session.request.getFiles().add(attachment));
  }

  private void showShot(FeedbackMainPage.ShotCard shotCard, Bitmap bitmap, String id, FeedbackMainPage.ShotCard nextCard){
    shotCard.setScreenshot(bitmap, v -> onPreviewDelete(id, v));
    if (nextCard != null) {
      nextCard.showEmpty();
    }
  }

  private static void showPermissionDenied(Context context){
    Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
  }

  private void onPreviewDelete(String id, View v){
    removeShot(id);
  }

  /**
   * Removes only the first attachment with this name; its cached bitmap stays in the cache.
   */
  private void removeShot(String id){
    Iterator<FeedbackRequest.FileAttachment> iterator = session.request.getFiles().iterator();
    while (iterator.hasNext()){
      FeedbackRequest.FileAttachment file = iterator.next();
      if (file.name.equals(id)){
        iterator.remove();
        break;
      }
    }
    refreshShots();
  }

  /**
   * Card i shows attachment i, the card at index equal to the list size becomes the empty slot,
   * and later cards are hidden. With two files, cards 0 and 1 show images, card 2 is empty and
   * card 3 is hidden.
   */
  private void refreshShots(){
    int index = -1;
    List<FeedbackRequest.FileAttachment> files = session.request.getFiles();
    for (FeedbackMainPage.ShotCard shotCard : mainPage.shotCards){
      index++;
      if (files.size() > index) {
        String id = files.get(index).name;
        Bitmap bitmap = session.cache.get(id);
        // On a cache miss the PNG is read back from the images directory and cached if it decodes.
        if (bitmap == null) {
          try {
            bitmap = FeedbackUtils.loadBitmap(mainPage.root.getContext(), id);
            if (bitmap != null) {
              session.cache.put(id, bitmap);
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        shotCard.setScreenshot(bitmap, v -> onPreviewRemove(id, v));
      } else if (files.size() == index) {
        shotCard.showEmpty();
      } else {
        shotCard.hide();
      }
    }
  }

  private void onPreviewRemove(String id, View v){
    removeShot(id);
  }

  public void sendInAppState(){
    // Passes whether Continue was clicked during this dialog.
    session.finish(inAppEnabled);
  }
}
