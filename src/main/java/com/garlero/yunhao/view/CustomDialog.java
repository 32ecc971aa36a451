/*
 * Builds, fills and shows themed modal dialogs of several kinds: warnings and confirmations, text
 * input, loading or progress, menu lists with an optional checkbox, and lists with two buttons.
 * Each static factory creates a CustomDialog with a layout ID, looks up child views in the
 * inflated layout, sets their visibility and text, wires buttons to dismiss the dialog before
 * calling the caller's listener, sets how back and outside taps behave, then calls show() and
 * usually returns the dialog. Short overloads fill in defaults and pass them to one full-parameter
 * builder per kind. The inflated view is created in the constructor but is attached only when
 * onCreate runs, which is why children can be filled before show().
 */
package com.garlero.yunhao.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.MenuListAdapter;
import com.garlero.yunhao.utils.Logger;

/**
 * Dialog themed with R.style.TocDialog that can carry a layout inflated at construction and
 * attached on first creation.
 */
public class CustomDialog extends Dialog {
    /**
     * Log tag used when a menu list item is tapped.
     */
    protected static final String TAG = "CustomDialog";
    /**
     * Stays null with the one-argument constructor; onCreate then attaches nothing, getCustomView
     * returns null, and both setTextView methods would throw when they dereference it.
     */
    private View mDialogView = null;
    /**
     * Static, so every constructor overwrites this one shared field with the resources of the
     * latest context.
     */
    private static Resources res ;
    /**
     * Builds the dialog without a custom view, so the caller must supply content itself.
     */
    public CustomDialog(Context context) {
        super(context, R.style.TocDialog);
        res = context.getResources();
    }
    /**
     * Inflates with no parent, so the view exists detached until onCreate sets it as content; the
     * static factories rely on this to look up and fill children before show().
     */
    public CustomDialog(Context context, int layoutID) {
        super(context, R.style.TocDialog);
        res = context.getResources();
        mDialogView = LayoutInflater.from(context).inflate(layoutID, null);
    }

    /**
     * Runs when the dialog is first shown, which is when the pre-filled custom view is finally
     * attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mDialogView != null) {
            setContentView(mDialogView);
        }
    };

    /**
     * Gives factories and callers access to the inflated layout for findViewById; null when no
     * layout ID was given.
     */
    public View getCustomView() {
        return mDialogView;
    }

    /**
     * Looks up the ID inside the custom view and sets the text only when a TextView is found; a
     * missing ID or another view type is ignored without error.
     */
    public void setTextView(int layoutID, String text) {
        View view = mDialogView.findViewById(layoutID);
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }
    /**
     * Visibility is applied to whatever view the ID finds, even one that is not a TextView, while
     * text and size apply only to TextViews; setTextSize(float) uses scaled-pixel units, so 16f
     * means 16sp.
     */
    public void setTextView(int layoutID, String text,boolean isShowTitle,float size) {
        View view = mDialogView.findViewById(layoutID);
        if (view != null) {
            if(isShowTitle)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
                ((TextView) view).setTextSize(size);
            }
        }
    }

    /**
     * Warning form: the description is shown and the edit box hidden, and isLeftClose decides
     * whether both the back key and outside taps can close the dialog.
     */
    public static CustomDialog createWarningDialog(final Context context, 
            boolean isShowTitle, String title, String desc,
            boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText, final View.OnClickListener cancleListener,
            boolean isLeftClose) {
        return createDialog(context, 
                isShowTitle, title, true, desc, false, null,
                isShowLeftBtn, leftBtnText, leftListener,
                isShowCancle, cancleText, cancleListener, isLeftClose);
    }

    /**
     * Same warning dialog, but always closable by back key or outside tap.
     */
    public static CustomDialog createWarningDialog(final Context context, 
            boolean isShowTitle, String title, String desc,
            boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText, final View.OnClickListener cancleListener) {
        return createDialog(context, 
                isShowTitle, title, true, desc, false, null,
                isShowLeftBtn, leftBtnText, leftListener,
                isShowCancle, cancleText, cancleListener, true);
    }

    /**
     * Input form: the description is hidden, the edit box is shown with content, and back and
     * outside taps cannot close it, so one of the buttons has to.
     */
    public static CustomDialog createInputDialog(final Context context, 
            boolean isShowTitle, String title, String content,
            boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText, final View.OnClickListener cancleListener) {
        return createDialog(context, 
                isShowTitle, title, false, null, true, content,
                isShowLeftBtn, leftBtnText, leftListener,
                isShowCancle, cancleText, cancleListener, false);
    }

    /**
     * Input form with a hint and length limit; passing -1 as the input type keeps whatever input
     * type the layout declares.
     */
    public static CustomDialog createInputDialog(final Context context, 
            boolean isShowTitle, String title, String content, String hint,
            int maxLength, boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText, final View.OnClickListener cancleListener) {
        return createDialog(context, 
                isShowTitle, title, false, null, true, content, hint, maxLength,-1,
                isShowLeftBtn, leftBtnText, leftListener,
                isShowCancle, cancleText, cancleListener, false);
    }

    /**
     * Input form that also forces an input type; any negative value leaves the layout's type
     * unchanged.
     */
    public static CustomDialog createInputDialog(final Context context, 
            boolean isShowTitle, String title, String content, String hint,
            int maxLength, int inputType, boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText, final View.OnClickListener cancleListener) {
        return createDialog(context, 
                isShowTitle, title, false, null, true, content, hint, maxLength,inputType,
                isShowLeftBtn, leftBtnText, leftListener,
                isShowCancle, cancleText, cancleListener, false);
    }

    /**
     * Full builder for the warning layout without length limit or hint; a view's text is replaced
     * only when the given string is non-empty, so null or "" keeps the layout's default text.
     */
    public static CustomDialog createDialog(final Context context, 
            boolean isShowTitle, String title,
            boolean isShowDesc, String desc, 
            boolean isShowEdit, String content, 
            boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText, final View.OnClickListener cancleListener,
            boolean isLeftClose) {
        // Uses the warning layout, whose title, description, edit box and two buttons are all
        // looked up below.
        final CustomDialog dialog = new CustomDialog(context, R.layout.layout_dialog_warning);

        View view = dialog.getCustomView();
        TextView tv_title = (TextView) view.findViewById(R.id.tv_warning_dialog_title);
        tv_title.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        // The edit box is looked up even when hidden because both button listeners receive it.
        final EditText editText = (EditText) view.findViewById(R.id.et_warning_dialog_edittext);
        editText.setVisibility(isShowEdit?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }

        TextView descView = (TextView) view.findViewById(R.id.tv_warning_dialog_content);
        descView.setVisibility(isShowDesc?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }

        Button ok = (Button) view.findViewById(R.id.btn_warning_dialog_ok);
        ok.setVisibility(isShowLeftBtn?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(leftBtnText)) {
            ok.setText(leftBtnText);
        }
        // Dismisses first, then calls the listener with the EditText rather than the button, so a
        // caller can read the typed text through ((EditText) v).getText().
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(editText);
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_warning_dialog_cancel);
        cancel.setVisibility(isShowCancle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(cancleText)) {
            cancel.setText(cancleText);
        }
        // The cancel callback also receives the EditText, so the text is available whichever
        // button is pressed.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (cancleListener != null) {
                    cancleListener.onClick(editText);
                }
            }
        });
        
        // isLeftClose drives both outside-tap and back-key closing, so false means only the
        // buttons can close this dialog.
        dialog.setCanceledOnTouchOutside(isLeftClose);
        dialog.setCancelable(isLeftClose);
        // The dialog is already visible when it is returned; callers keep the reference only to
        // dismiss or inspect it.
        dialog.show();
        return dialog;
    }

    /**
     * Full builder with a hint, a length limit and an input type; -1 for inputType and 0 or less
     * for maxLength leave those settings as the layout defines them.
     */
    public static CustomDialog createDialog(final Context context, 
            boolean isShowTitle, String title,
            boolean isShowDesc, String desc, 
            boolean isShowEdit, String content, String hint,
            int maxLength, int inputType, boolean isShowLeftBtn, 
            String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText, final View.OnClickListener cancleListener,
            boolean isLeftClose) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.layout_dialog_warning);

        View view = dialog.getCustomView();
        TextView tv_title = (TextView) view.findViewById(R.id.tv_warning_dialog_title);
        tv_title.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        final EditText editText = (EditText) view.findViewById(R.id.et_warning_dialog_edittext);
        editText.setVisibility(isShowEdit?View.VISIBLE:View.GONE);
        // -1 works as the no-change marker; 0 and above go straight to setInputType.
        if(inputType>-1){
        	editText.setInputType(inputType);
        }
        // With maxLength 6, a LengthFilter stops typing after six characters; setFilters replaces
        // any filters the layout set.
        if(maxLength>0){
        	InputFilter[]  filters = new InputFilter[1];
        	filters[0] = new InputFilter.LengthFilter(maxLength);
        	editText.setFilters(filters);
        }
        if (!TextUtils.isEmpty(content)) {
        	// The initial text is cut down explicitly: "abcdefgh" with maxLength 6 becomes
        	// "abcdef" before it is shown.
        	if(maxLength>0 && content.length()>maxLength){
        		content = content.substring(0, maxLength);
        	}
            editText.setText(content);
            // Puts the cursor at the end of the text; the truncated length is used, so with
            // maxLength 6 the cursor goes to index 6, inside the text.
            editText.setSelection(content.length());
        }
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        TextView descView = (TextView) view.findViewById(R.id.tv_warning_dialog_content);
        descView.setVisibility(isShowDesc?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }

        Button ok = (Button) view.findViewById(R.id.btn_warning_dialog_ok);
        ok.setVisibility(isShowLeftBtn?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(leftBtnText)) {
            ok.setText(leftBtnText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(editText);
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_warning_dialog_cancel);
        cancel.setVisibility(isShowCancle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(cancleText)) {
            cancel.setText(cancleText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (cancleListener != null) {
                    cancleListener.onClick(editText);
                }
            }
        });
        
        
        // Only outside-tap closing is set here, from isLeftClose.
        dialog.setCanceledOnTouchOutside(isLeftClose);
        dialog.show();
        return dialog;
    }
    /**
     * Resource-ID variant that shows the dialog without returning it, so the caller cannot dismiss
     * it from code; isMessageShow reaches the private builder as the flag that colors the message
     * red.
     */
    public static void createWarningDialog(final Context context,final boolean isShowTitle, 
            final int title, final int message, final int btnLeft, final View.OnClickListener leftListener,
            final int btnRight, final View.OnClickListener rightListener,final boolean isMessageShow) {
        createWarningDialog(context, true, title, false, message,
                btnLeft, leftListener,
                btnRight, rightListener,isMessageShow);
    }

    /**
     * title, desc and btnLeft are passed to setText(int), so each must be a valid string resource
     * ID; btnRight alone may be 0, which hides the right button.
     */
    private static void createWarningDialog(final Context context, boolean isShowTitle, 
            int title,boolean isShowDesc, 
            int desc, int btnLeft, final View.OnClickListener leftListener,
            int btnRight, final View.OnClickListener rightListener,boolean isMessageRedShow) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.layout_dialog_warning);

        View view = dialog.getCustomView();
        TextView descView = (TextView) view.findViewById(R.id.tv_warning_dialog_content);
        descView.setText(desc);

        TextView titleView = (TextView) view.findViewById(R.id.tv_warning_dialog_title);
        if(isShowTitle){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }
        if(isMessageRedShow){
        	// The red comes from the app's color resources and replaces the layout's message
        	// color.
        	descView.setTextColor(context.getResources().getColor(R.color.red));
        }
        Button ok = (Button) view.findViewById(R.id.btn_warning_dialog_ok);
        ok.setText(btnLeft);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (leftListener != null) {
                    // Unlike the other builders, this listener gets the OK button itself, not an
                    // edit box.
                    leftListener.onClick(ok);
                }
            }
        });
        final Button cancel = (Button) view.findViewById(R.id.btn_warning_dialog_cancel);
        // A right-button ID of 0 hides the cancel button and leaves it without a listener.
        if (btnRight != 0) {
            cancel.setText(btnRight);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (rightListener != null) {
                        rightListener.onClick(cancel);
                    }
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
        }
        // This dialog always closes on an outside tap.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Loading dialog with no button, not closed by outside taps but closed by the back key; both
     * IDs are resolved to strings first.
     */
    public static CustomDialog createProcessDialog(final Context context, int title,
            int desc) {
        return createProcessDialog(context, context.getString(title),
                context.getString(desc), false, null, null, false, true);
    }

    /**
     * Same loading dialog, with back-key closing chosen by the caller.
     */
    public static CustomDialog createProcessDialog(final Context context, int title,
            int desc, final boolean isBackCancle) {
        return createProcessDialog(context, context.getString(title),
                context.getString(desc), false, null, null, false, isBackCancle);
    }

    /**
     * String form of the loading dialog without a button.
     */
    public static CustomDialog createProcessDialog(final Context context, final String title,
            final String desc, final boolean isBackCancle) {
        return createProcessDialog(context, title, desc, false, null, null, false, isBackCancle);
    }

    /**
     * Loading dialog with one button whose label is a string resource; isCancel chooses
     * outside-tap closing, and the back key always closes it.
     */
    public static CustomDialog createProcessDialog(final Context context, int title,
            final int desc, boolean isShowBtn, final int btnLeft,
            final android.view.View.OnClickListener leftListener, boolean isCancel) {
        return createProcessDialog(context, context.getString(title),
                context.getString(desc), isShowBtn, context.getString(btnLeft), leftListener,
                isCancel, true);
    }

    /**
     * Full loading builder on the second loading layout; isCancel controls outside taps and
     * isBackCancle the back key, independently.
     */
    public static CustomDialog createProcessDialog(final Context context, String title,
            String desc, boolean isShowBtn, String btnLeft,
            final android.view.View.OnClickListener leftListener, boolean isCancel,
            boolean isBackCancle) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.layout_dialog_loading2);

        View view = dialog.getCustomView();
        // A non-empty title shows the title row; otherwise the row becomes INVISIBLE, which keeps
        // its space, rather than GONE.
        if (!TextUtils.isEmpty(title)) {
            view.findViewById(R.id.ll_loading_dialog_title).setVisibility(View.VISIBLE);
            TextView titleView = (TextView) view.findViewById(R.id.tv_loading_dialog_title);
            titleView.setText(title);
        } else {
            view.findViewById(R.id.ll_loading_dialog_title).setVisibility(View.INVISIBLE);
        }

        // An empty description keeps the layout's default loading text.
        if (!TextUtils.isEmpty(desc)) {
            TextView descView = (TextView) view.findViewById(R.id.tv_loading_dialog_content);
            descView.setText(desc);
        }
        // The single button is only shown and wired when isShowBtn is true; pressing it dismisses
        // first, then calls leftListener with the button.
        if (isShowBtn) {
            final Button cancel = (Button) view.findViewById(R.id.btn_loading_dialog_cancel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(btnLeft);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (leftListener != null) {
                        leftListener.onClick(cancel);
                    }
                }
            });
        } else {
            view.findViewById(R.id.btn_loading_dialog_cancel).setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isBackCancle);
        dialog.show();
        return dialog;
    }

    /**
     * Menu list with an optional "prompt" checkbox row whose change listener is passed through; no
     * buttons are shown and no row is preselected.
     */
    public static CustomDialog createListMenuDialog(final Context context, String title,
            final MenuListAdapter adapter,
            final AdapterView.OnItemClickListener itemListener, boolean isCancle, boolean isShowPrompt, final CompoundButton.OnCheckedChangeListener cbPromptChangeLinstner) {
        return createListDialog(context, true, title, adapter, -1, itemListener, false, null,
                null, false, null, null, isCancle, isShowPrompt, cbPromptChangeLinstner);
    }

    /**
     * Menu list without the checkbox row.
     */
    public static CustomDialog createListMenuDialog(final Context context, String title,
            final MenuListAdapter adapter,
            final AdapterView.OnItemClickListener itemListener, boolean isCancle) {
        return createListDialog(context, true, title, adapter, -1, itemListener, false, null,
                null, false, null, null, isCancle, false, null);
    }

    /**
     * Menu list that scrolls to selectionItem when it is 0 or more.
     */
    public static CustomDialog createListMenuDialog(final Context context, String title,
            final MenuListAdapter adapter, int selectionItem,
            final AdapterView.OnItemClickListener itemListener, boolean isCancle) {
        return createListDialog(context, true, title, adapter, selectionItem, itemListener, false,
                null, null, false, null, null, isCancle, false, null);
    }

    /**
     * All four IDs are resolved to strings, so each must be a valid string resource; both buttons
     * are shown.
     */
    public static CustomDialog createListItemDialog(final Context context, int title,
            int message, final BaseAdapter listAdapter,
            final AdapterView.OnItemClickListener itemListener, int defaultItem, int leftBtnText,
            final View.OnClickListener leftListener, int rightBtnText,
            final View.OnClickListener rightListener) {
        // The resources come from the given context, so no earlier CustomDialog needs to have
        // been constructed.
        Resources res = context.getResources();
        String titleText = res.getString(title);;
        String messageText = res.getString(message);;
        String leftBtnString = res.getString(leftBtnText);;
        String rightBtnString = res.getString(rightBtnText);
        return createListItemDialog(context, true, titleText, true, messageText, listAdapter, itemListener,
                true, leftBtnString, leftListener, true,
                rightBtnString, rightListener, defaultItem);
    }

    /**
     * A String message matches this overload's String parameter more closely, so it reaches the
     * String form of the full builder.
     */
    public static CustomDialog createListItemDialog(final Context context, String title,
            String message, final BaseAdapter listAdapter,
            final AdapterView.OnItemClickListener itemListener, int defaultItem, String leftBtnText,
            final View.OnClickListener leftListener, String rightBtnText,
            final View.OnClickListener rightListener) {
        return createListItemDialog(context, true, title, true, message, listAdapter, itemListener,
                true, leftBtnText, leftListener, true,
                rightBtnText, rightListener, defaultItem);
    }

    /**
     * CharSequence message, so styled text such as spans is passed on to the CharSequence form of
     * the full builder.
     */
    public static CustomDialog createListItemDialog(final Context context, String title,
            CharSequence message, final BaseAdapter listAdapter,
            final AdapterView.OnItemClickListener itemListener, int defaultItem, String leftBtnText,
            final View.OnClickListener leftListener, String rightBtnText,
            final View.OnClickListener rightListener) {
        return createListItemDialog(context, true, title, true, message, listAdapter, itemListener,
                true, leftBtnText, leftListener, true,
                rightBtnText, rightListener, defaultItem);
    }
    
    
    /**
     * Full list-with-buttons builder on the SMS restore layout; an empty title or message keeps
     * the layout text but visibility still follows the flags.
     */
    public static CustomDialog createListItemDialog(final Context context, 
            boolean isShowTitle, String title, boolean isShowMessage, String message,
            final BaseAdapter listAdapter, final AdapterView.OnItemClickListener itemListener,
            boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText,
            final View.OnClickListener cancleListener, int defaultItem) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.dialog_sms_restore);

        View view = dialog.getCustomView();
        TextView titleView = (TextView) view.findViewById(R.id.tv_listview_dialog_title);
        titleView.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(title)) {
        	titleView.setText(title);
        }

        TextView descView = (TextView) view.findViewById(R.id.tv_listview_dialog_message);
        descView.setVisibility(isShowMessage?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(message)) {
        	descView.setText(message);
        }

        ListView listView = (ListView) view.findViewById(R.id.lv_listview_dialog);
        // Item taps go straight to itemListener and do not dismiss the dialog; only the two
        // buttons close it.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemListener);
        // Selection is applied only for indexes from 0 to count - 1. With 5 items, defaultItem 0
        // to 4 scrolls the list, while -1 leaves it at the top. listAdapter must not be null
        // here.
        if (defaultItem > -1 && (defaultItem < listAdapter.getCount())) {
            listView.setSelection(defaultItem);
        }

        Button ok = (Button) view.findViewById(R.id.btn_listview_dialog_ok);
        ok.setVisibility(isShowLeftBtn?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(leftBtnText)) {
        	ok.setText(leftBtnText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses before calling back; the listener gets the clicked button.
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_listview_dialog_cancel);
        cancel.setVisibility(isShowCancle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(cancleText)) {
        	cancel.setText(cancleText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (cancleListener != null) {
                	cancleListener.onClick(v);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);//设置触屏不关闭
        dialog.setCancelable(!isShowCancle);//有取消按钮时返回不关闭
        dialog.show();
        return dialog;
    }

    /**
     * Same as the builder above except that the message is a CharSequence, so styled text keeps
     * its formatting.
     */
    public static CustomDialog createListItemDialog(final Context context, 
            boolean isShowTitle, String title, boolean isShowMessage, CharSequence message,
            final BaseAdapter listAdapter, final AdapterView.OnItemClickListener itemListener,
            boolean isShowLeftBtn, String leftBtnText, final View.OnClickListener leftListener,
            boolean isShowCancle, String cancleText,
            final View.OnClickListener cancleListener, int defaultItem) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.dialog_sms_restore);

        View view = dialog.getCustomView();
        TextView titleView = (TextView) view.findViewById(R.id.tv_listview_dialog_title);
        titleView.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(title)) {
        	titleView.setText(title);
        }

        TextView descView = (TextView) view.findViewById(R.id.tv_listview_dialog_message);
        descView.setVisibility(isShowMessage?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(message)) {
        	descView.setText(message);
        }

        ListView listView = (ListView) view.findViewById(R.id.lv_listview_dialog);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemListener);
        // The same index rule as the other overload: with 5 items, only 0 to 4 are applied.
        if (defaultItem > -1 && (defaultItem < listAdapter.getCount())) {
            listView.setSelection(defaultItem);
        }

        Button ok = (Button) view.findViewById(R.id.btn_listview_dialog_ok);
        ok.setVisibility(isShowLeftBtn?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(leftBtnText)) {
        	ok.setText(leftBtnText);
        }
        // Both buttons dismiss first and then pass the clicked button to their listener.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_listview_dialog_cancel);
        cancel.setVisibility(isShowCancle?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(cancleText)) {
        	cancel.setText(cancleText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (cancleListener != null) {
                	cancleListener.onClick(v);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);//设置触屏不关闭
        dialog.setCancelable(!isShowCancle);//有取消按钮时返回不关闭
        dialog.show();
        return dialog;
    }
    
    /**
     * Builds the selectable menu list shared by the createListMenuDialog overloads; those
     * overloads always pass the button flags as false, so only the list and optional checkbox
     * show.
     */
    private static CustomDialog createListDialog(final Context context, boolean showTitle, String title,
            final MenuListAdapter adapter, int item,
            final AdapterView.OnItemClickListener itemListener, boolean isShowLeft, String btnLeft,
            final android.view.View.OnClickListener leftListener, boolean isShowRight,
            String btnRight, final android.view.View.OnClickListener rightListener, boolean isCancel, boolean isShowPrompt, 
            final CompoundButton.OnCheckedChangeListener cbPromptLinstener) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.layout_dialog_select);

        View view = dialog.getCustomView();
        TextView titleView = (TextView) view.findViewById(R.id.tv_listview_dialog_title);
        titleView.setVisibility(showTitle?View.VISIBLE:View.GONE);
        if(!TextUtils.isEmpty(title)){
        	titleView.setText(title);
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_listview_dialog);
        listView.setAdapter(adapter);
        // The dialog closes only after itemListener has run, and only when one was given, so a
        // null listener leaves taps doing nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i(TAG,"this is on click----");
                if (itemListener != null) {
                    // 回调时以菜单项ID代替位置
                    itemListener.onItemClick(parent, view, (int) adapter.getItemId(position), id);
                    dialog.dismiss();
                }
            }
        });
        // Values of -1 or lower, which the unselected menu overloads pass, leave the list at its
        // top.
        if(item>-1){
        	listView.setSelection(item);
        }
        
        // The checkbox row is hidden unless isShowPrompt is true, but its listener is attached
        // either way.
        LinearLayout ll_checkbox = (LinearLayout) view.findViewById(R.id.ll_checkbox);
        ll_checkbox.setVisibility(isShowPrompt?View.VISIBLE:View.GONE);
        
        CheckBox cb_prompt = (CheckBox) view.findViewById(R.id.cb_prompt);
        cb_prompt.setOnCheckedChangeListener(cbPromptLinstener);
        
        Button ok = (Button) view.findViewById(R.id.btn_listview_dialog_ok);
        ok.setVisibility(isShowLeft?View.VISIBLE:View.GONE);
        if(!TextUtils.isEmpty(btnLeft)){
        	ok.setText(btnLeft);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_listview_dialog_cancel);
        cancel.setVisibility(isShowRight?View.VISIBLE:View.GONE);
        if(!TextUtils.isEmpty(btnRight)){
        	cancel.setText(btnRight);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });

        // Only outside-tap closing is set, from isCancel.
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.show();
        return dialog;
    }
    /**
     * One-button warning that returns nothing: an empty title or description hides that view, the
     * cancel button is always hidden, and the dialog cannot be dismissed from code.
     */
    public static void showWarningDialog(final Context context, String title, String desc, 
                 String btnText, final View.OnClickListener buttonListener){
        // Any exception while building or showing is printed and swallowed, so the caller gets no
        // signal that no dialog appeared.
        try{
            final CustomDialog dialog = new CustomDialog(context, R.layout.layout_dialog_warning);
            View view = dialog.getCustomView();
            TextView titleView = (TextView) view.findViewById(R.id.tv_warning_dialog_title);
            if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
            }else{
                titleView.setText(title);
            }
            
            TextView descView = (TextView) view.findViewById(R.id.tv_warning_dialog_content);
            if(TextUtils.isEmpty(desc)){
                descView.setVisibility(View.GONE);
            }else{
                descView.setText(desc);
            }
            
            Button ok = (Button) view.findViewById(R.id.btn_warning_dialog_ok);
            if(!TextUtils.isEmpty(btnText)){
                ok.setText(btnText);
            }
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (buttonListener != null) {
                        // The listener receives the OK button after the dialog has been dismissed.
                        buttonListener.onClick(ok);
                    }
                }
            });
            Button cancel = (Button) view.findViewById(R.id.btn_warning_dialog_cancel);
            cancel.setVisibility(View.GONE);
            
            // Only outside taps are blocked here; back-key closing is left at the Dialog default.
            dialog.setCanceledOnTouchOutside(false);//设置触屏不关闭
            dialog.show();
            }catch(Exception e){
                e.printStackTrace();
                }
        }
}
