/*
 * Builds and shows a platform AlertDialog from values that the setters collect: title, message,
 * icon, button labels, a title layout mode and a listener. The setters only store values, except
 * the message setter, which puts a scrolling text view on the builder. They therefore take effect
 * only if called before show() or showSimple(), which build the title and buttons and then create
 * the dialog. The click and cancel listeners share the dismiss path and tell the single
 * DialogListener whether the user chose the positive button. dismiss(false) goes through the
 * cancel listener, so a close from code reports false.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public final class AlertDialogHelper {
    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView iconView;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private Context context;
    private String title;
    /**
     * Values 0, 1 and 2 pick the alert, delete and help icons when no custom icon loads. Value 2
     * also makes show() offer Yes/No buttons instead of a single OK button.
     */
    int iconType = 0;
    /**
     * Value 1, together with the default messageGravity, lets the builder draw the title and icon.
     * Otherwise show() builds its own title row, where 2 puts the text before the icon and any
     * other value puts the icon first.
     */
    private int titleLayoutMode = 1;
    String positiveLabel = "Yes";
    String negativeLabel = "No";
    private String okLabel = "OK";
    /**
     * Either a String resolved by Skin.loadDrawable or another object passed to Skin.toDrawable.
     * When it is null or yields no drawable, the icon chosen by iconType is used.
     */
    private Object icon = null;
    DialogListener listener;
    /**
     * Shared by the OK, neutral and Yes buttons. Outside Yes/No mode it calls dismiss(true), so
     * the cancel listener does not also fire, and then reports true.
     */
    private android.content.DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int which) {
            if (iconType != 2) {
                dismiss(true);
            }
            if (listener != null) {
                listener.onDialogClosed(true);
            }

        }
    };
    /**
     * Only reports false to the listener and does not call dismiss itself.
     */
    private android.content.DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int which) {
            if (listener != null) {
                listener.onDialogClosed(false);
            }

        }
    };
    /**
     * Runs when the dialog from show() is cancelled and from dismiss(false). Its own call passes
     * true, so it does not re-enter itself, and the listener then gets false.
     */
    private android.content.DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialogInterface) {
            dismiss(true);
            if (listener != null) {
                listener.onDialogClosed(false);
            }
        }
    };

    /**
     * show() and showSimple() compare this against 19, and only that default keeps the title drawn
     * by the builder. No method of this class changes it.
     */
    int messageGravity = 19;

    public AlertDialogHelper(Context context) {
        this.context = context;
        int theme=0;
        // The themed builder is used only when the app's target SDK and the running device are
        // both at API 22 or above and the named style exists. getIdentifier returns 0 when the
        // style is absent, which selects the default builder.
        if(KonyMain.targetSdkVersion>=22 && Build.VERSION.SDK_INT>=22) {
            theme = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
        }

        if (theme != 0){
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context);
        }


    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setMessage(String message) {
        this.buildMessageView(message, messageGravity);
    }

    public final void setMessageLeft(String message, int gravity) {

        this.buildMessageView(message, Gravity.START);
    }

    public final void setTitleLayoutMode(int mode) {
        this.titleLayoutMode = mode;
    }

    /**
     * Each call replaces the builder's view with a new scroll view holding the text, so only the
     * last message set is shown. The text is black on wear devices and white elsewhere, and the
     * padding is in raw pixels.
     */
    private void buildMessageView(String message, int gravity) {
        ScrollView scrollView = new FocusSafeScrollView(this.context);
        TextView messageView = new TextView(this.context);
        messageView.setGravity(gravity);
        if(KonyApplication.isWearDevice){
            messageView.setTextColor(Color.BLACK);
        }else{
            messageView.setTextColor(Color.WHITE);
        }

        messageView.setPadding(20, 5, 10, 10);
        messageView.setTextSize(18.0F);
        messageView.setText(message);
        scrollView.addView(messageView);
        this.builder.setView(scrollView);
    }

    public final void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public final void setIconType(int type) {
        this.iconType = type;
    }

    /**
     * Shows one OK button and sets no cancel listener. The dialog cannot be cancelled by back or
     * by an outside touch. The standard icon is applied only when the default title layout is in
     * effect.
     */
    public final void showSimple() {
        if (this.titleLayoutMode == 1 && this.messageGravity == 19) {
            this.applyIcon();
        }

        this.builder.setTitle(this.title);
        this.builder.setPositiveButton(this.okLabel, positiveClickListener);
        this.builder.setCancelable(false);
        this.dialog = this.builder.create();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    public final void setIcon2(Object icon) {
        this.icon = icon;
    }

    /**
     * Tries the custom icon first and falls back to the iconType icon only when that yields no
     * drawable. An iconType outside 0 to 2 leaves the builder's icon unset. On API 21, a resource
     * id of -1 is set before the drawable.
     */
    private void applyIcon() {
        Drawable drawable = null;
        if (this.icon != null) {
            if (this.icon instanceof String) {
                drawable = Skin.loadDrawable((String)this.icon);
            } else {
                drawable = Skin.toDrawable(this.icon);
            }

            if (drawable != null) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    this.builder.setIcon(-1).setIcon(drawable);
                } else {
                    this.builder.setIcon(drawable);
                }
            }
        }

        if (drawable == null) {
            switch(this.iconType) {
                case 0:
                    this.builder.setIcon(android.R.drawable.ic_dialog_alert);
                    break;
                case 1:
                    this.builder.setIcon(android.R.drawable.ic_delete);
                    break;
                case 2:
                    this.builder.setIcon(android.R.drawable.ic_menu_help);
            }
        }

    }

    public final void setOkLabel(String label) {
        this.okLabel = label;
    }

    /**
     * Sets up the title in one of two ways, attaches the cancel listener, then picks the buttons
     * by iconType. If the custom-title path is taken with a null or empty title, no title is set
     * at all.
     */
    public final void show() {
        if (this.titleLayoutMode == 1 && this.messageGravity == 19) {
            this.builder.setTitle(this.title);
            this.applyIcon();
        } else if (this.title != null && this.title.length() > 0) {
            this.titleLayout = new LinearLayout(this.context);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the row spans the dialog's width and
            // its height fits the content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            this.titleLayout.setLayoutParams(params);
            this.titleLayout.setPadding(Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10));
            this.iconView = new ImageView(this.context);
            params = new LinearLayout.LayoutParams(-2, -2);
            params.leftMargin = Skin.dpToPx(5);
            params.rightMargin = Skin.dpToPx(5);
            this.iconView.setLayoutParams(params);
            Drawable drawable = null;
            if (this.icon != null) {
                if (this.icon instanceof String) {
                    drawable = Skin.loadDrawable((String)this.icon);
                } else {
                    drawable = Skin.toDrawable(this.icon);
                }
            }

            if (drawable != null) {
                this.iconView.setImageDrawable(drawable);
            } else {
                switch(this.iconType) {
                    case 0:
                        this.iconView.setImageResource(android.R.drawable.ic_dialog_alert);
                        break;
                    case 1:
                        this.iconView.setImageResource(android.R.drawable.ic_delete);
                        break;
                    case 2:
                        this.iconView.setImageResource(android.R.drawable.ic_menu_help);
                }
            }

            if (this.title != null) {
                this.titleText = new TextView(this.context);
                params = new LinearLayout.LayoutParams(-2, -2);
                params.leftMargin = Skin.dpToPx(5);
                params.rightMargin = Skin.dpToPx(5);
                this.titleText.setLayoutParams(params);
                this.titleText.setText(this.title);
                this.titleText.setTextSize(23.0F);
                this.titleText.setTextColor(Color.WHITE);
                // Mode 1 reaches this point only when messageGravity is not 19, and it keeps the
                // icon first. Mode 2 puts the text first and the icon after it.
                if (this.titleLayoutMode == 1) {
                    this.titleLayout.addView(this.iconView);
                    this.titleLayout.addView(this.titleText);
                } else if (this.titleLayoutMode == 2) {
                    this.titleLayout.addView(this.titleText);
                    this.titleLayout.addView(this.iconView);
                } else {
                    this.titleLayout.addView(this.iconView);
                    this.titleLayout.addView(this.titleText);
                }
            } else {
                this.titleLayout.addView(this.iconView);
            }

            // The custom title row takes the same gravity as the message.
            this.titleLayout.setGravity(this.messageGravity);
            this.builder.setCustomTitle(this.titleLayout);
        }

        this.builder.setOnCancelListener(this.cancelListener);
        // Yes/No mode creates the dialog before showing it so that outside touches can be turned
        // off first. Every other type gets a single neutral OK button wired to the positive
        // listener, so that button reports true.
        if (this.iconType == 2) {
            this.builder.setPositiveButton(this.positiveLabel, this.positiveClickListener);
            this.builder.setNegativeButton(this.negativeLabel, this.negativeClickListener);
            this.dialog = this.builder.create();
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        } else {
            this.builder.setNeutralButton(this.okLabel, this.positiveClickListener);
            this.dialog = this.builder.show();
        }

    }

    /**
     * With skipCancelCallback false it runs the cancel listener, which calls dismiss(true) and
     * reports false. With true it only hides the dialog. Before any dialog has been created it
     * does nothing.
     */
    public final void dismiss(boolean skipCancelCallback) {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            if (!skipCancelCallback) {
                this.cancelListener.onCancel(this.dialog);
            }
        }

    }

    public interface DialogListener {
        void onDialogClosed(boolean isPositive);
    }

    /**
     * When the recorded SDK version is 25 or higher, focus requests whose focused view is null are
     * dropped instead of being passed to ScrollView. Below 25, every request is passed through.
     */
    private final class FocusSafeScrollView extends ScrollView {
        public FocusSafeScrollView(Context context) {
            super(context);
        }

        @Override
        public final void requestChildFocus(View child, View focused) {
            if (KonyMain.mSDKVersion < 25 || focused != null) {
                super.requestChildFocus(child, focused);
            }
        }
    }
}
