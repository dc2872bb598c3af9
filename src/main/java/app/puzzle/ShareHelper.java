/*
 * Shares an image, video or text through an Android send intent, optionally aimed at one of three
 * apps chosen by share-button id. isAppInstalled checks the target package and shows a toast when
 * it is missing; shareTo logs an analytics event per button and calls shareToApp, which builds the
 * intent, finds a matching activity and opens a chooser.
 */
package app.puzzle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class ShareHelper {

    /**
     * Unknown ids have no package and return true. A missing package shows that button's toast and
     * returns false; a null lookup result returns false without a toast.
     */
    public static boolean isAppInstalled(int id, Context context) {
        String packageName = null;
        int messageID = 0;
        switch (id) {
            case R.id.iv_share_ins:
                packageName = "com.instagram.android";
                messageID = R.string.toast_share_instagram_not_install;
                break;
            case R.id.iv_share_face:
                packageName = "com.facebook.katana";
                messageID = R.string.toast_share_facebook_not_install;
                break;
            case R.id.iv_share_twi:
                packageName = "com.twitter.android";
                messageID = R.string.toast_share_twi_not_install;
                break;
            default:
                break;
        }
        if (packageName != null) {
            try {
                if (context.getPackageManager().getApplicationInfo(packageName, 0) == null) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Tools.showToast(Tools.getResString(messageID));
                return false;
            }
        }
        return true;
    }

    /**
     * The more button passes no package, so any app taking the intent can be chosen; an unknown id
     * logs nothing and returns false.
     */
    public static boolean shareTo(int id, Context context, String imagePath, String shareText) {
        switch (id) {
            case R.id.iv_share_ins:
                MobclickAgent.onEvent(context, "share_ins");
                return shareToApp("com.instagram.android", R.string.toast_share_instagram_not_install, context, imagePath, shareText);
            case R.id.iv_share_face:
                MobclickAgent.onEvent(context, "share_fb");
                return shareToApp("com.facebook.katana", R.string.toast_share_facebook_not_install, context, imagePath, shareText);
            case R.id.iv_share_twi:
                MobclickAgent.onEvent(context, "share_twi");
                return shareToApp("com.twitter.android", R.string.toast_share_twi_not_install, context, imagePath, shareText);
            case R.id.iv_share_more:
                MobclickAgent.onEvent(context, "share_more");
                return shareToApp(null, 0, context, imagePath, shareText);
            default:
                return false;
        }
    }

    /**
     * Returns false without starting anything when packageName is given but no resolved activity
     * matches it; otherwise it opens a chooser and returns true.
     */
    public static boolean shareToApp(String packageName, int messageID, Context context, String imagePath, String shareText) {
        Uri imageUri = null;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND); // 设置分享行为
        // Without a path only text is shared. With both file and text, the type follows the file. A
        // path that is not .jpg, .png or .mp4 and has no text leaves the type unset.
        if (imagePath == null) { // 判断是否是图片
            shareIntent.setType("text/plain");
        } else {
            if (shareText == null) {
                if (imagePath.contains(".jpg") || imagePath.contains(".png")) {
                    shareIntent.setType("image/*");
                } else {
                    if (imagePath.contains(".mp4")) {
                        shareIntent.setType("video/mp4");
                    }
                }
            } else {
                if (imagePath.contains(".mp4")) {
                    shareIntent.setType("video/mp4");
                } else {
                    shareIntent.setType("image/*");
                }
            }
        }
        if (imagePath != null) {
            File file = new File(imagePath);
            String authority = context.getResources().getString(R.string.authorities);
            // FileProvider gives a content Uri only for files under a path configured for this
            // authority; other files make getUriForFile throw IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(context, authority, file); // 获取文件file的Uri
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri); // 设置分享图片
        }

        if (shareText != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText); // 设置分享内容
        }
        // 指定应用
        if (packageName != null) {
            boolean chooserdSuccess = false;
            // Activities are matched by substring on the lowercased package or class name and the
            // first match wins; setPackage then limits the chooser to that app.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) ||
                            resolveInfo.activityInfo.name.toLowerCase().contains(packageName)) {
                        shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                        chooserdSuccess = true;
                        break;
                    }
                }
            }
            if (!chooserdSuccess) {
                return false;
            }
        }
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_image))); // 设置显示时的标题
        return true;
    }
}
