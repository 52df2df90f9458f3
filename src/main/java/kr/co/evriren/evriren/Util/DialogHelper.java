/*
 * Builds and shows MaterialDialog popups for the given context. Most alertMessage overloads only
 * resolve string resource ids and fill in the notice title and button labels. They then pass
 * everything to three String-based builders that set each part only when it is non-null; these
 * differ in adding a dismiss listener with accent-colored buttons, or an explicit cancelable flag.
 * alertMessageWithImage wires a custom layout that shows a stored banner, whose tap loads a link
 * in MainWeb, so that path needs a MainWeb context.
 */
package kr.co.evriren.evriren.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.browser.MainWeb;

/* Dialog 관련 함수 */
public class DialogHelper {

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Uses the notice title and OK label. The negative label is null, so only one button appears,
     * and pressing it just dismisses.
     */
    public void alertMessage(String content) {
        alertMessage(context.getString(R.string.notice_title), content, context.getString(R.string.notice_positive), null, new MaterialDialog.SingleButtonCallback() {
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }, null);
    }

    public void alertMessage(int title, String content) {
        alertMessage(context.getString(title), content, context.getString(R.string.notice_positive), null, new MaterialDialog.SingleButtonCallback() {
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }, null);
    }

    /**
     * The caller's callback replaces the default dismiss action on the single button.
     */
    public void alertMessage(String content, MaterialDialog.SingleButtonCallback positive) {
        alertMessage(context.getString(R.string.notice_title), content, context.getString(R.string.notice_positive), null, positive, null);
    }

    public void alertMessage(int title, String content, MaterialDialog.SingleButtonCallback positive) {
        alertMessage(context.getString(title), content, context.getString(R.string.notice_positive), null, positive, null);
    }

    public void alertMessage(String content, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        alertMessage(context.getString(R.string.notice_title), content, context.getString(R.string.notice_positive), context.getString(R.string.notice_negative), positive, negative);
    }

    /**
     * Goes to the cancelable overload, so the caller controls whether back press or an outside
     * touch can close the dialog.
     */
    public void alertMessage(String content, MaterialDialog.SingleButtonCallback positive, boolean cancelable) {
        alertMessage(context.getString(R.string.notice_title), content, context.getString(R.string.notice_positive), null, positive, null, cancelable);
    }

    /**
     * Shows two labelled buttons, but only the positive one gets a handler.
     */
    public void alertMessage(int title, String content, int ok, int no, MaterialDialog.SingleButtonCallback positive) {
        alertMessage(context.getString(title), content, context.getString(ok), context.getString(no), positive,null);
    }

    public void alertMessageWithImage(int title, String content, View.OnClickListener event, int id) {
        alertMessageWithImage(context.getString(title), content, event, id);
    }

    /**
     * Goes to the dismiss-listener overload, which also tints both buttons with colorAccent.
     */
    public void alertMessage(int title, String content, int ok, int no, MaterialDialog.SingleButtonCallback positive, DialogInterface.OnDismissListener dismiss) {
        alertMessage(context.getString(title), content, context.getString(ok), context.getString(no), positive,null, dismiss);
    }

    public void alertMessage(int title, String content, int ok, int no, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        alertMessage(context.getString(title), content, context.getString(ok), context.getString(no), positive, negative);
    }

    /**
     * Always passes cancelable false, so only the buttons can close this dialog.
     */
    public void alertMessage_cancelable(int title, String content, int ok, int no, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        alertMessage(context.getString(title), content, context.getString(ok), context.getString(no), positive, negative, false);
    }

    /**
     * Builds the dialog here instead of delegating, and passes both callbacks to the builder even
     * when they are null.
     */
    public void alertMessage(String content, int ok, int no, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        int title = R.string.notice_title;

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.title(context.getString(title)).content(content).positiveText(context.getString(ok)).negativeText(context.getString(no));
        dialog.onPositive(positive);
        dialog.onNegative(negative);
        dialog.show();
    }

    /**
     * Each argument is applied only when non-null. For example, a null no gives a single-button
     * dialog, and a null title gives a dialog with no title.
     */
    public void alertMessage(String title, String content, String ok, String no, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        if (title != null) {
            dialog.title(title);
        }
        if (content != null) {
            dialog.content(content);
        }
        if (ok != null) {
            dialog.positiveText(ok);
        }
        if (no != null) {
            dialog.negativeText(no);
        }
        if (positive != null) {
            dialog.onPositive(positive);
        }
        if (negative != null) {
            dialog.onNegative(negative);
        }
        dialog.show();
    }

    /**
     * Same null rules, plus an optional dismiss listener. Both buttons are always colored with
     * colorAccent.
     */
    public void alertMessage(String title, String content, String ok, String no, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative, DialogInterface.OnDismissListener handler) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        if (title != null) {
            dialog.title(title);
        }
        if (content != null) {
            dialog.content(content);
        }
        if (ok != null) {
            dialog.positiveText(ok);
        }
        if (no != null) {
            dialog.negativeText(no);
        }
        if (positive != null) {
            dialog.onPositive(positive);
        }
        if (negative != null) {
            dialog.onNegative(negative);
        }
        if (handler != null) {
            dialog.dismissListener(handler);
        }
        dialog.positiveColorRes(R.color.colorAccent);
        dialog.negativeColorRes(R.color.colorAccent);
        dialog.show();
    }

    /**
     * Same null rules, with cancelable always applied as given.
     */
    public void alertMessage(String title, String content, String ok, String no, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative, boolean cancelable) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        if (title != null) {
            dialog.title(title);
        }
        if (content != null) {
            dialog.content(content);
        }
        if (ok != null) {
            dialog.positiveText(ok);
        }
        if (no != null) {
            dialog.negativeText(no);
        }
        if (positive != null) {
            dialog.onPositive(positive);
        }
        if (negative != null) {
            dialog.onNegative(negative);
        }
        dialog.cancelable(cancelable);
        dialog.show();
    }

    /**
     * id is a layout resource that must contain ivImage, layerTitle, tvNo and tvYes. The dialog is
     * built rather than shown at once so its custom view can be wired first. In landscape the
     * title row is hidden. tvNo dismisses, while tvYes runs event without dismissing the dialog
     * itself.
     */
    public void alertMessageWithImage(String title, String content, View.OnClickListener event, int id) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(id, false);
        final MaterialDialog d = dialog.build();
        View view = d.getCustomView();
        view.setMinimumHeight(642);
        view.setMinimumWidth(538);
        ImageView iv = view.findViewById(R.id.ivImage);
        LinearLayout layer_title = view.findViewById(R.id.layerTitle);
        TextView no = view.findViewById(R.id.tvNo);
        TextView ok = view.findViewById(R.id.tvYes);

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layer_title.setVisibility(View.GONE);
        }

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                d.dismiss();
            }
        });
        ok.setOnClickListener(event);

        // The Banner preference holds a file path. An empty value or a missing file resets it to
        // empty and falls back to the bundled drawable. An existing file is decoded with targets
        // of 259 by 201 dp converted to pixels.
        String bn_path = AppHelper.GetSharedPreferences(context, "Banner");
        if (bn_path != null && !"".equals(bn_path)) {
            File banner = new File(bn_path);
            if (banner.exists()) {
                Bitmap download = AppHelper.decodeSampledBitmapFile(bn_path, AppHelper.GetPx(context, 259), AppHelper.GetPx(context, 201));
                iv.setImageBitmap(download);
            } else {
                AppHelper.SetSharedPreferences(context, "Banner", "");
                iv.setImageResource(R.drawable.bn);
            }
        } else {
            AppHelper.SetSharedPreferences(context, "Banner", "");
            iv.setImageResource(R.drawable.bn);
        }

        // 클릭시 링크 오픈
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                d.dismiss();
                String link = AppHelper.GetSharedPreferences(context, "Banner_link");
                String link_url;
                if (link == null || "".equals(link)) {
                    link_url = AppHelper.getSiteUrl(context);
                } else {
                    link_url = link;
                }

                MainWeb act = (MainWeb) context;
                act.loadUrl(link_url);
            }
        });

        d.show();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x0B000000));
    }

}
